/*
 * Binds PhoneNO approval items to rows of an XListView, reusing rows through a Holder stored as
 * the view tag. Each bind sets the selection icon (shown only for status 0), the status label,
 * name, department, old number and the optional new number. A row tap either reports the id to
 * CallBack while editing or opens PhoneAuditFormActivity from whichever supported activity hosts
 * the list. setList swaps in new data and ends the list's refresh and load-more states.
 */
package com.cyvonia.cam.android.phonenumber.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditFormActivity;
import com.cyvonia.cam.android.phonenumber.activity.PhoneAuditListActivity;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;

import java.util.ArrayList;

/**
 * 手机号审批列表Adapter
 *
 */
public class PhoneAuditListAdapter extends BaseAdapter {

	/**
	 * Must not be null: getCount reads its size, and setView indexes it by position.
	 */
	private ArrayList<PhoneNO> list = null;
	private Context mContext = null;
	private CallBack callback = null;
	private LayoutProportion lp = null;
	/**
	 * Assigned only when a non-null list view is given, yet setList calls it unconditionally.
	 */
	private XListView mListView = null;
	/**
	 * Switches row taps from opening the form to reporting the id through the callback.
	 */
	private boolean isEditting = false;
	private Handler baffleHandler = null;

	public PhoneAuditListAdapter(Context context, ArrayList<PhoneNO> list,
			XListView listView, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.baffleHandler = handler;
		this.lp = CAMApp.getInstance().getProportion();
		if (listView != null) {
			mListView = listView;
		}
	}

	public void setEditting(boolean isEdit) {
		this.isEditting = isEdit;
	}

	public void setCallBack(CallBack cb) {
		this.callback = cb;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Items are not exposed through the adapter API; callers read data through getList.
	 */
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_phone_audit,
					null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every field is set again on each bind, because recycled views keep their old state.
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		PhoneNO phone = list.get(position);
		if (phone != null) {
			// The icon is chosen from the item's own select flag, so the selection state lives in
			// the data, not in the view.
			if (phone.isSelect()) {
				holder.select.setBackgroundResource(R.drawable.item_selected);
			} else {
				holder.select.setBackgroundResource(R.drawable.item_unselect);
			}
			// Only status 0 items show the selector, and it is hidden for the others on every
			// bind.
			if (phone.getStatus() == 0) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}
			// Statuses other than 0–2 get an empty label.
			holder.state.setText(getStatusStr(phone.getStatus()));
			holder.name.setText(phone.getStaffName());
			if (!StringUtil.isEmpty(phone.getDeptName())) {
				holder.dept.setText(phone.getDeptName());
			} else {
				holder.dept.setText("");
			}
			holder.oldPhone.setText("原手机号:" + phone.getOld());
			// A missing new number hides its line. Visibility is set in both branches because the
			// Holder constructor makes it visible only once.
			if (!StringUtil.isEmpty(phone.getYoung())) {
				holder.newPhone.setText("新手机号:" + phone.getYoung());
				holder.newPhone.setVisibility(View.VISIBLE);
			} else {
				holder.newPhone.setVisibility(View.GONE);
			}

			// Listeners are recreated per bind so a recycled row points at its current item.
			holder.layout.setOnClickListener(new ItemOnclick(phone, position));
			// The right-hand area always reports the id, even outside edit mode. The callback must
			// be set before a tap, because it is called without a null check.
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneNO phoneIns = list.get(position);
					callback.onListenClickItem(phoneIns.getId());
				}
			});
		}
	}

	/**
	 * A null list is ignored; otherwise the list is replaced, redrawn, and the XListView's loading
	 * indicators are stopped.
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

	/**
	 * Caches the row's views once per inflated row.
	 */
	class Holder {
		LinearLayout layout = null;
		LinearLayout rightLayout = null;
		TextView name, dept, oldPhone, newPhone, state;
		ImageView select, dot;// 选中与否的符号及圆点

		public Holder(View convertView) {
			layout = (LinearLayout) convertView
					.findViewById(R.id.phone_audit_item);
			rightLayout = (LinearLayout) convertView
					.findViewById(R.id.phone_audit_select_lay);
			name = (TextView) convertView.findViewById(R.id.phone_audit_title);
			dept = (TextView) convertView.findViewById(R.id.phone_audit_dept);
			oldPhone = (TextView) convertView.findViewById(R.id.phone_audit_old);
			newPhone = (TextView) convertView.findViewById(R.id.phone_audit_new);
			state = (TextView) convertView.findViewById(R.id.phone_audit_state);
			select = (ImageView) convertView
					.findViewById(R.id.phone_audit_select_icon);
			dot = (ImageView) convertView.findViewById(R.id.phone_audit_dot);
			oldPhone.setVisibility(View.VISIBLE);
			newPhone.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Maps 0, 1 and 2 to pending, approved and rejected labels; any other value yields an empty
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

	public interface CallBack {
		public void onListenClickItem(String id);
	}
	
	/**
	 * Captures the PhoneNO bound at the time of the click so the form receives that exact object.
	 */
	class ItemOnclick implements View.OnClickListener {
		PhoneNO phone;
		int position = -1;

		public ItemOnclick(PhoneNO phone, int position) {
			this.phone = phone;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (isEditting) {
				callback.onListenClickItem(phone.getId());
			} else {
				Intent intent = new Intent();
				intent.putExtra("object", phone);
				// Passes the item as "object" and the function code 8 to the form.
				intent.putExtra("function", 8);
				intent.setClass(mContext, PhoneAuditFormActivity.class);

				// Only these two host activities are handled; any other context makes a tap
				// outside edit mode do nothing.
				if (mContext instanceof PhoneAuditListActivity) {
					((PhoneAuditListActivity) mContext).startActivity(intent);
					((PhoneAuditListActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else if (mContext instanceof NeedDealtActivity) {
					// Under NeedDealtActivity, the form also gets a "back" label from the string
					// resources.
					intent.putExtra(
							"back",
							mContext.getResources().getString(
									R.string.back));
					((NeedDealtActivity) mContext)
							.startActivity(intent);
					((NeedDealtActivity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}

}
