/*
 * Checks whether a service with a given class name appears among the running services that
 * ActivityManager reports. The constants are fully qualified service class names meant to be
 * passed as the second argument of isServiceRunning.
 */
package com.cyvonia.cam.android.phone.uploadphoto.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil
{
    static public final String UPLOAD_PHOTO_SERVICE_CLASSNAME = "com.cyvonia.cam.android.phone.service.UpLoadCheckOutPicService";
    static public final String UPLOAD_PROVE_SERVICE_CLASSNAME = "com.cyvonia.cam.android.phone.service.UpLoadLeaveProPicService";
    static public final String UPDATE_SERVICE_CLASSNAME = "com.cyvonia.cam.android.phone.service.UpdateService";
    static public final String UPLOG_PHOTO_SERVICE_CLASSNAME = "com.cyvonia.cam.android.phone.worklog.serviece.UploadImageServer";
    static public final String DOWN_LOGINPIC_SERVICE_CLASSNAME = "com.cyvonia.cam.android.communication.service.DownloadLoginPicService";
    static public final String DOWN_BASEINFO_SERVICE_CLASSNAME = "com.cyvonia.cam.android.communication.service.DownLoadBaseInfoService";
    static public final String UPDATE_APK_CLASSNAME = "com.cyvonia.cam.android.phone.update.UpdateApkService";
    static public final String UPLOAD_MEET_SERVICE_CLASSNAME = "com.cyvonia.cam.android.utils.transfer.service.UploadPicService";
    static public final String UPLOAD_VISITPIC_SERVICE_CLASSNAME = "com.cyvonia.cam.android.customervisit.service.UploadVisitImgService";
    static public final String UPLOAD_Apply_SERVICE_CLASSNAME = "com.cyvonia.cam.android.application.service.UploadApplyPicService";
    static public final String UPLOAD_FACE_SERVICE_CLASSNAME = "com.cyvonia.cam.android.phone.face.service.UploadFacePicService";
    static public final String UPLOAD_MISSION_SERVICE_CLASSNAME = "com.cyvonia.cam.android.mission.service.UploadMissionService";
    static public final String UPLOAD_MISSION_PIC_SERVICE_CLASSNAME = "com.cyvonia.cam.android.mission.service.MissionPicUploadService";
    
    static public boolean isServiceRunning(Context context, String servicePathStr)
    {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 60 running services, so a matching service beyond that count is not
        // seen. From Android 8.0 this call returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> listServiceRun = manager
                .getRunningServices(60);
        // An empty list means no service is reported, so no comparison is made.
        if (listServiceRun.size() <= 0)
        {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < listServiceRun.size(); i++)
        {
            // The match is on the exact class name string, so a different package or letter case
            // does not match; for example, UPDATE_SERVICE_CLASSNAME matches only that one class.
            if (listServiceRun
                    .get(i).service.getClassName()
                    .equals(servicePathStr))
            {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
