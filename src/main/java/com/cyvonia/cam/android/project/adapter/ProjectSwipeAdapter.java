package com.cyvonia.cam.android.project.adapter;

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

/**
 * 项目列表（可左滑删除最近使用记录）的基类：行经过滑动管理，子类只建视图和填值。
 */
public abstract class ProjectSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {

    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, Holder holder);

    @Override
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new view is registered with the swipe manager and gets a new Holder. A recycled view
        // is rebound to its new position so its open or closed state follows the position, not the
        // old one.
        View v = convertView;
        Holder holder;
        if (v == null) {
            v = generateView(position, parent);
            mItemManger.initialize(v, position);
            holder = initRecentHolder(v);
        } else {
            mItemManger.updateConvertView(v, position);
            holder = (Holder) v.getTag();
        }
        // Runs for both new and recycled views, so fillValues must set every field, or stale
        // values from another position remain.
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

    public class Holder {
        public RelativeLayout itemLayout;
        public SwipeLayout swipeLayout;
        public RelativeLayout delLay;
        public RelativeLayout topLay;
        public TextView name;
        public TextView manageTv;
    }

    private Holder initRecentHolder(View convertView) {
        Holder holder = new Holder();
        holder.itemLayout = (RelativeLayout) convertView
                .findViewById(R.id.project_item);
        holder.swipeLayout = (SwipeLayout) convertView
                .findViewById(R.id.project_item_swipe);
        holder.delLay = (RelativeLayout) convertView
                .findViewById(R.id.project_del_lay);
        holder.topLay = (RelativeLayout) convertView
                .findViewById(R.id.project_top_lay);
        holder.name = (TextView) convertView
                .findViewById(R.id.project_name_tv);
        holder.manageTv = (TextView) convertView
                .findViewById(R.id.project_manager_tv);
        convertView.setTag(holder);
        return holder;
    }
}
