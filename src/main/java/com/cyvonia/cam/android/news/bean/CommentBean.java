/*
 * Serializable comment on a news item, filled by GetCommentListTask from one entry of the comment
 * list response, with the commenter's avatar and nested replies.
 */
package com.cyvonia.cam.android.news.bean;

import com.cyvonia.cam.android.communication.bean.AvatarImage;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentBean implements Serializable {
    public String newsid;
    public String commentid;
    public String staffid;
    public String staffname;
    public String dept;
    public long time;
    public String content;
    public int likecount;
    public boolean haslike;
    /**
     * Stays null when the response has no replylist array or an empty one.
     */
    public ArrayList<ReplyBean> replylist;
    public int replycount;
    public AvatarImage avatar;
    public ArrayList<CommentStaff> staffList;
}
