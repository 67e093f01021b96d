/*
 * Loads the shared-file list for one folder from the tenant's ShareDocDbHelper on a background
 * thread and passes it to the handler wrapped in an ArrayListBean. The result arrives as obj of a
 * message whose what is left at 0. Cancellation sends empty message 101 instead. The handler must
 * not be null, because neither path checks it.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;

import java.util.ArrayList;

public class ShareSelectAllFilesAsyncTask extends android.os.AsyncTask<Integer, Integer, ArrayList<FileBean>>
{

    private Handler mHandler;
    private ShareDocDbHelper dbHelper = null;
    private String id = null;
    private String folderId = null;
    private int type;
    public ShareSelectAllFilesAsyncTask(Handler mHandler,int type,String id,String folderId)
    {
        this.mHandler = mHandler;
        // The helper is chosen for the tenant that is current when the task is constructed. A
        // later tenant switch does not change which database this task reads.
        this.dbHelper = CAMApp.getInstance()
            .getShareDocDbHelper(CAMApp.getInstance().getTenant());
        this.id = id;
        this.type = type;
        this.folderId = folderId;
    }

    @Override
    protected ArrayList<FileBean> doInBackground(Integer... params)
    {
        // Runs on the AsyncTask worker thread. The query is keyed by folderId together with id and
        // type.
        return dbHelper.getFilesByFolderId(folderId,id,type);
    }

    @Override
    protected void onPostExecute(ArrayList<FileBean> result)
    {
        super.onPostExecute(result);
        if (isCancelled())        {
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
