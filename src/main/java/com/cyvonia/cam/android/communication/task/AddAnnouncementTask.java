/*
 * Stores a batch of announcements on a background thread and then notifies the UI. doInBackground
 * saves the list to the tenant's announcement database, starts ClearNoreadAnnounceTask with the
 * app's read-announcement map, and caches the list on the app. It then turns each announcement's
 * JSON attachment string into file records for the attachment database. onPostExecute sends a
 * sticky broadcast carrying the mute value and then posts message 0 to the caller's handler.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Intent;
import android.os.Handler;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAnnouncementTask extends AsyncTask<Object, Integer, Boolean> {

	private Handler handler;
	private CAMApp app = CAMApp.getInstance();
	private String tenant;
	private int mute;
	private Intent notifyIntent = new Intent("commu_announce_intent_filter");

	/**
	 * handler must be non-null, since onPostExecute posts to it without a check; mute is copied
	 * unchanged into the broadcast.
	 */
	public AddAnnouncementTask(String tenant, Handler handler, int mute) {
		this.handler = handler;
		this.tenant = tenant;
		this.mute = mute;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// params[0] must be an ArrayList of Announcement, or this cast throws ClassCastException.
		// A null list still reaches saveAnnouncementList and setAnnounceList, because the null
		// check below guards only the attachment loop.
		ArrayList<Announcement> announcements = (ArrayList<Announcement>) params[0];

		app.getAnnouncementDbHelper(tenant).saveAnnouncementList(announcements);
		new ClearNoreadAnnounceTask(new Handler(app.getMainLooper()),
				app.getReadAnnounceMap()).execute(0);
		CAMApp.getInstance().setAnnounceList(announcements);
		if(announcements!=null && announcements.size()>0){
			for(int  i=0;i<announcements.size();i++){
				Announcement ann=announcements.get(i);
				String fileStr=ann.getFileStr();
				if(fileStr!=null && fileStr.length()>0){
					// A fresh list for each announcement, so each replaceFile call gets only that
					// announcement's attachments.
					ArrayList<FileBean> files=new ArrayList<FileBean>();
					try {
						JSONArray jsonFileList=new JSONArray(ann.getFileStr());
						for(int j=0;j<jsonFileList.length();j++){
							FileBean file=new FileBean();
							JSONObject jsonFile=jsonFileList.optJSONObject(j);
							file.setId(jsonFile.optString("fileid"));
							file.setOssid(jsonFile.optString("ossid"));
							file.setName(jsonFile.optString("name"));
							file.setSize(jsonFile.optLong("size"));
							file.setStatus(5);
							file.setType(4);
							file.setDate(ann.getCreateTime());
							// For example, an attachment named a.pdf gets the path of the
							// attachment directory plus "/a.pdf", so attachments with equal names
							// share one local path.
							file.setPath(FileUtils.getAttachmentPathDir()   + "/" + jsonFile.optString("name"));
							file.setYun(false);
							files.add(file);
						}
					} catch (Exception e) {
						e.printStackTrace();	
					}
					app.getAttachmentDbHelper(tenant).replaceFile(files);
					CAMLog.v("respone","fileList="+files.toString());
				}
			}
			
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyIntent.putExtra("mute",mute);
		CAMApp.getInstance().sendStickyBroadcast(notifyIntent);
		handler.sendEmptyMessage(0);
		super.onPostExecute(result);
	}
}
