/*
 * Posts a baby id, with the session map, to the shoe-mode URL and parses the reply's data object
 * for an integer mode. Invalid ids are filtered out before any request is made.
 */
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

    /**
     * Handles replies of the form {respCode, data}, where data is a JSON object string. Only
     * respCode "0" is parsed further, and JSON errors are printed and dropped.
     */
    HttpPostAsyn.HttpCallBack2 htSelectMode = new HttpPostAsyn.HttpCallBack2() {
        @Override
        public void callBack(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString("respCode").equals("0")) {
                        String data = response.getString("data");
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
        // A null, empty or "-1" id sends no request.
        if (babyId == null || "".equals(babyId) || "-1".equals(babyId)) {
            return;
        }
        String url = Constant.URL_GETBABYSHOEMODE;
        Map<String, String> modeMap = new SessionIdMap();
        // Concatenating with an empty string keeps the value a String for the map.
        modeMap.put("babyid", "" + babyId);
        new HttpPostAsyn(url, modeMap, htSelectMode, null).execute();
    }
}
