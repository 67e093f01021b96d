/*
 * Binds a list of ProjectWork rows to a ListView using two layouts: date header rows and project
 * rows. Each project row shows the project title, one freshly inflated sub-view per staff work
 * entry, and an optional statistics block. getView picks the layout from getItemViewType, reuses
 * or builds a holder, and hands project rows to setView. Pending, unexpired, auditable entries can
 * be toggled into selectWorkMap by SelectedOnclick, which reports the map through SelectCallBack
 * and redraws the list; other taps open ProjectWorkDetailActivity through ItemOnclick. The Context
 * passed in must be an Activity, because ItemOnclick casts it to start the detail screen for a
 * result.
 */
package com.cyvonia.cam.android.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.view.FlowLayout;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectConfirmStaticAdapter extends BaseAdapter {

    /**
     * These are the view type constants; getViewTypeCount returns the literal 2, so isGroup and
     * isNormal must stay 0 and 1 to fit the ListView's recycling pools.
     */
    public static final int TypeCount = 2;
    public static final int isGroup = 0;
    public static final int isNormal = 1;
    private ArrayList<ProjectWork> list;
    private Context mContext;
    private CAMApp app;
    /**
     * Holds the selected staff entries keyed by ProjectWork.getId(); whether a key is present
     * alone decides if the checkbox image is drawn selected and whether the next tap removes or
     * adds the entry.
     */
    private HashMap<String,ProjectWork> selectWorkMap=new HashMap<>();
    /**
     * Set by SelectedOnclick to true while at least one entry remains selected.
     */
    private boolean isBatch = false;
    private SelectCallBack selectCallBack = null;

    /**
     * The list is kept by reference; a null list gives a count of zero, so no rows are requested
     * from getView.
     */
    public ProjectConfirmStaticAdapter(Context context, CAMApp tempApp, ArrayList<ProjectWork> tmepLists){
        mContext = context;
        app = tempApp;
        list = tmepLists;
    }

    /**
     * Replacing the rows also empties the selection, since the selected ids may not exist in the
     * new list; clear() acts on whichever map is held, including one handed in through
     * setSelectWorkMap.
     */
    public void setList(ArrayList<ProjectWork> list) {
        this.list = list;
        selectWorkMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's map object itself, so later taps through SelectedOnclick add to and
     * remove from that same map and the caller sees each change.
     */
    public void setSelectWorkMap(HashMap<String,ProjectWork> map){
        selectWorkMap = map;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A row is a date header when its ProjectWork reports isGroup(); the returned type picks both
     * the layout inflated in getView and the holder class expected in the view's tag.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).isGroup()) {
            return isGroup;
        }
        return isNormal;
    }


    @Override
    public int getCount() {
        if(list != null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(list != null){
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header pattern gives month and day only, for example month 3, day 5 renders as 3月5号.
        SimpleDateFormat format = new SimpleDateFormat("M月d号");
        // Both holders are created up front; only the one matching viewType is filled or replaced
        // from the recycled view's tag, and the other is dropped.
        Holder holder = new Holder();
        GroupHolder groupHolder = new GroupHolder();
        int viewType = getItemViewType(position);
        // A view is inflated only when none is offered for reuse; the ListView offers only views
        // of the same type, so the tag cast in the else branch matches viewType.
        if (convertView == null) {
            switch (viewType) {
                case isGroup:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attendancecheck_group, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.item_attendance_group_date);

                    convertView.setTag(groupHolder);
                    break;
                case isNormal:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_peoject_confirm,null);
                    holder.projectNameTv = (TextView) convertView.findViewById(R.id.projectNameTv);
                    holder.staffNameLay = (LinearLayout) convertView.findViewById(R.id.staffNameLay);

                    holder.projectStaticTv = (TextView) convertView.findViewById(R.id.projectStaticTv);
                    holder.esWorkhourTv = (TextView) convertView.findViewById(R.id.esWorkhourTv);
                    holder.usedWorkHourTv = (TextView) convertView.findViewById(R.id.usedWorkHourTv);
                    holder.usedHoursRateTv = (TextView) convertView.findViewById(R.id.usedHoursRateTv);
                    holder.esWorkCostTv = (TextView) convertView.findViewById(R.id.esWorkCostTv);
                    holder.usedWorkCostTv = (TextView) convertView.findViewById(R.id.usedWorkCostTv);
                    holder.usedCostRateTv = (TextView) convertView.findViewById(R.id.usedCostRateTv);
                    holder.staticTimeLay = (FlowLayout) convertView.findViewById(R.id.staticTimeLay);
                    holder.staticCostLay = (FlowLayout) convertView.findViewById(R.id.staticCostLay);

                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (viewType) {
                case isGroup:
                    groupHolder = (GroupHolder) convertView.getTag();
                    break;
                case isNormal:
                    holder = (Holder) convertView.getTag();
                    break;
            }
        }
        // Binding runs for fresh and recycled views alike, so every value a row displays has to be
        // set here on each call.
        switch (viewType) {
            case isGroup:
                groupHolder.groupName.setText(format.format(list.get(position).getWorkTime()));
                break;
            case isNormal:
                setView(position, holder);
                break;
        }
        return convertView;
    }

    /**
     * Fills a project row in three steps: the project title, one inflated sub-view per entry in
     * work.staffList, then the statistics block. Staff sub-views are rebuilt on every bind, so
     * their visibility and listeners start from the layout defaults each time.
     */
    private void setView(int pos, final Holder holder){
        final ProjectWork work = list.get(pos);
        Project project = work.getProject();

        // Confidential projects show only the code, or a placeholder text when no code is set;
        // other projects show the name, followed by the code in gray when one exists.
        boolean hasCode = !StringUtil.isEmpty(project.getCode());
        // 是否是保密项目
        if (project.isConfidential) {
            String temp = "暂未设置项目编号";
            if (hasCode) {
                temp = project.getCode();
            }
            holder.projectNameTv.setText(temp);
        }else if(hasCode){
            // Name and code are joined by one full-width space, so the gray span starts at the
            // name length plus one; for name Alpha and code A1 the text has 8 characters and the
            // span covers 6 to 8, which is A1 alone.
            String projectName = project.getName()+"　"+project.getCode();
            int start = project.getName().length() + 1;
            SpannableString htmlString = new SpannableString(projectName);
            htmlString.setSpan(new ForegroundColorSpan(0xff999999), start, projectName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.projectNameTv.setText(htmlString);
        }else{
            holder.projectNameTv.setText(project.getName());
        }

        // A recycled row still holds the staff sub-views of its previous item, so these are
        // removed before new ones are added.
        holder.staffNameLay.removeAllViews();
        if (work.staffList != null) {
            for (int i = 0; i < work.staffList.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_staffworktime, null);
                TextView missionTitleTv = (TextView) view.findViewById(R.id.missionTitleTv);
                TextView staffNameTv = (TextView) view.findViewById(R.id.staffNameTv);
                TextView remarkTv = (TextView) view.findViewById(R.id.remarkTv);
                TextView onsiteTv = view.findViewById(R.id.onsiteTv);
                Button modifyBtn = (Button) view.findViewById(R.id.modifyBtn);
                Button confirmBtn= view.findViewById(R.id.confirmBtn);
                LinearLayout selectLay = view.findViewById(R.id.selectLay);
                TextView stateTv = (TextView) view.findViewById(R.id.stateTv);
                ImageView selectImg = view.findViewById(R.id.selectImg);
                RelativeLayout contentLay = view.findViewById(R.id.contentLay);

                final ProjectWork work1 = work .staffList.get(i);
                // The onsite text is empty when the flag is null, which hides the line instead of
                // showing a yes or no label.
                String onsite = getOnsiteText(work1);
                if (StringUtil.isEmpty(onsite)) {
                    onsiteTv.setVisibility(View.GONE);
                }else {
                    onsiteTv.setVisibility(View.VISIBLE);
                    onsiteTv.setText(onsite);
                }
                if (TextUtils.isEmpty(work1.getRemark())) {
                    remarkTv.setVisibility(View.GONE);
                }else{
                    remarkTv.setVisibility(View.VISIBLE);
                    remarkTv.setText("备注:" + work1.getRemark());
                }
                // The checkbox image follows selectWorkMap on every bind; the notifyDataSetChanged
                // after a toggle is what refreshes it.
                if(selectWorkMap.containsKey(work1.getId())){
                    selectImg.setBackgroundResource(R.drawable.item_selected);
                }else{
                    selectImg.setBackgroundResource(R.drawable.item_unselect);
                }

                // By default, tapping the content opens the detail screen; the auditable pending
                // case below swaps this listener for the selection toggle.
                contentLay.setOnClickListener(new ItemOnclick(work1));

                // Only a pending entry that is unexpired and auditable shows the checkbox and the
                // modify and confirm buttons. Modify opens the detail screen, confirm goes to the
                // host callback, and tapping the content toggles selection.
                if(work1.getState() == 0){ //待确认
                    if(!work1.isExceedTime()){ //未过期
                        if(work1.isCanAudit()){
                            selectImg.setVisibility(View.VISIBLE);
                            modifyBtn.setVisibility(View.VISIBLE);
                            confirmBtn.setVisibility(View.VISIBLE);
                            modifyBtn.setOnClickListener(new ItemOnclick(work1));
                            // Confirming is left to the host through selectCallBack; with no
                            // callback set, the button does nothing.
                            confirmBtn.setOnClickListener(v -> {
                                if(selectCallBack != null){
                                    selectCallBack.onConfirmClick(work1);
                                }
                            });
                            contentLay.setOnClickListener(new SelectedOnclick(work1));
                        }else{
                            selectImg.setVisibility(View.GONE);
                            modifyBtn.setVisibility(View.GONE);
                            confirmBtn.setVisibility(View.GONE);
                        }
                    }else{
                        selectImg.setVisibility(View.GONE);
                        modifyBtn.setVisibility(View.GONE);
                        confirmBtn.setVisibility(View.GONE);
                    }
                    // Only a pending entry that has not expired and can be audited gets a
                    // selectLay toggle, matching its visible checkbox.
                    if (!work1.isExceedTime() && work1.isCanAudit()) {
                        selectLay.setOnClickListener(new SelectedOnclick(work1));
                    }
                }else{
                    // Confirmed, rejected and voided entries show no controls, and tapping their
                    // content opens the detail screen.
                    selectImg.setVisibility(View.GONE);
                    modifyBtn.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.GONE);
                    contentLay.setOnClickListener(new ItemOnclick(work1));
                }

                // With a mission title, the staff line adds the progress after an en quad space:
                // staff name A, 8 real hours and progress 50 give A 8小时, the space, then 50%.
                if(!StringUtil.isEmpty(work1.missionTitle)){
                    missionTitleTv.setVisibility(View.VISIBLE);
                    missionTitleTv.setText(work1.missionTitle);
                    staffNameTv.setText(work1.getStaffName()+" "+work1.getRealHours()+"小时\u2000"+work1.missionProgress+"%");
                }else{
                    staffNameTv.setText(work1.getStaffName()+" "+work1.getRealHours()+"小时");
                    missionTitleTv.setVisibility(View.GONE);
                }

                // States 1, 2 and 3 are labeled confirmed, rejected and voided, and a pending
                // entry past its time gets the expired variant. Any other state keeps the layout's
                // default text, because the sub-view was just inflated.
                switch (work1.getState()) {
                    case 0:
                        if(work1.isExceedTime()){
                            stateTv.setText("未确认(过期)");
                        }else{
                            stateTv.setText("未确认");
                        }
                        break;
                    case 1:
                        stateTv.setText("已确认");
                        break;
                    case 2:
                        stateTv.setText("已驳回");
                        break;
                    case 3:
                        stateTv.setText("已作废");
                        break;
                }
                holder.staffNameLay.addView(view);
            }
        }

        // Each statistics label begins with a six-character prefix (five characters plus a
        // full-width colon), so the dark span from index 6 covers only the value; with
        // estimateworkhour 40 the text is 8 characters long and characters 6 to 8 are colored.
        if(work.staticProject != null){
            String esWorkhourText = "预计总工时："+work.staticProject.estimateworkhour;
            SpannableString textString = new SpannableString(esWorkhourText);
            textString.setSpan(new ForegroundColorSpan(0xff333333),6,esWorkhourText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.esWorkhourTv.setText(textString);

            String usedWorkHourText = "已使用工时："+work.staticProject.usedWorkHour;
            SpannableString textString2 = new SpannableString(usedWorkHourText);
            textString2.setSpan(new ForegroundColorSpan(0xff333333),6,usedWorkHourText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.usedWorkHourTv.setText(textString2);

            String usedHoursRateText = "已使用占比："+work.staticProject.usedHoursRate;
            SpannableString textString3 = new SpannableString(usedHoursRateText);
            textString3.setSpan(new ForegroundColorSpan(0xff333333),6,usedHoursRateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.usedHoursRateTv.setText(textString3);

            String esWorkCostText = "预计总成本："+work.staticProject.estimateCost;
            SpannableString textString4 = new SpannableString(esWorkCostText);
            textString4.setSpan(new ForegroundColorSpan(0xff333333),6,esWorkCostText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.esWorkCostTv.setText(textString4);

            String usedWorkCostText = "已使用成本："+work.staticProject.usedCost;
            SpannableString textString5 = new SpannableString(usedWorkCostText);
            textString5.setSpan(new ForegroundColorSpan(0xff333333),6,usedWorkCostText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.usedWorkCostTv.setText(textString5);

            String usedCostRateText = "已使用占比："+work.staticProject.usedCostRate;
            SpannableString textString6 = new SpannableString(usedCostRateText);
            textString6.setSpan(new ForegroundColorSpan(0xff333333),6,usedCostRateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.usedCostRateTv.setText(textString6);

            String projectStaticText = work.staticProject.getName()+"-项目统计";
            holder.projectStaticTv.setText(projectStaticText);
            holder.projectStaticTv.setVisibility(View.VISIBLE);
            holder.staticTimeLay.setVisibility(View.VISIBLE);
            holder.staticCostLay.setVisibility(View.VISIBLE);
        }else{
            // Without statistics, the title and both stat blocks are hidden, so a recycled row
            // does not keep the previous item's figures on screen.
            holder.projectStaticTv.setVisibility(View.GONE);
            holder.staticTimeLay.setVisibility(View.GONE);
            holder.staticCostLay.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the nullable onsite flag to three outcomes: an empty string for null, otherwise the
     * at-customer-site or not-at-customer-site label.
     */
    private String getOnsiteText(ProjectWork pWork) {
        Boolean onsite = pWork.getOnsite();
        if (onsite == null) {
            return "";
        }
        return onsite ?
                "在客户现场" : "不在客户现场";
    }

    /**
     * Opens ProjectWorkDetailActivity for the bound entry with from set to 2 and request code 100,
     * so the result comes back to the hosting Activity's onActivityResult; the cast requires
     * mContext to be an Activity.
     */
    private class ItemOnclick implements View.OnClickListener{

        ProjectWork work;
        public ItemOnclick(ProjectWork work){
            this.work = work;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ProjectWorkDetailActivity.class);
            intent.putExtra("projectWork", work);
            intent.putExtra("from", 2);
            ((Activity)mContext).startActivityForResult(intent, 100);
            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Toggles the entry's id in selectWorkMap, sets isBatch to whether anything is still selected,
     * passes the live map to the callback, then redraws so every checkbox image follows the map.
     * Entries sharing an id share one selection slot.
     */
    private class SelectedOnclick implements View.OnClickListener{

        ProjectWork work;
        public SelectedOnclick(ProjectWork work){
            this.work = work;
        }

        @Override
        public void onClick(View v) {
            if(selectWorkMap.containsKey(work.getId())){
                selectWorkMap.remove(work.getId());
            }else{
                selectWorkMap.put(work.getId(), work);
            }
            setBatch(selectWorkMap.size()!=0);
            if(selectCallBack != null){
                selectCallBack.onListenSeleFiles(selectWorkMap);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Tag for header rows; the header layout carries only the date text.
     */
    static class GroupHolder {
        TextView groupName;
    }

    /**
     * Tag for project rows, caching the views found once at inflation so later binds skip
     * findViewById.
     */
    static class Holder {
        TextView projectNameTv;
        LinearLayout staffNameLay;
        TextView projectStaticTv;
        TextView esWorkhourTv;
        TextView usedWorkHourTv;
        /** 已使用占比 */
        TextView usedHoursRateTv;
        TextView esWorkCostTv;
        TextView usedWorkCostTv;
        /** 已使用占比 */
        TextView usedCostRateTv;
        FlowLayout staticTimeLay;
        FlowLayout staticCostLay;
    }

    /**
     * Host hooks: onConfirmClick is called for a single entry's confirm button, and
     * onListenSeleFiles after every selection toggle with the adapter's live map.
     */
    public interface SelectCallBack{
        void onConfirmClick(ProjectWork work);
        void onListenSeleFiles(HashMap<String,ProjectWork> map);
    }

    public void setSelectCallBack(final SelectCallBack callBack) {
        this.selectCallBack = callBack;
    }

    /**
     * Only records the flag; it triggers no redraw.
     */
    public void setBatch(boolean b) {
        this.isBatch = b;
    }
}
