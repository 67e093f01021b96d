/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which is not served here: a place near a location.
 */
package com.tencent.map.geolocation;

public interface TencentPoi {
    String getName();

    String getAddress();

    double getLatitude();

    double getLongitude();
}
