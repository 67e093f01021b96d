/*
 * Groups the images of one folder: its name, its picture list and a count.
 */
package com.cyvonia.cam.android.photo.bean;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.List;

/** 文件夹封装模型 */
public class ImageBucket {
	public int count = 0;// 文件夹下,图片的数量
	public String bucketName;// 文件夹的名称
	public List<PicInfo> imageList;// 文件夹下的所有图片
}
