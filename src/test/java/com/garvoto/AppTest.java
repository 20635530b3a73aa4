package com.garvoto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.TeacherCenterServer;

/**
 * Runs the app under Robolectric against a fresh replacement server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected TeacherCenterServer server;

	@Before
	public void startServer() {
		server = new TeacherCenterServer(0);
		System.setProperty("sjtujj.server", server.base());
	}

	/** No answer of this test reaches the next one, through the app's static callbacks or its dialogs. */
	@After
	public void stopServer() {
		settle();
		server.stop();
		System.clearProperty("sjtujj.server");
	}

	/** Runs the main looper until the condition holds; requests answer on other threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/**
	 * Lets every request started so far answer: runs the main looper until no thread but this one
	 * is at the app's work. A thread that sleeps, as the SMS countdown does, waits on no answer.
	 */
	protected static void settle() {
		waitFor(() -> {
			if (appAtWork()) {
				return false;
			}
			ShadowLooper.idleMainLooper();
			return !appAtWork();
		});
	}

	/** The app's threads are unnamed (Thread-n) or run its code. */
	private static boolean appAtWork() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if (t.getKey() == Thread.currentThread()
					|| stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().equals("sleep")) {
				continue;
			}
			if (t.getKey().getName().matches("Thread-\\d+")) {
				return true;
			}
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.garvoto.")) {
					return true;
				}
			}
		}
		return false;
	}

	protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), activity);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent next(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Opens the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) {
		try {
			Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(activity, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
