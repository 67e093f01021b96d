package com.cyvonia.cam.android.business.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.common.BusinessConst;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.leave.model.LeaveApproved;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.T;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 出差和工作申请共用的工具：行程时间冲突、人员列表转换、审批状态文字
 */
public class BusinessUtil {

	/**
	 * 审批状态文字（出差）。applystate见BusinessConst.APPLYSTATE_*
	 */
	public static String getStateDescription(boolean isAuditor, int applystate, int state,
			ArrayList<String> nextAuditors, ArrayList<LeaveApproved> approveds) {
		switch (applystate) {
		case BusinessConst.APPLYSTATE_NOSUB:
			return "未提交";
		case BusinessConst.APPLYSTATE_NOAUDIT:
			String names = GetAttdsCCsUtil.getNameStringByIdList(nextAuditors);
			if (isAuditor || StringUtil.isEmpty(names)) {
				return "待审批";
			}
			return "待" + names + "审批";
		case BusinessConst.APPLYSTATE_PASS:
			return "已通过";
		case BusinessConst.APPLYSTATE_REJECT:
			String rejecter = getRejecter(approveds);
			return StringUtil.isEmpty(rejecter) ? "已驳回" : rejecter + "已驳回";
		case BusinessConst.APPLYSTATE_CANCEL:
			return "已作废";
		default:
			return "";
		}
	}

	/**
	 * 审批状态文字（工作申请：通用、促销、采购、报销）
	 */
	public static String getWorkAuditStateDescription(boolean isAuditor, int applystate,
			int state, ArrayList<String> nextAuditors, ArrayList<LeaveApproved> approveds) {
		return getStateDescription(isAuditor, applystate, state, nextAuditors, approveds);
	}

	/** 驳回人的姓名 */
	private static String getRejecter(ArrayList<LeaveApproved> approveds) {
		if (approveds != null) {
			for (LeaveApproved approved : approveds) {
				if (approved.result == LeaveApproved.REJECT) {
					ArrayList<String> ids = new ArrayList<String>();
					ids.add(approved.auditorid);
					return GetAttdsCCsUtil.getNameStringByIdList(ids);
				}
			}
		}
		return "";
	}

	/**
	 * 出差时长，如“3天”“1天4小时”
	 */
	public static String getTimeStr(int days, double hours) {
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (hours > 0) {
			if (hours == (long) hours) {
				sb.append((long) hours);
			} else {
				sb.append(hours);
			}
			sb.append("小时");
		}
		return sb.toString();
	}

	/** 结束时间不早于起始时间 */
	public static boolean isRrightOff(long start, long end) {
		return start <= end;
	}

	/** 时间点落在其他行程之内 */
	public static boolean isSimpleConflict(long time, ArrayList<PlaceTimeBean> beans) {
		if (beans != null) {
			for (PlaceTimeBean bean : beans) {
				if (time >= bean.getStartDate() && time <= bean.getEndDate()) {
					return true;
				}
			}
		}
		return false;
	}

	/** 时间段与其他行程重叠 */
	public static boolean isDateConflict(long start, long end, ArrayList<PlaceTimeBean> beans) {
		if (beans != null) {
			for (PlaceTimeBean bean : beans) {
				if (start <= bean.getEndDate() && end >= bean.getStartDate()) {
					return true;
				}
			}
		}
		return false;
	}

	/** 修改起始时间后与其他行程冲突 */
	public static boolean isModifyStartConflict(long start, ArrayList<PlaceTimeBean> beans) {
		return isSimpleConflict(start, beans);
	}

	/** 修改后的时间段（start到end）与其他行程冲突 */
	public static boolean isModifyEndConflict(long end, long start, ArrayList<PlaceTimeBean> beans) {
		return isDateConflict(start, end, beans);
	}

	/** 起始时间改动后的结束时间：与起始时间同一时刻 */
	public static long getEndByStart(long start, ArrayList<PlaceTimeBean> beans) {
		return getDefEnd(start);
	}

	/** 新增行程的默认起始时间：已有行程中最晚的结束时间，没有行程时为当前时间 */
	public static long getDefStart(ArrayList<PlaceTimeBean> beans) {
		long start = 0;
		if (beans != null) {
			for (PlaceTimeBean bean : beans) {
				if (bean.getEndDate() > start) {
					start = bean.getEndDate();
				}
			}
		}
		return start == 0 ? System.currentTimeMillis() : start;
	}

	public static long getDefEnd(long start) {
		return start;
	}

	/**
	 * 一方选中的人从另一方去掉；没有变化时返回null
	 */
	public static ArrayList<String> refreshMate(ArrayList<String> selected, ArrayList<String> other) {
		if (selected == null || other == null) {
			return null;
		}
		ArrayList<String> copy = new ArrayList<String>(other);
		if (copy.removeAll(selected)) {
			return copy;
		}
		return null;
	}

	/**
	 * 小时输入框不超过24小时，整天填在天数里
	 */
	public static void setHourBelow24(final Context context, final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (s.length() > 0 && Double.parseDouble(s.toString()) >= 24) {
						T.showShort(context, "小时数应小于24");
						s.delete(s.length() - 1, s.length());
					}
				} catch (NumberFormatException e) {
					s.clear();
				}
			}
		});
	}

	/**
	 * 最多显示两个人名，超过时为“A、B等N人”
	 */
	public static String to2MateString(ArrayList<String> mates) {
		if (mates == null) {
			return "";
		}
		String matesName = "";
		int t = -1;
		HashMap<String, Staff> map = CAMApp.getInstance()
				.getStaffMap(CAMApp.getInstance().getTenant(), false);
		for (int i = 0; i < mates.size(); i++) {
			Staff staff = map.get(mates.get(i));
			if (staff == null || StringUtil.isEmpty(staff.getName())) {
				continue;
			}
			t++;
			if (t == 0) {
				matesName = staff.getName();
			} else if (t == 1) {
				matesName += "、" + staff.getName();
			} else if (t == 2) {
				matesName += "等" + mates.size() + "人";
			}
		}
		return matesName;
	}

	public static ArrayList<String> toIdList(ArrayList<Staff> staffs) {
		ArrayList<String> ids = new ArrayList<String>();
		if (staffs != null) {
			for (Staff staff : staffs) {
				if (!StringUtil.isEmpty(staff.getId())) {
					ids.add(staff.getId());
				}
			}
		}
		return ids;
	}

	public static ArrayList<Staff> toStaffList(ArrayList<String> ids) {
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		if (ids != null) {
			HashMap<String, Staff> map = CAMApp.getInstance()
					.getStaffMap(CAMApp.getInstance().getTenant(), false);
			for (String id : ids) {
				Staff staff = map.get(id);
				if (staff != null) {
					staffs.add(staff);
				}
			}
		}
		return staffs;
	}

	/**
	 * 没有列表时返回null
	 */
	public static JSONArray toJSONArray(ArrayList<String> ids) {
		if (ids == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (String id : ids) {
			array.put(id);
		}
		return array;
	}

	public static String transferLongToDate(Long millisecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(millisecond));
	}
}
