/*
 * Base for list adapters whose rows can be swiped open; open and closed state lives in a
 * SwipeItemMangerImpl that every swipe-interface method here forwards to. Subclasses supply the
 * row view through generateView, the swipe layout id through getSwipeLayoutResourceId, and the
 * content through fillValues. getView is final, so every row passes through the manager. New rows
 * are registered with the manager and get a Holder built from fixed view ids; recycled rows are
 * re-pointed at their new position before being refilled.
 */
package com.cyvonia.cam.android.customform.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.phone.R;

import java.util.HashMap;
import java.util.List;

/**
 * BaseAdapter whose items are managed by {@link SwipeItemMangerImpl}.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Constructed with this adapter; it holds the swipe state that the forwarding methods below
     * expose.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder holder;
        if (convertView == null) {
            v = generateView(position, parent);
            // The manager learns the row's position before fillValues runs, so swipe state follows
            // the item and not the view.
            mItemManger.initialize(v, position);
            holder = initRecentHolder(v);
        } else {
            v = convertView;
            // A recycled view now shows a different position, so the manager is updated before the
            // holder is refilled.
            mItemManger.updateConvertView(v, position);
            holder = (Holder) v.getTag();
        }

        fillValues(position, holder);
        return v;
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

    @Override
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract void fillValues(int position, Holder holder);

    public abstract View generateView(int position, ViewGroup parent);

    /**
     * The generated layout must contain the subform_swipe, subform_item_front and
     * subform_item_back ids, or the matching Holder field stays null. Storing the holder as the
     * tag is what lets the recycled branch of getView find it again.
     */
    private Holder initRecentHolder(View container) {
        Holder holder = new Holder();
        holder.swipeLayout = (SwipeLayout) container
                .findViewById(R.id.subform_swipe);
        holder.itemLayout = (LinearLayout) container
                .findViewById(R.id.subform_item_front);
        holder.deleteButton = (RelativeLayout) container
                .findViewById(R.id.subform_item_back);
        container.setTag(holder);
        return holder;
    }

    /**
     * 元素的容器
     */
    public class Holder {
        /**
         * Not filled here; the field is left for subclasses.
         */
        public HashMap<String, RelativeLayout> map;
        public SwipeLayout swipeLayout;
        public LinearLayout itemLayout;
        public RelativeLayout deleteButton;

    }
}
