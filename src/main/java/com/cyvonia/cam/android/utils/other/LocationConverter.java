/*
 * Adapts results from the Tencent and Baidu location SDKs. It converts Tencent coordinates into
 * Baidu coordinates, builds address text from address parts or the first POI, and maps provider
 * codes to LocationMethod values. A single static CoordinateConverter is reused by every
 * conversion, which sets its input coordinate and source type and then converts, in that order, on
 * each call.
 */
package com.cyvonia.cam.android.utils.other;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.LocationMethod;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

public class LocationConverter {
    /**
     * Shared by all calls; each conversion overwrites the coordinate and source type left by the
     * previous call.
     */
    private static CoordinateConverter coordinateConverter = new CoordinateConverter();
    /**
     * An address part equal to this text is treated like an empty part and is left out.
     */
    public static final String UNKNOWN = "Unknown";
    /**
     * Codes accepted by convertLocMethod; HUAWEI_LOCATION has no case there and takes the default.
     */
    public static final int BAIDU_LOCATION = 0;
    public static final int AMAP_LOCATION = 1;
    public static final int TENCENT_LOCATION = 2;
    public static final int HUAWEI_LOCATION = 3;

    public static LatLng tencentLatLng2BdLatLng(TencentLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        coordinateConverter.coord(latLng);
        coordinateConverter.from(CoordinateConverter.CoordType.COMMON);
        LatLng bdLatLng = coordinateConverter.convert();
        return bdLatLng;
    }

    /**
     * Appends province, city, district, town, village, street and street number in that order,
     * with no separators. For example, province and city set and district "Unknown" gives province
     * plus city only. It then appends the first POI's name after a fixed prefix, and a null
     * location gives "".
     */
    public static String buildTencentAddress(TencentLocation tLocation) {
        if (tLocation != null) {
            StringBuilder sb = new StringBuilder();
            if (!StringUtil.isEmpty(tLocation.getProvince())
                    && !tLocation.getProvince().equals(UNKNOWN)) {
                sb.append(tLocation.getProvince());
            }
            if (!StringUtil.isEmpty(tLocation.getCity())
                    && !tLocation.getCity().equals(UNKNOWN)) {
                sb.append(tLocation.getCity());
            }
            if (!StringUtil.isEmpty(tLocation.getDistrict())
                    && !tLocation.getDistrict().equals(UNKNOWN)) {
                sb.append(tLocation.getDistrict());
            }
            if (!StringUtil.isEmpty(tLocation.getTown())
                    && !tLocation.getTown().equals(UNKNOWN)) {
                sb.append(tLocation.getTown());
            }
            if (!StringUtil.isEmpty(tLocation.getVillage())
                    && !tLocation.getVillage().equals(UNKNOWN)) {
                sb.append(tLocation.getVillage());
            }
            if (!StringUtil.isEmpty(tLocation.getStreet())
                    && !tLocation.getStreet().equals(UNKNOWN)) {
                sb.append(tLocation.getStreet());
            }
            if (!StringUtil.isEmpty(tLocation.getStreetNo())
                    && !tLocation.getStreetNo().equals(UNKNOWN)) {
                sb.append(tLocation.getStreetNo());
            }
            if (tLocation.getPoiList() != null && tLocation.getPoiList().size() > 0) {
                // Only the first POI is used, and a null entry or an empty name adds nothing.
                TencentPoi poi = tLocation.getPoiList().get(0);
                if (poi != null && !StringUtil.isEmpty(poi.getName())) {
                    sb.append("\u9760\u8fd1" + poi.getName());
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 百度坐标系POI地址
     */
    public static String buildBaiduPoiAddress(BDLocation bdlocation) {
        if (bdlocation != null) {
            if (bdlocation.getPoiList() != null && bdlocation.getPoiList().size() > 0) {
                StringBuilder sb = new StringBuilder();
                Poi poi = bdlocation.getPoiList().get(0);
                if (poi != null && !StringUtil.isEmpty(poi.getName())) {
                    sb.append("\u9760\u8fd1" + poi.getName());
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Same rule as the BDLocation overload, but it reads the first PoiInfo of a reverse-geocode
     * result.
     */
    public static String buildBaiduPoiAddress(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null) {
            if (reverseGeoCodeResult.getPoiList() != null
                    && reverseGeoCodeResult.getPoiList().size() > 0) {
                StringBuilder sb = new StringBuilder();
                PoiInfo info = reverseGeoCodeResult.getPoiList().get(0);
                if (info != null && !StringUtil.isEmpty(info.name)) {
                    sb.append("\u9760\u8fd1" + info.name);
                }
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Codes without a case, such as HUAWEI_LOCATION (3), fall through to Baidu, so
     * convertLocMethod(3) returns LocationMethod.BAIDU.m.
     */
    public static int convertLocMethod(int method) {
        int jqlocMethod;
        switch (method) {
            case BAIDU_LOCATION:
                jqlocMethod = LocationMethod.BAIDU.m;
                break;
            case AMAP_LOCATION:
                jqlocMethod = LocationMethod.AMAP.m;
                break;
            case TENCENT_LOCATION:
                jqlocMethod = LocationMethod.TENCENT.m;
                break;
            default:
                jqlocMethod = LocationMethod.BAIDU.m;
        }
        return jqlocMethod;
    }
}
