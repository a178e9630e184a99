package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Schoolterm;
import com.myproject.bean.Bean_Student;
import com.view.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;

/** Jobs 15-18: volunteering (class, out of school, self-management) and habits, students 101 and 103. */
public class VolunteerTest extends AppTest {
	private static final String PARENT = "310101201501010011";
	/** Server calls in flight (each runs as one io action), and the errors calls and reply handlers end in. */
	private static final AtomicInteger calls = new AtomicInteger();
	private static final List<Throwable> errors = new ArrayList<>();
	private Func1<Action0, Action0> hook;
	private ActivityController<? extends Activity> ctrl;
	private Activity_Main main;

	@Before
	public void countCalls() {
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
		RxJavaPlugins.getInstance().reset();
		RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
			@Override
			public void handleError(Throwable e) {
				errors.add(e);
			}
		});
		errors.clear();
	}

	@After
	public void restore() {
		RxJavaHooks.setOnScheduleAction(hook);
		RxJavaPlugins.getInstance().reset();
	}

	/** Runs the main looper until every server call made so far has been answered and handled. */
	static void settle() {
		waitFor(() -> {
			if (calls.get() > 0) return false;
			shadowOf(Looper.getMainLooper()).idle();
			return calls.get() == 0;
		});
	}

	/** Creates the activity that `from` started (waiting for it), keeping its controller. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		ctrl = Robolectric.buildActivity(type, i).setup();
		return (T) ctrl.get();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Closes the top page and comes back to the page under it (its controller), which reloads on resume. */
	private static void back(Activity top, ActivityController<? extends Activity> under) {
		top.finish();
		under.pause().stop().restart().resume();
		settle();
	}

	/** Logs in (after logging out who came before), opens the entry from the side menu and reaches the student's cover. */
	private Activity_Cover cover(String account, int stuid) {
		if (main != null) {
			click(main, R.id.iv_icon_s);
			click(main, R.id.lf_3);
			Intent i = shadowOf(main).peekNextStartedActivity();
			Activity_MySet set = next(main, Activity_MySet.class);
			click(set, R.id.tv_out);
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
			shadowOf(main).receiveResult(i, shadowOf(set).getResultCode(), null);
			assertEquals(Activity_Login.class.getName(), started(main));
		}
		main = login(account, "123456");
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_1);
		if (account.equals(PARENT)) {
			Activity_Evaluate_P p = next(main, Activity_Evaluate_P.class);
			settle();
			AdapterView<?> gv = p.findViewById(R.id.gv_semester);
			for (int i = 0; i < gv.getCount(); i++) {
				if (((Bean_Schoolterm) gv.getItemAtPosition(i)).isIscurrent()) gv.performItemClick(null, i, i);
			}
			return next(p, Activity_Cover.class);
		}
		Activity_Evaluate_T t = next(main, Activity_Evaluate_T.class);
		settle();
		click(t, R.id.iv_down);
		((AdapterView<?>) t.findViewById(R.id.mlv_class)).performItemClick(null, 1, 1);
		click(t, R.id.iv_down1);
		settle();
		AdapterView<?> lv = t.findViewById(R.id.mlv_student);
		for (int i = 0; i < lv.getCount(); i++) {
			Object s = lv.getItemAtPosition(i);
			if (s instanceof Bean_Student && ((Bean_Student) s).getStuid() == stuid) lv.performItemClick(null, i, i);
		}
		click(t, R.id.tv_next);
		return next(t, Activity_Cover.class);
	}

	/** Follows tv_next (or the page a page opens by itself once loaded) until a page of the type. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T walk(Activity a, Class<T> type) throws Exception {
		for (int n = 0; !type.isInstance(a); n++) {
			assertTrue("no way to " + type.getSimpleName(), n < 20);
			settle();
			if (shadowOf(a).peekNextStartedActivity() == null) click(a, R.id.tv_next);
			String name = shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
			a = open(a, (Class<Activity>) Class.forName(name));
		}
		return (T) a;
	}

	/** Taps a view at a fraction of its size, as a finger does. */
	private static void tap(View v, float fx, float fy) {
		assertTrue(v.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void star(View bar, int n) {
		tap(bar, (n - 0.5f) / 5, 0.5f);
	}

	/** Writes a service log on Activity_Uplog, the day picked in the calendar's cell (row, col). */
	private static String uplog(Activity_Uplog up, int row, int col, String log) {
		click(up, R.id.iv_date);
		tap(up.findViewById(R.id.sing_view), (col + 0.5f) / 7, (row + 1.5f) / 7);
		text(up, R.id.ed_content, log);
		String date = text(up, R.id.tv_data);
		click(up, R.id.tv_next);
		waitFor(() -> "班级小岗位上传成功".equals(toast()));
		return date;
	}

	/** The texts a list shows, row by row. */
	private static String shown(Activity a, int list) {
		ViewGroup lv = a.findViewById(list);
		Adapter ad = ((AdapterView<?>) lv).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, lv);
			if (row != null) s.append(texts(row)).append('\n');
		}
		return s.toString();
	}

	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The student's stored evaluation of an item by a method (the last one). */
	private static JsonObject stored(int stuid, int itemid, int method) {
		JsonObject r = null;
		for (JsonObject e : server.evaluations(stuid)) {
			if (e.get("itemid").getAsInt() == itemid && e.get("evaluatemethod").getAsInt() == method) r = e;
		}
		return r;
	}

	@Test
	public void classVolunteering() throws Exception {
		Activity_Volunteer_Class page = walk(cover(PARENT, 101), Activity_Volunteer_Class.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		settle();
		click(page, R.id.tv_add);
		Activity_Uplog up = open(page, Activity_Uplog.class);
		String date = uplog(up, 2, 3, "tvol班级日志");
		assertTrue(date.matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2}"));
		back(up, pageCtrl);
		// a log without a post yet: the page lists it and its handler runs through
		assertEquals("[]", errors.toString());
		assertTrue(shown(page, R.id.mlv_ff).contains(date + " tvol班级日志"));

		click(page, R.id.tv_confirm);
		Activity_Input1 in = open(page, Activity_Input1.class);
		text(in, R.id.ed_content, "tvol部门");
		text(in, R.id.ed_content1, "tvol岗位");
		click(in, R.id.tv_next);
		waitFor(() -> "岗位上传成功".equals(toast()));
		back(in, pageCtrl);
		assertEquals("tvol部门tvol岗位", text(page, R.id.tv_confirm));
		assertTrue(shown(page, R.id.mlv_ff).contains("tvol班级日志"));

		Activity_Volunteer_Class t = walk(cover("T1001", 101), Activity_Volunteer_Class.class);
		settle();
		star(t.findViewById(R.id.rb_1), 2);
		waitFor(() -> "打分成功".equals(toast()));
		JsonObject e = stored(101, 24, 4);
		assertEquals(2, e.get("score").getAsInt());
		assertTrue(e.get("isteacherevaluate").getAsBoolean());
		assertEquals("tvol部门tvol岗位", e.get("serviceposition").getAsString());
	}

	@Test
	public void outOfSchoolPractice() throws Exception {
		Activity_Volunteer_OutSchool page = walk(cover(PARENT, 101), Activity_Volunteer_OutSchool.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		settle();
		click(page, R.id.tv_add);
		Activity_Uplog up = open(page, Activity_Uplog.class);
		// the calendar's last cell is always a day of the next month: tapping it turns the calendar there
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String date = uplog(up, 5, 6, "tvol校外实践");
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", text(up, R.id.tv_date));
		assertTrue(date, date.startsWith(next.get(Calendar.YEAR) + "." + (next.get(Calendar.MONTH) + 1) + "."));
		assertEquals(date, stored(101, 25, 3).get("servicedate").getAsString());
		back(up, pageCtrl);
		assertTrue(shown(page, R.id.mlv_ff).contains(date + " tvol校外实践"));

		click(page, R.id.tv_up);
		assertEquals(Activity_Volunteer_Class.class.getName(), started(page));
		click(page, R.id.tv_next);
		assertEquals(Activity_Volunteer_Autonomy.class.getName(), started(page));
	}

	@Test
	public void selfManagementByTheAdministrativeTeacher() throws Exception {
		Activity_Volunteer_Autonomy page = walk(cover("T1002", 101), Activity_Volunteer_Autonomy.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		settle();
		RatingBar rb = page.findViewById(R.id.rb_1);
		star(rb, 4);
		waitFor(() -> "打分成功".equals(toast()));
		assertEquals(4, stored(101, 26, 6).get("score").getAsInt());
		click(page, R.id.tv_confirm);
		Activity_Input2 in = open(page, Activity_Input2.class);
		text(in, R.id.ed_content, "tvol自主岗位");
		click(in, R.id.tv_next);
		waitFor(() -> "岗位上传成功".equals(toast()));
		JsonObject e = stored(101, 26, 3);
		assertEquals("tvol自主岗位", e.get("serviceposition").getAsString());
		assertEquals(4, e.get("score").getAsInt());
		back(in, pageCtrl);
		assertEquals("tvol自主岗位", text(page, R.id.tv_confirm));
		assertEquals(4f, rb.getStarStep(), 0);
	}

	/** The habit items a page lists, and the star bar of one of its rows. */
	private static String names(Activity a) {
		AdapterView<?> lv = a.findViewById(R.id.mlv_ff);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof Bean_Itemevaluate) s.append(((Bean_Itemevaluate) lv.getItemAtPosition(i)).getItemname()).append(' ');
		}
		return s.toString().trim();
	}

	private static RatingBar bar(Activity a, String name) {
		ViewGroup lv = a.findViewById(R.id.mlv_ff);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView title = lv.getChildAt(i).findViewById(R.id.tv_title);
			if (title != null && name.equals(title.getText().toString())) return lv.getChildAt(i).findViewById(R.id.rb_1);
		}
		throw new AssertionError(name + " not shown");
	}

	@Test
	public void habitsInTwoStages() throws Exception {
		Activity_Habit page = walk(cover("T1001", 101), Activity_Habit.class);
		settle();
		assertEquals("按时作息 整理书包 文明用餐 认真听讲 按时作业", names(page));
		star(bar(page, "整理书包"), 2);
		waitFor(() -> "打分成功".equals(toast()));
		JsonObject e = stored(101, 62, 4);
		assertEquals(2, e.get("score").getAsInt());
		assertEquals(1, e.get("schooltermstage").getAsInt());
		// the other stage holds none of it and can't be scored; back on stage 1 the score shows
		click(page, R.id.iv_select);
		settle();
		assertFalse(bar(page, "整理书包").isClickable());
		assertEquals(3f, bar(page, "整理书包").getStarStep(), 0);
		click(page, R.id.iv_select);
		settle();
		assertEquals(2f, bar(page, "整理书包").getStarStep(), 0);

		click(page, R.id.tv_next);
		Activity_Habit1 page1 = open(page, Activity_Habit1.class);
		settle();
		assertEquals("礼貌待人 爱护公物 垃圾分类 勤俭节约 坚持锻炼", names(page1));
	}

	@Test
	public void whoMayWriteAndAnEmptySelfManagementIsSkipped() throws Exception {
		// item 26 of student 103 is never written
		Activity_Volunteer_Class vc = walk(cover("T1001", 103), Activity_Volunteer_Class.class);
		settle();
		click(vc, R.id.tv_add);
		assertEquals("只有家长可以添加", toast());
		assertNull(shadowOf(vc).peekNextStartedActivity());
		click(vc, R.id.tv_next);
		Activity_Volunteer_OutSchool os = open(vc, Activity_Volunteer_OutSchool.class);
		settle();
		click(os, R.id.tv_next);
		Activity_Volunteer_Autonomy au = open(os, Activity_Volunteer_Autonomy.class);
		RatingBar rb = au.findViewById(R.id.rb_1);
		star(rb, 5);
		assertEquals(0f, rb.getStarStep(), 0);
		click(au, R.id.tv_confirm);
		assertEquals("只有行政老师可以上传岗位和打分", toast());
		// empty for a class teacher: forward it passes on to the habits, back from them it is left out
		settle();
		Activity_Habit h = open(au, Activity_Habit.class);
		settle();
		click(h, R.id.tv_up);
		assertEquals(Activity_Volunteer_OutSchool.class.getName(), started(h));
		assertNull(stored(103, 26, 6));

		// the administrative teacher stays on it both ways
		au = walk(cover("T1002", 103), Activity_Volunteer_Autonomy.class);
		settle();
		assertNull(shadowOf(au).peekNextStartedActivity());
		click(au, R.id.tv_next);
		h = open(au, Activity_Habit.class);
		settle();
		click(h, R.id.tv_up);
		assertEquals(Activity_Volunteer_Autonomy.class.getName(), started(h));
	}
}
