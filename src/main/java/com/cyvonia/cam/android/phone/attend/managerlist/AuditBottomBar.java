/*
 * Wraps a BatchButtonGroups view holding audit, cancel and select-all buttons and forwards each
 * click to a BatchListener given through setListener. Cancel hides the bar before notifying its
 * listener, while audit and select-all only notify. Callers place the view from
 * getBatchButtonGroup in their layout and show, hide or toggle it with setVisible.
 */
package com.cyvonia.cam.android.phone.attend.managerlist;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class AuditBottomBar {
    private WindowManager.LayoutParams panel;

    private BatchButtonGroups bar;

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

    /**
     * The three button ids must be found inside bar, or setOnClickListener fails on a null button.
     */
    public AuditBottomBar(Context context,
            LayoutProportion calutil) {
        mContext = context;

        bar = new BatchButtonGroups(mContext, calutil);

        bn_audit = (Button) bar.findViewById(R.id.batch_bottom_audit);
        bn_cancel = (Button) bar.findViewById(R.id.batch_bottom_cancel);
        bn_selectall = (Button) bar.findViewById(R.id.batch_bottom_selectall);
        bn_audit.setOnClickListener(new AuditClick());
        bn_cancel.setOnClickListener(new CancelClick());
        bn_selectall.setOnClickListener(new SelectAllClick());
    }

    class CancelClick implements Button.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Hidden first, so cancel closes the bar even when no listener is set.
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

    public BatchButtonGroups getBatchButtonGroup() {
        return bar;
    }

    public int getBatchButtonGroupId() {
        return bar.getId();
    }

    /**
     * Any argument may be null; the matching click then does nothing more.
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
