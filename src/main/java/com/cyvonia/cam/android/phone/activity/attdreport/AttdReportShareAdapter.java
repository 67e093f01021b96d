/*
 * Feeds the share dialog's grid by turning each ShareItemBean into a cell with an icon and a
 * label. Views are recycled through a Holder stored in each view's tag, and the icon size comes
 * from the app-wide item height.
 */
package com.cyvonia.cam.android.phone.activity.attdreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class AttdReportShareAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutProportion proportion;
	private ArrayList<ShareItemBean> mList;

	public AttdReportShareAdapter(Context mContext,
			ArrayList<ShareItemBean> mList) {
		super();
		this.mContext = mContext;
		this.proportion = CAMApp.getInstance().getProportion();
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor, so that list must be non-null.
		return this.mList.size();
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
		Holder holder;

		// A cell is inflated only when no recycled view is offered; recycled views reuse their
		// Holder, so the icon sizing below runs once per inflated cell.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.attd_report_share_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.share_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.share_item_name);

			// The icon is a square at 80% of the item height: an itemH of 100 gives 80 by 80, and
			// 99 gives 79.2, which the int cast truncates to 79.
			holder.icon.getLayoutParams().height = (int) (0.8 * proportion.itemH);
			holder.icon.getLayoutParams().width = (int) (0.8 * proportion.itemH);
			holder.itemLayout = convertView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Icon and text are rebound on every call, because a recycled cell may have shown a
		// different item.
		holder.icon.setBackgroundResource(mList.get(position).iconid);
		holder.name.setText(mList.get(position).name);

		return convertView;
	}

	class Holder {
		View itemLayout;
		ImageView icon;
		TextView name;
	}

}
