/*
 * Backs a meeting list with a shared ArrayList of MeetingBean, binding each row through a cached
 * view holder and choosing row actions by the list type given at construction. Tapping a row marks
 * an unread meeting read, clears its unread count, opens MeetingDetailActivity for a result and
 * broadcasts the meeting id. The row button either opens a reason dialog (type 0) or posts a
 * delete request (types 2 to 4). Each request first sends message 0 to the baffle handler, and its
 * reply handler sends 1. A successful reply removes the item from the list, which may fire the
 * empty-list callback.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.meeting.activity.FilterActivity;
import com.cyvonia.cam.android.meeting.activity.MeetingDetailActivity;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meeting.fragment.MeetBasePageFragment;
import com.cyvonia.cam.android.meeting.task.RequestCancelMeet;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

public class MeetListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the removals made by updateMeet and removeItemById act on
	 * the caller's list; setList replaces the reference.
	 */
	private ArrayList<MeetingBean> list = null;
	private Context mContext;
	/**
	 * Fixed for the adapter's life; values 0 to 4 select the unread dot, the row button and the
	 * click action in getView and ActionListener.
	 */
	private int type;

	private RemindGuidamceUtil dotUtil;

	/**
	 * Called from removeItemById only when a removal leaves the list empty; may be null.
	 */
	private MeetBasePageFragment.OnEmptyList onEmptyListListener; // 非过滤列表空回调

	private LayoutProportion lp;

	/**
	 * Gets empty message 0 before each cancel or delete request and 1 when the reply arrives; may
	 * be null, so every send is guarded.
	 */
	private Handler baffleHandler;

	public MeetListAdapter(Context mContext, ArrayList<MeetingBean> list,
			int type, MeetBasePageFragment.OnEmptyList onEmptyListListener,
			Handler baffleHandler) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
		dotUtil = new RemindGuidamceUtil();
		lp = CAMApp.getInstance().getProportion();
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
	}

	/**
	 * Replaces the first item whose id matches at the same index, so order is kept; id must not be
	 * null because equals is called on it, and with no match nothing changes and no redraw
	 * happens.
	 */
	public void updateMeet(String id, MeetingBean mb) {
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.get(i).getId())) {
				list.remove(i);
				list.add(i, mb);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view can be shown before any data is set.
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

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class Holder {
		LinearLayout btnsLayout;
		TextView theme, titleright, time, place, covener;
		Button cancel;
		ImageView dot;
		LinearLayout bg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hold;

		// Only a new row is inflated and looked up; a recycled convertView returns its Holder via
		// getTag, so every field below must be reset for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.meet_list_item, null);
			hold = new Holder();
			hold.bg = (LinearLayout) convertView
					.findViewById(R.id.meet_list_item_backgroud);
			hold.dot = (ImageView) convertView
					.findViewById(R.id.meet_list_item_dot);
			hold.theme = (TextView) convertView
					.findViewById(R.id.meet_list_item_theme);
			hold.titleright = (TextView) convertView
					.findViewById(R.id.meet_list_item_covener);
			hold.time = (TextView) convertView
					.findViewById(R.id.meet_list_item_time);
			hold.place = (TextView) convertView
					.findViewById(R.id.meet_list_item_place);
			hold.covener = (TextView) convertView
					.findViewById(R.id.meet_list_item_covene);
			hold.btnsLayout = (LinearLayout) convertView
					.findViewById(R.id.meet_btns);
			hold.cancel = (Button) convertView
					.findViewById(R.id.meet_repealbutton);
			convertView.setTag(hold);
		} else {
			hold = (Holder) convertView.getTag();
		}
		final MeetingBean data = list.get(position);
		int isRead = data.getIsread();
		// The dot shows only for types 0 and 1 with isread 0; other types hide it even when
		// unread.
		if (isRead == 0 && (type == 0 || type == 1)) {
			hold.dot.setVisibility(View.VISIBLE);
		} else {
			hold.dot.setVisibility(View.GONE);
		}
		hold.theme.setText(data.getTheme());
		String place = "";
		if (StringUtil.isEmpty(data.getPlace())) {
			place = "";
		} else {
			place = data.getPlace();
		}
		hold.time.setText(Helper.getPeriodString(new Date(data.getStarttime()),
				new Date(data.getFinishtime())));
		// 处理主持人ID
		String cover = data.getConvener();
		// An empty convener hides the view; otherwise the id is turned into a staff name within
		// the current tenant.
		if (StringUtil.isEmpty(cover)) {
			hold.covener.setVisibility(View.GONE);
		} else {
			hold.covener.setVisibility(View.VISIBLE);
			hold.covener.setText(GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), cover));
		}
		// An empty place hides the view rather than leaving a blank line.
		if (StringUtil.isEmpty(place)) {
			hold.place.setVisibility(View.GONE);
		} else {
			hold.place.setVisibility(View.VISIBLE);
			hold.place.setText(place);
		}
		// Shows the type's label; case 4 below overwrites it with the meeting's state.
		hold.titleright.setText(GetAttdsCCsUtil.getMeetType(type));
		// setFlags replaces every paint flag with anti-alias alone, clearing any other flag left
		// on a recycled row.
		hold.theme.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		// 给按钮进行定义,保障各个分辨率下，按钮显示长度相同
		Helper.setHeightAndWidth(hold.cancel, lp.auditItemButtonH,
				lp.auditItemButtonW);
		// Every case sets the button visibility, so recycled rows do not keep the earlier state.
		// In case 0, if the convener is empty, the buttons are hidden.
		switch (type) {
		case 0:
			if (!StringUtil.isEmpty(data.getConvener())) {
				// Only the convener gets the button; when selfId equals the convener the layout is
				// shown and a listener bound to this bean is attached.
				if (data.getConvener().equals(
						CAMApp.getInstance().getSelfId())) {
					hold.btnsLayout.setVisibility(View.VISIBLE);
					hold.cancel.setText("\u53d6\u6d88");
					hold.cancel.setOnClickListener(new ActionListener(data));
				} else {
					hold.btnsLayout.setVisibility(View.GONE);
				}
			} else {
				hold.btnsLayout.setVisibility(View.GONE);
			}
			break;
		// Type 1 rows never show the button.
		case 1:
			hold.btnsLayout.setVisibility(View.GONE);
			break;
		// Types 2, 3 and 4 show the button, and ActionListener sends it down the delete path.
		case 2:
			hold.btnsLayout.setVisibility(View.VISIBLE);
			hold.cancel.setText("\u5220\u9664");
			hold.cancel.setOnClickListener(new ActionListener(data));
			break;
		case 3:
			hold.btnsLayout.setVisibility(View.VISIBLE);
			hold.cancel.setText("\u5220\u9664");
			hold.cancel.setOnClickListener(new ActionListener(data));
			break;
		case 4:
			// Type 4 shows the state derived from the cancel flag and the start and finish times
			// in place of the type label.
			hold.titleright.setText(GetAttdsCCsUtil.getStateString(
					data.getCancel(), data.getStarttime(), data.getFinishtime()));
			hold.btnsLayout.setVisibility(View.VISIBLE);
			hold.cancel.setText("\u5220\u9664");
			hold.cancel.setOnClickListener(new ActionListener(data));
			break;
		}

		// A new listener is set on every bind so it captures this position's bean, not the one the
		// recycled row showed before.
		hold.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the first open of an unread item calls setRead, whose third argument is 4
				// for type 4, 3 for type 3 and 5 otherwise; the bean's flag is set in memory so
				// the dot is gone on the next bind.
				if (0 == data.getIsread()) {
					data.setIsread(1);
					if (type == 4) {
						dotUtil.setRead(7, data.getId(), 4);
					} else if (type == 3) {
						dotUtil.setRead(7, data.getId(), 3);
					} else {
						dotUtil.setRead(7, data.getId(), 5);
					}
				}
				// The stored unread count is cleared on every open, read or not.
				CAMApp.getInstance().getMeetingDbHelper(
						CAMApp.getInstance().getTenant())
						.cleartNoReadCount(data.getId());
				Intent intent = new Intent(mContext, MeetingDetailActivity.class);
				intent.putExtra("old_detail_meetingbean", data);
				intent.putExtra("type", type);
				// The detail screen is told when the host is NeedDealtActivity.
				if (mContext instanceof NeedDealtActivity) {
					intent.putExtra("is_from_needdealt", true);
				}
				((Activity) mContext).startActivityForResult(intent, 0);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				sendMeetReadBroad(data.getId());
			}
		});
		return convertView;
	}

	// 发送“于”我相关的信息点击消息
	private void sendMeetReadBroad(String meetingid) {
		// Carries function 11, the meeting id and update_mission 1; CancelHandler sends the same
		// action without update_mission.
		Intent intent = new Intent("upload_todo_list_filter");
		intent.putExtra("function", 11);
		intent.putExtra("id", meetingid);
		intent.putExtra("update_mission", 1);
		if (mContext != null) {
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Swaps in a new list reference and redraws; later removals act on this new list.
	 */
	public void setList(ArrayList<MeetingBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Bound to one row's bean; type 0 asks for a reason, type 1 does nothing, and any other type
	 * raises the baffle and posts a delete whose reply goes to a DelHandler keyed by the meeting
	 * id.
	 */
	private class ActionListener implements View.OnClickListener {
		private MeetingBean meetingBean;

		public ActionListener(MeetingBean meetingBean) {
			this.meetingBean = meetingBean;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 0:
				showReasonDialog(meetingBean);
				break;
			case 1:

				break;
			default:
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(0);
				}
				RequestCancelMeet.postDel(mContext, meetingBean.getId(),
						new DelHandler(meetingBean.getId()));
			}

		}
	}

	// 输入取消原因
	public void showReasonDialog(final MeetingBean data) {
		// The cancel request is sent only from the positive button and only with a non-empty
		// reason.
		final CustomDialog mDialog = new CustomDialog(mContext);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.dialog_face_audit_reason, null);
		final EditText reason = (EditText) layout
				.findViewById(R.id.face_audit_reason);
		// Field height comes from the screen proportion so it matches table rows elsewhere.
		reason.getLayoutParams().height = lp.tableRowH;
		mDialog.setTitle("取消原因");
		mDialog.setView(layout);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		mDialog.setCancelable(false);
		mDialog.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String reasonText = reason.getText().toString().trim();
				// Whitespace-only input counts as empty: the dialog stays open and a toast is
				// shown.
				if (!StringUtil.isEmpty(reasonText)) {
					mDialog.dismiss();
					if (baffleHandler != null) {
						baffleHandler.sendEmptyMessage(0);
					}
					RequestCancelMeet.post(mContext, data.getId(), reasonText,
							new CancelHandler(data.getId()));
				} else {
					Toast.makeText(CAMApp.getInstance(), "必须填写取消原因", 1).show();
				}

			}
		});
		mDialog.setNegativeButton("\u653e\u5f03", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}

	/**
	 * Runs on the looper of the thread that created it; every reply lowers the baffle, what 0
	 * removes the meeting, refreshes FilterActivity's cancel fragment when that is the host and
	 * broadcasts the id, 101 shows a toast, and other codes do nothing more.
	 */
	private class CancelHandler extends Handler {
		private String id;

		public CancelHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(Message msg) {
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			int number = msg.what;
			switch (number) {
			case 0: {
				removeItemById(id);
				if (mContext != null
						&& mContext instanceof FilterActivity) {
					((FilterActivity) mContext).updateCancelFragment();
				}
				// 处理待办界面
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 11);
				intent.putExtra("id", id);
				mContext.sendBroadcast(intent);
			}
				break;
			case 101:
				T.showShort(CAMApp.getInstance(), "取消失败，请稍后再试");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Like CancelHandler, but success only removes the item, with no fragment refresh or
	 * broadcast.
	 */
	private class DelHandler extends Handler {
		private String id;

		public DelHandler(String id) {
			this.id = id;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			int number = msg.what;
			switch (number) {
			case 0:
				removeItemById(id);
				break;
			case 101:
				T.showShort(CAMApp.getInstance(), "删除失败，请稍后再试");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes the first item with this id; a null or empty id does nothing. The empty-list
	 * callback runs before the redraw, only when this removal empties the list: a one-item list
	 * drops to zero, onEmptyList is called, then zero rows are drawn.
	 */
	private void removeItemById(String id) {
		if (!StringUtil.isEmpty(id)) {
			for (int i = 0; i < list.size(); i++) {
				if (id.equals(list.get(i).getId())) {
					list.remove(i);
					if (list != null && list.size() == 0
							&& onEmptyListListener != null) {
						onEmptyListListener.onEmptyList();
					}
					notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
