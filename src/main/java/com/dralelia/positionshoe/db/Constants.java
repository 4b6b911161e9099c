/*
 * Names the fence table and its two columns used by DBUtils, plus the platform's
 * connectivity-change broadcast action.
 */
package com.dralelia.positionshoe.db;

import android.net.ConnectivityManager;

 public interface Constants{
     public final static String FENCE_TABLE_NAME = "fencelist";
     public final static String FENCE_NAME = "fencename";
     public final static String FENCE_REDIUS = "radius";
     //网络变化的监听
     public static String NET_CHANGE_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    
 }
