/*
 * Picks a camera preview size for a surface: an exact size match if one exists, otherwise the size
 * whose aspect ratio is closest.
 */
package com.cyvonia.cam.android.phone.util;

import android.hardware.Camera;

import java.util.List;

public class CameraUtil {
	/**
	 * In portrait the surface sides are swapped before comparing. A 1080x1920 surface is treated
	 * as 1920x1080 (ratio about 1.778), so from 640x480 (1.333) and 1280x720 (1.778) it picks
	 * 1280x720. An empty list returns null.
	 */
	public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Camera.Size> preSizeList) {

		int ReqTmpWidth;
		int ReqTmpHeight;
		// 当屏幕为垂直的时候需要把宽高值进行调换，保证宽大于高
		if(isPortrait) {
			ReqTmpWidth = surfaceHeight;
			ReqTmpHeight = surfaceWidth;
		} else {
			ReqTmpWidth = surfaceWidth;
			ReqTmpHeight = surfaceHeight;
		}
		// 先查找preview中是否存在与surfaceview相同宽高的尺寸
		for(Camera.Size size : preSizeList) {
			if((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
				return size;
			}
		}

		// 得到与传入的宽高比最接近的size
		float reqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
		float curRatio, deltaRatio;
		float deltaRatioMin = Float.MAX_VALUE;
		Camera.Size retSize = null;
		for(Camera.Size size : preSizeList) {
			curRatio = ((float) size.width) / size.height;
			deltaRatio = Math.abs(reqRatio - curRatio);
			// The strict comparison keeps the earliest size when two ratios differ by the same
			// amount.
			if(deltaRatio < deltaRatioMin) {
				deltaRatioMin = deltaRatio;
				retSize = size;
			}
		}
		return retSize;
	}
}
