// Stand-in for the AR SDK's tracking state: not the SDK.
package com.metaio.sdk.jni;

public enum ETRACKING_STATE
{
	ETS_FOUND,
	ETS_LOST
}
