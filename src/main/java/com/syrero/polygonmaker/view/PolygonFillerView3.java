/*
 * A custom Android view fits a polygon canvas into itself with padding, draws the images placed in
 * its polygons and regular shapes, outlines the current selection, and turns touch gestures into
 * edits. setPolyCanvas must be called before the first layout, because onSizeChanged scales that
 * canvas and builds the flexible canvas, the composite wrappers and the point editor that onDraw
 * and every gesture handler use. onTouchEvent always passes events to a gesture detector, and
 * passes them to scale and rotation detectors only in image or shape editing. mMode switches
 * between image editing (the default), point editing (set by toggleLineMode) and shape editing
 * (set by a long press on a shape). saveState and loadState keep the wrappers snapshot and the
 * painting configuration as strings in a Bundle.
 */
package com.syrero.polygonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.R;
import com.syrero.polygonmaker.RotationGestureDetector2;
import com.syrero.polygonmaker.model.FlexiblePolygon;
import com.syrero.polygonmaker.model.FlexiblePolygonCanvas;
import com.syrero.polygonmaker.model.LineSegment;
import com.syrero.polygonmaker.model.PaintingConfiguration;
import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.PolyCanvasCompositeWrappers;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.PolygonCanvasLineEditor;
import com.syrero.polygonmaker.model.PolygonCanvasPointEditor;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularShape;
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * The view is its own listener for taps, scrolls, long presses, pinches and two-finger rotation,
 * so all gesture handling lives in the methods below.
 */
public class PolygonFillerView3 extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector2.RotationListener, GestureDetector.OnDoubleTapListener {
    private static final float MAX_LINE_WIDTH = 20f;
    /**
     * A single shared instance turns the PaintingConfiguration to and from JSON in saveState and
     * loadState.
     */
    private static final Gson GSON = new Gson();
    private static final String TAG = PolygonFillerView3.class.getSimpleName();
    private static final int INVALID_POINTER_ID = -1;
    private static final int SHADOW_COLOR = Color.parseColor("#40000000");
    /**
     * Both values are in dp and are converted to pixels in init before they are passed to
     * setShadowLayer.
     */
    private static final int SHADOW_RADIUS = 10;
    private static final int SHADOW_OFFSET = 4;

    /**
     * mMode holds one of these three values and picks which gestures are handled and what onDraw
     * adds on top.
     */
    private static final int MODE_POINT_EDITING = 1;
    private static final int MODE_IMAGE_EDITING = 2;
    private static final int MODE_SHAPE_EDITING = 3;

    /**
     * The value is in dp; init converts it to pixels and passes it to the painting configuration.
     */
    private static final float PLUS_MARK_LINE_WIDTH = 20f;


    /**
     * Each key is prefixed with the class's simple name so it cannot clash with other entries the
     * host puts in the same Bundle.
     */
    private static final String BUNDLE_KEY_POLY_CANVAS_WRAPPERS = TAG + ".polyCanvasWrappers";
    private static final String BUNDLE_KEY_PAINTING_CONFIG = TAG + ".paintingConfig";

    private float rotSX, rotSY, rotFX, rotFY;
    private int rotPtrID1 = INVALID_POINTER_ID, rotPtrID2 = INVALID_POINTER_ID;

    //Paint declaration
    private final Paint polygonHitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This paint fills the page rect with a drop shadow behind the canvas content.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke is tiled with the swapped_view_bg bitmap, and its width follows lineWidth in
     * onSizeChanged and setLineWidth.
     */
    private final Paint swapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMovableLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This paint draws the small dots at point-group centres in point editing mode.
     */
    private final Paint mMovablePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mMovableSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * The radius is 20 dp in pixels. It is the tap tolerance for picking a point, a quarter of it
     * is the drawn dot radius, and a third of it is the dot stroke width.
     */
    private float pointCircleRadius;





    /**
     * Created in init and replaced in loadState, so any paint or size set on it earlier is lost
     * when a state is loaded.
     */
    private PaintingConfiguration mPaintConfiguration = null;



    /**
     * originalPolyCanvas comes from setPolyCanvas. resizedPolyCanvas is the same canvas fitted to
     * the page rect in onSizeChanged, or the canvas read back from the wrappers in loadState.
     */
    private PolygonCanvas originalPolyCanvas = null, resizedPolyCanvas;

    /**
     * The value stays -1 until onSizeChanged derives it from the page size.
     */
    private float lineWidth = -1;
    /**
     * Holds {min, max} and is null until onSizeChanged runs.
     */
    private float[] lineWidthRange;
    private float cornerRadius = 0;
    private float defaultPadding;

    private CornerPathEffect cornerPathEffect = new CornerPathEffect(0f);

    private Stack<PolygonCanvas> backStack = new Stack<>();

    /**
     * Created in onSizeChanged; it owns the selection, swap, scale and image state, and most
     * public methods only delegate to it and redraw.
     */
    private PolyCanvasCompositeWrappers mBitmapWrappers = null;

    /**
     * These reference fields are only cleared here, by reset().
     */
    private LineSegment refLine = null;

    private Polygon refPoly = null;

    private Point refPoint = null;

    private float refAngle = 0;

    private Point mLastTouchDownPoint = null;

    private float rotationAngle = 0f;

    /**
     * All three detectors are created in init with this view as listener.
     */
    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleGestureDetector = null;
    private RotationGestureDetector2 rotationGestureDetector = null;

    private int mMode = MODE_IMAGE_EDITING;

    private PolygonCanvasPointEditor mPolygonCanvasPointEditor = null;

    /**
     * The flexible canvas is shared by the point editor and the wrappers, so points moved by the
     * editor change what the wrappers draw.
     */
    private FlexiblePolygonCanvas mFlexiPolyCanvas;
    /**
     * Set in onDown in point editing mode, replaced by each movePoint result while scrolling, and
     * cleared when toggleLineMode leaves point editing.
     */
    private Point mSelectedPoint;
    /**
     * Tap and long-press handlers call this without a null check, so it must be set before the
     * user touches a polygon or shape.
     */
    private Callbacks mCallbacks;

    public PolygonFillerView3(Context context) {
        super(context);
        init(context);
    }

    /**
     * The rotation detector reports angles here, and they go straight to rotateBy.
     */
    @Override
    public void onRotate(float angle) {
        rotateBy(angle);
    }


    /**
     * The host implements this interface to learn which polygon or shape was tapped and whether it
     * already holds an image.
     */
    public interface Callbacks {
        public void onEmptyPolyTapped(Polygon poly);



        public void onImagePolyTapped(Polygon poly);

        void onImageShapeTapped(RegularShape shape);

        void onEmptyShapeTapped(RegularShape shape);

        void onShapeLongTapped(RegularShape currentlyLongTappedShape);
    }

    /**
     * The radius is stored in the painting configuration so saveState persists it. The new
     * CornerPathEffect is applied only to the selection outline paint.
     */
    public void setCornerRadius(float val) {
        this.cornerRadius = val;
        mPaintConfiguration.setCornerRadius(this.cornerRadius);
        this.cornerPathEffect = new CornerPathEffect(cornerRadius);
        mPaintConfiguration.setCornerRadius(this.cornerRadius);
        polygonHitLinePaint.setPathEffect(cornerPathEffect);
        invalidate();
    }

    /**
     * Returns null until onSizeChanged has run.
     */
    public float[] getLineWidthRange() {
        return lineWidthRange;
    }

    /**
     * The colour is stored in the painting configuration, which mBitmapWrappers.draw receives on
     * every onDraw.
     */
    public void setCanvasColor(int color) {

            mPaintConfiguration.setBackgroundColor(color);
            invalidate();

    }


    /**
     * Clears the reference fields and redraws; mode, selection and wrappers state are left
     * unchanged.
     */
    private void reset() {
        refLine = null;
        refPoint = null;
        refAngle = 0;
        mLastTouchDownPoint = null;
        rotationAngle = 0f;
        refPoly = null;
        invalidate();
    }


    /**
     * Every constructor calls this. It sets up the size-independent paints in dp-converted pixels
     * and creates the detectors; widths that depend on the page size wait for onSizeChanged.
     */
    private void init(Context context) {
        mPaintConfiguration = new PaintingConfiguration();

        shadowPaint.setColor(Color.BLUE);

        float shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_RADIUS, getResources().getDisplayMetrics());

        float shadowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SHADOW_OFFSET, getResources().getDisplayMetrics());

        shadowPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, SHADOW_COLOR);

        this.pointCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        //The following setLayerType allows us to draw shadow
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaintConfiguration.getBackgroundPaint());
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);


        // The canvas background defaults to white until setCanvasColor or loadState changes it.
        mPaintConfiguration.setBackgroundColor(Color.WHITE);
        mPaintConfiguration.initPolygonLinePaint();
        mPaintConfiguration.initPlusLinePaint(4f);

        polygonHitLinePaint.setStyle(Paint.Style.STROKE);
        polygonHitLinePaint.setStrokeCap(Paint.Cap.SQUARE);
        // The bitmap is tiled with REPEAT on both axes, so the outline shows the pattern along
        // edges of any direction and length.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_view_bg);

        polygonHitLinePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        mMovableLinePaint.setStyle(Paint.Style.STROKE);
        mMovableLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mMovableLinePaint.setColor(PolygonCanvasLineEditor.COLORS[6]);


        mMovablePointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMovablePointPaint.setStrokeCap(Paint.Cap.ROUND);
        mMovablePointPaint.setColor(Color.parseColor("#C35466"));

        mMovableSelectedPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMovableSelectedPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mMovableSelectedPointPaint.setColor(PolygonCanvasLineEditor.COLORS[2]);

        swapPaint.setStrokeWidth(lineWidth);
        swapPaint.setStyle(Paint.Style.STROKE);
        swapPaint.setStrokeCap(Paint.Cap.SQUARE);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.swapped_view_bg);
        swapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));


        // The padding is 20 dp in pixels. It keeps the page away from the view edges and caps the
        // maximum line width at twice its value.
        defaultPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // Registering the double-tap listener makes GestureDetector hold single taps until the
        // double-tap timeout, so onSingleTapConfirmed fires only for real single taps.
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);

        scaleGestureDetector = new ScaleGestureDetector(context, this);

        // This view is the rotation listener, and its onRotate forwards each angle to rotateBy.
        rotationGestureDetector = new RotationGestureDetector2(this);

        float plusMarkLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PLUS_MARK_LINE_WIDTH, getResources().getDisplayMetrics());

        mPaintConfiguration.setPlusLineWidth(plusMarkLineWidth);
    }


    /**
     * Like the other constructors, this one defers all setup to init.
     */
    public PolygonFillerView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public PolygonFillerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }




    /**
     * requestLayout only asks for a layout pass, and onSizeChanged runs only when the size really
     * changes, so the canvas should be set before the first layout.
     */
    public void setPolyCanvas(PolygonCanvas polygonCanvas) {
        this.originalPolyCanvas = polygonCanvas;
        requestLayout();
    }


    public void setCroppedImageMap(Map<Polygon, Bitmap> croppedImageMap) {
        invalidate();
    }


    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int dHorizontalPadding = (int) defaultPadding;
        int dVerticalPadding = (int) defaultPadding;

        // The page area is the view size minus the padding on both sides, for example 1080x1920
        // with 60 px padding gives 960x1800.
        int onPageWidth = w - dHorizontalPadding * 2;

        int onPageheight = h - dVerticalPadding * 2;


        // The page rect is in the view's own coordinates, where it is drawn and touched, so it
        // starts at the padding whatever the view's position within its parent.
        float sleft = defaultPadding;
        float sTop = defaultPadding;
        float sRight = sleft + onPageWidth;
        float sBottom = sTop + onPageheight;

        // The centre of the padded page area, used below to centre the fitted canvas.
        float vcenterX = (sleft + sRight) / 2f;
        float vcenterY = (sTop + sBottom) / 2f;

        //We are assuming h and w determine height and width of canvas to be drawn

        if (originalPolyCanvas == null) {
            // The canvas size is needed to compute the aspect fit, so layout fails without a prior
            // setPolyCanvas.
            throw new IllegalArgumentException("A polygon canvas needs to be set");
        }

        float cw = originalPolyCanvas.getWidth();
        float ch = originalPolyCanvas.getHeight();


        float sh, sw;

        // The longer canvas side is fitted first. For example, an 800x600 canvas on a 960x1800
        // page gets sw=960 and sh=960*600/800=720.
        if (cw > ch) {
            sw = onPageWidth;
            sh = (sw * ch) / cw;
        } else {
            sh = onPageheight;
            sw = (sh * cw) / ch;

        }

        // If the first fit overflows, the other side is clamped. For example, a 1000x900 canvas on
        // a 960x800 page first gets 960x864, then sh=800 and sw=800*1000/900≈889.
        if (sh > onPageheight) {
            sh = onPageheight;
            sw = (sh * cw) / ch;
        }

        if (sw > onPageWidth) {
            sw = onPageWidth;
            sh = (sw * ch) / cw;
        }

        // Recentres the fitted size on the page centre; for 960x720 on the example page this gives
        // left 60 and top 600.
        sleft = vcenterX - sw / 2f;
        sTop = vcenterY - sh / 2f;
        sRight = sleft + sw;
        sBottom = sTop + sh;

        RectF rectF = new RectF(sleft, sTop, sRight, sBottom);
        // The fitted canvas becomes the on-screen canvas, so every touch and draw coordinate after
        // this point is in view pixels.
        resizedPolyCanvas = originalPolyCanvas.normalize(rectF);
        // The maximum is the smaller of twice the padding and a fifth of the shorter side; with 60
        // px padding and 960x720 it is min(120, 144)=120, so the minimum is 12 and lineWidth
        // starts at 12.
        float maxLineWidth = Math.min(defaultPadding * 2, Math.min(sw, sh) / 5);

        float minLineWidth = maxLineWidth / 10;
        lineWidthRange = new float[]{minLineWidth, maxLineWidth};

        lineWidth = Math.round(minLineWidth);

        // The corner radius starts equal to the line width.
        cornerRadius = lineWidth;

        swapPaint.setStrokeWidth(lineWidth);

        mPaintConfiguration.setBorderSize(lineWidth);


        // The wrappers, the point editor and the recalculation loop below all share this one
        // flexible canvas.
        mFlexiPolyCanvas = resizedPolyCanvas.makeFlexible();

        mBitmapWrappers = new PolyCanvasCompositeWrappers(mFlexiPolyCanvas);

        mBitmapWrappers.setBorderSizeRange(lineWidthRange);

        mMovableLinePaint.setStrokeWidth(lineWidth);

        mMovablePointPaint.setStrokeWidth(pointCircleRadius / 3f);

        mMovableSelectedPointPaint.setStrokeWidth(lineWidth);


        mPolygonCanvasPointEditor = new PolygonCanvasPointEditor(mFlexiPolyCanvas);
        mPolygonCanvasPointEditor.prepareMovablePoints();

        // Each polygon is cast to FlexiblePolygon, which relies on makeFlexible producing only
        // that type. Its properties are recalculated after the movable points are prepared.
        for (Polygon poly : mFlexiPolyCanvas.getPolygons()) {
            FlexiblePolygon flexi = (FlexiblePolygon) poly;
            flexi.recalculateProperties();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        long drawBegin = System.currentTimeMillis();

        // The shadow rect goes first so the content covers it and only its shadow stays visible
        // around the page.
        canvas.drawRect(resizedPolyCanvas.getEnclosingRect(), shadowPaint);


        mBitmapWrappers.draw(mPaintConfiguration, canvas);

        FlexiblePolygon selectedPoly = (FlexiblePolygon) mBitmapWrappers.getCurrentlySelectedPoly();

        if (selectedPoly != null) {
            Polygon polyToDraw = selectedPoly;
            if (polyToDraw != null) {
                // The outline starts at the polygon's starting point, follows each segment's end,
                // and is closed back to the start.
                Path path = new Path();
                path.moveTo(polyToDraw.getStartingPoint().getX(), polyToDraw.getStartingPoint().getY());

                for (LineSegment l : polyToDraw.getLineSegments()) {
                    path.lineTo(l.getEnd().getX(), l.getEnd().getY());
                }
                path.close();

                // Shapes are clipped out with DIFFERENCE so the polygon outline is not drawn over
                // shapes lying on it; save and restore keep the clip to this one draw.
                canvas.save();
                for (RegularShape shape : resizedPolyCanvas.getShapes()) {
                    canvas.clipPath(shape.getPath(), Region.Op.DIFFERENCE);
                }
                // The width is set at each draw because setLineWidth can change lineWidth at any
                // time.
                polygonHitLinePaint.setStrokeWidth(lineWidth);
                canvas.drawPath(path, polygonHitLinePaint);
                canvas.restore();

            }


        } else if (mBitmapWrappers.getCurrentlySelectedShape() != null) {
            RegularShape selectedShape = mBitmapWrappers.getCurrentlySelectedShape();
            if (selectedShape != null) {
                polygonHitLinePaint.setStrokeWidth(lineWidth);

                canvas.drawPath(selectedShape.getPath(), polygonHitLinePaint);
            }
        }

        else if(mBitmapWrappers.getCurrentlyLongTappedShape() != null) {
            RegularShape selectedShape = mBitmapWrappers.getCurrentlyLongTappedShape();
            if (selectedShape != null) {
                polygonHitLinePaint.setStrokeWidth(lineWidth);

                canvas.drawPath(selectedShape.getPath(), polygonHitLinePaint);
            }
        }

        if (mMode == MODE_POINT_EDITING) {
            //drawing point center points

            for (PolygonCanvasPointEditor.PointGroup pGroup : mPolygonCanvasPointEditor.getAllPointGroups()) {
                // The dot radius is a quarter of pointCircleRadius, so 20 dp gives a 5 dp dot.
                canvas.drawCircle(pGroup.center.getX(), pGroup.center.getY(), pointCircleRadius / 4f, mMovablePointPaint);
            }
        }

        long drawEnd = System.currentTimeMillis();

        Logger.d(TAG, "Drawing time: " + (drawEnd - drawBegin) + " millis");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_UP) {
            mBitmapWrappers.onUserTouchUp();

            if (mMode == MODE_POINT_EDITING) {
                mPolygonCanvasPointEditor.validateMove();
            }

            invalidate();
        }
        boolean ret = gestureDetector.onTouchEvent(event);

        // Pinch and rotation are ignored in point editing mode, where a drag moves a single point.
        if (mMode == MODE_IMAGE_EDITING || mMode == MODE_SHAPE_EDITING ) {
            ret = scaleGestureDetector.onTouchEvent(event) || ret;

            ret = rotationGestureDetector.onTouch(event) || ret;
        }

        return ret;
    }

    /**
     * Only clears the reference fields through reset; it does not leave any mode or selection.
     */
    public void cancel() {
        reset();
    }
    @Override
    public boolean onDown(MotionEvent event) {
        //Here we check if an existing point has been touched

        if (mMode == MODE_POINT_EDITING) {

            final int pointerIndex = MotionEventCompat.getActionIndex(event);
            final float x = MotionEventCompat.getX(event, pointerIndex);
            final float y = MotionEventCompat.getY(event, pointerIndex);


            Point p = new Point(x, y);

            // The touched point is found within pointCircleRadius of the touch, and the result may
            // be null when nothing is close enough.
            mSelectedPoint = mPolygonCanvasPointEditor.getTappedPoint(p, pointCircleRadius);

            if (mSelectedPoint != null) {
                invalidate();
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger.d(TAG, "Show pressed");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


        if (mMode == MODE_IMAGE_EDITING) {
            // Since && binds tighter than ||, the scroll is consumed without panning when neither
            // a polygon nor a shape is selected, or while a swap is in progress.
            if (mBitmapWrappers.getCurrentlySelectedPoly() == null && mBitmapWrappers.getCurrentlySelectedShape() == null ||
                    mBitmapWrappers.isSwapping())
                return true;


            // Returns false during scaling so a pinch does not also pan the image.
            if (mBitmapWrappers.hasScalingStarted()) {    //Check to disable panning when scaling
                return false;
            }

            if (mBitmapWrappers.pan(distanceX, distanceY)) {
                invalidate();
            }

        } else if(mMode == MODE_POINT_EDITING){

            if (mSelectedPoint != null) {
                // movePoint returns the point to keep tracking, and that point is the one the next
                // scroll step moves.
                mSelectedPoint = mPolygonCanvasPointEditor.movePoint(mSelectedPoint, -distanceX, -distanceY);

                invalidate();
            }

        }else if(mMode == MODE_SHAPE_EDITING){

            // The scroll is consumed without panning when no shape is long-tapped or while a swap
            // is in progress.
            if(mBitmapWrappers.getCurrentlyLongTappedShape() == null &&
                    mBitmapWrappers.getCurrentlyLongTappedShape() == null || mBitmapWrappers.isSwapping())
                return true;


            if(mBitmapWrappers.hasScalingStarted()){    //Check to disable panning when scaling
                return false;
            }

            if(mBitmapWrappers.pan(distanceX, distanceY)) {
                invalidate();
            }


        }
        return true;

    }
    public void reInitializePolyCanvasWrappers()
    {
        mBitmapWrappers.reInitializePolyCanvasWrappers();
    }

    /**
     * Each path is passed to the wrappers in turn; an empty list only triggers a redraw.
     */
    public void deleteSelectedImage(final ArrayList<String> pathList) {

        for(String s:pathList)
        mBitmapWrappers.deleteSelectedImageFilePath(s);

        invalidate();
    }




    @Override
    public void onLongPress(MotionEvent event) {

        Logger.d(TAG, "long pressed");

        int pointerIndex = MotionEventCompat.getActionIndex(event);
        float x = MotionEventCompat.getX(event, pointerIndex);
        float y = MotionEventCompat.getY(event, pointerIndex);

        Point p = new Point(x, y);
        if ((mBitmapWrappers.isShapeHit(p))&&(mBitmapWrappers.getCurrentlySelectedShape() == null)) {
            if (mBitmapWrappers.onUserShapeLongTap(p)) {
                mCallbacks.onShapeLongTapped(mBitmapWrappers.getCurrentlyLongTappedShape());
                mMode = MODE_SHAPE_EDITING;
            }
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        if (!mBitmapWrappers.isSwapping()) {  //Check to disable scaling when swapping

            if (mBitmapWrappers.zoom(detector.getScaleFactor())) {
                invalidate();
            }
        }


        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // Always returns true, because a false result would make the detector ignore the rest of
        // the pinch; the wrappers result does not change this.
        if (mBitmapWrappers.onScaleBegin()) {

        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {


        // Tells the wrappers the pinch is over.
        mBitmapWrappers.onScaleEnd();

    }

    public boolean isSwappingTrue() {
        return mBitmapWrappers.isSwapping();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {


        int pointerIndex = MotionEventCompat.getActionIndex(event);
        float x = MotionEventCompat.getX(event, pointerIndex);
        float y = MotionEventCompat.getY(event, pointerIndex);

        Point p = new Point(x, y);

        if (mMode == MODE_IMAGE_EDITING) {

            if (!resizedPolyCanvas.getEnclosingRect().contains(p.getX(), p.getY())) {


                return false;
            }

            //First let us check if a shape has been hit
            if (mBitmapWrappers.isShapeHit(p)) {

                boolean isImageShapeTapped = mBitmapWrappers.onUserShapeTap(p);

                RegularShape shape = mBitmapWrappers.getCurrentlySelectedShape();

                if (shape != null) {

                    if (isImageShapeTapped) {
                        mCallbacks.onImageShapeTapped(shape);
                    } else {
                        mCallbacks.onEmptyShapeTapped(shape);
                    }

                    invalidate();

                    return true;
                }

                // A shape was hit but the wrappers left nothing selected, so no callback fires.
                return false;

            } else {  //If shape is not hit, let us check if poly is hit


                boolean isImagePolyTapped = mBitmapWrappers.onUserTap(p);

                Polygon poly = mBitmapWrappers.getCurrentlySelectedPoly();

                if (poly != null) {

                    if (isImagePolyTapped) {
                        mCallbacks.onImagePolyTapped(poly);
                    } else {
                        mCallbacks.onEmptyPolyTapped(poly);
                    }

                    invalidate();

                    return true;
                } else {
                    // No polygon is selected after the tap, so nothing is reported to the host.
                    Logger.e(TAG, "Poly line is tapped");
                    return false;
                }
            }
        }

        // In point and shape editing a single tap is consumed without any action.
        return true;

    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }




    /*
     * User can rotate Selected image(bitmap) by rotating two fingers
     */


    public void rotateBy(float rotAngle) {

        if (mBitmapWrappers.rotate(rotAngle)) {
            invalidate();
        }
    }


    /**
     * The view redraws only when the wrappers report that something was deleted.
     */
    public void deleteSelectedImage() {

        if (mBitmapWrappers.deleteSelectedImages()) {
            invalidate();
        }
    }
    public void deleteSelectedShape() {

        if (mBitmapWrappers.deleteSelectedShape()) {
            invalidate();
        }
    }


    public void onSelectionAccepted() {

        mBitmapWrappers.onSelectionAccepted();
        invalidate();

    }

    /**
     * After the wrappers drop the selection, cancelEditing also ends any swap and returns to image
     * editing.
     */
    public void onSelectionCanceled() {

        mBitmapWrappers.onSelectionCanceled();
        cancelEditing();


    }

    /**
     * Any pending swap is cancelled before editing is cancelled, and the mode always goes back to
     * image editing whatever mode was active.
     */
    public void cancelEditing() {

        if (mBitmapWrappers.isSwapping()) {
            mBitmapWrappers.cancelSwap();
        }

        mBitmapWrappers.cancelEditing();

        mMode = MODE_IMAGE_EDITING;

        invalidate();


    }



    public PolygonCanvas getResizedPolygonCanvas() {
        return resizedPolyCanvas;
    }


    /**
     * Returns the wrappers result and redraws only when the image was placed.
     */
    public boolean setImageToPolygonHit(final String originalPhotoPath,final String screenPhotoPath, final Polygon polyHit) {

        if (!mBitmapWrappers.setImageToPolygonHit(originalPhotoPath,screenPhotoPath, polyHit)) {
            return false;

        } else {

            invalidate();

        }

        return true;
    }

    /**
     * Hands off to the wrappers' setShapeToPolygonHit and redraws only when it succeeds.
     */
    public boolean setImageToShapeHit(final String originalPhotoPath,final String screenPhotoPath, final RegularShape hitShape) {

        if (!mBitmapWrappers.setShapeToPolygonHit(originalPhotoPath,screenPhotoPath, hitShape)) {
            return false;

        } else {

            invalidate();

        }

        return true;
    }

    /**
     * The two arrays are passed to the wrappers together, which distribute the images before the
     * view redraws.
     */
    public void setAllSelectedImages(final String[] originalPaths,final String[] screenPaths) {

        mBitmapWrappers.arrangeSelectedImages(originalPaths,screenPaths);
        invalidate();


    }


    public int getUnSelectedImages() {
        return mBitmapWrappers.getUnSelectedImages();
    }

    /**
     * The view redraws only when the wrappers accept the swap.
     */
    public void swapAccepted() {
        if (mBitmapWrappers.onSwapAccepted()) {
            invalidate();
        }
    }

    public void swapCanceled() {
        mBitmapWrappers.cancelSwap();
        invalidate();

    }

    /**
     * Reports whether the wrappers hold no bitmaps.
     */
    public boolean isPolyCanvasEmpty() {
        return mBitmapWrappers.isWithoutBitmaps();
    }



    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * The width is not clamped to lineWidthRange. The outline paint picks it up at the next
     * onDraw, and the configuration keeps it for saveState.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        mPaintConfiguration.setBorderSize(this.lineWidth);
        swapPaint.setStrokeWidth(this.lineWidth);
        invalidate();
    }



    /**
     * The painting configuration is passed along so the export uses the current border, corner and
     * colour settings.
     */
    public String getResolutionMakerConfiguration(int resolutionIndex) {

        return mBitmapWrappers.getResolutionMakerConfiguration(resolutionIndex, mPaintConfiguration);

    }


    /**
     * Stores two strings: the wrappers snapshot and the painting configuration as JSON.
     */
    public void saveState(Bundle outState) {

        String snapShot = mBitmapWrappers.getCurrentSnapshot();

        outState.putString(BUNDLE_KEY_POLY_CANVAS_WRAPPERS, snapShot);

        outState.putString(BUNDLE_KEY_PAINTING_CONFIG, GSON.toJson(mPaintConfiguration));

    }



    /**
     * mBitmapWrappers must already exist, so this needs a prior onSizeChanged. The snapshot is
     * loaded first because resizedPolyCanvas is read back from the wrappers, then the flexible
     * canvas and point editor are rebuilt and handed back to them.
     */
    public void loadState(Bundle savedInstanceState) {
        String snapShot = savedInstanceState.getString(BUNDLE_KEY_POLY_CANVAS_WRAPPERS);

        mBitmapWrappers.loadSnapshot(snapShot);

        String paintConfigurationStr = savedInstanceState.getString(BUNDLE_KEY_PAINTING_CONFIG);

        mPaintConfiguration = GSON.fromJson(paintConfigurationStr, PaintingConfiguration.class);

        // Called right after Gson builds the object, before any of its values are read below.
        mPaintConfiguration.prepareAfterDeserialization();

        this.lineWidth = mPaintConfiguration.getBorderSize();

        cornerRadius = mPaintConfiguration.getCornerRadius();
        cornerPathEffect = new CornerPathEffect(cornerRadius);
        polygonHitLinePaint.setPathEffect(cornerPathEffect);

        resizedPolyCanvas = mBitmapWrappers.getPolygonCanvas();

        mFlexiPolyCanvas = resizedPolyCanvas.makeFlexible();

        mPolygonCanvasPointEditor = new PolygonCanvasPointEditor(mFlexiPolyCanvas);
        mPolygonCanvasPointEditor.prepareMovablePoints();

        for (Polygon poly : mFlexiPolyCanvas.getPolygons()) {
            FlexiblePolygon flexi = (FlexiblePolygon) poly;
            flexi.recalculateProperties();
        }

        mBitmapWrappers.setmPolygonCanvas(mFlexiPolyCanvas);
    }




    /**
     * Leaving point editing clears the selected point and recalculates each polygon's properties,
     * since its points may have moved. Any other mode, shape editing included, switches to point
     * editing.
     */
    public void toggleLineMode() {

        if (mMode == MODE_POINT_EDITING) {
            mMode = MODE_IMAGE_EDITING;
            mSelectedPoint = null;

            for (Polygon poly : mFlexiPolyCanvas.getPolygons()) {
                FlexiblePolygon flexi = (FlexiblePolygon) poly;
                flexi.recalculateProperties();
            }
        } else {
            mMode = MODE_POINT_EDITING;
        }

        invalidate();

        Logger.d(TAG, "Current mode is:" + mMode);
    }


    /**
     * The wrappers add the new shape and the view redraws so it appears at once.
     */
    public void addCircle() {
        mBitmapWrappers.addCircle();

        invalidate();
    }


    public void addStar(RegularStar regularStar) {

        mBitmapWrappers.addStar(regularStar);



        invalidate();
    }


    public void addPolygon(RegularPolygon regularPolygon) {
        mBitmapWrappers.addPolygon(regularPolygon);

        invalidate();
    }


}
