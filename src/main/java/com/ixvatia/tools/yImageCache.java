/*
 * Keeps one process-wide LRU cache of drawables keyed by file path, with a limit of one eighth of
 * the VM's maximum heap. Callers add entries through addBitmapToCache and empty the cache with
 * clearCache.
 */
package com.ixvatia.tools;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import java.util.HashMap;

public class yImageCache {
    public static int MAX_BMP_NUM = 20;
    public static final HashMap<String, Boolean> ErrorUrlList = new HashMap<String, Boolean>();

    public static LruCache<String, Drawable> sTempHardBitmapCache;
    public static int MAX_BMP_BYTE_SIZE;
    static {
        // The LruCache limit below counts bytes: a bitmap drawable counts its bitmap's bytes, any
        // other drawable counts one.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();//app最大内存数
        // For example, a 256 MB heap limit gives a 32 MB cache. Once the summed entry sizes pass
        // it, the least recently used entries are evicted.
        MAX_BMP_BYTE_SIZE = maxMemory/8;
        sTempHardBitmapCache = new LruCache<String,Drawable>(MAX_BMP_BYTE_SIZE) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
            }
        };
    }
    


    /**
     * 添加drawable到内存缓存
     * @param data 文件路径
     */
    public static void addBitmapToCache(String data, Drawable value) {
        // A second put for the same path replaces the old drawable, and the put can evict older
        // entries.
        yImageCache.sTempHardBitmapCache.put(data, value);
    }
    
    public static void clearCache() {
        sTempHardBitmapCache.evictAll();
    }
}
