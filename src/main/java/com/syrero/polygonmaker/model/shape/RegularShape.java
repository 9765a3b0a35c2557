/*
 * Wraps one of three shape kinds behind one set of methods. Each factory sets one of the circle,
 * polygon and star fields. The operations check those fields in that order and forward to the
 * first one that is set. Methods that return a shape put the forwarded result into a new wrapper,
 * so the kind carries over, while scale, rotateBy and offsetInPlace change the wrapped shape
 * itself. With no field set, the queries give false, 0 or null and the other methods do nothing or
 * return an empty wrapper.
 */
package com.syrero.polygonmaker.model.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrero.polygonmaker.model.Point;

public class RegularShape {

	private Circle circle;
	private RegularPolygon regularPolygon;
	private RegularStar regularStar;

	// private so shapes are only created through the factory methods
	private RegularShape() {

	}

	/**
	 * The given circle is wrapped as is, so later in-place changes through this wrapper also
	 * change the caller's object.
	 */
	public static final RegularShape fromCircle(Circle circle) {
		RegularShape regularShape = new RegularShape();
		regularShape.circle = circle;
		return regularShape;
	}

	public static final RegularShape fromPolygon(RegularPolygon regularPolygon) {
		RegularShape polygon = new RegularShape();
		polygon.regularPolygon = regularPolygon;
		return polygon;
	}

	public static final RegularShape fromStar(RegularStar regularStar) {
		RegularShape star = new RegularShape();
		star.regularStar = regularStar;
		return star;
	}

	public void draw(Canvas canvas, Paint paint) {
		if (isCircle()) {
			circle.draw(canvas, paint);
		} else if (isPolygon()) {
			regularPolygon.draw(canvas, paint);
		} else if (isStar()) {
			regularStar.draw(canvas, paint);
		}
	}

	private boolean isStar() {
		return regularStar != null;
	}

	private boolean isPolygon() {
		return regularPolygon != null;
	}

	private boolean isCircle() {
		return circle != null;
	}

	public void offsetInPlace(float dx, float dy) {
		if (isCircle()) {
			circle.offsetInPlace(dx, dy);
		} else if (isPolygon()) {
			regularPolygon.offsetInPlace(dx, dy);
		} else if (isStar()) {
			regularStar.offsetInPlace(dx, dy);
		}
	}

	/**
	 * The result is a new wrapper around the moved shape, and this one stays where it was.
	 */
	public RegularShape offset(float dx, float dy) {
		RegularShape regularShape = new RegularShape();

		if (isCircle()) {
			regularShape.circle = circle.offset(dx, dy);
		} else if (isPolygon()) {
			regularShape.regularPolygon = regularPolygon.offset(dx, dy);
		} else if (isStar()) {
			regularShape.regularStar = regularStar.offset(dx, dy);
		}

		return regularShape;
	}

	/**
	 * Each kind maps only its center through the matrix and rescales its radius by the change
	 * between its stored rectangle size and the new one.
	 */
	public RegularShape mapMatrix(Matrix matrix, float rectWidth, float rectHeight) {
		RegularShape regularShape = new RegularShape();

		if (isCircle()) {
			regularShape.circle = circle.mapMatrix(matrix, rectWidth, rectHeight);
		} else if (isPolygon()) {
			regularShape.regularPolygon = regularPolygon.mapMatrix(matrix, rectWidth, rectHeight);
		} else if (isStar()) {
			regularShape.regularStar = regularStar.mapMatrix(matrix, rectWidth, rectHeight);
		}

		return regularShape;
	}

	@Override
	public RegularShape clone() {
		RegularShape regularShape = new RegularShape();

		if (isCircle()) {
			regularShape.circle = circle.clone();
		} else if (isPolygon()) {
			regularShape.regularPolygon = regularPolygon.clone();
		} else if (isStar()) {
			regularShape.regularStar = regularStar.clone();
		}

		return regularShape;
	}

	/**
	 * The checks run in the same order as in draw, and false is returned when no shape is set.
	 */
	public boolean containsPoint(Point coordinate) {
		return isCircle() ? circle.containsPoint(coordinate) : isPolygon() ? regularPolygon.containsPoint(coordinate) : isStar() ? regularStar.containsPoint(coordinate) : false;
	}

	/**
	 * The padding grows with the kind. With padding 10, the circle's radius shrinks by 10, the
	 * polygon's by 12 and the star's by 15.
	 */
	public RegularShape inset(float padding) {
		RegularShape regularShape = new RegularShape();

		if (isCircle()) {
			regularShape.circle = circle.inset(padding);
		} else if (isPolygon()) {
			regularShape.regularPolygon = regularPolygon.inset(padding * 1.2f);
		} else if (isStar()) {
			regularShape.regularStar = regularStar.inset(padding * 1.5f);
		}

		return regularShape;
	}

	@Override
	public String toString() {
		return "RegularShape{" +
				"circle=" + circle +
				", regularPolygon=" + regularPolygon +
				", regularStar=" + regularStar +
				'}';
	}

	public void scale(float scaleFactor) {
		if (isCircle()) {
			circle.scale(scaleFactor);
		} else if (isPolygon()) {
			regularPolygon.scale(scaleFactor);
		} else if (isStar()) {
			regularStar.scale(scaleFactor);
		}
	}

	public void rotateBy(float degrees) {
		if (isCircle()) {
			circle.rotate(degrees);
		} else if (isPolygon()) {
			regularPolygon.rotate(degrees);
		} else if (isStar()) {
			regularStar.rotate(degrees);
		}
	}

	// area of the circle with the shape's outer radius
	public float getArea() {
		return isCircle() ? circle.getArea() : isPolygon() ? regularPolygon.getArea() : isStar() ? regularStar.getArea() : 0;
	}

	/**
	 * The bounds of every kind are the square around its outer radius, so width and height both
	 * equal twice that radius.
	 */
	public float width() {
		return getBounds().width();
	}

	public float height() {
		return getBounds().height();
	}

	public Path getPath() {
		return isCircle() ? circle.getPath() : isPolygon() ? regularPolygon.getPath() : isStar() ? regularStar.getPath() : null;
	}

	public RectF getBounds() {
		return isCircle() ? circle.getBounds() : isPolygon() ? regularPolygon.getBounds() : isStar() ? regularStar.getBounds() : null;
	}

	public Point getCenter() {
		return isCircle() ? circle.getCenter() : isPolygon() ? regularPolygon.getCenter() : isStar() ? regularStar.getCenter() : null;
	}

}
