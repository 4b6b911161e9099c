/*
 * Fetches baby records through the session-id POST in GetInfoHttp and parses the JSON reply into
 * BabyInfo objects. execute records whether the request map names a single babyid. dealwithRestult
 * uses that to decide whether one BabyInfo or a list goes to the listener. An optional progress
 * view is shown when the request starts and hidden on every parsed outcome. A respCode of "1"
 * passes null to the listener, and a parse failure shows a toast through the application context.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.bean.BabyInfo;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBabyInfoHttp extends GetInfoHttp {

    String TAG = "GetBabyInfoHttp";
    /**
     * Only one of the two listener fields is set, depending on the constructor used. On success,
     * dealwithRestult tries the toast listener first.
     */
    private onInfoListener mNoToastListener;
    private onInfoToastListener mToastListener;
    /**
     * Set by each execute call and read later in the callback, so overlapping requests with
     * different maps on one instance would share this value.
     */
    private boolean isSingle = false;
    View showProgress;
    /**
     * Static and taken from the application when the class loads, so the failure toast does not
     * depend on any activity.
     */
    private static Context context = PositionShoeApplication.getContext();

    public GetBabyInfoHttp(onInfoListener listener) {
        super(listener);
        this.mNoToastListener = listener;

    }

    public GetBabyInfoHttp(onInfoListener listener, View v) {
        super(listener);
        this.mNoToastListener = listener;
        showProgress = v;

    }

    public GetBabyInfoHttp(onInfoToastListener listener) {
        super(listener);
        this.mToastListener = listener;
    }

    public GetBabyInfoHttp(onInfoToastListener listener, View v) {
        super(listener);
        this.mToastListener = listener;
        showProgress = v;
    }


    public void execute(Map<String, String> map) {

        // A map containing "babyid" means a single-baby query; a null map, or one without that
        // key, means the whole list.
        if (map != null && map.containsKey("babyid")) {

            Log.i(TAG, "execute" + map.get("babyid"));
            isSingle = true;
        } else {
            Log.i(TAG, "execute");
            isSingle = false;
        }

        // super.execute copies the entries into a new SessionIdMap, so the caller's map is not
        // modified.
        super.execute(map);
        // Shown after the request is queued, and hidden again by setViewVisable(GONE) in
        // dealwithRestult.
        setViewVisable(View.VISIBLE);
    }


    /**
     * respCode "0" means data holds a JSON array of baby objects, and "1" means none was found.
     * Any other code only hides the progress view, without calling a listener.
     */
    @Override
    public void dealwithRestult(String result) {

        Log.i(TAG, "RESULT:" + result);

        try {
            JSONObject response = new JSONObject(result);
            String resC = response.getString("respCode");
            if (resC.equals("0")) {
                String data = response.getString("data");
                JSONArray joa = new JSONArray(data);
                // In single mode only element 0 is used; an empty array throws here and ends in
                // the failure toast.
                if (isSingle) {
                    String babyimfo = joa.getString(0);
                    JSONObject jo = new JSONObject(babyimfo);
                    BabyInfo info = getBabyInfo(jo);
                    if (mToastListener != null) {
                        mToastListener.afterGetInfo(info);
                        setViewVisable(View.GONE);
                    } else {
                        if (mNoToastListener != null) {
                            mNoToastListener.afterGetInfo(info);
                            setViewVisable(View.GONE);
                        } else {
                            setViewVisable(View.GONE);
                        }
                    }
                } else {
                    // Elements are parsed in array order, so the list keeps the server order; an
                    // empty array gives an empty list, not null.
                    List<BabyInfo> list = new ArrayList<BabyInfo>();
                    for (int i = 0; i < joa.length(); i++) {
                        String babyinfo = joa.getString(i);
                        JSONObject jo = new JSONObject(babyinfo);
                        BabyInfo info = getBabyInfo(jo);
                        list.add(info);
                    }
                    if (mToastListener != null) {
                        mToastListener.afterGetInfo(list);
                        setViewVisable(View.GONE);
                    } else {
                        if (mNoToastListener != null) {
                            mNoToastListener.afterGetInfo(list);
                            setViewVisable(View.GONE);
                        }
                    }
                }

            } else if ("1".equals(resC)) {
                // 查询不到宝贝时
                if (mToastListener != null) {
                    // Unlike the success paths, this branch checks both listeners independently
                    // and calls every one that is set.
                    mToastListener.afterGetInfo(null);
                }
                if (mNoToastListener != null) {
                    mNoToastListener.afterGetInfo(null);
                }
                setViewVisable(View.GONE);
            } else {
                setViewVisable(View.GONE);
            }

        } catch (Exception e) {
            // Any exception ends here, including a missing key or an exception thrown by a
            // listener. The progress view is hidden and the failure toast is shown.
            setViewVisable(View.GONE);
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.BabyAdd_failed_toget_information), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every key is required: getString and getInt throw JSONException on a missing key, which
     * fails the whole response rather than skipping one entry.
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
        int isMybaby = jo.getInt("isMyBaby");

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
        info.setIsMybaby(isMybaby);
        return info;

    }

    @Override
    public String serURL() {
        // http请求信息
        return Constant.URL_GETBABY;
    }

    /**
     * Instances built without a view skip all visibility changes.
     */
    void setViewVisable(int vis) {
        if (showProgress != null) {
            showProgress.setVisibility(vis);
        }
    }

}
