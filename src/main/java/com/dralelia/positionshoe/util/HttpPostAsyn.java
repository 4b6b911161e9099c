/*
 * Sends a map of fields as a UTF-8 url-encoded POST on a background thread and hands the response
 * text to HttpCallBack2 on the main thread. doInBackground calls the static getPost, which sets
 * the timeouts, sends the request and joins the body's lines into one string. An IOException
 * inside getPost calls MoreTime when one is given and yields null. An exception that escapes
 * getPost becomes the time_out_http string, and a null field map returns the failed_http string
 * without sending anything.
 */
package com.dralelia.positionshoe.util;

import android.os.AsyncTask;
import android.util.Log;

import com.dralelia.shoe.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostAsyn extends AsyncTask<Void, Void, String> {

	/**
	 * Gets the body text, a failure or timeout message, or null after an IOException.
	 */
	public interface HttpCallBack2{
		public void callBack(String result);
	}
	
	/**
	 * Called on the background thread, not the main thread, when the request fails with an
	 * IOException.
	 */
	public interface MoreTime{
		public void setMoreTime();
	}
	
	private HttpCallBack2 callBack;
	private Map<String,String> param;
	private File file;
	private String url;
	private MoreTime mt;
	public HttpPostAsyn(String url, Map<String,String> param, HttpCallBack2 callBack,MoreTime mt){
		this.url = url;
		this.param = param;
		this.callBack = callBack;
		this.mt=mt;
	}
	@Override
	protected String doInBackground(Void... arg0) {
		String result = null;
		try {
			result = getPost(url, param,mt);
		} catch (Exception e) {
			e.printStackTrace();
			result = AssistUtils.getString(R.string.time_out_http);
		}
		return result;
	}
	
	/**
	 * 在主线程中调用，将返回的json数据通过回调传给调用者
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null callback means the result is dropped.
		if (null != callBack)
			callBack.callBack(result);
	}

	public static String getPost(String url, Map<String, String> parmas,MoreTime mt) {
		// 1.实例化HttpClient
		if (parmas == null) {
			return AssistUtils.getString(R.string.failed_http);
		} else {
			String result = null;
			HttpClient client = new DefaultHttpClient();
			// 2.实例化一个Post
			HttpPost httpPost = new HttpPost(url);
			HttpParams httpParams = client.getParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);

			HttpResponse response = null;
			// 3.创建NameValuePair 集合，存放发送请求的参数
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (parmas != null) {
				Set<String> keys = parmas.keySet();
				// Each map entry becomes one form pair, in the map's iteration order.
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					pairs.add(new BasicNameValuePair(key, parmas.get(key)));
				}
			}
			Log.e("devuser", "familyparmas="+parmas);
			// 4.使用UrlEncodedFormEntity加入请求参数
			UrlEncodedFormEntity p_entity;
			try {
				p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
				httpPost.setEntity(p_entity);
				// 5.发送请求并获得响应
				response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				result = convertStreamToString(content);
			} catch (IllegalStateException e1) {
				// An IllegalStateException leaves result null without calling MoreTime.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				Log.e("IOExc", e1 + "================");
				if (mt != null) {
					mt.setMoreTime();
				}
			}
			return result;

		}
	}

	/**
	 * readLine strips line endings and the lines are appended with no separator, so a body "a\nb"
	 * becomes "ab". A read error keeps the text read so far, and the stream is closed in every
	 * case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
