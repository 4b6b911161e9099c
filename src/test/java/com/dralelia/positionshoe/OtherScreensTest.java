/*
 * Exercises the location, baby-list, shoe-manager and fence screens under Robolectric against the
 * backend reached through post. Each test first builds its data on the server: a login, babies,
 * bound shoes and timed position reports placed at latitude 30 + n·STEP. Only then does it start a
 * screen with an explicit Intent, because the screens load their lists and traces when they start.
 * Tests then click views and assert on text, drawables, toasts, dialogs, started intents and the
 * server's stored records. The app's baby id and shoe mode are state shared between the test and
 * the screens.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.dralelia.positionshoe.activity.AddFenceActivity;
import com.dralelia.positionshoe.activity.BabyAddActivity;
import com.dralelia.positionshoe.activity.BindingShoeActivity;
import com.dralelia.positionshoe.activity.ChangeFenceActivity;
import com.dralelia.positionshoe.activity.FamilyManagerActivity;
import com.dralelia.positionshoe.activity.HistoryActivity;
import com.dralelia.positionshoe.activity.LocationActivity;
import com.dralelia.positionshoe.activity.ModeActivity;
import com.dralelia.positionshoe.activity.MybabyActivity;
import com.dralelia.positionshoe.activity.SetupActivity;
import com.dralelia.positionshoe.activity.ShoeInfoActivity;
import com.dralelia.positionshoe.activity.ShoesManagerActivity;
import com.dralelia.positionshoe.activity.StepCounterActivity;
import com.dralelia.positionshoe.util.ModeListViewHelper;
import com.dralelia.shoe.R;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens nothing in the app starts, each started by an explicit Intent: LocationActivity with its menu, MybabyActivity, ShoesManagerActivity, AddFence/ChangeFence. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends TestSupport {

	/**
	 * Date part of every reported time, so each trace counts as today's when the screens ask for
	 * today's history.
	 */
	static final String TODAY = LocalDate.now().toString();
	/**
	 * Turns a step count into latitude: 2 steps give 30 + 2 × 0.00135 = 30.0027, the value later
	 * shown in a looked-up address.
	 */
	static final double STEP = 0.00135; // about 150 m of latitude

	/**
	 * The mode is read through a static getter, so resetting it before each test keeps one test's
	 * switch, such as 5 for safe mode, from reaching the next.
	 */
	@Before
	public void noShoeModeYet() {
		app().setSelectMode(-1); // a new process has no shoe mode yet
	}

	/** The shoe sends a fix north of (30, 120) by `steps` times STEP. */
	static void fix(String imei, String time, double steps, String desc, int battery) throws Exception {
		// A negative battery sends an empty electricQuantity, so only chosen reports carry a
		// percentage; the time is prefixed with today's date so it lands in today's trace.
		ok(post("locationReceiver", "imei", imei, "time", TODAY + " " + time, "latitude", "" + (30 + steps * STEP),
				"longitude", "120", "desc", desc, "electricQuantity", battery < 0 ? "" : "" + battery));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass replaces whatever component the given intent had, so the extras survive and the
		// target is always cls; setup then carries the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
	}

	LocationActivity location(int babyid) {
		// A negative id is the way to start the screen with no baby chosen, so the slide menu must
		// pick one itself.
		app().setBabyid(babyid < 0 ? "" : "" + babyid); // "" is what LoginActivity leaves
		return start(LocationActivity.class, new Intent());
	}

	/** Null while there is no such view (unlike TestSupport's, which these two hide). */
	static String text(View root, int id) {
		// Yields null instead of throwing when the root or the view is missing, which lets settle
		// conditions poll before a view exists.
		View v = root == null ? null : root.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window tree rather than only the content
		// view.
		return text(a.getWindow().getDecorView(), id);
	}

	static int resId(android.graphics.drawable.Drawable d) {
		// Robolectric records the resource a drawable was inflated from, so tests compare against
		// R.drawable ids; a missing drawable gives 0, which matches none of them.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static void confirm(String message) {
		// Matching the exact message keeps an older dialog that is still the latest from being
		// accepted before the expected one appears.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The positive button is the one that carries out the action the dialog asks about.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	static Intent click(Activity a, View v, Class<?> cls) {
		// Returns the intent of the next started activity as reported by started, for checks on
		// its extras.
		v.performClick();
		return started(a, cls);
	}

	static View row(ListView list, int i) {
		// getChildAt indexes the visible child views, not adapter positions; the short lists here
		// fit on screen, so the two agree.
		return list.getChildAt(i);
	}

	static MapView map(Activity a, int id) {
		// Each screen has its own map id (map, map3, map4), so the caller names it.
		return (MapView) a.findViewById(id);
	}

	/** 小明 with today's trace 学校, 文化路, 公园 (whose id it returns), then 小红 with 幼儿园, 商场. */
	static int twoChildren(String sid) throws Exception {
		// 小明's three reports sit at latitudes 30, 30.00135 and 30.0027; only the last carries a
		// battery reading (80).
		int b = addBaby(sid, "小明");
		String imei = bindShoe(sid, b);
		fix(imei, "08:00:00", 0, "学校", -1);
		fix(imei, "08:30:00", 1, "文化路", -1);
		fix(imei, "09:00:00", 2, "公园", 80);
		// 小红's reports at steps 10 and 11 (30.0135 and 30.01485) are far from 小明's, so a trace
		// holding stops from both children would show.
		String other = bindShoe(sid, addBaby(sid, "小红"));
		fix(other, "08:00:00", 10, "幼儿园", -1);
		fix(other, "09:00:00", 11, "商场", 60);
		// Only 小明's id is returned; tests that need 小红 reach her as the second menu row.
		return b;
	}

	/**
	 * Checks that the menu's first baby is chosen when none is set, and that choosing another
	 * child replaces both the map and the playback trace.
	 */
	@Test
	public void locationShowsTheLastFixAndTodaysTraceOfTheBabyPickedInTheMenu() throws Exception {
		String sid = loggedIn("定位页");
		int b = twoChildren(sid);
		LocationActivity a = location(-1);
		// Starting with an empty id forces the screen to adopt the first listed baby, which the
		// next assertion confirms was written back to the app.
		settle(() -> "小明".equals(text(a, R.id.tv_main_name))); // the menu took the first baby
		assertEquals("" + b, app().getBabyid());

		a.findViewById(R.id.image_main_right).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		ListView babies = (ListView) a.findViewById(R.id.lst_slidemenstepgauge);
		settle(() -> babies.getChildCount() == 2);
		assertEquals("小明", text(a, R.id.righttextview1));
		// The choced background marks the row of the baby now shown.
		assertEquals(R.drawable.choced, resId(row(babies, 0).findViewById(R.id.bind_slidemenstepgauge).getBackground()));
		babies.performItemClick(row(babies, 0), 0, 0);

		MapView map = map(a, R.id.map);
		// The info window of the latest report shows its description as snippet, its time as title
		// and its battery as a percentage.
		settle(() -> "公园".equals(text(map, R.id.snippet)));
		assertEquals("09:00:00", text(map, R.id.title));
		assertEquals("80%", text(map, R.id.tv_electric));
		// Four markers: the three trace stops plus the latest-report marker, the only one with a
		// title.
		settle(() -> map.getMap().getMapScreenMarkers().size() == 4);
		int stops = 0;
		for (Marker m : map.getMap().getMapScreenMarkers())
			if (m.getTitle() == null)
				stops++;
		assertEquals(3, stops); // today's trace

		// the other child picked next: the map and playback hold only that child's trace
		babies.performItemClick(row(babies, 1), 1, 1);
		// Waiting for the second child's latest report ensures the switch has completed before
		// playback and polyline are read.
		settle(() -> "商场".equals(text(map, R.id.snippet)));
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		// The maximum is stops minus one, so two stops give 1.
		settle(() -> seek.getMax() == 1); // playback walks its two stops
		// Reads the map's private polylines list by reflection, as the map offers no getter for
		// what was drawn.
		List<PolylineOptions> lines = ReflectionHelpers.getField(map.getMap(), "polylines");
		assertEquals(1, lines.size());
		List<LatLng> points = ReflectionHelpers.getField(lines.get(0), "points");
		assertEquals(2, points.size());
		// Points are in time order: step 10 gives 30.0135, then step 11 gives 30.01485; a leftover
		// 小明 point would change the count or the first value.
		assertEquals(30 + 10 * STEP, points.get(0).latitude, 1e-9);
		assertEquals(30 + 11 * STEP, points.get(1).latitude, 1e-9);
	}

	/** The marker on the map that shows its info window with this snippet, or null. */
	static Marker shownOnMap(MapView map, String snippet) {
		// Returns the first match, or null, so settle can wait until playback opens the window for
		// that stop.
		for (Marker m : map.getMap().getMapScreenMarkers())
			if (snippet.equals(m.getSnippet()) && m.isInfoWindowShown())
				return m;
		return null;
	}

	/**
	 * Plays a three-stop trace to the end, including a stray report at (0, 0), then seeks back to
	 * the first stop.
	 */
	@Test
	public void locationReplaysTodaysTraceAndTheSeekBarPicksAStop() throws Exception {
		String sid = loggedIn("回放");
		int b = addBaby(sid, "小红");
		String imei = bindShoe(sid, b);
		fix(imei, "08:00:00", 0, "学校", -1);
		fix(imei, "08:30:00", 1, "文化路", -1);
		ok(post("locationReceiver", "imei", imei, "time", TODAY + " 09:00:00", "latitude", "0", "longitude", "0",
				"desc", "信号漂移", "electricQuantity", "60")); // a stray fix far away
		LocationActivity a = location(b);
		MapView map = map(a, R.id.map);
		settle(() -> "信号漂移".equals(text(map, R.id.snippet)));
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		// Three stops give a maximum of 2.
		settle(() -> seek.getMax() == 2); // one step per stop

		ImageView play = (ImageView) a.findViewById(R.id.image_main_play);
		play.performClick();
		// The icon switches to pause as soon as playback starts, before any stop is shown.
		assertEquals(R.drawable.icon_pause, resId(play.getDrawable()));
		// Waiting for the play icon to return marks the end of playback, which must reach the
		// stray stop rather than stop short of it.
		settle(() -> resId(play.getDrawable()) == R.drawable.icon_play); // through every stop, the far one too
		assertEquals("信号漂移", text(map, R.id.snippet));
		// Progress ends at the maximum, one step per stop played.
		assertEquals(2, seek.getProgress());

		a.findViewById(R.id.image_main_location).performClick(); // the last fix again
		// A touch at the left edge, half-way down, sets progress to 0, which selects the first
		// stop.
		touch(seek, 0, seek.getHeight() / 2f, 0, seek.getHeight() / 2f); // back to the start
		settle(() -> shownOnMap(map, "学校") != null);
		assertEquals("08:00:00", shownOnMap(map, "学校").getTitle());
	}

	/**
	 * Checks that seeking returns quickly and that every camera move during replay happens on the
	 * main looper's thread.
	 */
	@Test
	public void locationReplayMovesTheMapOnTheUiThreadAndSeekingDoesNotHoldIt() throws Exception {
		String sid = loggedIn("回放线程");
		int b = addBaby(sid, "小亮");
		String imei = bindShoe(sid, b);
		fix(imei, "08:00:00", 0, "学校", -1);
		fix(imei, "08:30:00", 1, "文化路", -1);
		// The third stop sits 20 steps north (30.027), far enough that replay must move the
		// camera.
		fix(imei, "09:00:00", 20, "公园", 70);
		LocationActivity a = location(b);
		MapView map = map(a, R.id.map);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		settle(() -> seek.getMax() == 2);
		List<Thread> movers = new CopyOnWriteArrayList<Thread>();
		// The listener records the thread of each camera change so the test can check them after
		// replay.
		map.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				movers.add(Thread.currentThread());
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
			}
		});
		long t0 = System.currentTimeMillis();
		touch(seek, 0, seek.getHeight() / 2f, 0, seek.getHeight() / 2f); // the first stop
		// The 1000 ms bound catches a seek that blocks the calling thread until the map has moved.
		assertTrue(System.currentTimeMillis() - t0 < 1000); // the screen answers at once
		settle(() -> shownOnMap(map, "学校") != null);

		ImageView play = (ImageView) a.findViewById(R.id.image_main_play);
		play.performClick();
		settle(() -> resId(play.getDrawable()) == R.drawable.icon_play);
		assertEquals("公园", text(map, R.id.snippet));
		// Without at least one recorded change, the thread check below would pass vacuously.
		assertFalse(movers.isEmpty());
		for (Thread t : movers)
			assertEquals(Looper.getMainLooper().getThread(), t);
	}

	/**
	 * Checks that reports described as NO stay in the trace and that replay shows a coordinate
	 * text for them instead.
	 */
	@Test
	public void locationTraceKeepsTheStopsWhoseAddressIsLookedUp() throws Exception {
		String sid = loggedIn("逆地理");
		int b = addBaby(sid, "小丽");
		String imei = bindShoe(sid, b);
		fix(imei, "08:00:00", 0, "学校", -1);
		fix(imei, "08:30:00", 1, "NO", -1);
		fix(imei, "09:00:00", 2, "NO", -1);
		fix(imei, "09:30:00", 3, "公园", 70);
		LocationActivity a = location(b);
		MapView map = map(a, R.id.map);
		List<PolylineOptions> lines = ReflectionHelpers.getField(map.getMap(), "polylines");
		// The polyline appears only after the history loads; idle then runs the remaining queued
		// work so the seek bar's maximum is final.
		settle(() -> !lines.isEmpty());
		idle();
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		// Four stops, including the two NO ones, give a maximum of 3.
		assertEquals(3, seek.getMax());
		List<LatLng> points = ReflectionHelpers.getField(lines.get(0), "points");
		assertEquals(4, points.size());
		for (int i = 0; i < 4; i++)
			assertEquals(30 + i * STEP, points.get(i).latitude, 1e-9);

		a.findViewById(R.id.image_main_play).performClick();
		// Replay labels the 09:00 stop (step 2, latitude 30.0027) with its coordinates to six
		// decimals followed by the nearby suffix.
		settle(() -> shownOnMap(map, "纬度 30.002700, 经度 120.000000" + s(R.string.Location_nearby)) != null);
		assertEquals("09:00:00", shownOnMap(map, "纬度 30.002700, 经度 120.000000" + s(R.string.Location_nearby)).getTitle());
	}

	/**
	 * Checks that after one child's replay has finished, replay for the next child starts again
	 * from that child's first stop.
	 */
	@Test
	public void locationReplaysTheNextChildAfterThePreviousPlayedToItsEnd() throws Exception {
		String sid = loggedIn("换孩子回放");
		int b = twoChildren(sid);
		LocationActivity a = location(b);
		MapView map = map(a, R.id.map);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		// 小明's three stops give a maximum of 2.
		settle(() -> seek.getMax() == 2);
		ImageView play = (ImageView) a.findViewById(R.id.image_main_play);
		play.performClick();
		settle(() -> resId(play.getDrawable()) == R.drawable.icon_play);

		a.toggle();
		ListView babies = (ListView) a.findViewById(R.id.lst_slidemenstepgauge);
		settle(() -> babies.getChildCount() == 2);
		babies.performItemClick(row(babies, 1), 1, 1);
		// Both conditions are needed: the snippet shows 小红's data arrived, and a maximum of 1
		// shows her two-stop trace replaced 小明's.
		settle(() -> "商场".equals(text(map, R.id.snippet)) && seek.getMax() == 1);
		play.performClick();
		// 幼儿园 is 小红's first stop, so replay starts from the beginning rather than continuing from
		// 小明's last position.
		settle(() -> shownOnMap(map, "幼儿园") != null);
		settle(() -> resId(play.getDrawable()) == R.drawable.icon_play);
		assertEquals("商场", text(map, R.id.snippet));
	}

	/**
	 * Checks that seeking on an empty trace puts no marker on the map.
	 */
	@Test
	public void locationSeekBarWithoutATraceTodayShowsNothing() throws Exception {
		String sid = loggedIn("无轨迹");
		int b = addBaby(sid, "小空");
		bindShoe(sid, b);
		LocationActivity a = location(b);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seek_progress);
		// A maximum of 0 marks that the empty history has been received, not just that the bar is
		// untouched.
		settle(() -> seek.getMax() == 0); // the empty history came
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f, seek.getWidth() / 2f, seek.getHeight() / 2f);
		idle();
		assertTrue(map(a, R.id.map).getMap().getMapScreenMarkers().isEmpty());
	}

	/**
	 * Checks that switching to safe mode changes both the app's mode and the locate button, and
	 * that low battery later blocks a switch back.
	 */
	@Test
	public void locationModeDropDownSwitchesToSafeModeThenLocatesBySms() throws Exception {
		String sid = loggedIn("模式");
		int b = addBaby(sid, "小刚");
		String imei = bindShoe(sid, b);
		fix(imei, "08:00:00", 0, "学校", 80);
		LocationActivity a = location(b);
		settle(() -> "学校".equals(text(map(a, R.id.map), R.id.snippet)));

		a.findViewById(R.id.titlephoto).performClick();
		ListView modes = (ListView) a.findViewById(R.id.lst_location);
		assertEquals(View.VISIBLE, modes.getVisibility());
		// Three modes are listed, with the check drawn on the first row, normal mode.
		settle(() -> modes.getChildCount() == 3
				&& resId(row(modes, 0).findViewById(R.id.image_mode_check).getBackground()) == R.drawable.choice_btn_mode_item);
		assertEquals("正常模式", text(row(modes, 0), R.id.tv_mode));
		assertEquals("安全模式", text(row(modes, 2), R.id.tv_mode));

		// The new 15% report makes the shoe's battery low before any switch is attempted.
		fix(imei, "08:10:00", 0, "学校", 15); // the battery runs low
		modes.performItemClick(row(modes, 2), 2, 2);
		confirm(s(R.string.Mode_switchto) + "安全" + s(R.string.Mode_mode));
		// 5 is the mode number for safe mode, the value the server still holds at the end.
		settle(() -> PositionShoeApplication.getSelectMode() == 5);
		assertEquals("已切换到安全模式", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, modes.getVisibility());

		// safe mode: locate texts the shoe, which has no number yet
		a.findViewById(R.id.image_main_location).performClick();
		// In safe mode, locating asks to send a text message, and with no shoe number stored it
		// opens the shoe-info screen with the baby id and IMEI.
		confirm(s(R.string.set_phone_locationprogressdialog));
		Intent next = started(a, ShoeInfoActivity.class);
		assertEquals("" + b, next.getStringExtra("babyid"));
		assertEquals(imei, next.getStringExtra("imei"));

		a.findViewById(R.id.titlephoto).performClick();
		settle(() -> modes.getChildCount() == 3
				&& resId(row(modes, 2).findViewById(R.id.image_mode_check).getBackground()) == R.drawable.choice_btn_mode_item);
		modes.performItemClick(row(modes, 0), 0, 0);
		// Accepting this dialog only dismisses it; the server check below shows the mode stayed at
		// 5.
		confirm(s(R.string.cant_modelistviewhelper)); // low battery blocks the switch
		assertEquals("5", post("getBabyShoeMode", "sessionid", sid, "babyid", "" + b)
				.getJSONObject("data").getJSONObject("shoeMode").getString("mode"));
	}

	/**
	 * Checks the slide menu's links, the unbound-baby prompt, the top-bar buttons and the two exit
	 * paths.
	 */
	@Test
	public void locationMenuOpensTheOtherScreensAndBackAsksFirst() throws Exception {
		String sid = loggedIn("菜单");
		int b = addBaby(sid, "大宝");
		fix(bindShoe(sid, b), "08:00:00", 0, "学校", 50);
		// A baby with no shoe, so choosing it prompts instead of switching the map.
		addBaby(sid, "二宝"); // no shoe
		LocationActivity a = location(b);
		ListView babies = (ListView) a.findViewById(R.id.lst_slidemenstepgauge);
		a.toggle();
		settle(() -> babies.getChildCount() == 2);
		assertEquals("大宝", text(row(babies, 0), R.id.name_slidemenstepgauge));
		assertEquals("二宝", text(row(babies, 1), R.id.name_slidemenstepgauge));
		babies.performItemClick(row(babies, 1), 1, 1);
		confirm(s(R.string.MainRightFragment_baby_unbounded));
		started(a, MybabyActivity.class);
		// Choosing the unbound baby leaves the chosen baby unchanged.
		assertEquals("" + b, app().getBabyid());

		click(a, a.findViewById(R.id.mybaby_slidemen), MybabyActivity.class);
		click(a, a.findViewById(R.id.slidemenstepgauge), StepCounterActivity.class);
		click(a, a.findViewById(R.id.slidemenuhistorymsg), HistoryActivity.class);
		click(a, a.findViewById(R.id.slidemenufamily), FamilyManagerActivity.class);
		click(a, a.findViewById(R.id.tv_right_set), SetupActivity.class);
		a.findViewById(R.id.onecall).performClick();
		// The one-call button starts a dial intent with this number.
		assertEquals("tel:10086", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.image_main_right).performClick();
		// The menu was left open by toggle, so this click closes it.
		assertFalse(a.getSlidingMenu().isMenuShowing());
		click(a, a.findViewById(R.id.image_main_step), StepCounterActivity.class);
		click(a, a.findViewById(R.id.image_main_history), HistoryActivity.class);

		// back asks first and keeps the screen
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both key actions are dispatched because the exit prompt is checked after the key-up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.Location_exit), shadowOf(ask).getMessage().toString());
		assertFalse(a.isFinishing());
		// The negative button keeps the screen open; only the menu's exit confirmation finishes
		// it.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(a.isFinishing());
		a.toggle();
		a.findViewById(R.id.exit).performClick();
		confirm(s(R.string.MainRightFragment_exit));
		assertTrue(a.isFinishing());
	}

	/**
	 * Checks each row's content for a bound and an unbound baby, each row button's target, and
	 * then unbinding and deleting both babies.
	 */
	@Test
	public void mybabyListsTheBabiesAndManagesThem() throws Exception {
		String sid = loggedIn("我的宝贝");
		int big = addBaby(sid, "大宝");
		String imei = bindShoe(sid, big);
		fix(imei, "08:00:00", 0, "学校", 70);
		int small = addBaby(sid, "二宝");
		MybabyActivity m = start(MybabyActivity.class, new Intent());
		ListView list = m.getListView();
		settle(() -> list.getChildCount() == 2);
		// Rows follow the order the babies were added: the bound one first.
		View bound = row(list, 0), loose = row(list, 1);
		assertEquals("大宝", text(bound, R.id.tv_name_mybaby));
		// A bound row shows the shoe's IMEI in the address field and the last reported battery.
		assertEquals(imei, text(bound, R.id.tv_adress_mybaby));
		assertEquals("70%", text(bound, R.id.tv_power_mybaby));
		assertNotNull(((ImageView) bound.findViewById(R.id.head_photo)).getDrawable());
		assertEquals(View.VISIBLE, bound.findViewById(R.id.binding_item).getVisibility());
		assertEquals(s(R.string.Mybaby_cancal_bind), text(bound, R.id.tv_unbind_mybaby));
		assertEquals(View.GONE, loose.findViewById(R.id.binding_item).getVisibility());
		assertEquals(View.VISIBLE, loose.findViewById(R.id.tv_bind_mybaby).getVisibility());
		assertEquals(s(R.string.Mybaby_delete), text(loose, R.id.tv_unbind_mybaby));

		// The add button carries no baby id, unlike the photo click below, which opens the same
		// screen for an existing baby.
		assertNull(click(m, m.findViewById(R.id.btn_add_mybaby), BabyAddActivity.class).getStringExtra("babyid"));
		assertEquals("" + big, click(m, bound.findViewById(R.id.head_photo), BabyAddActivity.class).getStringExtra("babyid"));
		assertEquals("" + small, click(m, loose.findViewById(R.id.tv_bind_mybaby), BindingShoeActivity.class).getStringExtra("babyid"));
		Intent phone = click(m, bound.findViewById(R.id.btn_phone), ShoeInfoActivity.class);
		assertEquals(imei, phone.getStringExtra("imei"));
		click(m, bound.findViewById(R.id.btn_famaily), FamilyManagerActivity.class);
		assertEquals("" + big, click(m, bound.findViewById(R.id.btn_mode), ModeActivity.class).getStringExtra("babyid"));

		bound.findViewById(R.id.tv_unbind_mybaby).performClick();
		confirm(s(R.string.Mybaby_confirm_bind));
		// After unbinding, the list reloads, so row 0 is read again rather than the stale view
		// held in bound.
		settle(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast())
				&& row(list, 0) != null && row(list, 0).findViewById(R.id.binding_item).getVisibility() == View.GONE);
		row(list, 1).findViewById(R.id.tv_unbind_mybaby).performClick();
		confirm(s(R.string.Mybaby_confirm_deletion));
		// Only the unbound baby was deleted, so one row remains.
		settle(() -> list.getChildCount() == 1);
		assertEquals(s(R.string.Mybaby_delete_babyinformation_success), ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.tv_unbind_mybaby).performClick(); // the last baby
		confirm(s(R.string.Mybaby_confirm_deletion));
		settle(() -> list.getChildCount() == 0);
		// respCode "1" is the reply once no baby is left.
		assertEquals("1", post("getBabyInfo", "sessionid", sid).getString("respCode"));
	}

	/**
	 * Checks that a bound shoe can be unbound, an unbound one deleted, and a new IMEI added
	 * unbound through the binding screen.
	 */
	@Test
	public void shoesManagerCancelsABindingDeletesAnUnboundShoeAndAdds() throws Exception {
		String sid = loggedIn("童鞋管理");
		String bound = bindShoe(sid, addBaby(sid, "小明"));
		String loose = newImei();
		// type 0 adds the IMEI to the user with no baby, giving the list its unbound second row.
		ok(post("managerDevice", "sessionid", sid, "imei", loose, "type", "0"));
		ActivityController<ShoesManagerActivity> manager = Robolectric.buildActivity(ShoesManagerActivity.class,
				new Intent(app(), ShoesManagerActivity.class)).setup();
		ShoesManagerActivity a = manager.get();
		ListView list = a.getListView();
		settle(() -> list.getChildCount() == 2);
		assertEquals("小明", text(row(list, 0), R.id.tv_username_shoes_manger));
		assertEquals(bound, text(row(list, 0), R.id.tv_imei_shoes_manger));
		assertEquals(s(R.string.ShoesManager_cancal_bind), text(row(list, 0), R.id.tv_bind_shoes_manager));
		assertEquals(loose, text(row(list, 1), R.id.tv_imei_shoes_manger));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_unbing_shoes_manager).getVisibility());
		// The unbound shoe has never reported, so its battery shows as unknown.
		assertEquals(s(R.string.ShoesManager_unknow), text(row(list, 1), R.id.tv_battery_shoes_manger));

		row(list, 0).findViewById(R.id.tv_bind_shoes_manager).performClick();
		confirm(s(R.string.ShoesManager_confirm_bind));
		// Captured right after confirming, so the test can check that this wait dialog is
		// dismissed once the reply arrives.
		Dialog wait = ShadowDialog.getLatestDialog();
		// After unbinding, the row's button is labelled delete, as for any unbound shoe.
		settle(() -> s(R.string.ShoesManager_delete).equals(text(row(list, 0), R.id.tv_bind_shoes_manager)));
		assertFalse(wait.isShowing());
		assertTrue(ShadowToast.showedToast(s(R.string.ShoesManager_unbundling_success)));

		row(list, 1).findViewById(R.id.tv_bind_shoes_manager).performClick();
		confirm(s(R.string.ShoesManager_confirm_deletion));
		settle(() -> list.getChildCount() == 1);
		assertEquals(s(R.string.ShoesManager_delete_shoeinformation_success), ShadowToast.getTextOfLatestToast());
		JSONArray left = post("getUserDevices", "sessionid", sid, "type", "0").getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals(bound, left.getJSONObject(0).getString("imei"));
		// The remaining shoe is the formerly bound one, now with no baby.
		assertTrue(left.getJSONObject(0).isNull("babyid"));

		// 添加童鞋: the IMEI typed on the binding screen is added to the user, unbound
		BindingShoeActivity binding = open(click(a, a.findViewById(R.id.btn_add_shoes_manager), BindingShoeActivity.class),
				BindingShoeActivity.class);
		String added = newImei();
		type(binding, R.id.et_sim, added);
		binding.findViewById(R.id.btn_bingding_binding_shoes).performClick();
		settle(binding::isFinishing);
		assertEquals(s(R.string.BindingShoe_add_success), ShadowToast.getTextOfLatestToast());
		// Cycling the lifecycle makes the list reload, so the new IMEI appears as an unbound
		// second row.
		manager.pause().stop().restart().start().resume(); // back on the list, which reloads
		settle(() -> list.getChildCount() == 2 && added.equals(text(row(list, 1), R.id.tv_imei_shoes_manger)));
		assertEquals(s(R.string.ShoesManager_delete), text(row(list, 1), R.id.tv_bind_shoes_manager));
	}

	/**
	 * Checks that with a network that is present but not connected, the screen shows an error and
	 * no wait dialog stays up.
	 */
	@Test
	public void shoesManagerDropsItsWaitDialogWhenNotConnected() throws Exception {
		String sid = loggedIn("离线");
		bindShoe(sid, addBaby(sid, "小明"));
		ShoesManagerActivity a = start(ShoesManagerActivity.class, new Intent());
		ListView list = a.getListView();
		settle(() -> list.getChildCount() == 1);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A CONNECTING network info is present but not connected, so a check for connectivity
		// alone, not just a non-null info, is needed to reject it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING)); // there, but not connected
		row(list, 0).findViewById(R.id.tv_bind_shoes_manager).performClick();
		confirm(s(R.string.ShoesManager_confirm_bind));
		assertEquals(s(R.string.ShoesManager_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Checks that after the activity is recreated, the menu still lists and marks the chosen baby
	 * and its links still work.
	 */
	@Test
	public void locationMenuWorksAgainAfterTheScreenIsRecreated() throws Exception {
		String sid = loggedIn("重建");
		int b = addBaby(sid, "小转");
		fix(bindShoe(sid, b), "08:00:00", 0, "学校", 50);
		app().setBabyid("" + b);
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
				new Intent(app(), LocationActivity.class)).setup();
		// Waiting for the baby's name ensures the first instance finished loading before it is
		// recreated.
		settle(() -> "小转".equals(text(c.get(), R.id.righttextview1)));
		c.recreate(); // as a rotation does
		// recreate replaces the instance, so views must be looked up on the new one.
		LocationActivity a = c.get();
		ListView babies = (ListView) a.findViewById(R.id.lst_slidemenstepgauge);
		a.toggle();
		settle(() -> babies.getChildCount() == 1 && "小转".equals(text(a, R.id.righttextview1)));
		assertEquals(R.drawable.choced, resId(row(babies, 0).findViewById(R.id.bind_slidemenstepgauge).getBackground()));
		click(a, a.findViewById(R.id.slidemenuhistorymsg), HistoryActivity.class);
	}

	/**
	 * Checks that the mode list shows exactly as many rows as the reply holds, here two instead of
	 * three.
	 */
	@Test
	public void locationModeDropDownShowsTheTwoModesAServerHas() throws Exception {
		String sid = loggedIn("两种模式");
		int b = addBaby(sid, "小双");
		// Requests are held by the latch so that only the injected reply reaches the screen.
		CountDownLatch held = holdRequests(); // the stand-in's own mode list stays away
		LocationActivity a = location(b);
		ModeListViewHelper helper = ReflectionHelpers.getField(a, "lsvHelper");
		// The reply is delivered straight to the helper's modeListHttp, which the screen keeps in
		// its lsvHelper field.
		reply(helper, "modeListHttp", "{\"respCode\":\"0\",\"respMsg\":\"查询成功\","
				+ "\"data\":[{\"modename\":\"正常\",\"mode\":1,\"wperiodtime\":10},{\"modename\":\"省电\",\"mode\":2,\"wperiodtime\":60}]}");
		a.findViewById(R.id.titlephoto).performClick();
		ListView modes = (ListView) a.findViewById(R.id.lst_location);
		settle(() -> modes.getChildCount() == 2);
		// The row shows the mode name with the 模式 suffix added.
		assertEquals("省电模式", text(row(modes, 1), R.id.tv_mode));
		release(held);
	}

	/**
	 * Checks that a babyid field holding the text "null" is treated as no baby.
	 */
	@Test
	public void shoesManagerListsAShoeWhoseBabyidIsTheTextNull() throws Exception {
		loggedIn("文字空");
		ShoesManagerActivity a = start(ShoesManagerActivity.class, new Intent());
		// The toast shows that the empty list has loaded, so the injected reply is not overwritten
		// by it.
		settle(() -> ShadowToast.showedToast(s(R.string.ShoesManager_nofamily_information))); // no shoe yet
		String imei = newImei();
		reply(a, "shoeListHttp", "{\"respCode\":\"0\",\"respMsg\":\"查询成功\","
				+ "\"data\":[{\"imei\":\"" + imei + "\",\"deviceSn\":\"1\",\"terminalType\":\"定位鞋\",\"mobile\":\"\",\"babyid\":\"null\"}]}");
		ListView list = a.getListView();
		settle(() -> list.getChildCount() == 1);
		assertEquals(imei, text(row(list, 0), R.id.tv_imei_shoes_manger));
		// With the text "null" as babyid, the row offers delete, as for an unbound shoe.
		assertEquals(s(R.string.ShoesManager_delete), text(row(list, 0), R.id.tv_bind_shoes_manager));
	}

	/**
	 * Checks that an empty reply to each request shows a failure toast and hides the wait dialog
	 * or progress view.
	 */
	@Test
	public void emptyRepliesDropTheSpinnersOfMybabyAndShoesManager() throws Exception {
		String sid = loggedIn("空回复");
		bindShoe(sid, addBaby(sid, "小明"));
		ActivityController<MybabyActivity> mc = Robolectric.buildActivity(MybabyActivity.class,
				new Intent(app(), MybabyActivity.class)).setup();
		MybabyActivity m = mc.get();
		ListView babies = m.getListView();
		settle(() -> babies.getChildCount() == 1);
		ActivityController<ShoesManagerActivity> sc = Robolectric.buildActivity(ShoesManagerActivity.class,
				new Intent(app(), ShoesManagerActivity.class)).setup();
		ShoesManagerActivity shoes = sc.get();
		ListView list = shoes.getListView();
		settle(() -> list.getChildCount() == 1);
		// Held from here on, so each reply below is the empty one the test injects.
		CountDownLatch held = holdRequests(); // the real replies stay away; each screen gets an empty one

		row(babies, 0).findViewById(R.id.tv_unbind_mybaby).performClick();
		confirm(s(R.string.Mybaby_confirm_bind));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// An empty body cannot be parsed as JSON, so the failure path must still dismiss the wait
		// dialog.
		reply(m, "unbHttp", "");
		assertEquals(s(R.string.Mybaby_unbund_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(wait.isShowing());
		mc.pause().stop().restart().start().resume(); // back on the list, which reloads
		// The reload shows the progress view until its reply arrives.
		assertEquals(View.VISIBLE, m.findViewById(R.id.showProgress).getVisibility());
		// The baby-info request lives in its own getBabyInfoListHttp object, so the reply is sent
		// to its infoHttp.
		reply(ReflectionHelpers.getField(m, "getBabyInfoListHttp"), "infoHttp", "");
		assertEquals(s(R.string.Mybaby_for_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, m.findViewById(R.id.showProgress).getVisibility());

		row(list, 0).findViewById(R.id.tv_bind_shoes_manager).performClick();
		confirm(s(R.string.ShoesManager_confirm_bind));
		wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		reply(shoes, "unbindHttp", "");
		// The shoe screen dismisses its wait dialog on the empty reply just as the baby screen
		// does.
		assertFalse(wait.isShowing());
		sc.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, shoes.findViewById(R.id.showProgress).getVisibility());
		reply(shoes, "shoeListHttp", "");
		assertEquals(s(R.string.ShoesManager_data_loadfailure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shoes.findViewById(R.id.showProgress).getVisibility());
		release(held);
	}

	static Point pixel(MapView m, LatLng p) {
		// Converts a coordinate to the map's screen pixel through its projection.
		return m.getMap().getProjection().toScreenLocation(p);
	}

	/** The fence's radius as its info window on the map shows it ("半径…M"). */
	static int shownRadius(MapView m) {
		String t = text(m, R.id.fence_title);
		// Strips the two leading characters and the trailing M: "半径150M" gives "150", so 150.
		return Integer.parseInt(t.substring(2, t.length() - 1));
	}

	static JSONObject onlyFence(String sid) throws Exception {
		JSONArray all = post("getSafeDiyCollect", "sessionid", sid).getJSONArray("data");
		// Asserts that there is exactly one fence, so the checks that follow read the one the test
		// created or changed.
		assertEquals(1, all.length());
		return all.getJSONObject(0);
	}

	/**
	 * Checks that the saved fence takes the dragged centre, the enlarged radius and the typed
	 * name, and that the screen closes with RESULT_OK.
	 */
	@Test
	public void addFenceSavesTheCentreDraggedToTheRadiusSetAndTheName() throws Exception {
		String sid = loggedIn("添加围栏");
		AddFenceActivity f = start(AddFenceActivity.class, new Intent());
		MapView map = map(f, R.id.map3);
		phoneAt(30.5, 114.3);
		// A non-empty address shows the map has moved to the phone's position and looked it up.
		settle(() -> text(f, R.id.addfence_tv_address).length() > 0); // the map went to the phone
		assertEquals(30.5, map.getMap().getCameraPosition().target.latitude, 1e-6);

		String before = text(f, R.id.addfence_tv_address);
		// Moving the finger from y 200 to y 300 drags the content down, bringing land to the north
		// into the centre.
		touch(map, 100, 200, 100, 300); // drag the map down: the centre moves north
		// The address changes once the new centre has been looked up, so the centre is read only
		// after that.
		settle(() -> !before.equals(text(f, R.id.addfence_tv_address)));
		LatLng centre = map.getMap().getCameraPosition().target;
		assertTrue(centre.latitude > 30.5);
		int shown = shownRadius(map);
		int w = f.getWindowManager().getDefaultDisplay().getWidth(), h = f.getWindowManager().getDefaultDisplay().getHeight();
		// Relies on the marker being drawn a fifth of the width right of centre and just below a
		// quarter of the height.
		tap(map, new Point(w / 2 + w / 5, h / 4 + 10)); // the "+" marker
		settle(() -> shownRadius(map) > shown);
		int radius = shownRadius(map);

		((EditText) f.findViewById(R.id.addfence_et_fencename)).setText("学校门口");
		f.findViewById(R.id.addfence_image_add_fence).performClick();
		settle(() -> s(R.string.AddFence_addfence_sessce).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		JSONObject fence = onlyFence(sid);
		assertEquals("学校门口", fence.getString("name"));
		// The saved radius equals what the info window showed, so the two are kept in step.
		assertEquals(radius, fence.getInt("radius"));
		assertEquals(centre.latitude, fence.getDouble("latitude"), 1e-9);
		assertEquals(centre.longitude, fence.getDouble("longitude"), 1e-9);
	}

	/**
	 * Checks that the fence passed in by extras is loaded, changed and saved under the same id,
	 * and that a save with no network keeps the screen open.
	 */
	@Test
	public void changeFenceUpdatesTheFenceItWasGiven() throws Exception {
		String sid = loggedIn("修改围栏");
		int id = ok(post("addSafeDiyCollect", "sessionid", sid, "name", "家", "radius", "150", "lag", "30.5",
				"log", "114.3")).getInt("data");
		ChangeFenceActivity f = start(ChangeFenceActivity.class, new Intent().putExtra("name", "家").putExtra("radius", 150)
				.putExtra("lag", 30.5).putExtra("log", 114.3).putExtra("id", id));
		MapView map = map(f, R.id.map4);
		assertEquals("家", text(f, R.id.changefence_et_fencename));
		assertEquals(114.3, map.getMap().getCameraPosition().target.longitude, 1e-6);
		settle(() -> text(f, R.id.changefence_tv_address).length() > 0);

		// Dragging from x 200 to x 100 moves the content left, so the centre moves east.
		touch(map, 200, 200, 100, 200); // drag left: the centre moves east
		LatLng centre = map.getMap().getCameraPosition().target;
		assertTrue(centre.longitude > 114.3);
		int shown = shownRadius(map);
		int w = f.getWindowManager().getDefaultDisplay().getWidth(), h = f.getWindowManager().getDefaultDisplay().getHeight();
		// The mirror position of the "+" marker, left of centre.
		tap(map, new Point(w / 2 - w / 5, h / 4 + 10)); // the "-" marker
		settle(() -> shownRadius(map) < shown);
		int radius = shownRadius(map);

		((EditText) f.findViewById(R.id.changefence_et_fencename)).setText("外婆家");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the save is refused and the screen stays open; the earlier
		// network info is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		f.findViewById(R.id.change_image_change_fence).performClick();
		assertFalse(f.isFinishing()); // not saved: the screen stays
		shadowOf(cm).setActiveNetworkInfo(online);
		f.findViewById(R.id.change_image_change_fence).performClick();
		settle(() -> s(R.string.ChangeFence_changefence_sessce).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		JSONObject fence = onlyFence(sid);
		// The same id shows that the fence was updated, not added a second time.
		assertEquals(id, fence.getInt("id"));
		assertEquals("外婆家", fence.getString("name"));
		assertEquals(radius, fence.getInt("radius"));
		assertEquals(centre.longitude, fence.getDouble("longitude"), 1e-9);
	}

	// ---- the add-fence screen ----

	@Test
	public void addFenceStaysOpenUntilTheFenceIsSaved() throws Exception {
		// A logged-in user, so the refusal below can only come from the missing network.
		loggedIn("围栏离线");
		AddFenceActivity f = start(AddFenceActivity.class, new Intent());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) f.findViewById(R.id.addfence_et_fencename)).setText("学校");
		f.findViewById(R.id.addfence_image_add_fence).performClick();
		// With no network the save is refused with an error toast, and the screen stays open for
		// another try.
		assertEquals(s(R.string.AddFence_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
	}

	/**
	 * Checks that the fence screen drops its network location request when it is destroyed.
	 */
	@Test
	public void addFenceStopsLocatingWhenClosed() throws Exception {
		loggedIn("围栏关闭");
		ActivityController<AddFenceActivity> c = Robolectric.buildActivity(AddFenceActivity.class,
				new Intent(app(), AddFenceActivity.class)).setup();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Exactly one request is registered, so destroying the screen must remove it completely.
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		c.pause().stop().destroy();
		// Empty after destroy means no request is left to deliver locations to a closed screen.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
