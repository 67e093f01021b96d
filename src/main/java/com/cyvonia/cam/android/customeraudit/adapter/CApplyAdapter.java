/*
 * Binds a list of customer applications to rows that show name, type, state, address, apply type
 * and audit status. Each row's single action button depends on the audit state. Pending rows get a
 * confirm dialog that withdraws the application through DoAuditCustomerTask with action 2.
 * Rejected rows open ModifyCActivity, and tapping any row opens CAuditDetailActivity; both use
 * request code 1001. The outer handler gets message 0 when a withdrawal starts and 1 when it
 * answers. On a successful withdrawal the row is removed from the shared list, and the empty-list
 * listener fires once nothing is left.
 */
package com.cyvonia.cam.android.customeraudit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.ModifyCActivity;
import com.cyvonia.cam.android.customeraudit.fragment.BaseCAuditFragment;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class CApplyAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, not a copy, so removals made here change the caller's
     * list too.
     */
    private ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
    private Context mContext = null;
    /**
     * Told about withdrawal progress: message 0 when the task starts, 1 when its reply arrives.
     */
    private Handler handler;
    private CustomerToolKit toolKit;

    /**
     * Called from removeItemById once a removal leaves the list empty; it may be null.
     */
    private BaseCAuditFragment.OnEmptyList onEmptyListListener;

    public CApplyAdapter(Context mContext, ArrayList<CustomerBean> list, Handler handler,
            BaseCAuditFragment.OnEmptyList listener) {
        this.mContext = mContext;
        this.handler = handler;
        this.list = list;
        onEmptyListListener = listener;
        toolKit = new CustomerToolKit();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Rows are recycled, so a reused convertView keeps its Holder in the tag and skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_caudit, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        final CustomerBean bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        // An empty type string shows a placeholder instead of the "类型：" prefix.
        if (TextUtils.isEmpty(toolKit.getTypeString(bean.getType()))) {
            holder.tv_type.setText("暂无类型");
        } else {
            holder.tv_type.setText("类型：" + toolKit.getTypeString(bean.getType()));
        }
        holder.tv_status.setText("状态：" + toolKit.getStateString(bean.getState()));

        if (TextUtils.isEmpty(bean.getAddress())) {
            holder.tv_address.setText("暂无地址");
        } else {
            holder.tv_address.setText("地址：" + bean.getAddress());
        }
        holder.tv_staff.setVisibility(View.GONE);
        holder.tv_applyType.setText("申请类型：" + CustomerToolKit.getApplyType(bean.getApplyType()));

        // Every branch sets the visibility of both tv_reject and btnsLayout, so a recycled row
        // never shows leftovers from another state. The 0 and 2 branches replace btn_agree's
        // listener, which keeps a stale click action from a reused row. For example, auditState 2
        // shows the reason and a 修改 button, while 1 hides both.
        switch (bean.getAuditState()) {
            case 0:
                holder.tv_state.setText("待审核");
                holder.tv_reject.setVisibility(View.GONE);
                holder.btnsLayout.setVisibility(View.VISIBLE);
                holder.btn_agree.setText("撤销");
                holder.btn_agree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final CustomDialog mDialog = new CustomDialog(mContext);
                        mDialog.setTitle("提示");
                        mDialog.setCancelable(true);
                        mDialog.setMessage("是否撤销该条客户信息？");
                        mDialog.setNegativeButton("放弃", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                        mDialog.setPositiveButton("撤销", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The outer handler is notified before the task starts.
                                // PostHandler later sends 1 when the reply arrives.
                                handler.sendEmptyMessage(0);
                                DoAuditCustomerTask task = new DoAuditCustomerTask(mContext,
                                        new PostHandler(bean.getAuditId()), null);
                                task.exe(bean.getAuditId(), 2, null);
                                mDialog.dismiss();
                            }
                        });
                        mDialog.showDialog();
                    }
                });
                break;
            case 1:
                holder.tv_state.setText("已通过");
                holder.tv_reject.setVisibility(View.GONE);
                holder.btnsLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.tv_state.setText("已驳回");
                holder.tv_reject.setVisibility(View.VISIBLE);
                holder.tv_reject.setText("驳回原因：" + bean.getReason());
                holder.btnsLayout.setVisibility(View.VISIBLE);
                holder.btn_agree.setText("修改");

                holder.btn_agree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The whole bean goes along as an extra, so CustomerBean must be
                        // serializable or parcelable for the intent.
                        Intent intent = new Intent(mContext, ModifyCActivity.class);
                        intent.putExtra("auditid", bean.getAuditId());
                        intent.putExtra("back", "客户申请");
                        intent.putExtra("customer", bean);
                        ((Activity)mContext).startActivityForResult(intent, 1001);
                        ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
                break;
            default:
                holder.tv_state.setText("");
                holder.tv_reject.setVisibility(View.GONE);
                holder.btnsLayout.setVisibility(View.GONE);
                break;
        }

        // Hidden again on every bind, not only when the Holder is created.
        holder.btn_reject.setVisibility(View.GONE);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CAuditDetailActivity.class);
                intent.putExtra("auditid", bean.getAuditId());
                intent.putExtra("back", "客户申请");
                // Opens the detail screen as a viewer: the "extra_isaudit" flag is false for the
                // applicant's list.
                intent.putExtra("extra_isaudit", false);
                ((Activity)mContext).startActivityForResult(intent, 1001);
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    private class Holder {
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_status;
        public TextView tv_address;
        public TextView tv_applyType;
        public TextView tv_staff;
        public TextView tv_state;// 状态
        public Button btn_agree;
        public Button btn_reject;
        public TextView tv_reject; // 驳回理由
        public LinearLayout btnsLayout;
        public RelativeLayout itemLayout;

        public Holder(View convertView) {
            tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            tv_type = (TextView)convertView.findViewById(R.id.tv_type);
            tv_status = (TextView)convertView.findViewById(R.id.tv_status);
            tv_address = (TextView)convertView.findViewById(R.id.tv_address);
            tv_applyType = (TextView)convertView.findViewById(R.id.tv_applyType);
            tv_staff = (TextView)convertView.findViewById(R.id.tv_staff);
            tv_state = (TextView)convertView.findViewById(R.id.tv_state);
            btn_agree = (Button)convertView.findViewById(R.id.btn_agree);
            btn_reject = (Button)convertView.findViewById(R.id.btn_reject);
            btn_reject.setVisibility(View.GONE);// an applicant's row offers 撤销 or 修改 only
            tv_reject = (TextView)convertView.findViewById(R.id.tv_reject);
            btnsLayout = (LinearLayout)convertView.findViewById(R.id.itembuttons);
            itemLayout = (RelativeLayout)convertView.findViewById(R.id.audit_item);
        }
    }

    private class PostHandler extends Handler {
        private String id;

        public PostHandler(String id) {
            this.id = id;
        }

        /**
         * The outer handler, if present, always gets 1 first, whatever the outcome. Any code other
         * than 0 is treated as a failure, and msg.obj is shown as its message.
         */
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            if (msg.what == 0) {
                T.showShort(mContext, "客户信息已撤销");
                removeItemById(id);
            } else {
                T.showShort(CAMApp.getInstance(), (String)msg.obj);
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Scans linearly and removes only the first row whose audit id matches, then returns. A null
     * or empty id, or no match, changes nothing and sends no notification. For example, removing
     * the last of one item leaves size 0, so onEmptyList fires before notifyDataSetChanged.
     */
    private void removeItemById(String id) {
        if (!StringUtil.isEmpty(id)) {
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(list.get(i).getAuditId())) {
                    list.remove(i);
                    if (list != null && list.size() == 0) {
                        if (onEmptyListListener != null) {
                            onEmptyListListener.onEmptyList();
                        }
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Swaps in a new backing list by reference and redraws. Later withdrawals remove items from
     * this new list.
     */
    public void setList(ArrayList<CustomerBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
