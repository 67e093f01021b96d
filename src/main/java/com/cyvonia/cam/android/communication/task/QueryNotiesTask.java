/*
 * Loads announcements from the QueryNewAnnounces path in three ways: as 20-item pages via query,
 * as a single item via queryById, or as three items from an offset via queryTop3 on a separate
 * executor. All three share onPostExecute. It turns "notices" into a ListData of Announcement with
 * recipients and attachments, writes the attachment records to the tenant's attachment database,
 * and posts the list with what 0. Rejected responses post 2 with the server text. Request-building
 * errors post 2, or 101 for queryById, and cancellation posts 9702 through the inherited handler.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

//查询通告消息（分页查）
public class QueryNotiesTask extends BaseAsyncTask {

	private Handler mhandler;

	public QueryNotiesTask(Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asynctaskMap) {
		super(context, handler, asynctaskMap);
		this.mhandler = handler;
	}

	/**
	 * Page size used by query; queryTop3 sends its own fixed 3 instead.
	 */
	private int limit = 20;
	/**
	 * JSON keys shared by the request bodies and the response parsing below.
	 */
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	public static final String ID = "id";
	public static final String NOTICES = "notices";
	public static final String HASMORE = "hasmore";
	public static final String TITLE = "title";
	public static final String CREATE_TIME = "createtime";
	public static final String FROM = "from";
	public static final String TEXT = "text";
	public static final String SIGNATURE = "signature";
	public static final String IS_READ = "isread";
	public static final String DATE = "date";
	public static final String FILE_ID = "fileid";
	public static final String OSSID = "ossid";
	public static final String NAME = "name";
	public static final String SIZE = "size";
	public static final String TYPE = "type";
	public static final String FILES = "files";
	private long version;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9702);
			}
			return;
		}
		if (Helper.check(result)) {
			ListData<Announcement> data = new ListData<Announcement>();
			JSONArray jsonArrayNoties = result.optJSONArray(NOTICES);
			// A missing "hasmore" counts as true, so the list is treated as appendable unless the
			// server says otherwise.
			data.setAppend(result.optBoolean(HASMORE, true));
			if (jsonArrayNoties != null && jsonArrayNoties.length() > 0) {
				JSONObject obj;
				for (int i = 0; i < jsonArrayNoties.length(); i++) {
					obj = jsonArrayNoties.optJSONObject(i);

					Announcement noties = new Announcement();
					noties.setId(obj.optString(ID));
					long createTime = obj.optLong(CREATE_TIME);
					noties.setCreateTime(createTime);
					noties.setFrom(obj.optString(FROM));
					noties.setTitle(obj.optString(TITLE));
					noties.setText(obj.optString(TEXT));
					noties.setDate(obj.optLong(DATE));
					noties.setSignature(obj.optString(SIGNATURE));
					boolean isRead = obj.optBoolean(IS_READ);
					// The boolean read flag is stored as 1 or 0.
					if (isRead) {
						noties.setIsRead(1);
					} else {
						noties.setIsRead(0);
					}
					noties.setReadCount(obj.optInt("readcount"));
					noties.setFeedBack(obj.optBoolean("isfeedback"));
					JSONObject recipientInfo = obj.optJSONObject("recipients");
					if(recipientInfo!=null){
						RecipientsInfo recipientsInfo =new RecipientsInfo();
						recipientsInfo.setType(recipientInfo.optInt("type"));
						
						//部门
						ArrayList<String> deptList = new ArrayList<String>();
						// The department and staff lists are set whenever their key is present,
						// even if the array is empty.
						if(recipientInfo.has("deptlist")){
							JSONArray deptArry = recipientInfo.optJSONArray("deptlist");						
							int deptReceiverCount = deptArry.length();
							for(int j=0;j<deptReceiverCount;j++){
								deptList.add(deptArry.optString(j));	
							}
							recipientsInfo.setDeptList(deptList);
						}
						//人员
						if(recipientInfo.has("stafflist")){
							ArrayList<String> staffList = new ArrayList<String>();
							JSONArray staffArry = recipientInfo.optJSONArray("stafflist");
							
							int staffReceiverCount = staffArry.length();
							for(int j=0;j<staffReceiverCount;j++){
								staffList.add(staffArry.optString(j));	
							}
							recipientsInfo.setStaffList(staffList);
						}
						noties.setRecipientsInfo(recipientsInfo);
					}

					JSONArray jArrayattachment = obj.optJSONArray(FILES);
					if (jArrayattachment != null
							&& jArrayattachment.length() > 0) {
						ArrayList<FileBean> files = new ArrayList<FileBean>();
						FileBean file = null;
						for (int j = 0; j < jArrayattachment.length(); j++) {
							try {
								// Every attachment gets status 5, type 4, the non-cloud flag, and
								// the notice's create time as its date.
								file = new FileBean();
								JSONObject objattach = jArrayattachment
										.optJSONObject(j);
								file.setId(objattach.optString(FILE_ID));
								file.setOssid(objattach.optString(OSSID));
								file.setName(objattach.optString(NAME));
								file.setSize(objattach.optLong(SIZE));
								file.setStatus(5);
								file.setType(4);
								file.setDate(createTime);
								// The local path is the attachment directory plus only the last
								// segment of the name, so "docs/plan.pdf" becomes the directory
								// followed by "/plan.pdf".
								String path = FileUtils.getAttachmentPathDir()
										+ "/" + baseName(objattach.optString("name"));
								// When an ossid is present, the file name comes from
								// CustfFileUtils.getFileNameByOssid instead, again cut to its last
								// segment.
								if (!StringUtil.isEmpty(file.getOssid())) {
									path = FileUtils.getAttachmentPathDir()
											+ "/"
											+ baseName(CustfFileUtils.getFileNameByOssid(
													file.getOssid(),
													file.getName()));
								}
								file.setPath(path);
								file.setYun(false);
								files.add(file);

							} catch (Exception e) {
								e.printStackTrace();
							}
							// This runs after every attachment with the list gathered so far. A
							// notice with three attachments therefore calls replaceFile three
							// times, the last time with all three.
							CAMApp.getInstance()
									.getAttachmentDbHelper(
											CAMApp.getInstance().getTenant())
									.replaceFile(files);
						}
					}

					if (jArrayattachment != null
							&& jArrayattachment.length() > 0) {
						// The raw attachment array is also kept on the announcement as a string.
						noties.setFileStr(jArrayattachment.toString());
					}

					data.add(noties);
				}
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;
			mhandler.sendMessage(msg);
		} else {
			String explanation = result.optString("explanation", "");
			String message = "";
			if (explanation.equals("")) {
				message = result.optString("message", "");
			} else {
				message = explanation;
			}
			Message msg = new Message();
			msg.what = 2;
			msg.obj = message;
			mhandler.sendMessage(msg);
		}
	}

	/**
	 * Returns the final path segment via File.getName, so "a/b/c.txt" gives "c.txt"; a null name
	 * is returned as null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/** 普通分页查询通告 */
	public void query(int offset) {
		// Sends {"limit": 20, "offset": offset} with the caller's offset passed through unchanged.
		try {
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.QueryNewAnnounces));
			JSONObject requestObject = new JSONObject();
			requestObject.put(LIMIT, limit);
			requestObject.put(OFFSET, offset);

			StringEntity stringEntity = new StringEntity(
					requestObject.toString(), "utf-8");
			httpRequest.setEntity(stringEntity);

			HttpJson httpJson = new HttpJson(httpRequest);
			this.execute(httpJson);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = e.toString();
			mhandler.sendMessage(msg);
		}
	}

	/**
	 * Sends only the id, on the same path as the paged query, and reports build errors with 101
	 * instead of 2.
	 */
	public void queryById(String id) {
		try {
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.QueryNewAnnounces));
			JSONObject requestObject = new JSONObject();
			requestObject.put(ID, id);
			StringEntity stringEntity = new StringEntity(
					requestObject.toString(), "utf-8");
			httpRequest.setEntity(stringEntity);
			HttpJson httpJson = new HttpJson(httpRequest);
			this.execute(httpJson);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 101;
			msg.obj = e.toString();
			mhandler.sendMessage(msg);
		}
	}

	/** 从给定偏移处查询三条通告 */
	public void queryTop3(int offset) {
		// Starts through executeOnExecutor on ThreadUtilUnlimited's pool, whereas query and
		// queryById use execute.
		try {
			HttpPost httpRequest = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.QueryNewAnnounces));
			JSONObject requestObject = new JSONObject();
			requestObject.put(LIMIT, 3);
			requestObject.put(OFFSET, offset);

			StringEntity stringEntity = new StringEntity(
					requestObject.toString(), "utf-8");
			httpRequest.setEntity(stringEntity);

			HttpJson httpJson = new HttpJson(httpRequest);
			executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(),
					httpJson);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = e.toString();
			mhandler.sendMessage(msg);
		}
	}

}
