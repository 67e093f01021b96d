/*
 * Sends one expense entry to the server, then routes the user on from the reply. save turns the
 * loosely typed params map into a JSON body and then executes the request. Along the way it
 * records on the task whether this is an edit (isAlter), the follow-up wanted (action), the BXType
 * (type) and the photos to upload (picList). onPostExecute reads those fields: on success it
 * starts the photo upload under the returned id, opens the apply screen or broadcasts the edit,
 * and closes the account-book screen. On failure it shows the server's message.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.cyvonia.cam.android.expensemanage.activity.AccountBookActivty;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SaveAccountTask extends BaseAsyncTask {

	private Context mContext;
	private CAMApp app;
	private JSCallback callback;
	private ArrayList<PicInfo> picList;
	/**
	 * Set by save only when params carries a non-empty id; for edits not using action 1, it makes
	 * the reply handler broadcast the change.
	 */
	private boolean isAlter = false;
	/**
	 * Stays 0 unless params supplies action; only the value 1 opens BaoXiaoActivty.
	 */
	private int action;
	/**
	 * Filled from BXType and used only as the type extra for BaoXiaoActivty. It is never put in
	 * the request body, and it stays -1 when BXType is absent or empty.
	 */
	private int type = -1;

	/**
	 * @param context
	 *            请求发起者
	 * @param handler
	 *            RootActivity传入的Handler
	 * @param currentTasks
	 */
	public SaveAccountTask(Context context, Handler handler,
						   HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> currentTasks,
						   JSCallback callback) {
		super(context, handler, currentTasks);
		app = CAMApp.getInstance();
		mContext = context;
		this.callback = callback;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			return;
		}
		if (Helper.check(result)) {
			String id = result.optString("id");
			result.optBoolean("hasmore");

			PhotoTransfer transfer = new PhotoTransfer(mContext,
					CAMApp.getInstance());
			// Photos are uploaded only after the server returns an id, so they attach to the saved
			// entry; picList is null when save saw no images.
			if (picList != null && picList.size() > 0) {
				transfer.startExpenseManageService(picList, id, 27);
			}

			// The saved entry is wrapped as a one-element bxdetails list, the shape handed to
			// BaoXiaoActivty as the bxdetail extra.
			HashMap bxDetailMap = new HashMap();
			HashMap detailMap = new HashMap();
			detailMap.put("id", result.optString("id"));
			detailMap.put("createtime", result.optLong("createtime"));
			detailMap.put("type", result.optInt("type"));
			detailMap.put("typename", result.optString("typename"));
			detailMap.put("title", result.optString("title"));
			detailMap.put("sub", result.optString("sub"));
			detailMap.put("sum", result.optString("sum"));

			ArrayList detailList = new ArrayList();
			detailList.add(detailMap);

			bxDetailMap.put("bxdetails", detailList);

			if (isAlter) {
				// With action 1, the apply detail page opens the same way for edits as for new
				// entries.
				if (action == 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, BaoXiaoActivty.class);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addCategory("com.moon.android.intent.category.WEEX");
					intent.putExtra("type", type);
					intent.putExtra("bxdetail", bxDetailMap);
					intent.putExtra("url",
							"file://assest/expensemanage/BXApplyDetailView.js");
					mContext.startActivity(intent);
				} else {
					// An edit without action 1 broadcasts the updated fields under
					// alter_account_filter, so a listening screen can refresh that entry.
					Intent intent = new Intent("alter_account_filter");
					intent.putExtra("id", result.optString("id"));
					intent.putExtra("createtime",
							result.optLong("createtime"));
					intent.putExtra("type", result.optInt("type"));
					intent.putExtra("typename",
							result.optString("typename"));
					intent.putExtra("title", result.optString("title"));
					intent.putExtra("sub", result.optString("sub"));
					intent.putExtra("sum", result.optString("sum"));

					mContext.sendBroadcast(intent);
				}

			} else {
				if (action == 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, BaoXiaoActivty.class);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addCategory("com.moon.android.intent.category.WEEX");
					intent.putExtra("type", type);
					intent.putExtra("bxdetail", bxDetailMap);
					intent.putExtra("url",
							"file://assest/expensemanage/BXApplyDetailView.js");
					mContext.startActivity(intent);
				}

			}
			// -1 is Activity.RESULT_OK, so the account-book screen reports success and closes
			// after every checked save.
			if (mContext instanceof AccountBookActivty) {
				((AccountBookActivty) mContext)
						.setResult(-1);
				((AccountBookActivty) mContext).finish();
			}
		} else {
			// Prefers explanation and falls back to message; if both are absent, an empty string
			// is shown.
			String retMsg = result.optString("explanation", "");
			if (retMsg.equals("")) {
				retMsg = result.optString("message", "");
			}
			com.cyvonia.cam.android.phone.util.T.show(mContext, retMsg);

		}
		// The loading layer is hidden on both outcomes; after a failed save the screen stays open
		// for another try.
		if (mContext instanceof AccountBookActivty) {
			((AccountBookActivty) mContext).showBafferLay(false);
		}

	}

	/**
	 * 保存记账单
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void save(Map params) {

		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.SaveAccount));
		JSONObject json = new JSONObject();
		try {
			// A null map sends an empty JSON object.
			if (params != null) {
				if (params.get("id") != null
						&& !StringUtil.isEmpty((String) params.get("id"))) {
					json.put("id", (String) params.get("id"));
					isAlter = true;
				}
				if (params.get("action") != null) {
					action = (Integer) params.get("action");
				}
				// type is read with no null check. A missing value throws into the catch below,
				// the same as any bad cast or unparsable number or date further on.
				json.put("type", ((Integer) params.get("type")).intValue());
				if (params.get("city") != null) {
					json.put("city", (String) params.get("city"));
				}
				if (params.get("hotel") != null) {
					json.put("hotel", (String) params.get("hotel"));
				}
				if (params.get("starttime") != null) {
					String sDate = (String) params.get("starttime");
					if (!StringUtil.isEmpty(sDate)) {
						// Dates are sent as epoch milliseconds parsed with LEAVE_DATE_FORMATE.
						long date = DateFormatUtil.LEAVE_DATE_FORMATE.parse(
								sDate).getTime();
						json.put("starttime", date);
					}
				}
				if (params.get("endtime") != null) {
					String sDate = (String) params.get("endtime");
					if (!StringUtil.isEmpty(sDate)) {
						long date = DateFormatUtil.LEAVE_DATE_FORMATE.parse(
								sDate).getTime();
						json.put("endtime", date);
					}
				}
				if (params.get("daycount") != null) {
					// Concatenating with "" accepts either a number or a string here, whereas
					// fields cast straight to String must already be strings.
					String s = params.get("daycount") + "";
					if (!StringUtil.isEmpty(s)) {
						json.put("daycount", Integer.parseInt(s));
					}
				}
				if (params.get("communicationtype") != null) {
					json.put("communicationtype",
							(String) params.get("communicationtype") + "");
				}
				if (params.get("phone") != null) {
					json.put("phone", (String) params.get("phone"));
				}
				if (params.get("monthcount") != null) {
					String s = params.get("monthcount") + "";
					if (!StringUtil.isEmpty(s)) {
						json.put("monthcount", Integer.parseInt(s));
					}
				}
				if (params.get("startmonth") != null) {
					String sMonth = (String) params.get("startmonth");
					if (!StringUtil.isEmpty(sMonth)) {
						// Months use the LEAVE_NEW_MONTH pattern and are also sent as
						// milliseconds.
						long lMonth = DateFormatUtil.LEAVE_NEW_MONTH.parse(
								sMonth).getTime();
						json.put("startmonth", lMonth);
					}
				}
				if (params.get("BXType") != null) {
					String s = params.get("BXType") + "";
					if (!StringUtil.isEmpty(s)) {
						type = Integer.parseInt(s);
					}
				}
				if (params.get("endmonth") != null) {
					String sMonth = (String) params.get("endmonth");
					if (!StringUtil.isEmpty(sMonth)) {
						long lMonth = DateFormatUtil.LEAVE_NEW_MONTH.parse(
								sMonth).getTime();
						json.put("endmonth", lMonth);
					}
				}
				if (params.get("restaurant") != null) {
					json.put("restaurant", (String) params.get("restaurant"));
				}
				if (params.get("peoplecount") != null) {
					String s = (String) params.get("peoplecount");
					if (!StringUtil.isEmpty(s)) {
						json.put("peoplecount", Integer.parseInt(s));
					}
				}
				if (params.get("vehicle") != null) {
					json.put("vehicle", ((Integer) params.get("vehicle")).intValue());
				}
				if (params.get("startposition") != null) {
					json.put("startposition",
							(String) params.get("startposition"));
				}
				if (params.get("finalposition") != null) {
					json.put("finalposition",
							(String) params.get("finalposition"));
				}
				if (params.get("goods") != null) {
					json.put("goods", (String) params.get("goods"));
				}
				if (params.get("seat") != null) {
					json.put("seat", (String) params.get("seat"));
				}
				if (params.get("payee") != null) {
					json.put("payee", (String) params.get("payee"));
				}
				if (params.get("unit") != null) {
					String s = (String) params.get("unit");
					if (!StringUtil.isEmpty(s)) {
						json.put("unit", Double.parseDouble(s));
					}
				}
				if (params.get("goodscount") != null) {
					String s = (String) params.get("goodscount");
					if (!StringUtil.isEmpty(s)) {
						json.put("goodscount", Double.parseDouble(s));
					}
				}
				if (params.get("imagePathArray") != null) {
					JSONArray filePaths = (JSONArray) params.get("imagePathArray");
					if(filePaths != null && filePaths.size() > 0){
						org.json.JSONArray files = new org.json.JSONArray();
						picList = new ArrayList<PicInfo>();
						for (int i = 0; i < filePaths.size(); i++) {
							// Every '$' is removed from the path before it is used for the name,
							// hash, size and upload.
							String path = filePaths.getString(i).replace("$", "");
							PicInfo picInfo = new PicInfo();
							picInfo.setImgeDirectory(FileTools.getImgDirectory(path));
							picInfo.setPath(path);
							String imgName = FileUtils.getPicName(path);
							picInfo.setPicName(imgName);
							// Entries whose file name is empty_photo.png are skipped, so they are
							// neither uploaded nor listed in files.
							if(!imgName.equals("empty_photo.png")){
								picInfo.setStaffID(app.getSelfId());
								picList.add(picInfo);
								JSONObject file = new JSONObject();
								// Each real photo is described to the server by its MD5 and
								// FileUtil.getFileSizes value, in the same order as picList.
								file.put("md5", MD5.fileToMD5(path));
								file.put("size", FileUtil.getFileSizes(path));
								files.put(file);
							}
						}
						// files is sent as an empty array if every entry was skipped.
						json.put("files", files);
					}
				}
				if (params.get("sum") != null) {
					String s = params.get("sum") + "";
					if (!StringUtil.isEmpty(s)) {
						json.put("sum", Double.parseDouble(s));
					}
				}
				// Unlike the fields above, taxrate, taxsum, invoice and remark are sent as "" when
				// present but empty, instead of being left out of the body.
				if (params.get("taxrate") != null) {
					String s = params.get("taxrate") + "";
					if (!StringUtil.isEmpty(s)) {
						json.put("taxrate", Double.parseDouble(s));
					} else {
						json.put("taxrate", "");
					}
				}
				if (params.get("taxsum") != null) {
					String s = params.get("taxsum") + "";
					if (!StringUtil.isEmpty(s)) {
						json.put("taxsum", Double.parseDouble(s));
					} else {
						json.put("taxsum", "");
					}
				}
				if (params.get("invoice") != null) {
					String s = (String) params.get("invoice");
					if (!StringUtil.isEmpty(s)) {
						json.put("invoice", s);
					} else {
						json.put("invoice", "");
					}
				}
				if (params.get("remark") != null) {
					String s = (String) params.get("remark");
					if (!StringUtil.isEmpty(s)) {
						json.put("remark", s);
					} else {
						json.put("remark", "");
					}
				}

			}

			StringEntity se = new StringEntity(json.toString(), "utf-8");
			httpPost.setEntity(se);
			// This runs through the default execute, not a named executor.
			execute(new HttpJson(httpPost));
		} catch (Exception e) {
			// Any failure while building the body lands here; the loading layer is hidden and no
			// request is sent.
			if (mContext instanceof AccountBookActivty) {
				((AccountBookActivty) mContext).showBafferLay(false);
			}

		}

	}

}
