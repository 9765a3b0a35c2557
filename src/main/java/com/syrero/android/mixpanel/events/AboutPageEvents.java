package com.syrero.android.mixpanel.events;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Every tap event here goes through oneTimeTrack, so repeated taps count once per instance; a new
 * instance tracks them again.
 */
public class AboutPageEvents extends AbstractMixPanelEvents {
    private static final String PREFIX ="ABOUT_";
    public AboutPageEvents(MixpanelAPI api) {
        super(api);
    }

    /**
     * Track that users tapped on licenses (once per instance).
     */
    public void  trackLicensesTapped(){
        oneTimeTrack("LICENSE_TAPPED");
    }

    /**
     * Track that users tapped on attributions (once per instance).
     */
    public void trackAttributionsTapped(){
        oneTimeTrack("ATTRIBUTIONS_TAPPED");
    }

    /**
     * Track that users tapped on version (once per instance).
     */
    public void trackVersionTapped(){
        oneTimeTrack("VERSION_TAPPED");
    }

    /**
     * Track that users tapped on google+ community (once per instance).
     */
    public void  trackGooglePlusCommunityTapped(){
        oneTimeTrack("GOOGLE_PLUS_TAPPED");
    }

    /**
     * Track that users tapped on Tell your friends button (once per instance).
     */
    public void trackTellFriends(){
        oneTimeTrack("TELL_FRIENDS_TAPPED");
    }
}
