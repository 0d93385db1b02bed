// Stand-in for the AR SDK's visual search state: not the SDK. The stand-in reports no state.
package com.metaio.sdk.jni;

public enum EVISUAL_SEARCH_STATE
{
}
