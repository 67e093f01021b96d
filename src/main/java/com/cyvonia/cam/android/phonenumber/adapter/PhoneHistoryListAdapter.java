/*
 * Binds PhoneNO items to rows of an approval-history XListView, reusing rows through a Holder
 * stored as the view tag. Each bind sets the row height, a status icon, the name, department,
 * status text and a friendly time. A row tap passes the item and its position to an optional
 * HisCallBack. setList swaps in new data and stops the list's refresh and load-more states.
 */
package com.cyvonia.cam.android.phonenumber.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.util.TimeUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;

import java.util.ArrayList;

/**
 * 手机号审批历史列表Adapter
 *
 */
public class PhoneHistoryListAdapter extends BaseAdapter {

	/**
	 * Must not be null, as getCount and setView use it directly.
	 */
	private ArrayList<PhoneNO> list = null;
	private Context mContext = null;
	private HisCallBack callback = null;
	private LayoutProportion lp = null;
	/**
	 * Kept only when non-null, yet setList calls it without a check.
	 */
	private XListView mListView = null;

	public PhoneHistoryListAdapter(Context context, ArrayList<PhoneNO> list,
			XListView listView) {
		this.mContext = context;
		this.list = list;
		this.lp = CAMApp.getInstance().getProportion();
		if (listView != null) {
			mListView = listView;
		}
	}

	public void setCallBack(HisCallBack cb) {
		this.callback = cb;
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
		Holder holder = null;
		// Views are looked up once when the row is inflated, and later binds reuse them through
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_phone_history,
					null);
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_phone_audit_icon);
			holder.who = (TextView) convertView
					.findViewById(R.id.item_phone_audit_name);
			holder.dep = (TextView) convertView
					.findViewById(R.id.item_phone_audit_dept);
			holder.status = (TextView) convertView
					.findViewById(R.id.item_phone_audit_status);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_phone_audit_time);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_phone_audit_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	class Holder {
		RelativeLayout layout = null;
		ImageView icon;
		TextView who, dep, status, time;
	}

	private void setView(final int position, Holder holder) {
		// Row height is reset on every bind to 80% of tableRowH_Reason, e.g. 100 becomes 80.
		holder.layout.getLayoutParams().height = (int) (lp.tableRowH_Reason * 0.8);
		PhoneNO phone = list.get(position);
		if (phone != null) {
			// Statuses outside 0–2 leave the icon untouched, so a recycled row keeps its previous
			// icon.
			switch (phone.getStatus()) {
			case 0:
				holder.icon.setBackgroundResource(R.drawable.list_left_djbaishenpi);
				break;
			case 1:
				holder.icon.setBackgroundResource(R.drawable.list_left_jbtongguo);
				break;
			case 2:
				holder.icon.setBackgroundResource(R.drawable.list_left_jbbohui);
				break;
			default:
				break;
			}
			holder.who.setText(phone.getStaffName());
			// Status is set only when present, so a recycled row can show a previous item's
			// status; dept and time are cleared when absent.
			if (!StringUtil.isEmpty(phone.getDeptName())) {
				holder.dep.setText(phone.getDeptName());
			} else {
				holder.dep.setText("");
			}
			String statusStr = getStatusStr(phone.getStatus());
			if (!StringUtil.isEmpty(statusStr)) {
				holder.status.setText(statusStr);
			}
			// A non-positive time clears the text instead of formatting it.
			if (phone.getTime() > 0) {
				holder.time.setText(TimeUtil.getFriendlyChatTime(
						phone.getTime(), false));
			} else {
				holder.time.setText("");
			}

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap is acted on only when the layout's parent carries a Holder tag, as
					// the inflated row root does.
					View tmp = (View) v.getParent();
					if (tmp.getTag() instanceof Holder) {
						// The item is read at tap time from the position captured at bind time.
						PhoneNO phoneIns = list.get(position);
						// Unlike the audit adapter, a missing callback is tolerated here.
						if (callback != null) {
							callback.onListenClickItem(phoneIns, position);
						}
					}
				}
			});
		}
	}

	/**
	 * Same mapping as the audit list: 0, 1 and 2 give labels, and any other value gives an empty
	 * string.
	 */
	private String getStatusStr(int status) {
		String result = "";
		switch (status) {
		case 0:
			result = "待审批";
			break;
		case 1:
			result = "已通过";
			break;
		case 2:
			result = "已驳回";
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * A null list is ignored. Otherwise the data is replaced and the XListView's refresh and
	 * load-more indicators are stopped.
	 */
	public void setList(ArrayList<PhoneNO> list) {
		if (list != null) {
			this.list = null;
			this.list = list;
			this.notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}

	public ArrayList<PhoneNO> getList() {
		return list;
	}

	public interface HisCallBack {
		public void onListenClickItem(PhoneNO todo, int position);
	}

}
