/*
 * Base adapter for log rows that can be swiped open to reveal a delete button, with the open and
 * closed state kept by a SwipeItemMangerImpl. getView is final: it creates or reuses the row and
 * keeps the swipe manager in step with the row's position. Subclasses supply only generateView to
 * build a row and fillValues to bind data into the shared Holder. Each SwipeItemMangerInterface
 * method forwards unchanged to the manager, so the open items, open layouts and mode are kept
 * there and nowhere else.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl.Mode;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;

import java.util.List;

public abstract class LogBaseSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * Built with this adapter, which it serves; every open and close call below goes through it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    final public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder;
		if(convertView==null){
			// A new row must be registered with the manager for its position before it is shown.
			// The Holder is built afterwards and stored as the view's tag.
			convertView = generateView(position, parent);
			mItemManger.initialize(convertView, position);
			holder = initRecentHolder(convertView);
		}else{
			// A recycled row is moved to its new position so the manager's open or closed state
			// follows the data rather than the reused view. Its Holder comes back from the tag set
			// by initRecentHolder.
			mItemManger.updateConvertView(convertView, position);
			holder = (Holder) convertView.getTag();
		}
		fillValues(position,holder);
        return convertView;
    }
	
    /**
     * Must return a view that contains every id initRecentHolder looks up, since the Holder is
     * built from it.
     */
    public abstract View generateView(int position, ViewGroup parent);
    /**
     * Called on every getView with the row's Holder; all data binding belongs here.
     */
    public abstract void fillValues(int position,Holder holder);
    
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
    public Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(Mode mode) {
        mItemManger.setMode(mode);
    }
    
    @Override
    public abstract int getSwipeLayoutResourceId(int position);
    
	/**
	 * Looks up each child once and keeps them in the tag, so rebinding a recycled row needs no
	 * further findViewById calls.
	 */
	private Holder initRecentHolder(View convertView) {
		Holder viewHolder = new Holder();
		viewHolder.bg = (LinearLayout) convertView.findViewById(R.id.mission_log_list_item_swipe_backgroud);
		viewHolder.delBtn = (TextView) convertView.findViewById(R.id.mission_log_list_item_swipe_del_btn);
		viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.mission_log_list_item_swipelay);
		viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.mission_log_card_contect_layout);
		viewHolder.faceLayout = (RelativeLayout)convertView.findViewById(R.id.mission_log_card_face_layout);
		viewHolder.head = (CircleTextImageView) convertView.findViewById(R.id.mission_log_card_face);
		viewHolder.name = (TextView) convertView.findViewById(R.id.mission_log_card_name);
		viewHolder.title = (TextView) convertView.findViewById(R.id.mission_log_card_title);
		viewHolder.time = (TextView) convertView.findViewById(R.id.mission_log_card_date);
		viewHolder.content = (TextView) convertView.findViewById(R.id.mission_log_card_content);
		viewHolder.picture_gridview = (NoScrollGrid)convertView.findViewById(R.id.mission_log_picture_gridview);
		viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.mission_log_card_bottom_progressbar);
		convertView.setTag(viewHolder);
		return viewHolder;
	}
	
	class Holder{
		LinearLayout bg;
		TextView delBtn;
		SwipeLayout swipeLayout;
		RelativeLayout faceLayout, itemLayout;
		CircleTextImageView head;
		TextView name;
		TextView title;
		TextView time;
		TextView content;
		NoScrollGrid picture_gridview;
		ProgressBar progress;
	}

}
