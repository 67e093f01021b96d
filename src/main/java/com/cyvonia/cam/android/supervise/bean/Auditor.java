/*
 * Serializable holder pairing an auditor's id with a display name.
 */
package com.cyvonia.cam.android.supervise.bean;

import java.io.Serializable;

public class Auditor implements Serializable{

	public String auditorId;//审核人id
	public String auditorName;//审核人name
}
