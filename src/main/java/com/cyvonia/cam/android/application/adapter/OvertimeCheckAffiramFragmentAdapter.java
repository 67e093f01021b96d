/*
 * Binds overtime check records to rows whose title joins a shortened staff name, the type and the
 * hours. Each row also shows the period from start to finish time, the result and a state label.
 * Rows in state 1 get a select area that flips the bean's select flag and reports that bean's id
 * to the SelectCallBack. Tapping a row body opens OvertimeCheckDetalActivity with the bean as an
 * extra. The list can be swapped through setList or updateList, and both redraw.
 */
package com.cyvonia.cam.android.application.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimeCheckDetalActivity;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OvertimeCheckAffiramFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OvertimeCheckBean> list;
	private SelectCallBack selectCallBack = null;
	private HashMap<String, OvertimeCheckBean> seleWork = null;
	private CAMApp app;
	private LayoutProportion proportion;
	private ProjectDBHelper dbHelper ;

	/**
	 * The project database helper is taken for the current tenant, and selection starts as an
	 * empty map.
	 */
	public OvertimeCheckAffiramFragmentAdapter(Context mContext,
			ArrayList<OvertimeCheckBean> mList) {
		this.mContext = mContext;
		this.list = mList;
		app = CAMApp.getInstance();
		this.proportion = app.getProportion();
		this.dbHelper = app.getProjectDbHelper(app.getTenant());
		seleWork = new HashMap<String, OvertimeCheckBean>();
	}

	/**
	 * Replaces the map that getSeleWork returns; this adapter's own select clicks never read or
	 * change it.
	 */
	public void setSeleWork(HashMap<String, OvertimeCheckBean> seleWork) {
		this.seleWork = seleWork;
	}

	public HashMap<String, OvertimeCheckBean> getSeleWork() {
		return seleWork;
	}

	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.selectCallBack = selectCallBack;
	}

	/**
	 * A null list is ignored here, whereas updateList accepts null, and getCount then reports zero
	 * rows.
	 */
	public void setList(ArrayList<OvertimeCheckBean> mList) {
		if (mList != null) {
			this.list = null;
			this.list = mList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.overtime_check_fragment_list_item, null);
			holder = new Holder(convertView) ;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag() ;
		}
		setView(holder , position) ;
		return convertView;
	}
	
	private void setView(Holder holder, int position) {
		OvertimeCheckBean checkBean = list.get(position) ;
		String staffName = checkBean.getStaffName() ;
		// Names longer than six characters keep their first five plus an ellipsis, so abcdefg
		// becomes abcde...; a six-character name is shown whole.
		if(staffName.length()>6){
			staffName = staffName.substring(0, 5) + "..." ;
		}
		holder.titleTv.setText(staffName+" "+checkBean.getType()+" "+checkBean.getRealHour()+"小时");
		// Start and finish times are read as epoch milliseconds and formatted as a period by
		// Helper.getPeriodString.
		String createTime=Helper.getPeriodString(new Date(checkBean.getStarTime()), new Date(checkBean.getFinishTime()));
		holder.subTv0.setText(createTime);
		 if (checkBean.isSelect()) {
			 holder.selectImg
			 .setBackgroundResource(R.drawable.item_selected);
		 } else {
			 holder.selectImg
			 .setBackgroundResource(R.drawable.item_unselect);
		 }
		 holder.subTv1.setText(checkBean.getResult()) ;
		 
		 // States 2 and 3 clear the select listener so that a recycled row from a state-1 item
		 // cannot be ticked. Any other state keeps whatever listener and label the recycled row
		 // had.
		 switch (checkBean.getState()) {
		case 1:
			holder.stateTv.setText("未确认");
			holder.selectLay.setOnClickListener(new selecedOnclick(checkBean));
			holder.selectImg.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.stateTv.setText("已确认");
			holder.selectLay.setOnClickListener(null);
			holder.selectImg.setVisibility(View.GONE);
			break;
		case 3:
			holder.stateTv.setText("已作废");
			holder.selectLay.setOnClickListener(null);
			holder.selectImg.setVisibility(View.GONE);
			break;
		 }
		 // The body listener is rebound on every bind, so a tap opens the item now shown.
		 holder.body.setOnClickListener(new ItemonClick(checkBean));
	}
	
	public void updateList(ArrayList<OvertimeCheckBean> updateList) {
		list = updateList;
		notifyDataSetChanged();
	}
	
	public class Holder{
		LinearLayout body , selectLay ;
		TextView titleTv , subTv0 , subTv1 , stateTv ;
		ImageView selectImg ;
		
		public Holder(View convertView) {
			body = (LinearLayout) convertView.findViewById(R.id.overtime_check_fragment_item) ;
			selectLay = (LinearLayout) convertView.findViewById(R.id.overtime_check_fragment_select_lay) ;
		    titleTv = (TextView) convertView.findViewById(R.id.overtime_check_fragment_title) ;
		    subTv0 = (TextView) convertView.findViewById(R.id.overtime_check_fragment_subleft) ;
		    subTv1 = (TextView) convertView.findViewById(R.id.overtime_check_fragment_tv0) ;
		    stateTv = (TextView) convertView.findViewById(R.id.overtime_check_fragment_state) ;
		    selectImg = (ImageView) convertView.findViewById(R.id.overtime_check_fragment_select_icon) ;
		}
	}
	
	class selecedOnclick implements View.OnClickListener {
		OvertimeCheckBean work;

		public selecedOnclick(OvertimeCheckBean work) {
			this.work = work;
		}

		@Override
		public void onClick(View v) {
			// Only the id is passed to the callback, which is not told whether the row was ticked
			// or cleared; the new state is on the bean's select flag.
			if (work.isSelect()) {
				work.setSelect(false);
			} else {
				work.setSelect(true);
			}
			if (selectCallBack != null) {
				selectCallBack.onListenSeleFiles(work.getId());
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * 回调函数，通知主界面被点选记录的 id。
	 */
	public interface SelectCallBack {
		public void onListenSeleFiles(String ids);
	}
	
	class ItemonClick implements View.OnClickListener {
		OvertimeCheckBean bean;

		public ItemonClick(OvertimeCheckBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// The context must be an Activity, since it is cast to one. The bean travels as the
			// overtime_check extra, along with the from_check and function flags.
			if (bean != null) {
				Intent intent = new Intent();
				intent.setClass(mContext, OvertimeCheckDetalActivity.class);
				intent.putExtra("back", "返回");
				intent.putExtra("overtime_check", bean);
				intent.putExtra("from_check", true);
				intent.putExtra("function", 21);
				((Activity) mContext).startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

}
