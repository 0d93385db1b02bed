/*
 * Answers network questions from the ConnectivityManager's active network. Both checks return
 * false when there is no active network. isWifi looks only at the network type, not at whether it
 * is connected.
 */
package com.mohuan.util.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class APNManager {

	/** 当前网络是否为 wifi */
	public static boolean isWifi(Context context){
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 是否有网络连接 */
	public static boolean isNetworkConnected(Context context){
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
