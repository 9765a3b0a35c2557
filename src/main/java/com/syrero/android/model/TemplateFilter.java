/*
 * One shared, eagerly created filter holds a photo count and an aspect ratio used to narrow the
 * template list. Each setter and reset notifies the registered listeners synchronously on the
 * calling thread. By default the aspect is 1:1 and the count is any. getUniqueAspectRatioNumber
 * calls the same MathUtils function that PolygonCanvasDbModel uses to fill aspect_hash.
 */
package com.syrero.android.model;

import android.content.Context;

import com.syrero.android.R;
import com.syrero.polygonmaker.MathUtils;

import java.util.ArrayList;

/**
 * Represents a filter for templates.
 * <p/>
 * NUM_GRIDS_ANY is a wildcard.
 *
 */
public class TemplateFilter {

    public static final int ASPECT_ANY = -1;
    public static final int NUM_GRIDS_ANY = -1;

    private static final TemplateFilter sFilter = new TemplateFilter();

    private int mNumGrids = NUM_GRIDS_ANY;

    /**
     * Defaults to 1:1 rather than ASPECT_ANY, so the aspect filter is active from the start.
     */
    private int mAspectWidth = 1;
    private int mAspectHeight = 1;

    private ArrayList<FilterChangeListener> mListeners = new ArrayList<>();

    private TemplateFilter() {
    }

    public static final TemplateFilter getFilter() {
        return sFilter;
    }


    /**
     * Unique number given width x height
     */
    public int getUniqueAspectRatioNumber() {
        return MathUtils.uniqueAspectRatioNumber(mAspectWidth, mAspectHeight);
    }

    @Override
    public String toString() {
        return "TemplateFilter{" +
                "mNumGrids=" + mNumGrids +
                ", mAspectWidth=" + mAspectWidth +
                ", mAspectHeight=" + mAspectHeight +
                '}';
    }

    public boolean isAspectAny() {
        // Both sides must be ASPECT_ANY; for example, setAspectRatio(-1, 5) does not count as any.
        return mAspectHeight == ASPECT_ANY && mAspectWidth == ASPECT_ANY;
    }

    public boolean isNumGridsAny() {
        return mNumGrids == NUM_GRIDS_ANY;
    }

    /**
     * Get a formatted string representing the current filter.
     */
    public String getFormattedString(Context context) {
        String grids = context.getString(R.string.any_photos);
        String aspect = context.getString(R.string.any_ratio);

        if (!isAspectAny()) {
            // Width 16 and height 9 give "16:9".
            aspect = String.valueOf(mAspectWidth + ":" + mAspectHeight);
        }

        if (!isNumGridsAny()) {
            grids = String.valueOf(mNumGrids);
        }

        // The filter_text format receives the aspect first and the photo count second.
        return context.getString(R.string.filter_text, aspect, grids);
    }

    public void addListener(FilterChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FilterChangeListener listener) {
        mListeners.remove(listener);
    }

    public void setAspectRatio(int width, int height) {
        mAspectWidth = width;
        mAspectHeight = height;
        notifyListeners();
    }

    private void notifyListeners() {
        for (FilterChangeListener listener : mListeners) {
            listener.onFilterChange();
        }
    }

    public int getNumGrids() {
        return mNumGrids;
    }

    /**
     * Passing NUM_GRIDS_ANY turns the count filter off.
     */
    public void setNumPhotos(int numPhotos) {
        mNumGrids = numPhotos;
        notifyListeners();
    }

    public void reset() {
        mNumGrids = NUM_GRIDS_ANY;
        // Reset restores 1:1, not ASPECT_ANY, matching the field defaults.
        mAspectWidth = 1;
        mAspectHeight = 1;
        notifyListeners();
    }


    /**
     * Get [width, height] array
     */
    public int[] getAspectRatio() {
        // A new array each call, so editing it does not change the filter.
        return new int[]{mAspectWidth, mAspectHeight};
    }

    public interface FilterChangeListener {
        void onFilterChange();
    }
}
