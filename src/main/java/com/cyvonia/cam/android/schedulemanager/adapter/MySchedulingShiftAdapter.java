/*
 * Shows one row per IntactShift for the single day given as shiftDate. Each row lists the shift
 * name, its work time unless it is a rest shift, and the names of its staff. Rows for working
 * shifts open ShiftDetailActivity for a result, passing the date both as a long and formatted by
 * ScheduleUtil, together with the shift itself. Rows for rest shifts are not clickable.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.activity.ShiftDetailActivity;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的排班内容适配器
 */
public class MySchedulingShiftAdapter extends BaseAdapter {
    private Context mContext;
    private Handler mHandler;
    /**
     * Replaced by the constructor's list reference. getCount reads its size directly, so the list
     * passed in must not be null.
     */
    private ArrayList<IntactShift> intactShifts = new ArrayList<IntactShift>();
    private long shiftDate;
    

    public MySchedulingShiftAdapter(Context mContext, Handler mHandler,
            ArrayList<IntactShift> intactShifts,long shiftDate) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.intactShifts = intactShifts;
        this.shiftDate = shiftDate;
    }

    @Override
    public int getCount() {
        int size = 0;
        size = intactShifts.size();
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates item_myschedulingshift only for a new row and caches its three views in a holder
     * tag. Recycled rows reuse that holder, and the text and listener are rebound below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MySchedulingShiftViewHolder holder = new MySchedulingShiftViewHolder();
        LayoutInflater infalter = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = infalter.inflate(R.layout.item_myschedulingshift,
                    null);
            holder.shift_rl = (RelativeLayout) convertView
                    .findViewById(R.id.item_myschedulingshift_main);
            holder.shift_text = (TextView) convertView
                    .findViewById(R.id.item_myschedulingshift_shift);
            holder.staff_text = (TextView) convertView
                    .findViewById(R.id.item_myschedulingshift_staff);
            convertView.setTag(holder);
        } else {
            holder = (MySchedulingShiftViewHolder) convertView.getTag();
        }

        // A final copy of position lets the click listener read the same shift when it fires
        // later.
        final int idPosition = position;
        if (!intactShifts.get(idPosition).isRest()) {
            // The bundle stored under shiftdetail carries the back label, from 0, the date as text
            // and as a long, and the shift as a Serializable. The result returns to the host under
            // request code 1, which requires mContext to be an Activity.
            holder.shift_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            ShiftDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("back", "我的排班");
                    bundle.putInt("from", 0);
                    bundle.putString("datestring",
                            ScheduleUtil.date2String(shiftDate));
                    bundle.putLong("date", shiftDate);
                    bundle.putSerializable("intactshift",
                            (Serializable) intactShifts.get(idPosition));
                    intent.putExtra("shiftdetail", bundle);
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
            });
        } else {
            // Clearing the listener matters for recycled rows, which may still hold the click
            // handler of a working shift.
            holder.shift_rl.setOnClickListener(null);
        }

        if (intactShifts.get(idPosition).isRest()) {
            holder.shift_text.setText(intactShifts.get(idPosition).getName());
        } else {
            // Name and work time are joined with no separator between them.
            String text = intactShifts.get(idPosition).getName()
                    + intactShifts.get(idPosition).getWorkTime();
            holder.shift_text.setText(text);
        }

        // The shift's staff ids are turned into one display string by GetAttdsCCsUtil.
        holder.staff_text.setText(GetAttdsCCsUtil
                .getNameStringByIdList(intactShifts.get(idPosition)
                        .getStaffList()));

        return convertView;
    }

    private class MySchedulingShiftViewHolder {
        private RelativeLayout shift_rl;
        private TextView shift_text;
        private TextView staff_text;
    }

}
