/*
 * Starts the app's launcher activity under Robolectric, against a BackendServer on http.url's port
 * serving stubs/site, and prints every visible text on the screen. The launcher class comes from
 * the manifest's launch intent rather than being named. The main looper is drained so that posted
 * work runs before printing.
 */
package com.zenvitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mohuan.util.MyProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.io.File;
import java.net.URI;

/**
 * Starts the app as Android would, in Robolectric: the manifest's launcher activity, with the backend
 * stand-in serving stubs/site, and prints the text that the screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The port is taken from http.url so the app's requests reach this server. stop in the
		// finally frees the port even if the launch throws.
		BackendServer backend = new BackendServer(new File("stubs/site"), URI.create(MyProperties.getValue("http.url")).getPort());
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(activity.getWindow().getDecorView());
		} finally {
			backend.stop();
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so none of its descendants is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
