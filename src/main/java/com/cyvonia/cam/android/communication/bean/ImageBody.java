package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 图片消息内容 (Body的一种)
 */
public class ImageBody implements Serializable {

	private static final long serialVersionUID = 1L;
}
