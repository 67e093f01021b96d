/*
 * Sends an edited customer record as a modification request. exe turns a CustomerBean into a
 * sparse JSON body: text fields go in only when their status flag is 1, coded fields only when not
 * -1, lists only when non-empty and "again" only when true; the body is then posted on the
 * thread-pool executor. onPostExecute answers the Handler with what 0 on success or the server
 * retcode on failure, both carrying the response's "auditid" and customer "id" in the Message
 * data, or with what 4 when cancelled.
 */
package com.cyvonia.cam.android.customeraudit.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoModifyTask extends BaseAsyncTask {

	public DoModifyTask(Context c, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(c, handler, tasks);
	}

	/**
	 * 修改
	 * 
	 * @param bean
	 * @param again 是否重新申请
	 */
	public void exe(CustomerBean bean, boolean again) {
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomerModifyInfo));
		JSONObject jsonObject = new JSONObject();
		try {
			// Without a customer id the "id" key is omitted.
			if(!TextUtils.isEmpty(bean.getCustomerid())){
				jsonObject.put("id", bean.getCustomerid());
			}
			// Example: namestatus 1 sends the name and any other value leaves it out; state -1 is
			// omitted while state 0 is sent.
			if(bean.getNamestatus() == 1){
				jsonObject.put("name", bean.getName());
			}
			if(bean.getState() != -1){
				jsonObject.put("state", bean.getState());
			}
			if(bean.getType() != -1){
				jsonObject.put("type", bean.getType());
			}
			if(bean.getZipcodestatus() == 1){
				jsonObject.put("zipcode", bean.getZipcode());
			}
			if(bean.getEmailstatus() == 1){
				jsonObject.put("email", bean.getEmail());
			}
			if(bean.getWebsitestatus() == 1){
				jsonObject.put("website", bean.getWebsite());
			}
			if(bean.getAddressstatus() == 1){
				jsonObject.put("address", bean.getAddress());
			}
			if(bean.getScale() != -1){
				jsonObject.put("scale", bean.getScale());
			}
			if(bean.getNature() != -1){
				jsonObject.put("nature", bean.getNature());
			}
			if(bean.getIndustry() != -1){
				jsonObject.put("industry", bean.getIndustry());
			}
			if(bean.getRemarkstatus() == 1){
				jsonObject.put("remark", bean.getRemark());
			}
			// Phone entries are put into the array as they are, with no per-entry status.
			if(bean.getPhoneList() != null && bean.getPhoneList().size() > 0){
				JSONArray phoneArray = new JSONArray();
				for(int i=0;i<bean.getPhoneList().size();i++){
					phoneArray.put(bean.getPhoneList().get(i));
				}
				jsonObject.put("phonelist", phoneArray);
			}

			// Each fax sub-key is left out when empty, so a fax with only a number sends
			// {"number": ...}.
			if(bean.getFaxstatus() == 1 && bean.getFax() != null){
				JSONObject faxObject = new JSONObject();
				if(!TextUtils.isEmpty(bean.getFax().getAreaCode())){
					faxObject.put("a_code", bean.getFax().getAreaCode());
				}
				if(!TextUtils.isEmpty(bean.getFax().getNumber())){
					faxObject.put("number", bean.getFax().getNumber());
				}
				if(!TextUtils.isEmpty(bean.getFax().getExtension())){
					faxObject.put("extension", bean.getFax().getExtension());
				}
				jsonObject.put("fax", faxObject);
			}

			if(bean.getLocstatus() == 1 && bean.getLocation() != null){
				JSONObject locationObj = new JSONObject();
				if(!TextUtils.isEmpty(bean.getLocation().getAddress())){
					locationObj.put("address", bean.getLocation().getAddress());
				}
				// Once locstatus is 1 and a location exists, both coordinates are always sent;
				// only the address is optional.
				locationObj.put("lng",bean.getLocation().getLongitude());
				locationObj.put("lat",bean.getLocation().getLatitude());
				jsonObject.put("location", locationObj);
			}

			// Kept pictures go as their ids under "picids"; new pictures are described only by the
			// MD5 and size of the local file at getPath, computed on the calling thread, and no
			// image bytes go into this body.
			if(bean.unchangedPicids != null && bean.unchangedPicids.size() > 0){
				JSONArray picArray = new JSONArray();
				for(int i=0;i<bean.unchangedPicids.size();i++){
					picArray.put(bean.unchangedPicids.get(i));
				}
				jsonObject.put("picids", picArray);
			}
			if(bean.addPicList != null && bean.addPicList.size() > 0){
				JSONArray picArray = new JSONArray();
				for(int i=0;i<bean.addPicList.size();i++){
					JSONObject addPicObj = new JSONObject();
					addPicObj.put("md5",MD5.fileToMD5(bean.addPicList.get(i).getPath()) );
					addPicObj.put("size", FileUtil.getFileSizes(bean.addPicList.get(i).getPath()));
					picArray.put(addPicObj);
				}
				jsonObject.put("addpics",picArray);
			}

			// Each contact is converted to JSON by CustomerToolKit.changeCantactToJson.
			CustomerToolKit toolKit = new CustomerToolKit();
			if(bean.getContacts() != null && bean.getContacts().size() > 0){
				JSONArray contactsArray = new JSONArray();
				for(int i=0;i<bean.getContacts().size();i++){
					contactsArray.put(toolKit.changeCantactToJson(bean.getContacts().get(i)));
				}
				jsonObject.put("contacts", contactsArray);
			}

			// A false flag is expressed by leaving the "again" key out.
			if(again){
				jsonObject.put("again", again);
			}


		} catch (JSONException e) {
			// A JSONException stops adding keys, but the partly filled body is still posted below.
			e.printStackTrace();
		}
		CAMLog.d("CustomerModifyInfo", jsonObject.toString());
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpPost.setEntity(stringEntity);

		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(
				httpPost));
	}

	/**
	 *http操作之后
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (null != mHandler) {
				mHandler.sendEmptyMessage(4);
			}
			return;

		}
		// The bundle is filled before the check so both branches carry "auditid" and "id", each ""
		// when missing.
		Bundle bundle = new Bundle();
		bundle.putString("auditid", result.optString("auditid", ""));// 审核ID
		bundle.putString("id", result.optString("id", ""));// 客户ID
		if (Helper.check(result)) {
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = 0;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			if (null != mHandler) {
				Message msg = new Message();
				msg.what = result.optInt("retcode");
				msg.obj = Helper.getErrReason(result);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		}

	}
}
