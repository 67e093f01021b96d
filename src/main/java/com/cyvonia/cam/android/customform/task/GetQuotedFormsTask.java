/*
 * Fetches pages of quoted-form records from the server and turns custom-form JSON into bean lists.
 * exe posts a paging request on the thread pool, and onPostExecute parses the reply's "list". It
 * then reports to the handler with what 0 (the list plus a "hasmore" flag) or what 101 (cancelled,
 * or the reply's explanation). The static parsers are also called from other tasks. getFormDetails
 * maps each row by itemtype, recursing through getSubFormDetails for sub-forms and getQuotedForm
 * for quoted forms, while getCopyList and localFileName serve single row types.
 */
package com.cyvonia.cam.android.customform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.customform.bean.Attribute;
import com.cyvonia.cam.android.customform.bean.Copy;
import com.cyvonia.cam.android.customform.bean.CustfBaseValue;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfLocation;
import com.cyvonia.cam.android.customform.bean.CustfSubForm;
import com.cyvonia.cam.android.customform.bean.QuotedFormBean;
import com.cyvonia.cam.android.customform.util.BaseDataUtil;
import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.customform.util.TestDataUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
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

public class GetQuotedFormsTask extends BaseAsyncTask {

	public GetQuotedFormsTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> hashMap) {
		super(context, handler, hashMap);
	}

	/**
	 * Builds the paging request from itemid, an optional filters array (left out when null or
	 * empty), offset, and a page size fixed at 20, so the second page uses offset 20. Any failure
	 * while building is printed and swallowed, and the handler receives nothing in that case.
	 */
	public void exe(String formId, int offset, JSONArray array) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("itemid", formId);
			if (array != null && array.length() > 0)
				jsonObject.put("filters", array);
			jsonObject.put("offset", offset);
			jsonObject.put("limit", 20);

			StringEntity entity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpPost httpPost = new HttpPost(CAMApp.getInstance()
					.getRequestUrl().req(RequestURL.Path.CustomFormQuoteForms));
			httpPost.setEntity(entity);
			executeOnExecutor(THREAD_POOL_EXECUTOR, new HttpJson(httpPost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delivers canned forms from TestDataUtil straight to the handler, using the same what 0 and
	 * "hasmore" layout as a real reply but always with hasmore false and without touching the
	 * network.
	 */
	public void test() {
		ArrayList<QuotedFormBean> forms = TestDataUtil.getQuotedForms();
		if (mHandler != null) {
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putBoolean("hasmore", false);
			message.setData(bundle);
			message.obj = forms;
			mHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends a bare what 101 with no message text and skips parsing.
		if (isCancelled()) {
			if (mHandler != null) {

				mHandler.sendEmptyMessage(101);

			}

			return;
		}
		if (Helper.check(result)) {
			ArrayList<QuotedFormBean> beans = new ArrayList<QuotedFormBean>();
			JSONArray formsArray = result.optJSONArray("list");
			// An empty or missing "list" still yields a success message carrying an empty list,
			// not null.
			if (formsArray != null && formsArray.length() > 0) {
				for (int i = 0; i < formsArray.length(); i++) {
					QuotedFormBean bean = new QuotedFormBean();
					JSONObject object = formsArray.optJSONObject(i);
					bean.id = object.optString("id");
					JSONArray attrs = object.optJSONArray("attributes");
					if (attrs != null && attrs.length() > 0) {
						ArrayList<Attribute> attributes = new ArrayList<Attribute>();
						for (int j = 0; j < attrs.length(); j++) {
							Attribute attribute = new Attribute();
							JSONObject obj = attrs.optJSONObject(j);
							attribute.itemid = obj.optString("itemid");
							attribute.name = obj.optString("name");
							attribute.itemtype = obj.optInt("itemtype");
							// BaseDataUtil decodes the row value according to itemtype; the bean's
							// attributes stay unset when the reply has none.
							attribute.rowData = BaseDataUtil.getRowValue(
									attribute.itemtype, obj);
							attributes.add(attribute);
						}
						bean.attributes = attributes;
					}
					beans.add(bean);
				}
			}
			if (mHandler != null) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				// hasmore reads as false when the field is absent, so a caller paging on it stops.
				bundle.putBoolean("hasmore", result.optBoolean("hasmore"));
				message.setData(bundle);
				message.obj = beans;
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = new Message();
				message.what = 101;
				// On failure, obj carries the reply's explanation text, or an empty string when it
				// is absent.
				message.obj = result.optString("explanation");
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Parses sub-form entries: each object's subid, its hidebutton flag (false when missing) and
	 * its rows from "value" via getFormDetails. Entries that are null or whose rows come back
	 * empty are dropped, and an exception returns the sub-forms collected so far.
	 */
	public static ArrayList<CustfSubForm> getSubFormDetails(JSONArray subArray) {
		ArrayList<CustfSubForm> result = new ArrayList<CustfSubForm>();
		if (subArray == null || subArray.length() <= 0)
			return result;
		try {
			if (subArray != null && subArray.length() > 0) {
				for (int i = 0; i < subArray.length(); i++) {
					JSONObject obj = subArray.optJSONObject(i);
					if (obj != null) {
						CustfSubForm subForm = new CustfSubForm();
						subForm.id = obj.optString("subid");
						subForm.hideBtn = obj.optBoolean("hidebutton", false);// 默认显示更多按钮
						ArrayList<CustfFormRowData> sublist = getFormDetails(obj
								.optJSONArray("value"));
						if (sublist != null && sublist.size() > 0) {
							subForm.formList = sublist;
							result.add(subForm);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Applies the same attribute mapping as onPostExecute to a quoted-form value array; each entry
	 * gives one bean with its id and, when present, its typed attributes.
	 */
	public static ArrayList<QuotedFormBean> getQuotedForm(JSONArray formArray) {
		ArrayList<QuotedFormBean> result = new ArrayList<QuotedFormBean>();
		if (formArray == null || formArray.length() <= 0)
			return result;

		for (int i = 0; i < formArray.length(); i++) {
			JSONObject obj = formArray.optJSONObject(i);
			QuotedFormBean bean = new QuotedFormBean();
			bean.id = obj.optString("id");

			JSONArray jsonArray = obj.optJSONArray("attributes");
			if (jsonArray != null && jsonArray.length() > 0) {
				ArrayList<Attribute> atts = new ArrayList<Attribute>();
				for (int j = 0; j < jsonArray.length(); j++) {
					Attribute attribute = new Attribute();
					JSONObject object = jsonArray.optJSONObject(j);
					attribute.itemid = object.optString("itemid");
					attribute.name = object.optString("name");
					attribute.itemtype = object.optInt("itemtype");
					attribute.rowData = BaseDataUtil.getRowValue(
							attribute.itemtype, object);
					atts.add(attribute);
				}
				bean.attributes = atts;
			}
			result.add(bean);
		}
		return result;
	}

	/**
	 * Turns an array of form rows into CustfFormRowData. Every non-null object gets its itemid,
	 * itemtype, state and count copied, and then the value field matching itemtype is filled.
	 * Unknown types still produce a row holding only those common fields. An exception part-way
	 * returns the rows parsed before it.
	 */
	public static ArrayList<CustfFormRowData> getFormDetails(JSONArray jsonArray) {
		ArrayList<CustfFormRowData> list = new ArrayList<CustfFormRowData>();
		if (jsonArray == null || jsonArray.length() == 0)
			return list;
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					if (obj != null) {
						CustfFormRowData data = new CustfFormRowData();
						data.itemId = obj.optString("itemid");
						data.itemType = obj.optInt("itemtype");
						data.state = obj.optInt("state");
						data.count = obj.optInt("count");
						switch (data.itemType) {
						case 1:// 文本
							data.text = obj.optString("value");
							break;
						case 2:// 数字
							// A missing or non-numeric value gives -1 rather than 0.
							data.number = obj.optDouble("value", -1);
							break;
						case 4:// 日期
							data.dateformat = obj.optString("dateformat");
							// The timestamp falls back to -1 when absent.
							data.time = obj.optLong("value", -1);
							break;
						case 3:// 开关
							data.on = obj.optBoolean("value");
							break;
						case 5:// 引用表单
							JSONArray array = obj.optJSONArray("value");
							// Quoted-form rows nest whole forms, which are parsed through
							// getQuotedForm.
							data.quotedFormList = getQuotedForm(array);
							break;
						case 9:
							// {"lat":34.5,"lng":34.6,"address":"地址"} lat
							// 纬度，lng 经度，address 地址
							JSONObject objectLocation = obj
									.optJSONObject("value");
							// The location stays null when value is not an object; a missing lat
							// or lng reads as NaN.
							if (objectLocation != null) {
								CustfLocation custfLocation = new CustfLocation();
								custfLocation.lat = objectLocation
										.optDouble("lat");
								custfLocation.lng = objectLocation
										.optDouble("lng");
								custfLocation.address = objectLocation
										.optString("address");
								data.location = custfLocation;
							}

							break;
						case 0:// 基础数据
							JSONArray baseArray = obj.optJSONArray("value");
							// Each base value keeps its baseid, text value and type; an empty
							// array leaves baseValues unset.
							if (baseArray != null && baseArray.length() > 0) {
								ArrayList<CustfBaseValue> custfBaseValues = new ArrayList<CustfBaseValue>();
								for (int j = 0; j < baseArray.length(); j++) {
									JSONObject object = baseArray
											.optJSONObject(j);
									if (object != null) {
										CustfBaseValue custfBaseValue = new CustfBaseValue();
										custfBaseValue.baseId = object
												.optString("baseid");
										custfBaseValue.value = object
												.optString("value");
										custfBaseValue.type = object
												.optInt("type");
										custfBaseValues.add(custfBaseValue);
									}
								}
								data.baseValues = custfBaseValues;
							}

							break;
						case 6:// 图片
							// Image entries map url, type, name, length, size and fileid (stored
							// as the ossid); no local path is worked out for them.
							JSONArray fileArray = obj.optJSONArray("value");
							if (fileArray != null && fileArray.length() > 0) {
								ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
								for (int j = 0; j < fileArray.length(); j++) {
									JSONObject fileObj = fileArray
											.optJSONObject(j);
									if (fileObj != null) {
										FileBean fileBean = new FileBean();
										fileBean.setUrl(fileObj
												.optString("url"));
										fileBean.setType(fileObj
												.optInt("type"));
										fileBean.setName(fileObj
												.optString("name"));
										fileBean.length = fileObj
												.optLong("length");
										fileBean.setSize(fileObj
												.optLong("size"));
										fileBean.setOssid(fileObj
												.optString("fileid"));
										fileBeans.add(fileBean);
									}
								}
								data.fileBeans = fileBeans;
							}

							break;
						case 7:// 语音
							JSONArray audioArray = obj.optJSONArray("value");
							if (audioArray != null && audioArray.length() > 0) {
								ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
								for (int j = 0; j < audioArray.length(); j++) {
									JSONObject fileObj = audioArray
											.optJSONObject(j);
									if (fileObj != null) {
										FileBean fileBean = new FileBean();
										fileBean.setUrl(fileObj
												.optString("url"));
										fileBean.setType(fileObj
												.optInt("type"));
										fileBean.setName(fileObj
												.optString("name"));
										fileBean.setSize(fileObj
												.optLong("size"));
										fileBean.setOssid(fileObj
												.optString("fileid"));
										// The local copy is named by the bean's MD5 string plus
										// ".cam" in the custom-form folder, and thumbPath always
										// points there.
										String filePath = FileUtils
												.getCustomForm()
												+ File.separator
												+ fileBean.getMD5String()
												+ ".cam";
										fileBean.thumbPath = filePath;
										// Type 1 sets mediaType 0 and always sets the path. Type 2
										// sets mediaType 1 but sets the path only if the file
										// already exists on disk. Other types get neither.
										if (fileBean.getType() == 1) {
											fileBean.mediaType = 0;
											fileBean.setPath(filePath);
										} else if (fileBean.getType() == 2) {
											fileBean.mediaType = 1;
											File file = new File(filePath);
											if (file.exists())
												fileBean.setPath(filePath);
										}
										fileBeans.add(fileBean);
									}
								}
								data.fileBeans = fileBeans;
							}
							break;
						case 8:// 附件
							JSONArray file_typeArray = obj.optJSONArray("value");
							if (file_typeArray != null
									&& file_typeArray.length() > 0) {
								ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
								for (int j = 0; j < file_typeArray.length(); j++) {
									JSONObject fileObj = file_typeArray
											.optJSONObject(j);
									if (fileObj != null) {
										FileBean fileBean = new FileBean();
										fileBean.setUrl(fileObj
												.optString("url"));
										// The id comes from the current clock time rather than
										// from the reply.
										fileBean.setId(System
												.currentTimeMillis() + "");
										fileBean.setName(fileObj
												.optString("name"));
										fileBean.setFileMD5(fileObj
												.optString("md5"));
										fileBean.setSize(fileObj
												.optLong("size"));
										fileBean.setOssid(fileObj
												.optString("fileid"));
										// candown defaults to true when the reply omits it.
										fileBean.canDown = fileObj.optBoolean(
												"candown", true);
										String filePath = FileUtils
												.getCustomForm()
												+ "/";
										// With no ossid, the local name is the reply's file name;
										// otherwise CustfFileUtils derives it from the ossid and
										// name. In both cases localFileName cuts it to a base name
										// under the custom-form folder.
										if (StringUtil.isEmpty(fileBean
												.getOssid())) {
											filePath += localFileName(fileBean
													.getName());
										} else {
											filePath += localFileName(CustfFileUtils
													.getFileNameByOssid(
															fileBean
																	.getOssid(),
															fileBean.getName()));
										}
										fileBean.setPath(filePath);
										// Status is 5 when the local file is missing or smaller
										// than the reported size, and 4 otherwise. For example,
										// size 1000 with 600 bytes on disk gives 5, and 1000 bytes
										// on disk gives 4.
										if (FileUtil.fileExist(filePath)) {
											if (FileUtil
													.getFileSizes(filePath) < fileBean
													.getSize()) {
												fileBean.setStatus(5);
											} else {
												fileBean.setStatus(4);
											}
										} else {
											fileBean.setStatus(5);
										}
										fileBean.length = fileObj
												.optLong("length");
										fileBeans.add(fileBean);
									}
								}
								data.fileBeans = fileBeans;
							}
							break;

						case 10:// 子表单
							// showcount is read alongside the nested sub-forms, whose rows recurse
							// back into getFormDetails.
							data.showCount = obj.optInt("showcount");
							data.subFormList = getSubFormDetails(obj
									.optJSONArray("value"));

							break;
						case 11:// 抄送人
							data.copysList = getCopyList(obj
									.optJSONArray("value"));
							break;
						case 12:
							// Type 12 stores its value as plain text, like type 1.
							data.text = obj.optString("value");
							break;
						}

						list.add(data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Keeps only the last path segment, so "docs/a.pdf" becomes "a.pdf" and separators in a name
	 * add no subfolders. "." and ".." become empty, so the joined path names the folder itself
	 * rather than its parent. Null passes through unchanged.
	 */
	private static String localFileName(String name) {
		if (name == null)
			return null;
		String fileName = new File(name).getName();
		if (fileName.equals(".") || fileName.equals(".."))
			return "";
		return fileName;
	}

	/**
	 * 抄送人
	 */
	public static ArrayList<Copy> getCopyList(JSONArray array) {
		// Each element gives one Copy holding staffid and staffname; a null or empty array yields
		// an empty list.
		ArrayList<Copy> copys = new ArrayList<Copy>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				Copy copy = new Copy();
				copy.staffid = obj.optString("staffid");
				copy.staffname = obj.optString("staffname");
				copys.add(copy);
			}
		}
		return copys;
	}

}
