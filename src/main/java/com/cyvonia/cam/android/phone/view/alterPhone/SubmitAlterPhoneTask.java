/*
 * Turns the reply to a phone-change submission into a message for the handler passed in. On
 * success it builds a map of the server's oldphone, the new number kept on the
 * ProfileEditingActivity, and the formatted applytime, then sends it with what 4. Otherwise it
 * sends JSON_PROTOCOL_ERROR with the server's message, or its explanation when message is empty.
 * The context must be a ProfileEditingActivity, since the constructor casts it.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SubmitAlterPhoneTask extends BaseAsyncTask {
	private Handler submitAlterphoneForm;
	private final int SUBMIT_SUCCES = 4;
	private ProfileEditingActivity mActivity;
	public SubmitAlterPhoneTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.submitAlterphoneForm = handler;
		mActivity = (ProfileEditingActivity)context;
	}
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (isCancelled())
            return;
        if (Helper.check(result)) {
        	Map<String, Object> mapResult = new HashMap<String, Object>();
			try {
				String oldphone = result.optString("oldphone", "");
				// getLong throws when applytime is missing or not a number; the catch then only
				// prints the trace, so the handler gets no message for that reply.
				long applytime = result.getLong("applytime");
				String tmpApplyTime = "";
			    String applytimeTmp;
			    if (applytime > 0) {
			    	long longApplyTime = applytime;
			    	Date dateApplyTime = new Date(longApplyTime);
			    	SimpleDateFormat sdf = new SimpleDateFormat(
			    			"yyyy-MM-dd HH:mm");
			    	applytimeTmp = sdf.format(dateApplyTime);
			    }else{
			    	applytimeTmp = "";
			    }
			    tmpApplyTime = applytimeTmp;
			    mapResult.put("oldphone", oldphone);
			    // The new number comes from the activity, where the submit listener stored it
			    // before sending, not from the reply.
			    mapResult.put("newphone", mActivity.getNewphone());
			    mapResult.put("applytime", tmpApplyTime);
			    Message msg = new Message();
			    msg.what = SUBMIT_SUCCES;
			    msg.obj = mapResult;
			    submitAlterphoneForm.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

        } else {
        	 String explanation = result.optString("explanation", "");
 			 String message = result.optString("message", "");
 			 if(message.equals("")){
 				 message = explanation;
 			 }
 			Message msg = new Message();
 			msg.what = JSON_PROTOCOL_ERROR;
 			msg.obj = message;
 			submitAlterphoneForm.sendMessage(msg);
        }
    }

}
