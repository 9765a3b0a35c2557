/*
 * Builds a regular polygon whose vertices lie on a circle around center, turned by baseAngle. As
 * for the circle shape, that circle's radius is a quarter of the rectangle's shorter side. Every
 * change runs the private build(float), which recomputes all vertices into a Polygon from center,
 * radius and baseAngle, so those three fields define the shape. Bounds are the square around that
 * circle, not the extent of the vertices. The public build stores the given center Point itself
 * rather than a new one.
 */
package com.syrero.polygonmaker.model.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonBuildException;
import com.syrero.polygonmaker.model.PrecisionUtils;

public class RegularPolygon {

	private static final float REDUCTION_FACTOR = 0.5f;

	private int sides;
	private float radius;
	private Point center;
	private Polygon polygon;
	private float rectWidth;
	private float rectHeight;
	private float baseAngle;

	// these exist for easier calculation of purposes and to expose it to the user directly
	private transient RectF boundingRect;
	private float left;
	private float top;
	private float right;
	private float bottom;

	public RegularPolygon(int sides) {
		this.sides = sides;
	}

	public void build(Point center, float rectWidth, float rectHeight) {
		this.center = center;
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

	private void build(float radius) {
		this.radius = radius;

		// mult is how far the first vertex sits below baseAngle. With 4 sides mult is 45 and
		// anglePart 90, so the vertices sit at -45, -135, -225 and -315 degrees, and the edges run
		// parallel to the axes.
		float mult;
		if (sides % 2 == 0) {
			mult = 360f / (sides * 2);
		} else {
			mult = 90f / sides;
		}
		float anglePart = (360f / sides);
		Polygon.Builder builder = new Polygon.Builder();
		for (int i = 0; i < sides; i++) {
			Point nextPoint = new Point();
			// The minus sign puts each next vertex at a smaller angle than the one before it.
			float vertexX = center.getX() + radius * (float) Math.cos(Math.toRadians(baseAngle + (-1) * (anglePart * i + mult)));
			float vertexY = center.getY() + radius * (float) Math.sin(Math.toRadians(baseAngle + (-1) * (anglePart * i + mult)));

			nextPoint.x = vertexX;
			nextPoint.y = vertexY;

			builder.addPoint(nextPoint);
		}

		// If the builder fails, the error is only printed and polygon keeps its earlier value. On
		// the first build that value is null, which draw checks for.
		try {
			polygon = builder.build();
		} catch (PolygonBuildException e) {
			e.printStackTrace();
		}

		// based on giving the points calculate the polygon position
		left = center.getX() - radius;
		top = center.getY() - radius;
		right = center.getX() + radius;
		bottom = center.getY() + radius;

		boundingRect = new RectF(left, top, right, bottom);
	}

	public void scale(float scaleFactor) {
		float newRadius = radius * scaleFactor;
		build(newRadius);
	}

	public void rotate(float degrees) {
		// Java's % keeps the sign, so 350 plus 20 becomes 10 while -30 stays -30. Cosine and sine
		// treat both forms alike.
		this.baseAngle = (baseAngle + degrees) % 360;
		build(radius);
	}

	/**
	 * Works on a clone, so this polygon keeps its radius; radius 30 and padding 6 give 24.
	 */
	public RegularPolygon inset(float padding) {
		float newRadius = radius - padding;
		RegularPolygon insetPolygon = clone();
		insetPolygon.build(newRadius);
		return insetPolygon;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (polygon != null) {
			canvas.drawPath(polygon.getPolygonPath(), paint);
		}
	}

	@Override
	public RegularPolygon clone() {
		// The center is a new Point built from the coordinates, so the clone does not share it
		// with this polygon.
		RegularPolygon polygon = new RegularPolygon(sides);
		polygon.center = new Point(center.getX(), center.getY());
		polygon.rectWidth = rectWidth;
		polygon.rectHeight = rectHeight;
		polygon.baseAngle = baseAngle;
		polygon.build(radius);
		return polygon;
	}

	public int sides() {
		return sides;
	}

	public RegularPolygon offset(float x, float y) {
		Matrix matrix = new Matrix();
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.setTranslate(x, y);
		matrix.mapPoints(dst, src);

		// clone params from old point to new one
		RegularPolygon po = new RegularPolygon(sides);
		po.center = new Point(dst[0], dst[1]);
		po.radius = radius;
		po.rectWidth = rectWidth;
		po.rectHeight = rectHeight;
		po.baseAngle = baseAngle;
		po.build(po.radius);
		return po;
	}

	/**
	 * Only the center goes through the matrix. baseAngle is copied, so a rotation in the matrix
	 * moves the center but does not turn the vertices.
	 */
	public RegularPolygon mapMatrix(Matrix matrix, float rectWidth, float rectHeight) {

		// center
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.mapPoints(dst, src);

		// clone params from old point to new one
		RegularPolygon po = new RegularPolygon(sides);
		po.center = new Point(dst[0], dst[1]);

		float scaleChange;
		// calculate the new scale
		if (PrecisionUtils.nearlyEqual(rectWidth, this.rectWidth)) {
			scaleChange = (rectHeight - this.rectHeight) / this.rectHeight;
		} else {
			scaleChange = (rectWidth - this.rectWidth) / this.rectWidth;
		}
		// Old width 100, new 150: scaleChange is 0.5, so radius 20 becomes 30.
		float newRadius = (radius + radius * scaleChange);

		// FINAL mandatory values
		po.rectWidth = rectWidth;
		po.rectHeight = rectHeight;
		po.baseAngle = baseAngle;
		po.build(newRadius);

		return po;
	}

	@Override
	public String toString() {
		return "RegularPolygon" +
				"{sides=" + sides +
				", radius=" + radius +
				", center=" + center +
				", polygon=" + polygon +
				", rectWidth=" + rectWidth +
				", rectHeight=" + rectHeight +
				'}';
	}

	/**
	 * Delegates to the built Polygon, so the test uses the vertices rather than the surrounding
	 * circle.
	 */
	public boolean containsPoint(Point coordinate) {
		return polygon.containsPoint(coordinate);
	}

	/**
	 * Rebuilds every vertex at the moved center with the same radius and angle.
	 */
	public void offsetInPlace(float x, float y) {

		Matrix matrix = new Matrix();
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.setTranslate(x, y);
		matrix.mapPoints(dst, src);

		this.center = new Point(dst[0], dst[1]);
		build(radius);
	}

	public float getArea() {
		// area of the circumscribed circle
		return (float) (Math.PI * Math.pow(radius, 2));
	}

	public Path getPath() {
		return polygon.getPolygonPath();
	}

	public RectF getBounds() {
		if (boundingRect == null) {
			boundingRect = new RectF(left, top, right, bottom);
		}
		return boundingRect;
	}

	public Point getCenter() {
		return center;
	}

}
