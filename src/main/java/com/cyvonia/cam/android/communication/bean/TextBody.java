package com.cyvonia.cam.android.communication.bean;

import java.io.Serializable;

/**
 * 文字消息内容 (Body的一种)
 */
public class TextBody implements Serializable {

	private static final long serialVersionUID = 1L;
}
