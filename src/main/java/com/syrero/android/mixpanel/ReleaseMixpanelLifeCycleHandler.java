package com.syrero.android.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class ReleaseMixpanelLifeCycleHandler extends MixpanelLifeCycleHandler {

    /**
     * Mixpanel API instance for tracking events
     */
    private MixpanelAPI mMixpanelApi = null;

    /**
     * Constructor
     * @param context
     *   Context
     * @param token
     *   Mixpanel token
     */
    protected ReleaseMixpanelLifeCycleHandler(Context context,String token) {
        super(context,token);
    }


    /**
     * Release Constructor
     * @param context
     *  Context
     */
    public ReleaseMixpanelLifeCycleHandler(Context context){
        // Passes the release token literal to the superclass; this token is what keeps release
        // events apart from debug events.
        this(context,"YOUR_MIXPANEL_RELEASE_TOKEN");
    }



}
