/*
 * Feeds the share grid one cell per ShareItemBean, each with an icon and a label. Recycled views
 * are reused through a Holder kept in the view tag.
 */
package com.cyvonia.cam.android.interaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.attdreport.ShareItemBean;

import java.util.ArrayList;

public class InteractionShareAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutProportion proportion;
	private ArrayList<ShareItemBean> mList;
	public InteractionShareAdapter(Context context, ArrayList<ShareItemBean> list) {
		mContext = context;
		// Cell sizing comes from the app-wide proportion object, read once when the adapter is
		// constructed.
		proportion = CAMApp.getInstance().getProportion();
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only newly inflated cells get their icon resized, to 80% of itemH truncated to an int;
		// for example, itemH 100 gives 80-pixel sides. Recycled cells keep that size and only
		// rebind their data.
		if(null == convertView){
			convertView = View.inflate(mContext, R.layout.attd_report_share_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.share_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.share_item_name);
			holder.icon.getLayoutParams().height = (int) (proportion.itemH*0.8);
			holder.icon.getLayoutParams().width = (int) (proportion.itemH*0.8);
			holder.itemLayout = convertView;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// The icon is set as a background, so it stretches to fill the square set above.
		holder.icon.setBackgroundResource(mList.get(position).iconid);
		holder.name.setText(mList.get(position).name);
		return convertView;
	}
	
	class Holder {
		ImageView icon;
		TextView name;
		View itemLayout;
	}

}
