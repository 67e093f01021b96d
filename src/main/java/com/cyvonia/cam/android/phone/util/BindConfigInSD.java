/*
 * Saves and reads back a device-binding record kept in a single file on external storage. The
 * record is an MD5 key from the imei field of AndroidDeviceInfo, then the device id encrypted with
 * that key, then an MD5 of those two parts. From API 30 the file lives in Tools.getFileRoot(null);
 * below that, it lives in a fixed folder under the external storage root. Saving runs only after a
 * storage-permission callback grants access. getConfigInfo reads the whole file, getDeviceInfo and
 * getDeviceID split it by MD5 length, and clearBindConfigInSD deletes it.
 */
package com.cyvonia.cam.android.phone.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.exception.SDNotMntException;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 考勤绑定设备号后，
 * 将md5后的imei + 用该md5值加密的设备号 + 校验md5
 * 组装后存储到SD卡
 */
public class BindConfigInSD {

    /**
     * Shared static path fields that every file method reassigns before use, so they only hold the
     * last call's path.
     */
    private static File configSaveDir;

    private static File configSaveFile;

    // 存储路径
    private static final String savePath = "/cyvonia/property/";

    private static final String CONFIG_FILE_NAME = "fire_after_read.cam";

    /**
     * Hashed only to learn the length of an MD5.encode result, which is the width of the key and
     * checksum segments.
     */
    public static final String DEVICE_INFO = "deviceinfo";
    public static final String NO_MODIFY = "nomodify";

    /**
     * Returns at once; the write happens in the permission callback. I/O and unmounted-storage
     * errors are logged and swallowed, so the caller gets no success signal. On denial, an
     * Activity context gets the go-to-settings dialog and any other context gets a toast.
     */
    public static void saveBindConfigInSD(final String deviceid, final Context context) {
        //权限检测
        Helper.isStorageCanUse(context, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    doSaveBindConfig(deviceid, context);
                } catch (FileNotFoundException e) {
                    CAMLog.e("respone", e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    CAMLog.e("respone", e.toString());
                    e.printStackTrace();
                } catch (SDNotMntException e) {
                    CAMLog.e("respone", e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                super.onPermissionDenied(deniedList);
                if (context instanceof Activity) {
                    Helper.showGoSettingDlg((Activity) context, deniedList);
                } else {
                    T.show(CAMApp.getInstance(), Helper.getNoPermissionString(deniedList));
                }
            }
        });
    }


    /**
     * Throws SDNotMntException unless storage is MEDIA_MOUNTED. On API 30+ no folder or file is
     * created here. FileOutputStream replaces any earlier content, so each save overwrites the
     * previous record.
     */
    public static void doSaveBindConfig(String deviceid, Context context) throws IOException, FileNotFoundException, SDNotMntException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SDNotMntException();
        }
        //android11适配
        if(Build.VERSION.SDK_INT >= 30){
            String folder = Tools.getFileRoot(null);
            configSaveFile = new File(folder, CONFIG_FILE_NAME);
        }else{
            // 获得存储配置信息的路径
            configSaveDir = new File(
                    Environment.getExternalStorageDirectory(), savePath);
            // 设备绑定配置信息文件
            configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
            // 如果配置信息的存储目录不存在,就新建一个
            if (!configSaveDir.exists()) {
                configSaveDir.mkdirs();
            }
            // 如果配置文件不存在,就新建
            if (!configSaveFile.exists()) {
                configSaveFile.createNewFile();
            }
        }
        FileOutputStream fos;
        fos = new FileOutputStream(configSaveFile);
        // Encoded with the platform default charset, which getConfigInfo also uses to decode.
        fos.write(buildConfigString(deviceid, context).getBytes(Charset.defaultCharset().displayName()));
        fos.close();
    }

    // 设备绑定配置信息文件存储格式 MD5(imei)+加密后的设备号+MD5(前两段)
    public static String buildConfigString(String deviceid, Context context) {
        StringBuffer sb = new StringBuffer();
        AndroidDeviceInfo adi = AndroidDeviceInfo.getAndroidDeviceInfo(context);
        // 取md5后的imei作为密钥
        String keyMd5 = null;
        // The noimei key is chosen when the imei is null or the device name is blank.
        if (adi.getImei() != null && adi.getDeviceName().trim().length() != 0) {
            keyMd5 = MD5.encode(adi.getImei());
            CAMLog.v("respone store 2 sd", "imei:" + adi.getImei());
        } else {
            keyMd5 = MD5.encode("noimei");
            CAMLog.v("respone store 2 sd", "imei:noimei");
        }

        sb.append(keyMd5);
        try {

            sb.append(MessyUtil.encrypt(keyMd5, deviceid));
        } catch (Exception e) {
            // 加密失败的话，装配个默认值
            sb.append("?" + deviceid);
            e.printStackTrace();
        }

        // The checksum covers the key plus the payload and is appended last; getDeviceID removes
        // it by length.
        String validate = MD5.encode(sb.toString());
        sb.append(validate);
        return sb.toString();
    }

    /**
     * 获取本地绑定配置文件的内容
     */
    public static String getConfigInfo()
            throws FileNotFoundException, IOException, SDNotMntException {
        String result;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new SDNotMntException();
        }
        if(Build.VERSION.SDK_INT >= 30){
            String folder = Tools.getFileRoot(null);
            configSaveFile = new File(folder, CONFIG_FILE_NAME);
        }else{
            // 获得存储配置信息的路径
            configSaveDir = new File(
                    Environment.getExternalStorageDirectory(), savePath);
            // 设备绑定配置信息文件
            configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
        }
        FileInputStream fis = new FileInputStream(configSaveFile);
        // available() is taken as the whole file size and read in a single call. A missing file
        // throws FileNotFoundException.
        int len = fis.available();
        byte[] buffer = new byte[len];
        fis.read(buffer);
        result = EncodingUtils.getString(buffer, Charset.defaultCharset().displayName());
        fis.close();
        return result;
    }

    /**
     * Returns true only when the file reads and its leading key segment is non-blank. Each of the
     * caught exceptions leaves the result false.
     */
    public static boolean hasSaveConfig() {
        boolean hasConfigSaved = false;
        try {
            String deviceInfo = BindConfigInSD.getDeviceInfo(BindConfigInSD
                    .getConfigInfo());
            hasConfigSaved = deviceInfo != null
                    && deviceInfo.trim().length() != 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SDNotMntException e) {
            e.printStackTrace();
        }
        return hasConfigSaved;
    }

    /**
     * 获取配置内容开头的密钥段（md5后的imei）
     *
     * @throws NullPointerException 内容为空或长度不足时
     */
    public static String getDeviceInfo(String text) throws NullPointerException {
        if (text == null || text.trim().length() == 0)
            throw new NullPointerException();
        int deviceInfoMd5Len = MD5.encode(DEVICE_INFO).length();
        try {
            return text.substring(0, deviceInfoMd5Len);
        } catch (Exception e) {
            throw new NullPointerException();
        }
    }

    /**
     * 获取配置文件存储中的设备号
     *
     * @throws NullPointerException 内容为空或无法解析时
     */
    public static String getDeviceID(String text) throws NullPointerException {
        if (text == null || text.trim().length() == 0){
            throw new NullPointerException();
        }
        int deviceInfoMd5Len = MD5.encode(DEVICE_INFO).length();
        try {
            String afterDeviceInfo = text.substring(deviceInfoMd5Len);
            String deviceId = null;
            if (afterDeviceInfo.startsWith("?")) {
                // 设备id不用解密
                deviceId = afterDeviceInfo.substring(1,
                        afterDeviceInfo.length() - deviceInfoMd5Len);
            } else {
                String versionInfo = getDeviceInfo(text);
                deviceId = afterDeviceInfo.substring(0,
                        afterDeviceInfo.length() - deviceInfoMd5Len);
                deviceId = MessyUtil.decrypt(versionInfo, deviceId);
            }
            return deviceId;
        } catch (Exception e) {
            CAMLog.e("respone", e.toString());
            throw new NullPointerException();
        }
    }

    /**
     * 删除文件或者文件夹
     *
     * @param file File 文件或者文件目录
     * @return boolean 文件或者文件夹是否被删除，true：成功，false：失败
     */
    private static boolean deleteFoder(File file) {
        boolean isDeleted = true;

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        deleteFoder(files[i]);
                    }
                }
            }
            boolean result = file.delete();
            if (!result) {
                isDeleted = false;
            }
        }
        return isDeleted;
    }

    /**
     * Does nothing when storage is not mounted. Any Throwable raised while resolving or deleting
     * the file is printed and swallowed.
     */
    public static void clearBindConfigInSD() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                if(Build.VERSION.SDK_INT >= 30){
                    String folder = Tools.getFileRoot(null);
                    configSaveFile = new File(folder, CONFIG_FILE_NAME);
                }else{
                    // 获得存储配置信息的路径
                    configSaveDir = new File(
                            Environment.getExternalStorageDirectory(), savePath);
                    // 设备绑定配置信息文件
                    configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
                }
                deleteFoder(configSaveFile);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
