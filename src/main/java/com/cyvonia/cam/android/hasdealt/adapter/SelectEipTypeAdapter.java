/*
 * Renders EipFunction rows, each with a name and a checkbox image, for SelectEipTypeActivty and
 * turns taps into selection changes. The checkbox drawable follows each item's isSelected flag.
 * Taps on the row or the checkbox ask the activity to add or remove the pick, so the activity's
 * selected list and the flags stay matched. updateList swaps the shown list, which the activity
 * uses for search results.
 */
package com.cyvonia.cam.android.hasdealt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.hasdealt.activity.SelectEipTypeActivty;
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;

public class SelectEipTypeAdapter extends BaseAdapter {
	private Context mContext;// 上下文
	private SelectEipTypeActivty mActivity;
	/**
	 * Starts as the activity's own list object; updateList may point it at a filtered list.
	 */
	private ArrayList<EipFunction> dataList = new ArrayList<EipFunction>();
	private LayoutProportion lp;
	private CAMApp app;
	public SelectEipTypeAdapter(Context ctx, ArrayList<EipFunction> data) {
		mContext = ctx;
		if(mContext instanceof SelectEipTypeActivty){
			mActivity = (SelectEipTypeActivty) mContext;
		}
		dataList = data;
		app = CAMApp.getInstance();
		lp = app.getProportion();
	}

	public void updateList(ArrayList<EipFunction> data) {
		dataList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Holder holder;
		if (arg1 == null) {
			arg1 = LayoutInflater.from(mContext).inflate(
					R.layout.eip_type_listitem, null);
			holder = new Holder(arg1);
			arg1.setTag(holder);
		} else {
			holder = (Holder) arg1.getTag();
		}
		setView(arg0, holder);
		return arg1;
	}

	class Holder {
		TextView titleTv;
		RelativeLayout body;
		ImageView selectImg;
		/**
		 * Sets the row's minimum height to itemH and makes the checkbox a square 30% of it. p and
		 * p2 are the same params object, so itemH 100 gives a 30 by 30 checkbox.
		 */
		public Holder(View convertView) {
			body = (RelativeLayout) convertView
					.findViewById(R.id.eip_type_body);
			selectImg =(ImageView) convertView.findViewById(R.id.eip_type_img_select);
			titleTv = (TextView) convertView.findViewById(R.id.eip_type_title_tv);
			body.setMinimumHeight(lp.itemH);
			ViewGroup.LayoutParams p = selectImg.getLayoutParams();
			p.height = (int)(lp.itemH * 0.3);
			ViewGroup.LayoutParams p2 = selectImg.getLayoutParams();
			p2.width = (int)(lp.itemH * 0.3);
		}
	}

	/**
	 * 设置view
	 * 
	 * @param pos
	 * @param holder
	 */
	private void setView(int pos, Holder holder) {
		final EipFunction eipFunction = dataList.get(pos);
		holder.titleTv.setText(eipFunction.name);
		if(eipFunction.isSelected){
			holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
		}else{
			holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
		}
		// Both targets get a listener bound to this position's item, replacing the one from the
		// row's last use.
		holder.selectImg.setOnClickListener(new ItemOnclick(holder, eipFunction));
		holder.body.setOnClickListener(new ItemOnclick(holder, eipFunction));
	}

	class ItemOnclick implements View.OnClickListener {
		Holder holder;
		EipFunction bean;

		public ItemOnclick(Holder holder, EipFunction bean) {
			this.holder = holder;
			this.bean = bean;
		}

		/**
		 * Selecting marks the item only when addData accepts it, so a refusal at the cap leaves it
		 * unchecked. Deselecting clears the flag first, then removeData drops the pick by id and
		 * updates the counter.
		 */
		@Override
		public void onClick(View v) {
			if (!bean.isSelected) {
				if(((SelectEipTypeActivty) mContext).addData(bean)){
					holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_a));
					bean.isSelected = true;
					notifyDataSetChanged();
				}
			} else {
				holder.selectImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_checkbox_n));
				bean.isSelected = false;
				notifyDataSetChanged();
				mActivity.removeData(bean);
			}
		}
	}
}
