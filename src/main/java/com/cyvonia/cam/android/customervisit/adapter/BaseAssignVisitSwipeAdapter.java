/*
 * Builds swipeable rows for a list of assigned visits. The final getView gets a new row from the
 * subclass through generateView and lets the one SwipeItemMangerImpl track each row's swipe state
 * by position. It caches the row's child views in a Holder stored as the view tag, then has the
 * subclass bind data in fillValues. Each open, close, mode and query method hands straight to that
 * same manager, so the adapter and its rows share one record of which items are open.
 */
package com.cyvonia.cam.android.customervisit.adapter;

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

public abstract class BaseAssignVisitSwipeAdapter extends BaseAdapter
		implements SwipeItemMangerInterface, SwipeAdapterInterface {
	/**
	 * Built with this adapter as its argument while field initializers run, so it exists before
	 * any subclass constructor body and before the first getView.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = generateView(position, parent);
			// A new row is registered with the manager for its position before the holder is
			// built. A recycled row goes through updateConvertView instead, so its swipe state
			// follows the position it now shows.
			mItemManger.initialize(convertView, position);
			holder = initRecentHolder(convertView);
		} else {
			mItemManger.updateConvertView(convertView, position);
			holder = (Holder) convertView.getTag();
		}
		fillValues(position, holder);
		return convertView;
	}

	/**
	 * Must return a view that contains every id looked up in initRecentHolder, because each lookup
	 * is cast straight to RelativeLayout, SwipeLayout, ImageView or TextView.
	 */
	public abstract View generateView(int position, ViewGroup parent);

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Called on every getView, for new and recycled rows alike, so it has to set each view it uses
	 * rather than assume a fresh row.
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

	/**
	 * Looks up each child view once per new row and stores the holder as the tag, so later binds
	 * of the recycled row skip findViewById.
	 */
	private Holder initRecentHolder(View convertView) {
		Holder holder = new Holder();
	
		holder.itemLayout = (RelativeLayout) convertView
				.findViewById(R.id.assign_visit_list_item);
		holder.finishStaffLay = (RelativeLayout) convertView
				.findViewById(R.id.item_finish_lay);
		holder.unFinishStaffLay = (RelativeLayout) convertView
				.findViewById(R.id.item_unfinish_lay);
		holder.swipeLayout = (SwipeLayout) convertView
				.findViewById(R.id.assign_visit_item_swipe);
		holder.delLay = (RelativeLayout) convertView
				.findViewById(R.id.assign_visit_del_lay);
		holder.rigthLay = (RelativeLayout) convertView
				.findViewById(R.id.assign_visit_rigth_lay);
		holder.finishLay = (RelativeLayout) convertView
				.findViewById(R.id.assign_visit_finish_lay);

		holder.msgOrNotifyIv = (ImageView) convertView
				.findViewById(R.id.msg_notify_item_img);
		holder.customerTv = (TextView) convertView
				.findViewById(R.id.assign_visit_customer_name);
		holder.timeTv = (TextView) convertView
				.findViewById(R.id.assign_visit_time);
		holder.finishStaffTv = (TextView) convertView
				.findViewById(R.id.assign_visit_finish_taff);
		holder.unFinishStaffTv = (TextView) convertView
				.findViewById(R.id.assign_visit_unfinish_staff);
		holder.nominatorTv = (TextView) convertView
				.findViewById(R.id.assign_visit_nominator);
		holder.stateTv = (TextView) convertView
				.findViewById(R.id.assign_visit_state);
		convertView.setTag(holder);
		return holder;
	}

	public class Holder {
		public RelativeLayout itemLayout, finishStaffLay, unFinishStaffLay;

		public SwipeLayout swipeLayout;

		public RelativeLayout delLay, rigthLay, finishLay;

		public ImageView msgOrNotifyIv;
		public TextView customerTv, timeTv, finishStaffTv, unFinishStaffTv,
				nominatorTv, stateTv;
	}

}
