/*
 * Shows entrust records in one of two modes fixed at construction. With isWorkEntrust true, the
 * name line lists the staffs and the apply-scope lines are shown. Otherwise the name line is
 * staffName and the scope lines are hidden. Each row joins names and functions with "、" and shows
 * a date range. An optional cancel button confirms in a dialog and then sends message 101 carrying
 * the bean id to the given handler. Tapping a row starts WorkEntrustDetailActivity for a result,
 * so the context must be an Activity.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.activity.WorkEntrustDetailActivity;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustBean;
import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;

public class WorkEntrustListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<WorkEntrustBean> mList;
	/**
	 * Decides whether rows show the cancel button and is also forwarded to the detail screen as
	 * extra_cancel.
	 */
	private final boolean isShowCancel;
	/**
	 * Receives confirmed cancel requests as message what 101 with the bean id in obj.
	 */
	private final Handler handler;
	/**
	 * Selects the mode for every row: the source of the name line, whether scope lines show, and
	 * the detail screen's title and back text.
	 */
	private final boolean isWorkEntrust;
	
	public WorkEntrustListAdapter(Context context,
            ArrayList<WorkEntrustBean> list, boolean isShowCancel, Handler handler, boolean isWorkEntrust) {
        mContext = context;
        mList = list;
        this.isShowCancel = isShowCancel;
        this.handler = handler;
        this.isWorkEntrust = isWorkEntrust;
    }
    
	@Override
	public int getCount() {
		if(mList!=null && mList.size()>0){
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mList!=null && mList.size()>0){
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
		if(convertView==null){
			// Inflated without a parent, so layout_ attributes on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workentrust, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setView(position,holder);
		return convertView;
	}

	private void setView(final int position, Holder holder){
		final WorkEntrustBean bean = mList.get(position);
		
		if(isWorkEntrust){//工作委托
			// buildStr needs a non-empty list, and an empty or null one sets "" so a recycled row
			// never keeps old names.
			if(bean.staffs!=null && bean.staffs.size()>0)
				holder.nameTv.setText(buildStr(bean.staffs));
			else
				holder.nameTv.setText("");
		}else{
			holder.nameTv.setText(bean.staffName);
		}
		
		if(bean.functions!=null && bean.functions.size()>0)
			holder.funcTv.setText(buildStr(bean.functions));
		else
			holder.funcTv.setText("");
		
		// startDate and endDate are milliseconds since the epoch (Date(long)). The row shows
		// "start 至 end".
		String start = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.startDate));
		String end = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean.endDate));
		String time = start + " 至 " + end;
		holder.timeTv.setText(time);
		
		showApplyStaffDept(holder,bean);
		// The listener is bound only while the button is visible; in the hidden case no listener
		// is set.
		if(isShowCancel){
			holder.cancelBtn.setVisibility(View.VISIBLE);
			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is built on each tap, and only the positive button sends the
					// message.
					final CustomDialog mDialog = new CustomDialog(mContext);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("是否确认作废？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
						public void onClick(View v) {
							// The bean is captured from this bind, so the id sent is the one shown
							// in the row when the dialog opened.
							Message msg = new Message();
							msg.what = 101;
							msg.obj = bean.id;
							handler.sendMessage(msg);
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				}
			});
		}else{
			holder.cancelBtn.setVisibility(View.GONE);
		}
		
		// Rebound on every bind so a recycled row opens the detail for its current bean.
		holder.itemLay.setOnClickListener(new ItemOnclick(bean));
	}
	
	/**
	 * Scope lines appear only in work-entrust mode and each is hidden when its list is null or
	 * empty; in the other mode both are always hidden.
	 */
	private void showApplyStaffDept(Holder holder, WorkEntrustBean bean){
		if(isWorkEntrust){
			if(bean.applyStaffs!=null && bean.applyStaffs.size()>0){
				holder.applyStaffTv.setVisibility(View.VISIBLE);
				holder.applyStaffTv.setText("申请人范围："+buildStr(bean.applyStaffs));
			}else{
				holder.applyStaffTv.setVisibility(View.GONE);
			}
			
			if(bean.applyDepts!=null && bean.applyDepts.size()>0){
				holder.applyDeptTv.setVisibility(View.VISIBLE);
				holder.applyDeptTv.setText("申请部门范围："+buildStr(bean.applyDepts));
			}else{
				holder.applyDeptTv.setVisibility(View.GONE);
			}
		}else{
			holder.applyStaffTv.setVisibility(View.GONE);
			holder.applyDeptTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the data without notifyDataSetChanged, so the caller must notify to redraw.
	 */
	public void setList(ArrayList<WorkEntrustBean> list){
		mList = list;
	}
	
	/**
	 * Joins the names with "、", so names A, B, C give "A、B、C". An empty list throws on get(0),
	 * which is why callers check the size first.
	 */
	private String buildStr(ArrayList<WorkEntrustSubBean> list){
		StringBuilder strBuilder = new StringBuilder(list.get(0).name);
		for(int i=1; i<list.size(); i++){
			strBuilder.append("、").append(list.get(i).name);
		}
		return strBuilder.toString();
	}
	
	private class ItemOnclick implements View.OnClickListener{
		WorkEntrustBean bean;
		
		public ItemOnclick(WorkEntrustBean bean) {
			super();
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			// The title and back text differ by mode, and extra_isworkentrust passes the mode on.
			Intent intent = new Intent(mContext, WorkEntrustDetailActivity.class);
			intent.putExtra("back", "返回");
			if(isWorkEntrust){//工作委托
				intent.putExtra("title","委托详情");
				intent.putExtra("back", "工作委托");
				intent.putExtra("extra_isworkentrust", true);
			}else{
				intent.putExtra("title","被委托详情");
				intent.putExtra("back", "工作被委托");
				intent.putExtra("extra_isworkentrust", false);
			}
			intent.putExtra("extra_cancel", isShowCancel);
			// The context is cast to Activity, and the result returns to that activity with
			// request code 1001.
			intent.putExtra("extra_data", bean);
			((Activity)mContext).startActivityForResult(intent, 1001);
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Looks up the row's views once per inflated row and is stored as the row's tag.
	 */
	private class Holder{
		RelativeLayout itemLay;
		TextView nameTv;
		TextView timeTv;
		TextView funcTv;
		TextView applyStaffTv;
		TextView applyDeptTv;
		Button cancelBtn;
		
		public Holder(View view){
			itemLay = (RelativeLayout)view.findViewById(R.id.itemLayout);
			nameTv = (TextView)view.findViewById(R.id.tv_name);
			timeTv = (TextView)view.findViewById(R.id.tv_time);
			funcTv = (TextView)view.findViewById(R.id.tv_func);
			applyStaffTv = (TextView)view.findViewById(R.id.tv_apply_staff);
			applyDeptTv = (TextView)view.findViewById(R.id.tv_apply_dept);
			cancelBtn = (Button)view.findViewById(cn.bertsir.zbar.R.id.btn_cancel);
		}
	}
}
