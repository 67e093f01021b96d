/*
 * Serves as the abstract base for swipeable message and notification list adapters, fixing how
 * rows are created and rebound while leaving layout and data to subclasses. For a new row, getView
 * asks the subclass for the view through generateView, registers it with the SwipeItemMangerImpl,
 * and builds a Holder that it stores in the row's tag. A recycled row is passed to
 * updateConvertView with its new position and reuses its tagged Holder. fillValues then binds data
 * for the current position. The open, close and mode methods forward to the shared item manager,
 * so swipe state lives there rather than in the adapter.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.swipelay.SwipeLayout;
import com.cyvonia.cam.android.communication.swipelay.implments.SwipeItemMangerImpl;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeAdapterInterface;
import com.cyvonia.cam.android.communication.swipelay.interfaces.SwipeItemMangerInterface;
import com.cyvonia.cam.android.phone.R;

import java.util.List;

/**
 * 消息列表的适配器
 */
public abstract class BaseAnnounceSwipeAdapter extends BaseAdapter implements
        SwipeItemMangerInterface, SwipeAdapterInterface {
    /**
     * Created during field initialization with this adapter, before any subclass constructor body
     * runs, so it exists by the first getView call.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        if (convertView == null) {
            view = generateView(position, parent);
            mItemManger.initialize(view, position);
            holder = initRecentHolder(view);
        } else {
            view = convertView;
            mItemManger.updateConvertView(view, position);
            holder = (Holder) view.getTag();
        }
        fillValues(position, holder);
        return view;
    }

    /**
     * Must inflate a layout containing every id looked up in initRecentHolder; a missing id leaves
     * that Holder field null.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Called on every getView after the manager has been updated; subclasses bind data and
     * listeners here through the cached views.
     */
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
     * Plain view cache filled once per inflated row; its fields are public so subclasses can bind
     * them in fillValues.
     */
    public class Holder {
        public RelativeLayout itemLayout;

        public SwipeLayout swipeLayout;

        public RelativeLayout delLay;

        public RelativeLayout rigthLay;
        public RelativeLayout editLay;

        public ProgressBar pb;

        public ImageView msgOrNotifyIv;

        public TextView titleTv;
        public TextView subTV;

        public TextView rightTv;

        public TextView feedbackTv;

    }

    private Holder initRecentHolder(View view) {
        Holder holder = new Holder();
        holder.itemLayout = (RelativeLayout) view
                .findViewById(R.id.msg_notify_item);
        holder.swipeLayout = (SwipeLayout) view
                .findViewById(R.id.msg_notify_item_swipe);
        holder.delLay = (RelativeLayout) view.findViewById(R.id.del_lay);
        holder.rigthLay = (RelativeLayout) view.findViewById(R.id.rigth_lay);
        holder.editLay = (RelativeLayout) view
                .findViewById(R.id.edit_lay);

        holder.pb = (ProgressBar) view.findViewById(R.id.notify_item_pb);

        holder.msgOrNotifyIv = (ImageView) view
                .findViewById(R.id.msg_notify_item_img);

        holder.titleTv = (TextView) view.findViewById(R.id.msg_notify_item_title);
        holder.subTV = (TextView) view.findViewById(R.id.msg_notify_item_substate);
        holder.rightTv = (TextView) view.findViewById(R.id.msg_notify_item_datetime);
        holder.feedbackTv = (TextView) view
                .findViewById(R.id.msg_notify_item_feedback);

        // getView casts this tag back to Holder for recycled rows, so subclasses should not
        // overwrite the root view's tag.
        view.setTag(holder);

        return holder;
    }
}
