/*
 * Sends a multipart form with text fields and an optional head image file on a background thread,
 * then passes the reply body to HttpCallBack3 on the main thread. uploadSubmit builds the entity,
 * posts it with a 10 s connect timeout and a 20 s read timeout, and returns the body as text. An
 * IOException during the request yields null, while any other exception is replaced by the
 * time_out_http string. The callback can therefore receive a body, null or that message.
 */
package com.dralelia.positionshoe.util;

import android.os.AsyncTask;
import android.util.Log;

import com.dralelia.shoe.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 带文件(头像)的表单提交，返回的json数据在主线程中通过回调传给调用者
 */
public class HttpFilePostAsyn extends AsyncTask<Void, Void, String> {

	public interface HttpCallBack3{
		public void callBack(String result);
	}

	private HttpCallBack3 callBack;
	private Map<String,String> param;
	private File file;
	private String url;
	public HttpFilePostAsyn(String url, Map<String,String> param, File file, HttpCallBack3 callBack){
		this.url = url;
		this.param = param;
		this.file = file;
		this.callBack = callBack;
	}
	@Override
	protected String doInBackground(Void... arg0) {
		String result = null;
		try {
			result = uploadSubmit(url, param, file);
		} catch (Exception e) {
			e.printStackTrace();
			// Reached for exceptions thrown outside the request itself, such as while building the
			// entity; the callback then gets a readable message instead of null.
			result = AssistUtils.getString(R.string.time_out_http);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null callback is allowed; the result is then discarded.
		if (null != callBack)
			callBack.callBack(result);
	}

	/**
	 * 上传文件到网络
	 */
	private static String uploadSubmit(String actionUrl, Map<String, String> param,
			File file) throws UnsupportedEncodingException {
		HttpPost request = new HttpPost(actionUrl);
		MultipartEntity entity = new MultipartEntity();
		// 添加内容
		if (param != null && !param.isEmpty()) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// Null and blank values are skipped rather than sent as empty parts, so the server
				// sees those keys as absent.
				if (entry.getValue() != null
						&& entry.getValue().trim().length() > 0) {
					entity.addPart(entry.getKey(), new StringBody(entry
							.getValue(), Charset.forName("utf-8")));
				}
			}
		}

		// 添加图片
		if (file != null && file.exists()) {
			// The file part is always named headImg, whatever the file is.
			entity.addPart("headImg", new FileBody(file));
		}

		request.setEntity(entity);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		String result = null;
		try {
			HttpResponse response = httpClient.execute(request);
			result = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IOExc", e + "================");
		}
		return result;
	}
}
