package com.veldevo.activitybus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ActivityBusImplTest {

	/**
	 * post hands the payload to the listeners of that event type only, and a listener that
	 * unsubscribes while it is called neither breaks the post nor keeps the others from theirs.
	 */
	@Test
	public void postReachesTheSubscribersOfItsTypeWhileOneUnsubscribes() {
		final ActivityBus bus = new ActivityBusImpl();
		final List<String> calls = new ArrayList<>();
		ActivityBus.PostEventListener leaving = new ActivityBus.PostEventListener() {
			@Override
			public void onEvent(String eventType, Object data) {
				calls.add("leaving:" + data);
				bus.unsubscribeForEvent(eventType, this);
			}
		};
		ActivityBus.PostEventListener staying = new ActivityBus.PostEventListener() {
			@Override
			public void onEvent(String eventType, Object data) {
				calls.add("staying:" + data);
			}
		};
		bus.subscribeForEvent("chosen", leaving);
		bus.subscribeForEvent("chosen", staying);
		bus.subscribeForEvent("other", staying);

		bus.post("chosen", 1);
		bus.post("chosen", 2);
		bus.unsubscribeAll();
		bus.post("other", 3);

		assertEquals("[leaving:1, staying:1, staying:2]", calls.toString());
	}
}
