/*
 * Shared limits and intent keys for the voice plugin; EXTRA_VOICE_COUNT carries the existing count
 * to the recording screen.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

public class VoiceConst {
	/**最多可添加的录音段数**/
	public final static int DEFAULT_VOICE_MAX_COUNT = 3;
	/**
	 * Sixty seconds, the same cap getVoiceViewWidth applies to row width.
	 */
	public final static int DEFAULT_VOICE_MAX_DURATION_SECOND = 60;
	public final static String EXTRA_VOICE_LIST_UPDATE = "extra_voice_list_update";
	public final static String EXTRA_VOICE_COUNT = "extra_voice_count";
	public final static String STOP_PLAY_VOICE = "stop_play_voice";
	public final static String ACTION_VOICE_LIST_UPDATE = "action_voice_list_update";
}
