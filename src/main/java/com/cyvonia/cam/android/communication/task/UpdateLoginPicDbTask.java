/*
 * Brings the stored splash image records in line with a server update, off the main thread.
 * doInBackground first replaces the changed entries, then deletes the listed ones, and finally
 * removes records that have expired by the server's current time. The expiry cleanup runs on every
 * execution, even when both lists are null or empty. onPostExecute forwards any code other than
 * SUCCESS to the handler as an empty message.
 */
package com.cyvonia.cam.android.communication.task;

import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.SplashImgBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 更新数据库中的启动图片信息
 */
public class UpdateLoginPicDbTask extends
        AsyncTask<Object, Integer, Integer> {
    private Handler handler;
    public final static String TAG = "respone updateloginpic4db task";
    public final static int PARAM_IS_NULL = 1;
    public final static int SUCCESS = 0;

    private ArrayList<SplashImgBean> chanedPics;
    private ArrayList<String> delPics;

    public UpdateLoginPicDbTask(Handler handler,
            ArrayList<SplashImgBean> chanedPics, ArrayList<String> delPics) {
        this.handler = handler;
        this.chanedPics = chanedPics;
        this.delPics = delPics;
    }

    @Override
    protected Integer doInBackground(Object... params) {

        // Null or empty lists are skipped, so the database helper is called only when there is
        // something to write or delete.
        if (chanedPics != null) {
            if (chanedPics.size() > 0) {
                // 更新数据库中记录
                CAMApp.getInstance().getSplashImgInfoDbHelper().replaceImgInfoList(chanedPics);
            }
        }

        if (delPics != null) {
            if (delPics.size() > 0) {
                // 删除数据库中记录
                CAMApp.getInstance().getSplashImgInfoDbHelper().delImgInfos(delPics);
            }
        }
        
        // 删除过期的启动图信息
        CAMApp.getInstance().getSplashImgInfoDbHelper().delOutTimeImg(CAMApp.getServerTime().getTime());
        return UpdateLoginPicDbTask.SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The returned code becomes the message's what value; the Integer is unboxed for the
        // comparison with SUCCESS.
        if (result != UpdateLoginPicDbTask.SUCCESS && handler != null)
            handler.sendEmptyMessage(result);

        super.onPostExecute(result);
    }

}
