// Stand-in for the AR SDK's debug log: not the SDK. It writes to android.util.Log.
package com.metaio.sdk;

import android.util.Log;

public final class MetaioDebug
{
	private static final String TAG = "MetaioDebug";

	public static void log(String message)
	{
		Log.d(TAG, message);
	}

	public static void log(int level, String message)
	{
		Log.println(level, TAG, message);
	}
}
