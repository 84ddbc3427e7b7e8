/*
 * Reads gvucepg.properties from the classpath as UTF-8 on the first lookup, then answers every
 * later key from that loaded copy.
 */
package com.gv.epg.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取classpath中的gvucepg.properties
 */
public class PropertiesHelper {

	private static final String FILE = "/gvucepg.properties";

	private static Properties properties;

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			Properties loaded = new Properties();
			try (InputStream in = PropertiesHelper.class.getResourceAsStream(FILE)) {
				if (in == null) {
					throw new IllegalStateException("classpath中没有" + FILE);
				}
				loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("不能读取" + FILE, e);
			}
			// The field is assigned only after a full load, so a failed read leaves it null and
			// the next call tries again.
			properties = loaded;
		}
		return properties.getProperty(key);
	}
}
