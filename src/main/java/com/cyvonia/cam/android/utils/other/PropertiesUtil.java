/*
 * Defines key constants and helpers that read and write scoped entries in the PropertiesConfig
 * store. Each helper builds its final key by plain concatenation of key, projectId and,
 * optionally, employeeId, with no separator. For example, "face_method" with project "12" and
 * employee "3" becomes "face_method123". A value can only be read back through the overload with
 * the same arity and the same arguments that wrote it.
 */
package com.cyvonia.cam.android.utils.other;

import android.content.Context;

import com.cyvonia.cam.android.phone.config.PropertiesConfig;

import java.util.Properties;

public class PropertiesUtil {

    public static final String VALUE_OF_POSITION = "value_position";
    public static final String UPDATE_PROJECT_ALL = "update_project_all";
    public static final String UPDATE_PROJECT_ALL_4_CODEANDSECRET = "update_project_all_4_codeandsecret";


    // 待办缓存项目名称转拼音
    // 客户缓存项目名称转拼音
    public static final String PREFIX_PPROJECT_SPELL = "project_spell";
    public static final String PREFIX_CUSTOMER_PINYING = "customer_pinyin";

    // 工作日志语音
    public static final String UPDATE_WORKLOG_VOICE = "update_worklog_voice";

    public static final String PREFIX_STAFF_POSITION = "staff_position";

    public static final String PREFIX_FACE_METHOD = "face_method";
    // 常用功能排序
    public static final String PREFIX_FUNCTION_ORDER = "function_order";

    // 项目名称汉字转拼音
    public static final String UPDATE_PROJECT_SPELL = "update_project_spell";
    public static final String CARDVERSION = "card_version";
    public static final String BANKVERSION = "bank_version";
    public static final String CITY_VERSION = "city_version";

    public static final String UPDATE_ANNOUNCE_ALL = "update_announce_all";

    /**
     * Each call creates a new PropertiesConfig and passes the application context rather than the
     * caller's context.
     */
    public static void savePropertiesConfig(Context context, String projectId, String employeeId,
            String key, String value) {
        String finalKey = key + projectId + employeeId;
        PropertiesConfig propertiesConfig = new PropertiesConfig();
        propertiesConfig.saveProperty(context.getApplicationContext(), finalKey, value);
    }

    /**
     * The project-only key differs from the three-part key, so this overload does not see entries
     * written with an employeeId.
     */
    public static void savePropertiesConfig(Context context, String projectId, String key,
            String value) {
        String finalKey = key + projectId;
        PropertiesConfig propertiesConfig = new PropertiesConfig();
        propertiesConfig.saveProperty(context.getApplicationContext(), finalKey, value);
    }

    /**
     * Loads the whole config on each call and returns null when the combined key is absent.
     */
    public static String getPropertiesConfig(Context context, String projectId, String employeeId,
            String key) {
        String finalKey = key + projectId + employeeId;
        PropertiesConfig propertiesConfig = new PropertiesConfig();
        Properties properties = propertiesConfig.loadConfig(context.getApplicationContext());
        String value = properties.getProperty(finalKey);
        return value;
    }

    /**
     * Reads the project-only key written by the four-argument savePropertiesConfig, and returns
     * null when that key is absent.
     */
    public static String getPropertiesConfig(Context context, String projectId, String key) {
        String finalKey = key + projectId;
        PropertiesConfig propertiesConfig = new PropertiesConfig();
        Properties properties = propertiesConfig.loadConfig(context.getApplicationContext());
        String value = properties.getProperty(finalKey);
        return value;
    }

}
