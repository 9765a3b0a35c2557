package com.syrero.android.mixpanel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.syrero.android.logger.Logger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Activity callbacks that hand the Mixpanel instance of the given token to every Mixpanelable
 * activity when it is created. The subclasses choose the token.
 */
public class MixpanelLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = MixpanelLifeCycleHandler.class.getSimpleName();

    /**
     * Mixpanel API instance for tracking events
     */
    private final MixpanelAPI mMixpanelApi;

    /**
     * Constructor
     * @param context
     *   Context
     * @param token
     *   Mixpanel token
     */
    protected MixpanelLifeCycleHandler(Context context, String token) {
        mMixpanelApi = MixpanelAPI.getInstance(context, token);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof Mixpanelable) {
            Logger.d(TAG, "Setting mixpanel on " + activity.getClass().getSimpleName());
            ((Mixpanelable) activity).setMixpanel(mMixpanelApi);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
