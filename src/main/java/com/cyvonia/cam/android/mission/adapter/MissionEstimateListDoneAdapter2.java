/*
 * Binds a list of EstimateDone items to rows that show a staff name and a rating image, and opens
 * MissionEstimateDetailActivity when a row is tapped. getView reuses inflated rows through a
 * Holder kept in the view tag, and setView fills that Holder from the item at the given position.
 * The constructor and setList(null) both put an empty list in place of null.
 */
package com.cyvonia.cam.android.mission.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.activity.MissionEstimateDetailActivity;
import com.cyvonia.cam.android.mission.activity.MissionFragmentActivity;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.mission.util.RatingBarUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class MissionEstimateListDoneAdapter2 extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<EstimateDone> list = null;
	private LayoutProportion lp;
	
	
	public MissionEstimateListDoneAdapter2(Context mContext, ArrayList<EstimateDone> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		if(list == null){
			this.list = new ArrayList<EstimateDone>();
		}
		lp = CAMApp.getInstance().getProportion();
	}
	
	public void setList(ArrayList<EstimateDone> l){
		if(l == null){
			this.list = new ArrayList<EstimateDone>();
		}else{
			this.list = null;
			this.list = l;
		}
		this.notifyDataSetChanged();
	}
	public ArrayList<EstimateDone> getList(){
		return list;
	}
	@Override
	public int getCount() {
		if(list !=null && list.size() > 0){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// Holder is stored in the tag. Otherwise the stored Holder is reused, and only its
		// contents are rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_estimate_list_done2, null);
			h = new Holder(convertView);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		setView(h, position);
		return convertView;
	}
	
	private void setView(Holder h, final int position){
		final EstimateDone data = list.get(position);
		
		// An empty name leaves the TextView's current text unchanged.
		if(!StringUtil.isEmpty(data.getStaff().getName())){
			h.name.setText(data.getStaff().getName());
		}
		RatingBarUtil.setRatingbarValue(mContext, h.score, data.getComScore());
		h.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener acts only when the parent of the clicked layout carries a Holder
				// tag. That holds when the layout sits directly under the row root inflated in
				// getView.
				Object tag = ((View)v.getParent()).getTag();
 				if(tag instanceof Holder){
					Intent intent = new Intent();
					// The detail screen receives the item captured when the row was bound, a
					// back-button label and a from flag of 1.
					intent.putExtra("estimate_done", data);
					intent.putExtra("navi_back", "任务");
					intent.putExtra("from", 1);
					intent.setClass(mContext, MissionEstimateDetailActivity.class);
					mContext.startActivity(intent);
					// The slide animation is applied only when the context is a
					// MissionFragmentActivity.
					if(mContext instanceof MissionFragmentActivity){
						((MissionFragmentActivity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					}	
				}  
			}
		});
	}
	
	class Holder {
		RelativeLayout layout;
		TextView name;
		RelativeLayout scoreLay;
		ImageView score;
		View divider;

		Holder(View view) {
			layout =(RelativeLayout)view.findViewById(R.id.item_estimate_done_layout);
			name = (TextView)view.findViewById(R.id.item_estimate_done_name);
			scoreLay = (RelativeLayout)view.findViewById(R.id.item_estimate_done_score_lay);
			score = (ImageView)view.findViewById(R.id.item_estimate_done_score);
			divider = (View)view.findViewById(R.id.item_estimate_done_divider);
			// The name column is given the measured width of a fixed five-character sample string.
			// This runs once per inflated row, not on each rebind.
			name.getLayoutParams().width = 
					(int)MissionUtil.getStringWidth(mContext,"五个字符五" );
		}
	}
}
