/*
 * Keeps a rectangle tiled by polygons, starting from one polygon that covers the whole bounds,
 * plus a list of regular shapes placed at the canvas centre. splitPolygon replaces a piece with
 * the two halves cut by a line segment, and getEnclosedPolygon rebuilds the outline that two
 * neighbouring pieces would form without their shared edge. A priority queue of piece bounds,
 * largest area first, answers getMaximumBoundedRectOfPolygons. normalize, resize and
 * normalizeWithCenterAlign return new canvases whose pieces and shapes are offset and then scaled
 * with an Android Matrix, while clone and makeFlexible return copies.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.model.shape.Circle;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularShape;
import com.syrero.polygonmaker.model.shape.RegularStar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A PolygonCanvas - collection of polygon split from bound of the canvas
 * Rectangle
 */
public class PolygonCanvas implements Cloneable {

    /**
     * Length of the longer side after normalize(); for example a 600x300 canvas becomes 1200x600.
     */
    private static final float REFERENCE_SIZE = 1200f;
    /**
     * Canvas bounds built from left, top, width and height; the normalize and resize methods take
     * their scale from its size.
     */
    RectF                   boundedRect;
    float                   width;
    float                   height;
    float                   left          = 0.0f;
    float                   top           = 0.0f;
    /**
     * Pieces of the canvas; getPolygons hands out this same list, so edits made through it do not
     * update maxRectsQ.
     */
    ArrayList<Polygon>      polygons      = new ArrayList<>();
    ArrayList<RegularShape> shapes        = new ArrayList<>();
    /**
     * Orders rectangles by area, largest first: a 10x20 rect (200) comes before a 5x5 rect (25),
     * and equal areas compare as 0.
     */
    private transient Comparator              rectsComparator = new Comparator<RectF>(
            ) {
        @Override
        public int compare(RectF lhs, RectF rhs) {
            // descending order
            float lhsArea = lhs.width() * lhs.height();
            float rhsArea = rhs.width() * rhs.height();
            return lhsArea < rhsArea ? 1 : lhsArea > rhsArea ? -1 : 0;
        }
    };
    /**
     * Head is the bounds with the largest area; capacity 10 is only the initial size. remove()
     * finds entries through RectF.equals, so any rect with the same coordinates matches.
     */
    private transient PriorityQueue<RectF>    maxRectsQ       = new PriorityQueue<>(10,
            rectsComparator);

    /**
     * Leaves boundedRect null and polygons empty; clone() uses it and fills every field itself.
     */
    public PolygonCanvas() {
    }

    public PolygonCanvas(float width, float height) {
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
        init();
    }

    public PolygonCanvas(float width, float height, float left, float top) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        init();
    }

    /**
     * Corners run top-left, top-right, bottom-right, bottom-left, which is clockwise in screen
     * coordinates where y grows downward. The first polygon goes into the list only, not into
     * maxRectsQ.
     */
    private void init() {
        Point topLeft = new Point(left, top);
        Point topRight = new Point(left + width, top);
        Point bottomRight = new Point(left + width, top + height);
        Point bottomLeft = new Point(left, top +
                height);

        boundedRect = new RectF(left, top, left + width, top +
                height);
        this.width = boundedRect.width();
        this.height = boundedRect.height();

        // Starts with plane
        try {
            Polygon p = new Polygon.Builder()
                    .addPoint(topLeft)
                    .addPoint(topRight)
                    .addPoint(bottomRight)
                    .addPoint(bottomLeft)
                    .build();
            polygons.add(p);

        } catch (PolygonBuildException exception) {
            // The PolygonBuildException is not attached as the cause, so only this message
            // remains.
            throw new IllegalArgumentException(
                    "Polygon build failure");
        }
    }

    /**
     * Adds to the list and the queue together so both hold the same pieces.
     */
    private void addPolygon(Polygon polygon) {
        polygons.add(polygon);
        maxRectsQ.offer(polygon.getBounds());
    }

    /**
     * Each remove call drops a single matching entry from the list and from the queue.
     */
    private void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
        maxRectsQ.remove(polygon.getBounds());
    }

    /**
     * The polygon must already be in the list, matched with equals through contains, or
     * IllegalArgumentException is thrown.
     */
    public void splitPolygon(Polygon polygon, LineSegment lineSegment) throws SplitNotPossibleException {
        if (!this.polygons.contains(polygon)) {
            throw new IllegalArgumentException(
                    "Polygon not present in canvas");
        }

        try {
            // Split runs before any state changes, so a SplitNotPossibleException leaves the list
            // and the queue untouched. On success the old piece and its bounds are dropped, then
            // both halves and their bounds are added.
            Polygon[] splitPolygons = polygon.split
                    (lineSegment);

            // remove old polygon from store
            maxRectsQ.remove(polygon.getBounds());
            polygons.remove(polygon);

            polygons.add(splitPolygons[0]);
            polygons.add(splitPolygons[1]);

            maxRectsQ.offer(splitPolygons[0].getBounds());
            maxRectsQ.offer(splitPolygons[1].getBounds());

        } catch (SplitNotPossibleException exception) {
            throw exception;
        }
    }

    public ArrayList<Polygon> getPolygons() {
        return polygons;
    }

    /**
     * Replaces the list without rebuilding maxRectsQ, so the queue keeps the bounds of the old
     * pieces.
     */
    public void setPolygons(ArrayList<Polygon> polygons) {
        this.polygons = polygons;
    }

    /**
     * Looks for the pieces that have an edge passing through the splitter's midpoint, which is
     * where two neighbouring pieces meet. It returns null unless exactly two pieces are found, and
     * it never changes the canvas.
     */
    public Polygon getEnclosedPolygon(LineSegment splitter) {
        Point lineCenter = splitter.center();

        List<Polygon> polyList = new ArrayList<>();
        Polygon       polygon  = null;

        for (Polygon poly : polygons) {
            for (LineSegment polyLine : poly.getLineSegments()) {
                // The break counts a piece once even when more than one of its edges contains the
                // midpoint.
                if (polyLine.contains(lineCenter)) {
                    polyList.add(poly);
                    break;
                }
            }
        }

        if (polyList.size() != 2) {
            return polygon;
        }

        // Every edge of both pieces becomes a directed edge between vertices made from its
        // endpoints. The splitter's endpoints are then passed to mergeEdgeByRemoving, and the
        // polygon traced by the built graph is returned.
        DirectedGraph.Builder graphBuilder = new DirectedGraph.Builder();
        for (Polygon poly : polyList) {
            for (LineSegment polyLine : poly.getLineSegments()) {
                DirectedGraph.Vertex v1 = DirectedGraph.Vertex.fromPoint(polyLine.getStart());
                DirectedGraph.Vertex v2 = DirectedGraph.Vertex.fromPoint(polyLine
                        .getEnd());
                graphBuilder.addVertex(v1);
                graphBuilder.addVertex(v2);
                graphBuilder.addDirectedEdge(v1, v2);
            }
        }

        graphBuilder.mergeEdgeByRemoving(DirectedGraph.Vertex.fromPoint(splitter.getStart()), DirectedGraph.Vertex.fromPoint(splitter.getEnd()));

        DirectedGraph graph = graphBuilder.build();
        polygon = graph.buildPolygon();

        return polygon;
    }

    @Override
    public PolygonCanvas clone() {
        PolygonCanvas polyCanvas = new PolygonCanvas();

        ArrayList<Polygon> clones = new ArrayList<>();
        for (Polygon poly : this.polygons) {
            clones.add(poly.clone());
        }

        ArrayList<RegularShape> shapeClones = new ArrayList<>();
        for(RegularShape shape : this.shapes) {
            shapeClones.add(shape.clone());
        }

        polyCanvas.shapes = new ArrayList<>(shapeClones);
        polyCanvas.polygons = new ArrayList<>(clones);
        polyCanvas.left = left;
        polyCanvas.top = top;
        polyCanvas.width = width;
        polyCanvas.height = height;

        polyCanvas.boundedRect = new RectF(boundedRect);
        polyCanvas.maxRectsQ = new PriorityQueue<>(maxRectsQ);
        return polyCanvas;
    }

    @Override
    public String toString() {
        return "PolygonCanvas{" +
                "width=" + width +
                ", height=" + height +
                ", left=" + left +
                ", top=" + top +
                ", polygons=" + polygons +
                ", boundedRect=" + boundedRect +
                '}';
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public RectF getBoundedRect() {
        return boundedRect;
    }

    /**
     * peek() returns null while the queue is empty, for example on a new canvas before any split,
     * because init() adds its polygon only to the list.
     */
    public RectF getMaximumBoundedRectOfPolygons() {
        return maxRectsQ.peek();
    }

    /**
     * Keeps the aspect ratio and sets the longer side to 1200. A 300x600 canvas becomes 600x1200,
     * and a square takes the else branch, giving 1200x1200 at the origin.
     */
    public PolygonCanvas normalize() throws PolygonBuildException {
        float newWidth;
        float newHeight;

        if (boundedRect.width() > boundedRect.height()) {
            newWidth = REFERENCE_SIZE;
            newHeight = boundedRect.height() * newWidth / boundedRect
                    .width();
        } else {
            newHeight = REFERENCE_SIZE;
            newWidth = boundedRect.width() * newHeight / boundedRect
                    .height();
        }

        RectF rectToFit = new RectF(0, 0, newWidth, newHeight);
        return normalize(rectToFit);
    }

    /**
     * Picks the largest size with the canvas's aspect ratio that fits the rect. Fitting 400x200
     * (ratio 2) into 300x300 (ratio 1) takes the width branch and gives 300x150, so sX = sY =
     * 0.75. The content is aligned to the rect's top-left corner, while the new canvas bounds are
     * the whole rect.
     */
    public PolygonCanvas normalize(RectF rectToFit) {
        float newWidth;
        float newHeight;

        // fit in the rect: a canvas relatively wider than the rect takes its width, else its height
        if (boundedRect.width() / boundedRect.height() > rectToFit.width() / rectToFit.height()) {
            newWidth = rectToFit.width();
            newHeight = boundedRect.height() * newWidth / boundedRect
                    .width();
        } else {
            newHeight = rectToFit.height();
            newWidth = boundedRect.width() * newHeight / boundedRect
                    .height();
        }

        float sX = newWidth / boundedRect.width();
        float sY = newHeight / boundedRect.height();

        // Moves the old top-left corner onto the rect's top-left corner; the scale below is pinned
        // at that corner, so it stays in place.
        float dx = rectToFit.left - boundedRect.left;
        float dy = rectToFit.top - boundedRect.top;

        PolygonCanvas polygonCanvas = new PolygonCanvas(rectToFit.width(), rectToFit
                .height(), rectToFit.left, rectToFit.top);

        // Removes the full-rect polygon that init() added, so only the mapped pieces remain.
        polygonCanvas.polygons.clear();

        Matrix matrix = new Matrix();
        // The pivot is the rect's corner, which matches the offset above, so each point maps to
        // left + (x - oldLeft) * sX.
        matrix.setScale(sX, sY, rectToFit.left, rectToFit.top);

        for (Polygon poly : polygons) {
            Polygon newPoly = poly.offset(dx, dy).mapPolygon(matrix);
            polygonCanvas.polygons.add(newPoly);
            polygonCanvas.maxRectsQ.offer(newPoly.getBounds());
        }

        polygonCanvas.shapes.clear();
        for(RegularShape shape : this.shapes) {
            // Shapes are mapped with the same matrix and get the new canvas's size for their own
            // scaling.
            RegularShape newShape = shape.offset(dx, dy)
                    .mapMatrix(matrix, polygonCanvas.getBoundedRect().width(), polygonCanvas.getBoundedRect().height());
            polygonCanvas.shapes.add(newShape);
        }

        return polygonCanvas;
    }

    /**
     * Stretches each axis on its own, so proportions can change: 400x200 into 200x200 gives sX =
     * 0.5 and sY = 1. The new canvas's queue receives no bounds, unlike in normalize.
     */
    public PolygonCanvas resize(RectF resizedRect) {
        float newWidth;
        float newHeight;

        newWidth = resizedRect.width();
        newHeight = resizedRect.height();

        float sX = newWidth / boundedRect.width();
        float sY = newHeight / boundedRect.height();

        float dx = resizedRect.left - boundedRect.left;
        float dy = resizedRect.top - boundedRect.top;

        PolygonCanvas polygonCanvas = new PolygonCanvas(resizedRect
                .width(), resizedRect.height(), resizedRect.left, resizedRect.top);

        polygonCanvas.polygons.clear();

        Matrix matrix = new Matrix();
        matrix.setScale(sX, sY, resizedRect.left, resizedRect.top);

        for (Polygon poly : polygons) {
            Polygon newPoly = poly.offset(dx, dy).mapPolygon(matrix);
            polygonCanvas.polygons.add(newPoly);
        }

        polygonCanvas.shapes.clear();
        // Polygons are filled first because getEnclosingRect, used for the shapes, reads the new
        // canvas's polygons.
        for(RegularShape shape : this.shapes) {
            RegularShape newShape = shape.offset(dx, dy)
                    .mapMatrix(matrix, polygonCanvas.getEnclosingRect().width(), polygonCanvas.getEnclosingRect().height());
            polygonCanvas.shapes.add(newShape);
        }

        return polygonCanvas;
    }


    /**
     * Builds a new circle at the centre of boundedRect, sized from the canvas width and height.
     */
    public void addCircle(Circle shape) {
        Circle circle = new Circle();
        circle.build(new Point(boundedRect.centerX(), boundedRect.centerY()),
                this.width, this.height);
        shapes.add(RegularShape.fromCircle(circle));
    }

    public void addRegularPolygon(RegularPolygon regularPolygon) {
        // Only the side count is taken from the argument; centre and size come from this canvas.
        RegularPolygon poly = new RegularPolygon(regularPolygon.sides());
        poly.build(new Point(boundedRect.centerX(), boundedRect.centerY()),
                this.width, this.height);
        shapes.add(RegularShape.fromPolygon(poly));
    }
    public void addStar(RegularStar star) {
        // Side count and inner radius factor come from the argument; centre and size come from the
        // canvas.
        RegularStar poly = new RegularStar(star.sides());
        poly.build(new Point(boundedRect.centerX(), boundedRect.centerY()),
                star.innerRadiusFactor(), this.width, this.height);
        shapes.add(RegularShape.fromStar(poly));
    }

    /**
     * Scales to fit the same way as normalize, then moves the content so its box is centred in the
     * rect. For 400x200 into a 300x300 rect at the origin, the scaled content spans y 0..150 with
     * centre 75, so ty = 150 - 75 = 75 and the content ends up at y 75..225.
     */
    public PolygonCanvas normalizeWithCenterAlign(RectF rectToFit) {
        float newWidth;
        float newHeight;

        // fit in the rect: a canvas relatively wider than the rect takes its width, else its height
        if (boundedRect.width() / boundedRect.height() > rectToFit.width() / rectToFit.height()) {
            newWidth = rectToFit.width();
            newHeight = boundedRect.height() * newWidth / boundedRect
                    .width();
        } else {
            newHeight = rectToFit.height();
            newWidth = boundedRect.width() * newHeight / boundedRect
                    .height();
        }

        float sX = newWidth / boundedRect.width();
        float sY = newHeight / boundedRect.height();

        float dx = rectToFit.left - boundedRect.left;
        float dy = rectToFit.top - boundedRect.top;

        PolygonCanvas polygonCanvas = new PolygonCanvas(rectToFit.width(), rectToFit
                .height(), rectToFit.left, rectToFit.top);

        polygonCanvas.shapes.clear();
        polygonCanvas.polygons.clear();
        // init() never offers bounds, so this clear only makes sure the queue starts empty.
        polygonCanvas.maxRectsQ.clear();

        Matrix matrix = new Matrix();
        matrix.setScale(sX, sY, rectToFit.left, rectToFit.top);

        for (Polygon poly : polygons) {
            Polygon newPoly = poly.offset(dx, dy).mapPolygon(matrix);
            polygonCanvas.polygons.add(newPoly);
            polygonCanvas.maxRectsQ.offer(newPoly.getBounds());
        }

        polygonCanvas.shapes.clear();
        for(RegularShape shape : this.shapes) {
            RegularShape newShape = shape.offset(dx, dy)
                    .mapMatrix(matrix, polygonCanvas.getEnclosingRect().width(), polygonCanvas.getEnclosingRect().height());
            polygonCanvas.shapes.add(newShape);
        }

        // at this point we have translated and scaled poly but we need to shift it to the center but
        // with respect to reference rect
        PolygonCanvas translatedPoly = new PolygonCanvas(rectToFit.width(), rectToFit
                .height(), rectToFit.left, rectToFit.top);
        // Measured from the scaled pieces, not from the rect, so the shift centres the visible
        // content itself.
        RectF         enclosingRect  = polygonCanvas.getEnclosingRect();
        float         tx             = rectToFit.centerX() - enclosingRect.centerX();
        float         ty             = rectToFit.centerY() - enclosingRect.centerY();
        translatedPoly.polygons.clear();
        translatedPoly.maxRectsQ.clear();

        // The same Matrix is reused, now as a pure translation by tx, ty.
        matrix.reset();
        matrix.setTranslate(tx, ty);

        for (Polygon polygon : polygonCanvas.polygons) {
            Polygon newPoly = polygon.mapPolygon(matrix);
            translatedPoly.polygons.add(newPoly);
            translatedPoly.maxRectsQ.offer(newPoly.getBounds());
        }

        translatedPoly.shapes.clear();
        for(RegularShape shape : polygonCanvas.shapes) {
            RegularShape newShape = shape.mapMatrix(matrix, translatedPoly.getEnclosingRect().width(), translatedPoly.getEnclosingRect().height());
            translatedPoly.shapes.add(newShape);
        }

        // The returned canvas's bounds shrink to the centred content box, so its width and height
        // can be smaller than rectToFit.
        translatedPoly.boundedRect = translatedPoly.getEnclosingRect();
        translatedPoly.width = translatedPoly.boundedRect.width();
        translatedPoly.height = translatedPoly.boundedRect.height();
        translatedPoly.left = translatedPoly.boundedRect.left;
        translatedPoly.top = translatedPoly.boundedRect.top;
        return translatedPoly;
    }

    /**
     * Adds every start and end point to one Path and takes its exact bounds, which cover every
     * polygon vertex; close() does not change those bounds.
     */
    public RectF getEnclosingRect() {
        Path path = new Path();
        for (Polygon poly : polygons) {
            path.moveTo(poly.getStartingPoint().getX(), poly.getStartingPoint
                    ().getY());

            for (LineSegment l : poly.getLineSegments()) {
                path.lineTo(l.getStart().getX(), l.getStart().getY());
                path.lineTo(l.getEnd().getX(), l.getEnd().getY());
            }
        }
        path.close();
        RectF enclosingRect = new RectF();
        path.computeBounds(enclosingRect, true);

        return enclosingRect;
    }

    /**
     * The copy gets the same size, position and bounds, clones of the shapes, and a flexible form
     * of each polygon.
     */
    public FlexiblePolygonCanvas makeFlexible() {
        FlexiblePolygonCanvas polygonCanvas = new FlexiblePolygonCanvas();
        polygonCanvas.width = this.width;
        polygonCanvas.height = this.height;
        polygonCanvas.left = this.left;
        polygonCanvas.top = this.top;
        polygonCanvas.polygons = new ArrayList<>( this.polygons.size()
                );

        polygonCanvas.shapes = new ArrayList<>();
        Logger.d("PolygonCanvas", "Shapes size is " + shapes.size());
        for(RegularShape shape : this.shapes) {
            polygonCanvas.shapes.add(shape.clone());
        }

        for (Polygon polygon : polygons) {
            polygonCanvas.polygons.add(polygon.makeFlexible());
        }

        polygonCanvas.boundedRect = new RectF(boundedRect);

        return polygonCanvas;
    }

    public ArrayList<RegularShape> getShapes() {
        return shapes;
    }

    public void removeShape(int index) {
        // Uses List.remove(int), which throws IndexOutOfBoundsException when the index is outside
        // the list.
        this.shapes.remove(index);
    }

    public int getShapeIndex(RegularShape hitShape) {
        // Matches through equals and returns -1 when the shape is not in the list.
        return this.shapes.indexOf(hitShape);
    }
}
