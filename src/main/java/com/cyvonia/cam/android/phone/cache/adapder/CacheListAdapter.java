/*
 * Fills a list with CacheBean rows, each showing a category name and its formatted size, and
 * animates a row away when its category is deleted. setView stores each row's body view in its
 * bean. removeListItem later animates that stored view. When the animation ends, the bean leaves
 * the shared list and notifyData refreshes the display, telling the hosting DelCacheActivity once
 * nothing is left. Tapping a row asks that activity to show a dialog for the bean's name.
 */
package com.cyvonia.cam.android.phone.cache.adapder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.cache.activity.DelCacheActivity;
import com.cyvonia.cam.android.phone.cache.bean.CacheBean;
import com.cyvonia.cam.android.phone.cache.utils.FileUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.util.ArrayList;

public class CacheListAdapter extends BaseAdapter {
	private CAMApp app;
	private Context mContext;
	
	/**
	 * The caller's list is kept as is, not copied, so removals made here also shrink the caller's
	 * list.
	 */
	private ArrayList<CacheBean> cacheList;
	private LayoutProportion proportion;
	
	public CacheListAdapter(Context mContext,CAMApp app,ArrayList<CacheBean> aList) {
		this.mContext = mContext;
		this.app = app;
		
		this.cacheList = aList;
		proportion = app.getProportion();
	}
	
	@Override
	public int getCount() {
		if(cacheList != null){
			return cacheList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null instead of an index error; otherwise position must be
		// within range.
		if(cacheList != null && cacheList.size() > 0){
			return cacheList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids of later rows shift down after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled. A fresh inflate builds a Holder and stores it as the view's tag. A
		// reused view gets its Holder back from the tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cache_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position);		
		return convertView;
	}
	
	private  void setView(Holder holder, final int position){		
		final CacheBean cache = cacheList.get(position);
		holder.cacheText.setText(cache.getName());
		holder.cacheSize.setText(FileUtil.FormetFileSize(cache.getSize()));
		holder.itemBody.setOnClickListener(new ItemOnclick(cache));
		// Because rows are recycled, the bean keeps the last body view bound to it, and
		// removeListItem animates that view.
		cache.setView(holder.itemBody);
	}
	
	class ItemOnclick implements View.OnClickListener{
		CacheBean cache;
		public ItemOnclick(CacheBean cache){
			this.cache = cache;
		}
		@Override
		public void onClick(View v) {
			// Outside a DelCacheActivity the click does nothing.
			if(mContext instanceof DelCacheActivity){
				((DelCacheActivity) mContext).showAvatarDialog(cache.getName());
			}
		}
	}
	
	class Holder {
		RelativeLayout itemBody;
		TextView cacheText;
		TextView cacheSize;
		
		public Holder(View view) {				
			itemBody = (RelativeLayout) view.findViewById(R.id.cache_item_body);
			cacheText = (TextView) view.findViewById(R.id.cache_text);
			cacheSize = (TextView) view.findViewById(R.id.cache_size_text);
			
			ViewGroup.LayoutParams layParams = itemBody.getLayoutParams();
			// The row height is 80% of the app's table row height, truncated to an int; for
			// example, a tableRowH of 75 gives 60.
			layParams.height = (int) (proportion.tableRowH*0.8);
		}
	}
	
	/**
	 * setView must have bound the bean first, since its stored view supplies both the context for
	 * loading the animation and the target that plays it.
	 */
	protected void removeListItem(final CacheBean cache) {
		Animation anim = AnimationUtils.loadAnimation(cache.getView().getContext(), R.anim.item_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The bean is removed only when the animation ends, so the row stays visible while
				// it plays.
				cacheList.remove(cache);
				notifyData();
				animation.cancel();
			}
		});
		cache.getView().startAnimation(anim);
	}
	
	public void notifyData() {
		this.notifyDataSetChanged();
		// When the list is empty after a change, showFinish is called on the hosting activity.
		if (cacheList.size() <= 0 && (mContext instanceof DelCacheActivity)) {
			((DelCacheActivity) mContext).showFinish();
		}
	}

	/**
	 * Only the first bean whose name equals name is removed, and name must not be null; if nothing
	 * matches, nothing happens.
	 */
	public void remove(String name) {
		for (int i = 0; i < cacheList.size(); i++) {
			CacheBean msg = cacheList.get(i);
			if (name.equals(msg.getName())) {
				CAMLog.v("respone", "删除");
				removeListItem(msg);
				break;
			}
		}
	}
}
