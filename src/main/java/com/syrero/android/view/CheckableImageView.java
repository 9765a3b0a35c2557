package com.syrero.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.syrero.android.R;

/**
 * A custom image view that not only shows the image inside, but also holds the path to the image and
 * can show checked status of the image with a dimmed overlay and a tick mark. The overlay paint, the tick
 * bitmap and the margin are shared by all instances.
 */
public class CheckableImageView extends ImageView {

    private String mPathToImage;

    private boolean mIsImageChecked;

    private static final Paint sPaint;

    private static Bitmap sCheckedBitmap;

    private static float sCheckableMargin;

    // static initialisation of the objects shared by all instances
    static {
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint.setColor(Color.parseColor("#80000000"));

        sCheckedBitmap = null;
        sCheckableMargin = -1;
    }

    public CheckableImageView(Context context) {
        super(context);
        mPathToImage = null;
        mIsImageChecked = false;
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathToImage = null;
        mIsImageChecked = false;

    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPathToImage = null;
        mIsImageChecked = false;
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPathToImage = null;
        mIsImageChecked = false;
    }

    public String getPathToImage() {
        return mPathToImage;
    }

    public void setPathToImage(String pathToImage) {
        this.mPathToImage = pathToImage;
    }

    public void setChecked(boolean isChecked) {
        mIsImageChecked = isChecked;
        invalidate();
    }

    public void toggleSelection() {
        mIsImageChecked = !mIsImageChecked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsImageChecked) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), sPaint);
            if (sCheckedBitmap == null) {
                sCheckedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_selected);
            }

            // Calculate the margin once and cache it.
            if (sCheckableMargin == -1) {
                float normalGap = getResources().getDimension(R.dimen.normal_gap);
                sCheckableMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        normalGap,
                        getResources().getDisplayMetrics());
            }
            canvas.drawBitmap(
                    sCheckedBitmap,
                    canvas.getWidth() - sCheckedBitmap.getWidth() - sCheckableMargin,
                    canvas.getHeight() - sCheckedBitmap.getHeight() - sCheckableMargin,
                    null);
        }
    }
}
