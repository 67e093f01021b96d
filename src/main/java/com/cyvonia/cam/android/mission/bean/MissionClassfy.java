package com.cyvonia.cam.android.mission.bean;

import java.io.Serializable;

/**
 * 任务计数统计列表中的一类（任务主页按分类计数）。
 */
public class MissionClassfy implements Serializable {
	private static final long serialVersionUID = 1L;
}
