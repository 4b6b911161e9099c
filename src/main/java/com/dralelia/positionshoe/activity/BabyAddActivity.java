/*
 * Collects a baby's name, call name, sex, birthday and head photo, then posts them to the server
 * either as a new baby or as an edit of an existing one. The "babyid" intent extra picks the mode:
 * "-2" means adding right after registration, "-1", null or "null" means adding from the baby
 * list, and any other value is taken as an existing id whose info is fetched and shown first.
 * Widgets and listeners write into the shared babyInfo object, onClick validates it, and submit()
 * sends it with HttpFilePostAsyn, routing the reply to httAdd or httpUpdate. Photos come from the
 * camera (request 101, then a crop as request 102) or from the gallery (request 100), and each
 * path ends by pointing babyInfo's head image at a local file.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CallNameDialog;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.HttpFilePostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.MarkedPhotoUtil;
import com.dralelia.positionshoe.util.MyProgressDialogBuilder;
import com.dralelia.positionshoe.util.SessionIdMap;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.shoe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加或修改宝宝信息
 */
public class BabyAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * DATE_DIALOG_ID is the id passed to showDialog and matched in onCreateDialog and
	 * onPrepareDialog; SHOW_DATAPICK is the Handler message code that leads there.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Replaced in initView by the intent extra, which may be null, so every mode check also tests
	 * for null and the text "null".
	 */
	private String babyid = "-1"; // 宝宝id
	/**
	 * Filled from the "data" field of a successful add reply and forwarded to BindingShoeActivity
	 * as "byid".
	 */
	private int byid; // 服务器返回的新宝宝id
	TextView tvCall; // 宝宝呼唤名
	private EditText etName; // 宝宝名字
	private RadioGroup choose_sex; // 宝宝性别
	private RadioButton choose_boy; // 宝宝性别男
	private RadioButton choose_girl; // 宝宝性别女
	private TextView tvBirth; // 生日
	private Button btnAdd; // 添加或修改宝宝信息按钮
	private ImageView photo_view; // 头像显示
	private ImageButton pickDate = null; // 选择宝宝生日的日期
	/**
	 * The one model that the form listeners fill and submit() reads; in edit mode it is replaced
	 * wholesale by the object fetched from the server.
	 */
	private BabyInfo babyInfo = new BabyInfo();
	/**
	 * Camera output target; its name is fixed once, when the activity object is built, and
	 * getPhotoFileName already ends it in ".jpg".
	 */
	private File tempFile = new File(MarkedPhotoUtil.getAppImageDir(), getPhotoFileName());
	private ImageButton take_photo; // 修改头像
	/**
	 * Used as outputX and outputY for the gallery crop only; the camera crop in startPhotoZoom
	 * writes 120 directly.
	 */
	private int crop = 120; // 处理后图片的大小
	private int mYear, mMonth, mDay; // 选择宝宝生日的日历年月日
	/**
	 * The gallery picker is asked to write its cropped image here, and onActivityResult decodes it
	 * for request 100.
	 */
	private File sdcardTempFile; // 从相册获取原始图片文件
	/**
	 * Created in submit() just before a request starts; both HTTP callbacks dismiss it, so they
	 * rely on submit() having run first.
	 */
	private Dialog progressDialog;
	/** 添加宝宝http请求回调 */
	HttpFilePostAsyn.HttpCallBack3 httAdd = new HttpFilePostAsyn.HttpCallBack3() {

		// An empty result means the request itself failed; otherwise the reply must be JSON with
		// "respCode" and "respMsg", and code "0" means the baby was added with its new id as the
		// int "data".
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				progressDialog.dismiss();
				showToast(getString(R.string.BabyAdd_for_failure));
			} else {
				String mess = null;
				Log.e("devuser", "babyaddresult=" + result);
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					mess = respMsg;
					// On success the mode decides the next step: "-2" goes straight to binding
					// with res -1, list mode sets the list-changed flag and asks via
					// showNextDialog, and any other babyid does nothing more here.
					if (resC.equals("0")) {
						// 添加成功
						//趁热打铁，开始绑定鞋子
						//第一步:获取数据
						byid = response.getInt("data");
						//根据不同状态调到不同的页面
						if ("-2".equals(babyid)) {
							Intent intent = new Intent();
							intent.setClass(BabyAddActivity.this, BindingShoeActivity.class);
							intent.putExtra("res", -1);
							intent.putExtra("byid", byid);
							startActivity(intent);
							finish();
						} else if ("-1".equals(babyid) || babyid == null || "null".equals(babyid)) {
							PositionShoeApplication.isBabyListChange = true;
							showNextDialog();
						}
					} else {
						// mess carries the server's respMsg, so the failure toast shows the
						// server's own reason after the fixed text.
						Toast.makeText(BabyAddActivity.this,
								getString(R.string.BabyAdd_add_baby_failure) + mess,
								Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss(); // 隐藏进度条
				} catch (Exception e1) {
					// Reached when a JSON field is missing or of the wrong type; if that happens
					// before respMsg is read, mess is still null and string concatenation appends
					// "null".
					progressDialog.dismiss();
					Toast.makeText(BabyAddActivity.this,
							getString(R.string.BabyAdd_add_baby_failure) + mess,
							Toast.LENGTH_SHORT).show();
					e1.printStackTrace();

				}
			}

		}
	};
	/** 修改宝宝信息http请求回调 */
	HttpFilePostAsyn.HttpCallBack3 httpUpdate = new HttpFilePostAsyn.HttpCallBack3() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				progressDialog.dismiss();
				showToast(getString(R.string.BabyAdd_for_failure));
			} else {
				String mess = null;
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					mess = respMsg;
					// Success needs both code "0" and a respMsg exactly equal to the app's
					// localized modify-success string, so any other message text counts as
					// failure.
					if (resC.equals("0")&&getString(R.string.BabyAdd_modify_success).equals(respMsg)) {
						// 修改成功
						Toast.makeText(BabyAddActivity.this,
								getString(R.string.BabyAdd_modify_baby_success),
								Toast.LENGTH_SHORT).show();
						((PositionShoeApplication) getApplication()).setUrlchange(true);
						finish();
					} else {
						Toast.makeText(BabyAddActivity.this,
								getString(R.string.BabyAdd_modify_baby_failure) + mess,
								Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss(); // 隐藏进度条
				} catch (Exception e) {
					progressDialog.dismiss();// 隐藏进度条
					Toast.makeText(BabyAddActivity.this,
							getString(R.string.BabyAdd_request_failed) + mess,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};
	// 选择日期的监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear comes zero-based from the picker and is kept that way; updateDateDisplay
		// adds 1 when formatting.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_add);
		initView();
		// Seeds the picker fields with today's date; the birthday text and babyInfo's birthday
		// stay unset until a date is picked or fetched.
		setDateTime();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.baby_eidt);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_back.setOnClickListener(this);
		bnt_backlinear.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.baby_name_baby_add); // 宝宝名字
		tvCall = (TextView) findViewById(R.id.call_name_baby_add);
		choose_boy = (RadioButton) findViewById(R.id.choose_boy);
		choose_girl = (RadioButton) findViewById(R.id.choose_girl);
		choose_sex = (RadioGroup) findViewById(R.id.choose_sex);
		// rlCallName is declared further down, next to onClick.
		rlCallName = (RelativeLayout) findViewById(R.id.rl_callname_baby_add);

		// Maps the boy button to sex 1 and the girl button to 0; while neither is checked babyInfo
		// keeps its default sex.
		choose_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						if (checkedId == choose_boy.getId()) {
							babyInfo.setSex(1);
						} else if (checkedId == choose_girl.getId()) {
							babyInfo.setSex(0);
						}
					}
				});
		tvBirth = (TextView) findViewById(R.id.tv_birth_baby_add); // 宝宝生日
		tvBirth.setFocusable(true);
		tvBirth.setFocusableInTouchMode(true);
		tvBirth.requestFocus();
		tvBirth.setOnClickListener(this);
		pickDate = (ImageButton) findViewById(R.id.pickdate); // 点击显示日期选择对话框
		btnAdd = (Button) findViewById(R.id.add_baby_add); // 添加按钮
		photo_view = (ImageView) findViewById(R.id.photo); // 头像
		take_photo = (ImageButton) findViewById(R.id.take_photo); // 拍照
		// The name uses SystemClock.currentThreadTimeMillis, the thread's CPU time, not the wall
		// clock.
		sdcardTempFile = new File(MarkedPhotoUtil.getAppImageDir(),
				"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		photo_view.setOnClickListener(this);
		pickDate.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		take_photo.setOnClickListener(this);
		tvCall.setOnClickListener(this);
		rlCallName.setOnClickListener(this);
		// 获取传递过来的宝宝id
		babyid = getIntent().getStringExtra("babyid");
		ImageView iv = (ImageView) findViewById(R.id.iv_reg_baby_add);
		// 若babyid是-2，说明是在注册完添加宝宝，其他的情况：宝宝列表中添加或宝宝信息修改
		if ("-2".equals(babyid)) {
			iv.setVisibility(View.VISIBLE);
			rlCallName.setVisibility(View.VISIBLE);
		} else if ("-1".equals(babyid) || babyid == null
				|| "null".equals(babyid)) { // 宝宝列表中添加
			iv.setVisibility(View.GONE);
			rlCallName.setVisibility(View.VISIBLE);
		} else { // 宝宝信息修改
			iv.setVisibility(View.GONE);
			title.setText(getString(R.string.BabyAdd_modify_babydata));
			// 获取保存在本地的用户sessionid
			Map<String, String> map = new SessionIdMap();
			map.put("babyid", babyid); // 宝宝id
			// 调用获取宝宝信息的http异步请求获取宝宝信息
			new GetBabyInfoHttp(new GetInfoHttp.onInfoListener() {

				@Override
				public void afterGetInfo(Object info) {
					if (info == null) return;
					babyInfo = (BabyInfo) info;
					// 显示获取到头像的宝宝图片
					ImageHelper.displayImage(babyInfo.getHeadurl(),
							photo_view);
					// 更新界面
					updateUI();
				}
			}).execute(map);
			btnAdd.setText(getString(R.string.BabyAdd_confirm));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 100 gallery, 101 camera, 102 crop of a camera photo.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// from gallery
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
					.getAbsolutePath());
			photo_view.setImageBitmap(bmp);
			babyInfo.setHeadImg(sdcardTempFile);
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			// from camera,裁剪相机拍摄的图片
			startPhotoZoom(Uri.fromFile(tempFile));
			Log.e("TAG", tempFile.toString());
		} else if (requestCode == 102) {
			// Checked without resultCode; a cancelled crop gives no data and is ignored.
			if (data != null)
				sentPicToNext(data);
		}
	}

	private void startPhotoZoom(Uri uri) {

		// Asks for a square 1:1 crop of 120 by 120 with return-data true, so the bitmap comes back
		// in the result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 120); // 图片显示的宽
		intent.putExtra("outputY", 120); // 图片显示的高
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 102);
	}

	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {

			// A missing bundle or bitmap leaves the current photo and babyInfo unchanged.
			Bitmap photo = bundle.getParcelable("data");

			if (photo != null) {
				photo_view.setImageBitmap(photo);
				// storeImageToSDCARD appends ".jpg" to a name that already ends in ".jpg", giving
				// a file like babyPhotoIMG_yyyyMMdd_HHmmss.jpg.jpg.
				storeImageToSDCARD(photo, getPhotoFileName());
			}
		}
	}

	/** 拍照图片保存到SD卡 */
	public void storeImageToSDCARD(Bitmap colorImage, String ImageName) {
		File file = MarkedPhotoUtil.getAppImageDir();
		File imagefile = new File(file, ImageName + ".jpg");
		try {
			imagefile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imagefile);
			// The bitmap is written as PNG at quality 100 into the .jpg-named file; babyInfo
			// points at it only after the stream is closed, so a failed write keeps the previous
			// head image.
			colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			babyInfo.setHeadImg(imagefile);

			Log.e("TAG", "imagefile:" + imagefile.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 进行提交
	 */
	private void submit() {
		// Network is checked twice: here with CommonUtils and again with Tool before each request.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getString(R.string.BabyAdd_network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			PositionShoeApplication psApplication = (PositionShoeApplication) getApplication();
			// Null when no photo was chosen; it is handed to HttpFilePostAsyn as is.
			File file = babyInfo.getHeadImg();
			Map<String, String> resultMap = new HashMap<String, String>();
			resultMap.put("name", babyInfo.getName());
			// Sex goes as text, for example 1 becomes "1".
			resultMap.put("sex", babyInfo.getSex() + "");
			resultMap.put("birthday", babyInfo.getBirthday());
			resultMap.put("callyou", babyInfo.getCallyou());
			resultMap.put("sessionid", psApplication.getSessionid());
			ProgressBar progressBar = new ProgressBar(BabyAddActivity.this);
			progressBar.setIndeterminate(true);// 设置进度条类似环形
			// A new progress dialog is built for every submit and shown only when a request is
			// actually started.
			progressDialog = new MyProgressDialogBuilder(this).setView(progressBar)
					.setTitle(getString(R.string.BabyAdd_is_submitted)).create();
			// 设置上传头像的回调
			if (!(babyid == null || "null".equals(babyid) || "-1".equals(babyid) || "-2".equals(babyid))) {
				resultMap.put("babyid", babyid);
				if (Tool.isConnectInternet(this)) {
					progressDialog.show();// 显示进度条
					new HttpFilePostAsyn(
							Constant.URL_UPDATEBABY,
							resultMap, file, httpUpdate).execute();
				} else
					Toast.makeText(BabyAddActivity.this,
							getString(R.string.BabyAdd_network_error),
							Toast.LENGTH_SHORT).show();
			} else {
				if (Tool.isConnectInternet(this)) {
					progressDialog.show();// 显示进度条
					new HttpFilePostAsyn(
							Constant.URL_ADDBABY,
							resultMap, file, httAdd).execute();
				} else
					Toast.makeText(BabyAddActivity.this,
							getString(R.string.BabyAdd_network_error),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void showToast(String msg) {
		// Empty or null messages are skipped rather than shown as blank toasts.
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化日期
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 设置日期 利用StringBuilder显示
	 */
	private void updateDateDisplay() {
		// Builds year-MM-dd with zero padding: mMonth 8 becomes "09" and mDay 5 becomes "05", the
		// layout that updateUI later parses by position.
		StringBuilder str = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay);
		tvBirth.setText(str);
		// The same text is what submit() sends and what onClick checks with
		// ValueHelper.isBeforeToday.
		babyInfo.setBirthday(str.toString());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: this builds the picker once, and onPrepareDialog resets it to the
		// current fields each time it is shown.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this,
					mDateSetListener, mYear, mMonth, mDay);

		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}

	}

	/**
	 * 转存为图片名称
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return "babyPhoto" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * 更新界面信息
	 */
	void updateUI() {
		// 显示从服务器获取的宝宝信息
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				etName.setText(babyInfo.getName());
				tvCall.setText(babyInfo.getCallyou()); // 宝宝呼唤名
				String time_value = babyInfo.getBirthday();
				// Assumes a birthday of at least 10 characters in year-MM-dd layout; "07" at
				// positions 5 to 7 gives mMonth 6 because the picker is zero-based, and a null or
				// shorter value would throw.
				mYear = Integer.valueOf(time_value.substring(0, 4));
				mMonth = Integer.valueOf(time_value.substring(5, 7)) - 1;
				mDay = Integer.valueOf(time_value.substring(8, 10));
				tvBirth.setText(time_value);
				// Any sex other than 1 checks the girl button.
				if (babyInfo.getSex() == 1)
					choose_sex.check(R.id.choose_boy);
				else
					choose_sex.check(R.id.choose_girl);
			}
		});
	}

	RelativeLayout rlCallName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_back:
			finish();
			break;
		case R.id.photo: // 点击头像，进行选择头像
		case R.id.take_photo:
			// The avatar dialog is built lazily once and reused by both the photo and the camera
			// button.
			if (dialog == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setItems(
						new String[] { getString(R.string.BabyAdd_camera),
								getString(R.string.BabyAdd_photoalbum),
								getString(R.string.BabyAdd_cancel) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Item 0 is the camera, 1 the gallery, and 2 (cancel) just closes
								// the dialog.
								if (which == 0) {
									// from camera
									Intent cameraintent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// The camera writes its full image to tempFile, so
									// onActivityResult for 101 needs no data from the result
									// Intent.
									cameraintent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(tempFile));
									startActivityForResult(cameraintent, 101);
								} else if (which == 1) {
									// from gallery
									Intent intent = new Intent(
											"android.intent.action.PICK");
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									// The gallery is asked to crop and write straight to
									// sdcardTempFile, which request 100 then reads back.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(sdcardTempFile));
									intent.putExtra("crop", "true");
									// aspectX aspectY 是宽高的比例
									intent.putExtra("aspectX", 1);
									intent.putExtra("aspectY", 1);
									// outputX outputY 是剪裁图片的宽高
									intent.putExtra("outputX", crop); // 图片显示的宽
									intent.putExtra("outputY", crop); // 图片显示的高
									startActivityForResult(intent, 100);
								} else {
									dialog.cancel();
								}
							}
						}).create();
			}
			if (!dialog.isShowing())
				dialog.show();
			break;
		case R.id.tv_birth_baby_add:
		case R.id.pickdate: // 点击选择日期
			// The picker is opened through a Handler message, so showDialog runs on a later pass
			// of the main looper.
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		case R.id.call_name_baby_add: // 宝宝呼唤名
			String mname = tvCall.getText().toString();
			// This local named dialog shadows the avatar dialog field until the end of the switch.
			CallNameDialog dialog = new CallNameDialog(BabyAddActivity.this,
					mname, onsureListener, R.style.CallNameDialog);
			dialog.show();
			break;
		case R.id.add_baby_add: // 添加或修改宝宝信息，提交
			// Name and call name are copied into babyInfo before validation, so they stay there
			// even when a check fails.
			String name = etName.getText().toString();
			String callyou = tvCall.getText().toString();
			babyInfo.setName(name);
			babyInfo.setCallyou(callyou);
			// Checks run in order: name, then call name only in "-2" mode, then a birthday that is
			// set and before today.
			if (name == null || "".equals(name)) {
				Toast.makeText(BabyAddActivity.this,
						getString(R.string.BabyAdd_fillout_babyname),
						Toast.LENGTH_SHORT).show();
			} else {
				// 在注册完添加宝宝页，呼唤名不能为空
				if ("-2".equals(babyid) && (callyou == null || "".equals(callyou))) {
					Toast.makeText(BabyAddActivity.this,
							getString(R.string.BabyAdd_fillout_callyou),
							Toast.LENGTH_SHORT).show();
				} else {

					// The birthday is null in add mode until a date has been picked; the early
					// return skips submit().
					if (babyInfo.getBirthday() == null || !ValueHelper.isBeforeToday(babyInfo.getBirthday())) {
						Toast.makeText(BabyAddActivity.this,
								getString(R.string.BabyAdd_fillout_birth),
								Toast.LENGTH_SHORT).show();
						return;
					} 
					submit();
				}
			}
			break;
		case R.id.bnt_backlinear:
			finish();
			break;
		default:
			break;
		}
	}

	private AlertDialog dialog; // 更改头像的对话框
	public static Map<String, String> imgMap = new HashMap<String, String>();
	CallNameDialog.OnSureClickListener onsureListener = new CallNameDialog.OnSureClickListener() {

		@Override
		public void setCallName(String name) {
			tvCall.setText(name);
		}
	};
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * activity, the main thread.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * 添加成功后提示是否绑定鞋子
	 */
	private void showNextDialog() {
		// Not cancelable, so the user must choose: cancel only closes the screen, confirm opens
		// binding with res -2 and the new byid.
		AlertDialog dialog = new AlertDialog.Builder(BabyAddActivity.this)
				.setMessage(getString(R.string.BabyAdd_add_baby_success))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.MainRightFragment_cancal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						})
				.setPositiveButton(
						getString(R.string.MainRightFragment_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 绑定鞋子
								Intent intent = new Intent();
								intent.setClass(BabyAddActivity.this,
										BindingShoeActivity.class);
								// 设置标志位，判断是从哪个页面跳到绑定页面 -2 从宝宝列表添加宝宝进行绑定
								intent.putExtra("res", -2);
								intent.putExtra("byid", byid);
								startActivity(intent);
								finish();
							}
						}).create();
		dialog.show();
	}
}
