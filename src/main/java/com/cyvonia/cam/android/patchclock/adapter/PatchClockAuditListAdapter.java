/*
 * Shows patch-clock audit entries and lets an approver act on them from the list. Each row shows a
 * state icon and label, a shortened applicant name, sign-in or sign-out, a friendly time, the
 * place and the reason; the agree and reject buttons appear only while state is 0. Row taps and
 * agree taps mark the entry as read and pass it to the CallBack, while reject opens
 * PatchClockRejectActvity for a result. After an audit the host calls updateItemState, which
 * updates the entry in place or removes it depending on isOnTotalModel, then redraws the rows.
 */
package com.cyvonia.cam.android.patchclock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.patchclock.activity.PatchClockRejectActvity;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

/**
 * 补卡审批Adapter
 */
public class PatchClockAuditListAdapter extends BaseAdapter {

	private ArrayList<PatchClock> list = null;
	private Context mContext;
	private CallBack callback = null;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	private Handler baffleHandler;
	// 是否在首页全部列表模式，决定审批之后相应的item是更新状态还是被移除
	public boolean isOnTotalModel;

	public PatchClockAuditListAdapter(Context context,
			ArrayList<PatchClock> list, BasePageListFragment.OnEmptyList onEmptyListListener,
			Handler baffleHandler) {
		this.mContext = context;
		this.list = list;
		// lp is declared lower in the class, beside AgreeListener; getView reads it to size the
		// icon and the buttons.
		lp = CAMApp.getInstance().getProportion();
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
	}

	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}

	// 设置列表数据
	public void setList(ArrayList<PatchClock> arrayList) {
		if (arrayList == null) {
			list = new ArrayList<PatchClock>();
		} else {
			list = null;
			list = arrayList;
		}
		notifyDataSetChanged();
	}

	// 获取列表数据
	public ArrayList<PatchClock> getList() {
		return list;
	}

	@Override
	public int getCount() {
		if (list == null || list.size() <= 0) {
			return 0;
		} else {
			return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_patch_clock_audit, null);
			holder = new Holder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_patcheck_audit_layout);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_patcheck_audit_icon);

			holder.who = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_who);
			holder.checkType = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_apply);
			holder.titleright = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_state);
			holder.subleft = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_subleft);
			holder.checkLoc = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_loc);
			holder.reason = (TextView) convertView
					.findViewById(R.id.item_patcheck_audit_reason);

			holder.agree = (Button) convertView
					.findViewById(R.id.patchcheck_agreebutton);
			holder.reject = (Button) convertView
					.findViewById(R.id.patchcheck_disagreebutton);
			holder.btnsLayout = (LinearLayout) convertView
					.findViewById(R.id.patchcheck_btns);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final PatchClock data = list.get(position);
		// States 1, 2 and 0 each pick their own icon; any other state sets none, so a recycled row
		// keeps the icon it had before.
		if (data.getState() == 1) {
			holder.icon.setBackgroundResource(R.drawable.list_left_jbtongguo);
		} else if (data.getState() == 2) {
			holder.icon.setBackgroundResource(R.drawable.list_left_jbbohui);
		} else if (data.getState() == 0) {
			holder.icon
					.setBackgroundResource(R.drawable.list_left_djbaishenpi);
		}
		// The icon is a square 0.8 times lp.item_enter on each side, so an item_enter of 50 gives
		// 40 by 40.
		holder.icon.getLayoutParams().width = (int) (lp.item_enter * 0.8);
		holder.icon.getLayoutParams().height = (int) (lp.item_enter * 0.8);

		StringBuffer sb = new StringBuffer();
		if (!StringUtil.isEmpty(data.getApplicant())) {
			// Names longer than five characters are cut to their first five and followed by "...",
			// so "Alexander" is shown as "Alexa...".
			if (data.getApplicant().length() > 5) {
				sb.append(data.getApplicant().substring(0, 5));
				sb.append("...");
			} else {
				sb.append(data.getApplicant());
			}
		}
		// When the applicant is empty the text is not set, so a recycled row may keep an earlier
		// name.
		if (!StringUtil.isEmpty(sb.toString())) {
			holder.who.setText(sb.toString());
		}

		// checkType 1 shows sign-out text, and every other value, including 0, shows sign-in.
		if (data.getCheckType() == 1) {
			holder.checkType.setText(" 签退");
		} else {
			holder.checkType.setText(" 签到");
		}

		holder.subleft.setText(TimeUtil.getFriendlyChatTime(
				data.getCheckDate(), true));
		if (data.getCheckLoc() != null
				&& !StringUtil.isEmpty(data.getCheckLoc().getAddress())) {
			holder.checkLoc.setText(data.getCheckLoc().getAddress());
		} else {
			holder.checkLoc.setText("");
		}
		if (StringUtil.isEmpty(data.getWhy())) {
			holder.reason.setVisibility(View.GONE);
		} else {
			holder.reason.setVisibility(View.VISIBLE);
			holder.reason.setText(data.getWhy());
		}
		holder.titleright.setText(PatchClockUtil.getStateStr(data.getState()));
		Helper.setHeightAndWidth(holder.agree, lp.auditItemButtonH,
				lp.auditItemButtonW);
		Helper.setHeightAndWidth(holder.reject, lp.auditItemButtonH,
				lp.auditItemButtonW);
		// New listeners are bound on every getView call, so a recycled row's buttons act on the
		// entry it now shows rather than the one it was first built for.
		holder.agree.setOnClickListener(new AgreeListener(data));
		holder.reject.setOnClickListener(new RejectListener(data));
		// The buttons show only for state 0, so once updateItemState sets another state in total
		// mode, the redraw hides them.
		if (data.getState() == 0) {
			holder.btnsLayout.setVisibility(View.VISIBLE);
		} else {
			holder.btnsLayout.setVisibility(View.GONE);
		}
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same parent-tag check as the other adapters gates the callback, which fires
				// only when the tapped layout's parent is the tagged row root.
				Object object = ((View) v.getParent()).getTag();
				if (object instanceof Holder) {
					// Marks the list's own entry as read before the callback receives it.
					data.setRead(true);//添加已读标记
					if (callback != null) {
						callback.onListenClick(data);
					}

				}
			}
		});
		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		ImageView icon;
		TextView who;
		TextView checkType;
		TextView titleright;
		TextView subleft;
		TextView checkLoc;
		TextView reason;
		Button agree;
		Button reject;
		LinearLayout btnsLayout;
	}

	/**
	 * onListenClick handles row taps and onListenAgree handles the agree button; rejection does
	 * not use the callback and goes through an activity result instead.
	 */
	public interface CallBack {
		/**
		 * 监听点击某个item
		 */
		void onListenClick(PatchClock patchClock);

		// 监听同意
		void onListenAgree(PatchClock patchClock);
	}

	/**
	 * Set once in the constructor from the app-wide proportion and read only by getView.
	 */
	private LayoutProportion lp = null;

	private class AgreeListener implements View.OnClickListener {

		private PatchClock data = null;

		/**
		 * Holds one entry so the tap acts on it even after the row is reused for another position.
		 */
		public AgreeListener(final PatchClock entity) {
			this.data = entity;
		}

		@Override
		public void onClick(View v) {
			data.setRead(true);//添加已读标记
			if (callback != null) {
				callback.onListenAgree(data);
			}
		}
	}

	private class RejectListener implements View.OnClickListener {

		private PatchClock data = null;

		public RejectListener(PatchClock entity) {
			this.data = entity;
		}

		@Override
		public void onClick(View v) {
			// Passes "from" 3, "function" 5, the cc list and the entry itself, so PatchClock must
			// be Serializable or Parcelable; mContext must be an Activity, since the result comes
			// back to it under request code 9797.
			Intent intent = new Intent();
			intent.putExtra("from", 3);
			intent.putExtra("ccs", data.getCc());
			intent.putExtra("object", data);
			intent.putExtra("function", 5);
			intent.setClass(mContext, PatchClockRejectActvity.class);
			((Activity) mContext)
					.startActivityForResult(intent, 9797);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * <p>
	 * Description: 更新条目
	 * </p>
	 * <p>
	 * 审批成功后调用此方法：全部列表模式下更新相应item的状态，否则移除相应item
	 * </p>
	 * 
	 * @param id
	 *            条目id
	 * @param state
	 *            条目状态
	 * @param reason
	 *            原因
	 * @param ccs
	 *            抄送人
	 */
	public void updateItemState(String id, int state, String reason,
			ArrayList<String> ccs) {
		// In total mode the first entry with a matching id gets the new state and the current user
		// as auditor; ccs and reason are replaced only when non-empty, so empty values keep the
		// old ones.
		if (isOnTotalModel) {// 列表模式：首页全部列表
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null && id.equals(list.get(i).getId())) {
					list.get(i).setState(state);
					list.get(i).setAuditor(CAMApp.uname);
					if (ccs != null && ccs.size() > 0) {
						list.get(i).setCc(ccs);
					}
					if (!StringUtil.isEmpty(reason)) {
						list.get(i).setReason(reason);
					}
					break;
				}
			}
		} else {// 其他列表模式：移除条目
			// In other modes the first entry with the id is removed and any later duplicates stay;
			// an empty id removes nothing.
			if (!StringUtil.isEmpty(id)) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) != null && id.equals(list.get(i).getId())) {
						list.remove(i);
						break;
					}
				}
			}
		}

		// The rows are redrawn even when no entry matched the id.
		notifyDataSetChanged();

	}

}
