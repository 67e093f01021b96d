/*
 * Exposes JavaScript-callable methods to a Weex page hosted in StsForStaffActivity.
 * getStatisticData collects the query settings held by that activity, adds the device code,
 * tenant, statistics URL and inst value, and returns them in one map through the callback.
 * onBackSts closes the hosting activity. getDeviceData answers with an empty map. Each method
 * casts the Weex instance's context to StsForStaffActivity, so the module works only when hosted
 * by that activity. The string constants are the map keys the page reads.
 */
package com.cyvonia.cam.android.attendsts.util;

import com.cyvonia.cam.android.attendsts.activity.StsForStaffActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatisticsForStaffModule extends WXModule {
    /**
     * Keys of the map returned to the Weex page; changing one requires the page to read the new
     * name.
     */
    public static final String WEEX_STATISTICSURL = "url";
    public static final String WEEX_DEVICECODE = "devicecode";
    public static final String WEEX_TENANTID = "tenantid";
    public static final String WEEX_INST = "inst";
    public static final String WEEX_STARTTIME = "starttime";
    public static final String WEEX_ENDTIME = "endtime";
    public static final String WEEX_TITLESTR = "title";
    public static final String WEEX_DATETYPE = "datetype";
    public static final String WEEX_YEAR = "year";
    public static final String WEEX_MONTH = "month";
    public static final String WEEX_DAY = "day";
    public static final String WEEX_STATISTICSTYPE = "type";
    public static final String WEEX_DEPTID = "deptid";
    public static final String WEEX_DEPTNAME = "deptname";


    @JSMethod
    public void onBackSts(String data){
        // The data argument is ignored; the call just finishes the host activity.
        StsForStaffActivity activity = (StsForStaffActivity)mWXSDKInstance.getContext();
        activity.finish();
    }

    /**
     * Marked to run on the UI thread, where the activity getters are read.
     */
    @JSMethod(uiThread = true)
    public void getStatisticData(String data, JSCallback callbace){
        Map<String,Object> webParams = new HashMap<>();
        StsForStaffActivity activity = (StsForStaffActivity)mWXSDKInstance.getContext();
        long starttime = activity.getStartDate();
        long endtime = activity.getEndDate();
        String title = activity.getTitleStr();
        int dateType = activity.getDateType();
        int type = activity.getStatisticsType();
        String deptId = activity.getDeptId();
        String deptName = activity.getDeptName();

        int year = activity.getYear();
        int month = activity.getMonth();
        int day = activity.getDay();

        webParams.put(WEEX_DEVICECODE, CAMApp.getInstance().getDeviceCode());
        webParams.put(WEEX_TENANTID, CAMApp.getInstance().getTenant());
        webParams.put(WEEX_STATISTICSURL, CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.StaffStatistics));

        String inst;
        // When HttpJson has no inst, the cookie saved in local config is applied first and inst is
        // read again. If no cookie was saved, inst is still read as whatever HttpJson returns.
        if (HttpJson.hasInst()) {
            inst = HttpJson.getInst();
        } else {
            // 没有inst时从本地配置中恢复cookie
            Properties properties = (new PropertiesConfig()).loadConfig(CAMApp.getInstance());
            if (properties.containsKey("cookie")) {
                HttpJson.setCookie(properties.getProperty("cookie", ""));
            }
            inst = HttpJson.getInst();
        }
        webParams.put(WEEX_INST, inst);
        // Start and end times go to the page as longs, unchanged from the activity.
        webParams.put(WEEX_STARTTIME, starttime);
        webParams.put(WEEX_ENDTIME, endtime);
        webParams.put(WEEX_TITLESTR, title);
        webParams.put(WEEX_DATETYPE, dateType);
        webParams.put(WEEX_STATISTICSTYPE, type);
        webParams.put(WEEX_DEPTID, deptId);
        webParams.put(WEEX_DEPTNAME, deptName);

        webParams.put(WEEX_YEAR, year);
        webParams.put(WEEX_MONTH, month);
        webParams.put(WEEX_DAY, day);

        // The callback receives the whole map in one call; the data argument is not used.
        callbace.invoke(webParams);
    }

    @JSMethod
    public void getDeviceData(String data, JSCallback callbace){
        Map<String,Object> webParams = new HashMap<>();
        // Always answers with an empty map, whatever data is passed.
        callbace.invoke(webParams);
    }
}
