package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.polygonmaker.model.LineSegment;
import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.PolygonCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import stubs.Host;

/**
 * Job 5: done on a collage of two photos saves it through the bound save service as a JPEG in the
 * app's folder, shows it, and edit returns to the collage.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCollageJobTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void savesTheCollageAsAJpeg() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		File red = Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		File blue = Pictures.write(holiday, "blue.jpg", Color.BLUE, 400, 300, 2000);
		Host.boot(mFolder.getRoot());
		Activity splash = Host.launch().get();
		PhotoSelectionContainer.getInstance(splash).toggleSelection(red.getAbsolutePath());
		PhotoSelectionContainer.getInstance(splash).toggleSelection(blue.getAbsolutePath());
		// A square template of two side-by-side cells, opened as the template screen opens one.
		PolygonCanvas template = new PolygonCanvas(1200, 1200);
		template.splitPolygon(template.getPolygons().get(0), new LineSegment(new Point(600, 0), new Point(600, 1200)));
		CollageActionsActivity2.startActivity(splash, new Gson().toJson(template));
		Activity collage = Host.next(splash).get();

		collage.findViewById(R.id.collageDoneButton).performClick();
		Activity save = Host.next(collage).get();
		awaitReveal(save);

		File[] saved = new File(Environment.getExternalStorageDirectory(), save.getString(R.string.app_name)).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{14}\\.jpg"));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		// The highest 1:1 resolution; the cells hold the two photos, the spacing between them is white.
		assertEquals(3000, jpeg.getWidth());
		assertEquals(3000, jpeg.getHeight());
		assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE)),
				new HashSet<>(Arrays.asList(rounded(jpeg.getPixel(750, 1500)), rounded(jpeg.getPixel(2250, 1500)))));
		assertEquals(Color.WHITE, rounded(jpeg.getPixel(1500, 1500)));

		save.findViewById(R.id.editCollageButton).performClick();
		assertTrue(save.isFinishing());
		Host.returnResult(save, collage);
		assertFalse(collage.isFinishing());
	}

	/**
	 * Runs the screen until its reveal animations have ended and its last buttons are wired.
	 */
	static void awaitReveal(Activity save) {
		for (int i = 0; i < 600 && !save.findViewById(R.id.newCollageButton).hasOnClickListeners(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Host.settle();
		}
		assertTrue("the save screen was not revealed", save.findViewById(R.id.newCollageButton).hasOnClickListeners());
	}

	/**
	 * The colour with each channel rounded to 0 or 255, which takes away JPEG noise.
	 */
	private static int rounded(int color) {
		return Color.rgb(Color.red(color) / 128 * 255, Color.green(color) / 128 * 255, Color.blue(color) / 128 * 255);
	}
}
