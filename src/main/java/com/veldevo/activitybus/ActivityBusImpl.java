package com.veldevo.activitybus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActivityBus of one activity. post runs on the caller's thread and calls, in subscription order,
 * the listeners subscribed to that event type at the time of the post.
 */
public class ActivityBusImpl implements ActivityBus {

	private final Map<String, List<PostEventListener>> mListeners = new HashMap<String, List<PostEventListener>>();

	@Override
	public void post(String eventType, Object data) {
		List<PostEventListener> listeners = mListeners.get(eventType);
		if (listeners == null) {
			return;
		}
		// A copy, so a listener may unsubscribe (or finish its activity) while it is called.
		for (PostEventListener listener : new ArrayList<PostEventListener>(listeners)) {
			listener.onEvent(eventType, data);
		}
	}

	@Override
	public void subscribeForEvent(String eventType, PostEventListener postEventListener) {
		List<PostEventListener> listeners = mListeners.get(eventType);
		if (listeners == null) {
			listeners = new ArrayList<PostEventListener>();
			mListeners.put(eventType, listeners);
		}
		if (!listeners.contains(postEventListener)) {
			listeners.add(postEventListener);
		}
	}

	@Override
	public void unsubscribeForEvent(String eventType, PostEventListener postEventListener) {
		List<PostEventListener> listeners = mListeners.get(eventType);
		if (listeners != null) {
			listeners.remove(postEventListener);
			if (listeners.isEmpty()) {
				mListeners.remove(eventType);
			}
		}
	}

	@Override
	public void unsubscribeAll() {
		mListeners.clear();
	}
}
