package com.cyvonia.cam.android.communication.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.db.MsgRecordDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计最近聊天中每个会话的未读数
 * obj为HashMap<String, Integer>(会话id -> 未读数)
 */
public class GetMsgIDTypeListTask extends AsyncTask<Integer, Integer, HashMap<String, Integer>> {

	private Handler handler;

	public GetMsgIDTypeListTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected HashMap<String, Integer> doInBackground(Integer... params) {
		String tenant = CAMApp.getInstance().getTenant();
		ArrayList<ChatMessage> list = CAMApp.getInstance().getMsgRecentDbHelper(tenant).getRecentList(false);
		MsgRecordDbHelper recordDbHelper = CAMApp.getInstance().getMsgRecordDbHelper(tenant);
		HashMap<String, Integer> countMap = new HashMap<String, Integer>();
		for (ChatMessage msg : list) {
			countMap.put(msg.getUserId(), recordDbHelper.getNewCount(msg.getUserId(), msg.getReceiveType()));
		}
		return countMap;
	}

	@Override
	protected void onPostExecute(HashMap<String, Integer> result) {
		super.onPostExecute(result);
		if (handler != null) {
			Message msg = handler.obtainMessage(0);
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
