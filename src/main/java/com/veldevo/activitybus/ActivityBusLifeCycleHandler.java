/*
 * Registered as application lifecycle callbacks, it ties one bus to the life of each activity that
 * implements Busable. A new ActivityBusImpl is set at creation, so a recreated activity starts
 * with no subscribers. At destruction, unsubscribeAll is called on the bus the activity then
 * holds. The other callbacks do nothing.
 */
package com.veldevo.activitybus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Gives each Busable activity its own ActivityBus when it is created, and empties that bus when
 * the activity is destroyed.
 */
public class ActivityBusLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (activity instanceof Busable) {
			((Busable) activity).setActivityBus(new ActivityBusImpl());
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
		if (activity instanceof Busable) {
			ActivityBus activityBus = ((Busable) activity).getActivityBus();
			if (activityBus != null) {
				// This clears whatever bus the activity returns at destruction, which differs from
				// the one set at creation if the activity replaced it; a null bus is skipped.
				activityBus.unsubscribeAll();
			}
		}
	}
}
