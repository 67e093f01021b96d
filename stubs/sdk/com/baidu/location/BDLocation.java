/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one location result, as
 * LocationClient makes it (from the location setting or the Android LocationManager).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    /** Baidu's result codes that the app reads. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    /** location switched off / permission missing: the app asks the user to open the settings */
    public static final int TypeNoPermission = 70;

    /** value of latitude and longitude when no location was had */
    public static final double FAILED = 4.9E-324;

    private double latitude = FAILED;
    private double longitude = FAILED;
    private float radius;
    private int locType = TypeCriteriaException;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private String street;
    private String locationDescribe;
    private String coorType;
    private String time;
    private int mockGnssProbability = 0;
    private List<Poi> poiList = new ArrayList<>();

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public void setLocationDescribe(String locationDescribe) {
        this.locationDescribe = locationDescribe;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** 0 when nothing points to a mocked position */
    public int getMockGnssProbability() {
        return mockGnssProbability;
    }

    public void setMockGnssProbability(int mockGnssProbability) {
        this.mockGnssProbability = mockGnssProbability;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }

    public boolean hasAddr() {
        return addrStr != null && addrStr.length() > 0;
    }

    public boolean hasRadius() {
        return radius > 0;
    }
}
