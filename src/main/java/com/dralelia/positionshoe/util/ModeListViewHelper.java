/*
 * Shows the shoe's operating modes in a supplied ListView and lets the user switch between them.
 * On construction it posts two requests: one fetches the mode list, the other fetches the current
 * mode and battery level. Their callbacks fill the shared fields and refresh the adapter. Each row
 * pairs a fetched mode with a fixed icon and description by position, and the row whose mode
 * equals the current one is checked. Tapping a row, when the battery allows it, asks for
 * confirmation and posts the new mode. On success the helper fetches the current mode again and
 * toggles the list.
 */
package com.dralelia.positionshoe.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.ModeInfo;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeListViewHelper {
	/**
	 * Filled in server order by modeListHttp and never cleared here, so each list response appends
	 * to it. A row position indexes this list and both resource arrays.
	 */
	ArrayList<ModeInfo> modeInfos = new ArrayList<ModeInfo>();
	/**
	 * -1 means no baby id; getSelectMode then sends no request, but showDialog still posts
	 * whatever value is held.
	 */
	int babyid = -1;
	/**
	 * Stays -1 until htSelectMode parses a reply, so until then no row is checked unless a fetched
	 * mode is -1.
	 */
	int mode = -1;
	ListView lvMode;
    /**
     * Four icons but only three descriptions; getCount caps rows at the shorter length, which
     * keeps both lookups in getView in range.
     */
    private int[] mModeImage = { R.drawable.normal_mode,
                                R.drawable.power_saving_mode,
                                R.drawable.safe_mode,
                                R.drawable.custom_mode,
                };
    private int[] Modelspecification = { R.string.introduce_mode_item,
    								R.string.powersaving_mode_item,
    								R.string.safety_mode_item,
            					};
    private MyAdapter mAdapter;
    Context context;
	PositionShoeApplication application;
	/**
	 * Records the toggle state rather than reading the view. Because it starts false, the first
	 * setVisable call makes the list visible.
	 */
	boolean isLsvModeVisable = false;
	String sessionid;
	/**
	 * False until the battery is reported, so taps before htSelectMode succeeds open the refusal
	 * dialog.
	 */
	boolean canSelect;
	/**
	 * Expects respCode "0" and a "data" string that is itself JSON text, whose "shoeMode" is JSON
	 * text again. A missing key throws JSONException, which is only printed, so mode and canSelect
	 * keep their old values.
	 */
	HttpPostAsyn.HttpCallBack2 htSelectMode = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			Log.i("hxy","mode result:"+result);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject response = new JSONObject(result);
					String respCode = response.getString("respCode");
					if(respCode.equals("0")){
						String data = response.getString("data");
						JSONObject jsonData = new JSONObject(data);
						int electricQuantity = jsonData.getInt("electricQuantity");
						String shoeMode = jsonData.getString("shoeMode");
						JSONObject shoeModeJson = new JSONObject(shoeMode);
						mode = shoeModeJson.getInt("mode");
						// The mode is also stored on the application object, besides this helper's
						// own field.
						application.setSelectMode(mode);
						// mode switching is blocked while the battery is low
						if (electricQuantity < 20) {
							// For example, 19 disables selection and 20 enables it.
							canSelect = false;
						} else {
							canSelect = true;
						}
						// Redraws the rows so the check mark follows the new mode.
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
	};
    /**
     * Reads the baby id again on every call. A non-numeric id makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void getSelectMode(){
   	String id = PositionShoeApplication.getInstance().getBabyid();
   	babyid = TextUtils.isEmpty(id) ? -1 : Integer.valueOf(id);
   	if (babyid != -1) {
   		Map<String, String> locationMap = new HashMap<String, String>();
   		locationMap.put("babyid", babyid + "");
   		locationMap.put("sessionid", sessionid);
   		new HttpPostAsyn(Constant.URL_GETBABYSHOEMODE, locationMap, htSelectMode, null).execute();
   	}
       }
    
	/**
	 * Each element of the "data" array needs "modename" and "mode". A bad element throws partway
	 * through the loop, leaving the earlier elements already added and skipping the refresh.
	 */
	HttpPostAsyn.HttpCallBack2 modeListHttp = new HttpPostAsyn.HttpCallBack2() {
		@Override
		public void callBack(String result) {
			if(!TextUtils.isEmpty(result)){
			try {
				Log.i("hhhtag",result);
				JSONObject response = new JSONObject(result);
				String respCode = response.getString("respCode");
				if(respCode.equals("0")){
					JSONArray jsonarray = response.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++) {
						ModeInfo modeInfo = new ModeInfo();
						JSONObject modeJson = jsonarray.getJSONObject(i);
						modeInfo.setModename(modeJson.getString("modename"));
						modeInfo.setMode(modeJson.getInt("mode"));
						modeInfos.add(modeInfo);
					}
						mAdapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	};
	/**
	 * The adapter is attached before either request starts, so mAdapter is set when a callback
	 * arrives. The two replies may arrive in either order, and each one re-renders the rows.
	 */
	public ModeListViewHelper(ListView lv,Context context) {
		super();
		this.lvMode = lv;
		this.context = context;		
		this.sessionid = PositionShoeApplication.getInstance().getSessionid();
		mAdapter = new MyAdapter();
		lvMode.setAdapter(mAdapter);
        lvMode.setOnItemClickListener(mAdapter);
        initData();
        getSelectMode();
	}


	/**
	 * Also sets application, which htSelectMode uses, and reads sessionid again.
	 */
	private void initData() {
		application = PositionShoeApplication.getInstance();
		sessionid = application.getSessionid();
		Map<String, String> locationMap = new HashMap<String, String>();
		locationMap.put("sessionid", sessionid);
		new HttpPostAsyn(Constant.URL_GETFACTORY, locationMap, modeListHttp, null).execute();
	}

	
    class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // With four modes from the server this gives three rows; with no modes it gives zero
            // rows.
            return Math.min(modeInfos.size(), Modelspecification.length);
        }

        @Override
        public Object getItem(int position) {
            // Rows read modeInfos directly, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
    	}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder ;
        	if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mode_item, null);
                Log.i("hhhtag","change"+convertView);
                viewHolder = new ViewHolder();
                viewHolder.mImage_mode = (ImageView) convertView.findViewById(R.id.image_mode);
                viewHolder.mTv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
                viewHolder.mTtv_mode_specification = (TextView) convertView.findViewById(R.id.tv_mode_specification);
                viewHolder.mImage_mode_check = (ImageView) convertView.findViewById(R.id.image_mode_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
        	if (!modeInfos.isEmpty()) {
                ModeInfo modeInfo=modeInfos.get(position);
                // The check mark is chosen by comparing mode values, not positions.
                if (modeInfo.getMode()==mode) {
                  	viewHolder.mImage_mode_check.setBackgroundResource(R.drawable.choice_btn_mode_item);
				}else{
                	viewHolder.mImage_mode_check.setBackgroundResource(R.drawable.unchoice_btn_mode_item);
                }
                viewHolder.mImage_mode.setImageResource(mModeImage[position]);
                // Appends the localized mode suffix to the server-supplied name.
                viewHolder.mTv_mode.setText(modeInfo.getModename()+context.getString(R.string.Mode_mode));
                viewHolder.mTtv_mode_specification.setText(Modelspecification[position]);
			}
            return convertView;
        }
        class ViewHolder {
        	ImageView mImage_mode;
        	ImageView mImage_mode_check;
            TextView mTv_mode;
            TextView mTtv_mode_specification;
        }
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        	if (canSelect) {
                // Guards against a tap landing on a row with no fetched mode behind it.
                if (position < modeInfos.size()) {
                	showDialog(modeInfos.get(position));
				}
          	}else {
				showNoselectDialog();
			}
        }
    }
    /**
     * 
     * switching mode dialog
     * @param mode
     */
    private void showDialog(final ModeInfo mode) {
    	// Cannot be dismissed by back or outside taps. Cancel has no listener and simply closes
    	// the dialog. Confirm checks the network first and only then posts.
    	Dialog dialog = new AlertDialog.Builder(context)
    							   .setTitle(context.getString(R.string.Mode_reminder))
    							   .setMessage(context.getString(R.string.Mode_switchto)
    									   	   +mode.getModename()+context.getString(R.string.Mode_mode))
    							   .setCancelable(false)
    							   .setNegativeButton(context.getString(R.string.Mode_cancal), null)
    							   .setPositiveButton(context.getString(R.string.Mode_confirm), 
    							    		new DialogInterface.OnClickListener() {  
    							            public void onClick(DialogInterface dialog, int id) {
		    							    if (!CommonUtils.isNetworkAvailable(context)) {
		    							    		Toast.makeText(context, context.getString(R.string.Mode_network_error), Toast.LENGTH_SHORT).show();		    							    	
		    									}else{	    							    					    							    	
		    									Map<String, String> locationMap = new HashMap<String, String>();
		    									// Uses the id left by the last getSelectMode call.
		    									locationMap.put("babyid", babyid + "");
		    									locationMap.put("mode", mode.getMode() + "");
		    									locationMap.put("sessionid", sessionid);
		    									new HttpPostAsyn(Constant.URL_SETSHOEMODE, locationMap, setModeHttp, null).execute();
    											}
    							    		}  
    							    	})
    							   .create();
    									dialog.show();
    }
    public void setVisable(){
    	// For example, with the flag false the list becomes VISIBLE and the flag turns true; the
    	// next call hides it.
    	lvMode.setVisibility(isLsvModeVisable?View.GONE:View.VISIBLE);
    	isLsvModeVisable = isLsvModeVisable?false:true;
    }
    
    /**
     * An empty reply shows a long failure toast. respMsg is read before the code is checked, so it
     * must be present on success too, or all follow-up steps are skipped. A non-zero code does
     * nothing.
     */
    HttpPostAsyn.HttpCallBack2 setModeHttp = new HttpPostAsyn.HttpCallBack2() {
  		
  		@Override
  		public void callBack(String result) {
  			Log.i("hhhtag",""+result);
  			if (TextUtils.isEmpty(result)) {
  				Toast.makeText(context, context.getString(R.string.Mode_get_data_failure), Toast.LENGTH_LONG).show();	
  			}else {
  				
  				try {
  					JSONObject response  =  new JSONObject(result);
  					String resC = response.getString("respCode");
  					String resM = response.getString("respMsg");
  					if (resC.equals("0")) {
  						// Fetches the mode again so the check mark reflects the server state
  						// rather than the tapped row.
  						getSelectMode();
  						setVisable();
  						Toast.makeText(context, resM, Toast.LENGTH_SHORT).show();
  					}
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}

			}

  		}
  	};
  	
  	
  	/**
     * 
     * no select mode dialog
     */
    private void showNoselectDialog() {
    	// Informs the user only. The single button's listener does nothing, and pressing it just
    	// closes the dialog.
    	Dialog dialog = new AlertDialog.Builder(context)
								    .setMessage(context.getString(R.string.cant_modelistviewhelper))
								    .setCancelable(false)
								    .setPositiveButton(context.getString(R.string.Mode_confirm), 
								    		new DialogInterface.OnClickListener() {  
    							            public void onClick(DialogInterface dialog, int id) {
    							                
    							    		}  
    							    	})
								    .create();
    									dialog.show();
    }
}
