package com.cyvonia.cam.android.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.bean.ImageBucket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册: 按文件夹分组的图片列表
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver contentResolver;
	private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
	}

	/**
	 * @param refresh 是否重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	/** 清除已读取的相册，下次重新读取 */
	public void clear() {
		bucketMap.clear();
		hasBuilt = false;
	}

	private void buildImagesBucketList() {
		bucketMap.clear();
		String[] columns = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketName = cursor.getString(1);
				ImageBucket bucket = bucketMap.get(bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<PicInfo>();
					bucketMap.put(bucketName, bucket);
				}
				PicInfo info = new PicInfo();
				info.setPath(cursor.getString(0));
				info.setLastModified(cursor.getLong(2) * 1000);
				bucket.imageList.add(info);
				bucket.count++;
			}
			cursor.close();
		}
		hasBuilt = true;
	}
}
