/*
 * Reports the outcome of a repeal request to the handler passed in. A reply passing Helper.check
 * sends what 5 with no payload; any other reply sends what 6 with the reply's retcode, or 0 when
 * it is absent.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class RepealAlterPhoneTask extends BaseAsyncTask {
private Handler repealAlterphoneForm;
/**
 * These codes are private, so the receiving handler must match the numbers 5 and 6 on its own.
 */
private static final int REPEAL_SUCCESS = 5;
private static final int REPEAL_ERROR = 6;
	public RepealAlterPhoneTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.repealAlterphoneForm = handler;
	}
	
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (isCancelled())
            return;
        if (Helper.check(result))
        {
        	Message msg = new Message();
            msg.what = REPEAL_SUCCESS;
            repealAlterphoneForm.sendMessage(msg);
        } else {
        	// Boxed so it can travel as msg.obj.
        	Integer retcode = result.optInt("retcode");
        	Message msg = new Message();
            msg.what = REPEAL_ERROR;
            msg.obj = retcode;
            repealAlterphoneForm.sendMessage(msg);
        }
    }
}
