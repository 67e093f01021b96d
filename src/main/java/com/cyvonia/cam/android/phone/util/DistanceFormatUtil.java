/*
 * Picks a map zoom level from 3 to 19 by comparing the span of the area to show against a fixed
 * table of scale values for each level.
 */
package com.cyvonia.cam.android.phone.util;

import android.util.SparseIntArray;

/**
 * 获取地图展示等级工具类
 *
 */
public class DistanceFormatUtil
{

	private SparseIntArray zoomLevel2scale;

	public DistanceFormatUtil()
	{
		zoomLevel2scale = new SparseIntArray();
		initData();
	}

	private void initData()
	{
		zoomLevel2scale.put(3, 2000000);
		zoomLevel2scale.put(4, 1000000);
		zoomLevel2scale.put(5, 500000);
		zoomLevel2scale.put(6, 200000);
		zoomLevel2scale.put(7, 100000);
		zoomLevel2scale.put(8, 50000);
		zoomLevel2scale.put(9, 25000);
		zoomLevel2scale.put(10, 20000);
		zoomLevel2scale.put(11, 10000);
		zoomLevel2scale.put(12, 5000);
		zoomLevel2scale.put(13, 2000);
		zoomLevel2scale.put(14, 1000);
		zoomLevel2scale.put(15, 500);
		zoomLevel2scale.put(16, 200);
		zoomLevel2scale.put(17, 100);
		zoomLevel2scale.put(18, 50);
		zoomLevel2scale.put(19, 20);
	}

	/**
	 * 获取百度地图展示等级
	 */
	public int getBaiduMapZoomLevel(double latDistance, double lngDistance,
			double unitLat, double unitLng)
	{
		// 保证图片能覆盖范围的比例
		int level = 3;
		double enlarge = 1.3;
		latDistance *= enlarge;
		lngDistance *= enlarge;
		// Scans from level 19 down and keeps the first level where both enlarged spans fit. For
		// example, lat 1000 with unitLat 1 becomes 1300: it fails level 14 (1000) and fits level
		// 13 (2000) if the longitude also fits. Otherwise the result stays at 3.
		for (int i = 19; i > 2; i--)
		{
			if (latDistance < zoomLevel2scale.get(i) * unitLat
					&& lngDistance < zoomLevel2scale.get(i) * unitLng)
			{
				level = i;
				break;
			}
		}
		return level;
	}

}
