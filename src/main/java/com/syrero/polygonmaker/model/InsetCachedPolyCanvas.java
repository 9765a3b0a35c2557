/*
 * Wraps a polygon canvas and keeps its polygons inset by one size, recomputing only when the
 * requested size changes.
 */
package com.syrero.polygonmaker.model;

import android.graphics.RectF;

import java.util.ArrayList;

public class InsetCachedPolyCanvas {

  private PolygonCanvas mPolyCanvas;
  private ArrayList<Polygon> mInsetPolygons = new ArrayList<>();
  private float mCurrentInset = -1;

  public InsetCachedPolyCanvas(PolygonCanvas polyCanvas) {
    this.mPolyCanvas = polyCanvas;
  }

  /**
   * Keyed only on size, so later changes to the canvas's polygons appear only after a different
   * size is requested.
   */
  public void cacheInsets(float size) {
    if (size != mCurrentInset) {

      mCurrentInset = size;

      mInsetPolygons.clear();
      for (Polygon p : mPolyCanvas.getPolygons()) {
        mInsetPolygons.add(p.inset(size));
      }
    }
  }

  public ArrayList<Polygon> getInsets() {
    return mInsetPolygons;
  }

  public RectF getEnclosingRect() {
    return mPolyCanvas.getEnclosingRect();
  }
}
