/*
 * Tests the steps between the side menu and the cover. A parent picks a term from a grid; a
 * teacher picks a class and a student, optionally searched, from header-topped XListViews. The
 * tests then check the cover's intent extras and fields. The download tests bind the cover to a
 * DolAppService instance the test built, run that service by hand with the intent the cover
 * starts, and check the toast, the saved file, the notification and its receiver's view intent.
 * row and pick read and tap adapter positions directly, so list positions include the header at 0.
 */
package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Student;
import com.myproject.receiver.NotificationBroadcastReceiver;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.service.DolAppService;
import com.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

/** Jobs 8-10: picking a term or a student, the cover and the handbook download. */
public class BrowseTest extends AppTest {

	/** Logs in and opens the entry from the side menu's first item. */
	private static <T extends android.app.Activity> T entry(String account, Class<T> type) {
		// The cast fails if this account's first menu item opens the other kind of entry page.
		return type.cast(entry(login(account, "123456")));
	}

	/** The teacher's picker with its class list open (once the classes have arrived). */
	private static Activity_Evaluate_T picker(String account) {
		Activity_Evaluate_T t = entry(account, Activity_Evaluate_T.class);
		waitFor(() -> {
			// The classes arrive asynchronously, so the test keeps opening the panel until it
			// shows.
			if (t.findViewById(R.id.ll_classlv).getVisibility() != View.VISIBLE) click(t, R.id.iv_down);
			return t.findViewById(R.id.ll_classlv).getVisibility() == View.VISIBLE;
		});
		return t;
	}

	private static String row(AdapterView<?> list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		TextView content = v.findViewById(R.id.tv_content);
		// List rows carry tv_content; term-grid cells carry tv_grade and tv_term, joined here by a
		// bar.
		return content != null ? content.getText().toString()
				: ((TextView) v.findViewById(R.id.tv_grade)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_term)).getText();
	}

	private static void pick(AdapterView<?> list, int position) {
		// Uses the position as the id, and does not idle the looper, unlike AppTest.pick.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Activity_Cover parentCover() {
		Activity_Evaluate_P p = entry(PARENT, Activity_Evaluate_P.class);
		GridView grid = p.findViewById(R.id.gv_semester);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("一年级|第一学期", row(grid, 0));
		assertEquals("一年级|第二学期", row(grid, 1));
		assertEquals("二年级|第一学期", row(grid, 2));
		// The third term, which parentPicksTermAndOpensCover shows carries schooltermid 3.
		pick(grid, 2);
		return next(p, Activity_Cover.class);
	}

	@Test
	public void parentPicksTermAndOpensCover() {
		Activity_Cover cover = parentCover();
		assertEquals(3, cover.getIntent().getIntExtra("schooltermid", 0));
		assertEquals("姓名：李明", text(cover, R.id.tv_name));
		assertEquals("班级：二年级1班", text(cover, R.id.tv_class));
		// The save button shows on a parent's cover; on a teacher's cover it is gone.
		assertEquals(View.VISIBLE, cover.findViewById(R.id.iv_save).getVisibility());
	}

	@Test
	public void teacherPicksClassAndSearchedStudent() {
		Activity_Evaluate_T t = picker("T1001");
		XListView classes = t.findViewById(R.id.mlv_class);
		// Position 1 is the first class, because position 0 is the header.
		pick(classes, 1);
		assertEquals("二年级1班", text(t, R.id.tv_class));
		XListView students = t.findViewById(R.id.mlv_student);
		click(t, R.id.iv_down1);
		waitFor(() -> students.getAdapter() != null);
		// The header plus three students; the search below narrows this to the header plus one
		// row.
		assertEquals(4, students.getAdapter().getCount());
		assertEquals("李明", row(students, 1));
		text(t, R.id.ed_ss_content, "王");
		click(t, R.id.iv_search);
		waitFor(() -> students.getAdapter().getCount() == 2);
		assertEquals("王芳", row(students, 1));
		pick(students, 1);
		assertEquals("王芳", text(t, R.id.tv_student));
		click(t, R.id.tv_next);
		Activity_Cover cover = next(t, Activity_Cover.class);
		Intent in = cover.getIntent();
		// The cover receives the student, the classroom and the current term as extras.
		assertEquals(102, ((Bean_Student) in.getSerializableExtra("stu")).getStuid());
		assertEquals(1, ((Bean_Classroom) in.getSerializableExtra("classroom")).getClassroomid());
		assertEquals(3, in.getIntExtra("schooltermid", 0));
		assertEquals("姓名：王芳", text(cover, R.id.tv_name));
		assertEquals("班级：二年级1班", text(cover, R.id.tv_class));
		assertEquals(View.GONE, cover.findViewById(R.id.iv_save).getVisibility());
	}

	@Test
	public void classListFollowsRightsAndHeaderOffset() {
		ListAdapter one = ((XListView) picker("T1001").findViewById(R.id.mlv_class)).getAdapter();
		assertEquals(2, one.getCount());// header + class 1
		assertEquals(1, ((Bean_Classroom) one.getItem(1)).getClassroomid());

		Activity_Evaluate_T t = picker("T1002");
		XListView classes = t.findViewById(R.id.mlv_class);
		// This teacher gets the header plus two classes.
		assertEquals(3, classes.getAdapter().getCount());
		assertEquals("二年级1班", row(classes, 1));
		assertEquals("二年级2班", row(classes, 2));
		pick(classes, 2);
		assertEquals("二年级2班", text(t, R.id.tv_class));
		XListView students = t.findViewById(R.id.mlv_student);
		click(t, R.id.iv_down1);
		waitFor(() -> students.getAdapter() != null);
		// The header plus the one student of this class.
		assertEquals(2, students.getAdapter().getCount());
		assertEquals("刘洋", row(students, 1));
	}

	/** Taps the cover's download button, with `service` as the one the cover binds, and returns the intent that starts it. */
	private static Intent download(Activity_Cover cover, DolAppService service) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted permissions let the tap go straight to the download instead of asking for
		// storage permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// bindService now hands the cover this service's binder, so the cover listens to the
		// instance the test runs.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DolAppService.class), service.onBind(null));
		// Clears older started services so the wait returns this tap's intent.
		shadowOf(app).clearStartedServices();
		click(cover, R.id.iv_save);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		return started[0];
	}

	@Test
	public void parentDownloadsHandbook() throws Exception {
		Activity_Cover cover = parentCover();
		Application app = RuntimeEnvironment.getApplication();
		DolAppService service = Robolectric.buildService(DolAppService.class).create().get();
		Intent started = download(cover, service);
		assertEquals(RetrofitUtils.getBaseUrl() + "files/book-101-3.pdf", started.getStringExtra("url"));
		// The service runs by the test's hand with startId 1; the reply comes from the network
		// thread, so the test waits on the toast.
		service.onStartCommand(started, 0, 1);
		waitFor(() -> "book-101-3.pdf下载成功".equals(toast()));

		// The file lands in the app's external files directory under the name the toast reports.
		File file = new File(app.getExternalFilesDir(null), "book-101-3.pdf");
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(4, in.read(head));
		}
		// The first four bytes check that a PDF arrived.
		assertEquals("%PDF", new String(head, "US-ASCII"));

		// The notification uses id 1.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("下载成功", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("book-101-3.pdf", n.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification goes to the receiver with the saved file's path.
		assertEquals(NotificationBroadcastReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals(file.getPath(), tap.getStringExtra("path"));
		n.contentIntent.send();// the manifest's receiver opens the file
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver views the file through a content URI of the app's file authority, not a
		// file path.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.myproject.jinganyixiao.file", view.getData().getAuthority());

		// a url the server doesn't have fails
		Intent missing = new Intent(started).putExtra("url", RetrofitUtils.getBaseUrl() + "files/none.pdf");
		service.onStartCommand(missing, 0, 2);
		waitFor(() -> "book-101-3.pdf下载失败".equals(toast()));
	}

	@Test
	public void secondDownloadHearsOnlyItsOwnFile() {
		Activity_Evaluate_P p = entry(PARENT, Activity_Evaluate_P.class);
		GridView grid = p.findViewById(R.id.gv_semester);
		waitFor(() -> grid.getAdapter() != null);
		// One service instance serves both downloads.
		DolAppService service = Robolectric.buildService(DolAppService.class).create().get();
		pick(grid, 2);
		service.onStartCommand(download(next(p, Activity_Cover.class), service), 0, 1);
		waitFor(() -> "book-101-3.pdf下载成功".equals(toast()));
		// The same grid stays usable, so a second cover opens for the first term.
		pick(grid, 0);
		Intent second = download(next(p, Activity_Cover.class), service);
		assertEquals("book-101-3.pdf下载成功", toast());// the second cover has heard nothing yet
		service.onStartCommand(second, 0, 2);
		waitFor(() -> "book-101-1.pdf下载成功".equals(toast()));
		// The second download reuses notification id 1, which now names the second file.
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("book-101-1.pdf", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("path").endsWith("/book-101-1.pdf"));
	}
}
