// Stand-in for the AR SDK's list of tracking values: not the SDK.
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class TrackingValuesVector extends ArrayList<TrackingValues>
{
}
