/*
 * Shows the logged-in user's header and a list of family members fetched from the server, and lets
 * the user delete a member or open AddFamilyActivity to add one. Each onStart posts the session id
 * through query(). familyListHttp parses the reply into mFamilyList, saves it with
 * SaveSerializables and hands that same list to a new FamilyListAdapter. A confirmed delete
 * removes the row from the shared list at once; delete() then posts the member id, and
 * deleteFamilyHttp reloads the list from the server. The callbacks hide showProgress or cancel
 * wpDialog, and mt handles timeouts for both requests.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.FamilyBean;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.bean.UserInfo;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.SaveSerializables;
import com.dralelia.positionshoe.util.WaitProgressDialog;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnAdd;
	ListView lstView;
	FamilyListAdapter mAdpter;
	TextView tvPhone, tvUserName;
	ImageView ivPhoto;
	/**
	 * Built fresh by each successful list reply. The adapter wraps this same list object, so
	 * removing an item here changes what the ListView shows.
	 */
	private ArrayList<FamilyBean> mFamilyList;
	/**
	 * Static, so it holds the view of the most recently created instance. The list callbacks check
	 * it for null before hiding it.
	 */
	public static View showProgress;
	/**
	 * Shown only while a delete request runs. It is cancelled by deleteFamilyHttp or by the
	 * timeout callback mt.
	 */
	WaitProgressDialog wpDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		initUI();
		showProgress = this.findViewById(R.id.showProgress);
		wpDialog = new WaitProgressDialog(this);
		// The header is filled once from cached user info and is left blank if that is null. A
		// username equal to the text "null" is skipped. The phone line is the prefix string joined
		// to the mobile, so a null mobile shows as "null".
		UserInfo info = PositionShoeApplication.getInstance()
				.getUserInfo();
		if (info != null) {
			String headImg = info.getHeadImg();// 头像路径
			String username = info.getUsername();// 登录名
			String mobile = info.getMobile();// 手机号
			if (!"".equals(headImg)) {
				ImageHelper.displayImage(headImg, ivPhoto);
			}
			if (username != null && !username.equals("null")) {
				tvUserName.setText(username);
			}
			tvPhone.setText(getString(R.string.phone_family_item)+mobile);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from AddFamilyActivity, so the list is
		// reloaded after a member is added.
		if(!CommonUtils.isNetworkAvailable(this)){
			Toast.makeText(this, getString(R.string.FamilyManager_network_error),
					Toast.LENGTH_SHORT).show();
		}else{
			query();
		}
	}

	/**
	 * Posts only the session id. The reply goes to familyListHttp, or mt runs if the request times
	 * out.
	 */
	private void query() {

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("sessionid",
				((PositionShoeApplication) getApplication()).getSessionid());

		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_GETFAMILY, resultMap, familyListHttp,
					mt).execute();
		} else {
			Toast.makeText(this, getString(R.string.FamilyManager_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.family_manager);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		lstView = (ListView) findViewById(R.id.lst_family_manager);
		ivPhoto = (ImageView) findViewById(R.id.head_photo_family);
		tvUserName = (TextView) findViewById(R.id.tv_username_family);
		tvPhone = (TextView) findViewById(R.id.tv_phone_family);
		LinearLayout bnt_backlinear=(LinearLayout) findViewById(R.id.bnt_backlinear);
		 Button rightBtn = (Button) findViewById(R.id.bnt_right);
		 rightBtn.setVisibility(View.GONE);
		btnAdd = (Button) findViewById(R.id.btn_add_family);
		bnt_back.setOnClickListener(this);
		bnt_backlinear.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

	}

	/**
	 * An empty body, a non-zero respCode and a parse error all end by hiding showProgress. Each of
	 * these shows a toast except the non-zero code.
	 */
	HttpPostAsyn.HttpCallBack2 familyListHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				if (showProgress!= null	) {
					showProgress.setVisibility(View.GONE);
				}
				showToast(getString(R.string.FamilyManager_for_failure));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {
						String data = response.getString("data");
						// getString returns an array as its JSON text, so an empty array "[]"
						// passes this test and yields an empty list and an empty adapter. Only an
						// empty string takes the no-family branch.
						if (data != null && !"".equals(data)) {
							JSONArray jsonarray = response
									.getJSONArray("data");
							mFamilyList = new ArrayList<FamilyBean>();
							// Every field is read with getString, so a member missing any of these
							// keys throws into the catch below before the adapter is replaced.
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject temp = (JSONObject) jsonarray.get(i);
								String id = temp.getString("id");
								String userid = temp.getString("userid");
								String familyuserid = temp
										.getString("familyuserid");
								String name = temp.getString("name");
								String headurl = temp.getString("headImg");
								String mobile = temp.getString("mobile");
								String userName=temp.getString("username");
								FamilyBean familyBean = new FamilyBean(
										id, userid, familyuserid, name,
										headurl, mobile);
								familyBean.setUserName(userName);
								mFamilyList.add(familyBean);
							}
							// The parsed list is saved before it is shown, and the adapter wraps
							// mFamilyList itself.
							SaveSerializables
									.saveSerializables(mFamilyList);							
							mAdpter = new FamilyListAdapter(mFamilyList);
							lstView.setAdapter(mAdpter);
							if (showProgress!= null	) {
								showProgress.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(FamilyManagerActivity.this, getString(R.string.FamilyManager_nofamily_information),
									Toast.LENGTH_SHORT).show();
							if (showProgress!= null	) {
								showProgress.setVisibility(View.GONE);
							}
						}

					}
				else {
					if (showProgress!= null	) {
					showProgress.setVisibility(View.GONE);
				}
			}
				} catch (Exception e) {
					e.printStackTrace();
					if (showProgress!= null	) {
						showProgress.setVisibility(View.GONE);
					// This toast sits inside the null check, so it appears only when showProgress
					// exists.
					Toast.makeText(FamilyManagerActivity.this, getString(R.string.FamilyManager_failed_toget_information),
							Toast.LENGTH_SHORT).show();
					}
				}
		}
	}};
	/**
	 * Shared timeout handler for both the list and the delete requests. It cancels wpDialog, which
	 * is only showing during a delete.
	 */
	HttpPostAsyn.MoreTime mt = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
		wpDialog.cancelDialog();
			Toast.makeText(FamilyManagerActivity.this,getString(R.string.FamilyManager_request_timeout),
					Toast.LENGTH_SHORT).show();
		}
	};


	/**
	 * Binds FamilyBean rows to the family_item layout and owns the delete confirmation dialog.
	 */
	private class FamilyListAdapter extends BaseAdapter {
		List<FamilyBean> familyList;
		/**
		 * Holds whichever bean was bound last; each getView call overwrites it.
		 */
		private FamilyBean familyBean;

		public FamilyListAdapter(List<FamilyBean> familyList) {
			this.familyList = familyList;
		}

		@Override
		public int getCount() {
			// Same as familyList.size(), since a size is never negative.
			return familyList.size() > 0 ? familyList.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled. A new view is inflated, and its child views cached in a
			// ViewHolder tag, only when convertView is null.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(FamilyManagerActivity.this)
						.inflate(R.layout.family_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_callyou = (TextView) convertView
						.findViewById(R.id.tv_callyou);
				viewHolder.head_photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				viewHolder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_del_family);
				viewHolder.tvPhone=(TextView) convertView
						.findViewById(R.id.tv_phone);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (familyList.size() > 0) {
				familyBean = familyList.get(position);
				String userName=familyBean.getUserName();//用户名
				String callName = familyBean.getName();//关系名字
				// With a username, the label becomes username(prefix + relation); for example,
				// username amy and relation mother give amy(<prefix>mother). Without a username it
				// is just the relation.
				if (userName!=null) {
					callName=userName+"("+getString(R.string.FamilyManager_babys_family_information)+callName+")";
				}
				ImageHelper.displayImage(familyBean.getHeadImg(), viewHolder.head_photo);
				viewHolder.tv_callyou.setText(callName);
				viewHolder.tvPhone.setText(getString(R.string.FamilyManager_contact_information)+familyBean.getMobile());
				
				// A new listener is set on every bind, so a recycled row acts on the position it
				// currently shows.
				viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String familyuserid = familyList.get(position)
								.getFamilyuserid();
							showDialog(getString(R.string.FamilyManager_confirm_deletion),familyuserid,position);
					}
				});
			}
			return convertView;
		}

		/**
		 * Cancelling reloads the list from the server. Confirming while online removes the row
		 * locally and refreshes the view at once, then asks the server to delete by familyuserid.
		 * deleteFamilyHttp reloads the list afterwards.
		 */
		private void showDialog(String msg,final String familyuserid,final int position) {
			Dialog dialog = new AlertDialog.Builder(FamilyManagerActivity.this)
					.setMessage(msg).setCancelable(false)
					.setNegativeButton(getString(R.string.FamilyManager_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							query();
						}
					})
					.setPositiveButton(getString(R.string.FamilyManager_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									if (!CommonUtils
											.isNetworkAvailable(FamilyManagerActivity.this)) {
										Toast.makeText(
												FamilyManagerActivity.this,
												getString(R.string.FamilyManager_network_error), Toast.LENGTH_SHORT)
												.show();
									} else {
										mFamilyList.remove(position);
										mAdpter.notifyDataSetChanged();
										delete(familyuserid);

									}
								}
							}).create();
			dialog.show();
		}

		class ViewHolder {
			ImageView head_photo;// 头像
			TextView tv_callyou;// 姓名
			TextView tv_delete;// 删除
			TextView tvPhone;
		}

	}

	/**
	 * Whatever the outcome, the list is requested again and wpDialog is cancelled, so the shown
	 * rows end up matching the server. A non-zero respCode shows no toast.
	 */
	HttpPostAsyn.HttpCallBack2 deleteFamilyHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.FamilyManager_delete_failed));
			} else {
				try {
					JSONObject response = new JSONObject(result);
					Log.e("result", result);
					String resC = response.getString("respCode");

					if (resC.equals("0")) {

						mAdpter.notifyDataSetChanged();
						Toast.makeText(FamilyManagerActivity.this, getString(R.string.FamilyManager_delete_familyinformation_successfully), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FamilyManagerActivity.this, getString(R.string.FamilyManager_delete_familyinformation_failure), Toast.LENGTH_SHORT)
							.show();
				}
			}
			query();
			wpDialog.cancelDialog();
		}
	};

	/**
	 * String.valueOf turns a null id into the text "null". The wait dialog is shown only when the
	 * request is actually sent.
	 */
	private void delete(String familyuserid) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("sessionid",
				((PositionShoeApplication) getApplication()).getSessionid());
		resultMap.put("familyuserid", new StringBuilder(
				String.valueOf(familyuserid)).toString());
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn(Constant.URL_DELFAMILY, resultMap, deleteFamilyHttp,
					mt).execute();
			wpDialog.showDialog();
		} else {
			Toast.makeText(FamilyManagerActivity.this, getString(R.string.FamilyManager_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both back views finish the activity. The bnt_backlinear case has no break and falls into
	 * default, which only breaks.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bnt_back:
			finish();
			break;
		case R.id.btn_add_family:
			Intent intent = new Intent(FamilyManagerActivity.this,
					AddFamilyActivity.class);
			startActivity(intent);
			break;
		case R.id.bnt_backlinear:
			finish();
		default:
			break;
		}
	}
	@Override
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		}
	}



}
