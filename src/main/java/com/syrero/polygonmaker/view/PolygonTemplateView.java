/*
 * Draws a preview tile for a polygon canvas: the view collects that canvas's polygon paths and
 * enclosing rectangle once when it is set, then on each draw clips to the rectangle, fills it,
 * strokes the paths, draws the canvas's shapes and, for user templates, a star icon. Its three
 * paints are static and shared by every instance, and the first instance's init converts the
 * stroke width from dp to pixels for all of them.
 */
package com.syrero.polygonmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.syrero.polygonmaker.R;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.shape.RegularShape;

import java.util.ArrayList;

public class PolygonTemplateView extends View {

    private static final String TAG = PolygonTemplateView.class.getSimpleName();
    /**
     * Static and shared: any change here alters every PolygonTemplateView on screen.
     */
    private static final Paint sBackgroundPaint ;
    private static final Paint sUserBackgroundPaint ;
    private static final Paint sPolyPaint ;

    private PolygonCanvas resizedPolyCanvas;

    private ArrayList<Path> mPathsToDraw;
    private RectF mEnclosingRect;

    private static final float LINE_WIDTH = 2f;
    /**
     * Starts at -1 to mean "not converted yet"; init replaces it with LINE_WIDTH in pixels once
     * per process, so getBorderSize returns -1 until the first view is built.
     */
    private static float sLineWidth ;

    private Drawable mFlagDrawable = null;
    private float mFlagMargin;
    private boolean mIsUserCreated;

    static {
        sBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sBackgroundPaint.setColor(Color.parseColor("#444444"));

        sUserBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sUserBackgroundPaint.setColor(Color.parseColor("#666666"));

        sPolyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPolyPaint.setColor(Color.parseColor("#222222"));
        sPolyPaint.setStyle(Paint.Style.STROKE);
        sPolyPaint.setStrokeJoin(Paint.Join.BEVEL);
        sPolyPaint.setStrokeWidth(LINE_WIDTH);

        sLineWidth = -1f;
    }

    public PolygonTemplateView(Context context) {
        super(context);
        mPathsToDraw = new ArrayList<Path>();
        init(context);
    }

    public PolygonTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathsToDraw = new ArrayList<Path>();
        init(context);
    }

    public PolygonTemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPathsToDraw = new ArrayList<Path>();
        init(context);
    }

    private void init(Context context) {
        // Only the first instance does the dp-to-pixel conversion, since the paints it updates are
        // static.
        if (sLineWidth < 0) {
            //Not been initialized yet
            sLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    LINE_WIDTH, getResources().getDisplayMetrics());

            sPolyPaint.setPathEffect(new CornerPathEffect(sLineWidth));
            sPolyPaint.setStrokeWidth(sLineWidth);

            sUserBackgroundPaint.setPathEffect(new CornerPathEffect(sLineWidth));
            sUserBackgroundPaint.setStrokeWidth(sLineWidth);
        }
        mFlagDrawable = context.getResources().getDrawable(R.drawable.ic_stars_white_18dp);
        // mutate gives this view its own drawable state, so the grey color filter is not applied
        // to other users of the same icon resource.
        mFlagDrawable = mFlagDrawable.mutate();
        mFlagDrawable.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.MULTIPLY);
        mFlagMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
    }
    //Collects the polygon paths and the enclosing rect of the given canvas for drawing
    public void setPolyCanvas(PolygonCanvas polyCanvas) {
        // The check is by identity: passing the same PolygonCanvas again keeps the cached paths
        // even if its polygons changed, while null clears everything and leaves the view blank.
        if (resizedPolyCanvas != polyCanvas) {
            resizedPolyCanvas = polyCanvas;
            mPathsToDraw.clear();
            mEnclosingRect = null;
            if (resizedPolyCanvas != null) {
                ArrayList<Polygon> polygons = resizedPolyCanvas.getPolygons();
                for (Polygon poly : polygons) {
                    Path path = poly.getPolygonPath();
                    mPathsToDraw.add(path);
                }
                mEnclosingRect = resizedPolyCanvas.getEnclosingRect();

            }

            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height is measured under the
        // width's constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mEnclosingRect != null) {
            // Clipping first keeps strokes and shapes from spilling outside the tile's rectangle.
            canvas.clipRect(mEnclosingRect);
            canvas.drawRect(mEnclosingRect,
                    mIsUserCreated ? sUserBackgroundPaint : sBackgroundPaint);
        }

        for (Path path: mPathsToDraw) {
            canvas.drawPath(path, sPolyPaint);
        }

        if (resizedPolyCanvas !=null) {
            ArrayList<RegularShape> shapes = resizedPolyCanvas.getShapes();
            for (RegularShape shape : shapes) {
                // The first pass fills with the user background paint (default FILL style), and
                // the second pass strokes the outline over it.
                shape.draw(canvas, sUserBackgroundPaint);
                shape.draw(canvas, sPolyPaint);
            }
        }

        // The icon sits in the rectangle's bottom-left corner, inset by half the margin; with a
        // 4dp margin at density 2 (8px) it starts 4px right of the left edge and ends 4px above
        // the bottom.
        if (mEnclosingRect != null && mIsUserCreated) {
            int left = (int)(mEnclosingRect.left + mFlagMargin/2);
            int top = (int)(mEnclosingRect.bottom - mFlagDrawable.getIntrinsicHeight() - mFlagMargin/2);
            int right = left + mFlagDrawable.getIntrinsicWidth();
            int bottom = top + mFlagDrawable.getIntrinsicHeight();
            mFlagDrawable.setBounds(left,top,right,bottom);
            mFlagDrawable.draw(canvas);
        }

    }

    /**
     * Only stored: the background and icon change on the next onDraw.
     */
    public void setUserTemplate(boolean isUserTemplate) {
        mIsUserCreated = isUserTemplate;
    }

    public static float getBorderSize() {
        return sLineWidth;
    }

    /**
     * Same as setPolyCanvas(null): clears the paths and rectangle and redraws.
     */
    public void reset() {
        setPolyCanvas(null);
    }
}
