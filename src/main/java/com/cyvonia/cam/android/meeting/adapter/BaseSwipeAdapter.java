/*
 * Base for swipe-row list adapters that keeps the row lifecycle fixed. Subclasses build a row
 * through generateView and fill it through fillValues. Between those steps, SwipeItemMangerImpl
 * registers or refreshes the row's swipe state and a Holder is built from fixed view ids. The
 * open, close, query and mode calls all forward to the same manager, so the swipe state lives
 * there rather than in the rows.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl.Mode;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

/**
 * Base Adapter for list items shown in a SwipeLayout.
 */
abstract public class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Built with this adapter, and it holds every open/closed position and the swipe mode.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    /**
     * Final so a subclass cannot skip the manager: new rows are initialized and recycled rows are
     * updated before fillValues runs.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (null == convertView) {
            convertView=generateView(position, parent);
            mItemManger.initialize(convertView, position);
            // Runs after initialize and stores the holder in the row's tag, which the recycled
            // branch reads back; a row not created here would fail that cast.
            holder = initRecentHolder(convertView);
        }
        else {
            /* 重新读取回收View的LayoutParams */
            mItemManger.updateConvertView(convertView, position);
            holder=(Holder) convertView.getTag();
        }
        fillValues(position, holder);
        return convertView;
    }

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

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position){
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

    public abstract int getSwipeLayoutResourceId(int position);
    public abstract View generateView(int position, ViewGroup parent);
    public abstract void fillValues(int position, Holder convertView);
    
    /**
     * Every lookup uses a fixed id, so a subclass layout without one of these ids leaves that
     * holder field null.
     */
    private Holder initRecentHolder(View convertView)
    {
    	Holder swipeHolder = new Holder();
    	swipeHolder.bg = (LinearLayout) convertView.findViewById(R.id.meet_list_item_swipe_backgroud);
    	swipeHolder.theme = (TextView) convertView.findViewById(R.id.meet_list_item_swipe_theme);
    	swipeHolder.dot = (ImageView) convertView.findViewById(R.id.meet_list_item_swipe_dot);
		swipeHolder.titleright = (TextView) convertView.findViewById(R.id.meet_list_item_swipe_covener);
		swipeHolder.subleft = (TextView) convertView.findViewById(R.id.meet_list_item_swipe_subleft);
		swipeHolder.subRight = (TextView) convertView.findViewById(R.id.meet_list_item_swipe_state);
		swipeHolder.delBtn = (TextView) convertView.findViewById(R.id.meet_list_item_swipe_del_btn);
		
		swipeHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.meet_list_item_swipelay);
		
		convertView.setTag(swipeHolder);
		
		return swipeHolder;
    }
    
    /**
     * Package-private fields let subclasses in this package fill them directly in fillValues.
     */
    class Holder
    {
		LinearLayout bg;  		// 背景
		TextView theme; 		// 标题
		ImageView dot;
		TextView titleright;	// 发起人
		TextView subleft;
		TextView subRight;
		TextView delBtn;		// 删除
		SwipeLayout swipeLayout;
    }
}
