/*
 * Keeps one optional image wrapper for each polygon and each shape of a PolygonCanvas, and renders
 * the whole canvas with those images. The arrays' slots line up with the canvas's polygon and
 * shape lists. Subclasses supply the tag and turn a wrapper into a Bitmap. draw fills a background
 * rect, paints each polygon inset by the border with its image through a BitmapShader or a plain
 * fill, then paints shapes under a tighter clip. A null slot means no image, and the setters,
 * delete, swap and counting methods all work on those slots by index.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.syrero.polygonmaker.model.shape.RegularShape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings( "UnusedDeclaration" )
public abstract class PolyCanvasFileBitmapWrappers {
    private static final String TAG = PolyCanvasFileBitmapWrappers.class.getSimpleName();
    /**
     * A single paint shared by every instance; draw replaces its shader and path effect for each
     * image.
     */
    private final static Paint sPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    protected PolygonCanvas mPolygonCanvas;
    /**
     * Slot i belongs to the polygon at index i of mPolygonCanvas.getPolygons(); null means no
     * image.
     */
    protected FileBitmapMatrixWrapper[] mWrappers;
    protected FileBitmapMatrixWrapper[] mShapeWrappers;

    protected String mTag = PolyCanvasFileBitmapWrappers.class.getSimpleName();
    protected transient Map<Polygon, Polygon> mInsetMapping = new HashMap<Polygon, Polygon>();
    protected transient float mCurrentLineWidth = -1;

    protected PolyCanvasFileBitmapWrappers(){

    }

    public PolyCanvasFileBitmapWrappers( PolygonCanvas polyCanvas ) {
        init( polyCanvas );
    }

    /**
     * Array lengths are fixed from the polygon and shape counts at this moment and are not resized
     * later, so the canvas must already hold its polygons and shapes.
     */
    protected void init(PolygonCanvas polyCanvas){
        mPolygonCanvas = polyCanvas;
        mWrappers = new FileBitmapMatrixWrapper[polyCanvas.getPolygons().size()];
        mShapeWrappers = new FileBitmapMatrixWrapper[polyCanvas.getShapes().size()];
        mTag = getTag() + " ( " + mPolygonCanvas.getWidth() + " x " + mPolygonCanvas.getHeight() + " )";
    }

    public void setmPolygonCanvas(PolygonCanvas mPolygonCanvas) {
        this.mPolygonCanvas = mPolygonCanvas;
    }

    abstract protected String getTag();
    public boolean containsPolyAtIndex( int i ) {
        return mWrappers[ i ] != null;
    }

    public boolean containsShapeAtIndex( int i ) {
        return mShapeWrappers[ i ] != null;
    }

    public FileBitmapMatrixWrapper getWrapperAtIndex( int i ) {
        return mWrappers[ i ];
    }

    public FileBitmapMatrixWrapper getShapeWrapperAtIndex( int i ) {
        return mShapeWrappers[ i ];
    }

    abstract protected Bitmap getBitmapFromWrapper( FileBitmapMatrixWrapper wrapper, PaintingConfiguration configuration );

    abstract protected Bitmap getBitmapFromShapeWrapper( FileBitmapMatrixWrapper wrapper, PaintingConfiguration configuration );

    public void draw( PaintingConfiguration configuration, Canvas canvas ) {
        RectF canvasRect = mPolygonCanvas.getEnclosingRect();
        // The border size grows the background rect outward and shrinks each polygon inward,
        // leaving a band of background between neighbors. For canvas rect (0,0,100,50) and border
        // 5, outerRect is (-5,-5,105,55).
        float lineWidth =   configuration.mBorderSize;
        RectF outerRect = new RectF( canvasRect.left - lineWidth, canvasRect.top - lineWidth,
                canvasRect.left + canvasRect.width( ) + lineWidth, canvasRect.top + canvasRect.height( ) + lineWidth );
        canvas.drawRect( outerRect, configuration.mBackgroundPaint );
        Polygon poly;
        Path path;
        for( Iterator<Polygon> iterator = mPolygonCanvas.getPolygons( ).iterator(); iterator.hasNext(); ) {
            poly = iterator.next();
            Polygon insetPoly = poly.inset( lineWidth );
            path = insetPoly.getPolygonPath();
            path.close();

            // The slot is found with indexOf, which returns the first polygon equal to this one.
            int index = mPolygonCanvas.getPolygons( ).indexOf( poly );
            if( mWrappers[index] != null ) {
                FileBitmapMatrixWrapper wrapper = mWrappers[ index ];
                // The layer and clip limit drawing to the inset polygon; restoreToCount below
                // drops both.
                int i = canvas.saveLayer( insetPoly.getBounds().left, insetPoly.getBounds().top, insetPoly.getBounds().right, insetPoly.getBounds().bottom, null, Canvas.ALL_SAVE_FLAG );
                canvas.clipPath( path );
                Bitmap bitmap = getBitmapFromWrapper( wrapper, configuration );
                if( bitmap != null ){
                    sPaint.setFilterBitmap( true );
                    // CLAMP repeats the edge pixels beyond the bitmap, and the wrapper's matrix
                    // positions the image inside the polygon.
                    BitmapShader shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
                    shader.setLocalMatrix( wrapper.mMatrix );
                    sPaint.setAntiAlias( true );
                    sPaint.setShader( shader );
                    sPaint.setPathEffect( configuration.mCornerPathEffect );
                    canvas.drawPath( path, sPaint );
                }
                canvas.restoreToCount( i );
            }
            else if( insetPoly.getCentroid( ) != null ) {
                // Polygons without an image are filled in the line paint's color, but only when
                // the inset polygon has a centroid. The style goes back to STROKE afterwards
                // because the paint is shared.
                configuration.mPolygonLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath( path, configuration.mPolygonLinePaint );
                configuration.mPolygonLinePaint.setStyle(Paint.Style.STROKE);

            }

        }
        canvas.clipRect( outerRect );
        int polyClipCount = canvas.save( );
        RectF shapeClip = new RectF( outerRect );
        // Shapes are clipped to the canvas shrunk by twice the border; with the example above,
        // shapeClip is (5,5,95,45).
        shapeClip.inset(lineWidth * 2, lineWidth * 2 );
        canvas.clipRect( shapeClip );
        RegularShape shape;
        RegularShape outerShape;
        for( Iterator<RegularShape> iterator = mPolygonCanvas.getShapes( ).iterator(); iterator.hasNext(); ) {
            shape = iterator.next();
            int index = mPolygonCanvas.getShapes( ).indexOf( shape );
            if( mShapeWrappers[ index ] != null ) {
                // The shape is first drawn in the background color. Its image is then clipped to
                // the shape inset by twice the border, so a background-colored rim remains.
                outerShape = shape.inset(lineWidth * 2);
                int oldColor = configuration.mPolygonLinePaint.getColor();
                configuration.mPolygonLinePaint.setStyle( Paint.Style.FILL_AND_STROKE );
                configuration.mPolygonLinePaint.setColor( configuration.mBackgroundPaint.getColor() );
                shape.draw( canvas, configuration.mPolygonLinePaint );
                configuration.mPolygonLinePaint.setColor( oldColor );

                path = outerShape.getPath();
                FileBitmapMatrixWrapper wrapper = mShapeWrappers[ index ];
                int i = canvas.saveLayer( shape.getBounds().left, shape.getBounds().top, shape.getBounds().right, shape.getBounds().bottom, null, Canvas.ALL_SAVE_FLAG );
                canvas.clipPath( path );
                Bitmap bitmap = getBitmapFromShapeWrapper( wrapper, configuration );
                if( bitmap != null ){
                    sPaint.setFilterBitmap( true );
                    BitmapShader shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
                    shader.setLocalMatrix( wrapper.mMatrix );
                    sPaint.setAntiAlias( true );
                    sPaint.setShader( shader );
                    sPaint.setPathEffect( configuration.mCornerPathEffect);
                    canvas.drawPath( path, sPaint );
                }
                canvas.restoreToCount( i );
            }
            else {
                outerShape = shape.inset(lineWidth * 2);
                int oldColor = configuration.mPolygonLinePaint.getColor();
                configuration.mPolygonLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                configuration.mPolygonLinePaint.setColor(configuration.mBackgroundPaint.getColor());
                shape.draw(canvas, configuration.mPolygonLinePaint);
                configuration.mPolygonLinePaint.setColor(oldColor);
                // Without an image, the inset shape is drawn in the line paint's own color over
                // the background-colored shape, again leaving a rim.
                outerShape.draw(canvas, configuration.mPolygonLinePaint);
                configuration.mPolygonLinePaint.setStyle(Paint.Style.STROKE);
            }

        }

        // Undoes shapeClip; the clip to outerRect was set before the save, so it stays in force.
        canvas.restoreToCount( polyClipCount );
    }

    public void setBitmapWrapperAtIndex( int index, FileBitmapMatrixWrapper bitmapWrapper) {
        mWrappers[ index ] = bitmapWrapper;
    }

    public void setBitmapShapeWrapperAtIndex( int index, FileBitmapMatrixWrapper bitmapWrapper) {
        mShapeWrappers[ index ] = bitmapWrapper;
    }

    /**
     * The slot must be non-null. The method frees the bitmap and clears the paths and matrix
     * before emptying the slot.
     */
    public void deleteWrapperAt( int index ) {
        if (mWrappers[ index ].mBitmap != null) {
            mWrappers[ index ].mBitmap.recycle();
        }
        mWrappers[ index ].mOriginalFilePath = null;
        mWrappers[ index ].mFilePath = null;
        mWrappers[ index ].mMatrix.reset();
        mWrappers[ index ] = null;
    }

    public void deleteShapeWrapperAt( int index ) {
        if (mShapeWrappers[ index ].mBitmap != null) {
            mShapeWrappers[ index ].mBitmap.recycle();
        }
        mShapeWrappers[ index ].mOriginalFilePath = null;
        mShapeWrappers[ index ].mFilePath = null;
        mShapeWrappers[ index ].mMatrix.reset();
        mShapeWrappers[ index ] = null;
    }

    /**
     * Counts the polygon slots that have no image yet.
     */
    public int getUnSelectedImages() {
        int count = 0;
        for( FileBitmapMatrixWrapper fileBitmapMatrixWrapper : mWrappers ) {
            if( fileBitmapMatrixWrapper == null ) {
                count = count + 1;
            }
        }
        return count;
    }

    public int getUnSelectedShapeImages() {
        int count = 0;
        for( FileBitmapMatrixWrapper fileBitmapMatrixWrapper : mShapeWrappers ) {
            if( fileBitmapMatrixWrapper == null ) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Exchanges the images of two polygons; shapes use swapShape.
     */
    public void swap( int polySelectedIndex, int swappableIndex ) {
        FileBitmapMatrixWrapper wrapper = mWrappers[ polySelectedIndex ];
        mWrappers[ polySelectedIndex ] = mWrappers[ swappableIndex ];
        mWrappers[ swappableIndex ] = wrapper;
    }

    public void swapShape( int shapeSelectedIndex, int swappableIndex ) {
        FileBitmapMatrixWrapper wrapper = mShapeWrappers[ shapeSelectedIndex ];
        mShapeWrappers[ shapeSelectedIndex ] = mShapeWrappers[ swappableIndex ];
        mShapeWrappers[ swappableIndex ] = wrapper;
    }

    /**
     * True when no polygon slot holds a wrapper, including when there are no polygons; shape slots
     * are not checked.
     */
    public boolean isWithoutBitmaps() {
        boolean result = true;
        for( FileBitmapMatrixWrapper fileBitmapMatrixWrapper : mWrappers ) {
            if( fileBitmapMatrixWrapper != null ) {
                result = false;
                break;
            }
            else {
                result = true;
            }
        }
        return result;
    }

    public int polySize() {
        return mWrappers.length;
    }

    public int shapeSize() {
        return mShapeWrappers.length;
    }

    public PolygonCanvas getPolygonCanvas() {
        return mPolygonCanvas;
    }
}
