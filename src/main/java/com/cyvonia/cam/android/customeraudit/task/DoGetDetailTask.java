/*
 * Fetches one customer-audit record by audit id and rebuilds it as a CustomerBean for the Handler.
 * exe stores the id in auditid and posts {"auditid": id}; onPostExecute later reads that field to
 * tag pictures, so the field must be set by exe before the result arrives. On success the
 * response's flat fields, most paired with a "...status" int, are copied onto the bean, then the
 * nested fax, phone list, location, contacts and picture info are parsed when present. The bean
 * goes out as obj of what 0; cancellation sends what 4 and a failed check sends the message from
 * createLogicErrorMsg.
 */
package com.cyvonia.cam.android.customeraudit.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatLocation;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.customeraudit.bean.CAPhoneBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.projectstatistics.util.SearchUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoGetDetailTask extends BaseAsyncTask {

	/**
	 * Audit id of the pending request, written by exe and used in onPostExecute as the record id
	 * of every picture.
	 */
	private String auditid;

	public DoGetDetailTask(Context c, Handler handler,
						   HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(c, handler, tasks);
	}

	public void exe(String auditId){
		this.auditid = auditId;
		HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl()
				.req(RequestURL.Path.CustomerAuditDetail));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("auditid", auditId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CAMLog.d("CustomerAuditDetail", jsonObject.toString());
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

		if (Helper.check(result)) {

			CustomerBean customerBean = new CustomerBean();
			customerBean.setCustomerid(result.optString("id"));
			customerBean.setName(result.optString("name"));
			customerBean.setNamestatus(result.optInt("namestatus"));
			customerBean.setState(result.optInt("state"));
			customerBean.setStatestatus(result.optInt("statestatus"));
			// Coded ints (type, scale, nature, industry) default to -1 when absent, the value
			// DoModifyTask treats as not set, while the status ints default to 0.
			customerBean.setType(result.optInt("type", -1));
			customerBean.setTypestatus(result.optInt("typestatus"));

			// The fax status is read from inside the fax object, so with no "fax" key both the fax
			// and its status keep the bean's defaults.
			JSONObject faxObject = result.optJSONObject("fax");// 传真
			if(faxObject != null){
				Tel faxTel = new Tel();
				faxTel.setAreaCode(faxObject
						.optString("a_code"));
				faxTel.setExtension(faxObject
						.optString("extension"));
				faxTel.setNumber(faxObject
						.optString("number"));
				customerBean.setFaxstatus(faxObject
						.optInt("faxstatus"));
				customerBean.setFax(faxTel);
			}
			customerBean.setZipcode(result.optString("zipcode"));
			customerBean.setZipcodestatus(result.optInt("zipcodestatus"));

			customerBean.setEmail(result.optString("email"));
			customerBean.setEmailstatus(result.optInt("emailstatus"));

			customerBean.setWebsite(result
					.optString("website"));
			customerBean.setWebsitestatus(result
					.optInt("websitestatus"));

			customerBean.setAddress(result.optString("address"));
			customerBean.setAddressstatus(result.optInt("addressstatus"));

			customerBean.setScale(result.optInt("scale",-1));
			customerBean.setScalestatus(result.optInt("scalestatus"));
			customerBean.setNature(result.optInt("nature",-1));
			customerBean.setNaturestatus(result.optInt("naturestatus"));
			customerBean.setIndustry(result.optInt("industry",-1));
			customerBean.setIndustrystatus(result.optInt("industrystatus"));
			customerBean.setRemark(result.optString("remark"));
			customerBean.setRemarkstatus(result
					.optInt("remarkstatus"));
			customerBean.setStaffid(result
					.optString("staffid"));
			customerBean.setReason(result
					.optString("reason"));
			customerBean.setApplyType(result.optInt("audittype"));
			customerBean.setAuditState(result.optInt("auditstate"));

			// The current tenant's staff map is looked up by staffid; an unknown or empty id
			// leaves the staff name unset.
			Staff staffInfo = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false)
					.get(customerBean.getStaffid());	// 负责人
			if(staffInfo != null){
				customerBean.setStaffName(staffInfo.getName());
			}


			ArrayList<CAPhoneBean> caPhoneList = new ArrayList<CAPhoneBean>();
			JSONArray jsonArray = result.optJSONArray("phonelist");
			// Each "phonelist" entry becomes a CAPhoneBean; with the empty catch, an entry that is
			// not an object ends the loop and keeps only the phones before it. The list is set on
			// the bean even when empty.
			if(jsonArray != null){
				try {
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							CAPhoneBean caPhoneBean = new CAPhoneBean();
							caPhoneBean.phone = object.optString("phone");
							caPhoneBean.phonestatus = object.optInt("phonestatus");
							caPhoneList.add(caPhoneBean);
						}
					}
				} catch (JSONException e) {
				}
			}
			customerBean.setCaPhoneList(caPhoneList);


			JSONObject locationInfo = result.optJSONObject("location");
			if(locationInfo != null){
				// optDouble yields NaN for a missing lat or lng; the third ChatLocation argument
				// is always passed as 0.
				double latitude = locationInfo.optDouble("lat");
				double longitude = locationInfo.optDouble("lng");
				String address = locationInfo.optString("address");
				ChatLocation location = new ChatLocation(latitude,longitude,0f,address);
				customerBean.setLocstatus(locationInfo.optInt("locstatus"));
				customerBean.setLocation(location);
			}


			// 联系人
			JSONArray contactArray = result.optJSONArray("contacts");
			ArrayList<CustomerContact> contacts = new ArrayList<CustomerContact>();
			// Any exception while reading a contact stops the loop, keeping the contacts already
			// added; gender and birthday default to -1 when absent.
			if(contactArray != null){
				try {
					if (contactArray.length() > 0) {
						for (int i = 0; i < contactArray.length(); i++) {
							JSONObject object = contactArray.getJSONObject(i);

							CustomerContact customerContact = new CustomerContact();
							customerContact.setContactstatus(object
									.optInt("contactstatus"));
							customerContact.setId(object.optString("id"));
							customerContact.setCustomerid(object.optString("customerid"));
							String name = object.optString("name");
							customerContact.setName(name);
							customerContact.setGender(object.optInt(
									"gender", -1));
							customerContact.setPhone(object.optString("phone"));
							customerContact.setTelephone(object
									.optString("telephone"));
							customerContact.setQQ(object.optString("qq"));
							customerContact.setEmail(object.optString("email"));
							customerContact.setBirthday(object.optLong(
									"birthday", -1L));
							// The name is converted to pinyin once, and both the whole and the
							// simple spelling are derived from that phonetic string rather than
							// from the name.
							String phonetic = PinYin
									.transform(name);
							customerContact.setPhonetic(phonetic);
							String wholesSpell = SearchUtil
									.getWholeSpell(phonetic);
							customerContact.setWholeSpell(wholesSpell);
							String simpleSpell = SearchUtil
									.getSimpleSpell(phonetic);
							customerContact.setSimpleSpell(simpleSpell);

							customerContact.setDuty(object.optString("duty"));
							customerContact.setDept(object.optString("dept"));
							customerContact.setHobby(object.optString("hobby"));
							customerContact.setRemark(object.optString("remark"));

							contacts.add(customerContact);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			ArrayList<String> picIds = new ArrayList<String>();

			JSONObject picObj = result.optJSONObject("picinfo");
			if(picObj != null){
				// Pictures from "addpicids" are listed first and flagged with showRedSquare, then
				// those from "picids"; all get upload progress 100 and a name from
				// PhotoTransfer.getCamSuffixPicName. Example: addpicids [a, b] and picids [c] give
				// pics a, b, c with the red square on a and b only.
				JSONArray picArray = picObj.optJSONArray("picids");
				JSONArray addPicArray = picObj.optJSONArray("addpicids");
				// Without a "picinfo" object, delpicnumber and pics keep the bean's defaults.
				customerBean.delpicnumber = picObj.optInt("delpicnumber");

				ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
				if(addPicArray!=null&&addPicArray.length()>0){
					for (int j = 0; j < addPicArray.length(); j++) {
						PicInfo picInfo = new PicInfo();
						picInfo.setFileId(addPicArray.optString(j));
						picInfo.setRecordId(auditid);
						picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(addPicArray.optString(j)));
						picInfo.setUpload_progress(100);
						picInfo.showRedSquare = true;
						picList.add(picInfo);
						picIds.add(addPicArray.optString(j));
					}
				}
				if (picArray != null && picArray.length() > 0) {
					for (int j = 0; j < picArray.length(); j++) {
						PicInfo picInfo = new PicInfo();
						picInfo.setFileId(picArray.optString(j));
						picInfo.setRecordId(auditid);
						picInfo.setPicName(PhotoTransfer.getCamSuffixPicName(picArray.optString(j)));
						picInfo.setUpload_progress(100);
						picList.add(picInfo);
						picIds.add(picArray.optString(j));
					}
				}
				customerBean.pics = picList;
			}

			// Contacts are set even when the array was missing, as an empty list.
			customerBean.setContacts(contacts);


			if (null != mHandler) {
				Message msg = new Message();
				msg.obj = customerBean;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}


		} else {
			if(null != mHandler){
				mHandler.sendMessage(createLogicErrorMsg(result));
			}

		}

	}
}
