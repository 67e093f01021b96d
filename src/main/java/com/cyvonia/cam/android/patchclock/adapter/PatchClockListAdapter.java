/*
 * Binds a list of PatchClock records to a ListView, building each item_patch_clock row through a
 * Holder kept in the row's tag and choosing its content by the from mode. In CC mode a row shows
 * the applicant plus the check-in or check-out label and never shows buttons. In other modes the
 * repeal button appears only for records whose state is AUDIT_WAIT. A row tap passes the record to
 * the CallBack. A repeal tap runs PatchClockRepealTask, and its reply goes to RepealHandler, which
 * edits the shared list in place and refreshes the adapter.
 */
package com.cyvonia.cam.android.patchclock.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.common.PatchClockCon;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.patchclock.task.PatchClockRepealTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatchClockListAdapter extends BaseAdapter {
	/**
	 * Backing records. It may be null until setList is called; getCount reports 0 in that case.
	 */
	private ArrayList<PatchClock> list = null;
	private Context mContext;
	private CallBack callback = null;
	/**
	 * Mode compared with PatchClockCon.CC. Changing it with setFrom triggers no refresh, so rows
	 * already on screen keep their old layout until they are bound again.
	 */
	private int from;
	private LayoutProportion lp;
	/**
	 * Receives an empty message 0 before a repeal request and 1 when a reply with a payload
	 * arrives; it may be null.
	 */
	private Handler baffleHandler;
	private BasePageListFragment.OnEmptyList onEmptyListListener;

	public PatchClockListAdapter(Context context, ArrayList<PatchClock> list,
			int from, BasePageListFragment.OnEmptyList onEmptyListListener, Handler baffleHandler) {
		mContext = context;
		this.list = list;
		this.from = from;
		lp = CAMApp.getInstance().getProportion();
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
	}

	public void setFrom(int f) {
		from = f;
	}

	public void setCallBack(CallBack cb) {
		callback = cb;
	}

	/**
	 * A null argument is replaced by an empty list so that getView and RepealHandler always have a
	 * list to index. Either way the view is refreshed.
	 */
	public void setList(ArrayList<PatchClock> list) {
		if (list == null) {
			this.list = new ArrayList<PatchClock>();
		} else {
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}

	public ArrayList<PatchClock> getList() {
		return list;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (list != null && list.size() > 0) {
			count = list.size();
		}
		return count;
	}

	/**
	 * Records are not exposed here; callers reach them through getList or the CallBack.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Child views are looked up only when a new row is inflated. Recycled rows take them from the
	 * Holder stored in the tag, so every visibility and text below must be set on each bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_patch_clock, null);
			holder = new Holder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_patcheck_layout);
			holder.remind = (ImageView) convertView
					.findViewById(R.id.item_patcheck_remind);
			holder.theme = (TextView) convertView
					.findViewById(R.id.item_patcheck_apply);
			holder.titleright = (TextView) convertView
					.findViewById(R.id.item_patcheck_state);
			holder.subleft = (TextView) convertView
					.findViewById(R.id.item_patcheck_sub);
			holder.reason = (TextView) convertView
					.findViewById(R.id.item_patcheck_sub_sub_sub);
			holder.btnsLayout = (LinearLayout) convertView
					.findViewById(R.id.patchcheck_btns);
			holder.repeal = (Button) convertView
					.findViewById(R.id.patchcheck_repealbutton);
			holder.loc = (TextView) convertView
					.findViewById(R.id.item_patcheck_sub_sub);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position comes from the ListView and stays below getCount.
		final PatchClock data = list.get(position);
		if (data.isRead()) {
			holder.remind.setVisibility(View.GONE);
		} else {
			holder.remind.setVisibility(View.GONE);
		}

		String themeStr = "";
		String statusStr = "签到";
		if (data.getCheckType() == PatchClockCon.CHECK_TYPE_OUT) {
			statusStr = "签退";
		}
		if (from == PatchClockCon.CC) {
			// Names longer than 5 characters are cut: a 7-character name becomes its first 5
			// characters plus "...". A space and the label follow, so an empty applicant yields a
			// leading space.
			StringBuffer sbf = new StringBuffer();
			if (!StringUtil.isEmpty(data.getApplicant())) {
				if (data.getApplicant().length() > 5) {
					sbf.append(data.getApplicant().substring(0, 5));
					sbf.append("...");
				} else {
					sbf.append(data.getApplicant());
				}
			}
			sbf.append(" ");
			sbf.append(statusStr);
			themeStr = sbf.toString();
			holder.theme.setText(themeStr);
		} else {
			holder.theme.setText(statusStr);
		}

		holder.subleft.setText(TimeUtil.getFriendlyChatTime(data.getCheckDate(), true));
		// The location line is hidden when there is no location or its address is empty, so that a
		// recycled row does not show the previous record's address.
		if (data.getCheckLoc() != null
				&& !StringUtil.isEmpty(data.getCheckLoc().getAddress())) {
			holder.loc.setText(data.getCheckLoc().getAddress());
			holder.loc.setVisibility(View.VISIBLE);
		} else {
			holder.loc.setText("");
			holder.loc.setVisibility(View.GONE);

		}
		if (StringUtil.isEmpty(data.getWhy())) {
			holder.reason.setVisibility(View.GONE);
		} else {
			holder.reason.setVisibility(View.VISIBLE);
			holder.reason.setText(data.getWhy());
		}
		// States other than WAIT, AGREE and DISAGREE map to an empty string.
		holder.titleright.setText(PatchClockUtil.getStateStr(data.getState()));
		
		Helper.setHeightAndWidth(holder.repeal,
				lp.auditItemButtonH, lp.auditItemButtonW);
		if (from == PatchClockCon.CC) {
			holder.btnsLayout.setVisibility(View.GONE);
		} else {
			// A new listener is attached on every bind so that a recycled row repeals the record
			// it now shows, not an earlier one.
			if (data.getState() == PatchClockCon.AUDIT_WAIT) {
				holder.btnsLayout.setVisibility(View.VISIBLE);
				holder.repeal
						.setOnClickListener(new RepealListener(data));
			} else {
				holder.btnsLayout.setVisibility(View.GONE);
			}
		}
		// The listener captures this bind's record.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isPatchClockItem(view)) {
					if (callback != null) {
						callback.onListenClick(data);
						// The read flag is set only when a callback is registered, and only after
						// it returns.
						data.setRead(true);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * True only when the clicked view's direct parent carries a Holder tag, that is, when that
	 * parent is a row root set up in getView.
	 */
	private boolean isPatchClockItem(View view) {
		boolean is = false;
		View parent = (View) view.getParent();
		Object obj = parent.getTag();
		if (obj instanceof Holder) {
			is = true;
		}
		return is;
	}

	public interface CallBack {
		public void onListenClick(PatchClock data);
	}

	class Holder {

		RelativeLayout layout;
		ImageView remind; // 提示图标
		TextView theme; // 申请人 签到/签退
		TextView subleft; // 申请的“7月10日”
		TextView loc;
		TextView titleright; // 审批状态
		TextView reason; // 选填字段
		LinearLayout btnsLayout;
		Button repeal; // 撤销按钮

	}

	/**
	 * Holds the record chosen when the row was bound and starts the repeal request for its id.
	 */
	private class RepealListener implements View.OnClickListener {
		private PatchClock pc;
		
		public RepealListener(PatchClock pc) {
			this.pc = pc;
		}

		@Override
		public void onClick(View arg0) {
			if (baffleHandler != null) {
				baffleHandler.sendEmptyMessage(0);
			}
			new PatchClockRepealTask(mContext, new RepealHandler(pc), null).exe(pc.getId());
		}

	}

	private class RepealHandler extends Handler {
		private PatchClock pc;
		
		public RepealHandler(PatchClock pc) {
			this.pc = pc;
		}

		/**
		 * Messages without a payload are ignored entirely, so baffleHandler gets no 1 for them.
		 */
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				if (baffleHandler != null) {
					baffleHandler.sendEmptyMessage(1);
				}
				JSONObject jObject = (JSONObject) msg.obj;
				if (jObject != null) {
					// On success the first list entry whose id matches is removed and the view
					// refreshed. onEmptyList fires once the list has no entries left.
					if (Helper.check(jObject)) {
						if(pc != null && !StringUtil.isEmpty(pc.getId())){
							for(int i = 0;i < list.size();i++){
								if(list.get(i) != null){
									String id = list.get(i).getId();
									if(pc.getId().equals(id)){
										list.remove(i);
										notifyDataSetChanged();
										if (list != null && list.size() == 0 && onEmptyListListener != null) {
											onEmptyListListener.onEmptyList();
										}
										break;
									}
								}
							}
						}
						T.showShort(CAMApp.getInstance(), "撤销成功");
						if (pc != null) {
							// With the id emptied, a later reply for the same record skips the
							// removal search because of the isEmpty check above.
							pc.setId("");
						}
					} else {
						// On failure the server's explanation field is shown. optString yields an
						// empty string when that field is absent.
						String notice = jObject.optString("explanation");
						T.showShort(CAMApp.getInstance(), notice);
					}
				}
			}
		}
	}
}
