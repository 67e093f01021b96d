/*
 * Replaces the cached shared-file rows of one folder. On a background thread it deletes the rows
 * for folderId, id and type, then inserts the given list under the same id and type. It reports
 * nothing and always returns 0.
 */
package com.cyvonia.cam.android.phone.asynctask;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;

import java.util.ArrayList;

public class ShareUpdateFilesAsyncTask extends android.os.AsyncTask<Integer, Integer, Integer> {

    private ShareDocDbHelper dbHelper = null;
    private String folderId = null;
    private ArrayList<FileBean> list = null;
    private String id;
    private int type;
    public ShareUpdateFilesAsyncTask(String folderId, ArrayList<FileBean> list, int type ,String id) {
        this.dbHelper = CAMApp.getInstance()
                .getShareDocDbHelper(CAMApp.getInstance().getTenant());
        this.folderId = folderId;
        this.list = list;
        this.type = type;
        this.id = id;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // The delete runs first, so the folder's old rows do not remain alongside the newly
        // inserted list.
        dbHelper.deleteFilesByFolderId(folderId,id,type);
        dbHelper.insertFiles(list,id,type);
        return 0;
    }
}
