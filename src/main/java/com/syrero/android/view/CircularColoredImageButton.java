/*
 * Draws a filled circle inside the button's area, with an optional drawable centered on it. Both
 * are painted in onDraw after the ImageButton's own content. setCircleColor and setOverlayDrawable
 * store the new state and call invalidate, so the next draw picks it up. The drawing area depends
 * on the API level. From Lollipop on it follows the view's padding; below that it uses fixed
 * multiples of a padding dimension resource.
 */
package com.syrero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.syrero.android.R;

/**
 * An image button that draws a filled colored circle with an optional drawable centered on top of it.
 */
public class CircularColoredImageButton extends ImageButton {

    /**
     * Each instance owns its paint. init and setCircleColor keep the paint's color equal to
     * mCircleColor.
     */
    private Paint mPaint;
    private int mCircleColor;
    /**
     * When this is null, only the circle is drawn. When set, its intrinsic size decides its
     * bounds.
     */
    private Drawable mOverlayDrawable;

    public CircularColoredImageButton(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public CircularColoredImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public CircularColoredImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularColoredImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    /**
     * Every constructor calls this only after creating mPaint, because it sets the paint's color
     * and fill style.
     */
    private void init() {
        mCircleColor = Color.WHITE;
        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
        mPaint.setColor(mCircleColor);
        invalidate();
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.mOverlayDrawable = overlayDrawable;
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        // The view's alpha fades the circle and its overlay together, so the paint keeps its own.
        super.setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calling super first means the circle and the overlay cover whatever the ImageButton
        // draws.
        super.onDraw(canvas);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            left = getPaddingLeft();
            right = getWidth() - getPaddingRight();
            top = getPaddingTop();
            bottom = getHeight() - getPaddingBottom();
        }
        else {
            // Below Lollipop the view's padding is ignored. The insets are 2 and 7 times this
            // dimension, which shifts the circle toward the top left. For example, with a 4px
            // dimension and a width of 100, left is 8 and right is 72.
            int paddingInPixels = getResources().getDimensionPixelSize(R.dimen.padding);

            left = paddingInPixels * 2;
            right = getWidth() - paddingInPixels * 7;
            top = paddingInPixels * 2;
            bottom = getHeight() - paddingInPixels * 7;
        }

        RectF drawingSquare = new RectF(left, top, right, bottom);
        // The radius comes from the height alone, so the circle stays inside the area only when
        // the area is at least as wide as it is tall.
        float radius = drawingSquare.height() / 2;
        canvas.drawCircle(drawingSquare.centerX(), drawingSquare.centerY(), radius, mPaint);

        if (mOverlayDrawable != null) {
            // Integer division halves the intrinsic size. A 24px drawable spans centerX-12 to
            // centerX+12, and a 25px one also spans 24px. A drawable with no intrinsic size (-1)
            // gets zero-size bounds, since -1 / 2 is 0.
            int dleft = (int)(drawingSquare.centerX() - mOverlayDrawable.getIntrinsicWidth() / 2);
            int dright = (int)(drawingSquare.centerX() + mOverlayDrawable.getIntrinsicWidth() / 2);
            int dtop = (int)(drawingSquare.centerY() - mOverlayDrawable.getIntrinsicHeight() / 2);
            int dbottom = (int)(drawingSquare.centerY() + mOverlayDrawable.getIntrinsicHeight() / 2);
            mOverlayDrawable.setBounds(dleft,
                    dtop,
                    dright,
                    dbottom);
            mOverlayDrawable.draw(canvas);
        }
    }

}
