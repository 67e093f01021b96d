package com.cyvonia.cam.android.phone.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Kept as the target class for notification click PendingIntents built by MiPushMessageReceiver.
 * Also holds the counts of unread pushed messages that merged notifications use; loading the base
 * data clears them.
 */
@Deprecated
public class PushMessageReceiver {

	/** 未读的聊天消息条数，用于合并通知 */
	public static int mNewNum = 0;
	/** 未读的公告条数 */
	public static int mNewAnnounceNum = 0;
	/** 发来消息的联系人（或群），多于一个时合并通知 */
	public static Set<String> userSet = new HashSet<String>();
}
