/*
 * A first-in, first-out buffer of ChatPhotoUpQueueBean items backed by a LinkedList, with no
 * locking, so callers sharing it across threads must synchronize.
 */
package com.cyvonia.cam.android.communication.queue;

import com.cyvonia.cam.android.communication.bean.ChatPhotoUpQueueBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ChatPhotoUpQueue {
    private Queue<ChatPhotoUpQueueBean> upTransBuffer = new LinkedList<>();
    public void offer(ChatPhotoUpQueueBean photoInfo){
        upTransBuffer.offer(photoInfo);
    }

    public void offer(ArrayList<ChatPhotoUpQueueBean> photoInfos){
        for(int i=0;i<photoInfos.size();i++){
            upTransBuffer.offer(photoInfos.get(i));
        }
    }

    /**
     * Removes and returns the oldest item, or null once the buffer is empty.
     */
    public ChatPhotoUpQueueBean poll(){
        return upTransBuffer.poll();
    }

    public int size(){
        return upTransBuffer.size();
    }

    public void clear(){
        upTransBuffer.clear();
    }

}
