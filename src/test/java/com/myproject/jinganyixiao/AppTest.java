package com.myproject.jinganyixiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Schoolterm;
import com.myproject.bean.Bean_Student;
import com.view.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import stubserver.SchoolServer;

/**
 * Runs the app under Robolectric against the stub school server, started once in this JVM on a free
 * loopback port; the server-address setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PARENT = "310101201501010011";
	static SchoolServer server;
	/** Server calls in flight (each runs as one io action). */
	static final AtomicInteger calls = new AtomicInteger();
	/** The main screen of this test's last log in, and the controller of the page next(...) created last. */
	static Activity_Main main;
	static ActivityController<? extends Activity> ctrl;
	private Func1<Action0, Action0> hook;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = SchoolServer.start(0);
			System.setProperty("jinganyixiao.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
	}

	@Before
	public void countCalls() {
		main = null;
		hook = RxJavaHooks.getOnScheduleAction();
		RxJavaHooks.setOnScheduleAction(a -> {
			Action0 b = hook == null ? a : hook.call(a);
			calls.incrementAndGet();
			return () -> {
				try {
					b.call();
				} finally {
					calls.decrementAndGet();
				}
			};
		});
	}

	@After
	public void restoreHook() {
		RxJavaHooks.setOnScheduleAction(hook);
	}

	/** Runs the main looper until every server call made so far has been answered and handled. */
	static void settle() {
		waitFor(() -> {
			if (calls.get() > 0) return false;
			shadowOf(Looper.getMainLooper()).idle();
			return calls.get() == 0;
		});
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

	/** Waits for the activity that `from` starts and creates it from that very intent (its controller in ctrl). */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		ctrl = Robolectric.buildActivity(type, started[0]).setup();
		return type.cast(ctrl.get());
	}

	/** The same for whatever page `from` starts. */
	static Activity next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		try {
			return next(from, Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The class name of the page `a` starts (waiting for it). */
	static String started(Activity a) {
		final Intent[] in = new Intent[1];
		waitFor(() -> (in[0] = shadowOf(a).getNextStartedActivity()) != null);
		return in[0].getComponent().getClassName();
	}

	/** Logs in through the login screen, as a person does, and returns the main screen. */
	static Activity_Main login(String account, String password) {
		return login(launch(), account, password);
	}

	private static Activity_Main login(Activity_Login login, String account, String password) {
		text(login, R.id.et_id, account);
		text(login, R.id.et_psw, password);
		click(login, R.id.tv_login);
		return main = next(login, Activity_Main.class);
	}

	/** Switches account as a person does: logs out in the settings (side menu → lf_3 → tv_out → confirm), then logs in. */
	static Activity_Main relogin(String account) {
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_3);
		Activity_MySet set = next(main, Activity_MySet.class);
		click(set, R.id.tv_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		giveBack(main, set);
		return login(next(main, Activity_Login.class), account, "123456");
	}

	/** Hands the result of the finished screen back to the one that started it for a result. */
	static void giveBack(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page the side menu's first item opens: Activity_Evaluate_P for a parent, else Activity_Evaluate_T. */
	static Activity entry(Activity_Main main) {
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_1);
		return next(main);
	}

	/** Logs in (the one before logged out) and reaches the cover: a parent's current term, or a teacher's class 1 and the student. */
	static Activity_Cover cover(String account, int stuid) {
		Activity e = entry(main == null ? login(account, "123456") : relogin(account));
		settle();
		if (e instanceof Activity_Evaluate_P) {
			pick(e, R.id.gv_semester, o -> ((Bean_Schoolterm) o).isIscurrent());
			return next(e, Activity_Cover.class);
		}
		click(e, R.id.iv_down);
		pick(e, R.id.mlv_class, o -> ((Bean_Classroom) o).getClassroomid() == 1);
		click(e, R.id.iv_down1);
		settle();
		pick(e, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == stuid);
		click(e, R.id.tv_next);
		return next(e, Activity_Cover.class);
	}

	/** Follows tv_next (or the page a loaded page opens by itself) to a page of the type, and lets it load. */
	static <T extends Activity> T walk(Activity a, Class<T> type) {
		for (int n = 0; !type.isInstance(a); n++) {
			assertTrue("no way to " + type.getSimpleName(), n < 25);
			settle();
			if (shadowOf(a).peekNextStartedActivity() == null) click(a, R.id.tv_next);
			a = next(a);
		}
		settle();
		return type.cast(a);
	}

	/** Taps the row whose item passes the test (header rows skipped). */
	static void pick(Activity a, int list, Predicate<Object> item) {
		AdapterView<?> v = a.findViewById(list);
		for (int i = 0; i < v.getCount(); i++) {
			Object o = v.getItemAtPosition(i);
			if (o != null && item.test(o)) {
				v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no such row");
	}

	/** The star bar of the row with that title in a page's item list (mlv_ff), once the replies are in and it is laid out. */
	static RatingBar bar(Activity a, String title) {
		ViewGroup list = a.findViewById(R.id.mlv_ff);
		RatingBar[] bar = new RatingBar[1];
		settle();
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && title.equals(t.getText().toString())) bar[0] = list.getChildAt(i).findViewById(R.id.rb_1);
			}
			return bar[0] != null;
		});
		return bar[0];
	}

	/** Taps a view at a fraction of its size, as a finger does. */
	static void tap(View v, float fx, float fy) {
		assertTrue(v.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger touching star n (1-5) of a rating bar; what it sends is answered. */
	static void star(View bar, int n) {
		tap(bar, (n - 0.5f) / 5, 0.5f);
		settle();
	}

	/** Writes a small PNG, as the gallery or the crop app would. */
	static File png(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		return f;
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

	/** The text (tv_content) of the latest dialog. */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}
}
