/*
 * Lists the staff ids of one shift on one day, in one of two row layouts chosen by isMyScheduling.
 * In the personal-schedule layout, each row shows the staff name and, for today or later, an
 * action button. When hasSelfId is true, only the user's own row gets "替班" (substitute); otherwise
 * every row gets "换班" (swap). Tapping the button builds a ChangeShiftCommit from mIntactShift and
 * opens AddChangeShiftActivity. In the scheduling-tab layout, a long press offers a single "删除"
 * (delete) item that runs ChangeShiftOfStaffTask for that one staff member, using the adapter's
 * shift, schedule and date.
 */
package com.cyvonia.cam.android.schedulemanager.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.schedulemanager.activity.AddChangeShiftActivity;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShiftCommit;
import com.cyvonia.cam.android.schedulemanager.model.IntactShift;
import com.cyvonia.cam.android.schedulemanager.task.ChangeShiftOfStaffTask;
import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.util.ArrayList;

public class ShiftDetailAdapter extends BaseAdapter {
    private Context mContext;
    private Handler mHandler;
    /**
     * The shift's day in epoch milliseconds. It decides whether buttons appear and is copied into
     * every commit and delete request.
     */
    private long shiftDate = 0;
    private boolean hasSelfId = false;// 选中的班次是否已被自己选中
    private boolean isMyScheduling = true;// 是从我的排班还是排班界面跳过来的
    private IntactShift mIntactShift = null;// 获得对应的IntactShift
    /**
     * The id of the shift being shown. It is sent as the original or changed shift in commits and
     * as the shift in delete requests.
     */
    private String shiftId = null;// 哪个班次
    /**
     * Used only by the long-press delete request. The button path reads the schedule id from
     * mIntactShift instead.
     */
    private String mScheduId = null;

    /**
     * staffList's initializer, though declared below this constructor, runs before the constructor
     * body, so the list passed in here is the one kept.
     */
    public ShiftDetailAdapter(Context context, Handler mHanler,
            IntactShift intactShift, String scheduId, String shiftid,
            ArrayList<String> staffList, long date, boolean hasSelfId,
            boolean ismyScheduling) {
        this.mContext = context;
        this.mHandler = mHanler;
        this.staffList = staffList;
        this.shiftDate = date;
        this.hasSelfId = hasSelfId;
        this.mIntactShift = intactShift;
        this.shiftId = shiftid;
        this.mScheduId = scheduId;
        this.isMyScheduling = ismyScheduling;
    }

    // 员工列表
    private ArrayList<String> staffList = new ArrayList<String>();

    @Override
    public int getCount() {
        return staffList.size();
    }

    /**
     * 更新员工选中的逻辑
     */
    public void setNewListData(ArrayList<String> staffListNew) {
    	// Stores the caller's list as is, without copying, and redraws every row from it.
    	staffList = staffListNew;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int idPosition, View convertView, ViewGroup parent) {
        LayoutInflater.from(mContext);

        // Both layouts share one adapter with no view types, so isMyScheduling must not change
        // while rows exist. Otherwise a recycled row's tag would be cast to the wrong holder
        // class.
        if (isMyScheduling) {
            ShiftDetailViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_myschedulingshiftdetail, null);
                holder = new ShiftDetailViewHolder();
                holder.shiftstaff_tv = (TextView) convertView
                        .findViewById(R.id.item_myschedulingshiftdetail_staffname);
                holder.shift_btn = (Button) convertView
                        .findViewById(R.id.item_myschedulingshiftdetail_btn);
                convertView.setTag(holder);
            } else {
                holder = (ShiftDetailViewHolder) convertView.getTag();
            }
            // 0 means substitute and stays 0 unless the swap branch below runs. The value is
            // handed to ChangeShiftBtnClickListener.
            int changeShiftType = 0;
            // 去拿staffObj
            Staff staffObj = (Staff) CAMApp.getInstance()
                    .getStaffMap(
                            CAMApp.getInstance().getTenant(),
                            false).get(
                            staffList.get(idPosition));
            // When the tenant's staff map has no entry for this id, or the entry has no name, the
            // name view is left as it was.
            if (staffObj != null && staffObj.getName() != null) {
                holder.shiftstaff_tv.setText(staffObj.getName());
            }
            LocalDate currentDate = new LocalDate(shiftDate);
            LocalDate todayDate = new LocalDate();
            // 这里判断是否显示按钮
            if (currentDate.getLocalTimeMillis() >= todayDate.getLocalTimeMillis()) {
                // If the user already works this shift, only the user's own row offers a
                // substitute. Otherwise the user can swap with any listed staff member.
                if (hasSelfId) {
                    if (staffObj != null && staffObj.getId().equals(
                            CAMApp.getInstance().getSelfId())) {
                        holder.shift_btn.setVisibility(View.VISIBLE);
                        holder.shift_btn.setText("替班");
                    } else {
                        holder.shift_btn.setVisibility(View.GONE);
                    }
                } else {
                    holder.shift_btn.setVisibility(View.VISIBLE);
                    changeShiftType = 1;
                    holder.shift_btn.setText("换班");
                }
            } else {
                holder.shift_btn.setVisibility(View.GONE);
            }
            // The listener is attached only to a visible button and is cleared otherwise, so a
            // recycled row never keeps an earlier row's type or position.
            if (holder.shift_btn.getVisibility() == View.VISIBLE) {
                holder.shift_btn
                        .setOnClickListener(new ChangeShiftBtnClickListener(
                                changeShiftType, idPosition));
            } else {
                holder.shift_btn.setOnClickListener(null);
            }
        } else {
            // The scheduling-tab layout has no button. Its only action is the long-press menu on
            // the main row.
            SchedulingTabShiftViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_schedulingtabshiftdetail, null);
                holder = new SchedulingTabShiftViewHolder();
                holder.shiftdetal_rl = (RelativeLayout) convertView
                        .findViewById(R.id.item_schedulingtabshiftdetail_main);
                holder.shiftstaff_tv = (TextView) convertView
                        .findViewById(R.id.item_schedulingtabshiftdetail_staffname);
                holder.delbtn_rl = (RelativeLayout) convertView
                        .findViewById(R.id.item_schedulingtabshiftdetail_delbtn);
                convertView.setTag(holder);
            } else {
                holder = (SchedulingTabShiftViewHolder) convertView.getTag();
            }
            holder.shiftstaff_tv.setText(GetUserUtil.getStaffName(CAMApp
                    .getInstance().getTenant(), staffList.get(idPosition)));
            // 添加长按删除
            holder.shiftdetal_rl
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    mContext);
                            String[] items = { "删除" };
                            final ArrayList<String> staffs = new ArrayList<String>();
                            // Copies the staff id when the long press happens, in a one-element
                            // list as the task expects.
                            staffs.add(staffList.get(idPosition));
                            builder.setItems(items,
                                    new DialogInterface.OnClickListener() {
                                        // The dialog has one item, so "which" is ignored. The task
                                        // gets the shift, schedule, date, a 0 argument and the
                                        // single staff id, and reports through mHandler.
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // 用某个员工重新去给它换班次
                                            new ChangeShiftOfStaffTask(
                                                    mContext, mHandler, null)
                                                    .changeShifByStaff(
                                                            shiftId,
                                                            mScheduId,
                                                            shiftDate,
                                                            0,
                                                            staffs);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            // Returning false reports the long press as not consumed.
                            return false;
                        }
                    });
        }
        return convertView;
    }

    /**
     * Carries the button type and row position captured at bind time into the click.
     */
    private class ChangeShiftBtnClickListener implements View.OnClickListener {
        private int changeShiftType = 0;
        private int position = 0;

        public ChangeShiftBtnClickListener(int changeshifttype, int idPosition) {
            this.changeShiftType = changeshifttype;
            this.position = idPosition;
        }

        @Override
        public void onClick(View v) {
            // A substitute request fills the commit's original fields from this shift. It also
            // passes the shift's whole staff list, a "我的排班" back label and from 0.
            if (changeShiftType == 0) {
                // 替班
                ChangeShiftCommit shiftOBJ = new ChangeShiftCommit();
                shiftOBJ.setType(0);
                shiftOBJ.setOriginalDate(shiftDate);
                shiftOBJ.setScheduleId(mIntactShift.getScheduleId());
                shiftOBJ.setOriginalShiftName(mIntactShift.getName());
                shiftOBJ.setOriginalShiftTime(mIntactShift.getWorkTime());
                shiftOBJ.setOriginalShift(shiftId);
                Intent intent = new Intent(mContext,
                        AddChangeShiftActivity.class);
                intent.putExtra("back", "我的排班");
                intent.putExtra("from", 0);
                intent.putExtra("stafflist", mIntactShift.getStaffList());
                intent.putExtra("changeshiftcommit", shiftOBJ);
                mContext.startActivity(intent);
            } else {
                // 换班
                ChangeShiftCommit shiftOBJ = new ChangeShiftCommit();
                // A swap request fills the commit's change fields. The staff member comes from
                // mIntactShift's list at this row's position, so that list must be in the same
                // order as the adapter's staffList.
                shiftOBJ.setType(1);
                shiftOBJ.setChangeDate(shiftDate);
                shiftOBJ.setChangeStaff(mIntactShift.getStaffList()
                        .get(position));
                shiftOBJ.setScheduleId(mIntactShift.getScheduleId());
                shiftOBJ.setChangeShiftName(mIntactShift.getName());
                shiftOBJ.setChangeShiftTime(mIntactShift.getWorkTime());
                shiftOBJ.setChangeShift(shiftId);
                Intent intent = new Intent(mContext,
                        AddChangeShiftActivity.class);
                intent.putExtra("back", "我的排班");
                intent.putExtra("changeshiftcommit", shiftOBJ);
                intent.putExtra("from", 0);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Row views for the personal-schedule layout.
     */
    private class ShiftDetailViewHolder {
        private Button shift_btn;
        private TextView shiftstaff_tv;
    }

    /**
     * Row views for the scheduling-tab layout.
     */
    private class SchedulingTabShiftViewHolder {
        private RelativeLayout shiftdetal_rl;
        private TextView shiftstaff_tv;
        private RelativeLayout delbtn_rl;
    }
}
