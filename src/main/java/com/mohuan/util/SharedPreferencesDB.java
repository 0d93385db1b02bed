/*
 * Reads and writes one int flag in the private preferences file "zenvitor". setInitFlag uses
 * apply, so later reads see the new value at once while the disk write happens asynchronously.
 */
package com.mohuan.util;

import android.content.Context;

/**
 * 应用的 SharedPreferences 存储
 */
public class SharedPreferencesDB {

	private static final String NAME = "zenvitor";
	private static final String INIT_FLAG = "initFlag";

	/** 首次启动标识，未设置时为 0 */
	public static int getInitFlag(Context context){
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(INIT_FLAG, 0);
	}

	public static void setInitFlag(int flag, Context context){
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(INIT_FLAG, flag).apply();
	}
}
