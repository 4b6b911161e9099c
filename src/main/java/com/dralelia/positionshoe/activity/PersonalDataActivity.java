/*
 * Lets the user edit their nickname and profile photo and send them to the server. onCreate fills
 * the name and phone views from the application's UserInfo. Tapping the photo or the camera button
 * opens a chooser with two routes. The gallery route is a pick-with-crop, request 100. The camera
 * route is a capture, request 101, followed by a crop, request 102. A successful image result is
 * saved on userInfo through setHeadFile. The right-hand button then uploads that file with the
 * name and phone via HttpFilePostAsyn, and the callback reports the outcome and closes the screen
 * on respCode "0".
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
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpFilePostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.MarkedPhotoUtil;
import com.dralelia.positionshoe.util.MyProgressDialogBuilder;
import com.dralelia.positionshoe.util.SessionIdMap;
import com.dralelia.shoe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 个人资料
 */

public class PersonalDataActivity extends BaseActivity {
	public static Map<String, String> imgMap = new HashMap<String, String>();
	private EditText etName;
	private TextView tvPhone;
	private ImageView photo_view;// 照片图片框
	private ImageButton take_photo;// 用户更新头像
	/**
	 * The name is fixed when the activity is constructed, so every camera capture in this instance
	 * writes to the same file, which request 101 passes on to the crop screen.
	 */
	private File tempFile = new File(MarkedPhotoUtil.getAppImageDir(),
			getPhotoFileName());
	private String headurl;
	private AlertDialog dialog;// 选择上传方式的弹出框
	private String nowName;// 获取现在的昵称
	private String nowPhone;// 获取现在的手机号
	private static boolean isChange;

	
	private UserInfo userInfo;
	private Dialog progressDialog;
	private String msessionid;
	private File sdcardTempFile;// 相册选取的临时头像文件
	/**
	 * Pixel width and height asked of both crop intents; with a 1:1 aspect the result is a 120x120
	 * image.
	 */
	private int crop = 120;
	LinearLayout ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		isChange = false;
		initNavigationBar();
		initView();
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		msessionid = application.getSessionid();
		
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.PersonalData_network_error), Toast.LENGTH_SHORT)
					.show();
		}
		userInfo = PositionShoeApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			String headImg = userInfo.getHeadImg();
			String username = userInfo.getUsername();
			String mobile = userInfo.getMobile();
			// An empty head image string skips loading, so the view keeps its layout image.
			if (!"".equals(headImg)) {
				ImageHelper.displayImage(headImg, photo_view);
			}
			// A username equal to the text "null" is treated as absent, leaving the name field and
			// nowName unset.
			if (!username.equals("null")) {
				nowName = username;
				etName.setText(userInfo.getUsername());
				userInfo.setUsername(username);
				// Puts the cursor after the last character so typing appends to the existing name.
				etName.setSelection(etName.getText().length());
			}
			// The phone is only shown in a TextView, so this value is sent back unchanged as
			// "mobile" in updateInfo.
			nowPhone = mobile;
			tvPhone.setText(userInfo.getMobile());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * 头标栏监听方法
	 */
	private void initNavigationBar() {
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.personal_data);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) this.findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		bnt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout bnt_backlinear = (LinearLayout) this
				.findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		Button rightBtn = (Button) findViewById(R.id.bnt_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getString(R.string.PersonalData_finish));
		rightBtn.setBackgroundDrawable(null);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// updateInfo checks connectivity again through Tool.isConnectInternet after it has
				// shown the progress dialog.
				if (!CommonUtils.isNetworkAvailable(PersonalDataActivity.this)) {
					Toast.makeText(
							PersonalDataActivity.this,
							getString(R.string.PersonalData_network_error),
							Toast.LENGTH_SHORT).show();
				}else{
				updateInfo();}
			}
		});
	}

	private void updateInfo() {
		final String username = etName.getText().toString();
		// An empty name blocks the request with a prompt; there is no trim, so a name of only
		// spaces passes.
		if (username != null && !"".equals(username)) {
			// The head file is whatever setHeadFile last stored, from onActivityResult or
			// storeImageToSDCARD, and is uploaded alongside the form fields.
			File file = userInfo.getHeadFile();
			Map<String,String> resultMap = new SessionIdMap();
			resultMap.put("username", username);
			resultMap.put("mobile", nowPhone);
			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setIndeterminate(true);
			// Kept in a field so the upload callback can dismiss it on every outcome.
			progressDialog = new MyProgressDialogBuilder(this)
					.setTitle(getString(R.string.PersonalData_is_submitted))
					.create();
			progressDialog.show();
			if (Tool.isConnectInternet(this)) {
				new HttpFilePostAsyn(Constant.URL_UPDATEUSER, resultMap,
						file, updateUserHttp).execute();
			} else {
				progressDialog.dismiss();
				Toast.makeText(this, getString(R.string.PersonalData_network_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.PersonalData_fillout_call), Toast.LENGTH_SHORT).show();
		}

	}

	HttpFilePostAsyn.HttpCallBack3 updateUserHttp = new HttpFilePostAsyn.HttpCallBack3() {

		@Override
		public void callBack(String result) {

			// An empty response is reported as a network error.
			if(TextUtils.isEmpty(result)){
				progressDialog.dismiss();
				showToast(getString(R.string.PersonalData_network_error));
			}else{
				String mess=null;
				// Runs for any non-empty response, before the JSON is parsed and whether or not
				// the update succeeded.
				PositionShoeApplication.getInstance().refreshUserInfo();
				try {
					JSONObject response = new JSONObject(result);
					String resC=response.getString("respCode");
					mess=response.getString("respMsg");
					// "0" means success: the new name is stored on the application and the screen
					// closes. Any other code shows the failure text followed by respMsg.
					if (resC.equals("0")) {
						Toast.makeText(PersonalDataActivity.this, getString(R.string.PersonalData_Modify_personalinformation_successfully), Toast.LENGTH_SHORT).show();
						PositionShoeApplication.getInstance().setUsername(etName.getText().toString());
						finish();
					} else {
						Toast.makeText(PersonalDataActivity.this, getString(R.string.PersonalData_Modify_personalinformation_failure)+mess, Toast.LENGTH_SHORT).show();
					} 
					// finish() only requests closing, so the dialog is still dismissed here before
					// the activity goes away.
					progressDialog.dismiss();
				} catch (Exception e) {
					progressDialog.dismiss();
					// If parsing fails before respMsg is read, mess is still null and the message
					// ends with the text "null".
					Toast.makeText(PersonalDataActivity.this, getString(R.string.PersonalData_Modify_personalinformation_failure)+mess, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};

	
	/**
	 * 设置视图
	 */
	private void initView() {
		tvPhone = (TextView) findViewById(R.id.et_phone_personal_data);
		etName = (EditText) findViewById(R.id.et_name_personal_data);
		photo_view = (ImageView) findViewById(R.id.personalphoto);
		photo_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePic();
			}
		});
		take_photo = (ImageButton) findViewById(R.id.take_photo);
		// currentThreadTimeMillis is the thread's CPU time, not wall-clock time. The file is
		// created once per initView, so repeated gallery picks overwrite it.
		sdcardTempFile = new File(MarkedPhotoUtil.getAppImageDir(),"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePic();
			}
		});
		// Giving focus to the layout keeps the name EditText from taking focus and raising the
		// keyboard when the screen opens.
		ll=(LinearLayout)findViewById(R.id.linearLayout1);
		ll.setFocusable(true);
		ll.setFocusableInTouchMode(true);
		ll.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the previous photo and head file in
		// place.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The gallery picker cropped the image and wrote it into sdcardTempFile through
		// EXTRA_OUTPUT, so it is decoded from disk.
		if (requestCode == 100) {
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
					.getAbsolutePath());
			photo_view.setImageBitmap(bmp);
			userInfo.setHeadFile(sdcardTempFile);

		} else if (requestCode == 101) {
			// The camera wrote the full photo to tempFile; it is sent to the crop screen, whose
			// result returns as 102.
			startPhotoZoom(Uri.fromFile(tempFile));
			Log.e("TAG",tempFile.toString());
		} else if (requestCode == 102) {
			// The crop screen returns the bitmap in the extras because startPhotoZoom sets
			// return-data.
			if (data != null) {
				sentPicToNext(data);
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Requests the system crop action with a square aspect and crop-sized output. With
		// return-data true, the result comes back as a Bitmap under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");// 裁剪拍摄的图片
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 102);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo != null) {
				photo_view.setImageBitmap(photo);
				storeImageToSDCARD(photo, getPhotoFileName());// 将bitmap转化成文件存储到sd卡中
			}
			
		}
	}

	/**
	 * Writes PNG bytes despite the .jpg extension; quality 100 is ignored because PNG is lossless.
	 * getPhotoFileName already ends in ".jpg", so the file is named
	 * personnalPhotoIMG_yyyyMMdd_HHmmss.jpg.jpg.
	 */
	public void storeImageToSDCARD(Bitmap colorImage, String ImageName) {
		File file = MarkedPhotoUtil.getAppImageDir();
		File imagefile = new File(file, ImageName + ".jpg");
		try {
			// createNewFile returns false if the file exists, and the stream then overwrites it.
			imagefile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imagefile);
			// 转相成PNG
			colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush();
			fos.close();
			// Set only after the write completes; an exception leaves the previous head file on
			// userInfo.
			userInfo.setHeadFile(imagefile);
			Log.e("TAG","imagefile:"+imagefile.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes make IMG literal text, giving names such as
		// personnalPhotoIMG_yyyyMMdd_HHmmss.jpg. Resolution is one second, so two calls in the
		// same second yield the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return "personnalPhoto" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * 调用相机拍照或者从相册选取
	 */
	private void takePic() {
		// The chooser is built once and reused. Item index 0 is the camera, 1 is the album, and
		// anything else cancels.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setItems(
					new String[] { getString(R.string.PersonalData_camera), getString(R.string.PersonalData_photoalbum),
							getString(R.string.PersonalData_cancal) },
					new DialogInterface.OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent cameraintent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								cameraintent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(cameraintent,101);
							} else if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");// 相片类型

								// Asks the picker to crop to a square crop-sized image and write
								// it to sdcardTempFile; the result arrives as request 100.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(sdcardTempFile));
								// 设置裁剪
								intent.putExtra("crop", "true");
								// aspectX aspectY 是宽高的比例
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								// outputX outputY 是裁剪图片宽高
								intent.putExtra("outputX", crop);
								intent.putExtra("outputY", crop);

								startActivityForResult(intent, 100);
							} else {
								dialog.cancel();
							}
						}
					}).create();
		}
		// Stops a second show when the photo and the button are both tapped while the chooser is
		// open.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

}
