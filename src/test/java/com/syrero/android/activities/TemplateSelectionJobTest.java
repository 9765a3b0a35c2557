/*
 * Follows the template job from seeding to the collage screen, driving the filter panel's wheels
 * by advancing the looper clock with short real sleeps. The first test checks the seeded row count
 * and selects two photos. It then filters the template grid to 4:3 with at most 3 photos, and taps
 * a template whose canvas JSON must reach the collage screen unchanged. The second test opens the
 * template screen directly and picks a ratio. It then checks that the chosen wheel row survives a
 * full lifecycle round trip. run() and waitFor() are shared with TemplateSelectionRulesTest.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.polygonmaker.model.PolygonCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.Host;

/**
 * Job 3: at start the standard templates are seeded; on the template screen reached from the photo
 * selection, the ratio and number-of-photos wheels pick the matching templates, and a tap opens the
 * collage screen with that template's canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSelectionJobTest {

	/**
	 * The folder's root is used as the picture root when the host boots.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void filtersTheSeededTemplatesAndOpensTheTappedOne() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		Pictures.write(holiday, "blue.jpg", Color.BLUE, 300, 400, 2000);
		Host.boot(mFolder.getRoot());
		Activity splash = Host.launch().get();
		Cursor seeded = splash.getContentResolver().query(CollatroDBConstants.CollageTemplateContract.CONTENT_URI,
				null, "template_type=?", new String[]{"1"}, null);
		// Seeding is expected to have left 91 rows of type "1", the same standard count that
		// TemplateSelectionRulesTest reads after reseeding.
		assertEquals(13 * 7, seeded.getCount());
		seeded.close();

		splash.findViewById(R.id.fragment_splash_screen_select_photos).performClick();
		Host.settle();
		RecyclerView photos = (RecyclerView) splash.findViewById(R.id.fragment_photo_selection_recycler_view);
		// Two photos are selected by tapping the first two children of the grid.
		photos.getChildAt(0).performClick();
		photos.getChildAt(1).performClick();
		Host.settle();
		splash.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		Host.settle();
		final Activity templates = Host.next(splash).get();
		final GridView grid = (GridView) templates.findViewById(R.id.fragment_template_list_grid_view);
		assertEquals(7, grid.getCount()); // 1:1, any number of photos

		final View filterButton = templates.findViewById(R.id.fragment_filter_templates_filter_button);
		filterButton.performClick();
		final View controls = templates.findViewById(R.id.fragment_filter_templates_filter_controls);
		// The panel has finished opening once its controls are shown and the button has a click
		// listener again.
		waitFor(() -> controls.isShown() && filterButton.hasOnClickListeners());
		RecyclerView ratios = (RecyclerView) templates.findViewById(R.id.fragment_filter_ratio_recycler);
		RecyclerView counts = (RecyclerView) templates.findViewById(R.id.fragment_filter_num_photos_recycler);
		// Each wheel step gets a second of clock time so that its scroll and snap can finish
		// before the next step.
		run(1000);
		ratios.findViewHolderForAdapterPosition(7).itemView.performClick(); // 4:3, two below 1:1
		run(1000);
		// The scroll moves up by 16 rows, measured from child 1's height.
		counts.scrollBy(0, -16 * counts.getChildAt(1).getHeight()); // from "*" up to 3
		run(1000);
		filterButton.performClick();
		// Closing uses the same condition as opening, in reverse, before the grid is read.
		waitFor(() -> !controls.isShown() && filterButton.hasOnClickListeners());
		run(500);

		ListAdapter adapter = grid.getAdapter();
		assertEquals(4, grid.getCount()); // the 4:3 templates of 2 and 3 cells
		// Every remaining item must have the 4:3 aspect and at most 3 cells.
		for (int i = 0; i < adapter.getCount(); i++) {
			PolygonCanvasDbModel model = (PolygonCanvasDbModel) adapter.getItem(i);
			assertEquals(4, model.mAspectX);
			assertEquals(3, model.mAspectY);
			assertTrue(model.mNumPoly <= 3);
		}

		// The template JSON is read before the tap so that it can be compared with the extra the
		// collage screen receives.
		String tapped = ((PolygonCanvasDbModel) adapter.getItem(2)).mGsonPolyTemplate;
		// The third item is expected to be a 3-cell template, as the polygon count at the end
		// checks.
		grid.performItemClick(grid.getChildAt(2), 2, adapter.getItemId(2));
		Host.settle();
		assertTrue(templates.isFinishing());
		Activity collage = Host.next(templates).get();
		assertTrue(collage instanceof CollageActionsActivity2);
		String canvasJson = collage.getIntent().getStringExtra(CollageActionsActivity2.EXTRA_INTENT_POLY_CANVAS);
		assertEquals(tapped, canvasJson);
		PolygonCanvas canvas = new Gson().fromJson(canvasJson, PolygonCanvas.class);
		// The canvas must keep the 4:3 ratio after it travels as JSON.
		assertEquals(4f / 3f, canvas.getWidth() / canvas.getHeight(), 0.0001f);
		assertEquals(3, canvas.getPolygons().size());
	}

	@Test
	public void theOpenWheelsKeepTheirPlaceWhenTheAppComesBack() throws Exception {
		// This test has no photo selection, since the template screen is started directly.
		Host.boot(mFolder.getRoot());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class);
		ActivityController<TemplateSelectionActivity> controller =
				Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup();
		Host.settle();
		Activity templates = controller.get();
		final View filterButton = templates.findViewById(R.id.fragment_filter_templates_filter_button);
		filterButton.performClick();
		final View controls = templates.findViewById(R.id.fragment_filter_templates_filter_controls);
		waitFor(() -> controls.isShown() && filterButton.hasOnClickListeners());
		RecyclerView ratios = (RecyclerView) templates.findViewById(R.id.fragment_filter_ratio_recycler);
		run(1000);
		ratios.findViewHolderForAdapterPosition(7).itemView.performClick(); // 4:3
		run(1000);
		// The label stands in for the chosen row.
		View chosen = ratios.getLayoutManager().findViewByPosition(7);
		// The chosen row is hidden while the wheel's label shows its value.
		assertEquals(View.INVISIBLE, chosen.getVisibility());

		// The full lifecycle round trip stands in for the app going to the background and coming
		// back.
		controller.pause().stop().restart().resume();
		run(1000);
		// The same view object must still sit at position 7 after the round trip, and must still
		// be hidden.
		assertEquals(chosen, ratios.getLayoutManager().findViewByPosition(7));
		assertEquals(View.INVISIBLE, chosen.getVisibility());
	}

	/**
	 * Lets the clock and the animation thread of the filter panel run for the given time.
	 */
	static void run(long millis) throws InterruptedException {
		// The clock moves in 10 ms steps, each followed by a 2 ms real sleep, so 1000 ms takes 100
		// steps and the filter panel's animation thread also gets to run.
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
		}
	}

	/**
	 * Polls the condition up to 500 times, each time with run(10) plus a 5 ms sleep. The final
	 * assert makes a timeout fail the test instead of passing silently.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			run(10);
			Thread.sleep(5);
		}
		assertTrue(condition.call());
	}
}
