/*
 * Stand-in for Glide 3 (com.bumptech.glide). Glide 3.7.0 is served but needs the old Android
 * support library, which is not; so this small replacement hands on to the platform: one image load: read the file, content or http(s) URL
 * on a worker thread, decode it with BitmapFactory (scaled down to the asked size) and set it
 * into the ImageView on the main thread.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawableRequestBuilder<T> {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final T model;
    private int width = Target.SIZE_ORIGINAL;
    private int height = Target.SIZE_ORIGINAL;
    private int placeholderId;
    private int errorId;
    private boolean fitCenter;
    private boolean centerCrop;
    private boolean skipMemoryCache;
    private RequestListener<? super T, GlideDrawable> listener;

    DrawableRequestBuilder(Context context, T model) {
        this.context = context;
        this.model = model;
    }

    public DrawableRequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public DrawableRequestBuilder<T> fitCenter() {
        fitCenter = true;
        return this;
    }

    public DrawableRequestBuilder<T> centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Images appear at once here. */
    public DrawableRequestBuilder<T> crossFade() {
        return this;
    }

    public DrawableRequestBuilder<T> dontAnimate() {
        return this;
    }

    public DrawableRequestBuilder<T> placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    public DrawableRequestBuilder<T> error(int resId) {
        errorId = resId;
        return this;
    }

    public DrawableRequestBuilder<T> skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    public DrawableRequestBuilder<T> listener(RequestListener<? super T, GlideDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public Target<GlideDrawable> into(final ImageView view) {
        final Target<GlideDrawable> target = new Target<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource) {
                view.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e) {
                if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            }
        };
        if (fitCenter) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        final String key = String.valueOf(model);
        Bitmap cached = skipMemoryCache ? null : Glide.get(context).cached(key);
        if (cached != null) {
            deliver(new GlideDrawable(context.getResources(), cached), target, true);
            return target;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode(read());
                    if (bitmap == null) {
                        error = new IOException("cannot decode image: " + model);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (!skipMemoryCache) {
                                Glide.get(context).cache(key, result);
                            }
                            deliver(new GlideDrawable(context.getResources(), result), target, false);
                        } else {
                            fail(failure, target);
                        }
                    }
                });
            }
        });
        return target;
    }

    @SuppressWarnings("unchecked")
    private void deliver(GlideDrawable drawable, Target<GlideDrawable> target, boolean fromMemory) {
        RequestListener<T, GlideDrawable> l = (RequestListener<T, GlideDrawable>) listener;
        if (l != null && l.onResourceReady(drawable, model, target, fromMemory, true)) {
            return;
        }
        target.onResourceReady(drawable);
    }

    @SuppressWarnings("unchecked")
    private void fail(Exception e, Target<GlideDrawable> target) {
        RequestListener<T, GlideDrawable> l = (RequestListener<T, GlideDrawable>) listener;
        if (l != null && l.onException(e, model, target, true)) {
            return;
        }
        target.onLoadFailed(e);
    }

    private byte[] read() throws IOException {
        if (model == null) {
            throw new IOException("no image");
        }
        InputStream in;
        if (model instanceof File) {
            in = new FileInputStream((File) model);
        } else if (model instanceof Uri) {
            in = open(((Uri) model).toString());
        } else {
            in = open(model.toString());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private InputStream open(String s) throws IOException {
        if (s.startsWith("http://") || s.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() / 100 != 2) {
                c.disconnect();
                throw new IOException("HTTP " + c.getResponseCode() + ": " + s);
            }
            return c.getInputStream();
        }
        if (s.startsWith("content://") || s.startsWith("android.resource://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(s));
            if (in == null) {
                throw new IOException("cannot open " + s);
            }
            return in;
        }
        if (s.startsWith("file://")) {
            s = Uri.parse(s).getPath();
        }
        return new FileInputStream(s);
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            int sample = 1;
            while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }
}
