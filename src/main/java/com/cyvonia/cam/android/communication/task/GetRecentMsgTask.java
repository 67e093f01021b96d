package com.cyvonia.cam.android.communication.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 读取最近聊天列表(按时间倒序)及每个会话的未读数
 * what 0: obj为ArrayList<ChatMessage>
 */
public class GetRecentMsgTask extends AsyncTask<Integer, Integer, ArrayList<ChatMessage>> {

	private Handler handler;

	public GetRecentMsgTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<ChatMessage> doInBackground(Integer... params) {
		String tenant = CAMApp.getInstance().getTenant();
		ArrayList<ChatMessage> list = CAMApp.getInstance().getMsgRecentDbHelper(tenant).getRecentList(false);
		MsgRecordDbHelper recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(tenant);
		for (ChatMessage msg : list) {
			msg.setNoReadCount(recordDbHelper.getNewCount(msg.getUserId(), msg.getReceiveType()));
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<ChatMessage> result) {
		super.onPostExecute(result);
		if (handler != null) {
			Message msg = handler.obtainMessage(0);
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
