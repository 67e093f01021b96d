/*
 * Serializable group, identified by an id and shown under a name.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.Serializable;

/**
 * 分组
 */
public class Tab implements Serializable {
	public String tabId;
	public String tabName;
}
