/*
 * Shows departments in an expandable list, where each group is a StatisticsGroup and its children
 * are the Statistics periods in its stList. A group row shows the department name, a head count
 * from StatisticsUtil over the app's staff map for the current tenant, and an up or down arrow. A
 * child row shows the period title and nests an AttendAdapter in manager mode, so attendance rows
 * with a child value lead on to SingleStatistics. Both holder types are cached in view tags and
 * sized once from LayoutProportion.
 */
package com.cyvonia.cam.android.phone.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.statistics.bean.Attendance;
import com.cyvonia.cam.android.phone.statistics.bean.Statistics;
import com.cyvonia.cam.android.phone.statistics.bean.StatisticsGroup;
import com.cyvonia.cam.android.phone.statistics.utils.StatisticsUtil;

import java.util.ArrayList;

public class ManagerstatisticsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutProportion proportion;
    private ArrayList<StatisticsGroup> groupList;
    private CAMApp app;
    private ExpandableListView listView;

    public ManagerstatisticsAdapter(Context mContext, CAMApp camApp,
                                    ArrayList<StatisticsGroup> groupList, ExpandableListView listView){
        this.mContext = mContext;
        proportion = camApp.getProportion();
        this.app = camApp;
        this.groupList = groupList;
        this.listView = listView;
    }
    @Override
    public int getGroupCount() {
        if (groupList != null)
            return groupList.size();
        else
            return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when the group list is null or empty, when the group is null, or when its
        // statistics list is null. For example, a group with a null stList cannot be expanded into
        // any rows.
        if (groupList != null && groupList.size() > 0){
            if (groupList.get(groupPosition) != null && groupList.get(groupPosition).getStList() != null)
                return groupList.get(groupPosition).getStList().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupList != null)
            return groupList.get(groupPosition);
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Gives null for a null statistics list or a null entry. The indices still have to be in
        // range, because ArrayList.get is called directly.
        if (groupList != null &&
                groupList.get(groupPosition).getStList() != null &&
                groupList.get(groupPosition).getStList().get(childPosition) != null)
            return groupList.get(groupPosition).getStList().get(childPosition);
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position itself.
        if (groupList != null)
            return groupPosition;
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.statistics_manager_view, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        setGroupView(groupPosition, holder);
        return convertView;
    }

    // 设置部门考勤
    private void setGroupView(int groupPosition, GroupHolder holder) {
        // The group and its Dept are used directly, so each group must carry a department.
        StatisticsGroup group = groupList.get(groupPosition);
        Dept dept = group.getDept();
        holder.departName.setText(dept.getName());
        // The staff map is fetched with false on every group bind, and the count is shown with a
        // suffix, so 12 staff displays as "12人".
        int num = StatisticsUtil.getStaffNum(dept.getId(), app.getStaffMap(CAMApp.getInstance().getTenant(), false));
        holder.num.setText(num + "人");
        // The arrow follows the group's own isExpand flag rather than the isExpanded argument.
        // Whatever expands or collapses a group must keep that flag in step, or the arrow will
        // point the wrong way.
        if (group.isExpand()){
            holder.arrow_img.setBackgroundResource(R.drawable.list_arrownup_n);
        }else{
            holder.arrow_img.setBackgroundResource(R.drawable.list_arrowdown_n);
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.statistics_group_lay, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ChildHolder) convertView.getTag();
        }
        setChirldView(groupPosition, childPosition, holder);
        return convertView;
    }

    // 设置考勤统计
    private void setChirldView(int groupPosition, int childPosition, ChildHolder holder) {
        // The entry from stList is cast to Statistics, so that list must hold only Statistics
        // objects.
        Statistics statistics = (Statistics) groupList.get(groupPosition).getStList().get(childPosition);
        // A null entry leaves the holder's title and nested list as they were from the last bind.
        if (statistics != null){
            holder.time.setText(statistics.getTitle());
            ArrayList<Attendance> attList = statistics.getAttList();
            // When the attendance list is null or empty the nested list's adapter is cleared, so a
            // recycled child view shows no rows from another period.
            if (attList != null && attList.size() > 0){
                holder.statisticsItmeList.setDividerHeight(0);
                // Manager mode is passed so that nested rows show arrows and open sub-statistics.
                holder.statisticsItmeList.setAdapter(new AttendAdapter(mContext, attList, app,true));
            } else {
                holder.statisticsItmeList.setAdapter(null);
            }

        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder{

        RelativeLayout bodyLay;
        ImageView icom, arrow_img;
        TextView departName, num;

        public GroupHolder(View v) {
            bodyLay = (RelativeLayout) v.findViewById(R.id.depart_lay);
            icom = (ImageView) v.findViewById(R.id.depart_item_img);
            departName = (TextView) v.findViewById(R.id.depart_name);
            num = (TextView) v.findViewById(R.id.attendace_fail_num);
            arrow_img = (ImageView) v.findViewById(R.id.arrow_img);

            // For example, with item_enter 50 the arrow becomes 50 pixels high and 40 pixels wide,
            // inside a row that is tableRowH high.
            bodyLay.getLayoutParams().height = proportion.tableRowH;
            arrow_img.getLayoutParams().height = proportion.item_enter;
            arrow_img.getLayoutParams().width = (int)(proportion.item_enter*0.8);
        }
    }

    class ChildHolder{

        RelativeLayout timeDivisionLay;
        LinearLayout lineLay;
        View timeLine0, timeLine1;
        TextView time;
        ForScrollListView statisticsItmeList;

        public ChildHolder(View v) {
            timeDivisionLay = (RelativeLayout) v.findViewById(R.id.time_division_lay);
            lineLay = (LinearLayout) v.findViewById(R.id.division_line_lay);
            timeLine0 = v.findViewById(R.id.time_division_line0);
            timeLine1 = v.findViewById(R.id.time_division_line1);
            time = (TextView) v.findViewById(R.id.tv_time);
            statisticsItmeList = (ForScrollListView) v.findViewById(R.id.statistics_item_list);
            // The period label is sized from the layout width. For example, a layoutW of 1000
            // gives a label 120 pixels wide and 50 pixels high.
            time.getLayoutParams().width = (int)(proportion.layoutW * 0.12);
            time.getLayoutParams().height = (int)(proportion.layoutW * 0.05);
        }
    }
}
