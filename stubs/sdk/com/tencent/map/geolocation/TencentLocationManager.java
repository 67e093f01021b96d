/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not served here: the location service. The location comes from a setting, else from the Android
 * LocationManager (the same sources as the Baidu location stand-in):
 *  - the system property "cam.location", or the value "location" of the SharedPreferences
 *    "cam_location", as "latitude,longitude[,address]";
 *  - else the newest last known location of the LocationManager's providers.
 * Listeners hear error 0 with a location, 1 without the location permission, 404 without any
 * location; on the main thread, again after each interval until removeUpdates.
 */
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    public static final int ERROR_OK = 0;
    public static final int ERROR_NO_PERMISSION = 1;
    public static final int ERROR_UNKNOWN = 404;

    private static TencentLocationManager instance;
    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> running = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /** @return 0 when the request was taken */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        if (request == null || listener == null) {
            return 1;
        }
        removeUpdates(listener);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (running.get(listener) != this) {
                    return;
                }
                deliver(listener);
                if (request.interval > 0) {
                    handler.postDelayed(this, request.interval);
                }
            }
        };
        running.put(listener, task);
        handler.post(task);
        return 0;
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        if (listener == null) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(listener);
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (listener == null) {
            for (Runnable r : running.values()) {
                handler.removeCallbacks(r);
            }
            running.clear();
            return;
        }
        Runnable r = running.remove(listener);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    private void deliver(TencentLocationListener listener) {
        Loc loc = new Loc();
        String setting = System.getProperty("cam.location");
        if (setting == null || setting.trim().isEmpty()) {
            setting = context.getSharedPreferences("cam_location", Context.MODE_PRIVATE).getString("location", null);
        }
        if (setting != null && loc.fromSetting(setting)) {
            listener.onLocationChanged(loc, ERROR_OK, "OK");
            return;
        }
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            listener.onLocationChanged(loc, ERROR_NO_PERMISSION, "no location permission");
            return;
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
            listener.onLocationChanged(loc, ERROR_NO_PERMISSION, "no location permission");
            return;
        }
        if (best == null) {
            listener.onLocationChanged(loc, ERROR_UNKNOWN, "no location");
            return;
        }
        loc.latitude = best.getLatitude();
        loc.longitude = best.getLongitude();
        loc.accuracy = best.hasAccuracy() ? best.getAccuracy() : 0f;
        loc.provider = best.getProvider();
        loc.time = best.getTime();
        listener.onLocationChanged(loc, ERROR_OK, "OK");
    }

    /** A location made here. Failed: latitude and longitude 0. */
    private static class Loc implements TencentLocation {
        double latitude;
        double longitude;
        float accuracy;
        String provider = "network";
        String address;
        long time = System.currentTimeMillis();
        final List<TencentPoi> pois = new ArrayList<>();

        boolean fromSetting(String setting) {
            String[] parts = setting.split(",", 3);
            if (parts.length < 2) {
                return false;
            }
            try {
                latitude = Double.parseDouble(parts[0].trim());
                longitude = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                return false;
            }
            accuracy = 10f;
            if (parts.length > 2) {
                address = parts[2].trim();
                final String name = address;
                pois.add(new TencentPoi() {
                    public String getName() {
                        return name;
                    }

                    public String getAddress() {
                        return name;
                    }

                    public double getLatitude() {
                        return latitude;
                    }

                    public double getLongitude() {
                        return longitude;
                    }
                });
            }
            return true;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public String getProvider() {
            return provider;
        }

        public String getAddress() {
            return address;
        }

        public String getNation() {
            return null;
        }

        public String getProvince() {
            return null;
        }

        public String getCity() {
            return null;
        }

        public String getDistrict() {
            return null;
        }

        public String getTown() {
            return null;
        }

        public String getVillage() {
            return null;
        }

        public String getStreet() {
            return null;
        }

        public String getStreetNo() {
            return null;
        }

        public String getName() {
            return address;
        }

        public List<TencentPoi> getPoiList() {
            return pois;
        }

        public long getTime() {
            return time;
        }
    }
}
