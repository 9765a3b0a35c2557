/*
 * Shows a star in a square area centered in the padded view: on each size change it builds the
 * paints, computes that square and builds the current RegularStar to fit it. Changing the point
 * count replaces the star and changing the inner radius factor rebuilds it, and both redraw;
 * building is skipped until the view has a size.
 */
package com.syrero.polygonmaker.view;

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

import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.shape.RegularStar;

public class StarMakerView extends View {

    private Paint backgroundPaint;
    private Paint starPaint;
    private RectF drawingRect;
    private static final int STROKE_SIZE = 2;
    private int numberOfSides = 5;
    private float innerRadiusFactor = 0.5f;
    /**
     * Replaced by a new object whenever the point count changes, so a reference from
     * getRegularStar goes stale then.
     */
    private RegularStar star = new RegularStar(numberOfSides);

    public StarMakerView(Context context) {
        super(context);
    }

    public StarMakerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarMakerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarMakerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The paints are created only here, so the star has no paint until the first size change.
        initPaints();
        float left = getPaddingLeft();
        float right = w - getPaddingRight();
        float top = getPaddingTop();
        float bottom = h - getPaddingBottom();
        drawingRect = new RectF(left, top, right, bottom);
        float verticalMId = (top + bottom)/2;
        // The rectangle keeps the padded width and takes an equal height centered vertically; with
        // w=200, h=300 and no padding, mid is 150 and the rect becomes 0,50 to 200,250.
        float length = right - left;
        top = verticalMId - length/2;
        bottom = verticalMId + length/2;
        drawingRect = new RectF(left, top, right, bottom);

        buildStar();

    }

    private void buildStar() {
        // drawingRect is null before the first size change; the star is built later by
        // onSizeChanged.
        if (drawingRect != null) {
            Point centerPoint = new Point(drawingRect.centerX(), drawingRect.centerY());
            star.build(centerPoint, innerRadiusFactor, drawingRect.width(), drawingRect.height());
        }
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#4A4A4A"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPaint.setColor(Color.parseColor("#FFFFFF"));
        starPaint.setStyle(Paint.Style.STROKE);
        starPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                STROKE_SIZE,getResources().getDisplayMetrics()));
    }

    public void setNumberOfSides(int numberOfSides) {
        this.numberOfSides = numberOfSides;
        star = new RegularStar(this.numberOfSides);
        buildStar();
        invalidate();
    }

    public void setInnerRadius(float innerRadius) {
        // The factor is passed to the star's build call; the value is not checked.
        this.innerRadiusFactor = innerRadius;
        buildStar();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Now we're gonna draw that Star onto the canvas
        star.draw(canvas, starPaint);
    }

    public RegularStar getRegularStar() {
        return star;
    }
}
