/*
 * Loads the cloud files of one folder from the tenant's recent-file database on a background
 * thread. The list is posted wrapped in an ArrayListBean as obj of a message whose what is left at
 * 0. Cancellation sends empty message 101 instead. The handler must not be null.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;

import java.util.ArrayList;

public class YunSelectAllFilesAsyncTask extends android.os.AsyncTask<Integer, Integer, ArrayList<FileBean>>
{

    private Handler mHandler;
    private LatelyFileDbHelper dbHelper = null;
    private String folderId = null;

    public YunSelectAllFilesAsyncTask(Handler mHandler,String id){
        this.mHandler = mHandler;
        // The constructor's id parameter is the folder id later passed to getYunFilesByFolder.
        this.folderId = id;
        // The helper is chosen for the tenant current at construction time.
        this.dbHelper = CAMApp.getInstance()
           .getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
    }
    @Override
    protected ArrayList<FileBean> doInBackground(Integer... integers)
    {
        return dbHelper.getYunFilesByFolder(folderId);
    }

    @Override
    protected void onPostExecute(ArrayList<FileBean> result)
    {
        super.onPostExecute(result);
        if (isCancelled()) {
            mHandler.sendEmptyMessage(101);
            return;
        }

        ArrayListBean bean = new ArrayListBean();
        bean.setList(result);
        Message msg = new Message();
        msg.obj = bean;
        mHandler.sendMessage(msg);
    }

}
