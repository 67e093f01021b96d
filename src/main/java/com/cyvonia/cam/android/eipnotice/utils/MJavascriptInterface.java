/*
 * Bridges page JavaScript to native code: openImage takes an image address from the page, stores
 * it in the shared array, and starts PhotoBrowserActivity with the array and that address as
 * extras.
 */
package com.cyvonia.cam.android.eipnotice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.cyvonia.cam.android.eipnotice.activity.PhotoBrowserActivity;

public class MJavascriptInterface
{
    private Context context;
    private String[] imageUrls;
    public static final String FUNCTIONNAME = "imagelistener";
    
    public MJavascriptInterface(Context context, String[] imageUrls)
    {
        this.context = context;
        this.imageUrls = imageUrls;
    }
    
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void openImage(String img)
    {
        Intent intent = new Intent();
        // Overwrites slot 0 on every call, so the array needs at least one element; EipWebActivity
        // passes a one-element array.
        imageUrls[0] = img;
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("curImageUrl", img);
        intent.setClass(context, PhotoBrowserActivity.class);
        context.startActivity(intent);
    }
}
