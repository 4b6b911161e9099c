/*
 * Runs account sign-up. The screen collects a phone number, an SMS verification code, a password
 * entered twice and a nickname, and can attach an avatar from the camera or the gallery, then
 * posts everything to Constant.URL_REG. Avatar capture runs through onActivityResult with request
 * codes 100 (gallery pick with crop), 101 (camera shot into tempFile) and 102 (crop of that shot).
 * Each path that yields an image sets userInfo's head file, which register() later uploads. A
 * respCode of "0" stores the returned session id in the application object, and a dialog then lets
 * the user choose between the baby-add screen and login.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.bean.UserInfo;
import com.dralelia.positionshoe.util.AssistUtils;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetSmscodeAsyn;
import com.dralelia.positionshoe.util.HttpFilePostAsyn;
import com.dralelia.positionshoe.util.IdentifHelper;
import com.dralelia.positionshoe.util.MarkedPhotoUtil;
import com.dralelia.positionshoe.util.MyProgressDialogBuilder;
import com.dralelia.shoe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText login_password;
	private EditText etName;
	private EditText etConfirm;
	private EditText mobile_num;
	private EditText yanzhengma;
	private Button user_register_button;
	private ImageView photo_view;
	private ImageButton take_photo;
	private AlertDialog dialog;
	public static Map<String, String> imgMap = new HashMap<String, String>();

	/**
	 * Target file for the gallery pick-and-crop. Its name is fixed once in onCreate, so repeated
	 * picks in one activity instance reuse the same file, which is read back under request 100.
	 */
	private File sdcardTempFile;
	private Dialog progressDialog;
	// 实例化一个 文件对象，用来存储照片路径
	private File tempFile = new File(MarkedPhotoUtil.getAppImageDir(), getPhotoFileName());
	/**
	 * 图片大小
	 */
	private int crop = 120;
	private TextView yanzheng;
	/**
	 * Only the head file of this object is used here. It stays null until an avatar is stored, and
	 * register() passes it to the upload unchanged.
	 */
	private UserInfo userInfo = new UserInfo();
	/**
	 * Bound to the verification-code TextView. showTime is called when a code is requested, and
	 * reset is called after a failed registration response.
	 */
	IdentifHelper idHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initNavigationBar();

		mobile_num = (EditText) findViewById(R.id.mobile_num);
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		yanzheng = (TextView) findViewById(R.id.yanzheng);
		etName = (EditText) findViewById(R.id.name_register);
		etConfirm = (EditText) findViewById(R.id.login_confirm_password);

		idHelper = new IdentifHelper(yanzheng, R.string.tips_register, this);

		yanzheng.setFocusable(true);
		yanzheng.setFocusableInTouchMode(true);
		yanzheng.requestFocus();
		yanzheng.setOnClickListener(new View.OnClickListener() {
			private String mobile;

			@Override
			public void onClick(View arg0) {
				String phone = mobile_num.getText().toString();
				// The number is checked here before a code is requested; getSmsCode then runs its
				// own checks on the same field.
				if (phone.equals("") || phone == null) {
					RegisterActivity.this.showDialog(RegisterActivity.this.getString(R.string.Register_phone_empty));
				} else if (!AssistUtils.isPhoneNumeric(phone)) {
					RegisterActivity.this.showDialog(RegisterActivity.this
							.getString(R.string.Register_correct_phone_number));
				} else {
					PositionShoeApplication psApplication = (PositionShoeApplication) getApplication();
					mobile = mobile_num.getText().toString();
					// Stores the phone as the application's username before the code is sent.
					// SetupActivity later uses this value as the preferences key for the baby id
					// on logout.
					psApplication.setUsername(mobile);
					idHelper.showTime();
					getSmsCode();
				}
			}
		});

		login_password = (EditText) findViewById(R.id.login_password);
		photo_view = (ImageView) findViewById(R.id.photo);
		take_photo = (ImageButton) findViewById(R.id.take_photo);
		sdcardTempFile = new File(MarkedPhotoUtil.getAppImageDir(), "tmp_pic_" + SystemClock.currentThreadTimeMillis()
				+ ".jpg");
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser is built on the first tap and reused afterwards; the isShowing check
				// keeps a second tap from stacking another show call.
				if (dialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
					dialog = builder.setItems(
							new String[] { getString(R.string.Register_camera),
									getString(R.string.Register_photoalbum), getString(R.string.Register_cancal) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Items map by array index: 0 is the camera, 1 is the album,
									// and anything else (the cancel item) just closes the chooser.
									if (which == 0) {
										Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// 指定调用相机拍照后照片的存储路径
										cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
										// Request 101: the camera writes into tempFile rather than
										// returning the image, and onActivityResult then hands
										// that file to the crop step.
										startActivityForResult(cameraintent, 101);
									} else if (which == 1) {
										Intent intent = new Intent(Intent.ACTION_PICK);
										intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
										// The picked image is cropped square to crop × crop pixels
										// (120 × 120) and written to sdcardTempFile, which is
										// decoded under request 100.
										intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", crop);
										intent.putExtra("outputY", crop);

										startActivityForResult(intent, 100);
									} else {
										dialog.cancel();
									}
								}
							}).create();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
		user_register_button = (Button) findViewById(R.id.user_register_button);

		user_register_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked here and again inside register() through
				// Tool.isConnectInternet; either failure shows the same network-error toast.
				if (!CommonUtils.isNetworkAvailable(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					if (validate()) {
						register();
					}
				}
			}
		});
	}

	/**
	 * From the code button this runs only after the click handler's identical checks have passed,
	 * so there only the execute branch is reached.
	 */
	private void getSmsCode() {
		String mobile = mobile_num.getText().toString();
		if (mobile.equals("") || mobile == null) {
			showDialog(getString(R.string.GetPassword_phone_empty));
		} else if (!AssistUtils.isPhoneNumeric(mobile)) {
			showDialog(getString(R.string.GetPassword_correct_phone_number));
		} else {
			new GetSmscodeAsyn(this, mobile).execute();
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first problem, showing one dialog for
	 * it: phone empty, phone format, code, password, confirmation, mismatch, nickname. It returns
	 * true only when every check passes. For example, matching passwords with an empty nickname
	 * show the nickname message and return false. Values are not trimmed, so a field holding only
	 * spaces counts as filled.
	 */
	private boolean validate() {
		boolean result = false;
		String phone = mobile_num.getText().toString();
		if (phone.equals("") || phone == null) {
			showDialog(getString(R.string.Register_phone_empty));
		} else if (!AssistUtils.isPhoneNumeric(phone)) {
			showDialog(getString(R.string.Register_correct_phone_number));
		} else {
			String yanzheng = yanzhengma.getText().toString();
			if (yanzheng.equals("") || yanzheng == null) {
				showDialog(getString(R.string.Register_verificationcode_empty));
			} else {
				String pwd = login_password.getText().toString();
				if (pwd.equals("") || pwd == null) {
					showDialog(getString(R.string.Register_password_empty));
				} else {
					String repwd = etConfirm.getText().toString();
					if (repwd.equals("") || repwd == null) {
						showDialog(getString(R.string.Register_password_confirm));
					} else if (!pwd.equals(repwd)) {
						showDialog(getString(R.string.Register_password_wrong));
					} else {
						String name = etName.getText().toString();
						if (name == null || "".equals(name)) {
							showDialog(getString(R.string.Register_nickname_cannot_empty));
						} else {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored for every request code, so the previous avatar
		// and head file stay in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100) {
			// decodeFile returns null for a file it cannot decode, which clears the ImageView; the
			// head file is set either way.
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
			photo_view.setImageBitmap(bmp);
			userInfo.setHeadFile(sdcardTempFile);
		} else if (requestCode == 101) {
			// The camera result arrives in tempFile, not in the intent, so the file's URI is
			// handed to the cropper.
			startPhotoZoom(Uri.fromFile(tempFile));
		} else if (requestCode == 102) {
			// The crop result carries its bitmap in the intent extras (return-data), so a null
			// intent leaves the avatar unchanged.
			if (data != null) {
				sentPicToNext(data);
			}
		}

	}

	/**
	 * Asks the system crop activity for a square 120 × 120 bitmap returned inside the result
	 * intent instead of a file; the result arrives as request 102.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 102);
	}

	/**
	 * Reads the "data" extra set by the cropper. Missing extras or a missing bitmap leave both the
	 * view and the head file untouched.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null) {
				photo_view.setImageBitmap(photo);
				// Saving to disk gives register() a file to upload; the name is built from the
				// current time when this runs.
				storeImageToSDCARD(photo, getPhotoFileName());
			}
		}
	}

	/**
	 * Writes the bitmap into the app image directory and sets it as the head file only after the
	 * stream is flushed and closed. Any exception is printed, and the previous head file stays in
	 * place.
	 */
	public void storeImageToSDCARD(Bitmap colorImage, String ImageName) {

		File file = MarkedPhotoUtil.getAppImageDir();
		File imagefile = new File(file, ImageName + ".jpg");
		try {
			imagefile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imagefile);
			colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			userInfo.setHeadFile(imagefile);

			Log.e("TAG", "imagefile:" + imagefile.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 调用注册的业务逻辑
	 */
	public void register() {
		// The text fields go into the request map, and the avatar file is passed separately to
		// HttpFilePostAsyn.
		Map<String, String> resultMap = new HashMap<String, String>();
		String mobile = mobile_num.getText().toString();
		String smscode = yanzhengma.getText().toString();
		String password = login_password.getText().toString();
		String name = etName.getText().toString();
		resultMap.put("mobile", mobile);
		resultMap.put("smscode", smscode);
		resultMap.put("pwd", password);
		resultMap.put("username", name);

		File file = userInfo.getHeadFile();
		ProgressBar p = new ProgressBar(RegisterActivity.this);
		p.setIndeterminate(true);
		// Kept in a field because registerHttp's callback dismisses it on every outcome.
		progressDialog = new MyProgressDialogBuilder(RegisterActivity.this).setView(p)
				.setTitle(RegisterActivity.this.getString(R.string.Register_is_submitted)).create();
		progressDialog.show();

		if (Tool.isConnectInternet(RegisterActivity.this)) {
			// The post runs asynchronously, and its result is delivered to registerHttp.callBack.
			new HttpFilePostAsyn(Constant.URL_REG, resultMap, file, registerHttp).execute();
		} else {
			progressDialog.dismiss();
			Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.Register_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the sign-up response. An empty result, a respCode other than "0", or any JSON error
	 * counts as failure and shows a failure toast. idHelper is reset on every failure except the
	 * empty result.
	 */
	HttpFilePostAsyn.HttpCallBack3 registerHttp = new HttpFilePostAsyn.HttpCallBack3() {
		private String sessionid;

		public void callBack(String result) {
			// the response carries the session id, so only its presence is logged
			Log.e("jdoe", "registresult1 empty=" + TextUtils.isEmpty(result));
			if (TextUtils.isEmpty(result)) {// 注册异常
				progressDialog.dismiss();
				showToast(RegisterActivity.this.getString(R.string.Register_register_failure));
			} else {
				Log.e("jdoe", "registresult2");
				JSONObject response;
				String mess = null;
				try {
					response = new JSONObject(result);
					// Success requires respCode to be exactly "0" and a data object holding
					// sessionid. A missing key throws and is handled in the catch block as a
					// failure, before any success toast is shown.
					if (response.getString("respCode").equals("0")) {
						mess = response.getString("respMsg");
						sessionid = response.getJSONObject("data").getString(
								"sessionid");
						PositionShoeApplication psApplication = (PositionShoeApplication) getApplication();
						// SetupActivity reads the session id back from the application object.
						psApplication.setSessionid(sessionid);
						Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.Register_register_success), Toast.LENGTH_SHORT)
								.show();
						// Both buttons of this dialog finish the activity, so the user cannot
						// return to the filled form.
						showLocationDialog();
					} else {
						mess = response.optString("respMsg");
						idHelper.reset();
						Toast.makeText(
								RegisterActivity.this,
								RegisterActivity.this
										.getString(R.string.Register_register_failure)
										+ mess, Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss();
				} catch (Exception e) {
					idHelper.reset();
					progressDialog.dismiss();
					Toast.makeText(
							RegisterActivity.this,
							RegisterActivity.this
									.getString(R.string.Register_register_failure)
									+ mess, Toast.LENGTH_SHORT).show();

					e.printStackTrace();
				}

			}
		}
	};
	

	/**
	 * 显示提示对话框
	 * 
	 * @param msg
	 *            对话框内容
	 */
	private void showDialog(String msg) {
		// The dialog is not cancelable, so only the confirm button closes it; that button's
		// listener adds nothing to the default dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.Register_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 初始化导航条
	 */
	private void initNavigationBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.register);
		title.setVisibility(View.VISIBLE);

		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);

		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		// Here only the surrounding layout receives the back click; the back image is made visible
		// but gets no listener of its own.
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}
	
	
	/**
	 * Opens BabyAddActivity with babyid "-2" and finishes, so pressing back does not return to
	 * registration.
	 */
	public void toRegister(){
	Intent intent=new Intent(this, BabyAddActivity.class);
		
		intent.putExtra("babyid", "-2");
		startActivity(intent);
		
		finish();
}
	
	/**
	 * 使用当前时间戳拼接一个唯一的文件名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal, so names read personalPhotoIMG_ followed by yyyyMMdd_HHmmss
		// and then .jpg. They are unique only to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return "personalPhoto" + dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Shown after a successful registration. Yes goes through toRegister and no opens
	 * LoginActivity, and setCancelable(false) forces one of the two.
	 */
	private void showLocationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.Register_tips)).setCancelable(false)
				.setPositiveButton(this.getString(R.string.Register_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						toRegister();
					}
				}).setNegativeButton(this.getString(R.string.Register_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	}
