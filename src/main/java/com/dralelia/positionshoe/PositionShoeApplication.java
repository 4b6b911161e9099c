/*
 * Holds process-wide session state for the app. onCreate stores the instance in a static field, so
 * getInstance and getContext return null until it has run. The class keeps login, selected-child
 * and location fields in memory and passes the user record through to InformationManager. It
 * tracks registered activities so that exitAll can finish them. It also fetches the selected
 * child's shoe mode asynchronously into the static selectMode, and JPush is initialised when the
 * process starts.
 */
package com.dralelia.positionshoe;
import com.dralelia.positionshoe.util.Constant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.positionshoe.bean.UserInfo;
import com.dralelia.positionshoe.util.HttpPostAsyn;
import com.dralelia.positionshoe.util.InformationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionShoeApplication extends Application {
	/**
	 * Built during field initialisation, which happens before onCreate, with this instance as its
	 * argument.
	 */
	InformationManager informationManager = new InformationManager(this);
	private static PositionShoeApplication mApplication;

	private String sim;
	private String lasttime;
	/**
	 * Activities appear here only if they call addActivity themselves, and they leave it through
	 * removeActivity.
	 */
	ArrayList<Activity> activityList = new ArrayList<Activity>();
	private int electric;
	/**
	 * Starts true, and both setBabyid variants and reset set it back to true when the child
	 * changes.
	 */
	private boolean needUpdate = true;
	private String babyid;
	private String smscode;
	private String password;
	private String sessionid;
	private File headPhoto;
	private double latitude;
	private double longitude;
	/**
	 * Static flag that the constructor sets to true each time an application instance is built.
	 */
	public static boolean isBabyListChange;

	public boolean isUrlchange = false;

	public PositionShoeApplication() {
		isBabyListChange = true;
	}

	public boolean isUrlchange() {
		return isUrlchange;
	}

	public void setUrlchange(boolean isUrlchange) {
		this.isUrlchange = isUrlchange;
	}

	/**
	 * The password-change target lives statically in InformationManager rather than on this
	 * instance.
	 */
	public static String getWicthOneNeedChangePSW() {
		return InformationManager.getWicthOneNeedChangePSW();
	}

	public static void setWicthOneNeedChangePSW(String wicthOneNeedChangePSW) {
		InformationManager.setWicthOneNeedChangePSW(wicthOneNeedChangePSW);
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getElectric() {
		return electric;
	}

	public void setElectric(int electric) {
		this.electric = electric;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	private String desc;

	private String userHeadurl;

	public String getUserHeadurl() {
		return userHeadurl;
	}

	public void setUserHeadurl(String userHeadurl) {
		this.userHeadurl = userHeadurl;
	}

	private BabyInfo selectBaby;

	public static PositionShoeApplication getInstance() {
		return mApplication;
	}

	public void addActivity(Activity ac) {
		activityList.add(ac);
	}

	public void removeActivity(Activity ac) {
		activityList.remove(ac);
	}

	/**
	 * Finishes each registered activity in list order; activities that never called addActivity
	 * are left running.
	 */
	public void exitAll() {
		for (int i = 0; i < activityList.size(); i++) {
			activityList.get(i).finish();
		}
	}

	public String getUsername() {

		// Returns null when there is no manager or no stored user record.
		if (informationManager == null || informationManager.getUserInfo() == null) {
			return null;
		}
		return informationManager.getUserInfo().getUsername();
	}

	public void setUsername(String username) {
		if (informationManager == null) {
			informationManager = new InformationManager(this);
		}
		Log.e("shoe_debug", "informationManager=" + informationManager.toString());
		// When no record is stored, a new UserInfo is started, so only its username is set before
		// it is written back through setUserInfo.
		UserInfo userInfo = informationManager.getUserInfo();
		if (informationManager.getUserInfo() == null) {
			userInfo = new UserInfo();
		}
		if (userInfo == null) {

			userInfo = new UserInfo();
		}
		userInfo.setUsername(username);
		informationManager.setUserInfo(userInfo);
	}

	/**
	 * Returns the id of the stored user record, or null when none exists.
	 */
	public String getUserId_2() {
		if (informationManager == null || informationManager.getUserInfo() == null) {
			return null;
		}

		return informationManager.getUserInfo().getId();
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// 小孩
	public String getBabyid() {
		return babyid;
	}

	/**
	 * Changes the child and flags an update but does not fetch the shoe mode.
	 */
	public void setBabyid(String babyid) {
		this.babyid = babyid;
		needUpdate = true;

	}

	/**
	 * With flag true, it also asks the server for this child's shoe mode; the answer arrives later
	 * in htSelectMode and overwrites selectMode.
	 */
	public void setBabyid(String babyid, boolean flag) {
		this.babyid = babyid;
		needUpdate = true;
		if (flag) {
			getMode();
		}
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getSessionid() {
		return sessionid;
	}

	/**
	 * Each new session id also makes InformationManager refresh the stored user record.
	 */
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
		informationManager.refreshUserInfo();
	}

	public File getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(File headPhoto) {
		this.headPhoto = headPhoto;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void onCreate() {
		Log.d("shoe_debug", "[tuisong] onCreate");
		super.onCreate();
		// "-1" marks that no child is chosen yet, and getMode skips that value.
		babyid = "-1";
		mApplication = this;
		selectBaby = null;
		JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);
	}

	public BabyInfo getSelectBaby() {
		return selectBaby;
	}

	public void setSelectBaby(BabyInfo selectBaby) {
		this.selectBaby = selectBaby;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static Context getContext() {
		return getInstance();
	}

	/**
	 * Static, with -1 meaning no mode known; reset restores -1 and the htSelectMode callback
	 * overwrites it.
	 */
	private static int selectMode = -1;

	public void setSelectMode(int selectMode) {
		PositionShoeApplication.selectMode = selectMode;
	}

	public static int getSelectMode() {
		return selectMode;
	}

	/**
	 * Clears the user record, password and child state. The child id becomes "", which getMode
	 * also treats as no child.
	 */
	public void reset() {
		resetUserInfo();
		setPassword(null);
		setBabyid("");
		setSim("");
		setLasttime("");
		setNeedUpdate(true);
		setDesc(null);
		setSelectMode(-1);
	}

	public UserInfo getUserInfo() {
		return informationManager.getUserInfo();
	}
	
	public void resetUserInfo() {
		informationManager.setUserInfo(null);
	}

	public void refreshUserInfo() {
		informationManager.refreshUserInfo();
	}

	/**
	 * Reads the mode only when respCode is "0": data holds shoeMode, which holds an int mode, and
	 * each level is read with getString and parsed again. For example,
	 * {"respCode":"0","data":{"shoeMode":{"mode":2}}} sets selectMode to 2. Other codes and parse
	 * errors leave selectMode unchanged.
	 */
	HttpPostAsyn.HttpCallBack2 htSelectMode = new HttpPostAsyn.HttpCallBack2() {

		@Override
		public void callBack(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject response = new JSONObject(result);
					String resC = response.getString("respCode");
					if (resC.equals("0")) {

						String data = response.getString("data");
						JSONObject json = new JSONObject(data);
						String shoeMode = json.getString("shoeMode");
						json = new JSONObject(shoeMode);
						selectMode = json.getInt("mode");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sends a request only for a real child id, so null, "" and "-1" are ignored; the request
	 * posts babyid together with the current sessionid.
	 */
	private void getMode() {
		if (babyid != null && !"".equals(babyid) && !"-1".equals(babyid)) {
			Map<String, String> modeMap = new HashMap<String, String>();
			modeMap.put("babyid", "" + babyid);
			modeMap.put("sessionid", sessionid);

			new HttpPostAsyn(Constant.URL_GETBABYSHOEMODE, modeMap, htSelectMode, null).execute();
		}
	}

   
}
