/*
 * Decodes a 64-bit feature mask into the second group of static on/off switches on CAMApp.
 * funcConfig tests single bit positions through isOpen, and each set bit turns one feature on.
 * Bits 12, 22, 23, 32 to 34, 48 to 52 and 54 to 60 are not read, and the video meeting switch
 * ignores the mask.
 */
package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 设置第2部分功能开启状态
 */
public class FunctionConfigUtil2 {

	/**
	 * Every flag is overwritten on each call, so a bit that is clear turns its feature off. For
	 * example, result = 5 (binary 101) sets isAttendRankingOpen and isAttendBlockUpOpen to true,
	 * and isAttendMainSwitchOpen to false.
	 */
	public static void funcConfig(long result) {
		CAMApp.isAttendRankingOpen = isOpen(result, 0);// 考勤排名
		CAMApp.isAttendMainSwitchOpen = isOpen(result, 1);// 考勤总开关
		CAMApp.isAttendBlockUpOpen = isOpen(result, 2);// 考勤分块开关
		CAMApp.isMRAuditOpen = isOpen(result, 5);// 会议室预约审批
		CAMApp.isMRManageOpen = isOpen(result, 3);// 会议室管理
		CAMApp.isMRBookOpen = isOpen(result, 4);// 会议室预约
		CAMApp.isPhoneCheckOpen = isOpen(result, 6);// 手机考勤
		CAMApp.isUploadCheckLog = isOpen(result, 7);// 上传考勤轨迹
		CAMApp.isAttendanceMachineOpen = isOpen(result, 8);// 考勤机考勤
		CAMApp.isOvertimeCheck = isOpen(result, 9);// 加班审批
		CAMApp.isPatcheckNeedPhoto = isOpen(result, 15);// 补卡是否需要拍照
		CAMApp.isWorklogPicNeedWatermark = isOpen(result, 13);// 工作日志图片是否需要水印
		CAMApp.isWorklogNeedLocation = isOpen(result, 14);// 工作日志是否需要定位
		CAMApp.isSelectContent = isOpen(result, 16);//是否显示手机端考勤“选择界面”
		CAMApp.isMissionlogPicOnlyTakePhoto = isOpen(result, 17);//是否只允许拍照
		CAMApp.isBaoxiaoApply = isOpen(result, 36);// 报销申请开关
		CAMApp.isBaoxiaoAccountBook = isOpen(result, 37);// 报销账本开关
		CAMApp.isBaoxiaoAudit = isOpen(result, 38);// 报销审批开关
		CAMApp.isMeetingSummaryOpen = isOpen(result, 20);//会议纪要开关
		CAMApp.isHasDealt = isOpen(result, 21); //是否显示已办开关
		// Always false, whatever the mask holds.
		CAMApp.isVideoMeetingOpen = false; //视频会议开关
		CAMApp.isWelfared = isOpen(result, 24);//是否有福利功能
		
		
		CAMApp.isNews = isOpen(result, 26);//是否有新闻开关
		CAMApp.isMissionTrack = isOpen(result, 25);//是否有集团移动中心-首页轨迹开关
		CAMApp.isEIPMeetManage = isOpen(result, 27);//是否有智慧会议开关
		CAMApp.isPhoneAlter = isOpen(result, 28); //手机密码修改开关
		CAMApp.isNewEip = isOpen(result, 29);//新版集团移动中心开关
		CAMApp.isSupervise = isOpen(result, 30);//督办开关
		CAMApp.isUrgeTodo = isOpen(result, 31);//催办开关
		CAMApp.isHelpLeave = isOpen(result, 35);
		CAMApp.isMySchedule = isOpen(result, 18);//我的行程
		CAMApp.isManagerSchedule = isOpen(result, 19);
		CAMApp.isAccreditSchedule = isOpen(result, 39);//行程授权
		CAMApp.isBusinessAccount = isOpen(result, 40); //business开关
		
		CAMApp.isCustomerAuditOpen = isOpen(result, 10);// 客户签到审批
		CAMApp.isCustomerApplyOpen = isOpen(result, 11);// 客户签到申请
		CAMApp.isFlowCenterOpen = isOpen(result, 46);//流程中心开关
		CAMApp.isCurDayCheck = isOpen(result, 41);//请求打卡按钮是否实时考勤
		CAMApp.isOpenMyAttendence = isOpen(result, 42);//是否打开我的考勤
		CAMApp.isStatisticsAttendance = isOpen(result, 43);//是否打开统计考勤
		CAMApp.isWorkTack = isOpen(result,44);//是否显示工作轨迹
		CAMApp.isStaffManage = isOpen(result, 45);//考勤统计员工管理	
		CAMApp.isChatReadStateOpen = isOpen(result, 47);//智能聊天显示已读信息开关
		CAMApp.isLianChangDataDisplyOpen = isOpen(result,53);//是否显示销售额
		CAMApp.isFileManageOpen = isOpen(result,61);//是否显示文件管理
		CAMApp.isCyvoniaStatistics = isOpen(result, 62);//是否显示统计
		// Bit 63 is the sign bit, so any negative result turns the address book on.
		CAMApp.isAddressBookOpen = isOpen(result, 63); //是否启用 通讯录
	}

	/**
	 * The shift must use 1L because an int shift would wrap modulo 32. For example, bitIdx 36
	 * gives the mask 68719476736. Java masks a long shift count to 6 bits, so an index of 64 would
	 * test bit 0.
	 */
	private static boolean isOpen(long result, int bitIdx) {
		// 判断给定位号是否为1， 1表示此功能开启
		return (result & (1L << bitIdx)) != 0L;
	}
}
