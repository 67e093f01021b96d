/*
 * Small helpers for the registration screens. They keep keyed values in PropertiesConfig: the
 * contact name, the bound phone, and per-phone registration JSON stored under phone + "register".
 * They also hide the soft keyboard and strip whitespace. The static accessors use the application
 * context; saveData writes with the context as given, while getData and configEmpty read through
 * the application context.
 */
package com.cyvonia.cam.android.register.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUtils {
    private static final String contactKey = "contactname";
    private static final String fileName = "bindPhone.txt";
    private static final String SUFFIX = "register";

    public static void saveContact(Context context, String contactName) {
        Context cxt = context.getApplicationContext();
        new PropertiesConfig().saveProperty(cxt, contactKey, contactName);
    }

    public static String getContactName(Context context) {
        Context cxt = context.getApplicationContext();
        return new PropertiesConfig().loadConfig(cxt).getProperty(contactKey);
    }

    public static void savePhone(Context context, String phone) {
        Context cxt = context.getApplicationContext();
        // The value is stored under the property key "bindPhone.txt", not in a separate file.
        new PropertiesConfig().saveProperty(cxt, fileName, phone);
    }

    public static String getBindPhone(Context context) {
        Context cxt = context.getApplicationContext();
        return new PropertiesConfig().loadConfig(cxt).getProperty(fileName);
    }

    /**
     * The EditText's window token is used, so the view must belong to the window that shows the
     * keyboard.
     */
    public static void hideSoftKeyboard(Context context, EditText edit) {
        ((InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                edit.getWindowToken(), 0);
    }

    /**
     * 保存此电话的注册信息
     */
    public void saveData(Context context, JSONObject data, String phone) {
        // For example, the phone "5551234" is stored under the key "5551234register".
        String fileName = phone + SUFFIX;
        new PropertiesConfig().saveProperty(context, fileName, data.toString());
    }

    /**
     * 获取此电话的注册信息
     */
    public JSONObject getData(Context context, String phone) {
        String fileName = phone + SUFFIX;
        String config = new PropertiesConfig().loadConfig(
                context.getApplicationContext()).getProperty(fileName);

        if (config != null && config.length() > 0) {
            try {
                // Malformed JSON returns null, the same as an empty or missing entry.
                return new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * 是否已经注册过
     */
    public boolean configEmpty(Context context, String phone) {
        String fileName = phone + SUFFIX;
        String config = new PropertiesConfig().loadConfig(
                context.getApplicationContext()).getProperty(fileName);

        // Returns true when a non-empty entry exists for the phone, that is, when its registration
        // data has been saved.
        return config != null && config.length() > 0 ? true : false;
    }

    /**
     * 去掉String中的不可见字符(正则表达式)
     */
    public String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The pattern removes every whitespace run, so "a b\t\nc" becomes "abc"; null input
            // yields "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }

        return dest;
    }
}
