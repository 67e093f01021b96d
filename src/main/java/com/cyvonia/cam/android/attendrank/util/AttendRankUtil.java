package com.cyvonia.cam.android.attendrank.util;

public class AttendRankUtil {
}
