/*
 * A status code plus a recent flag. Both are set by the constructor and stay publicly writable.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class FileProperty implements Serializable {
    private static final long serialVersionUID = 8770487233833440613L;
    public int status;

    public boolean isRecent;

    public FileProperty(int status, boolean isRecent) {
        this.status = status;
        this.isRecent = isRecent;
    }

}
