/*
 * Shows a work log's praise and comment rows and lets a user delete their own comments. One
 * confirmation dialog is built in the constructor and shared by all rows. Each row's deleteComent
 * listener fills in that dialog and, on confirm, sends a delete request through DeleteCommentTask.
 * On success the task stores the new log version and broadcasts the deletion so other screens can
 * update their copies.
 */
package com.cyvonia.cam.android.newlog.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.newlog.bean.NewComment;
import com.cyvonia.cam.android.newlog.bean.WorkLog;
import com.cyvonia.cam.android.newlog.utils.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<NewComment> commentList;
	private WorkLog log;
	private CAMApp app;
	private Utils utils;
	/**
	 * Built once by initDialog and shared by every row, so its text reflects whichever listener
	 * last wrote to it.
	 */
	private CustomDialog mDialog;               // 删除对话框
	private RelativeLayout dialogLayout;        // 对话框布局
	private TextView message;                   // 删除信息
	private TextView prompt;                    // 提示语句
	private LayoutProportion proption;            //记录尺寸
	
	public CommentAdapter(Context context,CAMApp app,ArrayList<NewComment> commentList,WorkLog log){
		this.mContext = context;
		this.commentList = commentList;
		this.log = log;
		this.app = app;
		proption = app.getProportion();
		initDialog();
		// initDialog must run before any row binds, because each deleteComent constructor writes
		// to message and prompt.
		utils = new Utils(app);
	}
	
	/**
	 * 初始化Dialog
	 */
	private void initDialog() {
		mDialog = new CustomDialog(mContext);
		dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_message, null);
		message = (TextView) dialogLayout.findViewById(R.id.dialog_message);
		prompt = (TextView) dialogLayout.findViewById(R.id.dialog_prompt);
		mDialog.setCancelable(false);
		mDialog.setView(dialogLayout);
	}
	
	@Override
	public int getCount() {
		if(commentList != null){
			return commentList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(commentList != null){
			return commentList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		
		TextView praiseName;     //赞的多个人名字
		
		RelativeLayout commentLay;     //评论lay
		
		RelativeLayout praiseLay;     //赞lay
		
		ImageView topImg;      //最上层的虚线
		
		TextView commentStaff;      //评论者的名字
		
		TextView commentDetail;  // 评论的内容
		
		
		public Holder(View view){
			praiseLay = (RelativeLayout)view.findViewById(R.id.praise_Lay);
			commentLay = (RelativeLayout)view.findViewById(R.id.comment_lay);
			praiseName = (TextView)view.findViewById(R.id.praise_name);
			commentStaff = (TextView)view.findViewById(R.id.comment_staff);
			commentDetail = (TextView)view.findViewById(R.id.comment_detail);
			topImg = (ImageView)view.findViewById(R.id.comment_top);
			// Both sections get a minimum height of half a table row.
			praiseLay.setMinimumHeight((int)(0.5 * proption.tableRowH));
			commentLay.setMinimumHeight((int)(0.5 * proption.tableRowH));
		}
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.worklog_comment_item, null); 
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
		setView(holder,position);
		return convertView;
	}

	private void setView(Holder holder,int position){
		NewComment comment;

		comment = commentList.get(position);
		
		// Only the first row shows the dashed top image.
		if(position == 0){
			holder.topImg.setVisibility(View.VISIBLE);
		}else{
			holder.topImg.setVisibility(View.GONE);
		}
		

		
		if(!comment.isComment()){                        //不是评论
			holder.commentLay.setVisibility(View.GONE);
			// A non-comment row with no staff name has nothing to show, so both sections are
			// hidden. With a name, it lists the people who praised the log.
			if(comment.getStaffName() == null || comment.getStaffName().equals("")){   //没有赞，也没有评论
				holder.praiseLay.setVisibility(View.GONE);
			}else{                                   //有赞,显示赞人名字
				
				holder.praiseName.setText(comment.getStaffName());
				holder.praiseLay.setVisibility(View.VISIBLE);
			}
		}else{               //是评论
			
			String staff = comment.getStaffName();
			String content = comment.getContent();
			// Builds "name：content" and colors only the name part, the span from 0 to
			// staff.length().
			SpannableString spanStr =new SpannableString(staff+"："+content);
			spanStr.setSpan(new ForegroundColorSpan(-13475684), 0, staff.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.commentLay.setVisibility(View.VISIBLE);
			holder.commentStaff.setText(spanStr);
			holder.praiseLay.setVisibility(View.GONE);
			// Only comment rows get the delete listener.
			holder.commentLay.setOnClickListener(new deleteComent(comment,log));
		}
		

		
	}
	
	/**
	 * 实现删除评论事件
	 */
	class deleteComent implements OnClickListener{
		RelativeLayout dialogLayout;	
		NewComment comment;
		String staffId;
		String commentId;
		WorkLog log;
		
		public deleteComent(NewComment comment,WorkLog log){
			         this.comment = comment;
			         this.staffId = comment.getStaffId();
			         this.commentId = comment.getId();
			         this.log = log;
			         // Runs on every bind, not on click. It resets the shared dialog to its delete
			         // text and color and hides the prompt.
			         message.setTextColor(mContext.getResources().getColor(R.color.dialog_text_color));
			         message.setText(mContext.getResources().getString(R.string.deletecommemt));
			         prompt.setVisibility(View.GONE);

		}
		@Override
		public void onClick(View arg0) {
			// Only the comment's author can open the delete dialog. For anyone else the tap does
			// nothing.
			if(staffId.equals(CAMApp.staffId)){
				message.setText(mContext.getResources().getString(R.string.deletecommemt));					
				mDialog.setPositiveButton(R.string.submit, new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						mDialog.showDialog();
						// The body is the JSON object {"type":1,"commentid":id}, sent as UTF-8
						// through HttpJson on DeleteCommentTask.
						HttpPost request = new HttpPost(app.getRequestUrl().req(RequestURL.Path.deleteComment));
						DeleteCommentTask task = new DeleteCommentTask(mContext, null, null,comment,log);
				        JSONObject object = new JSONObject();
				        try {
				        	object.put("type", 1);
				        	object.put("commentid", commentId);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
				        StringEntity entity;
				        try {
							entity = new StringEntity(object.toString(), "utf-8");
							request.setEntity(entity);
							HttpJson hj = new HttpJson(request);
					        task.execute(hj);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        // The dialog is dismissed right after the task starts, and the result is
				        // handled later in onPostExecute.
				        mDialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}
			
		}
		
	}
	
	/**
	 * 删除评论task
	 */
	class DeleteCommentTask extends BaseAsyncTask{

		/**
		 * Stays 0 if the response has no readable "version", and that 0 is what gets broadcast.
		 */
		long version;
		NewComment comment;
		WorkLog worklog;
		ArrayList<NewComment> commentList;
		
		public DeleteCommentTask(Context context, Handler mHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap, NewComment comment, WorkLog log) {
			super(context, mHandler, asyncTaskMap);
			this.worklog = log;
			this.comment = comment;
			// Holds a reference to the log's comment list taken when the task is created.
			commentList = worklog.getNewCommentList();
		}
		@Override
		protected void onPostExecute(JSONObject result){
			super.onPostExecute(result);
			// A cancelled task shows nothing and sends no broadcast.
			if(isCancelled()) {
				return;
			}
			if(Helper.check(result)) {
				
				try {
					version = result.getLong("version");
					worklog.setVersion(version);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
				// Listeners on "delete_comment_intent_filter" receive the new version, the adapter
				// log's id and the deleted comment.
				Intent intent = new Intent("delete_comment_intent_filter");
				intent.putExtra("version", version);
				intent.putExtra("worklog", log.getLogId());
				intent.putExtra("comments", comment);
				mContext.sendBroadcast(intent);
				
			}else {
				// On failure the toast uses "explanation", falling back to "message" when
				// explanation is empty.
				String message = result.optString("explanation", "");
				if(message.equals("")) {
					message = result.optString("message", "");
				}
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
}
