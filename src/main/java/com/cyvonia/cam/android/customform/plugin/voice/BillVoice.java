/*
 * A voice entry built on VoiceBody that adds a local file path, read and play flags, upload
 * fields, and a hex MD5 key derived from the remote url.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.MD5;

import java.security.MessageDigest;

public class BillVoice extends VoiceBody {

    private boolean isRead;
    private boolean isPlay;
    private String path;
    public String ossid;
    public int status;
    public String url;
    public long size;
	/**
	 * Starts false for each new entry.
	 */
	public boolean isUploading = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Hashes the url bytes in the platform default charset and returns the digest as hex; returns
     * null when url is empty, and null if any exception is thrown while hashing.
     */
    public String getMD5String(){
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (!StringUtil.isEmpty(url)){
                md.update(url.getBytes());
                return MD5.byteArrayToHex(md.digest());
            }else{
                return null;
            }
        }catch(Exception e){
            return null;
        }
    }
}
