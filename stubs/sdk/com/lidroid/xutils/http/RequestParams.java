/* Stand-in for xUtils 2 (no registry serves it): body fields of a request, form-encoded, or multipart once a file is added. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	public final List<String[]> fields = new ArrayList<String[]>();
	public final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}
}
