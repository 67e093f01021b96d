/*
 * Shows a leave-history list of two row kinds taken from LeaveHistoryBean.getType(). Type 0 rows
 * are headers with a leave type and an explanation. Every other value is a leave entry with its
 * reason, its length in days and hours, and its date range; tapping the entry opens
 * HistoryLeaveBill with that entry's data. updateAdapter swaps in a new list and redraws.
 * getViewTypeCount and getItemViewType keep ListView from handing a header row to an entry
 * position or the reverse, which lets getView cast the recycled tag safely.
 */
package com.cyvonia.cam.android.phone.leave.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.leave.HistoryLeaveBill;
import com.cyvonia.cam.android.phone.leave.bean.LeaveHistoryBean;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.Date;
import java.util.List;

/**
 * 类功能描述：请假历史的Adapter
 */
public class LeaveHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Not null-checked, so getCount throws if the constructor or updateAdapter receives null.
     */
    private List<LeaveHistoryBean> leaveHistoryData;
    /**
     * Must equal the number of distinct values getItemViewType returns, here TYPE_1 = 0 and TYPE_2
     * = 1, and each value must lie in [0, VIEW_TYPE).
     */
    public final int VIEW_TYPE = 2;
    public final int TYPE_1 = 0;
    public final int TYPE_2 = 1;
    private Handler getleaveHistory;

    public LeaveHistoryAdapter(Context context,
            List<LeaveHistoryBean> leaveHistoryData) {
        this.mContext = context;
        this.leaveHistoryData = leaveHistoryData;
    }

    @Override
    public int getCount() {
        return leaveHistoryData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    public void updateAdapter(List<LeaveHistoryBean> leaveHistoryBean2) {
        leaveHistoryData = leaveHistoryBean2;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 0 maps to the header layout; any other type value, such as 1 or 5, maps to the
        // entry layout.
        return leaveHistoryData.get(position).getType() == 0 ? TYPE_1 : TYPE_2;
    }

    @Override
    public View getView(final int clickPosition, View convertView,
            ViewGroup parent) {
        LeaveHistoryViewHolder holder1 = new LeaveHistoryViewHolder();
        LeaveListViewHolder holder2 = new LeaveListViewHolder();
        // The type is computed once and drives inflation, the tag cast and binding alike. The cast
        // works because ListView only recycles a view of the same type into this position.
        int type = getItemViewType(clickPosition);

        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            switch (type) {
            case TYPE_1:
                // Passing parent with false gives the row correct layout params without attaching
                // it, which is what an adapter must do.
                convertView = inflater.inflate(R.layout.list_item_leavetype,
                        parent, false);
                holder1.leaveType = (TextView) convertView
                        .findViewById(R.id.leavehistory_leavetype);
                holder1.leaveExplain = (TextView) convertView
                        .findViewById(R.id.leavehistory_leaveexplain);
                convertView.setTag(holder1);
                break;
            case TYPE_2:
                convertView = inflater.inflate(R.layout.list_item_leavelist,
                        parent, false);
                holder2.leaveReason = (TextView) convertView
                        .findViewById(R.id.leavehistory_leavelist_reason);
                holder2.leaveListDays = (TextView) convertView
                        .findViewById(R.id.leavehistory_leavelist_daysandhours);
                holder2.leaveListStatue = (TextView) convertView
                        .findViewById(R.id.leavehistory_leavelist_pass);
                holder2.leaveListTime = (TextView) convertView
                        .findViewById(R.id.leavehistory_leavelist_time);
                holder2.leaveListLayout = (RelativeLayout) convertView
                        .findViewById(R.id.leavehistory_leavelist_layout);
                convertView.setTag(holder2);
                break;
            }
        } else {
            switch (type) {
            case TYPE_1:
                holder1 = (LeaveHistoryViewHolder) convertView.getTag();
                break;
            case TYPE_2:
                holder2 = (LeaveListViewHolder) convertView.getTag();
                break;
            }
        }
        switch (type) {
        case TYPE_1:
            holder1.leaveType.setText(leaveHistoryData.get(clickPosition)
                    .getLeaveType());
            holder1.leaveExplain.setText(leaveHistoryData.get(clickPosition)
                    .getLeaveHistoryExplain());
            break;
        case TYPE_2:
            holder2.leaveReason.setText(leaveHistoryData.get(clickPosition)
                    .getReason());

            // The days text stays empty when Helper.isZero says the value is zero. Otherwise
            // trailing zeros and then a bare dot are removed, so 2.0 becomes "2." then "2", and
            // 1.50 becomes "1.5".
            String days = "";
            if (!(Helper.isZero(leaveHistoryData.get(clickPosition)
                    .getLeaveDays()))) {
                days = String.valueOf(leaveHistoryData.get(clickPosition)
                        .getLeaveDays());
                if (days.indexOf(".") > 0) {
                    days = days.replaceAll("0+?$", "").replaceAll("[.]$", "");// 去掉多余的0,在去掉小数点
                }
            }

            // Days and hours both non-zero show "days天hours小时" and only days shows "days天". Every
            // other case, including both zero, shows hours alone through
            // ConvertJsonUtil.getHourString.
            if (leaveHistoryData.get(clickPosition).getLeaveDays() != 0
                    && leaveHistoryData.get(clickPosition).getLeaveHours() != 0) {
                holder2.leaveListDays.setText(days + "天"
                        + ConvertJsonUtil.getHourString(leaveHistoryData
                                .get(clickPosition).getLeaveHours())
                        + "小时");
            } else if (leaveHistoryData.get(clickPosition).getLeaveDays() != 0
                    && leaveHistoryData.get(clickPosition).getLeaveHours() == 0) {
                holder2.leaveListDays.setText(days + "天");
            } else {
                holder2.leaveListDays.setText(ConvertJsonUtil
                        .getHourString(leaveHistoryData.get(clickPosition)
                                .getLeaveHours()) + "小时");
            }
            // Start and end are epoch milliseconds turned into Dates for Helper.getPeriodString.
            Date s = new Date(leaveHistoryData.get(clickPosition)
                    .getStartTime());
            Date e = new Date(leaveHistoryData.get(clickPosition).getEndTime());
            holder2.leaveListTime.setText(Helper.getPeriodString(s, e));
            // The listener captures clickPosition and reads the bean only when tapped, so it
            // indexes whichever list the adapter holds at that moment.
            holder2.leaveListLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            HistoryLeaveBill.class);
                    // Passes the leave data object, its staff id and its cell value, along with
                    // fixed values for the back label, push (false) and mstate (2).
                    intent.putExtra("back_text", "请假历史");
                    intent.putExtra("dataleave_intent", leaveHistoryData
                            .get(clickPosition).getDataLeave());
                    intent.putExtra("staffid", leaveHistoryData
                            .get(clickPosition).getDataLeave()
                            .getStaffid());
                    intent.putExtra("push", false);
                    intent.putExtra("mstate", 2);
                    intent.putExtra("minunit", leaveHistoryData
                            .get(clickPosition).getDataLeave().getCell());
                    mContext.startActivity(intent);
                }
            });

            break;
        }
        return convertView;
    }

    /**
     * Holder stored in the tag of header rows.
     */
    private class LeaveHistoryViewHolder {
        public TextView leaveType;
        public TextView leaveExplain;
        public RelativeLayout leaveLayout;

    }

    /**
     * Holder stored in the tag of entry rows.
     */
    private class LeaveListViewHolder {
        public TextView leaveReason;
        public TextView leaveListDays;
        public TextView leaveListTime;
        public TextView leaveListStatue;
        public RelativeLayout leaveListLayout;
    }
}
