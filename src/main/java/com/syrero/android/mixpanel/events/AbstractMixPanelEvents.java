/*
 * Base for event groups that send named events, with optional JSON properties, through a
 * MixpanelAPI. track logs the name and properties and sends them, or only logs when the api is
 * null. oneTimeTrack records each event name in a per-instance map and forwards only the first
 * call for each name.
 */
package com.syrero.android.mixpanel.events;

import android.util.Log;

import com.syrero.android.logger.Logger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractMixPanelEvents {
    /**
     * Mixpanel api
     */
    private final MixpanelAPI mMixpanelApi;

    /**
     * Keyed by name alone, so a later oneTimeTrack with different properties is still skipped.
     */
    private HashMap<String, Boolean> trackedMap = new HashMap<String, Boolean>();

    private final static String TAG = AbstractMixPanelEvents.class.getSimpleName();

    /**
     * Constructor with Mixpanel api reference
     * @param api
     */
    public AbstractMixPanelEvents(MixpanelAPI api){
        this.mMixpanelApi = api;
    }


    protected void track(String eventName){
        track(eventName,null);
    }
    protected void track(String eventName,JSONObject props){
        Logger.d(TAG,"Event name is:"+eventName);
        try {
            // toString(2) pretty-prints with two-space indents; catching JSONException keeps a
            // logging failure from blocking the send below.
            Logger.d(TAG,"Event props are:"+(props==null ? "Empty" : props.toString(2)));
        } catch (JSONException e1) {
            Log.e(TAG, "", e1);
        }
        if(mMixpanelApi == null){
            Logger.d(TAG,"Mixpanel Api missing");
        }else{
            mMixpanelApi.track(eventName,props);
        }
    }

	/**
	 * Tracks event only once per instance.
	 * @param eventName
	 */
	protected  void oneTimeTrack(String eventName)
	{
        oneTimeTrack(eventName,null);
	}
    /**
     * Tracks event only once per instance.
     * @param eventName Name of the event
     * @param jsonObj Json object properties
     */
    protected  void oneTimeTrack(String eventName,JSONObject jsonObj)
    {
        if (trackedMap.containsKey(eventName) == false)
        {
            // The name is marked before sending, so with a null api the event still counts as done
            // and is never retried by this instance.
            trackedMap.put(eventName, true);
            // Both branches end in track(name, props), because track(name) passes null.
            if(jsonObj == null){
                track(eventName);
            }else{
                track(eventName,jsonObj);
            }
        }
    }
}
