/*
 * Robolectric tests that drive CollageActionsActivity2 as a person would. They write solid-colour
 * JPEGs into a temporary folder and boot the host on it, then reach the collage screen either
 * through the picker and template list or directly from an intent holding a polygon canvas as
 * JSON. Checks draw PolygonFillerView3 into a bitmap and read the pixel at a cell's centre, so a
 * photo is known by its colour. Most steps are followed by Host.settle, and private helpers turn
 * taps, long presses, list clicks and result hand-backs into the event sequences the steps share.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syrero.android.Pictures;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.syrero.android.R;
import com.syrero.android.model.ThumbCache;
import com.syrero.android.view.CircularColoredImageButton;
import com.syrero.android.fragments.CollageFragment;
import com.syrero.android.fragments.SelectedPhotosOnCollageActionsFragment;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.polygonmaker.model.LineSegment;
import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.view.PolygonFillerView3;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubs.Host;

/**
 * Job 4: a template opened with two photos is edited: a photo removed through "add more photos"
 * leaves its cell, the emptied cell takes the photo added there, and spacing and a star change the
 * collage.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageJobTest {

	/**
	 * Each test gets a fresh folder that holds its pictures and is the root passed to Host.boot.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void editsTheCollage() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		// Each picture gets a distinct colour, so it can be found from one pixel, and a distinct
		// modified second, which fixes its place in the picker.
		Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		Pictures.write(holiday, "blue.jpg", Color.BLUE, 300, 400, 2000);
		Pictures.write(holiday, "green.jpg", Color.GREEN, 300, 400, 3000);
		Host.boot(mFolder.getRoot());
		Activity photos = Host.launch().get();
		photos.findViewById(R.id.fragment_splash_screen_select_photos).performClick();
		Host.settle();
		// Newest first after the header: green, blue, red.
		clickItem(photos, R.id.fragment_photo_selection_recycler_view, 2);
		// Positions 2 and 3 are blue and red, so green is left out for the add step later.
		clickItem(photos, R.id.fragment_photo_selection_recycler_view, 3);
		photos.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		Host.settle();
		Activity templates = Host.next(photos).get();
		GridView templateGrid = (GridView) templates.findViewById(R.id.fragment_template_list_grid_view);
		// The first template is taken, and the assertions below expect it to have two cells.
		templateGrid.performItemClick(templateGrid.getChildAt(0), 0, 0);
		Host.settle();
		// The activity reached from the template list is cast to CollageActionsActivity2, so a
		// template click must open that screen.
		CollageActionsActivity2 collage = (CollageActionsActivity2) Host.next(templates).get();
		Host.settle();

		PolygonFillerView3 filler = (PolygonFillerView3) collage.findViewById(R.id.fragment_collage_maker_poly_filler_view);
		assertEquals(2, filler.getResizedPolygonCanvas().getPolygons().size());
		// The bounds of the resized canvas are used both as touch points on the filler and as
		// pixel positions in its drawing.
		RectF redCell = filler.getResizedPolygonCanvas().getPolygons().get(0).getBounds();
		RectF blueCell = filler.getResizedPolygonCanvas().getPolygons().get(1).getBounds();
		assertColor(Color.RED, Pictures.draw(filler), redCell);
		assertColor(Color.BLUE, Pictures.draw(filler), blueCell);

		// A tap on the red cell opens the strip; its first cell adds more photos: red out, green in.
		tapAndPickMorePhotos(collage, filler, redCell, 3, 1);
		// Once red is removed its cell holds no photo, and the test expects this grey at its
		// centre.
		assertEquals(Color.rgb(0xb2, 0xb2, 0xb2), centre(Pictures.draw(filler), redCell));

		// The emptied cell is tapped and takes green from the strip (blue, green).
		tap(filler, redCell.centerX(), redCell.centerY());
		// Position 0 of the strip is the add-more cell, so blue is at 1 and green at 2.
		clickItem(collage, R.id.selected_photos_recycler_view, 2);
		Host.settle();
		assertColor(Color.GREEN, Pictures.draw(filler), redCell);
		collage.findViewById(R.id.selectedPhotosDoneButton).performClick();

		// Spacing is judged only by the drawing changing from this snapshot.
		Bitmap before = Pictures.draw(filler);
		collage.findViewById(R.id.roundingSpacingButton).performClick();
		((SeekBar) collage.findViewById(R.id.spacingSeekbar)).setProgress(100);
		// This advances the main looper's clock by 200 ms, running tasks posted with a delay up to
		// then, before done is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		collage.findViewById(R.id.roundingSpacingDoneButton).performClick();
		Host.settle();
		// sameAs compares size, config and every pixel, so full spacing must change at least one
		// pixel.
		assertFalse(before.sameAs(Pictures.draw(filler)));

		before = Pictures.draw(filler);
		collage.findViewById(R.id.addShapesWidgetButton).performClick();
		// Picking the star shape starts the star maker, which the collage later receives a result
		// from.
		collage.findViewById(R.id.star_panel).performClick();
		Host.settle();
		Activity starMaker = Host.next(collage).get();
		// Done with the untouched seek bars returns the default star as JSON: five points, inner
		// radius half the outer.
		starMaker.findViewById(R.id.doneButton).performClick();
		Host.returnResult(starMaker, collage);
		// The star sits in the middle, on the line between the two cells.
		RectF page = filler.getResizedPolygonCanvas().getEnclosingRect();
		// centre returns an int, so != compares colours; the added star must change the pixel at
		// the page's centre.
		assertTrue(centre(before, page) != centre(Pictures.draw(filler), page));
	}

	@Test
	public void photosAddedToAnEmptyCollageFillItsCells() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		Pictures.write(holiday, "blue.jpg", Color.BLUE, 300, 400, 2000);
		Application app = Host.boot(mFolder.getRoot());
		// The \A delimiter makes the Scanner return the whole raw resource as one token.
		String templates = new Scanner(app.getResources().openRawResource(R.raw.one_one), "UTF-8")
				.useDelimiter("\\A").next();
		Intent intent = new Intent(app, CollageActionsActivity2.class);
		// Only the first template of the raw JSON array is passed, turned back into a string, as
		// the canvas extra.
		intent.putExtra(CollageActionsActivity2.EXTRA_INTENT_POLY_CANVAS,
				new JsonParser().parse(templates).getAsJsonArray().get(0).toString());
		// The screen is built straight from the intent, without the picker and template steps.
		CollageActionsActivity2 collage = Robolectric.buildActivity(CollageActionsActivity2.class, intent).setup().get();
		Host.settle();
		PolygonFillerView3 filler = (PolygonFillerView3) collage.findViewById(R.id.fragment_collage_maker_poly_filler_view);
		RectF cell = filler.getResizedPolygonCanvas().getPolygons().get(0).getBounds();

		// Grid positions 1 and 2 after the header are blue then red, newest first, so both photos
		// are picked.
		tapAndPickMorePhotos(collage, filler, cell, 1, 2);
		Host.settle();

		assertEquals(0, filler.getUnSelectedImages());

		// With the thumbnails dropped, a strip row still loading a photo that is bound again to
		// the add cell keeps the add cell.
		ThumbCache.getInstance().removeAll();
		RecyclerView strip = (RecyclerView) collage.findViewById(R.id.selected_photos_recycler_view);
		RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(1);
		RecyclerView.ViewHolder other = strip.findViewHolderForAdapterPosition(2);
		// The row is first bound to the photo at position 1, which starts a load now that the
		// cache is empty, and is then rebound to position 0 before that load can end.
		strip.getAdapter().bindViewHolder(row, 1);
		strip.getAdapter().bindViewHolder(row, 0);
		// Binding the other row to position 2 queues a second load, and its drawable appearing
		// tells the loop below that loading has ended.
		strip.getAdapter().bindViewHolder(other, 2);
		// The add cell's drawable is captured right after binding, to be compared by identity at
		// the end.
		Drawable addCell = ((ImageView) row.itemView).getDrawable();
		// The other row's photo, loaded after the first, shows once the loads have ended.
		for (int i = 0; i < 500 && ((ImageView) other.itemView).getDrawable() == null; i++) {
			// Sleeping in real time gives work off the main thread a chance to run, which idleFor
			// alone does not give it. The cap of 500 rounds of 20 ms bounds the real wait near 10
			// s.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// A further 500 ms lets a late result for the first row arrive before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// assertSame requires the very same drawable object, not an equal one.
		assertSame(addCell, ((ImageView) row.itemView).getDrawable());
	}

	@Test
	public void aColourButtonFadesAsAWhole() {
		// A layout's alpha reaches the button while it is being built.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.alpha, "0.5")
				.addAttribute(android.R.attr.background, "@android:color/transparent").build();
		// The constructor receives alpha 0.5 and a transparent background through the attribute
		// set, and setAlpha then sets the same value on the built view.
		CircularColoredImageButton button = new CircularColoredImageButton(RuntimeEnvironment.getApplication(), attrs);
		button.setAlpha(0.5f);
		FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
		// Without a window, the 40 by 40 frame is measured and laid out by hand so that it can be
		// drawn.
		frame.addView(button, 40, 40);
		frame.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 40, 40);
		// The centre pixel's alpha must be within 0.02 of half, roughly 122 to 133 out of 255.
		assertEquals(0.5f, Color.alpha(Pictures.draw(frame).getPixel(20, 20)) / 255f, 0.02f);
	}

	@Test
	public void anEmptyShapeTapOpensTheStripAndTheShapePanelClosesInPlace() throws Exception {
		ActivityController<CollageActionsActivity2> controller = openWithTwoPhotos();
		CollageActionsActivity2 collage = controller.get();
		PolygonFillerView3 filler = (PolygonFillerView3) collage.findViewById(R.id.fragment_collage_maker_poly_filler_view);
		collage.findViewById(R.id.addShapesWidgetButton).performClick();
		collage.findViewById(R.id.circle_panel).performClick();
		Host.settle();
		// Each event is recorded as its name and data, so the list shows both what was posted and
		// its payload.
		final List<String> events = new ArrayList<>();
		for (String event : new String[] {CollageFragment.EVENT_SHAPE_TAPPED, CollageFragment.EVENT_EMPTY_SHAPE_TAPPED}) {
			// The subscription comes after the circle is added, so only events from the taps below
			// are recorded.
			collage.getActivityBus().subscribeForEvent(event, (name, data) -> events.add(name + " " + data));
		}
		RectF page = filler.getResizedPolygonCanvas().getEnclosingRect();

		// The circle in the middle holds no photo, while photos are selected.
		tap(filler, page.centerX(), page.centerY());
		// Exactly one event is expected: shape tapped with data false, and no empty-shape event.
		assertEquals(Arrays.asList(CollageFragment.EVENT_SHAPE_TAPPED + " false"), events);
		collage.findViewById(R.id.selectedPhotosDoneButton).performClick();
		Host.settle();

		// Two long taps on the circle, then done: the action panel is back where it was.
		View actions = collage.findViewById(R.id.actionPanelOne);
		longPress(filler, page.centerX(), page.centerY());
		longPress(filler, page.centerX(), page.centerY());
		collage.findViewById(R.id.selectedShapeEditDoneButton).performClick();
		// This runs delayed work up to 1 s, so translationY is read once the panel has come to
		// rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(actions.isShown());
		// Translation must be within half a pixel of zero, which is the panel's laid-out position.
		assertEquals(0f, actions.getTranslationY(), 0.5f);
	}

	@Test
	public void aRecreatedScreenLeavesTheOldStripBehind() throws Exception {
		ActivityController<CollageActionsActivity2> controller = openWithTwoPhotos();
		// The strip fragment of the first instance is kept to check that it no longer reacts after
		// recreation.
		SelectedPhotosOnCollageActionsFragment old = (SelectedPhotosOnCollageActionsFragment) controller.get()
				.getFragmentManager().findFragmentById(R.id.selectedPhotosFragmentContainer);
		// recreate destroys the activity and builds a new one from its saved state, as on a
		// configuration change.
		CollageActionsActivity2 collage = controller.recreate().get();
		Host.settle();
		SelectedPhotosOnCollageActionsFragment strip = (SelectedPhotosOnCollageActionsFragment) collage
				.getFragmentManager().findFragmentById(R.id.selectedPhotosFragmentContainer);

		// Another screen deselects a photo: only the live strip records it, once.
		PhotoSelectionContainer selection = PhotoSelectionContainer.getInstance(collage);
		// This is the first path in the shared selection, the photo that openWithTwoPhotos toggled
		// first.
		String red = selection.getFilePathAt(0);
		selection.remove(red);
		// The removed path is recorded exactly once, so a list of one element also rules out a
		// duplicate.
		assertEquals(Arrays.asList(red), strip.getDeletedPhotos());
		// A null list shows the old strip kept no record at all, not even an empty one.
		assertNull(old.getDeletedPhotos());
	}

	/**
	 * Opens the collage screen on a square template of two cells, with a red and a blue photo.
	 */
	private ActivityController<CollageActionsActivity2> openWithTwoPhotos() throws Exception {
		File holiday = new File(mFolder.getRoot(), "Holiday");
		File red = Pictures.write(holiday, "red.jpg", Color.RED, 400, 300, 1000);
		File blue = Pictures.write(holiday, "blue.jpg", Color.BLUE, 300, 400, 2000);
		Application app = Host.boot(mFolder.getRoot());
		// The photos are put in the shared selection before the screen opens, so the screen starts
		// with them.
		PhotoSelectionContainer.getInstance(app).toggleSelection(red.getAbsolutePath());
		PhotoSelectionContainer.getInstance(app).toggleSelection(blue.getAbsolutePath());
		// A 1200 by 1200 canvas starts as one polygon, and splitting it along x = 600 leaves two
		// cells, each 600 wide.
		PolygonCanvas template = new PolygonCanvas(1200, 1200);
		template.splitPolygon(template.getPolygons().get(0), new LineSegment(new Point(600, 0), new Point(600, 1200)));
		// The canvas goes in as Gson JSON, the form that the screen's polygon-canvas extra
		// carries.
		Intent intent = new Intent(app, CollageActionsActivity2.class)
				.putExtra(CollageActionsActivity2.EXTRA_INTENT_POLY_CANVAS, new Gson().toJson(template));
		// Robolectric's setup takes the activity through create, start, post-create, resume and
		// visible.
		ActivityController<CollageActionsActivity2> controller = Robolectric.buildActivity(CollageActionsActivity2.class, intent).setup();
		Host.settle();
		return controller;
	}

	private static void longPress(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock moves 1000 ms while the finger is down, past Android's default long-press
		// timeout, so a pending long-press message runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The up event is stamped 1000 ms after the down, matching the time that has passed.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
	}

	/**
	 * Taps the cell, opens "add more photos" from the strip, taps the two grid positions in turn and
	 * returns the new selection to the collage.
	 */
	private static void tapAndPickMorePhotos(Activity collage, View filler, RectF cell, int first, int second)
			throws Exception {
		tap(filler, cell.centerX(), cell.centerY());
		// Position 0 of the strip opens the photo picker for more photos.
		clickItem(collage, R.id.selected_photos_recycler_view, 0);
		Activity morePhotos = Host.next(collage).get();
		// Grid positions count from the header at 0, with the newest photo first.
		clickItem(morePhotos, R.id.fragment_photo_selection_recycler_view, first);
		clickItem(morePhotos, R.id.fragment_photo_selection_recycler_view, second);
		morePhotos.findViewById(R.id.fragment_selected_photos_done_button).performClick();
		// The new selection reaches the collage only when the picker's result is handed back.
		Host.returnResult(morePhotos, collage);
	}

	private static void clickItem(Activity activity, int recyclerId, int position) {
		RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, so
		// the item must be on screen.
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Host.settle();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same point make a tap, not a drag or a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The single tap is confirmed once the double-tap time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.settle();
	}

	private static int centre(Bitmap bitmap, RectF cell) {
		// Alpha is forced to 255, so pixels compare by colour alone.
		return bitmap.getPixel((int) cell.centerX(), (int) cell.centerY()) | 0xff000000;
	}

	private static void assertColor(int expected, Bitmap bitmap, RectF cell) {
		int actual = centre(bitmap, cell);
		// Each channel may differ by up to 7, which allows for JPEG compression of the solid
		// colours; the pixel in hex is the failure message.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 8
				&& Math.abs(Color.green(actual) - Color.green(expected)) < 8
				&& Math.abs(Color.blue(actual) - Color.blue(expected)) < 8);
	}
}
