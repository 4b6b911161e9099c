/*
 * Fetches JSON from the URL passed as the first execute argument through HttpUtil.getJSON, then
 * parses it on the main thread. A respCode of "0" calls toRegister on the activity; any other code
 * shows a non-cancelable dialog with the password_wrong_http message. respCode, data (as JSON
 * text) and respMsg are copied into the static resultMap.
 */
package com.dralelia.positionshoe.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dralelia.positionshoe.activity.RegisterActivity;
import com.dralelia.shoe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRegisterAsyn extends AsyncTask<String, Void, String> {
	private RegisterActivity context;
	/**
	 * Static, so every instance writes into the same map and each run overwrites the keys of the
	 * previous one.
	 */
	public static Map<String, Object> resultMap = new HashMap<String, Object>();

	public HttpRegisterAsyn(RegisterActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpUtil.getJSON(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		parseJSONString(result);
	}

	/**
	 * 解析从服务器返回的json字符串
	 */

	private Map<String, Object> parseJSONString(String JSONString) {
		JSONObject response;
		try {
			response = new JSONObject(JSONString);
			String resC = response.getString("respCode");
			resultMap.put("respCode", response.getString("respCode"));
			// toRegister or the dialog runs before data and respMsg are read, so if the reply has
			// no data object the JSONException comes after the action, and the map keeps the older
			// data and respMsg.
			if (resC.equals("0")) {
				context.toRegister();
			} else {
				showDialog(context.getString(R.string.password_wrong_http));
			}
			resultMap.put("data", response.getJSONObject("data").toString());
			resultMap.put("respMsg", response.getString("respMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultMap;
	}

	/** 弹框 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.confirm_http),
						new DialogInterface.OnClickListener() {
							// The handler is empty; the positive button's default dismissal closes
							// the dialog.
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

}
