/*
 * Fetches check-in and check-out counts for each list position and reports them to an
 * UpdateSuordinateListener, together with the View registered for that position. put stores the
 * view under its index and immediately starts a DoQueryCheckCounts request to the CheckCount path.
 * When the reply arrives, the task looks the view up again by its index. setListener must be set
 * before any request completes, because every outcome calls the listener.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;
import android.view.View;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GatherCheckDataLoader {
	/**
	 * A later put with the same index replaces the stored view, so a reply is delivered with
	 * whichever view is stored when it arrives.
	 */
	HashMap<Integer, View> map = new HashMap<Integer, View>();

	Context mContext;

	RequestURL requestUrl;

	/**
	 * Holds only the most recently started request, which is the one cancelTasks cancels.
	 */
	DoQueryCheckCounts task;

	private UpdateSuordinateListener listener;

	GatherCheckDataLoader(Context mContext, RequestURL requestUrl) {
		this.mContext = mContext;
		this.requestUrl = requestUrl;
	}

	public void put(int index, View view) {
		map.put(index, view);

		task = new DoQueryCheckCounts(mContext, index, null);
		task.execute(new HttpJson(new HttpPost(requestUrl.req(RequestURL.Path.CheckCount))));
	}

	public void cancelTasks() {
		if (null != task)
			task.cancel(true);
	}

	class DoQueryCheckCounts extends BaseAsyncTask {
		int index;

		public DoQueryCheckCounts(Context mContext, int index,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(mContext, null, tasks);
			this.index = index;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Cancellation, a failed check and a reply without "checktimes" all end in
			// cancelUpdate, so every path through this method makes exactly one listener call.
			if (isCancelled()) {
				listener.cancelUpdate(index, GatherCheckDataLoader.this.map.get(index));
				return;
			}
			if (Helper.check(result)) {
				JSONObject checkData = result.optJSONObject("checktimes");
				if (null != checkData) {
					// Missing keys default to 0, e.g. {"CHECK_IN":3} is reported as 3 check-ins
					// and 0 check-outs.
					int inCount = checkData.optInt("CHECK_IN", 0);
					int outCount = checkData.optInt("CHECK_OUT", 0);
					listener.update(index, GatherCheckDataLoader.this.map.get(index), inCount, outCount);
				} else {
					listener.cancelUpdate(index, GatherCheckDataLoader.this.map.get(index));
				}
			} else {
				listener.cancelUpdate(index, GatherCheckDataLoader.this.map.get(index));
			}
		}
	}

	public void setListener(UpdateSuordinateListener listener) {
		this.listener = listener;
	}

	interface UpdateSuordinateListener {
		public void update(int position, View subordinateView, int inCount,
				int outCount);

		public void cancelUpdate(int position, View subordinateView);
	}
}
