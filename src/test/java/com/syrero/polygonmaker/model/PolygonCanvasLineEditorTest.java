/*
 * Builds polygon canvases, by hand or by successive splits, and checks which segments the line
 * editor gathers after prepareForEditing. Segments are matched in either direction through
 * hasLine, so a test does not depend on which end a stored segment starts from.
 */
package com.syrero.polygonmaker.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolygonCanvasLineEditorTest {

	@Test
	public void aShortNeighbourEdgeInsideALongOneKeepsTheLongLine() throws Exception {
		// The left cell is 300 x 300. The right cell is 300 x 100 and shares only the part of the
		// x = 300 edge that runs from y 100 to y 200.
		Polygon left = new Polygon.Builder().addPoint(new Point(0, 0)).addPoint(new Point(300, 0))
				.addPoint(new Point(300, 300)).addPoint(new Point(0, 300)).build();
		// Its left edge meets the middle of the left cell's right edge.
		Polygon right = new Polygon.Builder().addPoint(new Point(300, 100)).addPoint(new Point(600, 100))
				.addPoint(new Point(600, 200)).addPoint(new Point(300, 200)).build();
		PolygonCanvas canvas = new PolygonCanvas(600, 300);
		ArrayList<Polygon> polygons = new ArrayList<>();
		polygons.add(left);
		polygons.add(right);
		canvas.setPolygons(polygons);
		PolygonCanvasLineEditor editor = new PolygonCanvasLineEditor(canvas);

		editor.prepareForEditing();

		// The whole edge from (300,0) to (300,300) must stay one collinear line of the left cell,
		// not be cut down to the shared 100 px piece.
		assertTrue(hasLine(editor.getCollinearLinesOfAPolygon(left), 300, 0, 300, 300));
	}

	@Test
	public void aCellWithoutLinesOfItsOwnKeepsTheLinesGathered() throws Exception {
		PolygonCanvas canvas = new PolygonCanvas(600, 600);
		// A vertical cut at x = 300 makes two halves.
		split(canvas, 300, 300, 90);
		// This cut ends 10 px beside the first one's top end, a corner that the builder drops.
		split(canvas, 145, 145, 45);
		// A horizontal cut at y = 450 splits the lower left cell.
		split(canvas, 100, 450, 0);
		PolygonCanvasLineEditor editor = new PolygonCanvasLineEditor(canvas);

		editor.prepareForEditing();

		// Both the full vertical cut and the horizontal cut that ends on it must be among the
		// movable lines.
		assertTrue(hasLine(editor.getMovableLines(), 300, 0, 300, 600));
		assertTrue(hasLine(editor.getMovableLines(), 0, 450, 300, 450));
	}

	/**
	 * Splits the cell under (x, y) along the line that the maker builds there at this angle.
	 */
	private static void split(PolygonCanvas canvas, float x, float y, float angle) throws Exception {
		Point point = new Point(x, y);
		// Iterates over a copy because splitPolygon changes the canvas list. Only the first cell
		// containing the point is split, and a point in no cell leaves the canvas unchanged.
		for (Polygon polygon : new ArrayList<>(canvas.getPolygons())) {
			if (polygon.containsPoint(point)) {
				canvas.splitPolygon(polygon, polygon.buildLineWithInPolygon(point, angle));
				return;
			}
		}
	}

	private static boolean hasLine(List<LineSegment> lines, float x1, float y1, float x2, float y2) {
		LineSegment line = new LineSegment(new Point(x1, y1), new Point(x2, y2));
		for (LineSegment l : lines) {
			// Either direction counts as a match, so the orientation of the stored segment does
			// not matter.
			if (l.equals(line) || l.reverse().equals(line)) {
				return true;
			}
		}
		return false;
	}
}
