package com.cyvonia.cam.android.meetingroom.bean;

import java.io.Serializable;

public class OpenDateBean implements Serializable {
    public String id;
    public String name;
}
