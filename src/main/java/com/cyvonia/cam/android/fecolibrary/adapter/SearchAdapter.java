package com.cyvonia.cam.android.fecolibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.fecolibrary.bean.BookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;

import java.util.ArrayList;

/**
 * 图书查询结果：书名、存放位置、封面
 */
public class SearchAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<BookBean> list;

	public SearchAdapter(Context context, ArrayList<BookBean> data)
	{
		mContext = context;
		list = data;
	}

	public void setList(ArrayList<BookBean> list)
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
	public View getView(int position, View view, ViewGroup parent)
	{
		Holder holder;
		if (view == null)
		{
			view = View.inflate(mContext, R.layout.item_searchbook, null);
			holder = new Holder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder) view.getTag();
		}
		BookBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_address.setText(bean.getAddress());
		ImageWorker imageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (imageWorker == null)
		{
			imageWorker = ImageWorker.getInstance(mContext);
		}
		imageWorker.restore();
		imageWorker.setIsThumb(true);
		imageWorker.setImageFadeIn(false);
		imageWorker.setLoadingImage(R.drawable.default_book);
		imageWorker.loadImage4Url(bean.getImage(), holder.img_book, position);
		return view;
	}

	private class Holder
	{
		public TextView tv_name, tv_address;
		public ImageView img_book;

		public Holder(View view)
		{
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			img_book = (ImageView) view.findViewById(R.id.img_book);
		}
	}
}
