/*
 * Stores a per-user gesture password and its on/off switch in the draw_password preferences, under
 * the key names switch and psw with the user's mobile number appended. The current user comes from
 * the application's UserInfo, while the Login variants take the name saved in the saveUserNamePwd
 * preferences. Both preference objects are static and shared by every instance, so
 * creatSharedPreferences or getMySharePreferences has to run before any other method uses them.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.UserInfo;

/**
 * 说明：管理用户手势密码SharedPreference
 */
public class DrawPSWSharedPreferenceManager {

    static final String sp_name = "draw_password";
    static final String sp_switch = "switch";
    static final String sp_is_Login_off="is_Login_off";
    static final String sp_psw = "psw";
    static SharedPreferences mSharePreferences;
    static SharedPreferences mLoginSP;

    SharedPreferences getMySharePreferences(Context context) {
        creatSharedPreferences(context);
        return mSharePreferences;
    }

    public boolean isUserOpenDrawPsw() {
        UserInfo userinfo = PositionShoeApplication.getInstance().getUserInfo();
        if (userinfo != null) {
            // With no current user the switch reads as off, and a user with nothing stored also
            // defaults to false.
            return mSharePreferences.getBoolean(sp_switch + userinfo.getMobile().trim(), false);
        } else {
            return false;
        }
    }

    public boolean isUserOpenDrawPswLogin(){
        String userName=mLoginSP.getString("name","");
        return mSharePreferences.getBoolean(sp_switch + userName.trim(), false);
    }

    public void setUserDrawPswState(boolean state) {
        UserInfo userinfo = PositionShoeApplication.getInstance().getUserInfo();
        if (userinfo != null) {
            SharedPreferences.Editor edit = mSharePreferences.edit();
            edit.putBoolean(sp_switch + userinfo.getMobile().trim(), state);
            edit.commit();
        }
    }

    public String getUserDrawPsw() {
        UserInfo userinfo = PositionShoeApplication.getInstance().getUserInfo();
        if (userinfo == null) {
            // "-1" is returned both when no user is signed in and when no password key is stored.
            return "-1";
        }
        return mSharePreferences.getString(sp_psw + userinfo.getMobile().trim(), "-1");
    }

    public String getUserDrawPswLogin(){
        String userName=mLoginSP.getString("name","");
        return mSharePreferences.getString(sp_psw + userName, "-1");
    }

    public void setUserDrawPsw(String psw) {
        UserInfo userinfo = PositionShoeApplication.getInstance().getUserInfo();
        if (userinfo != null) {
            Md5Utils md5 = new Md5Utils();
            SharedPreferences.Editor edit = mSharePreferences.edit();
            // The stored value is the result of Md5Utils.toMd5 applied to the password with an
            // empty second argument, so a later check has to apply the same call to the input.
            edit.putString(sp_psw + userinfo.getMobile().trim(), md5.toMd5(psw, ""));
            edit.commit();
        }
    }

    public String getUserMobile() {
        return mLoginSP.getString("name", "");
    }

    public void creatSharedPreferences(Context context) {
        // Each preference object is created only once per process, and later calls with any
        // context reuse it.
        if (mSharePreferences == null) {
            mSharePreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        }
        if (mLoginSP == null) {
            mLoginSP = context.getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
        }
    }

    public void setIsLoginOff(boolean isLogOff){
        SharedPreferences.Editor edit = mSharePreferences.edit();
        // This flag uses a single key that is not tied to a mobile number, so all users share it.
        edit.putBoolean(sp_is_Login_off, isLogOff);
        edit.commit();

    }
    public boolean getIsLoginOff(){
       return mSharePreferences.getBoolean(sp_is_Login_off, false);
    }
}
