/*
 * Backs a list of NewShift rows from which the user picks shifts, in one of two modes set by
 * selectType. getView inflates a row or reuses one, then hands it to setView. setView writes the
 * title, the optional date header and the selection state, then binds an ItemOnclick to three
 * views of the row. With selectType 0, a tap on an unselected shift returns it to the hosting
 * activity as the "shift" result and closes the activity. With any other value, a tap toggles the
 * shift's isSelected flag and passes the same NewShift instance to the activity's addData or
 * removeData.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.schedulemanager.activity.SelectShiftListActivty;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SelectShiftListAdapter extends BaseAdapter {

    /**
     * The constructor and updateList store the caller's list without copying it, so the adapter
     * and its caller share one list. It must not be null, because getCount calls size on it.
     */
    private ArrayList<NewShift> dataList = new ArrayList<NewShift>();
    private Context mContext;
    private CAMApp app;
    private LayoutProportion lp;
    /**
     * 0 means a single pick that closes the screen. Any other value means multi-select with
     * checkboxes.
     */
    private int selectType;
    /**
     * Set only when the context is a SelectShiftListActivty. Single-pick clicks use it without a
     * check, so mode 0 needs that activity as the context.
     */
    private SelectShiftListActivty mActivity;

    public SelectShiftListAdapter(Context mContext,
            ArrayList<NewShift> dataList, int selectType) {

        this.mContext = mContext;
        if (mContext instanceof SelectShiftListActivty) {
            mActivity = (SelectShiftListActivty) mContext;
        }
        this.dataList = dataList;
        this.selectType = selectType;
        app = CAMApp.getInstance();
        // The layout proportions are read once here. Holder uses them to size each newly inflated
        // row.
        lp = app.getProportion();
    }

    public void updateList(ArrayList<NewShift> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever updateList swaps in a reordered
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.shift_record_listitem, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Runs for both fresh and recycled rows, so setView must set every view state it touches.
        setView(position, holder);
        return convertView;
    }

    private void setView(int position, Holder holder) {
        NewShift data = dataList.get(position);
        // Rows for another staff member are prefixed with that person's name, cut to five
        // characters. For example, "ABCDEFG" with shift "Early" gives "ABCDE... - Early", while
        // "Ann" gives "Ann - Early".
        if (!CAMApp.getInstance().getSelfId().equals(data.staffId)) {
            String staffName = GetUserUtil.getStaffName(
                    CAMApp.getInstance().getTenant(), data.staffId);
            if (staffName.length() > 5) {
                staffName = staffName.substring(0, 5);
                staffName = staffName + "... - " + data.name;
            } else {
                staffName = staffName + " - " + data.name;
            }
            holder.titleTv.setText(staffName);
        } else {
            holder.titleTv.setText(data.name);
        }
        // showDate is decided by whoever builds the list. data.date is epoch milliseconds
        // formatted with LEAVE_DATE_SIMPLE.
        if (data.showDate) {
            holder.dateLay.setVisibility(View.VISIBLE);
            String dayStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(
                    data.date));
            holder.dateTv.setText(dayStr);
        } else {
            holder.dateLay.setVisibility(View.GONE);
        }

        // Resets the title to the dark default before the mode checks. In multi-select mode this
        // is the only line that sets the color, so a recycled row cannot keep the gray of an
        // earlier selected row.
        holder.titleTv.setTextColor(Color.parseColor("#333333"));
        // In single-pick mode there is no checkbox. Already selected shifts are grayed out and
        // labelled "已选择" (selected), and ItemOnclick ignores taps on them.
        if (selectType == 0) {
            holder.selectImg.setVisibility(View.GONE);
            if (data.isSelected) {
                holder.titleTv.setTextColor(Color.parseColor("#999999"));
                holder.subTv.setVisibility(View.VISIBLE);
                holder.subTv.setText("已选择");
            } else {
                holder.titleTv.setTextColor(Color.parseColor("#333333"));
                holder.subTv.setVisibility(View.GONE);
            }
        } else {
            // In multi-select mode the checkbox drawable mirrors isSelected, and the sub label is
            // always hidden.
            holder.selectImg.setVisibility(View.VISIBLE);
            holder.subTv.setVisibility(View.GONE);
            if (data.isSelected) {
                holder.selectImg.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.list_checkbox_a));
            } else {
                holder.selectImg.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.list_checkbox_n));
            }
        }
        // New listeners are built on every bind, so a recycled row always points at the holder and
        // NewShift it currently shows.
        holder.selectImg.setOnClickListener(new ItemOnclick(holder, data));
        holder.item.setOnClickListener(new ItemOnclick(holder, data));
        holder.body.setOnClickListener(new ItemOnclick(holder, data));
    }

    /**
     * Looks up the row's views once per inflated row and scales them from lp. For example, layoutW
     * 1000 caps the title at 680 px and the sub label at 300 px. itemH 150 gives a 45x45 checkbox
     * and a 75-high date header.
     */
    class Holder {
        LinearLayout item;
        RelativeLayout dateLay;
        RelativeLayout body;
        ImageView selectImg;
        TextView titleTv;
        TextView subTv;
        TextView dateTv;
        HashMap<String, RelativeLayout> map = new HashMap<String, RelativeLayout>();

        public Holder(View v) {

            item = (LinearLayout) v.findViewById(R.id.shift_record_item);
            dateLay = (RelativeLayout) v.findViewById(R.id.shift_record_date_lay);
            body = (RelativeLayout) v.findViewById(R.id.shift_record_body);
            selectImg = (ImageView) v.findViewById(R.id.shift_record_img_select);
            titleTv = (TextView) v.findViewById(R.id.shift_record_title_tv);
            subTv = (TextView) v.findViewById(R.id.shift_record_sub_tv);
            dateTv = (TextView) v.findViewById(R.id.shift_record_date_tv);

            subTv.setMaxWidth((int) (lp.layoutW * 0.3));
            titleTv.setMaxWidth((int) (lp.layoutW * 0.68));

            body.setMinimumHeight(lp.itemH);
            selectImg.getLayoutParams().height = (int) (lp.itemH * 0.3);
            selectImg.getLayoutParams().width = (int) (lp.itemH * 0.3);
            dateLay.getLayoutParams().height = (int) (lp.itemH * 0.5);
        }
    }

    class ItemOnclick implements View.OnClickListener {
        Holder holder;
        NewShift bean;

        public ItemOnclick(Holder holder, NewShift bean) {
            super();
            this.holder = holder;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // In single-pick mode, an unselected shift is put into the result intent under "shift"
            // and the activity finishes. A selected one does nothing.
            if (selectType == 0) {
                if (!bean.isSelected) {
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("shift", bean);
                    mActivity.setResult(mActivity.RESULT_OK, dataIntent);
                    mActivity.finish();
                }
            } else {
                // Casts the context without a check, so multi-select mode needs a
                // SelectShiftListActivty context. The row is marked only when addData returns
                // true; on false, nothing changes.
                if (!bean.isSelected) {
                    boolean isEnable = ((SelectShiftListActivty) mContext)
                            .addData(bean);
                    if (isEnable) {
                        holder.selectImg.setBackgroundDrawable(mContext
                                .getResources().getDrawable(
                                        R.drawable.list_checkbox_a));
                        bean.isSelected = true;
                        SelectShiftListAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    // Deselecting clears the flag and redraws the list before the activity is told
                    // through removeData.
                    holder.selectImg.setBackgroundDrawable(mContext
                            .getResources().getDrawable(
                                    R.drawable.list_checkbox_n));
                    bean.isSelected = false;
                    SelectShiftListAdapter.this.notifyDataSetChanged();
                    ((SelectShiftListActivty) mContext).removeData(bean);
                }
            }
        }

    }

}
