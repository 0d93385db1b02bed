// Stand-in for one entry of the AR SDK's visual-search database: not the SDK.
package com.metaio.sdk.jni;

public class VisualSearchResponse
{
	private final String name, configuration, metadata;

	VisualSearchResponse(String name, String configuration, String metadata)
	{
		this.name = name;
		this.configuration = configuration;
		this.metadata = metadata;
	}

	public String getTrackingConfigurationName()
	{
		return name;
	}

	public String getTrackingConfiguration()
	{
		return configuration;
	}

	public String getMetadata()
	{
		return metadata;
	}
}
