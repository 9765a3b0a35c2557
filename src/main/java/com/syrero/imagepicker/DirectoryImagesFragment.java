/*
 * Shows the images of one chosen directory in a grid and lets the user pick up to a set number of
 * them into a horizontal panel of thumbnails. The arguments read in onCreate open a session on the
 * disk cache manager, and onDestroy ends it. Each pick or unpick is mirrored into that manager's
 * copy queue. setImageDirectory restarts a cursor loader whose result feeds an ImagesAdapter, and
 * the File tag that adapter puts on each grid cell is the key for the selection. getResults hands
 * back what the manager has gathered for the session.
 */
package com.syrero.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrero.imagepicker.loader.ImageDirectory;
import com.syrero.imagepicker.loader.ImageDiskCacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Second level images
 */
    public class DirectoryImagesFragment extends Fragment implements
            LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Identifies this fragment's single loader in its LoaderManager; restartLoader and the
         * callbacks below all refer to it.
         */
        private final static int LOADER_ID = 34;

        private static final String TAG = DirectoryImagesFragment.class
                .getSimpleName();

        /**
         * Key for the number of images to select
         */
        public static final String SELECTION_PANEL_ITEMS = TAG
                + ".SELECTION_PANEL_ITEMS";

        /**
         * Keys for the float arrays that are passed unchanged to the cache manager's startSession.
         */
        public static final String IMAGE_MIN_WIDTHS = TAG + ".IMAGE_MIN_WIDTHS";
        public static final String IMAGE_MIN_HEIGHTS = TAG + ".IMAGE_MIN_HEIGHTS";

        /**
         * Key for the session name, which is used only as the last argument of startSession.
         */
        public static final String IMAGE_SESSION_NAME = TAG
                + ".IMAGE_SESSION_NAME";

        private GridView mGridView;

        private ImagesAdapter mAdapter;

        private ImageDirectory mImageDirectory;

        /**
         * Selection limit, read as a long but cast to int for the session. It stays 0 when no
         * arguments were given, and then every pick is blocked.
         */
        private long mSelectionItems;

        HorizontalScrollView scrollPanel = null;

        private LinearLayout selectionPanel;

        /**
         * Maps each picked File to its thumbnail in the panel. The key set is the current
         * selection, and its size drives the counter. Because File equality compares paths, a
         * second tap on the same image is ignored.
         */
        private Map<File, View> selectionSet = new HashMap<File, View>();

        /**
         * Created with the fragment and used only to delay the panel scroll.
         */
        private Handler handler = new Handler();

        private TextView totalCountView = null;
        private TextView currentSelectionCount = null;
        private ImageDiskCacheManager imageDiskCacheManager = null;
        private String mSessionName;
        private float[] minWidths;
        private float[] minHeights;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The manager must exist before startSession below, and the click listeners and
            // onDestroy use it again.
            imageDiskCacheManager = ImageDiskCacheManager
                    .getInstance(getActivity());
            if (getArguments() != null) {
                mSelectionItems = getArguments()
                        .getLong(SELECTION_PANEL_ITEMS);
                minHeights = getArguments().getFloatArray(IMAGE_MIN_HEIGHTS);
                minWidths = getArguments().getFloatArray(IMAGE_MIN_WIDTHS);
                mSessionName = getArguments().getString(IMAGE_SESSION_NAME);
            }
            // This runs even without arguments, in which case it gets a limit of 0, null size
            // arrays and a null name.
            imageDiskCacheManager.startSession((int) mSelectionItems, minWidths, minHeights,
                    mSessionName);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Closes the session opened in onCreate.
            imageDiskCacheManager.endSession();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_directory_images, null,
                    false);

            mGridView = (GridView) v
                    .findViewById(R.id.fragment_directory_images_gridview);

            selectionPanel = (LinearLayout) v
                    .findViewById(R.id.fragment_directory_images_selection_panel);

            scrollPanel = (HorizontalScrollView) v
                    .findViewById(R.id.fragment_directory_images_selection_scroll_panel);

            totalCountView = (TextView) v
                    .findViewById(R.id.fragment_directory_images_selection_items_total);

            currentSelectionCount = (TextView) v
                    .findViewById(R.id.fragment_directory_images_selection_items_selected);

            // Shows the fixed limit, e.g. "/5 ", next to the live count in currentSelectionCount.
            totalCountView.setText("/" + String.valueOf(mSelectionItems)
                    + " ");

            mGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {


                            final ImageView iv = (ImageView) view
                                    .findViewById(R.id.image_item_image);

                            // The tag is the File that ImagesAdapter.bindView stored on this cell,
                            // so it names the image at this position.
                            final File f = (File) view.getTag();

                            // Make sure its not already added
                            if (!selectionSet.containsKey(f) && selectionSet.size() < mSelectionItems) {

                                // Reached only for a file not yet picked while fewer than
                                // mSelectionItems are selected. With a limit of 3 and three picks
                                // already made, further taps do nothing.
                                final ImageView selectedImage = new ImageView(
                                        getActivity());

                                // Thumbnails are square, using the grid cell width converted from
                                // the dimension resource to whole pixels, with an equal margin on
                                // all four sides.
                                int imageSize = (int) getResources().getDimension(
                                        R.dimen.image_item_width);

                                int margin = (int) getResources().getDimension(
                                        R.dimen.image_item_selection_panel_item_margin);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        imageSize, imageSize);
                                layoutParams.setMargins(margin, margin, margin,
                                        margin);
                                selectedImage.setLayoutParams(layoutParams);
                                // Reuses whatever drawable the grid cell currently shows, so the
                                // image is not loaded a second time.
                                selectedImage.setImageDrawable(iv.getDrawable());
                                selectedImage
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);

                                selectionPanel.addView(selectedImage);
                                // The panel view and the map entry are added here together and
                                // removed together in the listener below, which keeps the map and
                                // the panel in step.
                                selectionSet.put(f, selectedImage);
                                selectedImage.setClickable(true);

                                // Queues the file in the cache manager's session;
                                // removeFromCopyQueue undoes this when the thumbnail is tapped.
                                imageDiskCacheManager.addToCopyQueue(f);

                                selectedImage
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Tapping a thumbnail undoes the pick in four steps:
                                                // the map entry, the panel view, the counter and the
                                                // copy queue. The grid cell can then be picked
                                                // again.
                                                selectionSet
                                                        .remove(f);
                                                selectionPanel
                                                        .removeView(selectedImage);
                                                currentSelectionCount
                                                        .setText(String
                                                                .valueOf(selectionSet
                                                                        .size()));

                                                imageDiskCacheManager.removeFromCopyQueue(f);
                                            }
                                        });

                                // The counter shows the new size, e.g. "3" beside "/5 ".
                                currentSelectionCount.setText(String
                                        .valueOf(selectionSet.size()));
                                // Scroll the panel to the newly added item
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delay gives the panel time to lay out the new child,
                                        // so the scroll to the right edge reaches it.
                                        scrollPanel
                                                .fullScroll(View.FOCUS_RIGHT);
                                    }
                                }, 100);


                            }
                        }
                    });

            return v;

        }

        /**
         * Sets image directory
         *
         * @param imageDirectory
         */
        public void setImageDirectory(ImageDirectory imageDirectory) {
            // The directory must be stored before the restart, because onCreateLoader reads it.
            mImageDirectory = imageDirectory;

            // Starting Loader
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Without a directory there is no query to build, so null is returned.
            return mImageDirectory != null ? ImagesAdapter.getLoader(
                    getActivity(), mImageDirectory) : null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The first result builds the adapter and attaches it to the grid; later results only
            // swap the cursor. Swapping in the same cursor the adapter was built with changes
            // nothing.
            if (mAdapter == null) {
                mAdapter = new ImagesAdapter(getActivity(), data, 0);
                mGridView.setAdapter(mAdapter);
            }

            mAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Detaching and dropping the adapter lets the next onLoadFinished build a fresh one
            // around the new cursor.
            mGridView.setAdapter(null);
            mAdapter = null;
        }

        public ImagePickerResult getResults() {
            // ImagePickerActivity calls this from an AsyncTask's background thread. A null result
            // there shows a toast instead of finishing.
            return imageDiskCacheManager.getResults();
        }
    }
