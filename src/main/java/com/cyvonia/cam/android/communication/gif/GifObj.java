/*
 * Pairs a GIF identifier with a list of GifTextDrawable objects; the list reference is stored as
 * given and returned by its getter, not copied.
 */
package com.cyvonia.cam.android.communication.gif;

import java.util.List;

/**
 * @Class  GIF表情对象
 **/
public class GifObj {

    private List<GifTextDrawable> drawable ;

    private String gifID ;
    
    public GifObj(String gifID , List<GifTextDrawable> drawable){

        this.gifID = gifID ;

        this.drawable = drawable ;
    }

    public String getGifId() {
        return gifID;
    }

    public List<GifTextDrawable> getGifTextDrawableList() {
        return drawable;
    }

}
