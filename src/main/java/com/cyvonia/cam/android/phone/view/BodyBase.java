/*
 * Abstract base for RelativeLayout body views: it gives each subclass a UUID-keyed map of async
 * HTTP JSON tasks, a doAsyncTask hook the subclass must implement, and an empty quit hook it may
 * override.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BodyBase extends RelativeLayout {

	protected HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map = new HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>();

	public BodyBase(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public abstract void doAsyncTask();
	
	public void quit() {
		
	}
	
}
