package com.cyvonia.cam.android.photo.util;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * 相册选图时已选中的图片
 */
public class Bimp {

	public static ArrayList<PicInfo> tempSelectBitmap = new ArrayList<PicInfo>();
}
