package com.cyvonia.cam.android.photo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.photo.bean.ImageBucket;

import java.util.List;

/**
 * 相册文件夹选择弹窗
 */
public class ListImageDirPopupWindow extends PopupWindow {

	private List<ImageBucket> mDatas;
	private OnImageDirSelected mImageDirSelected;

	public interface OnImageDirSelected {
		void selected(ImageBucket floder);
	}

	public ListImageDirPopupWindow(int width, int height, List<ImageBucket> datas, View convertView) {
		super(convertView, width, height, true);
		mDatas = datas;
		setOutsideTouchable(true);
		ListView listDir = (ListView) convertView.findViewById(R.id.id_list_dir);
		listDir.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mDatas == null ? 0 : mDatas.size();
			}

			@Override
			public Object getItem(int position) {
				return mDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				TextView tv = view instanceof TextView ? (TextView) view : new TextView(parent.getContext());
				ImageBucket bucket = mDatas.get(position);
				tv.setPadding(30, 30, 30, 30);
				tv.setText(bucket.bucketName + "（" + bucket.count + "张）");
				return tv;
			}
		});
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}
}
