/*
 * A lighter grid adapter for media items. Each cell shows an "n/total" label, and type 2 items get
 * a play overlay. There is no loading overlay, no failIcon and no itemid in the click Bundle. Taps
 * still go to the Handler as MSG_GRID_ITEM_CLICK, with usage, offset and position_of_list.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.customform.bean.GeneralGridItem;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.view.SmoothCornerView;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralListGridAdapter extends BaseAdapter {

	private List<GeneralGridItem> dataList = new ArrayList<GeneralGridItem>();

	private Context context;
	private Handler handler;

	private CustfImageLoader imageLoader;
	/** 本控件使用场景:例如(USAGE_EXAMPLE、USAGE_INPUT、USAGE_REVIEW) */
	private int usage;

	/** some constant to divide usage type */
	/** 用作示例 */
	public static final int USAGE_EXAMPLE = 0;
	/** 用于录入 */
	public static final int USAGE_INPUT = 1;
	/** 用作查看已填表单 */
	public static final int USAGE_REVIEW = 2;

	/** 内部定义的一些消息 */
	public static final int MSG_GRID_ITEM_CLICK = 10086;

	/** 列表中表示第几行的象征，便于处理 */
	private int positionOfList = 0;

	/** some key to be assigned as values */
	public static final String USAGE = "usage";
	public static final String POSITION_OF_LIST = "position_of_list";

	public GeneralListGridAdapter(Context context, List<GeneralGridItem> list,
			Handler handler, CustfImageLoader imageLoader, int usage) {
		// The caller's list is stored as given; updateList replaces it and triggers a redraw.
		this.dataList = list;
		this.context = context;
		this.handler = handler;
		this.imageLoader = imageLoader;
		this.usage = usage;
	}

	public void setPositionOfList(int positionOfList) {
		this.positionOfList = positionOfList;
	}

	public void updateList(ArrayList<GeneralGridItem> list) {
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private class ViewHolder {
		private SmoothCornerView img_pic;
		private ImageView img_play;
		private TextView tv_position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final View view;
		if (context == null) {
			// With no context, the recycled view, which may be null, is returned as is.
			return convertView;
		}
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.griditem_general_media_list,
					null);
			holder.img_pic = (SmoothCornerView) view.findViewById(R.id.img_pic);
		
			holder.img_play = (ImageView) view.findViewById(R.id.img_play);
			holder.tv_position = (TextView) view.findViewById(R.id.tv_position);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Counts from one over the full list size, add tiles included. For example, position 0 of
		// 3 reads "1/3".
		holder.tv_position.setText((position + 1) + "/" + dataList.size());

		final GeneralGridItem data = dataList.get(position);

		switch (data.getType()) {
		case 101:
			// 显示添加图标
			holder.img_play.setVisibility(View.GONE);
			holder.img_pic
					.setImageResource(R.drawable.icon_add_square_gray_deep);
			break;
		case 1:
			// Loads straight from the item's bean; unlike the other grid adapter, no refresh
			// listener is passed.
			imageLoader.loadImage(data.getBean(), holder.img_pic);
			holder.img_play.setVisibility(View.GONE);
			break;
		case 2:
			// An empty or null thumbPath shows the divider color resource instead of starting a
			// load.
			if (!TextUtils.isEmpty(data.getBean().thumbPath)) {
				imageLoader.loadImage(data.getBean().thumbPath, holder.img_pic);
			} else {
				holder.img_pic.setImageResource(R.color.divider);
			}
			holder.img_play.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// The Bundle carries no itemid, so the handler has only usage, offset, position_of_list
		// and the item in message.obj to tell cells apart.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message message = new Message();
					message.what = MSG_GRID_ITEM_CLICK;
					message.obj = data;
					Bundle bundle = new Bundle();
					bundle.putInt(USAGE, usage);
					bundle.putInt("offset", position);
					bundle.putInt(POSITION_OF_LIST, positionOfList);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
		
		return view;
	}
}
