/*
 * Covers the class, out-of-school and self-management volunteering pages and the two habit pages
 * for students 101 and 103, as a parent, class teacher T1001 and administrative teacher T1002.
 * Before each test, a fresh RxJava error handler collects every error that reaches RxJava, so a
 * test can assert that a reply handler ran through. back returns to an earlier page through its
 * controller so it reloads. uplog fills a service log through the calendar, and shown and texts
 * flatten a list's rows into text. stored returns the latest matching record or null.
 */
package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.myproject.bean.Bean_Itemevaluate;
import com.view.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

/** Jobs 15-18: volunteering (class, out of school, self-management) and habits, students 101 and 103. */
public class VolunteerTest extends AppTest {
	/** The errors calls and reply handlers end in. */
	private static final List<Throwable> errors = new ArrayList<>();

	@Before
	public void recordErrors() {
		// RxJava refuses a second registerErrorHandler until reset, so each test resets before
		// registering.
		RxJavaPlugins.getInstance().reset();
		RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
			@Override
			public void handleError(Throwable e) {
				errors.add(e);
			}
		});
		// The list is static and shared by all tests, so it is cleared for each one.
		errors.clear();
	}

	@After
	public void restore() {
		// Resetting here lets the next test register its handler again.
		RxJavaPlugins.getInstance().reset();
	}

	/** Closes the top page and comes back to the page under it (its controller), which reloads on resume. */
	private static void back(Activity top, ActivityController<? extends Activity> under) {
		top.finish();
		// The page under the closed one runs through stop, restart and resume as it would on
		// return, and settle lets its reload replies land.
		under.pause().stop().restart().resume();
		settle();
	}

	/** Writes a service log on Activity_Uplog, the day picked in the calendar's cell (row, col). */
	private static String uplog(Activity_Uplog up, int row, int col, String log) {
		click(up, R.id.iv_date);
		// The x position is the column's centre, (col + 0.5) / 7. The y position skips one seventh
		// of the height before row 0. Row 2, column 3 is tapped at (0.5, 0.5); row 5, column 6 at
		// (6.5/7, 6.5/7), the bottom-right cell.
		tap(up.findViewById(R.id.sing_view), (col + 0.5f) / 7, (row + 1.5f) / 7);
		text(up, R.id.ed_content, log);
		// The date is read after picking and before submitting, so it is the date that was sent.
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
			// Each position is bound fresh; null rows are skipped and every row ends with a
			// newline.
			View row = ad.getView(i, null, lv);
			if (row != null) s.append(texts(row)).append('\n');
		}
		return s.toString();
	}

	private static String texts(View v) {
		// Texts are collected depth first, each followed by a space. The date and log texts of a
		// row therefore come out as "date log ", which the contains checks rely on.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The student's stored evaluation of an item by a method (the last one). */
	private static JsonObject stored(int stuid, int itemid, int method) {
		JsonObject r = null;
		for (JsonObject e : server.evaluations(stuid)) {
			// Later matches replace earlier ones, so the last record in server order wins; null is
			// returned if none matches.
			if (e.get("itemid").getAsInt() == itemid && e.get("evaluatemethod").getAsInt() == method) r = e;
		}
		return r;
	}

	@Test
	public void classVolunteering() {
		Activity_Volunteer_Class page = walk(cover(PARENT, 101), Activity_Volunteer_Class.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		click(page, R.id.tv_add);
		Activity_Uplog up = next(page, Activity_Uplog.class);
		String date = uplog(up, 2, 3, "tvol班级日志");
		// The chosen date is shown as year.month.day, with one- or two-digit month and day.
		assertTrue(date.matches("\\d{4}\\.\\d{1,2}\\.\\d{1,2}"));
		back(up, pageCtrl);
		// a log without a post yet: the page lists it and its handler runs through
		assertEquals("[]", errors.toString());
		assertTrue(shown(page, R.id.mlv_ff).contains(date + " tvol班级日志"));

		click(page, R.id.tv_confirm);
		Activity_Input1 in = next(page, Activity_Input1.class);
		text(in, R.id.ed_content, "tvol部门");
		text(in, R.id.ed_content1, "tvol岗位");
		click(in, R.id.tv_next);
		waitFor(() -> "岗位上传成功".equals(toast()));
		back(in, pageCtrl);
		// Department and post are shown joined with no separator.
		assertEquals("tvol部门tvol岗位", text(page, R.id.tv_confirm));
		assertTrue(shown(page, R.id.mlv_ff).contains("tvol班级日志"));

		Activity_Volunteer_Class t = walk(cover("T1001", 101), Activity_Volunteer_Class.class);
		star(t.findViewById(R.id.rb_1), 2);
		waitFor(() -> "打分成功".equals(toast()));
		JsonObject e = stored(101, 24, 4);
		assertEquals(2, e.get("score").getAsInt());
		assertTrue(e.get("isteacherevaluate").getAsBoolean());
		// The teacher's stars record for item 24 carries the post the parent entered.
		assertEquals("tvol部门tvol岗位", e.get("serviceposition").getAsString());
	}

	@Test
	public void outOfSchoolPractice() {
		Activity_Volunteer_OutSchool page = walk(cover(PARENT, 101), Activity_Volunteer_OutSchool.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		click(page, R.id.tv_add);
		Activity_Uplog up = next(page, Activity_Uplog.class);
		// the calendar's last cell is always a day of the next month: tapping it turns the calendar there
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String date = uplog(up, 5, 6, "tvol校外实践");
		// Calendar months start at 0, hence the + 1 in the title the calendar must now show.
		assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", text(up, R.id.tv_date));
		assertTrue(date, date.startsWith(next.get(Calendar.YEAR) + "." + (next.get(Calendar.MONTH) + 1) + "."));
		// The method-3 record of item 25 stores the date exactly as the page showed it.
		assertEquals(date, stored(101, 25, 3).get("servicedate").getAsString());
		back(up, pageCtrl);
		assertTrue(shown(page, R.id.mlv_ff).contains(date + " tvol校外实践"));

		click(page, R.id.tv_up);
		assertEquals(Activity_Volunteer_Class.class.getName(), started(page));
		click(page, R.id.tv_next);
		assertEquals(Activity_Volunteer_Autonomy.class.getName(), started(page));
	}

	@Test
	public void selfManagementByTheAdministrativeTeacher() {
		Activity_Volunteer_Autonomy page = walk(cover("T1002", 101), Activity_Volunteer_Autonomy.class);
		ActivityController<? extends Activity> pageCtrl = ctrl;
		RatingBar rb = page.findViewById(R.id.rb_1);
		star(rb, 4);
		waitFor(() -> "打分成功".equals(toast()));
		// Stars from the administrative teacher are stored as method 6 on item 26.
		assertEquals(4, stored(101, 26, 6).get("score").getAsInt());
		click(page, R.id.tv_confirm);
		Activity_Input2 in = next(page, Activity_Input2.class);
		text(in, R.id.ed_content, "tvol自主岗位");
		click(in, R.id.tv_next);
		waitFor(() -> "岗位上传成功".equals(toast()));
		JsonObject e = stored(101, 26, 3);
		assertEquals("tvol自主岗位", e.get("serviceposition").getAsString());
		// The later method-3 post record for item 26 also carries the score of 4.
		assertEquals(4, e.get("score").getAsInt());
		back(in, pageCtrl);
		assertEquals("tvol自主岗位", text(page, R.id.tv_confirm));
		// After returning, both the post and the stars are shown again.
		assertEquals(4f, rb.getStarStep(), 0);
	}

	/** The habit items a page lists. */
	private static String names(Activity a) {
		AdapterView<?> lv = a.findViewById(R.id.mlv_ff);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Only Bean_Itemevaluate positions are named, so rows without an item are left out.
			if (lv.getItemAtPosition(i) instanceof Bean_Itemevaluate) s.append(((Bean_Itemevaluate) lv.getItemAtPosition(i)).getItemname()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void habitsInTwoStages() {
		Activity_Habit page = walk(cover("T1001", 101), Activity_Habit.class);
		assertEquals("按时作息 整理书包 文明用餐 认真听讲 按时作业", names(page));
		star(bar(page, "整理书包"), 2);
		waitFor(() -> "打分成功".equals(toast()));
		JsonObject e = stored(101, 62, 4);
		assertEquals(2, e.get("score").getAsInt());
		// The score is stored for stage 1.
		assertEquals(1, e.get("schooltermstage").getAsInt());
		// the other stage holds none of it and can't be scored; back on stage 1 the score shows
		click(page, R.id.iv_select);
		settle();
		assertFalse(bar(page, "整理书包").isClickable());
		assertEquals(3f, bar(page, "整理书包").getStarStep(), 0);
		click(page, R.id.iv_select);
		settle();
		assertEquals(2f, bar(page, "整理书包").getStarStep(), 0);

		// tv_next leads on to Activity_Habit1 and its five other items.
		click(page, R.id.tv_next);
		Activity_Habit1 page1 = next(page, Activity_Habit1.class);
		settle();
		assertEquals("礼貌待人 爱护公物 垃圾分类 勤俭节约 坚持锻炼", names(page1));
	}

	@Test
	public void whoMayWriteAndAnEmptySelfManagementIsSkipped() {
		// item 26 of student 103 is never written
		Activity_Volunteer_Class vc = walk(cover("T1001", 103), Activity_Volunteer_Class.class);
		click(vc, R.id.tv_add);
		assertEquals("只有家长可以添加", toast());
		// peek leaves the queue intact and confirms no page was started.
		assertNull(shadowOf(vc).peekNextStartedActivity());
		click(vc, R.id.tv_next);
		Activity_Volunteer_OutSchool os = next(vc, Activity_Volunteer_OutSchool.class);
		settle();
		click(os, R.id.tv_next);
		Activity_Volunteer_Autonomy au = next(os, Activity_Volunteer_Autonomy.class);
		RatingBar rb = au.findViewById(R.id.rb_1);
		star(rb, 5);
		// A class teacher's tap on the self-management stars leaves them at 0.
		assertEquals(0f, rb.getStarStep(), 0);
		click(au, R.id.tv_confirm);
		assertEquals("只有行政老师可以上传岗位和打分", toast());
		// empty for a class teacher: forward it passes on to the habits, back from them it is left out
		settle();
		// For the class teacher, the self-management page moves on to the habits without a tap,
		// once its reply has settled.
		Activity_Habit h = next(au, Activity_Habit.class);
		settle();
		click(h, R.id.tv_up);
		assertEquals(Activity_Volunteer_OutSchool.class.getName(), started(h));
		// Neither refused action stored a method-6 record for item 26.
		assertNull(stored(103, 26, 6));

		// the administrative teacher stays on it both ways
		au = walk(cover("T1002", 103), Activity_Volunteer_Autonomy.class);
		// For the administrative teacher the page starts nothing without a tap, and back from the
		// habits leads to it again.
		assertNull(shadowOf(au).peekNextStartedActivity());
		click(au, R.id.tv_next);
		h = next(au, Activity_Habit.class);
		settle();
		click(h, R.id.tv_up);
		assertEquals(Activity_Volunteer_Autonomy.class.getName(), started(h));
	}
}
