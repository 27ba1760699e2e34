/*
 * Opens the app's launcher activity under Robolectric with native graphics, lays its window out at
 * 480x800, prints every visible text or hint in view-tree order and renders the window to a PNG.
 * The Portal server starts first, so any request made while the screen is set up reaches it. The
 * finally block stops the server even when setup, layout or drawing throws.
 */
package com.callerix.training;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import portal.Portal;

/**
 * Starts the app under Robolectric, its host here: the portal stand-in serves while the manifest's
 * launcher activity opens; prints the text the screen shows and saves it as target/start-screen.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Portal portal = Portal.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The launch intent is the manifest's launcher entry for this package, and its
			// component names the activity class. That class is loaded reflectively, so the test
			// never refers to a screen by name.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start, post-create, resume and makes the activity visible, so
			// the decor view exists before it is measured.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			View root = activity.getWindow().getDecorView();
			// EXACTLY specs fix the window at 480x800 pixels whatever its content asks for.
			// Without measure and layout the views would have zero size and draw nothing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("== " + launcher.getName());
			print(root);
			Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== screen saved as " + png.getAbsolutePath());
		} finally {
			portal.stop();
		}
	}

	/**
	 * Walks the tree depth first, and an invisible view hides its whole subtree. A TextView with
	 * empty text falls back to its hint, so an empty input still shows its placeholder. Nothing is
	 * printed when both are empty or the hint is null.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
