/*
 * A first-in, first-out buffer of NotifyMessage items backed by a LinkedList, the same shape as
 * GetBaseInfoQueue, with no synchronization.
 */
package com.cyvonia.cam.android.communication.queue;

import com.cyvonia.cam.android.communication.bean.NotifyMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class NotifyMsgHandleQueue {
    private Queue<NotifyMessage> upTransBuffer = new LinkedList<>();

    public void offer(NotifyMessage notifyMessage){
        upTransBuffer.offer(notifyMessage);
    }

    /**
     * Appends each message in list order; an empty list adds nothing and a null list throws
     * NullPointerException.
     */
    public void offer(ArrayList<NotifyMessage> notifyMessages){
        for(int i = 0;i < notifyMessages.size();i++){
            upTransBuffer.offer(notifyMessages.get(i));
        }
    }

    public NotifyMessage poll(){
        return upTransBuffer.poll();
    }

    public int size(){
        return upTransBuffer.size();
    }

    public void clear(){
        upTransBuffer.clear();
    }
}
