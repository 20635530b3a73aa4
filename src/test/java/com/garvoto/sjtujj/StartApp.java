/*
 * Runs the app's launcher activity under Robolectric against a TeacherCenterServer on a free port.
 * The server's base URL is passed to the app through the sjtujj.server system property. The test
 * builds the launcher named in the manifest, runs the main looper, draws the window to a PNG when
 * native graphics is on, then prints each visible text. An empty text prints its hint in
 * parentheses. The server is stopped in the finally block even if a step throws.
 */
package com.garvoto.sjtujj;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.TeacherCenterServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the replacement server, opens the
 * launcher activity of the manifest against it, prints the texts shown and, under native graphics (set
 * by the pom's profiles where its runtime ships), saves its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server choose a free port, and base() reports the address it then
		// listens on.
		TeacherCenterServer server = new TeacherCenterServer(0);
		// Set before the activity is built, so the app reads this address when it starts.
		System.setProperty("sjtujj.server", server.base());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// Runs queued main-thread work, so what gets printed and drawn includes anything
			// posted during startup.
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			System.out.println("Opened " + launcher.getName() + " against the server at " + server.base());
			if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
				// The bitmap takes the decor view's laid-out size in ARGB_8888. PNG is lossless,
				// so the quality argument of 100 does not change the output.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				File png = new File("target/start.png");
				FileOutputStream out = new FileOutputStream(png);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("Window saved to " + png.getAbsolutePath() + "; texts shown:");
			} else {
				System.out.println("No picture saved: Robolectric's native graphics is off here; texts shown:");
			}
			print(root);
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so the login form prints e.g. "(手机号)".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
