/*
 * Opens AddWorkLogActivity to edit a work log when its row is clicked, but only for the signed-in
 * user's own log within the edit window. The log travels as the "worklog" extra. The launch goes
 * through the hosting list activity with request code 11 and a slide-left transition, so that
 * activity receives the result.
 */
package com.cyvonia.cam.android.newlog.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvonia.cam.android.newlog.activity.AddWorkLogActivity;
import com.cyvonia.cam.android.newlog.activity.ManagerLogListActivity;
import com.cyvonia.cam.android.newlog.activity.StaffLogListActivity;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;

/**
 * 修改日志点击事件
 */

public class AlterLogOnclick implements View.OnClickListener{
    private WorkLog log;
    private  CAMApp app=null;
    private Context mContext;
    /**
     * When true, the editor also gets "isFilter"=true; when false, the extra is left out rather
     * than sent as false.
     */
    private boolean filter=false;
    public AlterLogOnclick(Context _mContext, WorkLog _log,CAMApp _app,boolean _filter) {
        log=_log;
        app=_app;
        filter=_filter;
        mContext=_mContext;
    }
    @Override
    public void onClick(View view) {
      if (log.getStaffId().equals(app.getSelfId())) {
          //只能修改几天内的日志
          if(!Tools.exceedTime(log.getLogDate(),app.getLimitDay()-1)) {
              Intent intent = new Intent();
              intent.setClass(mContext, AddWorkLogActivity.class);
              intent.putExtra("worklog", log);
              if(filter)
                  intent.putExtra("isFilter",true);
              // A context other than the two list activities builds the intent but starts nothing.
              if (mContext instanceof ManagerLogListActivity) {
                  ((ManagerLogListActivity) mContext).startActivityForResult(intent, 11);
                  ((ManagerLogListActivity) mContext).overridePendingTransition(
                          R.anim.push_left_in, R.anim.push_left_out);
              } else if (mContext instanceof StaffLogListActivity) {
                  ((StaffLogListActivity) mContext).startActivityForResult(intent, 11);
                  ((StaffLogListActivity) mContext).overridePendingTransition(
                          R.anim.push_left_in, R.anim.push_left_out);
              }
          }
        }


    }
}
