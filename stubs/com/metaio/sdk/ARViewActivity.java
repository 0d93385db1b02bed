// Stand-in for the AR SDK's camera activity (camera, renderer): not the SDK. It inflates the GUI
// layout over the (absent) camera view and drives frames on the main looper while resumed.
package com.metaio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.MetaioSDK;

public abstract class ARViewActivity extends Activity
{
	public static final long FRAME_MILLIS = 40;

	protected MetaioSDK metaioSDK;
	protected View mGUIView;

	private final Handler frames = new Handler(Looper.getMainLooper());
	private boolean loaded;
	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			if (!loaded)
			{
				loaded = true;
				IMetaioSDKCallback callback = getMetaioSDKCallbackHandler();
				metaioSDK.registerCallback(callback);
				loadContents();
				callback.onSDKReady();
			}
			onDrawFrame();
			frames.postDelayed(this, FRAME_MILLIS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		metaioSDK = new MetaioSDK();
		mGUIView = getLayoutInflater().inflate(getGUILayout(), null);
		setContentView(mGUIView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		frames.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onPause()
	{
		frames.removeCallbacks(frame);
		super.onPause();
	}

	/** Renders one frame: answers a pending visual search and reports tracking changes. */
	public void onDrawFrame()
	{
		metaioSDK.render();
	}

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);
}
