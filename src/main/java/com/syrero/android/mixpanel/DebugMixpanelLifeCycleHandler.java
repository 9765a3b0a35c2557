package com.syrero.android.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class DebugMixpanelLifeCycleHandler extends MixpanelLifeCycleHandler {

    /**
     * Mixpanel API instance for tracking events
     */
    private MixpanelAPI mMixpanelApi = null;

    /**
     * Constructor
     * @param context
     *   Context
     * @param token Mixpanel token
     */
    protected DebugMixpanelLifeCycleHandler(Context context,String token) {
        super(context,token);
    }


    /**
     * Debug Constructor
     * @param context
     *  Context
     */
    public DebugMixpanelLifeCycleHandler(Context context){
        // Passes the debug token literal to the superclass; this token is what keeps debug events
        // apart from release events.
        this(context,"YOUR_MIXPANEL_DEBUG_TOKEN");
    }


}
