/*
 * Publish/subscribe contract: listeners subscribe by event-type string, post delivers data to
 * them, and unsubscribeAll detaches every listener.
 */
package com.veldevo.activitybus;

public interface ActivityBus {

	public void post(String eventType, Object data);

	public void subscribeForEvent(String eventType,
			PostEventListener postEventListener);

	public void unsubscribeForEvent(String eventType,
			PostEventListener postEventListener);

	public void unsubscribeAll();

	public static interface PostEventListener {
		public void onEvent(String eventType, Object data);
	}

}
