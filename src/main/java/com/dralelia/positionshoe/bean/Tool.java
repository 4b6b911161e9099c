/*
 * Answers two connectivity questions from the platform's ConnectivityManager, both based on the
 * currently active network.
 */
package com.dralelia.positionshoe.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tool {

	//是否连接有网络
		public static  boolean isConnectInternet(Context context){
			ConnectivityManager cntmng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cntmng!=null){
				NetworkInfo netInfo = cntmng.getActiveNetworkInfo();
				if(netInfo!=null&&netInfo.isConnected()){
					return true;
				}
			}
			return false;
		}

		//当前WiFi是否可用
		public boolean isConnectWifi(Context context){
			ConnectivityManager cntmng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cntmng.getActiveNetworkInfo();
			if(netInfo != null && netInfo.isConnected() && ConnectivityManager.TYPE_WIFI == netInfo.getType()){
				return true;
			}
			return false;
		}

}
