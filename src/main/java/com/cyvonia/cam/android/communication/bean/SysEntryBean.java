/*
 * Serializable holder for an entry's display data, unread count, pin and do-not-disturb flags,
 * latest message, and its SysCategoryBean list.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统类型的bean
 * 
 * 
 */
public class SysEntryBean implements Serializable {
	/**
	 * Candidate values for categorymode; as an int field it defaults to 0, which equals
	 * CATEGORY_MODE_NONE.
	 */
	public static final int CATEGORY_MODE_NONE = 0;
	public static final int CATEGORY_MODE_PAGE = 1;
	public static final int CATEGORY_MODE_SCREEN = 2;
	public String id;// id
	public String name;// 名称
	public String logoUrl;
	public int unReadCount;// 未读数
	public boolean istop;// 是否已置顶
	public long recentMsgTime;// 最近一条消息的时间，长整型
	public String recentMsg;// 最近一条消息的内容
	public ArrayList<SysCategoryBean> categorylist;// 二级分类列表
	public int categorymode;// 选择模式
	public boolean isnotdisturb;// 是否免打扰
	public String memo = "";

}
