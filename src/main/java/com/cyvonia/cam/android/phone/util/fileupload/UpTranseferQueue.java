/*
 * First-in, first-out buffer of PicInfo items waiting to upload, backed by a LinkedList. offer
 * adds at the tail and poll removes from the head, returning null when empty. No call is
 * synchronized, so sharing one instance between threads needs outside locking.
 */
package com.cyvonia.cam.android.phone.util.fileupload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 上传Photo 待上传对象队列类
 *
 */
public class UpTranseferQueue {

    private Queue<PicInfo> upTransBuffer = new LinkedList<PicInfo>();

    public UpTranseferQueue(){
    }

    /**
     * 添加图片
     * @param picInfo
     */
    public void offer(PicInfo picInfo){
        upTransBuffer.offer(picInfo);
    }
    /**
     * 添加Photo list
     * @param pictures
     */
    public void offer(ArrayList<PicInfo> pictures){
        // Items are appended in list order, so they are polled in that same order.
        for(int i=0;i<pictures.size();i++){
            upTransBuffer.offer(pictures.get(i));
        }
    }
    /**
     * 队列头部移除一张图片并返回
     * @return
     */
    public PicInfo poll(){
        return upTransBuffer.poll();
    }
    /**
     * 队列中待上传图片数
     * @return
     */
    public int size(){
        return upTransBuffer.size();
    }

}
