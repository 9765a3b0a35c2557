package com.syrero.polygonmaker;

import android.view.MotionEvent;

/**
 * Follows the first two pointers of a gesture and reports, on each move, how many degrees the
 * line between them turned since the previous report. Positive is clockwise on screen, the
 * direction in which Matrix.postRotate and Canvas.rotate turn for positive angles.
 */
public class RotationGestureDetector2 {

  private static final int INVALID_POINTER_ID = -1;

  private final RotationListener mListener;
  private int mPtrId1 = INVALID_POINTER_ID;
  private int mPtrId2 = INVALID_POINTER_ID;
  /**
   * Angle in degrees of the line from the first to the second pointer at the last report.
   */
  private float mLastAngle;

  public interface RotationListener {
    /**
     * @param deltaAngle degrees turned since the previous call, in (-180, 180]
     */
    void onRotate(float deltaAngle);
  }

  public RotationGestureDetector2(RotationListener listener) {
    mListener = listener;
  }

  /**
   * @return true while two pointers are followed, i.e. when the event belongs to a rotation
   */
  public boolean onTouch(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mPtrId1 = event.getPointerId(event.getActionIndex());
        mPtrId2 = INVALID_POINTER_ID;
        return false;
      case MotionEvent.ACTION_POINTER_DOWN:
        if (mPtrId1 != INVALID_POINTER_ID && mPtrId2 == INVALID_POINTER_ID) {
          mPtrId2 = event.getPointerId(event.getActionIndex());
          mLastAngle = angle(event);
          return true;
        }
        return mPtrId2 != INVALID_POINTER_ID;
      case MotionEvent.ACTION_MOVE:
        if (mPtrId1 == INVALID_POINTER_ID || mPtrId2 == INVALID_POINTER_ID) {
          return false;
        }
        float angle = angle(event);
        float delta = angle - mLastAngle;
        // Across the -180/180 seam, e.g. from 179 to -179, the turn is 2 and not -358.
        if (delta > 180) {
          delta -= 360;
        } else if (delta <= -180) {
          delta += 360;
        }
        mLastAngle = angle;
        if (delta != 0) {
          mListener.onRotate(delta);
        }
        return true;
      case MotionEvent.ACTION_POINTER_UP: {
        int upId = event.getPointerId(event.getActionIndex());
        boolean wasRotating = mPtrId2 != INVALID_POINTER_ID;
        if (upId == mPtrId1) {
          mPtrId1 = mPtrId2;
          mPtrId2 = INVALID_POINTER_ID;
        } else if (upId == mPtrId2) {
          mPtrId2 = INVALID_POINTER_ID;
        }
        return wasRotating;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mPtrId1 = INVALID_POINTER_ID;
        mPtrId2 = INVALID_POINTER_ID;
        return false;
      default:
        return false;
    }
  }

  private float angle(MotionEvent event) {
    int index1 = event.findPointerIndex(mPtrId1);
    int index2 = event.findPointerIndex(mPtrId2);
    if (index1 < 0 || index2 < 0) {
      return mLastAngle;
    }
    double dx = event.getX(index2) - event.getX(index1);
    double dy = event.getY(index2) - event.getY(index1);
    // Screen y grows downwards, so a growing atan2 angle is a clockwise turn.
    return (float) Math.toDegrees(Math.atan2(dy, dx));
  }
}
