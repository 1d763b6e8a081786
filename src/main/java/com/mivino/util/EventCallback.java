/*
 * Callback that takes a long event type, two object payloads and a long event value.
 */
package com.mivino.util;

public interface EventCallback {
	void onDataEvent(long eventType, Object object0, Object object1, long eventData);
}
