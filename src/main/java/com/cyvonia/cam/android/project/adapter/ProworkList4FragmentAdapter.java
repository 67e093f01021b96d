/*
 * Binds project work entries for a paged list fragment, recycling row views through a Holder kept
 * in each view's tag and filling them in setView from the ProjectWork at that position. Tapping a
 * row opens the detail activity for a result. The delete button asks for confirmation and then
 * posts the work's id as JSON via DelProjectWorkTask. baffleHandler receives 0 when that request
 * starts and 1 when delHandler gets the reply, which removes the row on success or toasts the
 * failure. addWork, updateWork and updateList change the shared list from outside, and
 * onEmptyListListener is told whenever a removal empties it.
 */
package com.cyvonia.cam.android.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.ProjectWorkDetailActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.DelProjectWorkTask;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProworkList4FragmentAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProjectWork> list;
    /**
     * Called when a deletion, or an update with type 3, leaves the list with no items; may be
     * null.
     */
    private BasePageListFragment.OnEmptyList onEmptyListListener;
    /**
     * Receives what 0 before a delete request is sent and what 1 once its reply arrives; when
     * null, both signals are skipped.
     */
    private Handler baffleHandler;
    private LayoutProportion proportion;
    /**
     * Set by the caller. updateWork resets an edited item to state 0 when this is 0, and removes
     * the item when it is 3.
     */
    private int type;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A row is inflated only when no recycled view is offered; a recycled view already carries
        // its Holder in the tag, so the view lookups are not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.proworklist4fragment_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        setView(holder, position);
        return convertView;
    }
    
    private void setView(Holder holder, int pos) {
        ProjectWork work = list.get(pos);
        Project project = work.getProject();
        boolean hasCode = !StringUtil.isEmpty(project.getCode());
        // A confidential project shows only its code, or a placeholder text when no code is set,
        // and never its name.
        if(project.isConfidential){
            String code = hasCode 
                    ? project.getCode() : "暂未设置项目编号";
            holder.projectTv.setText(code);
        }else{
            if(hasCode){
                // The separator is one full-width space, so the code starts at the name's length
                // plus one. For name "Alpha" and code "P01" the text has 9 chars and the gray span
                // covers 6 to 9, exactly the code.
                String projectAndCode = project.getName() + "　" 
                        + project.getCode();
                int start = project.getName().length() + 1;
                int end = projectAndCode.length();
                SpannableString spanStr = new SpannableString(projectAndCode);
                ForegroundColorSpan colorSpan = 
                        new ForegroundColorSpan(0xFF999999);
                spanStr.setSpan(colorSpan, start, end, 
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.projectTv.setText(spanStr);
            }else{
                holder.projectTv.setText(project.getName());
            }
        }
        
        String beizhu = work.getRemark();
        // Each view is explicitly shown or hidden on every bind because a recycled row may still
        // hold the visibility left by an earlier item.
        if(StringUtil.isEmpty(beizhu)){
            holder.memoTv.setVisibility(View.GONE);
        }else{
            holder.memoTv.setVisibility(View.VISIBLE);
            holder.memoTv.setText(beizhu);
        }
        
        
        String onsite = getOnsiteText(work);
        if(StringUtil.isEmpty(onsite)){
            holder.onsiteTv.setVisibility(View.GONE);
        }else{
            holder.onsiteTv.setVisibility(View.VISIBLE);
            holder.onsiteTv.setText(onsite);
        }
        
        
        // With a mission title, the time line also gets the mission progress percentage. Both
        // variants join the date and the real hours with an en quad space.
        if(!StringUtil.isEmpty(work.missionTitle)){
            holder.missionLay.setVisibility(View.VISIBLE);
            holder.missionTv.setText(work.missionTitle);
            String time = DatePeriodUtil.getFriendlyDate(work.getWorkTime(), false)
                    + "\u2000" + work.getRealHours() + "小时"
                    + "\u2000" + work.missionProgress + "%";
            holder.timeTv.setText(time);
        }else{
            String time = DatePeriodUtil.getFriendlyDate(work.getWorkTime(), false)
                    + "\u2000" + work.getRealHours() + "小时";
            holder.timeTv.setText(time);
            holder.missionLay.setVisibility(View.GONE);
        }
        
        // Listeners are replaced on every bind, so a recycled row's delete and tap act on the work
        // now shown, not on the one it showed before.
        Helper.setHeightAndWidth(holder.delete, 
                proportion.auditItemButtonH,
                proportion.auditItemButtonW);
        holder.delete.setOnClickListener(new DelListener(work));
        holder.itemLayout.setOnClickListener(new ItemListener(work));
        // The action buttons show only for unconfirmed entries that are not past their time and
        // for rejected ones. Confirmed, voided and expired entries hide them, and an unknown state
        // leaves label and buttons as the recycled row had them.
        switch (work.getState()) {
        case 0:
            if (work.isExceedTime()) {
                holder.stateTv.setText("未确认(过期)");
                holder.btnsLayout.setVisibility(View.GONE);
            } else {
                holder.stateTv.setText("未确认");
                holder.btnsLayout.setVisibility(View.VISIBLE);
            }
            break;
        case 1:
            holder.stateTv.setText("已确认");
            holder.btnsLayout.setVisibility(View.GONE);
            break;
        case 2:
            holder.stateTv.setText("已驳回");
            holder.btnsLayout.setVisibility(View.VISIBLE);
            break;
        case 3:
            holder.stateTv.setText("已作废");
            holder.btnsLayout.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    /**
     * Maps the three-valued onsite flag to a label. null yields an empty string, which setView
     * treats as a reason to hide the line, and the null check comes first so unboxing cannot
     * throw.
     */
    private String getOnsiteText(ProjectWork work){
        Boolean onsite = work.getOnsite();
        if(onsite == null){
            return "";
        }
        return onsite ? "在客户现场" : "不在客户现场";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ProworkList4FragmentAdapter(Context context,
            ArrayList<ProjectWork> list, BasePageListFragment.OnEmptyList onEmptyListListener,
            Handler baffleHandler, int type) {
        this.mContext = context;
        this.list = list;
        CAMApp app = CAMApp.getInstance();
        this.proportion = app.getProportion();
        this.onEmptyListListener = onEmptyListListener;
        this.baffleHandler = baffleHandler;
        this.type = type;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Replaces the list reference outright, so later calls to addWork, updateWork and delHandler
     * act on the new list.
     */
    public void updateList(ArrayList<ProjectWork> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list in descending day order. The work time is formatted with LEAVE_DATE_FORMATE,
     * hyphens are stripped and the rest is parsed as a number, so the format must yield only
     * digits and hyphens. The new work goes before the first item whose day is the same or
     * earlier: with keys 7 and 3 and a new 5, index 0 fails and the work is inserted at index 1.
     */
    public void addWork(ProjectWork work) {
        if (list.size() > 0){
            String addTime = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(work.getWorkTime()));
            for(int i = 0; i < list.size(); i++){  
                ProjectWork item = list.get(i);
                String currentTime = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(item.getWorkTime()));
                if(Long.parseLong(addTime.replace("-", "")) >= Long.parseLong(currentTime.replace("-", ""))){
                    list.add(i, work);
                    notifyDataSetChanged();
                    return;
                }
                
                // Reached only when the new work is older than every item. It is appended while
                // the list holds fewer than 20 entries; with 20 or more it is not added and no
                // refresh happens.
                if(i == (list.size() - 1) && list.size() < 20){
                    list.add(work);
                    notifyDataSetChanged();
                    return;
                }
            }
        }else{
            list.add(work);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新工作内容
     */
    public void updateWork(ProjectWork projectWork) {
        // Finds the item by id and copies the editable fields into that instance, so the list
        // keeps the same object. With no match nothing changes, but the adapter is still
        // refreshed.
        for (int i = 0; i < list.size(); i++) {
            ProjectWork work = list.get(i);
            if (!projectWork.getId().equals(work.getId())) {
                continue;
            }
            work.setHours(projectWork.getHours());
            work.setRealHours(projectWork.getRealHours());
            work.setContent(projectWork.getContent());
            work.setContentId(projectWork.getContentId());
            work.setRemark(projectWork.getRemark());
            work.setOnsite(projectWork.getOnsite());
            if (type == 0) {
                work.setState(0);
            }
            // With type 3, an edited item leaves this list at once, and emptying the list triggers
            // onEmptyList.
            if (type == 3) {
                list.remove(work);
                if (list != null && list.size() == 0) {
                    if (onEmptyListListener != null) {
                        onEmptyListListener.onEmptyList();
                    }
                }
            }
            break;
        }
        notifyDataSetChanged();
    }

    private Handler delHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The baffle is released first, whatever the outcome, pairing with the what 0 sent
        	// when the request started.
        	if(baffleHandler!=null){
        		baffleHandler.sendEmptyMessage(1);
        	}
            switch (msg.what) {
            case 0:
                // what 0 carries the deleted id; only the first match is removed, and the break
                // stops the loop right after the list shrinks.
                String id = (String) msg.obj;
                for (int i = 0; i < list.size(); i++) {
                    ProjectWork work = list.get(i);
                    if (work.getId().equals(id)) {
                        list.remove(work);
                        notifyDataSetChanged();
                        if (list != null && list.size() == 0) {
                            if (onEmptyListListener != null) {
                                onEmptyListListener.onEmptyList();
                            }
                        }
                        break;
                    }
                }
                break;
            case 1:
                String delmsg = (String) msg.obj;
                Toast.makeText(CAMApp.getInstance(), delmsg, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up the row's views once per inflated row. The ids must exist in
     * proworklist4fragment_item, or the fields stay null and setView fails on them.
     */
    public class Holder {
        RelativeLayout itemLayout;
        LinearLayout bodyLayout;
        RelativeLayout missionLay;
        TextView timeTv, projectTv, memoTv, onsiteTv, stateTv,missionTv;
        LinearLayout btnsLayout;
        Button delete;

        public Holder(View view) {
            itemLayout = (RelativeLayout) view
                    .findViewById(R.id.project_item);
            bodyLayout = (LinearLayout) view
                    .findViewById(R.id.project_item_body);
            missionLay = (RelativeLayout) view
                    .findViewById(R.id.project_mission_layout);
            timeTv = (TextView) view.findViewById(R.id.project_time_tv);
            projectTv = (TextView) view.findViewById(R.id.project_name_tv);
            memoTv = (TextView) view.findViewById(R.id.project_memo_tv);
            onsiteTv = (TextView) view.findViewById(R.id.project_onsite_tv);
            stateTv = (TextView) view.findViewById(R.id.project_state_tv);
            missionTv = (TextView) view
                    .findViewById(R.id.mission_title_tv);
            btnsLayout = (LinearLayout)
            		view.findViewById(R.id.prowork_btns);
            delete = (Button)
            		view.findViewById(R.id.prowork_delbutton);
        }
    }

    /**
     * Starts the detail screen with request code 101, passing the work under the extra key
     * "projectWork". mContext must be an Activity for the casts, and the push-left animation is
     * applied right after the start.
     */
    private class ItemListener implements View.OnClickListener {
    	
        private ProjectWork proWork;
        
        public ItemListener(ProjectWork work){
        	this.proWork = work;
        }
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ProjectWorkDetailActivity.class);
            intent.putExtra("projectWork", proWork);
            ((Activity) mContext).startActivityForResult(intent,101);
            ((Activity) mContext)
            .overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private class DelListener implements View.OnClickListener {

        private ProjectWork proWork;

        public DelListener(ProjectWork work) {
            this.proWork = work;
        }

        @Override
        public void onClick(View v) {
            final BlueDialog mDialog= new BlueDialog(mContext);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
            mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
            mDialog.setTitle("提示");
            mDialog.setMessage("确定删除该项目工作？");
            mDialog.setCancelable(false);
            // Only the button registered as negative, labelled with dialog_positive, sends the
            // request; this one merely dismisses.
            mDialog.setPositiveButton(R.string.dialog_negative,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
            mDialog.setNegativeButton(R.string.dialog_positive,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            // what 0 goes out before the request is built, so the baffle covers
                            // the list until delHandler answers with 1.
                            if(baffleHandler!=null){
                                baffleHandler.sendEmptyMessage(0);
                            }
                            CAMApp app=CAMApp.getInstance();
                            HttpPost post = new HttpPost(
                                    app.getRequestUrl().req(RequestURL.Path.DelProjectWork));
                            JSONObject json = new JSONObject();
                            try {
                                json.put("id", proWork.getId());
                                post.setEntity(new StringEntity(json
                                        .toString(), "utf-8"));
                                // delHandler is the handler passed here, so the task's reply lands
                                // in this adapter, where rows are matched by the id the reply
                                // carries.
                                DelProjectWorkTask task = new DelProjectWorkTask(
                                        mContext, delHandler, null,
                                        proWork.getId());
                                task.execute(new HttpJson(post));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            mDialog.showDialog();
        }
    }
}
