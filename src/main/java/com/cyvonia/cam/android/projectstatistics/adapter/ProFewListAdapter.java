/*
 * Shows one row per StatisticsBean with the project label, total hours, total funds and two
 * BarView charts: one of hours and one of funds. getView inflates a row or reuses one through
 * Holder. It then builds new chart data with buildHourList and buildFundList and fills the text in
 * setView. The isMine flag picks the chart source: month entries from getMsList, or staff entries
 * from getSsList sorted by HourSet or MoneySet. setList replaces the backing list and refreshes
 * the list view.
 */
package com.cyvonia.cam.android.projectstatistics.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.projectstatistics.bean.MonthStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StaffStaBean;
import com.cyvonia.cam.android.projectstatistics.bean.StatisticsBean;
import com.cyvonia.cam.android.projectstatistics.model.HourSet;
import com.cyvonia.cam.android.projectstatistics.model.MoneySet;
import com.cyvonia.cam.android.projectstatistics.tableview.BarChartConst;
import com.cyvonia.cam.android.projectstatistics.tableview.BarView;
import com.cyvonia.cam.android.projectstatistics.util.ProStaUtil;
import com.cyvonia.cam.android.projectstatistics.util.StringFormatUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ProFewListAdapter extends BaseAdapter {
	private ArrayList<StatisticsBean> list = null;
	private LayoutInflater mInflater;
	private LayoutProportion lp = null;
	private Context mContext = null;
	
	private boolean isMine;//是否是 我的里边的项目统计

	public ProFewListAdapter(Context context,ArrayList<StatisticsBean> list,boolean isMine) {
		this.list = list;
		mContext = context;
		this.isMine = isMine;
		// lp supplies tableRowH, which setView uses to size the three text rows.
		lp = CAMApp.getInstance().getProportion();
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The list must not be null here. The constructor keeps whatever it is given, while
		// setList turns null into an empty list.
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
					R.layout.item_project_statistics_few_list, null);
			holder = new Holder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_project_few_name);
			holder.hours = (TextView) convertView
					.findViewById(R.id.item_project_few_hour);
			holder.funds = (TextView) convertView
					.findViewById(R.id.item_project_few_fund);

			holder.hourLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_project_few_hour_table);
			holder.fundLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_project_few_fund_table);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_project_few_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Without these removals, each rebind would add another pair of charts on top of the
			// old ones in the same layout.
			holder.hourLayout.removeView(holder.hourBarView);
			holder.fundLayout.removeView(holder.fundBarView);
		}

		// Both charts are built on every bind from the item at this position; a recycled view
		// has the charts of its previous item removed before new ones are added.
		holder.hourBarView = new BarView(mContext,
				buildHourList(new ArrayList<HashMap<String, Object>>(),
						position), null,
				ProStaUtil.getBarViewWidth(mContext),
				DensityUtil.getScreenHeight(mContext) / 3,
				5);
		holder.hourLayout.addView(holder.hourBarView);

		// Only the fund chart gets a DecimalFormat; "###,###" groups thousands, so 12345 shows as
		// 12,345. The hour chart passes null instead. Both charts use the shared bar width from
		// ProStaUtil and a third of the screen height.
		holder.fundBarView = new BarView(mContext,
				buildFundList(new ArrayList<HashMap<String, Object>>(),
						position), new DecimalFormat(
						"###,###"),
				ProStaUtil.getBarViewWidth(mContext),
				DensityUtil.getScreenHeight(mContext) / 3,
				5);
		holder.fundLayout.addView(holder.fundBarView);

		setView(position, holder);
		return convertView;
	}

	/**
	 * Caches the row's views, including the BarViews currently attached, so a recycled row can
	 * detach its old charts.
	 */
	class Holder {
		TextView name;
		TextView hours;
		TextView funds;

		RelativeLayout hourLayout;
		RelativeLayout fundLayout;

		BarView hourBarView;
		BarView fundBarView;

		RelativeLayout layout;
	}

	private void setView(final int position, Holder holder) {
		// The minimum heights are 60% of tableRowH, so a tableRowH of 100 gives 60 px.
		holder.name.setMinHeight((int) (lp.tableRowH * 0.6));
		holder.funds.setMinHeight((int) (lp.tableRowH * 0.6));
		holder.hours.setMinHeight((int) (lp.tableRowH * 0.6));
		StatisticsBean bean = list.get(position);
		
		boolean haveProCode = false;
		if (!StringUtil.isEmpty(bean.projectCode)) {
			haveProCode = true;
		}
		String con = "";
		// For a confidential project the name is never shown: the label is the project code, or
		// fixed placeholder text when there is no code.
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

		String hourNum = ProStaUtil.getHoursStr(bean.getTotalHours());
		String hourStr = "时间成本：" + hourNum + "小时";
		// StringFormatUtil is given the full label, the number part and the colour #e1591f; its
		// getResult() is what the TextView shows. The same steps repeat for funds.
		StringFormatUtil sfu = new StringFormatUtil(mContext, hourStr, hourNum,
				Color.parseColor("#e1591f"));
		holder.hours.setText(sfu.getResult());

		String fundNum = ProStaUtil.getFundsStr(bean.getTotalFunds());
		String fundStr = "货币成本：" + fundNum + "元";
		sfu = new StringFormatUtil(mContext, fundStr, fundNum,
				Color.parseColor("#e1591f"));
		holder.funds.setText(sfu.getResult());
	}

	/**
	 * 创建小时数据
	 * 
	 * @param pos
	 */
	private ArrayList<HashMap<String, Object>> buildHourList(
			ArrayList<HashMap<String, Object>> hourList, int pos) {
		// A null bean gives an empty data list, so the chart has no bars. A position outside the
		// list makes get throw.
		StatisticsBean statisticsBean = list.get(pos);
		if (statisticsBean != null) {
			ArrayList<StaffStaBean> staffList;
			// Each map holds the keys "title", "value" and "color" that BarView reads. Every bar
			// of one project uses BarChartConst.COLORS at the bean's getColor() index, which must
			// be within that array.
			if (isMine) {
				ArrayList<MonthStaBean> monthList = statisticsBean.getMsList();
				if (monthList != null) {
					for (int i = 0; i < monthList.size(); i++) {
						MonthStaBean bean = monthList.get(i);
						if (bean != null) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", bean.getMonthStr());
							hashMap.put("value", bean.getHour());
							hashMap.put("color",
									BarChartConst.COLORS[statisticsBean.getColor()]);
							hourList.add(hashMap);
						}
					}
				}
			} else {
				staffList = statisticsBean.getSsList();
				if (staffList != null) {
					// HourSet.sort is called on the bean's own staff list. buildFundList later
					// calls MoneySet.sort on the same list object, but the hour maps already built
					// keep this order.
					HourSet.sort(staffList);
					for (int i = 0; i < staffList.size(); i++) {
						StaffStaBean staffBean = staffList.get(i);
						if (staffBean != null) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", staffBean.getStaffName());
							hashMap.put("value", staffBean.getHour());
							hashMap.put("color",
									BarChartConst.COLORS[statisticsBean.getColor()]);
							hourList.add(hashMap);
						}
					}
				}
			}

		}
		return hourList;
	}

	/**
	 * 创建货币数据
	 * 
	 * @param pos
	 */
	private ArrayList<HashMap<String, Object>> buildFundList(
			ArrayList<HashMap<String, Object>> fundList, int pos) {
		// Mirrors buildHourList, with getFund as the bar value and MoneySet deciding the staff
		// order.
		StatisticsBean statisticsBean = list.get(pos);
		if (statisticsBean != null) {
			ArrayList<StaffStaBean> staffList;
			if (isMine) {
				ArrayList<MonthStaBean> monthList = statisticsBean.getMsList();
				if (monthList != null) {
					for (int i = 0; i < monthList.size(); i++) {
						MonthStaBean bean = monthList.get(i);
						if (bean != null) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", bean.getMonthStr());
							hashMap.put("value", bean.getFund());
							hashMap.put("color",
									BarChartConst.COLORS[statisticsBean.getColor()]);
							fundList.add(hashMap);
						}
					}
				}
			} else {
				staffList = statisticsBean.getSsList();
				if (staffList != null) {
					MoneySet.sort(staffList);
					for (int i = 0; i < staffList.size(); i++) {
						StaffStaBean staffBean = staffList.get(i);
						if (staffBean != null) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("title", staffBean.getStaffName());
							hashMap.put("value", staffBean.getFund());
							hashMap.put("color",
									BarChartConst.COLORS[statisticsBean.getColor()]);
							fundList.add(hashMap);
						}
					}
				}					
			}
		}
		return fundList;
	}

	/**
	 * A null argument is replaced by an empty list, so getCount keeps working after this call.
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

	/**
	 * 小时表是否显示
	 */
	@SuppressWarnings("unused")
	private boolean isHourTableVisible(StatisticsBean bean,boolean isMine) {
		if(isMine) {
			ArrayList<MonthStaBean> msList = bean.getMsList();
			if (msList != null) {
				for (int i = 0; i < msList.size(); i++) {
					MonthStaBean msBean = msList.get(i);
					if (msBean != null && msBean.getHour() > 0) {
						return true;
					}
				}
			}
		}else {
			ArrayList<StaffStaBean> ssList = bean.getSsList();
			if (ssList != null) {
				for (int i = 0; i < ssList.size(); i++) {
					StaffStaBean ssBean = ssList.get(i);
					if (ssBean != null && ssBean.getHour() > 0) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 货币表是否显示
	 */
	private boolean isFundTableVisible(StatisticsBean bean) {
		ArrayList<StaffStaBean> ssList = bean.getSsList();
		if (ssList != null) {
			for (int i = 0; i < ssList.size(); i++) {
				StaffStaBean ssBean = ssList.get(i);
				if (ssBean != null && ssBean.getFund() > 0) {
					return true;
				}
			}
		}
		return false;
	}

}
