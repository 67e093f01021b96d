package com.cyvonia.cam.android.communication.choosemultipics;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;

import java.util.List;

/**
 * 相册文件夹列表: 封面(第一张图)、名称和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;
	private ImageWorker mImageWorker;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list, GridView gridView) {
		this.act = act;
		this.dataList = list;
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(act);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageBucket bucket = dataList.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.image_bucket_cover);
		((TextView) convertView.findViewById(R.id.image_bucket_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.image_bucket_count)).setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			String path = bucket.imageList.get(0).imagePath;
			cover.setTag(path);
			mImageWorker.loadImageFromCache(path, cover);
		} else {
			cover.setImageResource(R.drawable.empty_photo);
		}
		return convertView;
	}
}
