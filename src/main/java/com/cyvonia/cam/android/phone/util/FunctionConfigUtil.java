package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 由功能开关得出的界面开关
 */
public class FunctionConfigUtil {

	/** 是否可查看下级的考勤（考勤审批开启的上级） */
	public static boolean isAttendSuperior() {
		return CAMApp.isAttendAuditOpen;
	}

	/** 是否显示审批入口：任一审批功能开启 */
	public static boolean isSPViewVisible() {
		return CAMApp.isLeaveAuditOpen || CAMApp.isOverWorkAuditOpen
				|| CAMApp.isBusinessAuditOpen || CAMApp.isWorkAuditOpen;
	}

	/**
	 * 第1部分功能开启状态（登录返回的config），同FunctionConfigUtil2/3：第n位为1即开启。
	 */
	public static void funcConfig(long result) {
		CAMApp.isLeaveApplyOpen = isOpen(result, 0);// 请假申请
		CAMApp.isLeaveAuditOpen = isOpen(result, 1);// 请假审批
		CAMApp.isOverWorkApplyOpen = isOpen(result, 2);// 加班申请
		CAMApp.isOverWorkAuditOpen = isOpen(result, 3);// 加班审批
		CAMApp.isBusinessApplyOpen = isOpen(result, 4);// 出差申请
		CAMApp.isBusinessAuditOpen = isOpen(result, 5);// 出差审批
		CAMApp.isAttendAuditOpen = isOpen(result, 6);// 考勤审批
		CAMApp.isPatcheckAuditOpen = isOpen(result, 7);// 补签审批
		CAMApp.isFaceOpen = isOpen(result, 8);// 人脸采集
		CAMApp.isFaceAuditOpen = isOpen(result, 9);// 人脸审批
		CAMApp.isMeetingOpen = isOpen(result, 10);// 会议
		CAMApp.isMissionOpen = isOpen(result, 11);// 任务
		CAMApp.isWorklogApplyOpen = isOpen(result, 12);// 工作日志
		CAMApp.isPhoneNOAuditOpen = isOpen(result, 13);// 换手机号审批
		CAMApp.isProjectWorkOpen = isOpen(result, 14);// 项目工时
		CAMApp.isProjectWorkAuditOpen = isOpen(result, 15);// 项目工时审批
		CAMApp.isProjectCostStatisticsOpen = isOpen(result, 16);// 项目统计
		CAMApp.isApplyGenerlOpen = isOpen(result, 17);// 通用申请
		CAMApp.isApplySalesOpen = isOpen(result, 18);// 促销申请
		CAMApp.isApplyBuyOpen = isOpen(result, 19);// 采购申请
		CAMApp.isApplyReimbursementOpen = isOpen(result, 20);// 付款申请
		CAMApp.isWorkAuditOpen = isOpen(result, 21);// 工作申请审批
		CAMApp.isDoorControlOpen = isOpen(result, 22);// 开门
		CAMApp.isProjectPickFaceOpen = isOpen(result, 23);// 项目人脸
		CAMApp.isProjectCheckAuditOpen = isOpen(result, 24);// 项目考勤确认
		CAMApp.isProjectFillCheckOpen = isOpen(result, 25);// 项目补签
		CAMApp.isProjectFillCheckAuditOpen = isOpen(result, 26);// 项目补签审批
		CAMApp.isWifiPickOpen = isOpen(result, 27);// WiFi打卡点
		CAMApp.isPatchClockApplyOpen = isOpen(result, 28);// 补卡申请
		CAMApp.isPatchClockAuditOpen = isOpen(result, 29);// 补卡审批
		CAMApp.isCloudOpen = isOpen(result, 30);// 云盘
		CAMApp.isAllographOpen = isOpen(result, 31);// 代签
		CAMApp.isScheduleOpen = isOpen(result, 32);// 排班
		CAMApp.isChangeShiftOpen = isOpen(result, 33);// 调班申请
		CAMApp.isChangeShiftAuditOpen = isOpen(result, 34);// 调班审批
		CAMApp.isEvaStaffOpen = isOpen(result, 35);// 员工评价
		CAMApp.isGHStartOpen = isOpen(result, 36);// 日志星级
		CAMApp.isEIPNoticeOpen = isOpen(result, 37);// EIP公告
		CAMApp.isWorkApplyOpen = isOpen(result, 38);// 工作申请
		CAMApp.isGeneralNoticeOpen = isOpen(result, 39);// 公告
		CAMApp.isNoticeSendOpen = CAMApp.isGeneralNoticeOpen;// 公告发布入口（可发给谁由发布权限查询决定）
		CAMApp.isSalaryOpen = isOpen(result, 40);// 工资
		CAMApp.isAchievementOpen = isOpen(result, 41);// 绩效
		CAMApp.isAttendCheckOpen = isOpen(result, 42);// 考勤核查
		CAMApp.isMatesLocationOpen = isOpen(result, 43);// 同事位置
		CAMApp.isMyScheduleOpen = isOpen(result, 44);// 我的排班
		CAMApp.isResumeLeaveOpen = isOpen(result, 45);// 销假
		CAMApp.isChatOpen = isOpen(result, 46);// 聊天
		CAMApp.isPatcheckApplyOpen = isOpen(result, 47);// 补签/纠正申请
		CAMApp.isShareApk2OtherOpen = isOpen(result, 48);// 应用分享
		CAMApp.isProjectOpen = isOpen(result, 49);// 选择项目
		CAMApp.isMyActivityOpen = isOpen(result, 50);// 我的活动
		CAMApp.isEvaStaffVisible = isOpen(result, 51);// 员工查看自己的评价
		CAMApp.isChangeFaceOpen = isOpen(result, 52);// 修改头像
		CAMApp.isServerHasAuditStatus = isOpen(result, 53);// 考勤带审核状态
	}

	private static boolean isOpen(long result, int bitIdx) {
		return (result & (1L << bitIdx)) != 0L;
	}
}
