/*
 * Binds meetings from a ListData into swipeable rows: generateView inflates a row and fillValues
 * fills the holder passed in for a position. The list type set at construction decides whether a
 * row may swipe and what its revealed button does. Type 0 hands the meeting to
 * MeetingListActivity's reason dialog, and type 1 never swipes. Other types send 1110 to the
 * supplied handler and post a delete whose reply goes to that same handler.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.activity.MeetingListActivity;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.Date;

public class MeetListSwipeAdapter extends BaseSwipeAdapter {
	private ListData<MeetingBean> list = null;
	private Context mContext;
	private int type;
	/**
	 * Gets both message 1110 and the delete reply; a delete from this adapter never removes a row
	 * itself.
	 */
	private Handler handler;
	private CAMApp app;

	public MeetListSwipeAdapter(Context mContext,
			ListData<MeetingBean> meetinglist, int type, Handler handler) {
		this.mContext = mContext;
		app = CAMApp.getInstance();
		list = meetinglist;
		this.type = type;
		this.handler = handler;
	}

	/**
	 * Replaces the first matching item at its index and logs its read flag; with no match nothing
	 * changes.
	 */
	public void updateMeet(String id, MeetingBean mb) {
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				list.remove(i);
				list.add(i, mb);
				CAMLog.e("reddotguide", "updateMeet isread" + mb.getIsread());
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Removes the first item with this id; there is no empty-list callback here.
	 */
	public void updateMeetCancel(String id) {
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe layout id.
		return R.id.meet_list_item_swipelay;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(
				R.layout.meet_list_item_swipe, null);
	}

	@Override
	public void fillValues(final int position, Holder holder) {
		final MeetingBean data = list.get(position);
		// Unlike MeetListAdapter, the dot shows for unread meetings of any type.
		if (data.getIsread() == 0) { // 为未读
			holder.dot.setVisibility(View.VISIBLE);
		} else {
			holder.dot.setVisibility(View.GONE);
		}
		holder.theme.setText(data.getTheme());
		String place = "";
		if (StringUtil.isEmpty(data.getPlace())) {
			place = "";
		} else {
			place = data.getPlace();
		}
		// Time span and place share one line, joined by a separator; an empty place leaves only
		// the separator after the time.
		holder.subleft.setText(Helper.getPeriodString(
				new Date(data.getStarttime()), new Date(data.getFinishtime()))
				+ "\u3000" + place);
		holder.theme.getPaint().setAntiAlias(true);
		String cover = data.getConvener();
		// 处理主持人ID
		if (StringUtil.isEmpty(cover)) {
			holder.titleright.setText("");
		} else {
			holder.titleright.setText(GetUserUtil.getStaffName(CAMApp
					.getInstance().getTenant(), cover));
		}
		// Cleared on every bind so only type 4 rows keep a state text.
		holder.subRight.setText("");
		// Types 0 to 4 each set swipe enabled, so a recycled row does not keep the previous row's
		// setting.
		switch (type) {
		case 0:
			// With an empty convener, swiping is turned off.
			if (!StringUtil.isEmpty(data.getConvener())) {
				if (data.getConvener().equals(app.getSelfId())) {
					holder.swipeLayout.setSwipeEnabled(true);
					holder.delBtn.setText("\u53d6\u6d88");
				} else {
					holder.swipeLayout.setSwipeEnabled(false);
				}
			} else {
				holder.swipeLayout.setSwipeEnabled(false);
			}
			break;
		case 1:
			holder.swipeLayout.setSwipeEnabled(false);
			break;
		case 2:
			holder.swipeLayout.setSwipeEnabled(true);
			holder.delBtn.setText("\u5220\u9664");
			break;
		case 3:
			holder.swipeLayout.setSwipeEnabled(true);
			holder.delBtn.setText("\u5220\u9664");
			break;
		case 4:
			holder.subRight.setText(GetAttdsCCsUtil.getStateString(
					data.getCancel(), data.getStarttime(), data.getFinishtime()));
			holder.swipeLayout.setSwipeEnabled(true);
			holder.delBtn.setText("\u5220\u9664");
			break;
		}
		// A new listener per bind captures this position's bean.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Open rows are closed first; any throwable from this is dropped so the action
					// below still runs.
					closeAllExcept(null);
				} catch (Throwable e) {

				}
				switch (type) {
				case 0:
					if (mContext instanceof MeetingListActivity) {
						((MeetingListActivity) mContext).showReasonDialog(data);
					}
					break;
				case 1:

					break;
				// Types other than 0 and 1 raise 1110, then post the delete with the same handler
				// receiving the reply.
				default: // 删除
					handler.sendEmptyMessage(1110);
					RequestCancelMeet.postDel(mContext, data.getId(), handler);
				}

			}
		});
	}

}
