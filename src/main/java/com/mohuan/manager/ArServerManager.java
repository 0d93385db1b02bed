/*
 * Sends market ids to the backend whose base address is the http.url setting. Both public calls go
 * through request, which builds "<http.url><action>?marketId=<encoded id>" and returns the UTF-8
 * response body. It returns null on a non-200 status or an I/O failure. recordMarket discards the
 * body, while getdMarketHtml turns it into a map with JSonConvertUtil.
 */
package com.mohuan.manager;

import android.content.Context;

import com.mohuan.util.AssetUtils;
import com.mohuan.util.JSonConvertUtil;
import com.mohuan.util.MyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 后台服务接口，地址为配置中的 http.url
 */
public class ArServerManager {

	/**
	 * 功能描述: 记录一次发现的识别<br>
	 */
	public void recordMarket(String marketId, Context context){
		request("recordMarket", marketId);
	}

	/**
	 * 功能描述: 获取发现的页面<br>
	 * @return 含 htmlurl 的 map；没有页面或连接失败时为 null
	 */
	public Map<String, Object> getdMarketHtml(String marketId, Context context){
		String body = request("marketHtml", marketId);
		return body == null ? null : JSonConvertUtil.getMap(body);
	}

	private String request(String action, String marketId){
		try {
			// The action is appended straight to http.url, so the setting must end with "/". The
			// id is URL-encoded, so an id such as "a b" is sent as "a+b".
			URL url = new URL(MyProperties.getValue("http.url") + action + "?marketId=" + URLEncoder.encode(marketId, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				// Any non-200 answer, such as a 404 for a market without a page, gives null rather
				// than the error body.
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
					return null;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				AssetUtils.copy(connection.getInputStream(), out);
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
