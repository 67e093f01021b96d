/*
 * Shows salary records one per row, grouped by year. getView fills a cached Holder and shows a
 * year header with the summed actual pay only on a row whose year differs from the row before.
 * Tapping a row's month area opens the detail screen for that record. Because the header check
 * compares neighbouring rows, each year's rows need to sit together in the list. updateList
 * replaces the list and redraws.
 */
package com.cyvonia.cam.android.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.SalaryDetailActivity;
import com.cyvonia.cam.android.application.bean.SalaryBean;
import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class SalaryAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<SalaryBean> list;
	
	
	public SalaryAdapter(Context context, ArrayList<SalaryBean> list) {
		this.context = context;
		this.list = list;
	}

	public void updateList(ArrayList<SalaryBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null here, and getItemId returns 0 for every row; a row's bean reaches the detail
	 * screen only through DetailListener.
	 */
	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}
	
	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_salary, null);
			holder = new Holder();
			holder.yearLetterLayout = (RelativeLayout) view.findViewById(R.id.yearLetterLayout);
			holder.tv_year_letter = (TextView)view.findViewById(R.id.tv_year_letter);
			holder.tv_original = (TextView)view.findViewById(R.id.tv_original);
			holder.tv_actual = (TextView)view.findViewById(R.id.tv_actual);
			holder.tv_cut = (TextView)view.findViewById(R.id.tv_cut);
			holder.tv_cutTitle = (TextView)view.findViewById(R.id.tv_cutTitle);
			holder.tv_month = (TextView)view.findViewById(R.id.tv_month);
			holder.tv_year_sum = (TextView)view.findViewById(R.id.tv_year_sum);
			holder.monthLayout = (RelativeLayout)view.findViewById(R.id.monthLayout);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		SalaryBean salary = list.get(position);
		
		// A year of 0 stands for "no previous row", so the first row always gets a header unless
		// its own year is 0.
		int year = 0;
		if(position!=0){
			year = list.get(position-1).getYear();
		}
		
		if(year!=salary.getYear()){//年份改变时才显示顶部导航
			holder.yearLetterLayout.setVisibility(View.VISIBLE);
			holder.tv_year_letter.setText(salary.getYear()+ "年度");
			
			// Sums the actual pay of rows with this year, scanning from the top; the first row of
			// another year met after a nonzero sum ends the scan. For example, rows of year A with
			// actual 100 and 200, followed by a row of year B, give 300.
			double yearSum = 0;
			for(int i=0;i<list.size();i++){
				if(salary.getYear()==list.get(i).getYear()){
					yearSum += list.get(i).getActual();
				}else{
					// The zero check lets rows of other years that come before this group be
					// skipped without stopping the scan.
					if(yearSum!=0){
						
						break;
					}
				}
			}
			holder.tv_year_sum.setText("实发合计："+ApplyUtil.Money_Format.format(yearSum) + "元");
			
			
		}else{
			holder.yearLetterLayout.setVisibility(View.GONE);
		}
		
		holder.tv_original.setText(ApplyUtil.Money_Format.format(salary.getOriginal()));
		holder.tv_actual.setText(ApplyUtil.Money_Format.format(salary.getActual()));
		// A cut of zero or below is shown as "--" instead of a formatted amount.
		if(salary.getCut()>0){
			holder.tv_cut.setText(ApplyUtil.Money_Format.format(salary.getCut()));
		}else{
			holder.tv_cut.setText("--");
		}
		
		holder.tv_month.setText(salary.getMonth() + "月");
		
		// A new listener is made on every bind, so a recycled row opens the salary it now shows.
		holder.monthLayout.setOnClickListener(new DetailListener(salary));
		
		
		return view;
	}
	
	private class DetailListener implements View.OnClickListener{
		
		private SalaryBean salary;
		
		public DetailListener(SalaryBean salary){
			this.salary = salary;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context, SalaryDetailActivity.class);
			intent.putExtra("details", salary);
			context.startActivity(intent);
		}
		
	}
	
	private class Holder {
		RelativeLayout yearLetterLayout;
		TextView tv_year_letter;
		TextView tv_original;
		TextView tv_cut;
		TextView tv_cutTitle;
		TextView tv_actual;
		RelativeLayout monthLayout;
		TextView tv_month;
		TextView tv_year_sum;
		
	}
	
	
}
