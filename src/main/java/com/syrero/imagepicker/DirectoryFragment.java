package com.syrero.imagepicker;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrero.android.logger.Logger;
import com.syrero.imagepicker.loader.ImageDirectory;
import com.syrero.imagepicker.loader.ImageDirectoryLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer listing the photo folders. Choosing one reports it through
 * DirectoryDrawerCallbacks.onDirectorySelected; the done item of the picker's menu reports
 * onDone. The chosen folder is kept across recreation of the activity and reported again once
 * the folders are loaded.
 */
public class DirectoryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<ImageDirectory>> {

    private static final String TAG = DirectoryFragment.class.getSimpleName();

    private static final int LOADER_ID = 35;

    private static final String STATE_SELECTED_DIR_ID = TAG + ".STATE_SELECTED_DIR_ID";

    private static final long NO_DIR_ID = -1;

    /**
     * Implemented by the hosting activity.
     */
    public static interface DirectoryDrawerCallbacks {
        /**
         * Called when a folder is chosen in the drawer.
         */
        void onDirectorySelected(ImageDirectory directory);

        /**
         * Called when the person says the picking is done.
         */
        void onDone();
    }

    private DirectoryDrawerCallbacks mCallbacks;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    private ListView mDirectoryListView;

    private View mFragmentContainerView;

    private ImageDirectoriesAdapter mAdapter;

    private long mSelectedDirId = NO_DIR_ID;

    /**
     * True after a recreation until the folder chosen before it has been reported again.
     */
    private boolean mReportRestoredSelection;

    private boolean mFromSavedInstanceState;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement the callbacks.
        mCallbacks = (DirectoryDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
            mSelectedDirId = savedInstanceState.getLong(STATE_SELECTED_DIR_ID, NO_DIR_ID);
            mReportRestoredSelection = mSelectedDirId != NO_DIR_ID;
        }
        // Needed so that the menu items reach onOptionsItemSelected here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDirectoryListView = (ListView) inflater.inflate(R.layout.fragment_directory_drawer,
                container, false);
        mAdapter = new ImageDirectoriesAdapter(getActivity(), new ArrayList<ImageDirectory>());
        mDirectoryListView.setAdapter(mAdapter);
        mDirectoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDirectoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDirectoryListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_SELECTED_DIR_ID, mSelectedDirId);
    }

    /**
     * Hooks the fragment to the activity's drawer and action bar.
     *
     * @param fragmentId   id of this fragment in the activity's layout
     * @param drawerLayout the drawer holding it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.directory_drawer_open, R.string.directory_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    // The activity shows its menu only while the drawer is closed.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };

        // On a first start no folder is chosen yet, so the drawer opens to let the person choose.
        if (!mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        ImageDirectory directory = mAdapter.getItem(position);
        mSelectedDirId = directory.getDirId();
        mReportRestoredSelection = false;
        mDirectoryListView.setItemChecked(position, true);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onDirectorySelected(directory);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_done) {
            if (mCallbacks != null) {
                mCallbacks.onDone();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<ImageDirectory>> onCreateLoader(int id, Bundle args) {
        return new ImageDirectoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ImageDirectory>> loader, List<ImageDirectory> data) {
        Logger.d(TAG, "Directories loaded: " + data.size());
        mAdapter.setData(data);
        // Marks the chosen folder again, and after a recreation reports it again, since the
        // images fragment does not keep it.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDirId() == mSelectedDirId) {
                mDirectoryListView.setItemChecked(i, true);
                if (mReportRestoredSelection && mCallbacks != null) {
                    mReportRestoredSelection = false;
                    mCallbacks.onDirectorySelected(data.get(i));
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ImageDirectory>> loader) {
        // The loader clears the list it delivered, so the adapter gets a list of its own.
        mAdapter.setData(new ArrayList<ImageDirectory>());
    }
}
