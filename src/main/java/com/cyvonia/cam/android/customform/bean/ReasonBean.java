/*
 * Serializable pair of a reason's id and its display text.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

/**
 * 理由bean
 */
public class ReasonBean implements Serializable {
	public String id;//理由id
	public String text;//理由显示内容
}
