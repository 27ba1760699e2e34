/* Stand-in for xUtils 2 (no registry serves it): the handle of a running request; cancel() stops it and silences its callback. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
