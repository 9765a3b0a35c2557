/*
 * Hosts the picker: a drawer fragment lists directories, and a DirectoryImagesFragment in the main
 * container shows and collects the images. Callers start it through launch, whose extras become
 * the images fragment's arguments. Choosing a directory in the drawer retitles the action bar and
 * reloads the grid. onDone gathers the results off the main thread and then either returns them to
 * the caller or keeps the screen open with a toast.
 */
package com.syrero.imagepicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.syrero.imagepicker.loader.ImageDirectory;

public class ImagePickerActivity extends ActionBarActivity implements DirectoryFragment.DirectoryDrawerCallbacks {

    private static final String TAG = ImagePickerActivity.class.getSimpleName();
    /**
     * Tag under which the images fragment is added, so a recreated activity finds the existing
     * instance instead of making another one.
     */
    private static final String DIR_IMAGES_TAG = "DIR_IMAGES_TAG";

    /**
     * These extra keys are private, so callers go through launch; RESULT_IMAGE_PICKER is the one
     * key they read back.
     */
    private static final String EXTRA_DATA_NUM_IMAGES = TAG + ".EXTRA_DATA_NUM_IMAGES";
    private static final String EXTRA_DATA_MIN_WIDTHS = TAG + ".EXTRA_DATA_MIN_WIDTHS";
    private static final String EXTRA_DATA_MIN_HEIGHTS = TAG + ".EXTRA_DATA_MIN_HEIGHTS";
    public static final String RESULT_IMAGE_PICKER = TAG + ".RESULT_IMAGE_PICKER";
    private static final String EXTRA_SESSION_NAME = TAG + ".EXTRA_SESSION_NAME";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private DirectoryFragment mDirectoryDrawerFragment;
    /**
     * Set in onCreate and used by onDirectorySelected and onDone.
     */
    private DirectoryImagesFragment mDirectoryImagesFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Launches the activity to pick images
     */
    public static final void launch(Activity activity, long numImages, float[] minWidths, float[] minHeights, int requestCode, String sessionName) {
        // The values are stored under the same keys that onCreate reads back. The result arrives
        // in the caller's onActivityResult together with requestCode.
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        intent.putExtra(EXTRA_DATA_NUM_IMAGES, numImages);
        intent.putExtra(EXTRA_DATA_MIN_HEIGHTS, minHeights);
        intent.putExtra(EXTRA_DATA_MIN_WIDTHS, minWidths);
        intent.putExtra(EXTRA_SESSION_NAME, sessionName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        // The drawer fragment is declared in the layout and found by id; setUp then binds it to
        // the DrawerLayout.
        mDirectoryDrawerFragment = (DirectoryFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mDirectoryDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // The fragment manager may still hold the images fragment under DIR_IMAGES_TAG, and
        // reusing it avoids a second instance.
        mDirectoryImagesFragment = (DirectoryImagesFragment) getSupportFragmentManager().findFragmentByTag(DIR_IMAGES_TAG);
        if (mDirectoryImagesFragment == null) {
            mDirectoryImagesFragment = new DirectoryImagesFragment();
        }

        // Arguments are built from the intent for a new fragment; a restored one keeps its own. A
        // missing count becomes 0, and then no image can be picked, since size < 0 never holds.
        Bundle args = new Bundle();
        args.putLong(DirectoryImagesFragment.SELECTION_PANEL_ITEMS, getIntent().getLongExtra(EXTRA_DATA_NUM_IMAGES, 0));
        args.putFloatArray(DirectoryImagesFragment.IMAGE_MIN_WIDTHS, getIntent().getFloatArrayExtra(EXTRA_DATA_MIN_WIDTHS));
        args.putFloatArray(DirectoryImagesFragment.IMAGE_MIN_HEIGHTS, getIntent().getFloatArrayExtra(EXTRA_DATA_MIN_HEIGHTS));
        args.putString(DirectoryImagesFragment.IMAGE_SESSION_NAME, getIntent().getStringExtra(EXTRA_SESSION_NAME));
        if (mDirectoryImagesFragment.getArguments() == null) {
            mDirectoryImagesFragment.setArguments(args);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace puts the images fragment into R.id.container under the same tag that is looked
        // up above.
        fragmentManager.beginTransaction()
                .replace(R.id.container, mDirectoryImagesFragment, DIR_IMAGES_TAG)
                .commit();
    }

    public void restoreActionBar() {
        // Called from onCreateOptionsMenu and onDirectorySelected to show the latest mTitle.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are inflated only while the drawer is closed; while it is open, the default
        // menu handling runs.
        if (!mDirectoryDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing.
            getMenuInflater().inflate(R.menu.image_picker, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDirectorySelected(ImageDirectory directory) {
        // For example, a directory "Camera" with 12 images gives the title "Camera (12)".
        mTitle = directory.getDirName() + " (" + directory.getDirItemCount() + ")";
        mDirectoryImagesFragment.setImageDirectory(directory);
        restoreActionBar();
    }

    /**
     * Propagates the result to the parent, and finishes the activity
     */
    @Override
    public void onDone() {
        // Indeterminate and not cancelable, so the user waits until the results are ready.
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading", "Hold on", true, false);

        new AsyncTask<Void, Void, ImagePickerResult>() {

            @Override
            protected ImagePickerResult doInBackground(Void... params) {
                // getResults runs on the background thread, which keeps the cache manager's work
                // off the main thread.
                return mDirectoryImagesFragment.getResults();
            }

            @Override
            protected void onPostExecute(ImagePickerResult result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A null result keeps the activity open and shows the complete_selection string as
                // a toast.
                if (result == null) {
                    Toast.makeText(ImagePickerActivity.this, getString(R.string.complete_selection), Toast.LENGTH_LONG).show();
                } else {
                    Intent data = new Intent();
                    // The result crosses to the caller as a Parcelable extra under
                    // RESULT_IMAGE_PICKER.
                    data.putExtra(RESULT_IMAGE_PICKER, result);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }

        }.execute();
    }
}
