/*
 * Narrows the view to one staff member by opening StaffLogListActivity with the clicked log's
 * staffId and staffName extras. It launches only from ManagerLogListActivity, with request code 10
 * and a slide-left transition; from any other context the click has no effect.
 */
package com.cyvonia.cam.android.newlog.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.R;

/**
 * 筛选
 */

public class FilerLog implements View.OnClickListener{
    /**
     * Only the staff id and name are read from this log.
     */
    private WorkLog log;
    private Context mContext;
    public FilerLog(Context _mContext, WorkLog _log) {
        log=_log;
        mContext=_mContext;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StaffLogListActivity.class);
        intent.putExtra("staffId", log.getStaffId());
        intent.putExtra("staffName", log.getStaffName());
        if (mContext instanceof ManagerLogListActivity) {
            ((ManagerLogListActivity) mContext).startActivityForResult(intent,
                    10);
            ((ManagerLogListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }
}
