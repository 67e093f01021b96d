/*
 * Fills the rows of a mission list and opens a mission's detail screen when a row or its
 * parent-task line is tapped. getView reuses recycled rows through a Holder stored in the view
 * tag, and setView rebinds the texts, visibilities and click listeners for the current mission.
 * CAMApp.missionMode is read in two places: when a holder is created, it decides whether the enter
 * arrow shows, and on each click it chooses the detail script URL. ItemOnclick passes either the
 * mission id or its parent task id to NewMissionActivity.
 */
package com.cyvonia.cam.android.newmission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.newmission.bean.NewMission;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务列表
 * 
 */
public class NewMissionListAdapter extends BaseAdapter {

	private ArrayList<NewMission>list=null;
	private Context mContext;
	private LayoutProportion lp;
	
	public NewMissionListAdapter(Context mContext,
			ArrayList<NewMission>list) {
		this.mContext=mContext;
		this.list=list;
		lp = CAMApp.getInstance().getProportion();
	}

	@Override
	public int getCount() {
		
		// Requires a non-null list; setList turns null into an empty list, but the constructor
		// keeps whatever it is given.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Rows are not exposed here: getItem returns null and getItemId returns 0 for any
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new view is inflated only when there is nothing to recycle; otherwise the holder saved
		// in the tag is reused.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.new_missionlist_item, null);
			holder=new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}
	
	private void setView(int p,Holder holder){
		NewMission mi=list.get(p);
		holder.titleTv.setText(mi.title);
		holder.subTv.setText(mi.timestr);
		holder.leaderTv.setText(mi.leader);
		// The progress number is shown as a percentage, so 40 becomes "40%".
		holder.progressTv.setText(mi.progress+"%");
		// Both visibility branches are needed because a recycled row may still show the parent or
		// urge line of an earlier mission.
		if(!StringUtil.isEmpty(mi.parenttaskName)){
			holder.parentTv.setText(mi.parenttaskName);
			holder.parentTv.setVisibility(View.VISIBLE);
		}else{
			holder.parentTv.setVisibility(View.GONE);
		}
		
		if (!StringUtil.isEmpty(mi.urgeorMsg)) {
			holder.urgeorTv.setText(mi.urgeorMsg);
			holder.urgeorTv.setVisibility(View.VISIBLE);
		} else {
			holder.urgeorTv.setVisibility(View.GONE);
		}
		
		// New listeners are attached on every bind so a recycled row opens the mission now in it.
		// The parent line opens the parent task instead of the mission.
		holder.body.setOnClickListener(new ItemOnclick(mi,false));
		holder.parentTv.setOnClickListener(new ItemOnclick(mi,true));
	}
	
	/**
	 * Null becomes an empty list so getCount never dereferences null, and the list view is
	 * refreshed right away.
	 */
	public void setList(ArrayList<NewMission>list){
		if(list==null){
			this.list=new ArrayList<NewMission>();
		}else{
			this.list=null;
			this.list=list;
		}
		notifyDataSetChanged();
	}
	
	class Holder{

		RelativeLayout body;
		LinearLayout leftLay,rightLay;
		TextView titleTv,subTv;
		TextView leaderTv,parentTv,progressTv,urgeorTv;
		ImageView enter;
		
		/**
		 * Sizing runs once per inflated view, so a change to missionMode does not reach rows
		 * already in recycling.
		 */
		Holder(View v){
			body=(RelativeLayout)v.findViewById(R.id.mission_body_layout);
			leftLay=(LinearLayout)v.findViewById(R.id.mission_left_lay);
			rightLay=(LinearLayout)v.findViewById(R.id.mission_right_lay);
			titleTv=(TextView)v.findViewById(R.id.mission_title_tv);
			subTv=(TextView)v.findViewById(R.id.mission_sub_tv);
			leaderTv=(TextView)v.findViewById(R.id.mission_leader_tv);
			parentTv=(TextView)v.findViewById(R.id.mission_parent_tv);
			urgeorTv = (TextView) v.findViewById(R.id.mission_urgeor_tv);
			progressTv=(TextView)v.findViewById(R.id.mission_progress_tv);
			enter=(ImageView)v.findViewById(R.id.mission_enter_img);
			
			if (CAMApp.missionMode == 0) {
				enter.getLayoutParams().height = (int) (lp.item_enter * 0.6);
				// Keeps the arrow at a 24:42 width-to-height ratio; for item_enter 70 the height
				// is 42 and the width is 70 × 0.6 × 24 / 42 = 24.
				enter.getLayoutParams().width = (int) (lp.item_enter * 0.6 * 24 / 42);
				enter.setVisibility(View.VISIBLE);
			} else {
				enter.getLayoutParams().height = (int) (lp.item_enter * 0.6);
				// A zero width with INVISIBLE removes the arrow's horizontal space while keeping
				// the row height.
				enter.getLayoutParams().width = 0;
				enter.setVisibility(View.INVISIBLE);
			}
			
			
			
			// The right-hand column is fixed at 20% of the layout width.
			rightLay.getLayoutParams().width=(int)(lp.layoutW*0.2);
		}
	}
	
	class ItemOnclick implements View.OnClickListener{

		NewMission mi;
		boolean isparent;
		public ItemOnclick(NewMission mi,boolean isparent){
			this.mi=mi;
			this.isparent=isparent;
		}
		@Override
		public void onClick(View v) {
			// The chosen id is sent twice, as the "id" entry of the map extra and as the missionid
			// extra.
			HashMap<String, Object> map = new HashMap<String, Object>();
			Intent intent = new Intent();
			intent.setClass(mContext, NewMissionActivity.class);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory("com.moon.android.intent.category.WEEX");
			intent.putExtra("page", 14);
			if(isparent) {
				map.put("id", mi.parenttaskId);
				intent.putExtra("missionid",mi.parenttaskId);
			}else {
				map.put("id", mi.id);
				intent.putExtra("missionid", mi.id);
			}
			intent.putExtra("map", map);
			// Mode 0 opens the AddCompleteMissionView script; any other mode opens
			// ProjectMissionViewDetail.
			if (CAMApp.missionMode == 0) {
				intent.putExtra("url", "file://" + "assest/mission/AddCompleteMissionView.js");
			} else {
				intent.putExtra("url", "file://" + "assest/mission/ProjectMissionViewDetail.js");
			}
			mContext.startActivity(intent);
		}
		
	}

}
