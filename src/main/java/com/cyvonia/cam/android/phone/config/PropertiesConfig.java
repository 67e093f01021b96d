package com.cyvonia.cam.android.phone.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 应用配置：以 properties 文件保存在应用私有目录下（homeurl、byssl、cookie 等）
 *
 */
public class PropertiesConfig {
	private static final String FILENAME = "config.properties";
	private static final Object LOCK = new Object();

	private File getFile(Context context) {
		return new File(context.getApplicationContext().getFilesDir(), FILENAME);
	}

	/** 读取全部配置，文件不存在时返回空配置 */
	public Properties loadConfig(Context context) {
		Properties properties = new Properties();
		synchronized (LOCK) {
			File file = getFile(context);
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					properties.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return properties;
	}

	/** 保存一项配置 */
	public void saveProperty(Context context, String key, String value) {
		synchronized (LOCK) {
			Properties properties = loadConfig(context);
			if (value == null) {
				properties.remove(key);
			} else {
				properties.setProperty(key, value);
			}
			OutputStream out = null;
			try {
				File file = getFile(context);
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				properties.store(out, null);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
