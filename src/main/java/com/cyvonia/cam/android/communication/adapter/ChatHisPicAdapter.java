/*
 * Lists picture history in groups, each row holding a title and a four-column grid of that group's
 * pictures. Every bind creates a new ChatHisPicGridAdapter with the shared handler, the cell size
 * and the current multi-select flag. As a result, setInMultiSelect redraws every group in the new
 * mode.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatHisPicBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class ChatHisPicAdapter extends BaseAdapter {

    private Context mContext;
    private Handler handler;
    private ArrayList<ChatHisPicBean> list;
    private int picWH;
    private boolean inMultiSelect = false;

    public ChatHisPicAdapter(Context context, ArrayList<ChatHisPicBean> list, Handler handler) {
        mContext = context;
        this.handler = handler;
        this.list = list;
        // The cell side is a quarter of the screen width after 6 pixels are taken off. For
        // example, a width of 1080 gives 1074 / 4 = 268 by integer division.
        picWH = (CAMApp.getInstance().getProportion().screenW - 6) / 4;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chathitpic_listview, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChatHisPicBean bean = list.get(position);

        holder.titleTv.setText(bean.titleStr);

        // The number of rows is the picture count divided by four and rounded up, so 5 pictures
        // give 2 rows and a height of 2 × picWH, and an empty group gets height 0. The grid is
        // given this fixed height so that all its rows fit inside the list row.
        int lineNum = (int) Math.ceil(bean.picInfos.size() / 4.0);
        int height = picWH * lineNum;

        holder.gridView.getLayoutParams().height = height;

        CAMLog.d("MyDebug", "---------------- size:" + bean.picInfos.size() + "   条数:" + lineNum + "         height:" + height);

        // A new grid adapter on each bind picks up the current inMultiSelect value; the Holder
        // keeps no adapter.
        ChatHisPicGridAdapter adapter = new ChatHisPicGridAdapter(mContext, bean.picInfos, handler, picWH, inMultiSelect);
        holder.gridView.setAdapter(adapter);

        return convertView;
    }

    public void setInMultiSelect(boolean inMultiSelect) {
        this.inMultiSelect = inMultiSelect;
        notifyDataSetChanged();
    }

    public void setList(ArrayList<ChatHisPicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class Holder {
        public TextView titleTv = null;
        public GridView gridView = null;
        public Holder(View view) {
            titleTv = (TextView) view.findViewById(R.id.titleTv);
            gridView = (GridView) view.findViewById(R.id.gridView);
        }
    }
}
