package com.cyvonia.cam.android.supervise.bean;

import java.io.Serializable;

/**
 * Serializable so a flow option can be passed between screens as an extra.
 */
public class FlowFunctionBean implements Serializable{
	
	/**
	 * Only 0, 1 and 2 are meaningful states here.
	 */
	public int state;// 0 未执行, 1 正在执行, 2 完成
	public boolean isSelect; //是否选中 流程分组名字
	public boolean isNeedRemark; // 是否填写备注 true为需要，false为不需要(空值当false处理)
	public boolean showGroup; //流程分组名字
	
	public String text; //审核中，已通过，已拒绝
	public String typeid;
	
	public boolean isNeedStaff;  //是否需要选人
	/**审核类型 4 选择
	 **5 审核类型已通过，已拒绝
	 **/
	public int flowType;
	
	/**
	 * 0没选，1拒绝，2通过
	 */
	public int filteType;
	/**
	 * Kept alongside flowType; both are read by callers, not by this bean.
	 */
	public int functionType;
}
