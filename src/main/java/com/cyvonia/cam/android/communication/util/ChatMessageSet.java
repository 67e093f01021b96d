/*
 * Sorts a list of chat messages in place by send time, newest first.
 */
package com.cyvonia.cam.android.communication.util;

import com.cyvonia.cam.android.communication.bean.ChatMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatMessageSet {
    /**
     * 根据会话时间从大到小排列
     */
    public static void sortBySendTime(List<ChatMessage> list) {
        // Newest first. Messages that are null or have send time -1 compare equal to each other and
        // are placed after all timed messages.
        Collections.sort(list, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage cm1, ChatMessage cm2) {
                boolean untimed1 = cm1 == null || cm1.getSendTime() == -1;
                boolean untimed2 = cm2 == null || cm2.getSendTime() == -1;
                if (untimed1 || untimed2) {
                    return untimed1 == untimed2 ? 0 : (untimed1 ? 1 : -1);
                }
                Long sendTime = cm1.getSendTime();
                // The arguments are reversed to get descending order. For cm1 at 200 and cm2 at
                // 100, 100.compareTo(200) gives -1, so 200 comes first.
                int compareInt = Long.valueOf(cm2.getSendTime()).compareTo(
                        sendTime);
                // Messages with equal send times fall back to ascending user name, so equal times
                // still sort in a fixed order.
                if (compareInt == 0) {
                    return cm1.getUserName().compareTo(cm2.getUserName());
                }
                return compareInt;
            }
        });
    }
}
