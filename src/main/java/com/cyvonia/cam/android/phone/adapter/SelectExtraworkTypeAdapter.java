/*
 * Shows a list of extra work type strings and reports taps to a Handler supplied by the caller.
 * Each tap sends a Message whose obj is the tapped string, and the handler's owner decides what to
 * do with it. setList swaps in a new list and redraws.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class SelectExtraworkTypeAdapter extends BaseAdapter {

    private ArrayList<String> list = new ArrayList<String>();
    private Context mContext = null;
    private Handler handler;

    public SelectExtraworkTypeAdapter(Context context,
            ArrayList<String> typeList, Handler handler) {
        mContext = context;
        this.handler = handler;
        list = typeList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holder caches the two views looked up once per inflated row and is kept in the row's tag
        // for reuse.
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_extraworktype,
                    null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.typeTv.setText(list.get(position));
        // A new listener is set on every bind, so a recycled row reports the string at its current
        // position rather than the one it first showed.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = list.get(position);
                // The message is queued on the handler's thread; the adapter itself keeps no
                // selection state.
                SelectExtraworkTypeAdapter.this.handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private class Holder {
        public TextView typeTv;
        public RelativeLayout itemLayout;

        public Holder(View view) {
            typeTv = (TextView) view.findViewById(R.id.typeTv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        }
    }

    /**
     * Stores the given reference without copying and refreshes the list; a null list would fail in
     * getCount.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
