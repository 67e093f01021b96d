/*
 * Serializable bean that holds the request details of one tapped item and is passed to
 * WelfareActivity as an Intent extra.
 */
package com.cyvonia.cam.android.welfare.bean;

import java.io.Serializable;

public class Welfare implements Serializable {
    public String url;
    public String requestType;
    public String contentType;
    public String fileId;
    public String body;
}
