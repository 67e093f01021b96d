/*
 * Serializable reply under a comment, built by GetCommentListTask from each element of a comment's
 * replylist, including the replier's avatar when the response has one.
 */
package com.cyvonia.cam.android.news.bean;

import com.cyvonia.cam.android.communication.bean.AvatarImage;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyBean implements Serializable {
    /**
     * Set from the newsid the comment task was started with, not read from the reply JSON.
     */
    public String newsid;
    public String commentid;
    public String staffid;
    public String staffname;
    public String phone;
    public String replycomment;
    public String replystaff;
    public String replystaffname;
    public String replyPhone;
    public String content;
    public boolean haslike;
    public int likecount;
    public String dept;
    public long time;
    public AvatarImage avatar;
    public ArrayList<CommentStaff> staffList;
}
