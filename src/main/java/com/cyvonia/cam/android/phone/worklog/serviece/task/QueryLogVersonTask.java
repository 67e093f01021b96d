/*
 * Parses a log query reply into one AllDate and posts it to a Handler. On success, the reply's
 * loglist, summarys and blankstaff arrays become lists of Log, Summary and BlankStaff, stored next
 * to the setting and hasmore flags. Each Summary has its own StaffSummary and SummaryDay children.
 * A JSONException while reading one entry drops only that entry, and the loop goes on with the
 * rest. The result lists are created once in the constructor and filled by onPostExecute. Failure
 * posts the error text with what=1.
 */
package com.cyvonia.cam.android.phone.worklog.serviece.task;

import android.content.Context;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.newlog.bean.AllDate;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.StaffSummary;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.SummaryDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryLogVersonTask extends BaseAsyncTask {
	private final int SUBMIT_SUCCES = 0;
	private final int SUBMIT_ERROR = 1;
	private Handler remindHandler;
	/**
	 * Scratch references reused for each parsed entry; only allData and the three result lists
	 * carry data out.
	 */
	private JSONObject json;
	private JSONArray arry;
	private StaffSummary staffSummary;
	private ArrayList<StaffSummary> staffSummryList;
	private JSONObject obj;
	private Log log;
	private BlankStaff blankstaff;
	private AllDate allData;
	private ArrayList<Log> logIDList;
	private ArrayList<Summary> summaryList;
	private Summary summary;
	private JSONArray summaryDayArray;
	private ArrayList<SummaryDay> summryDayList;
	private ArrayList<BlankStaff> blankstaffList;

	public QueryLogVersonTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.remindHandler = handler;
		allData = new AllDate();
		logIDList = new ArrayList<Log>();
		summaryList = new ArrayList<Summary>();
		blankstaffList = new ArrayList<BlankStaff>();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			super.onPostExecute(result);
		} else {
			if (Helper.check(result)) {
				// opt returns null for an absent key, which skips the matching loop below; a value
				// that is present is cast to JSONArray.
				JSONArray logList = (JSONArray) result.opt("loglist");
				JSONArray summarys = (JSONArray) result.opt("summarys");
				JSONArray blankstaffs = (JSONArray) result.opt("blankstaff");
				// A missing setting defaults to 1, and a missing hasmore becomes false.
				allData.setSetting(result.optInt("setting", 1));
				allData.setHasmore(result.optBoolean("hasmore"));
				if (logList != null) {
					for (int i = 0; i < logList.length(); i++) {
						try {
							// If get fails for entry i, the JSONException is caught here, entry i
							// is dropped, and entry i+1 is still parsed.
							obj = (JSONObject) logList.get(i);
							log = new Log();
							log.setLogId(obj.optString("logid"));
							log.setVersion(obj.optLong("version"));
							log.setLogDate(obj.optLong("logdate"));
							log.setDeleted(obj.optBoolean("deleted"));
							logIDList.add(log);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (summarys != null) {
					for (int j = 0; j < summarys.length(); j++) {

						// A new Summary and new child lists for each entry keep summaries from
						// sharing staff or day lists.
						summary = new Summary();
						try {
							staffSummryList = new ArrayList<StaffSummary>();
							obj = (JSONObject) summarys.get(j);
							arry = obj.optJSONArray("staffsummarys");
							summaryDayArray = obj.optJSONArray("summarydays");

							if (arry != null) {
								for (int a = 0; a < arry.length(); a++) {
									json = arry.getJSONObject(a);
									staffSummary = new StaffSummary();
									staffSummary.setStaffName(json
											.optString("staffname"));
									staffSummary.setFilledDay(json
											.optInt("filledday"));
									staffSummary.setBlankDay(json
											.optInt("blankday"));
									staffSummryList.add(staffSummary);
								}
							}

							summryDayList = new ArrayList<SummaryDay>();
							if (summaryDayArray != null) {
								for (int i = 0; i < summaryDayArray.length(); i++) {
									// This loop-local obj hides the field only inside the loop.
									// After the loop, obj again means the summary entry, and
									// starttime and endtime are read from it.
									JSONObject obj = (JSONObject) summaryDayArray
											.get(i);
									SummaryDay summaryDay = new SummaryDay();
									summaryDay.setDate(obj.optLong("date"));

									summaryDay.setType(obj.optInt("type"));
									summryDayList.add(summaryDay);
								}
							}

							summary.setStaffSumarys(staffSummryList);
							summary.setSummaryDay(summryDayList);

							summary.setStartTime(obj.optLong("starttime"));
							summary.setFinishTime(obj.optLong("endtime"));

							summaryList.add(summary);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				if (blankstaffs != null) {
					for (int k = 0; k < blankstaffs.length(); k++) {
						try {
							obj = (JSONObject) blankstaffs.get(k);
							blankstaff = new BlankStaff();
							// Blank names default to the empty string instead of null.
							blankstaff.setBlanknames(obj.optString(
									"blanknames", ""));
							blankstaff.setBlankDate(obj.optLong("blankdate"));
							blankstaff.setBlank(obj.optBoolean("isblank"));
							blankstaffList.add(blankstaff);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// The lists are attached even when their arrays were absent, so receivers get
				// empty lists, not null.
				try {
					allData.setWorklogList(logIDList);
					allData.setSummaryList(summaryList);
					allData.setBlankstaffList(blankstaffList);

					Message msg = new Message();
					msg.what = SUBMIT_SUCCES;
					msg.obj = allData;
					remindHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Uses explanation first and message as the fallback, sent as what=1.
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = SUBMIT_ERROR;
				msg.obj = message;
				remindHandler.sendMessage(msg);
			}
		}
	}
}
