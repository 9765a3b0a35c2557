package com.syrero.android.mixpanel.events;

import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class PageVisitEvents extends AbstractMixPanelEvents {

    /**
     * Prefix of the page visit event
     */
    private static final String PREFX_PAGE_VISIT_EVENTS="PAGE_VISIT_";
    /**
     * Constructor
     * @param api
     */
    public PageVisitEvents(MixpanelAPI api) {
        super(api);
    }

    /**
     * Tracks number of times the page has been visited.
     * @param pageName Name of the page to be tracked
     */
    public void trackPageVisit(String pageName){
        // Null or "" throws before anything is logged or sent.
        if(TextUtils.isEmpty(pageName)){
            throw new IllegalArgumentException("Page name cannot be empty");
        }
        // Not one-time: every call sends an event, e.g. "PAGE_VISIT_Home" for each visit.
        track(PREFX_PAGE_VISIT_EVENTS+pageName,null);
    }
}
