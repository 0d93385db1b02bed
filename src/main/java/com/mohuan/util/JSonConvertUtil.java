package com.mohuan.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 转换工具
 */
public class JSonConvertUtil {

	/**
	 * 功能描述: JSON 对象转换为 map<br>
	 * @param json JSON 文本
	 * @return 各字段的 map；不是 JSON 对象时为 null
	 */
	public static Map<String, Object> getMap(String json){
		try {
			JSONObject object = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while(keys.hasNext()){
				String key = keys.next();
				map.put(key, object.get(key));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}
}
