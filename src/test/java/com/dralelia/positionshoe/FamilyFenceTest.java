/*
 * Drives the family manager, add-member, fence list and fence map screens under Robolectric,
 * opening most of them from the personal centre tab. Results are compared with what the backend
 * reports through post calls. The shared helpers lay lists out to count their rows, send
 * MotionEvents for taps and seek bar drags, and read the map camera. One of them checks the fence
 * circle drawn by the map against its projection. Error tests replace the ConnectivityManager's
 * active network with none or a connecting one, and some hold requests or feed empty replies to
 * make answers fail or arrive late. The last test uses the local fence database directly.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dralelia.positionshoe.activity.AddFamilyActivity;
import com.dralelia.positionshoe.activity.FamilyManagerActivity;
import com.dralelia.positionshoe.activity.FenceActivity;
import com.dralelia.positionshoe.activity.GeoFenceActivity;
import com.dralelia.positionshoe.activity.PersonalCenterActivity;
import com.dralelia.positionshoe.db.Constants;
import com.dralelia.positionshoe.db.DBUtils;
import com.dralelia.shoe.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Family members and fences: the family manager, adding a member, the fence list, adding and editing a fence. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFenceTest extends TestSupport {

	/** Waits until a toast with this text has been shown. */
	static void waitToast(String text) {
		// showedToast looks at every toast shown so far, not only the latest, so a later toast
		// does not hide this one.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Opens an entry of the my tab and returns the screen it starts. */
	static <T extends Activity> ActivityController<T> fromMyTab(int entry, Class<T> cls) {
		// A new personal centre screen is built on each call, and the clicked entry's started
		// intent is used to build the target screen.
		PersonalCenterActivity my = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		my.findViewById(entry).performClick();
		// setup runs the screen up to resumed, and the controller is returned so tests can replay
		// leaving and returning later.
		return Robolectric.buildActivity(cls, started(my, cls)).setup();
	}

	static String dialogAfter(View v) {
		AlertDialog d = asks(v);
		// Unlike the account tests' version, the dialog is closed with its positive button before
		// the message is read.
		press(d, AlertDialog.BUTTON_POSITIVE);
		return shadowOf(d).getMessage().toString();
	}

	/** Lays the list out and returns the number of rows it shows. */
	static int rows(ListView list) {
		// A ListView creates row views only during layout. An exact 320x2000 size lets the short
		// lists here fit, so the child count equals the rows shown.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 2000);
		return list.getChildCount();
	}

	static void waitRows(ListView list, int n) {
		// Relays the list out on every poll, so rows added by a late adapter update are counted.
		waitFor(() -> list.getAdapter() != null && rows(list) == n);
	}

	// ---- family ----

	@Test
	public void familyListShowsMembersAndDeletesOnlyAfterConfirm() throws Exception {
		String member = newUser("外婆");
		String owner = newUser("小明妈妈");
		String session = logIn(owner);
		// The family link is created on the backend before the screen opens, by fetching the
		// member's SMS code and calling addFamily with it.
		String code = post("getSmsCode", "mobile", member).getString("data");
		assertEquals("0", post("addFamily", "sessionid", session, "mobile", member, "smscode", code, "name", "外婆").getString("respCode"));

		FamilyManagerActivity family = fromMyTab(R.id.family_manager, FamilyManagerActivity.class).get();
		assertEquals("小明妈妈", text(family, R.id.tv_username_family));
		assertEquals(s(R.string.phone_family_item) + owner, text(family, R.id.tv_phone_family));
		ListView list = family.findViewById(R.id.lst_family_manager);
		waitRows(list, 1);
		View row = list.getChildAt(0);
		// A row shows the member's name followed, in brackets, by the relation label and the given
		// call name.
		assertEquals("外婆(" + s(R.string.FamilyManager_babys_family_information) + "外婆)", text(row, R.id.tv_callyou));
		assertEquals(s(R.string.FamilyManager_contact_information) + member, text(row, R.id.tv_phone));

		// cancel keeps the member; the list reloads as it was
		Object before = list.getAdapter();
		AlertDialog ask = asks(row.findViewById(R.id.tv_del_family));
		assertEquals(s(R.string.FamilyManager_confirm_deletion), shadowOf(ask).getMessage().toString());
		// The row is still in the adapter while the confirm dialog is open.
		assertEquals(1, list.getAdapter().getCount());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> list.getAdapter() != before);
		waitRows(list, 1);
		assertEquals(1, post("getFamily", "sessionid", session).getJSONArray("data").length());

		press(asks(list.getChildAt(0).findViewById(R.id.tv_del_family)), AlertDialog.BUTTON_POSITIVE);
		waitToast(s(R.string.FamilyManager_delete_familyinformation_successfully));
		waitToast(s(R.string.FamilyManager_nofamily_information)); // the reload finds nobody
		waitRows(list, 0);
		// With no members left, the backend returns data as an empty string rather than an array.
		assertEquals("", post("getFamily", "sessionid", session).getString("data"));
	}

	@Test
	public void addMemberWithSmsCodeAndCallName() throws Exception {
		String member = newUser("爷爷");
		String owner = newUser("小红爸爸");
		String session = logIn(owner);
		ActivityController<FamilyManagerActivity> familyController = fromMyTab(R.id.family_manager, FamilyManagerActivity.class);
		FamilyManagerActivity family = familyController.get();
		waitToast(s(R.string.FamilyManager_nofamily_information));
		// Once the empty list has been reported, the spinner is hidden.
		assertEquals(View.GONE, family.findViewById(R.id.showProgress).getVisibility());
		family.findViewById(R.id.btn_add_family).performClick();
		AddFamilyActivity add = opened(family, AddFamilyActivity.class);
		View submit = add.findViewById(R.id.btn_add_family);

		// empty fields are reported, one at a time
		assertEquals(s(R.string.AddFamily_phone_empty), dialogAfter(submit));
		// The request-code button also refuses an empty phone number.
		assertEquals(s(R.string.AddFamily_phone_empty), dialogAfter(add.findViewById(R.id.yanzheng)));
		type(add, R.id.mobile_num, member);
		TextView getCode = add.findViewById(R.id.yanzheng);
		getCode.performClick();
		waitFor(() -> app().getSmscode() != null);
		String code = app().getSmscode();
		assertFalse(getCode.isEnabled()); // 60 s countdown
		// The countdown label starts at 60 followed by the seconds suffix.
		assertEquals("60" + s(R.string.second_register), getCode.getText().toString());
		assertEquals(s(R.string.AddFamily_verificationcode_empty), dialogAfter(submit));
		// "222222" is typed only when the real code is "111111", so the typed code is always
		// wrong.
		type(add, R.id.yanzhengma, code.equals("111111") ? "222222" : "111111");
		assertEquals(s(R.string.AddFamily_appellation_empty), dialogAfter(submit));

		// the relation from the call name dialog
		add.findViewById(R.id.callname).performClick();
		Dialog callName = ShadowDialog.getLatestDialog();
		// Choosing an entry and confirming closes the dialog and writes that relation into the
		// call name field.
		callName.findViewById(R.id.grefa_callname_dialog).performClick();
		callName.findViewById(R.id.confirm_callname).performClick();
		assertFalse(callName.isShowing());
		assertEquals(s(R.string.grefather_callnamedialog), text(add, R.id.callname));

		// a wrong code is refused by the server, whose message is shown
		submit.performClick();
		waitToast("验证码错误");
		assertFalse(add.isFinishing());
		type(add, R.id.yanzhengma, code);
		submit.performClick();
		waitToast("添加成功");
		assertTrue(add.isFinishing());

		// the countdown ends after 60 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals(s(R.string.tips_register), getCode.getText().toString());

		// back on the family screen, the list shows the new member
		familyController.pause().stop().restart().resume();
		ListView list = family.findViewById(R.id.lst_family_manager);
		waitRows(list, 1);
		assertEquals("爷爷(" + s(R.string.FamilyManager_babys_family_information) + s(R.string.grefather_callnamedialog) + ")",
				text(list.getChildAt(0), R.id.tv_callyou));
		JSONObject link = post("getFamily", "sessionid", session).getJSONArray("data").getJSONObject(0);
		assertEquals(member, link.getString("mobile"));
	}

	@Test
	public void familyScreenWithoutARequestOrReplyDropsItsSpinnersAndKeepsTheListWhole() throws Exception {
		String member = newUser("外公");
		String session = logIn(newUser("小兰妈妈"));
		String code = post("getSmsCode", "mobile", member).getString("data");
		assertEquals("0", post("addFamily", "sessionid", session, "mobile", member, "smscode", code, "name", "外公").getString("respCode"));

		// the list's first reply is empty; the real one comes after
		CountDownLatch first = holdRequests();
		ActivityController<FamilyManagerActivity> controller = fromMyTab(R.id.family_manager, FamilyManagerActivity.class);
		FamilyManagerActivity family = controller.get();
		// The spinner shows while the first list request is unanswered.
		assertEquals(View.VISIBLE, family.findViewById(R.id.showProgress).getVisibility());
		reply(family, "familyListHttp", "");
		// An empty reply gives the failure toast and hides the spinner.
		assertEquals(s(R.string.FamilyManager_for_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, family.findViewById(R.id.showProgress).getVisibility());
		// Lets the held list request go on, and its reply then fills the list with the member.
		first.countDown();
		ListView list = family.findViewById(R.id.lst_family_manager);
		waitRows(list, 1);

		// the network is there but not connected when the delete is confirmed
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the connected network can be restored further down.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		press(asks(list.getChildAt(0).findViewById(R.id.tv_del_family)), AlertDialog.BUTTON_POSITIVE);
		assertEquals(s(R.string.FamilyManager_network_error), ShadowToast.getTextOfLatestToast());
		// The rows laid out still match the adapter, so the list is not left partly emptied.
		assertEquals(list.getAdapter().getCount(), rows(list));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The member is still linked on the backend because the delete never went out.
		assertEquals(1, post("getFamily", "sessionid", session).getJSONArray("data").length());

		// connected again, back on the list; a confirmed delete gets an empty reply
		shadowOf(cm).setActiveNetworkInfo(connected);
		// This round trip includes start(), unlike the earlier ones.
		controller.pause().stop().restart().start().resume();
		waitRows(list, 1);
		CountDownLatch held = holdRequests();
		press(asks(list.getChildAt(0).findViewById(R.id.tv_del_family)), AlertDialog.BUTTON_POSITIVE);
		// The latest dialog is the one shown while the held delete waits for its reply.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		reply(family, "deleteFamilyHttp", "");
		// An empty reply to the delete gives the delete-failed toast and closes the waiting
		// dialog.
		assertEquals(s(R.string.FamilyManager_delete_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(wait.isShowing());
		release(held);
	}

	// ---- fences ----

	static JSONArray fences(String session) throws Exception {
		return post("getSafeDiyCollect", "sessionid", session).getJSONArray("data");
	}

	static void addFence(String session, String name, int radius) throws Exception {
		// Every fence gets the same fixed centre and differs only in name and radius.
		assertEquals("0", post("addSafeDiyCollect", "sessionid", session, "name", name, "radius", "" + radius,
				"lag", "31.2304", "log", "121.4737").getString("respCode"));
	}

	@Test
	public void fenceListShowsFencesAndDeletesAfterConfirm() throws Exception {
		String session = loggedIn("围栏用户");
		addFence(session, "学校", 300);
		addFence(session, "公园", 500);
		addFence(session, "家", 800);
		FenceActivity fence = fromMyTab(R.id.fence, FenceActivity.class).get();
		ListView list = fence.findViewById(R.id.list_fence);
		waitRows(list, 3);
		// Rows follow the order the fences were added, so index 1 is the second one.
		assertEquals("公园", text(list.getChildAt(1), R.id.tv_fence_name));
		assertEquals("500", text(list.getChildAt(1), R.id.tv_fence_r));

		AlertDialog ask = asks(list.getChildAt(0).findViewById(R.id.tv_delect_fence));
		assertEquals(s(R.string.Fence_delect_fence), shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		// Cancelling leaves all three fences on the backend.
		assertEquals(3, fences(session).length());

		// two deletes confirmed one after the other, both before any reply, each remove their own fence
		AlertDialog first = asks(list.getChildAt(0).findViewById(R.id.tv_delect_fence));
		AlertDialog second = asks(list.getChildAt(1).findViewById(R.id.tv_delect_fence));
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the third fence remains, both on screen and on the backend.
		waitFor(() -> rows(list) == 1 && "家".equals(text(list.getChildAt(0), R.id.tv_fence_name)));
		assertTrue(ShadowToast.showedToast(s(R.string.Fence_dele_fence_sessce)));
		assertEquals("家", fences(session).getJSONObject(0).getString("name"));
		assertEquals(1, fences(session).length());
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys pressed.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// dispatchTouchEvent passes the event through the view's listeners and onTouchEvent as a
		// real touch would; recycle returns it to the pool.
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Drags the seek bar's thumb to the given progress, as a finger would. */
	static int slide(SeekBar bar, int progress) {
		// Track position for the progress: left padding plus the same fraction of the padded
		// track. With width 500, paddings of 20, max 600 and progress 100, x = 20 + 460 * 100 /
		// 600 ≈ 96.7.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		idle();
		// The bar's own progress is returned because mapping a touch back to progress can round
		// away from the request.
		return bar.getProgress();
	}

	static LatLng camera(MapView map) {
		return map.getMap().getCameraPosition().target;
	}

	static void assertAt(LatLng expected, LatLng actual) {
		// Positions are compared within 1e-6 degrees.
		assertEquals(expected.latitude, actual.latitude, 1e-6);
		assertEquals(expected.longitude, actual.longitude, 1e-6);
	}

	/** The map draws the fence circle at its centre with its radius. */
	static void assertCircle(MapView map, LatLng centre, int radius) {
		// Drawing into an off-screen bitmap of the map's size lets the shadow canvas record every
		// circle the map draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		Point c = map.getMap().getProjection().toScreenLocation(centre);
		// The radius divided by the map's scale per pixel gives the expected radius on screen; 200
		// at a scale of 2 gives 100 px.
		float r = radius / map.getMap().getScalePerPixel();
		ShadowCanvas drawn = shadowOf(canvas);
		assertTrue(drawn.getCirclePaintHistoryCount() > 0);
		// Every recorded circle has to match the centre and radius within 1 px.
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
			assertEquals(c.x, circle.centerX, 1);
			assertEquals(c.y, circle.centerY, 1);
			assertEquals(r, circle.radius, 1);
		}
	}

	static ActivityController<GeoFenceActivity> geoFence(IntentForResult started) {
		// The intent's target is checked before the screen is built from it.
		assertEquals(GeoFenceActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(GeoFenceActivity.class, started.intent).setup();
	}

	@Test
	public void addFenceOnTheMapThenEditIt() throws Exception {
		String session = loggedIn("地图用户");
		FenceActivity fence = fromMyTab(R.id.fence, FenceActivity.class).get();
		ListView list = fence.findViewById(R.id.list_fence);
		fence.findViewById(R.id.image_add_fence).performClick();
		IntentForResult started = shadowOf(fence).getNextStartedActivityForResult();
		GeoFenceActivity geo = geoFence(started).get();
		MapView map = geo.findViewById(R.id.map);

		// the phone's fix centres the new fence; a tap moves the centre
		phoneAt(31.2304, 121.4737);
		// The new fence's camera follows the phone's fix.
		assertAt(new LatLng(31.2304, 121.4737), camera(map));
		// The tap point, 40 px left of centre, is converted to a position before tapping; the
		// camera must then move there.
		int x = map.getWidth() / 2 - 40, y = map.getHeight() / 2;
		LatLng centre = map.getMap().getProjection().fromScreenLocation(new Point(x, y));
		tap(map, x, y);
		assertAt(centre, camera(map));
		// The address label is filled in after the tap and ends with the nearby suffix.
		waitFor(() -> text(geo, R.id.addfence_tv_address).endsWith(s(R.string.Location_nearby)));

		// The radius is 100 plus the bar's progress. Progress 100 gives about 200, and the 150–250
		// window allows for the drag's rounding.
		int radius = 100 + slide((SeekBar) geo.findViewById(R.id.seekBar1), 100);
		assertTrue(radius > 150 && radius < 250);
		assertCircle(map, centre, radius);
		type(geo, R.id.addfence_et_fencename, "学校");
		View save = geo.findViewById(R.id.tv_addfence_save);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		waitToast(s(R.string.AddFence_addfence_sessce));
		assertTrue(geo.isFinishing());
		// The result is RESULT_OK, and the backend's fence has the same radius and centre.
		assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());
		JSONObject saved = fences(session).getJSONObject(0);
		assertEquals(radius, saved.getInt("radius"));
		assertAt(centre, new LatLng(saved.getDouble("latitude"), saved.getDouble("longitude")));

		// the list shows the new fence when the screen returns
		shadowOf(fence).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitRows(list, 1);
		assertEquals("学校", text(list.getChildAt(0), R.id.tv_fence_name));
		assertEquals("" + radius, text(list.getChildAt(0), R.id.tv_fence_r));

		// editing starts from the fence's own centre and radius, whatever the phone's position
		list.performItemClick(list.getChildAt(0), 0, 0);
		started = shadowOf(fence).getNextStartedActivityForResult();
		ActivityController<GeoFenceActivity> editController = geoFence(started);
		GeoFenceActivity edit = editController.get();
		MapView editMap = edit.findViewById(R.id.map);
		SeekBar bar = edit.findViewById(R.id.seekBar1);
		assertEquals("学校", text(edit, R.id.addfence_et_fencename));
		// The bar shows the stored radius minus 100, the inverse of the mapping used above.
		assertEquals(radius - 100, bar.getProgress());
		// Moving the phone after the edit screen opens leaves the camera on the fence's centre.
		phoneAt(31.25, 121.45);
		assertAt(centre, camera(editMap));
		assertCircle(editMap, centre, radius);

		// leaving the screen and coming back twice does no harm
		editController.pause().stop().restart().resume().pause().stop().restart().resume();
		int newRadius = 100 + slide(bar, 300);
		type(edit, R.id.addfence_et_fencename, "学校东门");
		edit.findViewById(R.id.tv_addfence_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Once the result is delivered, the list shows the new name and radius, while the centre
		// stays where it was.
		shadowOf(fence).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows(list) == 1 && "学校东门".equals(text(list.getChildAt(0), R.id.tv_fence_name)));
		assertEquals("" + newRadius, text(list.getChildAt(0), R.id.tv_fence_r));
		saved = fences(session).getJSONObject(0);
		assertAt(centre, new LatLng(saved.getDouble("latitude"), saved.getDouble("longitude")));
		editController.destroy();
	}

	// ---- error paths ----

	@Test
	public void noNetworkIsReported() throws Exception {
		loggedIn("断网用户");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);

		// Opening the family screen without a network shows its network error toast.
		fromMyTab(R.id.family_manager, FamilyManagerActivity.class);
		assertEquals(s(R.string.FamilyManager_network_error), ShadowToast.getTextOfLatestToast());
		AddFamilyActivity add = Robolectric.setupActivity(AddFamilyActivity.class);
		type(add, R.id.mobile_num, "13900000001");
		type(add, R.id.yanzhengma, "123456");
		add.findViewById(R.id.callname).performClick();
		// With phone, code and a relation filled in, submitting reaches the network check and
		// shows the add screen's error.
		ShadowDialog.getLatestDialog().findViewById(R.id.mother_callname_dialog).performClick();
		add.findViewById(R.id.btn_add_family).performClick();
		assertEquals(s(R.string.AddFamily_network_error), ShadowToast.getTextOfLatestToast());

		FenceActivity fence = fromMyTab(R.id.fence, FenceActivity.class).get();
		assertEquals(s(R.string.Fence_network_error), ShadowToast.getTextOfLatestToast());
		fence.findViewById(R.id.image_add_fence).performClick();
		GeoFenceActivity geo = geoFence(shadowOf(fence).getNextStartedActivityForResult()).get();
		MapView map = geo.findViewById(R.id.map);
		// Tapping the map centre and saving without a network shows the error toast and keeps the
		// screen open.
		tap(map, map.getWidth() / 2, map.getHeight() / 2);
		geo.findViewById(R.id.tv_addfence_save).performClick();
		assertEquals(s(R.string.AddFence_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(geo.isFinishing());
	}

	// ---- the fence screens ----

	@Test
	public void fenceListReturnedToWithoutNetworkStillLaysOut() throws Exception {
		String session = loggedIn("围栏返回");
		addFence(session, "学校", 300);
		FenceActivity fence = fromMyTab(R.id.fence, FenceActivity.class).get();
		ListView list = fence.findViewById(R.id.list_fence);
		waitRows(list, 1);
		fence.findViewById(R.id.image_add_fence).performClick();
		IntentForResult started = shadowOf(fence).getNextStartedActivityForResult();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is dropped before the result comes back, so the reload that follows fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(fence).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(s(R.string.Fence_network_error), ShadowToast.getTextOfLatestToast());
		// The list has been emptied and lays out no rows.
		assertEquals(0, rows(list)); // the list that was emptied is laid out as empty
	}

	@Test
	public void savedFenceIsFoundAndDeletedByName() {
		DBUtils db = DBUtils.getInstance(app());
		ContentValues values = new ContentValues();
		values.put(Constants.FENCE_NAME, "公园");
		values.put(Constants.FENCE_REDIUS, "500");
		db.insertFence(values);
		// A one-element array lets the lambda count calls, since a captured local must be
		// effectively final.
		int[] deleted = { 0 };
		db.setDBListner(() -> deleted[0]++);
		assertTrue(db.isExist("公园"));
		assertFalse(db.isExist("学校"));
		db.deleteFence("公园");
		// Deleting by name calls the listener once, after which the name is no longer found.
		assertEquals(1, deleted[0]);
		assertFalse(db.isExist("公园"));
	}
}
