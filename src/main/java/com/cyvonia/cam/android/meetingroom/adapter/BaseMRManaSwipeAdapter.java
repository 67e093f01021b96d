/*
 * Abstract adapter for list rows that can be swiped open. The final getView fixes the order for
 * every row: a new view is created by the subclass and registered with the swipe manager, or a
 * recycled view is rebound to its new position, and only then is fillValues called with the row's
 * cached Holder. Every swipe method required by the two interfaces forwards to mItemManger, which
 * holds the open or closed state across rows. Subclasses supply the row view, the binding and the
 * swipe layout id.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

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

public abstract class BaseMRManaSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Built with this adapter so it can reach the swipe layout ids; it is the only store of which
     * rows are open.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A recycled view must have come from this adapter, since its Holder is read back from the
        // tag set in initRecentHolder.
        if (convertView == null) {
            convertView = generateView(position, parent);
            mItemManger.initialize(convertView, position);
            holder = initRecentHolder(convertView);
        } else {
            // Rebinding keeps a reused view from showing the open or closed state of the row it
            // held before.
            mItemManger.updateConvertView(convertView, position);
            holder = (Holder) convertView.getTag();
        }
        fillValues(position, holder);
        return convertView;
    }

    /**
     * The returned row should contain the ids looked up in initRecentHolder; any that are missing
     * leave the matching Holder field null.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Runs for both new and recycled rows, so it must set every field it uses rather than rely on
     * earlier values.
     */
    public abstract void fillValues(int position, Holder holder);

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
     * Caches a row's child views so fillValues does no lookups on recycled rows.
     */
    public class Holder {
        
        public SwipeLayout swipeLayout;
        public RelativeLayout itemLayout;
        public View deleteButton;
        public TextView tv_name;
        public TextView tv_group;
        public TextView tv_time;
        public TextView tv_loc;

    }

    /**
     * Looks up the child views once per new row and stores the Holder as the row's tag for later
     * reuse.
     */
    private Holder initRecentHolder(View row) {
        Holder holder = new Holder();
        holder.swipeLayout = (SwipeLayout) row
                .findViewById(R.id.swipeLayout);
        holder.itemLayout = (RelativeLayout) row
                .findViewById(R.id.itemLayout);
        holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
        holder.tv_group = (TextView) row.findViewById(R.id.tv_group);
        holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
        holder.tv_loc = (TextView) row.findViewById(R.id.tv_loc);
        holder.deleteButton = row.findViewById(R.id.recent_del_btn);
        
        row.setTag(holder);
        return holder;
    }

}
