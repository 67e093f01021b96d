package com.cyvonia.cam.android.fecolibrary.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

/**
 * 图书分类列表，点击后把分类名发给Handler
 */
public class CategoryAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<String> list;
	private Handler handler;

	public CategoryAdapter(Context context, ArrayList<String> data, Handler handler)
	{
		mContext = context;
		list = data;
		this.handler = handler;
	}

	public void updateList(ArrayList<String> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = View.inflate(mContext, R.layout.item_category, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.tv_category);
		final String category = list.get(position);
		tv.setText(category);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Message msg = handler.obtainMessage();
				msg.obj = category;
				handler.sendMessage(msg);
			}
		});
		return view;
	}
}
