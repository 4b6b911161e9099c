/*
 * Fills a ListView with the user's babies and keeps one of them as the current baby. initData only
 * builds the GetBabyInfoHttp request; upData runs it, and its callback passes the result to
 * setBabyList. setBabyList sorts the user's own babies first, restores the saved current id, falls
 * back to the first bound baby and reports the choice to the application and to
 * onInfoToastListener. Taps go through MyAdapter.onItemClick, which opens a switch or bind dialog,
 * toggles visibility, or opens the manager screen. The babyid field is the state shared by
 * getView, the click handler and the dialogs.
 */
package com.dralelia.positionshoe.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.activity.BabyManagerActivity;
import com.dralelia.positionshoe.activity.BindingShoeActivity;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.positionshoe.util.TypedValueAssit;
import com.dralelia.positionshoe.util.ValueHelper;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;

public class BabyInfoCheckListViewHelper {
	ListView lvMode;
	private TextView mTv;
	Context context;
	onInfoToastListener mListener;
	onListViewScrollListener mOnScrollListener;
	private MyAdapter mAdapter;
	/**
	 * With fewer than ITEM_NUMBER + 1 babies, setBabyList makes the list wrap its content; with
	 * more, the layout height is left as it is.
	 */
	private static final int ITEM_NUMBER = 2;
	private int ITEM_HEIGHT_PX;
	private static final int ITEM_HEIGHT_DP = 60;
	List<BabyInfo> babyInfos;
	/**
	 * Records what setVisable last applied; tapping the current baby flips it.
	 */
	boolean isLsvModeVisable = false;
	PositionShoeApplication application;
	/**
	 * When true, rows show a choice mark and taps switch the current baby; when false, rows show
	 * an arrow and taps open BabyManagerActivity.
	 */
	boolean isChoice = true;
	/**
	 * Only stored here, and set to true on each item tap; callers read it through isNeedUpdate.
	 */
	boolean needUpdate = true;
	GetBabyInfoHttp getBabyInfoHttp;
	String sessionid;
	String babyid;
	boolean canSelect;

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	/**
	 * 设置是否需要访问网络更新数据
	 * 
	 * @param needUpdate
	 */
	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isChoice() {
		return isChoice;
	}

	/**
	 * 是否可选择
	 * 
	 * @param isChoice
	 */
	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}

	public BabyInfoCheckListViewHelper(ListView lv, Context context) {
		this.ITEM_HEIGHT_PX = TypedValueAssit.dip2px(ITEM_HEIGHT_DP);
		babyInfos = new ArrayList<BabyInfo>();
		lvMode = lv;
		this.context = context;
		application = PositionShoeApplication.getInstance();
		sessionid = application.getSessionid();
		babyid = application.getBabyid();
		// Replaces the application's baby id read on the line above with the id saved for this
		// username, or "" when none is saved.
		getBabyid();
		mAdapter = new MyAdapter();
		lvMode.setAdapter(mAdapter);
		lvMode.setOnItemClickListener(mAdapter);
		// Builds the request only; no data loads until upData is called.
		initData();
	}

	public BabyInfoCheckListViewHelper(ListView lv, Context context,
			onInfoToastListener listener) {
		this.ITEM_HEIGHT_PX = TypedValueAssit.dip2px(ITEM_HEIGHT_DP);
		babyInfos = new ArrayList<BabyInfo>();
		lvMode = lv;
		this.context = context;
		this.mListener = listener;
		application = PositionShoeApplication.getInstance();
		sessionid = application.getSessionid();
		babyid = application.getBabyid();
		// Same effect as getBabyid(): the per-user saved id takes the place of the application's
		// value from two lines above.
		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		babyid = sp.getString(application.getUsername(), "");
		mAdapter = new MyAdapter();
		lvMode.setAdapter(mAdapter);
		lvMode.setOnItemClickListener(mAdapter);
		initData();
	}

	public BabyInfoCheckListViewHelper(ListView lv, TextView tv,
			Context context, onInfoToastListener listener) {
		this.ITEM_HEIGHT_PX = TypedValueAssit.dip2px(ITEM_HEIGHT_DP);
		babyInfos = new ArrayList<BabyInfo>();
		lvMode = lv;
		mTv = tv;
		this.context = context;
		this.mListener = listener;
		application = PositionShoeApplication.getInstance();
		sessionid = application.getSessionid();
		babyid = application.getBabyid();
		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		babyid = sp.getString(application.getUsername(), "");
		mAdapter = new MyAdapter();
		lvMode.setAdapter(mAdapter);
		lvMode.setOnItemClickListener(mAdapter);
		initData();
	}

	/**
	 * 监听listview滑动事件
	 * 
	 * @param onListener
	 */
	public void setOnScrollListener(onListViewScrollListener onListener) {
		if (onListener != null) {
			mOnScrollListener = onListener;
			lvMode.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The bottom is reached when the last visible row is the last row: first 3 +
					// visible 5 == total 8 reports true. An empty list (0 + 0 == 0) also reports
					// true.
					if (visibleItemCount + firstVisibleItem == totalItemCount)
						mOnScrollListener.onScroll(true);
					else {
						mOnScrollListener.onScroll(false);
					}
				}
			});
		}

	}

	/**
	 * 查询宝贝列表,并返回 修改当前宝贝头像
	 */
	public void initData() {
		getBabyInfoHttp = new GetBabyInfoHttp(new GetInfoHttp.onInfoListener() {

			@Override
			@SuppressWarnings("unchecked")
			public void afterGetInfo(Object infos) {

				ArrayList<BabyInfo> list = (ArrayList<BabyInfo>) infos;
				setBabyList(list);
				if (mOnScrollListener != null) {
					// Size of the raw list; a null list (no baby) counts as empty.
					mOnScrollListener.update(list == null ? 0 : list.size());
				}
			}
		});

	}

	public void upData() {
		// Relies on initData having built getBabyInfoHttp; every constructor calls it.
		getBabyInfoHttp.execute(null);
	}

	private void showBindBabyDialog(final int position) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.MainRightFragment_baby_unbounded))
				.setCancelable(false)
				.setNegativeButton(
						context.getString(R.string.MainRightFragment_cancal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(context
						.getString(R.string.MainRightFragment_confirm),
						new DialogInterface.OnClickListener() {// 跳转到绑定页面
							// Opens the binding screen for the tapped baby; the current baby does
							// not change here.
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(context,
										BindingShoeActivity.class);
								intent.putExtra("babyid",
										babyInfos.get(position).getId());
								context.startActivity(intent);
							}

						}).create();
		dialog.show();
	}

	private void showChangeBabyDialog(final int position) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.MainRightFragment_baby_change))
				.setCancelable(false)
				.setNegativeButton(
						context.getString(R.string.MainRightFragment_cancal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(context
						.getString(R.string.MainRightFragment_confirm),
						new DialogInterface.OnClickListener() {// 切换当前宝贝
							public void onClick(DialogInterface dialog, int id) {
								babyid = babyInfos.get(position).getId();
								// commit writes synchronously, so the getBabyid call in the next
								// setBabyList restores this baby.
								context.getSharedPreferences("key", Context.MODE_PRIVATE).edit().putString(application.getUsername(), babyid).commit();
								String url = babyInfos.get(position).getHeadurl();
								String imei = babyInfos.get(position).getImei();
								// The second argument is true only when the baby's imei is
								// non-null, non-empty and not the text "null".
								application.setBabyid(babyid,
										ValueHelper.isValid(imei));
								application.setSim(imei);
								if (mListener != null)
									mListener.changeBabyId(babyid,url);
								// Redraws the rows so the choice mark moves to the new babyid.
								mAdapter.notifyDataSetChanged();
							}

						}).create();
		dialog.show();
	}

	class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			return babyInfos == null ? 0 : babyInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every row; rows are read from babyInfos by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public  View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_baby_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivHeadPhoto = (ImageView) convertView
						.findViewById(R.id.iv_head_photo_main_baby);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name_main_baby);
				viewHolder.ivCheck = (ImageView) convertView
						.findViewById(R.id.image_mode_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Guards against binding a row while the list is empty.
			if (!babyInfos.isEmpty()) {
				BabyInfo info = babyInfos.get(position);
				viewHolder.tvName.setText(info.getName());
				ImageHelper.displayImage(info.getHeadurl(), viewHolder.ivHeadPhoto);
				if (isChoice) {
					if (babyid.equals(info.getId()))
						viewHolder.ivCheck
								.setBackgroundResource(R.drawable.choice_btn_mode_item);
					else
						viewHolder.ivCheck
								.setBackgroundResource(R.drawable.unchoice_btn_mode_item);
				} else {
					viewHolder.ivCheck
					.setBackgroundResource(R.drawable.into_btn_personal_center);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ivHeadPhoto, ivCheck;
			TextView tvName;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Ignores positions outside babyInfos.
			if (position < babyInfos.size()) {
				setNeedUpdate(true);
				if (isChoice) {
					// Tapping the current baby shows or hides the list instead of opening a
					// dialog.
					if (babyid.equals(babyInfos.get(position).getId()))
						setVisable(!isLsvModeVisable);
					else {
						BabyInfo info = babyInfos.get(position);
						String imei = info.getImei();
						// A 15-character imei marks a bound baby, the same test setBabyList uses;
						// any other imei, including null, leads to the bind dialog.
						if(imei!=null&&imei.length()==15)
						showChangeBabyDialog(position);
						else showBindBabyDialog(position);
					}
				} else {
					Intent i = new Intent(context, BabyManagerActivity.class);
					i.putExtra("babyid", babyInfos.get(position).getId());
					i.putExtra("name", babyInfos.get(position).getName());
					i.putExtra("headurl", babyInfos.get(position).getHeadurl());
					i.putExtra("imei", babyInfos.get(position).getImei());
					i.putExtra("electricQuantity", babyInfos.get(position)
							.getElectricQuantity());
					i.putExtra("isMyBaby", babyInfos.get(position).getIsMybaby());
					context.startActivity(i);
				}

			}
		}
	}

	public boolean isVisable() {
		return this.isLsvModeVisable;
	}

	/**
	 * 切换宝贝列表和文字的显示状态
	 * 
	 * @param isVis
	 */
	public void setVisable(final boolean isVis) {
		// mTv is set only by the four-argument constructor; with the other constructors only the
		// list changes.
		if (!isVis) {
			lvMode.setVisibility(View.GONE);
			if (mTv != null)
				mTv.setVisibility(View.GONE);
		} else {
			lvMode.setVisibility(View.VISIBLE);
			if (mTv != null)
				mTv.setVisibility(View.VISIBLE);
		}
		this.isLsvModeVisable = isVis;
	}


	/**
	 * 更新宝贝列表，包括默认宝贝的更新
	 * 
	 * @param list
	 */
	public void setBabyList(List<BabyInfo> list) {
		// Clears the rows and reports hasNoBaby; babyid and the application's selection are left
		// unchanged.
		if (list == null || list.size() == 0) {
			// 如果宝贝列表为零
			if (mListener != null)
				mListener.hasNoBaby();
			babyInfos = new ArrayList<BabyInfo>();
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Resets babyid to the saved choice, so a fallback picked by an earlier call but never
		// saved is not kept.
		getBabyid();
		babyInfos = BabyInfoCheckListViewHelper.this.sortBabyList(list);
		if (babyInfos.size() < ITEM_NUMBER + 1) {
			/** 高度根据宝贝数量自适应 **/
			ViewGroup.LayoutParams layoutParams = lvMode.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lvMode.setLayoutParams(layoutParams);
			
		}
		boolean isCheck = false;
		String url = "";
		String imei = "";
		int boundCount = 0;
		for (BabyInfo baby : babyInfos) {
			// Only the saved baby can be checked in this loop. boundCount ends at 1 when that baby
			// is bound and at 0 otherwise, however many other babies are bound.
			if (babyid.equals(baby.getId())) {
				/**判断是否绑定**/
				if (baby.getImei() == null || baby.getImei().length() != 15) {
					baby.setIschecked(false);
					continue;
				} else {
					babyid = baby.getId();
					url = baby.getHeadurl();
					imei = baby.getImei();
					baby.setIschecked(true);
					isCheck = true;
					boundCount++;
					continue;
				}
			}
			baby.setIschecked(false);
		}
		// Example: the sorted list is [A bound, B unbound] and B is saved. B is unchecked and
		// boundCount is 0, so hasNOBinded gets A's id, and the loop below then picks A as current.
		if (boundCount == 0&&mListener!=null) {
			String byid=babyInfos.get(0).getId();
			mListener.hasNOBinded(byid);
		}
		if (babyInfos.size() >= 1) {
			/**如果没有默认，将第一个已绑定的宝贝设为默认**/
			if (!isCheck) {
				for (int i = 0; i < babyInfos.size(); i++) {
					String babyImei = babyInfos.get(i).getImei();
					if (babyImei != null && babyImei.length() == 15) {
						url = babyInfos.get(i).getHeadurl();
						imei = babyInfos.get(i).getImei();
						babyid = babyInfos.get(i).getId();
						check(i);
						break;
					}
				}
			}
		}

		if (mListener != null) {
			// Skipped when nothing is saved and no baby is bound; the application's selection is
			// updated only when a listener is attached.
			if (!TextUtils.isEmpty(babyid)) {
				application.setBabyid(babyid, ValueHelper.isValid(imei));
				application.setSim(imei);
					mListener.setHeadImage(babyid, url);
			}
				
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 监听宝贝头像更新
	 */
	public interface onInfoToastListener {

		public void changeBabyId(String babyid,String url);

		public void hasNOBinded(String babyid);

		public void setHeadImage(String babyid,String url);

		public void hasNoBaby();

	}

	public interface onListViewScrollListener {

		public void onScroll(boolean isBottom);

		public void update(int size);

	}

	/**
	 * 选中改变
	 * 
	 * @param position
	 */
	public void check(int position) {
		if (babyInfos != null) {
			for (int i = 0; i < babyInfos.size(); i++)
				babyInfos.get(i).setIschecked(false);
			// position must lie within babyInfos, because it is used without a bounds check.
			babyid = babyInfos.get(position).getId();
			babyInfos.get(position).setIschecked(true);
		} else
			return;
	}
	/**
	 * 将我的宝贝排在前面
	 * @param list
	 * @return
	 */
	private List<BabyInfo> sortBabyList(List<BabyInfo> list) {
		if (list != null) {
			List<BabyInfo> newList = new ArrayList<BabyInfo>();
			List<BabyInfo> otherList = new ArrayList<BabyInfo>();
			for (int i = 0; i < list.size(); i++) {
				// A stable split: own babies (isMybaby 1) keep their order ahead of the rest, so
				// [X 0, Y 1, Z 1] becomes [Y, Z, X]. A new list is returned and the input is left
				// unchanged.
				if (list.get(i).getIsMybaby() == 1) {
					newList.add(list.get(i));
				} else {
					otherList.add(list.get(i));
				}
			}
			newList.addAll(otherList);
			return newList;
		}
		return null;
	}

	void getBabyid() {
		SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);
		// The "" default when nothing is saved for this username keeps babyid non-null for the
		// equals calls made on it.
		babyid = sp.getString(application.getUsername(), "");
	}
}
