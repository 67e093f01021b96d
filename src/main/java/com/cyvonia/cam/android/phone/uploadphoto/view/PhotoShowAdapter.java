package com.cyvonia.cam.android.phone.uploadphoto.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传照片的九宫格：每项是本地图片路径；纯数字的项是“添加照片”按钮的图片资源 id；
 * 以 image_online_prefix_ 开头的项是尚未下载的网络图片（先显示占位图，下载后用 updatePaths 换成本地路径）。
 */
public class PhotoShowAdapter extends BaseAdapter {

	private static final String ONLINE_PREFIX = "image_online_prefix_";

	private Context mContext;
	private ArrayList<String> mPhotoPaths;
	private int mWidth, mHeight;

	public PhotoShowAdapter(Context context, ArrayList<String> photoPaths, int imageWidth,
			int imageHeight) {
		mContext = context;
		mPhotoPaths = photoPaths != null ? photoPaths : new ArrayList<String>();
		mWidth = imageWidth;
		mHeight = imageHeight;
	}

	@Override
	public int getCount() {
		return mPhotoPaths.size();
	}

	@Override
	public String getItem(int position) {
		return mPhotoPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String[] getPhotoPaths() {
		return mPhotoPaths.toArray(new String[mPhotoPaths.size()]);
	}

	public void setPhotoPaths(List<String> photoPaths) {
		ArrayList<String> copy = photoPaths != null ? new ArrayList<String>(photoPaths)
				: new ArrayList<String>();
		mPhotoPaths.clear();
		mPhotoPaths.addAll(copy);
		notifyDataSetChanged();
	}

	public void addItem(int index, String path) {
		if (index < 0 || index > mPhotoPaths.size()) {
			index = mPhotoPaths.size();
		}
		mPhotoPaths.add(index, path);
		notifyDataSetChanged();
	}

	public void removeItem(int index) {
		if (index >= 0 && index < mPhotoPaths.size()) {
			mPhotoPaths.remove(index);
			notifyDataSetChanged();
		}
	}

	/** 清除所有照片，只留下“添加照片”按钮 */
	public void clearItems() {
		ArrayList<String> keep = new ArrayList<String>();
		for (String path : mPhotoPaths) {
			if (isResourceItem(path)) {
				keep.add(path);
			}
		}
		mPhotoPaths.clear();
		mPhotoPaths.addAll(keep);
		notifyDataSetChanged();
	}

	/** 把等于 oldPath 的项换成 newPath（网络图片下载完成后） */
	public void updatePaths(String newPath, String oldPath) {
		for (int i = 0; i < mPhotoPaths.size(); i++) {
			if (mPhotoPaths.get(i).equals(oldPath)) {
				mPhotoPaths.set(i, newPath);
			}
		}
		notifyDataSetChanged();
	}

	/** 照片增减后让九宫格重新测量高度 */
	public void requestMeasure(NoScrollGrid grid) {
		if (grid != null) {
			grid.requestLayout();
			grid.invalidate();
		}
	}

	private static boolean isResourceItem(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		for (int i = 0; i < path.length(); i++) {
			if (!Character.isDigit(path.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			gridView = new LinearLayout(mContext);
			RelativeLayout rl = new RelativeLayout(mContext);
			ImageView img = new ImageView(mContext);
			viewHolder.mImageView1 = img;
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll.gravity = Gravity.CENTER;
			RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(mWidth, mHeight);
			rll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rl.addView(img, rll);
			((LinearLayout) gridView).addView(rl, ll);
			gridView.setTag(viewHolder);
		} else {
			gridView = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String path = getItem(position);
		ImageView image = viewHolder.mImageView1;
		image.setImageBitmap(null);
		if (isResourceItem(path)) {
			image.setScaleType(ScaleType.FIT_CENTER);
			try {
				image.setImageResource(Integer.parseInt(path));
			} catch (Exception e) {
				image.setImageResource(R.drawable.empty_photo);
			}
		} else if (path.startsWith(ONLINE_PREFIX)) {
			image.setScaleType(ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.empty_photo);
		} else {
			image.setScaleType(ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.empty_photo);
			ImageLoader.getInstance().loadImage(path, image);
		}
		return gridView;
	}

	public static class ViewHolder {
		public ImageView mImageView1;
	}
}
