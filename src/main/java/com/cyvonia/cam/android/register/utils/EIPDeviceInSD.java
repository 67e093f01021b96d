/*
 * Keeps the binding code in a fixed file on external storage and parses it back. The file holds
 * one string: a digest of the IMEI (or "noimei"), then the code encrypted with that digest, or "?"
 * plus the plain code if encryption fails, then a digest of everything before it. getDeviceInfo
 * and getDeviceID slice that string by the digest length and throw NullPointerException on any bad
 * input. All methods share the static directory and file fields, and each one sets them again
 * before use.
 */
package com.cyvonia.cam.android.register.utils;

import android.content.Context;
import android.os.Environment;

import com.cyvonia.cam.android.phone.exception.SDNotMntException;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.AndroidDeviceInfo;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.MessyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.util.EncodingUtils;

public class EIPDeviceInSD {
    private static final String CONFIG_FILE_NAME = "eip_fire_after_read.cam";
    private static final String savePath = "/cam_fire/property/";
    /**
     * These are reassigned by every method that touches the file, so their values hold only right
     * after such an assignment.
     */
    private static File configSaveDir = null;
    private static File configSaveFile = null;

    public static final String DEVICE_INFO = "deviceinfo";

    /**
     * 在sd卡中创建配置文件，保留设置信息，key为deviceinfo保存的机子信息
     */
    public static void saveBindConfigInSD(String codes, Context context)
            throws IOException, FileNotFoundException, SDNotMntException {
        // 判断sd卡是否已经挂载
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            throw new SDNotMntException();
        }
        // 判断当前是否存在配置文件
        configSaveDir = new File(Environment.getExternalStorageDirectory(),
                savePath);
        configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
        if (!configSaveDir.exists()) {// 当前文件路径不存在就创建
            configSaveDir.mkdirs();
        }
        if (!configSaveFile.exists()) {// 当前存储的配置文件不存在也创建
            configSaveFile.createNewFile();
        }
        // FileOutputStream truncates, so each save replaces the whole file.
        FileOutputStream out = new FileOutputStream(configSaveFile);
        // The bytes use the platform default charset, the same charset getConfigInfo decodes with.
        byte[] bytes = buildConfigString(codes, context).getBytes(
                Charset.defaultCharset().displayName());
        out.write(bytes);
        out.close();
    }

    private static String buildConfigString(String code, Context context) {
        StringBuffer buf = new StringBuffer();
        String tk = null;
        AndroidDeviceInfo aroundDevice = AndroidDeviceInfo
                .getAndroidDeviceInfo(context);
        // The IMEI is used only when it is non-null and the device name is non-blank; otherwise
        // the fixed key "noimei" is used.
        if (aroundDevice.getImei() != null
                && aroundDevice.getDeviceName().trim().length() != 0) {
            tk = aroundDevice.getImei();
            CAMLog.v("respone store 2 sd", "imei:" + aroundDevice.getImei());
        } else {
            tk = "noimei";
            CAMLog.v("respone store 2 sd", "imei:noimei");
        }
        buf.append(MD5.encode(tk));

        try {
            // The digest of tk is both the stored prefix and the encryption key, so getDeviceID
            // can decrypt with the prefix alone.
            buf.append(MessyUtil.encrypt(MD5.encode(tk), code));
        } catch (Exception e) {
            // The "?" marker tells getDeviceID that the code follows unencrypted.
            buf.append("?" + code);
            e.printStackTrace();
        }
        // The trailing digest covers the prefix and body; the readers drop it by length and don't
        // check it.
        String s = MD5.encode(buf.toString());
        return buf.toString() + s;
    }

    /**
     * 获取在sd卡中保存的信息
     * 
     * @return
     * @throws SDNotMntException
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static String getConfigInfo() throws FileNotFoundException,
            IOException, SDNotMntException {
        // 判断sd卡是否已经挂载
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            throw new SDNotMntException();
        }
        configSaveDir = new File(Environment.getExternalStorageDirectory(),
                savePath);
        configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
        // FileNotFoundException is thrown here when no file has been saved.
        FileInputStream fin = new FileInputStream(configSaveFile);
        // The buffer is sized from available() and filled with a single read.
        int length = fin.available();
        byte[] buffer = new byte[length];
        fin.read(buffer);
        String res = EncodingUtils.getString(buffer,
                Charset.defaultCharset().displayName());
        fin.close();
        return res;

    }

    /**
     * 是否在sd卡中保存了关于绑定配置信息的文件
     */
    public static boolean hasSaveConfig() {
        // Any read failure counts as no saved config; the result is true only for a non-empty
        // file.
        String str = "";
        boolean isEmpty = false;
        try {
            str = getConfigInfo();
            isEmpty = StringUtil.isEmpty(str);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SDNotMntException e) {
            e.printStackTrace();
            return false;
        }
        return !isEmpty;
    }

    public static String getDeviceInfo(String code) throws NullPointerException {
        if (code == null || code.trim().length() == 0) {
            throw new NullPointerException();
        }
        String str = "";
        // Only this digest's length is used, as the width of both the leading prefix and the
        // trailing digest.
        int md5Length = MD5.encode("deviceinfo").length();
        try {
            // Input shorter than the digest makes substring throw, which is reported as
            // NullPointerException.
            str = code.substring(0, md5Length);
        } catch (Exception e) {
            throw new NullPointerException();
        }
        return str;
    }

    public static String getDeviceID(String code) throws NullPointerException {
        if (code == null || code.trim().length() == 0) {
            throw new NullPointerException();
        }
        int md5Length = MD5.encode("deviceinfo").length();
        try {
            // With 32-character digests, the input "A…A?1234B…B" gives id "?1234B…B", and the
            // plain branch returns "1234".
            String id = code.substring(md5Length);
            if (id.startsWith("?")) {
                return id.substring(1, id.length() - md5Length);
            } else {
                // The encrypted body is id with the trailing digest removed, and it is decrypted
                // with the prefix as the key.
                String key = getDeviceInfo(code);
                return MessyUtil.decrypt(key, id.substring(0,
                        id.length() - md5Length));

            }
        } catch (Exception e) {
            // Every failure, decryption included, is rethrown as NullPointerException, so callers
            // need to catch only that type.
            CAMLog.e("respone", e.toString());
            throw new NullPointerException();
        }

    }

    /**
     * 删除文件夹
     */
    private static boolean deleteFoder(File file) {
        // Directories are emptied recursively before they are deleted; a missing file returns
        // true, and a failed final delete returns false.
        if (file.exists()) {
            if (file.isFile()) {
                // 如果file为文件则直接删除
                file.delete();
            } else {
                if (file.isDirectory()) {
                    // 先删除子文件
                    File[] subFiles = file.listFiles();
                    if (subFiles != null) {
                        for (int i = 0; i < subFiles.length; i++) {
                            deleteFoder(subFiles[i]);
                        }
                    }
                }
            }
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 清除sd卡中存储的配置文件，用于注销
     */
    public static void clearBindConfigInSD() {
        // 判断sd卡是否已经挂载
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
        } else {
            try {
                configSaveDir = new File(
                        Environment.getExternalStorageDirectory(), savePath);
                configSaveFile = new File(configSaveDir.getPath(),
                        CONFIG_FILE_NAME);
                deleteFoder(configSaveFile);
            } catch (Throwable e) {
            }
        }
    }

}
