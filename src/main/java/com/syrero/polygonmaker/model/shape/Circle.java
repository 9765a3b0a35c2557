/*
 * Models a circle sized to fit a rectangle, with a radius of half the rectangle's shorter side
 * times REDUCTION_FACTOR, so a quarter of that side. Center and radius drive everything else. Each
 * radius change runs the private build(float), which recomputes the edge fields, the bounding
 * RectF and the Path together. The public build(Point, float, float) must run first, since every
 * other method reads center. Offset, inset, clone and mapMatrix return new circles, while scale
 * and offsetInPlace change this one.
 */
package com.syrero.polygonmaker.model.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.PrecisionUtils;

public class Circle {

	private static final float REDUCTION_FACTOR = 0.5f;

	private float radius;
	private Point center;
	private float rectWidth;
	private float rectHeight;

	// these exist for easier calculation of purposes and to expose it to the user directly
	private transient Path path;
	private transient RectF boundingRect;
	private float left;
	private float top;
	private float right;
	private float bottom;

	/**
	 * For a 200 by 100 rectangle the width is larger, so the segment radius is 50 and the final
	 * radius 25. A 100 by 100 square gives 50 and 25 as well.
	 */
	public void build(Point center, float rectWidth, float rectHeight) {

		this.center = center.clone();
		float segmentRadius;
		if (PrecisionUtils.nearlyEqual(rectWidth, rectHeight)) {
			segmentRadius = rectWidth / 2;
		} else if (rectWidth > rectHeight) {
			segmentRadius = rectHeight / 2;
		} else {
			segmentRadius = rectWidth / 2;
		}

		this.rectWidth = rectWidth;
		this.rectHeight = rectHeight;
		build(segmentRadius * REDUCTION_FACTOR);
	}

	/**
	 * Derives the square around the circle, so the bounds always measure twice the radius on each
	 * side. It then rebuilds the path from the same center and radius.
	 */
	private void build(float radius) {
		this.radius = radius;

		// based on giving the points calculate the polygon position
		left = center.getX() - radius;
		top = center.getY() - radius;
		right = center.getX() + radius;
		bottom = center.getY() + radius;

		boundingRect = new RectF(left, top, right, bottom);

		buildPath();
	}

	private void buildPath() {
		path = new Path();
		path.addCircle(center.getX(), center.getY(), radius, Path.Direction.CCW);
	}

	/**
	 * Changes the radius in place about a fixed center; a factor of 2 turns radius 25 into 50.
	 */
	public void scale(float scaleFactor) {
		float newRadius = radius * scaleFactor;
		build(newRadius);
	}

	public void rotate(float degrees) {
		// TODO
	}

	/**
	 * Works on a clone, so this circle keeps its radius; radius 25 and padding 5 give 20.
	 */
	public Circle inset(float padding) {
		float newRadius = radius - padding;
		Circle circle = clone();
		circle.build(newRadius);
		return circle;
	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawCircle(center.getX(), center.getY(), radius, paint);
	}

	@Override
	public Circle clone() {
		Circle circle = new Circle();
		circle.center = center.clone();
		circle.rectWidth = rectWidth;
		circle.rectHeight = rectHeight;
		circle.build(radius);
		return circle;
	}

	/**
	 * Moves the center and the four edges by the same translation, so the radius is unchanged.
	 */
	public void offsetInPlace(float x, float y) {

		Matrix matrix = new Matrix();
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.setTranslate(x, y);
		matrix.mapPoints(dst, src);
		center = new Point(dst[0], dst[1]);
		// then re-calculate the edges
		dst = new float[4];
		src = new float[] {
				left, top, right, bottom
		};
		matrix.mapPoints(dst, src);
		left = dst[0];
		top = dst[1];
		right = dst[2];
		bottom = dst[3];

		boundingRect = new RectF(left, top, right, bottom);

		buildPath();
	}

	public Circle offset(float x, float y) {
		Matrix matrix = new Matrix();
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.setTranslate(x, y);
		matrix.mapPoints(dst, src);

		Circle c = new Circle();
		c.center = new Point(dst[0], dst[1]);
		c.rectWidth = rectWidth;
		c.rectHeight = rectHeight;
		c.radius = radius;
		c.build(radius);
		return c;
	}

	/**
	 * Only the center goes through the matrix. The radius follows the change in rectangle size,
	 * taken from the width unless the width is nearly unchanged. Old 100 by 80 to new 100 by 120
	 * gives 0.5 from the height, so radius 20 becomes 30.
	 */
	public Circle mapMatrix(Matrix matrix, float rectWidth, float rectHeight) {

		// center
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.mapPoints(dst, src);

		Circle c = new Circle();
		c.center = new Point(dst[0], dst[1]);

		float scaleChange;
		// calculate the new scale
		if (PrecisionUtils.nearlyEqual(rectWidth, this.rectWidth)) {
			scaleChange = (rectHeight - this.rectHeight) / this.rectHeight;
		} else {
			scaleChange = (rectWidth - this.rectWidth) / this.rectWidth;
		}
		c.radius = radius + radius * scaleChange;
		c.rectWidth = rectWidth;
		c.rectHeight = rectHeight;
		c.build(c.radius);

		return c;
	}

	@Override
	public String toString() {
		return "Circle{" +
				"radius=" + radius +
				", center=" + center +
				", rectWidth=" + rectWidth +
				", rectHeight=" + rectHeight + '}';
	}

	/**
	 * A point exactly on the edge counts as inside.
	 */
	public boolean containsPoint(Point point) {
		return distanceBetweenPoints(point, center) <= radius;
	}

	private double distanceBetweenPoints(Point p1, Point p2) {
		return Math.sqrt(Math.pow(p1.getX() - p2.getX(), 2) + Math.pow(p1.getY() - p2.getY(), 2));
	}

	public float getArea() {
		return (float) (Math.PI * Math.pow(radius, 2));
	}

	/**
	 * The path is transient, so it can be null when the object is restored without it; it is then
	 * rebuilt from center and radius.
	 */
	public Path getPath() {
		if (this.path == null) {
			buildPath();
		}
		return path;
	}

	public RectF getBounds() {
		if (boundingRect == null) {
			boundingRect = new RectF(left, top, right, bottom);
		}
		return boundingRect;
	}

	/**
	 * Returns the stored Point itself, so changing it updates neither edges, bounds nor path.
	 */
	public Point getCenter() {
		return center;
	}

}
