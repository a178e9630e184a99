/*
 * Scores items as teachers and a parent for students 101 to 104 on the activities, citizen,
 * exhibition and values pages and through batch scoring from the side menu, then reads back what
 * the stub server stored. row finds the laid-out row of an item, score stars it, and stored and
 * scoreOf select a student's records by item and method. band repeats the exhibition's apple
 * thresholds so the expected image can be computed from stored scores. batch and chooseClass walk
 * the side-menu path that every batch test starts from.
 */
package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Content;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Project;
import com.myproject.bean.Bean_Student;
import com.myproject.retrofit2.RetrofitUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 19-23: activities, citizen page, exhibition, values and batch scoring (students 101-104). */
public class ScoringTest extends AppTest {
	/**
	 * The password that login uses for T1002 and the parent.
	 */
	private static final String PSW = "123456";

	/** The laid-out row of a page's item list that shows the item. */
	private static View row(Activity a, int itemid) {
		ListView lv = a.findViewById(R.id.mlv_ff);
		// Waits until every adapter position has a laid-out child. The loop then skips position 0,
		// which holds no item. If the item is missing, the test fails with its id.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
		for (int i = 1; i < lv.getChildCount(); i++) {
			if (((Bean_Itemevaluate) lv.getItemAtPosition(i)).getItemid() == itemid) return lv.getChildAt(i);
		}
		throw new AssertionError("no item " + itemid);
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
		// Exactly one method-4 record is required, so a second stars upload for the same item
		// would fail the test instead of being averaged over.
		assertEquals(1, s.size());
		return s.get(0).get("score").getAsInt();
	}

	/** The drawable resource an image view shows. */
	private static int res(View v) {
		// Robolectric's drawable shadow returns the resource id the drawable was loaded from. The
		// view must therefore hold a resource drawable.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The apple Activity_Exhibition shows for a tree score. */
	private static int band(float s) {
		// Upper bounds are inclusive: 3.5 gives apple1, 3.6 and 4 give apple2, 4.5 gives apple3,
		// and anything above 4.5 gives apple4. An average of 0, meaning no scores, gives apple1.
		return s <= 3.5 ? R.drawable.icon_apple1 : s <= 4 ? R.drawable.icon_apple2 : s <= 4.5 ? R.drawable.icon_apple3 : R.drawable.icon_apple4;
	}

	@Test
	public void activitiesClassTeacherScores() {
		Activity_Activity page = walk(cover("T1001", 102), Activity_Activity.class);
		score(page, 32, 2);
		assertEquals("打分成功", toast());
		assertEquals(2, scoreOf(102, 32));
		// From the activities page, tv_up leads back to Activity_Habit1.
		click(page, R.id.tv_up);
		next(page, Activity_Habit1.class);
	}

	@Test
	public void citizenParentAddsImageAndText() throws Exception {
		Activity_Citizen page = walk(cover(PARENT, 101), Activity_Citizen.class);
		click(page, R.id.iv_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
		// The citizen page starts the gallery with a plain started intent, so
		// getNextStartedActivity finds it.
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = png(new File(page.getExternalFilesDir("user_icon"), "picked.png"));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(page).getNextStartedActivity(); // the crop app writes its output
		// The crop output is written and read before the crop result is delivered, so img holds
		// exactly what the page will upload.
		byte[] img = Files.readAllBytes(png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())).toPath());
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("图片上传成功", toast());

		click(page, R.id.tv_content);
		Activity_Input input = next(page, Activity_Input.class);
		text(input, R.id.ed_content, "tscore小公民一句话");
		click(input, R.id.tv_next);
		settle();
		// The input page's own result code is passed on instead of assuming RESULT_OK.
		shadowOf(page).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), null);
		settle();
		assertEquals("tscore小公民一句话", text(page, R.id.tv_content));

		List<JsonObject> s = stored(101, 41, 1);
		// The last matching record is the one checked, and it must have type 9 and contain both
		// the words and the image.
		JsonObject e = s.get(s.size() - 1);
		assertEquals(9, e.get("typeid").getAsInt());
		assertEquals("tscore小公民一句话", e.get("words").getAsString());
		String url = e.getAsJsonArray("images").get(0).getAsString();
		try (InputStream is = new URL(RetrofitUtils.getBaseUrl() + url).openStream()) {
			assertArrayEquals(img, is.readAllBytes());
		}
	}

	/** T1003 stars its items 11, 12, ... for student 103 on characteristic pages 1, 2, ... */
	private static Activity characteristics(Activity a, int... scores) {
		// Score i goes to page i+1 and item 11+i, so at most five scores are allowed. For example,
		// 4, 4, 5 stars items 11, 12 and 13 on pages 1 to 3 and returns page 3.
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
	public void exhibitionShowsTreeScores() {
		Activity_Exhibition ex = walk(characteristics(cover("T1003", 103), 4, 4, 5, 3, 2), Activity_Exhibition.class);
		int[] apples = { R.id.iv_apple1, R.id.iv_apple2, R.id.iv_apple3, R.id.iv_apple4, R.id.iv_apple5 };
		// Label l maps to iv_apple l. Every type 6, method 4 record counts, whoever wrote it, and
		// a label with no records averages 0.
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
	public void exhibitionBandsAtBoundaries() {
		Activity c1 = walk(cover("T1001", 103), Activity_Characteristic1.class);
		// T1001 scores item 16 on page 1. Item 16 shares label 1 with item 11, so the trailing
		// numbers below are the expected label averages.
		score(c1, 16, 3);
		Activity_Exhibition ex = walk(characteristics(cover("T1003", 103), 4, 4, 5), Activity_Exhibition.class);
		// Label 1 is (4 + 3) / 2 = 3.5, exactly the apple1 bound.
		assertEquals(R.drawable.icon_apple1, res(ex.findViewById(R.id.iv_apple1))); // 3.5
		assertEquals(R.drawable.icon_apple2, res(ex.findViewById(R.id.iv_apple2))); // 4
		assertEquals(R.drawable.icon_apple4, res(ex.findViewById(R.id.iv_apple3))); // 5
		c1 = walk(cover("T1001", 103), Activity_Characteristic1.class);
		// Rescoring item 16 to 5 must replace its 3. The expected apple3 comes from (4 + 5) / 2 =
		// 4.5; if the old score were kept as well, the average would be (4 + 3 + 5) / 3 = 4, which
		// is apple2.
		score(c1, 16, 5);
		ex = walk(c1, Activity_Exhibition.class);
		assertEquals(R.drawable.icon_apple3, res(ex.findViewById(R.id.iv_apple1))); // 4.5
	}

	@Test
	public void valuesClassTeacherStamps() {
		Activity_Cover cover = cover("T1001", 102);
		// nothing in the app opens this page
		Activity_Value page = Robolectric.buildActivity(Activity_Value.class, new Intent(cover, Activity_Value.class)).setup().get();
		settle();
		// Counting the records first lets the test accept stamps already stored and check for
		// exactly one more.
		int before = stored(102, 52, 5).size();
		row(page, 52).findViewById(R.id.iv_badge).performClick();
		settle();
		assertEquals("盖章成功", toast());
		List<JsonObject> s = stored(102, 52, 5);
		assertEquals(before + 1, s.size());
		JsonObject e = s.get(before);
		assertEquals(10, e.get("typeid").getAsInt());
		assertTrue(e.get("ischeck").getAsBoolean());
		// The row's stamp count is shown as the drawable named num_ followed by the count.
		assertEquals(page.getResources().getIdentifier("num_" + (before + 1), "drawable", page.getPackageName()),
				res(row(page, 52).findViewById(R.id.iv_num))); // the row's stamp count
		View badge = row(page, 52).findViewById(R.id.iv_badge);
		// The bound is read once, so the loop adds 99 minus the current number of stamps, with no
		// settle between clicks, all on the same badge view.
		for (int n = stored(102, 52, 5).size(); n < 99; n++) badge.performClick();
		settle();
		row(page, 52).findViewById(R.id.iv_badge).performClick(); // the 100th stamp, reloaded last
		settle();
		int nine = page.getResources().getIdentifier("num_9", "drawable", page.getPackageName());
		assertEquals(nine, res(row(page, 52).findViewById(R.id.iv_num))); // 100 stamps show as 99
		// Both digit views show num_9.
		assertEquals(nine, res(row(page, 52).findViewById(R.id.iv_num1)));
	}

	/** Batch scoring from the side menu: the project of the type, then the item, then Next. */
	private static <T extends Activity> T batch(Activity_Main main, int typeid, int itemid, Class<T> page) {
		// iv_icon_s opens the side menu and lf_2 is its batch scoring entry.
		click(main, R.id.iv_icon_s);
		click(main, R.id.lf_2);
		Activity_BatchMain bm = next(main, Activity_BatchMain.class);
		settle();
		click(bm, R.id.iv_down);
		pick(bm, R.id.mlv_project, o -> ((Bean_Project) o).getTypeid() == typeid);
		click(bm, R.id.iv_down1);
		settle();
		// The item list only has content after the project is chosen and iv_down1 is tapped and
		// settled.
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
		// If the adapter is null the loop stops at once and the list is empty. Sorting lets the
		// comparisons ignore chip order.
		for (int i = 0; gv.getAdapter() != null && i < gv.getCount(); i++) r.add(((Bean_Student) gv.getItemAtPosition(i)).getStuid());
		r.sort(null);
		return r;
	}

	@Test
	public void batchStarsForChosenStudents() {
		Activity_Batch b = batch(login("T1002", PSW), 8, 31, Activity_Batch.class); // stars (method 4)
		chooseClass(b, 1);
		text(b, R.id.ed_ss_content, "王");
		settle();
		// Searching for 王 narrows class 1's three students to one.
		assertEquals(1, ((AdapterView<?>) b.findViewById(R.id.mlv_student)).getCount()); // the search narrows the class of 3
		pick(b, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == 102);
		text(b, R.id.ed_ss_content, "张");
		settle();
		pick(b, R.id.mlv_student, o -> ((Bean_Student) o).getStuid() == 103);
		// A student picked under an earlier search stays chosen after the search changes.
		assertEquals(List.of(102, 103), chosen(b));
		star(b.findViewById(R.id.rb_1), 2);
		click(b, R.id.tv_next);
		settle();
		// The batch result appears in a dialog, not a toast.
		assertEquals("打分成功", dialogText());
		assertEquals(2, scoreOf(102, 31));
		assertEquals(2, scoreOf(103, 31));
	}

	@Test
	public void batchRules() {
		Activity_Main main = login(PARENT, PSW);
		assertEquals(View.GONE, main.findViewById(R.id.lf_2).getVisibility()); // no batch scoring for a parent
		main = relogin("T1002");
		assertEquals(View.VISIBLE, main.findViewById(R.id.lf_2).getVisibility());
		Activity_Batch1 b = batch(main, 10, 51, Activity_Batch1.class); // a stamp (method 5)
		click(b, R.id.tv_next);
		// Next with no student chosen shows a toast and stays on the page.
		assertEquals("请选择学生", toast());
		chooseClass(b, 1);
		click(b, R.id.iv_down1);
		settle();
		// iv_all toggles: the first tap chooses all three students of class 1 and the second tap
		// clears them.
		click(b, R.id.iv_all);
		assertEquals(List.of(101, 102, 103), chosen(b));
		click(b, R.id.iv_all);
		assertEquals(List.of(), chosen(b));

		int before = stored(104, 51, 5).size();
		chooseClass(b, 2);
		click(b, R.id.iv_down1);
		settle();
		click(b, R.id.iv_all);
		// Switching to class 2 replaces the list, so iv_all chooses only student 104.
		assertEquals(List.of(104), chosen(b));
		click(b, R.id.tv_next);
		settle();
		assertEquals("盖章成功", dialogText());
		List<JsonObject> s = stored(104, 51, 5);
		assertEquals(before + 1, s.size());
		// The new stamp record is the one at index before and must be flagged ischeck.
		assertTrue(s.get(before).get("ischeck").getAsBoolean());
	}
}
