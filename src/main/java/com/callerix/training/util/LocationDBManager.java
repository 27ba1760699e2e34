/*
 * Copies the database bundled in assets as MyApp.DBNAME to the app's database path, only when none
 * exists yet.
 */
package com.callerix.training.util;

import android.content.Context;

import com.callerix.training.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把随应用附带（assets 中）的数据库复制到应用的数据库目录
 */
public class LocationDBManager {

	/**
	 * 数据库已在时不复制；应用没有附带时什么也不做
	 */
	public static void CopyCacheDBLocation(Context context) {
		File db = context.getDatabasePath(MyApp.DBNAME);
		// An existing database is never overwritten, so its data survives later calls.
		if (db.exists()) {
			return;
		}
		InputStream in;
		try {
			in = context.getAssets().open(MyApp.DBNAME);
		} catch (IOException e) {
			return;
		}
		try {
			// The databases directory may not exist before the first database is created.
			db.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(db);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed, so the next call retries instead of finding a
			// broken database.
			db.delete();
		}
	}
}
