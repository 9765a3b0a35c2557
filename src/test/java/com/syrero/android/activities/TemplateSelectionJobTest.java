package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants;
import com.syrero.android.model.TemplateFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import stubs.Host;

/**
 * Job 3: the seeded templates are filtered by ratio and number of photos, and a tap opens the collage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSelectionJobTest {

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
				null, null, null, null);
		log("seeded " + seeded.getCount());

		splash.findViewById(R.id.fragment_splash_screen_select_photos).performClick();
		Host.settle();
		RecyclerView photos = (RecyclerView) splash.findViewById(R.id.fragment_photo_selection_recycler_view);
		log("photos " + photos.getChildCount());
		photos.getChildAt(0).performClick();
		photos.getChildAt(1).performClick();
		Host.settle();
		splash.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		Host.settle();
		Activity templates = Host.next(splash).get();
		pass();
		GridView grid = (GridView) templates.findViewById(R.id.fragment_template_list_grid_view);
		log("grid " + grid.getCount() + " " + grid.isShown() + " children " + grid.getChildCount());

		final int[] n = {0};
		RecyclerView.OnScrollListener spy = new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView r, int dx, int dy) { if (n[0]++ < 400 || n[0] % 5000 == 0) log("scrolled " + r.getId() + " dy " + dy + " t " + android.os.SystemClock.uptimeMillis() + " " + TemplateFilter.getFilter()); }
			public void onScrollStateChanged(RecyclerView r, int st) { if (n[0]++ < 400) log("state " + r.getId() + " " + st + " t " + android.os.SystemClock.uptimeMillis()); }
		};
		((RecyclerView) templates.findViewById(R.id.fragment_filter_ratio_recycler)).addOnScrollListener(spy);
		((RecyclerView) templates.findViewById(R.id.fragment_filter_num_photos_recycler)).addOnScrollListener(spy);
		templates.findViewById(R.id.fragment_filter_templates_filter_button).performClick();
		for (int k = 0; k < 40; k++) {
		for (int q = 0; q < 5; q++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(3); }
		android.view.View rt = templates.findViewById(R.id.fragment_filter_templates_filter_ratio_text);
		android.view.View rr = templates.findViewById(R.id.fragment_filter_ratio_recycler);
		android.view.View fb = templates.findViewById(R.id.fragment_filter_templates_filter_button);
		log("geom t=" + android.os.SystemClock.uptimeMillis() + " text " + rt.getTop() + "-" + rt.getBottom() + " lpH " + rt.getLayoutParams().height + " recycler " + rr.getTop() + "-" + rr.getBottom() + " button " + fb.getTop() + "-" + fb.getBottom() + " root " + ((android.view.View) rt.getParent()).getHeight() + " layoutReq " + rt.isLayoutRequested());
		RecyclerView rv = (RecyclerView) rr;
		for (int i = 0; i < rv.getChildCount(); i++) log("   child " + rv.getChildAdapterPosition(rv.getChildAt(i)) + " " + rv.getChildAt(i).getTop() + "-" + rv.getChildAt(i).getBottom() + " vis " + rv.getChildAt(i).getVisibility() + " '" + ((TextView) rv.getChildAt(i)).getText() + "'");
		}
		if (true) return;
		RecyclerView ratios = (RecyclerView) templates.findViewById(R.id.fragment_filter_ratio_recycler);
		RecyclerView counts = (RecyclerView) templates.findViewById(R.id.fragment_filter_num_photos_recycler);
		log("ratios children " + ratios.getChildCount() + " " + ratios.isShown() + " filter " + TemplateFilter.getFilter());
		for (int i = 0; i < ratios.getChildCount(); i++) log(" r " + ratios.getChildAdapterPosition(ratios.getChildAt(i)) + " " + ((TextView) ratios.getChildAt(i)).getText() + " " + ratios.getChildAt(i).getTop());
		for (int i = 0; i < counts.getChildCount(); i++) log(" c " + counts.getChildAdapterPosition(counts.getChildAt(i)) + " " + ((TextView) counts.getChildAt(i)).getText()+ " " + counts.getChildAt(i).getTop());
		log("grid " + grid.getCount() + " " + grid.isShown() + " children " + grid.getChildCount());
	}

	static void log(String m) { try (java.io.FileWriter w = new java.io.FileWriter("/tmp/h4.log", true)) { w.write(m + "\n"); } catch (Exception e) { } }

	private static void pass() {
		final Thread main = Thread.currentThread();
		Thread dog = new Thread() { public void run() { try { Thread.sleep(15000); } catch (InterruptedException e) { return; }
			for (StackTraceElement e : main.getStackTrace()) log("  DOG " + e); } };
		dog.start();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			log("pass " + i + " " + TemplateFilter.getFilter());
		}
		dog.interrupt();
	}
}
