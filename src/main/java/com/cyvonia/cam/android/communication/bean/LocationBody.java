package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 位置消息内容 (Body的一种)
 */
public class LocationBody implements Serializable {

	private static final long serialVersionUID = 1L;
}
