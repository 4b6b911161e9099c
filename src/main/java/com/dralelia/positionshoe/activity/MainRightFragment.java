/*
 * Drives the side panel that shows the selected baby's photo and name, a list of the user's babies
 * and rows that open other screens. onActivityCreated reads the session and baby id from the
 * application, wires the views and creates the list fetcher; each onResume re-reads the baby id
 * into selectId and runs that fetch. The fetch callback refills babyList and hands it to the
 * adapter's setBabyList, which checks the entry matching selectId, or the first one, and pushes it
 * through selectBaby. selectBaby writes the baby into the application singleton, the header views
 * and the optional listener. Tapping a row either offers binding or checks that baby and notifies
 * the host activity.
 */
package com.dralelia.positionshoe.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.util.GetBabyInfoHttp;
import com.dralelia.positionshoe.util.GetInfoHttp;
import com.dralelia.positionshoe.util.ImageHelper;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment suppression covers the three-argument constructor; whatever it stores is
 * absent when the fragment is rebuilt through the empty one.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class MainRightFragment extends BaseFragment {
	private String msessionid, babyid, imgurl;
	private Context context;
	private LinearLayout slidemenmybaby, onecall;
	private ImageView slidemenutopimg;
	private LinearLayout slidemenufamily;
	private LinearLayout slidemenuhistorymsg;
	private TextView exit;
	private TextView righttextview1;
	private LinearLayout slidemenstepgauge;
	private LinearLayout slidemenumanagement;
	private TextView tv_right_set;
	// Id of the baby to mark as checked on the next list load; seeded from the application in
	// onActivityCreated and refreshed on each onResume.
	private String selectId;
	OnArticleSelectedListener mListener;
	ListView lstBaby;
	MyListViewAdapter myAdapter;
	OnSelectBabyListener mOnBabyLister;
	private Context mContext;
	private SlidingMenu menu;
	// The fetch callback refills this instance and the adapter then keeps a reference to it, so
	// check marks set through the adapter live on these same objects.
	ArrayList<BabyInfo> babyList = new ArrayList<BabyInfo>();
	GetBabyInfoHttp getBabyInfoListHttp;
	public int[][] generallogos = {
			{ R.drawable.enroll_head_default, R.drawable.enroll_head_default },
			{ R.drawable.locationicon, R.drawable.locationicon } };
	public int[] parentlogs = { R.drawable.pullup, R.drawable.pulldown },
			choceimg = { R.drawable.choce, R.drawable.choced };
	private String sideName;

	// The framework recreates the fragment through this one; it then has no listener, and the
	// host it is attached to launches HistoryActivity.
	public MainRightFragment() {
	}

	// The listener is the one selectBaby notifies, and con is the context used to open
	// HistoryActivity.
	public MainRightFragment(Context con, SlidingMenu menu,
			OnSelectBabyListener listener) {
		mOnBabyLister = listener;
		mContext = con;
		this.menu = menu;
	}

	public interface OnArticleSelectedListener {
		public void onArticleSelected(String str);
	}

	public interface OnSelectBabyListener {
		public void setBaby(BabyInfo selectBaby);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is only filled from the activity when the empty constructor was used; a context
		// passed to the other constructor is kept.
		if (mContext == null)
			mContext = activity;
		try {
			// The host must implement OnArticleSelectedListener; otherwise the cast fails and is
			// rethrown with a message naming the activity.
			mListener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_main_right, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists by now, which initViews needs because it looks everything up through
		// getView().
		context = getActivity();
		PositionShoeApplication application = (PositionShoeApplication) getActivity()
				.getApplication();
		msessionid = application.getSessionid();
		babyid = application.getBabyid();
		selectId = babyid;
		initViews();
		getBabyInfoListHttp = new GetBabyInfoHttp(new GetInfoHttp.onInfoListener() {

			@Override
			public void afterGetInfo(Object info) {
				// The same babyList instance is cleared and refilled, then handed to the adapter, so
				// every fetch fully replaces the shown list.
				babyList.clear();
				// The result is cast unchecked to ArrayList<BabyInfo>; a different type fails here
				// before the list is touched.
				babyList.addAll((ArrayList<BabyInfo>) info);
				myAdapter.setBabyList(babyList, lstBaby);
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		PositionShoeApplication application = (PositionShoeApplication) getActivity()
				.getApplication();
		// The id is read again here, so a selection stored in the application while another screen
		// was open is honored when the list reloads.
		babyid = application.getBabyid();
		selectId = babyid;
		// Starts the fetch; the list only changes once afterGetInfo runs with the result.
		getBabyInfoListHttp.execute(null);
	}

	private void initViews() {
		View parent = getView();
		lstBaby = (ListView) parent.findViewById(R.id.lst_slidemenstepgauge);
		lstBaby.setOnItemClickListener(myOnItemClickListener);
		myAdapter = new MyListViewAdapter();
		lstBaby.setAdapter(myAdapter);
		slidemenutopimg = (ImageView) parent.findViewById(R.id.slidemenutopimg);
		slidemenufamily = (LinearLayout) parent
				.findViewById(R.id.slidemenufamily);
		slidemenmybaby = (LinearLayout) parent
				.findViewById(R.id.mybaby_slidemen);
		righttextview1 = (TextView) parent.findViewById(R.id.righttextview1);
		slidemenstepgauge = (LinearLayout) parent
				.findViewById(R.id.slidemenstepgauge);
		slidemenumanagement = (LinearLayout) parent
				.findViewById(R.id.slidemenumanagement);
		slidemenumanagement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		slidemenmybaby.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MybabyActivity.class);
				startActivity(intent);
			}
		});
		slidemenstepgauge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), StepCounterActivity.class);
				startActivity(intent);
			}
		});
		slidemenufamily.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamilyManagerActivity.class);
				startActivity(intent);
			}
		});
		// 紧急呼叫按钮
		onecall = (LinearLayout) parent.findViewById(R.id.onecall);
		onecall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// only allows it with the CALL_PHONE permission.
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:10086"));
				startActivity(intent);
			}
		});
		slidemenuhistorymsg = (LinearLayout) parent
				.findViewById(R.id.slidemenuhistorymsg);
		slidemenuhistorymsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses mContext rather than getActivity(), so the context from the constructor
				// starts the activity when one was given.
				mContext.startActivity(new Intent(mContext,
						HistoryActivity.class));
			}
		});
		exit = (TextView) parent.findViewById(R.id.exit);
		tv_right_set = (TextView) parent.findViewById(R.id.tv_right_set);

		tv_right_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SetupActivity.class);
				startActivity(intent);
			}
		});
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(getString(R.string.MainRightFragment_exit));
			}
		});
	}

	// Cancel only closes the dialog and setCancelable(false) blocks dismissing it any other way,
	// so the user must pick a button.
	private void showDialog(String msg) {

		Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.MainRightFragment_cancal),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).setPositiveButton(getString(R.string.MainRightFragment_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								PositionShoeApplication mAp = (PositionShoeApplication) getActivity()
										.getApplication();
								SharedPreferences sp = getActivity()
										.getSharedPreferences("key",
												Context.MODE_PRIVATE);
								Editor edit = sp.edit();
								// The current baby id is saved under the user name in the "key"
								// preferences; commit writes synchronously, so the value is stored
								// before exitAll runs.
								edit.putString(mAp.getUsername(),mAp.getBabyid());
								edit.commit();
								mAp.exitAll();
							}

						}).create();// 创建
		dialog.show();

	}

	// Shown for a baby whose isbind is 0; confirming sends the user to MybabyActivity to bind it.
	private void showBindBabyDialog(final int position) {

		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.MainRightFragment_baby_unbounded))
				.setCancelable(false)
				.setNegativeButton(
						getString(R.string.MainRightFragment_cancal),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
				.setPositiveButton(
						getString(R.string.MainRightFragment_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(getActivity(),
										MybabyActivity.class);
								startActivity(intent);
							}
						}).create();// 创建
		dialog.show();
	}

	public void selectBaby(BabyInfo baby) {
		// The selected baby, its id and its IMEI (stored as the sim) all go to the application
		// singleton, where other screens read them.
		PositionShoeApplication.getInstance().setSelectBaby(baby);
		PositionShoeApplication.getInstance().setBabyid(baby.getId());
		PositionShoeApplication.getInstance().setSim(baby.getImei());
		ImageHelper.displayImage(baby.getHeadurl(), slidemenutopimg);
		righttextview1.setText(baby.getName());
		// Only set when the three-argument constructor was used.
		if (mOnBabyLister != null)
			mOnBabyLister.setBaby(baby);
	}

	// Lists the babies with a check mark on the selected one and keeps the ListView's height in
	// step with the item count.
	class MyListViewAdapter extends BaseAdapter {
		ListView listView;
		List<BabyInfo> babyList = new ArrayList<BabyInfo>();
		LayoutInflater inflater = LayoutInflater.from(context);

		public int getCount() {
			// Guards against a null list, though setBabyList assigns whatever list it is given.
			return babyList == null ? 0 : babyList.size();
		}

		public Object getItem(int position) {
			// Positions at or past the end give null instead of throwing.
			return babyList == null
					|| position >= babyList
							.size() ? null
					: babyList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view's tag, so the child lookups
		 * only happen when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.expandablelistview_child, null);
				viewHolder = new ViewHolder();
				viewHolder.ivIsBind = (ImageView) convertView
						.findViewById(R.id.bind_slidemenstepgauge);
				viewHolder.ivIsCheck = (ImageView) convertView
						.findViewById(R.id.choice_slidemenstepgauge);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.name_slidemenstepgauge);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvName.setText(babyList.get(position).getName());
			// The checked state is drawn as the background of ivIsBind: choced when checked, choce
			// otherwise.
			if (babyList.get(position).isIschecked()) {
				viewHolder.ivIsBind.setBackgroundResource(R.drawable.choced);
			} else {
				viewHolder.ivIsBind.setBackgroundResource(R.drawable.choce);
			}
			return convertView;
		}

		/**
		 * Example: selectId "5" with ids [3, 5, 7] checks only the second baby and selects it;
		 * with selectId "9" nothing matches, so the first baby is selected through check(0). An
		 * empty list selects nothing and leaves the header unchanged. If two ids match, both are
		 * checked and the later one is the one left in the application. selectId must not be null,
		 * since equals is called on it.
		 */
		public void setBabyList(List<BabyInfo> list, ListView listView) {
			this.listView = listView;
			babyList = list;
			boolean isCheck = false;
			for (BabyInfo baby : babyList) {
				if (selectId.equals(baby.getId())) {
					selectBaby(baby);
					baby.setIschecked(true);
					isCheck = true;
				} else {
					baby.setIschecked(false);
				}
			}
			if (babyList.size() >= 1&&!isCheck) {
				selectBaby(list.get(0));
				check(0);
			}
			setListViewHeightBasedOnChildren();
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView tvName;
			ImageView ivIsCheck;
			ImageView ivIsBind;
		}

		/**
		 * Clears every mark before selecting, so only one baby stays checked; position must be
		 * inside the list.
		 */
		public void check(int position) {
			for (int i = 0; i < babyList.size(); i++) {
				babyList.get(i).setIschecked(false);
			}
			selectBaby(babyList.get(position));
			babyList.get(position).setIschecked(true);
		}

		/**
		 * -1 past the end, which is not the unbound value 0.
		 */
		int getBabyIsBind(int position) {
			return position >= babyList.size() ? -1 : babyList.get(position)
					.getIsbind();
		}

		String getBabyId(int position) {
			return position >= babyList.size() ? "-1" : babyList.get(position)
					.getId();
		}

		String getBabyUrl(int position) {
			return position >= babyList.size() ? "-1" : babyList.get(position)
					.getHeadurl();
		}

		// 列表最多显示三行，每行高度取最高项且不低于120
		public void setListViewHeightBasedOnChildren() {
			// Each row comes from getView with no recycled view and is never measured, so its
			// measured height is 0 and the 120 floor sets the row height. Example: 2 babies give 2
			// × 120 = 240 pixels, and 5 babies give 3 × 120 = 360 because only three rows are
			// sized. listView must already be set, which setBabyList does first.
			if (babyList != null) {
				int totalHeight = 0;
				int h = 0;
				int countView = babyList.size();
				switch (countView) {
				case 0:
					break;
				case 1:
				case 2:
				case 3:
					for (int i = 0; i < countView; i++) {
						View listItem = getView(i, null, listView);
						int itemHeight = 120;
						if (listItem.getMeasuredHeight() <= 120) {
							itemHeight = 120;
						} else {
							itemHeight = listItem.getMeasuredHeight();
						}
						if (h < itemHeight)
							h = itemHeight;
					}
					if (h < 120)
						h = 120;
					totalHeight += h * countView;
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = totalHeight;
					listView.setLayoutParams(params);
					break;
				default:
					for (int i = 0; i < 3; i++) {
						View listItem = getView(i, null, listView);
						int itemHeight = listItem.getMeasuredHeight() <= 120 ? 120
								: listItem.getMeasuredHeight();
						if (h < itemHeight)
							h = itemHeight;
					}
					if (h < 120)
						h = 120;
					totalHeight += h * 3;
					ViewGroup.LayoutParams params1 = listView.getLayoutParams();
					params1.height = totalHeight;
					listView.setLayoutParams(params1);
					break;
				}
			}
		}
	}

	// An unbound baby (isbind 0) only gets the bind dialog and stays unselected; any other baby is
	// checked and the host is told with an empty string.
	OnItemClickListener myOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (myAdapter.getBabyIsBind(position) == 0) {
				showBindBabyDialog(position);
				myAdapter.notifyDataSetChanged();
			} else {
				myAdapter.check(position);
				mListener.onArticleSelected("");
				myAdapter.notifyDataSetChanged();
			}
		}
	};

}
