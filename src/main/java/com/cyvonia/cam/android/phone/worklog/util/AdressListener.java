/*
 * Receives location fixes from the Baidu location SDK and hands each fix with a non-zero
 * coordinate to the registered refresh listener. A fix whose longitude and latitude are both zero
 * is only counted and is never forwarded.
 */
package com.cyvonia.cam.android.phone.worklog.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cyvonia.cam.android.phone.util.Helper;

/** 监听地图数据,获取位置信息及坐标 */
public class AdressListener implements BDLocationListener {
	private int mapRequestLocation = 0; // 地图请求位置次数

	private RefreshLocationListener mRefreshLocationistener = null;

	public interface RefreshLocationListener {
		public void onRefreshMap(BDLocation location);
	}

	/**
	 * Set this before location updates start, because onReceiveLocation passes each usable fix
	 * straight to it.
	 */
	public void setRefreshLocationistener(RefreshLocationListener mRefreshLocationistener) {
		this.mRefreshLocationistener = mRefreshLocationistener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			if (Helper.isZero(location.getLongitude()) && Helper.isZero(location.getLatitude())) {
				if (mapRequestLocation++ == 3) {
					// 如果获取不成功，可以提示用户进行相关操作
				}
			} else {
				mRefreshLocationistener.onRefreshMap(location);
			}
		}
	}
}
