package com.cyvonia.cam.android.attendrank.adapter;

public class AttendRankingAdapter {
}
