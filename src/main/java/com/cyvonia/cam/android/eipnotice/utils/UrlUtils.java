package com.cyvonia.cam.android.eipnotice.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网址工具
 */
public class UrlUtils {

	/**
	 * 取网址中“?”后的参数，值按UTF-8解码
	 *
	 * @param url 网址
	 * @return 参数名到参数值的map，无参数时为空map
	 */
	public static Map<String, String> getQueryParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				params.put(key, value);
			} catch (IllegalArgumentException e) {
				params.put(key, value);
			}
		}
		return params;
	}
}
