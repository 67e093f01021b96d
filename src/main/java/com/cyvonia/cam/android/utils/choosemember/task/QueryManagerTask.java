/*
 * Handles the JSON result of a manager query. Once the task finishes uncancelled and Helper.check
 * accepts the result, it reads the "mgr_ids" array, collects its entries as strings and passes a
 * non-empty list to ChooseDB for the current tenant.
 */
package com.cyvonia.cam.android.utils.choosemember.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryManagerTask extends BaseAsyncTask
{
	private final String MANGERID = "mgr_ids";
	private ChooseDB dbHelper;

	public QueryManagerTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap)
	{
		super(context, handler, taskMap);
		// The helper is created once per task, for the tenant that CAMApp returns when the task is
		// built.
		dbHelper = new ChooseDB(context, CAMApp.getInstance().getTenant());
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		
		// A cancelled task stops after the superclass hook, so its result never reaches the
		// database.
		if (isCancelled()) 
		{
			return;
		}
		
		if (Helper.check(result)) 
		{
			try
			{
				JSONArray mgr_ids = result.getJSONArray(MANGERID);
				ArrayList<String> managers = null;
				if (mgr_ids != null && mgr_ids.length() > 0)
				{
					managers = new ArrayList<String>();
					for (int i = 0; i < mgr_ids.length(); i++)
					{
						managers.add((String) mgr_ids.get(i));
					}
				}
				
				// An absent or empty array leaves managers null, so replaceManager is never called
				// with an empty list.
				if (managers != null && managers.size() > 0)
				{
					dbHelper.replaceManager(managers);
				}
				
			}
			catch (JSONException e)
			{
				// A missing "mgr_ids" key or an unreadable entry ends here, before any database
				// write.
				e.printStackTrace();
				CAMLog.e("respone querymanager",e.toString());						
			}
		}
	}

}
