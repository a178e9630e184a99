package com.myproject.jinganyixiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/**
 * Runs the app under Robolectric against the stub school server, started once in this JVM on a free
 * loopback port; the server-address setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static SchoolServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = SchoolServer.start(0);
			System.setProperty("jinganyixiao.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from the network thread). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The launcher activity as the manifest names it. */
	static Activity_Login launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.myproject.jinganyixiao");
		assertNotNull(intent);
		assertEquals(Activity_Login.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
	}

	/** Waits for the activity that `from` starts and creates it from that very intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Logs in through the login screen, as a person does, and returns the main screen. */
	static Activity_Main login(String account, String password) {
		Activity_Login login = launch();
		text(login, R.id.et_id, account);
		text(login, R.id.et_psw, password);
		click(login, R.id.tv_login);
		return next(login, Activity_Main.class);
	}

	static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
