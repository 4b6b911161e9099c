/*
 * Robolectric tests that drive the settings screen and the screens it opens (personal data,
 * password change by SMS code, the gesture lock, feedback and about-us). They click views, feed
 * touch events and activity results, then read back toasts, alert dialogs, started intents and
 * shared preferences. All but the about-us test first log in a new user, since these screens read
 * the current user from the application object. Static helpers cover recurring steps: catching the
 * toast or alert message a click produces, drawing a pattern on the gesture board, and switching
 * the gesture on through settings. Toast state is global, so helpers reset it before acting and
 * read only the latest toast. Network state is changed on the shared connectivity manager and put
 * back where later steps must be online.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralelia.positionshoe.activity.AboutUsActivity;
import com.dralelia.positionshoe.activity.ChangePasswordActivity;
import com.dralelia.positionshoe.activity.DrawPasswordActivity;
import com.dralelia.positionshoe.activity.FeedbackActivity;
import com.dralelia.positionshoe.activity.LoginActivity;
import com.dralelia.positionshoe.activity.MainActivity;
import com.dralelia.positionshoe.activity.PersonalDataActivity;
import com.dralelia.positionshoe.activity.SetupActivity;
import com.dralelia.positionshoe.view.LocusPassWordView;
import com.dralelia.positionshoe.view.MySlipSwitch;
import com.dralelia.shoe.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings: settings screen, personal data, change password, gesture lock, feedback, about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	static String toastAfter(View v) {
		// The reset comes before the click so that the wait below ends only on a toast raised by
		// this click or the work it starts, not on one left from an earlier step.
		ShadowToast.reset();
		v.performClick();
		// The wait is needed because the toast may only appear after asynchronous work that the
		// click started.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogAfter(View v) {
		// This helper expects the click to show an alert at once, with no waiting. The dialog is
		// dismissed so it does not stay open over later clicks, and its message is still read from
		// the shadow afterwards.
		v.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	/** A new user, logged in as LoginActivity leaves the app; returns the mobile. */
	static String loggedInMobile(String nickname) throws Exception {
		String mobile = newUser(nickname);
		logIn(mobile);
		return mobile;
	}

	/** Draws a pattern on the 3x3 board (points 0-8 row by row), laid out 300x400: cell 100, point 0 at (50,100). */
	static String draw(Activity a, String pattern) {
		LocusPassWordView v = (LocusPassWordView) a.findViewById(R.id.mPassWordView_draw_pwd);
		// The board is measured and laid out by hand so its point positions match the coordinates
		// computed below, whatever size the activity gave it.
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 400);
		// A null result means the stroke raised no toast at all.
		ShadowToast.reset();
		float x = 0, y = 0;
		for (int i = 0; i < pattern.length(); i++) {
			int p = pattern.charAt(i) - '0';
			// Example: digit '5' gives p = 5, so x = 50 + 100*2 = 250 and y = 100 + 100*1 = 200,
			// the middle cell of the right column.
			x = 50 + 100 * (p % 3);
			y = 100 + 100 * (p / 3);
			// The first point is a DOWN and the rest are MOVEs through each cell centre. x and y
			// keep the last point, so the UP below lifts where the stroke ended.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// This runs before the toast is read so that work posted by the finished stroke has
		// already happened.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean gestureOn(String mobile) {
		// The flag is kept per user, keyed as "switch" plus the mobile. A missing key reads as
		// off.
		return app().getSharedPreferences("draw_password", Context.MODE_PRIVATE).getBoolean("switch" + mobile, false);
	}

	/** Settings switch on, then the pattern drawn twice; both screens are closed after. */
	static void setGesture(String pattern) {
		ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class).setup();
		setup.get().findViewById(R.id.mySlipSwitch1_setup).performClick();
		// The gesture screen is built from the intent the settings switch actually started, so it
		// runs with the extras that settings chose.
		ActivityController<DrawPasswordActivity> set = Robolectric.buildActivity(DrawPasswordActivity.class,
				shadowOf(setup.get()).getNextStartedActivity()).setup();
		// The first drawing's toast is ignored. The second, identical drawing is the confirmation
		// and must succeed.
		draw(set.get(), pattern);
		assertEquals("设置成功", draw(set.get(), pattern));
		assertTrue(set.get().isFinishing());
		// Both controllers go through pause, stop and destroy so neither stays resumed while the
		// caller takes its next steps.
		set.pause().stop().destroy();
		setup.pause().stop().destroy();
	}

	/** Logs in through the login screen, which remembers the mobile and password. */
	static void logInByScreen(LoginActivity login, String mobile, String pwd) {
		type(login, R.id.login_username, mobile);
		type(login, R.id.login_password, pwd);
		login.findViewById(R.id.user_login_button).performClick();
		// The login answer comes asynchronously, so the screen must close before the check that it
		// started the main screen.
		waitFor(() -> login.isFinishing());
		started(login, MainActivity.class);
		// The wait checks for this mobile, not just any user, so that a user left from an earlier
		// login cannot satisfy it.
		waitFor(() -> app().getUserInfo() != null && mobile.equals(app().getUserInfo().getMobile()));
	}

	@Test
	public void settingsShowUserChecksUpdateAndLogsOut() throws Exception {
		loggedIn("小明");
		// This unrelated screen stays open to show that logging out finishes other screens as well
		// as settings.
		AboutUsActivity other = Robolectric.setupActivity(AboutUsActivity.class);
		SetupActivity setup = Robolectric.setupActivity(SetupActivity.class);
		idle();
		assertEquals("小明", text(setup, R.id.tv_name_setup));
		assertEquals(View.GONE, setup.findViewById(R.id.has_new_version_setup).getVisibility());
		assertEquals("没有更新", toastAfter(setup.findViewById(R.id.update_setup)));

		// These are parallel arrays: entry i must start screen i. Each click is checked on its
		// own, so a wrong screen fails at its own index.
		int[] entries = { R.id.data_setup, R.id.edit_password, R.id.feed_back, R.id.about_us };
		Class<?>[] screens = { PersonalDataActivity.class, ChangePasswordActivity.class, FeedbackActivity.class, AboutUsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			setup.findViewById(entries[i]).performClick();
			started(setup, screens[i]);
		}

		// A baby id set before logout lets the test see it saved under the user's nickname in the
		// "key" preferences.
		app().setBabyid("42");
		setup.findViewById(R.id.user_exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.Setup_logout), shadowOf(confirm).getMessage().toString());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("42", app().getSharedPreferences("key", Context.MODE_PRIVATE).getString("小明", null));
		// Logging out also sets is_Login_off in the gesture preferences.
		assertTrue(app().getSharedPreferences("draw_password", Context.MODE_PRIVATE).getBoolean("is_Login_off", false));
		assertTrue(setup.isFinishing() && other.isFinishing());
		LoginActivity login = opened(setup, LoginActivity.class);
		assertFalse(login.isFinishing());
	}

	@Test
	public void personalDataChangesNameAndPhoto() throws Exception {
		// External storage is reported as mounted before any screen reads its state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mobile = loggedInMobile("小红");
		ActivityController<SetupActivity> ctl = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = ctl.get();
		setup.findViewById(R.id.data_setup).performClick();
		PersonalDataActivity pd = opened(setup, PersonalDataActivity.class);
		// Settings is paused and stopped as it would be under the personal-data screen, so the
		// later restart and resume replay the return to it.
		ctl.pause().stop();
		assertEquals("小红", text(pd, R.id.et_name_personal_data));
		assertEquals(mobile, text(pd, R.id.et_phone_personal_data));
		View finish = pd.findViewById(R.id.bnt_right);
		type(pd, R.id.et_name_personal_data, "");
		// An empty name is rejected with a toast before any request is made.
		assertEquals(s(R.string.PersonalData_fillout_call), toastAfter(finish));

		// camera: the camera app writes the photo where asked, then the crop screen hands back the bitmap
		pd.findViewById(R.id.take_photo).performClick();
		// Item 0 of the picker dialog is the camera choice, as the capture intent asserted below
		// shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(pd).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the camera app and writes a real PNG at the requested path, since the
		// screen then hands that same Uri to the crop step.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		shadowOf(pd).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(pd).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result returns the bitmap under the "data" extra.
		shadowOf(pd).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		type(pd, R.id.et_name_personal_data, "小红妈妈");
		ShadowToast.reset();
		finish.performClick();
		// Requests are held from here on, so the name checked on settings must come from what the
		// screen saved locally. The countDown further on releases them.
		CountDownLatch getUser = holdRequests(); // settings shows the new name before getUser answers
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(s(R.string.PersonalData_Modify_personalinformation_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(pd.isFinishing());
		ctl.restart().resume();
		assertEquals("小红妈妈", text(setup, R.id.tv_name_setup));
		getUser.countDown();
		waitFor(() -> !app().getUserInfo().getHeadImg().isEmpty());
		// The uploaded head image is fetched from its URL, and its first four bytes are compared
		// with the PNG signature to show the photo was stored as a PNG.
		try (InputStream in = new URL(app().getUserInfo().getHeadImg()).openStream()) {
			assertTrue(Arrays.equals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(in.readAllBytes(), 4)));
		}
	}

	static ConnectivityManager net() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void personalDataOpenedOfflineSavesOnceOnline() throws Exception {
		loggedInMobile("小白");
		// The current network is kept so it can be put back. Setting null makes the device look
		// offline while the screen starts.
		NetworkInfo online = net().getActiveNetworkInfo();
		shadowOf(net()).setActiveNetworkInfo(null);
		PersonalDataActivity pd = Robolectric.setupActivity(PersonalDataActivity.class);
		assertEquals(s(R.string.PersonalData_network_error), ShadowToast.getTextOfLatestToast());
		// The network is back before saving, so the save must go through even though the screen
		// opened offline.
		shadowOf(net()).setActiveNetworkInfo(online);
		type(pd, R.id.et_name_personal_data, "小白妈妈");
		assertEquals(s(R.string.PersonalData_Modify_personalinformation_successfully), toastAfter(pd.findViewById(R.id.bnt_right)));
		waitFor(() -> "小白妈妈".equals(app().getUserInfo().getUsername()));
	}

	@Test
	public void personalDataPickerCancelKeepsPhotoAndAlbumShowsUserPhotos() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedInMobile("小黑");
		PersonalDataActivity pd = Robolectric.setupActivity(PersonalDataActivity.class);
		cancelCameraThenAlbum(pd, R.id.personalphoto);
	}

	/** The network is there but not yet connected: the screens say so and close their progress dialog. */
	@Test
	public void progressClosesWhileNetworkConnects() throws Exception {
		loggedInMobile("小绿");
		PersonalDataActivity pd = Robolectric.setupActivity(PersonalDataActivity.class);
		FeedbackActivity fb = Robolectric.setupActivity(FeedbackActivity.class);
		type(fb, R.id.new_feedback_ed, "很好用");
		// This network exists but is still connecting, and both screens must treat it as no
		// connection.
		shadowOf(net()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertEquals(s(R.string.Feedback_network_error), toastAfter(fb.findViewById(R.id.bnt_right)));
		// The progress dialog for the submit must already be closed when the error toast shows.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(s(R.string.PersonalData_network_error), toastAfter(pd.findViewById(R.id.bnt_right)));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void changePasswordBySmsCode() throws Exception {
		String mobile = loggedInMobile("小刚");
		ChangePasswordActivity cp = Robolectric.setupActivity(ChangePasswordActivity.class);
		assertEquals(mobile, text(cp, R.id.tv_phone));
		// The code is cleared so the wait below ends only when this click's request stores a new
		// one.
		app().setSmscode(null);
		cp.findViewById(R.id.yanzheng).performClick();
		waitFor(() -> app().getSmscode() != null);
		type(cp, R.id.yanzhengma, app().getSmscode());
		type(cp, R.id.new_password, "654321");
		type(cp, R.id.new_confirm_password, "654321");
		assertEquals(s(R.string.ChangePassword_changepassword_successfully), toastAfter(cp.findViewById(R.id.btn_modify)));
		assertTrue(cp.isFinishing());
		// Logging in with the old password now gives respCode "3" and the new one "0", which shows
		// the change reached the server.
		assertEquals("3", post("login", "mobile", mobile, "pwd", "123456").getString("respCode"));
		assertEquals("0", post("login", "mobile", mobile, "pwd", "654321").getString("respCode"));
	}

	@Test
	public void changePasswordSendsCodeToNewerMobilePrefixes() throws Exception {
		loggedInMobile("小橙");
		ChangePasswordActivity cp = Robolectric.setupActivity(ChangePasswordActivity.class);
		((TextView) cp.findViewById(R.id.tv_phone)).setText("170" + newMobile().substring(3));
		app().setSmscode(null);
		cp.findViewById(R.id.yanzheng).performClick();
		waitFor(() -> app().getSmscode() != null);
	}

	@Test
	public void changePasswordReportsBadInput() throws Exception {
		String mobile = loggedInMobile("小刚");
		ChangePasswordActivity cp = Robolectric.setupActivity(ChangePasswordActivity.class);
		View modify = cp.findViewById(R.id.btn_modify);
		// Each check is reached by filling one more field: no password, no confirmation, a
		// mismatch, then no code. Every one of them shows a dialog rather than a toast.
		assertEquals(s(R.string.ChangePassword_password_empty), dialogAfter(modify));
		type(cp, R.id.new_password, "654321");
		assertEquals(s(R.string.ChangePassword_password_confirm), dialogAfter(modify));
		type(cp, R.id.new_confirm_password, "654322");
		assertEquals(s(R.string.ChangePassword_password_wrong), dialogAfter(modify));
		type(cp, R.id.new_confirm_password, "654321");
		assertEquals(s(R.string.ChangePassword_verificationcode_empty), dialogAfter(modify));
		// A code is fetched directly from the server, and one digit is added so that the typed
		// code differs from the one issued.
		String code = post("getSmsCode", "mobile", mobile).getString("data");
		type(cp, R.id.yanzhengma, code + "1"); // a wrong code
		assertEquals("验证码错误", toastAfter(modify));
		assertFalse(cp.isFinishing());
		// The failed attempt left the old password working.
		assertEquals("0", post("login", "mobile", mobile, "pwd", "123456").getString("respCode"));
	}

	@Test
	public void gestureSetThenTurnedOff() throws Exception {
		String mobile = loggedInMobile("小东");
		ActivityController<SetupActivity> ctl = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = ctl.get();
		MySlipSwitch sw = (MySlipSwitch) setup.findViewById(R.id.mySlipSwitch1_setup);
		sw.performClick();
		Intent i = shadowOf(setup).getNextStartedActivity();
		// Switching on starts the gesture screen with NEED_TITLE set, and in this mode the forget
		// link is hidden.
		assertTrue(i.getBooleanExtra(DrawPasswordActivity.NEED_TITLE, false));
		DrawPasswordActivity set = open(i, DrawPasswordActivity.class);
		assertEquals(View.GONE, set.findViewById(R.id.tv_forget_draw_pwd).getVisibility());
		// Three points are rejected. Four are accepted and raise no toast, so draw returns null,
		// and the label then asks for confirmation.
		assertEquals("密码必须大于4位", draw(set, "012"));
		assertNull(draw(set, "0125"));
		assertEquals("请确认密码", text(set, R.id.tv_draw_pwd));
		// After a mismatch the pattern is entered twice more, which shows the screen went back to
		// asking for the first entry.
		assertEquals("两次密码不一致请重新输入", draw(set, "0124"));
		draw(set, "0125");
		assertEquals("设置成功", draw(set, "0125"));
		assertTrue(set.isFinishing() && gestureOn(mobile));

		ctl.pause().stop().restart().resume(); // back on settings: the switch is on, a click turns it off
		sw.performClick();
		i = shadowOf(setup).getNextStartedActivity();
		// With the gesture already on, the same switch starts the screen with NEED_TURN_OFF set,
		// and now the forget link is visible.
		assertTrue(i.getBooleanExtra(DrawPasswordActivity.NEED_TURN_OFF, false));
		DrawPasswordActivity off = open(i, DrawPasswordActivity.class);
		assertEquals(View.VISIBLE, off.findViewById(R.id.tv_forget_draw_pwd).getVisibility());
		assertEquals("密码错误", draw(off, "0124"));
		assertEquals("手势密码已关闭", draw(off, "0125"));
		assertTrue(off.isFinishing());
		assertFalse(gestureOn(mobile));
	}

	@Test
	public void gestureLogsInAndForgotGestureSwitchesItOff() throws Exception {
		String mobile = newUser("小北");
		// Logging in through the screen here is what lets the later starts of the login screen go
		// on to the gesture screen.
		logInByScreen(Robolectric.setupActivity(LoginActivity.class), mobile, "123456");
		setGesture("2468");

		// the next start of the login screen goes to the gesture screen
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		// create() alone is enough here, because the login screen finishes itself during creation
		// and starts the gesture screen.
		assertTrue(login.isFinishing());
		DrawPasswordActivity gesture = opened(login, DrawPasswordActivity.class);
		assertEquals("密码错误", draw(gesture, "2465"));
		assertFalse(gesture.isFinishing());
		NetworkInfo online = net().getActiveNetworkInfo();
		shadowOf(net()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// The correct pattern while the network is still connecting yields the login network-error
		// toast instead of a login.
		assertEquals(s(R.string.Login_network_error), draw(gesture, "2468"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress left while the network connects
		shadowOf(net()).setActiveNetworkInfo(online);
		// Once the network is back, the same pattern logs in and the gesture screen opens the main
		// screen.
		draw(gesture, "2468");
		waitFor(() -> gesture.isFinishing());
		assertEquals(s(R.string.Login_login_success), ShadowToast.getTextOfLatestToast());
		started(gesture, MainActivity.class);

		// forgot gesture: log in with the password, and the gesture is off for that user
		DrawPasswordActivity again = opened(Robolectric.buildActivity(LoginActivity.class).create().get(), DrawPasswordActivity.class);
		again.findViewById(R.id.tv_forget_draw_pwd).performClick();
		// Forgetting the gesture asks first, and confirming sends the user to login with
		// STOP_TO_DRAWPSW set.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent toLogin = shadowOf(again).getNextStartedActivity();
		assertTrue(toLogin.getBooleanExtra(LoginActivity.STOP_TO_DRAWPSW, false));
		logInByScreen(open(toLogin, LoginActivity.class), mobile, "123456");
		// A password login reached this way switches the gesture off for that user.
		assertFalse(gestureOn(mobile));
	}

	@Test
	public void lockOnReturnShowsGestureScreen() throws Exception {
		String mobile = loggedInMobile("小南");
		setGesture("0367");
		ActivityController<FeedbackActivity> ctl = Robolectric.buildActivity(FeedbackActivity.class).setup();

		// the app goes to the background: its process is no longer in the foreground
		ctl.pause().stop();
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// A single process entry for this package, marked cached, makes the app read as not in the
		// foreground.
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(proc));
		// The main looper runs four seconds of posted work while the process reads as cached. The
		// importance is then set back to foreground before the restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

		ctl.restart();
		// Restarting the screen that was left opens the gesture screen in front of it.
		DrawPasswordActivity lock = opened(ctl.get(), DrawPasswordActivity.class);
		assertEquals(View.GONE, lock.findViewById(R.id.navi_draw_pwd).getVisibility());
		// A wrong pattern keeps the lock open, while the right one closes it and leaves the
		// gesture switched on.
		assertEquals("密码错误", draw(lock, "0364"));
		assertFalse(lock.isFinishing());
		draw(lock, "0367");
		assertTrue(lock.isFinishing());
		assertTrue(gestureOn(mobile));
	}

	@Test
	public void feedbackCountsSendsAndClears() throws Exception {
		loggedIn("小西");
		FeedbackActivity fb = Robolectric.setupActivity(FeedbackActivity.class);
		View submit = fb.findViewById(R.id.bnt_right);
		assertEquals(s(R.string.Feedback_not_fillin), toastAfter(submit));
		// 160 characters are typed but the counter reads 150, so input is capped at 150.
		char[] longText = new char[160];
		Arrays.fill(longText, '好');
		type(fb, R.id.new_feedback_ed, new String(longText));
		assertEquals("(150/150)", text(fb, R.id.new_feedback_te));
		type(fb, R.id.new_feedback_ed, "定位很准，希望加上夜间模式");
		// The counter counts characters: this text, punctuation included, is 13.
		assertEquals("(13/150)", text(fb, R.id.new_feedback_te));
		assertEquals(s(R.string.Feedback_submitted_successfully), toastAfter(submit));
		// The latest alert is the progress dialog for the send, and it must already be closed when
		// the success toast shows.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(progress.isShowing());
		// A successful send empties the field and resets the counter to 0.
		assertEquals("", text(fb, R.id.new_feedback_ed));
		assertEquals("(0/150)", text(fb, R.id.new_feedback_te));
		// the emptied field is reported, not sent
		assertEquals(s(R.string.Feedback_not_fillin), toastAfter(submit));
		// The latest dialog is still that same progress dialog, so the empty submit opened none.
		assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutUsShowsVersionOpensSiteAndCalls() {
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		// The version line is the label text followed by 1.0.
		assertEquals(s(R.string.version_about_us) + "1.0", text(about, R.id.tv_version_about_us));
		about.findViewById(R.id.tv_web_about_us).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://" + s(R.string.webstie_about_us), web.getDataString());
		about.findViewById(R.id.tv_phone_about_us).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.contact_about_us), shadowOf(ask).getMessage().toString());
		// Nothing is started until the call prompt is confirmed.
		assertNull(shadowOf(about).getNextStartedActivity());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + s(R.string.phone_about_us), call.getDataString());
	}

}
