/*
 * Shows sub-form records (CustfListData) as swipeable rows whose content is built from the field
 * definitions in mItemList. Each Holder gets its child views once, keyed by itemId in holder.map;
 * every bind then hides all of them and lets setValue fill and show those the record has data for.
 * The delete button sends message 1026 with the record to the handler and drops the row from
 * listData. A scroll listener locks the shared ImageWorker while the list moves and, once it is
 * idle, limits loading to the visible rows and unlocks it.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.CustfListFormData;
import com.cyvonia.cam.android.customform.bean.CustfPluginListItem;
import com.cyvonia.cam.android.customform.view.listview.ListItemLocationView;
import com.cyvonia.cam.android.customform.view.listview.ListItemPicView;
import com.cyvonia.cam.android.customform.view.listview.ListItemTextView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;

import java.util.ArrayList;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomSubsidiaryAdapter extends BaseSwipeAdapter {

	private Context mContext;
	private Handler mHandler;
	private ListView mListView;
	/**
	 * Any positive value turns swiping off in fillValues, which keeps the delete button behind the
	 * swipe out of reach.
	 */
	private int state;
	private ArrayList<CustfListData> listData = new ArrayList<CustfListData>();
	private ArrayList<CustfPluginListItem> mItemList;
	private ImageWorker mImageWorker;

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.subform_swipe;
	}

	public CustomSubsidiaryAdapter(Context context, Handler handler,
			ArrayList<CustfPluginListItem> itemList,
			ArrayList<CustfListData> custfList, ListView listview, int state) {
		this.mContext = context;
		this.state = state;
		this.mHandler = handler;
		this.listData = custfList;
		this.mItemList = itemList;
		this.mListView = listview;
		// The app-wide ImageWorker is restored if present, otherwise a fresh instance is taken;
		// thumbnail mode and placeholder are set in both cases.
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if (mImageWorker != null) {
			mImageWorker.restore();
		}
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);

		if (listview != null) {
			listview.setOnScrollListener(onScrollListener);
		}
	}

	/**
	 * The given list is stored as is, so remove later deletes from the caller's own list.
	 */
	public void updateFormList(ArrayList<CustfListData> temp) {
		this.listData = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (listData != null) {
			return listData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (listData != null) {
			return listData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.sub_formlist_swipe, null);
		return view;
	}

	@Override
	public void fillValues(int position, Holder holder) {
		// addView must run before setValue, because setValue finds each field's view through
		// holder.map, which addView fills.
		CustfListData data = listData.get(position);
		addView(holder, data);
		setValue(data, holder);
		if (state > 0) {
			holder.swipeLayout.setSwipeEnabled(false);
		} else {
			holder.swipeLayout.setSwipeEnabled(true);
		}
		holder.deleteButton.setOnClickListener(new DelClick(data, position));
	}

	private void setValue(CustfListData data, Holder holder) {
		// A recycled row still shows the record it held before, so every child view is hidden
		// first; setData shows those with values, and a row without form data shows none.
		hideView(holder);
		if (data.formDatas == null || data.formDatas.size() <= 0) {
			return;
		}
		Set<Map.Entry<String, CustfListFormData>> set = data.formDatas.entrySet();
		Iterator<Map.Entry<String, CustfListFormData>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, CustfListFormData> entry = iterator.next();
			CustfListFormData formData = entry.getValue();
			// Type 0 is text, 1 picture and 2 location; a view is found only for fields whose
			// itemId was in mItemList when the holder was built.
			switch (formData.dataType) {
			case 0:
				ListItemTextView textView = (ListItemTextView) holder.map
						.get(formData.itemId);
				if (textView != null) {
					textView.setData(formData);
				}
				break;
			case 1:
				ListItemPicView picView = (ListItemPicView) holder.map
						.get(formData.itemId);
				picView.setData(formData);
				break;
			case 2:
				ListItemLocationView loationView = (ListItemLocationView) holder.map
						.get(formData.itemId);
				if (loationView != null) {
					loationView.setData(formData);
				}
				break;
			default:
				break;
			}
		}
	}

	private void hideView(Holder holder) {
		int count = holder.itemLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = holder.itemLayout.getChildAt(i);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 将控件填充到layout
	 */
	public void addView(Holder holder, CustfListData data) {
		// Views are built only while holder.map is null, so a row's field views are created once
		// and reused for whatever record it shows later. The emphasised style goes to the first
		// text item that the record bound at build time contains: with items text A, picture B,
		// text C and data for C only, A gets false and C gets true.
		if (holder.map == null) {
			holder.map = new HashMap<String, RelativeLayout>();
			if (mItemList != null && mItemList.size() > 0) {
				holder.itemLayout.removeAllViews();
				boolean isFirst = true;
				for (int i = 0; i < mItemList.size(); i++) {
					CustfPluginListItem item = mItemList.get(i);
					switch (item.itemType) {

					case 0:
						ListItemTextView textView = new ListItemTextView(
								mContext, item);
						if (isFirst) {
							if (data.formDatas != null
									&& data.formDatas.containsKey(item.itemId)) {
								textView.setStyle(true);
								isFirst = false;
							} else {
								textView.setStyle(false);
							}
						} else {
							textView.setStyle(false);
						}
						// Text views start hidden; picture and location views do not, but hideView
						// hides them before each fill.
						textView.setVisibility(View.GONE);
						holder.itemLayout.addView(textView);
						holder.map.put(item.itemId, textView);
						break;

					case 1:

						ListItemPicView listItemPicView = new ListItemPicView(
								mContext, item, mImageWorker);
						holder.itemLayout.addView(listItemPicView);
						holder.map.put(item.itemId, listItemPicView);
						break;

					case 2:
						ListItemLocationView loationView = new ListItemLocationView(
								mContext, item);
						holder.itemLayout.addView(loationView);
						holder.map.put(item.itemId, loationView);
						break;

					}

				}
			}
		}

	}

	public void remove(int position) {
		// Positions past the end are ignored; open swipe layouts are closed before the list shifts
		// and the adapter refreshes.
		if (position < listData.size()) {
			closeAllExcept(null);
			listData.remove(position);
			notifyDataSetChanged();
		}
	}

	class DelClick implements View.OnClickListener {
		CustfListData custfData;
		int position;

		public DelClick(CustfListData custfData, int position) {
			super();
			this.custfData = custfData;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The handler gets the record first, then the row is removed locally using the
			// position captured at bind time.
			Message msg = new Message();
			msg.what = 1026;
			msg.obj = custfData;
			mHandler.sendMessage(msg);
			remove(position);
		}

	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView paramAbsListView, int state) {
			switch (state) {
			// Loading pauses during both fling and touch scrolling, so images load only for rows
			// where the list comes to rest.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mImageWorker.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mImageWorker.lock();
				break;
			}
		}

		public void loadImage() {
			int start = mListView.getFirstVisiblePosition();
			int end = mListView.getLastVisiblePosition();
			// The last visible position can reach past the data, for example with 10 items and a
			// last visible position of 10, so it is clamped to 9.
			if (end >= getCount()) {
				end = getCount() - 1;
			}
			mImageWorker.setLoadLimit(start, end);
			mImageWorker.unlock();
		}

		@Override
		public void onScroll(AbsListView paramAbsListView, int paramInt1,
				int paramInt2, int paramInt3) {
		}
	};

}
