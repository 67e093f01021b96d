/*
 * Runs a BaseAsyncTask HTTP JSON request and passes the JSON result, as the obj of a new Message,
 * to the Handler given at construction. A cancelled task sends nothing.
 */
package com.cyvonia.cam.android.communication.mates.bul;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class UpdateMyLocAsyncTask extends BaseAsyncTask {

  private ChatOperationRequest ope = null;
  private Handler updLocHander = null;

  public UpdateMyLocAsyncTask(Context context, Handler handler,
      HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
    super(context, handler, taskMap);
    updLocHander = handler;
  }

  @Override
  protected void onPostExecute(JSONObject result){
    super.onPostExecute(result);
    // The base class's post-execution step runs first; a cancelled task then stops, so the handler
    // gets no message.
    if(isCancelled()){
      return;
    }
    Message msg = new Message();
    msg.obj = result;
    updLocHander.sendMessage(msg);

  }
}
