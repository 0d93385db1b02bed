// Stand-in for the AR SDK's visual search callback base: not the SDK. delete() releases nothing.
package com.metaio.sdk.jni;

public class IVisualSearchCallback
{
	public void onVisualSearchResult(VisualSearchResponseVector response, int errorCode)
	{
	}

	public void onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE state)
	{
	}

	public void delete()
	{
	}
}
