/*
 * Lazily created singleton holding pending and running Runnables. startNextTask moves the oldest
 * pending task to running and starts it on a new thread, and tasks leave running themselves when
 * done.
 */
package com.rentanix.adlib.http;

import java.util.ArrayList;

public final class RequestQueue {
	private static RequestQueue instance;

	ArrayList<Runnable> running = new ArrayList<Runnable>();
	ArrayList<Runnable> pending = new ArrayList<Runnable>();

	public static RequestQueue getInstance() {
		if (instance == null)
			instance = new RequestQueue();
		return instance;
	}

	final void startNextTask() {
		try {
			synchronized (pending) {
				if (!pending.isEmpty()) {
					Runnable task = pending.get(0);
					pending.remove(0);
					running.add(task);
					Thread thread = new Thread(task);
					thread.start();
				}
			}
		} catch (Exception e) {
		}
	}
}
