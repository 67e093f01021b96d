/*
 * Shows check-in records in a ListView, one map per row, and merges each row's stored pictures
 * with pending uploads into a per-row photo grid. Pending uploads come from the application's
 * upload progress map, looked up by the row's "checkid", and are rebuilt on every getView call.
 * The scroll listener locks the shared ImageWorker while the list moves. When scrolling stops, it
 * limits loading to the visible range and unlocks. Tapping a photo opens PhotoFilterActivity, and
 * clickItem parses the row's "json_data" to show either a toast or a map via LocationClick.
 */
package com.cyvonia.cam.android.phone.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.CheckItemGridAdapter;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListAdapter extends BaseAdapter{
	/**
	 * The caller's list is stored by reference, not copied, so clean() also empties the list the
	 * caller holds.
	 */
	private ArrayList<Map<String, Object>> mList = null;
	private Context mContext;
	public static final String MAP_NAME ="location";
	public static final String MAP_LAT = "lat";
	public static final String MAP_LNG = "lng";
	public static final String MAP_ACCURACY = "accuracy";
	private ArrayList<PicInfo> waitPicInfos = null;
	private String titleText = null;
	private ImageWorker mImageWorker = null;
	private ListView mListView;
	private CAMApp app;
	public CheckListAdapter(ListView listView,ArrayList<Map<String, Object>> list , String title,
			Context context, CAMApp app){
		this.app = app;
		mList = list;
		mContext = context;
		titleText = title;
		// The worker comes from the application object, so the thumbnail and placeholder settings
		// below apply to that one instance for every user of it.
		mImageWorker =  ((CAMApp) context.getApplicationContext()).getImageWorkerObj();
		mImageWorker.restore();  
		if (mImageWorker == null) mImageWorker = ImageWorker.getInstance(mContext);
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		// Without a ListView no scroll listener is attached, so loadImage never runs and the
		// worker's load range is never set here.
		if(listView != null){
			mListView = listView;
			listView.setOnScrollListener(onScrollListener);
		}
	}
	/**
	 * Caches a row's child views in the view's tag so recycled rows skip the findViewById lookups.
	 */
	class Holder{
		TextView title;
		TextView subleft; 
		TextView subright;
		TextView titleright;
		NoScrollGrid photoGrid;
		TextView locInfo;
		RelativeLayout memoLayout;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup group) {
		View view = convertView;
		Holder holder;
		if(view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, null);
			holder = new Holder();
			holder.title = (TextView) view.findViewById(R.id.att_item_title);
			holder.subleft = (TextView) view.findViewById(R.id.att_sub_left);
			holder.subright = (TextView) view.findViewById(R.id.title_right);
			holder.memoLayout = (RelativeLayout) view.findViewById(R.id.att_item_subs);
			holder.locInfo = (TextView) view.findViewById(R.id.check_item_loc_addr_content);
			holder.photoGrid = (NoScrollGrid)view.findViewById(R.id.check_list_item_grid);
			// A transparent selector removes the pressed highlight from grid cells.
			holder.photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.title.setText((String)mList.get(pos).get("title"));
		String memo = (String)mList.get(pos).get("subleft");
		// A null, empty or whitespace-only memo such as "  " hides both the text and its layout.
		// Both branches must set visibility because recycled rows keep the last row's state.
		if(memo == null || memo.trim().length() == 0){
			holder.subleft.setVisibility(View.GONE);
			holder.memoLayout.setVisibility(View.GONE);
		}else {
			holder.memoLayout.setVisibility(View.VISIBLE);
			holder.subleft.setVisibility(View.VISIBLE);
			holder.subleft.setText("备注："+memo);
		}
		holder.subright.setText((String)mList.get(pos).get("subright"));
		holder.locInfo.setText((String)mList.get(pos).get("checkloc"));
		// A null "checkid" gives no pending uploads, so only the stored "picinfos" are shown.
		ArrayList<PicInfo> picInfos = getAllPicInfos(mList.get(pos).get("picinfos"), getWaitUploadPicInfos((String)mList.get(pos).get("checkid")));
		if(picInfos != null && picInfos.size() > 0){
			holder.photoGrid.setVisibility(View.VISIBLE);
			holder.photoGrid.setAdapter(new CheckItemGridAdapter(pos,picInfos,mContext,
					mImageWorker,0));
			holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A tap on a picture whose upload progress is exactly 101 does
							// nothing. Any other value fades the cell and opens the browser at
							// that index.
							if (picInfos.get(position).getUpload_progress() != 101) {
								view.startAnimation(AnimationUtils.loadAnimation(
										mContext, R.anim.grid_item_alpha_anim));
								imageBrower(position,picInfos);
							}
						}

					});
		}else{
			// Hiding the grid stops a recycled row from still showing the previous row's photos.
			holder.photoGrid.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * The row's own "picinfos" list is copied, so the row map is not changed and each getView call
	 * merges the pending uploads with their progress at that moment.
	 */
	private ArrayList<PicInfo> getAllPicInfos(Object picInfoObj, ArrayList<PicInfo> picInfoList) {
		// Stored pictures come first and pending ones after, and de-duplication keeps the first
		// entry for each name. For example, stored [a, b] plus pending [b(40), c(10)] gives [a, b,
		// c], and b keeps the stored entry with no pending progress.
		ArrayList<PicInfo> result = (ArrayList<PicInfo>) picInfoObj;
		if (result == null || result.size() == 0) {
			result = new ArrayList<PicInfo>();
		} else {
			result = new ArrayList<PicInfo>(result);
		}
		result.addAll(picInfoList);
		removeDuplicateWithOrder(result);
		return result;
	}
	
	/**
	 * Parses the row's "json_data" and returns its "picinfos" array. It returns null if the key is
	 * absent or parsing fails.
	 */
	private JSONArray getPicArrayFromObj(Map<String, String> map) {
		JSONArray array = null;
		try {
			JSONObject jo = new JSONObject(map.get("json_data"));
			array = jo.optJSONArray("picinfos");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Builds a PicInfo for each JSON entry from "uploadtime" and "picname", skipping entries that
	 * fail to read. It then appends pending uploads and de-duplicates, so a JSON entry wins over a
	 * pending one with the same name.
	 */
	private ArrayList<PicInfo> getPicList(JSONArray array, String checkId) {
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				try {
					PicInfo info = new PicInfo();
					info.setUploadTime(((JSONObject)array.get(i)).optLong("uploadtime"));
					info.setPicName(((JSONObject)array.get(i)).optString("picname"));
					picList.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			picList.addAll(getWaitUploadPicInfos(checkId));
			removeDuplicateWithOrder(picList);
			return picList;
		} else {
			picList.addAll(getWaitUploadPicInfos(checkId));
			removeDuplicateWithOrder(picList);
			return picList;
		}
	}
	
	/**
	 * Returns "checkrecordid" from "json_data". The result is empty when the key is missing or the
	 * JSON cannot be parsed.
	 */
	private String getCheckRecordId(Map<String, String> map) {
		JSONObject jo;
		String crId = "";
		try {
			jo = new JSONObject(map.get("json_data"));
			crId = jo.optString("checkrecordid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return crId;
	}
	/**
	 * The upload progress map is keyed by check id, and each value maps picture name to progress.
	 * The result follows HashMap iteration order, so pending pictures have no stable order between
	 * calls.
	 */
	private ArrayList<PicInfo> getWaitUploadPicInfos(String checkId) {
		ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
		if (checkId == null) {
			return picInfos;
		}
		HashMap<String, Integer> waitMap = (HashMap<String, Integer>) app.getUploadProgressMap().get(checkId);
		if (waitMap != null) {
			for (Map.Entry<String, Integer> entry : waitMap.entrySet()) {
				String key = entry.getKey();
				int time = entry.getValue();
				PicInfo info = new PicInfo();
				info.setPicName(key);
				info.setUpload_progress(time);
				picInfos.add(info);
			}
		} else {
			return picInfos;
		}
		return picInfos;
	}
	/**
	 * Keeps the first element for each picture name and preserves order, working in place through
	 * clear and addAll so callers' references stay valid. Null names count as one name, so only
	 * the first null-named entry survives.
	 */
	private void removeDuplicateWithOrder(List<PicInfo> list) { 
	    Set<String> set = new HashSet<String>(); 
	    List<PicInfo> newList = new ArrayList<PicInfo>(); 
	    for (Iterator<PicInfo> iter = list.iterator(); iter.hasNext();) { 
	        PicInfo element = iter.next();
	        if (set.add(element.getPicName()))
	           newList.add(element);
	    } 
	    list.clear();
	    list.addAll(newList); 
	}
	/**
	 * The list goes in as a Serializable extra, so every PicInfo in it must be serializable when
	 * the intent is sent.
	 */
	private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfos); 
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del",false);
		intent.putExtra("function", 0);
		mContext.startActivity(intent);
	}
	
	/**
	 * Clears the shared row list and redraws the list as empty.
	 */
	public void clean() {
		mList.clear();
		notifyDataSetChanged();
	}
	
	public void cleanMemoryCache(){
		mImageWorker.clearMemCache();
	}
	
	/**
	 * Positions index straight into the row list, so a position out of range throws.
	 */
	public void clickItem(int pos){
		goCheckRec(mList.get(pos));
	}
	
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState)
	         {
	         // Idle means scrolling stopped, so loading resumes for only the rows now on screen.
	         case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	        	 CAMLog.v("respone checkitem", "SCROLL_STATE_IDLE");
	        	 loadImage();
	             break;
	         case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	        	 CAMLog.v("respone checkitem", "SCROLL_STATE_TOUCH_SCROLL");
	        	 // Touch scrolling and flinging both lock the worker, so no images load while rows
	        	 // fly past.
	        	 mImageWorker.lock();
	             break;
	         case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	        	 CAMLog.v("respone checkitem", "SCROLL_STATE_FLING");
	        	 mImageWorker.lock();
	             break;
	         default:
	             break;
	         }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
		public void loadImage(){
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			// The last visible position can exceed the row count, for example with a footer. With
			// 10 rows and a last position of 11, end is clamped to 9.
			if(end>=getCount()) end = getCount()-1;
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}
	};

	/**
	 * Reads coordinates, check type, memo and accuracy from the row's "json_data". Check type 0
	 * gives the "签到：" prefix and any other value gives "签退：", followed by the row's "subright".
	 */
	public void goCheckRec(Map<String,Object> itemmap){
		JSONObject jo;
		try {
			jo = new JSONObject((String)itemmap.get("json_data"));
			double lat = jo.optDouble("lat", 0);
			double lng = jo.optDouble("lng", 0);
			int type = jo.optInt("checktype", 0);
			String checkInfo = type==0?"签到：":"签退：";
			// Both the map name and the address shown in the toast come from the same "location"
			// key.
			String mapName = jo.optString("location");
			String memo = jo.optString("memo");
			String locaddr = jo.optString("location");
			checkInfo = checkInfo + itemmap.get("subright");
			String strFromPush = (String) itemmap.get("isfrompush");
			// Boolean.valueOf is true only for "true" in any letter case. Anything else, or a
			// missing value, means not from push.
			boolean isFromPush = strFromPush == null ? false : Boolean.valueOf(strFromPush);
			String pushStaffId = (String) itemmap.get("pushstaffid");

			double hacc = jo.optDouble("accuracy", 0);
			// Both coordinates within 0.01 of zero count as no position: lat 0.005 with lng 0
			// shows a toast, while lat 0.005 with lng 120.1 opens the map. The toast shows the
			// address, or "无位置打卡" when it is empty.
			if(Math.abs(lng-0)<0.01 && Math.abs(lat-0)<0.01){
				if(StringUtil.isEmpty(locaddr)){
					Toast.makeText(mContext, "无位置打卡", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, locaddr, Toast.LENGTH_SHORT).show();
				}
			}else{
				LocationClick locationClick = new LocationClick(app,mContext, lat, lng, titleText, hacc, mapName, memo, checkInfo,
						isFromPush, pushStaffId);
				locationClick.work();
			}
			
		} catch (JSONException e) {
			// A malformed "json_data" is only logged, and the click does nothing.
			CAMLog.v("checklist activity", "show data error");
		}
	}
}
