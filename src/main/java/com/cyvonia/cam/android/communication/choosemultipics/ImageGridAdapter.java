/*
 * Backs a grid for picking up to nine images. Each cell shows a thumbnail through the shared
 * ImageWorker and toggles selection on tap, keeping selected paths in CAMApp's app-wide select
 * map. Toggles below the limit report the new count through TextCallback, and a tap that would
 * pass the limit sends message 0 to the given Handler. Loading follows scroll state: scrolling
 * locks the worker, and idle unlocks it with the visible range as load limit. onScroll requests
 * images for the visible positions, finding each ImageView by the path it is tagged with.
 */
package com.cyvonia.cam.android.communication.choosemultipics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
	private TextCallback textcallback = null;
	private Activity act;
	private List<ImageItem> dataList;
	private Handler mHandler;
	private final String TAG = getClass().getSimpleName();
	private ImageWorker mImageWorker;
	private GridView mGridView;
	
	/**
	 * Reuses the ImageWorker held by CAMApp after restore(), or falls back to
	 * ImageWorker.getInstance when there is none, then sets thumbnail mode and a placeholder. The
	 * scroll listener is installed on the given grid here, so the grid must not be null.
	 */
	public ImageGridAdapter(Activity act, List<ImageItem> list,Handler mHandler, GridView mGridView) {
		this.act = act;
		dataList = list;
		this.mHandler = mHandler;
		this.mGridView = mGridView;
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(act);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mGridView.setOnScrollListener(onScrollListener); 
	}
	 public void setTextCallback(TextCallback listener) { 
	        textcallback = listener; 
	    } 
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}
	
	class Holder {
		private ImageView iv;
		private TextView text;
		private ImageView selected;
		private ImageView baffle;
	}
	/**
	 * Sets the bitmap only when the path passed as first parameter still equals the view's tag,
	 * since a recycled view may now show another item. Mismatches and null results are only
	 * logged.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView!=null && bitmap!= null) {
				String url = (String) params[0];
				if (url!=null&&url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}else{
					CAMLog.v(TAG+"callback, bmp not match");
				}
			} else {
				CAMLog.e(TAG+"callback, bmp null");
			}
		}
	};
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final Holder viewHolder;
		// Inflates a cell only when no recycled view is given; otherwise the Holder stored as its
		// tag is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.choose_multi_item_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.choose_multi_item_isselected);
			holder.text = (TextView) convertView.findViewById(R.id.choose_multi_item_line);
			holder.baffle = (ImageView) convertView.findViewById(R.id.choose_multi_item_baffle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		viewHolder = holder;
		final ImageItem item = dataList.get(position);
		// Tagging with the path before loading lets the scroll listener find this view with
		// findViewWithTag, and lets a late bitmap be matched to it.
		holder.iv.setTag(item.imagePath);
		mImageWorker.loadImageFromCache(item.imagePath, holder.iv);
		
		// Applies the item's selection look on every bind, since a recycled cell keeps whatever
		// state its previous item left.
		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.icon_data_select);
			holder.text.setBackgroundResource(R.drawable.choose_multi_grid_item_line);
			holder.baffle.setVisibility(View.VISIBLE);
		}else{
			holder.selected.setImageResource(-1);
			holder.text.setBackgroundColor(Color.TRANSPARENT);
			holder.baffle.setVisibility(View.GONE);
		}
		holder.iv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String path = dataList.get(position).imagePath;
				final HashMap<String,String> selectMap = CAMApp.getInstance().getSelectMap();
				// Below nine selections a tap toggles the item and reports the new map size: with
				// 8 selected, selecting one more adds its path and reports 9.
				if(selectMap.size() < 9){
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						viewHolder.selected.setImageResource(R.drawable.icon_data_select);
						viewHolder.text.setBackgroundResource(R.drawable.choose_multi_grid_item_line);
						viewHolder.baffle.setVisibility(View.VISIBLE);
						selectMap.put(path, path);
						if (textcallback != null)
							textcallback.onListen(selectMap.size());
					} else if (!item.isSelected) {
						viewHolder.selected.setImageResource(-1);
						viewHolder.text.setBackgroundColor(0x00000000);
						viewHolder.baffle.setVisibility(View.GONE);
						selectMap.remove(path);
						if (textcallback != null)
							textcallback.onListen(selectMap.size());
					}
				}else if (selectMap.size() >= 9){
					if(item.isSelected){
						item.isSelected = !item.isSelected;
						viewHolder.selected.setImageResource(-1);
						viewHolder.text.setBackgroundColor(0x00000000);
						viewHolder.baffle.setVisibility(View.GONE);
						selectMap.remove(path);
					}else{
						Message.obtain(mHandler, 0).sendToTarget();
					}
				}
				
			}
		});
		return convertView;
	}
	public interface TextCallback {  
		   public void onListen(int count);  
	}  
	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageWorker.lock();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			showImage(firstVisibleItem, visibleItemCount);
		}
		
		public void loadImage() {
			int start = mGridView.getFirstVisiblePosition();
			int end = mGridView.getLastVisiblePosition();
			// Clamps the last visible position to the last index: with 20 items and a reported end
			// of 20, end becomes 19.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
		
		// Requests an image for each position from start to start + count - 1, passing the
		// position and the view found by its path tag, which is null if no cell carries that tag.
		public void showImage(int start, int count){
			for (int i = start; i < start + count; i++) {
				String url = dataList.get(i).imagePath;
				ImageView imageView = (ImageView) mGridView.findViewWithTag(url);
				mImageWorker.loadImage(url, imageView, i);
			}
		}
	};
}
