/*
 * Plain serializable record of one image: file path, thumbnail path, id and whether the user has
 * selected it.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import java.io.Serializable;

/**
 * 图片数据
 *
 */
public class ImageItem implements Serializable{
	private static final long serialVersionUID = -7548489604962470790L;
	/**
	 * 图片的文件地址 
	 */
	public String imagePath;
	
	/**
	 * 缩略图的文件地址
	 */
	public String thumbnailPath;
	
	/**
	 * 图片的ID 
	 */
	public String imageId;
	
	public boolean isSelected = false;
}
