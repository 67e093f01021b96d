/*
 * Feeds a ListView of project check records to confirm, using one row layout whose holder is
 * cached in the view tag. setView fills in staff, work count, post, project name and state. It
 * gives every row two listeners, one on the row body and one on the selection icon. A tap on the
 * icon, or on the row while anything is selected, toggles the record in both its select flag and
 * the seleWork map keyed by id, then reports the map through SelectCallBack. A row tap with
 * nothing selected opens the audit screen instead.
 */
package com.cyvonia.cam.android.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.activity.ProjectCheckAuditActivity;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectCheckAffiramAdapter extends BaseAdapter {

    private ArrayList<ProjectCheckbean> mList;
    private HashMap<String, ProjectCheckbean> seleWork = null;
    private SelectCallBack selectCallBack = null;
    private Context mContext;
    private CAMApp app;
    private LayoutProportion lp;

    public ProjectCheckAffiramAdapter(Context context,
            ArrayList<ProjectCheckbean> arrayList) {
        this.mContext = context;
        this.mList = arrayList;
        seleWork = new HashMap<>();
        // Layout proportions come from the app singleton; Holder reads their width to cap the
        // staff name.
        app = CAMApp.getInstance();
        lp = app.getProportion();
    }

    public HashMap<String, ProjectCheckbean> getSeleWork() {
        return seleWork;
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return mList != null && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mList != null && mList.size() > 0 ? mList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.project_check_affiram_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        setView(position, holder);
        return convertView;
    }

    private void setView(int position, Holder holder) {
        ProjectCheckbean projectCheckbean = mList.get(position);

        holder.staffnameTv.setText(projectCheckbean.getStaffName());
        holder.hoursTv.setText(projectCheckbean.getWorkCount() + "个工");
        holder.postNameTv.setText(projectCheckbean.getPostName());
        // Confidential projects show only the code, or a placeholder when none is set; otherwise
        // the code follows the name after a full-width space.
        boolean hase = !StringUtil.isEmpty(projectCheckbean.projCode);
        if (projectCheckbean.isConfidential) {
            String projName = hase ? projectCheckbean.projCode : "暂未设置项目编号" ;
            holder.projNameTv.setText(projName);
        } else {
            if (hase) {
                String tempName = projectCheckbean.getProjName() + "\u3000" + projectCheckbean.projCode;
                // The +1 skips the separator so only the code turns grey. For example, name AB and
                // code C7 give a 5-character text with a span from 3 to 5.
                int start =  projectCheckbean.getProjName().length()+1;
                SpannableString spanName = new SpannableString(tempName);
                spanName.setSpan(new ForegroundColorSpan(0xFF999999), start, tempName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.projNameTv.setText(spanName);
            } else {
                holder.projNameTv.setText(projectCheckbean.getProjName());
            }
        }

        if (projectCheckbean.isSelect()) {
            holder.selectImg.setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.selectImg.setBackgroundResource(R.drawable.item_unselect);
        }

        if (projectCheckbean.isShowPost()) {
            holder.postLay.setVisibility(View.VISIBLE);
        } else {
            holder.postLay.setVisibility(View.GONE);
        }

        // Reset on every bind because rows are recycled; only non-expired state 0 and 1 records
        // make the icon visible again below.
        holder.selectImg.setVisibility(View.INVISIBLE);
        // State 0 is unconfirmed, 1 confirmed and 2 voided. Expired 0 and 1 records get an expired
        // suffix and keep the icon hidden.
        switch (projectCheckbean.getState()) {
        case 0:
            if (projectCheckbean.isExceedTime()) {
                holder.stateTv.setText("未确认(过期)");
            } else {
                holder.stateTv.setText("未确认");
                holder.selectImg.setVisibility(View.VISIBLE);
            }

            break;
        case 1:
            if (projectCheckbean.isExceedTime()) {
                holder.stateTv.setText("已确认（过期）");
            } else {
                holder.stateTv.setText("已确认");
                holder.selectImg.setVisibility(View.VISIBLE);
            }
            break;
        case 2:
            holder.stateTv.setText("已作废");
            break;
        default:
            break;
        }

        // The row body passes false and the icon passes true; onClick uses the flag to decide
        // whether a tap may start a selection.
        holder.itemLay.setOnClickListener(new selecedOnclick(projectCheckbean, false));
        holder.selectImg.setOnClickListener(new selecedOnclick(projectCheckbean, true));

    }

    class selecedOnclick implements View.OnClickListener {

        ProjectCheckbean work;
        boolean isSelect;

        public selecedOnclick(ProjectCheckbean work,boolean isSelect) {
            this.work = work;
            this.isSelect = isSelect;
        }

        @Override
        public void onClick(View v) {
            // Only the icon can start a selection; once one record is picked, row taps toggle as
            // well.
            if (isSelect||seleWork.size() != 0){
                switch (work.getState()) {
                    case 0:
                        // Expired records ignore taps, even while other records are selected.
                        if (work.isExceedTime()) {
                            return;
                        } else {
                            if (work.isSelect()) {
                                work.setSelect(false);
                                seleWork.remove(work.getId());
                            } else {
                                work.setSelect(true);
                                seleWork.put(work.getId(), work);
                            }

                            if (selectCallBack != null) {
                                selectCallBack.onListenSeleFiles(seleWork);
                            }
                            notifyDataSetChanged();
                            return;
                        }

                    // Confirmed records follow the same rule as unconfirmed ones: expired ones
                    // ignore taps, others toggle.
                    case 1:
                        if (work.isExceedTime()) {
                            return;
                        } else {
                            if (work.isSelect()) {
                                work.setSelect(false);
                                seleWork.remove(work.getId());
                            } else {
                                work.setSelect(true);
                                seleWork.put(work.getId(), work);
                            }
                            if (selectCallBack != null) {
                                selectCallBack.onListenSeleFiles(seleWork);
                            }
                            notifyDataSetChanged();
                            return;
                        }
                    // Voided records never toggle.
                    case 2:
                        return;
                    default:
                        break;
                }
                // Reached only for state values other than 0, 1 and 2, which toggle without an
                // expiry check.
                if (work.isSelect()) {
                    work.setSelect(false);
                    seleWork.remove(work.getId());
                } else {
                    work.setSelect(true);
                    seleWork.put(work.getId(), work);
                }
                if (selectCallBack != null) {
                    selectCallBack.onListenSeleFiles(seleWork);
                }
                notifyDataSetChanged();
            }else {
                // With nothing selected and the row body tapped, the audit screen opens for this
                // record with request code 100; the casts throw unless the context is an Activity.
                Intent intent = new Intent();
                intent.setClass(mContext, ProjectCheckAuditActivity.class);
                intent.putExtra("checkbean", work);
                ((Activity) mContext).startActivityForResult(intent, 100);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }

    }

    class Holder {
        public RelativeLayout rigthLay;
        public TextView staffnameTv;
        public TextView hoursTv;
        public TextView postNameTv;
        public TextView stateTv;
        public TextView projNameTv;
        public ImageView selectImg;
        public RelativeLayout postLay;
        public LinearLayout itemLay;

        public Holder(View v) {
            postLay = (RelativeLayout) v.findViewById(R.id.post_name_lay);
            rigthLay = (RelativeLayout) v.findViewById(R.id.item_rigth_lay);
            staffnameTv = (TextView) v.findViewById(R.id.staff_name);
            hoursTv = (TextView) v.findViewById(R.id.item_hours_tv);
            postNameTv = (TextView) v.findViewById(R.id.post_name);
            stateTv = (TextView) v.findViewById(R.id.state_audited);
            projNameTv = (TextView) v.findViewById(R.id.project_name_tv);
            selectImg = (ImageView) v.findViewById(R.id.select_img);
            itemLay = (LinearLayout) v.findViewById(R.id.itemLay);
            // Caps the staff name at half the layout width from the app proportions, with the int
            // cast truncating the fraction.
            staffnameTv.setMaxWidth((int) (lp.layoutW*0.5));
        }
    }

    /**
     * Called after every toggle with the live selection map.
     */
    public interface SelectCallBack {
        public void onListenSeleFiles(HashMap<String, ProjectCheckbean> selectList);
    }
}
