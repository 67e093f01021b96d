/*
 * Runs database writes for mission members, files and pictures off the main thread through the
 * application's tenant-scoped helpers, then notifies a Handler. Each list is written only when
 * non-null, through updateMems, replaceFiles and replaceMiPic in that order. A cancelled task
 * sends message 101; otherwise the handler gets a message whose obj is the result 0 and whose what
 * keeps its default.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.bean.MissionMember;
import com.cyvonia.cam.android.mission.db.MissionFileDbHelper;
import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;
import com.cyvonia.cam.android.mission.db.MissionPicDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * Writes the members, files and pictures given in the background; the id lists are held but not
 * used.
 */
public class MissionUpdateMFPAsyncTask extends
	android.os.AsyncTask<Integer, Integer, Integer>
{
	private MissionMemberDbHelper mDbHelper = null;
	private MissionFileDbHelper fDbHelper = null;
	private MissionPicDbHelper pDbHelper = null;
	private ArrayList<MissionMember> mlist = null;
	private ArrayList<String> picMiIdList = null;
	private ArrayList<String> fileMiIdList = null;
	private ArrayList<FileBean> flist = null;
	private ArrayList<PicInfo> plist = null;
	private Handler mHandler = null;

	public MissionUpdateMFPAsyncTask(Handler handler,
		ArrayList<MissionMember> mlist, ArrayList<FileBean> flist,
		ArrayList<PicInfo> plist, ArrayList<String> picMiIdList,
		ArrayList<String> fileMiIdList)
	{
		// Helpers are bound to the tenant current at construction time.
		mDbHelper = CAMApp.getInstance().getMissionMemberDbHelper(
			CAMApp.getInstance().getTenant());
		fDbHelper = CAMApp.getInstance().getMissionFileDbHelper(
			CAMApp.getInstance().getTenant());
		pDbHelper = CAMApp.getInstance().getMissionPicDbHelper(
			CAMApp.getInstance().getTenant());
		this.mlist = mlist;
		this.flist = flist;
		this.plist = plist;
		this.picMiIdList = picMiIdList;
		this.fileMiIdList = fileMiIdList;
		mHandler = handler;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		if (mlist != null)
			mDbHelper.updateMems(mlist);
		if (flist != null)
			fDbHelper.replaceFiles(flist);
		if (plist != null)
			pDbHelper.replaceMiPic(plist);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// Without a handler, neither the cancel nor the completion message is sent.
		if (mHandler == null)
			return;
		if (isCancelled())
		{
			mHandler.sendEmptyMessage(101);
			return;
		}
		// what stays at its default of 0, which sets this completion apart from the 101 cancel
		// code.
		Message msg = new Message();
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
