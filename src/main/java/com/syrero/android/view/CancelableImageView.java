/*
 * Draws a small cancel icon over the bottom-right corner of the image, but only while a drawable
 * is set. The icon bitmap and a 2dp margin are worked out on the first such draw and kept in
 * static fields. Every instance then reuses them.
 */
package com.syrero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.syrero.android.R;

/**
 * An image view that draws a cancel icon in its bottom right corner while it shows an image.
 */
public class CancelableImageView extends ImageView {
    /**
     * Null until the first draw that has a drawable decodes it. After that it is shared by every
     * instance.
     */
    private static Bitmap sCancelIcon = null;

    /**
     * The value -1 means the margin is not computed yet. Once computed, it holds 2dp converted to
     * pixels for the display.
     */
    private static float sCheckableMargin = -1;

    public CancelableImageView(Context context) {
        super(context);
    }

    public CancelableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CancelableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            if (sCancelIcon == null) {
                sCancelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.image_cancel);
            }
            if (sCheckableMargin == -1) {
                sCheckableMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2,
                        getResources().getDisplayMetrics());
            }
            // This runs after super.onDraw, so the icon sits on top of the image. At density 2.0
            // the margin is 4px, so the icon sits 4px in from the right edge and 0.5px (4 / 8) up
            // from the bottom edge.
            canvas.drawBitmap(
                    sCancelIcon,
                    canvas.getWidth() - sCancelIcon.getWidth() - sCheckableMargin,
                    canvas.getHeight() - sCancelIcon.getHeight() - sCheckableMargin / 8,
                    null);
        }
    }
}
