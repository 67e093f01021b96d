/*
 * Shows work entries that wait for audit, one row each, and supports selecting many of them at
 * once. Each row shows the executor name, the hours, the mission progress, the remark, a state
 * label and the project name or code. getView reuses a Holder kept in the view tag and hands each
 * row to setView. Selection is kept in two places that updateWorkSelect changes together: the
 * selected flag on each ProjectWork and the seleWork map keyed by work id. While that map is
 * non-empty, a tap on a row body toggles the row's selection; otherwise the tap opens the detail
 * screen.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.activity.ProjectAuditListActivity;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;
import java.util.HashMap;

public class AuditListAdapter extends BaseAdapter {

    /**
     * May be null. getCount then returns 0 and getItem returns null, so no row is bound.
     */
    private ArrayList<ProjectWork> list;
    private Context mContext;
    private CAMApp app;

    // 存储执行者
    private HashMap<String, Staff> staffMap;

    // 批量审核
    private HashMap<String, ProjectWork> seleWork = null;

    private SelectCallBack selectCallBack = null;

    /**
     * Returns the live map, not a copy. Changing it changes the size check that ItemOnclick uses
     * to choose between selecting and opening details.
     */
    public HashMap<String, ProjectWork> getSeleWork() {
        return seleWork;
    }

    /**
     * Rows draw their check icon from each work's selected flag, but row taps test this map's
     * size. Callers must pass a map that agrees with those flags.
     */
    public void setSeleWork(HashMap<String, ProjectWork> seleWork) {
        this.seleWork = seleWork;
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the reference is replaced
     * and the list redraws.
     */
    public void setList(ArrayList<ProjectWork> list) {
        if (list != null) {
            this.list = null;
            this.list = list;
            notifyDataSetChanged();
        }
    }
    
    /** 选中项变化时回调 */
    public interface SelectCallBack {
        /**
         * Gets the whole selection map after each toggle. It is called second, after the id
         * variant.
         */
        void onListenSeleFiles(HashMap<String, ProjectWork> seleWork);
        
        /**
         * Gets the id of the work that was just toggled, whether it was added or removed.
         */
        void onListenSeleFiles(String id);
    }
    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    // 匹配UI原型
    private LayoutProportion proportion;

    /**
     * seleWork starts empty, so row taps open details until the first check box tap.
     */
    public AuditListAdapter(Context mContext, CAMApp app,
            ArrayList<ProjectWork> list) {
        super();
        this.mContext = mContext;
        this.app = app;
        this.list = list;
        // The executor map is read once here. Rows whose staff id is not in it show hours without
        // a name.
        staffMap = app.getStaffMap(app.getTenant(), false);
        seleWork = new HashMap<String, ProjectWork>();
        proportion = app.getProportion();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (list != null) {
            return list.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;

        if (convertView == null) {
            convertView = (LayoutInflater.from(mContext).inflate(
                    R.layout.project_audit_list_item, null));
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // setView sets every text, visibility and listener, because a reused view still holds the
        // previous row's values.
        setView(i, holder);

        return convertView;
    }

    class Holder {
        TextView staffname;
        TextView remarkTv;
        TextView stateTv;
        TextView projectName;
        TextView missionTv;
        /**批量审核**/
        ImageView selectIcon;
        RelativeLayout item;
        LinearLayout selectIconLay;

        public Holder(View view) {
            staffname = (TextView) view.findViewById(R.id.staff_name_tv);
            
            projectName = (TextView) view.findViewById(R.id.project_name);
            remarkTv = (TextView) view
                    .findViewById(R.id.project_remark_tv0);
            stateTv = (TextView) view.findViewById(R.id.state_tv);
            stateTv = (TextView) view.findViewById(R.id.state_tv);
            missionTv = (TextView) view.findViewById(R.id.mission_tv);
            
            /**批量审核**/
            selectIcon = (ImageView) view.findViewById(R.id.select_img);
            item = (RelativeLayout) view.findViewById(R.id.audit_iten_body);
            selectIconLay = (LinearLayout)view.findViewById(R.id.select_img_lay);
        }
    }

    /**
     * Fills one row from the work at position. The work's project must be non-null, because its
     * code and name are read without a check.
     */
    private void setView(int position, Holder holder) {
        final ProjectWork work = list.get(position);
        Staff staff = staffMap.get(work.getStaffId());
        
        /**批量审核**/
        if (work.isSelected()) {
            holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
        }
        else {
            holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
        }
        /**设置多选**/
        if (work.getState() == 0) {
            if (!work.isExceedTime()) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIconLay.setOnClickListener(new selecedOnclick(work));
            }
            else {
                holder.selectIcon.setVisibility(View.INVISIBLE);
                holder.selectIconLay.setOnClickListener(null);
            }
        }
        else {
            // The selection click listener is cleared; selection through this path only happens
            // via the row body while seleWork is non-empty.
            holder.selectIcon.setVisibility(View.GONE);
            holder.selectIconLay.setOnClickListener(null);
        }
        
        if (!StringUtil.isEmpty(work.missionTitle)) {
            holder.missionTv.setVisibility(View.VISIBLE);
            holder.missionTv.setText(work.missionTitle);
            if (staff != null) {
                holder.staffname.setText(staff.getName() + " " + work.getHours() + "小时\u2000"
                        + work.missionProgress + "%");
            } else {
                holder.staffname.setText(work.getHours() + "小时\u2000"
                        + work.missionProgress + "%");
            }
        } else {
            holder.missionTv.setVisibility(View.GONE);
            if (staff != null) {
                holder.staffname.setText(staff.getName() + " "
                        + work.getHours() + "小时");
            } else {
                holder.staffname.setText(work.getHours() + "小时");
            }
        }
        
        if (!StringUtil.isEmpty(work.getRemark())) {
            holder.remarkTv.setVisibility(View.VISIBLE);
            holder.remarkTv.setText(work.getRemark());
        } else {
            holder.remarkTv.setVisibility(View.GONE);
        }

        // States map to labels: 0 unconfirmed (with an expired suffix when isExceedTime), 1
        // confirmed, 2 rejected, 3 voided. Any other value leaves the label text unchanged.
        switch (work.getState()) {
        case 0:

            if (work.isExceedTime()) {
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

        Project project = work.getProject();

        boolean hasCode = !StringUtil.isEmpty(project.getCode());
        // Confidential projects show only the code, or the "no project number yet" text when the
        // code is empty.
        if (project.isConfidential) {// 项目保密
            String proInfo = hasCode ? project.getCode() : "暂未设置项目编号";
            holder.projectName.setText(proInfo);

        } else {// 项目不保密
            if (hasCode) {
                String text = project.getName() + "　" + project.getCode();
                int nameEnd = project.getName().length()+1;
                SpannableString builder = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
                builder.setSpan(span, nameEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.projectName.setText(builder);
            }
            else {
                holder.projectName.setText(project.getName());
            }
        }
        
        // 跳转详情页面
        holder.item.setOnClickListener(new ItemOnclick(work));
    }
    
    // 跳转详情页面
    class ItemOnclick implements View.OnClickListener {
        
        /**
         * Holds the work this row was bound to. A new listener is made on each bind, so a reused
         * view never keeps an old work.
         */
        ProjectWork work;
        
        public ItemOnclick(ProjectWork work) {
            this.work = work;
        }
        
        public void onClick(View view) {
            
            if (seleWork.size() > 0) {//如果已有选中项
                
                //更新
                updateWorkSelect(work);
            }
            else {//进入详情
                
                // The work goes to the detail screen as the "projectWork" extra, with "from" set
                // to 2.
                Intent intent = new Intent();
                intent.setClass(mContext, ProjectWorkDetailActivity.class);
                intent.putExtra("projectWork", work);
                intent.putExtra("from", 2);
                // Only these two host types start the detail screen. With any other context the
                // tap does nothing. The audit list waits for a result with request code 100.
                if (mContext instanceof ProjectAuditListActivity) {
                    ((ProjectAuditListActivity) mContext).startActivityForResult(intent,
                            100);
                    ((ProjectAuditListActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                else if (mContext instanceof NeedDealtActivity) {
                    // From the to-do screen an extra "function" of 9 is added, and the screen
                    // starts without waiting for a result.
                    intent.putExtra("function", 9);
                    ((NeedDealtActivity) mContext).startActivity(intent);
                    ((NeedDealtActivity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        }
    }
    
    // 选中
    class selecedOnclick implements View.OnClickListener {
        
        /**
         * The work whose check box this listener toggles, fixed at bind time.
         */
        ProjectWork work;
        
        public selecedOnclick(ProjectWork work) {
            this.work = work;
        }
        
        public void onClick(View view) {
            
            updateWorkSelect(work);
        }
    }
    
    /**
     * Keeps the flag and the map in step: a selected work is cleared and removed by id, an
     * unselected one is set and added. Works that share an id share one map entry. Removing the
     * last entry makes row taps open details again. The id callback runs before the map callback,
     * and notifyDataSetChanged redraws the icons.
     */
    private void updateWorkSelect(ProjectWork work) {
        
        if (work.isSelected()) {
            work.setSelected(false);
            seleWork.remove(work.getId());
        }
        else {
            work.setSelected(true);
            seleWork.put(work.getId(), work);
        }
        
        if (null != selectCallBack) {
            selectCallBack.onListenSeleFiles(work.getId());
            selectCallBack.onListenSeleFiles(seleWork);
        }
        notifyDataSetChanged();
    }
}
