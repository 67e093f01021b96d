/*
 * Downloads the files passed in the "waitDownloadFile" intent extra and reports progress by
 * broadcast. Each start adds the list size to a pending count and starts one DownFile for every
 * bean with a non-empty URL. Each DownFile is registered with the app-wide download runnable
 * control under the bean's runnable id. Listener callbacks update the bean's status and progress
 * and broadcast it on "file_progress_intent_filter". On success or failure the task is removed
 * from the control and the status is saved by URL through ExternalFileDbHelper. The pending count
 * then drops, and the service stops itself when it reaches zero.
 */
package com.cyvonia.cam.android.needdealt.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvonia.cam.android.needdealt.db.ExternalFileDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.InterruptedIOException;
import java.util.ArrayList;

/**
 * @ClassName ExternalFileDownloadService
 * @Description 需办外链待办文件下载
 */
public class ExternalFileDownloadService extends Service {
    /**
     * Tenant-specific helper, fetched again on every start command; writes are skipped while it is
     * null.
     */
    private ExternalFileDbHelper dbHelpter = null;
    /**
     * One intent reused for every broadcast; each send overwrites the previous file bean extra.
     */
    private Intent downloadProgressIntent;
    /**
     * Grows by the full list size on each start and shrinks by one per finished download in
     * isCanStopService.
     */
    private int count = 0; // 未完成的下载数
    /**
     * downType from the most recent start command, -1 when absent, handed to every DownFile
     * created afterwards.
     */
    private int function = -1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dbHelpter = CAMApp.getInstance().getExternalDbHelper(
                CAMApp.getInstance().getTenant());

        downloadProgressIntent = new Intent(
                "file_progress_intent_filter");

        // A missing extra gives null, in which case nothing starts and count stays unchanged.
        ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) intent
                .getSerializableExtra("waitDownloadFile");
        function = intent.getIntExtra("downType", -1);
        if (fileBeans != null) {
            count += fileBeans.size();
            for (int i = 0; i < fileBeans.size(); i++) {
                FileBean bean = fileBeans.get(i);
                if (!StringUtil.isEmpty(bean.getUrl())) {
                    fileDownloadStart(bean, bean.getUrl(),
                            new ArrayList<Heads>(), bean.getName());
                }
            }
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its list is downloaded again.
        return START_REDELIVER_INTENT;
    }

    /**
     * @Description 文件下载
     * @param fileBean
     *            下载的文件的bean
     * @param httpUrl
     *            文件路径
     * @param heads
     *            文件下载所需头信息
     * @param fileName
     *            文件名称
     */
    private void fileDownloadStart(final FileBean fileBean, String httpUrl,
            ArrayList<Heads> heads, String fileName) {
        Toolkit.createDownRecorderFile(this);

        DownFile df = new DownFile(httpUrl, fileName, function, heads,
                new FileListener() {
                    // Kept between callbacks, so onSuccess stores the last percentage computed in
                    // onProgress, which can be below 100.
                    int progress = 0;
                    long startSec = System.currentTimeMillis();

                    @Override
                    public void onSuccess(String url, byte[] data) {

                        // Status 4 is written on completion and then saved to the database under
                        // the file URL.
                        fileBean.setStatus(4);
                        fileBean.setProgress(progress);

                        sendFileDownloadProgressBroad(fileBean);

                        // The finished task is removed from the shared control so its runnable id
                        // no longer refers to a live download.
                        CAMApp.getInstance()
                                .getDownFileRunnableControlInst()
                                .removeTask(fileBean.getRunnableId());

                        if (null != dbHelpter
                                && !TextUtils.isEmpty(fileBean.getUrl())) {
                            dbHelpter.updateFileStatus(fileBean.getUrl(),
                                    fileBean.getStatus());
                        }

                        isCanStopService();
                    }

                    @Override
                    public void onProgress(long byteCount, long totalSize) {
                        // Reports at most once per second; for example, 250000 of 1000000 bytes
                        // gives progress 25.
                        if (System.currentTimeMillis() - startSec > 1000) {
                            CAMLog.v("respone", "byteCount" + byteCount
                                    + " totalSize=" + totalSize);

                            progress = (int) (100 * byteCount / totalSize);

                            fileBean.setStatus(12);
                            fileBean.setProgress(progress);

                            sendFileDownloadProgressBroad(fileBean);

                            startSec = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String arg1) {
                        // Failure sets status 9. An InterruptedIOException, logged as a deliberate
                        // cancel, replaces it with 8 before the broadcast and the database write.
                        fileBean.setStatus(9);
                        if (null != e) {
                            if (e instanceof InterruptedIOException) {
                                CAMLog.v("respone", "主动取消");
                                fileBean.setStatus(8);
                            }
                        }

                        sendFileDownloadProgressBroad(fileBean);

                        CAMApp.getInstance()
                                .getDownFileRunnableControlInst()
                                .removeTask(fileBean.getRunnableId());

                        if (null != dbHelpter
                                && !TextUtils.isEmpty(fileBean.getUrl())) {
                            dbHelpter.updateFileStatus(fileBean.getUrl(),
                                    fileBean.getStatus());
                        }

                        isCanStopService();
                    }
                });

        // The thread id must match the bean's runnable id because start and removeTask both look
        // the task up by that id.
        df.setThreadID(fileBean.getRunnableId());

        CAMApp.getInstance().getDownFileRunnableControlInst().addTask(df);
        CAMApp.getInstance().getDownFileRunnableControlInst()
                .start(fileBean.getRunnableId());
    }

    private void isCanStopService() {
        // The guard keeps count from going negative if more callbacks arrive than were counted.
        if (count > 0) {
            count--;
        }

        if (count == 0) {
            // Stops the whole service once every counted download has reported success or failure.
            stopSelf();
        }
    }

    /**
     * 发送文件下载进度广播
     */
    private void sendFileDownloadProgressBroad(FileBean fb) {
        downloadProgressIntent.putExtra("extra_file_bean", fb);
        // Every broadcast from this service carries direction 1, so receivers can tell these
        // messages apart from others on the same action.
        downloadProgressIntent.putExtra("broadcast_direction",
                1);
        sendBroadcast(downloadProgressIntent);
    }
}
