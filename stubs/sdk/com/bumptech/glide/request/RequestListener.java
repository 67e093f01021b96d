/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: hears whether a load worked. Returning true means the
 * listener has handled the result itself (nothing is set into the view then).
 */
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

public interface RequestListener<T, R> {
    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
