// Stand-in for the AR SDK's callback base: not the SDK. delete() releases nothing.
package com.metaio.sdk.jni;

import java.io.File;

public class IMetaioSDKCallback
{
	public void onSDKReady()
	{
	}

	public void onMovieEnd(IGeometry geometry, File movieFile)
	{
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues)
	{
	}

	public void delete()
	{
	}
}
