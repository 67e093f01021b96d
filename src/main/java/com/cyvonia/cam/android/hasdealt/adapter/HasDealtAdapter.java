/*
 * Renders HasDealtBean rows (title, description, state) in an XListView and opens a detail screen
 * when a row is tapped. Each row reuses a Holder kept in its view tag. setList swaps in a new
 * list, redraws, and stops the list's load-more and refresh indicators.
 */
package com.cyvonia.cam.android.hasdealt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.hasdealt.activity.HasDealtActivity;
import com.cyvonia.cam.android.hasdealt.bean.HasDealtBean;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtDetailActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public class HasDealtAdapter extends BaseAdapter {

	private ArrayList<HasDealtBean> list = null;
	private Context mContext = null;
	private XListView mListView = null;

	private LayoutProportion lp;

	public HasDealtAdapter(Context mContext, ArrayList<HasDealtBean> list,
			XListView mListView) {
		this.mContext = mContext;
		lp = CAMApp.getInstance().getProportion();
		this.list = list;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		if (list == null) {
			return 0;
		}
		return this.list.size();
	}

	/**
	 * getItem and getItemId return null and 0. setView reads rows from list by position instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_phoneapproval,
					null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(int position, final Holder holder) {
		final HasDealtBean externalDealtBean = list.get(position);
		holder.tv_title.setText(externalDealtBean.title);
		holder.tv_description.setText(externalDealtBean.description + "\n");
		holder.tv_state.setText(externalDealtBean.state);

		// A new listener is set on every bind, so a recycled row opens the item it now shows.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes id, typeid, from 1 and a fixed title. The screen starts for result with
				// request code 4 only when the context is HasDealtActivity; in any other context
				// the tap does nothing.
				Intent i = new Intent(mContext, NeedDealtDetailActivity.class);
				i.putExtra("id", externalDealtBean.id);
				i.putExtra("typeid", externalDealtBean.typeid);
				i.putExtra("from", 1);
				i.putExtra("title", "已办详情");
				if (mContext instanceof HasDealtActivity) {
					((HasDealtActivity) mContext).startActivityForResult(i, 4);
				}
			}
		});
	}

	class Holder {
		LinearLayout itemLayout;
		TextView tv_title;
		TextView tv_description;
		TextView tv_state;

		public Holder(View root) {
			itemLayout = (LinearLayout) root.findViewById(R.id.itemLayout);
			tv_title = (TextView) root.findViewById(R.id.tv_title);
			tv_description = (TextView) root.findViewById(R.id.tv_description);
			tv_state = (TextView) root.findViewById(R.id.tv_state);
		}
	}

	/**
	 * A null list is ignored, leaving the rows and indicators unchanged.
	 */
	public void setList(ArrayList<HasDealtBean> list) {
		if (list != null) {
			this.list = null;
			this.list = list;
			notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}
}
