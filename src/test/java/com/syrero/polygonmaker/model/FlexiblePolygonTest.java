/*
 * Insets by 5 a four-point polygon whose last edge runs back along the one before it, then checks
 * vertex 2. That vertex must move 5 px in x to (395,400) and stay at y 400, the height of the
 * corner.
 */
package com.syrero.polygonmaker.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlexiblePolygonTest {

	@Test
	public void anInsetCornerWhereAnEdgeDoublesBackStaysAtThatCorner() throws Exception {
		// The edge down to (400,400) turns straight back up to (400,200).
		FlexiblePolygon polygon = new Polygon.Builder().addPoint(new Point(0, 0)).addPoint(new Point(400, 0))
				.addPoint(new Point(400, 400)).addPoint(new Point(400, 200)).build().makeFlexible();

		Polygon inset = polygon.inset(5);

		assertEquals(new Point(395, 400), inset.getVertices()[2]);
	}
}
