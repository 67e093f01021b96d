/*
 * Wraps a BatchButtonGroup view holding audit, cancel and select-all buttons and forwards each
 * click to a BatchListener given through setListener. Cancel hides the bar before notifying;
 * audit, after notifying its listener, also shows the host activity's title view with a fixed
 * text. The host must be an AttendActivity, and the view from getBatchButtonGroup is placed by the
 * caller and controlled with setVisible.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendActivity;

public class AuditSuspensionBar {
    private WindowManager.LayoutParams panel;

    private BatchButtonGroup bar;

    private Button bn_cancel;

    private Button bn_audit;

    private Button bn_selectall;

    private Context mContext;

    private BatchListener cancelListener;

    private BatchListener auditListener;

    private BatchListener selectListener;

    public interface BatchListener {
        public void action();
    }

    private AttendActivity camActivity;

    /**
     * The id passed in is assigned to bar, and getBatchButtonGroupId returns it.
     */
    public AuditSuspensionBar(Context context,
            LayoutProportion calutil, int id) {
        mContext = context;

        bar = new BatchButtonGroup(mContext, calutil);
        bar.setId(id);
        bn_audit = (Button) bar.findViewById(R.id.batch_audit);
        bn_cancel = (Button) bar.findViewById(R.id.batch_cancel);
        bn_selectall = (Button) bar.findViewById(R.id.batch_selectall);
        bn_audit.setOnClickListener(new AuditClick());
        bn_cancel.setOnClickListener(new CancelClick());
        bn_selectall.setOnClickListener(new SelectAllClick());
        // Throws ClassCastException when the context is not an AttendActivity.
        camActivity = (AttendActivity) mContext;
    }

    class CancelClick implements Button.OnClickListener {
        @Override
        public void onClick(View arg0) {
            setVisible(false);
            if(cancelListener!=null){
                cancelListener.action();
            }
        }
    }

    class AuditClick implements Button.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if(auditListener!=null){
                auditListener.action();
                // The title changes only when an audit listener is set and the activity returns a
                // title view.
                if(camActivity.getAttendTitle()!=null){
                    camActivity.getAttendTitle().setVisibility(View.VISIBLE);
                    camActivity.getAttendTitle().setText("批量核对");
                }
            }
        }
    }

    class SelectAllClick implements Button.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if(selectListener!=null){
                selectListener.action();
            }
        }
    }

    public BatchButtonGroup getBatchButtonGroup() {
        return bar;
    }

    public int getBatchButtonGroupId() {
        return bar.getId();
    }

    /**
     * Any argument may be null; the matching click then does nothing more, apart from cancel
     * hiding the bar.
     */
    public void setListener(BatchListener cancel, BatchListener audit, BatchListener selectall) {
        cancelListener = cancel;
        auditListener = audit;
        selectListener = selectall;
    }

    public void setVisible(boolean isShow) {
        bar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles between VISIBLE and GONE; an INVISIBLE bar counts as hidden and becomes VISIBLE.
     */
    public void setVisible() {
        if (bar.getVisibility() == View.VISIBLE) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both give false.
     */
    public boolean isVisiable() {
        if (bar.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }
}
