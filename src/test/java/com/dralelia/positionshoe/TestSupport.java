package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dralelia.positionshoe.activity.BaseActivity;
import com.dralelia.positionshoe.util.DrawPSWSharedPreferenceManager;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.shoe.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

/**
 * Shared by the tests, which extend it: the in-process server stand-in, a new process for each test, waiting for
 * replies, setting up accounts as a user would, and small helpers for screens and dialogs.
 */
public abstract class TestSupport {

	private static int mobiles;
	/**
	 * Starts open, so letRequestsGo after a test that never held requests has nothing to release.
	 */
	private static CountDownLatch held = new CountDownLatch(0);

	@BeforeClass
	public static void startServer() {
		server();
	}

	@Before
	public void newProcess() throws Exception {
		freshProcess();
	}

	/** Starts the server stand-in once per JVM (unless positionshoe.server names one) and returns the base URL. */
	public static synchronized String server() {
		// The property set here makes every later call and test class in this JVM reuse the same
		// server.
		if (System.getProperty("positionshoe.server") == null) {
			int port = appagent.AppAgentServer.start(0);
			System.setProperty("positionshoe.server", "http://127.0.0.1:" + port + "/myshoe/AppAgent/");
		}
		return System.getProperty("positionshoe.server");
	}

	/**
	 * The app keeps its instance (ValueHelper), the open-screen counts (BaseActivity) and its gesture preferences
	 * in statics; a real process has one application, Robolectric makes one per test and keeps the statics: call
	 * this first in a test to start it as a new process would.
	 */
	public static void freshProcess() throws Exception {
		// Unsafe.putObject writes the static without Field.set's checks, which reject a static
		// final field even after setAccessible.
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Unsafe unsafe = (Unsafe) theUnsafe.get(null);
		Field instance = ValueHelper.class.getDeclaredField("positionShoeApplication");
		unsafe.putObject(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance), PositionShoeApplication.getInstance());
		for (String name : new String[] { "count", "pausecount", "needPassword", "SPECIAL_FLAGS" }) {
			Field f = BaseActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			// The casts keep false and 0 boxed as Boolean and Integer; Field.set unboxes them into
			// primitive fields.
			f.set(null, name.equals("SPECIAL_FLAGS") ? new boolean[2] : name.equals("needPassword") ? (Object) false : (Object) 0);
		}
		for (String name : new String[] { "mSharePreferences", "mLoginSP" }) {
			Field f = DrawPSWSharedPreferenceManager.class.getDeclaredField(name);
			f.setAccessible(true);
			// Cleared, so no preferences object of an earlier test's application carries over into
			// this one.
			f.set(null, null);
		}
	}

	/** Runs the main looper until cond holds (AsyncTask replies arrive through it); fails after 15 s. */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline is wall-clock time: the sleep below lets background threads (the AsyncTask
		// requests) make progress between idles.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper task by task (moving its clock as needed) until cond holds. */
	static void settle(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 40000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs one task if one is due now or scheduled later, moving the looper clock to it; a
			// zero time means nothing is queued, so it naps while background threads post.
			if (!looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() > 0)
				looper.runOneTask();
			else
				nap();
		}
	}

	static void nap() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Posts a form to an op of the server, as another client (or the shoe) would, and returns the JSON reply. */
	public static JSONObject post(String op, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments go in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		// Only the values are URL-encoded.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server() + op).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// HttpURLConnection throws an IOException here when the server answers with an error
		// status, so such a reply fails the call.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** A mobile number no test has used yet in this JVM. */
	public static synchronized String newMobile() {
		// 139, the last 6 digits of the epoch second, then the counter mod 100: at second
		// ...123456 with counter 7 this gives "13912345607". Numbers repeat only if 100 are made
		// in the same second.
		return String.format("139%06d%02d", System.currentTimeMillis() / 1000 % 1000000, ++mobiles % 100);
	}

	/** Registers a new user through the server (SMS code, then reg) and returns its mobile; the password is "123456". */
	public static String newUser(String nickname) throws Exception {
		String mobile = newMobile();
		String code = post("getSmsCode", "mobile", mobile).getString("data");
		JSONObject reg = post("reg", "mobile", mobile, "smscode", code, "pwd", "123456", "username", nickname);
		if (!"0".equals(reg.getString("respCode")))
			throw new AssertionError(reg.toString());
		return mobile;
	}

	/** Logs the app in as that user the way LoginActivity does after its reply: session, then getUser. */
	public static String logIn(String mobile) throws Exception {
		String sessionid = post("login", "mobile", mobile, "pwd", "123456").getJSONObject("data").getString("sessionid");
		final PositionShoeApplication app = PositionShoeApplication.getInstance();
		app.setSessionid(sessionid);
		// Checking the mobile too keeps the user info of an earlier login from ending the wait.
		waitFor(() -> app.getUserInfo() != null && mobile.equals(app.getUserInfo().getMobile()));
		return sessionid;
	}

	/** Logs the app in as a new user; returns the session. */
	static String loggedIn(String nickname) throws Exception {
		return logIn(newUser(nickname));
	}

	/** Checks that the server took the request. */
	static JSONObject ok(JSONObject reply) throws Exception {
		assertEquals(reply.toString(), "0", reply.getString("respCode"));
		return reply;
	}

	/** Adds a baby for the user of the session through the server; returns its id. */
	static int addBaby(String session, String name) throws Exception {
		return ok(post("addBaby", "sessionid", session, "name", name, "sex", "1", "birthday", "2020-05-06", "callyou", "爸爸"))
				.getInt("data");
	}

	/** An IMEI (15 digits) no test has used yet in this JVM. */
	static String newImei() {
		// 2 + 11 + 2 digits: "86" + "13912345607" + "00" gives 15.
		return "86" + newMobile() + "00";
	}

	/** Binds a new shoe to the baby through the server; returns its IMEI. */
	static String bindShoe(String session, int babyid) throws Exception {
		String imei = newImei();
		ok(post("bindDevice", "sessionid", session, "babyid", "" + babyid, "imei", imei, "type", "0"));
		return imei;
	}

	/** Holds back the app's requests made after this call (its AsyncTasks run one after another) until the latch opens. */
	static CountDownLatch holdRequests() {
		// Kept in the static held as well, so letRequestsGo opens it if the test never calls
		// release.
		CountDownLatch latch = held = new CountDownLatch(1);
		// The serial executor runs one task at a time, so this blocking task holds back every task
		// queued after it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	@After
	public void letRequestsGo() {
		// Without this, a test that failed before release would leave the executor blocked for the
		// tests after it.
		held.countDown();
	}

	/** Lets the held requests go and waits until their replies (and the requests these make) have arrived in this test. */
	static void release(CountDownLatch held) throws InterruptedException {
		held.countDown();
		// Each round waits for the tasks queued so far, then runs the replies they posted, which
		// may queue more; chains deeper than five rounds are not waited for.
		for (int i = 0; i < 5; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await();
			idle();
		}
	}

	/** Hands a screen's request callback the reply that came: "" when the server or network gave none. */
	static void reply(Object owner, String callback, String result) {
		((HttpPostAsyn.HttpCallBack2) ReflectionHelpers.getField(owner, callback)).callBack(result);
	}

	// ---- screens and dialogs ----

	static PositionShoeApplication app() {
		return PositionShoeApplication.getInstance();
	}

	static String s(int id) {
		return app().getString(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The Intent the screen started last, checking it names the expected screen. */
	static Intent started(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// A screen that started nothing gives null here, and the check throws a
		// NullPointerException.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Builds the screen that a started Intent names, checking it is the expected one. */
	static <T extends Activity> T open(Intent next, Class<T> cls) {
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		return open(shadowOf(from).getNextStartedActivity(), cls);
	}

	/** Cancels the camera, then the album (checking it offers the user's photos), of a screen's take_photo choice: no crop starts and the photo stays. */
	static void cancelCameraThenAlbum(Activity a, int photoId) {
		a.findViewById(R.id.take_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled result carries no data Intent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult()); // no crop of a photo never taken
		a.findViewById(R.id.take_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNotNull(((ImageView) a.findViewById(photoId)).getDrawable());
	}

	/** Clicks v and returns the alert dialog it opened. */
	static AlertDialog asks(View v) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing with the dialog from before the click keeps an earlier dialog that is still
		// showing from passing.
		assertTrue(d != before && d.isShowing());
		return d;
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** A finger down at (x, y) and up at (upX, upY) 50 ms later. */
	static void touch(View v, float x, float y, float upX, float upY) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t; the up event is 50 ms later. Meta state 0 means no
		// modifier keys.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	static void touch(View v, float x, float y) {
		touch(v, x, y, x, y);
	}

	/** The phone's own position comes in from the network provider. */
	static void phoneAt(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Accuracy, time and elapsed-realtime nanos make the fix complete, as Android requires of
		// a reported location.
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	static void tap(MapView m, Point p) {
		touch(m, p.x, p.y);
	}
}
