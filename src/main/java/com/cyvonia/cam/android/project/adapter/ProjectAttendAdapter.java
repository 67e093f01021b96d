/*
 * Shows work-hour records as rows with the staff name, hours, an optional mission title and
 * progress, an optional remark, the project name and a confirmation status. Staff names come from
 * a tenant staff map fetched once in the constructor, so staff missing from that snapshot are
 * shown without a name. Rows are recycled through the Holder stored in each view's tag. setView
 * sets or hides every field that varies by record, so a reused row carries nothing over from its
 * previous record.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.bean.ProjectWork;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectAttendAdapter extends BaseAdapter{
	private Context mContext;
	private CAMApp app;
	private ArrayList<ProjectWork> list;
	private HashMap<String, Staff> staffMap;
	private LayoutProportion proportion;
	
	public ProjectAttendAdapter(Context mContext, CAMApp app, ArrayList<ProjectWork> list) {
		this.mContext = mContext;
		this.app = app;
		this.list = list;
		proportion = app.getProportion();
		// A work whose staff id is absent from this map still renders, only without the name
		// prefix.
		staffMap = app.getStaffMap(app.getTenant(), false);
	}
	
	@Override
	public int getCount() {
		if(list!=null){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(list!=null){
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
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.project_audit_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}
	
	private void setView(int qosition, Holder holder){
		ProjectWork work = list.get(qosition);
		Staff staff = staffMap.get(work.getStaffId());
		// With a mission title, the line also shows progress after an en quad space. For example,
		// 8 hours and progress 50 give the name, a space, 8 with the hours suffix, the en quad,
		// then 50%.
		if(!StringUtil.isEmpty(work.missionTitle)) {
			holder.missionTv.setVisibility(View.VISIBLE);
			holder.missionTv.setText(work.missionTitle);
			if(staff!=null){
				holder.staffname.setText(staff.getName()+" "+work.getHours()+"小时\u2000"+work.missionProgress+"%");
			}else{
				holder.staffname.setText(work.getHours()+"小时\u2000"+work.missionProgress+"%");
			}
		} else {
			holder.missionTv.setVisibility(View.GONE);
			if(staff!=null){
				holder.staffname.setText(staff.getName()+" "+work.getHours()+"小时");
			}else{
				holder.staffname.setText(work.getHours()+"小时");
			}
		}
		
		if(!StringUtil.isEmpty(work.getRemark())){
			holder.remarkTv.setVisibility(View.VISIBLE);
			holder.remarkTv.setText(work.getRemark());
		}else{
			holder.remarkTv.setVisibility(View.GONE);
		}
		// Only state 0 checks expiry; states other than 0 to 2 show no status text.
		switch (work.getState()) {
		case 0:
			if(work.isExceedTime()){
				holder.stateTv.setText("未确认(过期)");
			}else{
				holder.stateTv.setText("未确认");
			}
			break;
		case 1:
			holder.stateTv.setText("已确认");
			break;
		case 2:
			holder.stateTv.setText("已驳回");
			break;
		default:
			holder.stateTv.setText("");
			break;
		}
		// Every work must carry a project, because getProject() is dereferenced without a null
		// check.
		holder.projectName.setText(work.getProject().getName());
	}
	
	class Holder{
		TextView staffname, projectName, remarkTv, stateTv,missionTv;
		RelativeLayout item;
		ImageView occupiedIcon;
		LinearLayout selectIconLay;
		public Holder(View view) {
			staffname = (TextView) view.findViewById(R.id.staff_name_tv);
			projectName = (TextView) view.findViewById(R.id.project_name);
			remarkTv = (TextView) view.findViewById(R.id.project_remark_tv0);
			stateTv = (TextView)view.findViewById(R.id.state_tv);
			missionTv = (TextView)view.findViewById(R.id.mission_tv);
			item = (RelativeLayout)view.findViewById(R.id.audit_iten_body);
			occupiedIcon=(ImageView)view.findViewById(R.id.select_img);
			// The icon is 90% of item_enter, truncated to an int; for example, 50 gives 45. It is
			// made INVISIBLE rather than GONE, so it keeps its space in the row layout.
			occupiedIcon.getLayoutParams().height=(int)((double)proportion.item_enter* 0.9);
			occupiedIcon.getLayoutParams().width=(int)((double)proportion.item_enter* 0.9);
			selectIconLay =(LinearLayout)view.findViewById(R.id.select_img_lay);
			occupiedIcon.setVisibility(View.INVISIBLE);
		}
	}
}
