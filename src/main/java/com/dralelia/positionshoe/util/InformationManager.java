/*
 * Holds the user's profile and baby list, refreshed through GetBabyInfoHttpV2 and GetUserInfoHttp,
 * whose listeners feed results back into this object. A baby list result replaces babylist and
 * rebuilds babyMap by id, so getBabyInfo answers from the last refresh. A user info result
 * replaces userInfo. If a mobile number was flagged through setWicthOneNeedChangePSW and it
 * matches, that user's switch in the draw_password preferences is turned off. The flag is cleared
 * after each check.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InformationManager {
	static final String sp_name = "draw_password";
	static final String sp_switch = "switch";
	static final String sp_psw= "psw";
	/**
	 * Static, so one pending mobile number is shared by all instances.
	 */
	private static String wicthOneNeedChangePSW = null;
	public static int NO_TOAST_MODE = 0;
	public static int HAS_TOAST_MODE = 1;
	GetBabyInfoHttpV2 getBabyInfoHttpV2;
	GetUserInfoHttp getUserInfoHttp;

	private UserInfo userInfo = null;
	List<BabyInfo> babylist = new ArrayList<BabyInfo>();
	HashMap<String, BabyInfo> babyMap = new HashMap<String, BabyInfo>();
	private Context mContext;

	public InformationManager(Context context) {
		mContext = context;
		getBabyInfoHttpV2 = new GetBabyInfoHttpV2(context,new GetBabyInfoHttpV2.onBabyInfoListener() {
			
			@Override
			public void toastMessage(String mes) {
				Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void afterGetInfo(List<BabyInfo> list) {
				setBabyList(list);
			}
		});
		getUserInfoHttp = new GetUserInfoHttp(new GetUserInfoHttp.onUserInfoListener() {

			@Override
			public void afterGetUserInfo(UserInfo info) {
				userInfo = info;
				NeedChangePsw(info);
			}
		});
	}

	public void setBabyList(List<BabyInfo> list) {
		babylist = list;
		// The map is cleared first so that ids missing from the new list stop resolving; for
		// duplicate ids the later entry wins.
		babyMap.clear();
		for (BabyInfo info : list) {
			babyMap.put(info.getId(), info);
		}
	}

	public void refreshBabyList() {
		getBabyInfoHttpV2.execute( );
	}

	public void refreshBabyList(View v) {
		getBabyInfoHttpV2.execute( v);
	}

	public void refreshUserInfo() {
		getUserInfoHttp.execute();
	}

	public BabyInfo getBabyInfo(String babyid) {
		return babyMap.get(babyid);
	}

	public void setProgressVisibility(int visibility) {
		getBabyInfoHttpV2.setViewVisable(visibility);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static String getWicthOneNeedChangePSW() {
		return wicthOneNeedChangePSW;
	}

	public static void setWicthOneNeedChangePSW(String wicthOneNeedChangePSW) {
		InformationManager.wicthOneNeedChangePSW = wicthOneNeedChangePSW;
	}

	void NeedChangePsw(UserInfo info) {
		if (wicthOneNeedChangePSW != null) {
			String userid = info.getMobile();

			if (wicthOneNeedChangePSW.equals(userid))
				setUserDrawPswState(info);
			// Cleared whether or not it matched, so the flag applies to the next user info result
			// only.
			wicthOneNeedChangePSW = null;
		}

	}

	void setUserDrawPswState(UserInfo info) {
		if (info != null) {
			SharedPreferences sp = mContext.getSharedPreferences(sp_name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// The key is "switch" followed by the user's mobile number, so each account has its
			// own switch; commit writes it synchronously.
			edit.putBoolean(sp_switch + info.getMobile(),
					false);
			edit.commit();
		}
	}

}
