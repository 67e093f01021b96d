/*
 * Shows MeetingBean entries as list rows labelled with their theme, and a row tap sends a Message
 * carrying that MeetingBean to the Handler given at construction. setList swaps the backing list
 * and refreshes the view. getView reuses rows through a Holder stored in the view tag.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class PopAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty default with its argument, so passing null makes
     * getCount throw.
     */
    private ArrayList<MeetingBean> list = new ArrayList<>();
    private Context mContext = null;

    private Handler handler;

    public PopAdapter(Context context, ArrayList<MeetingBean> list, Handler handler) {
        this.mContext = context;
        this.handler = handler;
        this.list = list;
    }

    public void setList(ArrayList<MeetingBean> list) {
        this.list = list;
        // The new list is held by reference, and the refresh makes the list view rebind its rows
        // from it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View view, final ViewGroup parent) {
        Holder holder = null;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_poplist, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final MeetingBean bean = list.get(position);
        holder.tv_topic.setText(bean.getTheme());
        // The listener is rebuilt on each bind so a recycled row sends its current bean.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
        return view;
    }

    /**
     * Caches the row's views once per inflation to avoid repeated findViewById calls.
     */
    private class Holder {
        public TextView tv_topic;
        public RelativeLayout itemLayout;

        public Holder(View view) {
            tv_topic = (TextView) view.findViewById(R.id.tv_topic);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        }
    }
}
