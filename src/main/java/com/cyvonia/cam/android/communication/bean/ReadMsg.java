/*
 * Serializable record of a read event with public fields action, to and creattime, all set by the
 * single constructor.
 */
package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

public class ReadMsg implements Serializable {
	private static final long serialVersionUID = 8352625086637388218L;
	public int action;
	public String to;
	public long creattime;

	public ReadMsg(int action, String to, long creattime) {
		this.action = action;
		this.to = to;
		this.creattime = creattime;
	}
}
