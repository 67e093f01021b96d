/*
 * Replaces one mission's mate and cc member lists in the background through a supplied member
 * helper, then notifies a Handler: 101 when cancelled, otherwise a message with obj 0.
 */
package com.cyvonia.cam.android.mission.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.mission.db.MissionMemberDbHelper;

import java.util.ArrayList;

public class MissionUpdateMemAsyncTask extends
	AsyncTask<Integer, Integer, Integer>
{
	private MissionMemberDbHelper memDbHelper = null;
	private String missId;
	private ArrayList<String> mate;
	private ArrayList<String> cc;
	private Handler mHandler = null;

	public MissionUpdateMemAsyncTask(Handler handler,
		MissionMemberDbHelper dbHelper, String missId,
		ArrayList<String> mate, ArrayList<String> cc)
	{
		memDbHelper = dbHelper;
		this.missId = missId;
		this.mate = mate;
		this.cc = cc;
		mHandler = handler;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		// With a null helper nothing is written, but the completion message is still sent.
		if (memDbHelper != null)
		{
			memDbHelper.updateMems(missId, mate, cc);
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		if (isCancelled())
		{
			mHandler.sendEmptyMessage(101);
			return;
		}
		Message msg = new Message();
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
