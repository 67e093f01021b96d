package com.cyvonia.cam.android.phone.activity;

public class CheckDeptListActivity {
}
