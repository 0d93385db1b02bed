// Stand-in for the AR SDK's tracking values: not the SDK.
package com.metaio.sdk.jni;

public class TrackingValues
{
	private final ETRACKING_STATE state;

	TrackingValues(ETRACKING_STATE state)
	{
		this.state = state;
	}

	public ETRACKING_STATE getState()
	{
		return state;
	}
}
