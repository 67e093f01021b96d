/*
 * Reads and updates badge counts. Feature counts live in the app-wide map from
 * CAMApp.getInstance().getRedDotMap(), keyed by feature numbers, and form counts live in
 * CAMApp.formRedDotMap, keyed by function id. initRedDotMap builds the feature map with every
 * known key set to zero. Other methods sum or look up these counts to set the text and visibility
 * of TextView and BadgeView badges. Boolean flags on CAMApp and CAMActivity drive the tab-level
 * visibility checks. addDot and the null checks turn a missing map or key into zero.
 */
package com.cyvonia.cam.android.phone.util;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.FormRedDot;
import com.cyvonia.cam.android.customform.task.FormToFunctionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.remind.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class RedDotUtil {
	private static final String TAG = "RedDotUtil";
	// !!!!!!!!!!!!!!!!! 小红点 key值一定要保证不能冲突
	public static HashMap<Integer, Integer> initRedDotMap() {
		// Only keys put here start out present. Keys read elsewhere but absent here, such as 84,
		// 53, 60–62 and 74 in workTabBadgeViewCount, count as zero until something stores them.
		HashMap<Integer, Integer> redDotMap = new HashMap<Integer, Integer>();
		redDotMap.put(0, 0);
		// 开始考勤 结束考勤 排斑
		redDotMap.put(1, 0);
		// 我的审核 考勤审批
		redDotMap.put(2, 0);
		// 请假
		redDotMap.put(3, 0);
		// 加班
		redDotMap.put(4, 0);
		// 公出
		redDotMap.put(5, 0);
		// 出差
		redDotMap.put(6, 0);
		//考勤排班
		redDotMap.put(7, 0);
		// 资料填报
		redDotMap.put(8, 0);
		// 拜访
		redDotMap.put(9, 0);
		
		// 考勤提醒
		redDotMap.put(39, 0);
		// 打卡方式
		redDotMap.put(40, 0);
		// fr报表
		redDotMap.put(105, 0);
		// 任务 key
		redDotMap.put(10, 0);
		// 禅道 key
		redDotMap.put(11, 0);
		// kpi key
		redDotMap.put(12, 0);
		// 投票 key
		redDotMap.put(13, 0);
		// 公告 key
		redDotMap.put(14, 0);
		// 常用联系人 key
		redDotMap.put(15, 0);
		// 默认管理员 key
		redDotMap.put(16, 0);
		// 我的主页的key
		redDotMap.put(17, 0);
		// 部门 key
		redDotMap.put(18, 0);
		// 设置 key
		redDotMap.put(19, 0);
		// 切换组织 key
		redDotMap.put(20, 0);
		// 我的二维码 key
		redDotMap.put(21, 0);
		// 帮助反馈 key
		redDotMap.put(22, 0);
		// 扫一扫 key
		redDotMap.put(23, 0);
		// 意见反馈 key
		redDotMap.put(24, 0);
		// 关于我们 key
		redDotMap.put(25, 0);
		// 工作流 key
		redDotMap.put(26, 0);
		// 公共邮件 key
		redDotMap.put(27, 0);
		// 任务
		redDotMap.put(29, 0);
		// 个人考勤信息统计
		redDotMap.put(31, 0);
		// 我的页面是否有未读系统消息
		redDotMap.put(32, 0);
		// 面对面建群
		redDotMap.put(34, 0);
		// 寝室报修
		redDotMap.put(35, 0);
		// 钟点房
		redDotMap.put(36, 0);
		// 离开云盟
		redDotMap.put(37, 0);
		// 调宿
		redDotMap.put(38, 0);
		
		// 最新消息
		redDotMap.put(45, 0);
		// 最新帖子
		redDotMap.put(46, 0);
		// 辅导员待办模块
		redDotMap.put(47, 0);
		// 辅导员待办中健康日志、下寝申请、下寝时间
		redDotMap.put(49, 0);
		// 我的任务
		redDotMap.put(54, 0);
		// 辅导员审核 key
		redDotMap.put(55, 0);
		// 会议待办
		redDotMap.put(68, 0);
		// 会议申请
		redDotMap.put(69, 0);
		// 财务报销
		redDotMap.put(63, 0);
		// 待付款
		redDotMap.put(64, 0);
		// 提交待修
		redDotMap.put(80, 0);
		
		redDotMap.put(99, 0);
		// 随手记
		redDotMap.put(100, 0);
		// 信任考勤审批
		redDotMap.put(102, 0);
		// 信任考勤使用
		redDotMap.put(103, 0);
		return redDotMap;
	}

	public static HashMap<Integer, Integer> initJQRedDotMap() {
		// A separate map with the single key 2002 starting at zero.
		HashMap<Integer, Integer> redDotMap = new HashMap<Integer, Integer>();
		redDotMap.put(2002,0);
		return redDotMap;
	}

	/**
	 * 清掉本地小红点数据
	 */
	public static void clearLocalRedDot() {
		// Sets every value to zero but keeps every key, so later unboxing get calls on known keys
		// still find a value. Replacing the value of an existing key is not a structural change,
		// so the iteration does not fail.
		HashMap<Integer, Integer> redDotMap = CAMApp.getInstance()
				.getRedDotMap();
		if (redDotMap != null) {
			for (Iterator<Entry<Integer, Integer>> it = redDotMap.entrySet()
					.iterator(); it.hasNext();) {
				Entry<Integer, Integer> entry = it.next();
				Integer key = entry.getKey();
				if (key != null) {
					redDotMap.put(entry.getKey(), 0);
				}
			}
		}
	}

	/**
	 * 设置小红点
	 * 
	 */
	public static void initBadgeParam(BadgeView bv, float num) {
		// Large badge style: the list_warning background, with the text size supplied by the
		// caller.
		bv.setBackgroundResource(R.drawable.list_warning);
		bv.setBadgePosition(10);
		bv.setGravity(Gravity.CENTER);
		bv.setTextSize(num);
	}
	
	/**
	 * 设置小红点
	 * 
	 */
	public static void initBadgeParam(BadgeView bv) {
		// Small badge style: the list_warning_small background with a fixed text size of 10.
		bv.setBackgroundResource(R.drawable.list_warning_small);
		bv.setBadgePosition(10);
		bv.setGravity(Gravity.CENTER);
		bv.setTextSize(10);
	}

	/**
	 * 设置小红点
	 * 
	 */
	public static void setBadgeParam(TextView bv, int type) {
		// For 13, 14 and every other type the result is the value stored under type, or 0 when the
		// map or the key is missing.
		int count = 0;
		switch (type) {
		case 13:
			if (CAMApp.getInstance().getRedDotMap() != null
					&& CAMApp.getInstance().getRedDotMap().get(type) != null) {
				count += CAMApp.getInstance().getRedDotMap().get(13);
			}
			break;
		case 14:
			if (CAMApp.getInstance().getRedDotMap() != null
			&& CAMApp.getInstance().getRedDotMap().get(type) != null) {
				count += CAMApp.getInstance().getRedDotMap().get(14);
			}
			break;
		default:
			if (CAMApp.getInstance().getRedDotMap() != null
					&& CAMApp.getInstance().getRedDotMap().get(type) != null) {
				count = CAMApp.getInstance().getRedDotMap().get(type);
			}
			break;
		}
		
		// A count from 1 to 9 shows at size 10, from 10 to 99 at size 8, and 100 or more shows an
		// ellipsis instead of digits.
		if (count > 0) {
			if (count < 10) {
				bv.setText(String.valueOf(count));
				bv.setTextSize(10);
			} else if (count < 100) {
				bv.setTextSize(8);
				bv.setText(String.valueOf(count));
			} else {
				bv.setTextSize(8);
				bv.setText("···");
			}
			bv.setVisibility(View.VISIBLE);
		} else {
			// With a zero count, type 17 can still show an empty dot sized to 20% of the item
			// height when the visit flag is set; every other type hides.
			if(type == 17){
			    if (CAMApp.getInstance().isShowVisitDot()) {
					 bv.setVisibility(View.VISIBLE);
					 bv.getLayoutParams().height=(int) (CAMApp.getInstance().getProportion().itemH*0.2);
					 bv.getLayoutParams().width=(int) (CAMApp.getInstance().getProportion().itemH*0.2);
					 bv.setText("");
				} else {
					bv.setVisibility(View.GONE);
				} 
			}else{
				bv.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * 设置表单小红点
	 * 
	 */
	public static void setFormBadgeParam(TextView bv, FunctionBean bean) {
		int count = 0;
		if(bean !=null){
			// A null bean, or a function with no FormRedDot entry, hides the badge and returns
			// before the count formatting below.
			FormRedDot formRedDot = CAMApp.formRedDotMap.get(bean.functionid);
			if(formRedDot != null){
				count = formRedDot.count;
			}else{
				bv.setVisibility(View.GONE);
				return;
			}
		}else{
			bv.setVisibility(View.GONE);
			return;
		}
		
		if (count > 0) {
			if (count < 10) {
				bv.setText(String.valueOf(count));
				bv.setTextSize(10);
			} else if (count < 100) {
				bv.setTextSize(8);
				bv.setText(String.valueOf(count));
			} else {
				bv.setTextSize(8);
				bv.setText("···");
			}
			bv.setVisibility(View.VISIBLE);
		} else {
			bv.setVisibility(View.GONE);
		}
	}

	public static boolean isAttendTabBadgeViewVisible() {
		boolean b = false;
		// True when any pending attendance-related flag is set; only the photo and patch-check
		// flags are logged.
		if (CAMApp.getInstance().isAttendAudit()
				|| CAMApp.getInstance().isAttendApproval()
				|| CAMApp.getInstance().isLeave()
				|| CAMApp.getInstance().isOverTime()
				|| CAMApp.getInstance().isBusiness() || CAMActivity.has_wait_photo
				|| CAMActivity.has_wait_prove||CAMApp.getInstance().isPatcheck()||CAMApp.getInstance().isAttendCheck()) {
			b = true;
			CAMLog.i(TAG,"has_wait_photo="+CAMActivity.has_wait_photo);
			CAMLog.i(TAG,"isPatcheck="+CAMApp.getInstance().isPatcheck());
		}
		return b;
	}

	public static boolean MeTabBadgeViewCount() {
		
		if(CAMApp.getInstance().getRedDotMap() == null){
			return false;
		}
		// Unboxing get(32) and get(55) requires both keys to be present. initRedDotMap adds them
		// and clearLocalRedDot keeps them, so true means key 32 holds exactly 3 or key 55 is
		// positive.
		int auditconut =  CAMApp.getInstance().getRedDotMap().get(32);
		if(auditconut == 3){
			return true;
		}
		int qcount = CAMApp.getInstance().getRedDotMap().get(55);
		if(qcount > 0 ){
			return true;
		}
		return false;
	}
	
	public static int checkTabBadgeViewCount(ArrayList<FunctionBean> list) {
		
		FormRedDot formRedDot;
		int rawCount = 0;
		
		for (int i = 0; i < list.size(); i++) {
			FunctionBean bean = list.get(i);
			// Type 1000 marks a form function, whose count comes from formRedDotMap by functionid
			// rather than from the feature map.
			if(bean.getType() == 1000){//表单类型的小红点来自FormRedDotMap
				formRedDot = CAMApp.formRedDotMap.get(bean.functionid);
				if(formRedDot != null){
					rawCount += formRedDot.count;
				}
			}else{
				if (CAMApp.getInstance().getRedDotMap() != null
						 && CAMApp.getInstance().getRedDotMap().get(bean.getType()) != null) {
					if (CAMApp.getInstance().getRedDotMap() != null) {
						rawCount += CAMApp.getInstance().getRedDotMap()
								.get(bean.getType());
						// Type 0 also adds key 31. For example, key 0 = 2 and key 31 = 1 plus a
						// form bean with count 3 gives 6. The unboxing assumes key 31 exists,
						// which initRedDotMap provides.
						if(bean.getType() == 0){//类型0时同时计入31的小红点
							rawCount += CAMApp.getInstance().getRedDotMap()
									.get(31);
						}
					}
				} 
			}
		}
		return rawCount;

	}

	/**
	 * Sums the feature keys listed below plus all form counts. addDot makes keys that are missing
	 * from the map contribute 0.
	 */
	public static int workTabBadgeViewCount() {
		int rawCount = 0;
		rawCount += addDot(0);//排斑
		rawCount += addDot(1);//我的审核
		rawCount += addDot(2);//考勤审批
		rawCount += addDot(84);//管理员审批
		rawCount += addDot(3);//请假
		rawCount += addDot(4);//加班
		rawCount += addDot(5);//公出
		rawCount += addDot(6);//出差
		rawCount += addDot(7);//考勤排班
		rawCount += addDot(8);//资料填报
		rawCount += addDot(9);//拜访
		rawCount += addDot(10);//任务
		rawCount += addDot(11);//禅道
		rawCount += addDot(12);//kpi
		rawCount += addDot(39);//考勤提醒
		rawCount += addDot(40);//打卡方式
		rawCount += addDot(105);//fr报表
		rawCount += addDot(13);//投票
		rawCount += addDot(14);// 公告 
		rawCount += addDot(15);// 常用联系人
		rawCount += addDot(16);//默认管理员 的key  16
		rawCount += addDot(17);//我的主页的key
		rawCount += addDot(18);//部门的key  
		rawCount += addDot(19);//设置的key  
		rawCount += addDot(20);//切换组织的key  
		rawCount += addDot(21);// 我的二维码  的key
		rawCount += addDot(22);// 帮助反馈  的key 
		rawCount += addDot(23);//扫一扫   的key  
		rawCount += addDot(24);//意见反馈  的key   
		rawCount += addDot(25);//关于我们  的key 
		rawCount += addDot(26);//工作流
		rawCount += addDot(27);//公共邮件
		rawCount += addDot(29);//任务
		rawCount += addDot(31);//我的考勤
		rawCount += addDot(35);//寝 室报修
		rawCount += addDot(36);//钟点房
		rawCount += addDot(37);//离开云盟
		rawCount += addDot(38);//调宿
		rawCount += addDot(47);//辅导员待办
		rawCount += addDot(49);//健康日志下寝下寝时间下寝申请
		rawCount += addDot(53);//审批
		rawCount += addDot(45);//最新消息（最新动态）
		rawCount += addDot(46);//最新帖子  （论坛 ）
		rawCount += addDot(68);//会议待办
		rawCount += addDot(69);//会议申请
		rawCount += addDot(34);//面对面建群
		rawCount += addDot(62);//我的审批
		rawCount += addDot(61);//信任考勤
		rawCount += addDot(60);//信任审批使用区
		rawCount += addDot(63);//财务报销
		rawCount += addDot(64);//待付款
		rawCount += addDot(80);//提交待修
		rawCount += addDot(74);//周志日志
		rawCount += addDot(102);//考勤审批小红点
		rawCount += addDot(103);// 信任考勤小红点
		int formRedCount = getFormRedCount();//表单类型的小红点来自FormRedDotMap
		return rawCount+formRedCount;
	}
	public static int getFormRedCount(){
		
		// Walks the shared form function list, which must be non-null, and adds each function's
		// FormRedDot count when an entry exists.
		ArrayList<FunctionBean> formFunctionList = FormToFunctionUtil.functionList;
		int formRedCount = 0;
		for (int i = 0; i < formFunctionList.size(); i++) {
			FunctionBean bean = formFunctionList.get(i);
			FormRedDot formRedDot = CAMApp.formRedDotMap.get(bean.functionid);
			if(formRedDot != null){
				formRedCount += formRedDot.count;
			}
		}
		return formRedCount;
	}
	
	/**
	 * A null-tolerant lookup: a missing map or key yields 0 instead of an unboxing error.
	 */
	public static int addDot(int key){
		if (CAMApp.getInstance().getRedDotMap() != null
				 && CAMApp.getInstance().getRedDotMap().get(key) != null) {
			return CAMApp.getInstance().getRedDotMap().get(key);
		}else{
			return  0;
		}
	}

	public static boolean isMoreTabBadgeViewVisible() {
		// The More tab shows a badge when key 32 holds a positive count.
		return addDot(32)>0?true:false;
	}

	public static boolean isOfficeTabBadgeViewVisible() {

		boolean b = false;
		// Always returns false.
		return b;
	}

	public static boolean isLocPickBadgeViewVisible() {
		boolean b = false;
		// Mirrors the location-pick flag on CAMApp.
		if (CAMApp.getInstance().isLocPick()) {
			b = true;
		}
		return b;
	}

	public static boolean isMyAttendBadgeViewVisible() {
		boolean b = false;
		// Shows when a photo is waiting or the patch-check flag is set.
		if (CAMActivity.has_wait_photo
				||CAMApp.getInstance().isPatcheck()) {
			CAMLog.i(TAG,"has_wait_photo="+CAMActivity.has_wait_photo);
			b = true;
		}
		return b;
	}

	public static boolean isAttendAuditBadgeViewVisible() {
		boolean b = false;
		if (CAMApp.getInstance().isAttendAudit()) {
			b = true;
		}
		return b;
	}
	
	public static boolean isAttendCheckBadgeViewVisible() {
		boolean b = false;
		if (CAMApp.getInstance().isAttendCheck()) {
			b = true;
		}
		return b;
	}
	
	public static boolean isAttendApprovalBadgeViewVisible() {
		boolean b = false;
		if (CAMApp.getInstance().isAttendApproval()) {
			b = true;
		}
		return b;
	}

	public static boolean isLeaveBadgeViewVisible() {
		boolean b = false;
		// Leave badge also shows when a proof is waiting.
		if (CAMApp.getInstance().isLeave()
				|| CAMActivity.has_wait_prove) {
			b = true;
		}
		return b;
	}

	public static boolean isOvertimeBadgeViewVisible() {
		boolean b = false;
		if (CAMApp.getInstance().isOverTime()) {
			b = true;
		}
		return b;
	}

	public static boolean isBusinessBadgeViewVisible() {
		boolean b = false;
		if (CAMApp.getInstance().isBusiness()) {
			b = true;
		}
		return b;
	}

	public static void setBadgeStatus(BadgeView badgeview, boolean i) {
		try {
			// A null badge is ignored. A true flag shows an empty 10 by 10 pixel dot, and a false
			// flag hides the badge. Any exception is only logged.
			if (badgeview != null) {
				if (i) {
					badgeview.setBadgePosition(6);
					badgeview.setText("");
					badgeview.setTextSize(2);
					badgeview.getLayoutParams().height = 10;
					badgeview.getLayoutParams().width = 10;
					badgeview.show();
				} else {
					badgeview.hide();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			CAMLog.e(TAG,"setBadgeStatus"+e.toString());
		}

	}

	public static void setBadgeViewStatus2(BadgeView badgeview, boolean i) {
		try {
			// There is no null check here, so a null badgeview ends in the catch below and is only
			// logged.
			if (i) {
				badgeview.setBadgePosition(5);
				badgeview.setText("");
				badgeview.setTextSize(7);
				badgeview.getLayoutParams().height = 10;
				badgeview.getLayoutParams().width = 10;
				badgeview.show();
			} else {
				badgeview.hide();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			CAMLog.e(TAG,"setBadgeStatus2"+e.toString());
		}
	}

	public static void setBadgeViewCount(int count, BadgeView badgeview) {
		// The overflow threshold here is 9, unlike the 99 used by setBadgeParam, so 10 already
		// shows the ellipsis.
		if (count > 9) {
			badgeview.setText("···");
			badgeview.show();
		} else if (count > 0) {
			badgeview.setText(Integer.toString(count));
			badgeview.show();
		} else {
			badgeview.hide();
		}
	}
}
