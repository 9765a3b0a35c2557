/*
 * Process-wide in-memory LRU cache of thumbnail bitmaps, keyed by file path and capped by total
 * bitmap bytes. PhotoSelectionContainer evicts entries when paths are removed, and empties the
 * cache on clear.
 */
package com.syrero.android.model;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.syrero.android.logger.Logger;

/**
 * In-memory cache of thumbnail bitmaps.
 *
 */
public class ThumbCache {

    private static final String TAG = ThumbCache.class.getSimpleName();

    /**
     * The limit is 1024 * 1024 * 15 = 15,728,640; because sizeOf returns bytes, that is the byte
     * cap.
     */
    private LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(1024 * 1024 * 15) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // From KitKat on, getAllocationByteCount counts the whole allocation, which can be
            // larger than getByteCount for a reused bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return value.getAllocationByteCount();
            } else {
                return value.getByteCount();
            }
        }
    };

    private static ThumbCache sInstance = null;

    public static final ThumbCache getInstance() {
        if (sInstance == null) {
            // Locks on PhotoSelectionContainer.class, the same monitor that class's getInstance
            // uses.
            synchronized (PhotoSelectionContainer.class) {
                if (sInstance == null) {
                    sInstance = new ThumbCache();
                }
            }
        }
        return sInstance;
    }

    public void addToCache(String filePath, Bitmap bitmap) {
        Logger.d(TAG, "Adding to cache:" + filePath);
        mBitmapCache.put(filePath, bitmap);
    }

    public void removeFromCache(String filePath) {
        Logger.d(TAG, "Removing from cache:" + filePath);
        mBitmapCache.remove(filePath);
    }

    public void removeAll() {
        Logger.d(TAG, "Removing all");
        mBitmapCache.evictAll();
    }

    public Bitmap getBitmap(String filePath) {
        // Returns null on a miss, including after eviction.
        return mBitmapCache.get(filePath);
    }
}
