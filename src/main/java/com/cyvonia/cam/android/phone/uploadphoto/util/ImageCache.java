/*
 * Keeps decoded Bitmaps in memory in two tiers behind one shared instance. putBitmap stores
 * bitmaps in a size-bounded LRU of strong references. Any bitmap that leaves it moves into an
 * access-ordered map of soft references, which the garbage collector may clear. loadBitmap
 * searches the strong tier first and then the soft tier, drops entries whose bitmap is gone, and
 * returns null when neither tier holds the key.
 */
package com.cyvonia.cam.android.phone.uploadphoto.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓冲临时类
 */
public class ImageCache
{
    //原图
    public static final int PIX_IMG_MAX = 1000000;
    //其它图
    public static final int PIX_IMG_XMAX = 4000000;
    //大图
    public static final int PIX_IMG_BIG = 640000;
    //中图
    public static final int PIX_IMG_MED = 160000;
    //小图
    public static final int PIX_IMG_SMALL = 40000;
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    public static ImageCache instance = null;

    private ImageCache()
    {
    }

    public static ImageCache getInstance()
    {
        if (instance == null)
        {
            instance = new ImageCache();
        }
        return instance;
    }
    
    /** 硬引用缓存容器 ，快速缓存*/
    int hardCachedSize = 1024 * 1024 * 6;//硬引用工作缓存6MB
    /**
     * The limit is counted in bytes because sizeOf returns each bitmap's byte size. 6 × 1024 ×
     * 1024 is 6,291,456 bytes, so one 1000×1000 ARGB_8888 bitmap (4,000,000 bytes) fills about two
     * thirds of it.
     */
    private LruCache<String, Bitmap> sHardBitmapCache = new LruCache<String, Bitmap>(
            hardCachedSize) {

        @SuppressLint("NewApi")
		@Override
        protected int sizeOf(String key, Bitmap value)
        {
            if (Build.VERSION.SDK_INT >= 12) {
                return value.getByteCount();
            } else {
                // Before API 12 getByteCount is unavailable, so the size is computed as row stride
                // times height.
                return value.getRowBytes() * value.getHeight();
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                Bitmap oldValue, Bitmap newValue)
        {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Every entry that leaves the hard cache is moved here, whether it was evicted,
            // replaced or removed, so the garbage collector can still reclaim it. This runs
            // while holding the soft cache lock.
            synchronized (sSoftBitmapCache)
            {
                sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
        }

    };

    // 软引用缓存容器
    private final int SOFT_CACHE_CAPACITY = 40;//软引用存储40张最常用图片
    /**
     * The map is built in access order, so each get moves an entry to the newest end, and the
     * eldest entry is the least recently used.
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
            SOFT_CACHE_CAPACITY,
            0.75f,
            true) {//0.75是加载因子，true表示按访问顺序排序
        private static final long serialVersionUID = 6385228889917800494L;

        @Override
        public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value)
        {
            return super.put(key, value);
        }

        @Override
        protected boolean removeEldestEntry(
                java.util.Map.Entry<String, SoftReference<Bitmap>> eldest)
        {//eldest 最老的；最旧的
            // This check runs just after an insertion, so the map holds at most 39 entries: adding
            // a 40th makes size 40 and drops the eldest.
            if(size() >= SOFT_CACHE_CAPACITY){
                return true;
            }
            return false;
        }

    };

    /**
     * <p class="detail">
     * 功能：添图片到缓冲图库
     * </p>
     *
     * @param url
     * @param bitmap
     */
    public boolean putBitmap(String url, Bitmap bitmap)
    {
        // A null bitmap is not stored and yields false.
        if (bitmap != null)
        {
            synchronized (sHardBitmapCache)
            {
                // Putting a url that is already present sends the previous bitmap to the soft tier
                // through entryRemoved.
                sHardBitmapCache.put(url, bitmap);
            }
            return true;
        }
        return false;
    }

    /**
     * <p class="detail">
     * 功能：得到一张图片，没返回null
     * </p>
     *
     * @param url
     * @return
     */
    public Bitmap loadBitmap(String url)
    {
        synchronized (sHardBitmapCache)
        {
            // snapshot() copies the map, so this key test leaves LRU order unchanged; the get
            // below then marks the entry as recently used.
            if (sHardBitmapCache.snapshot().containsKey(url))
            {
                Bitmap bitmap = sHardBitmapCache.get(url);
                if (bitmap != null)
                {
                    // 直接获取到就马上调到链表头部，这样保证不易manager的靠前，易被干掉的就到后头
                    // 硬引用缓冲区
                    return bitmap;
                }
                else
                {
                    sHardBitmapCache.remove(url);
                }
            }
        }

        synchronized (sSoftBitmapCache)
        {
            if (sSoftBitmapCache.containsKey(url))
            {
                // 软引用
                SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
                if (bitmapReference != null)
                {
                    // A hit in the soft tier is returned as is and is not put back into the hard
                    // tier.
                    Bitmap bitmap = bitmapReference.get();
                    if (bitmap != null)
                    {
                        return bitmap;
                    }
                    else
                    {
                        // The reference was cleared by the garbage collector, so the stale key is
                        // dropped and the method falls through to return null.
                        sSoftBitmapCache.remove(url);
                    }
                }
            }
            return null;
        }
    }


    public void clearMemCache()
    {
        // evictAll passes every entry through entryRemoved, so the bitmaps move to the soft tier
        // instead of being dropped outright, within its 39-entry cap.
        sHardBitmapCache.evictAll();
    }

}
