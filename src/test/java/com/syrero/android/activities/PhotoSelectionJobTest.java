/*
 * Drives the photo-selection flow end to end on a booted host with three pictures in two folders,
 * and one picture in the app's own folder. A click on the splash screen's "+" fills the
 * recent-photos grid. The albums panel then narrows the grid to one folder, and the panel's album
 * count is checked across a pause, stop and restart. Two grid taps fill the selected-photos strip,
 * and "done" replaces the splash screen with the template screen. The final check reads the
 * process-wide selection container and expects the chosen paths in order.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.SyreRoApplication;
import com.syrero.android.model.PhotoSelectionContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import stubs.Host;

/**
 * Job 2: from the splash screen's "+", two pictures of a folder are chosen through the albums panel
 * and the template screen opens with them selected.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionJobTest {

	/**
	 * Each test gets a fresh folder, which the test passes to Host.boot as the picture root.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void picksTwoPicturesOfAFolderAndReachesTheTemplates() throws Exception {
		// Two pictures go in "Holiday" and one in "Beach", so the albums list and the grid counts
		// below have known sizes.
		File holiday = new File(mFolder.getRoot(), "Holiday");
		File red = Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		File blue = Pictures.write(holiday, "blue.jpg", Color.BLUE, 300, 400, 2000);
		Pictures.write(new File(mFolder.getRoot(), "Beach"), "green.jpg", Color.GREEN, 300, 300, 3000);
		SyreRoApplication app = (SyreRoApplication) Host.boot(mFolder.getRoot());
		PhotoSelectionContainer.getInstance(app).clear(); // the selection is held for the process, not the test
		// This picture is written only after boot, into the app's own root directory, so that the
		// grid count below can show it is left out.
		Pictures.write(new File(app.getRootDirectory()), "saved.jpg", Color.BLACK, 300, 300, 4000);
		// The controller is kept, not just its activity, so the test can drive the lifecycle round
		// trip further down.
		ActivityController<? extends Activity> controller = Host.launch();
		Activity splash = controller.get();

		// Every UI step is followed by Host.settle so that the views are updated before the next
		// lookup.
		splash.findViewById(R.id.fragment_splash_screen_select_photos).performClick();
		Host.settle();
		// Recent photos: the header row and the three pictures, without the app's own saved collage.
		RecyclerView grid = (RecyclerView) splash.findViewById(R.id.fragment_photo_selection_recycler_view);
		assertEquals(1 + 3, grid.getAdapter().getItemCount());

		// The toolbar is held on to because both the album switch and the title text are looked up
		// inside it.
		View toolbar = splash.findViewById(R.id.activity_photo_selection_toolbar);
		toolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_grid).performClick();
		Host.settle();
		ListView albums = (ListView) splash.findViewById(R.id.fragment_albums_list);
		// The panel must be on screen before its adapter is read, or the count taken next would
		// not be the panel's.
		assertTrue(albums.isShown());
		// Away from the app and back: the panel keeps its albums while they load again.
		int albumCount = albums.getAdapter().getCount();
		// The count is checked before resume so that any reload started on restart cannot have
		// refilled the list yet.
		controller.pause().stop().restart();
		assertEquals(albumCount, albums.getAdapter().getCount());
		controller.resume();
		Host.settle();
		albums.performItemClick(null, 2, 2); // recent photos, Beach, Holiday
		Host.settle();
		TextView title = (TextView) toolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_text);
		assertEquals("Holiday", title.getText().toString());
		assertTrue(grid.isShown());
		// After the album switch the grid holds the header row plus the two "Holiday" pictures and
		// no longer shows "Beach".
		assertEquals(1 + 2, grid.getAdapter().getItemCount());

		// Positions 1 and 2 are the two pictures after the header. The final assertion expects
		// blue's path ahead of red's, so the grid is expected to list blue first.
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Host.settle();
		RecyclerView strip = (RecyclerView) splash.findViewById(R.id.fragment_selected_photos_recycler_view);
		assertTrue(strip.isShown());
		assertEquals(2, strip.getAdapter().getItemCount());

		// "done" must both open the template screen and finish the splash screen, as the three
		// assertions that follow check.
		splash.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		Host.settle();
		Activity templates = Host.next(splash).get();
		assertTrue(templates instanceof TemplateSelectionActivity);
		assertTrue(splash.isFinishing());
		assertEquals(Arrays.asList(blue.getAbsolutePath(), red.getAbsolutePath()),
				PhotoSelectionContainer.getInstance(templates).all());
	}
}
