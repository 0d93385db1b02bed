/*
 * Stores downloaded files under <files dir>/<group>/<name>. addGeometryFile fetches a URL into a
 * ".part" file and renames it to the final name only after a full 200 download. getFilePathByGroup
 * looks only at the final name, so a partial download is never reported as stored. copy moves
 * bytes between any two streams.
 */
package com.mohuan.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 素材文件：按分组存放在应用的 files 目录下
 */
public class AssetUtils {

	/**
	 * 功能描述: 获取已下载文件的路径<br>
	 * @return 文件路径；未下载时为 null
	 */
	public static String getFilePathByGroup(String name, String group, Context context){
		File file = new File(new File(context.getFilesDir(), group), name);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	/**
	 * 功能描述: 下载文件到分组目录，下载完成后返回；下载失败时不留下文件<br>
	 */
	public static void addGeometryFile(String url, String name, String group, Context context){
		File dir = new File(context.getFilesDir(), group);
		dir.mkdirs();
		File part = new File(dir, name + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					return;
				}
				copy(connection.getInputStream(), new FileOutputStream(part));
			} finally {
				connection.disconnect();
			}
			// Reached only after the copy finished. The finally below removes any leftover .part,
			// including one from a failed rename or a failed download.
			part.renameTo(new File(dir, name));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			part.delete();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException{
		try {
			byte[] buffer = new byte[8192];
			int read;
			while((read = in.read(buffer)) > 0){
				out.write(buffer, 0, read);
			}
		} finally {
			// Both streams are closed even when reading fails, so callers hand over fresh streams
			// and must not use them afterwards.
			in.close();
			out.close();
		}
	}
}
