/*
 * Splits a 400 x 400 canvas at x = 200, then cuts the right half at y = 200, so three cells meet
 * at (200,200). The test then drags that shared point toward (400,200) through the point editor of
 * the flexible copy.
 */
package com.syrero.polygonmaker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PolygonCanvasPointEditorTest {

	@Test
	public void aPointDraggedNearAnotherLeavesThatOneInPlace() throws Exception {
		PolygonCanvas canvas = new PolygonCanvas(400, 400);
		Polygon whole = canvas.getPolygons().get(0);
		canvas.splitPolygon(whole, whole.buildLineWithInPolygon(new Point(200, 200), 90));
		Polygon right = canvas.getPolygons().get(1);
		canvas.splitPolygon(right, right.buildLineWithInPolygon(new Point(300, 200), 0));
		FlexiblePolygonCanvas flexible = canvas.makeFlexible();
		PolygonCanvasPointEditor editor = new PolygonCanvasPointEditor(flexible);
		editor.prepareMovablePoints();

		// The middle point is dragged right to 8 px from (400,200), then one step on.
		Point dragged = editor.getTappedPoint(new Point(200, 200), 5);
		dragged = editor.movePoint(dragged, 192, 0);
		dragged = editor.movePoint(dragged, 1, 0);

		// Moves of 192 and then 1 px bring the point to 393, 7 px from (400,200). The dragged
		// point lands where it was sent, and (400,200) must still be a vertex of at least one
		// cell.
		assertEquals(new Point(393, 200), dragged);
		boolean kept = false;
		for (Polygon polygon : flexible.getPolygons()) {
			kept |= Arrays.asList(polygon.getVertices()).contains(new Point(400, 200));
		}
		assertTrue(kept);
	}
}
