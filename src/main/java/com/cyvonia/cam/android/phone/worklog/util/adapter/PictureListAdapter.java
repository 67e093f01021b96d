package com.cyvonia.cam.android.phone.worklog.util.adapter;

/**
 * 写日志页面的图片列表适配器（AddWorkLogView 只保存和取回它）
 */
public class PictureListAdapter {
}
