/*
 * Passes Baidu location fixes on to the RefreshLocationListener, but only fixes whose longitude
 * and latitude are not both zero. Zero fixes are never forwarded; they only advance a counter.
 */
package com.cyvonia.cam.android.customform.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cyvonia.cam.android.phone.util.Helper;

public class CustfAddrListener implements BDLocationListener {
	
	/**
	 * Counts the fixes whose coordinates were both zero. It grows on each such fix and no branch
	 * uses it to forward one.
	 */
	private int mapRequestLocation = 0;
	private RefreshLocationListener mRefreshLocationistener = null;
	
	public void setRefreshLocationistener(RefreshLocationListener refreshLocationistener) {
		this.mRefreshLocationistener = refreshLocationistener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			boolean isZero = Helper.isZero(location.getLongitude()) && Helper.isZero(location.getLatitude());
			if(isZero){
				if(this.mapRequestLocation++ != 3)
					return;
			}else {
				// The listener must be set before the first non-zero fix, since it is called
				// without a null check.
				mRefreshLocationistener.onRefreshMap(location);
			}
		}
	}
	
	public interface RefreshLocationListener{
		public void onRefreshMap(BDLocation location);
	}
}
