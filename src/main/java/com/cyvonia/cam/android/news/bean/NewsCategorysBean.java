/*
 * Category id and display name, built by GetNewsCategorysTask from each category list entry.
 */
package com.cyvonia.cam.android.news.bean;

import java.io.Serializable;

/**
 * 新闻类型
 *
 */
public class NewsCategorysBean implements Serializable {
    public String categoryid;
    public String name;
}
