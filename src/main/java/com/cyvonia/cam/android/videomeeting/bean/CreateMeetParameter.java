/*
 * Serializable bundle of five strings set once through the constructor, whose arguments follow
 * field order: userid, token, zak, number, uuid.
 */
package com.cyvonia.cam.android.videomeeting.bean;

import java.io.Serializable;

public class CreateMeetParameter implements Serializable {
    public String userid;
    public String token;
    public String zak;
    public String number;
    public String uuid;

	public CreateMeetParameter(String userid, String token, String zak,
			String number, String uuid) {
		this.userid = userid;
		this.token = token;
		this.zak = zak;
		this.number = number;
		this.uuid = uuid;
	}
}
