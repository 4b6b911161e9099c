package com.dralelia.positionshoe.util;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述: 获取模式信息
 */

public class GetModeInfoHttp {

    HttpPostAsyn.HttpCallBack2 htSelectMode = new HttpPostAsyn.HttpCallBack2() {
        @Override
        public void callBack(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject request = new JSONObject(result);
                    if (request.getString("respCode").equals("0")) {
                        String data = request.getString("data");
                        JSONObject dataJsonObject = new JSONObject(data);
                        int model = dataJsonObject.getInt("mode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void getMode(String babyId) {
        if (babyId == null || "".equals(babyId) || "-1".equals(babyId)) {
            return;
        }
        String url = Constant.URL_GETBABYSHOEMODE;
        Map<String, String> locationMap = new SessionIdMap();
        locationMap.put("babyid", "" + babyId);
        new HttpPostAsyn(url, locationMap, htSelectMode, null).execute();
    }
}
