package com.cyvonia.cam.android.worktrack.utils;

public class DrivingRouteOverlay {
}
