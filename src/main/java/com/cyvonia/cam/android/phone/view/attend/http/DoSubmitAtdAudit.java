/*
 * Handles the reply to an attendance audit submit. It hides the activity's waiting overlay and
 * stops if the task was cancelled. On a reply Helper.check accepts, it reads the auditor and audit
 * time into a DataAttend4Aud, hands that to the AttendActivity, and calls the shared bridge.
 * Otherwise it shows a failure dialog with the reason from Helper.getErrReason.
 */
package com.cyvonia.cam.android.phone.view.attend.http;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.activity.AttendActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.ActivityMethodCallBridge;
import com.cyvonia.cam.android.phone.util.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoSubmitAtdAudit extends BaseAsyncTask {
	public static final String MK_TITLE = "title";
	private ActivityMethodCallBridge mBridge;
	private AttendActivity pActivity = null;

	public DoSubmitAtdAudit(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskset) {
		super(context, handler, taskset);
		// The context must be an AttendActivity, or this cast throws ClassCastException.
		pActivity = (AttendActivity) mContext;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		Helper.waitingOff(pActivity.bafflePlate);
		if (isCancelled()) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		if(Helper.check(result)){
			DataAttend4Aud auditStatu;
			// If parsing throws, setAuditData is skipped, but the bridge below is still invoked.
			try {
				auditStatu = getAtdAudit(result);
				pActivity.setAuditData(auditStatu);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mBridge = ActivityMethodCallBridge.getInstance();
			mBridge.invokeMethod();
		}else{
			dialog.setTitle("核对失败").setMessage(Helper.getErrReason(result)).show();
		}

	}

	private DataAttend4Aud getAtdAudit(JSONObject result) throws JSONException {
		JSONArray auditStatu = result.getJSONArray("auditinfolist");
		DataAttend4Aud auditStatuNew = new DataAttend4Aud();
		ListData<DataAttend4Aud> for4AudList = new ListData<DataAttend4Aud>();
		if (auditStatu != null) {
			// Only the first entry is read. An empty array makes getJSONObject(0) throw
			// JSONException.
			JSONObject item = auditStatu.getJSONObject(0);
			auditStatuNew.setAuditor(item.optString("auditor", ""));
			// A missing "audittime" makes optLong return 0, so the epoch start is formatted in the
			// default zone.
			Date date = new Date(item.optLong("audittime")) ; 
		    // The time is formatted to the minute in the device's default time zone.
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm") ; 
		    auditStatuNew.setAudittime(format.format(date));
		}else {
			throw new JSONException("");
		}
		return auditStatuNew;
	}

}
