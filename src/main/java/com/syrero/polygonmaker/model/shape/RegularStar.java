/*
 * Builds a star as one Polygon that alternates outer and inner vertices, sides of each, so 2 *
 * sides points in all. The outer vertices sit on a circle of the outer radius, the inner ones on a
 * circle innerRadiusFactor times as large. As for the regular polygon, the outer radius is a
 * quarter of the rectangle's shorter side and baseAngle turns the shape. Each change runs the
 * private build(float), which recomputes every vertex from center, radius, baseAngle and
 * innerRadiusFactor. Bounds are the square around the outer circle.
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

import java.util.Arrays;

public class RegularStar {

	private static final float REDUCTION_FACTOR = 0.5f;

	private int sides;
	private float radius;
	private Point center;
	private Polygon polygon;
	private float innerRadiusFactor;
	private float rectWidth;
	private float rectHeight;
	private float baseAngle = 0;

	// these exist for easier calculation of purposes and to expose it to the user directly
	private transient RectF boundingRect;
	private float left;
	private float top;
	private float right;
	private float bottom;

	public RegularStar(int sides) {
		this.sides = sides;
	}

	/**
	 * @param innerRadiusFactor ratio of the inner radius to the outer radius
	 */
	public void build(Point center, float innerRadiusFactor, float rectWidth, float rectHeight) {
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
		this.innerRadiusFactor = innerRadiusFactor;
		build(segmentRadius * REDUCTION_FACTOR);
	}

	private void build(float radius) {
		this.radius = radius;

		float x = center.getX();
		float y = center.getY();
		// The outer vertices use the same angles as the regular polygon, moving to smaller angles
		// as i grows.
		float mult;
		if (sides % 2 == 0) {
			mult = 360f / (sides * 2);
		} else {
			mult = 90f / sides;
		}
		float anglePart = (360f / sides);

		Point[] points = new Point[sides];
		for (int i = 0; i < sides; i++) {
			Point nextPoint = new Point();

			float vertexX = x + radius * (float) Math.cos(Math.toRadians(baseAngle + (-1) * (anglePart * i + mult)));
			float vertexY = y + radius * (float) Math.sin(Math.toRadians(baseAngle + (-1) * (anglePart * i + mult)));

			nextPoint.x = vertexX;
			nextPoint.y = vertexY;

			points[i] = nextPoint;
		}
		// Copies the array before its slots are replaced by inner points, so outsidePoints keeps
		// the outer vertices.
		Point[] outsidePoints = Arrays.copyOf(points, points.length);

		// the inner vertices lie on a smaller circle scaled by the factor
		float innerRadius = innerRadiusFactor * radius;
		// Inner vertices run the other way, to larger angles. Doubling mult for even sides puts
		// them halfway between outer ones. With 4 sides the outer angles are 315, 225, 135 and 45,
		// and the inner ones 90, 180, 270 and 360.
		if (sides % 2 == 0) {
			mult = mult * 2;
		}
		for (int i = 0; i < sides; i++) {

			Point nextPoint = new Point();

			float vertexX = x + (float) Math.cos(Math.toRadians(baseAngle
					+ (anglePart * i + mult)
			)) * innerRadius;
			float vertexY = y + (float) Math.sin(Math.toRadians(baseAngle
					+ (anglePart * i + mult)
			)) * innerRadius;
			nextPoint.x = vertexX;
			nextPoint.y = vertexY;

			points[i] = nextPoint;
		}
		Point[] insidePoints = Arrays.copyOf(points, points.length);

		// for an even number of sides shift the inner points by one so they pair up with the outer ones
		if (sides % 2 == 0) {
			// Rotating right by one turns the inner order for 4 sides into 360, 90, 180, 270.
			Point temp = insidePoints[insidePoints.length - 1];
			for (int i = insidePoints.length - 1; i > 0; i--) {
				insidePoints[i] = insidePoints[i - 1];
			}
			insidePoints[0] = temp;
		}

		Polygon.Builder builder = new Polygon.Builder();
		// Each outer point is followed by inner point sides - 1 - i, so the outline keeps turning
		// one way. With 5 sides the outer angles 342, 270, 198, 126, 54 and the inner 18, 90, 162,
		// 234, 306 give 342, 306, 270 and so on down to 18, each 36 degrees apart. With 4 sides
		// the order runs 315, 270, 225 down to 0.
		for (int i = 0; i < outsidePoints.length; i++) {
			builder.addPoint(outsidePoints[i]);
			builder.addPoint(insidePoints[insidePoints.length - 1 - i]);
		}

		// If the builder fails, the error is only printed and polygon keeps its earlier value,
		// which is null on the first build; draw checks for that.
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
		// Java's % keeps the sign, so 350 plus 20 becomes 10 while -30 stays -30.
		this.baseAngle = (baseAngle + degrees) % 360;
		build(radius);
	}

	/**
	 * Works on a clone, so this star keeps its radius. The inner radius shrinks with it, because
	 * it is recomputed from the same factor.
	 */
	public RegularStar inset(float padding) {
		float newRadius = radius - padding;
		RegularStar insetStar = clone();
		insetStar.build(newRadius);
		return insetStar;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (polygon != null) {
			canvas.drawPath(polygon.getPolygonPath(), paint);
		}
	}

	@Override
	public RegularStar clone() {
		// The center is a new Point built from the coordinates. innerRadiusFactor is copied so the
		// clone keeps the same star depth.
		RegularStar polygon = new RegularStar(sides);
		polygon.center = new Point(center.getX(), center.getY());
		polygon.innerRadiusFactor = innerRadiusFactor;
		polygon.rectWidth = rectWidth;
		polygon.rectHeight = rectHeight;
		polygon.baseAngle = baseAngle;
		polygon.build(radius);
		return polygon;
	}

	public int sides() {
		return sides;
	}

	public float innerRadiusFactor() {
		return innerRadiusFactor;
	}

	public RegularStar offset(float x, float y) {
		Matrix matrix = new Matrix();
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.setTranslate(x, y);
		matrix.mapPoints(dst, src);

		// clone params from old point to new one
		RegularStar po = new RegularStar(sides);
		po.center = new Point(dst[0], dst[1]);
		po.radius = radius;
		po.innerRadiusFactor = innerRadiusFactor;
		po.rectWidth = rectWidth;
		po.rectHeight = rectHeight;
		po.baseAngle = baseAngle;
		po.build(po.radius);
		return po;
	}

	/**
	 * Only the center goes through the matrix. innerRadiusFactor and baseAngle are copied, so the
	 * star keeps its depth and turn while its size follows the rectangle.
	 */
	public RegularStar mapMatrix(Matrix matrix, float rectWidth, float rectHeight) {

		// center
		float[] dst = new float[2];
		float[] src = new float[] {
				center.getX(), center.getY()
		};
		matrix.mapPoints(dst, src);

		// clone params from old point to new one
		RegularStar po = new RegularStar(sides);
		po.center = new Point(dst[0], dst[1]);
		po.innerRadiusFactor = innerRadiusFactor;

		float scaleChange;
		// calculate the new scale
		if (PrecisionUtils.nearlyEqual(rectWidth, this.rectWidth)) {
			scaleChange = (rectHeight - this.rectHeight) / this.rectHeight;
		} else {
			scaleChange = (rectWidth - this.rectWidth) / this.rectWidth;
		}
		// Old height 200, new 100, with the width unchanged: scaleChange is -0.5, so radius 40 becomes
		// 20.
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
		return "RegularStar" +
				"{sides=" + sides +
				", radius=" + radius +
				", center=" + center +
				", polygon=" + polygon +
				", innerRadiusFactor=" + innerRadiusFactor +
				", rectWidth=" + rectWidth +
				", rectHeight=" + rectHeight +
				'}';
	}

	/**
	 * Delegates to the built Polygon of alternating vertices rather than testing the outer circle.
	 */
	public boolean containsPoint(Point coordinate) {
		return polygon.containsPoint(coordinate);
	}

	/**
	 * Rebuilds every vertex at the moved center with the same radius, angle and inner factor.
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
