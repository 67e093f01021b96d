/*
 * After a feedback submission, zips the local check-log directory and hands the zip to
 * UploadCrashLogService. onPostExecute acts only when three things hold: the reply passes
 * Helper.check, it carries a non-empty feedbackid, and the constructor was told a crash log
 * exists. The listing and zipping run on a new thread. A UI-thread callback then builds the
 * service intent with the staff, tenant, feedback id, zip path and date.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DirTraversal;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.ZipUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DoUploadCheckLogTask extends BaseAsyncTask {
    /**
     * On Android 11 (R) and later the log root comes from Tools.getFileRoot. Earlier versions use
     * a fixed checklog folder under external storage.
     */
    private final String path = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            ? com.cyvonia.cam.android.newlog.utils.Tools.getFileRoot(null)
            : (android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/cyvonia/checklog/");
    /**
     * The constructor argument replaces this value, and it is forwarded unchanged as the
     * currentdate extra.
     */
    private String currentDate = "0";
    public final static String SUFFIX_ZIP = ".zip";
    private boolean isHasCrashLog;

    public DoUploadCheckLogTask(Context ctx, Handler hdl,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> pool,
            boolean isHasCrashLog, String currentDate) {
        super(ctx, hdl, pool);
        this.isHasCrashLog = isHasCrashLog;
        this.currentDate = currentDate;
    }

    @Override
    protected void onPostExecute(JSONObject respone) {
        super.onPostExecute(respone);
        if (isCancelled()) {
            return;
        }

        if (Helper.check(respone)) {
            int retcode = -1;
            try {
                retcode = respone.optInt("retcode", -1);
                CAMLog.v("respone UserFeedback", respone.toString());
                final String serverPath = respone.optString("feedbackid");

                // Both conditions must hold: with an empty feedbackid or no crash log, nothing is
                // zipped or uploaded.
                if (!StringUtil.isEmpty(serverPath) && isHasCrashLog) {
                    // The name is computed once here, so the worker thread and the UI callback
                    // refer to the same zip path.
                    final String zipName = getZipName();
                    final java.io.File zipFile = new java.io.File(
                            path + zipName + SUFFIX_ZIP);
                    // Listing and zipping are file I/O and run off the UI thread. The service is
                    // started back on the UI thread through mContext, which must be an Activity
                    // for the cast to succeed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            java.util.List<String> file;
                            try {
                                file = DirTraversal
                                        .listLinkedFiles(path);
                                ZipUtils.zipFiles(file, zipFile);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadCrashLogZip(
                                                path + zipName + SUFFIX_ZIP,
                                                serverPath, currentDate);
                                    }
                                });
                            } catch (java.io.IOException e) {
                                // If listing or zipping throws, the service is never started.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * The name comes from the server time, not the device clock, formatted with
     * FILENAME_FULL_FORMATE; the caller appends the directory and .zip.
     */
    private String getZipName() {
        String name = DateFormatUtil.FILENAME_FULL_FORMATE
                .format(CAMApp.getInstance().getServerTime());
        CAMLog.v("respone", name);
        return name;

    }

    /**
     * The file argument is the full path of the zip, not just its name, and feedbackid ties the
     * upload to the feedback record the server returned.
     */
    private void uploadCrashLogZip(String file, String feedbackid,
            String currentdate) {
        android.content.Intent intent = new android.content.Intent(mContext,
                com.cyvonia.cam.android.phone.service.UploadCrashLogService.class);
        intent.putExtra("staffid", CAMApp.selfId);
        intent.putExtra("tenantid", CAMApp.getInstance().getTenant());
        intent.putExtra("feedbackid", feedbackid);
        intent.putExtra("file", file);
        intent.putExtra("staffname", CAMApp.uname);
        intent.putExtra("currentdate", currentdate);
        mContext.startService(intent);
    }
}
