/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not served here: one location result.
 */
package com.tencent.map.geolocation;

import java.util.List;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    float getAccuracy();

    String getProvider();

    String getAddress();

    String getNation();

    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();

    String getVillage();

    String getStreet();

    String getStreetNo();

    String getName();

    List<TencentPoi> getPoiList();

    long getTime();
}
