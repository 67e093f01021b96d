/*
 * Serializable news record passed between screens; GetNewsListTask fills a subset of its fields
 * per list row, and GetNewsDetailTask fills most of the rest from one detail response.
 */
package com.cyvonia.cam.android.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsBean implements Serializable {
    public String newsid;
    public String tempid;
    public String title;
    public String category;
    public String dept;
    public String author;
    public String thumb;
    public String content;
    public int readcount;
    public int likecount;
    /**
     * NewsFragment overwrites this in place with the count that the detail screen returns, then
     * redraws the list.
     */
    public int commentcount;
    public int picnum;
    public boolean iscollect;
    public boolean haslike;
    public boolean ismgr;
    public boolean enablecomment;
    public boolean enablelike;
    public long publishtime;
    public boolean isheadline;
    public boolean copylimit;
    /** 扩展字段 */
    public ArrayList<FielddataBean> extrafielddata;
}
