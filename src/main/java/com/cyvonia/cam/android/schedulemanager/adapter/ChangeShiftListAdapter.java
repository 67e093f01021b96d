/*
 * Binds a list of ChangeShift requests into rows of an XListView. Each row shows a state label, a
 * title built from the request type and the applicant, a nested list of shift records, the reason,
 * and one button per available action. Tapping the row, its body or a record opens
 * AddChangeShiftActivity for that request's id. An action button either opens AuditActionActivity,
 * asks for confirmation, or submits the action straight through ChangeShiftAuditTask. Around each
 * submission the owner's Handler gets empty message 0 before the request and 1 when a reply
 * reaches AgreeHandler. Callers replace the data with setList and patch or drop one entry with
 * updateItemState.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftAuditTask;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

/**
 * 排班列表内容适配器
 */
public class ChangeShiftListAdapter extends BaseAdapter{
    private Context mContext;
    private XListView mListView;
    /**
     * Backing list. The constructor and setList store the caller's list reference itself, so
     * removals and state changes in updateItemState act on that same list object.
     */
    private ArrayList<ChangeShift>changeShifts = new ArrayList<ChangeShift>();
    /**
     * Read only by updateItemState: true keeps an acted-on entry and updates its state, while
     * false removes the entry from the list.
     */
    public boolean isOnTotalModel;
    /**
     * Forwarded to AddChangeShiftActivity as the isaudit extra and carried into each AgreeHandler.
     */
    private boolean isAudit;
    private LayoutProportion proportion;
    
    private boolean isCC2Me;
    private BasePageListFragment.OnEmptyList onEmptyList;

    public ChangeShiftListAdapter(Context mContext, ArrayList<ChangeShift> changeShifts,
            XListView mListView, BasePageListFragment.OnEmptyList onEmptyList,Handler mHandler, boolean isAudit) {
        this.mContext = mContext;
        this.changeShifts = changeShifts;
        this.mListView = mListView;
        this.mHandler = mHandler;
        this.changeShifts = changeShifts;
        this.isAudit = isAudit;
        this.onEmptyList = onEmptyList;
        // Supplies the fixed width and height used for every action button built in addAction.
        proportion = CAMApp.getInstance().getProportion();
    }
    
    public void setCC2Me(boolean isCC2Me) {
        this.isCC2Me = isCC2Me;
    }

    /**
     * Owner-supplied handler that may be null. When set, it receives empty message 0 as an audit
     * request is sent and 1 when its reply arrives.
     */
    private Handler mHandler;

    /**
     * A null argument is ignored and the current list stays. Otherwise the new list is shown and
     * both the load-more and refresh indicators of the list view are stopped, ending any pending
     * pull action.
     */
    public void setList(ArrayList<ChangeShift> changeShifts) {
        if (changeShifts != null) {
            this.changeShifts = null;
            this.changeShifts = changeShifts;
        	notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh();
        }
    }
    @Override
    public int getCount() {
        int size = 0;
        // A null list and an empty list both count as 0 rows.
        if (changeShifts != null && changeShifts.size() > 0 ) {
            size = changeShifts.size();
        }else{
            size=0;
        }
       
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {     
        ChangeShiftListViewHolder holder = new ChangeShiftListViewHolder();
        LayoutInflater infalter = LayoutInflater.from(mContext);
        if (convertView == null){
            convertView = infalter.inflate(R.layout.item_changeshiftlist, null);
            holder.changeshiftlist_rl = (RelativeLayout) convertView.findViewById(R.id.item_changeshiftlist_main);
            holder.changeshiftlistaudit_ll = (LinearLayout)convertView.findViewById(R.id.item_changeshiftlist_auditbtnlayout);
            holder.item_body = (LinearLayout)convertView.findViewById(R.id.item_changeshiftlist_bodylayout);
           
            holder.changeshiftlist_title = (TextView) convertView.findViewById(R.id.item_changeshiftlist_title);
            holder.item_listview = (ForScrollListView)convertView.findViewById(R.id.item_record_listview);
            holder.changeshiftlist_reason = (TextView) convertView.findViewById(R.id.item_changeshiftlist_reason);

            holder.changeshiftlist_state = (TextView) convertView.findViewById(R.id.item_changeshiftlist_statetext);
            holder.moreTv = (TextView) convertView.findViewById(R.id.item_changeshiftlist_more);
            // Removes the nested list's divider and its height, so record lines sit flush.
            holder.item_listview.setDivider(null);
            holder.item_listview.setDividerHeight(0);
            convertView.setTag(holder);
        }else {
            holder = (ChangeShiftListViewHolder) convertView.getTag();
        }
        setView(holder, position);
        
        return convertView;
    }
    
    /**
     * Binds entry i. Listeners are rebuilt on each bind because a recycled row would otherwise
     * open or act on the entry it showed before.
     */
    private void setView(ChangeShiftListViewHolder holder,int i){
        
        ChangeShift changeshift = changeShifts.get(i);
        // The numeric state is turned into display text by ScheduleUtil.
        String state = ScheduleUtil.getState(changeshift.getState());

        holder.changeshiftlist_state.setText(state);
        
        setTitle(holder, changeshift);
        
        setRecord(holder, changeshift);
        
        holder.changeshiftlist_reason.setText(changeshift.getReason());
        
        addAction(holder, changeshift);
        
        holder.changeshiftlist_rl.setOnClickListener(new ChangeShiftDetailListener(changeshift));
        holder.item_body.setOnClickListener(new ChangeShiftDetailListener(changeshift));
        holder.item_listview.setOnItemClickListener(new ChangeShiftItemClick(changeshift));
    }

    /**
     * Adds one button per non-null ActionBean, labelled with its name and sized from proportion.
     * Each button gets 10dp side margins and 8dp by 4dp padding, both converted to pixels. Null
     * entries are skipped, and a null or empty action list hides the whole button row.
     */
    private void addAction(ChangeShiftListViewHolder holder,ChangeShift changeshift){
        if (changeshift.actionBeans != null
                && changeshift.actionBeans.size() > 0) {
            // Clearing first is required: a recycled row still holds the buttons of its previous
            // entry, and without this they would pile up on every bind.
            holder.changeshiftlistaudit_ll.removeAllViews();
            holder.changeshiftlistaudit_ll.setVisibility(View.VISIBLE);
            for (int j = 0; j < changeshift.actionBeans.size(); j++) {
                final ActionBean actionBean = changeshift.actionBeans.get(j);
                if (actionBean != null) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.external_btns_item, null);
                    Button btn = (Button) view.findViewById(R.id.btn);
                    btn.setText(actionBean.name);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            proportion.auditItemButtonW,
                            proportion.auditItemButtonH);
                    int margin = DensityUtil.dip2px(mContext, 10);
                    l.setMargins(margin, 0, margin, 0);
                    int paddingX = DensityUtil.dip2px(mContext, 8);
                    int paddingY = DensityUtil.dip2px(mContext, 4);
                    btn.setPadding(paddingX, paddingY, paddingX, paddingY);
                    btn.setLayoutParams(l);
                    btn.setOnClickListener(new ActionOnclick(actionBean,changeshift));
                    holder.changeshiftlistaudit_ll.addView(view);
                }
            }
        } else {
            holder.changeshiftlistaudit_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the records through a fresh ShiftRecordTextAdapter when any exist. The more label
     * appears only past three records, so 4 records show it and 3 do not. With no records, both
     * the nested list and the label are hidden.
     */
    private void setRecord(ChangeShiftListViewHolder holder,ChangeShift changeshift){
        if (changeshift.shiftList != null && changeshift.shiftList.size() > 0) {
            holder.item_listview.setVisibility(View.VISIBLE);
            holder.item_listview.setAdapter(new ShiftRecordTextAdapter(mContext, changeshift.shiftList,changeshift));
            if (changeshift.shiftList.size()>3) {
                holder.moreTv.setVisibility(View.VISIBLE);
            }else{
                holder.moreTv.setVisibility(View.GONE);
            }
        } else {
            holder.item_listview.setVisibility(View.GONE);
            holder.moreTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * When the applicant is not the current user, the applicant's staff name and 的 are put in
     * front, so the user's own requests show the bare title. Types 0, 1 and 2 each pick a
     * different title word; any other type leaves the title text as it was.
     */
    private void setTitle(ChangeShiftListViewHolder holder,ChangeShift changeshift){
        
        String xx = "";
        if (!CAMApp.getInstance().getSelfId().equals(changeshift.applyStaff)){
            xx = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), changeshift.applyStaff)+"的";
        }
        switch (changeshift.getType()) {
        case 0:
            String text =xx+"替班单" ;
            holder.changeshiftlist_title.setText(text);
            break;

        case 1:
            String text1 =xx+"换班单" ;
            holder.changeshiftlist_title.setText(text1);
            break;
        case 2:
            String text2 =xx+"调休单" ;
            holder.changeshiftlist_title.setText(text2);
            break;
        }
    }
    
    /**
     * 换班详情点击
     */
    private class ChangeShiftDetailListener implements View.OnClickListener {
        private ChangeShift changeShift;

        public ChangeShiftDetailListener(ChangeShift changeShift) {
            this.changeShift = changeShift;
        }

        @Override
        public void onClick(View v) {
            // Opens AddChangeShiftActivity for this request with from set to 2. The back label
            // depends on whether the host is NeedDealtActivity. mContext must be an Activity,
            // since it is cast to start the activity and apply the slide transition.
            Intent intent = new Intent(mContext, AddChangeShiftActivity.class);
            intent.putExtra("shiftid", changeShift.getId());
            if (mContext instanceof NeedDealtActivity) {
                intent.putExtra("back", "返回");
            } else {
                intent.putExtra("back", "调换班");
            }
            intent.putExtra("isaudit", isAudit);
            intent.putExtra("from", 2);
            ((Activity) mContext).startActivity(intent);
            ((Activity) mContext).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);

        }
    }

    /**
     * Handles a tap on any record in the nested list the same way as ChangeShiftDetailListener.
     * Which record was tapped is ignored, so every record opens the whole request.
     */
    private class ChangeShiftItemClick implements AdapterView.OnItemClickListener {

        ChangeShift changeShift;

        public ChangeShiftItemClick(ChangeShift changeShift) {
            this.changeShift = changeShift;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Intent intent = new Intent(mContext, AddChangeShiftActivity.class);
            intent.putExtra("shiftid", changeShift.getId());
            if (mContext instanceof NeedDealtActivity) {
                intent.putExtra("back", "返回");
            } else {
                intent.putExtra("back", "调换班");
            }
            intent.putExtra("isaudit", isAudit);
            intent.putExtra("from", 2);
            ((Activity) mContext).startActivity(intent);
            ((Activity) mContext).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        
        }
    }

    /**
     * Child views of one row, found once at inflation and reused on every rebind of that row.
     */
    private class ChangeShiftListViewHolder {
        private RelativeLayout changeshiftlist_rl;
        private LinearLayout changeshiftlistaudit_ll;
        private LinearLayout item_body;
        private TextView changeshiftlist_title;
        private TextView changeshiftlist_reason;
        private ForScrollListView item_listview;
        private TextView changeshiftlist_state;
        private TextView moreTv;
    }
    
    /**
     * Carries one action and the request it applies to. onClick picks one of three paths,
     * depending on whether the action has rows or a dialog message.
     */
    private class ActionOnclick implements View.OnClickListener{
        ActionBean actionBean;
        ChangeShift data;
        public ActionOnclick(ActionBean actionBean,ChangeShift data){
            this.actionBean = actionBean;
            this.data = data;
        }
        @Override
        public void onClick(View v) {
            // An action with row beans goes to AuditActionActivity with the bean, the request id,
            // function 18 and type 100. The result returns to the host activity under request code
            // 101.
            if (actionBean.rowBeans!=null&&actionBean.rowBeans.size()>0) {
                Intent intent  = new Intent(mContext, AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                intent.putExtra("auditid", data.getId());
                intent.putExtra("function", 18);
                intent.putExtra("type", 100);
                ((Activity) mContext).startActivityForResult(intent,101);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }else {
                // An action with no rows but with a dialog message must be confirmed first in a
                // CustomDialog.
                if (!StringUtil.isEmpty(actionBean.dialogMessge)) {
                    final CustomDialog mDialog = new CustomDialog(mContext);
                    mDialog.setCancelable(false);
                    mDialog.setTitle("提示");
                    mDialog.setMessage(actionBean.dialogMessge);
                    // The positive-button slot only closes the dialog; the submission is wired to
                    // the negative-button slot.
                    mDialog.setPositiveButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mDialog.dismiss();
                        }
                    });

                    mDialog.setNegativeButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mDialog.dismiss();
                            // Signal 0 goes to the owner before the request is sent, and
                            // AgreeHandler later sends 1 once a reply arrives.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                            new ChangeShiftAuditTask(mContext,
                                    new AgreeHandler(actionBean,isAudit,data), null)
                                            .changeShiftAudit(data.getId(),
                                                    actionBean.action, null);
                          }

                    });
                    mDialog.showDialog();
                
                }else {
                    // When no confirmation is needed, this signals the owner and submits directly,
                    // the same as the confirmed path.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                    new ChangeShiftAuditTask(mContext,new AgreeHandler(actionBean,isAudit,data),null).changeShiftAudit(data.getId(),actionBean.action,null);
                }
            }
        }
        
    }
    
    /**
     * Receives the outcome of one ChangeShiftAuditTask call for a specific action and request.
     */
    private class AgreeHandler extends Handler{
        ActionBean actionBean;
        ChangeShift data;
        private boolean isAudit;
        public AgreeHandler(ActionBean actionBean,boolean isAudit,ChangeShift data){
            this.actionBean = actionBean;
            this.isAudit = isAudit;
            this.data = data;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null) {
                // Message 1 goes to the owner for any non-null reply, success or not, pairing with
                // the 0 sent at submission.
                if (mHandler!=null) {
                    mHandler.sendEmptyMessage(1);
                }
                switch (msg.what) {
                // what 0 is handled as success. It broadcasts upload_todo_list_filter with
                // function 18, the request id and state 2. It then shows the reply text, or the
                // action name followed by 成功 when the reply is empty.
                case 0:
                    Intent intent = new Intent(
                            "upload_todo_list_filter");
                    intent.putExtra("function", 18);
                    intent.putExtra("id", data.getId());
                    intent.putExtra("state", 2);
                    mContext.sendBroadcast(intent);
                    if (StringUtil.isEmpty((String) msg.obj)) {
                        T.showShort(CAMApp.getInstance(),actionBean.name+"成功");
                    } else {
                        T.showShort(CAMApp.getInstance(), (String) msg.obj);
                    }
                    break;
                // what 1 shows the reply only when it is a String; any other what value shows
                // nothing.
                case 1:
                    if (msg.obj!=null&&msg.obj instanceof String) {
                        T.showShort(CAMApp.getInstance(), (String) msg.obj);
                    }
                    break;
                }
                
            }
        }
    }
    
    /**
     * 条目列按钮选择后状态更新
     */
    public void updateItemState(String id, int state, String name) {
        // In total mode, the first entry with a matching id keeps its place and takes the new
        // state. Otherwise, the first match is removed; for example, removing index 2 of 5 leaves
        // 4 rows, with the later ones moved up. The empty-id check applies only to the removal
        // mode. The list is redrawn in both cases, even when nothing matched.
        if (isOnTotalModel) {
            for (int i = 0; i < changeShifts.size(); i++) {
                if (changeShifts.get(i)!=null && id.equals(changeShifts.get(i).getId())) {
                    changeShifts.get(i).setState(state);
                    break;
                }
            }
        } else {
            if (!StringUtil.isEmpty(id)) {
                for (int i = 0; i < changeShifts.size(); i++) {
                    if (changeShifts.get(i)!=null && id.equals(changeShifts.get(i).getId())) {
                        changeShifts.remove(i);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    
    
    
}
