/*
 * Robolectric tests drive HistoryActivity, the location tab, with MainActivity built first so the
 * tests can see the tab bar that history mode hides. Each test posts position reports as the shoe
 * would through fix, which places them north of (30, 120) in multiples of STEP so that at() can
 * find them again on the map. It then opens the tab with open() and polls with settle or showsPin,
 * because server replies and geocoding arrive later on the main looper. The child's info window is
 * read as views inside the MapView, while markers and drawing are read through Robolectric
 * shadows. Other tests cover the calendar, help, SMS-based accurate locating with its progress
 * dialog, and failing network or geocoding.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.dralelia.positionshoe.activity.BabyAddActivity;
import com.dralelia.positionshoe.activity.BindingShoeActivity;
import com.dralelia.positionshoe.activity.CalendarActivity;
import com.dralelia.positionshoe.activity.HelpActivity;
import com.dralelia.positionshoe.activity.HistoryActivity;
import com.dralelia.positionshoe.activity.LoginActivity;
import com.dralelia.positionshoe.activity.MainActivity;
import com.dralelia.positionshoe.activity.ShoeInfoActivity;
import com.dralelia.positionshoe.bean.CalendarView;
import com.dralelia.positionshoe.util.LocationProgressDialog;
import com.dralelia.shoe.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The location tab: today's trace, choosing the child, locate, history mode, map type, help, accurate locate. */
@RunWith(RobolectricTestRunner.class)
public class LocationTabTest extends TestSupport {

	/**
	 * An ISO date used as the prefix of report times in "yyyy-MM-dd HH:mm:ss" form.
	 */
	static final String TODAY = LocalDate.now().toString();
	static final double STEP = 0.00135; // about 150 m of latitude
	/**
	 * Kept so tests can check the main screen's tab bar, and so lifecycle steps can be replayed on
	 * the tab through controller.
	 */
	MainActivity main;
	ActivityController<HistoryActivity> controller;

	/** The shoe sends a fix north of (30, 120) by `steps` times STEP. */
	static void fix(String imei, String time, double steps, String desc, int battery) throws Exception {
		// A negative battery sends an empty electricQuantity, meaning the shoe gave no level. For
		// example, steps 2 gives latitude 30.0027, which is the coordinate shown in the first
		// test's pin.
		ok(post("locationReceiver", "imei", imei, "time", time, "latitude", "" + (30 + steps * STEP),
				"longitude", "120", "desc", desc, "electricQuantity", battery < 0 ? "" : "" + battery));
	}

	static LatLng at(double steps) {
		// Same formula as fix, so markers and map taps can be matched to the reports that were
		// posted.
		return new LatLng(30 + steps * STEP, 120);
	}

	HistoryActivity open() {
		// The main screen is built before the tab and kept in main; controller keeps the tab so
		// tests can pause, stop and recreate it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		return controller.get();
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.map2);
	}

	/** A text of the child's info window (a child view of the map), or null while none shows. */
	static String info(Activity a, int id) {
		// The info window's views are added under the MapView, so findViewById finds them only
		// while a window shows.
		View v = map(a).findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	static void showsPin(Activity a, String desc) {
		// settle polls until the pin's snippet equals desc; with a "NO" report the geocoder's text
		// is expected instead.
		settle(() -> desc.equals(info(a, R.id.snippet)));
	}

	static void tap(MapView m, LatLng p) {
		// The map's projection turns the position into screen pixels for the pixel-based tap.
		tap(m, m.getMap().getProjection().toScreenLocation(p));
	}

	/** What the view draws (the canvas keeps a record). */
	static ShadowCanvas drawn(View v) {
		// ShadowCanvas keeps a text record of the draw calls, which the helpers below search.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c);
	}

	static boolean satellite(MapView m) {
		// Searches the drawing record for one colour value written as a signed decimal int, the
		// way the record prints colours.
		return drawn(m).getDescription().contains(String.valueOf(0xFF3D5240));
	}

	static int drawable(ImageView v) {
		// getCreatedFromResId gives the resource id the drawable was built from, so it can be
		// compared with R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static int selectedSlot(Activity a) {
		// The strip holds one child per time slot. The selected child's index is returned, or -1
		// when none is selected.
		LinearLayout strip = (LinearLayout) a.findViewById(R.id.mRadioGroup_content);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i).isSelected())
				return i;
		return -1;
	}

	static void confirm(String message) {
		// Takes the most recent alert, requires its message to match, then presses OK so the flow
		// continues.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** The loaded month page of the calendar for ym, or null. */
	static GridView month(CalendarActivity cal, YearMonth ym) {
		ViewPager pager = (ViewPager) cal.findViewById(R.id.pager);
		// A page header starts with the year, the year string resource and a two-digit month. Only
		// pages the pager has built are its children, so null means the month is not loaded yet.
		String head = ym.getYear() + s(R.string.CalendarFragment_year) + String.format("%02d", ym.getMonthValue());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.dateinfo_text)).getText().toString().startsWith(head))
				return (GridView) page.findViewById(R.id.gridView_calendar);
		}
		return null;
	}

	static TextView day(GridView grid, int day) {
		CalendarView days = (CalendarView) grid.getAdapter();
		// Same mapping as in HealthTest: the month's 1st is at getStartPositon, so day d is at
		// start + d - 1.
		int position = days.getStartPositon() + day - 1;
		return (TextView) days.getView(position, null, grid);
	}

	/** The geocoding server failing every query (unreachable, say); the app's own GeocodeSearch is swapped for it. */
	static class FailingGeocoder extends GeocodeSearch {
		/**
		 * Whatever listener the app last passed to this object; getFromLocationAsyn reads it at
		 * the time of the call.
		 */
		OnGeocodeSearchListener listener;
		/**
		 * Counts queries that were answered with failure; only the main thread touches it.
		 */
		int failed;

		FailingGeocoder(HistoryActivity h) throws Exception {
			super(h);
			// The private field is replaced after construction, so later lookups by the tab go to
			// this object instead of its own.
			Field f = HistoryActivity.class.getDeclaredField("geocoderSearch");
			f.setAccessible(true);
			f.set(h, this);
		}

		@Override
		public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) {
			listener = l;
		}

		@Override
		public void getFromLocationAsyn(RegeocodeQuery query) {
			final OnGeocodeSearchListener l = listener;
			// Posting to the main looper makes the failure arrive later, the way a real reply
			// would, not inside the call.
			new Handler(Looper.getMainLooper()).post(() -> {
				failed++;
				// The query is answered with a null result and a non-success code.
				l.onRegeocodeSearched(null, 27);
			});
		}
	}

	@Test
	public void todaysTraceWithThePinAndBattery() throws Exception {
		String sid = loggedIn("轨迹");
		String imei = bindShoe(sid, addBaby(sid, "小明"));
		fix(imei, TODAY + " 08:00:00", 0, "学校", -1);
		fix(imei, TODAY + " 08:05:00", 0.08, "学校", -1); // 11 m away: the same stop
		fix(imei, TODAY + " 08:30:00", 1, "文化路", -1);
		fix(imei, TODAY + " 09:00:00", 2, "NO", 80); // no address: the geocoder gives one
		HistoryActivity h = open();
		// The "NO" report gets the geocoder's coordinate text: 30 + 2 × 0.00135 = 30.0027, printed
		// with six decimals.
		showsPin(h, "纬度 30.002700, 经度 120.000000");
		assertEquals("09:00", info(h, R.id.title));
		assertEquals("80%", info(h, R.id.tv_electric));
		// A level of 80 is shown with the power75 drawable.
		assertEquals(R.drawable.power75, drawable((ImageView) map(h).findViewById(R.id.iv_electric)));

		List<Double> stops = new ArrayList<Double>();
		Marker pin = null;
		for (Marker m : map(h).getMap().getMapScreenMarkers()) {
			// Stop markers carry no title; the child's pin is the one marker that does.
			if (m.getTitle() == null)
				stops.add(m.getPosition().latitude);
			else
				pin = m;
		}
		Collections.sort(stops);
		// The reports at 0 and 0.08 merge into one stop, so three stops remain, at 0, 1 and 2
		// steps.
		assertEquals("[" + at(0).latitude + ", " + at(1).latitude + ", " + at(2).latitude + "]", stops.toString()); // start, stop, end
		assertEquals(at(2).latitude, pin.getPosition().latitude, 0.0001);
		LinearLayout strip = (LinearLayout) h.findViewById(R.id.mRadioGroup_content);
		assertEquals(3, strip.getChildCount());
		// The first slot spans both merged reports, from 08:00 to 08:05.
		assertEquals("08:00-08:05", ((TextView) strip.getChildAt(0)).getText().toString());
		// The first path drawn is the trace line, drawn in this semi-transparent colour.
		assertEquals(Color.argb(200, 255, 105, 67), drawn(map(h)).getDrawnPathPaint(0).getColor()); // the trace line
	}

	@Test
	public void chooseTheChildAndKeepTheChoice() throws Exception {
		String mobile = newUser("两个宝贝");
		String sid = logIn(mobile);
		int first = addBaby(sid, "大宝");
		fix(bindShoe(sid, first), TODAY + " 08:00:00", 0, "大宝家", 50);
		int second = addBaby(sid, "二宝");
		fix(bindShoe(sid, second), TODAY + " 08:00:00", 5, "二宝家", 90);
		HistoryActivity h = open();
		showsPin(h, "大宝家");

		h.findViewById(R.id.titlephoto).performClick();
		ListView list = (ListView) h.findViewById(R.id.lst_history);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second baby. The change only takes effect after the confirmation below is
		// accepted.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		confirm(s(R.string.MainRightFragment_baby_change));
		showsPin(h, "二宝家");
		assertEquals("" + second, app().getBabyid());
		assertEquals(View.GONE, list.getVisibility());

		// another screen changed the baby list (as binding a shoe does): the list reloads, the choice stays
		PositionShoeApplication.isBabyListChange = true;
		// Stopping and restarting makes the tab read isBabyListChange again on its way back to
		// resumed.
		controller.pause().stop().restart().start().resume();
		settle(() -> info(h, R.id.snippet) == null); // the map is redrawn
		showsPin(h, "二宝家");
		assertEquals("" + second, app().getBabyid());

		// back twice saves it; logged in again, it comes back though the baby list is asked for before the user's name
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(h.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, mobile);
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.user_login_button).performClick();
		// The hold starts after the login click, so the requests that follow login stay blocked
		// while the tab is opened below.
		CountDownLatch getUser = holdRequests();
		// The login screen has finished once it starts its next activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		HistoryActivity again = open();
		getUser.countDown();
		showsPin(again, "二宝家");
		assertEquals("" + second, app().getBabyid());
	}

	@Test
	public void noBabyLeadsToAddBaby() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup(); // it clears the selected baby
		loggedIn("没有宝贝");
		HistoryActivity h = open();
		// With no baby the tab still reports that there is no data for today before it shows the
		// add-baby panel.
		assertTrue(ShadowToast.showedToast(s(R.string.ActivityHistory_today_nodate)));
		settle(() -> visibility(h, R.id.layout_nobandshose) == View.VISIBLE);
		assertEquals("还没有添加宝贝哦", text(h, R.id.tv_noshose));
		assertEquals(View.GONE, visibility(h, R.id.image_history_location));
		h.findViewById(R.id.image_his_band).performClick();
		// started asserts that the next started activity is of this class and returns its intent.
		started(h, BabyAddActivity.class);
	}

	@Test
	public void babyWithoutShoeLeadsToBinding() throws Exception {
		String sid = loggedIn("没有鞋");
		int b = addBaby(sid, "小虎");
		HistoryActivity h = open();
		settle(() -> visibility(h, R.id.layout_nobandshose) == View.VISIBLE);
		assertEquals("还没有给宝宝绑定鞋子哦", text(h, R.id.tv_noshose));
		assertEquals(View.GONE, visibility(h, R.id.image_history_switch));
		h.findViewById(R.id.image_his_band).performClick();
		// The binding screen receives the baby id as the int extra "byid".
		assertEquals(b, started(h, BindingShoeActivity.class).getIntExtra("byid", 0));
	}

	@Test
	public void locateAgainWithThrottleAndCache() throws Exception {
		String sid = loggedIn("定位");
		String imei = bindShoe(sid, addBaby(sid, "小北"));
		fix(imei, TODAY + " 08:00:00", 0, "北门", 60);
		HistoryActivity h = open();
		showsPin(h, "北门");

		fix(imei, TODAY + " 08:30:00", 2, "南门", 60);
		View locate = h.findViewById(R.id.image_history_location);
		locate.performClick();
		locate.performClick(); // within 5 s
		// The second click inside the 5 s window is refused with this toast, and the first click's
		// reload still goes through.
		assertEquals("休息一会儿吧，亲！", ShadowToast.getTextOfLatestToast());
		showsPin(h, "南门");

		// within a minute the app redraws what it has instead of asking again
		fix(imei, TODAY + " 09:00:00", 4, "西门", 60);
		// Advances the main looper 6 s, past the 5 s throttle, so the next click is accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		locate.performClick();
		// Within the minute the click redraws the cached data, which first clears the info window.
		assertEquals(null, info(h, R.id.snippet));
		showsPin(h, "南门");
		// Waits 3 s of real time. If a new request had gone out, the pin would by now show the
		// newer report instead of the cached one.
		long end = System.currentTimeMillis() + 3000;
		settle(() -> System.currentTimeMillis() > end);
		assertEquals("南门", info(h, R.id.snippet));
	}

	@Test
	public void historyModeCalendarStripPlaybackAndSeek() throws Exception {
		String sid = loggedIn("历史");
		String imei = bindShoe(sid, addBaby(sid, "小西"));
		fix(imei, TODAY + " 07:00:00", 8, "家", 60);
		// A day in last month, so the calendar has to page back once to reach it.
		LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(10);
		fix(imei, day + " 08:00:00", 0, "东门", 90);
		fix(imei, day + " 09:00:00", 1, "广场", 90);
		fix(imei, day + " 10:00:00", 2, "西门", 90);
		HistoryActivity h = open();
		showsPin(h, "家");

		h.findViewById(R.id.image_history_switch).performClick();
		// History mode hides the main screen's tab bar and shows the time-slot column.
		assertEquals(View.GONE, main.getTabHost().getTabWidget().getVisibility());
		assertEquals(View.VISIBLE, visibility(h, R.id.rl_column));
		assertEquals(TODAY, text(h, R.id.histotytitleview));
		assertEquals(View.VISIBLE, visibility(h, R.id.calendar2));

		// the calendar: last month, with its day of traces marked
		h.findViewById(R.id.histotytitleview).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(CalendarActivity.class.getName(), pick.intent.getComponent().getClassName());
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
		DateTimeFormatter ym = DateTimeFormatter.ofPattern("yyyy-MM");
		assertEquals(YearMonth.now().format(ym), text(cal, R.id.btn_date));
		// One click back reaches last month, where the test's reports fall.
		cal.findViewById(R.id.btn_previous).performClick();
		YearMonth last = YearMonth.from(day);
		assertEquals(last.format(ym), text(cal, R.id.btn_date));
		settle(() -> month(cal, last) != null);
		GridView grid = month(cal, last);
		int green = app().getResources().getColor(R.color.calendar_green);
		assertEquals(green, day(grid, 10).getCurrentTextColor());
		// Day 11 has no reports, so it must not share the marked colour.
		assertFalse(green == day(grid, 11).getCurrentTextColor());
		// Day 10 is at start + 9.
		grid.performItemClick(day(grid, 10), ((CalendarView) grid.getAdapter()).getStartPositon() + 9, 0);
		assertTrue(cal.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
		shadowOf(h).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cal).getResultIntent());

		// that day's trace and time-slot strip; no battery for a past day
		showsPin(h, "西门");
		assertEquals(day.toString(), text(h, R.id.histotytitleview));
		LinearLayout strip = (LinearLayout) h.findViewById(R.id.mRadioGroup_content);
		assertEquals(3, strip.getChildCount());
		// A past day shows no battery, so the battery layout is hidden.
		assertEquals(View.GONE, map(h).findViewById(R.id.layout_electric).getVisibility());
		tap(map(h), at(1));
		showsPin(h, "广场");
		strip.getChildAt(0).performClick();
		showsPin(h, "东门");
		assertEquals(0, selectedSlot(h));

		// play steps through the stops to the end
		ImageView play = (ImageView) h.findViewById(R.id.image_history_play);
		play.performClick();
		assertEquals(R.drawable.icon_pause, drawable(play));
		List<Integer> seen = new ArrayList<Integer>();
		// A slot is recorded only when it differs from the last one seen, until the icon returns
		// to play. [0, 1, 2] therefore means each stop was visited once, in order.
		settle(() -> {
			if (seen.isEmpty() || seen.get(seen.size() - 1) != selectedSlot(h))
				seen.add(selectedSlot(h));
			return drawable(play) == R.drawable.icon_play;
		});
		assertEquals("[0, 1, 2]", seen.toString());
		showsPin(h, "西门");
		// play again and pause at once: the pin stays
		play.performClick();
		// A second click pauses at once, before playback can move.
		play.performClick();
		assertEquals(R.drawable.icon_play, drawable(play));
		// Waits 2.5 s of real time to show that nothing advances after the pause.
		long end = System.currentTimeMillis() + 2500;
		settle(() -> System.currentTimeMillis() > end);
		assertEquals(2, selectedSlot(h));

		// the seek bar reaches every stop, the last included
		SeekBar seek = (SeekBar) h.findViewById(R.id.seek_progress);
		assertTrue(seek.getWidth() > 0);
		// Half the width reaches the middle of three stops; width - 1 reaches the last.
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
		showsPin(h, "广场");
		touch(seek, seek.getWidth() - 1, seek.getHeight() / 2f);
		showsPin(h, "西门");
		assertEquals(2, selectedSlot(h));

		// closing history mode returns to today
		h.findViewById(R.id.tv_history_close).performClick();
		assertEquals(View.VISIBLE, main.getTabHost().getTabWidget().getVisibility());
		assertEquals(View.GONE, visibility(h, R.id.rl_column));
		assertEquals(s(R.string.title_history_mainfragment), text(h, R.id.histotytitleview));
		// Closing history mode reloads today's trace and brings back today's battery level.
		showsPin(h, "家");
		assertEquals("60%", info(h, R.id.tv_electric));
	}

	@Test
	public void calendarPagesForwardIntoNextYear() throws Exception {
		String sid = loggedIn("日历");
		String imei = bindShoe(sid, addBaby(sid, "小年"));
		// withDayOfYear(10) is 10 January of next year.
		LocalDate jan = LocalDate.now().plusYears(1).withDayOfYear(10);
		fix(imei, jan + " 08:00:00", 0, "东门", 90); // the shoe's clock runs ahead
		HistoryActivity h = open();
		settle(() -> ShadowToast.showedToast(s(R.string.ActivityHistory_nodata)));
		h.findViewById(R.id.image_history_switch).performClick();
		h.findViewById(R.id.calendar2).performClick();
		Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
		ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class, pick).setup();
		CalendarActivity cal = c.get();
		// 13 - m clicks reach January of next year; for example, from October three clicks go
		// November, December, January.
		for (int m = LocalDate.now().getMonthValue(); m <= 12; m++)
			cal.findViewById(R.id.btn_next).performClick();
		YearMonth next = YearMonth.from(jan);
		assertEquals(next.getYear() + "-01", text(cal, R.id.btn_date));
		settle(() -> month(cal, next) != null);
		assertEquals(app().getResources().getColor(R.color.calendar_green), day(month(cal, next), 10).getCurrentTextColor());

		// the phone turns while a month is loading: the pages are built again where they were
		CountDownLatch loading = holdRequests();
		cal.findViewById(R.id.btn_previous).performClick();
		CalendarActivity again = c.recreate().get();
		loading.countDown();
		// Waiting until no dialog is showing also checks that the loading dialogs from before the
		// recreate do not stay up.
		settle(() -> month(again, next) != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(app().getResources().getColor(R.color.calendar_green), day(month(again, next), 10).getCurrentTextColor());
	}

	@Test
	public void mapTypeToggleAndMapTapHidesBabyList() throws Exception {
		String sid = loggedIn("地图");
		fix(bindShoe(sid, addBaby(sid, "小图")), TODAY + " 08:00:00", 0, "花园", 60);
		HistoryActivity h = open();
		showsPin(h, "花园");
		MapView m = map(h);
		assertFalse(satellite(m));
		h.findViewById(R.id.amap_mode).performClick();
		assertTrue(satellite(m));
		h.findViewById(R.id.amap_mode).performClick();
		assertFalse(satellite(m));

		h.findViewById(R.id.titlephoto).performClick();
		assertEquals(View.VISIBLE, visibility(h, R.id.lst_history));
		// A touch near the map's bottom-right corner, away from the pin, hides the baby list.
		touch(m, m.getWidth() - 10, m.getHeight() - 10);
		assertEquals(View.GONE, visibility(h, R.id.lst_history));
	}

	@Test
	public void helpShowsTheChildAndLastLocation() throws Exception {
		String sid = loggedIn("求助");
		fix(bindShoe(sid, addBaby(sid, "小芳")), TODAY + " 08:00:00", 0, "人民路88号", 60);
		HistoryActivity h = open();
		showsPin(h, "人民路88号");
		h.findViewById(R.id.tv_history_help).performClick();
		// The intent the tab started is used to build the help screen.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(h, HelpActivity.class)).setup().get();
		settle(() -> "小芳".equals(text(help, R.id.et_name_help)));
		assertEquals("人民路88号", text(help, R.id.et_adress_help));
		assertNotNull(((ImageView) help.findViewById(R.id.iv_head_help)).getDrawable());
	}

	@Test
	public void accurateLocateTextsTheShoeAndWaitsForANewerFix() throws Exception {
		String sid = loggedIn("精确定位");
		int b = addBaby(sid, "小安");
		String imei = bindShoe(sid, b);
		// Mode 5 is set on the server before opening the tab, so the tab reads it; the number set
		// next is where the SMS goes.
		ok(post("setShoeMode", "sessionid", sid, "babyid", "" + b, "mode", "5"));
		ok(post("setShoeMobile", "sessionid", sid, "imei", imei, "mobile", "13912345678", "babyid", "" + b));
		// A midnight report keeps the later "now" report strictly newer.
		fix(imei, TODAY + " 00:00:00", 0, "幼儿园", 70);
		// picking safe mode leaves this flag for the tip
		app().getSharedPreferences("sp_location", Context.MODE_PRIVATE).edit().putBoolean("sp_need_tip", true).commit();
		HistoryActivity h = open();
		settle(() -> "幼儿园".equals(info(h, R.id.snippet)) && PositionShoeApplication.getSelectMode() == 5);

		long free = System.currentTimeMillis() + 65000; // the app texts a shoe at most once a minute
		// canSendMessage allows one text per minute across tests, so the test waits up to 65 s for
		// it to allow another.
		while (!LocationProgressDialog.canSendMessage() && System.currentTimeMillis() < free)
			nap();
		// A long press starts accurate locating. The first alert is the tip left by the flag; the
		// second confirms the mode.
		h.findViewById(R.id.image_history_location).performLongClick();
		confirm(s(R.string.ActivityHistory_tips));
		confirm(s(R.string.ActivityHistory_select_mode));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		SmsManager sms = SmsManager.getDefault();
		settle(() -> shadowOf(sms).getLastSentTextMessageParams() != null);
		assertEquals("13912345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// This is the message body the app texts to the shoe's number.
		assertEquals("hhhhhhhhh", shadowOf(sms).getLastSentTextMessageParams().getText());

		// the radio reports the SMS sent; the shoe answers with a fix
		app().sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		settle(() -> ShadowToast.showedToast(s(R.string.send_successful_locationprogressdialog)));
		assertEquals(s(R.string.waiting_result_locationprogressdialog), shadowOf(progress).getMessage().toString());
		// Formatted the way the server stores times, so it can be compared with getLasttime.
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		fix(imei, now, 3, "到家了", 70);
		settle(() -> !progress.isShowing() && "到家了".equals(app().getDesc()));
		assertTrue(ShadowToast.showedToast(s(R.string.location_successful_locationprogressdialog)));
		assertEquals(now, app().getLasttime());
		showsPin(h, "到家了"); // without pressing 定位 again
		// Characters 11 to 16 of the timestamp are HH:mm.
		assertEquals(now.substring(11, 16), info(h, R.id.title));
		// the progress thread ends without saying that it failed
		long end = System.currentTimeMillis() + 2000;
		settle(() -> System.currentTimeMillis() > end);
		assertFalse(ShadowToast.showedToast(s(R.string.location_lose_locationprogressdialog)));
	}

	@Test
	public void stopTheAccurateLocateAfterTheReports() throws Exception {
		String sid = loggedIn("取消定位");
		int b = addBaby(sid, "小停");
		String imei = bindShoe(sid, b);
		ok(post("setShoeMode", "sessionid", sid, "babyid", "" + b, "mode", "5"));
		ok(post("setShoeMobile", "sessionid", sid, "imei", imei, "mobile", "13912345679", "babyid", "" + b));
		fix(imei, TODAY + " 00:00:00", 0, "公园", 70);
		HistoryActivity h = open();
		settle(() -> "公园".equals(info(h, R.id.snippet)) && PositionShoeApplication.getSelectMode() == 5);
		long free = System.currentTimeMillis() + 65000; // the app texts a shoe at most once a minute
		while (!LocationProgressDialog.canSendMessage() && System.currentTimeMillis() < free)
			nap();
		h.findViewById(R.id.image_history_location).performLongClick();
		confirm(s(R.string.ActivityHistory_select_mode));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		SmsManager sms = SmsManager.getDefault();
		settle(() -> shadowOf(sms).getLastSentTextMessageParams() != null);

		// the radio reports the SMS sent, then delivered; each report's receiver goes once it has heard it
		app().sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		app().sendOrderedBroadcast(new Intent("DELIVERED_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		settle(() -> ShadowToast.showedToast(s(R.string.receive_successful_locationprogressdialog)));
		assertTrue(ShadowToast.showedToast(s(R.string.send_successful_locationprogressdialog)));
		// Once each report has been heard, its receiver is unregistered.
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("SENT_SMS_ACTION")));
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("DELIVERED_SMS_ACTION")));

		// the user stops waiting: the progress thread says that locating failed
		press(progress, ProgressDialog.BUTTON_NEGATIVE);
		assertFalse(progress.isShowing());
		settle(() -> ShadowToast.showedToast(s(R.string.location_lose_locationprogressdialog)));
	}

	@Test
	public void accurateLocateWithoutNumberOpensShoeInfo() throws Exception {
		String sid = loggedIn("没有号码");
		int b = addBaby(sid, "小宁");
		String imei = bindShoe(sid, b);
		// No shoe number is set in this test, so accurate locate asks for one instead of texting.
		ok(post("setShoeMode", "sessionid", sid, "babyid", "" + b, "mode", "5"));
		fix(imei, TODAY + " 00:00:00", 0, "操场", 70);
		HistoryActivity h = open();
		settle(() -> "操场".equals(info(h, R.id.snippet)) && PositionShoeApplication.getSelectMode() == 5);
		h.findViewById(R.id.image_history_location).performLongClick();
		confirm(s(R.string.ActivityHistory_select_mode));
		// The prompt comes only after a reply, so the test waits for it before confirming.
		settle(() -> s(R.string.set_phone_locationprogressdialog)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		confirm(s(R.string.set_phone_locationprogressdialog));
		Intent next = started(h, ShoeInfoActivity.class);
		// ShoeInfoActivity takes the baby id as a string extra "babyid", unlike the int "byid"
		// given to the binding screen.
		assertEquals("" + b, next.getStringExtra("babyid"));
		ShoeInfoActivity info = Robolectric.buildActivity(ShoeInfoActivity.class, next).setup().get();
		assertEquals(imei, text(info, R.id.tv_imei_shoeinfo));
	}

	@Test
	public void noFixTodayLocatesThePhone() throws Exception {
		String sid = loggedIn("今天没有");
		// Yesterday's only report has desc "NO", so it has to be geocoded before the tab can name
		// it.
		fix(bindShoe(sid, addBaby(sid, "小昨")), LocalDate.now().minusDays(1) + " 20:00:00", 0, "NO", 50);
		HistoryActivity h = open();
		// "no data today" when the geocoder has named yesterday's last place, then "no data today" and "no data"
		settle(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast(s(R.string.ActivityHistory_nodata)));
		assertTrue(ShadowToast.showedToast(s(R.string.ActivityHistory_today_nodate)));

		// the map turns to the phone's own position
		phoneAt(22.5, 114.05);
		assertEquals(22.5, map(h).getMap().getCameraPosition().target.latitude, 1e-6);

		// Resetting the toasts makes the next latest toast come from the switch click.
		ShadowToast.reset();
		h.findViewById(R.id.image_history_switch).performClick();
		assertEquals(s(R.string.ActivityHistory_today_nodate), ShadowToast.getTextOfLatestToast());
		// With no data, play answers with the no-data toast.
		h.findViewById(R.id.image_history_play).performClick();
		assertEquals(s(R.string.ActivityHistory_nodata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedGeocodingStillShowsThePhoneAndTheTrace() throws Exception {
		String sid = loggedIn("没有地址");
		String imei = bindShoe(sid, addBaby(sid, "小址"));
		fix(imei, LocalDate.now().minusDays(1) + " 20:00:00", 0, "NO", 50);
		// Holding replies lets the failing geocoder be put in place before the tab sends any
		// geocoding query.
		CountDownLatch replies = holdRequests();
		HistoryActivity h = open();
		FailingGeocoder geocoder = new FailingGeocoder(h);
		replies.countDown();
		// the last place (yesterday's) gets no address: the map still turns to the phone's own position
		settle(() -> geocoder.failed == 1 && ShadowToast.showedToast(s(R.string.ActivityHistory_nodata)));
		phoneAt(22.5, 114.05);
		assertEquals(22.5, map(h).getMap().getCameraPosition().target.latitude, 1e-6);

		// today's stop without an address gets none either: the trace, its stops and time tabs still show
		fix(imei, TODAY + " 08:00:00", 0, "东门", 60);
		fix(imei, TODAY + " 09:00:00", 1, "NO", 60);
		fix(imei, TODAY + " 10:00:00", 2, "西门", 60);
		// Locate reloads today's three reports. The count reaches 2 because only today's "NO" stop
		// needs a query.
		h.findViewById(R.id.image_history_location).performClick();
		LinearLayout strip = (LinearLayout) h.findViewById(R.id.mRadioGroup_content);
		settle(() -> strip.getChildCount() == 3);
		showsPin(h, "西门");
		assertEquals(2, geocoder.failed);

		// in history mode a tap on a time tab answers at once, and the seek bar, not played yet, reaches the stops
		h.findViewById(R.id.image_history_switch).performClick();
		long tap = System.currentTimeMillis();
		strip.getChildAt(0).performClick();
		// Tapping a time tab in history mode must answer within a second of real time.
		assertTrue(System.currentTimeMillis() - tap < 1000);
		assertEquals(0, selectedSlot(h));
		SeekBar seek = (SeekBar) h.findViewById(R.id.seek_progress);
		settle(() -> seek.getWidth() > 0);
		touch(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
		// Half the seek bar's width reaches the middle stop even before any playback.
		assertEquals(1, selectedSlot(h));
	}

	@Test
	public void noNetwork() throws Exception {
		String sid = loggedIn("没有网络");
		fix(bindShoe(sid, addBaby(sid, "小网")), TODAY + " 08:00:00", 0, "书店", 50);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tab stops before requesting data, so no pin is shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		HistoryActivity h = open();
		settle(() -> ShadowToast.showedToast(s(R.string.ActivityHistory_network_error)));
		assertEquals(null, info(h, R.id.snippet));
		assertFalse(h.mProgressDialog.isShowing()); // the loading dialog does not hold the screen
		h.findViewById(R.id.image_history_switch).performClick();
		h.findViewById(R.id.calendar2).performClick();
		Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
		// The calendar screen makes its own network check and reports with its own message.
		Robolectric.buildActivity(CalendarActivity.class, pick).setup();
		settle(() -> ShadowToast.showedToast(s(R.string.CalendarFragment_network_error)));

		// a network still connecting: the calendar says so, and its loading dialogs do not hold the screen
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		ShadowToast.reset();
		Robolectric.buildActivity(CalendarActivity.class, pick).setup();
		settle(() -> ShadowToast.showedToast(s(R.string.CalendarFragment_network_error)));
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}
}
