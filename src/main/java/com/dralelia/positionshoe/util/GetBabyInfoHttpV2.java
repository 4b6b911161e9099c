/*
 * Requests the full baby list with only the session data and passes the parsed BabyInfo list to
 * one onBabyInfoListener. Unlike GetBabyInfoHttp, it builds its own HttpPostAsyn and takes the
 * context from its constructor. It always delivers a list, or null when nothing is found. The
 * progress view is chosen per call: execute() clears it and execute(View) sets it. The view is
 * then shown while the request runs and hidden on every parsed outcome.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类： GetBabyInfoHttpV2
 * 描述: HttpV2
 */

public class GetBabyInfoHttpV2 {
    /**
     * Fixed at construction from Constant.URL_GETBABY; both execute methods post to it.
     */
    String URL = Constant.URL_GETBABY;
    String TAG = "GetBabyInfoHttp";
    int NO_TOAST_MODE = 0;
    int HAS_TOAST_MODE = 1;
    /**
     * Starts at 0, equal to NO_TOAST_MODE; toastMessage is called only when it equals
     * HAS_TOAST_MODE.
     */
    private int mode;//是否需要客户端提示信息
    View showProgress;
    onBabyInfoListener mOnInfoListener;
    private Context context;

    public GetBabyInfoHttpV2(Context context, onBabyInfoListener onInfoListener) {
        this.context = context;
        mOnInfoListener = onInfoListener;
    }

    public void execute() {
        // Resetting to null keeps a view from an earlier execute(View) call from being toggled by
        // this request.
        showProgress = null;
        Map<String, String> map = new SessionIdMap();
        new HttpPostAsyn(URL, map, babyInfoHttp, null).execute();
        setViewVisable(View.VISIBLE);
    }

    public void execute(View v) {
        showProgress = v;

        Map<String, String> map = new SessionIdMap();

        new HttpPostAsyn(URL, map, babyInfoHttp, null).execute();
        setViewVisable(View.VISIBLE);
    }



    /**
     * A null or empty result calls no afterGetInfo, only the optional toast, and hides the
     * progress view.
     */
    HttpPostAsyn.HttpCallBack2 babyInfoHttp = new HttpPostAsyn.HttpCallBack2() {

        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                if (mode == HAS_TOAST_MODE) {
                    mOnInfoListener.toastMessage(context.getString(R.string.BabyAdd_failed_toget_information));
                }
                setViewVisable(View.GONE);
            } else {
                dealwithRestult(result);
            }

        }

    };

    /**
     * respCode "0" builds the list, and "1" passes null plus, in toast mode, the server's respMsg.
     * Other codes only hide the view.
     */
    public void dealwithRestult(String result) {

        Log.i(TAG, "RESULT:" + result);

        try {
            JSONObject response = new JSONObject(result);
            String resC = response.getString("respCode");
            if (resC.equals("0")) {
                String data = response.getString("data");
                JSONArray joa = new JSONArray(data);
                List<BabyInfo> list = new ArrayList<BabyInfo>();
                // Server order is kept; an empty array yields an empty list rather than null.
                for (int i = 0; i < joa.length(); i++) {
                    String babyinfo = joa.getString(i);
                    JSONObject jo = new JSONObject(babyinfo);
                    BabyInfo info = getBabyInfo(jo);
                    list.add(info);
                }
                mOnInfoListener.afterGetInfo(list);
                setViewVisable(View.GONE);

            } else if ("1".equals(resC)) {
                // 查询不到宝贝时
                mOnInfoListener.afterGetInfo(null);
                if (mode == HAS_TOAST_MODE) {
                    // respMsg is read only in this branch, so a missing respMsg throws only in
                    // toast mode and then lands in the catch block.
                    String respMsg = response.getString("respMsg");
                    mOnInfoListener.toastMessage(respMsg);
                }
                setViewVisable(View.GONE);
            } else {
                setViewVisable(View.GONE);
            }

        } catch (Exception e) {
            setViewVisable(View.GONE);
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.BabyAdd_failed_toget_information), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same mapping as in GetBabyInfoHttp except that isMyBaby is not read; every key listed here
     * must be present.
     */
    private BabyInfo getBabyInfo(JSONObject jo) throws
            JSONException {
        String id = jo.getString("id");
        String name = jo.getString("name");
        int sex = jo.getInt("sex");
        String birthday = jo.getString("birthday");
        String callyou = jo.getString("callyou");
        String headImg = jo.getString("headImg");
        int targetStep = jo.getInt("targetStep");
        int user = jo.getInt("user");
        String electricQuantity = jo.getString("electricQuantity");
        String imei = jo.getString("imei");
        int isbind = jo.getInt("isbind");

        BabyInfo info = new BabyInfo();
        info.setId(id);
        info.setName(name);
        info.setSex(sex);
        info.setBirthday(birthday);
        info.setCallyou(callyou);
        info.setHeadurl(headImg);
        info.setTargetStep(targetStep);
        info.setUser(user);
        info.setElectricQuantity(electricQuantity);
        info.setImei(imei);
        info.setIsbind(isbind);
        return info;

    }


    void setViewVisable(int vis) {
        if (showProgress != null) {
            showProgress.setVisibility(vis);
        }
    }

    /**
     * afterGetInfo receives a list on success or null when no baby is found; toastMessage receives
     * text to show.
     */
    public interface onBabyInfoListener {
        void afterGetInfo(List<BabyInfo> infos);

        void toastMessage(String msg);
    }

}
