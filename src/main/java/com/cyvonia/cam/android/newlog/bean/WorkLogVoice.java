/*
 * Adds app-side state to the shared VoiceBody type for a work log voice: upload progress, a local
 * path, and flags for read, playing and old. The voice adapter reads isRead for the unread dot,
 * isPlay for the play animation, and isOld to decide whether a deleted voice goes into the
 * activity's delete list.
 */
package com.cyvonia.cam.android.newlog.bean;

import com.cyvonia.cam.android.communication.bean.VoiceBody;

/**
 * 工作日志语音实体类
 */
public class WorkLogVoice extends VoiceBody {

    private static final long serialVersionUID = -42179951599781826L;
    /**
     * -1 until any progress is set.
     */
    private int upload_progress = -1;// 上传进度
    /**
     * Stored as given; nothing here checks that the file exists.
     */
    private String path;
    private boolean isRead;
    private boolean isPlay;
    /**
     * Only voices with this flag go into AddWorkLogActivity's delete list when removed in the
     * adapter.
     */
    private boolean isOld;

    public int getUpload_progress() {
        return upload_progress;
    }

    public void setUpload_progress(int upload_progress) {
        this.upload_progress = upload_progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isOld() {
        return isOld;
    }

    public void setOld(boolean isOld) {
        this.isOld = isOld;
    }

}
