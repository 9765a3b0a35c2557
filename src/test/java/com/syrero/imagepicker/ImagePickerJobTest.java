/*
 * Runs the image picker over a temporary tree of generated JPEGs: three in Holiday, one in Beach
 * that shares a file name with one in Holiday, and one striped picture in Lines. Before each test
 * the host is booted on that tree and the picker is launched from the first activity for two
 * pictures, with 400 and 300 as the asked sizes. Each test chooses a folder from the drawer, taps
 * grid cells, presses Done and reads the result parcel from the finishing activity. Together they
 * cover grid order, the selection panel, recreation, stop and restart, same-named files and how
 * much detail the resized copies keep.
 */
package com.syrero.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrero.android.Pictures;
import com.syrero.imagepicker.loader.ImageDirectory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import stubs.Host;

/**
 * Job 9: the image picker, launched for two pictures, returns copies of both at least the asked size;
 * then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerJobTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * These are the files written in launchPicker, kept so tests can compare them with the paths
	 * in the result.
	 */
	private File mRed;
	private File mBlue;
	private File mGreen;
	private File mBeachRed;
	private File mStripes;
	/**
	 * This controller lets tests read the current picker activity and drive its lifecycle through
	 * recreate, pause, stop and restart.
	 */
	private ActivityController<? extends Activity> mPicker;

	@Before
	public void launchPicker() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		mRed = Pictures.write(holiday, "red.jpg", Color.RED, 1600, 1200, 1000);
		mBlue = Pictures.write(holiday, "blue.jpg", Color.BLUE, 900, 1400, 2000);
		mGreen = Pictures.write(holiday, "green.jpg", Color.GREEN, 800, 800, 3000);
		// It has the same file name as mRed but sits in another folder and has another colour, so
		// the two copies can be told apart by pixel.
		mBeachRed = Pictures.write(new File(mFolder.getRoot(), "Beach"), "red.jpg", Color.YELLOW, 800, 600, 500);
		mStripes = writeStripes(new File(mFolder.getRoot(), "Lines"), "stripes.jpg", 700, 1400);
		Host.boot(mFolder.getRoot());
		Activity caller = Host.launch().get();
		// The picker is asked for two pictures, and each returned copy must be at least 400 wide
		// and 300 high, as the first test checks.
		ImagePickerActivity.launch(caller, 2, new float[] {400}, new float[] {300}, 9, "session");
		mPicker = Host.next(caller);
	}

	@Test
	public void returnsCopiesOfTwoPicturesFromAFolder() throws Exception {
		GridView grid = choose("Holiday");
		// The grid is expected in descending order of the last Pictures.write argument: green
		// 3000, then blue 2000, then red 1000. Each cell's tag is its File.
		assertEquals(Arrays.asList(mGreen, mBlue, mRed), Arrays.asList(grid.getChildAt(0).getTag(),
				grid.getChildAt(1).getTag(), grid.getChildAt(2).getTag()));
		tap(grid, 0);
		tap(grid, 1);

		ImagePickerResult result = done();
		// Both sides are compared as sets because the order of the result is not checked.
		assertEquals(new HashSet<>(Arrays.asList(mGreen.getPath(), mBlue.getPath())),
				new HashSet<>(Arrays.asList(result.getOriginalPaths())));
		// Decoding with inJustDecodeBounds reads the copy's size without loading its pixels.
		for (String copy : result.getScreenResPaths()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(copy)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			assertTrue(copy + " " + bounds.outWidth + "x" + bounds.outHeight,
					bounds.outWidth >= 400 && bounds.outHeight >= 300);
		}
	}

	@Test
	public void doneWithNothingPickedShowsTheToast() throws Exception {
		choose("Holiday");
		shadowOf(mPicker.get()).clickMenuItem(R.id.action_done);
		Host.settle();

		assertEquals(mPicker.get().getString(R.string.complete_selection), ShadowToast.getTextOfLatestToast());
		// The picker stays open after the toast, so done() would fail here, since it asserts that
		// the activity is finishing.
		assertFalse(mPicker.get().isFinishing());
	}

	@Test
	public void panelTakesUpToTheCountAndATapInItRemovesThePicture() throws Exception {
		GridView grid = choose("Holiday");
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 2);
		ViewGroup panel = (ViewGroup) mPicker.get().findViewById(R.id.fragment_directory_images_selection_panel);
		// There are three taps, but only two pictures fit, the count asked at launch, so the third
		// tap adds nothing to the panel.
		assertEquals(2, panel.getChildCount());

		// Tapping the first thumbnail in the panel drops green and leaves blue, so the counter
		// reads 1 and the result holds only blue.
		panel.getChildAt(0).performClick();
		Host.settle();
		assertEquals(1, panel.getChildCount());
		assertEquals("1", ((TextView) mPicker.get().findViewById(
				R.id.fragment_directory_images_selection_items_selected)).getText().toString());

		ImagePickerResult result = done();
		assertEquals(Arrays.asList(mBlue.getPath()), Arrays.asList(result.getOriginalPaths()));
	}

	@Test
	public void picksAfterTheActivityIsRecreated() throws Exception {
		choose("Holiday");
		mPicker.recreate();
		Host.settle();

		// The grid is looked up again from the new activity, because the old view belonged to the
		// activity that recreate destroyed.
		GridView grid = (GridView) mPicker.get().findViewById(R.id.fragment_directory_images_gridview);
		assertEquals(3, grid.getCount());
		tap(grid, 0);
		tap(grid, 1);
		assertEquals(2, done().getOriginalPaths().length);
	}

	@Test
	public void foldersStayAfterThePickerIsStoppedAndStartedAgain() throws Exception {
		ListView folders = (ListView) mPicker.get().findViewById(R.id.navigation_drawer);
		int count = folders.getAdapter().getCount();
		// The count is read here and compared with itself after the restart, so the exact number
		// of folders does not matter.
		assertTrue(count >= 3);
		mPicker.pause().stop();
		Host.settle();
		mPicker.restart().start().resume();
		Host.settle();

		assertEquals(count, folders.getAdapter().getCount());
		assertEquals(3, choose("Holiday").getCount());
	}

	@Test
	public void picturesOfOneNameFromTwoFoldersGetCopiesOfTheirOwn() throws Exception {
		// Position 2 is mRed, because the Holiday grid is ordered green, blue, red.
		tap(choose("Holiday"), 2);
		tap(choose("Beach"), 0);

		ImagePickerResult result = done();
		assertEquals(new HashSet<>(Arrays.asList(mRed.getPath(), mBeachRed.getPath())),
				new HashSet<>(Arrays.asList(result.getOriginalPaths())));
		for (int i = 0; i < 2; i++) {
			// The two result arrays run in parallel, so the original path at i decides which
			// colour the copy at i must show. Red and green channels within 16 of that colour
			// allow for JPEG error; red and yellow differ in green, 0 against 255.
			int expected = result.getOriginalPaths()[i].equals(mRed.getPath()) ? Color.RED : Color.YELLOW;
			Bitmap copy = BitmapFactory.decodeFile(result.getScreenResPaths()[i]);
			int pixel = copy.getPixel(copy.getWidth() / 2, copy.getHeight() / 2);
			assertTrue(result.getScreenResPaths()[i] + " " + Integer.toHexString(pixel),
					Math.abs(Color.red(pixel) - Color.red(expected)) < 16
							&& Math.abs(Color.green(pixel) - Color.green(expected)) < 16);
		}
	}

	/**
	 * A tall picture asked at least 400 wide is decoded at full size, so its fine lines, 1 px apart,
	 * still show in the 400x800 copy instead of being blurred to grey by a half-size decode.
	 */
	@Test
	public void aTallPictureKeepsItsDetailWhenTheWidthAskedIsTheLargerSide() throws Exception {
		tap(choose("Lines"), 0);

		ImagePickerResult result = done();
		assertEquals(Arrays.asList(mStripes.getPath()), Arrays.asList(result.getOriginalPaths()));
		Bitmap copy = BitmapFactory.decodeFile(result.getScreenResPaths()[0]);
		// The 700 x 1400 source comes out at the asked width of 400, with the height kept in the
		// 1:2 ratio, giving 800.
		assertEquals(400, copy.getWidth());
		assertEquals(800, copy.getHeight());
		// One row across the middle is scanned, and its red channel must span more than 128 from
		// darkest to lightest.
		int darkest = 255;
		int lightest = 0;
		for (int x = 0; x < copy.getWidth(); x++) {
			int red = Color.red(copy.getPixel(x, copy.getHeight() / 2));
			darkest = Math.min(darkest, red);
			lightest = Math.max(lightest, red);
		}
		assertTrue(darkest + ".." + lightest, lightest - darkest > 128);
	}

	/**
	 * Writes folder/name as a JPEG of black and white upright lines, each 1 px wide.
	 */
	private static File writeStripes(File folder, String name, int width, int height) throws Exception {
		// Black one-pixel rectangles at every even x leave the odd columns white, so dark and
		// light alternate at every pixel, and quality 95 keeps the JPEG close to that pattern.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		for (int x = 0; x < width; x += 2) {
			canvas.drawRect(x, 0, x + 1, height, black);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	private GridView choose(String folder) {
		ListView folders = (ListView) mPicker.get().findViewById(R.id.navigation_drawer);
		for (int i = 0; i < folders.getCount(); i++) {
			// The drawer item whose directory name matches is clicked. An unknown name clicks
			// nothing, and the grid is returned as it stands.
			if (folder.equals(((ImageDirectory) folders.getItemAtPosition(i)).getDirName())) {
				folders.performItemClick(folders.getChildAt(i), i, folders.getItemIdAtPosition(i));
			}
		}
		Host.settle();
		return (GridView) mPicker.get().findViewById(R.id.fragment_directory_images_gridview);
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		Host.settle();
	}

	private ImagePickerResult done() {
		// Presses Done, then requires the activity to be finishing with RESULT_OK before reading
		// the parcel stored under RESULT_IMAGE_PICKER.
		shadowOf(mPicker.get()).clickMenuItem(R.id.action_done);
		Host.settle();
		assertTrue(mPicker.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mPicker.get()).getResultCode());
		return shadowOf(mPicker.get()).getResultIntent().getParcelableExtra(ImagePickerActivity.RESULT_IMAGE_PICKER);
	}
}
