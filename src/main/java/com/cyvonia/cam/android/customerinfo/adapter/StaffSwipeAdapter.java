package com.cyvonia.cam.android.customerinfo.adapter;

/**
 * 客户负责人列表行（头像、姓名、部门，左滑删除）的基类：行控件的查找和展开/收起状态同客户列表行，
 * 见BaseCustomerSwipeAdapter；子类生成行并填值。
 */
public abstract class StaffSwipeAdapter extends BaseCustomerSwipeAdapter {
}
