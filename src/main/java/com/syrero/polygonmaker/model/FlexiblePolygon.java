/*
 * Polygon whose edge list can grow by splitting an edge at a point on it, after which vertices,
 * bounds and centroid are rebuilt from the edge starts. Insetting is done corner by corner: the
 * two edges meeting at a vertex are each shifted sideways by the inset distance, the shifted lines
 * are intersected, and each resulting point goes to a fresh Polygon.Builder.
 */
package com.syrero.polygonmaker.model;

import android.util.Log;

public class FlexiblePolygon extends Polygon {

  private static final String TAG = FlexiblePolygon.class.getSimpleName();

  /**
   * Neither half of a split edge may be shorter than this, in the units of LineSegment.length.
   */
  private static final float MIN_LINE_LENGTH = 10;

  public void breakLine(Point breakPoint) {
    LineSegment lineToBreak = null;
    // If several edges contain the point, the last match in array order wins; a point equal to an
    // edge's endpoint is skipped because it is already a vertex.
    for (LineSegment l : lineSegments) {
      if (l.contains(breakPoint)
          && !l.getStart().equals(breakPoint)
          && !l.getEnd().equals(breakPoint)) {
        lineToBreak = l;
      }
    }
    if (lineToBreak != null) {
      LineSegment l1 = new LineSegment(lineToBreak.getStart(), breakPoint);
      LineSegment l2 = new LineSegment(breakPoint, lineToBreak.getEnd());

      // Make sure size of new lines is above minimum value
      if (l1.length() >= MIN_LINE_LENGTH && l2.length() >= MIN_LINE_LENGTH) {

        LineSegment[] newlineSegments = new LineSegment[lineSegments.length + 1];
        // After the split edge, j runs one ahead of i so the two halves take the old edge's place
        // in order. Example: splitting e1 in [e0, e1, e2] gives [e0, l1, l2, e2].
        for (int i = 0, j = 0; i < lineSegments.length; i++, j++) {
          if (lineSegments[i] == lineToBreak) {
            newlineSegments[j] = l1;
            newlineSegments[++j] = l2;
          } else {
            newlineSegments[j] = lineSegments[i];
          }
        }
        lineSegments = newlineSegments;

        // Vertices and bounds are derived from lineSegments, so they must be refreshed after
        // replacing it.
        recalculateProperties();
      }
    }
  }

  @Override
  public Polygon inset(float pixels) {
    // insetCorner adds this negated distance along each edge's (dy, -dx) normal, so which side the
    // edges move to depends on the vertex winding.
    pixels *= -1;
    int n = getVertices().length;

    // Handle Lines
    float x = getVertices()[0].getX();
    float y = getVertices()[0].getY();

    Polygon.Builder builder = new Polygon.Builder();
    float oldx, oldy, newx, newy, nextx, nexty;

    // The loop slides a window old, new, next over the vertices starting at last, first, second,
    // so its first pass handles vertex 0 with vertex n-1 as predecessor.
    newx = getVertices()[n - 1].getX();
    newy = getVertices()[n - 1].getY();

    nextx = getVertices()[0].getX();
    nexty = getVertices()[0].getY();
    for (int i = 0; i < n - 1; i++) {
      oldx = newx;
      oldy = newy;
      newx = nextx;
      newy = nexty;
      nextx = getVertices()[i + 1].getX();
      nexty = getVertices()[i + 1].getY();

      Point inset = insetCorner(oldx, oldy, newx, newy, nextx, nexty, pixels);
      if (inset != null) {
        builder.addPoint(inset);
      }
    }

    // Get last corner
    Point lastPoint = insetCorner(newx, newy, nextx, nexty, x, y, pixels);
    // Corner at vertex n-1, with the saved first vertex as its successor; null corners are
    // skipped, so the inset can have fewer points.
    if (lastPoint != null) {
      builder.addPoint(lastPoint);
    }

    Polygon polygon = null;
    try {
      polygon = builder.build();
    } catch (PolygonBuildException e) {
      // Null is returned when the builder rejects the points.
      Log.e(TAG, " Polygon build exception", e);
    }
    return polygon;
  }

  /**
   * Returns a new point which is inset from the corner x,y by distance pixels, or null if either
   * adjacent edge has zero length.
   */
  private Point insetCorner(float oldX, float oldY, float x, float y, float nextX, float nextY, float pixels) {
    float newX1, newY1, newX2, newY2;
    float aX, aY, aX2, aY2, bX, bY, bX2, bY2;

    // new1 is the corner shifted with the incoming edge and new2 with the outgoing one; A and B2
    // are the far ends shifted the same way. Example: edge (0,0)->(10,0) with pixels 2 gives d 10
    // and shift (0,-2).
    newX1 = newX2 = x;
    newY1 = newY2 = y;

    aX = oldX;
    aY = oldY;
    bX = x;
    bY = y;
    aX2 = x;
    aY2 = y;
    bX2 = nextX;
    bY2 = nextY;

    // B - A
    float dx = bX - aX;
    float dy = bY - aY;

    float d = (float) Math.sqrt(dx * dx + dy * dy);

    Point insetPoint = null;

    if (d == 0) {
      return null;
    }

    newX1 += (dy / d) * pixels;
    aX += (dy / d) * pixels;
    newY1 += (-dx / d) * pixels;
    aY += (-dx / d) * pixels;

    // D - C
    dx = bX2 - aX2;
    dy = bY2 - aY2;
    d = (float) Math.sqrt(dx * dx + dy * dy);

    if (d == 0) {
      return null;
    }

    newX2 += (dy / d) * pixels;
    bX2 += (dy / d) * pixels;
    newY2 += (-dx / d) * pixels;
    bY2 += (-dx / d) * pixels;

    // With a nonzero distance, equal shifted corners mean both edges have the same direction, so
    // no intersection is needed.
    if (newX1 == newX2 && newY1 == newY2) {
      // these two vertices are directly in line (RARE)
      insetPoint = new Point(newX1, newY1);
    } else {
      // The lines will intersect somewhere (COMMON)
      insetPoint = lineIntersection(aX, aY, newX1, newY1, newX2, newY2, bX2, bY2);
    }

    return insetPoint;
  }

  /**
   * If the the segments ax,ay-bx,by and cx,cy-dx,dy intersect - return intersection point
   */
  private Point lineIntersection(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
    if ((ax == bx && ay == by) || (cx == dx && cy == dy)) {
      return null; // Degenerate segment
    }

    // Translate so A is on origin
    bx -= ax;
    by -= ay;
    cx -= ax;
    cy -= ay;
    dx -= ax;
    dy -= ay;

    // Length of AB
    float distAB = (float) Math.sqrt(bx * bx + by * by);

    // Rotate so b is on positive X axis
    float theCos = bx / distAB;
    // After rotation AB lies on the positive x axis, so the answer is where line CD crosses y = 0.
    float theSin = by / distAB;
    float newX = cx * theCos + cy * theSin;
    cy = cy * theCos - cx * theSin;
    cx = newX;
    newX = dx * theCos + dy * theSin;
    dy = dy * theCos - dx * theSin;
    dx = newX;

    // Equal y after rotation means CD is parallel to AB, and point B, the corner shifted with the
    // incoming edge, is returned.
    if (cy == dy) {
      return new Point(ax + bx, ay + by);
    }

    // Position of the intersection along AB
    float abpos = dx + (cx - dx) * dy / (dy - cy);

    // Find intersection point
    float intersectX = ax + abpos * theCos;
    // abpos is measured along AB from A, so mapping back needs only the rotation's cosine and
    // sine; crossings beyond either segment's ends are still returned since the lines are treated
    // as unbounded.
    float intersectY = ay + abpos * theSin;

    return new Point(intersectX, intersectY);
  }

  /**
   * Returns the field itself, so changes made through it bypass recalculateProperties.
   */
  public LineSegment[] getFlexibleLines() {
    return lineSegments;
  }

  /**
   * Vertex i is the start of edge i, so edges must stay chained end to start; bounds start at
   * infinities so the first point sets them.
   */
  public void recalculateProperties() {
    minX = Float.POSITIVE_INFINITY;
    minY = Float.POSITIVE_INFINITY;
    maxX = Float.NEGATIVE_INFINITY;
    maxY = Float.NEGATIVE_INFINITY;

    points = new Point[lineSegments.length];
    for (int i = 0; i < lineSegments.length; i++) {
      points[i] = lineSegments[i].getStart();
    }

    for (Point p : points) {
      minX = Math.min(minX, p.getX());
      maxX = Math.max(maxX, p.getX());
      minY = Math.min(minY, p.getY());
      maxY = Math.max(maxY, p.getY());
    }

    calculateCentroid();
  }
}
