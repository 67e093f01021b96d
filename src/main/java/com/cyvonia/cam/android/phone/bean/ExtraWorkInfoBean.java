package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 加班信息
 *
 */
public class ExtraWorkInfoBean implements Serializable {
	/**
	 * 0无加班类型，1 调休   2补助   3调休+补助 
	 */
	public int type;
	/**
	 * 加班原因列表       
	 */
	public ArrayList<String> reasonlist;
	/**
	 * 当前加班时长
	 */
	public double hours;
	/**
	 * 加班时长是否可编辑
	 */
	public boolean houreditenable;
	/**
	 * 调休时长
	 */
	public double vacations; 
	/**
	 * 夜班次数             
	 */
	public double nightdutys;
	/**
	 * 加班计划开始时间
	 */
	public long starttime;
	/**
	 * 加班计划结束时间
	 */
	public long finishtime; 
}
