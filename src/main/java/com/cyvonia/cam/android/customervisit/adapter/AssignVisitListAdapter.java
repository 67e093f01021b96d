/*
 * Backs a swipeable list of assigned visits (AssignVisitBean) held in mList. fillValues binds each
 * row: customer, time period, the finished and unfinished staff names resolved through staffMap,
 * the nominator, the state, and which swipe actions appear for the current user. Tapping a row
 * opens a detail or edit screen; the finish action opens FinishAssignVisitActivity. Deleting goes
 * from a confirm dialog to DelAssignVisitTask and then to delHandle, which removes the bean from
 * mList. The entity field carries the bean being deleted from the dialog to that reply.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customervisit.activity.AddAssignVisitActivity;
import com.cyvonia.cam.android.customervisit.activity.AssignVisitDetailActivity;
import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.customervisit.activity.FinishAssignVisitActivity;
import com.cyvonia.cam.android.customervisit.bean.AssignVisitBean;
import com.cyvonia.cam.android.customervisit.task.DelAssignVisitTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AssignVisitListAdapter extends BaseAssignVisitSwipeAdapter {
	private Context mContext;
	private ArrayList<AssignVisitBean> mList;
	private LayoutProportion lp;
	private HashMap<String,Staff> staffMap;
	private CAMApp app;

	public AssignVisitListAdapter(Context context,ArrayList<AssignVisitBean> list) {
		this.mContext = context;
		app = CAMApp.getInstance();
		// The staff map is read once here, for the current tenant. Ids not found in it are skipped
		// when names are built.
		staffMap = app.getStaffMap(app.getTenant(), false);
		this.mList = list;
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; row data is read from mList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.assign_visit_item_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.assign_visit_list_item, null); 
        return view;
	}

	
	@Override
	public void fillValues(int position, final Holder holder) {
		AssignVisitBean entity =  mList.get(position);
		// Rows are recycled, and setStaff only ever hides its layouts, so texts and visibilities
		// are reset here first.
		setDefault(holder);
		setSwitchBtn(entity ,holder);
		holder.customerTv.setText(entity.getCustomerName());
		String dateStr = "时　间："+ Helper.getPeriodString(new Date(entity.getStartTime()),new Date(entity.getEndTime()));
		holder.timeTv.setText(dateStr);
		setStaff(entity,holder);
		String nominator = "";
		// A nominator line appears only when someone other than the current user leads the visit;
		// the name is set only if that leader is in staffMap.
		if(!entity.getLeaderId().equals(app.getSelfId())){
			holder.nominatorTv.setVisibility(View.VISIBLE);
			Staff staff = staffMap.get(entity.getLeaderId());
			if(staff!=null){
				nominator = staff.getName();
				holder.nominatorTv.setText("指定人："+nominator);
			}
			
		}else{
			holder.nominatorTv.setVisibility(View.GONE);
		}
		// State 0 is shown as unfinished and swipe stays on, unless the bean is isSelfFinish and
		// the current user is already in the finished list. Any other state disables swipe.
		if(entity.getState() == 0){
			holder.stateTv.setText("未完成");
		    holder.swipeLayout.setSwipeEnabled(true);
			if(entity.isSelfFinish()&&hasSelf(app.getSelfId(),entity.getFinishedId())){
				holder.swipeLayout.setSwipeEnabled(false);
			}
		}else{
			holder.stateTv.setText("完成");
			holder.swipeLayout.setSwipeEnabled(false);
		}
		// Listeners are rebuilt on each bind so that they capture this row's bean and not the bean
		// a recycled view showed before.
		holder.itemLayout.setOnClickListener(new ItemOnclick(entity));
		holder.delLay.setOnClickListener(new DeleteOnclick(entity));
		holder.finishLay.setOnClickListener(new FinishOnclick(entity));
	}
	/**
	 * When the current user is the leader, delete shows only if the visit has no visits yet, and
	 * finish shows only if the leader is still in the unfinished list. For anyone else, finish
	 * always shows and delete never does.
	 */
	private void setSwitchBtn(AssignVisitBean entity, Holder holder) {
		if(entity.getLeaderId().equals(app.getSelfId())){
			holder.delLay.setVisibility(View.VISIBLE);
			if(hasSelf(entity.getLeaderId(), entity.getUnfinishedId())){
			    holder.finishLay.setVisibility(View.VISIBLE);
			}else{
			    holder.finishLay.setVisibility(View.GONE);
			}
			if(entity.getVisits()!=null&&entity.getVisits().size()>0){
				holder.delLay.setVisibility(View.GONE);
			}
		}else{
			holder.delLay.setVisibility(View.GONE);
			holder.finishLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Names are joined with "、", with no separator after the last index. For example, finished ids
	 * a, b and c, all known, give "A、B、C".
	 */
	private void setStaff(AssignVisitBean entity, Holder holder) {
		ArrayList<String> finishedId = entity.getFinishedId();
		if(finishedId!=null&&entity.getFinishedId().size()>0){
			String okStr = "";
			Staff staff =null;
			for (int i = 0; i < entity.getFinishedId().size(); i++) {
				staff = staffMap.get(entity.getFinishedId().get(i));
				if(staff!=null){
		    		if (i==(entity.getFinishedId().size()-1)) {
		    			okStr = okStr+staff.getName() ;
		    		}else{
				        okStr = okStr+staff.getName()+"、";
		    		}
				}
			}
			holder.finishStaffTv.setText(okStr);
		}else{
			holder.finishStaffLay.setVisibility(View.GONE);
		}
		
		if(entity.getUnfinishedId()!=null&&entity.getUnfinishedId().size()>0){
			String waitingStr = "";
			Staff staff2 =null;
			for (int j = 0; j < entity.getUnfinishedId().size(); j++) {
				staff2 = staffMap.get(entity.getUnfinishedId().get(j));
				if(staff2!=null){
		    		if (j==(entity.getUnfinishedId().size()-1)) {
		    			waitingStr = waitingStr+staff2.getName();
		    		}else{
		    			waitingStr = waitingStr+staff2.getName()+"、";
		    		}
				}
			}
			holder.unFinishStaffTv.setText(waitingStr);
		}else{
			holder.unFinishStaffLay.setVisibility(View.GONE);
		}
		
	}
	private void setDefault(Holder holder) {
		holder.timeTv.setText("");
		holder.finishStaffTv.setText("");
		holder.unFinishStaffTv.setText("");
		holder.finishStaffLay.setVisibility(View.VISIBLE);
		holder.unFinishStaffLay.setVisibility(View.VISIBLE);
	}
	private class ItemOnclick implements View.OnClickListener{
		AssignVisitBean bean;
		
		public ItemOnclick(AssignVisitBean bean) {
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			
			// The leader opens the detail view once visits exist, and otherwise the edit screen
			// for result code 3. The edit screen opens only when the context is
			// CustomerVisitActivity. Everyone else always opens the detail view.
			if(bean.getLeaderId().equals(app.getSelfId())){
				if(bean.getVisits()!=null&&bean.getVisits().size()>0){
					Intent intent = new Intent();
					intent.setClass(mContext, AssignVisitDetailActivity.class);
					intent.putExtra("extra_assign_visit", bean);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, AddAssignVisitActivity.class);
					intent.putExtra("extra_assign_visit", bean);
					if(mContext instanceof CustomerVisitActivity){
						((CustomerVisitActivity)mContext).startActivityForResult(intent, 3);
					}
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(mContext, AssignVisitDetailActivity.class);
				intent.putExtra("extra_assign_visit", bean);
				mContext.startActivity(intent);
			}
		}
	}
	private class DeleteOnclick implements View.OnClickListener {
		AssignVisitBean bean;
		public DeleteOnclick(AssignVisitBean bean) {
			this.bean = bean;
		}
		@Override
		public void onClick(View view) {
			showDelDialog(bean);
			// Passing null closes every open swipe row.
			closeAllExcept(null);
		}
	}
	
	private class FinishOnclick implements View.OnClickListener {
		AssignVisitBean bean;
		public FinishOnclick(AssignVisitBean bean) {
			this.bean = bean;
		}
		@Override
		public void onClick(View view) {
			// mContext is cast to Activity here so the slide-in transition can be applied.
			closeAllExcept(null);
			Intent intent = new Intent();
			intent.setClass(mContext, FinishAssignVisitActivity.class);
			intent.putExtra("extra_assign_visit", bean);
			((Activity)mContext).startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * what 1 shows the error text in msg.obj. what 0 removes the first mList entry whose id
	 * matches entity and refreshes the list. Both paths hide the host's overlay when the context
	 * is CustomerVisitActivity.
	 */
	private Handler delHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1: {
					String errMsg = (String) msg.obj;
					T.showShort(mContext,errMsg);
					break;
				}
				case 0: {
					if(entity != null){
						for (int i = 0; i < mList.size(); i++) {
							if(entity.getId().equals(mList.get(i).getId())){
								mList.remove(i);
								notifyDataSetChanged();
								break;
							}
							
						}
					}
					break;
				}
			} 
			if(mContext instanceof CustomerVisitActivity){
				((CustomerVisitActivity)mContext).showBaffleLayout(false);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set in the confirm click just before the delete task starts, and read later by delHandle to
	 * find the row to remove.
	 */
	private AssignVisitBean entity;
	private void showDelDialog(final AssignVisitBean bean) {
		final BlueDialog mDialog = new BlueDialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		// Both buttons get 7% of layoutH; for example, a layoutH of 1000 gives 70 px.
		mDialog.setPositiveButtonHeigth((int) (CAMApp.getInstance().getProportion().layoutH * 0.07));
		mDialog.setNegativeButtonHeigth((int) (CAMApp.getInstance().getProportion().layoutH * 0.07));
		mDialog.setTitle("提示");
		mDialog.setMessage("确认删除该指定拜访单");
		mDialog.setCancelable(false);
		// The confirm action is wired to the negative button slot, and cancel to the positive
		// slot.
		mDialog.setNegativeButton(R.string.ensure, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				entity = bean;
				// The delete request and the overlay run only when hosted by
				// CustomerVisitActivity, but the dialog is dismissed in every case.
				if(mContext instanceof CustomerVisitActivity){
					((CustomerVisitActivity)mContext).showBaffleLayout(true);
				    new DelAssignVisitTask(mContext,delHandle,null).delQuery(entity.getId());
				}
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveButton(R.string.abandon, new View.OnClickListener() {                                
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	
	/**
	 * A linear scan for an element equal to selfid. A null or empty list gives false.
	 */
	private boolean hasSelf(String selfid,ArrayList<String> list){
		boolean hasself = false;
		if(list!=null&&list.size()>0){
			for (int j = 0; j < list.size(); j++) {
				if(list.get(j).equals(selfid)){
					hasself = true;
					break;
				}
			}
		}
		return hasself;
	}

}
