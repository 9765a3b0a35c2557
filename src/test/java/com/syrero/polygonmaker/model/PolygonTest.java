/*
 * Splits and insets a 400 x 400 square taken from a fresh canvas, checking areas and shared cut
 * points rather than exact vertex lists. assertHalves compares absolute areas, so the winding of
 * each half does not matter, and it requires both halves to hold the cut point.
 */
package com.syrero.polygonmaker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

	private final Polygon mSquare = new PolygonCanvas(400, 400).getPolygons().get(0);

	@Test
	public void aCutThroughTwoCornersIncludingTheFirstSplitsTheSquare() throws Exception {
		// The square starts at its top left corner; this line runs on to the bottom right one.
		LineSegment diagonal = mSquare.buildLineWithInPolygon(new Point(200, 200), 135);

		// The corner-to-corner cut gives two halves of 400 * 400 / 2 = 80000 each, both holding
		// (400,400).
		assertHalves(mSquare.split(diagonal), 80000, 80000, new Point(400, 400));
	}

	@Test
	public void aCutThroughACornerAndAnEdgeSplitsThatEdge() throws Exception {
		Polygon[] halves = mSquare.split(new LineSegment(new Point(400, 0), new Point(200, 400)));

		// The cut from (400,0) to (200,400) leaves the triangle (400,0), (400,400), (200,400),
		// with area 0.5 * 200 * 400 = 40000, and 120000 for the rest.
		assertHalves(halves, 40000, 120000, new Point(200, 400));
	}

	@Test
	public void aCutThroughTheFirstCornerAndAnEdgeSplitsThatEdge() throws Exception {
		Polygon[] halves = mSquare.split(new LineSegment(new Point(0, 0), new Point(400, 200)));

		// The triangle (0,0), (400,0), (400,200) has area 0.5 * 400 * 200 = 40000.
		assertHalves(halves, 40000, 120000, new Point(400, 200));
	}

	@Test
	public void aNegativeAngleBuildsTheSameLineAsItsTurn() {
		// An angle of -90 must still give a vertical line at x 100 that spans the square's full
		// 400 height.
		LineSegment line = mSquare.buildLineWithInPolygon(new Point(100, 200), -90);

		assertEquals(100f, line.getStart().getX(), 0.01f);
		assertEquals(100f, line.getEnd().getX(), 0.01f);
		assertEquals(400f, line.length(), 0.01f);
	}

	@Test
	public void anInverseInsetMovesCollinearEdgesOutTogether() throws Exception {
		Polygon polygon = new Polygon.Builder().addPoint(new Point(0, 0)).addPoint(new Point(200, 0))
				.addPoint(new Point(400, 0)).addPoint(new Point(400, 400)).addPoint(new Point(0, 400)).build();

		Polygon outer = polygon.inverseInset(10);

		// Every side moves 10 px outward, so the bounds grow from 0..400 to -10..410. The extra
		// vertex at (200,0) on the top edge moves with its edge to (200,-10).
		assertEquals(new RectF(-10, -10, 410, 410), outer.getBounds());
		assertTrue(Arrays.asList(outer.getVertices()).contains(new Point(200, -10)));
	}

	private static void assertHalves(Polygon[] halves, float area1, float area2, Point cut) {
		assertEquals(2, halves.length);
		// The areas are taken as absolute values and sorted into smaller and larger, with a
		// tolerance of 1.
		float small = Math.min(Math.abs(halves[0].getArea()), Math.abs(halves[1].getArea()));
		float large = Math.max(Math.abs(halves[0].getArea()), Math.abs(halves[1].getArea()));
		assertEquals(area1, small, 1f);
		assertEquals(area2, large, 1f);
		for (Polygon half : halves) {
			assertTrue(Arrays.asList(half.getVertices()).contains(cut));
		}
	}
}
