/*
 * A first-in, first-out buffer of ChatVoiceUpQueueBean items over a LinkedList, the same shape as
 * the photo queue, with no synchronization of its own.
 */
package com.cyvonia.cam.android.communication.queue;

import com.cyvonia.cam.android.communication.bean.ChatVoiceUpQueueBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ChatVoiceUpQueue {
    private Queue<ChatVoiceUpQueueBean> upTransBuffer = new LinkedList<>();
    public void offer(ChatVoiceUpQueueBean photoInfo){
        upTransBuffer.offer(photoInfo);
    }

    /**
     * Adds each element in index order, so later polls yield them in the list's order; null
     * elements are kept.
     */
    public void offer(ArrayList<ChatVoiceUpQueueBean> photoInfos){
        for(int i=0;i<photoInfos.size();i++){
            upTransBuffer.offer(photoInfos.get(i));
        }
    }

    public ChatVoiceUpQueueBean poll(){
        return upTransBuffer.poll();
    }

    public int size(){
        return upTransBuffer.size();
    }

    public void clear(){
        upTransBuffer.clear();
    }

}
