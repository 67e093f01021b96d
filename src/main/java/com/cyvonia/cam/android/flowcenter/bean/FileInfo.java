/*
 * Serializable file descriptor with url, ids, type and size fields, plus two helpers: one hashes
 * the url with MD5 into a hex string, the other lazily builds and caches a PicInfo from fileid.
 */
package com.cyvonia.cam.android.flowcenter.bean;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.Serializable;
import java.security.MessageDigest;

public class FileInfo implements Serializable
{
    public String url;
    public int type;
    public String name;
    public String fileid;
    public String functionid;
    public int functiontype;
    public long size;
    public long length;

    /**
     * Hashes url.getBytes() (platform default charset) with MessageDigest and converts the digest
     * with MD5.byteArrayToHex; an empty url or any exception while hashing returns null.
     */
    public String getMD5String()
    {
        String result;

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if(!StringUtil.isEmpty(url))
            {
                md.update(url.getBytes());
                byte[] digest = md.digest();
                result = MD5.byteArrayToHex(digest);
                return result;
            }
        }
        catch(Exception ignored)
        {
            ;
        }

        result = null;
        return result;
    }

    public PicInfo getPicInfo()
    {
        // Builds the PicInfo only on the first call that finds a non-empty fileid, and marks it as
        // fully uploaded (progress 100); with an empty fileid it returns whatever picInfo already
        // holds, possibly null.
        if(picInfo == null && !StringUtil.isEmpty(fileid))
        {
            picInfo = new PicInfo();
            picInfo.setFileId(fileid);
            picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
            picInfo.setUpload_progress(100);
        }
        return picInfo;
    }

    /**
     * Cache filled by getPicInfo; it is public, so assigning it directly skips the lazy build.
     */
    public PicInfo picInfo;
}
