/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): a picture taken during a check (Base64) and its quality.
 */
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;
    private float quality;

    public ImageInfo(String base64, float quality) {
        this.base64 = base64;
        this.quality = quality;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }
}
