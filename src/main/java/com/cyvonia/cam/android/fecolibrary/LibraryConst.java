/*
 * Defines the int codes shared by the library screens: tab filter states for borrowing-history
 * lists, and the lend/return/add scan modes.
 */
package com.cyvonia.cam.android.fecolibrary;

/**
 * The groups reuse values: STATE_ALL and STATE_NOTEXPIRED are both 0, and STATE_EXPIRED and
 * STATE_NOTGIVEBACK are both 1, so a value's meaning depends on which group the reader expects.
 */
public class LibraryConst {

	/** 多tab fragment 辅助变量begin **/
	
	public final static int STATE_ALL = 0;
	public final static int STATE_EXPIRED = 1;
	public final static int STATE_GIVEBACK = 2;
	/** 多tab fragment 辅助变量end **/
	
	public final static int STATE_NOTEXPIRED = 0;
	public final static int STATE_NOTGIVEBACK = 1;
	
	
	public final static int OPERATE_LEND = 0;
	public final static int OPERATE_BACK = 1;
	public final static int OPERATE_ADD = 2;
}
