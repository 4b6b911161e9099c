/*
 * Downloads one URL on a background thread and writes the body to the app's files directory, named
 * after the part of the URL following the last slash. Only a 200 reply is saved. Other status
 * codes and any exception leave no file and are only logged, and the task returns nothing, so
 * callers cannot learn the outcome.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载图片，保存到应用的files目录中，文件名取url的最后一段
 */
public class DownImagesAsync extends AsyncTask<Void, Void, Void> {
	private String url;
	private Context context;

	public DownImagesAsync(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FileOutputStream out = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Example: a URL ending in /img/a.png is saved as a.png, replacing any earlier
				// file of that name; a URL ending in '/' gives an empty name, and the write ends
				// in the catch.
				File file = new File(context.getFilesDir(),
						url.substring(url.lastIndexOf('/') + 1));
				out = new FileOutputStream(file);
				response.getEntity().writeTo(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
