/*
 * Writes the files waiting for upload into the recent-file database on a background thread. Only
 * then, in onPostExecute, does it start FileUploadService with the target folder id and the file
 * list, and show a toast. This order makes the database write finish before the service is
 * started. A cancelled task starts nothing.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.content.Intent;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class UploadFileDbReplaceAsyncTask extends android.os.AsyncTask<Integer,Integer,Integer> {
    private LatelyFileDbHelper dbHelper;
    private ArrayList<FileBean> waitUploadFiles; // 直接写入数据库的文件
    private Context mContext;
    private String tarFloderId = null;

    public UploadFileDbReplaceAsyncTask(ArrayList<FileBean> waitUploadFiles,Context mContext,LatelyFileDbHelper dbHelper,String tarFloderId) {
        this.waitUploadFiles = waitUploadFiles;
        this.dbHelper = dbHelper;
        this.mContext = mContext;
        this.tarFloderId = tarFloderId;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // A null helper skips the write, but onPostExecute still starts the upload service.
        if(dbHelper != null){
            dbHelper.replaceFile(waitUploadFiles);
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);
        if (isCancelled()) { // 请求进行过程中被取消，会走到这
            return;
        }
            //在数据库中插入所有的待上传文件之后在问开启service上传；
            Intent intent2 = new Intent(mContext,
                    FileUploadService.class);

            // The extra key is "tarFolderId"; the receiving service must read exactly this
            // spelling.
            intent2.putExtra("tarFolderId",tarFloderId);
            // The ArrayList goes in as a Serializable extra. This works because FileBean is
            // Serializable, as its putSerializable use in SaveCloudByOssidTask shows.
            intent2.putExtra("extra_file_bean", waitUploadFiles);
            // 启动服务进行上传
            mContext.startService(intent2);

        T.showShort(CAMApp.getInstance(),
                "文件开始开始上传云盘，可在“最近文件”查看进度");
    }

}
