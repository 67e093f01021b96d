/*
 * Forwards Baidu live-location fixes to RefreshLocationListener and uses Baidu reverse geocoding
 * when a fix has no address and the device is online. Two counters throttle reports of failed,
 * null and addressless fixes, and the stop flag lets only one geocode run at a time. The geocoder
 * listener resets that state when a lookup fails. The callback listener is null until
 * setRefreshLocationistener is called, and it is used without a null check.
 */
package com.cyvonia.cam.android.phone.check;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

public class LocationListener implements BDLocationListener{
	private Context mContext;
	private MyOnGetGeoCoderResultListener getGeoCoderResultListener;
	private GeoCoder mSearch;
	private RefreshLocationListener mRefreshLocationistener = null;
	private LocationClient position;
    private int mapRequestLocation = 0;
    private int refreshLocation = 0;
    private int refreshCount = 0;
    private boolean stop = false;
	
	public LocationListener(Context context, LocationClient position){
		this.position = position;
		this.mContext = context;
	}
	
	/** 实时定位服务的监听器函数 */
	@Override
	public void onReceiveLocation(final BDLocation location) {
		CAMLog.v("respone", "实时定位bdlocation");
		if (location != null) {
			CAMLog.e("meeting", "onReceiveLocation lat="
					+ location.getLatitude() + "lng="
					+ location.getLongitude());
			
            if (Helper.isLocFailed(location.getLatitude(),
                    location.getLongitude())) {
                // The fourth failed fix in a row (old count 3) resets the counter and reports the
                // fix with a null address; earlier failures are only counted.
                if (mapRequestLocation++ == 3) {
                    mapRequestLocation = 0;
                    mRefreshLocationistener.onRefreshMap(location, null);
                }
            } else {
            	// Without an SDK address, the geocode is attempted from the fourth such fix on,
            	// and again only after a failed geocode clears stop.
            	if(location.getAddrStr() == null || location.getAddrStr().trim().length() == 0){
            		// Counter trace: addressless fixes at counts 0 to 2 only advance it; at 3 a
            		// geocode starts when online, and the counter is reset and then incremented to
            		// 1. While stop is set these fixes are not reported at all, and a successful
            		// geocode leaves stop set.
            		if(refreshLocation >= 3 && !stop){
            			ConnectionDetector detector = new ConnectionDetector(mContext);
		    			if(detector.isConnected()){
		    				CAMLog.v("respone", "实时定位无地址");
	            			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
	    					getGeoCoderResultListener = new MyOnGetGeoCoderResultListener(
	    							location);
	    					mSearch = GeoCoder.newInstance();
	    					mSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
	    					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
	    							.location(ll));
	    					refreshLocation = 0;
	    					stop = true;
		    			}else{
		    				// Offline, the fix is reported with a null address instead of being
		    				// geocoded, and the count keeps growing, so each later addressless fix
		    				// also reports.
		    				mRefreshLocationistener.onRefreshMap(location, null);
		    			}
            		}
            		refreshLocation++;
            	}else{
	                mRefreshLocationistener.onRefreshMap(location, null);
            	}
            }
		} else {
            // refreshLocation is shared with the addressless path above; from zero the fifth null
            // in a row reports a null location, and the count restarts at 1.
            if (refreshLocation > 3) {
                refreshLocation = 0;
                mRefreshLocationistener.onRefreshMap(location, null);
            }
            refreshLocation++;
        }

	}

	/**
	 * Keeps the fix that started the lookup, so the success path reports that fix's coordinates
	 * with the geocoded address rather than the geocoder's coordinates.
	 */
	class MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener{
		private BDLocation bdLocation;
		
		public MyOnGetGeoCoderResultListener(BDLocation location){
			this.bdLocation = location;
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed geocode reports null for both the location and the address, and resets the
			// counters and stop, so a later addressless fix can be geocoded again.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				CAMLog.v("respone", "实时定位result=null");
				mRefreshLocationistener.onRefreshMap(null, null);
				refreshCount = 0;
				refreshLocation = 0;
				stop = false;
			} else {
				String locAddr = result.getAddress();
				CAMLog.v("respone", "实时定位locAddr"
						+ "=" + locAddr);
				
				mRefreshLocationistener.onRefreshMap(bdLocation, locAddr);
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {}
	}
	
	/** 地图定位/实时定位 */
	public interface RefreshLocationListener {
		public void onRefreshMap(BDLocation location, String locAddr);
	}

	public void setRefreshLocationistener(RefreshLocationListener refreshLocationistener) {
		this.mRefreshLocationistener = refreshLocationistener;
	}
}
