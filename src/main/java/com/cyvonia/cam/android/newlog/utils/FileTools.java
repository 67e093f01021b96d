/*
 * Static file helpers for the work-log feature: fixed cache folders on external storage, a check
 * that storage is mounted, folder creation, old-to-new path pairs for photos waiting to upload,
 * JPEG saving of bitmaps and clearing of cached folders. getFullImageDownPathDir checks isCanUseSD
 * before it touches the file system. delWorklog empties each cache folder through
 * deleteFilesByDirectory, which removes entries one at a time.
 */
package com.cyvonia.cam.android.newlog.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.cache.common.CachePath;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件操作类
 */
public class FileTools {
    
    /**
     * These are resolved from the external storage root once, when the class initialises.
     */
    public static final String staffImgePath = Environment.getExternalStorageDirectory()
            .toString()
            + "/worlog_cache/staffImg";
    public static final String mngerImgePath = Environment.getExternalStorageDirectory()
            .toString()
            + "/worlog_cache/managerImge";
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
            .toString()
            + "/worlog_cache/imge";
    public static final String WAIT_IMAGE_PATH = Environment.getExternalStorageDirectory()
            .toString()
            + "/worlog_cache/img_waitup";

    /**
     * 根据路径创建目录,并返回目录路径，若创建失败则返回null
     * 
     * @param filePathDir
     */
    public static String getFullImageDownPathDir(String filePathDir)
    {
        String filePathDirStr = null;
        try {
            // Null comes back only when storage is not mounted or an exception is thrown; the
            // result of mkdirs is not checked, so an existing folder and a newly created one both
            // return their path.
            if (!isCanUseSD()) {
                return null;
            }
            File fileDir = new File(filePathDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            filePathDirStr = fileDir.getPath();

        }
        catch (Exception ex) {
        }

        return filePathDirStr;
    }

    /**
     * 获取是否可以使用SD卡
     */
    public static boolean isCanUseSD()
    {
        boolean sdStatus = false;
        try {
            // True only while the state equals MEDIA_MOUNTED; a read-only mount or any exception
            // gives false.
            sdStatus = android.os.Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);
        }
        catch (Exception ex) {
            sdStatus = false;
            ex.printStackTrace();
        }
        return sdStatus;
    }
    
    /**
     * Keeps each photo's folder and names the file from taskId, the current millis and the list
     * index, with a .cam extension; the index keeps the names distinct when several are made
     * within one millisecond.
     */
    public static ArrayList<String> getNewNameList(ArrayList<String> choosePhoto, String taskId) {
        ArrayList<String> newNameList = new ArrayList<String>();
        for (int i = 0; i < choosePhoto.size(); i++) {
            String oldName = choosePhoto.get(i);
            String[] sArray = oldName.split("/");
            String newname = taskId + "_" + System.currentTimeMillis() + "_" + i
                    + ".cam";
            String newnamePath = "/";
            // Starting at 1 skips the empty segment before the leading slash, and stopping before
            // the last segment drops the old file name: for "/sdcard/DCIM/a.jpg" with taskId "T"
            // at index 0 this gives "/sdcard/DCIM/T_<millis>_0.cam".
            for (int j = 1; j < sArray.length - 1; j++) {
                newnamePath = newnamePath + sArray[j].toString() + File.separator;
            }
            newNameList.add(newnamePath + newname);
        }
        return newNameList;

    }
    
    /**
     * 获取旧文件名-新文件名集合
     * @param choosePhoto 压缩之后的图片集合
     * @param app application
     */
    public static ArrayList<HashMap<String, String>> getNameMapList(ArrayList<String> choosePhoto,
            CAMApp app) {
        // Pairs entries by index: the app's pre-rename list supplies "oldname" and choosePhoto
        // supplies "newname". The loop runs over choosePhoto, so the app list must be at least as
        // long; null is returned when the app list is null.
        ArrayList<HashMap<String, String>> newNameList = null;
        if (app.getBeforeRenamePhotoList() != null) {
            newNameList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < choosePhoto.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("oldname", app.getBeforeRenamePhotoList().get(i));
                map.put("newname", choosePhoto.get(i));
                newNameList.add(map);
            }
        }
        return newNameList;
    }

    /**
     * 获取旧文件名-新文件名集合
     * @param choosePhoto 压缩之后的图片集合
     */
    public static ArrayList<HashMap<String, String>> getNameMapList(ArrayList<String> choosePhoto) {
        ArrayList<HashMap<String, String>> newNameList = null;
        HashMap<String, String> map = null;
        // Returns null for a null or empty list; empty paths are skipped, so the result can be
        // shorter than the input and its indexes need not line up with it.
        if (choosePhoto!=null && choosePhoto.size() > 0) {
            newNameList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < choosePhoto.size(); i++) {
                String oldPath = choosePhoto.get(i);
                if (!StringUtil.isEmpty(oldPath)) {
                    map = new HashMap<String, String>();
                    map.put("oldpath", oldPath);
                    // From API level R onward the target sits under Tools.getFileRoot(null) with a
                    // "wait_upload_" prefix; earlier versions use WAIT_IMAGE_PATH with the bare
                    // picture name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        map.put("newpath", Tools.getFileRoot(null) + File.separator + "wait_upload_"
                                + FileUtils.getPicName(oldPath));
                    }
                    else {
                        map.put("newpath", WAIT_IMAGE_PATH + File.separator
                                + FileUtils.getPicName(oldPath));
                    }
                    newNameList.add(map);
                }
            }
        }
        return newNameList;
    }
    
    public static void saveMyBitmap(Bitmap bmp, String bitName) throws IOException {
        // createNewFile throws IOException to the caller when the IMAGE_PATH folder does not
        // exist, so that folder has to be created first, for example with getFullImageDownPathDir.
        File f = new File(IMAGE_PATH + File.separator + bitName);
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static String getImgDirectory(String filePath){
        // Cuts the text after the last slash and keeps the slash, so "/a/b/c.jpg" becomes "/a/b/".
        // With no slash, lastIndexOf gives -1, the whole string counts as the name, and the result
        // is empty.
        return filePath.replace(filePath.substring(filePath.lastIndexOf("/") + 1), "");
    }
    
    public static void delWorklog() {
        // Only the entries directly inside each folder are removed; the folders themselves stay.
        deleteFilesByDirectory(CachePath.WORKLOG_PATH);
        deleteFilesByDirectory(CachePath.SUMMARY_PATH);
        deleteFilesByDirectory(CachePath.BLANKSTAFF_PATH);
        deleteFilesByDirectory(CachePath.STAFF_SUMMARY_PATH);
        deleteFilesByDirectory(CachePath.STAFF_BLANKSTAFF_PATH);
        deleteFilesByDirectory(CachePath.STAFF_WORKLOG_PATH);
        deleteFilesByDirectory(CachePath.WORKLOG_IMG_PATH);
    }
    
    public static void deleteFilesByDirectory(String directory) {
        FileInputStream fis=null;
        try {
            File path = new File(directory);
            if (path.exists() && path.isDirectory()) {
                // the first failing file stops the whole deletion
                for (File file : path.listFiles()) {
                    // Each entry is opened and closed before deletion; an entry that cannot be
                    // opened as a file, such as a subfolder, throws here.
                    fis = new FileInputStream(file);
                    fis.available();
                    fis.close();
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
        finally{
            // Closes the stream that is still open when an exception struck between opening and
            // closing it.
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
