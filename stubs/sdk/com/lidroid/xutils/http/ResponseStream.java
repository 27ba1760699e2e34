/* Stand-in for xUtils 2 (no registry serves it): the reply of a synchronous request. */
package com.lidroid.xutils.http;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ResponseStream {
	private final int statusCode;
	private final byte[] body;

	public ResponseStream(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() throws IOException {
		return new String(body, "UTF-8");
	}

	public void readFile(String savePath) throws IOException {
		OutputStream out = new FileOutputStream(savePath);
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}
}
