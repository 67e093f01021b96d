/*
 * Lists customers for the picker screen with an alphabetical letter header above the first
 * customer of each letter group. setList stores the list and runs isFirstLetterVisible to flag
 * which rows start a group, and setView shows the header from that flag. Tapping a row returns the
 * customer's id and name as the activity result and closes the picker.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customervisit.activity.SelectCustomerActivity;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class SelectCustomerAdapter extends BaseAdapter {

	private ArrayList<CustomerBean> list = null;

	private Context mContext;

	public SelectCustomerAdapter(Context mContext,
			ArrayList<CustomerBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setList(ArrayList<CustomerBean> list) {
		this.list = list;
		isFirstLetterVisible(this.list);
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.select_customer_item, null);
			holder = new Holder();

			holder.bg = (LinearLayout) convertView
					.findViewById(R.id.select_customer_list_item_backgroud);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.select_customer_list_item_name);
			holder.rl_letter = (RelativeLayout) convertView
					.findViewById(R.id.select_customer_letter);
			holder.tv_letter = (TextView) convertView
					.findViewById(R.id.select_customer_letter_tv);
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.selectcustomer_icon);
			holder.tv_addresss = (TextView) convertView
					.findViewById(R.id.selectcustomer_address);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();

		}
		// The click handler captures this row's bean, so each rebind replaces the listener left on
		// a recycled view.
		final CustomerBean data = list.get(position);
		setView(holder, data);

		holder.bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContext instanceof SelectCustomerActivity) {
					Intent intent = new Intent();
					intent.putExtra("extra_customer_id",
							data.getCustomerid());
					intent.putExtra("extra_customer_name",
							data.getName());
					((SelectCustomerActivity) mContext).setResult(
							Activity.RESULT_OK, intent);
					((SelectCustomerActivity) mContext).finish();
				}
			}
		});

		return convertView;
	}

	private void setView(Holder holder, CustomerBean data) {

		if (data.isFirstLetterVisible()) {
			holder.rl_letter.setVisibility(View.VISIBLE);
			// Subtracting 32 turns a lowercase ASCII letter into its uppercase form, for example
			// 'b' (98) becomes 'B' (66). Anything outside 'A'..'Z' is shown as "#".
			char tag = (char) (data.getPhonetic().charAt(0) - 32);
			if (tag > 64 && tag < 91) {
				holder.tv_letter.setText(String.valueOf(tag));
			} else {
				holder.tv_letter.setText("#");
			}
		} else {
			holder.rl_letter.setVisibility(View.GONE);
		}
		holder.tv_name.setText(data.getName());
		if(data.getAddress() != null && data.getAddress().length() >0){
			holder.tv_addresss.setText(data.getAddress());
		} else {
			// An empty or null address shows a fixed placeholder text.
			holder.tv_addresss.setText("暂无地址");
		}

	}

	public void isFirstLetterVisible(ArrayList<CustomerBean> mList) {

		if (mList.size() > 0) {
			try {
				boolean needRemove = false;
				// A first entry without a customer id is not grouped, so the first header goes on
				// the entry after it. The loop leaves the flags of the first two entries as set
				// here and clears the flags of all later entries.
				if (mList.get(0).getCustomerid() == null) {
					if (mList.size() > 1) {
						mList.get(1).setFirstLetterVisible(true);
					}
					needRemove = true;
				} else {
					mList.get(0).setFirstLetterVisible(true);

				}
				char preTag = '#';
				for (int i = 0; i < mList.size(); i++) {
					CustomerBean m = mList.get(i);
					if (needRemove) {
						if (i > 1) {
							m.setFirstLetterVisible(false);
						}
					} else {
						if (i > 0) {
							m.setFirstLetterVisible(false);
						}
					}
					char tag = PinYin
							.transform(m.getName()).charAt(0);
					// A header is set only when a lowercase first letter differs from the previous
					// one. A non-letter resets preTag to '#', so names transforming to "an", "1x",
					// "ao" get headers at 0 and 2. Any error stops the pass silently, leaving the
					// flags set so far.
					if (tag != preTag) {
						if (tag > 96 && tag < 123) {
							preTag = tag;
							m.setFirstLetterVisible(true);
						} else {
							preTag = '#';
						}
					}

				}
			} catch (Throwable e) {

			}
		}

	}

	/**
	 * The section is an uppercase character code. The result is one past the index of the first
	 * customer whose phonetic initial matches it, so 'B' (66) matching index 4 returns 5. The
	 * method returns -1 on no match or on any lookup error.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar;
			try {
				firstChar = list.get(i).getPhonetic()
						.charAt(0);
			} catch (Throwable arg1) {
				return -1;
			}
			if (firstChar - 32 == section) {
				return i + 1;
			}
		}
		return -1;
	}

	class Holder {

		LinearLayout bg;
		TextView tv_name;
		TextView tv_addresss;
		RelativeLayout rl_letter;
		TextView tv_letter;
		ImageView img_icon;
	}

}
