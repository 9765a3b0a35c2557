/*
 * Normalizes a 400 x 300 canvas into a 1000 x 500 rectangle. Height is the limiting side, so the
 * scale is 500/300 and the width becomes 400 * 500 / 300 = 666.67. The centred form keeps that
 * height and puts its centre at x 500, half of 1000.
 */
package com.syrero.polygonmaker.model;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolygonCanvasTest {

	@Test
	public void aCanvasNormalizedIntoAWiderRectFitsItsHeight() {
		PolygonCanvas canvas = new PolygonCanvas(400, 300);
		RectF wide = new RectF(0, 0, 1000, 500);

		RectF fitted = canvas.normalize(wide).getEnclosingRect();
		RectF centred = canvas.normalizeWithCenterAlign(wide).getBoundedRect();

		assertEquals(500f, fitted.height(), 0.01f);
		assertEquals(666.67f, fitted.width(), 0.01f);
		assertEquals(500f, centred.height(), 0.01f);
		assertEquals(500f, centred.centerX(), 0.01f);
	}
}
