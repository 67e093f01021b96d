/*
 * Backs a list of CheckLoc entries: each row shows the entry's description, and tapping a row
 * sends that entry to the Handler given at construction. The caller owns the list and can replace
 * it with updateList, which redraws the rows. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, and each tap posts a Message whose obj is the tapped CheckLoc.
 */
package com.cyvonia.cam.android.patchclock.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 补卡异常列表适配器
 */
public class AbnormalListAdapter extends BaseAdapter {
	private ArrayList<CheckLoc> list;
	private Context context;
	private Handler handler;
	
	public AbnormalListAdapter(Context context, Handler handler,ArrayList<CheckLoc> locList){
		this.list = locList;
		this.handler = handler;
		this.context = context;
	}
	
	// 更新数据
	public void updateList(ArrayList<CheckLoc> newList){
		// The new list is stored by reference rather than copied, so later changes the caller
		// makes to it appear on the next redraw.
		this.list = newList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With a null context no row is built, so convertView is returned as it came in, which may
		// be null.
		if(context != null){
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_abnormal, null);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final CheckLoc bean = list.get(position);
			holder.tv_content.setText(bean.description);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The message sets no what code, so the receiver can identify it only by obj
					// holding the tapped CheckLoc.
					Message msg = new Message();
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder{
		private TextView tv_content;//标题
		private RelativeLayout itemLayout;//整个item布局
	}

}
