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
        // Newest first. Messages that are null or have send time -1 compare equal to anything, so
        // their position is not defined.
        Collections.sort(list, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage cm1, ChatMessage cm2) {
                if (cm1 == null || cm2 == null || cm1.getSendTime() == -1
                        || cm2.getSendTime() == -1) {
                    return 0;
                }
                Long sendTime = cm1.getSendTime();
                int compareInt = Long.valueOf(cm2.getSendTime()).compareTo(
                        sendTime);
                if (compareInt == 0) {
                    // Equal send times fall back to user name in ascending order; a null user name
                    // there throws.
                    return cm1.getUserName().compareTo(cm2.getUserName());
                }
                return compareInt;
            }
        });
    }
}
