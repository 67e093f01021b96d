/*
 * Lets one screen call methods on another through a single process-wide callback. The one instance
 * is created on the first getInstance call, and setOnMethodCallback replaces any callback
 * registered before. Each invokeMethod overload forwards to one callback method and does nothing
 * while none is set.
 */
package com.cyvonia.cam.android.phone.util;

import com.cyvonia.cam.android.phone.attend.managerlist.AttAuditListAdapter;

public class ActivityMethodCallBridge {
    
    static ActivityMethodCallBridge mBridge;
    private OnMethodCallback mCallback;
    private ActivityMethodCallBridge() {
        
    }
    
    public static ActivityMethodCallBridge getInstance() {
        
        if (mBridge == null) {
            mBridge = new ActivityMethodCallBridge();
        }
        
        return mBridge;
    }
    
    /**
     * Passing null unregisters the callback, which turns every invoke into a no-op.
     */
    public void setOnMethodCallback(OnMethodCallback mCallback) {
        this.mCallback = mCallback;
    }
    
    /**
     * 调用 活动提交按钮
     */
    public void invokeMethod() {
        if (mCallback != null) {
            mCallback.callSubmitAtdAudit();
        }
    }
    
    /**
     * 调用 ViewSwitchListener
     * 
     * @param defItem 默认是第几个
     */
    public void invokeMethod(int defItem , int from) {
        if (mCallback != null) {
            mCallback.callViewSwitch(defItem, from);
        }
    }
    
    /**
     * 调用设置当前月
     * @param year
     */
    public void invokeMethod(int[] year) {
        if (mCallback != null) {
            mCallback.callBackSetCurrentMonth(year);
        }
    }
    
    /**
     * 调用ListItem批量的按钮监听
     * @param position
     */
    public void invokeMethod(int position) {
        if (mCallback != null) {
            mCallback.callBatchListener(position);
        }
    }
    
    /**
     * 调用获取AttAuditListAdapter
     */
    public AttAuditListAdapter GetAttAuditListAdapter() {
        // Returns null when no callback is registered, so callers must handle that case.
        if (mCallback != null) {
            return mCallback.callGetAttAuditListAdapter();
        }
        return null;
    }
    
    public interface OnMethodCallback {
        void callSubmitAtdAudit();
        void callViewSwitch(int defItem, int from);
        void callBackSetCurrentMonth(int[] year);
        void callBatchListener(int position);
        AttAuditListAdapter callGetAttAuditListAdapter();
    }

}
