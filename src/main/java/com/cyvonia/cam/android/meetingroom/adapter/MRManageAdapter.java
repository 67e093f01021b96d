/*
 * Lists meeting rooms for management in swipe rows whose Holder comes from BaseMRManaSwipeAdapter:
 * generateView inflates a row and fillValues binds a room into it. The delete button opens a
 * confirmation dialog that cannot be cancelled. Confirming sends 0 to the host handler and calls
 * MRManaTask.delete with a PostHandler bound to the room id. PostHandler always sends 1 to the
 * host handler. On success it removes the room, refreshes FilterActivity's cancel fragment when
 * that is the host, and broadcasts "upload_todo_list_filter" with function 11. On failure it shows
 * a fixed toast.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.meeting.activity.FilterActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.task.MRManaTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

/**
 * 会议室管理adapter
 */
public class MRManageAdapter extends BaseMRManaSwipeAdapter {

	/**
	 * This is the caller's own list, and removals mutate it.
	 */
	private ArrayList<MRBean> list = new ArrayList<MRBean>();
	private Context mContext = null;
	/**
	 * Host handler: 0 before a delete, 1 after its result, and 555 when the last room is removed.
	 */
	private Handler handler;
	
	public MRManageAdapter(Context ctx,ArrayList<MRBean> list, Handler handler ){
		this.mContext = ctx;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Every position uses the same swipe layout id.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipeLayout;
	}

	/**
	 * 获取显示内容
	 */
	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflation happens here; the base class supplies the Holder that fillValues binds.
		return LayoutInflater.from(mContext).inflate(R.layout.item_mrmanage, null);
	}

	@Override
	public void fillValues(int position, BaseMRManaSwipeAdapter.Holder holder) {
		final MRBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		
		String groupName = bean.getGroupName();
	    // The group line is shown only for a non-empty name and is hidden otherwise, so recycled
	    // rows are reset both ways.
	    if(!StringUtil.isEmpty(groupName)){
	        holder.tv_group.setVisibility(View.VISIBLE);
	        holder.tv_group.setText("分组："+groupName);
	    }else{
	        holder.tv_group.setVisibility(View.GONE);
	    }
		
		// Both open times must be positive to be formatted with SHORT_TIME. Otherwise the fixed
		// all-day range is shown.
		if(bean.getOpenStartTime()>0 && bean.getOpenEndTime()>0){
        	 holder.tv_time.setText("开放时间："+DateFormatUtil.SHORT_TIME.format(bean.getOpenStartTime())+"~"
                 +DateFormatUtil.SHORT_TIME.format(bean.getOpenEndTime()));
         }else{
        	 holder.tv_time.setText("开放时间：" + "0:00 ~ 23:59");
         }
		
		holder.tv_loc.setText(bean.getLocation());
		
	    // Swipe is enabled again on every bind.
	    holder.swipeLayout.setSwipeEnabled(true); 
		
	    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog blueDialog = new CustomDialog(mContext);
				// Back and outside touches don't close the dialog, so only 是 or 否 dismiss it.
				blueDialog.setCancelable(false);
    			blueDialog.setCanceledOnTouchOutside(false);
    			blueDialog.setTitle("提示");
    			blueDialog.setMessage("是否要删除该会议室？");
    			
    			blueDialog.setPositiveButton("是", new android.view.View.OnClickListener(){
    								@Override
    								public void onClick(View v) {
    									
    						    		// The host is told a request is starting; PostHandler
    						    		// sends the matching 1.
    						    		handler.sendEmptyMessage(0);
    						    		// The PostHandler keeps this room's id, so the result
    						    		// removes the right row even if positions have changed.
    						    		new MRManaTask(mContext, new PostHandler(bean.getId()), null)
							                .delete(bean.getId());
    						    		
    						    		blueDialog.dismiss();
    							}
    						}
    	    	);
    			
    			blueDialog.setNegativeButton("否", new android.view.View.OnClickListener(){
    									@Override
    									public void onClick(View v) {
    									
    						    		blueDialog.dismiss();
    							}
    						}
    	    	);
    			
    			blueDialog.showDialog();
			}
		});
	}
	
	/**
	 * 按id删除条目list
	 * @param id 删除的条目id
	 */
	private void removeItemById(String id) {
		// An empty id is ignored. Only the first match is removed, and 555 reaches the host before
		// the view refreshes.
		if(StringUtil.isEmpty(id)) return;
		for(int i=0;i<list.size();i++){
			if(id.equals(list.get(i).getId())){
				list.remove(i);
				if(list != null && list.size() == 0){
					handler.sendEmptyMessage(555);
				}
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 填充数据
	 */
	public void setList(ArrayList<MRBean> list){
		// Swaps the reference, so later deletions mutate the new list.
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
     * post请求结果回调
     */
    private class PostHandler extends Handler {
    	
    	/**
    	 * Id of the room whose delete result this handler receives.
    	 */
    	private String id;
    	
        public PostHandler(String id) {
        	this.id = id;
        }
        
        @Override
        public void handleMessage(Message msg) {
        	// Sent on both success and failure, which closes the earlier 0.
        	if(handler != null){
        		handler.sendEmptyMessage(1);
        	}
            // On success the broadcast goes out for any host type; only FilterActivity also gets
            // its fragment updated.
            if (msg.what == 0) {
                removeItemById(id);
                if(mContext != null && mContext instanceof FilterActivity){
				((FilterActivity)mContext).updateCancelFragment();
				
            	}
            	
            	Intent intent = new Intent("upload_todo_list_filter");
            	intent.putExtra("function", 11);
            	intent.putExtra("id", id);
            	mContext.sendBroadcast(intent);
            } else {
            	// On failure the toast shows a fixed message, and msg.obj is not read.
            	T
                .showShort(CAMApp.getInstance(), "操作失败，请稍后再试");
            }

            super.handleMessage(msg);
        }
    }
}
