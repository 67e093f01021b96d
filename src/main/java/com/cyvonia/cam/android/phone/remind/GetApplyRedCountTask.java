/*
 * Fetches red-dot counters for one apply or approval category and forwards them to the handler as
 * a Bundle in a message with what 0. exe stores the type and sends it as the request's type field.
 * onPostExecute switches on that stored type to choose which reply counters to copy. Unknown
 * types, unsuccessful replies and a null handler send nothing.
 */
package com.cyvonia.cam.android.phone.remind;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetApplyRedCountTask extends BaseAsyncTask {
	/**
	 * Set in exe before the request starts, and read in onPostExecute to decode the reply.
	 */
	private int type;

	public GetApplyRedCountTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
		super(context, handler, taskMap);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled())
			return;
		CAMLog.i("patchClockTag", "GetApplyRedCountTask result="
				+ result.toString());
		if (Helper.isSuccess(result)) {
			// The Message and Bundle are built first but are sent only from a branch whose handler
			// is non-null.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			switch (type) {
			// Types 0-3, 7 and 10 carry agree, reject and cc, and each missing key becomes 0. E.g.
			// a reply {agree:2} gives agree 2, reject 0, cc 0.
			case 0:
			case 1:
			case 2:
			case 3:
			case 7:
			case 10:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_REJECT,
							result.optInt(AttdRemindConst.JK_REJECT, 0));
					bundle.putInt(AttdRemindConst.JK_CC,
							result.optInt(AttdRemindConst.JK_CC, 0));
					// Receivers read counts by the AttdRemindConst keys; a key not put for this
					// type reads as Bundle's default.
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Types 4 and 6 add the my counter to agree, reject and cc.
			case 4:
			case 6:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_REJECT,
							result.optInt(AttdRemindConst.JK_REJECT, 0));
					bundle.putInt(AttdRemindConst.JK_MY,
							result.optInt(AttdRemindConst.JK_MY, 0));
					bundle.putInt(AttdRemindConst.JK_CC,
							result.optInt(AttdRemindConst.JK_CC, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Type 5 carries abolish in place of my.
			case 5:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_REJECT,
							result.optInt(AttdRemindConst.JK_REJECT, 0));
					bundle.putInt(AttdRemindConst.JK_ABOLISH,
							result.optInt(AttdRemindConst.JK_ABOLISH, 0));
					bundle.putInt(AttdRemindConst.JK_CC,
							result.optInt(AttdRemindConst.JK_CC, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Types 8 and 9 send agree, reject and unaudit, with no cc.
			case 8:
			case 9:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_REJECT,
							result.optInt(AttdRemindConst.JK_REJECT, 0));
					bundle.putInt(AttdRemindConst.JK_UNAUDIT,
							result.optInt(AttdRemindConst.JK_UNAUDIT, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Type 11 sends unaudit along with agree, reject and cc.
			case 11:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_UNAUDIT,
							result.optInt(AttdRemindConst.JK_UNAUDIT, 0));
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_REJECT,
							result.optInt(AttdRemindConst.JK_REJECT, 0));
					bundle.putInt(AttdRemindConst.JK_CC,
							result.optInt(AttdRemindConst.JK_CC, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Type 12 sends only unaudit.
			case 12:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_UNAUDIT,
							result.optInt(AttdRemindConst.JK_UNAUDIT, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
			// Type 13 sends agree and abolish only.
			case 13:
				if (mHandler != null) {
					msg.what = 0;
					bundle.putInt(AttdRemindConst.JK_AGREE,
							result.optInt(AttdRemindConst.JK_AGREE, 0));
					bundle.putInt(AttdRemindConst.JK_ABOLISH,
							result.optInt(AttdRemindConst.JK_ABOLISH, 0));
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

				break;
			default:
				break;
			}
		}
	}

	public void exe(int type) {
		this.type = type;
		JSONObject parameter = new JSONObject();
		try {
			// The same value is sent to the server and kept for decoding, so the switch cases must
			// match what the server returns for each type.
			parameter.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(parameter.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.applyRedcount));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}

}
