/*
 * Loads a list of ImageDirectory entries through an AlbumsLoader managed by the LoaderManager,
 * shows them in a list, and posts the chosen album on the activity bus. The loader is created in
 * onAttach and restarted in onResume and in setUpData, so the list is queried again each time the
 * fragment resumes or is asked to refresh. Each result goes through loadUI, which builds the
 * adapter the first time and swaps data into it after that.
 */
package com.syrero.android.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrero.android.R;
import com.syrero.android.loaders.AlbumListAdapter;
import com.syrero.android.loaders.AlbumsLoader;
import com.syrero.android.model.ImageDirectory;

import java.util.List;

public class AlbumsFragment extends BusableFragment implements LoaderManager.LoaderCallbacks<List<ImageDirectory>> {
    private final static String TAG = AlbumsFragment.class.getSimpleName();
    public final static String EVENT_ALBUM_CHOSEN = TAG + ".albumChosen";

    /**
     * Loader id within this fragment's LoaderManager; initLoader and restartLoader both key on it.
     */
    private final static int ALBUM_LOADER_ID = 2001;

    private View mRootView = null;
    private ListView mListView;
    private AlbumListAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_albums, null, false);
        // A tap on the root that no child handles posts EVENT_ALBUM_CHOSEN with a null payload,
        // unlike item taps, which carry the album.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAlbumChosen();
            }
        });
        mListView = (ListView) mRootView.findViewById(R.id.fragment_albums_list);
        return mRootView;
    }

    private void notifyAlbumChosen() {
        activityBus.post(EVENT_ALBUM_CHOSEN, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any previous load and starts a fresh one, so every resume triggers a
        // new query and a new onLoadFinished.
        getLoaderManager().restartLoader(ALBUM_LOADER_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getLoaderManager().initLoader(ALBUM_LOADER_ID, null, this);
    }


    @Override
    public Loader<List<ImageDirectory>> onCreateLoader(int id, Bundle args) {
        return new AlbumsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ImageDirectory>> loader, List<ImageDirectory> data) {
        loadUI(data);
    }

    private void loadUI(List<ImageDirectory> data) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each row is as wide as the screen and half as tall; for example, a 1080px-wide display
        // gives 1080 by 540px rows.
        int height = displayMetrics.widthPixels / 2;
        // The adapter is built once and reused, so later loads only swap its data while the
        // ListView keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = new AlbumListAdapter(data, displayMetrics.widthPixels, height, getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.swapData(data);
        }
        // The listener is set again on every load. It reads mAdapter at tap time, so the position
        // is always mapped against the current data.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageDirectory selectedAlbum = mAdapter.getAlbum(position);
                activityBus.post(EVENT_ALBUM_CHOSEN, selectedAlbum);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<ImageDirectory>> loader) {

    }

    /**
     * Public way to force a reload from outside, with the same effect as the restart in onResume.
     */
    public void setUpData() {
        getLoaderManager().restartLoader(ALBUM_LOADER_ID, null, this);
    }
}
