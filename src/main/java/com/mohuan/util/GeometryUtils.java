/*
 * Turns an image from assets into an SDK plane. createGeometryFromImage takes a file path, so the
 * image is first copied to the same relative path under the cache directory, and each call
 * overwrites that copy.
 */
package com.mohuan.util;

import android.content.Context;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.MetaioSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 模型工具
 */
public class GeometryUtils {

	/**
	 * 功能描述: 用 assets 中的图片生成平面模型<br>
	 * @param assetPath assets 中的图片路径，如 image/load.png
	 */
	public static IGeometry getImageGeometry(Context context, String assetPath, MetaioSDK metaioSDK) throws IOException{
		File file = new File(context.getCacheDir(), assetPath);
		file.getParentFile().mkdirs();
		AssetUtils.copy(context.getAssets().open(assetPath), new FileOutputStream(file));
		return metaioSDK.createGeometryFromImage(file.getAbsolutePath());
	}
}
