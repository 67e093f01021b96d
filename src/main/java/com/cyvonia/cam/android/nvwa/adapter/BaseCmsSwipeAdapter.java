/*
 * Base list adapter for rows that contain a SwipeLayout. getView creates or recycles a row and
 * lets the shared SwipeItemMangerImpl track that row's open state. It then hands a Holder to the
 * subclass's fillValues. Each SwipeItemMangerInterface method here forwards to that one manager,
 * so open and closed positions live in the manager, not in the adapter. Subclasses supply
 * generateView and fillValues; the Holder is built once per new row and read back from the view
 * tag when the row is reused.
 */
package com.cyvonia.cam.android.nvwa.adapter;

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

/** 
 * Some functions are formed from SwipeItemMangerInterface,
 * you need to know about it.
 * the layout including the SwipeLayout should have the id of {R.id.swipeLayout}
 */
public abstract class BaseCmsSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * The manager is given this adapter when it is built, and this one instance keeps the
	 * open-item state for all rows and backs every forwarding method below.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	/**
	 * Final, so every row goes through the manager. A new row is inflated, registered with
	 * initialize and given a fresh Holder stored in its tag. A recycled row is moved to its new
	 * position with updateConvertView, and its Holder is read from the tag. fillValues runs in
	 * both cases, so it must reset anything it may have set for a previous item.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	    Holder holder;
		if (convertView == null) {
			convertView = generateView(position, parent);
			mItemManger.initialize(convertView, position);
			holder = initRecentHolder(convertView);
		} else {
			mItemManger.updateConvertView(convertView, position);
			holder = (Holder)convertView.getTag();
		}
		fillValues(position, holder);
		return convertView;
	}

	/**
	 * generate a new view item.
	 * Never bind SwipeListener or fill values here, every item has a SwipeListener
     * when item is generated, so bind them in fillValues.
	 */
	public abstract View generateView(int position, ViewGroup parent);

	/**
	 * fill values or bind listeners to the view.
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
	 * Looks up each child once per new row and stores the Holder as the view's tag, which the
	 * reuse branch of getView relies on. Any id missing from the inflated layout leaves that field
	 * null.
	 */
	private Holder initRecentHolder(View contentView){
	    Holder holder = new Holder();
	    holder.swipeLayout = (SwipeLayout) contentView.findViewById(R.id.swipeLayout);
	    holder.itemLayout = (RelativeLayout) contentView.findViewById(R.id.itemLayout) ;
	    holder.tv_topic = (TextView) contentView.findViewById(R.id.cms_item_topic) ;
	    holder.tv_autor = (TextView) contentView.findViewById(R.id.tv_autor);
	    holder.tv_time = (TextView) contentView.findViewById(R.id.cms_item_time) ;
	    holder.tv_istop = (TextView) contentView.findViewById(R.id.cms_item_istop) ;
	    holder.img_pic = (ImageView) contentView.findViewById(R.id.img_pic);
	    holder.deleteButton = contentView.findViewById(R.id.cms_item_back);
	    holder.topView = contentView.findViewById(R.id.topView);
	    contentView.setTag(holder);
	    return holder;
	}
	
	/**
	 * Inner, non-static class, so each Holder keeps a reference to its adapter. The fields mirror
	 * the ids looked up in initRecentHolder.
	 */
	public class Holder{
	    public SwipeLayout swipeLayout;
	    public RelativeLayout itemLayout ;
	    public TextView tv_topic , tv_autor , tv_time , tv_istop;
	    public ImageView img_pic;
	    public View deleteButton , topView;
	}
}
