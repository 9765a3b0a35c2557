/*
 * Checks the rules under the template job by going straight through the content resolver and a
 * directly started template screen. The first test checks the provider: seeding skipped while
 * flagged, reseeding that keeps user rows, filtered and ordered queries, and single-row URIs. The
 * other tests cover a row without a canvas, and the grid's mark on user templates measured by a
 * pixel. They also cover the empty-text view after all 1:1 rows are deleted, and the "+" and back
 * buttons. count() backs the provider assertions.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants.CollageTemplateContract;
import com.syrero.android.model.AppPreferences;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.services.SeedStandardTemplateService;
import com.syrero.polygonmaker.MathUtils;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.view.PolygonTemplateView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/**
 * The rules the template job rests on: the seeding and the provider's queries, and the template screen's
 * branches (user-template mark, empty result, "+" and back).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSelectionRulesTest {

	/**
	 * The folder's root is used as the picture root when the host boots.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void seedsOnceAndAnswersTheListQueries() throws Exception {
		Host.boot(mFolder.getRoot());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The user template is 1200×675, a 16:9 ratio, so it also counts in the 16:9 query below.
		Uri user = resolver.insert(CollageTemplateContract.CONTENT_URI, PolygonCanvasDbModel.getUserCreated(
				new PolygonCanvas(1200, 675)).toContentValues());

		// Started again: nothing is added while the seeded flag is set.
		SeedStandardTemplateService.startService(RuntimeEnvironment.getApplication());
		Host.settle();
		// 92 is the 91 seeded rows plus the one user row.
		assertEquals(92, count(resolver, null, null));
		// A seeding that did not finish is redone: the standard rows are replaced, the user's kept.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setStandardTemplatesSeededToDb(false);
		SeedStandardTemplateService.startService(RuntimeEnvironment.getApplication());
		Host.settle();
		// After the flag is cleared, the standard rows are written again and still number 91, and
		// the single type "2" user row is kept.
		assertEquals(91, count(resolver, "template_type=?", "1"));
		assertEquals(1, count(resolver, "template_type=?", "2"));

		// The template list's query: a ratio, and at most a number of cells, fewest first.
		String hash = String.valueOf(MathUtils.uniqueAspectRatioNumber(16, 9));
		Cursor cursor = resolver.query(CollageTemplateContract.CONTENT_URI, null,
				"aspect_hash=? and num_poly <= ?", new String[]{hash, "3"}, "num_poly asc");
		// With "num_poly asc", the loop below expects the cell counts never to decrease and never
		// to exceed 3.
		assertEquals(5, cursor.getCount());
		int last = 0;
		while (cursor.moveToNext()) {
			PolygonCanvasDbModel model = PolygonCanvasDbModel.loadFromCursor(cursor);
			PolygonCanvas canvas = new Gson().fromJson(model.mGsonPolyTemplate, PolygonCanvas.class);
			assertEquals(16f / 9f, canvas.getWidth() / canvas.getHeight(), 0.0001f);
			// Each row's num_poly must equal the number of polygons in its stored canvas.
			assertEquals(model.mNumPoly, canvas.getPolygons().size());
			assertTrue(model.mNumPoly >= last && model.mNumPoly <= 3);
			last = model.mNumPoly;
		}
		cursor.close();
		// The 851:315 ratio is expected to have 7 rows.
		String facebook = String.valueOf(MathUtils.uniqueAspectRatioNumber(851, 315));
		assertEquals(7, count(resolver, "aspect_hash=?", facebook));

		// A single-row URI reaches that row alone.
		Cursor row = resolver.query(user, null, null, null, null);
		// The URI returned by insert addresses only the inserted row.
		assertEquals(1, row.getCount());
		row.close();
		assertEquals(1, resolver.delete(user, null, null));
		// Deleting through that URI removes one row and leaves the 91 standard ones.
		assertEquals(91, count(resolver, null, null));
	}

	@Test
	public void aRowWithoutItsCanvasShowsAnEmptyCell() throws Exception {
		Host.boot(mFolder.getRoot());
		ContentValues values = PolygonCanvasDbModel.getUserCreated(new PolygonCanvas(1000, 1000)).toContentValues();
		// The "template" column is nulled, so the row has no canvas JSON.
		values.putNull("template");
		RuntimeEnvironment.getApplication().getContentResolver().insert(CollageTemplateContract.CONTENT_URI, values);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class);
		Activity templates = Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup().get();
		Host.settle();
		GridView grid = (GridView) templates.findViewById(R.id.fragment_template_list_grid_view);
		// The grid shows 8 cells, the seven 1:1 templates plus the canvas-less row, which is still
		// listed as a cell.
		assertEquals(8, grid.getCount());
	}

	@Test
	public void marksUserTemplatesShowsTheEmptyTextAndLeaves() throws Exception {
		Host.boot(mFolder.getRoot());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String oneOne = String.valueOf(MathUtils.uniqueAspectRatioNumber(1, 1));
		Cursor first = resolver.query(CollageTemplateContract.CONTENT_URI, null, "aspect_hash=?",
				new String[]{oneOne}, "num_poly asc");
		first.moveToFirst();
		// The 1:1 template with the fewest cells is copied as a user template, so the same canvas
		// JSON appears twice in the grid.
		String template = PolygonCanvasDbModel.loadFromCursor(first).mGsonPolyTemplate;
		first.close();
		resolver.insert(CollageTemplateContract.CONTENT_URI, PolygonCanvasDbModel.getUserCreated(
				new Gson().fromJson(template, PolygonCanvas.class)).toContentValues());

		// The intent the photo selection starts the template screen with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateSelectionActivity.class);
		Activity templates = Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup().get();
		Host.settle();
		GridView grid = (GridView) templates.findViewById(R.id.fragment_template_list_grid_view);
		assertEquals(8, grid.getCount());
		// The same canvas as a standard and as a user template: only the user's carries the mark.
		int user = -1;
		int standard = -1;
		// Grid children are matched to adapter items by the same index.
		for (int i = 0; i < grid.getChildCount(); i++) {
			PolygonCanvasDbModel model = (PolygonCanvasDbModel) grid.getAdapter().getItem(i);
			if (template.equals(model.mGsonPolyTemplate)) {
				if (model.isUserTemplated()) {
					user = i;
				} else {
					standard = i;
				}
			}
		}
		Bitmap userImage = Pictures.draw(grid.getChildAt(user));
		Bitmap standardImage = Pictures.draw(grid.getChildAt(standard));
		PolygonTemplateView view = (PolygonTemplateView) grid.getChildAt(user).findViewById(
				R.id.collage_template_list_item_view);
		RectF enclosing = new RectF(0, 0, view.getWidth(), view.getHeight());
		float density = templates.getResources().getDisplayMetrics().density;
		// The probe point is 13 dp in from the view's left edge and 13 dp up from the bottom of a
		// square centred in the view. For a 100×120 view at (0,0) with density 1, that is x = 13
		// and y = 60 + 50 − 13 = 97.
		int x = (int) (view.getLeft() + 4 * density + 9 * density);
		int y = (int) (view.getTop() + view.getHeight() / 2f + enclosing.width() / 2f - 4 * density - 9 * density);
		// Only the user template's cell draws something different at that point.
		assertNotEquals(standardImage.getPixel(x, y), userImage.getPixel(x, y));

		// No template of the ratio: the empty text shows.
		resolver.delete(CollageTemplateContract.CONTENT_URI, "aspect_hash=?", new String[]{oneOne});
		// The filter is changed and the clock run so that the list is queried again, now with no
		// 1:1 rows left.
		TemplateFilter.getFilter().setNumPhotos(3);
		TemplateSelectionJobTest.run(300);
		Host.settle();
		ViewSwitcher switcher = (ViewSwitcher) grid.getParent();
		// The grid's parent switcher must now show the empty-text view in place of the grid.
		assertEquals(R.id.empty_grid_list_text, switcher.getCurrentView().getId());

		// "+" draws a new template; the back arrow returns to the photo selection.
		templates.findViewById(R.id.activity_template_selection_new_template_button).performClick();
		assertEquals(DrawTemplateActivity.class.getName(),
				shadowOf(templates).getNextStartedActivity().getComponent().getClassName());
		// "+" must both start the drawing screen and finish the template screen.
		assertTrue(templates.isFinishing());
		// A fresh screen is built because the first one is already finishing.
		Activity again = Robolectric.buildActivity(TemplateSelectionActivity.class, intent).setup().get();
		again.findViewById(R.id.activity_template_selection_back_arrow).performClick();
		assertEquals(PhotoSelectionActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	private static int count(ContentResolver resolver, String selection, String arg) {
		// A null argument passes no selection arguments, so a null selection counts every row.
		Cursor cursor = resolver.query(CollageTemplateContract.CONTENT_URI, null, selection,
				arg == null ? null : new String[]{arg}, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
