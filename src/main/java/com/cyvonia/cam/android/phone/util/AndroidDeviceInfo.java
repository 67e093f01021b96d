/*
 * Collects a snapshot of the phone's identity, network, screen and clock into a plain bean that
 * can be rendered as a JSON-style string. The static factory getAndroidDeviceInfo creates an empty
 * instance and fills it through the setters. It reads TelephonyManager, Settings and Build, and
 * calls the other static helpers here for the Wi-Fi flag, the screen size and the timestamp.
 * toJsonString then serializes whatever the fields hold at that moment. buildAppInfos is separate:
 * it hands the installed-app listing to InstallSoftInfo.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class AndroidDeviceInfo {
    private String deviceName;
    private String deviceSoftwareVersion;
    private String line1Number;
    private String imei;
    private String networkType;
    private String operatorName;
    private String networkCountryIso;
    private String phoneType;
    private String screenSize;
    private String isWifi;
    private String userID;
    private String sysDateTime;// 手机操作系统中的当前时间。

    public AndroidDeviceInfo() {}

    public String toJsonString() {
        // Values are concatenated as-is, so every value, numeric ones included, becomes a JSON
        // string. A field that was never set appears as the quoted text null, for example
        // "networkType":"null" when the network type read failed.
        String sb = "{" + "\"deviceName\":" + "\"" + deviceName + "\""
                + ","
                + "\"deviceSoftwareVersion\":" + "\"" + deviceSoftwareVersion + "\""
                + ","
                + "\"line1Number\":" + "\"" + line1Number + "\""
                + ","
                + "\"imei\":" + "\"" + imei + "\""
                + ","
                + "\"networkType\":" + "\"" + networkType + "\""
                + ","
                + "\"operatorName\":" + "\"" + operatorName + "\""
                + ","
                + "\"networkCountryIso\":" + "\"" + networkCountryIso + "\""
                + ","
                + "\"phoneType\":" + "\"" + phoneType + "\""
                + ","
                + "\"screenSize\":" + "\"" + screenSize + "\""
                + ","
                + "\"isWifi\":" + "\"" + isWifi + "\""
                + ","
                + "\"userID\":" + "\"" + userID + "\""
                + ","
                + "\"sysDateTime\":" + "\"" + sysDateTime + "\""
                + "}";
        return sb;
    }

    public String getSysDateTime() {
        return sysDateTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    public String getLine1Number() {
        return line1Number;
    }

    public String getImei() {
        return imei;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getUserID() {
        return userID;
    }

    public void setSysDateTime(String sysDateTime) {
        this.sysDateTime = sysDateTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }

    public void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIsWifi() {
        return isWifi;
    }

    public void setIsWifi(String isWifi) {
        this.isWifi = isWifi;
    }

    /**
     * Needs a context whose TELEPHONY_SERVICE returns a TelephonyManager. Only the network-type
     * read is wrapped in a try. The country, operator and phone-type reads are not, so a null
     * manager would throw out of this method.
     */
    public static AndroidDeviceInfo getAndroidDeviceInfo(Context ctx) {
        AndroidDeviceInfo adi = new AndroidDeviceInfo();
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        // operate the android device info
        adi.setDeviceName(Build.MODEL);
        // The value kept in the imei field is whatever the settings lookup returns for the
        // ANDROID_ID key. If the lookup throws, the literal noimei is stored instead.
        try {
            // android系统取imei，尝试
            adi.setImei(Settings.System.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch(Exception ignore) {
            adi.setImei("noimei");
        }
        try {
            // Stores the decimal text of TelephonyManager's int network-type constant. If the call
            // throws, the field stays null.
            adi.setNetworkType(String.valueOf(tm.getNetworkType()));
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Concatenating the boolean with an empty string stores "true" or "false".
        adi.setIsWifi(isWiFiActive(ctx) + "");

        adi.setNetworkCountryIso(tm.getNetworkCountryIso());
        adi.setOperatorName(tm.getNetworkOperatorName());
        // Like the network type, the phone type is stored as the decimal text of an int constant,
        // not as a name.
        adi.setPhoneType(String.valueOf(tm.getPhoneType()));
        // The result has the form width*height, for example "1080*2340".
        String str = getDisplayMetrics(ctx);
        adi.setScreenSize(str);
        String xx = getDateXX();
        adi.setSysDateTime(xx);

        // userID is never null after this method, so it serializes as an empty string rather than
        // null.
        adi.setUserID("");
        return adi;
    }

    /**
     * Reads the application context's display metrics. The returned value is raw pixel width and
     * height joined by an asterisk, width first: widthPixels 1080 and heightPixels 2340 give
     * "1080*2340".
     */
    public static String getDisplayMetrics(Context cx) {
        String str = "";
        DisplayMetrics dm = new DisplayMetrics();
        dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        str += "The absolute width:" + String.valueOf(screenWidth) + "pixels"
                + "\n";
        str += "The absolute heightin:" + String.valueOf(screenHeight)
                + "pixels" + "\n";
        str += "The logical density of the display.:" + String.valueOf(density)
                + "\n";
        str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch"
                + "\n";
        str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch"
                + "\n";
        return String.valueOf(screenWidth) + "*"
                + String.valueOf(screenHeight);
    }

    /**
     * Formats the current time as yy-MM-dd HH:mm in the default locale and time zone. Seconds are
     * dropped and the year has only two digits. java.sql.Date works here because it is a
     * java.util.Date.
     */
    public static String getDateXX() {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");

        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Walks every entry from getAllNetworkInfo and returns true on the first one whose type name
     * is exactly "WIFI" and that is connected. A null service, a null array or any exception
     * yields false.
     */
    public static boolean isWiFiActive(Context inContext) {
        try {
            Context context = inContext.getApplicationContext();
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONArray buildAppInfos(Context ctx) {
        return new InstallSoftInfo(ctx).getAppInfoArray();
    }
}
