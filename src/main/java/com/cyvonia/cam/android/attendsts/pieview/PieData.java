package com.cyvonia.cam.android.attendsts.pieview;

/**
 * Holds no state; nothing in the pie drawing reads it.
 */
public class PieData {
}
