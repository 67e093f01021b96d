/*
 * Mutable data holder pairing an icon resource id and title, message and time strings with a
 * SlideView.
 */
package com.cyvonia.cam.android.register.bean;

import com.cyvonia.cam.android.register.view.SlideView;

public class MessageItem {
    public int iconRes;
    public String title;
    public String msg;
    public String time;
    public SlideView slideView;
}
