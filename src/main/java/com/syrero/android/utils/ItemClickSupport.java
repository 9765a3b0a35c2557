package com.syrero.android.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrero.android.R;

/**
 * Holds the item click listener of a RecyclerView, stored as a tag on it. The adapters dispatch
 * the clicks themselves: they look the support up with from and call its listener.
 */
public class ItemClickSupport {

    private OnItemClickListener mOnItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        recyclerView.setTag(R.id.item_click_support, this);
    }

    /**
     * Returns the support attached to the view, attaching a new one when it has none.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = from(view);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Returns the support attached to the view, or null when none is.
     */
    public static ItemClickSupport from(RecyclerView view) {
        if (view == null) {
            return null;
        }
        return (ItemClickSupport) view.getTag(R.id.item_click_support);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public OnItemClickListener itemClickListener() {
        return mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }
}
