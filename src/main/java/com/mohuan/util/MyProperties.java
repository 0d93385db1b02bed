/*
 * Loads config.properties from the classpath root on the first getValue and answers keys from it
 * afterwards. synchronized keeps two concurrent first calls from both loading the file.
 */
package com.mohuan.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取应用的配置文件 config.properties
 */
public class MyProperties {

	private static Properties properties;

	public static synchronized String getValue(String key){
		if(properties == null){
			properties = new Properties();
			try (InputStream in = MyProperties.class.getResourceAsStream("/config.properties")) {
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}
}
