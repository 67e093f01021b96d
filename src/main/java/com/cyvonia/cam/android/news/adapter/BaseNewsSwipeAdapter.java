/*
 * Base list adapter for swipeable news rows that hands all open/close row state to one
 * SwipeItemMangerImpl created with this adapter. On first use of a row, getView builds it through
 * the subclass's generateView, registers it with the manager, and caches its child views in a
 * Holder stored as the view's tag. A recycled row is instead passed back to the manager with its
 * new position, and its Holder is read from the tag. In both cases the subclass then binds data in
 * fillValues. The open, close and mode methods only forward to the manager.
 */
package com.cyvonia.cam.android.news.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

public abstract class BaseNewsSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {
	/**
	 * Built in the field initializer from this adapter, so it exists before any subclass
	 * constructor body runs and is shared by every row.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public BaseNewsSwipeAdapter() {

	}

	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Final, so no subclass can skip manager registration or Holder setup; the Holder cast on
	 * reuse holds only because rows come from this method, where initRecentHolder sets the tag.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		Holder holder = null;
		if (convertView == null) {
			v = generateView(position, parent);
			// The new view is registered with the manager before any data is bound to it.
			mItemManger.initialize(v, position);
			holder = initRecentHolder(v);
		} else {
			v = convertView;
			// The recycled view is handed to the manager with the position it is about to show,
			// before fillValues runs.
			mItemManger.updateConvertView(v, position);
			holder = (Holder) v.getTag();
		}
		fillValues(position, holder);
		return v;
	}

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, Holder holder);

	public void openItem(int position) {
		mItemManger.openItem(position);
	}

	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);
	}

	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();
	}

	public void removeShownLayouts(SwipeLayout layout) {
		mItemManger.removeShownLayouts(layout);
	}

	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	public SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}

	/**
	 * Any id missing from the generated layout leaves that field null, because findViewById
	 * returns null, so fillValues must handle absent views.
	 */
	private Holder initRecentHolder(View v) {
		Holder holder = new Holder();
		holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipeLayout);
		holder.itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
		holder.tv_topic = (TextView) v.findViewById(R.id.tv_topic);
		holder.tv_info = (TextView) v.findViewById(R.id.tv_info);
		holder.tv_istop = (TextView) v.findViewById(R.id.tv_istop);
		holder.tv_dept = (TextView) v.findViewById(R.id.tv_dept);
		holder.img_pic = (ImageView) v.findViewById(R.id.img_pic);
		holder.deleteButton = v.findViewById(R.id.recent_list_item_back);
		holder.topView= v.findViewById(R.id.topView);
		v.setTag(holder);
		return holder;
	}

	/**
	 * Non-static inner class, so each instance is tied to its adapter; only initRecentHolder
	 * creates instances.
	 */
	public class Holder {
		public RelativeLayout itemLayout;
		public TextView tv_topic;
		public TextView tv_info;
		public TextView tv_istop;
		public TextView tv_dept;
		public ImageView img_pic;
		public SwipeLayout swipeLayout;
		public View deleteButton;
		public View topView;
	}

}
