/* Stand-in for xUtils 2 (no registry serves it): the error a database call ends in. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
