package com.cyvonia.cam.android.phone.db;

public class LocationCheckDbHelper {
}
