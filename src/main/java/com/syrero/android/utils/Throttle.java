package com.syrero.android.utils;

import android.os.Handler;
import android.os.SystemClock;

import com.syrero.android.logger.Logger;

/**
 * Coalesces a burst of events into runs of one callback on the handler. The callback runs
 * minDelay ms after the latest event, but never later than maxDelay ms after the first event not
 * yet handled, so a steady stream of events still gets it at least every maxDelay ms.
 */
public class Throttle {

    private static final String TAG = Throttle.class.getSimpleName();

    private final String mName;
    private final Runnable mCallback;
    private final Handler mHandler;
    private final int mMinDelay;
    private final int mMaxDelay;

    /**
     * Uptime of the first event since the callback last ran, or -1 when none is pending.
     */
    private long mFirstEventTime = -1;

    private final Runnable mRunCallback = new Runnable() {
        @Override
        public void run() {
            mFirstEventTime = -1;
            Logger.v(TAG, mName + " fired");
            mCallback.run();
        }
    };

    public Throttle(String name, Runnable callback, Handler handler, int minDelay, int maxDelay) {
        mName = name;
        mCallback = callback;
        mHandler = handler;
        mMinDelay = minDelay;
        mMaxDelay = maxDelay;
    }

    /**
     * Reports an event: (re)schedules the callback.
     */
    public void onEvent() {
        long now = SystemClock.uptimeMillis();
        if (mFirstEventTime == -1) {
            mFirstEventTime = now;
        }
        long runAt = Math.min(now + mMinDelay, mFirstEventTime + mMaxDelay);
        mHandler.removeCallbacks(mRunCallback);
        mHandler.postAtTime(mRunCallback, runAt);
    }
}
