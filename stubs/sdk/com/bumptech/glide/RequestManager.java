/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: starts loads for one context.
 */
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public DrawableRequestBuilder<String> load(String url) {
        return new DrawableRequestBuilder<>(context, url);
    }

    public DrawableRequestBuilder<Uri> load(Uri uri) {
        return new DrawableRequestBuilder<>(context, uri);
    }

    public DrawableRequestBuilder<File> load(File file) {
        return new DrawableRequestBuilder<>(context, file);
    }

    public void pauseRequests() {
    }

    public void resumeRequests() {
    }
}
