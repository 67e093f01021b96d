/*
 * Renders one list row per meeting-room booking slot. Each row shows the slot's start and end
 * times and takes one of three forms: a book button for a free slot, owner controls for the
 * current user's own booking, or the booker's name and department path for anyone else's booking.
 * The adapter performs no booking work itself. Each button click sends a Message to the supplied
 * Handler, with the row's MRBookBean as obj and a what code that identifies the button. Rows are
 * recycled through a Holder stored in the view tag, and setList swaps the data and redraws.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.Date;

public class RoomBookAdapter extends BaseAdapter{
	private Context mContext = null;
    /**
     * Replaced by reference in the constructor and setList; getCount and getView read it directly,
     * so it must never be null.
     */
    private ArrayList<MRBookBean> list = new ArrayList<MRBookBean>();
    /**
     * Receives every button click as a Message; callers tell actions apart by msg.what.
     */
    private Handler handler;
    public RoomBookAdapter(Context context, ArrayList<MRBookBean> list,
			Handler handler) {
    	this.mContext = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A Holder is built once per inflated row and reused from the tag afterwards, so each
		// branch below must reset every widget it might have changed on a recycled row.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_mrroombook, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final MRBookBean bean = list.get(position);
		holder.tv_startTime.setText(DateFormatUtil.LEAVE_TIME_FORMATE.format(bean.getStartTime()));
		holder.tv_endTime.setText(DateFormatUtil.LEAVE_TIME_FORMATE.format(bean.getEndTime()));
		// An empty booking id marks a free slot: only the book button shows, and the text fields
		// are cleared so a recycled row shows no stale booking.
		if (TextUtils.isEmpty(bean.getBookid())) {
			holder.btn_book.setVisibility(View.VISIBLE);
			holder.btn_notify.setVisibility(View.INVISIBLE);
			holder.tv_staff.setText("");
			holder.tv_time.setText("");
			holder.tv_name.setText("");
			holder.btn_book.setText("预订");
			// The listener is replaced on every bind and captures this row's final bean, so a
			// click reports the slot currently shown rather than one the view held earlier.
			holder.btn_book.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 0x29E;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			});
		} else {
			
			// Own bookings are found by matching the staff id against CAMApp.selfId; a booked bean
			// therefore needs a non-null staff id, since equals is called on it.
			if (bean.getStaffId().equals(CAMApp.selfId)) {
				if (TextUtils.isEmpty(bean.getTopic())) {
					holder.tv_name.setText("无会议主题");
				} else {
					holder.tv_name.setText(bean.getTopic());
				}
				holder.tv_staff.setVisibility(View.VISIBLE);
				if (CAMApp.getInstance().getSelfStaff() != null) {
					holder.tv_staff.setText(CAMApp.getInstance().getSelfStaff().getName());
				}else{
					holder.tv_staff.setText("");
				}
				holder.tv_time.setText(Helper.getPeriodString(
						new Date(bean.getStartTime()),
						new Date(bean.getEndTime())));
				// Book state 1 with notify state 2 hides both buttons. Otherwise each state sets
				// its own button, e.g. book 0 with notify 1 shows a cancel-booking button and a
				// new-notification button.
				if (bean.getBookstate() == 1
						&& bean.getNotifystate() == 2) {
					holder.btn_notify.setVisibility(View.INVISIBLE);
					holder.btn_book.setVisibility(View.INVISIBLE);
				} else {
					switch (bean.getNotifystate()) {
					case 0:
						holder.btn_notify.setText("取消通知");
						holder.btn_notify.setVisibility(View.VISIBLE);
						break;
					case 1:
						holder.btn_notify.setText("新建通知");
						holder.btn_notify.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.btn_notify.setVisibility(View.INVISIBLE);
						break;
					default:
						holder.btn_notify.setVisibility(View.INVISIBLE);
						break;
					}

					switch (bean.getBookstate()) {
					case 0:
						holder.btn_book.setText("取消预订");
						holder.btn_book.setVisibility(View.VISIBLE );
						break;
					case 1:
						holder.btn_book.setVisibility(View.INVISIBLE);
						break;
					default:
						holder.btn_book.setVisibility(View.INVISIBLE);
						break;
					}
				}
				holder.btn_book.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 0x29D;
						msg.obj = bean;
						handler.sendMessage(msg);
					}
				});
				holder.btn_notify.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						// The notify state is read from the bean at click time: 0 sends 0x29C and
						// any other value sends 0x29B, matching the label chosen at bind time.
						if (bean.getNotifystate() == 0) {
							msg.what = 0x29C;
						} else {
							msg.what = 0x29B;
						}
						msg.obj = bean;
						handler.sendMessage(msg);
					}
				});
			} else {
				// Someone else's booking: no buttons, and the name and department are looked up in
				// the tenant's staff and department maps.
				holder.tv_staff.setVisibility(View.INVISIBLE);
				holder.btn_notify.setVisibility(View.INVISIBLE);
				holder.btn_book.setVisibility(View.INVISIBLE);
				Staff staff = CAMApp.getInstance().getStaffMap(
						CAMApp.getInstance().getTenant(), false).get(bean.getStaffId());
				if (staff != null) {
					holder.tv_name.setText(staff.getName());
					String deptName = "";
					Dept dept = staff.getDept();
					// Falls back to the department map keyed by the staff's dept id when the staff
					// object carries no Dept.
					if (dept == null) {
						dept = CAMApp
								.getInstance()
								.getDeptMap(
										CAMApp.getInstance().getTenant(),
										false).get(
										staff.getDeptid());
					}
					if (dept != null) {
						deptName = dept.getName();
						String deptSuperId = dept.getSuperId();
						// Adds one parent level when it resolves, e.g. parent "Sales" and
						// department "East" give "Sales > East"; deeper ancestors are not added.
						if (!TextUtils.isEmpty(deptSuperId)) {
							Dept parentDept = CAMApp
									.getInstance()
									.getDeptMap(
											CAMApp.getInstance()
													.getTenant(),
											false).get(
											deptSuperId);
							if (parentDept != null) {
								deptName = parentDept.getName()
										+ " > " + deptName;
							}
						}
					}

					// For other people's bookings, tv_time shows the department path instead of a
					// time period.
					holder.tv_time.setText(deptName);
				} else {
					holder.tv_name.setText("");
					holder.tv_time.setText("");
				}
			}
		}
		return convertView;
	}
	/**
	 * Keeps the new list by reference and redraws every row.
	 */
	public void setList(ArrayList<MRBookBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class Holder{
		public TextView tv_name;
		public TextView tv_startTime;
		public TextView tv_endTime;
		public TextView tv_staff;
		public TextView tv_time;
		public Button btn_book;
		public Button btn_notify;
		public LinearLayout btnsLayout;
		public Holder(View view){
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_staff = (TextView) view.findViewById(R.id.tv_staff);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_startTime = (TextView) view.findViewById(R.id.tv_starttime);
			tv_endTime = (TextView) view.findViewById(R.id.tv_endtime);
			btn_notify = (Button) view.findViewById(R.id.btn_notify);
			btn_book = (Button) view.findViewById(R.id.btn_book);
			btnsLayout = (LinearLayout) view.findViewById(R.id.itembuttons);
		}
	}
}
