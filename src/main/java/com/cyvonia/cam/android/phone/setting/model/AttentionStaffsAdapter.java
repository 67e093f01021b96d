/*
 * Shows a list of staff, each with a toggle for one of three attention categories, and reports how
 * many staff are selected to a Handler supplied by the caller. The category comes from
 * attentionType: 0 is the uncheck flag, 1 the check flag and 2 the abnormal flag.
 * setAttentionStaffsList builds one ID set per category from the items' flags and sends the
 * starting count. Each tap then flips the flag on the DataSubordinate itself, updates the matching
 * set and sends the new size. Call setAttentionType before setAttentionStaffsList, because the
 * starting count is read for whatever type is set at that moment. Selecting is capped by
 * CAMApp.getMaxAttentionCount(); deselecting is not.
 */
package com.cyvonia.cam.android.phone.setting.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;

import java.util.HashSet;
import java.util.Set;

/**
 * 修改关注员工人员表
 */

public class AttentionStaffsAdapter extends BaseAdapter {
    
    /**
     * Action codes sent in Message.arg1. The current selected count travels in Message.what.
     */
    public final static int DELETE_ATTENTION_STAFF = 0;
    public final static int INIT_ATTENTION_STAFF = 1;
    public final static int ADD_ATTENTION_STAFF = 2;

    
    /**
     * Picks the category that getView draws and that taps change: 0, 1 or 2. Any other value draws
     * no selection state and makes taps do nothing.
     */
    private int attentionType;
    private ListData<DataSubordinate> mList = new ListData<DataSubordinate>();
    /**
     * Each set holds the IDs whose flag is true for one category. Its size is the count sent to
     * the handler and checked against the cap.
     */
    private Set<String> uncheckAttentionIDs = new HashSet<String>();
    private Set<String> checkAttentionIDs = new HashSet<String>();
    private Set<String> abnormalAttentionIDs = new HashSet<String>();
    /**
     * Receives every count update, both the starting one and the one after each tap.
     */
    private Handler changAttentionCount = null;
    
    private Context mContext;
    private CAMApp app;
    
    public AttentionStaffsAdapter(Context context,CAMApp app,Handler hd){
        mContext = context;
        this.app = app;
        changAttentionCount = hd;
    }
    
    public void setAttentionType(int type){
        attentionType = type;
    }
    
    /**
     * Collects the IDs of staff already flagged in each of the three categories, then reports the
     * count for the current type. The sets are rebuilt from this list on every call, so an ID
     * is counted once.
     */
    public void setAttentionStaffsList(ListData<DataSubordinate> list){
        mList = list;
        uncheckAttentionIDs.clear();
        checkAttentionIDs.clear();
        abnormalAttentionIDs.clear();
        
        // The three flags are independent, so one item can land in more than one set.
        for(int i = 0; i < mList.size(); i++){
            if(mList.get(i).isUncheckAttention()){
                uncheckAttentionIDs.add(mList.get(i).getId());
            }
            if(mList.get(i).isCheckAttention()){
                checkAttentionIDs.add(mList.get(i).getId());
            }
            if(mList.get(i).isAttdAttention()){
                abnormalAttentionIDs.add(mList.get(i).getId());
            }
        }
        
        // 初始化时改变关注的人数 
        Message msg = new Message();
        // For a type outside 0..2 no case matches, so msg.what keeps Message's default of 0.
        switch (attentionType) {
            case 0:
                msg.what = uncheckAttentionIDs.size();
                break;
            case 1:
                msg.what = checkAttentionIDs.size();
                break;
            case 2:
                msg.what = abnormalAttentionIDs.size();
                break;

            default:
                break;
        }
        msg.arg1 = INIT_ATTENTION_STAFF;
        changAttentionCount.sendMessage(msg);
    }
    
    /**
     * Returns the same list object that the adapter holds. Taps change its items' flags in place,
     * so the caller can read the selections straight from it.
     */
    public ListData<DataSubordinate> getAttentionStaffsList(){
        return mList;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

    @Override
    public Object getItem(int arg0) {
        return null;
    }

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its ID.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.attention_staffs_item, null);
			holder = new Holder();
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.attention_staffs_item_bg);
			holder.title = (TextView) convertView.findViewById(R.id.attention_staffs_item_name);
			holder.select = (ImageView) convertView.findViewById(R.id.attention_staffs_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Views are recycled, so holder.data and both backgrounds are set again on every bind.
		// Otherwise a reused row would keep the previous row's name and selection state.
		DataSubordinate data= mList.get(position);
		holder.data = data;
		holder.title.setText(data.getName());
		
		switch (attentionType) {
            case 0:
                holder.select.setBackgroundResource(decideItemState(mList.get(position).isUncheckAttention()).checkboxIsSel);
                holder.bg.setBackgroundResource(decideItemState(mList.get(position).isUncheckAttention()).itemBgIsSel);
                break;
            case 1:
                holder.select.setBackgroundResource(decideItemState(mList.get(position).isCheckAttention()).checkboxIsSel);
                holder.bg.setBackgroundResource(decideItemState(mList.get(position).isCheckAttention()).itemBgIsSel);
                break;
            case 2:
                holder.select.setBackgroundResource(decideItemState(mList.get(position).isAttdAttention()).checkboxIsSel);
                holder.bg.setBackgroundResource(decideItemState(mList.get(position).isAttdAttention()).itemBgIsSel);
                break;

            default:
                break;
        }
		
		// A fresh listener is attached on each bind so it captures this call's position rather
		// than one from an earlier bind.
		holder.bg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                changeItemSelectState(view, position);
            }
        });
		
		return convertView;
	}
	
	/**
	 * Empties the list the adapter shares with the caller. getCount then returns 0.
	 */
	public void clean(){
	    mList.clear();
	}
	
	/**
	 * Pairs the checkbox drawable with the row background drawable for one selection state.
	 */
	class itemClickState{
	    int checkboxIsSel;
        int itemBgIsSel;
	}
	
	/**
	 * Maps a selected flag to the highlighted checkbox and pressed background, and a cleared flag
	 * to the plain ones.
	 */
	private itemClickState decideItemState(boolean isAlreadySelected){
	    itemClickState state = new itemClickState();
	    if(isAlreadySelected){
            // 反白色
	        state.checkboxIsSel = R.drawable.item_selected;
	        state.itemBgIsSel = R.drawable.list_item_bg_pressed;
        }else{
            // 默认色
	        state.checkboxIsSel = R.drawable.item_unselected;
	        state.itemBgIsSel = R.drawable.list_item_bg;
        }
	    return state;
	}
	
	/**
	 * Reads the Holder from the clicked view's tag and toggles the current category's flag.
	 * Example with a cap of 5: if 5 IDs are already in the set, tapping an unselected row only
	 * shows the warning and leaves the flag, the set and the drawables unchanged. Tapping a
	 * selected row always clears it and sends the smaller count with DELETE_ATTENTION_STAFF.
	 */
	private void changeItemSelectState(View view, int position){
        Holder holder = (Holder) view.getTag();
        switch (attentionType) {
            case 0:
                if(mList.get(position).isUncheckAttention()){
                    holder.select.setBackgroundResource(R.drawable.item_unselected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg);
                    mList.get(position).setUncheckAttention(false);
                    uncheckAttentionIDs.remove(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = DELETE_ATTENTION_STAFF;
                    msg.what = uncheckAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                else{
                    // The cap is checked before any state changes, so a rejected tap sends no
                    // message.
                    if(uncheckAttentionIDs.size() >= app.getMaxAttentionCount()){
                        showMaxWarn();
                        return;
                    }
                    holder.select.setBackgroundResource(R.drawable.item_selected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg_pressed);
                    mList.get(position).setUncheckAttention(true);
                    // The drawables, the item flag and the set are all updated before the message
                    // is sent, so the count the handler gets matches the list.
                    uncheckAttentionIDs.add(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = ADD_ATTENTION_STAFF;
                    msg.what = uncheckAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                break;
            case 1:
                if(mList.get(position).isCheckAttention()){
                    holder.select.setBackgroundResource(R.drawable.item_unselected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg);
                    mList.get(position).setCheckAttention(false);
                    checkAttentionIDs.remove(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = DELETE_ATTENTION_STAFF;
                    msg.what = checkAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                else{
                    if(checkAttentionIDs.size() >= app.getMaxAttentionCount()){
                        showMaxWarn();
                        return;
                    }
                    holder.select.setBackgroundResource(R.drawable.item_selected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg_pressed);
                    mList.get(position).setCheckAttention(true);
                    checkAttentionIDs.add(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = ADD_ATTENTION_STAFF;
                    msg.what = checkAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                break;
            case 2:
                if(mList.get(position).isAttdAttention()){
                    holder.select.setBackgroundResource(R.drawable.item_unselected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg);
                    mList.get(position).setAttdAttention(false);
                    abnormalAttentionIDs.remove(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = DELETE_ATTENTION_STAFF;
                    msg.what = abnormalAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                else{
                    if(abnormalAttentionIDs.size() >= app.getMaxAttentionCount()){
                        showMaxWarn();
                        return;
                    }
                    holder.select.setBackgroundResource(R.drawable.item_selected);
                    holder.bg.setBackgroundResource(R.drawable.list_item_bg_pressed);
                    mList.get(position).setAttdAttention(true);
                    abnormalAttentionIDs.add(mList.get(position).getId());
                    
                    Message msg = new Message();
                    msg.arg1 = ADD_ATTENTION_STAFF;
                    msg.what = abnormalAttentionIDs.size();
                    changAttentionCount.sendMessage(msg);
                }
                break;

            default:
                break;
        }
    }
	
	/**
	 * Shown only when a tap would push the selection past the cap.
	 */
	private void showMaxWarn(){
        Toast.makeText(mContext, "已达最大关注人数，请重新选择", Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Cached child views for one row, stored as the row view's tag.
	 */
	class Holder {
		DataSubordinate data;
		RelativeLayout bg;
		TextView title;// 条目名称
		
		ImageView select;// 是否选中
	}

}
