/*
 * Loads the current user's profile. execute sends a session-only POST to the user URL, and the
 * callback parses data into a UserInfo, including respMsg. The result goes to whichever listener
 * the constructor received. With an onUserInfoToastListener, an empty reply calls toastMessage;
 * with an onUserInfoListener, an empty reply is ignored.
 */
package com.dralelia.positionshoe.util;

import android.text.TextUtils;
import android.util.Log;

import com.dralelia.positionshoe.bean.UserInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 描述: 获取用户信息工具
 */

public class GetUserInfoHttp {
    String TAG = "GetUserInfoHttp";
    private final int NOTOAST_NO = 0;
    private final int TOAST_NO = 1;
    private onUserInfoListener mNoToastListener;
    private onUserInfoToastListener mToastListener;
    /**
     * TOAST_NO or NOTOAST_NO, chosen by the constructor; it selects which listener field is used,
     * since only that field is set.
     */
    private int witch;//是否需要客户端提示信息

    public GetUserInfoHttp(onUserInfoListener listener) {
        mNoToastListener = listener;
        witch = NOTOAST_NO;
    }

    public GetUserInfoHttp(onUserInfoToastListener listener) {
        mToastListener = listener;
        witch = TOAST_NO;
    }

    public interface onUserInfoListener {
        void afterGetUserInfo(UserInfo info);
    }

    public interface onUserInfoToastListener {
        void afterGetUserInfo(UserInfo info);

        void toastMessage();
    }


    public void execute() {
        query();
    }


    // 查询用户信息
    private void query() {

        String url = Constant.URL_GETUSER;

        Map<String, String> map = new SessionIdMap();


        // The request carries only the SessionIdMap contents.
        new HttpPostAsyn(url, map, userInfoHttp, null).execute();
    }

    HttpPostAsyn.HttpCallBack2 userInfoHttp = new HttpPostAsyn.HttpCallBack2() {


        @Override
        public void callBack(String result) {
            Log.i(TAG, "RESULT:" + result);
            // Empty replies skip parsing entirely.
            if (TextUtils.isEmpty(result)) {
                if (witch == TOAST_NO) {
                    mToastListener.toastMessage();
                }

            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    String resC = response.getString("respCode");
                    // respMsg is read before the code check, so a reply lacking it fails parsing
                    // even on success.
                    String respMsg = response.getString("respMsg");
                    // Only respCode "0" reaches a listener; other codes and parse errors end
                    // without any callback.
                    if (resC.equals("0")) {
                        // data must be a JSON object here, unlike the baby requests, which read
                        // data as a string and then parse it.
                        JSONObject data = response.getJSONObject("data");
                        String id = data.getString("id");
                        int sex = data.getInt("sex");
                        String headImg = data.getString("headImg");
                        String username = data.getString("username");
                        String province = data.getString("province");
                        String mobile = data.getString("mobile");
                        String registDate = data.getString("registDate");
                        UserInfo info = new UserInfo();
                        info.setId(id);
                        info.setSex(sex);
                        info.setHeadImg(headImg);
                        info.setUsername(username);
                        info.setProvince(province);
                        info.setMobile(mobile);
                        info.setRegistDate(registDate);
                        info.setRespMsg(respMsg);
                        // Dispatches by mode, matching the constructor that set the one non-null
                        // listener.
                        if(witch==TOAST_NO){
                            mToastListener.afterGetUserInfo(info);

                        }else{

                            mNoToastListener.afterGetUserInfo(info);

                        }

                    }

                } catch (Exception e) {

                    // Exceptions, including ones thrown by the listener, are printed and dropped.
                    e.printStackTrace();

                }
            }

        }

    };

}
