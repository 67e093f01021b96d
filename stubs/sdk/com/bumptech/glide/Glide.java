/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: the entry point, with a memory cache of decoded images.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class Glide {

    private static Glide glide;

    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized Glide get(Context context) {
        if (glide == null) {
            glide = new Glide();
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    Bitmap cached(String key) {
        return memory.get(key);
    }

    void cache(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    /** Must be called on the main thread. */
    public void clearMemory() {
        memory.evictAll();
    }

    /** There is no disk cache here: images are read afresh each time they are not in memory. */
    public void clearDiskCache() {
    }
}
