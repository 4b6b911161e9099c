/*
 * Shows one month of a calendar grid and lets the user pick a day that has recorded trace history.
 * The fragment holds a month offset from today. When its view is created it turns that offset into
 * a year and month and requests that month's history dates. When the reply arrives it builds a
 * CalendarView adapter from the dates it parsed. Tapping a day inside the month puts a
 * "year-month-day" string into the host activity's result and finishes that activity, and the
 * progress dialog shown during the request is dismissed by the callback or in onDestroy.
 */
package com.dralelia.positionshoe.activity;
import com.dralelia.positionshoe.util.Constant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.CalendarView;
import com.dralelia.positionshoe.bean.HistoryTraceInfo;
import com.dralelia.positionshoe.bean.Tool;
import com.dralelia.positionshoe.util.CommonUtils;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.shoe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Context mContext;
	private TextView mTv_dateInfo;
	private GridView mGv_calendar;
	private String mCurDate;
	private String[] scheduleIDs;
	private ArrayList<String> scheduleDate;
	private CalendarView mCalView;
	private int mCurYear;
	private int mCurMonth;
	private int mCurDay;
	private PopupWindow popupWindow;
	/**
	 * Dates with history, filled by the network callback and handed to the CalendarView; entries
	 * are only ever appended, so each callback adds to whatever earlier ones left.
	 */
	ArrayList<HistoryTraceInfo> dateList = new ArrayList<HistoryTraceInfo>();
	/**
	 * Month offset from the current month: 0 is this month, -1 the month before.
	 */
	private int mPosition;
	private ProgressDialog mProgressDialog;

	public CalendarFragment() {
	}

	/**
	 * Stores position - 120 as the offset, so index 120 maps to the current month and 119 to the
	 * previous one; it is put in the arguments Bundle so onCreate can read it back.
	 */
	public CalendarFragment(int position) {
		mPosition=position-120;
		Bundle args = new Bundle();
		args.putInt("position", mPosition);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		initCurrentDate();
	}

	/**
	 * The unpadded "yyyy-M-d" pattern lets each split part parse directly as an integer, e.g.
	 * month 3 comes out as "3" rather than "03"; only year and month are taken.
	 */
	public void initCurrentDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		mCurDate = sdf.format(date);
		String[] ymd = mCurDate.split("-");
		mCurYear = Integer.parseInt(ymd[0]);
		mCurMonth = Integer.parseInt(ymd[1]);
	}

	/**
	 * Must run after the history reply, because the adapter is built from dateList, and after
	 * onCreateView, because it writes into mTv_dateInfo and mGv_calendar.
	 */
	private void initContentView() {
		mCalView = new CalendarView(mContext, getResources(),mPosition,0,mCurYear,mCurMonth,mCurDay,dateList);
		addContent2mTv();
		mGv_calendar.setAdapter(mCalView);
		mGv_calendar.setOnItemClickListener(this);
	}

	private void queryhistoty() {
		int stepYear = mCurYear;
		int stepMonth = mCurMonth+mPosition;
		// Keeps the month in 1..12: current month 3 with offset 9 gives 12, a multiple of 12, so
		// the year stays (year + 1 - 1) and the month is 12; offset 10 gives 13, so year + 1 and
		// month 1.
		if (stepMonth>0) {
			if (stepMonth%12==0) {
				stepYear = stepYear + stepMonth/12 - 1;
				stepMonth = 12;
			}else {
				stepYear = stepYear + stepMonth/12;
				stepMonth = stepMonth%12;
			}
		}else {
			// A zero or negative sum rolls back into earlier years: 3 + (-5) = -2 gives year - 1 +
			// 0 and month -2 % 12 + 12 = 10; 3 + (-3) = 0 gives year - 1 and month 12.
			stepYear= stepYear -1 + stepMonth/12;
			stepMonth = stepMonth%12+12;
		}
		final String currentYear =String.valueOf(stepYear);
		String currentMonth ;
		// Pads the month to two digits, so month 3 is sent as 03 in the request time.
		if (stepMonth<10) {
			currentMonth=  "0".concat(String.valueOf(stepMonth));
		}else {
			currentMonth= String.valueOf(stepMonth);
		}
		if(!CommonUtils.isNetworkAvailable(getActivity())){
			Toast.makeText(getActivity(), getString(R.string.CalendarFragment_network_error), Toast.LENGTH_SHORT).show();
		}else{
			String uri = Constant.URL_GETLOCUSDATETABLE;
			Map<String, String> hitoryTraceMap = new HashMap<String, String>();
			hitoryTraceMap.put("babyid", PositionShoeApplication.getInstance().getBabyid());
			hitoryTraceMap.put("time",new StringBuilder(String.valueOf(currentYear)).append("-").append(currentMonth).toString());
			Log.i("liyang","time="+currentYear+"-"+currentMonth);
			hitoryTraceMap.put("sessionid", PositionShoeApplication.getInstance().getSessionid());
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(getString(R.string.CalendarFragment_please_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// The dialog is already showing at this point, so this failure path has to dismiss it
			// itself.
			if (Tool.isConnectInternet(getActivity())) {
				new HttpPostAsyn(uri, hitoryTraceMap, new HttpCallBack(), null).execute();

			}else {
				mProgressDialog.dismiss();
				Toast.makeText(getActivity(), getString(R.string.CalendarFragment_network_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Dismisses the dialog first and does nothing more once the fragment is detached; otherwise
	 * the calendar is built whether or not parsing succeeded.
	 */
	class HttpCallBack implements HttpPostAsyn.HttpCallBack2{
		@Override
		public void callBack(String result) {
			mProgressDialog.dismiss();
			// getActivity() is null after detach, and building views or reading resources would
			// then fail.
			if (getActivity() == null) {
				return;
			}
			if(TextUtils.isEmpty(result)){
				initContentView();
			}else{
				Log.e("yexiaoli", "calendarresult="+result);
				try {
					JSONObject response= new JSONObject(result);
					String resC = response.getString("respCode");
					String respMsg = response.getString("respMsg");
					Log.e("liyang", "respCode="+respMsg);
					Log.e("liyang", "resC="+resC);
					Log.e("liyang", "result"+result);
					if(resC.equals("0")){
						JSONArray jsonarray= response.getJSONArray("data");

						Log.e("jsonarray", ""+jsonarray);
						for(int i=0;i<jsonarray.length();i++){
							JSONObject temp=(JSONObject) jsonarray.get(i);              
							String time =temp.getString("time");
							String imei =temp.getString("imei");
							Log.e("date", ""+time);
							// Keeps the date before the space and drops the leading zeros of month
							// and day, so "Y-03-05 hh:mm:ss" becomes "Y-3-5", the same unpadded
							// form initCurrentDate uses.
							String date = time.split(" ")[0].replaceAll("-0","-");
							HistoryTraceInfo traceInfo = new HistoryTraceInfo(date,imei);
							dateList.add(traceInfo);
						}
					}

				} catch (Exception e) {
					// Any parse failure is only logged; dates added before it stay in dateList and
					// the calendar is still drawn.
					e.printStackTrace();
				} 
				initContentView();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the offset stored by the int constructor, so the fragment needs those
		// arguments to be set.
		mPosition = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_calendar, null);
		mTv_dateInfo = (TextView) layout.findViewById(R.id.dateinfo_text);
		mGv_calendar = (GridView) layout.findViewById(R.id.gridView_calendar);
		// The request starts only after both views are found, because its callback writes into
		// them.
		queryhistoty();
		return layout;
	}

	public void addContent2mTv() {
		StringBuilder textDate = new StringBuilder();
		textDate.
		append(mCalView.getShowYear())
		.append(getString(R.string.CalendarFragment_year))
		.append(mCalView.getShowMonth())
		.append(getString(R.string.CalendarFragment_month)) 
		.append("\t");
		mTv_dateInfo.setText(textDate.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid cells outside start..end belong to the neighbouring months and are ignored.
		int startPosition = mCalView.getStartPositon();
		int endPosition = mCalView.getEndPosition();
		if (startPosition <= position && endPosition >= position){
			// Only the part of the cell text before the first dot is taken as the day number.
			String scheduleDay = mCalView.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
			String scheduleYear = mCalView.getShowYear();
			String scheduleMonth = mCalView.getShowMonth();
			getTheWeek(position);
			Intent data =new Intent(getActivity(),HistoryActivity.class);
			data.putExtra("date", new StringBuilder(String.valueOf(scheduleYear)).append("-")
					.append(scheduleMonth).append("-")
					.append(scheduleDay).toString());
			Log.e("yexiaoli","date="+scheduleYear+"-"+
					scheduleMonth+"-"+scheduleDay);
			// The result is set on the host activity, which is then finished, so the activity that
			// started it receives the date.
			getActivity().setResult(Activity.RESULT_OK,data);
			getActivity().finish();
		}
	}

	/**
	 * Maps the grid column (position % 7) to a weekday name, with column 0 as Sunday.
	 */
	private String getTheWeek(int position) {
		String week = null;
		switch (position % 7) {
		case 0:
			week = getString(R.string.CalendarFragment_sunday);
			break;
		case 1:
			week = getString(R.string.CalendarFragment_monday);
			break;
		case 2:
			week =getString( R.string.CalendarFragment_tuesday);
			break;
		case 3:
			week =getString( R.string.CalendarFragment_wendesday);
			break;
		case 4:
			week = getString(R.string.CalendarFragment_thursday);
			break;
		case 5:
			week = getString(R.string.CalendarFragment_friday);
			break;
		case 6:
			week = getString(R.string.CalendarFragment_saturday);
			break;
		}

		return week;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing if the fragment is destroyed before the reply
		// arrives.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


}
