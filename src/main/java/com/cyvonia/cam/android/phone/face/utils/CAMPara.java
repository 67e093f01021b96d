package com.cyvonia.cam.android.phone.face.utils;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.List;

/**
 * 相机参数：从相机支持的尺寸中挑选预览和拍照尺寸
 */
public class CAMPara {
	private static CAMPara instance = null;

	private CAMPara() {
	}

	public static CAMPara getInstance() {
		if (instance == null) {
			instance = new CAMPara();
		}
		return instance;
	}

	/**
	 * 宽高比与rate相等（误差0.03内）且宽不小于minWidth的最小尺寸；没有时取第一个
	 */
	public Size getPropPictureSize(List<Size> list, float rate, int minWidth) {
		Size best = null;
		for (Size s : list) {
			if (s.width >= minWidth && equalRate(s, rate)
					&& (best == null || s.width < best.width)) {
				best = s;
			}
		}
		return best != null ? best : list.get(0);
	}

	/** 宽不小于width的最小预览尺寸，没有时取最大的 */
	public Size getPreviewSize(List<Size> list, int width) {
		return closest(list, width);
	}

	/** 宽不小于width的最小拍照尺寸，没有时取最大的 */
	public Size getPictureSize(List<Size> list, int width) {
		return closest(list, width);
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		List<String> focusModes = params.getSupportedFocusModes();
		StringBuilder modes = new StringBuilder();
		if (focusModes != null) {
			for (String mode : focusModes) {
				modes.append(mode).append("|");
			}
		}
		CAMLog.i("faceTag", "focusModes--" + modes);
	}

	private Size closest(List<Size> list, int width) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		Size above = null, largest = null;
		for (Size s : list) {
			if (s.width >= width && (above == null || s.width < above.width)) {
				above = s;
			}
			if (largest == null || s.width > largest.width) {
				largest = s;
			}
		}
		return above != null ? above : largest;
	}

	private boolean equalRate(Size s, float rate) {
		float r = (float) s.width / (float) s.height;
		return Math.abs(r - rate) <= 0.03;
	}
}
