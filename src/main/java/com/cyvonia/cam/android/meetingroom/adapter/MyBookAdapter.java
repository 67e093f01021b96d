/*
 * Fills a list of the user's room bookings. Each row shows a topic with a fallback, the room, an
 * optional location, the time range and an approval label, plus a rejection reason for rejected
 * bookings. The notify and cancel buttons are shown or hidden from the booking and notification
 * states. Button clicks do no work here: they post a Message with code 669, 668 or 667 and the
 * row's bean to the Handler given to the constructor. setList swaps the data and refreshes the
 * list.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会议室预定适配器
 *
 */
public class MyBookAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor or setList; getCount reports its size.
     */
    private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
    private Context mContext = null;

    /**
     * Receives every button action, so it must be non-null before a button is clicked.
     */
    private Handler handler;

    public MyBookAdapter(Context context, ArrayList<MRBookBean> list2, Handler handler) {
        super();
        mContext = context;
        this.handler = handler;
        list = list2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; beans leave this adapter only as Message.obj.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its Holder is cached in the tag; recycled rows reuse that
        // Holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mrmybook,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Final so both click listeners capture this row's bean, not a later position.
        final MRBookBean bean = list.get(position);
        // A null or empty topic shows placeholder text instead.
        if (TextUtils.isEmpty(bean.getTopic())) {
            holder.tv_name.setText("无会议主题");
        } else {
            holder.tv_name.setText(bean.getTopic());
        }
        holder.tv_group.setText(bean.getRoomName());
        // VISIBLE is set again in the else branch because a recycled row may still have the
        // location hidden from an earlier bean.
        if (TextUtils.isEmpty(bean.getLocation())) {
            holder.tv_loc.setVisibility(View.GONE);
        } else {
            holder.tv_loc.setText(bean.getLocation());
            holder.tv_loc.setVisibility(View.VISIBLE);
        }
        // Start and end milliseconds are wrapped in Date objects for Helper.getPeriodString.
        holder.tv_time.setText("时间："
                + Helper.getPeriodString(new Date(bean.getStartTime()), new Date(
                bean.getEndTime())));

        // Audit states 0 to 3 get labels and any other value clears the label; only state 2 shows
        // the reason, and every branch sets its visibility.
        switch (bean.getAuditstate()) {
            case 0:// 待审批
                holder.tv_state.setText("待审批");
                holder.tv_reason.setVisibility(View.GONE);
                break;
            case 1:// 预定成功
                holder.tv_state.setText("预订成功");
                holder.tv_reason.setVisibility(View.GONE);
                break;
            case 2:// 已驳回
                holder.tv_state.setText("已驳回");
                holder.tv_reason.setText("驳回原因：" + bean.getReason());
                holder.tv_reason.setVisibility(View.VISIBLE);
                break;
            case 3:// 已超期
                holder.tv_state.setText("已超期");
                holder.tv_reason.setVisibility(View.GONE);
                break;
            default:
                holder.tv_state.setText("");
                holder.tv_reason.setVisibility(View.GONE);
                break;
        }
        // A booking with bookstate 1 and notifystate 2 shows no buttons; otherwise each button is
        // decided separately below.
        if (bean.getBookstate() == 1 && bean.getNotifystate() == 2) {
            holder.btnsLayout.setVisibility(View.GONE);
        } else {
            holder.btnsLayout.setVisibility(View.VISIBLE);
            // Notify state 0 offers cancelling the notification, 1 offers a new one, and other
            // values hide the button.
            switch (bean.getNotifystate()) {
                case 0:
                    holder.btn_notify.setText("取消通知");
                    holder.btn_notify.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.btn_notify.setText("新建通知");
                    holder.btn_notify.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.btn_notify.setVisibility(View.GONE);
                    break;
                default:
                    holder.btn_notify.setVisibility(View.GONE);
                    break;
            }

            // The cancel-booking button appears only for bookstate 0.
            switch (bean.getBookstate()) {
                case 0:
                    holder.btn_book.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.btn_book.setVisibility(View.GONE);
                    break;

                default:
                    holder.btn_book.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * 取消预定
         */
        holder.btn_book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Code 669 marks a cancel-booking request for the handler.
                msg.what = 669;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
        /**
         * 取消或新建通知
         */
        holder.btn_notify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Notify state 0 sends 668 and any other state sends 667, matching the button's
                // cancel or new label.
                if (bean.getNotifystate() == 0) {
                    msg.what = 668;
                } else {
                    msg.what = 667;
                }


                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    private class Holder {

        public TextView tv_name;
        public TextView tv_group;
        public TextView tv_time;
        public TextView tv_state;
        public TextView tv_loc;
        public TextView tv_reason;

        public Button btn_notify;
        public Button btn_book;

        public LinearLayout btnsLayout;

        public Holder(View v) {
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_group = (TextView) v.findViewById(R.id.tv_group);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_state = (TextView) v.findViewById(R.id.tv_state);
            tv_loc = (TextView) v.findViewById(R.id.tv_loc);
            tv_reason = (TextView) v.findViewById(R.id.tv_reason);
            btn_notify = (Button) v.findViewById(R.id.btn_notify);
            btn_book = (Button) v.findViewById(R.id.btn_book);
            btnsLayout = (LinearLayout) v
                    .findViewById(R.id.itembuttons);
        }
    }

    public void setList(ArrayList<MRBookBean> list) {
        // Replaces the list reference and tells the ListView to redraw from it.
        this.list = list;
        notifyDataSetChanged();
    }

}
