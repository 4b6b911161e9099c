/*
 * Drives the splash, guide, register, login, password-recovery and exit screens under Robolectric,
 * pressing their views as a user would. Each test checks what follows: dialogs, toasts, started
 * activities and stored preferences. Several tests also confirm the outcome with the backend
 * through post calls and the respCode they return. A few static helpers shared by the tests find
 * views by label, read validation dialogs, wait for a started screen and run the SMS code step.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dralelia.positionshoe.activity.BabyAddActivity;
import com.dralelia.positionshoe.activity.GetPasswordActivity;
import com.dralelia.positionshoe.activity.GuideActivity;
import com.dralelia.positionshoe.activity.LoginActivity;
import com.dralelia.positionshoe.activity.MainActivity;
import com.dralelia.positionshoe.activity.RegisterActivity;
import com.dralelia.positionshoe.activity.SplashActivity;
import com.dralelia.shoe.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start and account: splash, guide, register, log in, retrieve password, exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	/** Clicks and returns the message of the dialog the click opened. */
	static String dialogAfter(View v) {
		AlertDialog d = asks(v);
		// The dialog is dismissed so the next check does not start with it open; its shadow still
		// returns the message afterwards.
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	static View withText(View v, String text) {
		// Depth-first search that returns the first TextView, Buttons included since they extend
		// TextView, whose whole text equals the label. It returns null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		// The instanceof test in the loop condition makes leaf views skip the loop.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static Intent waitStarted(Activity a) {
		ShadowActivity sa = shadowOf(a);
		// peekNextStartedActivity leaves the intent queued and getNextStartedActivity then removes
		// it, so the caller gets that intent and the queue moves on.
		waitFor(() -> sa.peekNextStartedActivity() != null);
		return sa.getNextStartedActivity();
	}

	/** Asks for an SMS code on a register/get-password screen and returns the code the app received. */
	static String smsCode(Activity a, String mobile) {
		type(a, R.id.mobile_num, mobile);
		TextView button = (TextView) a.findViewById(R.id.yanzheng);
		button.performClick();
		// Returns as soon as the app holds any code, so a caller that needs this request's code
		// clears the old one first, as registerTakesNewerMobilePrefixes does.
		waitFor(() -> app().getSmscode() != null);
		// While the countdown runs, the button is disabled and its label ends with the seconds
		// suffix.
		assertFalse(button.isEnabled()); // 60 s countdown
		assertTrue(button.getText().toString().endsWith(s(R.string.second_register)));
		return app().getSmscode();
	}

	static String splashLeadsTo() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advancing the main looper clock by five seconds runs the splash screen's delayed work,
		// after which it has finished and started the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the logo fades in
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsGuideOnFirstRunThenLogin() {
		// The same call twice gives the guide first and login second, so the first run is recorded
		// in state that lasts across both calls in one test.
		assertEquals(GuideActivity.class.getName(), splashLeadsTo());
		assertEquals(LoginActivity.class.getName(), splashLeadsTo());
	}

	@Test
	public void guidePagesLeadToLogin() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		int last = pager.getAdapter().getCount() - 1;
		// Each page change is given a second of looper time to settle before the next one.
		for (int i = 1; i <= last; i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(last, pager.getCurrentItem());
		// Clicks every pager child that has a click listener, which includes the entry view on the
		// last page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
		}
		open(shadowOf(guide).getNextStartedActivity(), LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void registerWithPhotoThenAddBaby() throws Exception {
		// External storage is marked mounted before the screen starts, because the photo path used
		// below is a file the test writes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		withText(login.getWindow().getDecorView(), s(R.string.register_user_login)).performClick();
		RegisterActivity reg = open(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);
		String mobile = newMobile();
		String code = smsCode(reg, mobile);

		// avatar from the album: the picker writes the cropped photo where the app asked
		reg.findViewById(R.id.take_photo).performClick();
		// Item 1 is the second entry of the chooser dialog, the album one per the comment above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		// EXTRA_OUTPUT holds the Uri the app asked the picker to write to. The test writes a 40x40
		// PNG there as the picker's result.
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// RESULT_OK with no data intent, so the app has to read the photo from the path it
		// supplied.
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, null);
		shadowOf(reg).getNextStartedActivity(); // the picker's intent

		type(reg, R.id.yanzhengma, code);
		type(reg, R.id.login_password, "abc123");
		type(reg, R.id.login_confirm_password, "abc123");
		type(reg, R.id.name_register, "小明妈妈");
		reg.findViewById(R.id.user_register_button).performClick();
		// The tips dialog appears after a successful register, by which time the success toast has
		// been shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& s(R.string.Register_tips).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(s(R.string.Register_register_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> app().getUserInfo() != null && mobile.equals(app().getUserInfo().getMobile()));
		assertEquals("小明妈妈", app().getUserInfo().getUsername());
		// The stored head image is a URL. Reading at least one byte from it shows the uploaded
		// photo reached the backend.
		try (InputStream in = new URL(app().getUserInfo().getHeadImg()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent next = started(reg, BabyAddActivity.class);
		// The baby screen is opened with babyid "-2" after a new registration.
		assertEquals("-2", next.getStringExtra("babyid"));
		// As everywhere in these tests, respCode "0" means the backend accepted the login.
		assertEquals("0", post("login", "mobile", mobile, "pwd", "abc123").getString("respCode"));
	}

	@Test
	public void registerPickerCancelKeepsPhotoAndAlbumShowsUserPhotos() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		cancelCameraThenAlbum(reg, R.id.photo);
	}

	@Test
	public void registerTakesNewerMobilePrefixes() {
		for (String prefix : new String[] { "147", "166", "170", "183", "199" }) {
			RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
			// Each number keeps the fresh number's digits after the first three and swaps in the
			// prefix under test.
			type(reg, R.id.mobile_num, prefix + newMobile().substring(3));
			// Cleared so the wait below can only be satisfied by the code for this number.
			app().setSmscode(null);
			reg.findViewById(R.id.yanzheng).performClick();
			// No alert dialog means the number passed the app's format check.
			assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "correct phone number" dialog
			waitFor(() -> app().getSmscode() != null);
		}
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		View submit = reg.findViewById(R.id.user_register_button);
		// Each step fills one more field and expects the next message, fixing the check order:
		// phone, phone format, code, password, confirmation, match, nickname.
		assertEquals(s(R.string.Register_phone_empty), dialogAfter(submit));
		type(reg, R.id.mobile_num, "12345678901");
		assertEquals(s(R.string.Register_correct_phone_number), dialogAfter(reg.findViewById(R.id.yanzheng)));
		assertEquals(s(R.string.Register_correct_phone_number), dialogAfter(submit));
		String mobile = newMobile();
		type(reg, R.id.mobile_num, mobile);
		assertEquals(s(R.string.Register_verificationcode_empty), dialogAfter(submit));
		// The real code is fetched only so that a different one can be typed: "1111" if the real
		// code is "0000", else "0000".
		String code = post("getSmsCode", "mobile", mobile).getString("data");
		type(reg, R.id.yanzhengma, code.equals("0000") ? "1111" : "0000"); // a wrong code
		// A wrong code still passes the local checks; only the backend rejects it.
		assertEquals(s(R.string.Register_password_empty), dialogAfter(submit));
		type(reg, R.id.login_password, "abc123");
		assertEquals(s(R.string.Register_password_confirm), dialogAfter(submit));
		type(reg, R.id.login_confirm_password, "abc124");
		assertEquals(s(R.string.Register_password_wrong), dialogAfter(submit));
		type(reg, R.id.login_confirm_password, "abc123");
		assertEquals(s(R.string.Register_nickname_cannot_empty), dialogAfter(submit));
		type(reg, R.id.name_register, "小明");
		submit.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure toast is the failure text followed by more text, and no screen is started.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(s(R.string.Register_register_failure)));
		assertTrue(ShadowToast.getTextOfLatestToast().length() > s(R.string.Register_register_failure).length());
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void loginRemembersPassword() throws Exception {
		String mobile = newUser("小红爸爸");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username, mobile);
		type(login, R.id.login_password, "123456");
		((CheckBox) login.findViewById(R.id.cb_remenber_password)).setChecked(true);
		login.findViewById(R.id.user_login_button).performClick();
		assertEquals(MainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
		assertEquals(s(R.string.Login_login_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> app().getUserInfo() != null && mobile.equals(app().getUserInfo().getMobile()));

		// A fresh login screen fills both fields from what the previous login saved.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(mobile, ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void loginWithoutRememberKeepsNoPassword() throws Exception {
		String mobile = newUser("小青");
		SharedPreferences saved = app().getSharedPreferences(LoginActivity.FILE, Context.MODE_PRIVATE);
		// Remember on, then off, so the second run must remove the password the first run saved.
		for (boolean remember : new boolean[] { true, false }) {
			LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
			type(login, R.id.login_username, mobile);
			type(login, R.id.login_password, "123456");
			((CheckBox) login.findViewById(R.id.cb_remenber_password)).setChecked(remember);
			login.findViewById(R.id.user_login_button).performClick();
			assertEquals(MainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
			assertEquals(remember, saved.contains(LoginActivity.PASSWORD));
		}
	}

	@Test
	public void loginErrors() throws Exception {
		String mobile = newUser("小刚");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		View button = login.findViewById(R.id.user_login_button);
		assertEquals(s(R.string.Login_name_empty), dialogAfter(button));
		type(login, R.id.login_username, mobile);
		assertEquals(s(R.string.Login_password_empty), dialogAfter(button));
		type(login, R.id.login_password, "654321");
		button.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The same wrong login is sent to the backend to obtain its refusal message, which the
		// toast must show unchanged.
		String refused = post("login", "mobile", mobile, "pwd", "654321").getString("respMsg");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/** The network is there but not yet connected: the login screen says so and closes its progress dialog. */
	@Test
	public void loginWhileNetworkConnectsClosesProgress() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_username, newMobile());
		type(login, R.id.login_password, "123456");
		// A Wi-Fi network in the CONNECTING state: an active network exists but is not connected.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		login.findViewById(R.id.user_login_button).performClick();
		assertEquals(s(R.string.Login_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void retrieveForgottenPassword() throws Exception {
		String mobile = newUser("小丽");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forget_password).performClick();
		GetPasswordActivity get = open(shadowOf(login).getNextStartedActivity(), GetPasswordActivity.class);
		type(get, R.id.yanzhengma, smsCode(get, mobile));
		type(get, R.id.new_password, "new888");
		type(get, R.id.new_confirm_password, "new888");
		get.findViewById(R.id.bnt_right).performClick();
		waitFor(get::isFinishing);
		assertEquals(s(R.string.GetPassword_retrievepassword_success), ShadowToast.getTextOfLatestToast());
		// The new password logs in and the old one no longer does.
		assertEquals("0", post("login", "mobile", mobile, "pwd", "new888").getString("respCode"));
		assertFalse("0".equals(post("login", "mobile", mobile, "pwd", "123456").getString("respCode")));
	}

	@Test
	public void backTwiceOnLoginLeaves() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The looper clock is not advanced between the two presses, so the second one comes well
		// inside any exit window.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(s(R.string.base_exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}
}
