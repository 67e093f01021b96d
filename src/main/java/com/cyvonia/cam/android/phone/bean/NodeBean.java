/*
 * Serializable approval node: title, nodeid, stafftype and needauditor; TYPE_ALL, TYPE_PART and
 * TYPE_NO hold the stafftype codes 0, 1 and 2.
 */
package com.cyvonia.cam.android.phone.bean;

import java.io.Serializable;

public class NodeBean implements Serializable{


	public static int TYPE_ALL=0;
	public static int TYPE_PART=1;
	public static int TYPE_NO=2;
	public String title;
	public String nodeid;
	public int stafftype;//0，全部审批人；1，部分审批人；2，无审批人
	public boolean needauditor;//（是否需要1、指派审批人；2、抄送人）
}
