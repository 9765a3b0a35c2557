package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.imagepicker.loader.ImageDiskCacheManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.Host;

/**
 * The rules that choosing photos rests on: the albums panel closes by a tap beside its list and by
 * back, a deselected photo loses its resized copy (and only its own), and opened from the collage screen done goes back there.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionActivityTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Two folders hold one picture each, so the grid and the albums list have something to show.
	 */
	@Test
	public void albumsPanelClosesByATapBesideTheListAndByBack() throws Exception {
		Pictures.write(new File(mFolder.getRoot(), "Holiday"), "red.jpg", Color.RED, 400, 300, 1000);
		Pictures.write(new File(mFolder.getRoot(), "Beach"), "green.jpg", Color.GREEN, 300, 300, 2000);
		Host.boot(mFolder.getRoot());
		Activity activity = Host.launch().get();
		activity.findViewById(R.id.fragment_splash_screen_select_photos).performClick();
		Host.settle();
		View toolbar = activity.findViewById(R.id.activity_photo_selection_toolbar);
		View albumsButton = toolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_grid);
		ViewGroup albums = (ViewGroup) activity.findViewById(R.id.activity_photo_selection_albums_container);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_photo_selection_recycler_view);

		albumsButton.performClick();
		Host.settle();
		assertTrue(albums.isShown());
		// The container's first child is the area beside the list; clicking it must close the
		// panel.
		albums.getChildAt(0).performClick(); // beside the list
		Host.settle();
		assertFalse(albums.isShown());
		assertTrue(grid.isShown());
		// One item more than the two pictures is expected, and the title must read the
		// recent-photos string.
		assertEquals(1 + 2, grid.getAdapter().getItemCount());
		assertEquals(activity.getString(R.string.recent_photos),
				((TextView) toolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_text)).getText().toString());

		albumsButton.performClick();
		Host.settle();
		// The first back closes the reopened panel; the second back returns to the splash content
		// within the same activity, which does not finish.
		activity.onBackPressed();
		Host.settle();
		assertFalse(albums.isShown());
		activity.onBackPressed();
		Host.settle();
		assertTrue(activity.findViewById(R.id.fragment_splash_screen_select_photos).isShown());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deselectionDeletesTheCopyAndDoneReturnsToTheCollage() throws Exception {
		File red = Pictures.write(new File(mFolder.getRoot(), "Holiday"), "red.jpg", Color.RED, 400, 300, 1000);
		// A picture of the same name in another folder keeps a copy of its own.
		File beachRed = Pictures.write(new File(mFolder.getRoot(), "Beach"), "red.jpg", Color.YELLOW, 400, 300, 500);
		Host.boot(mFolder.getRoot());
		// Opened as the collage screen opens it to add photos: no splash, and done returns there.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectionActivity.class)
				.putExtra("RETURN_TO_COLLAGE_ACTIONS_SCREEN", true);
		Activity activity = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
		Host.settle();
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_photo_selection_recycler_view);
		assertTrue(grid.isShown());
		// Clicking grid positions 2 and then 1 selects both pictures; the selection is looked up
		// by absolute path.
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Host.settle();
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		Host.settle();
		PhotoSelectionContainer selection = PhotoSelectionContainer.getInstance(activity);
		assertTrue(selection.contains(red.getAbsolutePath()));
		assertTrue(selection.contains(beachRed.getAbsolutePath()));

		// The collage screen makes the resized copy of a selected photo through the disk cache.
		ImageDiskCacheManager2 cache = ImageDiskCacheManager2.getInstance(activity);
		// A session is opened, two files are queued at 100 x 100, the finished copies are read by
		// source file, and the session is ended before the copies are checked.
		cache.startSession(2);
		cache.addToCopyQueue(red, 100, 100);
		cache.addToCopyQueue(beachRed, 100, 100);
		File copy = cache.getFinishedPaths().get(red);
		File beachCopy = cache.getFinishedPaths().get(beachRed);
		cache.endSession();
		assertTrue(copy.length() > 0);
		// Copies of the two same-named pictures are different files.
		assertFalse(copy.equals(beachCopy));

		RecyclerView strip = (RecyclerView) activity.findViewById(R.id.fragment_selected_photos_recycler_view);
		// The strip's first item is clicked; afterwards red must be deselected and its copy
		// deleted, while the beach copy keeps its bytes.
		strip.findViewHolderForAdapterPosition(0).itemView.performClick();
		Host.settle();
		assertFalse(selection.contains(red.getAbsolutePath()));
		assertFalse(copy.exists());
		assertTrue(beachCopy.length() > 0);

		// With the return extra, done finishes the screen and starts no activity.
		activity.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		Host.settle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRecreatedScreenLeavesTheOldStripBehind() throws Exception {
		Pictures.write(new File(mFolder.getRoot(), "Holiday"), "red.jpg", Color.RED, 400, 300, 1000);
		Host.boot(mFolder.getRoot());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectionActivity.class)
				.putExtra("RETURN_TO_COLLAGE_ACTIONS_SCREEN", true);
		ActivityController<PhotoSelectionActivity> controller = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup();
		Host.settle();
		// The strip from before the recreate is kept so it can be compared later.
		RecyclerView oldStrip = (RecyclerView) controller.get().findViewById(R.id.fragment_selected_photos_recycler_view);

		// Turned, then a photo is picked: only the live screen's strip shows it.
		Activity activity = controller.recreate().get();
		Host.settle();
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.fragment_photo_selection_recycler_view);
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		Host.settle();
		RecyclerView strip = (RecyclerView) activity.findViewById(R.id.fragment_selected_photos_recycler_view);
		assertEquals(1, strip.getAdapter().getItemCount());
		assertEquals(0, oldStrip.getAdapter().getItemCount());
	}
}
