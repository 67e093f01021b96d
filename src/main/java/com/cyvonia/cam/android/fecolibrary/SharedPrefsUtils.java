/*
 * Wraps the app's private "LIB_FILES" preferences as string key/value storage, used here to
 * remember the book category chosen for adding books.
 */
package com.cyvonia.cam.android.fecolibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    private static final String SHARE_FILES = "LIB_FILES";

    /**
     * Static, so every instance shares the handle assigned by the most recent constructor; one
     * instance must be constructed before any method is called.
     */
    private static SharedPreferences settings;
    
    public 	static final String SHARE_CATEGORY = "category";

    public SharedPrefsUtils(Context context) {
        settings = context.getSharedPreferences(SHARE_FILES,
                Context.MODE_PRIVATE);
    }

    public boolean containsKey(String key) {
        return settings.contains(key);
    }

    // 读取数据
    public String getValuesByKey(String key) {
        // A missing key yields "", so callers never get null.
        return settings.getString(key, "");
    }

    // 存储数据
    public void saveValues(String key, String numberValue) {
        // 获取编辑器
        SharedPreferences.Editor ed = settings.edit();
        // 向文件中添加名/值对，即数据
        ed.putString(key, numberValue);
        // 提交数据存储
        ed.commit();
    }

    // 清除所有缓存
    public boolean clearAllSharePres() {
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // Returns false when the cleared state could not be written.
        return editor.commit();
    }
}
