/*
 * Serializable id and display name of one person mentioned in a summary entry.
 */
package com.cyvonia.cam.android.meetingsummary.bean;

import java.io.Serializable;

public class AtBean implements Serializable {
    public String id;
    public String name;
}
