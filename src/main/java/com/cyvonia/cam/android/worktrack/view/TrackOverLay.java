package com.cyvonia.cam.android.worktrack.view;

public class TrackOverLay {
}
