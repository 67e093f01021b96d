/*
 * Lists NvwaTodo items. Each row shows up to four optional labels in two rows of two, plus a
 * variable number of name/value lines, and a tap opens NvwaWebActivity with the item's code, id,
 * url and task id. getView reuses rows through a Holder kept in the view tag. setView first hides
 * every optional part through hide, so nothing from a previous item stays visible. setList swaps
 * the list and stops the XListView's refresh and load-more indicators. removeItem deletes the
 * first item with a matching id and tells the empty-list listener when that leaves the list empty.
 */
package com.cyvonia.cam.android.nvwa.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.nvwa.activity.NvwaWebActivity;
import com.cyvonia.cam.android.nvwa.bean.NvwaTodo;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 女娲待办列表适配器
 *
 */
public class NvwaTodoAdapter extends BaseAdapter {
	private ArrayList<NvwaTodo> list = null;
	private Context mContext = null;
	private XListView mListView = null;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	
	public NvwaTodoAdapter(Context mContext, ArrayList<NvwaTodo> list,
			XListView lv,BasePageListFragment.OnEmptyList onEmptyListListener) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mListView = lv;
		this.onEmptyListListener = onEmptyListListener;
	}
	
	
	@Override
	public int getCount() {
		// A list that is still null counts as empty, so no rows are requested.
		if (null == list) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// Builds the Holder once per new row and keeps it in the tag; a recycled row is rebound
		// entirely by setView.
		Holder holder;
		if (view == null) {
			view = View.inflate(mContext, R.layout.item_nvwa_bill, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(position, holder);
		return view;
	}
	
	private void setView(int position, Holder holder){
		// Must run first, because the code below only ever makes label views visible. Without this
		// reset, a reused row would keep the labels of its previous item.
		hide(holder);
		NvwaTodo nvwaTodo = list.get(position);
		
		// Either label of a pair makes their shared row visible. For example, when only the second
		// label is set, nvwaOneLay is shown with just the right text and the left view stays GONE.
		if(nvwaTodo.isShowLabelOne){
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaOneLeftTv.setText(nvwaTodo.labelOne);
		}
		if(nvwaTodo.isShowLabelTwo){
			holder.nvwaOneLay.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setVisibility(View.VISIBLE);
			holder.nvwaOneRightTv.setText(nvwaTodo.labelTwo);
		}
		if(nvwaTodo.isShowLabelThree){
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setVisibility(View.VISIBLE);
			holder.nvwaTwoLeftTv.setText(nvwaTodo.labelThree);
		}
		if(nvwaTodo.isShowLabelFour){
			holder.nvwaTwoLay.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setVisibility(View.VISIBLE);
			holder.nvwaTwoRight.setText(nvwaTodo.labelFour);
		}
		// Info lines are rebuilt each bind: removeAllViews drops lines from a previous item, then
		// one TextView is added per map, single-line, ellipsized at the end, with 5dp top padding.
		// Example: name "Amount" and value "100" become "Amount：100"; a missing key appears as the
		// text "null".
		if(null != nvwaTodo.infos && nvwaTodo.infos.size() > 0){
			holder.nvwaInfoLay.setVisibility(View.VISIBLE);
			holder.nvwaInfoLay.removeAllViews();
			for(int i = 0; i < nvwaTodo.infos.size(); i++){
				HashMap<String, String> infoHashMap = nvwaTodo.infos.get(i);
				String name = (String) infoHashMap.get("name");
				String value = (String) infoHashMap.get("value");
				String infoKV = name + "：" + value;
				TextView infoTv = new TextView(mContext);
				infoTv.setSingleLine(true);
				infoTv.setEllipsize(TextUtils.TruncateAt.END);
				infoTv.setText(infoKV);
				LinearLayout.LayoutParams infoTVLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				infoTv.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
				infoTv.setLayoutParams(infoTVLP);
				holder.nvwaInfoLay.addView(infoTv);
			}
		}
		// A new listener is set on every bind, so a tap always opens the item currently shown in
		// this row.
		holder.nvwaLayout.setOnClickListener(new NvwaTodoAdapter.ItemClick(nvwaTodo));
	}
	
	/**
	 * 初始化默认待办条各项布局-避免布局复用
	 * @param holder
	 */
	private void hide(Holder holder){
		holder.nvwaOneLay.setVisibility(View.GONE);
		holder.nvwaTwoLay.setVisibility(View.GONE);
		holder.nvwaInfoLay.setVisibility(View.GONE);
		
		holder.nvwaOneLeftTv.setVisibility(View.GONE);
		holder.nvwaOneRightTv.setVisibility(View.GONE);
		holder.nvwaTwoLeftTv.setVisibility(View.GONE);
		holder.nvwaTwoRight.setVisibility(View.GONE);
	}
	
	/**
	 * A null argument is ignored entirely, leaving the list and the XListView indicators
	 * unchanged.
	 */
	public void setList(ArrayList<NvwaTodo> nvwaTodoList) {
		if (nvwaTodoList != null) {
			list = null;
			list = nvwaTodoList;
			notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}
	/**
	 * The loop stops at the first matching id, so at most one item is removed, and null entries
	 * are skipped. An id that StringUtil.isEmpty rejects skips the search but still redraws. The
	 * empty-list callback fires only when this removal empties the list.
	 */
	public void removeItem(String id){
		if(!StringUtil.isEmpty(id)){
			String cid;
			for(int i=0;i<list.size();i++){
				if(list.get(i)!=null){
					cid = list.get(i).id;
					if(id.equals(cid)){
						list.remove(i);
						if(list.size()<=0){
							if(onEmptyListListener!=null)onEmptyListListener.onEmptyList();
						}
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Finds each view once per inflated row; any id missing from item_nvwa_bill leaves that field
	 * null.
	 */
	class Holder{
		RelativeLayout nvwaOneLay;
		RelativeLayout nvwaTwoLay;
		LinearLayout nvwaInfoLay;
		
		LinearLayout nvwaLayout;
		
		TextView nvwaOneLeftTv;
		TextView nvwaOneRightTv;
		TextView nvwaTwoLeftTv;
		TextView nvwaTwoRight;
		
		public Holder(View view){
			nvwaLayout = (LinearLayout) view.findViewById(R.id.nvwa_item_layout);
			nvwaOneLay = (RelativeLayout) view.findViewById(R.id.nvwa_item_one_lay);
			nvwaTwoLay = (RelativeLayout) view.findViewById(R.id.nvwa_item_two_lay);
			nvwaInfoLay = (LinearLayout) view.findViewById(R.id.nvwa_item_info_lay);
			
			nvwaOneLeftTv = (TextView) view.findViewById(R.id.nvwa_item_one_left);
			nvwaOneRightTv = (TextView) view.findViewById(R.id.nvwa_item_one_right);
			nvwaTwoLeftTv = (TextView) view.findViewById(R.id.nvwa_item_two_left);
			nvwaTwoRight = (TextView) view.findViewById(R.id.nvwa_item_two_right);
		}
	}
	/**
	 * Captures the item at bind time. onClick sends type 0 plus the item's defineCode as typeid,
	 * its id, url and taskId to NvwaWebActivity, started from the adapter's context.
	 */
	private class ItemClick implements View.OnClickListener {
		NvwaTodo nvwaTodo;
		public ItemClick(NvwaTodo nvwaTodo) {
			this.nvwaTodo = nvwaTodo;
		}
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(mContext, NvwaWebActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("typeid",nvwaTodo.defineCode);
			intent.putExtra("id",nvwaTodo.id);
			intent.putExtra("url", nvwaTodo.url);
			intent.putExtra("taskid", nvwaTodo.taskId);
			mContext.startActivity(intent);
		}
	}

}
