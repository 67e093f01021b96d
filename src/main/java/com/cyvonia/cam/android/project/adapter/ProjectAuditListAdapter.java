/*
 * Feeds a ListView of work records for auditing. Date header rows and record rows share one list,
 * and each entry flags itself as a group or a normal row. getView picks the layout by that flag,
 * reuses the holder stored in a recycled view's tag, and hands record rows to setView, which fills
 * the labels and chooses the click behaviour. Selection is kept both on each ProjectWork's
 * selected flag and in the seleWork map keyed by record id; the selection listener updates both,
 * turns batch mode on with the first pick and off when the map empties, then reports the map
 * through SelectCallBack.
 */
package com.cyvonia.cam.android.project.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.activity.ProjectNewCalendarActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectAuditListAdapter extends BaseAdapter {
    /**
     * View type codes returned by getItemViewType; they must stay within 0 to TypeCount-1 because
     * the list view keeps one recycle pool per type.
     */
    public static final int isGroup = 0;
    public static final int isNormal = 1;
    public static final int TypeCount = 2;

    private Context mContext;
    private ProjectNewCalendarActivity mActivity;
    private ArrayList<ProjectWork> list;
    private CAMApp app;
    private LayoutProportion proportion;
    /**
     * Selected records keyed by ProjectWork id, kept in step with each record's selected flag by
     * selecedOnclick. A map passed to setSeleWork replaces it and is then shared with the caller.
     */
    private HashMap<String, ProjectWork> seleWork = null;
    private boolean isNull = false;
    private SelectCallBack selectCallBack = null;
    /**
     * When true, tapping an auditable row toggles its selection instead of opening the detail
     * screen; selecedOnclick switches it on and off.
     */
    private boolean isBatch = false;

    public ProjectAuditListAdapter(Context context, CAMApp app,
            ArrayList<ProjectWork> arrayList) {
        this.mContext = context;
        // The cast throws ClassCastException unless the context is a ProjectNewCalendarActivity,
        // which ItemOnclick needs to start the detail screen for a result.
        mActivity = (ProjectNewCalendarActivity) context;
        this.app = app;
        this.list = arrayList;
        seleWork = new HashMap<>();
        proportion = app.getProportion();
    }

    public HashMap<String, ProjectWork> getSeleWork() {
        return seleWork;
    }

    public void setSeleWork(HashMap<String, ProjectWork> seleWork) {
        this.seleWork = seleWork;
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    @Override
    public int getItemViewType(int position) {
        // A record flagged as group is drawn as a date header, anything else as a work row.
        return list.get(position).isGroup() ? isGroup : isNormal;
    }

    @Override
    public int getViewTypeCount() {
        return TypeCount;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header date pattern of month then day number, so a work time on 5 March shows as 3月5号.
        SimpleDateFormat format = new SimpleDateFormat("M月d号");
        Holder holder = new Holder();
        GroupHolder gHolder = new GroupHolder();
        int type = getItemViewType(position);
        // A fresh view is inflated for its type and its child views are cached in a holder set as
        // the tag. A recycled view comes from the pool for the same type, so its tag is simply
        // cast back.
        if (convertView == null) {

            switch (type) {
            case isGroup:
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_attendancecheck_group, null);
                gHolder.groupName = (TextView) convertView
                        .findViewById(R.id.item_attendance_group_date);
                convertView.setTag(gHolder);
                break;
            case isNormal:
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_projectnewaudit, null);
                holder.staffname = (TextView) convertView
                        .findViewById(R.id.staff_name_tv);
                holder.projectName = (TextView) convertView
                        .findViewById(R.id.projectaudit_name);
                holder.stateTv = (TextView) convertView
                        .findViewById(R.id.state_tv);
                holder.explanTv = (TextView) convertView
                        .findViewById(R.id.projectaudit_explan);
                holder.selectIcon = (ImageView) convertView
                        .findViewById(R.id.select_img);
                holder.item = (RelativeLayout) convertView
                        .findViewById(R.id.projectaudit_body);
                holder.selectIconLay = (RelativeLayout) convertView
                        .findViewById(R.id.select_img_lay);
                holder.missionLay = (RelativeLayout) convertView
                        .findViewById(R.id.mission_lay);
                holder.missionTv = (TextView) convertView
                        .findViewById(R.id.mission_title_tv);
                convertView.setTag(holder);
                break;
            default:
                break;
            }

        } else {

            switch (type) {
            case isGroup:
                gHolder = (GroupHolder) convertView.getTag();
                break;
            case isNormal:
                holder = (Holder) convertView.getTag();
                break;
            default:
                break;
            }

        }

        switch (type) {
        case isGroup:
            if (isNull) {
                gHolder.groupName.setTextColor(Color.rgb(244, 244, 244));
            }
            // Hidden headers get a very light grey so the date barely shows; the others get a
            // darker grey.
            if (list.get(position).isHideText()) {
                gHolder.groupName.setTextColor(Color.rgb(244, 244, 244));
            } else {
                gHolder.groupName.setTextColor(Color.rgb(197, 197, 197));
            }
            gHolder.groupName.setText(format.format(list.get(position)
                    .getWorkTime()));
            break;
        case isNormal:
            setView(position, holder);
            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * Binds one work row: selection icon image, optional remark, staff name with hours (plus
     * mission progress when a mission title exists), state label, project name, and the row click
     * handler.
     */
    private void setView(int position, Holder holder) {
        final ProjectWork projectWork = list.get(position);

        if (projectWork.isSelected()) {
            holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
        }

        if (projectWork.getRemark() != null
                && projectWork.getRemark().length() > 0) {
            holder.explanTv.setVisibility(View.VISIBLE);
            holder.explanTv.setText("备注:" + projectWork.getRemark());
        } else {
            holder.explanTv.setVisibility(View.GONE);
        }

        // Only unconfirmed (state 0) records can be picked. The icon stays INVISIBLE, keeping its
        // space, with no listener when the record is past its time or cannot be audited; every
        // other state hides it with GONE.
        if (projectWork.getState() == 0) {
            if (projectWork.isExceedTime()) {
                holder.selectIcon.setVisibility(View.INVISIBLE);
                // The listener is cleared because the view may be recycled from a row that had
                // one.
                holder.selectIcon.setOnClickListener(null);
            } else {
                if (projectWork.isCanAudit()) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setOnClickListener(new selecedOnclick(
                            projectWork));
                } else {
                    holder.selectIcon.setVisibility(View.INVISIBLE);
                    holder.selectIcon.setOnClickListener(null);
                }
            }

        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(projectWork.missionTitle)) {
            holder.missionLay.setVisibility(View.VISIBLE);
            holder.missionTv.setText(projectWork.missionTitle);
            // With a mission, a record of 8 hours and progress 50 shows the staff name, a space,
            // 8小时, an en quad space, then 50%.
            holder.staffname.setText(projectWork.getStaffName()+" "+projectWork.getRealHours()+"小时\u2000"
                    + projectWork.missionProgress+"%");
        }else {
            holder.staffname.setText(projectWork.getStaffName()+" "+projectWork.getRealHours()+"小时");
            holder.missionLay.setVisibility(View.GONE);
        }

        // States 0 to 3 map to unconfirmed (with an expired suffix when past its time), confirmed,
        // rejected and voided; any other value leaves the label text unchanged.
        switch (projectWork.getState()) {
        case 0:
            if (projectWork.isExceedTime()) {
                holder.stateTv.setText("未确认(过期)");
            } else {
                holder.stateTv.setText("未确认");
            }

            break;
        case 1:
            holder.stateTv.setText("已确认");
            break;
        case 2:
            holder.stateTv.setText("已驳回");
            break;
        case 3:
            holder.stateTv.setText("已作废");
            break;
        default:
            break;
        }

        Project pro = projectWork.getProject();
        // Confidential projects show only their code, or a placeholder when none is set, never the
        // name.
        boolean hase = !StringUtil.isEmpty(pro.getCode());
        if (pro.isConfidential) {
            String projName = hase ? pro.getCode() : "暂未设置项目编号" ;
            holder.projectName.setText(projName);
        } else {
            if (hase) {
                String tempName = pro.getName() + "\u3000" + pro.getCode();
                // The +1 skips the one-character full-width separator so only the code is greyed.
                // For example, name ABC and code X12 give a 7-character text with a span from 4 to
                // 7.
                int start =  pro.getName().length()+1;
                SpannableString spanName = new SpannableString(tempName);
                spanName.setSpan(new ForegroundColorSpan(0xFF999999), start, tempName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.projectName.setText(spanName);
            } else {
                holder.projectName.setText(pro.getName());
            }
        }
        
        // This is the same test that enables the selection icon, plus batch mode; outside it, a
        // row tap opens the detail screen.
        if (isBatch && projectWork.getState() == 0 && !projectWork.isExceedTime()
                && projectWork.isCanAudit()) {
            holder.item.setOnClickListener(new selecedOnclick(projectWork));
        } else {
            holder.item.setOnClickListener(new ItemOnclick(projectWork));
        }

    }

    /**
     * Stores the flag read when binding headers; it does not refresh the list by itself.
     */
    public void setTextColor(boolean isFF) {
        isNull = isFF;
    }

    /**
     * Refreshes at once so every row re-binds its click handler for the new mode.
     */
    public void setBatch(boolean isB) {
        isBatch = isB;
        notifyDataSetChanged();
    }

    /**
     * Opens the detail screen for the record with source marker 2 and request code 100, using
     * push-left animations.
     */
    class ItemOnclick implements View.OnClickListener {
        ProjectWork work;

        public ItemOnclick(ProjectWork work) {
            this.work = work;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ProjectWorkDetailActivity.class);
            intent.putExtra("projectWork", work);
            intent.putExtra("from", 2);
            mActivity.startActivityForResult(intent, 100);
            mActivity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    /**
     * Toggles one record's selection. Deselecting the last pick ends batch mode and any pick
     * starts it. The callback receives the live map itself, not a copy.
     */
    class selecedOnclick implements View.OnClickListener {
        ProjectWork work;

        public selecedOnclick(ProjectWork work) {
            this.work = work;
        }

        @Override
        public void onClick(View v) {
            if (work.isSelected()) {
                work.setSelected(false);
                seleWork.remove(work.getId());
                if (seleWork.size() == 0) {
                    setBatch(false);
                }
            } else {
                work.setSelected(true);
                seleWork.put(work.getId(), work);
                setBatch(true);
            }
            if (selectCallBack != null) {
                selectCallBack.onListenSeleFiles(seleWork);
            }
            notifyDataSetChanged();
        }

    }

    class Holder {
        TextView staffname;
        TextView projectName;
        TextView stateTv;
        TextView explanTv;
        ImageView selectIcon;
        RelativeLayout item;
        RelativeLayout selectIconLay, missionLay;
        TextView missionTv;
    }

    class GroupHolder {
        TextView groupName;
    }

    /**
     * Notified after each toggle with the current selection map.
     */
    public interface SelectCallBack {
        public void onListenSeleFiles(HashMap<String, ProjectWork> selectList);
    }
}
