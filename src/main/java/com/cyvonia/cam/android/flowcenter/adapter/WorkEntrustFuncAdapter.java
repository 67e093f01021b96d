/*
 * Multi-select list of entrust functions whose selection state lives on the beans themselves. Each
 * row shows the bean's name and a check mark when isSelected is set. Tapping a row flips that flag
 * and redraws the list, and getSelectList later collects the flagged beans.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.bean.WorkEntrustSubBean;
import com.cyvonia.cam.android.phone.R;

import java.util.ArrayList;
import java.util.List;

public class WorkEntrustFuncAdapter extends BaseAdapter
{
	private List<WorkEntrustSubBean> list;
	private final Context context;
	
	public WorkEntrustFuncAdapter(List<WorkEntrustSubBean> list,Context context){
		this.list = list;
		this.context = context;
	}
	
	/**
	 * 设置数据源
	 * @param list
	 */
	public void setRules(List<WorkEntrustSubBean> list){
		// Swaps the data without notifyDataSetChanged, so the caller must notify to redraw.
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The list must not be null; a null list throws here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so items can only be read through the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class RuleView {
		LinearLayout itemLay;
		TextView funcTv;
		ImageView checked_status;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RuleView holder ;
		if (convertView == null) { 
			holder = new RuleView();  
			// Inflated without a parent, so layout_ attributes on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_workentrust_func, null);  
			holder.itemLay = (LinearLayout)convertView.findViewById(R.id.itemLay);
			holder.funcTv = (TextView)convertView.findViewById(R.id.funcTv);
			holder.checked_status = (ImageView)convertView.findViewById(R.id.checked_status);
			convertView.setTag(holder);  
          } else {
              holder = (RuleView) convertView.getTag();  
        }
		
		final WorkEntrustSubBean bean = list.get(position);
		holder.funcTv.setText(bean.name);
		if(bean.isSelected)
			holder.checked_status.setVisibility(View.VISIBLE);
		else
			holder.checked_status.setVisibility(View.GONE);
		
		holder.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored on the bean, so it survives row recycling and is exactly what
				// getSelectList reads.
				bean.isSelected = !bean.isSelected;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * Returns a new list in source order. For example, flags false, true, true give the second and
	 * third beans, and no selection gives an empty list.
	 */
	public ArrayList<WorkEntrustSubBean> getSelectList(){
		ArrayList<WorkEntrustSubBean> selList = new ArrayList<WorkEntrustSubBean>();
		for(int i=0; i<list.size(); i++){
			if(list.get(i).isSelected){
				selList.add(list.get(i));
			}
		}
		return selList;
	}

}
