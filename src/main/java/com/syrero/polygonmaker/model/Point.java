/*
 * A PointF whose coordinates pass through PrecisionUtils.round, with 3 as the precision argument,
 * both on construction and in the setters, so near-identical inputs compare and hash alike. It
 * adds a collinearity test, a quadrant check, a distance test and equality on the exact float
 * bits.
 */
package com.syrero.polygonmaker.model;

import android.graphics.PointF;

public class Point extends PointF {

    private static final int DECIMAL_ROUNDING = 3;
    private static final String TAG = Point.class.getSimpleName();

    public Point() {

    }

    public Point(float x, float y) {
        super( x, y );
        // super already stored the raw values; these lines overwrite them with the rounded ones.
        this.x = PrecisionUtils.round(x, DECIMAL_ROUNDING);
        this.y = PrecisionUtils.round(y, DECIMAL_ROUNDING);

    }

    /**
     * det is twice the signed area of the triangle formed by the three points. They count as
     * collinear when its magnitude is nearly 0 under tolerance 0.6. For (0,0), (4,0), (2,1) det is
     * 4.
     */
    public static boolean isCollinear( Point start, Point end, Point otherPoint ) {
        float det =
                (
                        // (x1 * (y2 - y3)
                        start.getX() * ( end.getY() - otherPoint.getY() )
                                // + x2 * (y3 - y1)
                                + end.getX() * (otherPoint.getY() - start.getY() )
                                // + x3 * (y1 - y2)
                                + otherPoint.getX() * ( start.getY() - end.getY() )
                );
        return PrecisionUtils.nearlyEqual( Math.abs( det ), 0, 0.6f );
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
        this.x = PrecisionUtils.round(x, DECIMAL_ROUNDING);
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
        this.y = PrecisionUtils.round(y, DECIMAL_ROUNDING);

    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        return result;
    }

    /**
     * Compares exact float bits, so 0.0 and -0.0 differ, matching hashCode. An instance of a
     * subclass is never equal to a Point, because getClass must match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Point other = (Point) obj;
        if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x)) {
            return false;
        }
        if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y)) {
            return false;
        }
        return true;
    }

    /**
     * Points on either axis count.
     */
    public boolean firstQuadrant() {
        return this.x >= 0 && this.y >= 0;
    }

    @Override
    public Point clone() {
        return new Point( this.x, this.y );
    }

    /**
     * Inclusive: the result is true when the Euclidean distance equals dist exactly.
     */
    public boolean nearBy( final Point selectedPoint, final float dist ) {
        double dist_bw_points = Math.hypot( selectedPoint.getX() - this.getX(), selectedPoint.getY() - this.getY() );
        return dist_bw_points <= dist;
    }

}
