/*
 * Opens BodyMapActivity to show where a work log was recorded, passing its latitude, longitude,
 * address and content as extras. The launch uses plain startActivity, so no result comes back. It
 * happens only from ManagerLogListActivity or StaffLogListActivity.
 */
package com.cyvonia.cam.android.newlog.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.newlog.activity.BodyMapActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

public class ShowMap implements View.OnClickListener {
    private WorkLog log;
    private Context mContext;
    private CAMApp app;
    public ShowMap(Context _context,WorkLog _log,CAMApp _app){
         this.log=_log;
         this.mContext=_context;
         this.app=_app;
    }
    @Override
    public void onClick(View view) {
        // 查看定位
        Intent intent = new Intent();
        intent.setClass(mContext, BodyMapActivity.class);
        intent.putExtra("lat", log.getLat());
        intent.putExtra("lng", log.getLng());
        intent.putExtra("address", log.getAddress());
        intent.putExtra("content", log.getContent());
        // The staff name is replaced by "我" (me) when the log's staff id equals app.getSelfId();
        // otherwise the log's own staff name is sent.
        if(log.getStaffId().equals(app.getSelfId())){
            intent.putExtra("staffname", "我");
        }else{
            intent.putExtra("staffname", log.getStaffName());
        }
        // From any other hosting context the intent is built but never started.
        if (mContext instanceof ManagerLogListActivity) {
            ((ManagerLogListActivity) mContext).startActivity(intent);
            ((ManagerLogListActivity) mContext).overridePendingTransition(
                    R.anim.push_left_in,
                    R.anim.push_left_out);
        } else if(mContext instanceof StaffLogListActivity){
            ((StaffLogListActivity) mContext).startActivity(intent);
            ((StaffLogListActivity) mContext).overridePendingTransition(
                    R.anim.push_left_in,
                    R.anim.push_left_out);
        }

    }
}
