/*
 * Supplies the rows of an expense-claim audit list from a list of BaoXiaoBean. Each row shows a
 * type icon, title, state, amount and time, an optional reject reason and next-auditor line, and
 * one button per action. Tapping an action button opens AuditActionActivity for result when the
 * action has rows to fill in; otherwise the action is submitted at once through ExpenseAuditTask,
 * and AgreeHandler reports the reply. The owner's Handler gets message 0 before such a direct
 * submission and message 1 after the reply. Tapping the row itself opens BaoXiaoActivty for that
 * claim.
 */
package com.cyvonia.cam.android.expensemanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.expensemanage.activity.BaoXiaoActivty;
import com.cyvonia.cam.android.expensemanage.bean.BaoXiaoBean;
import com.cyvonia.cam.android.expensemanage.common.ExpenseConstant;
import com.cyvonia.cam.android.expensemanage.task.ExpenseAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.audit.AuditActionActivity;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BXAuditAdapter extends BaseAdapter{
    /**
     * The empty default is replaced by the constructor's list, which is shared with the caller,
     * not copied, so the caller's later changes show after notifyDataSetChanged.
     */
    private ArrayList<BaoXiaoBean> list = new ArrayList<BaoXiaoBean>();
    private Context mContext = null;
    private CustomerToolKit toolKit;
    /**
     * Owner's handler: gets message 0 just before an action is submitted directly and message 1
     * once AgreeHandler has the reply.
     */
    private Handler handler;
    private LayoutProportion lp;
    /**
     * May be null; only removeItemById calls it, and only when a removal leaves the list empty.
     */
    private BasePageListFragment.OnEmptyList onEmptyListListener;

    public BXAuditAdapter(Context mContext, ArrayList<BaoXiaoBean> list, Handler handler,
            BasePageListFragment.OnEmptyList onEmptyListListener) {
        super();
        this.mContext = mContext;
        this.handler = handler;
        this.list = list;
        this.onEmptyListListener = onEmptyListListener;
        toolKit = new CustomerToolKit();
        lp = CAMApp.getInstance().getProportion();
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so the constructor and setList need a non-null list; an
        // empty one just gives no rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: item_baoxiao is inflated only when no view is offered, with its
        // Holder kept in the view's tag, and setView rebinds the reused Holder to the new
        // position.
        Holder holder = null;
        if (convertView == null){
            convertView = View.inflate(mContext, R.layout.item_baoxiao, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }
    
    private void setView(int position, Holder holder){
        BaoXiaoBean bean = list.get(position);
        // Chooses the icon by type code; a type outside the six listed cases leaves the background
        // unchanged, which on a recycled row is the previous claim's icon.
        switch (bean.type) {
            case ExpenseConstant.TYPE_OF_OTHER:
                holder.icon.setBackgroundResource(R.drawable.other_account);
                break;
                
            case ExpenseConstant.TYPE_OF_STAY:
                holder.icon.setBackgroundResource(R.drawable.communicate_account);
                break;
                
            case ExpenseConstant.TYPE_OF_COMMUNICATE:
                holder.icon.setBackgroundResource(R.drawable.bx_business_icon);
                break;
                
            case ExpenseConstant.TYPE_OF_REPAST:
                holder.icon.setBackgroundResource(R.drawable.traffic_account);
                break;
                
            case ExpenseConstant.TYPE_OF_TRAFFIC:
                holder.icon.setBackgroundResource(R.drawable.purchase_account);
                break;
                
            case ExpenseConstant.TYPE_OF_PURCHASE:
                holder.icon.setBackgroundResource(R.drawable.repast_account);
                break;

        }
        holder.titleTv.setText(bean.typeName);
        holder.stateTv.setText(bean.state);
        holder.sumTv.setText(bean.sum);
        holder.timeTv.setText(bean.time);
        // Each optional line is set GONE when its text is empty, so a recycled row does not keep
        // the last claim's text visible.
        if (!StringUtil.isEmpty(bean.reject)) {
            holder.rejectTv.setVisibility(View.VISIBLE);
            holder.rejectTv.setText(bean.reject);
        }else {
            holder.rejectTv.setVisibility(View.GONE);
        }
        
        if (!StringUtil.isEmpty(bean.auditor)) {
            holder.remarkTv.setVisibility(View.VISIBLE);
            // Shows the auditor after a fixed label.
            holder.remarkTv.setText("下一审批人：" + bean.auditor);
        }else {
            holder.remarkTv.setVisibility(View.GONE);
        }
        
        if (bean.actionBeans != null && bean.actionBeans.size() > 0) {
            // Clearing first keeps buttons from an earlier binding of this recycled row from
            // piling up; each non-null action then gets its own freshly inflated button.
            holder.btnLay.removeAllViews();
            holder.btnParent.setVisibility(View.VISIBLE);
            for (int i = 0; i < bean.actionBeans.size(); i++) {
                ActionBean actionBean = bean.actionBeans.get(i);
                if (actionBean != null) {
                    View actionView = LayoutInflater.from(mContext).inflate(R.layout.external_btns_item, null);
                    Button btn = (Button) actionView.findViewById(R.id.btn);
                    btn.setText(actionBean.name);
                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 10 dp side margins and 8 dp by 4 dp padding, converted to pixels for the
                    // device density.
                    int intervalH = DensityUtil.dip2px(mContext, 10);
                    btnParams.setMargins(intervalH, 0, intervalH, 0);
                    int paddingH = DensityUtil.dip2px(mContext, 8);
                    int paddingV = DensityUtil.dip2px(mContext, 4);
                    btn.setPadding(paddingH, paddingV, paddingH, paddingV);
                    btn.setLayoutParams(btnParams);
                    // The listener holds this action and this claim, so a click acts on the data
                    // the row shows now.
                    btn.setOnClickListener(new BaoXiaoActionListener(actionBean, bean));
                    holder.btnLay.addView(actionView);
                }
            }
        }else {
            // Only the wrapper is hidden; old buttons stay in btnLay until a later binding with
            // actions clears them.
            holder.btnParent.setVisibility(View.GONE);
        }
        
        // Set again on every bind, so the row opens the claim it now shows and not one from an
        // earlier position.
        holder.item.setOnClickListener(new ItemOnclick(bean));
        
    }
    
    /**
     * Removes the first claim whose id matches; an empty id, or one not found, returns without a
     * refresh. Example: with ids [a, b] and id b, index 1 is removed, one row remains, no empty
     * callback fires, and the view refreshes; with [b], the list ends empty and onEmptyList runs
     * before the refresh.
     */
    private void removeItemById(String id){
        if (StringUtil.isEmpty(id)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) {
                list.remove(i);
                if(list!=null&&list.size()==0){
                	if(onEmptyListListener!=null){
                		onEmptyListListener.onEmptyList();
                	}
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Replaces the data by reference and redraws.
     */
    public void setList(ArrayList<BaoXiaoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    
    /**
     * Caches the child views of one item_baoxiao row, so findViewById runs once per inflated view
     * and not once per bind.
     */
    private class Holder{
        LinearLayout item;
        ImageView icon;
        TextView titleTv;
        TextView stateTv;
        TextView timeTv;
        TextView sumTv;
        TextView remarkTv;
        TextView rejectTv;

        LinearLayout btnLay;

        RelativeLayout btnParent;

        public Holder(View view){
            item = (LinearLayout)view.findViewById(R.id.baoxiao_item);
            icon = (ImageView)view.findViewById(R.id.baoxiao_type_icon);
            titleTv = (TextView)view.findViewById(R.id.baoxiao_title_tv);
            stateTv = (TextView)view.findViewById(R.id.baoxiao_state_tv);
            timeTv = (TextView)view.findViewById(R.id.baoxiao_time_tv);
            sumTv = (TextView)view.findViewById(R.id.baoxiao_sum_tv);
            remarkTv = (TextView)view.findViewById(R.id.baoxiao_remark_tv);
            rejectTv = (TextView) view.findViewById(R.id.baoxiao_reject_tv);
            btnLay = (LinearLayout)view.findViewById(R.id.baoxiao_btn_lay);
            btnParent = (RelativeLayout)view.findViewById(R.id.baoxiao_btn_parent);
        }
    }
    
    /**
     * Receives ExpenseAuditTask's reply for one directly submitted action; built without a Looper
     * argument, it handles messages on the looper of the thread that runs the click.
     */
    private class AgreeHandler extends Handler{
        BaoXiaoBean bean;

        public AgreeHandler(BaoXiaoBean bean) {
            super();
            this.bean = bean;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be the reply JSONObject; the reason is read before the check, so it is
            // shown on success and on failure alike.
            JSONObject jsonObj = (JSONObject)msg.obj;
            String reason = Helper.getErrReason(jsonObj);
            
            if (Helper.check(jsonObj)) {
                // On success, broadcasts the claim id with function 24 on upload_todo_list_filter
                // and shows the toast through the application context.
                Intent filter = new Intent("upload_todo_list_filter");
                filter.putExtra("function", 24);
                filter.putExtra("id", bean.id);
                mContext.sendBroadcast(filter);
                
                
                T.showShort(CAMApp.getInstance(), reason);
            }else {
                T.showShort(mContext, reason);
            }
            // Sent in both branches, after the message 0 that went out before submission.
            handler.sendEmptyMessage(1);
        }
        
    }
    
    private class BaoXiaoActionListener implements View.OnClickListener{
        private ActionBean actionBean;
        private BaoXiaoBean bean;
        
        public BaoXiaoActionListener(ActionBean actionBean, BaoXiaoBean bean) {
            super();
            this.actionBean = actionBean;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Actions with rows open AuditActionActivity for result with code 9700; actions
            // without rows are submitted at once.
            if (actionBean.rowBeans != null && actionBean.rowBeans.size() > 0) {
                // mContext must be an Activity here, because it is cast to one for
                // startActivityForResult and the transition.
                Intent intent = new Intent(mContext, AuditActionActivity.class);
                intent.putExtra("action", actionBean);
                JSONArray cc = BusinessUtil.toJSONArray(bean.ccs);
                // The cc list goes along as a JSON string only when the claim allows adding ccs
                // and the conversion produced an array.
                if (null != cc && bean.isaddccs) {
                    intent.putExtra("extra_cc", cc.toString());
                } 
                intent.putExtra("auditid", bean.id);
                intent.putExtra("function", 24);
                intent.putExtra(ExpenseConstant.TYPE, 12);
                ((Activity)mContext).startActivityForResult(intent, 9700);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                handler.sendEmptyMessage(0);
                if(bean.isaddccs){
                    ArrayList<String> ccs = bean.ccs;
                }
                // This local handler shadows the adapter's field from here on; the task sends its
                // reply to this AgreeHandler.
                AgreeHandler handler = new AgreeHandler(bean);
                ExpenseAuditTask task = new ExpenseAuditTask(mContext, handler, null);
                // Submits the claim id and the action code, with an empty string and null for the
                // remaining arguments.
                task.submit(bean.id, actionBean.action, "", null, null, null);
            }
        }
        
    }
    class ItemOnclick implements View.OnClickListener{
    	private BaoXiaoBean bxBean;
    	public ItemOnclick(BaoXiaoBean bxBean){
    		this.bxBean=bxBean;
    	}
    	@Override
    	public void onClick(View paramView) {
    		Intent intent = new Intent();
            intent.setClass(mContext, BaoXiaoActivty.class);
            // The id is passed twice: as a plain id extra and inside a map under bxdetail.
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("id", bxBean.id);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("id", bxBean.id);
            intent.putExtra("bxdetail", map);
            // Next to the default category, a custom category and a url extra naming a bundled
            // detail-view script are added.
            intent.addCategory("com.moon.android.intent.category.WEEX");
            intent.putExtra("url", "file://assest/expensemanage/BXAuditDetailView.js");
			mContext.startActivity(intent);
    	}
    	
    }

}
