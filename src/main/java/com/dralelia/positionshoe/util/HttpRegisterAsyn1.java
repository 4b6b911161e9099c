/*
 * Submits a registration as a multipart POST to Constant.URL_REG and reacts to the JSON reply on
 * the main thread. doInBackground takes the mobile number, SMS code, password and head photo from
 * PositionShoeApplication, puts the three strings into the static imgMap and passes it with the
 * file to uploadSubmit. parseJSONString reads respCode, respMsg and data.sessionid. On "0" it
 * stores the session id in the application, shows a success toast and calls toRegister; otherwise
 * it toasts register_lose_http followed by respMsg. If the upload throws, the empty result fails
 * JSON parsing and the failure toast is shown.
 */
package com.dralelia.positionshoe.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.activity.RegisterActivity;
import com.dralelia.shoe.R;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRegisterAsyn1 extends AsyncTask<String, Void, String> {
	private RegisterActivity context;
	public static Map<String, Object> resultMap = new HashMap<String, Object>();
	public static Map<String, String> imgMap = new HashMap<String, String>();

	public HttpRegisterAsyn1(RegisterActivity context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		PositionShoeApplication psApplication = (PositionShoeApplication) context
				.getApplication();
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
						
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
	
		String mobile = psApplication.getUsername();
		String smscode = psApplication.getSmscode();
		String pwd = psApplication.getPassword();
		File file = psApplication.getHeadPhoto();

		// Static and shared across instances; each run overwrites the three keys.
		imgMap.put("mobile", mobile);
		imgMap.put("smscode", smscode);
		imgMap.put("pwd", pwd);
		try {
			result = uploadSubmit(Constant.URL_REG,
					imgMap, file);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		parseJSONString(result);
	}

	/**
	 * 解析从服务器返回的json字符串
	 */

	private void parseJSONString(String JSONString) {
		JSONObject response;
		String mess = null;
		try {
			response = new JSONObject(JSONString);
			String resC = response.getString("respCode");
			mess = response.getString("respMsg");
			// The session id is read before respCode is checked, so a reply without data.sessionid
			// goes to the catch branch even when the code is nonzero.
			String sessionid = response.getJSONObject("data").getString(
					"sessionid");
			if (resC.equals("0")) {
				PositionShoeApplication psApplication = (PositionShoeApplication) context
						.getApplication();
				psApplication.setSessionid(sessionid);
				Toast.makeText(context,
						context.getString(R.string.register_successful_http),
						Toast.LENGTH_SHORT).show();
				context.toRegister();
			} else {
				Toast.makeText(
						context,
						context.getString(R.string.register_lose_http)
								+ mess, Toast.LENGTH_SHORT)
						.show();
			}

		} catch (JSONException e) {
			// mess is set only if respMsg was read before the failure; otherwise the toast ends
			// with the text "null", from string concatenation of a null.
			Toast.makeText(context,
					context.getString(R.string.register_lose_http) + mess,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * 上传文件到网络
	 */
	public String uploadSubmit(String actionUrl, Map<String, String> param,
			File file) throws Exception {
		HttpPost request = new HttpPost(actionUrl);
		MultipartEntity entity = new MultipartEntity();
		// 添加内容
		if (param != null && !param.isEmpty()) {
			// 组装请求参数
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// Null or blank values are skipped, so an empty smscode sends no smscode part at
				// all rather than an empty one.
				if (entry.getValue() != null
						&& entry.getValue().trim().length() > 0) {
					entity.addPart(entry.getKey(), new StringBody(entry
							.getValue(), Charset.forName("utf-8")));
					Log.e("TEST", entry.getKey() + "++++++++++++++");
				}
			}
		}

		// 添加图片
		if (file != null && file.exists()) {
			entity.addPart("headImg", new FileBody(file));
		}

		request.setEntity(entity);

		// 发送请求
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 取得HTTP response
		HttpResponse response = httpClient.execute(request);
		// The whole body is read into one string. Any failure in execute or reading is thrown to
		// doInBackground, which keeps its empty result.
		HttpEntity httpEntity = response.getEntity();
		String reqult;
		reqult = EntityUtils.toString(httpEntity);
		Log.e("RESULT:", reqult + "++++++++++++++++++++++++");
		return reqult;
	}

}
