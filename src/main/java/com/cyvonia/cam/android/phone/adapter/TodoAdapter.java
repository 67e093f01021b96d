package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.modle.Todobean;

import java.util.ArrayList;

/**
 * 首页卡片（待办、会议、任务）中的待办列表，每行显示一条待办的标题。
 * The list is shown as passed, so changes to it appear after notifyDataSetChanged.
 */
public class TodoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Todobean> todoList;

    public TodoAdapter(Context ctx, ArrayList<Todobean> list) {
        mContext = ctx;
        todoList = list;
    }

    @Override
    public int getCount() {
        return todoList.size();
    }

    @Override
    public Object getItem(int position) {
        return todoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView todoTv;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.todo_item,
                    null);
        }
        todoTv = (TextView) view.findViewById(R.id.todo_text);
        todoTv.setText(todoList.get(position).getTitle());
        return view;
    }
}
