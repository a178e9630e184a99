/*
 * Drives the characteristic pages, the five-finger pages, the five-finger summary and the
 * interdisciplinary pages as teachers T1001 and T1003 and as a parent, then checks both the
 * screens and what the stub server stored for student 101. step and rows let each test move
 * between pages and read a list's rows once its reply has landed. titles and stored turn the
 * screen and the server into values that can be compared. A record can only be read after the
 * action that writes it is confirmed, so each star tap or upload is followed by a wait on its
 * toast, or by a later round trip, before stored is called.
 */
package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.myproject.bean.Bean_Label;
import com.myproject.retrofit2.RetrofitUtils;
import com.view.RatingBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11-14: characteristic pages, five fingers, the five-finger summary and interdisciplinary pages. */
public class PagesTest extends AppTest {

	/** Clicks tv_next or tv_up and creates the page the app starts from that intent. */
	private static Activity step(Activity a, int id) {
		// The click must come before next, since next looks for the page this click starts from a.
		click(a, id);
		return next(a);
	}

	/** The laid-out rows of a page's list once its reply has arrived. */
	private static List<View> rows(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		// Waiting until the child count equals the adapter count means every row has been laid
		// out. Reading earlier could return a partial list while the reply is still arriving.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		List<View> r = new ArrayList<>();
		// Position 0 holds no item, so it is skipped. On characteristic page 1, an adapter of
		// three positions yields the rows at 1 and 2, which are items 11 and 16.
		for (int i = 1; i < list.getChildCount(); i++) r.add(list.getChildAt(i));
		return r;
	}

	private static List<String> titles(Activity a) {
		List<String> r = new ArrayList<>();
		// The result is compared through List.toString, so the expected titles are written in the
		// form "[a, b]".
		for (View v : rows(a, R.id.mlv_ff)) r.add(((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		return r;
	}

	/** Student 101's stored evaluations of a type and item. */
	private static List<JsonObject> stored(int typeid, int itemid) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject e : server.evaluations(101)) {
			// Returns every match in the server's order, or an empty list. The tests assert on the
			// size, so a duplicate record shows up as a failure.
			if (e.get("typeid").getAsInt() == typeid && e.get("itemid").getAsInt() == itemid) r.add(e);
		}
		return r;
	}

	@Test
	public void characteristicPagesAndCourseTeacherScores() {
		Activity a = walk(cover("T1003", 101), Activity_Characteristic1.class);
		assertEquals("[体育与健康, 心理健康]", titles(a).toString());
		RatingBar b11 = bar(a, "体育与健康"), b16 = bar(a, "心理健康");
		// The bar becomes clickable only after its reply arrives, so starring before this wait
		// would test nothing.
		waitFor(b11::isClickable); // T1003 teaches item 11
		star(b11, 2);
		waitFor(() -> "打分成功".equals(toast()));
		List<JsonObject> e = stored(6, 11);
		assertEquals(1, e.size());
		assertEquals(2, e.get(0).get("score").getAsInt());
		assertEquals(4, e.get(0).get("evaluatemethod").getAsInt());
		assertTrue(e.get(0).get("isteacherevaluate").getAsBoolean());
		// item 16 belongs to T1001: its stars stay read-only for T1003
		List<JsonObject> before16 = stored(6, 16);
		float shown16 = b16.getStarStep();
		assertFalse(b16.isClickable());
		// Choosing a count other than the shown one (5, or 1 if 5 is already shown) means an
		// unchanged step proves the tap was refused, not that it happened to match.
		star(b16, shown16 == 5 ? 1 : 5);
		assertEquals(shown16, b16.getStarStep(), 0);

		a = step(a, R.id.tv_next);
		assertEquals("[道德与法治]", titles(a).toString());
		// Going back to page 1 reloads it, so the 2 stars checked next must come from the stored
		// record and not from the bar's earlier state.
		a = step(a, R.id.tv_up); // page 1 again, reloaded
		assertTrue(a instanceof Activity_Characteristic1);
		assertEquals(2, bar(a, "体育与健康").getStarStep(), 0);
		// An unchanged list for item 16 shows the refused tap sent nothing to the server.
		assertEquals(before16, stored(6, 16));
		// From page 1, four Next taps pass through pages 2 to 5 in this order, ending on
		// Activity_Characteristic5.
		String[] next = { "[道德与法治]", "[科学]", "[音乐]", "[语文阅读]" };
		for (String t : next) {
			a = step(a, R.id.tv_next);
			assertEquals(t, titles(a).toString());
		}
		assertTrue(a instanceof Activity_Characteristic5);
	}

	@Test
	public void recycledStarRowFollowsItsItem() {
		Activity a = walk(cover("T1003", 101), Activity_Characteristic1.class);
		ListView list = a.findViewById(R.id.mlv_ff);
		// Called only to wait for the layout; the rows it returns are not needed.
		rows(a, R.id.mlv_ff);
		// Passing a convertView to getView later copies ListView recycling, where one row view is
		// bound to different items in turn.
		View row = list.getAdapter().getView(1, null, list); // item 11, which T1003 teaches
		RatingBar b = row.findViewById(R.id.rb_1);
		settle();
		assertTrue(b.isClickable());
		list.getAdapter().getView(2, row, list); // the row reused for item 16, T1001's
		settle();
		assertFalse(b.isClickable());
		// Binding item 11 and then item 16 with no settle in between leaves both replies pending.
		// If item 11's late reply could make the bar clickable, the assertion after settle would
		// fail.
		list.getAdapter().getView(1, row, list);
		list.getAdapter().getView(2, row, list); // reused again before item 11's reply arrives
		settle();
		assertFalse(b.isClickable());
	}

	@Test
	public void parentStarsAreReadOnly() {
		Activity a = walk(cover(PARENT, 101), Activity_Characteristic1.class);
		RatingBar b = bar(a, "体育与健康");
		List<JsonObject> before = stored(6, 11);
		float shown = b.getStarStep();
		assertFalse(b.isClickable());
		// Uses 1 unless 1 is already shown, then 5, so the star count always differs from what is
		// displayed.
		star(b, shown == 1 ? 5 : 1);
		assertEquals(shown, b.getStarStep(), 0);
		// The reply of the next page has to arrive before this returns, which gives any request
		// sent by the refused tap time to reach the stub before the comparison.
		titles(step(a, R.id.tv_next)); // one more round trip to the server
		assertEquals(before, stored(6, 11));
	}

	/** On Activity_FiveFingers a parent taps a finger slot, picks the course of that name and sends `words`. */
	private static void addSentence(Activity_FiveFingers ff, int slot, String course, String words) {
		click(ff, slot);
		// Tapping a slot opens the sentence page; iv_down opens its course list, and the entry is
		// matched by its label name.
		Activity_FiveFingers_S s = next(ff, Activity_FiveFingers_S.class);
		click(s, R.id.iv_down);
		pick(s, R.id.mlv_select, o -> course.equals(((Bean_Label) o).getLabelname()));
		text(s, R.id.ed_content, words);
		click(s, R.id.tv_next);
		// The toast is read only after the sentence page finishes, which happens once the upload
		// is accepted.
		waitFor(s::isFinishing);
		assertEquals("上传成功", toast());
	}

	@Test
	public void parentFillsFiveFingerSlot() {
		Activity_FiveFingers ff = walk(cover(PARENT, 101), Activity_FiveFingers.class);
		// The page's controller is read right after walk, so c keeps pointing at the five-finger
		// page while the helpers open other pages.
		ActivityController<? extends Activity> c = ctrl;
		addSentence(ff, R.id.rl_up2, "科创课程", "tpages 爱做实验");
		c.pause().resume(); // back from Activity_FiveFingers_S
		waitFor(() -> "科创课程".equals(text(ff, R.id.tv_up2)));
		// Sentences are stored with type 6 and item 0, so itemlabel identifies the course. get()
		// throws if no record with label 3 exists, which fails the test. fingerposition 2 matches
		// slot rl_up2.
		JsonObject e = stored(6, 0).stream().filter(o -> o.get("itemlabel").getAsInt() == 3).findFirst().get();
		assertEquals("tpages 爱做实验", e.get("words").getAsString());
		assertEquals(2, e.get("fingerposition").getAsInt());
		assertEquals(2, e.get("evaluatemethod").getAsInt());
	}

	@Test
	public void courseWithSentenceIsNoLongerOffered() {
		Activity_FiveFingers ff = walk(cover(PARENT, 101), Activity_FiveFingers.class);
		ActivityController<? extends Activity> c = ctrl;
		addSentence(ff, R.id.rl_up1, "健康课程", "tpages 天天跑步");
		c.pause().resume(); // back from Activity_FiveFingers_S
		waitFor(() -> "健康课程".equals(text(ff, R.id.tv_up1)));
		click(ff, R.id.rl_up4);
		Activity_FiveFingers_S s = next(ff, Activity_FiveFingers_S.class);
		click(s, R.id.iv_down);
		ListView list = s.findViewById(R.id.mlv_select);
		List<String> offered = new ArrayList<>();
		// Positions that hold no Bean_Label are skipped, so only courses are collected.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o != null) offered.add(((Bean_Label) o).getLabelname());
		}
		// After slot 1 holds 健康课程, the picker for slot 4 leaves that course out but still offers
		// the others.
		assertFalse(offered.contains("健康课程"));
		assertTrue(offered.contains("社会课程"));
		assertTrue(offered.contains("艺术课程"));
	}

	@Test
	public void fiveFingerSummaryShowsSentences() {
		Activity_FiveFingers ff = walk(cover(PARENT, 101), Activity_FiveFingers.class);
		addSentence(ff, R.id.rl_up5, "阅读课程", "tpages 每天读书");
		Activity f1 = step(ff, R.id.tv_next);
		assertTrue(f1 instanceof Activity_FiveFingers1);
		ListView list = f1.findViewById(R.id.mlv_ff);
		waitFor(() -> list.getAdapter() != null);
		List<String> shown = new ArrayList<>();
		// Each row is bound with a fresh getView instead of being read from the laid-out children,
		// so rows outside the visible area are counted too. Position 0 is skipped as on the other
		// lists.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) v.findViewById(R.id.tv_name)).getText() + ":" + ((TextView) v.findViewById(R.id.tv_words)).getText());
		}
		assertEquals(5, shown.size());
		assertTrue(shown.get(0).startsWith("健康课程:"));
		// The sentence from slot rl_up5 is the fifth of the five rows, shown as name:words.
		assertEquals("阅读课程:tpages 每天读书", shown.get(4));
	}

	@Test
	public void parentAddsInterdisciplinaryTextAndImage() throws Exception {
		Activity_Interdisciplinary in = walk(cover(PARENT, 101), Activity_Interdisciplinary.class);
		waitFor(() -> "项目化学习".equals(text(in, R.id.tv_name)));
		// text through Activity_Input
		click(in, R.id.tv_content);
		Activity_Input input = next(in, Activity_Input.class);
		text(input, R.id.ed_content, "tpages 做了一个小风车");
		click(input, R.id.tv_next);
		waitFor(input::isFinishing);
		// Robolectric does not pass a finished page's result back by itself. The result code is
		// checked here and then delivered to the interdisciplinary page with the intent that
		// started the input page; no data is attached.
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		shadowOf(in).receiveResult(input.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> "tpages 做了一个小风车".equals(text(in, R.id.tv_content)));
		// image: pick from the gallery, then the crop app writes its output
		click(in, R.id.iv_img);
		Dialog d = ShadowDialog.getLatestDialog();
		// The image tap shows a dialog whose tv_1 option starts the gallery pick for a result.
		d.findViewById(R.id.tv_1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(in).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = png(new File(in.getExternalFilesDir("user_icon"), "picked.png"));
		// The picked file's Uri is returned as the gallery's data. The page answers by starting a
		// crop request with that Uri and an EXTRA_OUTPUT path.
		shadowOf(in).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(in).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// A PNG is written at the crop's output path, as a crop app would. After the crop result,
		// the page reads this file and uploads it.
		File out = png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(in).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "图片上传成功".equals(toast()));
		// The type 5, item 1 record holds both the text sent earlier and the uploaded image.
		JsonObject e = stored(5, 1).get(0);
		assertEquals("tpages 做了一个小风车", e.get("words").getAsString());
		String url = e.getAsJsonArray("images").get(0).getAsString();
		// The stored image path is relative, so it is joined to the base URL. A byte-for-byte
		// match shows the exact cropped file was uploaded.
		try (InputStream s = new URL(RetrofitUtils.getBaseUrl() + url).openStream()) {
			assertArrayEquals(Files.readAllBytes(out.toPath()), s.readAllBytes());
		}
	}

	@Test
	public void teachersCannotFillParentPages() {
		Activity_FiveFingers ff = walk(cover("T1001", 101), Activity_FiveFingers.class);
		click(ff, R.id.rl_up1);
		assertEquals("只有家长才可以添加", toast());
		// A teacher's tap on a finger slot shows a toast and starts no page.
		assertNull(shadowOf(ff).getNextStartedActivity());
		Activity_Interdisciplinary in = walk(ff, Activity_Interdisciplinary.class);
		waitFor(() -> !text(in, R.id.tv_name).isEmpty());
		// Resetting the toasts ensures the next toast() reads only what the following click
		// raises.
		ShadowToast.reset();
		click(in, R.id.iv_img);
		assertEquals("只有家长可以填写", toast());
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is either never created or not shown.
		assertTrue(d == null || !d.isShowing());
		ShadowToast.reset();
		click(in, R.id.tv_content);
		assertEquals("只有家长可以填写", toast());
		assertNull(shadowOf(in).getNextStartedActivity());
	}

	@Test
	public void interdisciplinaryPagesWrapAtTheEnds() {
		Activity a = walk(cover(PARENT, 101), Activity_Interdisciplinary.class);
		waitFor(() -> "项目化学习".equals(text(a, R.id.tv_name)));
		// tv_up on the first item leaves for the five-finger summary, whose tv_next comes back
		Activity f1 = step(a, R.id.tv_up);
		assertTrue(f1 instanceof Activity_FiveFingers1);
		Activity first = walk(f1, Activity_Interdisciplinary.class);
		waitFor(() -> "项目化学习".equals(text(first, R.id.tv_name)));
		// On the last item (index 1) tv_next is tapped before its reply arrives (the stub is held
		// busy meanwhile): it asks for index 2, which wraps to the first item.
		Activity early;
		synchronized (server) {
			// Both clicks run while the server's monitor is held, so the second tv_next reaches
			// the page before its own item has loaded.
			early = step(first, R.id.tv_next);
			click(early, R.id.tv_next);
		}
		Activity wrapped = next(early);
		// The early tap asks for index 2, which is past the last index, 1.
		assertEquals(2, wrapped.getIntent().getIntExtra("check", 0));
		waitFor(() -> "项目化学习".equals(text(wrapped, R.id.tv_name)));
		// tv_next on the loaded last item leaves for class volunteering
		Activity last = step(wrapped, R.id.tv_next);
		waitFor(() -> "跨学科实践".equals(text(last, R.id.tv_name)));
		click(last, R.id.tv_next);
		// started gives the class name of the page the click started; comparing names avoids
		// creating that page.
		assertEquals(Activity_Volunteer_Class.class.getName(), started(last));
	}
}
