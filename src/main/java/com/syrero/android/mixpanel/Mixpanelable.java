package com.syrero.android.mixpanel;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * For components that get a MixpanelAPI through the setter rather than creating one.
 */
public interface Mixpanelable {
    /**
     * Set local copy of the MixPanelAPI 
     * @param mixpanelApi
     */
    void setMixpanel(MixpanelAPI mixpanelApi);
    /**
     * Get local copy of the MixpanelAPI
     * @return Mixpanel instance
     */
    MixpanelAPI getMixpanel();
}
