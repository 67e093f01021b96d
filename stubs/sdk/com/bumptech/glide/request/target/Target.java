/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: where a loaded image goes.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    void onResourceReady(R resource);

    void onLoadFailed(Exception e);
}
