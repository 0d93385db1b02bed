// Stand-in for the AR SDK's list of visual search answers: not the SDK.
package com.metaio.sdk.jni;

import java.util.ArrayList;

public class VisualSearchResponseVector extends ArrayList<VisualSearchResponse>
{
}
