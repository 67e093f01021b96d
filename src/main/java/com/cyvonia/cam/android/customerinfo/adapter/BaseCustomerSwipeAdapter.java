package com.cyvonia.cam.android.customerinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

/**
 * 客户列表行与客户负责人列表行（可左滑删除）的基类：子类生成行并填值，展开/收起状态由mItemManger管理。
 * 负责人列表（StaffSwipeAdapter）沿用本类。
 */
public abstract class BaseCustomerSwipeAdapter extends BaseAdapter
		implements SwipeItemMangerInterface, SwipeAdapterInterface {
	/**
	 * Created with this adapter so the manager can query layout ids through
	 * getSwipeLayoutResourceId; every swipe call below delegates to it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	/**
	 * Final so subclasses cannot skip the manager bookkeeping; they customise only generateView
	 * and fillValues.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// A new row must be registered with the manager before use, and its holder is built
			// once and stored as the view tag.
			convertView = generateView(position, parent);
			mItemManger.initialize(convertView, position);
			holder = initRecentHolder(convertView);
		} else {
			// A recycled row now shows another position, so the manager must rebind its swipe
			// state, or an opened row would appear open at the wrong position.
			mItemManger.updateConvertView(convertView, position);
			holder = (Holder) convertView.getTag();
		}
		fillValues(position, holder);
		return convertView;
	}

	public abstract View generateView(int position, ViewGroup parent);

	@Override
	public abstract int getSwipeLayoutResourceId(int position);

	/**
	 * Called for every position, both new and recycled rows, so it must set every holder field it
	 * uses to avoid stale values.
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
	 * 行内控件只查找一次，存在view的tag里；generateView的布局须带这些id
	 */
	private Holder initRecentHolder(View convertView) {
		Holder holder = new Holder();
		holder.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(0));
		holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
		holder.delLay = (RelativeLayout) convertView.findViewById(R.id.del_lay);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		holder.tv_manager = (TextView) convertView.findViewById(R.id.tv_manager);
		// 负责人行：头像、部门、删除按钮
		holder.face = (CircleTextImageView) convertView.findViewById(R.id.staff_face);
		holder.tv_depart = (TextView) convertView.findViewById(R.id.tv_depart);
		holder.deleteButton = convertView.findViewById(R.id.staff_del_btn);
		convertView.setTag(holder);
		return holder;
	}

	public class Holder {
		public SwipeLayout swipeLayout;
		public RelativeLayout itemLayout, delLay;
		public TextView tv_name, tv_address, tv_status, tv_type, tv_manager;
		public CircleTextImageView face;
		public TextView tv_depart;
		public View deleteButton;
	}
}
