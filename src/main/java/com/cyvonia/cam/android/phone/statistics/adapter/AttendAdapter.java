/*
 * Binds a list of Attendance records to statistics_list_item rows, each showing a title, a
 * subtitle, an optional nested list of value strings drawn by AttendanceListAdapter, and an arrow
 * image. Holder looks up each row's views once per inflated row and sizes them from the app's
 * LayoutProportion. In manager mode, a record whose child value is non-empty shows the arrow, and
 * tapping the row opens SingleStatistics with that record's child and title.
 * ManagerstatisticsAdapter builds this adapter in manager mode and StaffStatisticsAdapter builds
 * it in non-manager mode.
 */
package com.cyvonia.cam.android.phone.statistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.statistics.activity.SingleStatistics;
import com.cyvonia.cam.android.phone.statistics.activity.StatisticsActivity;
import com.cyvonia.cam.android.phone.statistics.bean.Attendance;

import java.util.ArrayList;

public class AttendAdapter extends BaseAdapter {
    private ArrayList<Attendance> list;
    private CAMApp app;
    private LayoutProportion proportion;
    private Context mContext;
    /**
     * The constructor always overwrites this default. It decides whether arrows can appear and
     * whether rows get a click listener.
     */
    private boolean isManager = true;

    public AttendAdapter(Context mContext, ArrayList<Attendance> list, CAMApp app, boolean isManager){
        this.mContext = mContext;
        this.list = list;
        this.app = app;
        this.isManager = isManager;
        // Read once here because every Holder constructor sizes views from it, so it must be set
        // before the first getView.
        proportion = app.getProportion();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the nested list draws no rows. getItem returns null in
        // the same case.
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
        // The id is just the position, so it does not follow a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row keeps its Holder in the view tag, so the lookups and size changes in
        // Holder run only once per inflated row.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.statistics_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    private void setView(int position, Holder holder) {
        // Every visible field is set on each bind, in both branches, because a recycled holder may
        // still show the previous record's values.
        Attendance attendance = list.get(position);
        holder.attendanceText.setText(attendance.getTitle());
        holder.failNumber.setText(attendance.getSubtitle());
        ArrayList<String> vaules = attendance.getVaules();
        // A null or empty value list hides the nested list. Otherwise a fresh
        // AttendanceListAdapter is built on every bind.
        if (vaules != null && vaules.size() > 0){
            holder.attendanceItmeList.setDividerHeight(0);
            holder.attendanceItmeList.setVisibility(View.VISIBLE);
            holder.attendanceItmeList.setAdapter(new AttendanceListAdapter(mContext, vaules, app));
        }else {
            holder.attendanceItmeList.setVisibility(View.GONE);
        }
        // 设置更多按钮：仅部门考勤且有子界面时显示
        if(isManager){ // 部门考勤
             // Both null and the empty string count as having no sub-screen, the same test that
             // ChildOnclic repeats before starting the activity.
             if(attendance.getChild() != null && !attendance.getChild().equals("") ){ // 有子界面
                 holder.arrow_img.setVisibility(View.VISIBLE);
             }else { // 没有子界面
                holder.arrow_img.setVisibility(View.GONE);
            }
        }else { // 我的考勤
            holder.arrow_img.setVisibility(View.GONE);
        }
        setEvent(holder, attendance);
    }

    private void setEvent(Holder holder, Attendance attendance) {
        // In manager mode the listener is replaced on every bind so it refers to the record now
        // shown. It is attached even when the arrow is hidden.
        if(isManager){
            holder.attendancelay.setOnClickListener(new ChildOnclic(holder, attendance));
        }
    }

    class Holder{
        LinearLayout chcekedLeftLay;
        View attendanceLeftLine0, attendanceLeftLine1;
        ImageView circleImg, checkRigthLine, arrow_img;
        RelativeLayout attendancelay;
        TextView attendanceText, failNumber;
        ForScrollListView attendanceItmeList;

        public Holder(View v) {
            chcekedLeftLay = (LinearLayout) v.findViewById(R.id.check_left);
            attendanceLeftLine0 = v.findViewById(R.id.attendance_line0);
            attendanceLeftLine1 = v.findViewById(R.id.attendance_line1);
            circleImg = (ImageView) v.findViewById(R.id.circle_img);
            checkRigthLine = (ImageView) v.findViewById(R.id.check_line2);
            arrow_img = (ImageView) v.findViewById(R.id.arrow_left);
            attendancelay = (RelativeLayout) v.findViewById(R.id.attendance_item_lay);
            attendanceText = (TextView) v.findViewById(R.id.attendance_item_text);
            failNumber = (TextView) v.findViewById(R.id.attendance_fail_number);
            attendanceItmeList = (ForScrollListView) v.findViewById(R.id.attendance_item_list);

            // For example, with itemH 100 the right line and the item layout both become 80 pixels
            // high. The arrow is a square of item_enter on each side.
            chcekedLeftLay.getLayoutParams().height = proportion.tableRowH;
            checkRigthLine.getLayoutParams().height = (int)(proportion.itemH*0.8);
            attendancelay.getLayoutParams().height = (int)(proportion.itemH*0.8);
            arrow_img.getLayoutParams().height = proportion.item_enter;
            arrow_img.getLayoutParams().width = proportion.item_enter;
        }
    }

    /**
     * Holds the record captured at bind time, so a tap acts on the record shown when the row was
     * last bound.
     */
    class ChildOnclic implements View.OnClickListener{

        Holder holder;
        Attendance attend;

        public ChildOnclic(Holder holder, Attendance attend){
            this.holder = holder;
            this.attend = attend;
        }

        @Override
        public void onClick(View v) {

            // The listener exists for every manager-mode row, so this check makes taps on rows
            // with no child value do nothing.
            if(attend.getChild() != null && !attend.getChild().equals("") ){
                Intent intent = new Intent();
                intent.setClass(mContext, SingleStatistics.class);
                intent.putExtra("child", attend.getChild());
                intent.putExtra("title", attend.getTitle());
                intent.putExtra("backText", "返回");
                // The activity is started only when the context is a StatisticsActivity, which
                // also supplies the slide-in transition. Any other context makes the tap a no-op.
                if(mContext instanceof StatisticsActivity){
                    ((StatisticsActivity)mContext).startActivity(intent);
                    ((StatisticsActivity)mContext).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }
}
