/*
 * Static helpers for the patch-clock screens. They map PatchClockCon codes to display labels, turn
 * cc staff-id lists into display strings, JSON arrays or Staff objects, check coordinates and hide
 * the soft keyboard. The staff lookups resolve ids through CAMApp's staff map for the current
 * tenant, so ids missing from that map are dropped or skipped.
 */
package com.cyvonia.cam.android.patchclock.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.remind.bean.Remind;

import java.util.ArrayList;

import org.json.JSONArray;

public class PatchClockUtil {
	public static ArrayList<Remind> mDefined = new ArrayList<Remind>();

	/**
	 * Uses the EditText's own context and window token, so it works only while that view is
	 * attached to a window.
	 */
	public static void hideKeyBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
	}

	public static String getStateStr(int s) {
		String str = "";
		switch (s) {
		case PatchClockCon.WAIT:
			str = "待审批";
			break;
		case PatchClockCon.AGREE:
			str = "已通过";
			break;
		case PatchClockCon.DISAGREE:
			str = "已驳回";
			break;
		default:
			break;
		}
		return str;
	}

	public static String getListTitleStr(int s) {
		String str = "";
		switch (s) {
		case PatchClockCon.WAIT:
			str = "待审批";
			break;
		case PatchClockCon.AGREE:
			str = "通过";
			break;
		case PatchClockCon.DISAGREE:
			str = "驳回";
			break;
		case PatchClockCon.CC:
			str = "抄送给我";
			break;
		case PatchClockCon.CREATE:
			str = "返回";
			break;
		default:
			break;
		}
		return str;
	}

	public static String getAuditListTitleStr(int s) {
		String str = "";
		switch (s) {
		case PatchClockCon.AUDIT_WAIT:
			str = "待审批";
			break;
		case PatchClockCon.AUDIT_DONE:
			str = "已审批";
			break;
		case PatchClockCon.AUDIT_ALL:
			str = "全部";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * AUDIT_DONE and AUDIT_ALL both map to AUDIT_DONE, and every other value maps to AUDIT_WAIT.
	 * The initial value is always overwritten.
	 */
	public static int getAuditFrom(int s) {
		int str = PatchClockCon.AUDIT_DONE;
		switch (s) {
		case PatchClockCon.AUDIT_DONE:
		case PatchClockCon.AUDIT_ALL:
			str = PatchClockCon.AUDIT_DONE;
			break;
		default:
			str = PatchClockCon.AUDIT_WAIT;
			break;
		}
		return str;
	}

	/**
	 * dex counts resolved staff that have names. The first sets the text, the second is appended
	 * after a separator, and the third appends a total and stops. For four ids that all resolve,
	 * the result is the first name, a separator, the second name, then the count 4. The count is
	 * cc.size(), so unresolved ids are included in it. Ids with no staff, or staff with no name,
	 * add nothing while dex is below 2.
	 */
	public static String getCcString(ArrayList<String> cc) {
		if (cc == null) {
			return "";
		}
		String ccstr = "";
		Integer dex = -1;
		String staffId = "";
		for (int i = 0; i < cc.size(); i++) {

			staffId = cc.get(i);
			Staff staff = CAMApp
					.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false)
					.get(staffId);
			if (staff != null) {
				if (StringUtil.isEmpty(staff.getName())) {
					continue;
				} else {
					dex++;

				}
			}

			if (dex == 0) {
				if (staff == null) {
					continue;
				}
				ccstr = staff.getName();
			} else if (dex == 1) {
				if (staff == null) {
					continue;
				}
				ccstr = ccstr + "、" + staff.getName();
			} else if (dex == 2) {
				ccstr = ccstr + "等" + cc.size() + "人";
				break;
			}
		}
		return ccstr;
	}

	/**
	 * Returns null, not an empty array, for a null or empty input.
	 */
	public static JSONArray getCcJSONArray(ArrayList<String> cc) {
		JSONArray jsonarray = null;
		if (cc != null && cc.size() > 0) {
			jsonarray = new JSONArray();
			for (int i = 0; i < cc.size(); i++) {
				jsonarray.put(cc.get(i));
			}
		}
		return jsonarray;
	}

	/**
	 * An empty exc yields an empty string; otherwise a short date for exctime is prefixed to exc.
	 */
	public static String getExcStr(long exctime, String exc) {
		String str = "";
		if (!StringUtil.isEmpty(exc)) {
			str = TimeUtil.getShortFriendlyDate(exctime) + exc;
		}
		return str;
	}

	/**
	 * Stops at the first id equal to CAMApp's self id and skips empty entries.
	 */
	public static boolean isCc2Me(ArrayList<String> cc) {
		boolean iscc = false;
		if (cc != null) {
			for (int i = 0; i < cc.size(); i++) {
				String staffId = cc.get(i);
				if (!StringUtil.isEmpty(staffId)) {
					if (staffId.equals(CAMApp.getInstance().getSelfId())) {
						iscc = true;
						break;
					}
				}
			}
		}
		return iscc;
	}

	public static ArrayList<Staff> toStaffList(ArrayList<String> ids) {
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		if (ids != null) {
			for (int i = 0; i < ids.size(); i++) {
				if (StringUtil.isEmpty(ids.get(i))) {
					continue;
				}
				Staff staff = CAMApp
						.getInstance()
						.getStaffMap(CAMApp.getInstance().getTenant(), false)
						.get(ids.get(i));
				if (staff != null) {
					staffs.add(staff);
				}
			}
		}
		return staffs;
	}

	public static ArrayList<String> toIdList(ArrayList<Staff> staffs) {
		ArrayList<String> ids = new ArrayList<String>();
		if (staffs != null) {
			for (int i = 0; i < staffs.size(); i++) {
				Staff staff = staffs.get(i);
				if (staff != null) {
					if (StringUtil.isEmpty(staff.getId())) {
						continue;
					}
					ids.add(staff.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * Double.MIN_VALUE is the smallest positive double, so the first test rejects points with both
	 * coordinates within 0.001 of zero. The second test rejects any non-positive coordinate:
	 * (39.9, 116.4) passes, (-33.8, 151.2) fails.
	 */
	public static boolean isNomalGeoPoint(double lat, double lng) {
		boolean ret = true;
		if (Math.abs(lat - Double.MIN_VALUE) < 0.001
				&& Math.abs(lng - Double.MIN_VALUE) < 0.001) {
			ret = false;
		} else if (lat <= 0 || lng <= 0) {
			ret = false;
		}
		return ret;
	}

}
