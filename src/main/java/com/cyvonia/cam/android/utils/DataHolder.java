package com.cyvonia.cam.android.utils;

import java.util.HashMap;

/**
 * 在界面之间传递放不进 Intent 的数据：前一个界面按名称放入，后一个界面按名称取出。
 */
public class DataHolder {
	private static final DataHolder INSTANCE = new DataHolder();
	private final HashMap<String, Object> data = new HashMap<String, Object>();

	public static DataHolder getInstance() {
		return INSTANCE;
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}
}
