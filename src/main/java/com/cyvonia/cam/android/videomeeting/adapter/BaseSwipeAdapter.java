/*
 * Base for swipe-to-reveal list adapters. getView is fixed, and subclasses supply the row view
 * through generateView and its content through fillValues. A new row is handed to a
 * SwipeItemMangerImpl and gets a Holder of staff, external-contact and delete-button views; a
 * recycled row is passed back to the manager for its new position and reuses its tagged Holder.
 * Every open, close and mode method forwards to that one manager.
 */
package com.cyvonia.cam.android.videomeeting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

/** 侧滑item基类
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder = null;
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
			holder =  initRecentHolder(v);
		} else {
			// A recycled view now shows another position, so the manager is updated before
			// fillValues binds data.
			mItemManger.updateConvertView(v, position);
			// Relies on the tag set in initRecentHolder; a subclass that sets its own tag on the
			// row root would break this cast.
			holder = (Holder) v.getTag();
		}
		fillValues(position, holder);
		return v;
	}
	
	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * Called for both new and recycled rows, so it must set every view it uses on each call, not
	 * only on the first bind.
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
	public com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	@Override
	public void setMode(com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}
	
	/**初始化holder
	 * @param view
	 * @return  Holder  
	 */
	private Holder initRecentHolder(View view){
		Holder holder = new Holder();
		holder.head = (CircleTextImageView) view.findViewById(R.id.iv_staff_face);
		holder.name = (TextView) view.findViewById(R.id.tv_staff_name);
		holder.titleright = (TextView) view.findViewById(R.id.tv_staff_department);
		holder.delBtn = (TextView) view.findViewById(R.id.invite_list_item_swipe_del_btn);
		holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.invite_list_item_swipelay);
		holder.externalLay  = (LinearLayout) view.findViewById(R.id.externalLay);
		holder.externalTitleTv = (TextView) view.findViewById(R.id.externalTitleTv);
		holder.nameTv	=  (TextView) view.findViewById(R.id.nameTv);
		holder.phoneTv = (TextView) view.findViewById(R.id.phoneTv);
		holder.staffLay = (RelativeLayout) view.findViewById(R.id.rela_staff_item);
		// Stored on the row root so that getView can find the holder again when the view is
		// recycled.
		view.setTag(holder);
		return holder;
	}
	
	/**
	 * Filled only by initRecentHolder; an id missing from the layout that generateView inflates
	 * leaves its field null.
	 */
	class Holder {
		CircleTextImageView head;
		TextView name;
		TextView titleright;
		TextView delBtn;
		SwipeLayout swipeLayout;
		LinearLayout externalLay;
		TextView externalTitleTv;
		TextView nameTv;
		TextView phoneTv;
		RelativeLayout staffLay;
	}
}
