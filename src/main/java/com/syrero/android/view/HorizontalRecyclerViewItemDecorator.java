package com.syrero.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a horizontal list: every item gets the given space (in pixels) on its left and on
 * its right. When the ends are not included, the first item gets none on its left and the last
 * none on its right.
 */
public class HorizontalRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final boolean mIncludeEnds;

    public HorizontalRecyclerViewItemDecorator(Context context, float space, boolean includeEnds) {
        mSpace = Math.round(space);
        mIncludeEnds = includeEnds;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = (!mIncludeEnds && position == 0) ? 0 : mSpace;
        outRect.right = (!mIncludeEnds && position == count - 1) ? 0 : mSpace;
    }
}
