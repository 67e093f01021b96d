/*
 * Shows one summary row per StatisticsBean: the project label, total hours, total funds and,
 * outside isMine mode, the head count. getView inflates or reuses a row through Holder, and
 * setView rebinds all its text and its click listener. A tap on the row layout passes that row's
 * bean to the CallBack registered with setCallBack. setList swaps the data and refreshes the view.
 */
package com.cyvonia.cam.android.projectstatistics.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;

import java.util.ArrayList;

public class ProManyListAdapter extends BaseAdapter {
	private ArrayList<StatisticsBean> list = null;
	private LayoutInflater mInflater;
	private LayoutProportion lp = null;
	private boolean isMine;//是否是 我的里边的项目统计
	
	/**
	 * Receives the bean of the tapped row. While no callback is set, taps do nothing.
	 */
	public interface CallBack{
		void onListenSele(StatisticsBean statisticsSele);
	}
	private CallBack callback = null; 
	public void setCallBack(CallBack cb){
		callback = cb;
	}

	public ProManyListAdapter(Context context,ArrayList<StatisticsBean> list,boolean isMine) {
		this.list = list;
		this.isMine = isMine;
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(
					R.layout.item_project_statistics_many_list, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_project_many_name);
			holder.hours = (TextView) convertView
					.findViewById(R.id.item_project_many_hour);
			holder.funds = (TextView) convertView
					.findViewById(R.id.item_project_many_fund);		
			holder.people = (TextView) convertView.findViewById(R.id.item_project_many_count);
			
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_project_many_layout);
			convertView.setTag(holder);
		} else {
			// Reused rows need no cleanup here, because setView resets every view and replaces the
			// click listener.
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	class Holder {
		TextView name;
		TextView hours;
		TextView funds;
		
		TextView people;

		RelativeLayout layout;
	}

	private void setView(final int position, Holder holder) {
		// The row's minimum height is 85% of tableRowH_Reason.
		holder.layout.setMinimumHeight((int) (lp.tableRowH_Reason * 0.85));
		final StatisticsBean bean = list.get(position);
		
		boolean haveProCode = false;
		if (!StringUtil.isEmpty(bean.projectCode)) {
			haveProCode = true;
		}
		String con = "";
		// Uses the same label rules as the few-item adapter. A confidential project shows only its
		// code or placeholder text; otherwise the name is followed by the code in grey after a
		// full-width space.
		if(bean.isConfidential) {
			if(haveProCode) {
				con = bean.projectCode;
			}else {
				con = "暂未设置项目编号";
			}
			holder.name.setText(con);
		}else {
			if (haveProCode) {
				con = bean.getProjectName()+ "　" + bean.projectCode;
				int blackLength = bean.getProjectName().length() + 1;
				SpannableString ss = new SpannableString(con);
				ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
				ss.setSpan(span, blackLength, con.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(ss);
			} else {
				con = bean.getProjectName();
				holder.name.setText(con);
			}
		}

		holder.hours.setText(ProStaUtil.getHoursStr(bean.getTotalHours())
				+ "小时");
		holder.funds.setText(ProStaUtil.getFundsStr(bean.getTotalFunds())
				+ "元");
		
		// Visibility is set in both branches because a recycled row could otherwise keep GONE from
		// an earlier bind.
		if(isMine) {
			holder.people.setVisibility(View.GONE);
		}else {
			holder.people.setVisibility(View.VISIBLE);
			holder.people.setText(String.valueOf(bean.getPeople()) + "人");			
		}
		
		// The listener keeps the position from this bind and is replaced on every bind, so a
		// recycled row reports its current item. The instanceof check passes only when the
		// layout's parent carries the Holder tag set on convertView in getView.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object vo = ((View)v.getParent()).getTag();
				if(vo instanceof ProManyListAdapter.Holder){
					StatisticsBean statisticsSele = list.get(position);
					if(null != callback)
						callback.onListenSele(statisticsSele);
				}
				
			}
		});
	}

	/**
	 * A null argument becomes an empty list, so getCount stays valid.
	 */
	public void setList(ArrayList<StatisticsBean> list) {
		if (null == list) {
			this.list = new ArrayList<StatisticsBean>();
		} else {
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}

}
