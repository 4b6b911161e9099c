/*
 * Lists the devices tied to the current session and lets the user unbind a device that has a child
 * record, or delete one that has none. Each onStart posts a list request through HttpPostAsyn.
 * shoeListHttp turns the JSON reply into mAllShoeList and sets a fresh AllShoesListAdapter on it.
 * A tap on a row's action label opens one of two confirmation dialogs. Unbinding goes through
 * query and unbindHttp and then reloads the whole list, while deleting goes through delete and
 * deleteHttp and drops the row at delPosition locally. onCreate must set up showProgress, the
 * image loader and the progress dialog before any of these run.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.AllShoeBean;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.SaveSerializables;
import com.dralelia.shoe.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoesManagerActivity extends ListActivity {
	private Button btnAdd;
	private ArrayList<AllShoeBean> mAllShoeList = new ArrayList<AllShoeBean>();
	private AllShoeBean mAllShoe = new AllShoeBean();
	AllShoesListAdapter mAdpter;
	/**
	 * Static, so it holds the spinner view of whichever instance ran onCreate last; the callbacks
	 * null-check it before hiding it.
	 */
	public static View showProgress;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Dialog mProgressDialog;
	
	/**
	 * One timeout handler shared by every request in this activity; it only shows a toast and does
	 * not hide the spinner or the progress dialog.
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {
		@Override
		public void setMoreTime() {
			Toast.makeText(ShoesManagerActivity.this, getString(R.string.ShoesManager_request_timeout), Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoes_manager);
		// Assigned before onStart, because queryAllBindShoe makes this view visible straight away.
		showProgress = findViewById(R.id.showProgress);
		initUI();
		imageLoader();
		initDialog();
	}
	
	/**
	 * The title-less progress dialog is used only by the unbind flow: query shows it, and every
	 * branch of unbindHttp dismisses it.
	 */
	private void initDialog(){ 
		View dialog_prog = getLayoutInflater().inflate(R.layout.lay_prog, null);
		mProgressDialog = new Dialog(ShoesManagerActivity.this, R.style.Dialog);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setContentView(dialog_prog);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so returning from BindingShoeActivity
		// reloads the list from the server.
		if (CommonUtils.isNetworkAvailable(this)) {
			queryAllBindShoe();
		} else {
			Toast.makeText(ShoesManagerActivity.this, getString(R.string.ShoesManager_network_error), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Posts the session id with type "0" to the device-list URL; the reply is handled
	 * asynchronously by shoeListHttp.
	 */
	private void queryAllBindShoe() {
		Map<String, String> resultMap = new HashMap<String, String>();
		String sessionid = ((PositionShoeApplication) getApplication())
				.getSessionid();
		resultMap.put("sessionid", sessionid);
		resultMap.put("type", "0");
		showProgress.setVisibility(View.VISIBLE);
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(
					Constant.URL_GETUSERDEVICES, resultMap,
					shoeListHttp, mt).execute();
		} else {
			Toast.makeText(ShoesManagerActivity.this, getString(R.string.ShoesManager_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * An empty reply or any parse failure hides the spinner and shows a toast. A reply with
	 * respCode "0" and a non-empty data array rebuilds the list and the adapter.
	 */
	HttpPostAsyn.HttpCallBack2 shoeListHttp = new HttpPostAsyn.HttpCallBack2() {
		public void callBack(String json) {
			if (TextUtils.isEmpty(json)) {
				if (showProgress != null)
					showProgress.setVisibility(View.GONE);
				Toast.makeText(ShoesManagerActivity.this,
						getString(R.string.ShoesManager_data_loadfailure), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject response = new JSONObject(json);
					Log.e("TAG", "AllShoeResult:" + json);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						String data = response.getString("data");
						// A non-array "data" value makes getJSONArray throw, and the catch block
						// below handles it; an empty string shows the no-information toast
						// instead.
						if (data != null && !"".equals(data)) {
							JSONArray jsonarray = response.getJSONArray("data");
							// Cleared before refilling so that a reload replaces the rows rather
							// than appending to them.
							mAllShoeList.clear();
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject temp = (JSONObject) jsonarray.get(i);
								String imei = temp.getString("imei");
								String deviceSn = temp.getString("deviceSn");
								String terminalType = temp.getString("terminalType");// 设备型号
								String mobile = temp.getString("mobile");// 用户手机号
								String babyid = temp.getString("babyid");
								// A JSON null babyid comes back from getString as the text "null".
								// Such devices have no child record, so only the five device
								// fields are read; the name, sex and photo keys are read only for
								// bound devices.
								if ("null".equals(babyid)) {
									AllShoeBean allNotBindShoe = new AllShoeBean(
											mobile, imei, deviceSn, terminalType,
											babyid);
									mAllShoeList.add(allNotBindShoe);
								}
								else {
									String name = temp.getString("name");
									String sex = temp.getString("sex");
									String headImg = temp.getString("headImg");
									String birthday = temp.getString("birthday");
									String callyou = temp.getString("callyou");
									AllShoeBean allShoeBean = new AllShoeBean(
											mobile, imei, deviceSn, terminalType,
											babyid, name, sex, headImg, birthday,
											callyou);
									mAllShoeList.add(allShoeBean);
								}
							}
							// The freshly parsed list is persisted through SaveSerializables
							// before it is shown.
							SaveSerializables.saveSerializables(mAllShoeList);
							// The adapter wraps this same list object, so
							// AllShoesListAdapter.remove also removes the entry from mAllShoeList.
							mAdpter = new AllShoesListAdapter(mAllShoeList);
							setListAdapter(mAdpter);
							if (showProgress != null)
								showProgress.setVisibility(View.GONE);
						} else {
							Toast.makeText(ShoesManagerActivity.this,
									getString(R.string.ShoesManager_nofamily_information),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (showProgress != null)
							showProgress.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("TAG", "e" + e);
					if (showProgress != null)
						showProgress.setVisibility(View.GONE);
					Toast.makeText(ShoesManagerActivity.this,
							getString(R.string.ShoesManager_shoeinformation), Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.shoes_manager);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		bnt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		Button bnt_right = (Button) findViewById(R.id.bnt_right);
		bnt_right.setVisibility(View.GONE);
		btnAdd = (Button) findViewById(R.id.btn_add_shoes_manager);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoesManagerActivity.this,
						BindingShoeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Configures the universal image loader singleton used by the adapter for head photos. It has
	 * a 2 MB LRU memory cache and a 50 MB disk cache capped at 100 files. The default head
	 * drawable is used while loading, for an empty URI and on failure. Bitmaps are decoded as
	 * RGB_565 and fade in over 2000 ms. This must run before the adapter's first getView call.
	 */
	public void imageLoader() {

		config = new ImageLoaderConfiguration.Builder(this)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.build();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.enroll_head_default)
				.showImageForEmptyUri(R.drawable.enroll_head_default)
				.showImageOnFail(R.drawable.enroll_head_default).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(2000))
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

	}

	/**
	 * Rows are identified only by position: getItem returns null and getItemId returns 0, so
	 * nothing may rely on those two methods.
	 */
	private class AllShoesListAdapter extends BaseAdapter {
		List<AllShoeBean> allShoeList;
		private AllShoeBean allShoe;

		public AllShoesListAdapter(List<AllShoeBean> allShoeList) {
			super();
			this.allShoeList = allShoeList;
		}

		@Override
		public int getCount() {
			// Equals the list size; the list itself must not be null, or this call throws.
			return allShoeList.size() > 0 ? allShoeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard holder pattern: the child views are looked up once per inflated row and
			// cached in the tag for recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoesManagerActivity.this)
						.inflate(R.layout.shoe_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head_photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_username_shoes_manger);
				viewHolder.tvImei = (TextView) convertView
						.findViewById(R.id.tv_imei_shoes_manger);
				viewHolder.tvBattery = (TextView) convertView
						.findViewById(R.id.tv_battery_shoes_manger);
				viewHolder.tvMode = (TextView) convertView
						.findViewById(R.id.tv_mode_shoes_manager);

				viewHolder.tvUnbind = (TextView) convertView
						.findViewById(R.id.tv_unbing_shoes_manager);
				viewHolder.tvBind = (TextView) convertView
						.findViewById(R.id.tv_bind_shoes_manager);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();

			}
			// Every branch resets visibility and text because a recycled row may carry the other
			// state. For example, a row with babyid "12" shows the name, the fixed text "100%",
			// the mode label and the cancel-binding text. A row with babyid "null" hides the name
			// and mode, shows the unbind label, the unknown-battery text and the delete text.
			if (allShoeList != null && allShoeList.get(position) != null) {

				allShoe = allShoeList.get(position);
				String name = allShoe.getName();
				String imei = allShoe.getImei();
				viewHolder.tvName.setText(name);
				viewHolder.tvImei.setText(imei);
				imageLoader.displayImage(allShoe.getHeadImg(),
						viewHolder.head_photo, options);
				String babyid = allShoe.getBabyid();
				if (babyid != null
						&& !"null".equals(babyid)) {
					viewHolder.tvName.setVisibility(View.VISIBLE);
					viewHolder.tvBattery.setText("100%");
					viewHolder.tvMode.setVisibility(View.VISIBLE);
					viewHolder.tvUnbind.setVisibility(View.GONE);
					viewHolder.tvBind.setText(ShoesManagerActivity.this.getString(R.string.ShoesManager_cancal_bind));
				} else {
					viewHolder.tvName.setVisibility(View.GONE);
					viewHolder.tvBattery.setText(ShoesManagerActivity.this.getString(R.string.ShoesManager_unknow));
					viewHolder.tvMode.setVisibility(View.GONE);
					viewHolder.tvUnbind.setVisibility(View.VISIBLE);
					viewHolder.tvBind.setText(ShoesManagerActivity.this.getString(R.string.ShoesManager_delete));
				}
				// A new listener is attached on each bind and captures this position; it re-reads
				// the entry at click time to choose the dialog.
				viewHolder.tvBind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (allShoeList != null
								&& allShoeList.get(position) != null) {
							String babyid = allShoeList.get(position)
									.getBabyid();
							String imei = allShoeList.get(position).getImei();
							if (babyid != null
									&& !"null".equals(babyid)) {
								// 点击取消绑定时要判断网络
								showDialog(ShoesManagerActivity.this.getString(R.string.ShoesManager_confirm_bind), imei,
										babyid);
							} else {
								// Stored because deleteHttp receives only the JSON reply and needs
								// this to know which row to remove.
								delPosition = position;
								showDialog(ShoesManagerActivity.this.getString(R.string.ShoesManager_confirm_deletion), imei);
							}

						}
					}
				});

			}
			return convertView;
		}

		/**
		 * Removes by index through List.remove(int), which shifts later rows up one place.
		 */
		public void remove(int delPosition) {
			allShoeList.remove(delPosition);

		}

		class ViewHolder {
			ImageView head_photo;
			TextView tvName;
			TextView tvImei;
			TextView tvBattery;
			TextView tvMode;
			TextView tvUnbind;
			TextView tvBind;
		}
	}

	/**
	 * Confirmation for unbinding. Cancel only closes the dialog; confirm checks the network and
	 * then calls query with the current session id.
	 */
	private void showDialog(String message, final String imei, final String babyid) {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
				.setCancelable(false)
				.setNegativeButton(ShoesManagerActivity.this.getString(R.string.ShoesManager_cancal),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setPositiveButton(ShoesManagerActivity.this.getString(R.string.ShoesManager_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (!CommonUtils
										.isNetworkAvailable(ShoesManagerActivity.this)) {
									Toast.makeText(ShoesManagerActivity.this,
											ShoesManagerActivity.this.getString(R.string.ShoesManager_network_error),
											Toast.LENGTH_SHORT).show();
								} else {
									PositionShoeApplication mAp = (PositionShoeApplication) getApplication();
									String sessionid = mAp.getSessionid();
									query(imei, babyid, sessionid);
								}
							}
						}).create();

		dialog.show();
	}

	/**
	 * Set by a row click just before the delete dialog opens and read by deleteHttp; only one
	 * delete is tracked at a time.
	 */
	private int delPosition; 

	/**
	 * Confirmation for deleting. Unlike the unbind dialog, cancel here reloads the whole list;
	 * confirm checks the network and calls delete.
	 */
	private void showDialog(String message, final String imei) {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
				.setCancelable(false)
				.setNegativeButton(ShoesManagerActivity.this.getString(R.string.ShoesManager_cancal),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								queryAllBindShoe();
							}
						})
				.setPositiveButton(ShoesManagerActivity.this.getString(R.string.ShoesManager_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (!CommonUtils
										.isNetworkAvailable(ShoesManagerActivity.this)) {
									Toast.makeText(ShoesManagerActivity.this,
											ShoesManagerActivity.this.getString(R.string.ShoesManager_network_error),
											Toast.LENGTH_SHORT).show();
								} else {
									delete(imei);
								}
							}
						}).create();
		dialog.show();
	}

	/**
	 * On respCode "0", this removes the delPosition row locally and refreshes the list without a
	 * server reload. Any other code produces no message; an empty reply or a parse failure shows a
	 * failure toast.
	 */
	HttpPostAsyn.HttpCallBack2 deleteHttp = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String json) {
			if (TextUtils.isEmpty(json)) {
				Toast.makeText(ShoesManagerActivity.this,
						ShoesManagerActivity.this.getString(R.string.ShoesManager_delete_failed), Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject response = new JSONObject(json);
					Log.e("result", json);
					String resC = response.getString("respCode");									
					if (resC.equals("0")) {
						mAdpter.remove(delPosition);
						mAdpter.notifyDataSetChanged();
						Toast.makeText(ShoesManagerActivity.this,
								getString(R.string.ShoesManager_delete_shoeinformation_success), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ShoesManagerActivity.this,
							getString(R.string.ShoesManager_delete_shoeinformation_failure), Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	/**
	 * Posts the session id, imei and type "1" to the manage-device URL, and deleteHttp handles the
	 * reply.
	 */
	private void delete(String imei) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String sessionid = ((PositionShoeApplication) getApplication())
				.getSessionid();
		resultMap.put("sessionid", sessionid);

		resultMap.put("imei", imei);
		resultMap.put("type", "1");
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(
					Constant.URL_MANAGERDEVICE, resultMap,
					deleteHttp, mt).execute();
		} else {
			Toast.makeText(ShoesManagerActivity.this,
					ShoesManagerActivity.this.getString(R.string.ShoesManager_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts babyid, session id, imei and type "1" to the bind-device URL. The progress dialog is
	 * shown only when the request is actually sent.
	 */
	private void query(final String imei, final String babyid,
			String sessionid) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("babyid", babyid);
		resultMap.put("sessionid", sessionid);
		resultMap.put("imei", imei);
		resultMap.put("type", "1");
		if (Tool.isConnectInternet(this)) {
			mProgressDialog.show();
			new HttpPostAsyn(
					Constant.URL_BINDDEVICE, resultMap,
					unbindHttp, mt).execute();
		} else {
			Toast.makeText(ShoesManagerActivity.this,
					ShoesManagerActivity.this.getString(R.string.ShoesManager_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Every path dismisses the progress dialog. On success it reloads the full list rather than
	 * editing the adapter; on failure it shows the server's respMsg.
	 */
	HttpPostAsyn.HttpCallBack2 unbindHttp = new HttpPostAsyn.HttpCallBack2() {
		public void callBack(String json) {
			if (TextUtils.isEmpty(json)) {
				mProgressDialog.dismiss();
				Toast.makeText(ShoesManagerActivity.this,
						ShoesManagerActivity.this.getString(R.string.ShoesManager_data_loadfailure), Toast.LENGTH_SHORT).show();
			} else {
				// Declared outside the try block so the catch can show it. If parsing fails before
				// respMsg is read, it is still null, and the toast text becomes "null".
				String mess = null;
				try {
						JSONObject response = new JSONObject(json);
						Log.e("result", json);
						String resC = response.getString("respCode");
						String respMsg = response.getString("respMsg");
						mess=respMsg;
						if("0".equals(resC) || "0"==resC){
							queryAllBindShoe();
							mProgressDialog.dismiss();
							Toast.makeText(ShoesManagerActivity.this,
									getString(R.string.ShoesManager_unbundling_success), Toast.LENGTH_SHORT).show();
						}else{
							mProgressDialog.dismiss();
							Toast.makeText(ShoesManagerActivity.this, ""+mess, Toast.LENGTH_SHORT).show();
						}
					
				} catch (Exception e) {
					mProgressDialog.dismiss();
					Toast.makeText(ShoesManagerActivity.this, ""+mess, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		}
	};

}
