/*
 * Decodes a 64-bit mask into the third group of CAMApp feature switches, from bits 9 to 27. Bits 0
 * to 8, 17 and 22 are not read.
 */
package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.CAMApp;

/**
 * 设置第3部分功能开启状态
 *
 */
public class FunctionConfigUtil3 {
	
	/**
	 * Each listed flag is reassigned from its bit on every call. A clear bit means that feature is
	 * off.
	 */
	public static void funcConfig(long result) {
		CAMApp.isRuleChangeApplyOpen = isOpen(result, 9);//班次变更申请开关
		CAMApp.isRuleChangeAuditOpen = isOpen(result, 10);//班次变更审批开关
		CAMApp.isWorkPlaceOpen = isOpen(result, 11);//工作地点开关
		CAMApp.isNvwa = isOpen(result, 12);//nvwa
		CAMApp.isNvwaCms = isOpen(result, 13);//nvwa_CMS
		CAMApp.isCustomerOpen = isOpen(result, 14);//具备访问客户开关
		CAMApp.isCustomerVisitOpen = isOpen(result, 15);//拜访记录开关
		CAMApp.isCustomerAssignVisitOpen = isOpen(result, 16);//下级拜访记录开关
		CAMApp.isWorkEntrust = isOpen(result, 18);// 工作委托
		CAMApp.isWorkCommissioned = isOpen(result, 19);// 受托任务
		CAMApp.isCusVisitMarketSupport = isOpen(result, 20);// 拜访--添加营销策略--线下支持开关
		CAMApp.isCtripOrder = isOpen(result, 21);// 携程订单
		CAMApp.isCheckCorrection = isOpen(result, 23); // 打卡纠正
		CAMApp.isReqMyAttendenceCouont = isOpen(result, 24);// 请求考勤次数
		CAMApp.isCustomerNextRequiredOpen = isOpen(result, 25);// 客户--拜访--下次联系时间及联系方式是否必填
		CAMApp.ci_IsCanAddCus = isOpen(result, 26);// 是否可以新增客户
		// This flag goes through a setter on CAMApp rather than a direct field write.
		CAMApp.setProCheckNeedOnsite(isOpen(result, 27));// 项目打卡是否需要在现场
	}
	
	/**
	 * The 1L operand keeps shifts above 31 valid on the long mask.
	 */
	private static boolean isOpen(long result, int bitIdx) {
		// 判断给定位号是否为1， 1表示此功能开启
		return (result & (1L << bitIdx)) != 0L;
	}
}
