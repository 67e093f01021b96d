/*
 * Sorts a FileBean list on a background thread and then notifies the handler with what=0, or sends
 * empty message 101 if cancelled. FileUtil.sortCloudFile receives the caller's own list and its
 * return value is ignored, so the sorted order can only be seen through that same list.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.FileUtil;

import java.util.ArrayList;

public class SortFilebeanAsyncTask extends android.os.AsyncTask<Integer, Integer, Integer> {

    private Handler mHandler = null;
    private ArrayList<FileBean> list = null;

    public SortFilebeanAsyncTask(Handler mHandler, ArrayList<FileBean> list) {
        this.mHandler = mHandler;
        this.list = list;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(101);
            return;
        }
        Message msg = new Message();
        // doInBackground always returns 0, so a completed sort always arrives as what=0.
        msg.what = result;
        mHandler.sendMessage(msg);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        FileUtil.sortCloudFile(list);
        return 0;
    }
}
