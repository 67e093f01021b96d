/*
 * Lists a person's own attendance as a flat list of Statistics periods. Each row shows the period
 * title and nests an AttendAdapter in non-manager mode, so its rows show no arrows and ignore
 * taps. Rows use the same statistics_group_lay layout and the same label sizing as
 * ManagerstatisticsAdapter's child rows.
 */
package com.cyvonia.cam.android.phone.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.statistics.bean.Attendance;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;

import java.util.ArrayList;

public class StaffStatisticsAdapter extends BaseAdapter {
    private ArrayList<Statistics> list;
    private CAMApp app;
    private LayoutProportion proportion;
    private Context mContext;

    public StaffStatisticsAdapter(Context mContext, ArrayList<Statistics> list, CAMApp app){
        this.mContext = mContext;
        this.list = list;
        this.app = app;
        proportion = app.getProportion();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem returns null in that case.
        if (list != null){
            return list.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (list != null)
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder is kept in the view tag, so the view lookups and sizing happen only once for
        // each inflated row.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.statistics_group_lay, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    private void setView(int position, Holder holder) {
        Statistics statistics = list.get(position);
        holder.time.setText(statistics.getTitle());
        // Unlike the manager adapter, a nested adapter is set even when attList is null or empty.
        // AttendAdapter reports a count of zero for a null list, so the nested list then shows
        // nothing.
        ArrayList<Attendance> attList = statistics.getAttList();
        holder.statisticsItmeList.setDividerHeight(0);
        holder.statisticsItmeList.setAdapter(new AttendAdapter(mContext, attList, app, false));
    }

    class Holder{

        RelativeLayout timeDivisionLay;
        LinearLayout lineLay;
        View timeLine0, timeLine1;
        TextView time;
        ForScrollListView statisticsItmeList;

        public Holder(View v) {
            timeDivisionLay = (RelativeLayout) v.findViewById(R.id.time_division_lay);
            lineLay = (LinearLayout) v.findViewById(R.id.division_line_lay);
            timeLine0 = v.findViewById(R.id.time_division_line0);
            timeLine1 = v.findViewById(R.id.time_division_line1);
            time = (TextView) v.findViewById(R.id.tv_time);
            statisticsItmeList = (ForScrollListView) v.findViewById(R.id.statistics_item_list);
            // For example, a layoutW of 1000 gives a time label 120 pixels wide and 50 pixels
            // high.
            time.getLayoutParams().width = (int)(proportion.layoutW * 0.12);
            time.getLayoutParams().height = (int)(proportion.layoutW * 0.05);
        }
    }
}
