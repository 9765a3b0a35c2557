/*
 * Lets an object hold and expose an injected ActivityBus.
 */
package com.veldevo.activitybus;

public interface Busable {
	public ActivityBus getActivityBus(); 
	public void setActivityBus(ActivityBus activityBus) ; 
}
