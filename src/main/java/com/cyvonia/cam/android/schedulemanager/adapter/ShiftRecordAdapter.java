/*
 * Fills swipeable rows of NewShift records, where type picks the wording of each row's summary
 * line. 0 builds a substitution line ("由 … 替班"), 1 a swap line ("换 …"), and 2 a day-off move line
 * ("调休 至 …"). It overrides generateView and fillValues from ShiftSwipeAdapter. fillValues sets a
 * date header, the shift title and a summary built from data.replaceShit. When enable is true,
 * rows can be swiped, show an enter arrow and may offer a delete button. When it is false, rows
 * are read-only and show data.state. DelItemClick removes a record from listData, and
 * DelShiftClick clears a record's replacement fields; both then redraw.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.model.NewShift;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;

import java.util.ArrayList;
import java.util.Date;

public class ShiftRecordAdapter extends ShiftSwipeAdapter {

    private ArrayList<NewShift> listData = new ArrayList<NewShift>();
    private Context mContext;
    /**
     * Stays 0 until setType is called. Values other than 0, 1 or 2 leave the summary as built
     * before the switch.
     */
    private int type;
    private AddChangeShiftActivity mActivity;
    /**
     * Fixed at construction. It controls swiping, the enter arrow, the delete button and whether
     * state text is shown.
     */
    private boolean enable = true;

    public ShiftRecordAdapter(Context mContext,
            ArrayList<NewShift> listData, boolean enable) {

        this.mContext = mContext;
        if (mContext instanceof AddChangeShiftActivity) {
            mActivity = (AddChangeShiftActivity) mContext;
        }
        this.listData = listData;
        this.enable = enable;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the caller's list without copying it. DelItemClick later removes records from that
     * same list.
     */
    public void updateFormList(ArrayList<NewShift> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter instead of throwing.
        if (listData != null) {
            return listData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (listData != null) {
            return listData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id inside swipe_shift_list_item.
        return R.id.shift_list_item_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(
                R.layout.swipe_shift_list_item, null);
    }

    @Override
    public void fillValues(int position, Holder holder) {
        NewShift data = listData.get(position);
        // The date header shows only when a row's date differs from the preceding row's date.
        // This assumes rows are sorted by date.
        if (position == 0) {
            holder.dateLay.setVisibility(View.VISIBLE);
            String dayStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(
                    data.date));
            holder.dateTv.setText(dayStr);
        } else {
            // Headers are compared as formatted strings, so records whose dates format to the same
            // text share one header above the first of them.
            String dayStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(
                    data.date));
            String prevStr = DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(
                    listData.get(position - 1).date));
            if (!dayStr.equals(prevStr)) {
                holder.dateLay.setVisibility(View.VISIBLE);
                holder.dateTv.setText(dayStr);
            } else {
                holder.dateLay.setVisibility(View.GONE);
            }
        }
        String staffStr = "";
        String titleStr = "";
        // Records of other staff are prefixed with their name, cut to five characters, plus " 的".
        // For example, "ABCDEFG" with shift "Night" gives "ABCDE... 的Night".
        if (!CAMApp.getInstance().getSelfId().equals(data.staffId)) {
            String staffName = GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(), data.staffId);
            if (staffName.length() > 5) {
                staffName = staffName.substring(0, 5);
                staffName = staffName + "...";
            }
            staffStr = staffName;
            staffStr = staffStr + " 的";
        }

        // titleStr becomes the replacement's owner: "我" (me) for the user, else the cut name. It
        // stays empty when there is no replacement.
        if (data.replaceShit != null) {

            if (!CAMApp.getInstance().getSelfId()
                    .equals(data.replaceShit.staffId)) {
                String staffName = GetUserUtil.getStaffName(CAMApp.getInstance()
                        .getTenant(), data.replaceShit.staffId);
                if (staffName.length() > 5) {
                    staffName = staffName.substring(0, 5);
                    staffName = staffName + "...";
                }
                titleStr = staffName;
            } else {
                titleStr = "我";
            }
        }

        holder.titleTv.setText(staffStr + data.name);
        // State text appears only on read-only rows with a non-empty state. Otherwise stateTv is
        // not written on this bind.
        if (!enable) {
            if (!StringUtil.isEmpty(data.state)) {
                holder.stateTv.setText(data.state);
            }
        }
        switch (type) {
        case 0:
            // For example, owner "Bob", a positive date and the name "Early" give "由 Bob 的 <date>
            // Early 替班". A date of 0 drops the date part. The delete button shows only on enabled
            // rows whose replacement has a name.
            titleStr = "由 " + titleStr;
            if (data.replaceShit != null) {
                if (data.replaceShit.date > 0) {
                    titleStr = titleStr + " 的 "
                            + ScheduleUtil.getDateString(data.replaceShit.date) + " ";
                }
                if (StringUtil.isEmpty(data.replaceShit.name)) {
                    titleStr = titleStr + " 替班";
                } else {
                    titleStr = titleStr + data.replaceShit.name + " 替班";
                }
                if (enable) {
                    if (StringUtil.isEmpty(data.replaceShit.name)) {
                        holder.delShift.setVisibility(View.GONE);
                    } else {
                        holder.delShift.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.delShift.setVisibility(View.GONE);
                }

            } else {
                titleStr = "未替班次";
                holder.delShift.setVisibility(View.GONE);
            }

            break;

        case 1:
            if (data.replaceShit != null) {
                // Unlike case 0, the date is formatted even when it is 0.
                titleStr = "换 " + titleStr + " 的 "
                        + ScheduleUtil.getDateString(data.replaceShit.date) + " "
                        + data.replaceShit.name;
            } else {
                titleStr = "未换班次";

            }

            holder.delShift.setVisibility(View.GONE);
            break;
        case 2:
            if (data.replaceShit != null) {
                // The owner name is not part of a day-off line; only the target date and shift
                // name are.
                titleStr = "调休 至 "
                        + ScheduleUtil.getDateString(data.replaceShit.date) + " "
                        + data.replaceShit.name;
            } else {
                titleStr = "未调休班次";
            }

            holder.delShift.setVisibility(View.GONE);

            holder.delShift.setVisibility(View.GONE);
            break;
        }
        holder.subTv.setText(titleStr);
        // Swiping and the enter arrow follow enable on every bind, since rows are recycled.
        if (enable) {
            holder.swipeLayout.setSwipeEnabled(true);
            holder.enterImg.setVisibility(View.VISIBLE);
        } else {
            holder.enterImg.setVisibility(View.GONE);
            holder.swipeLayout.setSwipeEnabled(false);
        }
        // Listeners are rebuilt per bind so they act on this row's record.
        holder.delShift.setOnClickListener(new DelShiftClick(data));
        holder.delItem.setOnClickListener(new DelItemClick(data, position));

    }

    class DelItemClick implements View.OnClickListener {
        NewShift custfData;
        int position;

        public DelItemClick(NewShift custfData, int position) {
            super();
            this.custfData = custfData;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Runs before the list changes. The record is then removed by object identity from the
            // shared list.
            closeAllExcept(null);
            listData.remove(custfData);

            notifyDataSetChanged();
        }

    }

    class DelShiftClick implements View.OnClickListener {
        NewShift custfData;

        public DelShiftClick(NewShift custfData) {
            super();
            this.custfData = custfData;
        }

        @Override
        public void onClick(View v) {
            // Blanks the replacement instead of nulling replaceShit. A type 0 row then reads "由
            // <owner> 的  替班" with no date, and its delete button is hidden because the name is now
            // empty.
            custfData.replaceShit.name = "";
            custfData.replaceShit.date = 0;
            custfData.replaceShit.id = "";
            notifyDataSetChanged();
        }

    }

}
