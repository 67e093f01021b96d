/*
 * Turns the leave-history JSON reply into a flat list for display and hands it to the caller's
 * Handler. onPostExecute receives the reply from BaseAsyncTask. For each leave type it appends one
 * summary row (type 0), followed by one detail row (type 1) per record. Each detail row carries
 * its own fully filled DataLeave. The list is wrapped in a LeaveHistoryList and sent as message
 * what 0 under the bundle key "leave_historys". A cancelled task or an unsuccessful reply sends an
 * empty message with what 1 instead.
 */
package com.cyvonia.cam.android.phone.asynctask;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.leave.bean.LeaveHistoryBean;
import com.cyvonia.cam.android.phone.leave.bean.LeaveHistoryList;
import com.cyvonia.cam.android.phone.leave.model.DataLeave;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.leave.model.LeaveExtraInfo;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询请假记录异步线程
 */
public class LeaveHistoryAsyncTask extends BaseAsyncTask {

	private Handler getLeaveHistoryHandler;
	private Context mContext;

	/**
	 * Summary and detail rows are appended here in the order the reply lists them;
	 * leaveHistoryData wraps this same list for sending.
	 */
	private List<LeaveHistoryBean> leavedata = new ArrayList<LeaveHistoryBean>();
	private LeaveHistoryList leaveHistoryData = new LeaveHistoryList();

	/**
	 * Reassigned for every record, so each detail row holds a separate DataLeave rather than
	 * sharing one.
	 */
	private DataLeave dataLeave;

	/**
	 * The handler goes to BaseAsyncTask and is also kept here, because onPostExecute posts its
	 * results to it directly.
	 */
	public LeaveHistoryAsyncTask(Context context, Handler handler) {
		super(context, handler, null);
		mContext = context;
		getLeaveHistoryHandler = handler;

	}

	@Override
	protected void onPostExecute(JSONObject aJsonObject) {

		super.onPostExecute(aJsonObject);

		// A cancelled task still notifies the handler, using the same what 1 as a failed reply.
		if (isCancelled()) {
			getLeaveHistoryHandler.sendEmptyMessage(1);
			return;
		}

		JSONArray leaveJosnArr = null;
		// A successful response without "leave_historys" is treated as an empty list.
		if (Helper.isSuccess(aJsonObject)) {
			leaveJosnArr = aJsonObject.optJSONArray("leave_historys");
			JSONArray explains = aJsonObject.optJSONArray("leaveexplains");
			// Key and value are both the explanation string, so a lookup by leave type gives back
			// that same string when leaveexplains contains it exactly, and null otherwise.
			Map<String, String> explainMap = new HashMap<>();
			int size = leaveJosnArr == null ? 0 : leaveJosnArr.length();
			for (int i = 0; i < size; i++) {
				LeaveHistoryBean historyBean = new LeaveHistoryBean();
				// A JSONException drops only the rest of the current leave type. If fetching the
				// type object fails, no summary row is added. If a record fails, the summary and
				// that type's earlier records stay in the list.
				try {
					if (explains != null) {
						for (int j = 0; j < explains.length(); j++) {
							String explain = explains.optString(j);
							explainMap.put(explain, explain);
						}
					}
					JSONObject historyObj = leaveJosnArr.getJSONObject(i);
					String type = historyObj.optString("leavetype");
					historyBean.setLeaveType(type);
					JSONArray historyArr = historyObj
							.optJSONArray("leave_history_list");
					// The count of times is the length of leave_history_list. If that array is
					// absent the count is 0 and no records are added for this type.
					historyBean.setLeaveTimes(historyArr == null ? 0 : historyArr.length());
					historyBean.setLeaveHistoryExplain(historyObj
							.optString("leavehistoryexplain"));
					historyBean.setType(0);
					// The summary row goes in before its records. For example, types with 3 and 0
					// records give 5 rows: header, 3 details, header.
					leavedata.add(historyBean);
					JSONArray listArr = historyObj
							.optJSONArray("leave_history_list");
					int listSize = listArr == null ? 0 : listArr.length();
					for (int j = 0; j < listSize; j++) {
						LeaveHistoryBean historyDetail = new LeaveHistoryBean();
						JSONObject listObj = listArr.getJSONObject(j);

						dataLeave = new DataLeave();
						dataLeave.setLeaveid(listObj.optString("leaveid"));
						dataLeave.setStaffname(listObj.optString("staffname"));
						dataLeave.setStaffid(listObj.optString("staffid"));
						dataLeave.setLeaveType(listObj.optString("leavetype"));

						dataLeave.setCell(listObj.optInt("minunit"));
						dataLeave.secondDept = listObj.optString("seconddept");
						dataLeave.policy = listObj.optString("policy");
						// typeTip is set only for a non-empty leave type; it is the type string
						// itself or null, as explained at explainMap.
						if (!StringUtil.isEmpty(dataLeave.getLeaveType())) {
							String typeTip = explainMap.get(dataLeave
									.getLeaveType());
							dataLeave.setTypeTip(typeTip);
						}
						dataLeave.setStartTime(listObj.optLong("starttime"));
						dataLeave.setFinishTime(listObj.optLong("finishtime"));
						historyDetail.setStartTime(listObj
								.optLong("starttime"));
						historyDetail
								.setEndTime(listObj.optLong("finishtime"));

						// optDouble gives NaN when days_f is absent, and that value is stored in
						// both DataLeave and the row.
						dataLeave.setDays(listObj.optDouble("days_f"));
						historyDetail.setLeaveDays(listObj.optDouble("days_f"));

						// Hours arrive as a double and are narrowed to float; a missing hours_f
						// gives NaN, which stays NaN after the cast.
						float adouble = (float) listObj.optDouble("hours_f");
						historyDetail.setLeaveHours(adouble);
						dataLeave.setHours(adouble);
						dataLeave.setCreateTime(listObj.optLong("createtime",
								0l));

						dataLeave.setReason(listObj.optString("reason"));
						dataLeave.setApplyStaffName(listObj
								.optString("applicantname"));
						dataLeave.setApplyStaffid(listObj
								.optString("applicant"));
						historyDetail.setReason(listObj.optString("reason"));

						historyDetail.setType(1);
						dataLeave.setState(listObj.optInt("state"));
						dataLeave.setAuditor(listObj.optString("auditor"));

						// The approval and cc lists are set on DataLeave only when their arrays
						// are present; otherwise DataLeave keeps its initial value.
						JSONArray approveds = listObj
								.optJSONArray("approved");
						ArrayList<LeaveApproved> leaveapproveds = new ArrayList<LeaveApproved>();
						if (null != approveds) {
							int approvedsize = approveds.length();
							for (int n = 0; n < approvedsize; n++) {
								LeaveApproved lapproved = new LeaveApproved();
								JSONObject ajobject = new JSONObject();
								ajobject = approveds.optJSONObject(n);
								lapproved.auditorid = ajobject
										.optString("auditorid");
								lapproved.auditortime = ajobject
										.optLong("audittime");
								lapproved.opinion = ajobject
										.optString("opinion");
								lapproved.result = ajobject.optInt("result");
								leaveapproveds.add(lapproved);
							}
							dataLeave.setApproveds(leaveapproveds);
						}
						JSONArray ajsonarray = listObj.optJSONArray("ccs");
						ArrayList<String> ccs = new ArrayList<String>();
						if (null != ajsonarray) {
							int ccssize = ajsonarray.length();
							for (int n = 0; n < ccssize; n++) {
								ccs.add(ajsonarray.optString(n));
							}
							dataLeave.setCcList(ccs);
						}
						// 销假功能
						JSONObject resumeObj = listObj
								.optJSONObject("resumework");
						// Without a resumework object, the old finish time, days, hours, reason
						// and route values are left untouched.
						if (resumeObj != null) {
							dataLeave.setOldFinishTime(resumeObj
									.optLong("finishtime"));
							// optInt truncates a fractional days value, so 1.5 becomes 1.
							dataLeave.setOldTotaldays(resumeObj.optInt("days"));
							// A missing hours value gives NaN, and floatValue keeps it NaN.
							Double dd = resumeObj.optDouble("hours");
							dataLeave.setOldTotalHours(dd.floatValue());
							dataLeave.setOldReason(resumeObj
									.optString("reason"));
							dataLeave.routeOldDays = resumeObj.optDouble(
									"routedays", 0);
							dataLeave.routeOldHours = resumeObj.optDouble(
									"routehours", 0);
						}
						// Route days and hours default to 0 when absent, unlike days_f and
						// hours_f, which give NaN.
						dataLeave.routedays = listObj.optDouble("routedays", 0);
						dataLeave.routehours = listObj.optDouble("routehours",
								0);
						dataLeave.replaceMan = listObj.optString("replaceman");
						dataLeave.birthdate = listObj.optLong("birthdate");
						dataLeave.leaveSubType = listObj.optString("subtype");
						// 判断是否有销假记录
						dataLeave.hasResume = listObj
								.optBoolean("hasResumeWork");
						// 请假申请单各种信息数据
						ArrayList<LeaveExtraInfo> leaveExtraInfos = new ArrayList<LeaveExtraInfo>();
						// Entries that are not objects are skipped. leaveExtraInfos is always set,
						// and is empty when extralist is absent.
						JSONArray extralist = listObj
								.optJSONArray("extralist");
						if (extralist != null) {
							for (int y = 0; y < extralist.length(); y++) {
								JSONObject explist = extralist.optJSONObject(y);
								if (explist != null) {
									LeaveExtraInfo lei = new LeaveExtraInfo();
									lei.title = explist.optString("title");
									lei.value = explist.optString("value");
									leaveExtraInfos.add(lei);
								}
							}
						}
						dataLeave.leaveExtraInfos = leaveExtraInfos;
						// 请假申请单实际请假时间
						dataLeave.actualStartTime = listObj
								.optLong("actualstarttime");
						historyDetail.setDataLeave(dataLeave);
						leavedata.add(historyDetail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The list is sent with what 0 even when no type was parsed, in which case it is
			// empty.
			leaveHistoryData.setLeaveHistoryData(leavedata);
			Message message = new Message();
			message.what = 0;
			Bundle bundle = new Bundle();
			bundle.putSerializable("leave_historys", leaveHistoryData);
			message.setData(bundle);
			getLeaveHistoryHandler.sendMessage(message);
		} else {
			// Any reply that Helper.isSuccess rejects reports what 1 with no data.
			getLeaveHistoryHandler.sendEmptyMessage(1);
		}
	}

	private List<LeaveHistoryBean> getTestData() {

		for (int i = 0; i < 10; i++) {
			LeaveHistoryBean historyBean = new LeaveHistoryBean();
			String type = "测试假别" + i;
			historyBean.setLeaveType(type);
			historyBean.setLeaveTimes(6);
			historyBean.setLeaveHistoryExplain("就是一个测试假别");
			historyBean.setType(0);
			leavedata.add(historyBean);
			for (int j = 0; j < 5; j++) {
				LeaveHistoryBean historyDetail = new LeaveHistoryBean();
				dataLeave = new DataLeave();
				dataLeave.setLeaveid("ceshishuju" + j);
				dataLeave.setStaffname("人名" + j);
				dataLeave.setStaffid("staffid" + j);
				dataLeave.setLeaveType("w假别" + j);
				dataLeave.setCell(1);
				if (!StringUtil.isEmpty(dataLeave.getLeaveType())) {
					dataLeave.setTypeTip("只是一个说明");
				}
				dataLeave.setStartTime(1516600634000l);
				dataLeave.setFinishTime(1516687034000l);
				historyDetail.setStartTime(1516600634000l);
				historyDetail.setEndTime(1516687034000l);

				dataLeave.setDays(1);
				historyDetail.setLeaveDays(1);

				historyDetail.setLeaveHours(2);
				dataLeave.setHours(2);
				dataLeave.setCreateTime(1516600634000l);

				dataLeave.setReason("为了测试");
				historyDetail.setReason("为了测试");

				historyDetail.setType(1);
				dataLeave.setState(1);
				dataLeave.setAuditor("审批人");

				ArrayList<LeaveApproved> leaveapproveds = new ArrayList<LeaveApproved>();

				for (int n = 0; n < 2; n++) {
					LeaveApproved lapproved = new LeaveApproved();
					lapproved.auditorid = "shenpiren" + n;
					lapproved.auditortime = 1516600634000l + (j * 1000);
					lapproved.opinion = "没有意见";
					lapproved.result = 0;
					leaveapproveds.add(lapproved);
				}
				dataLeave.setApproveds(leaveapproveds);
				historyDetail.setDataLeave(dataLeave);
				leavedata.add(historyDetail);
			}
		}

		return leavedata;
	}
}
