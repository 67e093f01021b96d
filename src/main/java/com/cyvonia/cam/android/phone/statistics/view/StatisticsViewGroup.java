package com.cyvonia.cam.android.phone.statistics.view;

public class StatisticsViewGroup {
}
