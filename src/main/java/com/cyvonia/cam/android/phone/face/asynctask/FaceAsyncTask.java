/*
 * Hands a network task's JSON result to a Handler as the message object. If the task was
 * cancelled, it sends a fixed empty message code instead.
 */
package com.cyvonia.cam.android.phone.face.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 执行网络任务类
 * */
public class FaceAsyncTask extends BaseAsyncTask {
  private Handler mHandler = null;

  public FaceAsyncTask(Context context, Handler messageHandler,
      HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
    super(context, messageHandler, asyncTasks);
    mHandler = messageHandler;
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    super.onPostExecute(result);

    // A cancelled task posts only an empty message with what set to 9702 and no result, so the
    // handler has to check what before reading obj.
    if (isCancelled()) {
      // 任务被取消
      mHandler.sendEmptyMessage(9702);
      return;
    }
    Message msg = new Message();
    msg.obj = result;
    mHandler.sendMessage(msg);
  }
}
