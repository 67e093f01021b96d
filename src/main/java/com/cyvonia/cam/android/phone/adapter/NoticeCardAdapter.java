/*
 * Lists announcement titles in a single-line row layout with the icon hidden. Tapping a row opens
 * AnnounceActivity with that announcement and a flag marking that the screen was opened from this
 * list.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.AnnounceActivity;
import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;

import java.io.Serializable;

public class NoticeCardAdapter extends BaseAdapter {
    /**
     * Intent extra keys under which the click handler stores the announcement and the from-home
     * flag.
     */
    public static final String EXTRA_NOTICE = "notice";
    public static final String IS_FROM_HOME = "isfromhome";
    private Context mContext;
    /**
     * The empty default is replaced by the constructor, which keeps the caller's list itself.
     */
    private ListData<Announcement> noticeList = new ListData<Announcement>();

    public NoticeCardAdapter(Context ctx, ListData<Announcement> list) {
        mContext = ctx;
        noticeList = list;
    }

    @Override
    public int getCount() {
        return noticeList.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.todo_item,
                    null);
            holder = new Holder(view);
            // The icon is hidden once when the row is created, and recycled rows keep it hidden.
            holder.iconIv.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        setView(holder, position);
        // A new listener is set on each bind so that a recycled row opens the announcement now at
        // its position.
        view.setOnClickListener(new GotoNoticeClick(position));
        return view;
    }

    private class Holder {
        TextView todoTv;
        ImageView iconIv;

        public Holder(View v) {
            todoTv = (TextView) v.findViewById(R.id.todo_text);
            iconIv = (ImageView) v.findViewById(R.id.todo_img);
        }
    }

    private void setView(Holder holder, int position) {
        Announcement ann = noticeList.get(position);
        holder.todoTv.setText(ann.getTitle());
    }

    private class GotoNoticeClick implements View.OnClickListener {
        private int position;

        public GotoNoticeClick(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AnnounceActivity.class);
            intent.putExtra(IS_FROM_HOME, true);
            // The announcement is stored as a Serializable extra; the cast fails at runtime if
            // Announcement does not implement Serializable.
            intent.putExtra(EXTRA_NOTICE, (Serializable) noticeList.get(position));
            mContext.startActivity(intent);
        }
    }
}
