/*
 * Logs each activity lifecycle callback at debug level, tagging every entry with the activity's
 * local class name and identity hash code. The framework calls these methods once an instance is
 * registered through Application.registerActivityLifecycleCallbacks. No state is kept, so the
 * identity hash is the only way to tell apart two live instances of the same activity class in the
 * log.
 */
package com.syrero.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrero.android.logger.Logger;

public class ActivityLifecycleStateDebugger
    implements Application.ActivityLifecycleCallbacks {
    /**
     * The simple class name serves as the tag for every log entry.
     */
    private static final String TAG = ActivityLifecycleStateDebugger.class.getSimpleName();

    /**
     * identityHashCode is used instead of hashCode, so an overridden hashCode cannot make distinct
     * instances look the same.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.d(TAG,
            "OnActivityCreated for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }

    @Override public void onActivityStarted(Activity activity) {
        Logger.d(TAG,
            "OnActivityStarted for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }

    @Override public void onActivityResumed(Activity activity) {
        Logger.d(TAG,
            "OnActivityResumed for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }

    @Override public void onActivityPaused(Activity activity) {
        Logger.d(TAG,
            "OnActivityPaused for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }

    @Override public void onActivityStopped(Activity activity) {
        Logger.d(TAG,
            "OnActivityStopped for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }

    /**
     * The logged label reads SavedInstanceState, not the callback's own name, so search the log
     * for that spelling.
     */
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.d(TAG,
            "OnActivitySavedInstanceState for Activity :" + activity.getLocalClassName()
                + " Hash Code: " + System.identityHashCode(activity));
    }

    @Override public void onActivityDestroyed(Activity activity) {
        Logger.d(TAG,
            "OnActivityDestroyed for Activity :" + activity.getLocalClassName() + " Hash Code: "
                + System.identityHashCode(activity));
    }
}
