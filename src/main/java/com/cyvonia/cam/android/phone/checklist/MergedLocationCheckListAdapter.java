/*
 * Shows a list of check-in and check-out records, one per row map, filling a title, memo,
 * right-hand text, location and a photo grid from fixed map keys. Each row's photos are the stored
 * PicInfo list followed by pictures still pending in the application's upload progress map for
 * that row's check id, kept in order and deduplicated by picture name. Image loading in the shared
 * ImageWorker is locked while the list is touched or flung, and unlocked for the visible row range
 * once scrolling stops. Tapping a photo opens PhotoFilterActivity on the merged list.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergedLocationCheckListAdapter extends BaseAdapter{
	
	private Context mContext = null;
	/**
	 * Row maps are read by the keys checktype, memo, subright, checkloc, picinfos and checkid; the
	 * list belongs to the caller, and clean() empties it in place.
	 */
	private ArrayList<Map<String, Object>> mList = null;
	private CAMApp app;
	
	private ImageWorker mImageWorker = null;
	private ListView mListView = null;
	
	public MergedLocationCheckListAdapter(ListView lv, ArrayList<Map<String, Object>> list,
			Context context, CAMApp app) {
		this.app = app;
		this.mList = list;
		this.mContext = context;
		// The application's shared image worker is reused and restored when present, otherwise one
		// comes from ImageWorker.getInstance; either way it is switched to thumbnails with a
		// placeholder image.
		mImageWorker = ((CAMApp) mContext.getApplicationContext()).getImageWorkerObj();
		if(mImageWorker != null) mImageWorker.restore();
		if(mImageWorker == null){
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		
		// The scroll listener, and with it loadImage's use of mListView, is only installed when a
		// ListView is given.
		if(lv != null){
			mListView = lv;
			lv.setOnScrollListener(onScrollListener);
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A new row view is inflated only when none is recycled; a recycled view brings its Holder
		// through the tag, so every field below must be reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, null);
			holder = new Holder();
			holder.title = (TextView)convertView.findViewById(R.id.att_item_title);
			holder.subleft = (TextView)convertView.findViewById(R.id.att_sub_left);
			holder.subright = (TextView)convertView.findViewById(R.id.title_right);
			holder.memoLayout = (RelativeLayout)convertView.findViewById(R.id.att_item_subs);
			
			holder.locInfo = (TextView)convertView.findViewById(R.id.check_item_loc_addr_content); //地点
			holder.photoGrid = (NoScrollGrid)convertView.findViewById(R.id.check_list_item_grid);  //照片
			holder.photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			convertView.setTag(holder);
		}else {
			holder = (Holder)convertView.getTag();
		}
		
		// Only checktype "0" gives the check-in title; any other value, or a missing key, gives
		// check-out.
		if("0".equals(mList.get(position).get("checktype"))){//签到
			holder.title.setText("签到");
		}else{
			holder.title.setText("签退");
		}
		String memo = (String) mList.get(position).get("memo");
		// The memo shows only when non-null, not blank and not the placeholder 无; otherwise the
		// memo row is hidden, so a recycled view never keeps another row's memo.
		if(memo != null && memo.trim().length() != 0 && !"无".equals(memo)){
			holder.memoLayout.setVisibility(View.VISIBLE);
			holder.subleft.setVisibility(View.VISIBLE);
			holder.subleft.setText("备注：" + memo);
		}else{
			holder.subleft.setVisibility(View.GONE);
			holder.memoLayout.setVisibility(View.GONE);
		}
		
		holder.subright.setText((String) mList.get(position).get("subright"));
		holder.locInfo.setText((String)mList.get(position).get("checkloc"));
		
		//如果有等待上传或上传失败的照片，也在后面拼在一起显示
		final ArrayList<PicInfo> picInfos = getAllPicInfos((ArrayList<PicInfo>) mList.get(position).get("picinfos"), 
															getWaitUploadPicInfos((String)mList.get(position).get("checkid")));
		// A new grid adapter and click listener are set on every bind, because the grid may come
		// from a recycled row showing other photos.
		if(picInfos != null && picInfos.size() > 0){
			holder.photoGrid.setVisibility(View.VISIBLE);
			CheckItemGridAdapter gridAdapter = new CheckItemGridAdapter(position, picInfos, mContext, 
					mImageWorker, 0);
			holder.photoGrid.setAdapter(gridAdapter);
			holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Here position is the picture index within the grid, not the row; pictures
					// whose upload progress is 101 do not open the browser.
					if(picInfos.get(position).getUpload_progress() != 101){
						Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grid_item_alpha_anim);
						view.startAnimation(anim);
						imageBrower(position, picInfos);
					}
				}
			});
			
		}else{
			holder.photoGrid.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * desc: 保证显示的图片名字的唯一性，没上传的和上传失败的图片名字不会相同
	 */
	private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> allPicInfos, 
										ArrayList<PicInfo> waitUploadPicInfos){
		// The stored list is copied, or replaced by a new list when null or empty, so the row map
		// is not changed.
		if(allPicInfos == null || allPicInfos.size() == 0){
			allPicInfos = new ArrayList<PicInfo>();
		}else{
			allPicInfos = new ArrayList<PicInfo>(allPicInfos);
		}
		// Example: stored pictures a, b plus pending b, c give a, b, c, with the stored b kept
		// because it comes first.
		allPicInfos.addAll(waitUploadPicInfos);
		removeDuplicateWithOrder(allPicInfos); //去重
		return allPicInfos;
	}
	
	/**
	 * desc: 根据pic_name去重，不打乱原有顺序
	 */
	private void removeDuplicateWithOrder(final List<PicInfo> list) {  
        // HashSet.add returns false for a name already seen, so only the first picture with each
        // name survives.
        Set<String> set = new HashSet<String>();  
        List<PicInfo> newList = new ArrayList<PicInfo>();  
        for (PicInfo element : list) {  
            if (set.add(element.getPicName())){
            	newList.add(element);
            }
        }  
        // The list is refilled in place because the caller keeps and returns the same reference.
        list.clear();  
        list.addAll(newList);  
    }  
	
	/**
	 * desc: 取出该签到所有等待上传或上传失败的照片
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String checkId){
		ArrayList<PicInfo> allPicInfos = new ArrayList<PicInfo>();
		if(checkId == null) return allPicInfos;
		// The app map is keyed by check id and maps each picture name to its progress; each entry
		// becomes a PicInfo with only name and progress set, in HashMap iteration order.
		HashMap<String, Integer> progressMap = (HashMap<String, Integer>) app.getUploadProgressMap().get(checkId);
		if(progressMap != null){
			for(Map.Entry<String, Integer> mamentry: progressMap.entrySet()){
				String pic_name = mamentry.getKey();
				int progress = mamentry.getValue();
				PicInfo picInfo = new PicInfo();
				picInfo.setPicName(pic_name);
				picInfo.setUpload_progress(progress);
				allPicInfos.add(picInfo);
			}
		}
		return allPicInfos;
	}
	
    /**
     * Opens the photo browser at the tapped index over the whole merged list, with deletion turned
     * off.
     */
    private void imageBrower(int position, ArrayList<PicInfo> picUrls) {
    	Intent intent = new Intent(mContext, PhotoFilterActivity .class);
    	intent.putExtra("image_urls", picUrls);
    	intent.putExtra("image_index", position);
    	intent.putExtra("is_self_can_del", false);
    	intent.putExtra("function", 0);
    	mContext.startActivity(intent);
    }
	
	class Holder{
		TextView title;
		TextView titleright;
		TextView subleft;
		TextView subright;
		RelativeLayout memoLayout;
		
		TextView locInfo;
		NoScrollGrid photoGrid;
	}
	
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			// Idle hands the visible row range to the image worker and unlocks it; touch scrolling
			// and flinging lock it so no thumbnails load while the list moves.
			case SCROLL_STATE_IDLE:
				CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
				mImageWorker.lock();
				break;
			case SCROLL_STATE_FLING:
				CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
				mImageWorker.lock();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		private void loadImage(){
			int start = mListView.getFirstVisiblePosition();
	        int end = mListView.getLastVisiblePosition();
	        
	        // The last visible position is clamped to the last row: with 10 rows and last visible
	        // 11, end becomes 9.
	        if(end >= getCount()){
	        	end = getCount() - 1;
	        }
	        mImageWorker.setLoadLimit(start, end);
	        mImageWorker.unlock();
		}
	};
	/**
	 * Empties the caller's own list, then redraws the now empty list.
	 */
	public void clean(){
		mList.clear();
		notifyDataSetChanged();
	}
}
