/*
 * Serializable entry of a form's flow. It holds action, name, tag, reason, staff details and time,
 * plus comment data: content, comment id, reply count, and reply and staff lists built from the
 * news bean types.
 */
package com.cyvonia.cam.android.customform.bean;

import com.cyvonia.cam.android.news.bean.CommentStaff;
import com.cyvonia.cam.android.news.bean.ReplyBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CustfFlow implements Serializable{
	public String action;
	public String name;
	public String tag;
	public String reason;
	public String phone;
	public String staffid;
	public String reasonTitle;
	public int showLeftDot;
	public boolean isNewEip;
	public boolean isEnableEeply;
	public String content;
	public String commentid;
	public long time;
	public int replycount;
	public boolean hasAudit;
	public ArrayList<ReplyBean> replylist;
	public ArrayList<CommentStaff> staffList;
	public CustfFlow() {
	}
}
