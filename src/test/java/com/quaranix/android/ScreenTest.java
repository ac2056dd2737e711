package com.quaranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.quaranix.android.activity.MyDialogActivity;
import com.quaranix.android.activity.R;
import com.quaranix.android.data.Basic;

/**
 * Base of the screen tests: the app's screens run under Robolectric against the web service stand-in
 * (started by server.StartListener), which their loader threads reach through the JVM's http proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@Before
	public void loggedOut() {
		// a device with an SD card: the image cache and downloads stay in Robolectric's folders
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Basic.UserID = "";
		Basic.UserInfo = "";
		Basic.LoginType = "";
		Basic.IntentIndex = 0;
		Basic.errorMsg = "";
	}

	/** Lets the loader threads and the main looper run until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * Starts the screen while the stand-in holds its requests, then lets the screen's load end
	 * without running the main looper: the rows must wait for the main thread, which alone changes
	 * the list that the adapter shows.
	 */
	public static <T extends Activity> T startHeld(Class<T> screen, Intent intent) throws Exception {
		T activity;
		synchronized (ClassLoader.getSystemClassLoader().loadClass("server.ServiceStandIn")) {
			activity = start(screen, intent);
		}
		Field thread = screen.getDeclaredField("thread");
		thread.setAccessible(true);
		((Thread) thread.get(activity)).join(10000);
		assertEquals(0, ((ListView) activity.findViewById(R.id.lsitView)).getAdapter().getCount());
		return activity;
	}

	/**
	 * Takes the step, which starts a load of the screen it returns, while the service is out of
	 * reach: the screen tells the failure and keeps page 1 to ask for again.
	 */
	public static void outOfReach(Callable<Activity> step) throws Exception {
		Activity screen = withoutService(() -> {
			Activity started = step.call();
			Field thread = started.getClass().getDeclaredField("thread");
			thread.setAccessible(true);
			await(() -> {
				try {
					return thread.get(started) == null;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
			return started;
		});
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
		Field page = screen.getClass().getDeclaredField("pageIndex");
		page.setAccessible(true);
		assertEquals(1, page.getInt(screen));
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the screens it started (a message of the failure) are not the next step's
		}
	}

	/** Takes the step with every request of the app sent to a closed port: the service is out of reach. */
	public static <T> T withoutService(Callable<T> step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			return step.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** The next screen that the activity started, which must be of the given class. */
	public static Intent next(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull(screen.getSimpleName() + " not started", intent);
		return intent;
	}

	/** Taps the view and starts the screen it opens. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		return start(screen, next(from, screen));
	}

	/** Waits for the screen's list to show at least the given number of rows, and returns it. */
	public static ListView rows(Activity screen, int count) {
		ListView list = (ListView) screen.findViewById(R.id.lsitView);
		await(() -> list.getAdapter().getCount() >= count);
		return list;
	}

	/** Taps row i of the list and starts the screen it opens. */
	public static <T extends Activity> T openRow(Activity from, ListView list, int i, Class<T> screen) {
		list.performItemClick(row(list, i), i, i);
		return start(screen, next(from, screen));
	}

	/** The view of row i, laid out as the list shows it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The message that the screen showed through MyDialogActivity. */
	public static String dialogMessage(Activity from) {
		return next(from, MyDialogActivity.class).getStringExtra("msg");
	}

	/** The texts of the given view in each row the list shows. */
	public static List<String> texts(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	public static void assertText(String expected, View view) {
		assertEquals(expected, ((TextView) view).getText().toString());
	}
}
