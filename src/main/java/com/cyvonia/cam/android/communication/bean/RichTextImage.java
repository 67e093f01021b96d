/*
 * Serializable pairing of a file id with an int pos; the constructor takes pos first, then fileid.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class RichTextImage implements Serializable {

    private static final long serialVersionUID = -5610960876572656912L;

    public String fileid;

    public int pos;

    public RichTextImage(int pos, String fileid) {
        this.fileid = fileid;
        this.pos = pos;
    }
}
