/*
 * Keeps images attached to the polygons and shapes of a screen-sized canvas, and repeats every
 * edit on one child instance per output resolution so the same layout can be rendered larger
 * later. The top-level instance builds its children from the ResolutionConfig entries for the
 * canvas's nearest standard aspect, and stores one width ratio per child in mScalingFactors.
 * Children are built with an empty child array, so each forwarding loop stops after one level.
 * Touch handlers set one of three selection indices (polygon tap, shape tap, shape long tap) and
 * clear the other two; pan, zoom, rotate, delete and accept/cancel act on whichever index is set,
 * then repeat the call on each child. Snapshots serialize the parent and each child as separate
 * Gson strings.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Pair;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.MathUtils;
import com.syrero.polygonmaker.model.shape.Circle;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularShape;
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Stack;

public class PolyCanvasCompositeWrappers extends PolyCanvasFileBitmapWrappers {

    private static final String TAG = PolyCanvasCompositeWrappers.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Marks a selection or swap index as unset; every range check below rejects it.
     */
    private static final int INDEX_NONE = -1;

    /**
     * One shared Gson instance, used both for writing and for reading snapshots.
     */
    private static final Gson GSON = new Gson();

    /**
     * Index into the canvas polygon list of the tapped polygon. Setting it through
     * onUserTap(Polygon) clears both shape indices, so at most one of the three selection indices
     * is active after a tap.
     */
    private transient int mPolySelectedIndex = INDEX_NONE;
    private transient int mShapeSelectedIndex = INDEX_NONE;
    /**
     * Index of the long-tapped shape. Unlike a plain shape tap, pan, zoom and rotate on this
     * selection also change the shape's own geometry, not only its image matrix.
     */
    private transient int mShapeLongSelectedIndex = INDEX_NONE;
    /**
     * Index of the polygon that the selected polygon's image would trade places with in
     * onSwapAccepted; while mSwapping is true, onUserTap(Point) forwards this index to the
     * children instead of the selected one.
     */
    private transient int mSwappableIndex = INDEX_NONE;
    private transient boolean mSwapping;
    private transient boolean mScalingStarted;
    /**
     * Copy of the selected polygon's image matrix taken at tap or swap time, so
     * onSelectionCanceled can restore it after pans, zooms and rotations.
     */
    private transient Matrix mOriginalSelectedMatrix;
    private transient Matrix mOriginalShapeSelectedMatrix;

    /**
     * One entry per resolution child, in the same order as mResolutionWrappers: the child's target
     * width divided by this canvas's width. Children leave this null, which is harmless because
     * their child array is empty.
     */
    private float[] mScalingFactors;
    /**
     * Two-entry line-width range as handed to setBorderSizeRange; each child holds its own copy
     * scaled by its factor.
     */
    private float[] mBorderSizeRange;
    /**
     * Transient, so Gson skips it; snapshots carry the children as separate strings instead, and
     * loadSnapshot rebuilds this array from them.
     */
    private transient PolyCanvasCompositeWrappers[] mResolutionWrappers = null;

    /**
     * Builds a top-level instance that has resolution children.
     */
    public PolyCanvasCompositeWrappers(PolygonCanvas screenResolutionCanvas) {
        this(screenResolutionCanvas, true);
    }

    /**
     * With needsResolutions false the instance gets an empty child array, so every forwarding loop
     * in this class does nothing and getBitmap* treat it as a child, decoding from the original
     * file.
     */
    public PolyCanvasCompositeWrappers(PolygonCanvas screenResolutionCanvas,
                                       boolean needsResolutions) {
        super(screenResolutionCanvas);

        if (needsResolutions) {
            float polyScreenWidth = mPolygonCanvas.getWidth();
            float polyScreenHeight = mPolygonCanvas.getHeight();

            Logger.d(TAG, "width:" + polyScreenWidth + " and height:" + polyScreenHeight);

            // Snaps the canvas ratio to a standard aspect pair and uses that pair's key to look up
            // the list of output resolutions; an aspect without an entry is rejected.
            int[] std = ResolutionConfig.Resolution.getNearestStandardAspect(
                    polyScreenWidth / polyScreenHeight);

            int uniqueAspectNumber = MathUtils.uniqueAspectRatioNumber(std[0], std[1]);
            ResolutionConfig.Resolution[] availableResolutions =
                    ResolutionConfig.RESOLUTIONS.get(uniqueAspectNumber);

            if (availableResolutions == null) {
                throw new IllegalArgumentException("Not possible ?!");
            }

            mResolutionWrappers = new PolyCanvasCompositeWrappers[availableResolutions.length];
            mScalingFactors = new float[availableResolutions.length];

            for (int idx = 0; idx < availableResolutions.length; idx++) {
                ResolutionConfig.Resolution res = availableResolutions[idx];

                // Example: a 1080-wide canvas and a resolution 2160 wide give a factor of 2.0; pan
                // distances, border widths and bitmap sizes for that child are multiplied by it.
                float sF = (res.mAspectWidth / mPolygonCanvas.getWidth());
                RectF resFrame = new RectF(0, 0, res.mAspectWidth, res.mAspectHeight);
                // The private constructor leaves the child with an empty child array, which marks
                // it as a leaf.
                PolyCanvasCompositeWrappers resCompositeWrapper = new PolyCanvasCompositeWrappers();
                // The child edits the canvas that normalize returns for the resolution frame, so
                // its polygons and shapes keep the same indices as the parent's, which every
                // forwarding call relies on.
                PolygonCanvas polyCanvas = mPolygonCanvas.normalize(resFrame);
                resCompositeWrapper.init(polyCanvas);
                mResolutionWrappers[idx] = resCompositeWrapper;
                mScalingFactors[idx] = sF;
            }
        } else {
            mResolutionWrappers = new PolyCanvasCompositeWrappers[0];
        }
    }

    /**
     * Used for the resolution children and available to Gson when it rebuilds an instance; the
     * empty child array marks the instance as a leaf.
     */
    private PolyCanvasCompositeWrappers() {
        mResolutionWrappers = new PolyCanvasCompositeWrappers[0];
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Replaces each child's canvas with a fresh normalization of the current canvas and keeps the
     * child objects, their image wrappers and mScalingFactors. The aspect lookup must produce no
     * more resolutions than there are children, because the children are addressed by the same
     * index.
     */
    public void reInitializePolyCanvasWrappers() {
        float polyScreenWidth = mPolygonCanvas.getWidth();
        float polyScreenHeight = mPolygonCanvas.getHeight();

        Logger.d(TAG, "width:" + polyScreenWidth + " and height:" + polyScreenHeight);

        int[] std = ResolutionConfig.Resolution.getNearestStandardAspect(
                polyScreenWidth / polyScreenHeight);

        int uniqueAspectNumber = MathUtils.uniqueAspectRatioNumber(std[0], std[1]);
        ResolutionConfig.Resolution[] availableResolutions =
                ResolutionConfig.RESOLUTIONS.get(uniqueAspectNumber);

        if (availableResolutions == null) {
            throw new IllegalArgumentException("Not possible ?!");
        }


        for (int idx = 0; idx < availableResolutions.length; idx++) {
            ResolutionConfig.Resolution res = availableResolutions[idx];

            RectF resFrame = new RectF(0, 0, res.mAspectWidth, res.mAspectHeight);
            PolygonCanvas polyCanvas = mPolygonCanvas.normalize(resFrame);
            mResolutionWrappers[idx].setmPolygonCanvas(polyCanvas);
        }
    }

    @Override
    protected Bitmap getBitmapFromWrapper(FileBitmapMatrixWrapper wrapper,
                                          PaintingConfiguration paintingConfiguration) {
        Bitmap bmp = null;
        // A parent with children shows the screen-sized file: it is decoded once on first use and
        // cached in the wrapper.
        if (mResolutionWrappers.length > 0) {
            if (wrapper.mBitmap == null && wrapper.mFilePath != null) {
                wrapper.mBitmap = BitmapFactory.decodeFile(wrapper.mFilePath);
            }
            bmp = wrapper.mBitmap;
        } else {

            // A leaf reads only the original file's dimensions first, so the full image is not
            // decoded just to choose a sample size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeFile(wrapper.mOriginalFilePath, opts);

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Example: an original 4000 pixels wide and a target width of 1000 give a sample size
            // of 4, so the decode is already near the target before the exact scale below.
            newOpts.inSampleSize = (int) ((float) opts.outWidth / wrapper.mBitmapWidth);

            Bitmap bm = BitmapFactory.decodeFile(wrapper.mOriginalFilePath, newOpts);
            bm = Bitmap.createScaledBitmap(bm, wrapper.mBitmapWidth, wrapper.mBitmapHeight, false);
            // The result is 2 pixels larger on every side than the scaled image: the whole area is
            // filled with the background paint and the image is drawn at offset (2, 2), leaving a
            // 2-pixel background frame.
            bmp = Bitmap.createBitmap(bm.getWidth() + 2 * 2, bm.getHeight() + 2 * 2,
                    bm.getConfig());

            Canvas canvas = new Canvas(bmp);
            canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(),
                    paintingConfiguration.getBackgroundPaint());
            canvas.drawBitmap(bm, 2, 2, paintingConfiguration.getBackgroundPaint());
        }
        return bmp;
    }

    @Override
    protected Bitmap getBitmapFromShapeWrapper(FileBitmapMatrixWrapper wrapper,
                                               PaintingConfiguration paintingConfiguration) {
        Bitmap bmp = null;
        if (mResolutionWrappers.length > 0) {
            if (wrapper.mBitmap == null && wrapper.mFilePath != null) {
                wrapper.mBitmap = BitmapFactory.decodeFile(wrapper.mFilePath);
            }

            bmp = wrapper.mBitmap;
        } else {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeFile(wrapper.mOriginalFilePath, opts);

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = (int) ((float) opts.outWidth / wrapper.mBitmapWidth);

            Bitmap bm = BitmapFactory.decodeFile(wrapper.mOriginalFilePath, newOpts);
            bm = Bitmap.createScaledBitmap(bm, wrapper.mBitmapWidth, wrapper.mBitmapHeight, false);
            bmp = Bitmap.createBitmap(bm.getWidth() + 2 * 2, bm.getHeight() + 2 * 2,
                    bm.getConfig());

            Canvas canvas = new Canvas(bmp);
            canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(),
                    paintingConfiguration.getBackgroundPaint());
            canvas.drawBitmap(bm, 2, 2, paintingConfiguration.getBackgroundPaint());
        }
        return bmp;
    }

    /**
     * Pans the currently selected or tapped poly by negative delta of distanceX, and distanceY
     *
     * @param distanceX distance along x to pan.
     * @param distanceY distance along y to pan.
     * @return true if successfully panned.
     */
    public boolean pan(float distanceX, float distanceY) {
        // The branches are tried in order: tapped polygon, then tapped shape, then long-tapped
        // shape; only the first matching one acts.
        boolean hit = false;

        if (isSelectedIndexWithInBitmapWrappersRange() &&
                containsPolyAtIndex(mPolySelectedIndex)) {
                FileBitmapMatrixWrapper bitmapWrapper = getWrapperAtIndex(mPolySelectedIndex);
                // Dragging moves the image opposite to the scroll distance, so the distances are
                // negated for the matrix.
                bitmapWrapper.mMatrix.postTranslate(-distanceX, -distanceY);

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                // Children get the raw distances times their factor and negate them inside their
                // own pan; for example, a drag of 10 with a factor of 2 moves the child's image by
                // -20. The children rely on their own mirrored selection index.
                mResolutionWrappers[idx].pan(mScalingFactors[idx] * distanceX,
                        mScalingFactors[idx] * distanceY);
            }

            hit = true;
        } else if (isShapeSelectedIndexWithInBitmapWrappersRange() &&
                containsShapeAtIndex(mShapeSelectedIndex)) {
            FileBitmapMatrixWrapper bitmapWrapper;
                bitmapWrapper = getShapeWrapperAtIndex(mShapeSelectedIndex);
                bitmapWrapper.mMatrix.postTranslate(-distanceX, -distanceY);

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].pan(mScalingFactors[idx] * distanceX,
                        mScalingFactors[idx] * distanceY);
            }

            hit = true;
        } else if (isShapeLongTappedIndexWithInBitmapWrappersRange()) {
            RegularShape shape = getCurrentlyLongTappedShape();
            // The range check above guarantees the shape is non-null here.
            shape.offsetInPlace(-distanceX, -distanceY);
            FileBitmapMatrixWrapper bitmapWrapper;
                bitmapWrapper = getShapeWrapperAtIndex(mShapeLongSelectedIndex);
                if (bitmapWrapper != null) {
                    bitmapWrapper.mMatrix.postTranslate(-distanceX, -distanceY);
                }

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].pan(mScalingFactors[idx] * distanceX,
                        mScalingFactors[idx] * distanceY);
            }

            hit = true;
        }

        return hit;
    }

    /**
     * Zooms the currently selected or tapped poly by scaleFactor around its center.
     *
     * @param scaleFactor the scale factor along x and y.
     * @return true if successfully scaled.
     */
    public boolean zoom(float scaleFactor) {
        // Returns false and changes nothing when no selection holds an image, except that a
        // long-tapped shape is scaled even without an image.
        boolean hit = false;
        float scaleX;
        float scaleY;

        if (isSelectedIndexWithInBitmapWrappersRange() &&
                containsPolyAtIndex(mPolySelectedIndex)) {
            Polygon polyHit = getCurrentlySelectedPoly();
            FileBitmapMatrixWrapper bitmapWrapper;
            scaleX = scaleFactor;
            scaleY = scaleFactor;
                bitmapWrapper = getWrapperAtIndex(mPolySelectedIndex);
                // Scales around the polygon's centroid so the image grows or shrinks in place
                // instead of drifting toward the origin.
                bitmapWrapper.mMatrix.postScale(scaleX, scaleY, polyHit.getCentroid().getX(),
                        polyHit.getCentroid().getY());

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                // A scale factor has no unit, so each child gets it unchanged and pivots on the
                // centroid of its own, larger polygon.
                mResolutionWrappers[idx].zoom(scaleFactor);
            }

            hit = true;
        } else if (isShapeSelectedIndexWithInBitmapWrappersRange() &&
                containsShapeAtIndex(mShapeSelectedIndex)) {
            RegularShape shape = getCurrentlySelectedShape();
            FileBitmapMatrixWrapper bitmapWrapper;
            scaleX = scaleFactor;
            scaleY = scaleFactor;
                bitmapWrapper = getShapeWrapperAtIndex(mShapeSelectedIndex);
                bitmapWrapper.mMatrix.postScale(scaleX, scaleY, shape.getCenter().getX(),
                        shape.getCenter().getY());

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].zoom(scaleFactor);
            }

            hit = true;
        } else if (isShapeLongTappedIndexWithInBitmapWrappersRange()) {
            FileBitmapMatrixWrapper bitmapWrapper;
            RegularShape shape = getCurrentlyLongTappedShape();
            // The shape geometry is scaled first so that getCenter below reads the center after
            // scaling.
            shape.scale(scaleFactor);
            scaleX = scaleFactor;
            scaleY = scaleFactor;
            bitmapWrapper = getShapeWrapperAtIndex(mShapeLongSelectedIndex);
                if (bitmapWrapper != null) {
                    bitmapWrapper.mMatrix.postScale(scaleX, scaleY, shape.getCenter().getX(),
                            shape.getCenter().getY());
                }

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].zoom(scaleFactor);
            }

            hit = true;
        }

        return hit;
    }

    /**
     * Rotates the currently selected or tapped poly.
     *
     * @param degrees in degrees.
     * @return true if successfully rotated.
     */
    public boolean rotate(float degrees) {
        // Follows the same selection order as pan and zoom; degrees are passed to the children
        // unchanged because an angle does not depend on resolution.
        FileBitmapMatrixWrapper bitmapWrapper;
        boolean hit = false;

        if (isSelectedIndexWithInBitmapWrappersRange() &&
                containsPolyAtIndex(mPolySelectedIndex)) {
            Polygon polyHit = getCurrentlySelectedPoly();
            bitmapWrapper =  getWrapperAtIndex(mPolySelectedIndex);
                // Rotates around the polygon's centroid, so repeated calls keep the image pivoting
                // around the same point.
                bitmapWrapper.mMatrix.postRotate(degrees, polyHit.getCentroid().getX(),
                        polyHit.getCentroid().getY());

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].rotate(degrees);
            }

            hit = true;
        } else if (isShapeSelectedIndexWithInBitmapWrappersRange() &&
                containsShapeAtIndex(mShapeSelectedIndex)) {
            RegularShape shape = getCurrentlySelectedShape();
            bitmapWrapper = getShapeWrapperAtIndex(mShapeSelectedIndex);
                bitmapWrapper.mMatrix.postRotate(degrees, shape.getCenter().getX(),
                        shape.getCenter().getY());

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].rotate(degrees);
            }

            hit = true;
        } else if (isShapeLongTappedIndexWithInBitmapWrappersRange()) {
            RegularShape shape = getCurrentlyLongTappedShape();
            // The shape is rotated first, then its image follows around the shape's center, so the
            // outline and the image stay aligned.
            shape.rotateBy(degrees);

            bitmapWrapper = getShapeWrapperAtIndex(mShapeLongSelectedIndex);
                if (bitmapWrapper != null) {
                    bitmapWrapper.mMatrix.postRotate(degrees, shape.getCenter().getX(),
                            shape.getCenter().getY());
                }

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].rotate(degrees);
            }

            hit = true;
        }

        return hit;
    }

    /**
     * Uses the same topmost-first search as a shape tap, so it agrees with which shape
     * onUserShapeTap would select.
     */
    public boolean isShapeHit(Point point) {
        return getShapeHit(point) != null;
    }

    /**
     * Did the touch at point hit a poly.
     *
     * @param point (x,y)
     * @return true if hit a poly.
     */
    public boolean isPolyHit(Point point) {
        return getPolyHit(point) != null;
    }

    /**
     * Indicates a user tap at point.
     *
     * @param point (x, y)
     * @return true if user tap was successful.
     */
    public boolean onUserShapeTap(Point point) {
        // Selects the shape with the highest index that contains the point, then selects the shape
        // at the same index in each child.
        RegularShape shapeHit = getShapeHit(point);

        boolean hit = false;

        if (shapeHit != null) {
            // The shape becomes selected even when it has no image, but the result is true only if
            // an image is attached at its index.
            hit = onUserTap(shapeHit);
            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                if (mResolutionWrappers[idx] != null) {
                    // The child is given its own shape at the parent's index, not the parent's
                    // shape object, since each child looks the shape up in its own canvas.
                    mResolutionWrappers[idx].onUserTap(mResolutionWrappers[idx]
                            .getShapeAtIndex(mShapeSelectedIndex));
                }
            }
        }

        return hit;
    }

    /**
     * A long tap always succeeds once a shape is hit, with or without an image; each child
     * long-taps its own shape at the same index.
     */
    public boolean onUserShapeLongTap(Point point) {
        boolean longTapped = false;

        RegularShape shapeHit = getShapeHit(point);
        if (shapeHit != null) {
            longTapped = onUserLongTap(shapeHit);
            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                if (mResolutionWrappers[idx] != null) {
                    mResolutionWrappers[idx].onUserLongTap(mResolutionWrappers[idx]
                            .getShapeAtIndex(mShapeLongSelectedIndex));
                }
            }
        }

        return longTapped;
    }

    /**
     * Indicates user tap at point
     *
     * @param point the point (x, y) tapped
     * @return true if user tap was successful
     */
    public boolean onUserTap(Point point) {
        Polygon polyHit = getPolyHit(point);

        if (polyHit == null) {
            return false;
        }

        // Selection is recorded even when the polygon has no image; the return value is true only
        // if an image wrapper exists at that index.
        boolean userTap = onUserTap(polyHit);

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            if (mResolutionWrappers[idx] != null) {
                mResolutionWrappers[idx].onUserTap(
                        mResolutionWrappers[idx].getPolygonAtIndex(
                                mSwapping ? mSwappableIndex : mPolySelectedIndex));
            }
        }

        return userTap;
    }

    /**
     * Helpers for the children: the parent's index is resolved against each child's own canvas
     * lists.
     */
    private Polygon getPolygonAtIndex(int index) {
        return mPolygonCanvas.getPolygons().get(index);
    }

    private RegularShape getShapeAtIndex(int index) {
        return mPolygonCanvas.getShapes().get(index);
    }

    private boolean onUserTap(RegularShape shape) {
        boolean shapeHit = false;
        // The index comes from indexOf, so -1 if the shape is not in this canvas's list; -1 equals
        // INDEX_NONE and fails the range check below.
        mShapeSelectedIndex = mPolygonCanvas.getShapes().indexOf(shape);
        mPolySelectedIndex = INDEX_NONE;
        mShapeLongSelectedIndex = INDEX_NONE;

        if (isShapeSelectedIndexWithInBitmapWrappersRange()) {
            if (containsShapeAtIndex(mShapeSelectedIndex)) {
                // A copy is kept, not the wrapper's matrix itself, because pan, zoom and rotate
                // change that matrix in place.
                mOriginalShapeSelectedMatrix = new Matrix(
                        getShapeWrapperAtIndex(mShapeSelectedIndex).mMatrix
                );
                shapeHit = true;
            } else {
                shapeHit = false;
            }
        }

        return shapeHit;
    }

    /**
     * Clears the tap selections but takes no matrix snapshot, so onSelectionCanceled cannot undo
     * long-tap edits.
     */
    private boolean onUserLongTap(RegularShape shape) {
        mShapeLongSelectedIndex = mPolygonCanvas.getShapes().indexOf(shape);
        mPolySelectedIndex = INDEX_NONE;
        mShapeSelectedIndex = INDEX_NONE;
        return true;
    }

    /**
     * Same pattern as the shape tap: select by list position, clear the other two selections, and
     * snapshot the image matrix if there is one.
     */
    private boolean onUserTap(Polygon poly) {
        boolean polyHit = false;
        mPolySelectedIndex = mPolygonCanvas.getPolygons().indexOf(poly);
        mShapeSelectedIndex = INDEX_NONE;
        mShapeLongSelectedIndex = INDEX_NONE;

        if (isSelectedIndexWithInBitmapWrappersRange()) {
            if (containsPolyAtIndex(mPolySelectedIndex)) {
                mOriginalSelectedMatrix = new Matrix(getWrapperAtIndex(mPolySelectedIndex).mMatrix);
                polyHit = true;
            } else {
                polyHit = false;
            }
        }

        return polyHit;
    }

    public void onUserTouchUp() {
        // Only the scaling flag is reset; selections outlive the touch gesture.
        mScalingStarted = false;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].onUserTouchUp();
        }
    }

    private RegularShape getShapeHit(Point point) {
        // Walks from the end of the list, so where shapes overlap the one with the highest index
        // wins.
        for (int idx = mPolygonCanvas.getShapes().size() - 1; idx >= 0; idx--) {
            if (mPolygonCanvas.getShapes().get(idx).containsPoint(point)) {
                return mPolygonCanvas.getShapes().get(idx);
            }
        }

        return null;
    }

    private Polygon getPolyHit(Point point) {
        // Walks from the start, so among overlapping polygons the lowest index wins; this is the
        // opposite order from getShapeHit.
        for (Polygon poly : mPolygonCanvas.getPolygons()) {
            if (poly.containsPoint(point)) {
                return poly;
            }
        }

        return null;
    }

    /**
     * Returns null instead of throwing when nothing is selected or the stored index is beyond the
     * current list.
     */
    public Polygon getCurrentlySelectedPoly() {
        return isSelectedIndexWithInBitmapWrappersRange() ?
                mPolygonCanvas.getPolygons().get(mPolySelectedIndex) : null;
    }

    public RegularShape getCurrentlySelectedShape() {
        return isShapeSelectedIndexWithInBitmapWrappersRange() ?
                mPolygonCanvas.getShapes().get(mShapeSelectedIndex) : null;
    }

    public RegularShape getCurrentlyLongTappedShape() {
        return isShapeLongTappedIndexWithInBitmapWrappersRange() ?
                mPolygonCanvas.getShapes().get(mShapeLongSelectedIndex) : null;
    }

    public Polygon getCurrentlySwappablePoly() {
        return isSwapIndexWithInBitmapWrappersRange() ?
                mPolygonCanvas.getPolygons().get(mSwappableIndex) : null;
    }

    private boolean isSelectedIndexWithInBitmapWrappersRange() {
        // Rejects INDEX_NONE and also any index that became stale after the polygon list shrank.
        return mPolySelectedIndex != INDEX_NONE &&
                mPolySelectedIndex >= 0 && mPolySelectedIndex < mPolygonCanvas.getPolygons().size();
    }

    private boolean isShapeSelectedIndexWithInBitmapWrappersRange() {
        return mShapeSelectedIndex != INDEX_NONE &&
                mShapeSelectedIndex >= 0 &&
                mShapeSelectedIndex < mPolygonCanvas.getShapes().size();
    }

    private boolean isShapeLongTappedIndexWithInBitmapWrappersRange() {
        return mShapeLongSelectedIndex != INDEX_NONE &&
                mShapeLongSelectedIndex >= 0 &&
                mShapeLongSelectedIndex < mPolygonCanvas.getShapes().size();
    }

    private boolean isSwapIndexWithInBitmapWrappersRange() {
        return mSwappableIndex != INDEX_NONE &&
                mSwappableIndex >= 0 && mSwappableIndex < mPolygonCanvas.getPolygons().size();
    }


    public boolean isSwapping() {
        return mSwapping;
    }

    public boolean hasScalingStarted() {
        return mScalingStarted;
    }

    /**
     * Expects at least two entries. Example: a range of [2, 10] and a factor of 2 give that child
     * [4, 20].
     */
    public void setBorderSizeRange(float[] lineWidthRange) {
        mBorderSizeRange = lineWidthRange;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            float[] scaleBorderRange = new float[]{
                    mScalingFactors[idx] * lineWidthRange[0],
                    mScalingFactors[idx] * lineWidthRange[1]
            };

            mResolutionWrappers[idx].setBorderSizeRange(scaleBorderRange);
        }
    }

    /**
     * Clears only the polygon selection and its saved matrix; any shape selection stays active.
     */
    public void onSelectionAccepted() {
        mPolySelectedIndex = INDEX_NONE;
        mOriginalSelectedMatrix = null;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].onSelectionAccepted();
        }
    }

    /**
     * Puts back a copy of the matrix captured at tap or swap time, for a selected polygon or
     * shape; the selection index is kept.
     */
    public void onSelectionCanceled() {
        if (isSelectedIndexWithInBitmapWrappersRange() &&
                containsPolyAtIndex(mPolySelectedIndex)) {
            // Restores a fresh copy so the saved matrix stays unchanged for a later cancel.
            getWrapperAtIndex(mPolySelectedIndex).mMatrix = new Matrix(mOriginalSelectedMatrix);
        } else if (isShapeSelectedIndexWithInBitmapWrappersRange() &&
                containsShapeAtIndex(mShapeSelectedIndex)) {
            getShapeWrapperAtIndex(mShapeSelectedIndex).mMatrix =
                    new Matrix(mOriginalShapeSelectedMatrix);
        }

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            // Each child restores from its own saved matrix, taken when it was tapped in step with
            // the parent.
            mResolutionWrappers[idx].onSelectionCanceled();
        }
    }

    public void cancelSwap() {
        // Leaves the polygon selection in place and drops only the swap target.
        mSwapping = false;
        mSwappableIndex = INDEX_NONE;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].cancelSwap();
        }
    }

    /**
     * Clears all three selections and both saved matrices, but leaves the swap state alone;
     * cancelSwap handles that.
     */
    public void cancelEditing() {
        mPolySelectedIndex = INDEX_NONE;
        mShapeSelectedIndex = INDEX_NONE;
        mShapeLongSelectedIndex = INDEX_NONE;
        mOriginalSelectedMatrix = null;
        mOriginalShapeSelectedMatrix = null;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].cancelEditing();
        }
    }

    /**
     * Removes every polygon image whose original file path equals the argument, on the parent and
     * at the same index on each child. Shape images are not searched. Each non-null wrapper must
     * have mOriginalFilePath set, since equals is called on it. Returns true if at least one image
     * was removed.
     */
    public boolean deleteSelectedImageFilePath(String pathToFile) {
        int delCount = 0;
        for (int idx = 0; idx < mWrappers.length; idx++) {
            if (mWrappers[idx] != null) {
                if (mWrappers[idx].mOriginalFilePath.equals(pathToFile)) {
                    delCount++;
                    deleteWrapperAt(idx);
                    for (int ridx = 0; ridx < mResolutionWrappers.length; ridx++) {
                        mResolutionWrappers[ridx].deleteWrapperAt(idx);
                    }
                }
            }
        }

        return delCount > 0;
    }

    /**
     * Removes the image of the tapped polygon, or else of the tapped shape; the geometry and the
     * selection stay. Each child deletes according to its own mirrored selection. Returns false
     * when neither selection holds an image.
     */
    public boolean deleteSelectedImages() {
        boolean success = true;

        if (isSelectedIndexWithInBitmapWrappersRange()
                && containsPolyAtIndex(mPolySelectedIndex)) {
            deleteWrapperAt(mPolySelectedIndex);

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].deleteSelectedImages();
            }
        }  else if (isShapeSelectedIndexWithInBitmapWrappersRange()
                && containsShapeAtIndex(mShapeSelectedIndex)) {
            deleteShapeWrapperAt(mShapeSelectedIndex);

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].deleteSelectedImages();
            }
        } else {
            success = false;
        }

        return success;
    }

    public boolean onSwapAccepted() {
        boolean hit = false;

        // Swap mode ends even if the swap target turns out to be invalid.
        mSwapping = false;

        if (isSwapIndexWithInBitmapWrappersRange()) {
            // swap receives the selected and target indices; afterwards each of the two images is
            // refitted to the bounds of the polygon now at its index, since the old matrices were
            // sized for the other polygon.
            swap(mPolySelectedIndex, mSwappableIndex);

            FileBitmapMatrixWrapper bitmapWrapper;

            if (containsPolyAtIndex(mPolySelectedIndex)) {
                bitmapWrapper = getWrapperAtIndex(mPolySelectedIndex);
                resetImageMatrix(bitmapWrapper, mPolygonCanvas.getPolygons().get(mPolySelectedIndex));
                // The refitted matrix becomes the new cancel point, so cancelling after a swap
                // does not restore the pre-swap placement.
                mOriginalSelectedMatrix = new Matrix(bitmapWrapper.mMatrix);
            }

            if (containsPolyAtIndex(mSwappableIndex)) {
                bitmapWrapper = getWrapperAtIndex(mSwappableIndex);
                resetImageMatrix(bitmapWrapper, mPolygonCanvas.getPolygons().get(mSwappableIndex));
            }

            // The selected index is kept, so the user goes on editing the polygon at that
            // position.
            mSwappableIndex = INDEX_NONE;

            for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
                mResolutionWrappers[idx].onSwapAccepted();
            }

            hit = true;
        }

        return hit;
    }

    /**
     * Resets the matrix so the bitmap covers the polygon's bounding box while keeping its aspect
     * ratio, then centres it along one axis. With a null polygon the matrix stays as identity.
     */
    private void resetImageMatrix(FileBitmapMatrixWrapper wrapper, Polygon poly) {
        Matrix result = wrapper.mMatrix;
        int bitmapWidth = wrapper.mBitmapWidth;
        int bitmapHeight = wrapper.mBitmapHeight;

        result.reset();

        if (poly != null) {
            RectF polyRect = poly.getBounds();

            float sX;
            float sY;

            // The first guess fits the bitmap's longer side to the box; if the other side then
            // falls short, that side is fitted instead, so the box is always fully covered.
            if (bitmapWidth > bitmapHeight) {
                sX = polyRect.width();
                sY = bitmapHeight * sX / bitmapWidth;

                if (sY < polyRect.height()) {
                    sY = polyRect.height();
                    sX = bitmapWidth * sY / bitmapHeight;
                }
            } else {
                sY = polyRect.height();
                sX = bitmapWidth * sY / bitmapHeight;

                if (sX < polyRect.width()) {
                    sX = polyRect.width();
                    sY = bitmapHeight * sX / bitmapWidth;
                }
            }

            // sX and sY were target sizes in pixels; dividing by the bitmap size turns them into
            // scale factors, which come out equal because the aspect ratio was kept.
            sX /= bitmapWidth;
            sY /= bitmapHeight;
            result.setScale(sX, sY);

            float tX;
            float tY;

            // Example: a 400x200 bitmap in a 100x100 box gives sX=100 and sY=50, then sY=100 and
            // sX=200, so the scale is 0.5; the box is not wider than tall, so tX = left + (100 -
            // 200) / 2 = left - 50 and tY = top, centring the extra width horizontally.
            if (polyRect.width() > polyRect.height()) {
                tY = polyRect.top + (polyRect.height() - sY * bitmapHeight) / 2;
                tX = polyRect.left;
            } else {
                tX = polyRect.left + (polyRect.width() - sX * bitmapWidth) / 2;
                tY = polyRect.top;
            }

            result.postTranslate(tX, tY);
        }
    }

    /**
     * Same cover-and-centre fit as the polygon version, using the shape's bounds.
     */
    private void resetImageMatrix(FileBitmapMatrixWrapper wrapper, RegularShape shape) {
        Matrix result = wrapper.mMatrix;
        int bitmapWidth = wrapper.mBitmapWidth;
        int bitmapHeight = wrapper.mBitmapHeight;

        result.reset();

        if (shape != null) {
            RectF polyRect = shape.getBounds();

            float sX;
            float sY;

            if (bitmapWidth > bitmapHeight) {
                sX = polyRect.width();
                sY = bitmapHeight * sX / bitmapWidth;

                if (sY < polyRect.height()) {
                    sY = polyRect.height();
                    sX = bitmapWidth * sY / bitmapHeight;
                }
            } else {
                sY = polyRect.height();
                sX = bitmapWidth * sY / bitmapHeight;

                if (sX < polyRect.width()) {
                    sX = polyRect.width();
                    sY = bitmapHeight * sX / bitmapWidth;
                }
            }

            sX /= bitmapWidth;
            sY /= bitmapHeight;
            result.setScale(sX, sY);

            float tX;
            float tY;

            if (polyRect.width() > polyRect.height()) {
                tY = polyRect.top + (polyRect.height() - sY * bitmapHeight) / 2;
                tX = polyRect.left;
            } else {
                tX = polyRect.left + (polyRect.width() - sX * bitmapWidth) / 2;
                tY = polyRect.top;
            }

            result.postTranslate(tX, tY);
        }
    }

    /**
     * Attaches an image to polyHit, which must be in this canvas's polygon list, since its index
     * is used unchecked. Nothing changes if the screen file cannot be decoded.
     */
    public boolean setImageToPolygonHit(String pathsOriginal, String pathsScreen, Polygon polyHit) {
        int idx = mPolygonCanvas.getPolygons().indexOf(polyHit);
        FileBitmapMatrixWrapper bitmapWrapper;

        bitmapWrapper = new FileBitmapMatrixWrapper();
        bitmapWrapper.mFilePath = pathsScreen;
        bitmapWrapper.mOriginalFilePath = pathsOriginal;
        // The screen-sized file is decoded here; its size fixes the fit on the parent and the
        // sizes for the children.
        bitmapWrapper.mBitmap = BitmapFactory.decodeFile(bitmapWrapper.mFilePath);

        if (bitmapWrapper.mBitmap == null) {
            Logger.d(TAG, "Bitmap was null. Selected Path Screens was not valid " + pathsScreen);
            return false;
        }

        bitmapWrapper.mBitmapWidth = bitmapWrapper.mBitmap.getWidth();
        bitmapWrapper.mBitmapHeight = bitmapWrapper.mBitmap.getHeight();
        bitmapWrapper.mMatrix = new Matrix();
        resetImageMatrix(bitmapWrapper, mPolygonCanvas.getPolygons().get(idx));
        setBitmapWrapperAtIndex(idx, bitmapWrapper);

        for (int fidx = 0; fidx < mResolutionWrappers.length; fidx++) {
            FileBitmapMatrixWrapper resWrapper = new FileBitmapMatrixWrapper();

            resWrapper.mFilePath = pathsScreen;
            resWrapper.mOriginalFilePath = pathsOriginal;
            // Children get sizes only, not a bitmap: a 800x600 screen bitmap with a factor of 2
            // gives a 1600x1200 child wrapper, which getBitmapFromWrapper later fills from the
            // original file.
            resWrapper.mBitmapWidth = (int) (mScalingFactors[fidx] * bitmapWrapper.mBitmap.getWidth());
            resWrapper.mBitmapHeight = (int) (mScalingFactors[fidx] * bitmapWrapper.mBitmap.getHeight());
            resWrapper.mMatrix = new Matrix();
            // The fit is computed by the child against its own polygon at the same index, so the
            // child matrix matches the child canvas's coordinates.
            mResolutionWrappers[fidx].resetImageMatrix(resWrapper,
                    mResolutionWrappers[fidx].mPolygonCanvas.getPolygons().get(idx));
            mResolutionWrappers[fidx].setBitmapWrapperAtIndex(idx, resWrapper);
        }

        return true;
    }

    /**
     * Shape counterpart of setImageToPolygonHit; selectedShape must be in this canvas's shape
     * list.
     */
    public boolean setShapeToPolygonHit(String pathsOriginal, String pathsScreen, RegularShape selectedShape) {
        int idx = mPolygonCanvas.getShapes().indexOf(selectedShape);
        FileBitmapMatrixWrapper bitmapWrapper;

        bitmapWrapper = new FileBitmapMatrixWrapper();

        bitmapWrapper.mFilePath = pathsScreen;
        bitmapWrapper.mOriginalFilePath = pathsOriginal;
        bitmapWrapper.mBitmap = BitmapFactory.decodeFile(bitmapWrapper.mFilePath);

        if (bitmapWrapper.mBitmap == null) {
            Logger.d(TAG, "Bitmap was null. Selected Path Screens was not valid " + pathsScreen);
            return false;
        }

        bitmapWrapper.mBitmapWidth = bitmapWrapper.mBitmap.getWidth();
        bitmapWrapper.mBitmapHeight = bitmapWrapper.mBitmap.getHeight();
        bitmapWrapper.mMatrix = new Matrix();
        resetImageMatrix(bitmapWrapper, mPolygonCanvas.getShapes().get(idx));
        setBitmapShapeWrapperAtIndex(idx, bitmapWrapper);

        for (int fidx = 0; fidx < mResolutionWrappers.length; fidx++) {
            FileBitmapMatrixWrapper resWrapper = new FileBitmapMatrixWrapper();

            resWrapper.mFilePath = pathsScreen;
            resWrapper.mOriginalFilePath = pathsOriginal;
            resWrapper.mBitmapWidth = (int) (mScalingFactors[fidx] * bitmapWrapper.mBitmap.getWidth());
            resWrapper.mBitmapHeight = (int) (mScalingFactors[fidx] * bitmapWrapper.mBitmap.getHeight());
            resWrapper.mMatrix = new Matrix();
            mResolutionWrappers[fidx].resetImageMatrix(resWrapper,
                    mResolutionWrappers[fidx].mPolygonCanvas.getShapes().get(idx));
            mResolutionWrappers[fidx].setBitmapShapeWrapperAtIndex(idx, resWrapper);
        }

        return true;
    }

    /**
     * Spreads the given images over all polygons and shapes, matching orientation and handing
     * larger targets out first. pathsOriginal and pathsScreen must be parallel arrays of equal
     * length. Files that cannot be decoded are skipped, images beyond the number of targets are
     * dropped, and targets left over keep their old images.
     */
    public void arrangeSelectedImages(String[] pathsOriginal, String[] pathsScreen) {
        Logger.d(TAG, "Arrange selected items selected paths originals " +
                Arrays.toString(pathsOriginal));
        Logger.d(TAG, "Arrange selected items selected paths screens " +
                Arrays.toString(pathsScreen));

        Stack<Pair<Bitmap, Integer>> stackOfBitmapPortraits = new Stack<>();
        Stack<Pair<Bitmap, Integer>> stackOfBitmapLandscapes = new Stack<>();

        for (int idx = 0; idx < pathsScreen.length; idx++) {
            Bitmap bmp = BitmapFactory.decodeFile(pathsScreen[idx]);
            if (bmp != null) {
                Pair<Bitmap, Integer> pr = new Pair<>(bmp, idx);
                // A square bitmap counts as portrait here, while a square polygon or shape below
                // counts as landscape.
                if (bmp.getWidth() > bmp.getHeight()) {
                    // Stacks hand back the images in reverse order of the path arrays; the pair
                    // keeps the original array index to find the matching original path later.
                    stackOfBitmapLandscapes.push(pr);
                } else {
                    stackOfBitmapPortraits.push(pr);
                }
            }
        }


        // Inverted comparison, so the queue head is the largest area.
        Comparator<Polygon> polyAreaComparator = new Comparator<Polygon>() {
            @Override
            public int compare(Polygon lhs, Polygon rhs) {
                return lhs.getArea() > rhs.getArea() ? -1 : (
                        lhs.getArea() < rhs.getArea() ? 1 : 0
                );
            }
        };


        Comparator<RegularShape> shapeAreaComparator = new Comparator<RegularShape>() {
            @Override
            public int compare(RegularShape lhs, RegularShape rhs) {
                return lhs.getArea() > rhs.getArea() ? -1 : (
                        lhs.getArea() < rhs.getArea() ? 1 : 0
                );
            }
        };

        PriorityQueue<Polygon> priorityQueuePolyLandscapes =
                new PriorityQueue<>(mPolygonCanvas.getPolygons().size(), polyAreaComparator);
        PriorityQueue<Polygon> priorityQueuePolyPortraits =
                new PriorityQueue<>(mPolygonCanvas.getPolygons().size(), polyAreaComparator);

        int shapes = mPolygonCanvas.getShapes().size();
        // Capacity is kept at 1 or more because PriorityQueue rejects an initial capacity below 1.
        PriorityQueue<RegularShape> priorityQueueShapeLandscapes =
                new PriorityQueue<>(shapes > 0 ? shapes : 1, shapeAreaComparator);
        PriorityQueue<RegularShape> priorityQueueShapePortraits =
                new PriorityQueue<>(shapes > 0 ? shapes : 1, shapeAreaComparator);

        for (int idx = 0; idx < polySize(); idx++) {
            Polygon polygon = mPolygonCanvas.getPolygons().get(idx);
            RectF bnds = polygon.getBounds();
            if (bnds.width() >= bnds.height()) {
                priorityQueuePolyLandscapes.offer(polygon);
            } else {
                priorityQueuePolyPortraits.offer(polygon);
            }
        }

        for (int idx = 0; idx < shapeSize(); idx++) {
            RegularShape shape = mPolygonCanvas.getShapes().get(idx);
            if (shape.width() >= shape.height()) {
                priorityQueueShapeLandscapes.offer(shape);
            } else {
                priorityQueueShapePortraits.offer(shape);
            }
        }

        // Each landscape image takes, in order of preference, the largest remaining landscape
        // polygon, landscape shape, portrait polygon, then portrait shape. Example: images A and C
        // landscape, B portrait, and landscape polygons of area 50 and 30 plus a portrait one of
        // 20: C gets 50, A gets 30, then B gets 20.
        while (!stackOfBitmapLandscapes.isEmpty()) {
            Pair<Bitmap, Integer> landscapePair = stackOfBitmapLandscapes.pop();
            Polygon polygon = null;
            RegularShape shape = null;
            if (!priorityQueuePolyLandscapes.isEmpty()) {
                polygon = priorityQueuePolyLandscapes.poll();
            } else if (!priorityQueueShapeLandscapes.isEmpty()) {
                shape = priorityQueueShapeLandscapes.poll();
            } else if (!priorityQueuePolyPortraits.isEmpty()) {
                polygon = priorityQueuePolyPortraits.poll();
            } else if (!priorityQueueShapePortraits.isEmpty()) {
                shape = priorityQueueShapePortraits.poll();
            }

            if (polygon != null) {
                int idx = mPolygonCanvas.getPolygons().indexOf(polygon);
                if (idx != -1) {
                    setBitmapPairedIndex(pathsOriginal, pathsScreen, idx, landscapePair);

                }
            } else if (shape != null) {
                int idx = mPolygonCanvas.getShapes().indexOf(shape);
                if (idx != -1) {
                    setShapeBitmapPairedIndex(pathsOriginal, pathsScreen, idx, landscapePair);
                }
            }

        }

        // Portraits are placed after all landscapes, so they only get landscape targets that the
        // landscape images left unused.
        while (!stackOfBitmapPortraits.isEmpty()) {
            Pair<Bitmap, Integer> portraitPair = stackOfBitmapPortraits.pop();
            Polygon polygon = null;
            RegularShape shape = null;
            if (!priorityQueuePolyPortraits.isEmpty()) {
                polygon = priorityQueuePolyPortraits.poll();
            } else if (!priorityQueueShapePortraits.isEmpty()) {
                shape = priorityQueueShapePortraits.poll();
            } else if (!priorityQueuePolyLandscapes.isEmpty()) {
                polygon = priorityQueuePolyLandscapes.poll();
            } else if (!priorityQueueShapeLandscapes.isEmpty()) {
                shape = priorityQueueShapeLandscapes.poll();
            }

            if (polygon != null) {
                int idx = mPolygonCanvas.getPolygons().indexOf(polygon);
                if (idx != -1) {
                    setBitmapPairedIndex(pathsOriginal, pathsScreen, idx, portraitPair);

                }
            } else if (shape != null) {
                int idx = mPolygonCanvas.getShapes().indexOf(shape);
                if (idx != -1) {
                    setShapeBitmapPairedIndex(pathsOriginal, pathsScreen, idx, portraitPair);
                }
            }
        }
    }

    /**
     * Attaches an already decoded bitmap from arrangeSelectedImages to the shape at idx; the
     * pair's second value indexes both path arrays.
     */
    private void setShapeBitmapPairedIndex(String[] pathsOriginal, String[] pathsScreen,
                                           int idx, Pair<Bitmap, Integer> bitmapIndexPair) {
        RegularShape shape = mPolygonCanvas.getShapes().get(idx);
        FileBitmapMatrixWrapper bitmapWrapper = null;

        bitmapWrapper = new FileBitmapMatrixWrapper();
        bitmapWrapper.mFilePath = pathsScreen[bitmapIndexPair.second];
        bitmapWrapper.mOriginalFilePath = pathsOriginal[bitmapIndexPair.second];
        // The bitmap decoded during arrangement is reused rather than decoded again.
        bitmapWrapper.mBitmap = bitmapIndexPair.first;
        bitmapWrapper.mBitmapWidth = bitmapIndexPair.first.getWidth();
        bitmapWrapper.mBitmapHeight = bitmapIndexPair.first.getHeight();

        bitmapWrapper.mMatrix = new Matrix();
        resetImageMatrix(bitmapWrapper, shape);
        setBitmapShapeWrapperAtIndex(idx, bitmapWrapper);

        for (int fidx = 0; fidx < mResolutionWrappers.length; fidx++) {
            FileBitmapMatrixWrapper resWrapper = new FileBitmapMatrixWrapper();

            resWrapper.mFilePath = pathsScreen[bitmapIndexPair.second];
            resWrapper.mOriginalFilePath = pathsOriginal[bitmapIndexPair.second];
            // As in setImageToPolygonHit, children receive only paths and sizes scaled by their
            // factor.
            resWrapper.mBitmapWidth = (int) (mScalingFactors[fidx] * bitmapIndexPair.first.getWidth());
            resWrapper.mBitmapHeight = (int) (mScalingFactors[fidx] * bitmapIndexPair.first.getHeight());
            resWrapper.mMatrix = new Matrix();
            mResolutionWrappers[fidx].resetImageMatrix(resWrapper,
                    mResolutionWrappers[fidx].mPolygonCanvas.getShapes().get(idx));
            mResolutionWrappers[fidx].setBitmapShapeWrapperAtIndex(idx, resWrapper);
        }
    }

    /**
     * Polygon counterpart of setShapeBitmapPairedIndex, with the same reuse of the decoded bitmap
     * and the same scaled child wrappers.
     */
    private void setBitmapPairedIndex(String[] pathsOriginal, String[] pathsScreen, int idx,
                                      Pair<Bitmap, Integer> bitmapIndexPair) {
        Polygon poly = mPolygonCanvas.getPolygons().get(idx);
        FileBitmapMatrixWrapper bitmapWrapper = null;

        bitmapWrapper = new FileBitmapMatrixWrapper();

        bitmapWrapper.mFilePath = pathsScreen[bitmapIndexPair.second];
        bitmapWrapper.mOriginalFilePath = pathsOriginal[bitmapIndexPair.second];
        bitmapWrapper.mBitmap = bitmapIndexPair.first;
        bitmapWrapper.mBitmapWidth = bitmapIndexPair.first.getWidth();
        bitmapWrapper.mBitmapHeight = bitmapIndexPair.first.getHeight();
        bitmapWrapper.mMatrix = new Matrix();

        resetImageMatrix(bitmapWrapper, poly);
        setBitmapWrapperAtIndex(idx, bitmapWrapper);

        for (int fidx = 0; fidx < mResolutionWrappers.length; fidx++) {
            FileBitmapMatrixWrapper resWrapper = new FileBitmapMatrixWrapper();

            resWrapper.mFilePath = pathsScreen[bitmapIndexPair.second];
            resWrapper.mOriginalFilePath = pathsOriginal[bitmapIndexPair.second];
            resWrapper.mBitmapWidth = (int) (mScalingFactors[fidx] * bitmapIndexPair.first.getWidth());
            resWrapper.mBitmapHeight = (int) (mScalingFactors[fidx] * bitmapIndexPair.first.getHeight());
            resWrapper.mMatrix = new Matrix();

            mResolutionWrappers[fidx].resetImageMatrix(resWrapper,
                    mResolutionWrappers[fidx].mPolygonCanvas.getPolygons().get(idx));
            mResolutionWrappers[fidx].setBitmapWrapperAtIndex(idx, resWrapper);
        }
    }

    /**
     * While a swap is in progress the scaling flag is left set.
     */
    public void onScaleEnd() {
        if (!mSwapping) {
            mScalingStarted = false;
        }

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].onScaleEnd();
        }
    }

    /**
     * Children are told first; returns true, without starting scaling, when a swap is in progress.
     */
    public boolean onScaleBegin() {
        boolean isSwapping = true;

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].onScaleBegin();
        }

        if (!mSwapping) {
            isSwapping = false;
            mScalingStarted = true;
        }

        return isSwapping;
    }

    /**
     * resolutionIndex must index mResolutionWrappers; the paint settings are scaled by the same
     * factor as that child's geometry before being bundled with it into JSON.
     */
    public String getResolutionMakerConfiguration(int resolutionIndex,
                             PaintingConfiguration paintConfiguration) {
        PaintingConfiguration newPaintConfig =
                paintConfiguration.scale(mScalingFactors[resolutionIndex]);
        ResolutionConfig config = new ResolutionConfig(newPaintConfig,
                mResolutionWrappers[resolutionIndex]);
        return config.toJson();
    }

    public String getCurrentSnapshot() {
        // The wrappers are prepared before Gson runs so their serialized form is current;
        // transient fields, including the selection state and the children, are left out of this
        // string.
        prepareForSerialization();

        Snapshot snapshot = new Snapshot();
        // The children are written separately into resCanvasArr, in the same order as
        // mResolutionWrappers.
        snapshot.compositeWrapper = GSON.toJson(this);
        snapshot.resCanvasArr = new String[mResolutionWrappers.length];

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].prepareForSerialization();
            snapshot.resCanvasArr[idx] = GSON.toJson(mResolutionWrappers[idx]);
        }

        return GSON.toJson(snapshot);
    }

    public void loadSnapshot(String snapShotStr) {
        // The snapshot is first read into a separate instance, and only its wrappers, canvas and
        // factors are copied over; selection indices and mBorderSizeRange of this instance are not
        // touched.
        Snapshot snapshot = GSON.fromJson(snapShotStr, Snapshot.class);
        PolyCanvasCompositeWrappers wrapper =
                GSON.fromJson(snapshot.compositeWrapper, PolyCanvasCompositeWrappers.class);
        // Prepared right after parsing, before any of its wrappers are handed to this instance.
        wrapper.prepareAfterDeserialization();
        mWrappers = wrapper.mWrappers;
        mShapeWrappers = wrapper.mShapeWrappers;
        mPolygonCanvas = wrapper.mPolygonCanvas;
        mScalingFactors = wrapper.mScalingFactors;

        PolyCanvasCompositeWrappers[] resWrappers =
                new PolyCanvasCompositeWrappers[snapshot.resCanvasArr.length];

        // The number of children comes from the snapshot, not from the current aspect, so the
        // count and order match those written by getCurrentSnapshot.
        for (int idx = 0; idx < resWrappers.length; idx++) {
            PolyCanvasCompositeWrappers resWrapper =
                    GSON.fromJson(snapshot.resCanvasArr[idx], PolyCanvasCompositeWrappers.class);
            resWrappers[idx] = resWrapper;
            resWrappers[idx].prepareAfterDeserialization();
            resWrappers[idx].mWrappers = resWrapper.mWrappers;
            resWrappers[idx].mShapeWrappers = resWrapper.mShapeWrappers;
        }

        mResolutionWrappers = resWrappers;
    }

    /**
     * Runs the per-wrapper preparation on every occupied polygon and shape slot; empty slots are
     * skipped.
     */
    public void prepareForSerialization() {
        for (int fidx = 0; fidx < mWrappers.length; fidx++) {
            if (mWrappers[fidx] != null) {
                mWrappers[fidx].prepareForSerialization();
            }
        }

        for (int fidx = 0; fidx < mShapeWrappers.length; fidx++) {
            if (mShapeWrappers[fidx] != null) {
                mShapeWrappers[fidx].prepareForSerialization();
            }
        }
    }

    /**
     * Counterpart of prepareForSerialization; call it on a freshly parsed instance before its
     * wrappers are used.
     */
    public void prepareAfterDeserialization() {
        for (int fidx = 0; fidx < mWrappers.length; fidx++) {
            if (mWrappers[fidx] != null) {
                mWrappers[fidx].prepareAfterDeserialization();
            }
        }

        for (int fidx = 0; fidx < mShapeWrappers.length; fidx++) {
            if (mShapeWrappers[fidx] != null) {
                mShapeWrappers[fidx].prepareAfterDeserialization();
            }
        }
    }

    public float getPolyWidth() {
        return mPolygonCanvas.getWidth();
    }

    public float getPolyHeight() {
        return mPolygonCanvas.getHeight();
    }

    /**
     * Adds a new circle to the canvas and one empty image slot; each child creates its own Circle.
     */
    public void addCircle() {
        Circle shape = new Circle();
        mPolygonCanvas.addCircle(shape);
        // When no slots exist yet, the array is sized from the canvas's shape count after the add,
        // so it catches up with shapes the canvas already held.
        if (mShapeWrappers.length == 0) {
            mShapeWrappers = new FileBitmapMatrixWrapper[mPolygonCanvas.getShapes().size()];
        } else {
            // Otherwise the array grows by exactly one; the copy keeps existing images at their
            // indices and the new last slot is null.
            FileBitmapMatrixWrapper[] wrappers =
                    new FileBitmapMatrixWrapper[mShapeWrappers.length + 1];

            for (int idx = 0; idx < mShapeWrappers.length; idx++) {
                wrappers[idx] = mShapeWrappers[idx];
            }

            mShapeWrappers = wrappers;
        }

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].addCircle();
        }
    }

    /**
     * Same slot growth as addCircle; the caller's star object is also passed to each child's
     * addStar.
     */
    public void addStar(RegularStar shape) {
        mPolygonCanvas.addStar(shape);
        if (mShapeWrappers.length == 0) {
            mShapeWrappers = new FileBitmapMatrixWrapper[mPolygonCanvas.getShapes().size()];
        } else {
            FileBitmapMatrixWrapper[] wrappers =
                    new FileBitmapMatrixWrapper[mShapeWrappers.length + 1];

            for (int idx = 0; idx < mShapeWrappers.length; idx++) {
                wrappers[idx] = mShapeWrappers[idx];
            }

            mShapeWrappers = wrappers;
        }

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].addStar(shape);
        }
    }

    /**
     * Same slot growth as addCircle; the caller's shape object is also passed to each child's
     * addPolygon.
     */
    public void addPolygon(RegularPolygon shape) {
        mPolygonCanvas.addRegularPolygon(shape);
        if (mShapeWrappers.length == 0) {
            mShapeWrappers = new FileBitmapMatrixWrapper[mPolygonCanvas.getShapes().size()];
        } else {
            FileBitmapMatrixWrapper[] wrappers =
                    new FileBitmapMatrixWrapper[mShapeWrappers.length + 1];

            for (int idx = 0; idx < mShapeWrappers.length; idx++) {
                wrappers[idx] = mShapeWrappers[idx];
            }

            mShapeWrappers = wrappers;
        }

        for (int idx = 0; idx < mResolutionWrappers.length; idx++) {
            mResolutionWrappers[idx].addPolygon(shape);
        }
    }

    /**
     * Removes the long-tapped shape, compacts its slot and clears the long-tap selection. Slots
     * after it shift down by one. The slot array must have as many entries as the canvas had
     * shapes.
     */
    public boolean deleteSelectedShape() {
        boolean hit = false;
        RegularShape shape = getCurrentlyLongTappedShape();

        if (shape != null) {
            hit = true;
            // The canvas shape is removed first; the slot array is then rebuilt to match the
            // shortened list.
            mPolygonCanvas.removeShape(mShapeLongSelectedIndex);
            FileBitmapMatrixWrapper[] wrappers =
                    new FileBitmapMatrixWrapper[mShapeWrappers.length - 1];

            // Example: slots [a, b, c] with index 1 selected give [a, c]; the loop stops once the
            // new array is full.
            for (int targetIdx = 0, idx = 0; targetIdx < wrappers.length; idx++) {
                if (idx != mShapeLongSelectedIndex) {
                    wrappers[targetIdx++] = mShapeWrappers[idx];
                }
            }

            mShapeWrappers = wrappers;
            mShapeLongSelectedIndex = INDEX_NONE;
            // Each child deletes by its own long-tap index, set in step with the parent's by
            // onUserShapeLongTap.
            for (PolyCanvasCompositeWrappers resolutionWrapper : mResolutionWrappers) {
                resolutionWrapper.deleteSelectedShape();
            }
        }

        return hit;
    }

    /**
     * JSON container: compositeWrapper holds the parent's own serialized form, and resCanvasArr
     * holds one string per resolution child, in child order.
     */
    public static class Snapshot {
        public String compositeWrapper;
        public String[] resCanvasArr;
    }
}
