/*
 * Serializable article record shown in the article list, with display fields, picture info and
 * pinned and read flags.
 */
package com.cyvonia.cam.android.nvwa.bean;

import com.cyvonia.cam.android.customform.plugin.voice.FileInfo;

import java.io.Serializable;

/**
 * 发现文章BEAN
 */
public class CmsContent implements Serializable
{
    public String title;
    public String url;
    public String author;
    public String time;
    public FileInfo picInfo;
    public boolean isTop;
    /**
     * Set to true when the entry is tapped in the list.
     */
    public boolean hasRead;
}
