/*
 * Shows the user's saved fences, which it fetches from the server, and lets the user open, add or
 * delete one. On create it wires the views and posts the session id to the list URL. The getfence
 * callback parses the JSON reply into fenceInfos, the one list that the adapter, row clicks and
 * delete buttons all index by position. Tapping a row or the add icon starts GeoFenceActivity for
 * a result, and any result other than cancel clears the list and fetches it again. Deleting goes
 * through a confirmation dialog and a delete request, and then a fresh fetch if the server accepts
 * it.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.FenceInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	
	private ImageView mImage_add_fence;
	private ImageView mFence_image_back;
	private ListView mList_fence;
	private MyAdapter adapter;
	private Object item;
	/**
	 * Both request codes are handled the same way in onActivityResult, a clear and a refetch, so
	 * the split only labels where the result came from.
	 */
	private static final int REQUEST_CODE_ADD=1;
	private static final int REQUEST_CODE_UPDATE=0;
	private int count=8;
	/**
	 * Backing list for the adapter, kept in the server's array order so that a row position is
	 * also an index here; each successful fetch replaces its contents.
	 */
	private ArrayList<FenceInfo> fenceInfos=new ArrayList<FenceInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);
		
		initUI();
		// Runs after initUI because the fetch callback calls adapter.notifyDataSetChanged, so the
		// adapter must exist before a reply can arrive.
		initDate();
	}
	/**
	 * Posts a form with only the session id to the fence list URL, and the reply lands in
	 * getfence; without a connection it shows a toast and leaves the list as it is.
	 */
	private void initDate() {
		PositionShoeApplication application=(PositionShoeApplication) getApplication();
		String sessionid = application.getSessionid();
		Map<String, String> locationMap=new HashMap<String,String>();
		locationMap.put("sessionid", sessionid);
		Log.e("zhoulan", "fencesessionid"+sessionid);
		if(Tool.isConnectInternet(FenceActivity.this)){
			HttpPostAsyn httpPostAsyn=new HttpPostAsyn(Constant.URL_GETSAFEDIYCOLLECT, locationMap, getfence, null);
			httpPostAsyn.execute();
		}else{
			Toast.makeText(FenceActivity.this, getString(R.string.Fence_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void initUI() {
		mImage_add_fence = (ImageView) findViewById(R.id.image_add_fence);
		mFence_image_back = (ImageView) findViewById(R.id.fence_image_back);
		mList_fence = (ListView) findViewById(R.id.list_fence);
		adapter=new MyAdapter();

		mList_fence.setAdapter(adapter);
		mImage_add_fence.setOnClickListener(this);
		mFence_image_back.setOnClickListener(this);
		mList_fence.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fence, menu);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {			
		// Packs the tapped fence's id, radius, name, latitude (as "lag") and longitude (as "log")
		// under the extra key "bundle"; GeoFenceActivity takes the presence of that bundle to mean
		// edit mode rather than add.
		Intent intent=new Intent(FenceActivity.this,GeoFenceActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("id", fenceInfos.get(position).getId());
		bundle.putInt("radius", fenceInfos.get(position).getRadius());
		bundle.putString("name", fenceInfos.get(position).getName());
		bundle.putDouble("lag", fenceInfos.get(position).getLag());
		bundle.putDouble("log", fenceInfos.get(position).getLog());
		intent.putExtra("bundle", bundle);
		Log.e("zhoulan", "fenceInfos.get(position).getRadius()="+fenceInfos.get(position).getRadius());
		startActivityForResult(intent, REQUEST_CODE_UPDATE);
	}
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// GeoFenceActivity sets RESULT_CANCELED from its back icon, and the system back key gives
		// the same result, so the list is kept without a refetch.
		if(resultCode==RESULT_CANCELED){
			Log.i("zhoulan", "[onActivityResult] cancel");
		}else{
			switch(requestCode){
			case REQUEST_CODE_ADD:
				// Clearing and notifying before the refetch empties the list at once, so rows that
				// were just edited do not show their old values while the request is out.
				fenceInfos.clear();
				adapter.notifyDataSetChanged();
				initDate();
				break;
			case REQUEST_CODE_UPDATE:
				fenceInfos.clear();
				adapter.notifyDataSetChanged();
				initDate();
				
				break;
			}
		}
	}
	
	/**
	 * The confirm handler reads the id again from fenceInfos at the captured position, and Cancel
	 * with a null listener only dismisses the dialog.
	 */
	private void showDeleteDialog(final int position,final int id) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Fence_reminder))
		.setMessage(getString(R.string.Fence_delect_fence));
		builder.setNegativeButton(getString(R.string.Fence_cancal), null);
		builder.setPositiveButton(getString(R.string.Fence_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				item = adapter.getItem(position);
				// getItem yields null once the list has been emptied, for example by a refetch in
				// progress, and then no delete request is sent.
				if(item!=null){
					deleFence(fenceInfos.get(position).getId());
				}
				
			}

			
		});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fence_image_back:
			finish();
			break;
		case R.id.image_add_fence:
			Intent intent=new Intent(FenceActivity.this,GeoFenceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD);
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter{

		

		@Override
		public int getCount() {
			return fenceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null on an empty list instead of indexing into it.
			return fenceInfos.size()>0?fenceInfos.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers work from the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates the row layout only for new views and caches its three TextViews in the
			// tag, so recycled rows skip findViewById.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.fence_item, null);
				ViewHolder viewHolder=new ViewHolder();
				viewHolder.mTv_fence_name=(TextView) convertView.findViewById(R.id.tv_fence_name);
				viewHolder.mTv_fence_r=(TextView) convertView.findViewById(R.id.tv_fence_r);
				viewHolder.mTv_delect_fence=(TextView) convertView.findViewById(R.id.tv_delect_fence);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder=(ViewHolder) convertView.getTag();
			Log.e("zhoulan", "getRadius="+fenceInfos.get(position).getRadius());
			Log.e("zhoulan", "name="+fenceInfos.get(position).getName().toString());
			viewHolder.mTv_fence_name.setText(fenceInfos.get(position).getName());
			viewHolder.mTv_fence_r.setText(fenceInfos.get(position).getRadius()+"");
			// The listener is set again on every bind, so a recycled row deletes the fence now
			// shown at its position and not the one it showed before.
			viewHolder.mTv_delect_fence.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int id = fenceInfos.get(position).getId();
					showDeleteDialog(position,id);
				}
			});
			return convertView;
		}
		
	}
	class ViewHolder{
		TextView mTv_fence_name;
		TextView mTv_fence_r;
		TextView mTv_delect_fence;
	}
	
	/**
	 * Handles the list reply. An empty result gives a long toast and returns before the adapter
	 * refresh. When respCode is "0", each element of "data" becomes a FenceInfo, with latitude
	 * stored as lag and longitude as log. Any other code gives a toast and leaves the list
	 * unchanged. If a key is missing partway through, the JSONException stops the loop, so the
	 * list keeps the entries parsed before it, for example 2 of 3.
	 */
	HttpPostAsyn.HttpCallBack2 getfence =new HttpPostAsyn.HttpCallBack2() {
		
		@Override
		public void callBack(String result) {
			Log.e("zhoulan", "123456");
			if(TextUtils.isEmpty(result)){
				Toast.makeText(FenceActivity.this,getString(R.string.Fence_get_data_failure) , Toast.LENGTH_LONG).show();
				return;
			}else{
				Log.e("zhoulan", "fenceresult"+result);
				JSONObject response;
				try {
					response = new JSONObject(result);
					String code=response.getString("respCode");
					if(code.equals("0")){
						Log.e("zhoulan", "sunmei");
						JSONArray jsonarray=response.getJSONArray("data");
						// Clearing before adding makes a refetch replace the rows instead of
						// appending duplicates.
						fenceInfos.clear();
						Log.e("zhoulan", "jsonarray.length()="+jsonarray.length());
						for(int i=0;i<jsonarray.length();i++){
							Log.e("zhoulan", "sunmeizhoulan");
							FenceInfo fenceInfo=new FenceInfo();
							JSONObject jsonObject = jsonarray.getJSONObject(i);
							fenceInfo.setId(jsonObject.getInt("id"));
							fenceInfo.setName(jsonObject.getString("name"));
							fenceInfo.setRadius(jsonObject.getInt("radius"));
							fenceInfo.setLag(jsonObject.getDouble("latitude"));
							fenceInfo.setLog(jsonObject.getDouble("longitude"));
							fenceInfos.add(fenceInfo);
							Log.e("zhoulan", "radius="+fenceInfos.get(i).getRadius());
						}
						
						Log.e("zhoulan", "fenceInfossize="+fenceInfos.size());
						
					}else{
						Toast.makeText(FenceActivity.this,getString(R.string.Fence_get_data_failure) , Toast.LENGTH_SHORT).show();	
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// Reached on success, on a non-zero code and after a parse error, so the view always
			// matches fenceInfos except after an empty reply.
			adapter.notifyDataSetChanged();

			
		}
	};
	/**
	 * Sends the session id and the fence id, as a decimal string, to the delete URL; the reply is
	 * handled by delefence.
	 */
	private void deleFence(int id) {
		PositionShoeApplication application=(PositionShoeApplication) getApplication();
		String sessionid = application.getSessionid();
		Map<String, String> locationMap=new HashMap<String,String>();
		locationMap.put("sessionid", sessionid);
		locationMap.put("id", id+"");
		Log.e("zhoulan", "fencesessionid"+sessionid);
		if(Tool.isConnectInternet(FenceActivity.this)){
			HttpPostAsyn httpPostAsyn=new HttpPostAsyn(Constant.URL_DELSAFEDIYCOLLECT, locationMap, delefence, null);
			httpPostAsyn.execute();
		}else{
			Toast.makeText(FenceActivity.this, getString(R.string.Fence_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * On respCode "0" it starts a new fetch; the notify that follows only redraws the current
	 * list, and the updated rows arrive later through getfence. Other codes and empty replies only
	 * show a failure toast.
	 */
	HttpPostAsyn.HttpCallBack2 delefence =new HttpPostAsyn.HttpCallBack2() {
		
		@Override
		public void callBack(String result) {
			Log.e("zhoulan", "123456");
			if(TextUtils.isEmpty(result)){
				Toast.makeText(FenceActivity.this,getString(R.string.Fence_dele_fence_failure) , Toast.LENGTH_LONG).show();
				return;
			}else{
				Log.e("zhoulan", "fenceresult"+result);
				JSONObject response;
				try {
					response = new JSONObject(result);
					String code=response.getString("respCode");
					if(code.equals("0")){
						initDate();
						adapter.notifyDataSetChanged();
						Toast.makeText(FenceActivity.this, getString(R.string.Fence_dele_fence_sessce) ,Toast.LENGTH_SHORT).show();
						
					}else{
						Toast.makeText(FenceActivity.this, getString(R.string.Fence_dele_fence_failure) ,Toast.LENGTH_SHORT).show();	
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			
		}
	};
}
