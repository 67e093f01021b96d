/*
 * Holds integer codes for reminder categories, preference key names and a broadcast action name,
 * and builds the JSON request body for a reminder query. getRemindJsonObj adds a type field only
 * for a specific category and wraps the text as a UTF-8 StringEntity.
 */
package com.cyvonia.cam.android.phone.remind;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Remind {
	public static final int REMIND_TYPE_ALL = 0;// 全部
	public static final int REMIND_TYPE_ATD = 1;// 考勤
	public static final int REMIND_TYPE_LEAVE = 2;// 请假
	public static final int REMIND_MSG_NOTICE = 4;// 提醒公告
	public static final int REMIND_PHONE = 5;// 电话
	public static final int REMIND_MORE = 6;// 更多
	public static final int REMIND_WAIT_UPLOAD = 7;// 查询待上传状态的签到记录
	public static final int REMIND_WAIT_UPPROVE = 8;// 查询待审批数量

	public static final int REMIND_COMMU = 9;
	public static final int REMIND_AUDIT = 10;// 审批
	public static final int REMIND_OVERTIME = 11;// 加班
	public static final int REMIND_BUSITRAVEL = 12;// 出差
	public static final int REMIND_ATTEND = 15;
	public static final int REMIND_OFFICE = 14; // 移动办公
	
	public static final int TYPE_WORK_APPLY = 3; // 工作申请
	/**
	 * Shares the value 3 with TYPE_WORK_APPLY, so code that compares types by value cannot tell
	 * these two apart.
	 */
	public static final int REMIND_TYPE_LOC = 3; // 地点
	public static final String MISSION_VERSION = "worktask_version";
	public static final String RELATED_VERSION = "related_version";
	public static final String MEETING_VERSION = "meeting_version";
	public static final String VISIT_VERSION = "visit_version";
	public static final String OFFICE_TAB_BADGE_VIEW_INTENT_FILTER = "office_tab_badge_view_intent_filter";
	
	public static final String TYPE = "type";

	/**
	 * For REMIND_TYPE_ALL (0) the body is {} with no type key. Any other value, listed or not, is
	 * sent as is; for example, REMIND_TYPE_LEAVE gives {"type":2}. Null is returned only if the
	 * entity cannot be built, which Java's required UTF-8 support makes unreachable in practice.
	 */
	public static StringEntity getRemindJsonObj(int reminType) {
		JSONObject json = new JSONObject();
		if (reminType != REMIND_TYPE_ALL) {
			try {
				json.put(TYPE, reminType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
