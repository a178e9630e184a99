/*
 * Drives the account screens through their real views against the stub server: login,
 * registration, password reset, the agreement pages, the main screen and its side menu, settings,
 * avatar and password change. The server and its stored accounts persist across tests in the JVM.
 * For that reason, tests that need a known password first call own(...), which registers the
 * account or resets it. open, submit and back are shared helpers, and submit returns whatever
 * toast a form produces. swipe and touch feed raw motion events to the decor so that the side
 * menu's own touch handling decides the outcome.
 */
package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.myproject.dialig.Dialog_Tip1;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.utils.AppStatus;
import com.view.slide.SlidingMenu;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

/** Jobs 1-7: log in, register, reset, agreements, main screen and side menu, settings, change password. */
public class AccountTest extends AppTest {
	/**
	 * NEW is registered only by registersAndLogsIn; OWN is given a fresh password by own(...) in
	 * each test that uses it.
	 */
	static final String NEW = "310101201502020022", OWN = "310101201503030033";
	/**
	 * The expected toast for a password outside the rule. registerAndResetCheckInOrder shows that
	 * 5 or 17 characters, or an underscore, get this toast, while 6 and 16 letters-and-digits
	 * pass.
	 */
	static final String BAD_PSW = "请输入正确的密码，密码由6-16位数字或字母组成";

	@Test
	public void logsInAndSavedLoginLogsInAgain() {
		assertEquals("李明", text(login(PARENT, "123456"), R.id.tv_name1));
		// A second launch finds the saved login: it fills the ID field, starts the main screen by
		// itself and finishes.
		Activity_Login again = launch();
		assertEquals(PARENT, text(again, R.id.et_id));
		next(again, Activity_Main.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		Activity_Login login = launch();
		// With both fields empty, the ID is checked before the password.
		click(login, R.id.tv_login);
		assertEquals("请输入正确的身份证号或专家号", toast());
		text(login, R.id.et_id, PARENT);
		click(login, R.id.tv_login);
		assertEquals("请输入密码", toast());
		text(login, R.id.et_psw, "654321");
		click(login, R.id.tv_login);
		// The wrong password is judged by the server, so the test waits for the reply's dialog; no
		// screen is started.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Tip1);
		assertEquals("密码错误", dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registersAndLogsIn() {
		Activity_Register reg = open(R.id.tv_reset, Activity_Register.class);
		assertEquals("注册成功", submit(reg, NEW, "wang2015", "wang2015"));
		assertTrue(reg.isFinishing());
		assertEquals("王芳", text(login(NEW, "wang2015"), R.id.tv_name1));
	}

	@Test
	public void resetsForgottenPassword() {
		// Sets a known password first, since an earlier test may already have registered or
		// changed this account.
		own("zhang111");
		Activity_ResetPsw reset = open(R.id.tv_back_psw, Activity_ResetPsw.class);
		assertEquals("找回成功", submit(reset, OWN, "zhang222", "zhang222"));
		assertTrue(reset.isFinishing());
		assertEquals("张伟", text(login(OWN, "zhang222"), R.id.tv_name1));
	}

	@Test
	public void agreementPagesOpenAndClose() {
		Activity_Login login = launch();
		click(login, R.id.tv_clause);
		Activity_Privacy p = next(login, Activity_Privacy.class);
		click(p, R.id.iv_back);
		assertTrue(p.isFinishing());
		click(login, R.id.tv_clause1);
		Activity_Privacy1 p1 = next(login, Activity_Privacy1.class);
		click(p1, R.id.iv_back);
		assertTrue(p1.isFinishing());
	}

	@Test
	public void mainScreenMenuAndBackTwice() {
		Activity_Main main = login(PARENT, "123456");
		assertEquals("李明", text(main, R.id.tv_name1));
		assertEquals("李明", text(main, R.id.tv_name));
		View v = main.findViewById(R.id.lf_1);
		while (!(v instanceof SlidingMenu)) v = (View) v.getParent();
		SlidingMenu menu = (SlidingMenu) v;
		click(main, R.id.iv_icon_s);
		assertTrue(menu.isMenuShowing());
		// With the menu open, Back closes the menu instead of the activity.
		back(main);
		assertFalse(menu.isMenuShowing());
		assertFalse(main.isFinishing());
		click(main, R.id.lf_1);
		// started(...) consumes the intent, so each click is checked against its own new screen.
		assertEquals(Activity_Evaluate_P.class.getName(), started(main));
		click(main, R.id.lf_3);
		assertEquals(Activity_MySet.class.getName(), started(main));
		// a parent has no batch scoring
		assertEquals(View.GONE, main.findViewById(R.id.lf_2).getVisibility());
		back(main);
		// The first Back with the menu closed only warns; the second finishes.
		assertEquals("再按返回,退出应用", toast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void swipesOpenAndCloseMenuAndAvatarStillTaps() {
		Activity_Main main = login(PARENT, "123456");
		View decor = main.getWindow().getDecorView();
		View item = main.findViewById(R.id.lf_1);
		// A rightward drag from 10% to 70% of the width opens the menu, which makes its items
		// shown; the leftward drag after it closes the menu.
		swipe(decor, 0.1f, 0.7f);
		assertTrue(item.isShown());
		swipe(decor, 0.9f, 0.3f);
		assertFalse(item.isShown());
		View avatar = main.findViewById(R.id.iv_icon_s);
		int[] at = new int[2];
		avatar.getLocationInWindow(at);
		// The centre of the avatar in window coordinates, which are the decor's own coordinates.
		float x = at[0] + avatar.getWidth() / 2f, y = at[1] + avatar.getHeight() / 2f;
		touch(decor, MotionEvent.ACTION_DOWN, x, y);
		touch(decor, MotionEvent.ACTION_UP, x, y);
		// A still press is not a drag, so it reaches the avatar, whose click opens the menu.
		assertTrue(item.isShown());
	}

	/** A finger dragged across the view at half its height, between two fractions of its width. */
	private static void swipe(View v, float from, float to) {
		float y = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() * from, y);
		// Four ACTION_MOVE steps; from 0.1 to 0.7 they fall at 0.25, 0.4, 0.55 and 0.7 of the
		// width. A move beyond the slop is what makes SlidingMenu intercept, so its onTouchEvent
		// gets the ACTION_UP.
		for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, v.getWidth() * (from + (to - from) * i / 4), y);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() * to, y);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, and meta state is 0; idling runs the click handlers
		// the event posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void teacherMenuOpensTeacherEntryAndBatch() {
		Activity_Main main = login("T1001", "123456");
		// A teacher account sees the batch item that a parent's menu hides.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lf_2).getVisibility());
		click(main, R.id.lf_1);
		assertEquals(Activity_Evaluate_T.class.getName(), started(main));
		click(main, R.id.lf_2);
		assertEquals(Activity_BatchMain.class.getName(), started(main));
	}

	@Test
	public void settingsAboutAndLogOut() {
		Activity_Main main = login(PARENT, "123456");
		click(main, R.id.lf_3);
		Activity_MySet set = next(main, Activity_MySet.class);
		assertEquals("李明", text(set, R.id.tv_name));
		click(set, R.id.tv_about);
		Activity_About about = next(set, Activity_About.class);
		assertEquals("Version1.0", text(about, R.id.tv_version));
		click(about, R.id.iv_back);
		assertTrue(about.isFinishing());
		click(set, R.id.tv_out);
		assertEquals("确认退出登录吗", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// Confirming logout finishes settings with a result. Handing it to main makes main open
		// Login and finish.
		giveBack(main, set);
		Activity_Login login = next(main, Activity_Login.class);
		assertTrue(main.isFinishing());
		// the saved login is gone: Login stays, empty
		assertEquals("", text(login, R.id.et_id));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Gallery pick and crop are other apps: the test gives back what they would (a small png). */
	@Test
	public void settingsChangeAvatar() throws Exception {
		own("zhang333");
		Activity_Main main = login(OWN, "zhang333");
		click(main, R.id.lf_3);
		Activity_MySet set = next(main, Activity_MySet.class);
		click(set, R.id.iv_select);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
		// The pick intent is answered with a file URI. The app then asks for a crop whose output
		// path the test fills before answering.
		IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File image = new File("stubs/server/icons/on.png");
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		IntentForResult crop = shadowOf(set).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(image.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		// Clears older toasts so the wait below sees only the save result.
		ShadowToast.reset();
		shadowOf(set).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> toast() != null);
		assertEquals("保存成功", toast());
		String url = AppStatus.user.getHeaderimg();
		// the stub serves the uploaded image there and gives it as the header at the next login
		assertArrayEquals(Files.readAllBytes(image.toPath()),
				new URL(RetrofitUtils.getBaseUrl() + url).openStream().readAllBytes());
		while (shadowOf(set).getNextStartedActivity() != null) ; // the pick and crop intents
		// A fresh launch with the saved login reloads the user, and the header is now the full
		// URL.
		next(launch(), Activity_Main.class);
		assertEquals(RetrofitUtils.getBaseUrl() + url, AppStatus.user.getHeaderimg());
	}

	@Test
	public void changesPasswordThenLogsInAgain() {
		own("zhang444");
		Activity_Main main = login(OWN, "zhang444");
		click(main, R.id.lf_3);
		Activity_MySet set = next(main, Activity_MySet.class);
		click(set, R.id.tv_resetpsw);
		Activity_ModifyPsw modify = next(set, Activity_ModifyPsw.class);
		text(modify, R.id.et_psw, "zhang555");
		text(modify, R.id.et_psws, "zhang555");
		click(modify, R.id.tv_modifypsw);
		// The change goes to the server, so the test waits for the screen to finish after the
		// reply.
		waitFor(modify::isFinishing);
		assertEquals("修改成功，请重新登录", toast());
		// Results go back up the chain, modify to settings to main, and main then opens Login.
		giveBack(set, modify);
		giveBack(main, set);
		next(main, Activity_Login.class);
		assertEquals("张伟", text(login(OWN, "zhang555"), R.id.tv_name1));
	}

	@Test
	public void registerAndResetCheckInOrder() {
		// Both forms run the same checks in the same order.
		for (Class<? extends Activity> type : new Class[] { Activity_Register.class, Activity_ResetPsw.class }) {
			Activity a = open(type == Activity_Register.class ? R.id.tv_reset : R.id.tv_back_psw, type);
			// The empty ID is reported first, even though the password is also too short.
			assertEquals("请输入身份证号", submit(a, "", "abc12", ""));
			assertEquals(BAD_PSW, submit(a, OWN, "abc12", ""));
			assertEquals("请输入确认密码", submit(a, OWN, "abc123", ""));
			assertEquals("请输入确认密码", submit(a, OWN, "abcdefgh12345678", ""));
			assertEquals(BAD_PSW, submit(a, OWN, "abcdefgh123456789", ""));
			assertEquals(BAD_PSW, submit(a, OWN, "abc_123", ""));
			// A mismatch is caught locally. It shows tv_atypism and the clear button and switches
			// the confirmation field to visible text, with no toast, so submit returns null.
			assertNull(submit(a, OWN, "abc123", "abc124"));
			EditText psws = a.findViewById(R.id.et_psws);
			assertEquals(View.VISIBLE, a.findViewById(R.id.tv_atypism).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.iv_clean).getVisibility());
			assertEquals(InputType.TYPE_CLASS_TEXT, psws.getInputType() & InputType.TYPE_MASK_CLASS);
			// Clearing empties the confirmation field, restores the password input type and hides
			// both hints.
			click(a, R.id.iv_clean);
			assertEquals("", psws.getText().toString());
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, psws.getInputType());
			assertEquals(View.GONE, a.findViewById(R.id.tv_atypism).getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.iv_clean).getVisibility());
		}
		Activity_Register reg = open(R.id.tv_reset, Activity_Register.class);
		// An ID that passes local checks but is unknown to the server gets the server's refusal,
		// and the form stays open.
		assertEquals("该身份证号不是本校学生", submit(reg, "310101201509090099", "abc123", "abc123"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void refusedConnectionShowsReadableError() throws Exception {
		int port = server.getPort();
		// The port is kept and the server restarted on it in finally, because the server-address
		// property set at startup names that port.
		server.stop();
		try {
			Activity_Login login = launch();
			text(login, R.id.et_id, PARENT);
			text(login, R.id.et_psw, "123456");
			click(login, R.id.tv_login);
			waitFor(() -> toast() != null);
			// Passing the toast as the message shows the actual text when the prefix does not
			// match.
			assertTrue(toast(), toast().startsWith("网络连接失败"));
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			server = SchoolServer.start(port);
		}
	}

	/** Launches Login, taps the link and returns the screen it opens. */
	static <T extends Activity> T open(int link, Class<T> type) {
		Activity_Login login = launch();
		click(login, link);
		return next(login, type);
	}

	/** Fills ID, password and confirmation, taps tv_register and returns the toast (the server's when it is asked). */
	static String submit(Activity a, String id, String psw, String psws) {
		text(a, R.id.et_id, id);
		text(a, R.id.et_psw, psw);
		text(a, R.id.et_psws, psws);
		ShadowToast.reset();
		click(a, R.id.tv_register);
		// A local mismatch shows tv_atypism and no toast, so waiting would only run into the
		// 15-second timeout.
		if (a.findViewById(R.id.tv_atypism).getVisibility() != View.VISIBLE) waitFor(() -> toast() != null);
		return toast();
	}

	/** Gives student 103's parent an account with this password: registers it, or resets it if it exists. */
	static void own(String psw) {
		// Registering fails for an account that already exists, in which case the reset must
		// succeed instead.
		if (!"注册成功".equals(submit(open(R.id.tv_reset, Activity_Register.class), OWN, psw, psw)))
			assertEquals("找回成功", submit(open(R.id.tv_back_psw, Activity_ResetPsw.class), OWN, psw, psw));
	}

	static void back(Activity a) {
		// Both key-down and key-up are sent, because the activity acts on Back at key-up after
		// tracking the key-down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
