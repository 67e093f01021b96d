/*
 * Turns the reply to an alter-phone status query into a message for the handler given to the
 * constructor. For a reply that passes Helper.check, it copies hasalterphone, oldphone, newphone,
 * result (stored as auditResult) and reason into a map, adds the formatted applytime, and sends
 * the map with what 0. For any other reply it sends JSON_PROTOCOL_ERROR with the server's message,
 * or its explanation when message is empty.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

public class QueryAlterPhoneTask extends BaseAsyncTask {
	private Handler getAlterphoneForm;

	public QueryAlterPhoneTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
		this.getAlterphoneForm = handler;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		if (Helper.check(result)) {
			Map<String, Object> mapResult = new HashMap<String, Object>();
			int hasalterphone;
			try {
				// Defaults for missing fields: hasalterphone 2, result 0, strings empty and
				// applytime 0.
				hasalterphone = result.optInt("hasalterphone", 2);//是否填写过变更信息
				String oldphone = result.optString("oldphone", "");//原始号码
				String newphone = result.optString("newphone", "");//新号码
				int auditResult = result.optInt("result", 0);//审核状态
				String reason = result.optString("reason", "");//驳回原因
				long applytime = result.optLong("applytime");//申请时间

				String tmpApplyTime = "";
				String applytimeTmp;
				mapResult.put("hasalterphone", hasalterphone);
				mapResult.put("oldphone", oldphone);
				mapResult.put("newphone", newphone);
				mapResult.put("auditResult", auditResult);		
				mapResult.put("reason", reason);			
				
				// applytime is read as epoch milliseconds and formatted in the device's default
				// time zone. A value of 0, or a missing field, gives an empty string rather than a
				// 1970 date.
				if (applytime > 0) {
					long longApplyTime = applytime;
					Date dateApplyTime = new Date(longApplyTime);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					applytimeTmp = sdf.format(dateApplyTime);
				} else {
					applytimeTmp = "";
				}
				tmpApplyTime = applytimeTmp;
				mapResult.put("applytime", tmpApplyTime);
				Message msg = new Message();
					msg.what = 0;
					msg.obj = mapResult;
					getAlterphoneForm.sendMessage(msg);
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
			getAlterphoneForm.sendMessage(msg);
		}
	}
}
