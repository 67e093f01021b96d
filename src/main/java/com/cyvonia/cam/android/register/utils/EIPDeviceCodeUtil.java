/*
 * Resolves the device's binding code and keeps the preferences copy and the external-storage file
 * in step. When preferences hold a code, it is written to storage again and returned. Otherwise
 * the storage file is parsed with EIPDeviceInSD, and its code is taken only when the file's
 * device-info prefix matches the running phone. An empty string means no usable code exists.
 */
package com.cyvonia.cam.android.register.utils;

import android.content.Context;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.exception.SDNotMntException;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class EIPDeviceCodeUtil {

    /**
     * 获取绑定码：先从sp中读取，不存在时再从sd卡配置中读取并校验本机设备信息
     */
    public static String getDeviceCode(Context context) {
        DeviceInfoHelper deviceHelper = new DeviceInfoHelper(context);
        String savedCode = deviceHelper.get("");
        // 先拿sp中存在的由计算得到的码（自己计算或从服务器计算返回），如果不存在，再从sd卡中获取
        if (StringUtil.isEmpty(savedCode)) {
            String configInfo = null;
            String deviceinfo = null;
            String deviceid = null;
            // Any of the caught read failures leaves the remaining values null, and the check
            // below turns that into "".
            try {
                configInfo = EIPDeviceInSD.getConfigInfo();
                deviceinfo = EIPDeviceInSD.getDeviceInfo(configInfo);
                deviceid = EIPDeviceInSD.getDeviceID(configInfo);
            } catch (FileNotFoundException e) {
                CAMLog.e("respone", e.toString());
                e.printStackTrace();
            } catch (IOException e) {
                CAMLog.e("respone", e.toString());
                e.printStackTrace();
            } catch (SDNotMntException e) {
                CAMLog.e("respone", e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                CAMLog.e("respone", e.toString());
                e.printStackTrace();
            }
            // The "null" comparisons catch values saved as the text "null"; the last condition
            // rejects a file whose prefix differs from getPhoneDeviceInfo(), such as one written
            // on another phone.
            if (null == configInfo
                    || null == deviceinfo
                    || null == deviceid
                    || configInfo.trim().length() == 0
                    || deviceinfo.trim().length() == 0
                    || deviceid.trim().length() == 0
                    || deviceinfo.equals("null")
                    || deviceid.equals("null")
                    || (!CAMApp.getInstance().getPhoneDeviceInfo()
                            .equals(deviceinfo))) {
                return "";// 无配置码，或者本机deviceinfo跟码流程中配置的deviceinfo不一致，则需重新生成绑定码
            } else {
                // Once the code is cached in preferences, later calls take the else-branch and
                // skip parsing the file.
                deviceHelper.save(deviceid);// 只保存码
                return deviceid;
            }

        } else {
            // 码不为空时写入sd卡
            try {
                // Storage write failures are only printed; the saved code is returned either way.
                EIPDeviceInSD.saveBindConfigInSD(savedCode, context);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SDNotMntException e) {
                e.printStackTrace();
            }
        	return savedCode;
        }
    }
}
