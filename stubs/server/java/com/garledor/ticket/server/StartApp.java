// The start: runs the app from its launcher under Robolectric against StubServer (mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false).
package com.garledor.ticket.server;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garledor.ticket.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the server, launches Welcome, lets the splash finish, opens the screen it starts and
 * prints that activity's class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, next).setup().get();
			// let its background loads come back
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			}
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
