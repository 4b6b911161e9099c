/*
 * AsyncTask that posts a mobile number as a UTF-8 form to the SMS code URL on a background thread.
 * On the UI thread it stores the returned code in the application. doInBackground returns the raw
 * body, or null on any exception. onPostExecute passes that body to parseJSONString, which stores
 * data on respCode "0" and shows a toast otherwise. The constructor only warns with a toast when
 * no network is available; it does not stop the task from running.
 */
package com.dralelia.positionshoe.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类: GetSmscodeAsyn
 * 描述:
 */
public class GetSmscodeAsyn extends AsyncTask<String, Void, String> {
    String mobile;
    private Activity context;
    /**
     * Static HashMap shared by all instances of the task.
     */
    public static Map<String, Object> resultMap = new HashMap<String, Object>();

    public GetSmscodeAsyn(Activity ac, String mobile) {
        this.context = ac;
        // The network check happens at construction, not when the task runs.
        if (!CommonUtils.isNetworkAvailable(ac)) {
            Toast.makeText(ac, ac.getString(R.string.net_wrong_http), Toast.LENGTH_SHORT).show();
        }
        this.mobile = mobile;
    }

    /**
     * The params argument is not read; the number comes from the constructor.
     */
    protected String doInBackground(String... params) {

        String result = null;
        PositionShoeApplication psApplication = ((PositionShoeApplication) context.getApplication());

        try {
            String url = Constant.URL_GETSMSCODE;
            HttpPost httpPost = new HttpPost(url);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("mobile", mobile));
            Log.e("devlog", "nvps=" + nvps);
            // Sends mobile=<number> as an application/x-www-form-urlencoded body encoded in UTF-8.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // A new DefaultHttpClient is created on each call; any network or I/O error is caught
            // below and leaves result null.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity);

            Log.e("RESULT:", result + "++++++++++++++++++++++++");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null value tells parseJSONString that the request failed.
        return result;
    }

    protected void onPostExecute(String result) {
        parseJSONString(result);

    }

    private void parseJSONString(String JSONString) {
        // 请求失败时没有返回内容
        if (JSONString == null) {
            // A failed request ends silently, with no toast.
            return;
        }
        PositionShoeApplication psApplication = (PositionShoeApplication) context.getApplication();
        try {
            JSONObject response = new JSONObject(JSONString);
            String resC = response.getString("respCode");
            // All three keys are read before respCode is checked, so a reply missing data or
            // respMsg throws JSONException even for a failure code, and the error is only printed.
            String data = response.getString("data");
            String respMsg = response.getString("respMsg");
            if (resC.equals("0")) {

                // The received code is stored on the application instance through setSmscode.
                psApplication.setSmscode(data);

            } else {
                Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-cancelable message dialog whose confirm button only closes it.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(AssistUtils.getString(R.string.confirm_http), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
