/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: the drawable an image loads into (a BitmapDrawable).
 */
package com.bumptech.glide.load.resource.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GlideDrawable extends BitmapDrawable {
    public GlideDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public boolean isAnimated() {
        return false;
    }
}
