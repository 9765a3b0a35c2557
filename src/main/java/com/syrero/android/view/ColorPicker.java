package com.syrero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;

import java.util.Arrays;

/**
 * A simple color picker style widget: a large center button surrounded by 12 circular color buttons that
 * can show either standard colors or a number of shades of the same color.
 */
public class ColorPicker extends FrameLayout implements View.OnClickListener {

    public interface OnColorSelectionListener {
        void onColorSelected(int color);
    }

    private static final String TAG = ColorPicker.class.getSimpleName();
    private static final int NUM_CHILDREN = 12;
    private static final int[] STANDARD_COLORS = {
        Color.parseColor("#87DC00"),
        Color.parseColor("#F0F000"),
        Color.parseColor("#F09100"),
        Color.parseColor("#DC3232"),
        Color.parseColor("#DC3287"),
        Color.parseColor("#DC32DC"),
        Color.parseColor("#8732DC"),
        Color.parseColor("#3232DC"),
        Color.parseColor("#3287DC"),
        Color.parseColor("#32DCDC"),
        Color.parseColor("#32DC87"),
        Color.parseColor("#32DC32")
    };

    private static final int MODE_STANDARD = 1;
    private static final int MODE_SELECTED_COLOR = 2;

    private int mSize;
    private float mOuterCircleRadius;

    /**
     * Large circular button in the center. It shows a COLOR LENS icon in the standard mode, and a
     * mini color wheel while shades of a selected color are shown
     */
    private CircularColoredImageButton mCenterChild = null;
    private int mCenterChildSize;

    /**
     * 12 peripheral color buttons that show interesting colors for users to select as THE color
     */
    private CircularColoredImageButton[] mPeripheryChildren = new CircularColoredImageButton[NUM_CHILDREN];
    private int mPeripheryChildSize;

    /**
     * An optional listener that will be invoked when the user selects one of the color swatches
     */
    private OnColorSelectionListener mOnColorSelectionListener;

    /**
     * The drawables
     */
    private Drawable mColorLensDrawable;
    private Drawable mColorWheelDrawable;
    private Drawable mTickMarkDrawable;

    /**
     * Holds the main color as selected from one of the shades
     */
    private int mMainColor = Color.RED;

    /**
     * The mode that indicates the state of the widget overall (e.g. displaying the standard colors or
     * displaying a number of shades of a selected color)
     */
    private int mMode = MODE_STANDARD;

    /**
     * The selected index that points to the index of the peripheral child that has been selected
     */
    private int mSelectedIndex = -1;

    /**
     * This holds the actual colors of the buttons. Once shades have been built, this array will no longer
     * be the same as STANDARD_COLORS.
     */
    private int[] mDrawnColors = new int[STANDARD_COLORS.length];

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        /**
         * Move the center child and all the periphery children right where they should be
         */
        changeLayoutParamsOfCenterChild();
        for (int i = 0; i < mPeripheryChildren.length; ++i) {
            changeLayoutParamsOfChildAtIndex(i);
        }
    }

    /**
     * A convenience method to add the center button programmatically without hampering the xml files
     */
    private void addCenterChild() {
        mCenterChild = (CircularColoredImageButton) LayoutInflater
                .from(getContext())
                .inflate(R.layout.color_picker_large_button, null, false);
        mCenterChildSize = getResources().getDimensionPixelSize(R.dimen.collage_actions_circular_button_large_size);
        LayoutParams lParams = new LayoutParams(mCenterChildSize, mCenterChildSize);
        mCenterChild.setLayoutParams(lParams);
        mCenterChild.setCircleColor(Color.WHITE);
        mCenterChild.setOnClickListener(this);

        mCenterChild.setVisibility(View.INVISIBLE);
        addView(mCenterChild);
    }

    /**
     * Inflates a periphery button, gives it the standard color of its index and adds it to the widget
     * @param index the position of the button around the center
     */
    private void addChildAt(int index) {
        CircularColoredImageButton peripheryChild = (CircularColoredImageButton) LayoutInflater
                .from(getContext())
                .inflate(R.layout.color_picker_button, null, false);
        mPeripheryChildSize = getResources().getDimensionPixelSize(R.dimen.collage_actions_circular_button_size);
        LayoutParams lChildParams = new LayoutParams(mPeripheryChildSize, mPeripheryChildSize);
        peripheryChild.setLayoutParams(lChildParams);

        mPeripheryChildren[index] = peripheryChild;
        mPeripheryChildren[index].setOnClickListener(this);
        mPeripheryChildren[index].setCircleColor(STANDARD_COLORS[index]);

        mPeripheryChildren[index].setVisibility(View.INVISIBLE);
        addView(peripheryChild);
    }

    /**
     * Lays out the center button in the middle of the widget
     */
    private void changeLayoutParamsOfCenterChild() {
        // Calculate the left of the rectangle inside which the drawing is done based on padding and width.
        int widgetLeft = getPaddingLeft();

        // Calculate the top of the rectangle including padding and height of the view.
        int widgetTop = getPaddingTop();

        // Calculate the right of the rectangle inside which the drawing is done based on padding and width.
        int widgetRight = getWidth() - getPaddingRight();

        // Calculate the bottom of the rectangle including padding and height of the view.
        int widgetBottom = getHeight() - getPaddingBottom();

        // Calculate the center of the rectangle (in both x and y coordinates)
        int centerX = (widgetLeft + widgetRight) / 2;
        int centerY = (widgetTop + widgetBottom) / 2;

        // Calculate the left, right, top and bottom coordinates of the rectangle across the center
        int childLeft = centerX - mCenterChildSize / 2;
        int childTop = centerY - mCenterChildSize / 2;
        int childRight = centerX + mCenterChildSize / 2;
        int childBottom = centerY + mCenterChildSize / 2;
        mCenterChild.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Changes the layout of the child swatch view at a particular index
     * @param index
     */
    private void changeLayoutParamsOfChildAtIndex(int index) {
        // The periphery children are squares laid out on a circle around the center of the widget.
        // Calculate the left of the rectangle inside which the drawing is done based on padding and width.
        int widgetLeft = getPaddingLeft();

        // Calculate the top of the rectangle including padding and height of the view.
        int widgetTop = getPaddingTop();

        // Calculate the right of the rectangle inside which the drawing is done based on padding and width.
        int widgetRight = getWidth() - getPaddingRight();

        // Calculate the bottom of the rectangle including padding and height of the view.
        int widgetBottom = getHeight() - getPaddingBottom();

        // Calculate the center of the rectangle (in both x and y coordinates)
        int centerX = (widgetLeft + widgetRight) / 2;
        int centerY = (widgetTop + widgetBottom) / 2;

        // Calculate the left, right, top and bottom coordinates of the rectangle across the coordinates
        int childLeft = centerX - mPeripheryChildSize / 2;
        int childTop =  centerY - mPeripheryChildSize / 2;
        int childRight = centerX + mPeripheryChildSize / 2;
        int childBottom = centerY + mPeripheryChildSize / 2;

        RectF parentRectF =  new RectF(childLeft, childTop, childRight, childBottom);

        // inner radius is the radius of the circle on which the centers of the periphery children lie
        float innerCircleRadius = mOuterCircleRadius - mPeripheryChildSize / 2;

        // Start from the point on that circle straight to the right of the center
        float[] firstPoint = { centerX + innerCircleRadius, parentRectF.centerY() };

        // Now rotate this point about the center by the amount of rotation for the swatch view
        Matrix matrix = new Matrix();
        matrix.setRotate(-index * (360 / NUM_CHILDREN), parentRectF.centerX(), parentRectF.centerY());

        // Get the rotated point which is the center of the rectangle. We will then use this as
        // center to calculate the actual bounds of the rectangle and then assign it as the layout
        float[] dstPoints = new float[2];
        matrix.mapPoints(dstPoints, firstPoint);
        float innerChildCenterX = dstPoints[0];
        float innerChildCenterY = dstPoints[1];

        int innerChildLeft = (int)(innerChildCenterX - mPeripheryChildSize / 2);
        int innerChildTop = (int)(innerChildCenterY - mPeripheryChildSize / 2);
        int innerChildRight = (int)(innerChildCenterX + mPeripheryChildSize / 2);
        int innerChildBottom = (int)(innerChildCenterY + mPeripheryChildSize / 2);

        mPeripheryChildren[index].layout(innerChildLeft, innerChildTop, innerChildRight, innerChildBottom);
    }

    /**
     * Loads the sizes and drawables and adds the center and periphery buttons.
     */
    private void init() {
        mDrawnColors = Arrays.copyOf(STANDARD_COLORS, STANDARD_COLORS.length);
        mSize = getResources().getDimensionPixelSize(R.dimen.color_widget_panel_min_size);
        mOuterCircleRadius = mSize / 2;

        mColorLensDrawable = ColorFilterUtils.applyColorFilter(getContext(), R.color.black, R.drawable.ic_color_lens_white_24dp);
        mColorWheelDrawable = getResources().getDrawable(R.drawable.color_wheel_36dp);
        mTickMarkDrawable = getResources().getDrawable(R.drawable.ic_done_white_24dp);

        addCenterChild();
        for (int i = 0; i < NUM_CHILDREN; ++i) {
            addChildAt(i);
        }

        setUpForMode(MODE_STANDARD);
    }

    /**
     * Configure the appearance of the widget based on the mode. In the standard mode, the color lens button
     * will be displayed with the standard colors all around. Once a user selects a color, shades of the
     * selected color will be displayed with a tick mark on the selected button and the color wheel in the
     * center. Tapping the center button brings the standard colors back.
     * @param mode The mode that should be in use after this method completes.
     */
    private void setUpForMode(int mode) {

        // This sets the background always to white
        mCenterChild.setCircleColor(Color.WHITE);

        if (mMode == MODE_SELECTED_COLOR && mode == MODE_STANDARD) {

            // [Since we are entering STANDARD mode, we will show the color lens as the center child]
            // [and we will put the standard colors back into the periphery children without tick marks]
            mCenterChild.setOverlayDrawable(mColorLensDrawable);
            mSelectedIndex = -1;

            // Make all the periphery children a proper color
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                mPeripheryChildren[i].setCircleColor(STANDARD_COLORS[i]);
                mDrawnColors[i] = STANDARD_COLORS[i];
                mPeripheryChildren[i].setOverlayDrawable(null);
            }
        }
        else if (mMode == MODE_STANDARD && mode == MODE_SELECTED_COLOR) {

            // [Since we are entering SELECTED_COLOR mode, we will show the color wheel as the center child]
            // [So we will now create 12 shades of the selected color and make them the periphery children]

            mCenterChild.setOverlayDrawable(mColorWheelDrawable);

            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                if (i != mSelectedIndex) {
                    mPeripheryChildren[i].setOverlayDrawable(null);
                }
                else {
                    mPeripheryChildren[i].setOverlayDrawable(mTickMarkDrawable);
                }
            }

            // Make all the periphery children a shade of the selected color
            if (mSelectedIndex != -1) {
                for (int i = 0; i < mPeripheryChildren.length; ++i) {
                    float[] hsv = new float[3];
                    int colornew = STANDARD_COLORS[mSelectedIndex];
                    Color.colorToHSV(colornew, hsv);

                    // Generate 12 different shades
                    if (i == 0) {
                        // Use the color itself as the first index in the sequence
                    }
                    else if (i >= 1 && i <= 4) {
                        // From 4 to 1, the saturation increases making the shades less grey
                        hsv[1] = hsv[1] * 0.2f * (5 - i);
                        float brightnessHeadroom = 1.0f - hsv[2];
                        hsv[2] += (i * brightnessHeadroom) / (5);
                    } else if (i == 5) {
                        // Brighten and saturate the color a bit
                        float brightnessHeadroom = 1.0f - hsv[2];
                        hsv[2] += brightnessHeadroom / 3;

                        float saturationHeadroom = 1.0f - hsv[1];
                        hsv[1] += saturationHeadroom / 3;
                    } else if (i == 6) {
                        // Fully saturated and fully bright
                        hsv[1] = 1.0f;
                        hsv[2] = 1.0f;
                    } else if (i == 7) {
                        // Less saturated and a bit darker
                        hsv[1] *= 0.5f;
                        hsv[2] *= 0.8f;
                    } else {
                        // Darker shades, less dark with each following index
                        hsv[2] = hsv[2] * 0.2f * (i - 7);
                    }

                    colornew = Color.HSVToColor(hsv);
                    int childIndex = (mSelectedIndex + i) % mPeripheryChildren.length;

                    mPeripheryChildren[childIndex].setCircleColor(colornew);
                    mDrawnColors[childIndex] = colornew;
                }
            }
        }
        else if (mMode == MODE_SELECTED_COLOR && mode == MODE_SELECTED_COLOR) {

            // [We are in SELECTED_COLOR mode and we will STAY in SELECTED_COLOR mode]
            // [so only the drawn colors and the tick mark are refreshed]

            mCenterChild.setOverlayDrawable(mColorWheelDrawable);

            // Put all drawn colors back into the periphery children
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                mPeripheryChildren[i].setCircleColor(mDrawnColors[i]);
                if (i != mSelectedIndex) {
                    mPeripheryChildren[i].setOverlayDrawable(null);
                }
                else {
                    mPeripheryChildren[i].setOverlayDrawable(mTickMarkDrawable);
                }
            }
        }
        else {

            // Just go back to defaults
            mCenterChild.setOverlayDrawable(mColorLensDrawable);

            // Make all the periphery children a proper color again... as we will be in STANDARD mode
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                mPeripheryChildren[i].setCircleColor(STANDARD_COLORS[i]);
                mPeripheryChildren[i].setOverlayDrawable(null);
            }
        }
        mMode = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (measuredWidth < mSize || measuredHeight < mSize) {
            setMeasuredDimension(mSize, mSize);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnColorSelectionListener(OnColorSelectionListener onColorSelectionListener) {
        this.mOnColorSelectionListener = onColorSelectionListener;
    }

    private void setMainColor(int color) {
        this.mMainColor = color;
        mCenterChild.setCircleColor(Color.WHITE);
        for (int i = 0; i < mPeripheryChildren.length; ++i) {
            float[] hsv = new float[3];
            int colornew = mMainColor;
            Color.colorToHSV(mMainColor, hsv);

            // Generate 12 different shades
            if (i == 0) {
                // Use the color itself as the first index in the sequence
            }
            else if (i >= 1 && i <= 4) {
                // From 4 to 1, the saturation increases making the shades less grey
                hsv[1] = hsv[1] * 0.2f * (5 - i);
                float brightnessHeadroom = 1.0f - hsv[2];
                hsv[2] += (i * brightnessHeadroom) / (5);
            } else if (i == 5) {
                // Brighten and saturate the color a bit
                float brightnessHeadroom = 1.0f - hsv[2];
                hsv[2] += brightnessHeadroom / 3;

                float saturationHeadroom = 1.0f - hsv[1];
                hsv[1] += saturationHeadroom / 3;
            } else if (i == 6) {
                // Fully saturated and fully bright
                hsv[1] = 1.0f;
                hsv[2] = 1.0f;
            } else if (i == 7) {
                // Less saturated and a bit darker
                hsv[1] *= 0.5f;
                hsv[2] *= 0.8f;
            } else {
                // Darker shades, less dark with each following index
                hsv[2] = hsv[2] * 0.2f * (i - 7);
            }

            colornew = Color.HSVToColor(hsv);
            mPeripheryChildren[i].setCircleColor(colornew);
        }

    }

    @Override
    public void onClick(View v) {
        CircularColoredImageButton clickedButton = (CircularColoredImageButton) v;

        // [If a button other than the center button is selected, it must be a periphery button]
        // [Make it a "selected child" and change the mode to show the shades of the selected color]
        if (clickedButton != mCenterChild) {
            mSelectedIndex = -1;
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                if (clickedButton == mPeripheryChildren[i]) {
                    mSelectedIndex = i;
                    break;
                }
            }
            setUpForMode(MODE_SELECTED_COLOR);

            // Notify the listener if one is present
            if (mOnColorSelectionListener != null) {
                // Pass the color drawn on the selected button
                mOnColorSelectionListener.onColorSelected(mDrawnColors[mSelectedIndex]);
            }
        } else {
                // [The center button was tapped, so just go back to STANDARD mode]
                setUpForMode(MODE_STANDARD);
        }
    }

    /* Accessors for use in the container */

    public CircularColoredImageButton getCenterChild() {
        return mCenterChild;
    }

    public CircularColoredImageButton getPeripheryChildAt(int i) {
        return mPeripheryChildren[i];
    }

    public void setVisibilityOfPeriphery(int visibility) {
        for (int i = 0; i < mPeripheryChildren.length; ++i) {
            mPeripheryChildren[i].setVisibility(visibility);
        }
    }

    public void setVisibleOfPeripheryFromStartUpto(int fromStart) {
        if (fromStart >= mPeripheryChildren.length) {
            fromStart = mPeripheryChildren.length - 1;
        }
        for (int i = 0; i <= fromStart; ++i) {
            mPeripheryChildren[i].setVisibility(View.VISIBLE);
        }
    }

    public void setInVisibleOfPeripheryFromEndUpto(int fromEnd) {
        if (fromEnd >= mPeripheryChildren.length) {
            fromEnd = mPeripheryChildren.length - 1;
        }
        for (int i = mPeripheryChildren.length - 1, j = 0; i >= 0 && j <= fromEnd; --i, ++j) {
            mPeripheryChildren[i].setVisibility(View.INVISIBLE);
        }
    }

    public int getPeripheryChildrenSize() {
        return mPeripheryChildren.length;
    }



    public void setToStandardMode() {
        setUpForMode(MODE_STANDARD);
    }


    /**
     * In the selected color mode, clears the selection and removes the tick mark from the periphery
     * buttons; the mode and the drawn colors stay as they are
     */
    public void removeSelectedColor() {
        if (mMode == MODE_SELECTED_COLOR) {
            mSelectedIndex = -1;
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                mPeripheryChildren[i].setOverlayDrawable(null);
            }
        }
    }

    /**
     * Fills the periphery buttons with shades that step up from the given color in equal amounts per
     * channel, and shows them with the first one selected
     */
    public void buildGrayShades(int startingGrayShade) {
        if (mMode == MODE_SELECTED_COLOR) {
            // remove selection
            mSelectedIndex = -1;
            for (int i = 0; i < mPeripheryChildren.length; ++i) {
                mPeripheryChildren[i].setOverlayDrawable(null);
            }
        }

        // Select the start index as expected
        mSelectedIndex = 0;
        mMode = MODE_SELECTED_COLOR;

        // Set the mDrawnColors array to these shades
        mDrawnColors[0] = startingGrayShade;

        int redShade = Color.red(startingGrayShade);
        int greenShade = Color.green(startingGrayShade);
        int blueShade = Color.blue(startingGrayShade);

        for (int i = 1; i < mDrawnColors.length; ++i) {
            int newRed = (i * 21 + redShade) % 255;
            int newGreen = (i * 21 + greenShade) % 255;
            int newBlue = (i * 21 + blueShade) % 255;
            int newColor = Color.rgb(newRed, newGreen, newBlue);
            mDrawnColors[i] = newColor;
        }

        setUpForMode(MODE_SELECTED_COLOR);    }
}
