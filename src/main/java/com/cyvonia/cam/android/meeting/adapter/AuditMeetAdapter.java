/*
 * Binds a list of MRAuditBean audit records into meeting rows that show name, group, title, time
 * period, applicant and a status label chosen from getState(). Only state-0 rows get approve and
 * reject buttons. Approve signals baffleHandler with 0, then runs DoAuditMRTask with an
 * AuditHandler callback. That handler signals baffleHandler with 1 and then refreshes the host
 * screen on success or toasts the error. Reject and row taps open other activities for result, so
 * the context passed in must be an Activity for those paths.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meeting.activity.AuditMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.AuditMeetingListActivity;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

public class AuditMeetAdapter extends BaseAdapter{
	/**
	 * May be null, which getCount treats as no rows; the reference is kept as given and only
	 * setList replaces it.
	 */
	private ArrayList<MRAuditBean> list = null;
	private Context context = null;
	/**
	 * Optional; receives empty message 0 when an approval request starts and 1 when its result
	 * arrives, and null skips both.
	 */
	private Handler baffleHandler = null;
	private LayoutProportion lp;

	public AuditMeetAdapter(Context context, ArrayList<MRAuditBean> list, Handler baffleHandler) {
		super();
		this.context = context;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		this.baffleHandler = baffleHandler;
	}

	public int getCount() {
		// A null list and an empty list both report 0 rows.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	public Object getItem(int i) {
		// Always null; rows read their bean straight from list by position.
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		View v = view;
		Holder holder = null;
		// Views are looked up once per inflated row and cached in its tag, so recycled rows skip
		// findViewById.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_mymeetlist,
					null);
			holder = new Holder();
			holder.bg = (LinearLayout) v.findViewById(R.id.meet_list_item_backgroud);
			holder.theme = (TextView) v.findViewById(R.id.meet_list_item_theme);
			holder.titleright = (TextView) v.findViewById(R.id.meet_list_item_covener);
			holder.time = (TextView) v.findViewById(R.id.meet_list_item_time);
			holder.place = (TextView) v.findViewById(R.id.meet_list_item_place);
			holder.covener = (TextView) v.findViewById(R.id.meet_list_item_covene);
			holder.applyTv = (TextView) v.findViewById(R.id.applyTv);
			holder.reasonTv = (TextView) v.findViewById(R.id.reasonTv);
			holder.addBtnLayout = (LinearLayout) v.findViewById(R.id.addBtnLayout);
			
			holder.meet_btns = (LinearLayout) v.findViewById(R.id.meet_btns);
			
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		final MRAuditBean data = list.get(position);
		holder.theme.setText(data.getName());
		holder.time.setText(data.getGroup());
		holder.place.setText(data.getTitle());
		holder.covener.setText(Helper.getPeriodString(new Date(data.getStartTime()),new Date(data.getEndTime())));
		holder.applyTv.setText(data.applyName);
		// Recycled rows may come from a rejected item, so the applicant line is forced visible and
		// the reason line hidden before each bind.
		holder.applyTv.setVisibility(View.VISIBLE);
		holder.reasonTv.setVisibility(View.GONE);
		String titlestring = "";
		
		// A recycled row can still hold buttons from an earlier pending item, so the strip is
		// hidden and emptied on every bind and only case 0 rebuilds it.
		holder.meet_btns.setVisibility(View.GONE);
		holder.addBtnLayout.removeAllViews();
		// State 0 is pending with buttons, 1 is approved, 2 is rejected with an optional reason,
		// and any other value leaves the label empty.
		switch (data.getState()) {
		case 0:
			titlestring = "待审批";
			// 设置按钮可见
			holder.meet_btns.setVisibility(View.VISIBLE);
			// 设置同意按钮
			View vAgreeBtn = LayoutInflater.from(context).inflate(R.layout.btn_mymeets_item, null);
			Button btnAgree = (Button) vAgreeBtn.findViewById(R.id.btn);
			btnAgree.setText("同意");
			LinearLayout.LayoutParams btnAgreeParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int hSpaceAgree = DensityUtil.dip2px(context, 10);
			btnAgreeParam.setMargins(hSpaceAgree, 0,hSpaceAgree, 0);
			
			int hPaddingAgree = DensityUtil.dip2px(context, 16);
			TextView agreeLabel = new TextView(context);
			agreeLabel.setTextSize(14);
			// The width is the label's measured text width at size 14 plus 16dp on each side; if
			// the text measures 56px and dip2px gives 48 for 16dp, the width is 56 + 96 = 152px.
			int hTextWidthAgree = (int) agreeLabel.getPaint().measureText("同意");
			int hWidthAgree = hTextWidthAgree + hPaddingAgree * 2;
			
			// Overwrites the width on the button's own layout params so it hugs its label.
			btnAgree.getLayoutParams().width = hWidthAgree;
			// A new listener holding this row's bean is set on each bind, so a recycled button
			// acts on the item it currently shows.
			btnAgree.setOnClickListener(new AgreeListener(data));
			holder.addBtnLayout.addView(vAgreeBtn);
			
			// 设置驳回按钮
			View vRejectBtn = LayoutInflater.from(context).inflate(R.layout.btn_mymeets_item, null);
			Button btnReject = (Button) vRejectBtn.findViewById(R.id.btn);
			btnReject.setText("驳回");
			LinearLayout.LayoutParams btnRejectParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int hSpaceReject = DensityUtil.dip2px(context, 10);
			btnRejectParam.setMargins(hSpaceReject, 0,hSpaceReject, 0);
			
			int hPaddingReject = DensityUtil.dip2px(context, 16);
			TextView rejectLabel = new TextView(context);
			rejectLabel.setTextSize(14);
			int hTextWidthReject = (int) rejectLabel.getPaint().measureText("驳回");
			int hWidthReject = hTextWidthReject + hPaddingReject * 2;
			
			btnReject.getLayoutParams().width = hWidthReject;
			// Rejecting does not call the task here; RejectMRActivity gets the audit id and its
			// result goes back to the host activity.
			btnReject.setOnClickListener(new RejectListener(data));
			holder.addBtnLayout.addView(vRejectBtn);
			break;
		case 1:
			titlestring = "已通过";
			break;
		case 2:
			titlestring = "已驳回";
			// The reason line appears only for a rejected record with a non-empty reason.
			if(!TextUtils.isEmpty(data.getReason()))
			{
				holder.reasonTv.setVisibility(View.VISIBLE);
				holder.reasonTv.setText(data.getReason());
			}
			break;
		default:
			break;
		}
		holder.titleright.setText(titlestring);

		// Rebuilt on each bind so the detail screen receives the bean now shown in this row.
		holder.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context,
						AuditMeetingDetailActivity.class);
				intent.putExtra("back", "会议审批");
				// This putExtra call compiles only because MRAuditBean is Serializable or
				// Parcelable.
				intent.putExtra("extra_bean", data);
				((Activity) context).startActivityForResult(intent, 0);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		return v;
	}

	class Holder {
		LinearLayout bg;
		TextView theme;
		TextView titleright;
		TextView time;
		TextView place;
		TextView covener;
		TextView applyTv;
		TextView reasonTv;
		LinearLayout addBtnLayout; 
		LinearLayout meet_btns;
	}
	
	/**
	 * Swaps the backing list reference and redraws every visible row.
	 */
	public void setList(ArrayList<MRAuditBean> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Callback for one approval request; it keeps the audit id for the NeedDealtActivity
	 * broadcast.
	 */
	private class AuditHandler extends Handler {
		private String id;
		private int operate;
		private String reason;

		public AuditHandler(String id, int operate, String reason) {
			this.id = id;
			this.operate = operate;
			this.reason = reason;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 goes out before either branch, so the host hears about the end of the
			// request on both success and failure.
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(1);
			}
			// A non-zero what means failure, and obj must then be the String to show or the cast
			// throws.
			if (msg.what != 0) {
				T.showShort(CAMApp.getInstance(), (String) msg.obj);
			} else {
				// Success depends on the host: the list screen reloads and lowers its badge,
				// NeedDealtActivity gets a broadcast, and any other context does nothing.
				if(null != context && context instanceof AuditMeetingListActivity)
				{
					((AuditMeetingListActivity)context).updateList();
					((AuditMeetingListActivity)context).tabBadgeCut();
				}
				else if(null != context && context instanceof NeedDealtActivity)  // 待处理点处理审批事件
				{
					// The action name and the function value of 20 must match whatever receiver
					// handles the to-do list filter.
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 20);
					intent.putExtra("id", id);
					context.sendBroadcast(intent);
				}
			}
		}
	}
	
	private class AgreeListener implements View.OnClickListener {
		private MRAuditBean meetingBean;

		public AgreeListener(MRAuditBean meetingBean) {
			this.meetingBean = meetingBean;
		}

		@Override
		public void onClick(View v) {
			if (baffleHandler != null) {
				// Sent before the task starts, so the host learns about the request while it runs.
				baffleHandler.sendEmptyMessage(0);
			}
			// The audit id goes both to the handler, which needs it for the broadcast, and to exe.
			new DoAuditMRTask(context, new AuditHandler(meetingBean.getAuditid(), 0, null), null).exe(meetingBean.getAuditid(), null, 0);
		}
	}
	
	private class RejectListener implements View.OnClickListener {
		private MRAuditBean meetingBean;

		public RejectListener(MRAuditBean meetingBean) {
			this.meetingBean = meetingBean;
		}

		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(context, RejectMRActivity.class);
			// Request code 0 is the same one used by the row tap, so the host's onActivityResult
			// cannot tell the two apart by code alone.
			intent.putExtra("auditid", meetingBean.getAuditid());
			((Activity) context).startActivityForResult(intent, 0);
			((Activity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
