package com.cyvonia.cam.android.phone.checkmap.activity;

public class NoCheckAndNoLocationListActivity {
}
