/*
 * Shows a list of Staff as member rows or as placeholder rows for adding a member. A Staff whose
 * id is empty is drawn as the add placeholder, with the name and delete image hidden. Any other
 * Staff shows its name and a delete image. Row sizes come from the app-wide LayoutProportion,
 * which is read once in the constructor.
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

import java.util.ArrayList;

public class PostMemberAdapter extends BaseAdapter{
	private Context mCotnext;
	private CAMApp app;
	private LayoutProportion proportion;
	
	private ArrayList<Staff> mList;
	
	public PostMemberAdapter(Context context, ArrayList<Staff> list){
		mCotnext = context;
		mList = list;
		app = CAMApp.getInstance();
		proportion = app.getProportion();
	}
	
	@Override
	public int getCount() {
		// Null and empty lists both give zero rows, and getItem returns null in the same cases.
		if(mList != null && mList.size() > 0){
			return mList.size();
		}
		return 0;
	}
	
	@Override
	public Object getItem(int position) {
		if(mList != null && mList.size() > 0){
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
		if(convertView == null){
			convertView = LayoutInflater.from(mCotnext).inflate(R.layout.post_member_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		setView(holder, position);
		return convertView;
	}
	
	private void setView(Holder holder, int position){
		Staff staff = mList.get(position);
		// The id, not the name, decides the row kind, so any Staff with an empty id becomes a
		// placeholder. Both branches set each view they toggle, so a recycled row keeps nothing
		// from the other kind.
		if(!StringUtil.isEmpty(staff.getId())){//如果是成员信息
			holder.addImgLay.setVisibility(View.GONE);
			holder.nameLay.setVisibility(View.VISIBLE);
			holder.nameTv.setText(staff.getName());
			holder.delImg.setVisibility(View.VISIBLE);
		}else{
			holder.addImgLay.setVisibility(View.VISIBLE);
			holder.nameLay.setVisibility(View.GONE);
			holder.delImg.setVisibility(View.GONE);
		}
	}
	
	class Holder{
		RelativeLayout body;
		RelativeLayout nameLay;
		LinearLayout addImgLay;
		ImageView addImg;
		TextView nameTv;
		ImageView delImg;
		public Holder(View view) {
			body = (RelativeLayout) view.findViewById(R.id.post_member_body);
			nameLay = (RelativeLayout) view.findViewById(R.id.post_member_name_lay);
			addImgLay = (LinearLayout) view.findViewById(R.id.add_post_member_lay);
			nameTv = (TextView) view.findViewById(R.id.post_member_name);
			addImg = (ImageView) view.findViewById(R.id.add_post_member_img);
			delImg = (ImageView) view.findViewById(R.id.bg_del_img);
			// Sizes are set only once, when the row is first inflated. The name layout and add
			// image are 70% of the row height, truncated; for example, tableRowH 100 gives 70 and
			// 99 gives 69.
			body.getLayoutParams().height = proportion.tableRowH;
			nameLay.getLayoutParams().height = (int)((double)proportion.tableRowH*0.7);
			addImg.getLayoutParams().height = (int)((double)proportion.tableRowH*0.7);
			addImg.getLayoutParams().width = (int)((double)proportion.tableRowH*0.7);
		}
	}
}
