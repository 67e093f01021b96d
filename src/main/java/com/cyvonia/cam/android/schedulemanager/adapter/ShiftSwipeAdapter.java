/*
 * Base for list adapters whose rows can be swiped open. All open and close bookkeeping is
 * delegated to a SwipeItemMangerImpl bound to this adapter. getView is final: subclasses build the
 * row in generateView and bind data in fillValues. This class registers new rows with the manager,
 * re-binds recycled rows to their new position, and builds the Holder cached in the view tag. The
 * interface methods only forward to the manager, so open state is tracked there by position.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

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
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.HashMap;
import java.util.List;

public abstract class ShiftSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * One manager serves every row, and each swipe query below reads from it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		// A new row is registered with the manager before its Holder is built. A recycled row goes
		// through updateConvertView so its swipe state follows the new position. The else branch
		// relies on the tag that initRecentHolder set when the row was first created.
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
			holder = initRecentHolder(v);
		} else {
			mItemManger.updateConvertView(v, position);
			holder = (Holder) v.getTag();
		}
		fillValues(position, holder);
		return v;
	}

	/**
	 * The returned view must contain every id looked up in initRecentHolder. dateLay, itemLayout
	 * and enterImg are used right away, so if any of them is missing initRecentHolder fails.
	 */
	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * Called for both new and recycled rows, so implementations must reset any view state they
	 * change conditionally.
	 */
	public abstract void fillValues(int position, Holder holder);

	@Override
	public void openItem(int position) {
		mItemManger.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mItemManger.removeShownLayouts(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	@Override
	public SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	@Override
	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}

	private Holder initRecentHolder(View v) {
		Holder holder = new Holder();
		holder.swipeLayout = (SwipeLayout) v
		        .findViewById(R.id.shift_list_item_swipe);
		holder.itemLayout = (RelativeLayout) v
		        .findViewById(R.id.shift_list_itemLayout);
		holder.dateLay = (RelativeLayout) v
		        .findViewById(R.id.shift_list_item_date_lay);
		holder.delItem = (RelativeLayout) v.findViewById(R.id.del_lay);
		holder.dateTv = (TextView) v.findViewById(R.id.shift_list_item_date_tv);
		holder.titleTv = (TextView) v.findViewById(R.id.shift_list_item_name);
		holder.stateTv = (TextView) v.findViewById(R.id.shift_list_item_state);
		holder.subTv = (TextView) v.findViewById(R.id.shift_list_item_sub);
		holder.delShift = (ImageView) v
		        .findViewById(R.id.shift_list_item_del_img);
		holder.enterImg = (ImageView) v
		        .findViewById(R.id.shift_list_item_enter);
		// The layout params object is changed in place, making the date strip half the
		// proportional item height. For example, an itemH of 120 gives a height of 60; the double
		// is truncated to an int.
		ViewGroup.LayoutParams params = holder.dateLay.getLayoutParams();
		params.height = (int)((double) CAMApp.getInstance().getProportion().itemH * 0.5);
		// The row keeps at least the full itemH height even when its content is shorter.
		holder.itemLayout.setMinimumHeight(CAMApp.getInstance().getProportion().itemH);
		// The same item_enter value is passed for both dimensions, so the enter icon is square.
		Helper.setHeightAndWidth(holder.enterImg, CAMApp.getInstance()
		        .getProportion().item_enter, CAMApp.getInstance()
		        .getProportion().item_enter);
		v.setTag(holder);
		return holder;
	}

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Only initRecentHolder fills these fields, one per view id looked up there.
	 */
	public class Holder {
		public SwipeLayout swipeLayout;
		public RelativeLayout itemLayout;
		public RelativeLayout dateLay;
		public RelativeLayout delItem;
		public TextView dateTv;
		public TextView titleTv;
		public TextView stateTv;
		public TextView subTv;
		public HashMap<String, RelativeLayout> map;
		public ImageView enterImg;
		public ImageView delShift;
	}

}
