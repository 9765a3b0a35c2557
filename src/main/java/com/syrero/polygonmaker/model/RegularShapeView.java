/*
 * Draws one RegularPolygon as a white outline, fitted to the view's area inside its padding. The
 * shape may arrive before or after the first layout: onSizeChanged builds it once the drawing area
 * is known. setShape builds it immediately only if that area already exists, then requests a
 * redraw. onDraw strokes whatever shape was last built.
 */
package com.syrero.polygonmaker.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.syrero.polygonmaker.model.shape.RegularPolygon;

public class RegularShapeView extends View {

    private static final String TAG = RegularShapeView.class.getSimpleName();
    /**
     * Stroke width in dp, converted to pixels for the current display in initPaints.
     */
    private static final int STROKE_SIZE = 2;
    private RegularPolygon shape;
    private RectF drawingRect;
    private Paint paint;

    public RegularShapeView(Context context) {
        super(context);
    }

    public RegularShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RegularShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final float left = getPaddingLeft();
        final float right = w - getPaddingRight();
        final float top = getPaddingTop();
        final float bottom = h - getPaddingBottom();
        // A 200 x 100 view with 10 px padding on each side gives a rect from (10, 10) to (190,
        // 90), centred at (100, 50).
        drawingRect = new RectF(left , top, right, bottom);
        // The paint is created here, and rebuilt on each size change, so the stroke width tracks
        // the current display metrics.
        initPaints();
        if (shape != null) {
            buildShape();
        }
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_SIZE, getResources().getDisplayMetrics()));
    }

    public void setShape(RegularPolygon shape) {
        this.shape = shape;
        if (drawingRect != null) {
            buildShape();
            invalidate();
        }
    }

    private void buildShape() {
        // Centres the shape on the drawing area and passes its full width and height as bounds.
        shape.build(new Point(drawingRect.centerX(), drawingRect.centerY()), drawingRect.width(), drawingRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(shape != null){
            shape.draw(canvas, paint);
        }
    }

    public RegularPolygon getRegularPolygon() {
        return shape;
    }
}
