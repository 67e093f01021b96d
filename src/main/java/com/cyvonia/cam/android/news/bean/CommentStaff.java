/*
 * Serializable record of a staff member with an id, name, phone, start and end indexes, and an
 * arrow value that starts at zero.
 */
package com.cyvonia.cam.android.news.bean;

import java.io.Serializable;

public class CommentStaff implements Serializable {
    public String staffId;
    public String staffName;
    public String phone;
    public int startIndex;
    public int endIndex;
    public int arrow =0;
}
