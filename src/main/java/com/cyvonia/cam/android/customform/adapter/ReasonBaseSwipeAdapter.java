/*
 * Base list adapter for rows that contain a swipe layout. getView either builds a new row through
 * the subclass's generateView or reuses a recycled one, registers the row with the shared swipe
 * item manager, and then hands a view holder to fillValues for binding. Every open, close and
 * query method of the two swipe interfaces is forwarded unchanged to the single mItemManger
 * instance, so open-row state lives there and not in the adapter. Subclasses supply generateView,
 * fillValues, getSwipeLayoutResourceId and the usual count and item methods.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

public abstract class ReasonBaseSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * Built in the field initializer with this, so it exists before any subclass constructor body
	 * runs, and every row shares it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		View returnView = null;
		// A new view gets initialize and a freshly built holder stored as its tag. A recycled view
		// gets updateConvertView and reuses the tag set when it was first built, so every view
		// passed back here must have come from this same method.
		if (convertView == null) {
			returnView = generateView(position, parent);
			mItemManger.initialize(returnView, position);
			mHolder = initRecentHolder(returnView);
		} else {
			returnView = convertView;
			mItemManger.updateConvertView(returnView, position);
			mHolder = (Holder) (returnView.getTag());
		}
		// Binding runs on both paths, because a recycled row still shows the data of its previous
		// position.
		fillValues(position, mHolder);

		return returnView;
	}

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

	public abstract View generateView(int position, ViewGroup viewgroup);

	public abstract void fillValues(int position, Holder mViewHolder);

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Looks up the five child views by id and caches them in the view's tag. generateView must
	 * inflate a layout that contains these ids, or the matching holder fields are null.
	 */
	private Holder initRecentHolder(View mView) {
		Holder hold = new Holder();
		hold.swipeLayout = (SwipeLayout) mView.findViewById(R.id.reason_swipe);
		hold.itemLay = (RelativeLayout) mView.findViewById(R.id.reason_item_lay);
		hold.reasonTv = (TextView) mView.findViewById(R.id.reason_item_tv);
		hold.delLay = (RelativeLayout) mView.findViewById(R.id.reason_del_lay);
		hold.editLay = (RelativeLayout) mView.findViewById(R.id.reason_edit_lay);
		mView.setTag(hold);
		return hold;
	}

	/**
	 * A non-static inner class, so each holder is tied to an adapter instance. Its fields are
	 * filled once for each inflated row.
	 */
	public class Holder {
		public SwipeLayout swipeLayout;
		public RelativeLayout itemLay;
		public TextView reasonTv;
		public RelativeLayout delLay;
		public RelativeLayout editLay;
	}
}
