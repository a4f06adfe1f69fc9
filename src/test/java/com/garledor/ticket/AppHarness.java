package com.garledor.ticket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garledor.ticket.server.StubServer;
import com.garledor.ticket.tool.Constants;
import com.garledor.ticket.utils.NetworkDataUtils;
import com.garledor.ticket.utils.NetworkUrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Shared steps of the screen tests: the stub server, the image loader MainActivity configures in the
 * app, launching screens, and waiting for their background threads.
 */
public class AppHarness {

	/** The server's sample user (data.json). */
	public static final String SAMPLE_USER = "13800000000";

	public static void start() {
		StubServer.start();
		// The image loader is a process-wide singleton. It is inited only once, so repeated setUp
		// calls keep the first configuration.
		Context app = RuntimeEnvironment.getApplication();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
	}

	public static void setPhone(String phone) {
		prefs().edit().putString(Constants.PHONENUMBER, phone).commit();
	}

	public static android.content.SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. The tests read and write the same file the app uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.refFilename, 0);
	}

	/** A new server user (made by an SMS code check), stored as the app's phone. */
	public static void freshUser(String cell) {
		// Both calls run on the calling thread, so the user exists on the server before the number
		// is stored.
		NetworkDataUtils.getNetData(NetworkUrlUtils.getSendSMSURL(cell));
		NetworkDataUtils.getNetData(NetworkUrlUtils.getPhoneNumberVerificationURL(cell, StubServer.lastCode(cell)));
		setPhone(cell);
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so the first screen state
		// is already in place.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background threads post to it), up to 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is 10 000 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Each round idles the main looper first so that results posted by background
				// threads run before the condition is checked.
				shadowOf(getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The 20 ms sleep gives background threads time to reach the server and post back.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Lets background work finish that should change nothing visible. */
	public static void settle() {
		// 25 rounds of 20 ms, about half a second of looper idling.
		for (int i = 0; i < 25; i++) {
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every TextView text under the view, joined by newlines. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A depth-first walk, so texts come out in layout order.
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
