package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 公告消息内容 (Body的一种)
 */
public class AnnouncementBody implements Serializable {

	private static final long serialVersionUID = 1L;
}
