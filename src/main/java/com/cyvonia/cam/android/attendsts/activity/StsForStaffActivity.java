package com.cyvonia.cam.android.attendsts.activity;

public class StsForStaffActivity {
}
