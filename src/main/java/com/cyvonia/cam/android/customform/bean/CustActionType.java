/*
 * Serializable subtype of an action with ids, title, message, type, count and length limits, and
 * flags. The constructor leaves every field at its default.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

public class CustActionType implements Serializable{
	public String id;
	public String title;
	public String baseid;
	public String itemid;
	public String message;
	public int type;
	public int maxcount;
	public boolean isDrive;
	public boolean notnull;
	public int maxlength;
	public int opinionCount;	
	public boolean ableAduitOpinion;
	public CustActionType(){
		
	}
	
}
