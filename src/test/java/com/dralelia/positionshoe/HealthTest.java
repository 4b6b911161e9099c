/*
 * Robolectric tests drive the step-counter tab (StepCounterActivity), the two calendar screens and
 * a few step helpers against a server that both the shoe and the user post to. Each test first
 * builds a logged-in user whose baby has a bound shoe through userWithShoe. It posts step slots or
 * positions the way the shoe would, then stores the baby id on the application before opening a
 * screen, because the screens read it when they start. Replies arrive off the main thread, so
 * assertions poll with waitFor or waitText, and private state such as timeline rows and the target
 * is read by reflection.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.MonthLineView;
import com.dralelia.positionshoe.util.ValueHelper;

import com.dralelia.positionshoe.activity.CalendarActivity;
import com.dralelia.positionshoe.activity.StepCalendarActivity;
import com.dralelia.positionshoe.activity.StepCounterActivity;
import com.dralelia.positionshoe.bean.CalendarView;
import com.dralelia.positionshoe.bean.SportDot;
import com.dralelia.positionshoe.util.MyDialog;
import com.dralelia.positionshoe.util.TypedValueAssit;
import com.dralelia.shoe.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Health tab: a day's steps and timeline, other days, target steps, the step calendar; then error paths. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest extends TestSupport {

	/**
	 * Both values are ISO yyyy-MM-dd strings from LocalDate.toString, which is the form the slot
	 * posts and the calendar results use; they are computed once, when the class loads.
	 */
	static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

	/**
	 * userWithShoe is the only method that sets these, so it must run before slot or any post that
	 * sends them; until then they are null.
	 */
	String session, babyid, imei;

	/** A logged-in user whose baby has a bound shoe; the baby is not chosen yet. */
	void userWithShoe() throws Exception {
		session = loggedIn("计步");
		int baby = addBaby(session, "小明");
		// The id is kept as a string because setBabyid and the post parameters both take strings.
		babyid = "" + baby;
		imei = bindShoe(session, baby);
	}

	/** The shoe sends one half-hour slot. */
	void slot(String date, String start, String end, int steps, String cal) throws Exception {
		// Asserting respCode "0" here makes a rejected slot fail the test at the post itself,
		// rather than later as a wrong total on screen.
		assertEquals("0", post("pedReceiver", "imei", imei, "date", date, "startTime", start, "endTime", end,
				"steps", "" + steps, "cal", cal).getString("respCode"));
	}

	/** Opens the main screen's health tab (Robolectric starts no tab activity, so it is started directly). */
	static ActivityController<StepCounterActivity> openTab() {
		// setup() takes the activity through create, start and resume, so the tab's first load is
		// already under way when this returns.
		return Robolectric.buildActivity(StepCounterActivity.class).setup();
	}

	static void waitText(Activity a, int id, String expected) {
		// expected goes first in equals so that a null text is treated as not yet matching instead
		// of throwing.
		waitFor(() -> expected.equals(text(a, id)));
	}

	static List<SportDot> rows(Activity a) {
		// sportDots is the list the timeline view draws from, so the parsed rows can be checked
		// without decoding pixels.
		return ReflectionHelpers.getField(a.findViewById(R.id.branch_view), "sportDots");
	}

	static int target(Activity a) {
		// The target changes only after server replies, so tests poll this field rather than
		// reading it once.
		return ReflectionHelpers.getField(a, "mMyTarget");
	}

	/** Opens the target dialog from the target text, types the entry and presses OK; waits for the reply. */
	static MyDialog enterTarget(Activity a, String entry) {
		a.findViewById(R.id.tv_target_step_counter).performClick();
		MyDialog d = (MyDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.dialog_edittext)).setText(entry);
		d.findViewById(R.id.dialog_button_ok).performClick();
		// The dialog is dismissed as soon as OK is pressed, before any reply has come back.
		assertTrue(!d.isShowing());
		// The request path shows a later dialog of its own. Waiting until the latest dialog is a
		// different one that is no longer showing means the reply has been handled.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && !ShadowDialog.getLatestDialog().isShowing());
		return d;
	}

	/** Waits for the month grid of a calendar screen's current page. */
	static GridView grid(FragmentActivity cal) {
		// Fragment tags follow the pager adapter form "android:switcher:<pager id>:<position>";
		// 120 is the page shown on open, with 119 and 121 built beside it (see
		// stepCalendarKeepsItsPagesWhenRecreated).
		View page = cal.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":120").getView();
		GridView grid = (GridView) page.findViewById(R.id.gridView_calendar);
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	/** Clicks a day of the shown month and returns the result the calendar screen closes with. */
	static Intent pickDay(FragmentActivity cal, int day) {
		GridView grid = grid(cal);
		// getStartPositon is the grid index of the month's 1st, so day d sits at start + d - 1;
		// for example, a start of 3 puts day 10 at position 12.
		int pos = ((CalendarView) grid.getAdapter()).getStartPositon() + day - 1;
		grid.performItemClick(null, pos, pos);
		// Picking a day must close the screen with RESULT_OK. The returned Intent carries the day
		// under "date".
		assertTrue(cal.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
		return shadowOf(cal).getResultIntent();
	}

	@Test
	public void tabShowsTodaysStepsCaloriesAndTimeline() throws Exception {
		userWithShoe();
		slot(TODAY, "8:00", "8:30", 120, "5.5");
		slot(TODAY, "9:30", "10:00", 700, "30.2");
		slot(TODAY, "8:30", "9:00", 300, "12.9");
		slot(TODAY, "8:30", "9:00", 450, "19.4"); // sent again: replaces the first
		app().setBabyid(babyid);
		StepCounterActivity a = openTab().get();
		assertEquals("今天", text(a, R.id.tv_date_step_counter));
		assertEquals(View.GONE, a.findViewById(R.id.step_after).getVisibility());
		// 120 + 450 + 700 = 1270: the 300 from the first 8:30 post is not counted once that slot
		// has been resent.
		waitText(a, R.id.tv_step_point_icon, "1270");
		assertEquals("54", text(a, R.id.tv_step_cal_icon)); // 5 + 30 + 19
		assertEquals(View.VISIBLE, a.findViewById(R.id.branch_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_nodata_step_counter).getVisibility());
		List<SportDot> rows = rows(a);
		// Three rows for four posts. Row 1 is the 8:30 slot although it was posted last, so rows
		// follow start time, not arrival order.
		assertEquals(3, rows.size());
		assertEquals("8:30 - 9:00", rows.get(1).getTime());
		assertEquals(450, rows.get(1).getSteps());
		assertEquals("9:30 - 10:00", rows.get(2).getTime());

		// the timeline is laid out under the totals, and drawn it grows to one row per slot plus its head row
		View branch = a.findViewById(R.id.branch_view);
		// idle runs pending main-looper work, so layout has finished before the height is read.
		idle();
		assertTrue(branch.getHeight() > 0);
		// Drawing into a bitmap is what makes the view grow to fit its rows; before that only the
		// laid-out height exists.
		branch.draw(new Canvas(Bitmap.createBitmap(branch.getWidth(), branch.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
		// Four 65 dp rows (three slots plus the head row), plus two 40 dp amounts, converted to
		// pixels with the test screen's density.
		assertEquals(TypedValueAssit.dip2px(a, 40 + 40 + 65 * 4), branch.getHeight());
	}

	@Test
	public void previousNextAndPickedDayLoadThatDay() throws Exception {
		userWithShoe();
		slot(TODAY, "7:00", "7:30", 100, "4");
		slot(YESTERDAY, "18:00", "18:30", 260, "11");
		// Day 3 on the 1st or 2nd, otherwise day 1. This keeps the picked day in the shown month
		// and different from both today and yesterday; on the 2nd, yesterday is the 1st.
		LocalDate picked = LocalDate.now().withDayOfMonth(LocalDate.now().getDayOfMonth() <= 2 ? 3 : 1);
		slot(picked.toString(), "12:00", "12:30", 333, "14");
		app().setBabyid(babyid);
		StepCounterActivity a = openTab().get();
		waitText(a, R.id.tv_step_point_icon, "100");

		a.findViewById(R.id.step_back).performClick(); // loads after DelayHelper's delay
		assertEquals("昨天", text(a, R.id.tv_date_step_counter));
		// The forward arrow appears only once the shown day is before today.
		assertEquals(View.VISIBLE, a.findViewById(R.id.step_after).getVisibility());
		waitText(a, R.id.tv_step_point_icon, "260");
		assertEquals("11", text(a, R.id.tv_step_cal_icon));

		a.findViewById(R.id.step_after).performClick();
		assertEquals("今天", text(a, R.id.tv_date_step_counter));
		assertEquals(View.GONE, a.findViewById(R.id.step_after).getVisibility());
		waitText(a, R.id.tv_step_point_icon, "100");

		// a day picked in the calendar
		a.findViewById(R.id.image_calendar).performClick();
		// Robolectric does not launch the calendar itself. The test builds it from the recorded
		// intent and hands its result back with receiveResult, which reaches onActivityResult.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
		Intent result = pickDay(cal, picked.getDayOfMonth());
		assertEquals(picked.toString(), result.getStringExtra("date"));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals(picked.toString(), text(a, R.id.tv_date_step_counter));
		waitText(a, R.id.tv_step_point_icon, "333");
		assertEquals("12:00 - 12:30", rows(a).get(0).getTime());
	}

	@Test
	public void targetStepsAreSetThroughTheDialog() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		StepCounterActivity a = openTab().get();
		// 10000 is the target the tab settles on for a baby whose target has never been set;
		// badTargetIsRefused relies on the same value.
		waitFor(() -> target(a) == 10000);
		MyDialog d = enterTarget(a, "8000");
		waitFor(() -> target(a) == 8000);
		// Reading the value back from the server shows the dialog saved it remotely, not only in
		// the field.
		JSONObject reply = post("getTargetStep", "sessionid", session, "babyid", babyid);
		assertEquals(8000, reply.getJSONObject("data").getInt("targetStep"));

		// the screen opened again reads it back and offers it in the dialog
		StepCounterActivity again = openTab().get();
		waitFor(() -> target(again) == 8000);
		again.findViewById(R.id.tv_target_step_counter).performClick();
		MyDialog shown = (MyDialog) ShadowDialog.getLatestDialog();
		// Each click builds a new dialog, prefilled with the current target.
		assertTrue(shown != d && shown.isShowing());
		assertEquals("8000", ((EditText) shown.findViewById(R.id.dialog_edittext)).getText().toString());
		shown.findViewById(R.id.dialog_button_cancel).performClick();
		assertTrue(!shown.isShowing());
	}

	@Test
	public void stepCalendarByExplicitIntentReturnsPickedDay() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		// Only a position is posted, no step slot, and it falls on the 1st, the one day the loop
		// below expects to be marked.
		assertEquals("0", post("locationReceiver", "imei", imei, "latitude", "22.54", "longitude", "114.05",
				"time", first + " 00:10:00").getString("respCode"));
		Intent intent = new Intent(app(), StepCalendarActivity.class);
		StepCalendarActivity cal = Robolectric.buildActivity(StepCalendarActivity.class, intent).setup().get();
		// btn_date shows yyyy-MM, the first seven characters of the ISO date.
		assertEquals(first.toString().substring(0, 7), text(cal, R.id.btn_date));
		GridView grid = grid(cal);
		CalendarView month = (CalendarView) grid.getAdapter();
		int green = cal.getResources().getColor(R.color.calendar_green);
		for (int day = 1; day <= 2; day++) { // the day with a trace is marked
			// getView builds the cell directly, so no scrolling is needed. Day 2 is checked to
			// show that the colour is not given to every day.
			View cell = month.getView(month.getStartPositon() + day - 1, null, grid);
			assertEquals(day == 1, ((TextView) cell.findViewById(R.id.tvtext)).getCurrentTextColor() == green);
		}
		assertEquals(first.toString(), pickDay(cal, 1).getStringExtra("date"));
	}

	@Test
	public void noDataShowsItsMessage() throws Exception {
		userWithShoe();
		slot(TODAY, "7:00", "7:30", 100, "4");
		app().setBabyid(babyid);
		ActivityController<StepCounterActivity> tab = openTab();
		StepCounterActivity a = tab.get();
		waitText(a, R.id.tv_step_point_icon, "100");
		app().setBabyid("" + addBaby(session, "小红")); // another baby chosen meanwhile: the tab reloads when it shows again
		// Pausing and resuming goes through onResume, where the tab notices the changed baby and
		// reloads.
		tab.pause().resume();
		// For today with no slots the tab shows this message. The one at the end is a different
		// message for a past day, so the text depends on whether the shown day is today.
		waitText(a, R.id.tv_nodata_step_counter, "鞋子没电了，请尽快充电哦!");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_nodata_step_counter).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.branch_view).getVisibility());
		assertEquals("0", text(a, R.id.tv_step_point_icon));
		a.findViewById(R.id.step_back).performClick();
		waitText(a, R.id.tv_nodata_step_counter, "暂无本日数据");
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tab's connectivity check fails before any request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		StepCounterActivity a = openTab().get();
		String error = app().getString(R.string.StepCounter_network_error);
		// This toast is shown during setup itself, so it is read without waiting.
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		a.findViewById(R.id.step_back).performClick(); // the delayed load reports on the main thread
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_target_step_counter).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edittext)).setText("5000");
		d.findViewById(R.id.dialog_button_ok).performClick();
		// The target OK path reports at once, without a delay, so the count is checked without
		// waitFor.
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badTargetIsRefused() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		StepCounterActivity a = openTab().get();
		waitFor(() -> target(a) == 10000);
		enterTarget(a, "");
		enterTarget(a, "abc");
		assertEquals(10000, target(a));
		JSONObject reply = post("getTargetStep", "sessionid", session, "babyid", babyid);
		assertEquals(10000, reply.getJSONObject("data").getInt("targetStep"));
	}

	// ---- the health helpers ----

	@Test
	public void emptyStepReplyTakesTheWaitDialogDown() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		// While the latch is held, requests block, so the wait dialog stays up and the real step
		// reply cannot arrive first.
		CountDownLatch held = holdRequests();
		StepCounterActivity a = openTab().get();
		idle();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// stepsHttp is the callback that receives the step reply; calling it directly with ""
		// stands in for an empty response body.
		HttpPostAsyn.HttpCallBack2 reply = ReflectionHelpers.getField(a, "stepsHttp");
		reply.callBack(""); // the server's answer was empty
		idle();
		assertFalse(wait.isShowing());
		// Releasing the latch lets the blocked requests finish, so they do not hang later tests.
		held.countDown();
	}

	/** The month a page of the calendar screen shows, or "" while it has none. */
	static String pageMonth(FragmentActivity cal, int page) {
		android.support.v4.app.Fragment f = cal.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		// Returns "" both before a page exists and after its view has been destroyed, for example
		// during recreate.
		return f == null || f.getView() == null ? "" : text(f.getView(), R.id.dateinfo_text);
	}

	@Test
	public void stepCalendarKeepsItsPagesWhenRecreated() throws Exception {
		userWithShoe();
		app().setBabyid(babyid);
		ActivityController<StepCalendarActivity> c = Robolectric.buildActivity(StepCalendarActivity.class,
				new Intent(app(), StepCalendarActivity.class)).setup();
		// The pager keeps one page on each side of the current one, so all three of 119, 120 and
		// 121 must have their month text.
		waitFor(() -> pageMonth(c.get(), 119).length() > 0 && pageMonth(c.get(), 120).length() > 0 && pageMonth(c.get(), 121).length() > 0);
		String lastMonth = pageMonth(c.get(), 119); // kept beside the month shown
		assertTrue(!lastMonth.equals(pageMonth(c.get(), 120)));
		c.recreate(); // a configuration change: the pages are made again from their saved state
		// Restored pages fill in their text after loading, so this is polled rather than read at
		// once.
		waitFor(() -> lastMonth.equals(pageMonth(c.get(), 119)));
	}

	@Test
	public void monthLineDrawsNoDataAndPutsDotsOnTheLinesOfTheirLabels() {
		MonthLineView line = new MonthLineView(app());
		// An empty list must draw without throwing.
		line.setDataList(new ArrayList<Integer>());
		line.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));

		ArrayList<Integer> data = new ArrayList<Integer>(Arrays.asList(2, 8, 4));
		line.setDataList(data);
		// Measuring and laying out at 600 by 400 fills the line geometry fields that are read
		// below.
		line.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		line.layout(0, 0, 600, 400);
		// getYText is private. For the values 2, 8 and 4 it gives four labels in steps of 2 up to
		// the maximum of 8.
		String[] labels = ReflectionHelpers.callInstanceMethod(line, "getYText", ClassParameter.from(List.class, data));
		assertEquals(Arrays.asList("2", "4", "6", "8"), Arrays.asList(labels)); // drawn from the bottom line up to the top line
		int top = ReflectionHelpers.getField(line, "topLineLength");
		// The bottom line sits above the bottom margin, text height and text descent, measured up
		// from the 400 px height.
		int bottom = 400 - (int) ReflectionHelpers.getField(line, "bottomTextTopMargin")
				- (int) ReflectionHelpers.getField(line, "bottomTextHeight") - (int) ReflectionHelpers.getField(line, "bottomTextDescent");
		// Five lines with four gaps: rows 0 to 3 carry the labels 8, 6, 4 and 2, and row 4 is the
		// bottom line. For example, with top 50 and bottom 330, grid is 70, so the dot for 4 (row
		// 2) belongs at y 190.
		int grid = (bottom - top) / 4;
		List<Object> dots = ReflectionHelpers.getField(line, "drawDotList");
		int[] rowOfLabel = { 3, 0, 2 }; // 2, 8 and 4 sit on the lines labelled with them
		// The 2 px tolerance allows for integer rounding of grid and targetY.
		for (int i = 0; i < 3; i++)
			assertEquals(top + rowOfLabel[i] * grid, (int) ReflectionHelpers.getField(dots.get(i), "targetY"), 2);
	}

	@Test
	public void aDateThatDoesNotParseIsNotBeforeToday() {
		// A string that does not parse gives false rather than throwing. The slash form does not
		// parse either, while the dashed past date gives true.
		assertFalse(ValueHelper.isBeforeToday(""));
		assertFalse(ValueHelper.isBeforeToday("2020/05/06"));
		assertTrue(ValueHelper.isBeforeToday("2020-05-06"));
	}
}
