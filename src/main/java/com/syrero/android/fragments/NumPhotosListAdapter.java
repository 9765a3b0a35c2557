/*
 * Supplies photo-count choices to the picker: 18 rows showing 2 through 18, plus a last row shown
 * as "*" whose value -1 is what listeners receive for it.
 */
package com.syrero.android.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

/**
 * Provides a list of selectable photo counts; the last entry stands for any count.
 */
public class NumPhotosListAdapter extends FiltersListAdapter {
    private static final int MAX = 18;
    private static final int[] NUM_PHOTOS = new int[MAX];

    static {
        // Indices 0 to 16 hold 2 to 18; index 17 holds -1.
        for (int i = 0; i < MAX; i++) {
            if (i == MAX - 1)
                NUM_PHOTOS[i] = -1;
            else // Lower Limit is 2
                NUM_PHOTOS[i] = i + 2;
        }
    }

    public NumPhotosListAdapter(Context context, RecyclerView recyclerView, TextView numPhotosText) {
        super(context, recyclerView, numPhotosText);
    }

    @Override
    protected void init() {
        // Uses only the static table, so it works even though init runs inside the superclass
        // constructor.
        mSize = NUM_PHOTOS.length;
    }

    @Override
    protected void setPositionText(TextView tv, int i) {
        if (i != MAX - 1) {
            tv.setText(String.valueOf(NUM_PHOTOS[i]));
        } else {
            tv.setText("*");
        }
    }

    @Override
    protected void notifyItemSelected(int i) {
        if (mOnItemSelectedListener != null)
            mOnItemSelectedListener.onItemSelected(NUM_PHOTOS[i]);
    }

    @Override
    protected int getPositionForSelectedItem(int selectedItem) {
        // Inverse of the table: 5 maps to index 3, and -1 maps to index 17.
        return selectedItem == -1 ? MAX - 1 : selectedItem - 2;
    }

}
