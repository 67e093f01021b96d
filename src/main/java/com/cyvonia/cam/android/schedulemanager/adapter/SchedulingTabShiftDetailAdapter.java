package com.cyvonia.cam.android.schedulemanager.adapter;

/**
 * 排班详情Adapter
 */
public class SchedulingTabShiftDetailAdapter {

}
