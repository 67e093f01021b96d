/*
 * Shows attendance-communication to-do entries as rows of name and description. Tapping a row
 * opens AttendanceChatListActivity for that entry's id, with a To-do back label and the
 * attendance-communication title. The context must be an Activity, because the click handler casts
 * it to apply the slide transition. setList replaces the data and refreshes the list.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AttendanceChatListActivity;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;

import java.util.ArrayList;

/**
 * 考勤沟通的列表（待办）
 */
public class AttendanceChat4TodoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AttendanceChatBean> mList;

    public AttendanceChat4TodoAdapter(Context context, ArrayList<AttendanceChatBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero rows.
        if (mList != null && mList.size() > 0) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            // Inflated with no parent, so the root layout params from the XML are not applied.
            convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_attendance_chat_todo, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final AttendanceChatBean bean = mList.get(position);
        holder.content.setText(bean.description);
        holder.name.setText(bean.name);
        // The listener is rebuilt on every bind, so a recycled row opens the entry it now shows,
        // not the one it held before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AttendanceChatListActivity.class);
                intent.putExtra("back", "待办");
                intent.putExtra("title", "考勤沟通");
                intent.putExtra("id", bean.id);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        return convertView;
    }

    /**
     * Takes the caller's list as it is and redraws at once; later changes to that list need
     * another call or notifyDataSetChanged.
     */
    public void setList(ArrayList<AttendanceChatBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        TextView content;
        LinearLayout itemLayout;
        /**
         * Looks up the three views once, so recycled rows skip findViewById.
         */
        public Holder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.nameTv);
            content = (TextView) convertView.findViewById(R.id.contentTv);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
        }
    }
}
