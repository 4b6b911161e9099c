/*
 * Shows the signed-in user's babies as list rows. From each row the user can open the edit,
 * binding, device, mode and family screens, or delete or unbind that baby. onStart fetches the
 * list through GetBabyInfoHttp, and its afterGetInfo callback swaps the result into
 * MybabyListAdapter and redraws the rows. Taps on a row's unbind text go through showDialog, which
 * dispatches to delete or unBind; both post with HttpPostAsyn. Their callbacks, delHttp and
 * unbHttp, run getBabyInfoListHttp again when respCode is "0" so the rows refresh. The shared
 * moreTime handler closes the wait dialog and shows a timeout toast.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.SessionIdMap;
import com.dralelia.positionshoe.util.WaitProgressDialog;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MybabyActivity extends ListActivity implements View.OnClickListener {
	private Button btnAdd;
	private PositionShoeApplication mAp;
	private ArrayList<BabyInfo> mBabyList = new ArrayList<BabyInfo>();
	/**
	 * Static and public, assigned from R.id.showProgress in onCreate; it is handed to
	 * GetBabyInfoHttp, and toastMessage sets it to GONE.
	 */
	public static   View showProgress ;
    /**
     * Shown only by unBind; closed by unbHttp on every path and by moreTime.
     */
    WaitProgressDialog mWaitProgressDialog;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybaby);
		initUI();
		showProgress =   findViewById(R.id.showProgress);
		mWaitProgressDialog= new WaitProgressDialog(this);
		
		mAp = (PositionShoeApplication) getApplication();
		mAp.addActivity(this);
		// The adapter starts on the empty mBabyList; setList later replaces the adapter's own
		// reference, so fetched rows are not written into mBabyList.
		mAdpter = new MybabyListAdapter(mBabyList);
		
		setListAdapter(mAdpter);
		
	}

	/**
	 * Kept as a field so delHttp and unbHttp can start the same fetch again after a successful
	 * change.
	 */
	GetBabyInfoHttp getBabyInfoListHttp ;
	@Override
	protected void onStart(){
		super.onStart();
		// Checked on every onStart, so coming back from BabyAddActivity or another screen reloads
		// the list; when offline only a toast appears and the rows keep their previous contents.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(MybabyActivity.this, getString(R.string.Mybaby_network_error), 
					Toast.LENGTH_SHORT).show();
		} else {
			getBabyInfoListHttp = new GetBabyInfoHttp(new GetInfoHttp.onInfoToastListener(){

				@Override
				public void toastMessage() {
					showProgress.setVisibility(View.GONE);
					Toast.makeText(MybabyActivity.this, 
							getString(R.string.Mybaby_for_failure), 
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void afterGetInfo(Object info) {
					// The cast assumes info is a List<BabyInfo>; notifyDataSetChanged makes the
					// ListView call getCount and getView again on the new list.
					mAdpter.setList((List<BabyInfo>)info);
					mAdpter.notifyDataSetChanged();
				}
				
			},showProgress);
			getBabyInfoListHttp.execute(null);
		}
	}
	/**
	 * Both the back arrow and its enclosing LinearLayout finish the activity, giving two tap
	 * targets; the add button opens BabyAddActivity with no extras, while a head-photo tap passes
	 * babyid and headurl.
	 */
	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.baby);
		title.setVisibility(View.VISIBLE);
		ImageView bnt_back = (ImageView) findViewById(R.id.bnt_back);
		bnt_back.setVisibility(View.VISIBLE);
		bnt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MybabyActivity.this.finish();
			}
		});
		LinearLayout bnt_backlinear = (LinearLayout) findViewById(R.id.bnt_backlinear);
		bnt_backlinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MybabyActivity.this.finish();
			}
		});
		Button bnt_right = (Button) findViewById(R.id.bnt_right);
		bnt_right.setVisibility(View.GONE);
		btnAdd = (Button) findViewById(R.id.btn_add_mybaby);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MybabyActivity.this,
						BabyAddActivity.class);
				startActivity(intent);
			}
		});
	}
	private MybabyListAdapter mAdpter;
	private class MybabyListAdapter extends BaseAdapter{
		List<BabyInfo> babyList;
		private BabyInfo babyInfo;
		
		public MybabyListAdapter(List<BabyInfo> babyList) {
			this.babyList = babyList;
		}
		@Override
		public int getCount() {
			// A null or empty list yields 0, so the ListView draws no rows and getView is not
			// called.
			return babyList != null && babyList.size()>0? babyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getView reads babyList directly by position, so these lookups are not needed to
			// build a row.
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
			 
			// First use of a row view: its children are looked up once and cached in a ViewHolder
			// stored as the view's tag; recycled views take the else branch and reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(MybabyActivity.this).inflate(
						R.layout.mybaby_item, null);
				viewHolder = new ViewHolder();
				viewHolder.head_photo = (ImageView) convertView
						.findViewById(R.id.head_photo);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name_mybaby);
				viewHolder.tvAdress = (TextView) convertView
						.findViewById(R.id.tv_adress_mybaby);
				viewHolder.tvPower = (TextView) convertView
						.findViewById(R.id.tv_power_mybaby);
				viewHolder.tvBind = (TextView) convertView
						.findViewById(R.id.tv_bind_mybaby);
				viewHolder.tvUnbind = (TextView) convertView
						.findViewById(R.id.tv_unbind_mybaby);
				viewHolder.binding_item = convertView
						.findViewById(R.id.binding_item);
				viewHolder.btnPhone = (Button) convertView
						.findViewById(R.id.btn_phone);
				viewHolder.btn_famaily = (Button) convertView
						.findViewById(R.id.btn_famaily);
				viewHolder.btn_mode = (Button) convertView
						.findViewById(R.id.btn_mode);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if(babyList != null && babyList.get( position ) != null){
				
				 babyInfo = babyList.get(position);
				
				String name = babyInfo.getName();
				// A null or empty name falls back to the Mybaby_unnamed string.
				if (name == null || "".equals(name)) {
					name = getString(R.string.Mybaby_unnamed);
				}
				viewHolder.name.setText(name);
				
				viewHolder.head_photo.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MybabyActivity.this,BabyAddActivity.class);
						
						if (babyList != null && babyList.get( position ) != null) {
							String babyid = babyList.get( position ).getId();
							String url = babyList.get( position ).getHeadurl();
							intent.putExtra("babyid", babyid);
							intent.putExtra("headurl", url);
							startActivity(intent);
						}
						
					}
				});
				// isbind 0 asks for deletion and passes the marker "-1"; isbind 1 asks to unbind
				// and passes the row's imei; any other isbind value does nothing on tap.
				viewHolder.tvUnbind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (babyList != null && babyList.get( position ) != null){
							String babyid = babyList.get( position ).getId();
							int isbind = babyList.get( position ).getIsbind();
							if(isbind == 0){
								showDialog(getString(R.string.Mybaby_confirm_deletion),babyid,"-1");
							}else if(isbind == 1){
								String imei = babyList.get( position ).getImei();
								showDialog(getString(R.string.Mybaby_confirm_bind),babyid,imei);
							}
						}
						
					}
				});

				// For a bound row the device views are shown and power gets a percent sign, e.g.
				// "85" becomes "85%"; a null imei or power leaves that TextView's existing text in
				// place.
				if (babyInfo.getIsbind() == 1) {
					viewHolder.binding_item.setVisibility(View.VISIBLE);
					viewHolder.tvAdress.setVisibility(View.VISIBLE);
					String imei = babyList.get( position ).getImei();
					String power = babyList.get( position ).getElectricQuantity();
					if(imei !=null){
						viewHolder.tvAdress.setText(imei);
					}
					if( power != null){
						viewHolder.tvPower.setText(power+"%");
					}
					viewHolder.tvPower.setVisibility(View.VISIBLE);
					viewHolder.tvBind.setVisibility(View.GONE);
					viewHolder.tvUnbind.setText(getString(R.string.Mybaby_cancal_bind));
				} else if (babyInfo.getIsbind() == 0) {
					viewHolder.binding_item.setVisibility(View.GONE);
					viewHolder.tvAdress.setVisibility(View.GONE);
					viewHolder.tvPower.setVisibility(View.GONE);
					viewHolder.tvBind.setVisibility(View.VISIBLE);
					viewHolder.tvUnbind
							.setText(getString(R.string.Mybaby_delete));
					
				}
				
				ImageHelper.displayImage(babyInfo.getHeadurl(), viewHolder.head_photo);


				// Opens ShoeInfoActivity with the row's babyid and imei.
				viewHolder.btnPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
						Intent intent = new Intent(MybabyActivity.this,ShoeInfoActivity.class);
						
						if (babyList != null && babyList.get( position ) != null) {
							String babyid = babyList.get( position ).getId();
							String imei = babyList.get( position ).getImei();
							intent.putExtra("babyid", babyid);
							intent.putExtra("imei", imei);
							startActivity(intent);
						}
					}
				});
				// Opens FamilyManagerActivity without any row data.
				viewHolder.btn_famaily.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//亲情号码
						Intent intent = new Intent(MybabyActivity.this,FamilyManagerActivity.class);
						startActivity(intent);
					}
					
				});
				// Opens ModeActivity with only the row's babyid.
				viewHolder.btn_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (babyList != null && babyList.get( position ) != null) {

							Intent intent = new Intent(MybabyActivity.this,ModeActivity.class);
							String babyid = babyList.get( position ).getId();
							intent.putExtra("babyid", babyid);
							startActivity(intent);
						}
					}
				});
				viewHolder.tvBind.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (babyList != null && babyList.get( position ) != null) {

							Intent intent = new Intent(MybabyActivity.this,BindingShoeActivity.class);
							String babyid = babyList.get( position ).getId();
							String url = babyList.get( position ).getHeadurl();
							intent.putExtra("babyid", babyid);
							intent.putExtra("headurl", url);
							startActivity(intent);
						
						}
					}
				});
				
			}
			return convertView;
		}
		
		 /**
		  * Stores the given list by reference without copying; the caller must call
		  * notifyDataSetChanged for the rows to update.
		  */
		 void setList(List<BabyInfo> babyList){
			 this.babyList = babyList;
		 }
		 
		/**
		 * Caches a row's child views so getView avoids repeated findViewById calls on recycled
		 * views.
		 */
		class ViewHolder {
			ImageView head_photo;
			TextView name;
			TextView tvAdress;
			TextView tvPower;
			TextView tvBind;
			TextView tvUnbind;
			ImageView binding;
			View binding_item;
			Button btnPhone;
			Button btn_famaily;
			Button btn_mode;

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		mAp.removeActivity(this);
	}
	
	// imei "-1" marks an unbound baby, which gets deleted instead of unbound
	private void showDialog(String msg,final String babyid,final String imei){
		// The dialog is not cancelable, so only its buttons close it; the negative button does
		// nothing else, and the positive button checks the network again before sending. Example:
		// a bound row with imei "X" leads to unBind(babyid, "X").
		Dialog dialog = new AlertDialog.Builder(MybabyActivity.this)
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.Mybaby_cancal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(getString(R.string.Mybaby_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								if("-1".equals(imei)){
									if(!CommonUtils.isNetworkAvailable(MybabyActivity.this)){
										Toast.makeText(MybabyActivity.this, 
												getString(R.string.Mybaby_network_error), 
												Toast.LENGTH_SHORT).show();
									}else{
										delete(babyid);
									}
								}else{
									if(!CommonUtils.isNetworkAvailable(MybabyActivity.this)){
										Toast.makeText(MybabyActivity.this, 
												getString(R.string.Mybaby_network_error), 
												Toast.LENGTH_SHORT).show();
									}else{
										unBind(babyid,imei);
									}
								}
							}
						}).create();
		dialog.show();
	}

	private final int VIEW_ID_BASE = 100;

	@Override
	public void onClick(View v) {
		// Turns a view id into a list index, e.g. id 102 gives index 2 in mBabyList; that baby's
		// id is then stored in the application before LocationActivity opens and this screen
		// finishes.
		int position = v.getId() - VIEW_ID_BASE;

		String babyid = mBabyList.get(position).getId();
		String url = mBabyList.get(position).getHeadurl();

		Log.e("TAG", "babyid:" + babyid);
		PositionShoeApplication application = (PositionShoeApplication) getApplication();
		// Appending "" turns a null id into the string "null".
		application.setBabyid(babyid + "");
		Intent intent = new Intent(this, LocationActivity.class);
		startActivity(intent);
		this.finish();
	}
	/**
	 * Posts the application's session id and the babyid to URL_DELBABY; the request is only sent
	 * when Tool.isConnectInternet passes, and no wait dialog is shown for it.
	 */
	private void delete(String babyid){
		Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("sessionid", ((PositionShoeApplication)getApplication()).getSessionid());
		resultMap.put("babyid", babyid);
		if (Tool.isConnectInternet(this)){
			new HttpPostAsyn(Constant.URL_DELBABY, resultMap,delHttp,moreTime).execute();
		}
	}
    /**
     * Puts no session id itself and relies on the SessionIdMap instance; type "1" and the imei go
     * to URL_MANAGERDEVICE, and the wait dialog is shown after the request starts.
     */
    private void unBind(String babyid,String imei){
		Map<String, String> resultMap = new SessionIdMap();
		resultMap.put("type", "1");
		resultMap.put("imei", imei);
		if (Tool.isConnectInternet(this)){
			new HttpPostAsyn(Constant.URL_MANAGERDEVICE, resultMap,unbHttp,moreTime).execute();
			mWaitProgressDialog.showDialog();
		}
	}
    /**
     * An empty result shows the delete-failed toast. respCode "0" reloads the list and shows
     * success, any other code does nothing, and a parse error or missing respCode shows the
     * failure toast.
     */
    private HttpPostAsyn.HttpCallBack2 delHttp = new HttpPostAsyn.HttpCallBack2(){
 		@Override
 		public void callBack(String result) {
 			 if(TextUtils.isEmpty(result)){
 				 showToast(getString(R.string.Mybaby_delete_failed));
 			 }else{
 				try {
 					JSONObject response = new JSONObject(result);
 					Log.e("result", result);
 					String resC = response.getString("respCode");
 					if(resC.equals("0")){
 						getBabyInfoListHttp.execute(null);
 						Toast.makeText(MybabyActivity.this, 
 								getString(R.string.Mybaby_delete_babyinformation_success), 
 								Toast.LENGTH_SHORT).show();
 					}
 				} catch (Exception e) {
 					e.printStackTrace();
 					Toast.makeText(MybabyActivity.this, 
 							getString(R.string.Mybaby_delete_babyinformation_failure), 
 							Toast.LENGTH_SHORT).show();
 				}
 			 }
 			 
 		}
 	};
 	/**
 	 * Shared by the delete and unbind requests as their timeout handler.
 	 */
 	HttpPostAsyn.MoreTime moreTime = new HttpPostAsyn.MoreTime() {

		@Override
		public void setMoreTime() {
		mWaitProgressDialog.cancelDialog();	
	       Toast.makeText(MybabyActivity.this,getString(R.string.Mybaby_request_timeout), Toast.LENGTH_SHORT).show();
			
		
		}
 		
 	};
 	private HttpPostAsyn.HttpCallBack2 unbHttp = new HttpPostAsyn.HttpCallBack2(){
		@Override
		public void callBack(String result) {
			// The result must contain both respCode and respMsg, or getString throws and the
			// failure toast is shown; on success the server's own respMsg is displayed.
			try {
				if(TextUtils.isEmpty(result)){
					showToast(getString(R.string.Mybaby_unbund_failure));
					// This path returns early, so it must close the wait dialog itself; every
					// other path reaches the cancelDialog call at the end.
					mWaitProgressDialog.cancelDialog();
					return;
				}
				JSONObject response = new JSONObject(result);
				Log.e("result", result);
				String resC = response.getString("respCode");
				String respMs = response.getString("respMsg");

				if(resC.equals("0")){

					getBabyInfoListHttp.execute(null);
					Toast.makeText(MybabyActivity.this, 
							respMs, 
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MybabyActivity.this, 
						getString(R.string.Mybaby_unbund_failure), 
						Toast.LENGTH_SHORT).show();
			}
			mWaitProgressDialog.cancelDialog();
		}
	};
    /**
     * Skips null or empty messages so no blank toast appears.
     */
    public void showToast(String msg){
    	if(!TextUtils.isEmpty(msg)){
	       Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    	}
    }

}
