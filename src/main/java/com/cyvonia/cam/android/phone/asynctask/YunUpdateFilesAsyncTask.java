/*
 * Runs one database update off the main thread: the constructor stores a folder id and file list,
 * and doInBackground passes both to the current tenant's helper.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.os.AsyncTask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;

import java.util.ArrayList;

public class YunUpdateFilesAsyncTask extends AsyncTask<Integer, Integer, Integer>{
    private LatelyFileDbHelper dbHelper = null;
    private String folderId = null;
    private ArrayList<FileBean> list = null;
    public YunUpdateFilesAsyncTask(String folderId, ArrayList<FileBean> fList){
        // The helper is fetched for the tenant that is current when the task is constructed, not
        // when it later executes.
        dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
        this.folderId = folderId;
        this.list = fList;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        dbHelper.updateYunFiles(folderId, list);
        return 0;
    }
}
