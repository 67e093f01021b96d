/*
 * Binds a list of customer audit records to list rows, filling text fields from each CustomerBean
 * and showing agree and reject buttons only for records whose audit state is 0. Agree opens a
 * confirmation dialog; confirming sends message 0 to the supplied handler and runs
 * DoAuditCustomerTask with a PostHandler keyed by the record's audit id. PostHandler then sends
 * message 1 to the same handler. On success it removes the row by audit id, fires the empty-list
 * callback when the last row goes, and either decrements the CAuditFragmentActivity badge or
 * broadcasts to the to-do list. Reject and row taps start activities for result from mContext, so
 * the context must be an Activity.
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
import com.cyvonia.cam.android.customeraudit.activity.CAuditFragmentActivity;
import com.cyvonia.cam.android.customeraudit.activity.RejectCustomerActivity;
import com.cyvonia.cam.android.customeraudit.fragment.BaseCAuditFragment;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

public class CAuditAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list; the new instance is only ever used if the constructor is
     * bypassed.
     */
    private ArrayList<CustomerBean> list = new ArrayList<CustomerBean>();
    private Context mContext = null;
    private BaseCAuditFragment.OnEmptyList onEmptyListListener;
    private CustomerToolKit toolKit;
    private Handler handler;
    private LayoutProportion lp;

    /**
     * The caller's list is held by reference, not copied, so removeItemById also shrinks the list
     * the fragment passed in.
     */
    public CAuditAdapter(Context con, ArrayList<CustomerBean> caList,
            Handler disHandler, BaseCAuditFragment.OnEmptyList onEmptyListListener) {
        this.mContext = con;
        this.handler = disHandler;
        this.list = caList;
        this.onEmptyListListener = onEmptyListListener;
        toolKit = new CustomerToolKit();
        // The proportion is read once here and used to size both action buttons on every bound
        // row.
        lp = CAMApp.getInstance().getProportion();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Rows are recycled through the Holder tag, so every field, visibility and listener is set on
     * each call; otherwise a reused row would keep values from an earlier record.
     */
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_caudit, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CustomerBean bean = (CustomerBean) list.get(position);
        holder.tv_name.setText(bean.getName());
        // A type code that maps to an empty string shows the fallback text instead of a bare label
        // prefix.
        if (TextUtils.isEmpty(toolKit.getTypeString(bean.getType()))) {
            holder.tv_type.setText("暂无类型");
        } else {
            holder.tv_type.setText("类型："
                    + toolKit.getTypeString(bean.getType()));
        }
        holder.tv_status.setText("状态：" + toolKit.getStateString(bean.getState()));
        if (TextUtils.isEmpty(bean.getAddress())) {
            holder.tv_address.setText("暂无地址");
        } else {
            holder.tv_address.setText("地址：" + bean.getAddress());
        }
        holder.tv_staff.setText("申请人：" + bean.getStaffName());
        holder.tv_applyType.setText("申请类型："
                + CustomerToolKit.getApplyType(bean.getApplyType()));
        // Each branch sets the visibility of both tv_reject and btnsLayout because a recycled row
        // may have been shown for a different state. State 0 shows the buttons, state 2 shows the
        // reason line, and 1 or any other value hides both.
        switch (bean.getAuditState()) {
            case 0:
                holder.tv_state.setText("待审核");
                holder.tv_reject.setVisibility(View.GONE);
                holder.btnsLayout.setVisibility(View.VISIBLE);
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
                holder.btnsLayout.setVisibility(View.GONE);
                break;
            default:
                holder.tv_state.setText("");
                holder.tv_reject.setVisibility(View.GONE);
                holder.btnsLayout.setVisibility(View.GONE);
                break;
        }
        // A new listener is attached on every bind so that it captures this row's bean and
        // replaces the one left by a previous record.
        holder.btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog mDialog = new CustomDialog(mContext);
                mDialog.setTitle("提示");
                mDialog.setCancelable(true);
                mDialog.setMessage("是否审核通过该条客户信息？");
                mDialog.setNegativeButton("放弃", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mDialog.setPositiveButton("通过", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Pairs with the message 1 that PostHandler sends when the task reports
                        // back, for success and failure alike.
                        handler.sendEmptyMessage(0);
                        // The PostHandler carries the audit id rather than the position, so the
                        // right row is removed even if the list changed while the task ran.
                        DoAuditCustomerTask task = new DoAuditCustomerTask(
                                mContext, new PostHandler(bean.getAuditId()),
                                null);
                        task.exe(bean.getAuditId(), 0, null);
                        mDialog.dismiss();
                    }

                });
                mDialog.showDialog();
            }
        });
        // The reject screen receives the audit id and is started for result with request code
        // 1001; handling that result is left to the hosting activity.
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        RejectCustomerActivity.class);
                intent.putExtra("auditid", bean.getAuditId());
                intent.putExtra("back", "客户审核");
                ((Activity) mContext).startActivityForResult(intent, 1001);
            }
        });
        Helper.setHeightAndWidth(holder.btn_agree, lp.auditItemButtonH,
                lp.auditItemButtonW);
        Helper.setHeightAndWidth(holder.btn_reject, lp.auditItemButtonH,
                lp.auditItemButtonW);
        // Tapping the row opens the detail screen in audit mode with request code 1002, again
        // relying on mContext being an Activity.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CAuditDetailActivity.class);
                intent.putExtra("back", "客户审核");
                intent.putExtra("auditid", bean.getAuditId());
                intent.putExtra("extra_isaudit", true);
                ((Activity) mContext).startActivityForResult(intent, 1002);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated layout so that binding avoids repeated
     * findViewById lookups.
     */
    private class Holder {
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_status;
        public TextView tv_address;
        public TextView tv_staff;
        public TextView tv_applyType;
        public TextView tv_state;
        public TextView tv_reject;
        public Button btn_agree;
        public Button btn_reject;
        public LinearLayout btnsLayout;
        public RelativeLayout itemLayout;

        public Holder(View view) {
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_type = (TextView) view.findViewById(R.id.tv_type);
            this.tv_status = (TextView) view.findViewById(R.id.tv_status);
            this.tv_address = (TextView) view.findViewById(R.id.tv_address);
            this.tv_applyType = (TextView) view
                    .findViewById(R.id.tv_applyType);
            this.tv_staff = (TextView) view.findViewById(R.id.tv_staff);
            this.tv_state = (TextView) view.findViewById(R.id.tv_state);
            this.btn_agree = (Button) view.findViewById(R.id.btn_agree);
            this.btn_reject = (Button) view.findViewById(R.id.btn_reject);
            this.tv_reject = (TextView) view.findViewById(R.id.tv_reject);
            this.btnsLayout = (LinearLayout) view
                    .findViewById(R.id.itembuttons);
            this.itemLayout = (RelativeLayout) view
                    .findViewById(R.id.audit_item);
        }
    }

    /**
     * Scans in order and removes only the first record whose audit id matches; a null or empty id
     * does nothing. For example, with three records and a match at index 1, the list drops to two,
     * no empty callback fires, and the view refreshes. The empty callback runs before
     * notifyDataSetChanged when the last record is removed.
     */
    private void removeItemById(String id) {
        if (StringUtil.isEmpty(id)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getAuditId())) {
                list.remove(i);
                if (list != null && list.size() == 0
                        && onEmptyListListener != null) {
                    onEmptyListListener.onEmptyList();
                }
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Swaps in the new list reference without copying it and redraws.
     */
    public void setList(ArrayList<CustomerBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Constructed inside a click listener on the UI thread; the no-argument Handler constructor
     * binds to that thread's Looper, so handleMessage runs on the UI thread and may touch views.
     */
    private class PostHandler extends Handler {

        private String id;

        public PostHandler(String id) {
            this.id = id;
        }

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            // what 0 means the audit succeeded. Any other value is treated as a failure whose
            // msg.obj holds the text to show, which is displayed through the application context.
            if (msg.what == 0) {
                T.showShort(mContext, "客户信息已通过");
                removeItemById(id);
                // The follow-up depends on the host screen: the audit tab activity lowers its
                // badge count, while the to-do activity receives a broadcast carrying function 22
                // and the audit id.
                if (mContext != null
                        && mContext instanceof CAuditFragmentActivity) {
                    ((CAuditFragmentActivity) mContext).tabBadgeCut();
                }else if (mContext != null
                        && mContext instanceof NeedDealtActivity) {
                    Intent intent = new Intent("upload_todo_list_filter");
                    intent.putExtra("function", 22);
                    intent.putExtra("id", id);
                    mContext.sendBroadcast(intent);
                }
            } else {
                T.showShort(CAMApp.getInstance(), (String) msg.obj);
            }
            super.handleMessage(msg);
        }

    }
}
