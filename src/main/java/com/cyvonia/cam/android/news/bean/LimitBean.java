/*
 * Serializable record with an integer type, an id and a name.
 */
package com.cyvonia.cam.android.news.bean;

import java.io.Serializable;

/**
 * 权限数据
 *
 */
public class LimitBean implements Serializable {
    public int type;
    public String id;
    public String name;

}
