/*
 * Keeps the ordered list of file paths the user has selected in one lazily created, process-wide
 * instance, and tells registered listeners about each add and each removal. Removing a path also
 * deletes the file through the disk cache manager and evicts its thumbnail from ThumbCache. clear
 * does the same for every path but notifies no listeners. refresh drops entries whose files are
 * missing or empty. Neither the path list nor the listener list is synchronized.
 */
package com.syrero.android.model;

import android.content.Context;

import com.syrero.imagepicker.loader.ImageDiskCacheManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A container for selected photos.
 *
 */
public class PhotoSelectionContainer {


    private static PhotoSelectionContainer sInstance = null;

    /**
     * Set together with sInstance, so any instance method can use it once getInstance has
     * returned.
     */
    private static ImageDiskCacheManager2 sImageDiskCacheManager;

    public interface PhotoSelectionListener {
        void onPhotoAdded(String filePath);

        void onPhotoDeleted(String filePath);
    }

    private ArrayList<String> mFilePaths = new ArrayList<>();
    private ArrayList<PhotoSelectionListener> mListeners = new ArrayList<>();

    private PhotoSelectionContainer() {
    }

    public static final PhotoSelectionContainer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PhotoSelectionContainer.class) {
                if (sInstance == null) {
                    sInstance = new PhotoSelectionContainer();
                    sImageDiskCacheManager = ImageDiskCacheManager2.getInstance(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void addListener(PhotoSelectionListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PhotoSelectionListener listener) {
        mListeners.remove(listener);
    }

    public boolean contains(String filePath) {
        return mFilePaths.contains(filePath);
    }

    public boolean remove(String filePath) {
        // ArrayList.remove(Object) drops only the first matching entry, so a duplicated path stays
        // in the list once.
        boolean removed = mFilePaths.remove(filePath);
        if (removed) {
            for (PhotoSelectionListener listener : mListeners) {
                listener.onPhotoDeleted(filePath);
            }
            sImageDiskCacheManager.deleteFile(filePath);
        }
        // The thumbnail is evicted even when the path was not in the list.
        ThumbCache.getInstance().removeFromCache(filePath);
        return removed;
    }

    public boolean add(String filePath) {
        // ArrayList.add always returns true, so listeners are always told and a path can be added
        // twice; toggleSelection avoids this by checking contains first.
        boolean added = mFilePaths.add(filePath);
        if (added) {
            for (PhotoSelectionListener listener : mListeners) {
                listener.onPhotoAdded(filePath);
            }
        }
        return added;
    }

    public int size() {
        return mFilePaths.size();
    }

    public void toggleSelection(String filePath) {
        if (contains(filePath)) {
            remove(filePath);
        } else {
            add(filePath);
        }
    }

    public String getFilePathAt(int position) {
        // Throws IndexOutOfBoundsException when position is outside 0 to size() - 1.
        return mFilePaths.get(position);
    }

    /**
     * Listeners get no onPhotoDeleted calls here, unlike remove.
     */
    public void clear() {
        for (String file : mFilePaths) {
            sImageDiskCacheManager.deleteFile(file);
        }
        mFilePaths.clear();
        ThumbCache.getInstance().removeAll();
    }

    public List<String> all() {
        // Returns a new mutable copy, so changes to it never reach the container.
        return new ArrayList<>(Collections.unmodifiableCollection(mFilePaths));
    }

    /**
     * Iterates a copy because remove() changes mFilePaths, which would break iteration over it.
     * Missing or zero-length files are dropped.
     */
    public void refresh() {
        ArrayList<String> tempArray = new ArrayList<>();
        tempArray.addAll(mFilePaths);
        for (String filePath : tempArray) {
            File f = new File(filePath);
            if (!f.exists() || f.length() == 0) {
                // Goes through remove, so listeners are notified and the file and its thumbnail
                // are cleaned up.
                remove(filePath);
            }
        }
    }
}
