/* Stand-in for xUtils 2 (no registry serves it): what a finished request hands to its callback. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
