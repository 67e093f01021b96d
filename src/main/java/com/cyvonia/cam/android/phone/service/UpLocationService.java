package com.cyvonia.cam.android.phone.service;

public class UpLocationService {
}
