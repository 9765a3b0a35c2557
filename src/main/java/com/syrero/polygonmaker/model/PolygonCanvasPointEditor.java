/*
 * Turns the polygons of a resized canvas into draggable shared vertices and keeps them consistent
 * while one is dragged. prepareMovablePoints must run first: it groups vertices lying within
 * POINT_DIFF_DELTA of each other, drops groups near the enclosing rectangle's corners, asks every
 * polygon to break its lines at each group centre, and records which polygons touch. A drag then
 * calls movePoint repeatedly, which rewrites matching segment endpoints in every polygon and
 * shifts the group. validateMove ends the drag and, if the path travelled crosses another segment,
 * moves the point back to where the drag began. mOriginalPoint and mRecentlyMovedPoint carry the
 * drag's state between these calls.
 */
package com.syrero.polygonmaker.model;

import android.graphics.RectF;

import com.syrero.android.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PolygonCanvasPointEditor {

    /**
     * Distance in canvas units within which two vertices count as the same point; twice this value
     * is the keep-out radius around each rectangle corner.
     */
    public final static float POINT_DIFF_DELTA = 10f;
    private final static String TAG = PolygonCanvasPointEditor.class.getSimpleName();

    /**
     * Every polygon from the canvas; the constructor casts each one, so a polygon of any other
     * type throws ClassCastException there.
     */
    private final List<FlexiblePolygon> mFlexiPolys = new ArrayList<>();
    Set<Point> mPoints = new HashSet<Point>();
    ArrayList<PointGroup> mPointGroups = new ArrayList<>();
    /**
     * Each vertex maps to the last polygon that listed it, so a vertex shared by several polygons
     * resolves to only one of them.
     */
    HashMap<Point, Polygon> mPointToPolyMap = new HashMap<>();
    HashMap<Polygon, FlexiblePolygon> mPolyToFlexiPoly = new HashMap<>();
    /**
     * For each polygon, the other polygons with at least one vertex within POINT_DIFF_DELTA of one
     * of its own; this map is not cleared here, so a later build only appends missing entries.
     */
    HashMap<Polygon, List<Polygon>> mAdjacentPolygons = new HashMap<>();
    private final RectF mEnclosingRect;
    /**
     * Position of the dragged point when the current drag started; set by the first movePoint call
     * and reset by validateMove.
     */
    private Point mOriginalPoint;
    /**
     * Position returned by the latest movePoint call, compared with mOriginalPoint to check and
     * undo the drag.
     */
    private Point mRecentlyMovedPoint;

    /**
     * Point groups stay empty until prepareMovablePoints runs.
     */
    public PolygonCanvasPointEditor(FlexiblePolygonCanvas resizedPolyCanvas) {

        for (Polygon poly : resizedPolyCanvas.getPolygons()) {
            FlexiblePolygon flexi = (FlexiblePolygon) poly;
            mFlexiPolys.add(flexi);
            mPolyToFlexiPoly.put(poly, flexi);
        }
        mEnclosingRect = resizedPolyCanvas.getEnclosingRect();
    }

    /**
     * Each vertex not exactly on a rectangle corner either joins the first group whose centre is
     * within POINT_DIFF_DELTA, or starts a new group centred on itself. Because the first vertex
     * seen becomes the centre, grouping depends on order: vertices at x = 0, 8 and 16 form two
     * groups, since 8 joins 0 but 16 is 16 away from 0.
     */
    public void prepareMovablePoints() {
        long t1 = System.nanoTime();
        mPointToPolyMap.clear();
        mPointGroups.clear();
        for (Polygon poly : mFlexiPolys) {
            for (Point point : poly.getVertices()) {
                mPointToPolyMap.put(point, poly);
                if (!cornerBorderPoint(point)) {
                    if (!addToGroup(point)) {
                        PointGroup pointGroup = new PointGroup(point);
                        mPointGroups.add(pointGroup);
                    }
                }
            }
        }

        // Groups whose centre is within 2 * POINT_DIFF_DELTA of a corner are dropped, the same
        // limit movePoint enforces, so no draggable point starts inside a corner zone.
        final List<PointGroup> groupsToRemove = new ArrayList<>();

        for (PointGroup pGroup : mPointGroups) {
            if (isWithInCloseDistanceToCornerPoint(pGroup.center)) {
                groupsToRemove.add(pGroup);
                continue;
            }
        }
        mPointGroups.removeAll(groupsToRemove);

        // breaking lines
        for (PointGroup pGroup : mPointGroups) {
            for (FlexiblePolygon poly : mFlexiPolys) {
                // Every polygon is offered every centre, not only the polygons that own a vertex
                // in that group.
                poly.breakLine(pGroup.center);
            }
        }

        // Adjacency runs after breaking, so it sees each polygon's vertices as they are after
        // breakLine.
        buildAdjacencyPolygonList();
        long t2 = System.nanoTime();
        Logger.d(TAG, String.format("Time spent for movable points calculations %.1fms", (t2 - t1) / 1000000.0));
    }

    /**
     * Compares every vertex of each polygon with every vertex of every other polygon, so cost
     * grows with the square of the total vertex count; a matching pair records the other polygon
     * once.
     */
    private void buildAdjacencyPolygonList() {
        for (Polygon poly : mFlexiPolys) {
            if (!mAdjacentPolygons.containsKey(poly)) {
                mAdjacentPolygons.put(poly, new ArrayList<Polygon>());
            }
            for (Point p : poly.getVertices()) {
                for (Polygon probPoly : mFlexiPolys) {
                    if (probPoly != poly) {
                        for (Point p1 : probPoly.getVertices()) {
                            if (distanceBetweenTwoPoints(p, p1) <= POINT_DIFF_DELTA) {
                                if (!mAdjacentPolygons.get(poly).contains(probPoly)) {
                                    mAdjacentPolygons.get(poly).add(probPoly);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Exact float comparison: a vertex a fraction off a corner is not treated as one here, though
     * groups near corners are removed later in prepareMovablePoints.
     */
    private boolean cornerBorderPoint(Point point) {
        boolean isLeftTop = point.getX() == mEnclosingRect.left && point.getY() == mEnclosingRect.top;
        boolean isRightTop = point.getX() == mEnclosingRect.right && point.getY() == mEnclosingRect.top;
        boolean isRightBottom = point.getX() == mEnclosingRect.right && point.getY() == mEnclosingRect.bottom;
        boolean isLeftBottom = point.getX() == mEnclosingRect.left && point.getY() == mEnclosingRect.bottom;
        return isLeftTop || isRightTop || isRightBottom || isLeftBottom;
    }

    /**
     * adds the provided point to the first existing point group that covers it
     *
     * @param point
     * @return true if added to existing group otherwise false
     */
    private boolean addToGroup(Point point) {
        // covers also appends the point to that group's others list, so stopping at the first
        // match keeps a point out of two groups.
        for (PointGroup pGroup : mPointGroups) {
            if (pGroup.covers(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so callers see later changes and can modify it.
     */
    public List<PointGroup> getAllPointGroups() {
        return mPointGroups;
    }

    /**
     * Returns the centre of the first group within touchSlop of the touch, or null when there is
     * none; where slops overlap, the earlier group wins.
     */
    public Point getTappedPoint(Point touchPoint, float touchSlop) {
        for (PointGroup pGroup : mPointGroups) {
            if (distanceBetweenTwoPoints(pGroup.center, touchPoint) <= touchSlop) {
                return pGroup.center;
            }
        }
        return null;
    }

    private boolean rectContainsPoint(RectF rect, Point point) {
        return (rect.left <= point.getX()) && (rect.right >= point.getX())
                && (rect.top <= point.getY()) && (rect.bottom >= point.getY());
    }

    /**
     * moves the given point by dx, dy unless it is locked on a corner or would end up too close to a corner
     */
    public Point movePoint(Point selectedPoint, float dx, float dy) {

        // Only the first call of a drag records the start; it stays set until validateMove clears
        // it.
        if (mOriginalPoint == null) {
            mOriginalPoint = selectedPoint;
        }

        // this point is on a border line so lock the correct direction exclude it from moving that point
        // in that direction
        boolean needsYlock = false;
        boolean needsXlock = false;

        // An exact match with a rectangle edge pins that axis: a point on the top or bottom edge
        // may only slide horizontally, one on the left or right edge only vertically.
        if (mEnclosingRect.top == selectedPoint.getY() || mEnclosingRect.bottom == selectedPoint.getY()) {
            needsYlock = true;
        }
        if (mEnclosingRect.left == selectedPoint.getX() || mEnclosingRect.right == selectedPoint.getX()) {
            needsXlock = true;
        }

        // Both axes pinned means an exact corner, which never moves.
        if (needsXlock && needsYlock) {
            mRecentlyMovedPoint = selectedPoint;
            return selectedPoint;
        }
        if (needsXlock) {
            dx = 0;
        }
        if (needsYlock) {
            dy = 0;
        }

        // The selected point's own object is left unchanged; segments are pointed at this new
        // instance instead.
        Point newPoint = new Point(selectedPoint.getX(), selectedPoint.getY());
        newPoint.setX(newPoint.getX() + dx);
        newPoint.setY(newPoint.getY() + dy);

        // With a corner at (0, 0), a move to (12, 15) is about 19.2 away, inside the limit of 20,
        // so the point stays where it is.
        if (isWithInCloseDistanceToCornerPoint(newPoint)) {
            Logger.d(TAG, "Very close to corner wont move");
            mRecentlyMovedPoint = selectedPoint;
            return selectedPoint;
        }

        // Every segment endpoint at the old position snaps to the same newPoint instance, so a
        // vertex that the drag only comes near stays where it is. Start is checked first, so a
        // segment changes at most one end.
        for (FlexiblePolygon poly : mFlexiPolys) {
            for (LineSegment lineSegment : poly.lineSegments) {
                if (lineSegment.getStart().equals(selectedPoint)) {
                    lineSegment.setStart(newPoint);
                } else if (lineSegment.getEnd().equals(selectedPoint)) {
                    lineSegment.setEnd(newPoint);
                }
            }
            // Properties are recalculated after the endpoints change; then the polygon's vertices
            // are re-registered so the new point maps to a polygon, and the old key is removed on
            // each polygon's pass.
            poly.recalculateProperties();
            mPointToPolyMap.remove(selectedPoint);
            for (Point p : poly.getVertices()) {
                mPointToPolyMap.put(p, poly);
            }
        }

        // Every group centred on the old position takes the new centre, and its other members are
        // shifted in place by the same dx, dy.
        for (PointGroup pGroup : mPointGroups) {
            if (pGroup.center.equals(selectedPoint)) {
                pGroup.center = newPoint;
                for (Point radialPoint : pGroup.others) {
                    radialPoint.setX(radialPoint.getX() + dx);
                    radialPoint.setY(radialPoint.getY() + dy);
                }
            }
        }
        mRecentlyMovedPoint = newPoint;
        return newPoint;
    }

    private boolean isWithInCloseDistanceToPointGroup(Point newPoint) {
        for (PointGroup pointGroup : mPointGroups) {
            if (distanceBetweenTwoPoints(pointGroup.center, newPoint) <= POINT_DIFF_DELTA * 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests all four corners of the enclosing rectangle against a radius of 2 * POINT_DIFF_DELTA,
     * that is 20 units.
     */
    private boolean isWithInCloseDistanceToCornerPoint(Point newPoint) {
        Point corner = new Point(mEnclosingRect.left, mEnclosingRect.top);
        if (distanceBetweenTwoPoints(corner, newPoint) <= POINT_DIFF_DELTA * 2) {
            return true;
        }

        corner = new Point(mEnclosingRect.right, mEnclosingRect.top);
        if (distanceBetweenTwoPoints(corner, newPoint) <= POINT_DIFF_DELTA * 2) {
            return true;
        }

        corner = new Point(mEnclosingRect.left, mEnclosingRect.bottom);
        if (distanceBetweenTwoPoints(corner, newPoint) <= POINT_DIFF_DELTA * 2) {
            return true;
        }

        corner = new Point(mEnclosingRect.right, mEnclosingRect.bottom);
        if (distanceBetweenTwoPoints(corner, newPoint) <= POINT_DIFF_DELTA * 2) {
            return true;
        }

        return false;
    }

    private static final double distanceBetweenTwoPoints(Point p1, Point p2) {
        return Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
    }

    /**
     * Null for a polygon that buildAdjacencyPolygonList has not seen.
     */
    public List<Polygon> getAdjacentPolies(FlexiblePolygon selectedPoly) {
        return mAdjacentPolygons.get(selectedPoly);
    }

    /**
     * Gathers the segments of the polygon mapped to selectedPoint and of its neighbours, leaving
     * out any segment with an end within POINT_DIFF_DELTA of the point. prepareMovablePoints must
     * have run: for an unmapped point the adjacency lookup is null and copying it throws
     * NullPointerException.
     */
    public List<LineSegment> getEnclosingLineSegments(Point selectedPoint) {

        Polygon poly = mPointToPolyMap.get(selectedPoint);
        List<LineSegment> lines = new ArrayList<>();
        List<Polygon> adjacentPolies = mAdjacentPolygons.get(poly);
        List<Polygon> allPolies = new ArrayList<>(adjacentPolies);
        allPolies.add(poly);
        for (Polygon toInclude : allPolies) {
            for (LineSegment line : toInclude.getLineSegments()) {
                if (distanceBetweenTwoPoints(line.getStart(), selectedPoint) <= POINT_DIFF_DELTA
                        || distanceBetweenTwoPoints(line.getEnd(), selectedPoint) <= POINT_DIFF_DELTA) {
                    continue;
                } else {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /**
     * Same filter as the overload above, but for a polygon the caller picks rather than the one
     * the map links to the point.
     */
    public List<LineSegment> getEnclosingLineSegments(Point selectedPoint, Polygon poly) {

        List<LineSegment> lines = new ArrayList<>();
        List<Polygon> adjacentPolies = mAdjacentPolygons.get(poly);
        List<Polygon> allPolies = new ArrayList<>(adjacentPolies);
        allPolies.add(poly);
        for (Polygon toInclude : allPolies) {
            for (LineSegment line : toInclude.getLineSegments()) {
                if (distanceBetweenTwoPoints(line.getStart(), selectedPoint) <= POINT_DIFF_DELTA
                        || distanceBetweenTwoPoints(line.getEnd(), selectedPoint) <= POINT_DIFF_DELTA) {
                    continue;
                } else {
                    lines.add(line);
                }
            }
        }
        return lines;
    }


    /**
     * If the straight path from drag start to latest position crosses no other segment, the move
     * stays. Otherwise movePoint is called with the reverse offset to return to the start, using
     * the edge locks of the latest position. Both drag fields are cleared either way.
     */
    public boolean validateMove() {
        boolean result;
        if (constraintsSatisfied()) {
            mOriginalPoint = null;
            mRecentlyMovedPoint = null;
            result = true;
        } else {
            Logger.e(TAG, "Constraints are not satisfied");
            movePoint(mRecentlyMovedPoint, mOriginalPoint.getX() - mRecentlyMovedPoint.getX(), mOriginalPoint.getY() - mRecentlyMovedPoint.getY());
            mOriginalPoint = null;
            mRecentlyMovedPoint = null;
            result = false;
        }
        return result;
    }

    private boolean constraintsSatisfied() {
        // With no drag in progress there is nothing to check, so the move counts as valid.
        if (mOriginalPoint == null || mRecentlyMovedPoint == null) {
            return true;
        }
        List<LineSegment> lineSegments = new ArrayList<>();
        // fails the validation if the path from the original to the moved point crosses
        // any line other than those connected to the moved point
        for (FlexiblePolygon poly : mFlexiPolys) {
            for (LineSegment seg : poly.getLineSegments()) {
                // Segments ending at the moved point are skipped, since they share the path's end
                // point and would always register as touching it.
                if (!seg.getStart().equals(mRecentlyMovedPoint) && !seg.getEnd().equals(mRecentlyMovedPoint)) {
                    lineSegments.add(seg);
                }
            }
        }

        LineSegment movedLine = new LineSegment(mOriginalPoint.clone(), mRecentlyMovedPoint.clone());

        for (LineSegment seg : lineSegments) {
            Point intersection = movedLine.intersect(seg);
            // A crossing counts only if the point found lies on both segments, as judged by
            // contains.
            if (intersection != null && seg.contains(intersection) && movedLine.contains(intersection)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<FlexiblePolygon> getAllFlexiLines() {
        return mFlexiPolys;
    }


    /**
     * A cluster of vertices dragged as one point: center is the first vertex seen, and others
     * holds later vertices that fell within POINT_DIFF_DELTA of it.
     */
    public static class PointGroup {
        public Point center;
        private List<Point> others = new ArrayList<>();

        public PointGroup(Point point) {
            this.center = point;
        }

        /**
         * Tests only against the centre, not against other members, and records the point as a
         * member when it is in range.
         */
        public boolean covers(Point point) {
            boolean result;
            if (distanceBetweenTwoPoints(center, point) <= POINT_DIFF_DELTA) {
                others.add(point);
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }
}
