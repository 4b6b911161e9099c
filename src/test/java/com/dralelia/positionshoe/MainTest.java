/*
 * Robolectric tests that drive the app's screens: the main and message tabs, the personal-center
 * list, adding and editing a baby, the baby manager, shoe binding, the shoe's phone number and the
 * mode list. Each test first sets up an account and babies by posting to the server through the
 * inherited helpers. It then starts activities with a full lifecycle, taps views, answers dialogs
 * and activity results, and checks both what the screen shows and what the server then returns.
 * Asynchronous replies are awaited with waitFor on a visible condition rather than a fixed delay,
 * except where a reply changes nothing observable. The helpers below read list rows through the
 * adapter, press dialog buttons and fetch stored records.
 */
package com.dralelia.positionshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dralelia.positionshoe.activity.BabyAddActivity;
import com.dralelia.positionshoe.activity.BabyManagerActivity;
import com.dralelia.positionshoe.activity.BindingShoeActivity;
import com.dralelia.positionshoe.activity.FamilyManagerActivity;
import com.dralelia.positionshoe.activity.FenceActivity;
import com.dralelia.positionshoe.activity.HistoryActivity;
import com.dralelia.positionshoe.activity.LocationMessageActivity;
import com.dralelia.positionshoe.activity.MainActivity;
import com.dralelia.positionshoe.activity.MessageActivity;
import com.dralelia.positionshoe.activity.ModeActivity;
import com.dralelia.positionshoe.activity.PersonalCenterActivity;
import com.dralelia.positionshoe.activity.SetupActivity;
import com.dralelia.positionshoe.activity.ShoeInfoActivity;
import com.dralelia.positionshoe.activity.StepCounterActivity;
import com.dralelia.positionshoe.activity.SystemMessageActivity;
import com.dralelia.positionshoe.util.HttpFilePostAsyn;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, the messages and my tabs, and the baby and shoe screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends TestSupport {

	// ---- helpers: set-up through the server, as another client would ----

	private static JSONObject baby(String sid, int babyid) throws Exception {
		// Asks the server for one baby and returns the first element of the reply's data array.
		// The org.json getters throw JSONException when that array is missing or empty, so a
		// deleted baby fails here instead of returning null.
		return post("getBabyInfo", "sessionid", sid, "babyid", "" + babyid).getJSONArray("data").getJSONObject(0);
	}

	private static JSONObject shoeMode(String sid, int babyid) throws Exception {
		// Returns data.shoeMode from the reply, which holds the mode and timelong values the mode
		// tests assert.
		return post("getBabyShoeMode", "sessionid", sid, "babyid", "" + babyid).getJSONObject("data").getJSONObject("shoeMode");
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter with no convertView, so it reflects the
		// adapter's data at call time. It is not the view the ListView displays, so clicks must go
		// through the ListView itself.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean ticked(View row) {
		// Robolectric records the resource id a drawable was created from, so a row counts as
		// ticked when its check image's background came from choice_btn_mode_item.
		return shadowOf(row.findViewById(R.id.image_mode_check).getBackground()).getCreatedFromResId() == R.drawable.choice_btn_mode_item;
	}

	private static void toast(String text) {
		// Calling equals on the expected text keeps this from throwing while no toast has been
		// shown yet and the latest toast text is still null.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void click(Activity a, int id) {
		// performClick returns false when no click listener is attached, so this assertion also
		// proves the view is wired; idle then runs the work the click posted.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private static Intent intent(Class<?> c) {
		// Explicit intents are required, because start resolves the activity class from the
		// component name.
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent i) throws Exception {
		// Loads the class named by the intent's component, so an intent without a component throws
		// here. setup() takes the activity through create, start and resume. The unchecked cast
		// only fails where the caller assigns the result to a different activity type.
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	/** The extras that the my tab's list puts when a baby is tapped. */
	private static Intent manager(JSONObject b) throws Exception {
		// babyid is put as a String here, unlike the Integer the shoe-info test uses. A later
		// putExtra with the same key, as in the someone-else's-baby test, replaces the isMyBaby
		// value.
		return intent(BabyManagerActivity.class).putExtra("babyid", b.getString("id"))
				.putExtra("name", b.getString("name")).putExtra("headurl", b.getString("headImg"))
				.putExtra("imei", b.getString("imei")).putExtra("electricQuantity", b.getString("electricQuantity"))
				.putExtra("isMyBaby", b.getInt("isMyBaby"));
	}

	private static void positive() {
		// Must follow the action that shows the alert, because it presses whichever alert dialog
		// was created last.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void pickDate(int year, int month, int day) {
		// The cast fails if the last dialog shown is not the date picker. Months are zero-based,
		// as in DatePickerDialog.updateDate, so (2019, 4, 6) shows as 2019-05-06 in the add-baby
		// test.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		press(date, DialogInterface.BUTTON_POSITIVE);
	}

	private static void png(File f, BitMatrix m) throws Exception {
		// Draws one pixel per matrix cell, black for set and white for unset. A new BitMatrix(40)
		// is 40x40 and all unset, so it yields a plain white image.
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static View indicator(TabHost host, String tag) {
		// Two shadow lookups: the TabHost shadow finds the spec by its tag, and the spec's shadow
		// gives the indicator view. The main tabs use image indicators and the message tabs use
		// text indicators.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag));
		return spec.getIndicatorAsView();
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response body at the URL, which is used to check that an uploaded head
		// image can be downloaded.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	// ---- main screen ----

	@Test
	public void mainScreenHasFourIconTabsAndHostsTheirScreens() throws Exception {
		loggedIn("家长");
		MainActivity main = start(intent(MainActivity.class));
		// shareInstance must hand back the activity just created, so the static reference is set
		// during its lifecycle.
		assertEquals(main, MainActivity.shareInstance());
		TabHost host = main.getTabHost();
		// The four tab tags are Title1 to Title4, and each one must carry an icon.
		for (int i = 1; i <= 4; i++)
			assertNotNull(((ImageView) indicator(host, "Title" + i)).getDrawable());
		// Each hosted screen is started on its own, outside the tab host, and must not finish
		// itself during creation.
		for (Class<? extends Activity> c : new Class[] { HistoryActivity.class, StepCounterActivity.class,
				MessageActivity.class, PersonalCenterActivity.class })
			assertFalse(c.getSimpleName(), start(intent(c)).isFinishing());
		main.setTabHostVisible(false);
		assertEquals(View.GONE, host.getTabWidget().getVisibility());
	}

	// ---- messages tab ----

	@Test
	public void messagesTabHasLocationAndSystemTabs() throws Exception {
		loggedIn("家长");
		start(intent(MainActivity.class));
		MessageActivity messages = start(intent(MessageActivity.class));
		TabHost host = messages.getTabHost();
		assertEquals("位置消息", ((TextView) indicator(host, "Title1")).getText().toString());
		assertEquals("系统消息", ((TextView) indicator(host, "Title2")).getText().toString());
		// Both message screens must survive creation for a logged-in user.
		assertFalse(start(intent(LocationMessageActivity.class)).isFinishing());
		assertFalse(start(intent(SystemMessageActivity.class)).isFinishing());
	}

	// ---- my tab ----

	@Test
	public void myTabListsOwnBabiesFirstAndOpensItsScreens() throws Exception {
		// an owner whose family the user is in: the owner's baby is listed after the user's own
		String ownerSid = loggedIn("家长");
		// The owner's baby is created before the member joins the family, so the member sees it
		// through family membership and not as their own.
		int other = addBaby(ownerSid, "别人家");
		String mobile = newUser("成员");
		// The SMS code comes back in the getSmsCode reply's data and is passed straight to
		// addFamily.
		String code = post("getSmsCode", "mobile", mobile).getString("data");
		post("addFamily", "sessionid", ownerSid, "mobile", mobile, "smscode", code, "name", "叔叔");
		// From here on the member's session is used, so the two babies below belong to the member.
		String sid = logIn(mobile);
		int own1 = addBaby(sid, "大宝");
		addBaby(sid, "二宝");
		bindShoe(sid, own1);

		PersonalCenterActivity my = start(intent(PersonalCenterActivity.class));
		ListView list = my.findViewById(R.id.lst_personal_center);
		// Expects 3 rows: the member's two babies plus the owner's one, with the owner's last at
		// position 2.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("大宝", text(row(list, 0), R.id.tv_name_main_baby));
		assertEquals("别人家", text(row(list, 2), R.id.tv_name_main_baby));
		// The scroll hint is visible once the list has rows; the empty-list test expects it GONE.
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_scroll_personal_center).getVisibility());

		// Tapping position 2, the owner's baby, must open the manager with isMyBaby 0. The default
		// of -1 tells a missing extra apart from 0.
		list.performItemClick(null, 2, 2);
		Intent i = started(my, BabyManagerActivity.class);
		assertEquals("" + other, i.getStringExtra("babyid"));
		assertEquals(0, i.getIntExtra("isMyBaby", -1));

		// These are parallel arrays: index k pairs a button on the my tab with the screen it must
		// open.
		int[] ids = { R.id.add_personal_center, R.id.family_manager, R.id.fence, R.id.setting_personal_center };
		Class<?>[] screens = { BabyAddActivity.class, FamilyManagerActivity.class, FenceActivity.class, SetupActivity.class };
		for (int k = 0; k < ids.length; k++) {
			click(my, ids[k]);
			started(my, screens[k]);
		}
	}

	@Test
	public void myTabWithNoBabyShowsAnEmptyList() throws Exception {
		loggedIn("家长");
		// No baby is added, so the list request returns the "no baby" reply.
		PersonalCenterActivity my = start(intent(PersonalCenterActivity.class));
		ListView list = my.findViewById(R.id.lst_personal_center);
		Thread.sleep(1000); // the reply ("1", no baby) changes nothing that can be seen
		idle();
		// The empty reply must neither show a toast, add rows nor finish the screen.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, my.findViewById(R.id.tv_scroll_personal_center).getVisibility());
		assertFalse(my.isFinishing());
	}

	// ---- add a baby ----

	@Test
	public void addBabyFromMyTabWithGalleryPhotoThenBindPrompt() throws Exception {
		String sid = loggedIn("家长");
		// Storage is reported as mounted before the photo flow, which writes the picked image to
		// the file named in EXTRA_OUTPUT.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalCenterActivity my = start(intent(PersonalCenterActivity.class));
		click(my, R.id.add_personal_center);
		BabyAddActivity add = opened(my, BabyAddActivity.class);

		type(add, R.id.baby_name_baby_add, "小米");
		// Choosing boy is what later makes the stored sex 1; the camera test leaves it unset and
		// gets 0.
		add.findViewById(R.id.choose_boy).performClick();
		click(add, R.id.tv_birth_baby_add);
		// Zero-based month 4 is May, so the label and the stored birthday read 2019-05-06.
		pickDate(2019, 4, 6);
		assertEquals("2019-05-06", text(add, R.id.tv_birth_baby_add));

		click(add, R.id.call_name_baby_add);
		Dialog call = ShadowDialog.getLatestDialog();
		// The preset mother option followed by confirm must close the dialog and fill in the call
		// name.
		call.findViewById(R.id.mother_callname_dialog).performClick();
		call.findViewById(R.id.confirm_callname).performClick();
		assertFalse(call.isShowing());
		assertEquals("妈妈", text(add, R.id.call_name_baby_add));

		click(add, R.id.photo);
		// Item 1 of the photo menu is the gallery; the cancel test shows its picker points at the
		// external images collection.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the image itself at the URI path the picker was asked to fill, then
		// returns RESULT_OK with an empty intent, so the screen has to read that file.
		png(new File(out.getPath()), new BitMatrix(40));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());

		click(add, R.id.add_baby_add);
		// The null check comes first because no alert exists until the reply arrives.
		// String.valueOf turns the CharSequence message into a String for the comparison.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& s(R.string.BabyAdd_add_baby_success).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(PositionShoeApplication.isBabyListChange);
		// Accepting the success alert starts the binding screen, whose byid extra carries the new
		// baby's numeric id.
		positive();
		Intent bindIntent = shadowOf(add).getNextStartedActivity();
		int id = bindIntent.getIntExtra("byid", 0);
		JSONObject b = baby(sid, id);
		assertEquals("小米", b.getString("name"));
		assertEquals(1, b.getInt("sex"));
		assertEquals("2019-05-06", b.getString("birthday"));
		assertEquals("妈妈", b.getString("callyou"));
		// The uploaded head image must be downloadable from the stored URL, and its first byte is
		// checked.
		byte[] img = fetch(b.getString("headImg"));
		assertEquals((byte) 0x89, img[0]);
		assertEquals(BindingShoeActivity.class.getName(), bindIntent.getComponent().getClassName());
	}

	@Test
	public void addBabyAfterRegisterWithCameraPhotoGoesToBinding() throws Exception {
		String sid = loggedIn("家长");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A babyid of "-2" puts the form in its after-registration state, which shows the
		// registration banner.
		BabyAddActivity add = start(intent(BabyAddActivity.class).putExtra("babyid", "-2"));
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_reg_baby_add).getVisibility());
		type(add, R.id.baby_name_baby_add, "豆豆");
		click(add, R.id.add_baby_add);
		// With only a name filled in, the call-name check is the one that fails first.
		assertEquals(s(R.string.BabyAdd_fillout_callyou), ShadowToast.getTextOfLatestToast());

		click(add, R.id.call_name_baby_add);
		Dialog call = ShadowDialog.getLatestDialog();
		((EditText) call.findViewById(R.id.et_callname)).setText("干爹");
		call.findViewById(R.id.confirm_callname).performClick();
		// no birthday chosen yet
		click(add, R.id.add_baby_add);
		// Once a call name is set, a missing birthday is rejected next.
		assertEquals(s(R.string.BabyAdd_fillout_birth), ShadowToast.getTextOfLatestToast());
		// a birthday after today
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		click(add, R.id.pickdate);
		// getMonthValue is one-based and the picker is zero-based, hence the minus one.
		pickDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		// The previous toast had the same text, so the toast is reset to prove that a future
		// birthday raises a new one.
		ShadowToast.reset();
		click(add, R.id.add_baby_add);
		assertEquals(s(R.string.BabyAdd_fillout_birth), ShadowToast.getTextOfLatestToast());
		click(add, R.id.pickdate);
		// Month 0 is January, giving 31 January 2021, a valid past date.
		pickDate(2021, 0, 31);

		click(add, R.id.take_photo);
		// Item 0 of the photo menu is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result with OK and no data must lead straight to a crop request.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop result hands back its Bitmap under the "data" extra, so no file is involved on
		// this path.
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		click(add, R.id.add_baby_add);
		waitFor(add::isFinishing);
		Intent bindIntent = started(add, BindingShoeActivity.class);
		// Binding opened after registration carries res -1.
		assertEquals(-1, bindIntent.getIntExtra("res", 0));
		JSONObject b = baby(sid, bindIntent.getIntExtra("byid", 0));
		assertEquals("干爹", b.getString("callyou"));
		// No sex was chosen on this path, so the server stores 0.
		assertEquals(0, b.getInt("sex"));
		assertEquals((byte) 0x89, fetch(b.getString("headImg"))[0]);
	}

	@Test
	public void cancelledCameraOrAlbumKeepsThePhotoAndStartsNoCrop() throws Exception {
		loggedIn("家长");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BabyAddActivity add = start(intent(BabyAddActivity.class));
		ImageView photo = add.findViewById(R.id.photo);
		click(add, R.id.photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// Shows which picker the gallery item starts, before the cancel is delivered.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData()); // the user's photos
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled gallery pick must leave the default head image in place.
		assertEquals(R.drawable.enroll_head_default, shadowOf(photo.getDrawable()).getCreatedFromResId());

		click(add, R.id.take_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// getNextStartedActivityForResult removes what it returns, so null here means the
		// cancelled camera started no crop.
		assertNull(shadowOf(add).getNextStartedActivityForResult());
	}

	/** Fills the add/edit form and submits it; returns the spinner it shows. */
	private static Dialog submitBaby(BabyAddActivity add) {
		// The name and a past date (2 February 2020, zero-based month 1) are enough to pass
		// validation; the call name is left as the form sets it.
		type(add, R.id.baby_name_baby_add, "空空");
		click(add, R.id.pickdate);
		pickDate(2020, 1, 2);
		click(add, R.id.add_baby_add);
		// Callers only check isShowing. When the submit shows no spinner, this is the date picker,
		// already closed by its positive button.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void emptyRepliesToAddEditAndBindDropTheSpinner() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "空空");
		// Holding the requests keeps real replies from arriving, so the callbacks below are the
		// only replies each screen sees; release at the end lets the held ones go.
		CountDownLatch held = holdRequests(); // the real replies stay away; each screen gets an empty one
		BabyAddActivity add = start(intent(BabyAddActivity.class));
		Dialog spinner = submitBaby(add);
		assertTrue(spinner.isShowing());
		((HttpFilePostAsyn.HttpCallBack3) ReflectionHelpers.getField(add, "httAdd")).callBack(null);
		assertEquals(s(R.string.BabyAdd_for_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(spinner.isShowing());

		BabyAddActivity edit = start(intent(BabyAddActivity.class).putExtra("babyid", "" + id));
		spinner = submitBaby(edit);
		assertTrue(spinner.isShowing());
		((HttpFilePostAsyn.HttpCallBack3) ReflectionHelpers.getField(edit, "httpUpdate")).callBack("");
		assertFalse(spinner.isShowing());

		BindingShoeActivity binding = start(intent(BindingShoeActivity.class).putExtra("byid", id));
		type(binding, R.id.et_sim, newImei());
		click(binding, R.id.btn_bingding_binding_shoes);
		spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		((HttpPostAsyn.HttpCallBack2) ReflectionHelpers.getField(binding, "httpBindBaby")).callBack("");
		assertEquals(s(R.string.BindingShoe_submit_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(spinner.isShowing());
		release(held);
	}

	@Test
	public void notConnectedAddAndBindLeaveNoSpinner() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "断断");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that is still connecting must be treated like no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING)); // there, but not connected
		BabyAddActivity add = start(intent(BabyAddActivity.class));
		Dialog spinner = submitBaby(add);
		// The network check must reject the submit before any spinner is left showing.
		assertEquals(s(R.string.BabyAdd_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(spinner.isShowing());

		BindingShoeActivity binding = start(intent(BindingShoeActivity.class).putExtra("byid", id));
		type(binding, R.id.et_sim, newImei());
		click(binding, R.id.btn_bingding_binding_shoes);
		assertEquals(s(R.string.BindingShoe_network_error), ShadowToast.getTextOfLatestToast());
		// The latest dialog, if any, must not be showing after the network error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- edit a baby ----

	@Test
	public void editBabyFromManagerPhotoSavesIt() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "乐乐");
		// The intent is built from the server's record, the same extras the my tab puts.
		BabyManagerActivity manager = start(manager(baby(sid, id)));
		click(manager, R.id.head_photo);
		BabyAddActivity edit = opened(manager, BabyAddActivity.class);
		EditText name = edit.findViewById(R.id.baby_name_baby_add);
		// The form loads asynchronously, so the test waits for the name. The birthday and call
		// name checked next come back from the server for a baby created by addBaby.
		waitFor(() -> "乐乐".equals(name.getText().toString()));
		assertEquals("2020-05-06", text(edit, R.id.tv_birth_baby_add));
		assertEquals("爸爸", text(edit, R.id.call_name_baby_add));
		name.setText("乐乐宝");
		click(edit, R.id.add_baby_add);
		toast(s(R.string.BabyAdd_modify_baby_success));
		// A successful edit shows the success toast and finishes the screen.
		assertTrue(edit.isFinishing());
		// isUrlchange is checked alongside the server update.
		assertTrue(PositionShoeApplication.getInstance().isUrlchange());
		assertEquals("乐乐宝", baby(sid, id).getString("name"));
		// Only the name changed, so the sex must keep its stored value of 1.
		assertEquals(1, baby(sid, id).getInt("sex"));
	}

	@Test
	public void editingABabyThatIsGoneReportsTheFailure() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "走了");
		post("delBaby", "sessionid", sid, "babyid", "" + id);
		BabyAddActivity edit = start(intent(BabyAddActivity.class).putExtra("babyid", "" + id));
		Thread.sleep(1000); // the reply ("1", no baby) leaves the form empty
		idle();
		type(edit, R.id.baby_name_baby_add, "回来");
		click(edit, R.id.pickdate);
		pickDate(2020, 1, 2);
		click(edit, R.id.add_baby_add);
		// The failure toast carries the server's message appended to the local text, and the
		// screen stays open for another try.
		toast(s(R.string.BabyAdd_modify_baby_failure) + "查询不到宝贝");
		assertFalse(edit.isFinishing());
	}

	// ---- baby manager ----

	@Test
	public void babyManagerUnbindsAndDeletes() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "安安");
		String imei = bindShoe(sid, id);
		// The location report comes before the manager intent is built, because manager() copies
		// electricQuantity from getBabyInfo, which the screen then shows as "80%".
		post("locationReceiver", "imei", imei, "latitude", "39.9", "longitude", "116.4", "electricQuantity", "80");
		BabyManagerActivity manager = start(manager(baby(sid, id)));
		assertEquals("80%", text(manager, R.id.tv_power_baby_manager));
		assertEquals("安安", text(manager, R.id.tv_name_baby_manager));
		assertEquals(s(R.string.imei_baby_manager) + imei, text(manager, R.id.tv_imei_baby_manager));
		click(manager, R.id.iv_band_baby_manager);
		positive();
		toast("解除绑定成功");
		// After unbinding, the server's imei is empty and the label keeps only its prefix.
		assertEquals("", baby(sid, id).getString("imei"));
		waitFor(() -> s(R.string.imei_baby_manager).equals(text(manager, R.id.tv_imei_baby_manager)));

		// without a shoe the same button opens binding for this baby
		click(manager, R.id.iv_band_baby_manager);
		Intent bindIntent = started(manager, BindingShoeActivity.class);
		// This intent carries babyid as a String, unlike the add flow's numeric byid.
		assertEquals("" + id, bindIntent.getStringExtra("babyid"));

		click(manager, R.id.iv_del_baby_manager);
		positive();
		waitFor(manager::isFinishing);
		assertEquals(s(R.string.Mybaby_delete_babyinformation_success), ShadowToast.getTextOfLatestToast());
		// Without a babyid, getBabyInfo answers respCode "1" once the user has no baby left.
		assertEquals("1", post("getBabyInfo", "sessionid", sid).getString("respCode"));
	}

	@Test
	public void babyManagerSwitchesToFlightModeForHours() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "飞飞");
		BabyManagerActivity manager = start(manager(baby(sid, id)));
		ListView modes = manager.findViewById(R.id.listview_mode);
		// Waiting for row 0 to be ticked as well as for 5 rows ensures the current mode from the
		// server has been applied, not just the list built.
		waitFor(() -> modes.getAdapter().getCount() == 5 && ticked(row(modes, 0)));
		assertEquals("飞行", text(row(modes, 4), R.id.tv_mode));
		assertEquals(s(R.string.flight_mode_item), text(row(modes, 4), R.id.tv_mode_specification));

		modes.performItemClick(modes, 4, 4);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		// The popup starts at 1, so minus shows the minimum toast; two plus taps then reach 3.
		content.findViewById(R.id.iv_flight_delect).performClick();
		assertEquals("设置的最小值为1", ShadowToast.getTextOfLatestToast());
		content.findViewById(R.id.iv_flight_add).performClick();
		content.findViewById(R.id.iv_flight_add).performClick();
		assertEquals("3", text(content, R.id.tv_flight_numble));
		content.findViewById(R.id.iv_flight_sure).performClick();
		positive();
		waitFor(manager::isFinishing);
		JSONObject mode = shoeMode(sid, id);
		assertEquals(6, mode.getInt("mode"));
		// The server records mode 6 with a timelong of 180 for the 3 chosen, which is 60 per step.
		assertEquals(180, mode.getInt("timelong"));
	}

	@Test
	public void someoneElsesBabyRefusesBindUnbindDeleteAndEdit() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "邻居");
		// Overriding isMyBaby with 0 makes the screen treat the baby as someone else's.
		BabyManagerActivity manager = start(manager(baby(sid, id)).putExtra("isMyBaby", 0));
		assertEquals(s(R.string.is_no_your_baby_baby_manager), ShadowToast.getTextOfLatestToast());
		for (int v : new int[] { R.id.iv_band_baby_manager, R.id.iv_del_baby_manager, R.id.head_photo })
			manager.findViewById(v).performClick();
		assertNull(shadowOf(manager).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- bind a shoe ----

	@Test
	public void bindShoeByTypingFromManagerThenPickRememberedImei() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "贝贝");
		int second = addBaby(sid, "二贝");
		// The static flag may still be true from an earlier screen, so it is cleared to prove that
		// this binding sets it.
		PositionShoeApplication.isBabyListChange = false;
		BabyManagerActivity manager = start(manager(baby(sid, id)));
		click(manager, R.id.iv_band_baby_manager);
		BindingShoeActivity binding = opened(manager, BindingShoeActivity.class);
		assertEquals("贝贝", text(binding, R.id.tv_name_binding_shoe));
		String imei = newImei();
		type(binding, R.id.et_sim, imei);
		click(binding, R.id.btn_bingding_binding_shoes);
		waitFor(binding::isFinishing);
		assertEquals(s(R.string.BindingShoe_success), ShadowToast.getTextOfLatestToast());
		assertEquals(imei, baby(sid, id).getString("imei"));
		assertTrue(PositionShoeApplication.isBabyListChange);

		// the next binding screen offers the remembered IMEI; tapping the page hides the list
		BindingShoeActivity again = start(intent(BindingShoeActivity.class).putExtra("byid", second));
		EditText et = again.findViewById(R.id.et_sim);
		ListView remembered = again.findViewById(R.id.lsv_binding_shoe);
		et.requestFocus();
		assertEquals(View.VISIBLE, remembered.getVisibility());
		// The IMEI just bound must be the last remembered entry offered when the field gains
		// focus.
		assertEquals(imei, remembered.getAdapter().getItem(remembered.getAdapter().getCount() - 1));
		remembered.performItemClick(null, remembered.getAdapter().getCount() - 1, 0);
		assertEquals(imei, et.getText().toString());
		// Tapping the page's root layout must hide the remembered list.
		click(again, R.id.rl_binding_shoe);
		assertEquals(View.GONE, remembered.getVisibility());
	}

	@Test
	public void bindShoeByScanningAQrCode() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "扫扫");
		String imei = newImei();
		File qr = File.createTempFile("imei", ".png");
		// The IMEI is encoded as a 200x200 QR code and saved as PNG in a temporary file.
		png(qr, new QRCodeWriter().encode(imei, BarcodeFormat.QR_CODE, 200, 200));
		// The system property names the image file for the capture flow; finally clears it so
		// later tests do not inherit it.
		System.setProperty("positionshoe.capture", qr.getPath());
		try {
			BindingShoeActivity binding = start(intent(BindingShoeActivity.class).putExtra("res", -2).putExtra("byid", id));
			click(binding, R.id.btn_qrcode_binding_shoes);
			ShadowActivity.IntentForResult scan = shadowOf(binding).getNextStartedActivityForResult();
			// The scan intent is started as its own activity, and its result code and result
			// intent are handed back to binding.
			CaptureActivity capture = start(scan.intent);
			assertEquals(BindingShoeActivity.RESULT_OK, shadowOf(capture).getResultCode());
			shadowOf(binding).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
			// The scanned IMEI must land in the input field before binding is submitted.
			assertEquals(imei, text(binding, R.id.et_sim));
			click(binding, R.id.btn_bingding_binding_shoes);
			waitFor(binding::isFinishing);
			assertEquals(imei, baby(sid, id).getString("imei"));
		} finally {
			System.clearProperty("positionshoe.capture");
		}
	}

	@Test
	public void bindShoeRefusesEmptyAndShortImei() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "短短");
		// This screen is started with a String babyid rather than byid.
		BindingShoeActivity binding = start(intent(BindingShoeActivity.class).putExtra("babyid", "" + id));
		click(binding, R.id.btn_bingding_binding_shoes);
		// An empty field is rejected with the correct-IMEI toast.
		assertEquals(s(R.string.BindingShoe_correct_imei), ShadowToast.getTextOfLatestToast());
		type(binding, R.id.et_sim, "8612345");
		click(binding, R.id.btn_bingding_binding_shoes);
		// A 7-digit value is rejected with the 15-digit message, and no imei is stored.
		toast("IMEI号应为15位数字");
		assertFalse(binding.isFinishing());
		assertEquals("", baby(sid, id).getString("imei"));
	}

	@Test
	public void bindingAfterAddingABabyOfflineStillBindsAndScans() throws Exception {
		loggedIn("家长");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		// res -2 with byid 1 is enough for the screen to open; no such baby is created.
		BindingShoeActivity binding = start(intent(BindingShoeActivity.class).putExtra("res", -2).putExtra("byid", 1));
		assertEquals(s(R.string.BindingShoe_network_error), ShadowToast.getTextOfLatestToast());
		// Reset so that the submit click is proven to raise its own network-error toast.
		ShadowToast.reset();
		click(binding, R.id.btn_bingding_binding_shoes);
		assertEquals(s(R.string.BindingShoe_network_error), ShadowToast.getTextOfLatestToast());
		click(binding, R.id.btn_qrcode_binding_shoes);
		// Scanning does not depend on the network: the capture screen still opens.
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(binding).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// ---- shoe's phone number ----

	@Test
	public void shoePhoneNumberIsShownEditedAndCleared() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "号号");
		String imei = bindShoe(sid, id);
		// babyid as LocationProgressDialog puts it (an Integer)
		Intent intent = intent(ShoeInfoActivity.class).putExtra("babyid", id).putExtra("imei", imei);
		ShoeInfoActivity info = start(intent);
		// One title button serves both as submit and as edit; its text tells which mode the screen
		// is in.
		TextView submit = info.findViewById(R.id.tv_right_navigationbartitle);
		EditText phone = info.findViewById(R.id.et_phone_shoeinfo);
		assertEquals(imei, text(info, R.id.tv_imei_shoeinfo));
		assertEquals(s(R.string.ShoeInfo_submit), submit.getText().toString());
		phone.setText("12345");
		submit.performClick();
		// A 5-digit number is rejected and the screen stays open.
		assertEquals(s(R.string.ShoeInfo_correct_phone_number), ShadowToast.getTextOfLatestToast());
		phone.setText("13800138000");
		submit.performClick();
		// An 11-digit number is accepted: the screen finishes with the success toast.
		waitFor(info::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		// Reopening with the same intent must load the saved number from the server.
		ShoeInfoActivity again = start(intent);
		TextView submit2 = again.findViewById(R.id.tv_right_navigationbartitle);
		EditText phone2 = again.findViewById(R.id.et_phone_shoeinfo);
		waitFor(() -> "13800138000".equals(phone2.getText().toString()));
		assertEquals(s(R.string.ShoeInfo_edit), submit2.getText().toString());
		// With a saved number the field starts disabled; the first tap makes it editable and the
		// second tap submits.
		assertFalse(phone2.isEnabled());
		submit2.performClick();
		phone2.setText("");
		submit2.performClick();
		waitFor(again::isFinishing);
		assertEquals("号码已清除", ShadowToast.getTextOfLatestToast());
		// After clearing, the server reports the mobile as the string "null".
		assertEquals("null", post("getShoeMobile", "sessionid", sid, "imei", imei).getJSONObject("data").getString("mobile"));
	}

	// ---- shoe mode screen ----

	@Test
	public void modeScreenSwitchesToSafeModeAndSetsTheTip() throws Exception {
		String sid = loggedIn("家长");
		int id = addBaby(sid, "模模");
		ModeActivity mode = start(intent(ModeActivity.class).putExtra("babyid", "" + id));
		ListView list = mode.findViewById(R.id.listview_mode);
		// The mode screen lists 3 rows, with row 0 ticked once the current mode has loaded.
		waitFor(() -> list.getAdapter().getCount() == 3 && ticked(row(list, 0)));
		View safe = row(list, 2);
		assertEquals("安全", text(safe, R.id.tv_mode));
		assertEquals(s(R.string.safety_mode_item), text(safe, R.id.tv_mode_specification));
		// Row 2 is the safe mode; choosing it asks for confirmation before anything is saved.
		list.performItemClick(null, 2, 2);
		positive();
		waitFor(mode::isFinishing);
		// Switching to safe mode stores sp_need_tip as true in the sp_location preferences.
		assertTrue(mode.getSharedPreferences("sp_location", Context.MODE_PRIVATE).getBoolean("sp_need_tip", false));
		// The server records mode 5 for the safe choice.
		assertEquals(5, shoeMode(sid, id).getInt("mode"));
	}
}
