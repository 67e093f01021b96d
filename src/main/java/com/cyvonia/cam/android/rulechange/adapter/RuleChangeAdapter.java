/*
 * Fills a list with rule-change requests. getView recycles rows through a Holder kept in each
 * view's tag, and setView rewrites every field on each bind. A tap opens RuleChangeActivity with
 * function 2 and the item's id, and setList swaps the data and redraws.
 */
package com.cyvonia.cam.android.rulechange.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.rulechange.activity.RuleChangeActivity;
import com.cyvonia.cam.android.rulechange.bean.RuleChange;

import java.util.ArrayList;

public class RuleChangeAdapter extends BaseAdapter {
	private ArrayList<RuleChange> list = new ArrayList<RuleChange>();
	private Context mContext = null;
	private Handler handler;
	private LayoutProportion lp;

	/**
	 * The caller's list is stored by reference, so later changes to it need notifyDataSetChanged
	 * to show.
	 */
	public RuleChangeAdapter(Context context, ArrayList<RuleChange> List,
			Handler handler) {
		super();
		this.mContext = context;
		this.handler = handler;
		this.list = List;
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Every row returns null here and 0 from getItemId, so the bean is reachable only through
	 * list.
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
		Holder holder;
		// A new row is inflated with a null parent; a recycled row reuses the Holder from its tag,
		// which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_rulechange, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(int position, final Holder holder) {
		final RuleChange bean = list.get(position);

		holder.titleTv.setText(bean.type);
		holder.stateTv.setText(bean.status);
		
		holder.staffTv.setText("申请人："+bean.staff);
		// Only the project-reason type shows the project line; other types hide it so a recycled
		// row does not keep a stale project. Empty fields show a "none" placeholder.
		if(bean.type.equals("项目原因")){
			holder.projectTv.setVisibility(View.VISIBLE);
			holder.projectTv.setText("项目："+ (StringUtil.isEmpty(bean.project)?"无":bean.project));
		}else{
			holder.projectTv.setVisibility(View.GONE);
		}
		holder.ruleTv.setText("考勤规则："+ (StringUtil.isEmpty(bean.rule)?"无":bean.rule));
		holder.explainTv.setText("说明："+ (StringUtil.isEmpty(bean.explain)?"无":bean.explain));
		
		// A new listener on each bind captures this row's bean, so a recycled row opens the item
		// it currently shows.
		holder.item.setOnClickListener(new ItemOnclick(bean));
	}

	class ItemOnclick implements View.OnClickListener {
		private RuleChange bean;

		public ItemOnclick(RuleChange bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, RuleChangeActivity.class);
			intent.putExtra("function", 2);
			intent.putExtra("id", bean.id);
			mContext.startActivity(intent);
		}
	}

	private class Holder {

		LinearLayout item;
		TextView titleTv;
		TextView stateTv;
		TextView ruleTv;
		TextView staffTv;
		TextView projectTv;
		TextView explainTv;

		public Holder(View v) {
			item = (LinearLayout) v.findViewById(R.id.rulechange_item);
			titleTv = (TextView) v.findViewById(R.id.rulechange_title_tv);
			stateTv = (TextView) v.findViewById(R.id.rulechange_state_tv);
			ruleTv = (TextView) v.findViewById(R.id.rulechange_rule_tv);
			staffTv = (TextView) v.findViewById(R.id.rulechange_staff_tv);
			projectTv = (TextView) v.findViewById(R.id.rulechange_project_tv);
			explainTv = (TextView) v.findViewById(R.id.rulechange_explain_tv);
		}
	}

	/**
	 * Replaces the reference and triggers a redraw of all rows.
	 */
	public void setList(ArrayList<RuleChange> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
