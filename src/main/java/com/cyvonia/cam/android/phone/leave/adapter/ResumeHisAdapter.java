/*
 * Shows ResumeHisBean history records as rows of item_resumework. Each row pairs an old period and
 * its hours with a current period and its hours, plus an audit state mark. getView recycles rows
 * through a ViewHolder tag and fills them from the bean at that position. updateList swaps the
 * whole list and redraws.
 */
package com.cyvonia.cam.android.phone.leave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.leave.bean.ResumeHisBean;

import java.util.ArrayList;

/**
 * 销假历史适配器
 *
 */
public class ResumeHisAdapter extends BaseAdapter {

    private ArrayList<ResumeHisBean> list;
    private final Context context;

    public ResumeHisAdapter(Context context, ArrayList<ResumeHisBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Stores the given list reference as is. Later changes to the caller's list show after the
     * next redraw.
     */
    public void updateList(ArrayList<ResumeHisBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int arg0) {

        // Returns the bean itself, while getItemId just echoes the position.
        return list.get(arg0);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null context nothing is inflated, and convertView is returned as passed in, which
        // may be null.
        if (context != null) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_resumework,
                        null);
                viewHolder.oldStartTimeTV = (TextView) convertView
                        .findViewById(R.id.oldStartTimeTV);
                viewHolder.oldHoursTV = (TextView) convertView
                        .findViewById(R.id.oldHoursTV);
                viewHolder.startTimeTV = (TextView) convertView
                        .findViewById(R.id.startTimeTV);
                viewHolder.hoursTV = (TextView) convertView
                        .findViewById(R.id.hoursTV);
                viewHolder.stateAgree = (TextView) convertView
                        .findViewById(R.id.stateAgree);
                viewHolder.stateReject = (TextView) convertView
                        .findViewById(R.id.stateReject);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ResumeHisBean reourceData = list.get(position);
            // Each period is shown as its start and end joined by a separator padded with
            // full-width spaces.
            viewHolder.oldStartTimeTV.setText(reourceData.oldStartTime + "　至　"
                    + reourceData.oldEndTime);
            viewHolder.oldHoursTV.setText(reourceData.oldHours);
            viewHolder.startTimeTV.setText(reourceData.startTime + "　至　"
                    + reourceData.endTime);
            viewHolder.hoursTV.setText(reourceData.hours);
            // Both marks are hidden first so a recycled row does not keep the mark of its previous
            // record. Then auditResult 1 shows the agree mark, 2 shows the reject mark, and any
            // other value leaves both hidden.
            viewHolder.stateReject.setVisibility(View.GONE);
            viewHolder.stateAgree.setVisibility(View.GONE);
            if (reourceData.auditResult == 1) {
                viewHolder.stateAgree.setVisibility(View.VISIBLE);
            } else if (reourceData.auditResult == 2) {
                viewHolder.stateReject.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the six child views found at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        private TextView oldStartTimeTV;
        private TextView oldHoursTV;
        private TextView startTimeTV;
        private TextView hoursTV;
        private TextView stateAgree;
        private TextView stateReject;
    }

}
