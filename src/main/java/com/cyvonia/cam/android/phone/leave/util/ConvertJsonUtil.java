/*
 * Converts leave-approval data between server JSON, staff lists and display text. Staff lists are
 * reduced to id lists or JSONArrays, skipping null entries and empty ids. Id lists are resolved
 * back to Staff objects or to joined names through the CAMApp tenant's staff map, staff database
 * and GetUserUtil. Approver and action JSON arrays are parsed into beans, and missing keys fall
 * back to the org.json opt defaults. Numeric history and process types become status text or
 * compact status codes, and page codes become title text; every method is static.
 */
package com.cyvonia.cam.android.phone.leave.util;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionRowBean;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明 json转换为对象
 */
public class ConvertJsonUtil {

	/** 获取请假状态文字 **/
	public static String getState(int historytype, int processtype, boolean isLastApproval, boolean nodeNotExpired) {
		String stateStr = "";
		// Only process type 1 looks at the history type; any other process type goes straight to
		// getLeaveStateString, so processtype 2 gives the approved text and 7 gives the unknown
		// text.
		switch (processtype) {
		case 1:// 休假申请
			switch (historytype) {
			case 4:// 休假-当前审核节点
				if (nodeNotExpired)
					stateStr = "待审批";
				else
					stateStr = "未审批(过期)";
				break;
			case 8:// 休假申请-审批通过
				// With isLastApproval true the text is "waiting for next step", plus an expired
				// suffix when nodeNotExpired is false; with false it is plain approved, e.g.
				// historytype 8 and isLastApproval false give "通过" whatever nodeNotExpired is.
				if (isLastApproval) {
					if (nodeNotExpired)
						stateStr = "等待下一步审批";
					else
						stateStr = "等待下一步审批(过期)";
				} else {
					stateStr = "通过";
				}
				break;
			case 16:// 休假申请-驳回
				stateStr = "驳回";
				break;
			case 36:// 休假申请-终止
				// A terminated request reuses the voided text through code 4.
				stateStr = getLeaveStateString(4);
				break;
			default:
				stateStr = "未知状态";
				break;
			}
			break;
		default:
			stateStr = getLeaveStateString(processtype);
			break;
		}
		return stateStr;
	}

	/** 获取抄送人 array **/
	public static JSONArray getCCsArray(ArrayList<Staff> ccstaffs) {
		// Returns null for a null or empty list, but a list holding only null or empty-id entries
		// returns an empty array, so callers must handle both.
		if (ccstaffs != null && ccstaffs.size() > 0) {
			JSONArray idsJsonArray = new JSONArray();
			for (int i = 0; i < ccstaffs.size(); i++) {
				Staff staff = ccstaffs.get(i);
				if (staff == null || StringUtil.isEmpty(staff.getId())) {
					continue;
				}
				idsJsonArray.put(staff.getId());
			}
			return idsJsonArray;
		}
		return null;
	}

	/** 获取抄送人的List **/
	public static ArrayList<String> getCCList(ArrayList<Staff> ccstaffs) {
		// Unlike getCCsArray, this never returns null; null or empty input gives an empty list.
		ArrayList<String> ids = new ArrayList<String>();
		if (ccstaffs != null && ccstaffs.size() > 0) {
			for (int i = 0; i < ccstaffs.size(); i++) {
				Staff staff = ccstaffs.get(i);
				if (staff == null || StringUtil.isEmpty(staff.getId())) {
					continue;
				}
				ids.add(staff.getId());
			}
		}
		return ids;
	}

	/**
	 * Old ids come first, then the staff ids, each with empty ids dropped; there is no
	 * de-duplication, so an id present in both inputs appears twice.
	 */
	public static ArrayList<String> getCCListWithOld(ArrayList<String> oldIds, ArrayList<Staff> ccstaffs) {
		ArrayList<String> ids = new ArrayList<String>();
		if (oldIds != null && oldIds.size() > 0) {
			for (int i = 0; i < oldIds.size(); i++) {
				if (StringUtil.isEmpty(oldIds.get(i))) {
					continue;
				}
				ids.add(oldIds.get(i));
			}
		}
		if (ccstaffs != null && ccstaffs.size() > 0) {
			for (int i = 0; i < ccstaffs.size(); i++) {
				Staff staff = ccstaffs.get(i);
				if (staff == null || StringUtil.isEmpty(staff.getId())) {
					continue;
				}
				ids.add(staff.getId());
			}
		}
		return ids;
	}

	/**
	 * ids must not be null. Each id is looked up in the tenant's cached staff map first, then in
	 * the staff database.
	 */
	public static ArrayList<Staff> getStaffListByIdList(ArrayList<String> ids) {
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		for (int i = 0; i < ids.size(); i++) {
			Staff staff = null;
			if (ids.get(i) != null) {
				if ("00000000000000000000000000000000".equals(ids.get(i))) {
					staff = new Staff();
					staff.setId("00000000000000000000000000000000");
					staff.setName("系统管理员");
				} else {
					staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false).get(ids.get(i));
					if (null == staff) {
						staff = CAMApp.getInstance().getStaffInfoDbHelper(CAMApp.getInstance().getTenant()).selectStaff(ids.get(i));
					}
				}
			}
			// Null ids and ids found nowhere are dropped, so the result can be shorter than ids
			// and its indexes need not match.
			if (staff != null) {
				staffs.add(staff);
			}
		}
		return staffs;
	}

	/**
	 * Names for ids come first, then names for staffs, all resolved by id through GetUserUtil, so
	 * a Staff's own name field is not used; staffs must not be null.
	 */
	public static String getNameStringByIDsAndStaffs(ArrayList<String> ids, ArrayList<Staff> staffs) {
		StringBuilder sb = new StringBuilder();
		if (ids != null && ids.size() > 0) {
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				if (!StringUtil.isEmpty(id)) {
					String name = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), id);
					if (!StringUtil.isEmpty(name)) {
						sb.append(name);
						sb.append("、");
					}
				}
			}
		}
		for (int i = 0; i < staffs.size(); i++) {
			if (staffs.get(i) != null) {
				String name = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), staffs.get(i).getId());
				if (!StringUtil.isEmpty(name)) {
					sb.append(name);
					sb.append("、");
				}
			}
		}
		String tempStr = sb.toString();

		// Drops the trailing separator, e.g. "A、B、" becomes "A、B"; if no name resolved, the result
		// is empty.
		if (!StringUtil.isEmpty(tempStr) && tempStr.endsWith("、")) {
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		}
		return tempStr;
	}

	/**
	 * Prints whole hours without a decimal part, e.g. 8.0f gives "8" and 7.5f gives "7.5"; the
	 * cast truncates toward zero, and Helper.isZero decides whether the remainder counts as zero.
	 */
	public static String getHourString(float f) {
		int i = (int) f;
		if (Helper.isZero(f - i)) {
			return String.valueOf(i);
		} else {
			return String.valueOf(f);
		}
	}

	/**
	 * Returns as a JSONArray the ids of addcstaffs not already in ids, or null when addcstaffs is
	 * null or empty. It also removes the matching entries from the caller's addcstaffs list.
	 */
	public static JSONArray getAddCCsArray(ArrayList<String> ids, ArrayList<Staff> addcstaffs) {
		if (addcstaffs != null && addcstaffs.size() > 0) {
			JSONArray idsJsonArray = new JSONArray();
			if (ids != null && ids.size() > 0) {
				// Indexes are collected in ascending order.
				ArrayList<Integer> nNowPosition = new ArrayList<Integer>();
				for (int i = 0; i < addcstaffs.size(); i++) {
					Staff staff = addcstaffs.get(i);
					if (staff == null || StringUtil.isEmpty(staff.getId())) {
						continue;
					}
					for (int j = 0; j < ids.size(); j++) {
						String id = ids.get(j);
						if (!StringUtil.isEmpty(id) && id.equals(staff.getId())) {
							nNowPosition.add(i);
							break;
						}
					}
				}
				if (nNowPosition.size() > 0) {
					// Removal runs from the last index back, so earlier removals don't shift
					// indexes still waiting, e.g. positions [1, 3] remove 3 and then 1.
					for (int i = nNowPosition.size() - 1; i >= 0; i--) {
						// The int cast selects remove(int index) instead of remove(Object), which
						// would look for an Integer and remove nothing.
						addcstaffs.remove((int) nNowPosition.get(i));
					}
				}
				for (int k = 0; k < addcstaffs.size(); k++) {
					Staff staff = addcstaffs.get(k);
					if (staff == null || StringUtil.isEmpty(staff.getId())) {
						continue;
					}
					idsJsonArray.put(staff.getId());
				}
			} else {
				for (int i = 0; i < addcstaffs.size(); i++) {
					Staff staff = addcstaffs.get(i);
					if (staff == null || StringUtil.isEmpty(staff.getId())) {
						continue;
					}
					idsJsonArray.put(staff.getId());
				}
			}
			return idsJsonArray;
		}
		return null;
	}

	/** 获取审批人id的List **/
	public static ArrayList<String> getApprovedList(ArrayList<LeaveApproved> approveds) {
		// Keeps approver ids in their input order, skipping null approvers and empty ids.
		ArrayList<String> ids = new ArrayList<String>();
		if (approveds != null && approveds.size() > 0) {
			for (int i = 0; i < approveds.size(); i++) {
				LeaveApproved approved = approveds.get(i);
				if (approved == null || StringUtil.isEmpty(approved.auditorid)) {
					continue;
				}
				ids.add(approved.auditorid);
			}
		}
		return ids;
	}

	public static ArrayList<LeaveApproved> getApproveds(JSONArray jsonArray) {
		// Entries that are not JSON objects are skipped. The staff map is fetched again for each
		// entry, and the phone is set only when the auditor is found there.
		ArrayList<LeaveApproved> approveds = new ArrayList<LeaveApproved>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				LeaveApproved approved = new LeaveApproved();
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					approved.auditorid = json.optString("auditorid");
					approved.auditorName = json.optString("name");
					CAMApp app = CAMApp.getInstance();
					String tenant = app.getTenant();
					Map<String, Staff> map = app.getStaffMap(tenant, false);
					Staff staff = map.get(approved.auditorid);
					if (staff != null) {
						approved.auditorPhone = staff.getDefaultMobile();
					}
					approved.auditortime = json.optLong("audittime");
					approved.opinion = json.optString("opinion");
					approved.result = json.optInt("result");
					approved.resultStr = json.optString("resultstr");
					approved.tag = json.optString("tag");
					approveds.add(approved);
				}
			}
		}
		return approveds;
	}

	/**
	 * Each JSON object becomes an ActionBean; rowBeans is set only when a "rows" array is present,
	 * otherwise it keeps the bean's default.
	 */
	public static ArrayList<ActionBean> getActions(JSONArray jsonArray) {
		ArrayList<ActionBean> actions = new ArrayList<ActionBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				ActionBean action = new ActionBean();
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					action.action = json.optInt("action");
					action.color = json.optInt("color");
					action.name = json.optString("name");
					action.dialogMessge = json.optString("hintstr");
					JSONArray rowsarr = json.optJSONArray("rows");
					if (rowsarr != null) {
						ArrayList<ActionRowBean> rows = new ArrayList<ActionRowBean>();
						for (int j = 0; j < rowsarr.length(); j++) {
							JSONObject row = rowsarr.optJSONObject(j);
							ActionRowBean rb = new ActionRowBean();
							rb.title = row.optString("title");
							rb.type = row.optInt("type");
							rb.responselength = row.optInt("responselength");
							rb.requireresponse = row.optBoolean("requireresponse");
							rb.issingleselect = row.optBoolean("issingleselect");
							rb.nodeid = row.optString("nodeid");
							rows.add(rb);
						}
						action.rowBeans = rows;
					}
					actions.add(action);
				}
			}
		}
		return actions;

	}

	/** 获取 审批记录 返回抬头文字 **/
	public static String getBackTextAudit(int functionType) {
		// Codes 2 and 3 give the same text, and any code outside 0 to 4 keeps the default
		// audit-record title.
		String backTxt = "审批记录";
		switch (functionType) {
		case 0:// 审批记录
			backTxt = "审批记录";
			break;
		case 1:// 待审批
			backTxt = "待审批";
			break;
		case 2:// 已审批
			backTxt = "已审批";
			break;
		case 3:// 已审批
			backTxt = "已审批";
			break;
		case 4:// 已作废
			backTxt = "已作废";
			break;
		}
		return backTxt;
	}

	/** 获取 请假 返回抬头文字 **/
	public static String getBackTextSelf(int functionType) {
		// Codes outside 1 to 6 keep the default leave-record title.
		String backTxt = "请假记录";
		switch (functionType) {
		case 1:// 待审批
			backTxt = "待审批";
			break;
		case 2:// 通过
			backTxt = "通过";
			break;
		case 3:// 驳回
			backTxt = "驳回";
			break;
		case 4:// 作废
			backTxt = "作废";
			break;
		case 5:// 抄送给我
			backTxt = "抄送给我";
			break;
		case 6:// 休假历史
			backTxt = "休假历史";
			break;
		}
		return backTxt;
	}

	/** 请假 状态 数字转为文字 **/
	public static String getLeaveStateString(int historytype) {
		// Codes 1 to 4 are the compact status codes that getStateInt produces.
		String stateStr = "";
		switch (historytype) {
		case 1:// 待审批
			stateStr = "待审批";
			break;
		case 2:// 已通过
			stateStr = "通过";
			break;
		case 3:// 驳回
			stateStr = "驳回";
			break;
		case 4:// 已作废
			stateStr = "作废";
			break;
		default:
			stateStr = "未知状态";
			break;
		}
		return stateStr;
	}

	/** 请假 状态 直接构建成数字 **/
	public static int getStateInt(int historytype, int processtype) {
		// For process type 1, history types 4, 8, 16 and 36 map to 1, 2, 3 and 4, and any other
		// history type stays 0. Other process types are returned unchanged, so feeding the result
		// to getLeaveStateString matches getState for those process types.
		int statei = 0;
		switch (processtype) {
		case 1:// 休假申请
			switch (historytype) {
			case 4:// 休假-当前审核节点
				statei = 1;// 待审批
				break;
			case 8:// 休假申请-审批通过
				statei = 2;// 通过
				break;
			case 16:// 休假申请-驳回
				statei = 3;// 驳回
				break;
			case 36:// 休假申请-终止
				statei = 4;// 作废
				break;
			}
			break;
		default:// 其它
			statei = processtype;
			break;
		}
		return statei;
	}

}
