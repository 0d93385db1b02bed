// Stand-in for the AR SDK's core object, its camera and its cloud visual-search databases: not
// the SDK. A run or a test fills the databases and puts a target in front of the camera; a search
// asked for is answered on the next rendered frame, from what is in view.
package com.metaio.sdk.jni;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MetaioSDK
{
	private static final Map<String, Map<String, VisualSearchResponse>> databases = new HashMap<>();
	private static String targetInView;

	private IVisualSearchCallback visualSearchCallback;
	private IMetaioSDKCallback callback;
	private String pendingSearch;
	private String trackedTarget;
	private boolean trackedInView;

	/** Adds (or replaces) the entry of a tracking configuration name in a database. */
	public static void addEntry(String databaseId, String name, String configuration, String metadata)
	{
		databases.computeIfAbsent(databaseId, id -> new HashMap<>()).put(name, new VisualSearchResponse(name, configuration, metadata));
	}

	/** Puts a target (a tracking configuration name) in front of the camera; null takes it away. */
	public static void showTarget(String name)
	{
		targetInView = name;
	}

	/** Empties the camera and the databases. */
	public static void reset()
	{
		databases.clear();
		targetInView = null;
	}

	public void registerVisualSearchCallback(IVisualSearchCallback visualSearchCallback)
	{
		this.visualSearchCallback = visualSearchCallback;
	}

	public void registerCallback(IMetaioSDKCallback callback)
	{
		this.callback = callback;
	}

	public void requestVisualSearch(String databaseId, boolean returnFullTrackingConfig)
	{
		pendingSearch = databaseId;
	}

	public void setTrackingConfiguration(String configuration, boolean readFromFile)
	{
		trackedTarget = null;
		trackedInView = false;
		for (Map<String, VisualSearchResponse> entries : databases.values())
		{
			for (VisualSearchResponse entry : entries.values())
			{
				if (entry.getTrackingConfiguration().equals(configuration))
				{
					trackedTarget = entry.getTrackingConfigurationName();
				}
			}
		}
	}

	public TrackingValues getTrackingValues(int coordinateSystemId)
	{
		return new TrackingValues(trackedInView ? ETRACKING_STATE.ETS_FOUND : ETRACKING_STATE.ETS_LOST);
	}

	/** A plane geometry textured with the image file, or null where the file doesn't exist. */
	public IGeometry createGeometryFromImage(String imagePath)
	{
		return new File(imagePath).isFile() ? new IGeometry(this) : null;
	}

	void movieEnded(IGeometry geometry, File movieFile)
	{
		if (callback != null)
		{
			callback.onMovieEnd(geometry, movieFile);
		}
	}

	/** One rendered frame: answers the pending search, then reports a change of tracking. */
	public void render()
	{
		String databaseId = pendingSearch;
		pendingSearch = null;
		if (databaseId != null && visualSearchCallback != null)
		{
			VisualSearchResponseVector response = new VisualSearchResponseVector();
			Map<String, VisualSearchResponse> entries = databases.get(databaseId);
			if (entries != null && entries.containsKey(targetInView))
			{
				response.add(entries.get(targetInView));
			}
			visualSearchCallback.onVisualSearchResult(response, entries == null ? 1 : 0);
		}
		boolean inView = trackedTarget != null && trackedTarget.equals(targetInView);
		if (trackedTarget != null && inView != trackedInView && callback != null)
		{
			trackedInView = inView;
			TrackingValuesVector values = new TrackingValuesVector();
			values.add(getTrackingValues(1));
			callback.onTrackingEvent(values);
		}
	}
}
