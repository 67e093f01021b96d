/*
 * Backs a swipeable list of project work entries. Each row shows hours, a friendly work date, the
 * project name and a state label with a matching icon, and only rows in states 0 and 2 can be
 * swiped open to reach the delete control. Confirming a delete shows the host activity's baffle
 * layer and posts the work id as JSON through DelProjectWorkTask. The task's reply reaches
 * delHandler, which drops the row on success or toasts the failure text, then hides the baffle
 * layer again.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.ProjectWorkListActiviy;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.DelProjectWorkTask;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectWorkListAdapter extends BaseProjectSwipeAdapter{
	private Context mContext;
	private ProjectWorkListActiviy mActivity;
	ArrayList<ProjectWork> list;
	private CAMApp app;
	private LayoutProportion proportion;
	private RequestURL res;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter. what 0 carries the deleted work's id in obj and what 1 carries a message to
	 * toast. Every message ends by hiding the baffle layer that was shown when the request
	 * started.
	 */
	private Handler delHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
	        	String id = (String)msg.obj;
	        	for(int i=0;i<list.size();i++){
	        		ProjectWork work = list.get(i);
	        		// Only the first item with a matching id is removed; the break right after
	        		// keeps the index loop from running on over a list it just shrank.
	        		if(work.getId().equals(id)){
	        			list.remove(work);
	        			notifyDataSetChanged();
	        			break;
	        		}
	        	}
				break;
			case 1:
				String delmsg = (String) msg.obj;
				Toast.makeText(mContext, delmsg, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			mActivity.baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	public ProjectWorkListAdapter(Context mContext, 
			ArrayList<ProjectWork> list,
			CAMApp app) {
		this.mContext = mContext;
		// The context must be a ProjectWorkListActiviy or this cast throws; the activity reference
		// is how the adapter reaches baffleLayer.
		mActivity = (ProjectWorkListActiviy)mContext;
		this.list = list;
		this.app = app;
		res = app.getRequestUrl();
		this.proportion = app.getProportion();
	}

	@Override
	public int getCount() {
		if(list != null){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(list != null){
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.project_item_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.project_work_list_item, null);
		return view;
	}

	@Override
	public void fillValues(int position, Holder holder) {
		initProportion(holder);
		setValue(position, holder);
	}
	
	private void setValue(int position, Holder holder){
		ProjectWork work = list.get(position);
		holder.hoursTv.setText(work.getHours()+"小时");
		holder.timeTv.setText(
				DatePeriodUtil.getFriendlyDate(
						work.getWorkTime(), false));
		holder.projectTv.setText(work.getProject().getName());
		holder.delLay.setOnClickListener(new DelOnclick(work));
		// Each state sets a label, an icon and whether the row can swipe: 0 unconfirmed (with an
		// expired variant) and 2 rejected stay swipeable, while 1 confirmed and 3 voided are
		// locked. Any other value leaves text, icon and swipe setting as the row already had them.
		switch (work.getState()) {
		case 0:
			if(work.isExceedTime()){
				holder.stateTv.setText("未确认(过期)");
			}else{
				holder.stateTv.setText("未确认");
			}
			holder.icon.setBackgroundResource(R.drawable.daishenpi);
			holder.swipeLayout.setSwipeEnabled(true);
			break;
		case 1:
			holder.stateTv.setText("已确认");
			holder.icon.setBackgroundResource(R.drawable.list_left_pass);
			holder.swipeLayout.setSwipeEnabled(false);
			break;
		case 2:
			holder.stateTv.setText("已驳回");
			holder.icon.setBackgroundResource(R.drawable.list_left_refuse);
			holder.swipeLayout.setSwipeEnabled(true);
			break;
		case 3:
			holder.stateTv.setText("已作废");
			holder.icon.setBackgroundResource(R.drawable.list_hascancel);
			holder.swipeLayout.setSwipeEnabled(false);
			break;
		default:
			break;
		}
		
	}
	
	private void initProportion(Holder holder){
		ViewGroup.LayoutParams params = 
				holder.itemLayout.getLayoutParams();
		// The row and its right-hand panel are both 13% of the layout height, so a layoutH of 1000
		// gives 130 px. The two icons are squares at 90% of item_enter, so 80 gives 72 px.
		params.height=(int) (proportion.layoutH*0.13);
		
		ViewGroup.LayoutParams params2 =
				holder.rigthLay.getLayoutParams();
		params2.height=(int) (proportion.layoutH*0.13);
		
		ViewGroup.LayoutParams params3 = 
				holder.icon.getLayoutParams();
		params3.height = (int)(proportion.item_enter*0.9);
		params3.width = (int)(proportion.item_enter*0.9);
		
		ViewGroup.LayoutParams params4 = 
				holder.occupiedIcon.getLayoutParams();
		params4.height = (int)(proportion.item_enter*0.9);
		params4.width = (int)(proportion.item_enter*0.9);
	}
	
	class DelOnclick implements View.OnClickListener{
		ProjectWork work;
		public DelOnclick(ProjectWork work){
			this.work = work;
		}
		@Override
		public void onClick(View v) {
			final BlueDialog mDialog = new BlueDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setPositiveButtonHeigth((int) (proportion.layoutH * 0.07));
			mDialog.setNegativeButtonHeigth((int) (proportion.layoutH * 0.07));
			mDialog.setTitle("提示");
			mDialog.setMessage("确定删除该项目工作？");
			mDialog.setCancelable(false);
			// The button registered as positive, labelled with dialog_negative, only dismisses;
			// the delete request lives on the button registered as negative.
			mDialog.setPositiveButton(R.string.dialog_negative,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							closeAllExcept(null);
						}
					});
			mDialog.setNegativeButton(R.string.dialog_positive,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							closeAllExcept(null);
							// The baffle layer is shown before the request starts and is hidden
							// only by delHandler, so it stays up until the task reports back.
							mActivity.baffleLayer.setVisibility(View.VISIBLE);
							HttpPost post = new HttpPost(res.req(RequestURL.Path.DelProjectWork));
							JSONObject json = new JSONObject();
							try{
								json.put("id", work.getId());
								post.setEntity(new StringEntity(json.toString(),"utf-8"));
								DelProjectWorkTask task = new DelProjectWorkTask(mContext, delHandler, null, work.getId());
								task.execute(new HttpJson(post));
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
			mDialog.showDialog();
		}
	}
}
