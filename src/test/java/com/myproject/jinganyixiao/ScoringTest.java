package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Content;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Project;
import com.myproject.bean.Bean_Schoolterm;
import com.myproject.bean.Bean_Student;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.utils.AppStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

/** Jobs 19-23: activities, citizen page, exhibition, values and batch scoring (students 101-104). */
public class ScoringTest extends AppTest {
	private static final String PARENT = "310101201501010011", PSW = "123456";
	/** Server calls in flight (one io action each). */
	private static final AtomicInteger calls = new AtomicInteger();
	private Func1<Action0, Action0> hook;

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
	}

	@After
	public void restore() {
		RxJavaHooks.setOnScheduleAction(hook);
	}

	/** Runs the main looper until every call so far is answered and handled. */
	private static void settle() {
		waitFor(() -> {
			if (calls.get() > 0) return false;
			shadowOf(Looper.getMainLooper()).idle();
			return calls.get() == 0;
		});
	}

	/** Creates the page last started, from its intent. */
	private static Activity open() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Taps the row whose item passes the test (header rows skipped). */
	private static void pick(Activity a, int list, Predicate<Object> item) {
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

	/** Switches account as a person does: logs out in the settings, then logs in. */
	private static Activity_Main relogin(Activity_Main main, String account) {
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_3);
		Intent in = shadowOf(main).getNextStartedActivity();
		Activity_MySet set = Robolectric.buildActivity(Activity_MySet.class, in).setup().get();
		click(set, R.id.tv_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		shadowOf(main).receiveResult(in, shadowOf(set).getResultCode(), null);
		Activity_Login login = next(main, Activity_Login.class);
		text(login, R.id.et_id, account);
		text(login, R.id.et_psw, PSW);
		click(login, R.id.tv_login);
		return next(login, Activity_Main.class);
	}

	/** Side menu → the parent's current term, or the teacher's class 1 and the student → cover. */
	private static Activity_Cover cover(Activity_Main main, int stuid) {
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_1);
		if (AppStatus.user.getGender() == 100) {
			Activity_Evaluate_P p = next(main, Activity_Evaluate_P.class);
			settle();
			pick(p, R.id.gv_semester, o -> ((Bean_Schoolterm) o).isIscurrent());
			return next(p, Activity_Cover.class);
		}
		Activity_Evaluate_T t = next(main, Activity_Evaluate_T.class);
		settle();
		click(t, R.id.iv_down);
		pick(t, R.id.mlv_class, o -> ((Bean_Classroom) o).getClassroomid() == 1);
		click(t, R.id.iv_down1);
		settle();
		pick(t, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == stuid);
		click(t, R.id.tv_next);
		return next(t, Activity_Cover.class);
	}

	/** Follows tv_next (or the page a loaded page opens by itself) to a page of the type. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T walk(Activity a, Class<T> type) throws Exception {
		for (int n = 0; !type.isInstance(a); n++) {
			assertTrue("no way to " + type.getSimpleName(), n < 25);
			settle();
			if (shadowOf(a).peekNextStartedActivity() == null) click(a, R.id.tv_next);
			a = open();
		}
		settle();
		return (T) a;
	}

	/** The laid-out row of a page's item list that shows the item. */
	private static View row(Activity a, int itemid) {
		ListView lv = a.findViewById(R.id.mlv_ff);
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
		for (int i = 1; i < lv.getChildCount(); i++) {
			if (((Bean_Itemevaluate) lv.getItemAtPosition(i)).getItemid() == itemid) return lv.getChildAt(i);
		}
		throw new AssertionError("no item " + itemid);
	}

	/** A finger touching star n (1-5) of a rating bar. */
	private static void star(View bar, int n) {
		assertTrue(bar.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float x = bar.getWidth() * (n - 0.5f) / 5, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static void score(Activity a, int itemid, int n) {
		star(row(a, itemid).findViewById(R.id.rb_1), n);
	}

	/** The student's stored evaluations of an item by a method. */
	private static List<JsonObject> stored(int stuid, int itemid, int method) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject e : server.evaluations(stuid)) {
			if (e.get("itemid").getAsInt() == itemid && e.get("evaluatemethod").getAsInt() == method) r.add(e);
		}
		return r;
	}

	private static int scoreOf(int stuid, int itemid) {
		List<JsonObject> s = stored(stuid, itemid, 4);
		assertEquals(1, s.size());
		return s.get(0).get("score").getAsInt();
	}

	/** The drawable resource an image view shows. */
	private static int res(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The apple Activity_Exhibition shows for a tree score. */
	private static int band(float s) {
		return s <= 3.5 ? R.drawable.icon_apple1 : s <= 4 ? R.drawable.icon_apple2 : s <= 4.5 ? R.drawable.icon_apple3 : R.drawable.icon_apple4;
	}

	@Test
	public void activitiesClassTeacherScores() throws Exception {
		Activity_Activity page = walk(cover(login("T1001", PSW), 102), Activity_Activity.class);
		score(page, 32, 2);
		assertEquals("打分成功", toast());
		assertEquals(2, scoreOf(102, 32));
		click(page, R.id.tv_up);
		next(page, Activity_Habit1.class);
	}

	@Test
	public void citizenParentAddsImageAndText() throws Exception {
		Activity_Citizen page = walk(cover(login(PARENT, PSW), 101), Activity_Citizen.class);
		click(page, R.id.iv_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(page.getExternalFilesDir("user_icon"), "picked.png");
		png(picked);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(page).getNextStartedActivity(); // the crop app writes its output
		byte[] img = png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("图片上传成功", toast());

		click(page, R.id.tv_content);
		Intent in = shadowOf(page).getNextStartedActivity();
		Activity_Input input = Robolectric.buildActivity(Activity_Input.class, in).setup().get();
		text(input, R.id.ed_content, "tscore小公民一句话");
		click(input, R.id.tv_next);
		settle();
		shadowOf(page).receiveResult(in, shadowOf(input).getResultCode(), null);
		settle();
		assertEquals("tscore小公民一句话", text(page, R.id.tv_content));

		List<JsonObject> s = stored(101, 41, 1);
		JsonObject e = s.get(s.size() - 1);
		assertEquals(9, e.get("typeid").getAsInt());
		assertEquals("tscore小公民一句话", e.get("words").getAsString());
		String url = e.getAsJsonArray("images").get(0).getAsString();
		try (InputStream is = new URL(RetrofitUtils.getBaseUrl() + url).openStream()) {
			assertArrayEquals(img, is.readAllBytes());
		}
	}

	/** Writes a small PNG and returns its bytes. */
	private static byte[] png(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			assertTrue(b.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		return Files.readAllBytes(f.toPath());
	}

	/** T1003 stars its items 11, 12, ... for student 103 on characteristic pages 1, 2, ... */
	private static Activity characteristics(Activity a, int... scores) throws Exception {
		List<Class<? extends Activity>> pages = List.of(Activity_Characteristic1.class, Activity_Characteristic2.class,
				Activity_Characteristic3.class, Activity_Characteristic4.class, Activity_Characteristic5.class);
		for (int i = 0; i < scores.length; i++) {
			a = walk(a, pages.get(i));
			score(a, 11 + i, scores[i]);
			assertEquals(scores[i], scoreOf(103, 11 + i));
		}
		return a;
	}

	@Test
	public void exhibitionShowsTreeScores() throws Exception {
		Activity_Exhibition ex = walk(characteristics(cover(login("T1003", PSW), 103), 4, 4, 5, 3, 2), Activity_Exhibition.class);
		int[] apples = { R.id.iv_apple1, R.id.iv_apple2, R.id.iv_apple3, R.id.iv_apple4, R.id.iv_apple5 };
		for (int label = 1; label <= 5; label++) { // the average of the label's stored scores
			float sum = 0, n = 0;
			for (JsonObject e : server.evaluations(103)) {
				if (e.get("typeid").getAsInt() == 6 && e.get("evaluatemethod").getAsInt() == 4 && e.get("itemlabel").getAsInt() == label) {
					sum += e.get("score").getAsInt();
					n++;
				}
			}
			assertEquals("apple " + label, band(n == 0 ? 0 : sum / n), res(ex.findViewById(apples[label - 1])));
		}
	}

	@Test
	public void exhibitionBandsAtBoundaries() throws Exception {
		Activity_Main main = login("T1001", PSW);
		Activity c1 = walk(cover(main, 103), Activity_Characteristic1.class);
		score(c1, 16, 3);
		main = relogin(main, "T1003");
		Activity_Exhibition ex = walk(characteristics(cover(main, 103), 4, 4, 5), Activity_Exhibition.class);
		assertEquals(R.drawable.icon_apple1, res(ex.findViewById(R.id.iv_apple1))); // 3.5
		assertEquals(R.drawable.icon_apple2, res(ex.findViewById(R.id.iv_apple2))); // 4
		assertEquals(R.drawable.icon_apple4, res(ex.findViewById(R.id.iv_apple3))); // 5
		main = relogin(main, "T1001");
		c1 = walk(cover(main, 103), Activity_Characteristic1.class);
		score(c1, 16, 5);
		ex = walk(c1, Activity_Exhibition.class);
		assertEquals(R.drawable.icon_apple3, res(ex.findViewById(R.id.iv_apple1))); // 4.5
	}

	@Test
	public void valuesClassTeacherStamps() throws Exception {
		Activity_Cover cover = cover(login("T1001", PSW), 102);
		// nothing in the app opens this page
		Activity_Value page = Robolectric.buildActivity(Activity_Value.class, new Intent(cover, Activity_Value.class)).setup().get();
		settle();
		int before = stored(102, 52, 5).size();
		row(page, 52).findViewById(R.id.iv_badge).performClick();
		settle();
		assertEquals("盖章成功", toast());
		List<JsonObject> s = stored(102, 52, 5);
		assertEquals(before + 1, s.size());
		JsonObject e = s.get(before);
		assertEquals(10, e.get("typeid").getAsInt());
		assertTrue(e.get("ischeck").getAsBoolean());
		assertEquals(page.getResources().getIdentifier("num_" + (before + 1), "drawable", page.getPackageName()),
				res(row(page, 52).findViewById(R.id.iv_num))); // the row's stamp count
	}

	/** Batch scoring from the side menu: the project of the type, then the item, then Next. */
	private static <T extends Activity> T batch(Activity_Main main, int typeid, int itemid, Class<T> page) {
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_2);
		Activity_BatchMain bm = next(main, Activity_BatchMain.class);
		settle();
		click(bm, R.id.iv_down);
		pick(bm, R.id.mlv_project, o -> ((Bean_Project) o).getTypeid() == typeid);
		click(bm, R.id.iv_down1);
		settle();
		pick(bm, R.id.mlv_content, o -> ((Bean_Content) o).getItemid() == itemid);
		click(bm, R.id.tv_next);
		T b = next(bm, page);
		settle();
		return b;
	}

	private static void chooseClass(Activity b, int classroomid) {
		click(b, R.id.iv_down);
		pick(b, R.id.mlv_class, o -> ((Bean_Classroom) o).getClassroomid() == classroomid);
	}

	/** The students chosen (the grid of chips). */
	private static List<Integer> chosen(Activity b) {
		AdapterView<?> gv = b.findViewById(R.id.gv_students);
		List<Integer> r = new ArrayList<>();
		for (int i = 0; gv.getAdapter() != null && i < gv.getCount(); i++) r.add(((Bean_Student) gv.getItemAtPosition(i)).getStuid());
		r.sort(null);
		return r;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void batchStarsForChosenStudents() throws Exception {
		Activity_Batch b = batch(login("T1002", PSW), 8, 31, Activity_Batch.class); // stars (method 4)
		chooseClass(b, 1);
		text(b, R.id.ed_ss_content, "王");
		settle();
		assertEquals(1, ((AdapterView<?>) b.findViewById(R.id.mlv_student)).getCount()); // the search narrows the class of 3
		pick(b, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == 102);
		text(b, R.id.ed_ss_content, "张");
		settle();
		pick(b, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == 103);
		assertEquals(List.of(102, 103), chosen(b));
		star(b.findViewById(R.id.rb_1), 2);
		click(b, R.id.tv_next);
		settle();
		assertEquals("打分成功", dialogText());
		assertEquals(2, scoreOf(102, 31));
		assertEquals(2, scoreOf(103, 31));
	}

	@Test
	public void batchRules() throws Exception {
		Activity_Main main = login(PARENT, PSW);
		assertEquals(View.GONE, main.findViewById(R.id.lf_2).getVisibility()); // no batch scoring for a parent
		main = relogin(main, "T1002");
		assertEquals(View.VISIBLE, main.findViewById(R.id.lf_2).getVisibility());
		Activity_Batch1 b = batch(main, 10, 51, Activity_Batch1.class); // a stamp (method 5)
		click(b, R.id.tv_next);
		assertEquals("请选择学生", toast());
		chooseClass(b, 1);
		click(b, R.id.iv_down1);
		settle();
		click(b, R.id.iv_all);
		assertEquals(List.of(101, 102, 103), chosen(b));
		click(b, R.id.iv_all);
		assertEquals(List.of(), chosen(b));

		int before = stored(104, 51, 5).size();
		chooseClass(b, 2);
		click(b, R.id.iv_down1);
		settle();
		click(b, R.id.iv_all);
		assertEquals(List.of(104), chosen(b));
		click(b, R.id.tv_next);
		settle();
		assertEquals("盖章成功", dialogText());
		List<JsonObject> s = stored(104, 51, 5);
		assertEquals(before + 1, s.size());
		assertTrue(s.get(before).get("ischeck").getAsBoolean());
	}
}
