/*
 * Holds the Paint objects and sizes used to draw a polygon canvas: background, polygon-line and
 * plus-line paints, plus border size, corner radius and background color. The corner-radius and
 * background-color setters push the new value straight into the matching Paint. The Paint fields
 * are transient, so prepareAfterDeserialization rebuilds them from the stored numbers.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

public class PaintingConfiguration {

    protected transient Paint mBackgroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected transient Paint mPlusLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected transient Paint mPolygonLinePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    /**
     * Rounds path corners by mCornerRadius. It is attached to mPolygonLinePaint and is also handed
     * to the bitmap paint when images are drawn.
     */
    protected transient CornerPathEffect mCornerPathEffect;
    protected float mBorderSize;
    protected float mCornerRadius;
    protected float mPlusLineWidth;
    protected int mBackgroundColor;

    public void setBorderSize(float size) {
        mBorderSize = size;
    }

    public float getBorderSize() {

        return mBorderSize;
    }

    public void setCornerRadius(float size) {
        mCornerRadius = size;
        updateCornerRadius();
    }

    private void updateCornerRadius(){
        mCornerPathEffect = new CornerPathEffect( mCornerRadius );
        mPolygonLinePaint.setPathEffect( mCornerPathEffect );
    }

    public void setPlusLineWidth(float width){
        mPlusLineWidth = width;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        updateBackgroundColor();

    }

    private void updateBackgroundColor(){
        mBackgroundPaint.setColor( mBackgroundColor );
    }

    public Paint getBackgroundPaint() {
        return mBackgroundPaint;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    /**
     * Sets a fixed gray stroke of width 2 with bevel joins.
     */
    public void initPolygonLinePaint()
    {
        mPolygonLinePaint.setStyle( Paint.Style.STROKE );
        mPolygonLinePaint.setStrokeJoin( Paint.Join.BEVEL );
        mPolygonLinePaint.setStrokeWidth( 2.0F );
        mPolygonLinePaint.setColor( Color.parseColor("#b2b2b2") );
    }

    /**
     * cornerSize becomes the stroke width; prepareAfterDeserialization passes 4.
     */
    public void initPlusLinePaint(float cornerSize)
    {
        mPlusLinePaint.setColor( Color.WHITE );
        mPlusLinePaint.setStrokeWidth( cornerSize );
        mPlusLinePaint.setStrokeJoin( Paint.Join.MITER );
        mPlusLinePaint.setStrokeCap( Paint.Cap.BUTT );
    }

    /**
     * Copies the color and multiplies border size and corner radius by scale, so border 2 at scale
     * 1.5 becomes 3. The plus-line width is not copied. The copy's paints stay unconfigured until
     * its prepareAfterDeserialization runs.
     */
    public PaintingConfiguration scale(float scale){
        PaintingConfiguration newConfig = new PaintingConfiguration();
        newConfig.mBackgroundColor = mBackgroundColor;
        newConfig.mBorderSize = mBorderSize * scale;
        newConfig.mCornerRadius = mCornerRadius * scale;
        return newConfig;
    }

    /**
     * Reapplies every paint setting from the stored fields, which an instance whose transient
     * paints are fresh needs before drawing.
     */
    public void prepareAfterDeserialization(){
        initPolygonLinePaint();
        updateCornerRadius();
        updateBackgroundColor();
        initPlusLinePaint( 4.f );
    }

}
