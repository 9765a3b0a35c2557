/*
 * Finds the straight runs of edge that neighbouring polygons on a PolygonCanvas share, so that
 * they can be offered as movable lines. prepareForEditing must run first. It records which
 * polygons touch each polygon's edges, and merges each polygon's edges with coincident neighbour
 * edges into longest spans. It then walks the neighbour graph depth-first, folding those spans
 * into one list. Spans lying wholly on one side of the canvas's enclosing rectangle are dropped
 * along the way. Until that pass runs, the getters see only empty state: an empty list or null.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Color;
import android.graphics.RectF;

import com.syrero.android.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PolygonCanvasLineEditor {
    private static final String TAG = PolygonCanvasLineEditor.class.getSimpleName();

    /**
     * Palette of 15 colours, parsed once when the class loads.
     */
    public static final int[] COLORS = new int[] {
            Color.parseColor("#113F8C"), // dark blue
            Color.parseColor("#01A4A4"), // Moderate turquoise
            Color.parseColor("#D0D102"), // Dirty yellow
            Color.parseColor("#32742C"), // artichoke
            Color.parseColor("#D70060"), // crimson
            Color.parseColor("#E54028"), // medium red
            Color.parseColor("#F18D05"), // Fresh orange
            Color.parseColor("#D0DD2B"), // Light salad green
            Color.parseColor("#00A1CB"), // Pacific blue
            Color.parseColor("#61AE24"), // Asparagus
            Color.parseColor("#67CDDC"), // sky blue
            Color.parseColor("#98C73D"), // Pea Green.
            Color.parseColor("#00A9E0"), // Light blue
            Color.parseColor("#CE5973"), // Old Rose
            Color.parseColor("#1CBABC")  // Caribbean Green
    };

    private final PolygonCanvas mPolyCanvas;

    /**
     * Result of the last buildMovableLines run; it is cleared and refilled on every
     * prepareForEditing.
     */
    private ArrayList<LineSegment> mMovableLines = new ArrayList<LineSegment>();

    /**
     * One PolyGroup per canvas polygon, keyed by the polygon itself.
     */
    private HashMap<Polygon, PolyGroup> mPolyToPolyGroupMapping = new HashMap<Polygon, PolyGroup>();

    /**
     * Merged shared spans per polygon, as built by populateCollinearLines.
     */
    private HashMap<Polygon, ArrayList<LineSegment>> mCollinearLinesOfAPolygon = new HashMap<Polygon, ArrayList<LineSegment>>();

    /**
     * The four sides of the enclosing rectangle, in order top, bottom, left and right. They are
     * built once in the constructor, so containsOnBorder tests against the rectangle as it was at
     * construction.
     */
    private final LineSegment mBorderLine1;
    private final LineSegment mBorderLine2;
    private final LineSegment mBorderLine3;
    private final LineSegment mBorderLine4;

    private RectF mEnclosingPolyRect = null;

    public PolygonCanvasLineEditor(PolygonCanvas polyCanvas) {
        mPolyCanvas = polyCanvas;
        mEnclosingPolyRect = mPolyCanvas.getEnclosingRect();

        mBorderLine1 = new LineSegment(new Point(mEnclosingPolyRect.left, mEnclosingPolyRect.top), new Point(mEnclosingPolyRect.right, mEnclosingPolyRect.top));
        mBorderLine2 = new LineSegment(new Point(mEnclosingPolyRect.left, mEnclosingPolyRect.bottom), new Point(mEnclosingPolyRect.right, mEnclosingPolyRect.bottom));
        mBorderLine3 = new LineSegment(new Point(mEnclosingPolyRect.left, mEnclosingPolyRect.top), new Point(mEnclosingPolyRect.left, mEnclosingPolyRect.bottom));
        mBorderLine4 = new LineSegment(new Point(mEnclosingPolyRect.right, mEnclosingPolyRect.top), new Point(mEnclosingPolyRect.right, mEnclosingPolyRect.bottom));
    }

    /**
     * One adjacency entry. mSharedLineSegment is the owning polygon's own segment, not the
     * neighbour's.
     */
    public static final class SharedPolygon {
        public Polygon mNeighbourPoly;
        LineSegment mSharedLineSegment;
    }

    /**
     * A polygon with its neighbours. The same neighbour appears once for each of this polygon's
     * segments that touches it, so duplicates are normal.
     */
    public static final class PolyGroup {
        Polygon mPolygon;
        public ArrayList<SharedPolygon> mAdjacencyList = new ArrayList<>();
    }

    /**
     * Rebuilds all three structures from scratch. The order matters: populateCollinearLines reads
     * the adjacency lists, and buildMovableLines reads both maps.
     */
    public void prepareForEditing() {
        long start = System.currentTimeMillis();
        mPolyToPolyGroupMapping.clear();
        mCollinearLinesOfAPolygon.clear();
        mMovableLines.clear();
        for (Polygon poly: mPolyCanvas.getPolygons()) {
            PolyGroup polyGroup = new PolyGroup();
            polyGroup.mPolygon = poly;
            polyGroup.mAdjacencyList = new ArrayList<>();
            // Every segment is tested against every other polygon, so the cost grows with the
            // square of the polygon count times the segments per polygon.
            for (LineSegment lineSegment : poly.getLineSegments()) {
                for (Polygon probableNeighbour: mPolyCanvas.getPolygons()) {
                    // Skip self.
                    if (probableNeighbour == poly) continue;
                    if (containsLineSegment(probableNeighbour, lineSegment)) {
                        // The point lies in this other polygon
                        SharedPolygon sharedPolygon = new SharedPolygon();
                        sharedPolygon.mNeighbourPoly = probableNeighbour;
                        sharedPolygon.mSharedLineSegment = lineSegment;
                        polyGroup.mAdjacencyList.add(sharedPolygon);
                    }
                }
            }
            mPolyToPolyGroupMapping.put(poly, polyGroup);
        }
        // This second pass runs only after every PolyGroup exists, because populateCollinearLines
        // walks the neighbours' segments.
        for (Map.Entry<Polygon, PolyGroup> entry : mPolyToPolyGroupMapping.entrySet()) {
            // Prepare a list of collinears for each poly.
            ArrayList<LineSegment> collinearLines = new ArrayList<>();
            populateCollinearLines(collinearLines, entry.getValue());
            mCollinearLinesOfAPolygon.put(entry.getKey(), collinearLines);
        }

        buildMovableLines();
        long end = System.currentTimeMillis();
        Logger.d(TAG, "Total time spent in preparing for editing:" + (end - start) + " millis");
    }

    /**
     * Depth-first walk over the neighbour graph, folding each visited polygon's spans into one
     * running list. Only polygons reachable from the start polygon contribute.
     */
    private void buildMovableLines() {
        Stack<Polygon> stack = new Stack<>();
        // The start polygon is whichever key the HashMap yields first. With no polygons, next()
        // throws NoSuchElementException.
        stack.push(mCollinearLinesOfAPolygon.keySet().iterator().next());
        ArrayList<Polygon> visitedList = new ArrayList<>();
        ArrayList<LineSegment> currentList = new ArrayList<>();

        // Process all those polygons thru their neighbours
        while (!stack.isEmpty()) {
            Polygon poly = stack.pop();
            // Neighbours are pushed even when already seen, because adjacency lists hold
            // duplicates. This check makes each polygon be processed once.
            if (visitedList.contains(poly)) continue;
            // Add into the list of visitors
            visitedList.add(poly);
            ArrayList<LineSegment> collinearLinesOfThisPoly =  mCollinearLinesOfAPolygon.get(poly);
            // This branch seeds the list for the first polygon. It also reseeds it whenever an
            // earlier merge left it empty.
            if (currentList.isEmpty()) {
                currentList.addAll(collinearLinesOfThisPoly);
            } else {
                currentList = flattenCollinearLinesAndRetainRest(collinearLinesOfThisPoly, currentList);
            }
            // Push all neighbours into stack.
            PolyGroup neighbourGroup = mPolyToPolyGroupMapping.get(poly);
            for (SharedPolygon sharedPoly : neighbourGroup.mAdjacencyList) {
                stack.push(sharedPoly.mNeighbourPoly);
            }
        }

        // Merging the list against itself joins spans that the walk left side by side, and removes
        // those held inside longer ones.
        currentList = flattenCollinearLines(currentList, currentList);
        // Recalibrate the movable lines
        mMovableLines.clear();
        mMovableLines.addAll(currentList);
    }

    /**
     * Builds the shared spans of one polygon by growing each of its segments through strictly
     * coincident segments of its neighbours.
     */
    private void populateCollinearLines(ArrayList<LineSegment> collinearLines, PolyGroup group) {
        ArrayList<LineSegment> probableLines = new ArrayList<>();

        // For each line in given group
        Polygon thisPoly = group.mPolygon;

        for (LineSegment lineSegment : thisPoly.getLineSegments()) {
            // currentLine carries over from one neighbour to the next. A later neighbour is
            // therefore compared against the span already extended, not the original edge.
            LineSegment currentLine = lineSegment;
            // Go through the adjacency list to check for collinear segments
            for (SharedPolygon neighbour : group.mAdjacencyList) {
                // Retrieve all the line-segments in the neighbour polygon
                // and see if any one of the segments lie on this line-segment.
                Polygon thatPoly = neighbour.mNeighbourPoly;
                for (LineSegment thatLineSegment : thatPoly.getLineSegments()) {
                    if (thatLineSegment.isCoincindentalStrict(currentLine)) {
                        currentLine = flattenCollinearLines(currentLine, thatLineSegment);
                        checkAndAddIfNotDuplicated(probableLines, currentLine);
                    }
                }

                // Remove the lines in the probable list if there happens to be one.
                ArrayList<LineSegment> linesToRemove = new ArrayList<>();
                for (LineSegment line : probableLines) {
                    // Drop the lines lying on the canvas border.
                    if (containsOnBorder(line)) {
                        linesToRemove.add(line);
                    }
                }
                probableLines.removeAll(linesToRemove);
            }
        }

        // Flatten the probable lines and remove the contained ones.
        probableLines = flattenCollinearLines(probableLines, probableLines);
        collinearLines.addAll(probableLines);
    }

    /**
     * Treats a segment and its reverse as the same line, so A-B is skipped when B-A is already
     * present.
     */
    private void checkAndAddIfNotDuplicated(ArrayList<LineSegment> lines, LineSegment line) {
        for (LineSegment lineSegment : lines) {
            if (line.equals(lineSegment) || line.reverse().equals(lineSegment)) return;
        }
        lines.add(line);
    }

    /**
     * Merges one polygon's spans (probableLines) into the running list (collinearsOfNeighbour).
     * Lines that coincide are joined into longer spans. Lines that match nothing are kept as they
     * are. Example: given (0,0)-(2,0) and a running list of (1,0)-(5,0) and (0,3)-(0,4), if the
     * first pair counts as coincident, the result is (0,0)-(5,0) plus the untouched (0,3)-(0,4).
     */
    private ArrayList<LineSegment> flattenCollinearLinesAndRetainRest(ArrayList<LineSegment> probableLines, ArrayList<LineSegment> collinearsOfNeighbour) {
        ArrayList<LineSegment> combinedPolyLines = new ArrayList<>();
        ArrayList<LineSegment> retainedLines = new ArrayList<>();
        // With no lines of its own the polygon merges nothing, and every line gathered is retained.
        if (probableLines.isEmpty()) {
            retainedLines.addAll(collinearsOfNeighbour);
        }

        for (LineSegment thisPolyLongLine : probableLines) {
            LineSegment currentLine = thisPolyLongLine;
            for (LineSegment neighbourPolyLongLine : collinearsOfNeighbour) {
                if (currentLine.isCoincindentalStrict(neighbourPolyLongLine)) {
                    currentLine = flattenCollinearLines(currentLine, neighbourPolyLongLine);
                    checkAndAddIfNotDuplicated(combinedPolyLines, currentLine);
                } else {
                    checkAndAddIfNotDuplicated(retainedLines, neighbourPolyLongLine);
                }
            }
            // If this line is never touched.. it means it is safe to retain it
            if (currentLine == thisPolyLongLine) {
                checkAndAddIfNotDuplicated(retainedLines, currentLine);
            }
        }

        // Now take to remove the contained lines.
        ArrayList<LineSegment> sortedLines = new ArrayList<>();
        sortedLines.addAll(combinedPolyLines);
        // Sorts by length ascending, using the Double comparison.
        Collections.sort(sortedLines, new Comparator<LineSegment>() {
            @Override
            public int compare(LineSegment lhs, LineSegment rhs) {
                return new Double(lhs.length()).compareTo(new Double(rhs.length()));
            }
        });

        ArrayList<LineSegment> linesToRemove = new ArrayList<>();
        // Every ordered pair is visited, so each pair is checked both ways round. Containment is
        // tested before the border, so the shorter of two nested lines is dropped first.
        for (LineSegment thisLine : sortedLines) {
            for (LineSegment thatLine : sortedLines) {
                // Skip if the segments are duplicate
                if (thisLine.equals(thatLine) || thisLine.reverse().equals(thatLine)) continue;
                if (thisLine.contains(thatLine)) {
                    linesToRemove.add(thatLine);
                } else if (thatLine.contains(thisLine)) {
                    linesToRemove.add(thisLine);
                } else if (containsOnBorder(thisLine)) {
                    linesToRemove.add(thisLine);
                } else if (containsOnBorder(thatLine)) {
                    linesToRemove.add(thatLine);
                }
            }
        }

        // Finally remove those lines that hold contained.;
        combinedPolyLines.removeAll(linesToRemove);
        // Retained lines are appended after the filtering, so the containment and border checks
        // never see them.
        combinedPolyLines.addAll(retainedLines);
        return combinedPolyLines;
    }

    /**
     * Like flattenCollinearLinesAndRetainRest, but a line that coincides with nothing is dropped
     * rather than kept.
     */
    private ArrayList<LineSegment> flattenCollinearLines(ArrayList<LineSegment> probableLines, ArrayList<LineSegment> collinearsOfNeighbour) {
        ArrayList<LineSegment> combinedPolyLines = new ArrayList<>();

        for (LineSegment thisPolyLongLine : probableLines) {
            LineSegment currentLine = thisPolyLongLine;
            for (LineSegment neighbourPolyLongLine : collinearsOfNeighbour) {
                if (currentLine.isCoincindentalStrict(neighbourPolyLongLine)) {
                    currentLine = flattenCollinearLines(currentLine, neighbourPolyLongLine);
                    checkAndAddIfNotDuplicated(combinedPolyLines, currentLine);
                }
            }
        }

        // Now take to remove the contained lines.
        ArrayList<LineSegment> sortedLines = new ArrayList<>();
        sortedLines.addAll(combinedPolyLines);
        Collections.sort(sortedLines, new Comparator<LineSegment>() {
            @Override
            public int compare(LineSegment lhs, LineSegment rhs) {
                return new Double(lhs.length()).compareTo(new Double(rhs.length()));
            }
        });

        ArrayList<LineSegment> linesToRemove = new ArrayList<>();
        for (LineSegment thisLine : sortedLines) {
            for (LineSegment thatLine : sortedLines) {
                // Skip if the segments are duplicate
                if (thisLine.equals(thatLine) || thisLine.reverse().equals(thatLine)) continue;
                if (thisLine.contains(thatLine)) {
                    linesToRemove.add(thatLine);
                } else if (thatLine.contains(thisLine)) {
                    linesToRemove.add(thisLine);
                } else if (containsOnBorder(thisLine)) {
                    linesToRemove.add(thisLine);
                } else if (containsOnBorder(thatLine)) {
                    linesToRemove.add(thatLine);
                }
            }
        }

        // Finally remove those lines that hold contained.;
        combinedPolyLines.removeAll(linesToRemove);
        return combinedPolyLines;
    }

    /**
     * True only when both endpoints lie on the same side of the enclosing rectangle. A line
     * running from one side to another is not a border line.
     */
    private boolean containsOnBorder(LineSegment line) {
        return (mBorderLine1.contains(line.getStart()) && mBorderLine1.contains(line.getEnd())) ||
               (mBorderLine2.contains(line.getStart()) && mBorderLine2.contains(line.getEnd())) ||
               (mBorderLine3.contains(line.getStart()) && mBorderLine3.contains(line.getEnd())) ||
               (mBorderLine4.contains(line.getStart()) && mBorderLine4.contains(line.getEnd()));
    }

    /**
     * Merges two coincident segments into the longest span between any endpoint of one and any
     * endpoint of the other, or either segment itself when it holds the other. Example: (0,0)-(2,0)
     * and (1,0)-(5,0) give candidates of length 1, 5, 1, 3, 2 and 4, so (0,0)-(5,0) wins. On equal
     * lengths the earlier candidate is kept.
     */
    private LineSegment flattenCollinearLines(LineSegment line1, LineSegment line2) {
        LineSegment toRet = null;
        LineSegment[] lines = new LineSegment[]{
                new LineSegment(line1.getStart(), line2.getStart()),
                new LineSegment(line1.getStart(), line2.getEnd()),
                new LineSegment(line1.getEnd(), line2.getStart()),
                new LineSegment(line1.getEnd(), line2.getEnd()),
                line1,
                line2
        };

        for (LineSegment line: lines) {
            if (toRet == null) toRet = line;
            else if (toRet.length() < line.length()) toRet = line;
        }
        return toRet;
    }

    /**
     * Counts two polygons as neighbours if any pair of their segments is equal in either
     * direction, or if an endpoint of one lies on the other. This is judged by
     * LineSegment.contains, so touching at a single vertex may be enough.
     */
    private boolean containsLineSegment(Polygon probableNeighbour, LineSegment lineSegment) {
        boolean toRet = false;
        for (LineSegment targetLineSegment : probableNeighbour.getLineSegments()) {
            if (lineSegment.equals(targetLineSegment) || lineSegment.reverse().equals(targetLineSegment)
                    || lineSegment.contains(targetLineSegment.getStart())
                    || lineSegment.contains(targetLineSegment.getEnd())
                    || targetLineSegment.contains(lineSegment.getStart())
                    || targetLineSegment.contains(lineSegment.getEnd())) {
                toRet = true;
                break;
            }
        }
        return toRet;
    }

    /**
     * Returns the live internal list, so any change made by the caller alters this editor's state.
     */
    public ArrayList<LineSegment> getMovableLines() {
        return mMovableLines;
    }

    /**
     * Returns null for a polygon that was not on the canvas when prepareForEditing last ran.
     */
    public ArrayList<LineSegment> getCollinearLinesOfAPolygon(Polygon poly) {
        return mCollinearLinesOfAPolygon.get(poly);
    }

    /**
     * Returns null for a polygon that was not on the canvas when prepareForEditing last ran.
     */
    public PolyGroup getNeighbours(Polygon poly) {
        return mPolyToPolyGroupMapping.get(poly);
    }
}
