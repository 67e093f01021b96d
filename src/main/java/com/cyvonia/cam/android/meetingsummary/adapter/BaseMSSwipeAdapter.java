/*
 * Base list adapter for swipeable rows. getView either inflates a new row through the subclass's
 * generateView and registers it with the swipe item manager, or rebinds a recycled row, then hands
 * the row's cached Holder to fillValues. Open and close state calls are forwarded to one
 * SwipeItemMangerImpl built with this adapter, so each subclass keeps its swipe state in one
 * place. Subclasses supply the row view, the swipe layout id and the binding, and the row layout
 * must contain the view ids looked up for the Holder.
 */
package com.cyvonia.cam.android.meetingsummary.adapter;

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

public abstract class BaseMSSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * Created with this adapter when the field is initialized; every open, close and mode method
	 * below delegates to it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
			holder = initRecentHolder(v);	
		} else {	
			mItemManger.updateConvertView(v, position);
				// Relies on the tag set by initRecentHolder when the row was first created; a
				// convertView whose tag is not a Holder fails this cast.
				holder = (Holder) v.getTag();
		}
		fillValues(position, holder);
		return v;
	}

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, Holder holder);

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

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
	 * Looks up each cached view once and stores the Holder as the row's tag, so recycled rows skip
	 * the lookups; an id missing from the layout leaves that field null.
	 */
	private Holder initRecentHolder(View v) {
		Holder holder = new Holder();
		holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipeLayout);
		holder.itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
		holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
		holder.tv_delete = (TextView) v.findViewById(R.id.tv_delete);
		holder.tv_modify = (TextView) v.findViewById(R.id.tv_modify);
		holder.tv_mission = (TextView) v.findViewById(R.id.tv_mission);
		v.setTag(holder);
		return holder;
	}

	public class Holder {
		public RelativeLayout itemLayout;
		public SwipeLayout swipeLayout;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_delete;
		public TextView tv_modify;
		public TextView tv_mission;
	}

}
