/*
 * Fetches book category names and reports them to a handler. exe posts an empty JSON object on the
 * thread pool. onPostExecute sends what 4 when cancelled, an ArrayList of strings as what 0 when
 * Helper.check accepts the reply, and the createLogicErrorMsg result otherwise.
 */
package com.cyvonia.cam.android.fecolibrary.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryTask extends BaseAsyncTask
{

	public GetCategoryTask (Context context , Handler handler ,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> set)
	{
		super (context , handler , set);
	}

	public void exe ()
	{
		HttpPost post = new HttpPost (
				CAMApp.getInstance ().getRequestUrl ().req (RequestURL.Path.GetBookCategory));

		StringEntity entity = null;

		JSONObject json = new JSONObject ();

		try
		{
			// An empty JSONObject serialises to "{}", so the body is an empty object rather than
			// an empty string.
			entity = new StringEntity (json.toString () , "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}

		post.setEntity (entity);
		executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR , new HttpJson (post));
	}

	@Override protected void onPostExecute (JSONObject result)
	{
		super.onPostExecute (result);

		if (isCancelled ())
		{
			if (mHandler != null)
			{
				mHandler.sendEmptyMessage (4);
			}
			return;
		}

		if (Helper.check (result))
		{

			ArrayList<String> dataList = new ArrayList<String> ();
			try
			{
				// A missing or non-array "list" throws; the empty catch below leaves dataList
				// empty, and it is still sent as what 0.
				JSONArray listArray = result.getJSONArray ("list");

				if (listArray != null && listArray.length () > 0)
				{
					for (int i = 0 ; i < listArray.length () ; i++)
					{
						// optString(i) stores each element in its string form, whatever its JSON
						// type.
						dataList.add (listArray.optString (i));
					}

				}
			}
			catch (JSONException e)
			{
			}

			if (mHandler != null)
			{
				Message msg = new Message ();
				// Only obj and what are set, so receivers get no data bundle here, unlike
				// BookTask's hasmore and canadd.
				msg.obj = dataList;

				new Bundle ();
				msg.what = 0;
				mHandler.sendMessage (msg);
			}

		}
		else
		{
			if (mHandler != null)
			{
				mHandler.sendMessage (createLogicErrorMsg (result));
			}
		}

	}
}
