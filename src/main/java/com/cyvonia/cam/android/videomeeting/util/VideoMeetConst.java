/*
 * Shared constants for the video meeting code: a recording limit, meeting states, message types,
 * binding types, key strings and the maximum meeting size.
 */
package com.cyvonia.cam.android.videomeeting.util;

/**
 * 视频会议公共常量
 * 
 */
public interface VideoMeetConst {

	/** 最大录音时长 **/
	int VOICE_MAX_DURATION_SECOND = 60;
	/** 未开始 */
	int STATE_NOTSTART = 0;
	/** 进行中 */
	int STATE_STARTING = 1;
	/** 已结束 */
	int STATE_HASFINISH = 2;
	/** 类型-语音 */
	int TYPE_VOICE = 0;
	/** 类型-文字 */
	int TYPE_WORD = 1;
	// 绑定聊天类型
	int BIND_TYPE_MEET = 0;
	int BIND_TYPE_AVMEET = 1;

	/**
	 * Each key string is distinct, so values stored under them in one key-value store do not
	 * overwrite one another.
	 */
	String KEY_ID = "key_id";
	String KEY_ROOMID = "key_roomid";
	String KEY_TOPIC = "key_topic";
	String KEY_INVITES = "key_invites";
	String KEY_CANINVITE = "key_caninvite";
	String KEY_ACTUALSTART = "key_actualstart";
	String KEY_ISRECORD = "key_isrecord";
	String KEY_CAPACITY = "key_capacity";
	String KEY_HASVIDEO = "key_hasvideo";
	String KEY_HASAUDIO = "key_hasaudio";
	String KEY_SELF_NAME = "key_self_name";
	String KEY_TEMP_VOICE = "key_temp_voice";

	/** 可开启的会议最大人数 */
	int MAX_CAPACITY = 100;

}
