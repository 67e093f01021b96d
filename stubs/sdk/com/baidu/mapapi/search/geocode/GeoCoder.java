/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: turns addresses into points and back. Answers come from the location setting
 * (see com.baidu.location.LocationClient: "latitude,longitude,address") when the point is the
 * one set there or the address searched is part of the one set there, else from the platform's android.location.Geocoder; with
 * neither, the result is RESULT_NOT_FOUND. Answers reach the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;
import java.util.Locale;

public class GeoCoder {

    /** a point within this many metres of the set one is named by the set address */
    private static final double SAME_PLACE_METRES = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public boolean geocode(final GeoCodeOption option) {
        if (destroyed || option == null || option.address == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult();
        result.address = option.address;
        String[] set = setting();
        String q = option.address.trim();
        if (set != null && set.length > 2 && !q.isEmpty() && set[2].contains(q)) {
            result.location = new LatLng(Double.parseDouble(set[0].trim()), Double.parseDouble(set[1].trim()));
        } else {
            Address a = platformGeocode(option.address);
            if (a != null) {
                result.location = new LatLng(a.getLatitude(), a.getLongitude());
            } else {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        String[] set = setting();
        LatLng setPoint = null;
        if (set != null && set.length > 2) {
            try {
                setPoint = new LatLng(Double.parseDouble(set[0].trim()), Double.parseDouble(set[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (setPoint != null && DistanceUtil.getDistance(setPoint, option.location) <= SAME_PLACE_METRES) {
            result.address = set[2].trim();
            result.sematicDescription = result.address;
            PoiInfo poi = new PoiInfo();
            poi.name = result.address;
            poi.address = result.address;
            poi.location = setPoint;
            result.poiList.add(poi);
        } else {
            Address a = platformReverse(option.location);
            if (a != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                    sb.append(a.getAddressLine(i));
                }
                result.address = sb.toString();
                result.addressDetail.province = a.getAdminArea();
                result.addressDetail.city = a.getLocality();
                result.addressDetail.district = a.getSubLocality();
                result.addressDetail.street = a.getThoroughfare();
                result.addressDetail.streetNumber = a.getSubThoroughfare();
                result.addressDetail.countryName = a.getCountryName();
                PoiInfo poi = new PoiInfo();
                poi.name = a.getFeatureName() != null ? a.getFeatureName() : result.address;
                poi.address = result.address;
                poi.city = a.getLocality();
                poi.location = option.location;
                result.poiList.add(poi);
            } else {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static Context app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** the location setting split as "latitude,longitude,address", or null */
    private static String[] setting() {
        String s = System.getProperty("cam.location");
        if (s == null || s.trim().isEmpty()) {
            Context c = app();
            if (c != null) {
                s = c.getSharedPreferences("cam_location", Context.MODE_PRIVATE).getString("location", null);
            }
        }
        return s == null || s.trim().isEmpty() ? null : s.split(",", 3);
    }

    private static Address platformGeocode(String address) {
        Context c = app();
        if (c == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(c, Locale.CHINA).getFromLocationName(address, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    private static Address platformReverse(LatLng p) {
        Context c = app();
        if (c == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> list = new Geocoder(c, Locale.CHINA).getFromLocation(p.latitude, p.longitude, 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
