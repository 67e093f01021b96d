/*
 * Static helpers for the app's external-storage cache. They cover cam_cache and its
 * customform/media folder, file naming, copying, deleting, size measuring and a cleanup that
 * empties the cache once it reaches 300 MB. The path getters return null when storage is not
 * mounted or an exception occurs, and otherwise create the folder first. copyToEmgrCache combines
 * isFromEmgrCache, the folder getters and copyFile to move a picked file into the media folder.
 * checkCacheAndClean combines getFolderSize and deleteFolderFile.
 */
package com.cyvonia.cam.android.customform.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustfFileUtils {
	
	// cam cache相对路径目录
	private static String downPathRootDir = File.separator + "cam_cache"
			+ File.separator;
	
	private static final long ONE_KB = 1024;
	/**
	 * ONE_MB is 1,048,576 bytes, so MAX_CACHE_SIZE is 314,572,800 bytes.
	 */
	private static final long ONE_MB = ONE_KB * ONE_KB;
	private static final long ONE_GB = ONE_KB * ONE_MB;
	
	private final static long MAX_CACHE_SIZE  = ONE_MB * 300;
	// 自定义表单相对路径目录
	public static String customFormMediaPathDir = downPathRootDir + "customform"
			+ File.separator + "media"+ File.separator;
	
	/**
	 * 获得cache根目录
	 * @return
	 */
	public static String getCacheRootPathDir() {
		try {
			if (!isCanUseSD()) {
				return null;
			} else {
				// 获得根目录
				File sdDir = Environment.getExternalStorageDirectory();
				// 获得文件路径
				File downFile = new File(sdDir.getAbsolutePath()
						+ downPathRootDir);
				if (!downFile.exists()) {
					downFile.mkdirs();
				}
				String path = downFile.getPath();
				// An empty .nomedia file tells the Android media scanner to skip this folder.
				// Opening a FileOutputStream on it truncates it to zero bytes each time.
				File noMediaFile = new File(path, ".nomedia");
                try {
                    if (!noMediaFile.exists()) {
                    	noMediaFile.createNewFile();
                    }
                    FileOutputStream fo = new FileOutputStream(noMediaFile);
                    fo.flush();
                    fo.close();
                }
                catch (IOException e) {
                    // An I/O error here is only logged; the root path is still returned.
                    CAMLog.e("IOException", "exception in createNewFile() method");
                }
				return path;
			}
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 获取图片存放的路径
	 * @return
	 */
	public static String getImageDownPathDir() {
		try {
			if (!isCanUseSD()) {
				return null;
			} else {
				// 获得根目录
				File sdDir = Environment.getExternalStorageDirectory();
				// 获得文件路径
				File downFile = new File(sdDir.getAbsolutePath()
						+ customFormMediaPathDir);
				if (!downFile.exists()) {
					downFile.mkdirs();
				}
				String path = downFile.getPath();
				return path;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 获取视频/录音存放的路径
	 * @return
	 */
	public static String getVideoPathDir() {
		try {
			if (!isCanUseSD()) {
				return null;
			} else {
				// 获得根目录
				File sdDir = Environment.getExternalStorageDirectory();
				// 获得文件路径
				File downFile = new File(sdDir.getAbsolutePath()
						+ customFormMediaPathDir);
				if (!downFile.exists()) {
					downFile.mkdirs();
				}
				// This is the same media folder that getImageDownPathDir returns, so pictures,
				// video and audio share one directory.
				String path = downFile.getPath();
				return path;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 删除cam文件
	 * @param imagePath
	 * @return
	 */
	public static boolean removeCamImage(String imagePath){
		File file=new File(imagePath);
		try {
			// Gives true only when a regular file existed and was deleted; a directory or a
			// missing path gives false.
			if(file.isFile()&&file.exists()){
				if(file.delete()){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 获取图片的原始名称
	 * @param path
	 * @return
	 */
	public static String getPicName(String path){
		if(TextUtils.isEmpty(path)){
			return "";
		}
		// Example: "a/b/c.jpg" gives "c.jpg"; with no "/" the index is -1 and the whole string is
		// returned.
		int suffixIndex = path.lastIndexOf("/");
		return path.substring((suffixIndex + 1));
	}
	
	/**
	 * 判断SD卡是否可用
	 * @return
	 */
	public static boolean isCanUseSD() {
		try {
			// A read-only mount reports a different state, so it counts as unusable.
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static String createTempFileName(String bizType) {
		// Example: bizType "img" gives "img_" followed by the current time in milliseconds.
		return bizType + "_" + System.currentTimeMillis();
	}
	
	public static String createCropTempFileName(String bizType) {
		return bizType + "_" + System.currentTimeMillis() + "_crop";
	}
	
	public static String createFidFileName(String bizType, String groupId) {
		return bizType + "_" + groupId;
	}
	
	public static String createThumbFileName(String bizType, String groupId) {
		return bizType + "_" + groupId + "_thumb";
	}
	
	public static long getFileSize(File file) {
		long size = 0;
		try {
			if (file.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(file);
				// For a file stream, available() is the number of bytes left to read, which on a
				// fresh stream is the file length. A missing file gives 0.
				size = fis.available();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	/**
	 * get a file folder size
	 * @param folder
	 * @return
	 */
	public static long getFolderSize(File folder) {
		long size = 0;
		try {
			// listFiles returns null for a non-directory; the exception that follows is caught and
			// the size summed so far is returned.
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size += getFolderSize(files[i]);
				} else {
					size += files[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	/**
	 * delete a specific folder file
	 * isDeleteAll:whether to delete the folder
	 * @param path
	 * @param isDeleteAll
	 */
	public static void deleteFolderFile(String path, boolean isDeleteAll) {
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						// Children are always passed true, so everything below path is removed
						// whatever isDeleteAll is.
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (isDeleteAll) {
					if (!file.isDirectory()) {
						file.delete();
					} else {
						// A directory is deleted only once it is empty, which holds here unless a
						// child delete failed.
						if (file.listFiles().length == 0) {
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getPathFromAlbumUri(Context mContext, Uri uri) {
		String path = null;
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A null scheme or a file scheme gives the URI's own path; a content URI is looked up in
		// the media DATA column. Any other scheme returns null.
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = mContext.getContentResolver().query(
					uri,
					new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
		}
		return path;
	}
	
	/**
	 * 文件重命名
	 * @param oldPath
	 * @param newName
	 */
	public static String rename(String oldPath, String newName){
		File oldFile = new File(oldPath);
		// The folder is found by removing the file name text from the path. Example:
		// "/sd/dir/a.jpg" with newName "b.jpg" gives "/sd/dir/b.jpg".
		String dirPath = oldPath.replace(oldFile.getName(), "");
		String newPath = dirPath + newName;
		File newFile = new File(newPath);
		oldFile.renameTo(newFile);
		// The new path is returned whatever renameTo reported.
		return newPath;
	}
	
	/**
	 * 移动文件
	 * @param srcPath
	 * @param destPath
	 */
	public static void moveFile(String srcPath, String destPath){
		File file = new File(srcPath);
		File newFile = new File(destPath);
		file.renameTo(newFile);
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径 如：c:/ppp.txt
	 * @param newPath String 复制后路径 如：f:/fff.txt
	 */
	public static boolean copyFile(String oldPath, String newPath, boolean keepExif) {
		
		CAMLog.v("copyfile", "oldPath=\"" + oldPath + "\"   newPath=\"" + newPath + "\"");
		
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1444];
						while ( (byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
			
			// Only the orientation tag is written to the copy's EXIF data.
			if(keepExif){
				ExifInterface oldExif = new ExifInterface(oldPath);
				ExifInterface newExif = new ExifInterface(newPath);
				newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
				newExif.saveAttributes();
			}
			
			return true;
		}catch (Exception e){
			CAMLog.v("copyfile", "复制单个文件操作出错");
			e.printStackTrace();
			return false;
		}
	}
	
	public static FileBean copyToEmgrCache(FileBean info) {
		if(info == null)
			return null;
		// A path already under the cache root is left as it is and the same object is returned.
		if(isFromEmgrCache(info.getPath()))
			return info;
		
		// Media type 1 is copied to the media folder without EXIF handling; any other type also
		// goes to the media folder but keeps its orientation.
		if(info.mediaType == 1){ //视频
			String newPath = getVideoPathDir() + File.separator + FileUtils.getPicName(info.getPath());
			// The path is changed only when the copy succeeds, so a failed copy leaves info
			// pointing at the source.
			if(copyFile(info.getPath(), newPath, false)) {
				info.setPath(newPath);
			}
		}else {
			String newPath = getImageDownPathDir() + File.separator + FileUtils.getPicName(info.getPath());
			if(copyFile(info.getPath(), newPath, true)) {
				info.setPath(newPath);
			}
		}
		return info;
	}
	
	/**
	 * 文件是否存在
	 * @param path
	 * @return
	 */
	public static boolean isExists(String path) {
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if(!file.exists())
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * 是否来源于emgr缓存目录
	 * @param path
	 * @return
	 */
	public static boolean isFromEmgrCache(String path) {
		// Returns false when the cache root is null, that is when storage is not
		// mounted.
		String rootDir = getCacheRootPathDir();
		if(!TextUtils.isEmpty(path) && rootDir != null && path.contains(rootDir))
			return true;
		return false;
	}
	
	public static String getFileSizeStr(long fileSize) {
		String fileSizeString = "";
		// Example: 0 or less gives "0B", 500 gives "500B", and 1536 gives 1.5 formatted to two
		// places plus "K".
		if (fileSize <= 0) {
			fileSizeString = "0B";
		} else if (fileSize >= ONE_GB) {
			fileSizeString = CustfHelper.formatDouble((double)fileSize / ONE_GB, 2) + "G";
		}else if(fileSize >= ONE_MB){
			fileSizeString = CustfHelper.formatDouble((double)fileSize / ONE_MB, 2) + "M";
		}else if (fileSize >= ONE_KB){
			fileSizeString = CustfHelper.formatDouble((double)fileSize / ONE_KB, 2) + "K";
		}else {
			fileSizeString = (long) fileSize + "B";
		}
		return fileSizeString;
	}
	
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			} else {
				// After the contents are removed, the folder itself is deleted; for a plain file
				// this second delete finds nothing left.
				file.delete();
			}
			file.delete();
		}
	}
	
	public static void checkCacheAndClean() {
		try{
			// When storage is not mounted the root is null; the File constructor then throws, and
			// the catch below logs it.
			File emgrCache = new File(getCacheRootPathDir());
			// emgr目录
			long fileSize = CustfFileUtils.getFolderSize(emgrCache);
			CAMLog.e("CacheCleaner", "emgr目录大小" + getFileSizeStr(fileSize));
			// A cache of exactly 300 MB is already cleaned. Passing false keeps the cam_cache root
			// but removes everything in it.
			if (fileSize >= MAX_CACHE_SIZE){
				CAMLog.e("CacheCleaner", "emgr目录开始清除缓存");
				CustfFileUtils.deleteFolderFile(getCacheRootPathDir(), false);
				CAMLog.e("CacheCleaner", "emgr目录清除缓存完成");
			}
		}catch(Exception e){
			CAMLog.e("CacheCleaner", "emgr目录缓存清除出现异常");
			e.printStackTrace();
		}
	}
	
	public static String getFileNameByOssid(String ossId, String picName){
		if(!StringUtil.isEmpty(picName)){
			// The OSS id goes in before the first dot. Example: "photo.jpg" with id "9" gives
			// "photo_9.jpg", and "a.tar.gz" gives "a_9.tar.gz". A name with no dot is returned
			// without the id.
			int suffixIndex=picName.indexOf(".");
			if(suffixIndex==-1)
				return picName;
			String suffix=picName.substring(0, suffixIndex);
			suffix =suffix+"_"+ossId+picName.substring(suffixIndex,picName.length());
			return suffix;
		}
		return "";
	}
}
