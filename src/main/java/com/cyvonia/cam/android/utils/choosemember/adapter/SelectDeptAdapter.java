/*
 * Binds a list of SelectDept rows for a department picker that works in two modes. In single mode
 * a tap on the name records the department in the tenant's ChooseDeptDB history and returns it to
 * the hosting SelectDeptActivity as its result. In single mode a tap on the row or the
 * sub-department area goes to the CallBack. In multi mode each row shows a checkbox whose image
 * comes from the shared deptMap keyed by department id, and taps reach the CallBack as navigate or
 * select events. getView binds text and check state through setView, then installs fresh listeners
 * each time because row views are recycled.
 */
package com.cyvonia.cam.android.utils.choosemember.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectDeptActivity;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDeptDB;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDeptAdapter extends BaseAdapter{
	private Context mContext;
	private ListView mListView;
	/**
	 * The constructor swaps a null argument for an empty list; setList does not, and getCount then
	 * reports 0.
	 */
	private ArrayList<SelectDept> list;
	private CallBack callback = null;
	private LayoutInflater inflater;
	private boolean singleMode;
	private ChooseDeptDB historyDb;
	private String itemId;
	/**
	 * Selected departments keyed by id; it is only read here to pick the checkbox image, so the
	 * owner must update it and refresh the adapter when the selection changes.
	 */
	private HashMap<String, SelectDept> deptMap;
	public SelectDeptAdapter(Context context,ListView lv,ArrayList<SelectDept> list,HashMap<String, SelectDept> deptMap,boolean singleMode){
		mContext=context;
		mListView = lv;
		this.singleMode=singleMode;
		this.list=list;
		if (mContext instanceof SelectDeptActivity) {
			// Only a SelectDeptActivity host supplies itemId; it is echoed back in the single-mode
			// result when non-empty.
			itemId = ((SelectDeptActivity)mContext).itemId;
		}
		historyDb = new ChooseDeptDB(mContext, CAMApp.getInstance().getTenant());
		if (this.list==null) {
			this.list=new ArrayList<SelectDept>();
		}
		inflater = LayoutInflater.from(mContext);
		this.deptMap = deptMap;
	}

	public void setCallBack(CallBack callback){
		this.callback = callback;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setList(ArrayList<SelectDept> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		if (list!= null) {
			return list.size();
		} else{
			return 0;
		}
	}

	@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view ==null) {
			view=inflater.from(mContext).inflate(R.layout.item_selectdep_dept, null);
			holder=new ViewHolder(view);
			// The row view carries its holder as tag, which DeptOnListener checks before accepting
			// a row click.
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		setView(position, holder);

		if (singleMode) {
			// A row tap hands this department to onListenClickDept, since the row view carries the
			// ViewHolder tag.
			view.setOnClickListener(new DeptOnListener(list.get(position)));				
			// Views are recycled, so subTag and the select area listener are reset for departments
			// without children.
			if (list.get(position).getDept()!=null&&list.get(position).getDept().size()>0) {
				holder.subTag.setVisibility(View.VISIBLE);
				// Tagging the select area lets DeptOnListener accept its clicks too; without the
				// tag the tap would be ignored.
				holder.selectLay.setTag(holder);
				holder.selectLay.setOnClickListener(new DeptOnListener(list.get(position)));	
				
			} else {
				holder.subTag.setVisibility(View.GONE);
				holder.selectLay.setOnClickListener(null);
				holder.selectLay.setClickable(false);
			}
			// Picking by name ends the screen: the department is stored in history, which puts it
			// first in getHistoryList, then sent back under the dept extra. The cast assumes the
			// context is a SelectDeptActivity.
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.putExtra("dept", list.get(position));
					historyDb.replaceHistory(list.get(position).getId(), list.get(position).getName());
					if (!StringUtil.isEmpty(itemId)) {
						i.putExtra("itemid", itemId);
					}
					((SelectDeptActivity)mContext).setResult(SelectDeptActivity.RESULT_OK, i);
					((SelectDeptActivity)mContext).finish();
				}
			});

		}else{
			// Multi mode never shows the sub-department marker; a row tap navigates and a tap on
			// the select area goes to onListenSelectDept.
			holder.subTag.setVisibility(View.GONE);
			view.setOnClickListener(new DeptOnListener(list.get(position)));
			
			holder.selectLay.setOnClickListener(new SelectDeptOnListener(list.get(position)));	
		}
		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		private RelativeLayout itemLay;
		private RelativeLayout selectLay;
		private ImageView select;
		private TextView name;
		private TextView staff;
		private ImageView subTag;
		ViewHolder(View v){ 
			itemLay=(RelativeLayout) v.findViewById(R.id.item_department_lay);
			selectLay= (RelativeLayout) v.findViewById(R.id.department_select_lay);
			select=(ImageView) v.findViewById(R.id.department_select);
			name= (TextView) v.findViewById(R.id.department_name);
			staff=(TextView) v.findViewById(R.id.department_staff);
			subTag = (ImageView) v.findViewById(R.id.sub_dept_tag);
			
		}
	}

	/**
	 * An empty name leaves the name view's current text unchanged.
	 */
	private void setView(int position, ViewHolder h){
		SelectDept dept=list.get(position);
		if (!StringUtil.isEmpty(dept.getName())) {
			h.name.setText(dept.getName());
		}
			if (dept.getStaff()==null||dept.getStaff().size()==0) {
				h.staff.setVisibility(View.GONE);
			}else{
				h.staff.setVisibility(View.GONE);
			}

		if (singleMode) {
			h.select.setVisibility(View.GONE);
		}else{
			h.select.setVisibility(View.VISIBLE);
		}
		// A department counts as selected when deptMap holds its id; with a null map every row
		// shows the unchecked image.
		if (deptMap!=null&&deptMap.get(dept.getId())!=null) {
			h.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
		}else{
			h.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
		}

	}
	class DeptOnListener implements View.OnClickListener{
		private SelectDept data;
		public DeptOnListener(SelectDept gotodata){
			data=gotodata;
		}

		@Override
		public void onClick(View v) {
			// The row view and, in single mode, the select area carry the ViewHolder as their tag,
			// so this only fires for clicks on those views.
			if(v.getTag() instanceof ViewHolder){
				if (callback!=null) {
					callback.onListenClickDept(data);
				}
			}
		}
	}

	class SelectDeptOnListener  implements View.OnClickListener{
		private SelectDept data;
		public SelectDeptOnListener(SelectDept gotodata){
			data=gotodata;
		}

		@Override
		public void onClick(View v) {
			// Accepts the click only when the view two levels above the clicked one carries a
			// ViewHolder tag, which ties it to a bound row.
			if(((View)v.getParent().getParent()).getTag() instanceof ViewHolder){
				if (callback!=null) {
					callback.onListenSelectDept(data);
				}
			}
		}	
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list positions, not department ids.
		return position;
	}

	/**
	 * Implemented by the host to react to taps; onListenClickDept comes from row and
	 * sub-department taps, onListenSelectDept from the multi-mode select area.
	 */
	public interface CallBack{
		void onListenClickDept(SelectDept sd);
		void onListenSelectDept(SelectDept sd);
	}
}
