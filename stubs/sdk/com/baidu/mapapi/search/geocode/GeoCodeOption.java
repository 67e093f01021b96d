/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: what to geocode (an address in a city).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    String address;
    String city;

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }
}
