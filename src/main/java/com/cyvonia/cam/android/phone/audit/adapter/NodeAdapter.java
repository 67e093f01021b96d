/*
 * Feeds a list of NodeBean items into a list view, showing each title in a recycled row and
 * sending the tapped item to the caller's Handler. updateList swaps the whole backing list and
 * asks the view to redraw.
 */
package com.cyvonia.cam.android.phone.audit.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.NodeBean;

import java.util.ArrayList;

public class NodeAdapter extends BaseAdapter {
	private ArrayList<NodeBean> list;
	private Context context;
	private Handler handler;

	public NodeAdapter(Context context, Handler handler,
			ArrayList<NodeBean> list) {
		this.list = list;
		this.handler = handler;
		this.context = context;
	}

	public void updateList(ArrayList<NodeBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (context != null) {
			final NodeBean bean = list.get(position);
			ViewHolder vh = null;
			// Rows are inflated only when no recycled view is given; the ViewHolder kept as the
			// tag spares repeated findViewById calls on reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_phoneapprove_select, null);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_content.setText(bean.title);

			// The listener is set again on every call, so a recycled row sends the bean for its
			// current position, not the one it first showed. The Message keeps what at 0 and
			// carries the bean in obj.
			vh.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			});

		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_content;
		private RelativeLayout itemLayout;
	}

}
