/*
 * Bundles a bitmap, its transform matrix, source paths and size; bitmap and matrix are transient,
 * so the matrix travels through serialization as nine floats.
 */
package com.syrero.polygonmaker.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Arrays;

public class FileBitmapMatrixWrapper {

  private static final String TAG = FileBitmapMatrixWrapper.class.getSimpleName();

  public transient Bitmap mBitmap;
  public transient Matrix mMatrix;

  public String mFilePath;
  public String mOriginalFilePath;

  public int mBitmapWidth;
  public int mBitmapHeight;

  public float[] mFlattenedMatrix = new float[9];

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("FileBitmapMatrixWrapper{");
    sb.append("mBitmap=").append(mBitmap);
    sb.append(", mMatrix=").append(mMatrix);
    sb.append(", mFilePath='").append(mFilePath).append('\'');
    sb.append(", mOriginalFilePath='").append(mOriginalFilePath).append('\'');
    sb.append(", mBitmapWidth=").append(mBitmapWidth);
    sb.append(", mBitmapHeight=").append(mBitmapHeight);
    sb.append(", mFlattenedMatrix=").append(Arrays.toString(mFlattenedMatrix));
    sb.append('}');
    return sb.toString();
  }

  /**
   * Call before serializing, with mMatrix set; copies the matrix values in row-major order into
   * the flat array.
   */
  public void prepareForSerialization() {
    mMatrix.getValues(mFlattenedMatrix);
  }

  /**
   * Call after deserializing to rebuild the transient matrix from the stored values; the bitmap is
   * not restored here.
   */
  public void prepareAfterDeserialization() {
    mMatrix = new Matrix();
    mMatrix.setValues(mFlattenedMatrix);
  }
}
