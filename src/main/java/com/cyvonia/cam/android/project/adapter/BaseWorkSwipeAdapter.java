package com.cyvonia.cam.android.project.adapter;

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
 * 项目工作记录列表（可左滑删除、可勾选）的基类：行经过滑动管理，子类只建视图和填值。
 */
public abstract class BaseWorkSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {

    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, Holder holder);

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.work_item_swipe;
    }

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
        public SwipeLayout swipeLayout;
        public RelativeLayout delLay;
        public RelativeLayout selectLay;
        public ImageView selectImg;
        public TextView nameTv;
        public TextView stateTv;
        public TextView recordTv;
        public TextView remark;
        public TextView onsiteTv;
    }

    private Holder initRecentHolder(View convertView) {
        Holder holder = new Holder();
        holder.swipeLayout = (SwipeLayout) convertView
                .findViewById(R.id.work_item_swipe);
        holder.delLay = (RelativeLayout) convertView
                .findViewById(R.id.work_del_lay);
        holder.selectLay = (RelativeLayout) convertView
                .findViewById(R.id.work_select_lay);
        holder.selectImg = (ImageView) convertView
                .findViewById(R.id.work_select_img);
        holder.nameTv = (TextView) convertView
                .findViewById(R.id.work_name_tv);
        holder.stateTv = (TextView) convertView
                .findViewById(R.id.work_state_tv);
        holder.recordTv = (TextView) convertView
                .findViewById(R.id.work_record_tv);
        holder.remark = (TextView) convertView
                .findViewById(R.id.work_remark_tv);
        holder.onsiteTv = (TextView) convertView
                .findViewById(R.id.work_onsite_tv);
        convertView.setTag(holder);
        return holder;
    }
}
