/*
 * Returns a persistent device identifier kept in two stores: the app config behind
 * PropertiesConfig and a properties file on disk. getUniqueId asks getCacheUniqueId, which reads
 * the config first, falls back to the file, and copies whichever value it finds into the store
 * that lacks it. Only when both stores are empty does createId make a new value, which is then
 * written to the file and then to the config. The static path is shared by the file reader and
 * writer, and on SDK 30 and above each of them resets it before use.
 */
package com.cyvonia.cam.android.utils.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Relative to the external storage root; used both to build the initial path and to create the
     * directory on older SDKs.
     */
    public static final String dir = "/jqdevice/uuid/";
    /**
     * Mutable: saveIdByLocFile and getByLocalFile overwrite it on SDK 30 and above, so its value
     * depends on which of them has run.
     */
    public static String path = Environment.getExternalStorageDirectory()
        .toString() + dir + "device_uuid.properties";
    /**
     * The same key is used in both the config store and the file.
     */
    public static final String DEVICE_UUID = "deviceuuid";

    /**
     * A value found in either store is returned unchanged, because the cache lookup has already
     * synced it to the other store; only a double miss creates and saves a new id.
     */
    public static String getUniqueId(Context context) {
        String uuid = getCacheUniqueId(context);
        if (StringUtil.isEmpty(uuid)) {
            uuid = createId();
            saveIdByLocFile(uuid);
            savePropertiesConfig(context, uuid);
        }
        return uuid;
    }

    private static String createId() {
        // The output pattern comes from DateFormatUtil; only its hyphens are removed here.
        String afterFormatter = DateFormatUtil.FILENAME_FULL_FORMATE.format(new Date())
            .replace("-", "");
        // UUID.toString keeps its own hyphens, so the id is the 36-character UUID text followed
        // directly by the de-hyphenated timestamp.
        String date = UUID.randomUUID() + afterFormatter;
        return date;
    }

    private static void saveIdByLocFile(String uuid) {
        // SDK 30 及以上写入应用的文件根目录
        if (Build.VERSION.SDK_INT >= 30) {
            path = Tools.getFileRoot(null) + "/device_uuid.properties";
        } else {
            // 低版本写入外部存储下的 /jqdevice/uuid/ 目录
            File file1 = new File(Environment.getExternalStorageDirectory(), dir);
            // The result of mkdirs is ignored; a failure only shows up later, when the file cannot
            // be created or written.
            if (!file1.exists()) {
                file1.mkdirs();
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            try {
                // A failure is only printed, and the write below is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Properties pro = new Properties();
            pro.setProperty(DEVICE_UUID, uuid);
            FileOutputStream fos;
            // Opened with append false, so the file ends up holding only this one key.
            fos = new FileOutputStream(file, false);
            pro.store(fos, "");
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void savePropertiesConfig(Context context, String uuid) {
        new PropertiesConfig().saveProperty(context, DEVICE_UUID, uuid);
    }

    /**
     * When both stores hold a value, the config wins, and a different value in the file is left as
     * it is.
     */
    private static String getCacheUniqueId(Context context) {
        PropertiesConfig propertiesConfig = new PropertiesConfig();
        Properties properties = propertiesConfig.loadConfig(context.getApplicationContext());
        String uuid = properties.getProperty(DEVICE_UUID);
        if (StringUtil.isEmpty(uuid)) {
            // Config empty: a non-empty value read from the file is copied back into the config.
            uuid = getByLocalFile(context);
            if (!StringUtil.isEmpty(uuid)) {
                savePropertiesConfig(context, uuid);
            }
        } else {
            // Config present: the file is rewritten only when reading it yields null or an empty
            // string.
            String deviceuuid = getByLocalFile(context);
            if (StringUtil.isEmpty(deviceuuid)) {
                saveIdByLocFile(uuid);
            }
        }
        return uuid;
    }

    /**
     * Returns null when storage is not mounted, the file is missing or reading fails, and an empty
     * string when the file lacks the key.
     */
    private static String getByLocalFile(Context context) {
        String uuid = null;
        // SDK 30 及以上从应用的文件根目录读取
        if (Build.VERSION.SDK_INT >= 30) {
            path = Tools.getFileRoot(null) + "/device_uuid.properties";
        }
        File file = new File(path);
        // The mounted check applies on every SDK level, including when path points into the app's
        // own file root.
        if ((Environment.getExternalStorageState())
            .equals(Environment.MEDIA_MOUNTED) && file.exists()) {
            Properties pro = new Properties();
            try {
                FileInputStream fis = new FileInputStream(file);
                pro.load(fis);
                uuid = pro.getProperty(DEVICE_UUID, "");
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uuid;
    }
}
