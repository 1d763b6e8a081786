/*
 * Unbounded blocking queue of Message2 in which code 1 means quit. Consumers block in dequeue
 * until it returns false for a quit message or an interrupt.
 */
package com.mivino.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * java版的MesseageQueue实现
 *
 */
public final class MessageQueue {
	private final LinkedBlockingQueue<Message2> queue = 
		new LinkedBlockingQueue<Message2>();

	public boolean quit() {
		return quit(true);
	}

	/**
	 * By default it drops every pending message first, so the quit message is taken next.
	 */
	public boolean quit(boolean isClear) {
		if (isClear) {
			queue.clear();
		}
		Message2 msg = new Message2();
		msg.what = 1;
		msg.obj = null;
		msg.arg = 0L;
		return queue.offer(msg);
	}
        
	public boolean quit(int count) {
		return quit(count, true);
	}

	public boolean quit(int count, boolean isClear) {
		if (isClear) {
			queue.clear();
		}
		// Posts count quit messages, so count blocked consumers can each take one.
		for(int i = 0; i < count; ++i) {
			Message2 msg = new Message2();
			msg.what = 1;
			msg.obj = null;
			msg.arg = 0L;
			queue.offer(msg);
		}
		return true;
	}

	public boolean enqueue(int message, Object oParam, long lParam) {
		boolean ok = false;
		// Code 1 is never queued as data; it goes through quit(), which clears the queue first.
		if (message == 1) {
			ok = quit();
		} else {
			Message2 msg = new Message2();
			msg.what = message;
			msg.obj = oParam;
			msg.arg = lParam;
			ok = queue.offer(msg); 
		}
		return ok;
	}

	/**
	 * The taken message is copied into the caller's msg, so msg also holds the quit message when
	 * false is returned.
	 */
	public boolean dequeue(Message2 msg) {
		try {
			Message2 value = queue.take();
			msg.what = value.what;
			msg.obj = value.obj;
			msg.arg = value.arg;

			if (msg.what == 1) {
				return false;
			}
			return true;
		} catch (InterruptedException e) {
			return false;
		}

	}
}
