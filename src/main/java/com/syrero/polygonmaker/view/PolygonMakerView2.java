/*
 * Shows a polygon canvas fitted into the view's padded area over a grid, and lets the user split
 * its polygons, move shared vertices and edit overlaid regular shapes. onSizeChanged must run
 * after setPolyCanvas: it builds resizedPolyCanvas, which every draw, touch and edit then reads,
 * and flexify rebuilds the point editor each time that canvas is replaced. onTouchEvent feeds the
 * gesture, scale and rotation detectors first, then runs a mode-driven state machine: a tap, long
 * press, swipe or hand-drawn line creates a split line (refLine) inside one polygon, which one
 * finger slides, two fingers turn about its centre, or an end circle turns about the other end.
 * split() animates that line and cuts the polygon. Snapshots pushed on backStack before vertex
 * moves, splits, shape selections and shape additions back undo. PolygonMakerListener hears when a
 * split starts, its validity, its completion and shape selection.
 */
package com.syrero.polygonmaker.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.RotationGestureDetector2;
import com.syrero.polygonmaker.model.FlexiblePolygonCanvas;
import com.syrero.polygonmaker.model.LineSegment;
import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.PolygonCanvasPointEditor;
import com.syrero.polygonmaker.model.SplitNotPossibleException;
import com.syrero.polygonmaker.model.shape.Circle;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularShape;
import com.syrero.polygonmaker.model.shape.RegularStar;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Acts as its own scale and rotation listener; both only change the selected shape while in
 * MODE_SHAPE_EDIT.
 */
public class PolygonMakerView2 extends View implements ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector2.RotationListener {

    private static final String TAG = PolygonMakerView2.class.getSimpleName();
    private static final int MIN_DIVISION_SIZE = 40;
    private static final float MAX_LINE_WIDTH = 20f;

    /**
     * Half the system touch slop, set in init. A drawn line or a swipe counts only after the
     * finger moves farther than this.
     */
    private int mSlop;
    private static final int INVALID_POINTER_ID = -1;


    /**
     * Pointer ids for two-finger rotation. The first is recorded on ACTION_DOWN inside the canvas,
     * the second on ACTION_POINTER_DOWN. ROTATE does nothing unless both are set.
     */
    private int rotPtrID1 = INVALID_POINTER_ID, rotPtrID2 = INVALID_POINTER_ID;
    /**
     * 20dp margin kept around the fitted canvas; it also caps the largest line width in
     * onSizeChanged.
     */
    private float defaultPadding;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint polygonLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineEndsCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineEndsCircleBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Two entries, {min, max}, built in onSizeChanged. setLineWidth reads it, so that method needs
     * a completed layout first.
     */
    private float[] lineWidthRange;
    /**
     * Stays -1 until onSizeChanged sets it to 2.
     */
    private float lineWidth = -1;
    private int lineColor;


    private int mGridRows;
    private int mGridColumns;
    GestureDetector mGestureDetector = null;
    ScaleGestureDetector scaleGestureDetector = null;
    RotationGestureDetector2 rotationGestureDetector = null;

    /**
     * The canvas as passed to setPolyCanvas. resizedPolyCanvas is the one fitted into mRectToFit,
     * and all drawing, touches and edits act on it.
     */
    private PolygonCanvas originalPolyCanvas = null;
    private RectF mRectToFit;
    private PolygonCanvas resizedPolyCanvas;

    /**
     * 20dp. It is the hit radius for split-line ends and movable points, and the drawing radius of
     * their halos.
     */
    private float lineEndCircleRadius;

    /**
     * 16dp, set in onSizeChanged.
     */
    private float minSize;            /** Size of one grid cell. */

    /**
     * Canvas clones pushed before an edit; undo pops the newest one back into place.
     */
    private Stack<PolygonCanvas> backStack = new Stack<>();

    /**
     * NONE is idle. SLIDE moves an existing split line with one finger. ROTATE turns it with two
     * fingers about its centre. DRAG turns it about its far end while an end circle is dragged.
     * MOVE_POINT moves a vertex group. MODE_SHAPE_EDIT hands touches to the gesture detectors for
     * the selected shape.
     */
    private enum MODE {
        NONE,
        SLIDE,
        ROTATE,
        DRAG,
        MOVE_POINT,
        MODE_SHAPE_EDIT
    }

    ;
    private MODE mode = MODE.NONE;
    /**
     * refLine is the proposed split and refPoly the polygon it lies in. refPoint is the anchor the
     * line is rebuilt through: its centre in SLIDE and ROTATE, and its opposite end in DRAG.
     */
    private LineSegment refLine = null;
    private Polygon refPoly = null;
    private Point refPoint = null;

    /**
     * refAngle is the committed angle of refLine in degrees. rotationAngle holds the angle reached
     * during ROTATE or DRAG and is copied into refAngle when the finger lifts.
     */
    private float refAngle = 0.0f;
    /**
     * Base point for move deltas. It starts at ACTION_DOWN and is advanced by SLIDE, vertex moves
     * and swipe moves.
     */
    private Point mLastTouchDownPoint = null;
    private float rotationAngle = 0;
    private Paint splitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ends of a line drawn by hand in NONE mode. Its midpoint and angle seed the split line on
     * ACTION_UP.
     */
    private Point mStartPoint = null;
    private Point mEndPoint = null;
    private boolean mEnableTouches = true;
    /**
     * While the split animation runs, onDraw grows the line from its centre by mSplitRatio, which
     * goes from 0 to 1.
     */
    private boolean mSplitAnimationInProgress;
    private float mSplitRatio;
    private PolygonCanvasPointEditor mPolygonCanvasPointEditor;
    /**
     * Positions of the first (S) and second (F) finger when the second finger went down. They are
     * the baseline direction for ROTATE.
     */
    private float rotSX;
    private float rotSY;
    private float rotFX;
    private float rotFY;
    private Point mMovablePoint;
    /**
     * Equal to lineEndCircleRadius after init. A split line's centre must be at least this far
     * from every edge of its polygon, and its length must exceed twice this.
     */
    private float mPerpendicularThresholdInPoly = 0;
    /**
     * Colour of the split line and of the outline of the selected shape.
     */
    private int splitColor = Color.parseColor("#a0C35466");
    private int whiteColor = Color.parseColor("#ffffff");
    /**
     * True between onScaleBegin and onScaleEnd. While it is set, scrolling does not move the
     * selected shape.
     */
    private boolean shapeScalingInProgress;
    private RegularShape hitShape;
    /**
     * Index of hitShape in the canvas, recorded at selection and used by removeSelectedShape.
     * reset sets it to -1.
     */
    private int shapeIndex;
    private PolygonMakerListener polygonMakerListener;

    public PolygonMakerView2(Context context) {
        super(context);
        init(context);
    }

    public PolygonMakerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PolygonMakerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Clamps the value into lineWidthRange. Example: with range {12, 60}, 5 becomes 12 and 80
     * becomes 60. It also thickens grid lines to 2, although onSizeChanged sets them back to 1.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        if (lineWidth < lineWidthRange[0]) {
            this.lineWidth = lineWidthRange[0];
        }
        if (lineWidth > lineWidthRange[1]) {
            this.lineWidth = lineWidthRange[1];
        }
        polygonLinePaint.setStrokeWidth(this.lineWidth);
        gridLinesPaint.setStrokeWidth(2f);
        invalidate();
    }

    public float[] getLineWidthRange() {
        return lineWidthRange;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
        polygonLinePaint.setColor(lineColor);
        invalidate();
    }


    /**
     * Clears only gesture and selection state. The canvas and backStack are left as they are.
     */
    private void reset() {
        mode = MODE.NONE;

        mStartPoint = null;
        mEndPoint = null;

        refLine = null;
        refPoint = null;
        refAngle = 0;
        mLastTouchDownPoint = null;
        rotationAngle = 0;
        refPoly = null;
        hitShape = null;
        shapeIndex = -1;

        invalidate();
    }

    /**
     * Shared by all three constructors. Paint widths set here still see lineWidth at -1;
     * onSizeChanged sets the real widths.
     */
    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Integer division, so an odd slop rounds down.
        mSlop = vc.getScaledTouchSlop() / 2;

        backgroundPaint.setColor(Color.parseColor("#4A4A4A"));
        // Renders the whole view through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, backgroundPaint);

        lineColor = whiteColor;
        polygonLinePaint.setColor(lineColor);
        polygonLinePaint.setStrokeWidth(lineWidth);
        polygonLinePaint.setStyle(Paint.Style.STROKE);
        polygonLinePaint.setStrokeCap(Paint.Cap.ROUND);
        polygonLinePaint.setStrokeJoin(Paint.Join.ROUND);

        shapePaint.setColor(Color.parseColor("#4A4A4A"));
        shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);


        splitLinePaint.setColor(splitColor);
        splitLinePaint.setStrokeWidth(lineWidth);
        splitLinePaint.setStyle(Paint.Style.STROKE);
        splitLinePaint.setStrokeJoin(Paint.Join.MITER);

        lineEndsCircleBlurPaint.setColor(Color.parseColor("#40C35466"));
        lineEndsCircleBlurPaint.setStyle(Paint.Style.FILL);
        lineEndsCircleBlurPaint.setStrokeWidth(lineWidth);

        lineEndsCircleFillPaint.setColor(Color.parseColor("#C35466"));
        lineEndsCircleFillPaint.setStyle(Paint.Style.FILL);
        lineEndsCircleFillPaint.setStrokeCap(Paint.Cap.ROUND);
        lineEndsCircleFillPaint.setStrokeJoin(Paint.Join.MITER);

        defaultPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        lineEndCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        gridLinesPaint.setStrokeWidth(1);
        gridLinesPaint.setStyle(Paint.Style.STROKE);
        gridLinesPaint.setColor(Color.parseColor("#333333"));

        // Ties the split validation distance to the handle radius, so a valid line's ends never
        // overlap the polygon's edges.
        mPerpendicularThresholdInPoly = lineEndCircleRadius;

        mGestureDetector = new GestureDetector(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        rotationGestureDetector = new RotationGestureDetector2(this);
    }

    /**
     * Only stored here. onSizeChanged reads it and throws if none has been set by the time the
     * view is sized.
     */
    public void setPolyCanvas(PolygonCanvas polyCanvas) {
        originalPolyCanvas = polyCanvas;
        requestLayout();
    }


    /**
     * Fits the canvas's aspect ratio inside the padded area and centres it. Example: w 1080, h
     * 1920, padding 60 gives 960x1800 available. A 400x300 canvas fills the width: 960 by
     * 960*300/400 = 720. It is centred at (540, 960), so mRectToFit is (60, 600, 1020, 1320),
     * maxLineWidth is min(60, 72) = 60, and at density 3 the grid has 720/48 = 15 rows and 960/48
     * = 20 columns.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d(TAG, "onSizeChanged started");
        // The cast binds before the multiply, so the padding is truncated and then doubled.
        int availableWidth = w - (int) defaultPadding * 2;
        int availableHeight = h - (int) defaultPadding * 2;

        // The padded area is in the view's own coordinates, where it is drawn and touched.
        float startX = defaultPadding;
        float startY = defaultPadding;
        float endX = 0;
        float endY = 0;
        float finalWidth = 0;
        float finalHeight = 0;

        if (null == originalPolyCanvas) {
            throw new IllegalArgumentException("A polygon canvas needs to be set");
        }

        float aspectWidth = originalPolyCanvas.getWidth();
        float aspectHeight = originalPolyCanvas.getHeight();

        // Fills along the canvas's longer side first. The two checks below redo the fit from the
        // other side if that overflows. Example: 960x500 available with a 400x300 canvas gives
        // height 720 > 500, so height becomes 500 and width 500*400/300 ≈ 667.
        if (aspectWidth > aspectHeight) {
            finalWidth = availableWidth;
            finalHeight = (availableWidth * aspectHeight) / aspectWidth;
        } else {
            finalHeight = availableHeight;
            finalWidth = (availableHeight * aspectWidth) / aspectHeight;
        }

        if (finalHeight > availableHeight) {
            finalHeight = availableHeight;
            finalWidth = (availableHeight * aspectWidth) / aspectHeight;
        }

        if (finalWidth > availableWidth) {
            finalWidth = availableWidth;
            finalHeight = (availableWidth * aspectHeight) / aspectWidth;
        }

        // The centre of the whole padded area, so the fitted rect is centred in both directions.
        endX = startX + availableWidth;
        endY = startY + availableHeight;

        float centerX = (startX + endX) / 2;
        float centerY = (startY + endY) / 2;

        float finalStartX = centerX - finalWidth / 2;
        float finalStartY = centerY - finalHeight / 2;

        // Capped by the padding and by a tenth of the fitted rect's shorter side; the minimum is a
        // fifth of that.
        float maxLineWidth = Math.min(defaultPadding, Math.min(finalWidth, finalHeight) / 10f);

        lineWidthRange = new float[]{maxLineWidth / 5, maxLineWidth};

        // Every resize puts the line width back to 2, whatever setLineWidth chose before.
        lineWidth = 2;

        polygonLinePaint.setStrokeWidth(lineWidth);
        splitLinePaint.setStrokeWidth(lineWidth);
        gridLinesPaint.setStrokeWidth(1);
        // Rounds, then uses integer division. Example: maxLineWidth 60 gives round(12) / 2 = 6.
        lineEndsCircleBlurPaint.setStrokeWidth(Math.round(maxLineWidth / 5) / 2);

        mRectToFit = new RectF(finalStartX, finalStartY, finalStartX + finalWidth, finalStartY + finalHeight);
        // From here on the view works only on this fitted canvas.
        resizedPolyCanvas = originalPolyCanvas.normalize(mRectToFit);

        minSize = 16 * getResources().getDisplayMetrics().density;

        float rows = resizedPolyCanvas.getHeight() / minSize;
        mGridRows = (int) rows;

        float cols = resizedPolyCanvas.getWidth() / minSize;
        mGridColumns = (int) cols;

        // Runs last, so the point editor is built over the canvas that will be drawn.
        flexify();
        Logger.d(TAG, "onSizeChanged finished");
    }


    /**
     * Draws in layers: background, grid, polygon outlines, canvas border, split line or point
     * hints, then shapes clipped to the bounded rect. Later layers cover earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        RectF canvasRect = resizedPolyCanvas.getEnclosingRect();

        canvas.drawRect(canvasRect, backgroundPaint);
        // The shape loop at the end leaves this paint in either colour, so each frame starts it
        // white again.
        polygonLinePaint.setColor(whiteColor);

        // Counting starts at 1, so the first line is one cell in from the edge. Example: width 960
        // and cell 48 give 20 lines, the last on the right border.
        mGridColumns = (int) (canvasRect.width() / minSize);
        for (int i = 1; i <= mGridColumns; i++) {
            float x = canvasRect.left + i * minSize;
            float sY = canvasRect.top;
            float eY = canvasRect.bottom;
            canvas.drawLine(x, sY, x, eY, gridLinesPaint);
        }

        mGridRows = (int) (canvasRect.height() / minSize);
        for (int i = 1; i <= mGridRows; i++) {
            float y = canvasRect.top + i * minSize;
            float sX = canvasRect.left;
            float eX = canvasRect.right;
            canvas.drawLine(sX, y, eX, y, gridLinesPaint);
        }

        /**
         * Drawing the polygons
         */
        for (Polygon poly : resizedPolyCanvas.getPolygons()) {
            // Each outline runs from the starting point through every segment's end, then closes
            // back to the start.
            Path path = new Path();
            path.moveTo(poly.getStartingPoint().getX(), poly.getStartingPoint().getY());

            for (LineSegment l : poly.getLineSegments()) {
                path.lineTo(l.getEnd().getX(), l.getEnd().getY());
            }
            path.close();
            canvas.drawPath(path, polygonLinePaint);
        }

        // MITER gives the border square corners. The join is then left as BEVEL, so polygon
        // outlines on later frames use BEVEL too.
        polygonLinePaint.setStrokeJoin(Paint.Join.MITER);
        canvas.drawRect(canvasRect, polygonLinePaint);
        polygonLinePaint.setStrokeJoin(Paint.Join.BEVEL);
        if (refLine != null) {
            // The line is clipped to refPoly's outline, so only the part inside the polygon shows.
            // This relies on refPoly being set whenever refLine is.
            Path path = refPoly.getPolygonPath();

            if (!mSplitAnimationInProgress) {
                canvas.save();
                canvas.clipPath(path);
                canvas.drawLine(refLine.getStart().getX(), refLine.getStart().getY(), refLine.getEnd().getX(), refLine.getEnd().getY(), splitLinePaint);
                canvas.restore();

                /**
                 * Translucent circles at the line ends
                 */
                canvas.drawCircle(refLine.getStart().getX(), refLine.getStart().getY(), lineEndCircleRadius, lineEndsCircleBlurPaint);
                canvas.drawCircle(refLine.getEnd().getX(), refLine.getEnd().getY(), lineEndCircleRadius, lineEndsCircleBlurPaint);

            } else {
                //in animation
                canvas.save();
                canvas.clipPath(path);
                Point center = refLine.center();
                Point start = refLine.getStart();
                Point end = refLine.getEnd();

                // Each end sits at centre + ratio * (end - centre), so the line grows out from its
                // middle. Example: start (0,0), end (100,0), ratio 0.5 gives a line from 25 to 75.
                float sX = center.getX() - (mSplitRatio * (center.getX() - start.getX()));
                float sY = center.getY() - (mSplitRatio * (center.getY() - start.getY()));
                float eX = center.getX() + (mSplitRatio * (end.getX() - center.getX()));
                float eY = center.getY() + (mSplitRatio * (end.getY() - center.getY()));
                LineSegment lineSeg = new LineSegment(new Point(sX, sY), new Point(eX, eY));
                canvas.drawLine(lineSeg.getStart().getX(), lineSeg.getStart().getY(), lineSeg.getEnd().getX(), lineSeg.getEnd().getY(), splitLinePaint);
                canvas.restore();
            }
        } else if (mode == MODE.NONE) {
            // While a line is being drawn by hand, only that line shows. Otherwise a small dot
            // marks each movable vertex group.
            if (mStartPoint != null && mEndPoint != null) {
                canvas.drawLine(mStartPoint.getX(), mStartPoint.getY(), mEndPoint.getX(), mEndPoint.getY(), splitLinePaint);
            } else {
                for (PolygonCanvasPointEditor.PointGroup pGroup : mPolygonCanvasPointEditor.getAllPointGroups()) {
                    canvas.drawCircle(pGroup.center.getX(), pGroup.center.getY(), lineEndCircleRadius / 3, lineEndsCircleFillPaint);
                }
            }

        } else if (mode == MODE.MOVE_POINT) {
            canvas.drawCircle(mMovablePoint.getX(), mMovablePoint.getY(), lineEndCircleRadius, lineEndsCircleBlurPaint);
        }

        canvas.save();

        // Each shape is filled with the background colour, which hides grid and polygon lines
        // under it, then outlined. The selected shape is outlined in splitColor.
        canvas.clipRect(resizedPolyCanvas.getBoundedRect());
        for (RegularShape shape : resizedPolyCanvas.getShapes()) {
            shape.draw(canvas, shapePaint);
            if (mode == MODE.MODE_SHAPE_EDIT && hitShape == shape) {
                polygonLinePaint.setColor(splitColor);
                shape.draw(canvas, polygonLinePaint);
            } else {
                polygonLinePaint.setColor(whiteColor);
                shape.draw(canvas, polygonLinePaint);
            }
        }
        canvas.restore();

    }

    /**
     * Receives every event before onTouchEvent's own switch. So the ACTION_DOWN that selects a
     * shape is not also handled by that switch, which returns early once the mode is
     * MODE_SHAPE_EDIT.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Once a shape is selected, later touches do not re-run the hit test.
            if (mode == MODE.MODE_SHAPE_EDIT)
                return true;

            final int pointerIndex = MotionEventCompat.getActionIndex(e);
            final float x = MotionEventCompat.getX(e, pointerIndex);
            final float y = MotionEventCompat.getY(e, pointerIndex);
            Point point = new Point(x, y);

            ArrayList<RegularShape> shapes = resizedPolyCanvas.getShapes();
            // Searches from the last shape down, so where shapes overlap the one drawn on top
            // wins. The snapshot pushed on a hit is what cancelShapeSelection and
            // removeSelectedShape pop. The listener is called without a null check, so it must be
            // set before any shape is tapped.
            for (int i = shapes.size() - 1; i >= 0; i--) {
                RegularShape shape = shapes.get(i);
                if (shape.containsPoint(point)) {
                    hitShape = shape;
                    shapeIndex = resizedPolyCanvas.getShapeIndex(hitShape);
                    mode = MODE.MODE_SHAPE_EDIT;
                    Logger.d(TAG, "In Shape edit mode");
                    backStack.push(resizedPolyCanvas.clone());
                    invalidate();
                    polygonMakerListener.onShapeSelected(PolygonMakerView2.this);
                    break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Builds a split line at 90 degrees through the touch-down point, in the first polygon
            // that contains it. If that line fails validation, reset drops refPoly again.
            if (mode == MODE.NONE) {
                Point point = mLastTouchDownPoint;

                for (Polygon poly : resizedPolyCanvas.getPolygons()) {
                    if (poly.containsPoint(point)) {
                        LineSegment line = poly.buildLineWithInPolygon(point, 90);
                        refPoly = poly;
                        if (doValidations(line)) {
                            refLine = line;
                            refAngle = 90;
                            refPoint = refLine.center();
                        }
                        break;
                    }
                }

                if (refLine != null) {
                    mode = MODE.SLIDE;

                    if (polygonMakerListener != null) {
                        polygonMakerListener.onSplitStart(PolygonMakerView2.this);
                    }
                    invalidate();
                } else {
                    reset();
                }
            } else if (mode == MODE.MODE_SHAPE_EDIT) {
                polygonMakerListener.onShapeLongClicked();
            }
        }

        /**
         * Same as the long press, but at angle 0. Returns true only when a line was created.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mode == MODE.NONE) {
                Point point = mLastTouchDownPoint;

                for (Polygon poly : resizedPolyCanvas.getPolygons()) {
                    if (poly.containsPoint(point)) {
                        LineSegment line = poly.buildLineWithInPolygon(point, 0);
                        refPoly = poly;
                        if (doValidations(line)) {
                            refLine = line;
                            refAngle = 0;
                            refPoint = refLine.center();
                        }
                        break;
                    }
                }

                if (refLine != null) {
                    mode = MODE.SLIDE;
                    if (polygonMakerListener != null) {
                        polygonMakerListener.onSplitStart(PolygonMakerView2.this);
                    }
                    invalidate();
                    return true;
                } else {
                    reset();
                }
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mode == MODE.MODE_SHAPE_EDIT) {
                if (!shapeScalingInProgress) {
                    // The detector's distance is the previous position minus the current one,
                    // hence the negation. Example: a finger moving 10px right gives distanceX -10,
                    // which moves the shape +10.
                    hitShape.offsetInPlace(-distanceX, -distanceY);
                    invalidate();
                }
            }
            return true;
        }


    }

    private boolean doValidations(LineSegment line) {
        // The null check comes first, so both validators always get a line.
        return line != null && validateLineDistanceFromPolygon(line) && validateLineLength(line);
    }

    /**
     * Rejects a line whose centre lies closer than the threshold to any edge of refPoly. refPoly
     * must already hold the polygon being split.
     */
    private boolean validateLineDistanceFromPolygon(LineSegment line) {
        Point center = line.center();
        for (LineSegment polyLine : refPoly.getLineSegments()) {
            double dist = polyLine.distanceFromPoint(center);
            if (dist < mPerpendicularThresholdInPoly) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: a 20dp threshold at density 3 is 60px, so the line must be longer than 120px.
     */
    private boolean validateLineLength(LineSegment line) {
        return line.length() > mPerpendicularThresholdInPoly * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the view falls back to View's default handling and none of the gestures
        // below run.
        if (!mEnableTouches) {
            return super.onTouchEvent(event);
        } else {
            // All three detectors see every event, whatever the mode, before the switch below.
            mGestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
            rotationGestureDetector.onTouch(event);
            final int action = MotionEventCompat.getActionMasked(event);
            final int actionIndex = MotionEventCompat.getActionIndex(event);
            boolean invalidate = true;
            final float x = MotionEventCompat.getX(event, actionIndex);
            final float y = MotionEventCompat.getY(event, actionIndex);
            final Point point = new Point(x, y);

            // In shape edit mode the detectors alone drive the shape.
            if (mode == MODE.MODE_SHAPE_EDIT) {
                return true;

            }

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Tapping a vertex group starts a move only from idle. The snapshot is pushed
                    // first, so undo can revert the move.
                    Point movablePoint = mPolygonCanvasPointEditor.getTappedPoint(point, lineEndCircleRadius);
                    mLastTouchDownPoint = point;

                    if (movablePoint != null && mode == MODE.NONE) {
                        mode = MODE.MOVE_POINT;
                        mMovablePoint = movablePoint;
                        backStack.push(resizedPolyCanvas.clone());
                        break;
                    }

                    // The end check comes second, so it wins when both ends are within reach. The
                    // anchor becomes the opposite end, and DRAG turns the line about it.
                    if (refLine != null) {
                        double distance = Math.sqrt(Math.pow(refLine.getStart().getX() - point.getX(), 2) + Math.pow(refLine.getStart().getY() - point.getY(), 2));
                        if (distance < lineEndCircleRadius) {
                            mode = MODE.DRAG;
                            refPoint = refLine.getEnd();
                        }

                        distance = Math.sqrt(Math.pow(refLine.getEnd().getX() - point.getX(), 2) + Math.pow(refLine.getEnd().getY() - point.getY(), 2));
                        if (distance < lineEndCircleRadius) {
                            mode = MODE.DRAG;
                            refPoint = refLine.getStart();
                        }
                        // A drag starts from the line's angle, so lifting without a valid drag
                        // keeps that angle.
                        rotationAngle = refAngle;
                    } else {

                        // Outside the canvas rect nothing is recorded, so neither a drawn line nor
                        // the first rotation pointer starts.
                        if (resizedPolyCanvas.getEnclosingRect().contains(point.getX(), point.getY())) {
                            if (mode == MODE.NONE) {
                                mStartPoint = point;
                            }

                            if (mStartPoint != null) {
                                rotPtrID1 = event.getPointerId(event.getActionIndex());
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mode == MODE.MOVE_POINT) {
                        // The point returned by movePoint, not the raw touch, becomes the base for
                        // the next delta.
                        float deltaX = point.getX() - mLastTouchDownPoint.getX();
                        float deltaY = point.getY() - mLastTouchDownPoint.getY();
                        mMovablePoint = mPolygonCanvasPointEditor.movePoint(mMovablePoint, deltaX, deltaY);
                        mLastTouchDownPoint = mMovablePoint;
                        break;
                    }
                    // Drawing by hand. Once the finger is farther than mSlop from the start, the
                    // end follows it, and the break skips the slide and swipe logic below.
                    if (mode == MODE.NONE && refLine == null && mStartPoint != null) {
                        double dist = (distanceBetweenPoints(point.getX(), point.getY(), mStartPoint.getX(), mStartPoint.getY()));
                        if (dist > mSlop) {
                            mEndPoint = point;
                            float deltaY, deltaX;
                            // The vector is flipped so it always points up the screen, keeping
                            // deltaY ≤ 0. atan2 then falls in [-180, 0], and negating it gives one
                            // angle in [0, 180] whichever way the line was drawn. Example: start
                            // (0,100) and end (100,0) give atan2(-100, 100) = -45, so 45. Start
                            // (0,100) and end (100,200) give atan2(-100, -100) = -135, so 135.
                            if (mEndPoint.getY() > mStartPoint.getY()) {
                                deltaY = mStartPoint.getY() - mEndPoint.getY();
                                deltaX = mStartPoint.getX() - mEndPoint.getX();
                            } else {
                                deltaY = mEndPoint.getY() - mStartPoint.getY();
                                deltaX = mEndPoint.getX() - mStartPoint.getX();
                            }
                            refAngle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
                            if (refAngle < 0) {
                                refAngle = -refAngle;
                            }
                            break;
                        }
                    }
                    if (mLastTouchDownPoint != null) {
                        Point touchDownPoint = mLastTouchDownPoint;
                        float deltaX = point.getX() - touchDownPoint.getX();
                        float deltaY = point.getY() - touchDownPoint.getY();

                        // An anchor means a split line exists. Its first move promotes NONE to
                        // SLIDE.
                        if (refPoint != null) {
                            double distance = distanceBetweenPoints(point.getX(), point.getY(), touchDownPoint.getX(), touchDownPoint.getY());
                            if (distance < lineWidth) {
                            }
                            Point newReferencePoint = new Point(refPoint.getX() + deltaX, refPoint.getY() + deltaY);
                            if (mode == MODE.NONE) {
                                mode = MODE.SLIDE;
                            }

                            if (mode == MODE.SLIDE) {
                                // The anchor shifts by the finger's delta. The line is rebuilt
                                // only if the new anchor stays inside refPoly and the result
                                // passes validation; otherwise it stays put. The base still
                                // advances, so movement beyond the limit is lost.
                                if (refPoly != null && refPoly.containsPoint(newReferencePoint)) {

                                    LineSegment line = refPoly.buildLineWithInPolygon(newReferencePoint, refAngle);
                                    if (doValidations(line)) {
                                        refLine = line;
                                        refPoint = refLine.center();
                                    }
                                }
                                mLastTouchDownPoint = point;
                                break;
                            } else if (mode == MODE.ROTATE) {
                                // Needs both finger ids. Without them, a second finger that landed
                                // with no first id recorded does not rotate.
                                if (rotPtrID1 == INVALID_POINTER_ID || rotPtrID2 == INVALID_POINTER_ID) {
                                    break;
                                }
                                float nsx = event.getX(event.findPointerIndex(rotPtrID1));
                                float nsy = event.getY(event.findPointerIndex(rotPtrID1));
                                float nfx, nfy;

                                nfx = event.getX(event.findPointerIndex(rotPtrID2));
                                nfy = event.getY(event.findPointerIndex(rotPtrID2));
                                // The baseline from POINTER_DOWN is fixed and refAngle is
                                // unchanged until a finger lifts. So this is the total turn since
                                // the second finger went down, not a per-event step.
                                float angle = angleBetweenLines(rotFX, rotFY, rotSX, rotSY, nfx, nfy, nsx, nsy);

                                // Wrapped into [0, 360). Example: 350 + 20 = 370 becomes 10, and
                                // 10 - 30 = -20 becomes 340.
                                float newAngle = refAngle + angle;
                                if (newAngle < 0) {
                                    newAngle += 360;
                                }
                                newAngle = newAngle % 360;
                                if (newAngle != rotationAngle) {
                                    rotationAngle = Math.round(newAngle);
                                    /**
                                     * rotate canvas with angle
                                     */
                                    LineSegment line = refPoly.buildLineWithInPolygon(refPoint, rotationAngle);
                                    if (line != null) {
                                        refLine = line;
                                    }
                                } else {
                                    invalidate = false;
                                }
                            } else if (mode == MODE.DRAG) {
                                // mLastTouchDownPoint is not advanced in DRAG. So this is the
                                // angle from anchor→touch-down to anchor→current, added to the
                                // unchanged refAngle.
                                float angle = angleBetweenLines(refPoint.getX(), refPoint.getY(), touchDownPoint.getX(), touchDownPoint.getY(), refPoint.getX(), refPoint.getY(), point.getX(), point.getY());
                                float newAngle = refAngle + angle;
                                if (newAngle < 0) {
                                    newAngle += 360;
                                }
                                newAngle = newAngle % 360;
                                if (newAngle != rotationAngle) {
                                    /**
                                     * Drag canvas with angle
                                     */
                                    LineSegment line = refPoly.buildLineWithInPolygon(refPoint, newAngle);
                                    // Invalid lines are skipped and rotationAngle is left as it
                                    // was. ACTION_UP therefore commits the last valid angle.
                                    if (doValidations(line)) {
                                        refLine = line;
                                        rotationAngle = Math.round(newAngle);
                                    }
                                } else {
                                    invalidate = false;
                                }
                            }
                            break;
                        }

                        // Reached when there is no anchor. A single move step longer than mSlop
                        // picks an angle: mostly horizontal gives 90, mostly vertical gives 0. A
                        // step at exactly 45 degrees picks neither.
                        float correctAngleDegree = -1f;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (Math.abs(deltaX) > mSlop) {// TODO: Using a constant distance may not be correct always
                                correctAngleDegree = 90f;
                            }
                        }

                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (Math.abs(deltaY) > mSlop) {// TODO: Using a constant distance may not be correct always
                                correctAngleDegree = 0f;
                            }
                        }

                        // The line is made in the first polygon under the finger without
                        // validation. Mode stays as it was, and the next move promotes NONE to
                        // SLIDE because refPoint is now set.
                        if (correctAngleDegree != -1) {
                            boolean lineSelected = false;
                            for (Polygon poly : resizedPolyCanvas.getPolygons()) {
                                if (poly.containsPoint(point)) {
                                    lineSelected = true;
                                    refAngle = correctAngleDegree;
                                    LineSegment line = poly.buildLineWithInPolygon(point, refAngle);
                                    if (line != null) {
                                        refLine = line;
                                        refPoint = refLine.center();
                                    }
                                    refPoly = poly;
                                    break;
                                }
                            }
                            if (!lineSelected) {
                                refLine = null;
                            }
                            if (lineSelected) {
                                if (polygonMakerListener != null) {
                                    polygonMakerListener.onSplitStart(PolygonMakerView2.this);
                                }
                            }
                        }
                        mLastTouchDownPoint = point;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Lets the editor check the finished vertex move, then returns to idle.
                    if (mode == MODE.MOVE_POINT) {
                        mPolygonCanvasPointEditor.validateMove();
                        mMovablePoint = null;
                        mode = MODE.NONE;
                        break;
                    } else if (mode == MODE.DRAG) {
                        // Commits the angle reached by the drag.
                        mode = MODE.SLIDE;
                        refAngle = rotationAngle;
                        rotationAngle = 0;
                    } else if (mode == MODE.NONE && mStartPoint != null && mEndPoint != null) {
                        // The split goes through the midpoint of the drawn line at the drawn
                        // angle, in the first polygon containing that midpoint. An invalid line
                        // resets everything.
                        Point midWayPoint = new Point();
                        midWayPoint.setX((mStartPoint.getX() + mEndPoint.getX()) / 2);
                        midWayPoint.setY((mStartPoint.getY() + mEndPoint.getY()) / 2);

                        for (Polygon poly : resizedPolyCanvas.getPolygons()) {
                            if (poly.containsPoint(midWayPoint)) {
                                LineSegment line = poly.buildLineWithInPolygon(midWayPoint, refAngle);
                                refPoly = poly;
                                if (doValidations(line)) {
                                    refLine = line;
                                    refPoint = refLine.center();
                                    if (polygonMakerListener != null) {
                                        polygonMakerListener.onSplitStart(PolygonMakerView2.this);
                                    }
                                } else {
                                    reset();
                                }
                                break;
                            }
                        }
                    }
                    validateSplitAndNotify();
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Extra fingers are ignored while a vertex is being moved.
                    if (mode == MODE.MOVE_POINT) {
                        break;
                    }
                    // A second finger turns a sliding line into a rotation. The anchor moves to
                    // the centre, so the turn happens about the middle.
                    if (mode == MODE.SLIDE) {
                        mode = MODE.ROTATE;
                    }
                    if (refLine != null) {
                        refPoint = refLine.center();
                    }
                    rotPtrID2 = event.getPointerId(event.getActionIndex());
                    // A turn starts from the current angle, so lifting without one keeps it.
                    rotationAngle = refAngle;
                    // No first finger was recorded when the touch began outside the canvas.
                    if (rotPtrID1 == INVALID_POINTER_ID) {
                        break;
                    }

                    // The finger positions at this moment become the baseline direction for
                    // ROTATE.
                    rotSX = event.getX(event.findPointerIndex(rotPtrID1));
                    rotSY = event.getY(event.findPointerIndex(rotPtrID1));

                    rotFX = event.getX(event.findPointerIndex(rotPtrID2));
                    rotFY = event.getY(event.findPointerIndex(rotPtrID2));
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    if (mode == MODE.MOVE_POINT) {
                        break;
                    }
                    // Lifting one of two fingers commits the rotation and goes back to sliding.
                    if (mode == MODE.ROTATE) {
                        mode = MODE.SLIDE;
                    }
                    refAngle = rotationAngle;
                    rotationAngle = 0;
                    validateSplitAndNotify();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (mode != MODE.MOVE_POINT) {
                        validateSplitAndNotify();
                    } else {
                        // A cancelled point move ends as on ACTION_UP.
                        mPolygonCanvasPointEditor.validateMove();
                        mMovablePoint = null;
                        mode = MODE.NONE;
                    }
                    break;
                }

            }

            // Skipped only when a rotate or drag step left the angle unchanged.
            if (invalidate) {
                invalidate();
            }
        }
        return true;
    }

    private void validateSplitAndNotify() {
        // Reports only when there is a line, its polygon and a listener.
        if (refLine != null && refPoly != null && polygonMakerListener != null) {
            polygonMakerListener.onSplitValidStatus(PolygonMakerView2.this, validateSplit());
        }
    }


    /**
     * Returns the direction of (f - s) minus the direction of (nf - ns), in degrees, wrapped into
     * [-180, 180]. Example: 170 - (-170) = 340, which becomes -20.
     */
    private float angleBetweenLines(float fx, float fy, float sx, float sy, float nfx, float nfy, float nsx, float nsy) {
        float angle1 = (float) Math.atan2((fy - sy), (fx - sx));
        float angle2 = (float) Math.atan2((nfy - nsy), (nfx - nsx));

        float angle = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;


        return angle;
    }

    /**
     * The target rect keeps the original canvas's origin and scales its size. The current canvas
     * is resized into it, then fitted centred into mRectToFit. No field is assigned; the caller
     * passes the result to setResizedAspectRatio.
     */
    public PolygonCanvas resizePolyCanvasForAspectRatio(float scaleWidth, float scaleHeight) {
        RectF resizedRect = new RectF(originalPolyCanvas.getLeft(), originalPolyCanvas.getTop(),
                originalPolyCanvas.getLeft() + originalPolyCanvas.getWidth() * scaleWidth,
                originalPolyCanvas.getTop() + originalPolyCanvas.getHeight() * scaleHeight);

        PolygonCanvas resizedPolyCanvasNew = resizedPolyCanvas.resize(resizedRect);
        resizedPolyCanvasNew = resizedPolyCanvasNew.normalizeWithCenterAlign(mRectToFit);
        return resizedPolyCanvasNew;
    }

    /**
     * Empties backStack as it goes. Popping top-first reverses the order in newStack, and
     * setResizedAspectRatio reverses it again. Example: A, B, C with C on top becomes C', B', A'
     * with A' on top, then A', B', C' back with C' on top. The two calls belong together.
     */
    public Stack<PolygonCanvas> resizePolygonCanvasStack(float scaleWidth, float scaleHeight) {
        RectF resizedRect = new RectF(originalPolyCanvas.getLeft(), originalPolyCanvas.getTop(),
                originalPolyCanvas.getLeft() + originalPolyCanvas.getWidth() * scaleWidth,
                originalPolyCanvas.getTop() + originalPolyCanvas.getHeight() * scaleHeight);

        Stack<PolygonCanvas> newStack = new Stack<>();
        while (!backStack.isEmpty()) {
            PolygonCanvas poly = backStack.pop();
            poly = poly.resize(resizedRect);
            poly = poly.normalizeWithCenterAlign(mRectToFit);
            newStack.add(poly);
        }
        return newStack;
    }

    /**
     * flexify runs on the new canvas so the point editor matches what is drawn.
     */
    public void setResizedAspectRatio(PolygonCanvas canvas, Stack<PolygonCanvas> newStack) {
        Logger.d(TAG, "Aspect set!!");
        resizedPolyCanvas = canvas;
        flexify();
        backStack.clear();
        while (!newStack.isEmpty()) {
            backStack.push(newStack.pop());
        }
        invalidate();
    }

    private double distanceBetweenPoints(float fx, float fy, float sx, float sy) {
        return (Math.sqrt(Math.pow(fx - sx, 2) + Math.pow(fy - sy, 2)));
    }


    /**
     * Animates the split line and then splits the selected polygon along it.
     */
    public void split() throws SplitNotPossibleException {
        // Does nothing unless a polygon is selected. The declared exception is caught inside the
        // end listener, so it never leaves this method.
        if (refPoly != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // 150ms. Each update redraws with the line grown a little more from its centre.
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSplitRatio = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSplitAnimationInProgress = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSplitAnimationInProgress = false;
                    try {
                        // Snapshot first, so a failed split can be undone. undo then pops this
                        // same snapshot and restores the canvas as it was before the split.
                        backStack.push(resizedPolyCanvas.clone());

                        resizedPolyCanvas.splitPolygon(refPoly, refLine);
                        // Rebuilds the point editor for the new vertices, then clears the split
                        // line.
                        flexify();
                        reset();
                        polygonMakerListener.onSplitFinished(PolygonMakerView2.this);
                    } catch (SplitNotPossibleException e) {
                        Logger.e(TAG, "Split not possible", e);
                        undo();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Replaces the canvas with its flexible form and builds a fresh point editor over it. The cast
     * needs makeFlexible to return a FlexiblePolygonCanvas. Must follow every change of
     * resizedPolyCanvas, or vertex taps use stale points.
     */
    private void flexify() {
        resizedPolyCanvas = resizedPolyCanvas.makeFlexible();
        mPolygonCanvasPointEditor = new PolygonCanvasPointEditor((FlexiblePolygonCanvas) resizedPolyCanvas);
        mPolygonCanvasPointEditor.prepareMovablePoints();
    }

    public void setPolygonMakerListener(PolygonMakerListener polygonMakerListener) {
        this.polygonMakerListener = polygonMakerListener;
    }

    /**
     * The same two checks as doValidations without the null test, so refLine and refPoly must both
     * be set.
     */
    public boolean validateSplit() {
        return validateLineLength(refLine) && validateLineDistanceFromPolygon(refLine);
    }

    public void cancelSplit() {
        reset();
    }

    /**
     * Returns false and changes nothing when the stack is empty.
     */
    public boolean undo() {
        if (!backStack.isEmpty()) {
            resizedPolyCanvas = backStack.pop();
            flexify();
            invalidate();
            return true;
        }
        return false;
    }

    public PolygonCanvas getPolygonCanvas() {
        return resizedPolyCanvas;
    }

    public void enableTouchEvents(boolean enable) {
        mEnableTouches = enable;
    }

    /**
     * Returns the live stack, not a copy.
     */
    public Stack<PolygonCanvas> getBackstack() {
        return backStack;
    }

    public boolean isShapeSelectionMode() {
        return mode == MODE.MODE_SHAPE_EDIT;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Logger.d(TAG, "Scaling nowwww");
        // Scaling affects only a selected shape.
        if (mode == MODE.MODE_SHAPE_EDIT) {
            if (shapeScalingInProgress) {
                hitShape.scale(scaleFactor);
                invalidate();
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        shapeScalingInProgress = true;
        Logger.d(TAG, "Scaling started");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        shapeScalingInProgress = false;
        Logger.d(TAG, "Scaling ended");
    }

    @Override
    public void onRotate(float deltaAngle) {
        // Turns the selected shape by each step the rotation detector reports.
        if (mode == MODE.MODE_SHAPE_EDIT) {
            if (hitShape != null) {
                Logger.d(TAG, "Need to rotate by angle " + deltaAngle);
                hitShape.rotateBy(deltaAngle);
            }
        }
    }

    /**
     * The undo pops the snapshot pushed when the shape was selected, discarding its moves, scaling
     * and rotation.
     */
    public void cancelShapeSelection() {
        reset();
        undo();
    }

    /**
     * Keeps the edits. The snapshot from selection stays on the stack, so a later undo reverts
     * them.
     */
    public void validateShapeChanges() {
        reset();
    }

    public void removeSelectedShape() {
        // The undo restores the canvas from before the selection, then the shape is removed by the
        // index recorded then. reset comes last because it clears shapeIndex to -1.
        undo();
        resizedPolyCanvas.removeShape(shapeIndex);
        reset();
    }

    public void addRegularPolygon(RegularPolygon regularPolygon) {
        Logger.d(TAG, "Size of the back stack is " + backStack.size());
        // Each add pushes a snapshot first, so undo removes the new shape.
        backStack.push(resizedPolyCanvas.clone());
        resizedPolyCanvas.addRegularPolygon(regularPolygon);
        invalidate();
    }

    public void addCircle() {
        Logger.d(TAG, "Size of the back stack is " + backStack.size());
        backStack.push(resizedPolyCanvas.clone());
        Circle shape = new Circle();
        resizedPolyCanvas.addCircle(shape);
        invalidate();
    }

    public void addStar(RegularStar regularStar) {
        Logger.d(TAG, "Size of the back stack is " + backStack.size());
        backStack.push(resizedPolyCanvas.clone());
        resizedPolyCanvas.addStar(regularStar);
        invalidate();
    }

    /**
     * onSplitStart fires when a split line first appears. onSplitValidStatus fires after lifts and
     * cancels while a line exists. onSplitFinished fires after a successful split. onShapeSelected
     * fires on a shape hit, and onShapeLongClicked on a long press in shape edit mode.
     */
    public interface PolygonMakerListener {
        void onSplitStart(PolygonMakerView2 v);

        void onSplitValidStatus(PolygonMakerView2 v, boolean isValid);

        void onSplitFinished(PolygonMakerView2 v);

        void onShapeSelected(PolygonMakerView2 v);

        void onShapeLongClicked();
    }
}
