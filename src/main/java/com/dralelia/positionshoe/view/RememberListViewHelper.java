/*
 * Keeps a short history of strings in private SharedPreferences and shows it in a ListView. The
 * constructor loads the stored entries into a static list that backs the adapter, and tapping a
 * row passes its string to the caller's listener. updateDate appends a string not already stored,
 * keeps at most ten, commits, reloads the list and refreshes the adapter. The list, preferences
 * handle and count are static, so every instance shares the same history.
 */
package com.dralelia.positionshoe.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;

public class RememberListViewHelper {
	private int LayoutID=R.layout.imei_history;
	MyBaseAdapter myBaseAdapter;
	static SharedPreferences sp;
	static final String SP_NAME="remember_sp";
	static final String SP_COUNT="remember_count";
	/**
	 * Entries sit under SP_NO plus a 1-based index, remember_no1 up to remember_no10, and SP_COUNT
	 * holds how many there are.
	 */
	static final String SP_NO="remember_no";
	
	/**
	 * Holds the stored count after each getDate, and updateDate uses it to choose between
	 * appending and shifting.
	 */
	static int count;
	
	ListView lstView;
	Context context;
	static List<String> imeiList=new ArrayList<String>();

	boolean isLsvModeVisable=false;
	onListenter myListenter;
	public int getLayoutID() {
		return LayoutID;
	}

	public void setLayoutID(int layoutID) {
		LayoutID = layoutID;
	}

	public interface onListenter{
		public void updateImei(String imeiString);
	}
	public RememberListViewHelper(ListView lstView, Context context,onListenter listenter) {
		this.lstView = lstView;
		this.context = context;
		this.myListenter=listenter;
		init();
	}

	private void init() {
		sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		getDate();
		if (myBaseAdapter == null) {
			myBaseAdapter = new MyBaseAdapter();
		}
		// A ListView that already has an adapter keeps it.
		if(lstView.getAdapter()==null){
			lstView.setAdapter(myBaseAdapter);
		}
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(myListenter!=null){
					// Position indexes the shared list directly, which matches the rows because
					// the adapter reads the same list.
					myListenter.updateImei(imeiList.get(position));
				}
			}
		});
	}
	private void getDate(){
		imeiList.clear();
		count=sp.getInt(SP_COUNT, 0);
		// Slots are read from 1 to count, and a missing slot yields an empty string, so the list
		// length equals count.
		for(int i=1;i<=count;i++){
			String imei=sp.getString(SP_NO+i, "");
			imeiList.add(imei);
		}
	};

	public void updateDate(String imeiString){
		// The duplicate check is exact and case-sensitive, and a repeated string leaves both
		// storage and the list untouched.
		boolean flag=false;
		for(String s:imeiList){
			if(s.equals(imeiString)){
				flag=true;
			}
		}
		if(!flag){
			SharedPreferences.Editor editor=sp.edit();
			if(count<=9){
				// With count 3, the string goes to remember_no4 and the count becomes 4.
				editor.putString(SP_NO+(count+1), imeiString);
				editor.putInt(SP_COUNT, count+1);
			}else if(count==10){
				// full: slots 2 to 10 move down one, dropping the oldest, and the new one takes slot 10
				for(int i=1;i<10;i++){
					// imeiList.get(i) holds slot i+1, so slot 1 receives the old slot 2.
					editor.putString(SP_NO+i, imeiList.get(i));
				}
				editor.putString(SP_NO+"10", imeiString);
				editor.putInt(SP_COUNT, 10);
			}
				editor.commit();
				// Reloading after the commit keeps the list and count in step with what was
				// written.
				getDate();
				myBaseAdapter.notifyDataSetChanged();
		}
	}
	private void clearSp(){
		SharedPreferences.Editor editor=sp.edit();
		editor.clear();
		editor.commit();
		myBaseAdapter.notifyDataSetChanged();
	}
	private void reSave(){
		SharedPreferences.Editor editor=sp.edit();
		editor.clear();
		for(int i=0;i<imeiList.size();i++){
			editor.putString(SP_NO+i, imeiList.get(i));
		}
		editor.commit();
	}
	class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imeiList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= imeiList.size()) {
				return null;
			}
			return imeiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tvImei;
	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the TextView found once at inflation and kept in the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(LayoutID, null);
				holder.tvImei = (TextView) convertView
						.findViewById(R.id.tv_imei_history);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
         
			holder.tvImei.setText(imeiList.get(position));
			return convertView;
		}
	}

	public void setVisable(){
		if(isLsvModeVisable)
		{
			this.lstView.setVisibility(View.GONE);
		}else{
			this.lstView.setVisibility(View.VISIBLE);
		}
		// The flag starts false, so the first call shows the list and the next call hides it.
		isLsvModeVisable=!isLsvModeVisable?true:false;
	};
	public void setVisable(boolean isVis){
		if(!isVis)
		{
			this.lstView.setVisibility(View.GONE);
		}else{
			this.lstView.setVisibility(View.VISIBLE);
		}
		isLsvModeVisable=isVis?true:false;
	};
	
	public void setString(String imei){
		// The argument is ignored, and rows are only redrawn from the current shared list.
		myBaseAdapter.notifyDataSetChanged();
	};
}
