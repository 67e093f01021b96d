/*
 * Binds meeting-room booking requests into audit list rows, showing the applicant, time, remark
 * and a state label, with agree and reject buttons shown only for pending requests. Agree asks for
 * confirmation, sends 0 to the host handler, then runs DoAuditMRTask with a PostHandler bound to
 * that request's audit id. Reject opens RejectMRActivity for result under request code 1001.
 * PostHandler always sends 1 to the host handler, and on success removes the row and then either
 * lowers the hosting activity's tab badge or broadcasts "upload_todo_list_filter" with function
 * 20. The stored list is the caller's own ArrayList, so removals change it too.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.activity.MRAuditActivity;
import com.cyvonia.cam.android.meetingroom.activity.RejectMRActivity;
import com.cyvonia.cam.android.meetingroom.bean.MRAuditBean;
import com.cyvonia.cam.android.meetingroom.fragment.BasdAuditMRFragment;
import com.cyvonia.cam.android.meetingroom.task.DoAuditMRTask;
import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会议室审核adapter
 */
public class MRAuditAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the caller's list in the constructor. A null list makes
	 * getCount throw.
	 */
	private ArrayList<MRAuditBean> list = new ArrayList<MRAuditBean>();
	private Context mContext = null;
	/**
	 * Host handler that receives 0 when an audit request starts and 1 when its result arrives.
	 */
	private Handler handler;
	/**
	 * Notified when removeItemById takes out the last remaining row.
	 */
	private BasdAuditMRFragment.OnEmptyList onEmptyListListener;
	
	public MRAuditAdapter(Context ctx,ArrayList<MRAuditBean> list, Handler handler,BasdAuditMRFragment.OnEmptyList onEmptyListListener ){
		this.mContext = ctx;
		this.handler = handler;
		this.list = list;
		this.onEmptyListListener = onEmptyListListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null here, and getItemId returns 0, for every position, so callers must read rows
	 * from the list itself.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 获取显示内容
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only new rows inflate the layout and build a Holder; recycled rows get their Holder back
		// from the tag. Every field is set again below, because a recycled row still shows the
		// previous bean.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_mraudit, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		final MRAuditBean bean = list.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_group.setText(bean.getGroup());
		holder.tv_title.setText( "主题：" +bean.getTitle());
		// Start and end are passed to the Date constructor, so they are epoch milliseconds.
		holder.tv_time.setText( "时间：" + Helper.getPeriodString(new Date(bean.getStartTime()), new Date(bean.getEndTime())));
		// A null or empty remark hides the line. The else branch has to set VISIBLE again, because
		// a recycled row may have been hidden earlier.
		if(TextUtils.isEmpty(bean.getRemark())){
			holder.tv_remark.setVisibility(View.GONE);
		}else{
			holder.tv_remark.setText("备注信息：" + bean.getRemark());
			holder.tv_remark.setVisibility(View.VISIBLE);
		}
		
		holder.tv_staff.setText("申请人：" + bean.getStaffName());
		// State 0 shows the buttons and hides the reason. State 2 shows "驳回原因：" plus the reason
		// and hides the buttons. States 1, 3 and any other value hide both, and unknown values get
		// a blank label.
		switch(bean.getState()){
		case 0://待审批
			holder.tv_state.setText("待审批");
			holder.tv_reject.setVisibility(View.GONE);
			holder.btnsLayout.setVisibility(View.VISIBLE);
			break;
		case 1://已通过
			holder.tv_state.setText("已通过");
			holder.tv_reject.setVisibility(View.GONE);
			holder.btnsLayout.setVisibility(View.GONE);
			break;
		case 2://已驳回
			holder.tv_state.setText("已驳回");
			holder.tv_reject.setVisibility(View.VISIBLE);
			holder.tv_reject.setText("驳回原因：" +bean.getReason());
			holder.btnsLayout.setVisibility(View.GONE);
			break;
		case 3://已超期
			holder.tv_state.setText("已超期");
			holder.tv_reject.setVisibility(View.GONE);
			holder.btnsLayout.setVisibility(View.GONE);
			break;
		default:
			holder.tv_state.setText("");
			holder.tv_reject.setVisibility(View.GONE);
			holder.btnsLayout.setVisibility(View.GONE);
			break;
		}
		
		// Listeners are rebound on every bind so that a recycled row acts on its current bean.
		holder.btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle("提示");
				mDialog.setCancelable(true);
				mDialog.setMessage(
				        "是否同意该会议室申请？");
				mDialog.setNegativeButton("取消",
				        new View.OnClickListener() {

				            @Override
				            public void onClick(View v) {
				                mDialog.dismiss();
				            }
				        });

				mDialog.setPositiveButton("同意",
				        new View.OnClickListener() {

				            @Override
				            public void onClick(View v) {
				            	
				            	// The host gets 0 before the task starts; the matching 1 comes
				            	// from PostHandler once the result is handled.
				            	handler.sendEmptyMessage(0);
				    			// A new PostHandler per click captures this audit id, so the
				    			// result removes the right row even if positions have shifted
				    			// meanwhile.
				    			new DoAuditMRTask(mContext,new PostHandler(bean.getAuditid()), null)
				    				.exe(bean.getAuditid(), null, 0);
				            	
				            	mDialog.dismiss();
				            }
				        });

				mDialog.showDialog();
			}
		});
		
		holder.btn_reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rejection result goes to the hosting Activity's onActivityResult with code
				// 1001, not to this adapter. The cast requires mContext to be an Activity,
				// otherwise a ClassCastException is thrown.
				Intent i = new Intent(mContext, RejectMRActivity.class);
				i.putExtra("auditid", bean.getAuditid());
				((Activity)mContext).startActivityForResult(i, 1001);
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * 按id删除条目list
	 * @param auditId 删除的条目id
	 */
	private void removeItemById(String auditId) {
		// An empty id leaves the list unchanged. Only the first matching row is removed before the
		// loop breaks.
		if(StringUtil.isEmpty(auditId)) return;
		for(int i=0;i<list.size();i++){
			if(auditId.equals(list.get(i).getAuditid())){
				list.remove(i);
				// The empty-list listener fires before notifyDataSetChanged, so the host hears
				// about emptiness before the view refreshes.
				if(list != null && list.size() == 0){
					if(onEmptyListListener != null) {
						onEmptyListListener.onEmptyList();
					}
				}
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * 填充数据
	 */
	public void setList(ArrayList<MRAuditBean> list){
		// Swaps the reference, so later removals mutate this new list.
		this.list = list;
		notifyDataSetChanged();
	}
	
	private class Holder{
		public TextView tv_name;
		public TextView tv_group;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_remark;
		public TextView tv_staff;
		public TextView tv_state;
		public Button btn_agree;
		public Button btn_reject;
		public TextView tv_reject;
		public LinearLayout btnsLayout;	
		public Holder(View convertView) {
			tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			tv_group = (TextView)convertView.findViewById(R.id.tv_group);
			tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
			tv_staff = (TextView)convertView.findViewById(R.id.tv_staff);
			tv_state = (TextView)convertView.findViewById(R.id.tv_state);
			btn_agree = (Button)convertView.findViewById(R.id.btn_agree);
			btn_reject = (Button)convertView.findViewById(R.id.btn_reject);
			tv_reject = (TextView)convertView.findViewById(R.id.tv_reject);
			btnsLayout = (LinearLayout)convertView
                .findViewById(R.id.itembuttons);
		}
	}
	
	/**
     * post请求结果回调
     */
    private class PostHandler extends Handler {
    	
    	/**
    	 * Audit id of the row that this request concerns.
    	 */
    	private String id;
    	
        public PostHandler(String id) {
        	this.id = id;
        }
        
        @Override
        public void handleMessage(Message msg) {
        	// Sent on both success and failure, which closes the 0 that was sent before the
        	// request.
        	if(handler != null){
        		handler.sendEmptyMessage(1);
        	}
            // A what of 0 means success. On any other value, msg.obj is cast to String and shown
            // as a toast.
            if (msg.what ==0) {
                removeItemById(id);
                // The host type decides the follow-up. MRAuditActivity lowers its tab badge.
                // NeedDealtActivity broadcasts function 20 with the id. Any other host only loses
                // the row.
                if(mContext != null && mContext instanceof MRAuditActivity){
					((MRAuditActivity)mContext).tabBadgeCut();
				} else if(mContext != null && mContext instanceof NeedDealtActivity){
	            	Intent intent = new Intent("upload_todo_list_filter");
	            	intent.putExtra("function", 20);
	            	intent.putExtra("id", id);
	            	mContext.sendBroadcast(intent);
	            }
            } else {
                T
                        .showShort(CAMApp.getInstance(), (String) msg.obj);
            }

            super.handleMessage(msg);
        }
    }
}
