/*
 * A first-in, first-out buffer of CompTaskQueueBean items kept in a LinkedList; offer appends at
 * the tail and poll takes from the head, with no locking.
 */
package com.cyvonia.cam.android.communication.queue;

import com.cyvonia.cam.android.communication.bean.CompTaskQueueBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CompTaskQueue {
    private Queue<CompTaskQueueBean> upTransBuffer = new LinkedList<>();
    public void offer(CompTaskQueueBean compTaskQueueBean){
        upTransBuffer.offer(compTaskQueueBean);
    }

    public void offer(ArrayList<CompTaskQueueBean> compTaskQueueBeans){
        for(int i=0;i<compTaskQueueBeans.size();i++){
            upTransBuffer.offer(compTaskQueueBeans.get(i));
        }
    }

    /**
     * Returns null when the buffer is empty rather than throwing.
     */
    public CompTaskQueueBean poll(){
        return upTransBuffer.poll();
    }

    public int size(){
        return upTransBuffer.size();
    }

    public void clear(){
        upTransBuffer.clear();
    }




}
