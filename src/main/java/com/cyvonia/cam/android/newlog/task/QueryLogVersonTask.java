/*
 * Parses the server reply about changed work logs, summaries and blank-staff records into one
 * AllDate object that is sent to the handler. On an accepted reply it reads the optional arrays
 * "loglist", "summarys" and "blankstaff" and turns their entries into Log, Summary and BlankStaff
 * beans. Each Summary carries nested StaffSummary and SummaryDay lists. It also copies the
 * "setting" and "hasmore" flags. The three lists are attached to allData and sent as SUBMIT_SUCCES
 * (0). A rejected reply sends the error text as SUBMIT_ERROR (1), and cancellation sends an empty
 * 9702 message.
 */
package com.cyvonia.cam.android.newlog.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newlog.bean.AllDate;
import com.cyvonia.cam.android.newlog.bean.BlankStaff;
import com.cyvonia.cam.android.newlog.bean.Log;
import com.cyvonia.cam.android.newlog.bean.StaffSummary;
import com.cyvonia.cam.android.newlog.bean.Summary;
import com.cyvonia.cam.android.newlog.bean.SummaryDay;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 验证日志是否更新的异步任务
 */
public class QueryLogVersonTask extends BaseAsyncTask {

	private final int SUBMIT_SUCCES = 0;
	private final int SUBMIT_ERROR = 1;
	private Handler remindHandler;
	private AllDate allData;
	private ArrayList<Log> logIDList;
	private ArrayList<Summary> summaryList;
	private ArrayList<BlankStaff> blankstaffList;

	/**
	 * These are scratch fields reused by the parse loops. Each iteration overwrites them, so
	 * afterwards they hold only the last parsed element.
	 */
	private Log log;
	private JSONObject obj;
	private Summary summary;
	private BlankStaff blankstaff;
	private JSONArray arry;
	private StaffSummary staffSummary;
	private JSONObject json;
	private ArrayList<StaffSummary> staffSummryList;

	private ArrayList<SummaryDay> summryDayList;
	private JSONArray summaryDayArray;
	

	public QueryLogVersonTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, mHandler, map);
		remindHandler = mHandler;
		allData = new AllDate();
		logIDList = new ArrayList<Log>();
		summaryList = new ArrayList<Summary>();
		blankstaffList = new ArrayList<BlankStaff>();

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (remindHandler != null) {
				remindHandler.sendEmptyMessage(9702);
			}
			return;
		}
		if (Helper.check(result)) {
			// The casts expect these keys, when present, to hold JSON arrays. opt returns null for
			// absent keys, and those cases are skipped by the null checks below.
			JSONArray tb = (JSONArray) result.opt("loglist");
			JSONArray summys = (JSONArray) result.opt("summarys");
			JSONArray blankList = (JSONArray) result.opt("blankstaff");
			// "setting" defaults to 1 when absent, while "hasmore" defaults to false.
			allData.setSetting(result.optInt("setting", 1));
			allData.setHasmore(result.optBoolean("hasmore"));
			if (tb != null) {
				for (int i = 0; i < tb.length(); i++) {
					// A failing log entry is printed and skipped, so the remaining entries are
					// still parsed.
					try {
						obj = (JSONObject) tb.get(i);
						log = new Log();
						log.setLogId(obj.optString("logid"));
						log.setVersion(obj.optLong("version"));
						log.setLogDate(obj.optLong("logdate"));
						// Deleted logs stay in the list with the flag set, so receivers must check
						// it.
						log.setDeleted(obj.optBoolean("deleted"));//是否删除
						logIDList.add(log);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			if (summys != null) {
				for (int i = 0; i < summys.length(); i++) {
					summary = new Summary();
					// Any failure inside one summary drops that whole summary, including the staff
					// and days already parsed for it.
					try {
						// A fresh staff list per summary keeps Summary objects from sharing one
						// list.
						staffSummryList = new ArrayList<StaffSummary>();
						obj = (JSONObject) summys.get(i);
						arry = obj.optJSONArray("staffsummarys");
						summaryDayArray = obj.optJSONArray("summarydays");

						if (arry != null) {
							for (int j = 0; j < arry.length(); j++) {
								json = arry.getJSONObject(j);
								staffSummary = new StaffSummary();
								staffSummary.setStaffId(json
										.optString("staffid"));
								staffSummary.setStaffName(json
										.optString("staffname"));
								staffSummary.setFilledDay(json
										.optInt("filledday"));
								staffSummary.setBlankDay(json
										.optInt("blankday"));

								staffSummryList.add(staffSummary);
							}
						}

						
						// Likewise, a fresh day list is made per summary. It stays empty when
						// "summarydays" is absent.
						summryDayList = new ArrayList<SummaryDay>();
						//解析summarydays
						if(summaryDayArray != null){
							for (int k = 0; k < summaryDayArray.length(); k++) {
								// This local obj shadows the field only inside the loop.
								// Afterwards obj again refers to the summary entry, so "starttime"
								// and "endtime" below are read from the summary, not from a day.
								JSONObject obj = (JSONObject) summaryDayArray.get(k);
								SummaryDay summryDay = new SummaryDay();
								summryDay.setDate(obj.optLong("date"));
								summryDay.setType(obj.optInt("type"));
								summryDayList.add(summryDay);
							}
						}
						
						summary.setStaffSumarys(staffSummryList);
						summary.setSummaryDay(summryDayList);//汇总日期的对象集合
						summary.setStartTime(obj.optLong("starttime"));
						summary.setFinishTime(obj.optLong("endtime"));
						summaryList.add(summary);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			if (blankList != null) {
				for (int i = 0; i < blankList.length(); i++) {
					try {
						obj = (JSONObject) blankList.get(i);
						blankstaff = new BlankStaff();
						// "blanknames" defaults to an empty string when absent.
						blankstaff.setBlanknames(obj.optString("blanknames",
								""));
						blankstaff.setBlankDate(obj.optLong("blankdate"));
						blankstaff.setBlank(obj.optBoolean("isblank"));
						blankstaffList.add(blankstaff);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			try {
				allData.setWorklogList(logIDList);
				allData.setSummaryList(summaryList);
				allData.setBlankstaffList(blankstaffList);
				// 提交成功
				Message msg = new Message();
				msg.what = SUBMIT_SUCCES;
				msg.obj = allData;
				remindHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {// 提交失败
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}
			Message msg = new Message();
			msg.what = SUBMIT_ERROR;
			msg.obj = error;
			remindHandler.sendMessage(msg);
		}
	}
}
