/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not served here.
 * The location comes from a setting, else from the Android LocationManager:
 *  - the system property "cam.location", or the value "location" of the SharedPreferences
 *    "cam_location", as "latitude,longitude[,address]";
 *  - else the newest last known location of the LocationManager's providers (under Robolectric,
 *    ShadowLocationManager provides one), its address from Android's Geocoder where it answers.
 * An address is given with its parts (province, city, district, street) as the SDK gives them.
 * Without the location permission the result says so (type 70); without any location it is a
 * failed result (latitude and longitude 4.9E-324, type 62). Results reach the listeners on the
 * main thread; with a scan span of 1000 ms or more, again after each span until stop().
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationClient {

    public static final String SETTING_PROPERTY = "cam.location";
    public static final String SETTING_PREFS = "cam_location";
    public static final String SETTING_KEY = "location";

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(locate());
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public LocationClient(Context context, LocationClientOption option) {
        this(context);
        setLocOption(option);
    }

    /** Must be called (true) before a client is made, as the SDK's privacy rules ask. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !abstractListeners.contains(listener)) {
            abstractListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locateTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix while started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver(locate());
                }
            }
        });
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private void deliver(BDLocation location) {
        lastLocation = location;
        for (BDLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
        for (BDAbstractLocationListener l : new ArrayList<>(abstractListeners)) {
            l.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.setCoorType(option.coorType);
        result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        String setting = System.getProperty(SETTING_PROPERTY);
        if (setting == null || setting.trim().length() == 0) {
            SharedPreferences sp = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
            setting = sp.getString(SETTING_KEY, null);
        }
        if (setting != null && fromSetting(setting, result)) {
            return result;
        }
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            result.setLocType(BDLocation.TypeNoPermission);
            return result;
        }
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : lm.getAllProviders()) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
        } catch (SecurityException e) {
            result.setLocType(BDLocation.TypeNoPermission);
            return result;
        }
        if (best == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        result.setRadius(best.hasAccuracy() ? best.getAccuracy() : 0f);
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setMockGnssProbability(best.isFromMockProvider() ? 100 : 0);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.setAddrStr(a.getAddressLine(0));
                    result.setProvince(a.getAdminArea());
                    result.setCity(a.getLocality() != null ? a.getLocality() : a.getAdminArea());
                    result.setDistrict(a.getSubLocality() != null ? a.getSubLocality() : "");
                    result.setStreet(a.getThoroughfare() != null ? a.getThoroughfare() : "");
                }
            } catch (java.io.IOException | RuntimeException e) {
                // no geocoder answer: the fix has no address
            }
        }
        return result;
    }

    /** The address's parts as the SDK gives them: 省 (a municipality its own province and city), 市, 区/县, street. */
    private static void setAddressParts(BDLocation result, String addr) {
        Matcher m = ADDRESS.matcher(addr);
        if (!m.matches() || (m.group(1) == null && m.group(2) == null)) {
            return;
        }
        result.setProvince(m.group(1) != null ? m.group(1) : m.group(2));
        result.setCity(m.group(2) != null ? m.group(2) : "");
        result.setDistrict(m.group(3) != null ? m.group(3) : "");
        result.setStreet(m.group(4));
    }

    private static final Pattern ADDRESS = Pattern.compile("^(.+?(?:省|自治区))?(.+?(?:市|自治州|地区|盟))?(.+?(?:区|县|旗))?(.*)$");

    /** "latitude,longitude[,address]" */
    private boolean fromSetting(String setting, BDLocation result) {
        String[] parts = setting.split(",", 3);
        if (parts.length < 2) {
            return false;
        }
        try {
            result.setLatitude(Double.parseDouble(parts[0].trim()));
            result.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return false;
        }
        result.setRadius(10f);
        result.setLocType(BDLocation.TypeNetWorkLocation);
        if (parts.length > 2 && option.needAddress) {
            String addr = parts[2].trim();
            result.setAddrStr(addr);
            setAddressParts(result, addr);
            result.setLocationDescribe(addr);
            if (option.needPoiList) {
                List<Poi> pois = new ArrayList<>();
                pois.add(new Poi("0", addr, 1.0));
                result.setPoiList(pois);
            }
        }
        return true;
    }
}
