/*
 * Lists flow functions with checkboxes, grouped under flowType headers. The constructor casts the
 * context to SelectFunctionActivity, so the adapter only works when created from that activity.
 * setView shows a header row when showGroup is set and labels it from flowType, draws the checkbox
 * from isSelect and binds fresh click listeners. A click flips isSelect on one bean or on all of
 * them, mirrors each change to the activity through addData or removeData, then redraws the list.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.activity.SelectFunctionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;

import java.util.ArrayList;

public class SelectFucntionAdapter extends BaseAdapter {

	private Context mContext;
	private SelectFunctionActivity mActivity;
	private ArrayList<FlowFunctionBean> mList;
	private LayoutProportion lp;

	public SelectFucntionAdapter(Context context,
			ArrayList<FlowFunctionBean> list) {
		mContext = context;
		// Throws ClassCastException when the context is not a SelectFunctionActivity.
		mActivity = (SelectFunctionActivity) mContext;
		mList = list;
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows; getItem likewise returns null in that case.
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && mList.size() > 0) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated without a parent, so layout_ attributes on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.flow_function_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(final int position, Holder holder) {
		final FlowFunctionBean bean = mList.get(position);
		// The header shows only for beans flagged showGroup, and its select-all icon is hidden
		// whenever the header is shown.
		if (bean.showGroup) {
			holder.groupLay.setVisibility(View.VISIBLE);
			holder.groupImg.setVisibility(View.GONE);
		} else {
			holder.groupLay.setVisibility(View.GONE);
		}
		int flowType = bean.flowType;
        // Header labels: 0 attendance, 1 work, 2 other, 100 all. Any other value leaves whatever
        // text a recycled row last had.
        switch (flowType) {
            case 0:
                holder.groupTv.setText("考勤流程");
                break;
            case 1:
                holder.groupTv.setText("工作流程");
                break;
            case 2:
                holder.groupTv.setText("其他流程");
                break;
            case 100:
                holder.groupTv.setText("全部流程");
                break;
        }
		// The checkbox look is recomputed on every bind because recycled rows keep the previous
		// bean's background.
		if (bean.isSelect) {
			holder.nameImg
					.setBackgroundResource(R.drawable.list_checkbox_a);
		} else {
			holder.nameImg
					.setBackgroundResource(R.drawable.list_checkbox_n);
		}
		holder.nameTv.setText(bean.text);
		// New listeners are bound each time so a recycled row acts on its current bean, not on the
		// one it first showed.
		holder.groupImg.setOnClickListener(new SelectOnclick(bean, true));
		holder.nameImg.setOnClickListener(new SelectOnclick(bean, false));
	}

	/**
	 * Click handler; isAll true applies the clicked bean's state to the whole list, false toggles
	 * only that bean.
	 */
	class SelectOnclick implements View.OnClickListener {
		FlowFunctionBean bean;
		boolean isAll;

		public SelectOnclick(FlowFunctionBean bean, boolean isAll) {
			this.bean = bean;
			this.isAll = isAll;
		}

		@Override
		public void onClick(View v) {
			// The clicked bean's state before the click sets the direction for every entry. If it
			// was selected, all are cleared and removed; otherwise all are set and addData runs
			// for each, including entries already selected.
			if (isAll) {
				boolean isSelect = bean.isSelect;
				for (int i = 0; i < mList.size(); i++) {
					final FlowFunctionBean info = mList.get(i);
					if (isSelect) {
						info.isSelect = false;
						mActivity.removeData(info);
					} else {
						info.isSelect = true;
						mActivity.addData(info);
					}
				}
			} else {
				// Single toggle: the bean flag and the activity's data change together so they
				// stay in step.
				if (bean.isSelect) {
					bean.isSelect = false;
					mActivity.removeData(bean);
				} else {
					bean.isSelect = true;
					mActivity.addData(bean);
				}
			}
			// Redraws the rows so the checkbox backgrounds match the new flags.
			notifyDataSetChanged();
		}

	}

	/**
	 * Looks up the row's views once per inflated row and is stored as the row's tag.
	 */
	private class Holder {
		LinearLayout body;
		RelativeLayout groupLay;
		RelativeLayout nameLay;
		TextView groupTv;
		TextView nameTv;
		ImageView groupImg;
		ImageView nameImg;

		public Holder(View view) {
			body = (LinearLayout) view.findViewById(R.id.flow_function_item_body);
			groupLay = (RelativeLayout) view.findViewById(R.id.function_group_lay);
			nameLay = (RelativeLayout) view.findViewById(R.id.function_name_lay);
			groupTv = (TextView) view.findViewById(R.id.function_group_tv);
			nameTv = (TextView) view.findViewById(R.id.function_name_tv);
			groupImg = (ImageView) view.findViewById(R.id.function_group_select);
			nameImg = (ImageView) view.findViewById(R.id.function_name_select);
		}
	}
}
