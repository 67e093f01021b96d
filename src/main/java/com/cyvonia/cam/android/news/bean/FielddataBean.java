/*
 * Serializable key and value pair; NewsBean keeps a list of these as its extra fields.
 */
package com.cyvonia.cam.android.news.bean;

import java.io.Serializable;

/**
 * 新闻额外字段内容
 */
public class FielddataBean implements Serializable {
    public String key;
    public String value;
}
