/*
 * Feeds a swipeable list of projects in SelectProjectActivity, where a row can be swiped to reveal
 * a delete action. The base class calls generateView for a new row and fillValues to bind it.
 * setValue writes the project label and the manager name, resolved through the tenant's staff map,
 * and enables swiping only for projects with a recent time while canDel is set. Confirming a
 * delete posts the project id through DelProjectWorkTask with the baffle layer shown. delHandler
 * then clears the project's recent time and drops it from the activity, or shows a message, and
 * hides the baffle in either case.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.activity.SelectProjectActivity;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.task.DelProjectWorkTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectListAdapter extends ProjectSwipeAdapter{

	private CAMApp app;
	private Context mContext;
	private ArrayList<Project> list;
	private LayoutProportion proportion;
	private SelectProjectActivity mActivity;
	private ProjectDBHelper dbHelper;
	private RequestURL res;
	private boolean canDel = true;
	/**
	 * Staff by id for the current tenant, fetched once at construction and used to turn a manager
	 * id into a display name.
	 */
	private HashMap<String, Staff> staffHashMap;

	public ProjectListAdapter(Context mContext, CAMApp app,
			ArrayList<Project> list) {
		this.mContext = mContext;
		this.app = app;
		this.res = app.getRequestUrl();
		this.list = list;
		// The context must be a SelectProjectActivity or this cast throws ClassCastException;
		// project removal and the baffle layer both go through this activity.
		mActivity = (SelectProjectActivity) mContext;
		proportion = app.getProportion();
		dbHelper = CAMApp.getInstance().getProjectDbHelper(app.getTenant());
		staffHashMap = app.getStaffMap(app.getTenant() , false);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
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
		 View  convertView   = LayoutInflater.from(mContext).inflate(
						R.layout.project_list_item, null);
		return convertView;
	}

	@Override
	public void fillValues(int position, Holder holder) {
		setValue(position, holder);
	}

	private void setValue(int position, Holder holder) {

		Project aProject = list.get(position);

		boolean show = !StringUtil.isEmpty(aProject.getCode());

		if(aProject.isConfidential){//保密
			if(show){
				holder.name.setText(aProject.getCode());
			}else{
				holder.name.setText("暂未设置项目编号");
			}
		}else{
			holder.name.setVisibility(View.VISIBLE);
			String vl = show ? (aProject.getName()+"　"+aProject.getCode()) : aProject.getName();
			if(show){
				// The gray span begins past the name and its full-width space: name "Site B" (6
				// chars) with code "07" gives start 7 and end 9, covering only "07".
				int index = aProject.getName().length() + 1;
				SpannableString spanText = new SpannableString(vl);
				spanText.setSpan(new ForegroundColorSpan(0xff999999), index,
						vl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(spanText);
			}else{
				holder.name.setText(aProject.getName());
			}
		}

		// An empty manager id and an id missing from the staff map both show the same no-manager
		// placeholder.
		if(!StringUtil.isEmpty(aProject.manager)){
			Staff aS = staffHashMap.get(aProject.manager);
			if(aS != null){
				holder.manageTv.setText(aS.getName());
			}else{
				holder.manageTv.setText("暂未设置项目经理");
			}
		}else{
			holder.manageTv.setText("暂未设置项目经理");
		}

		// Swipe, and with it the delete button, is offered only when the recent time is positive
		// and canDel is true. Both branches set it because row layouts are reused.
		if (aProject.getRecentTime() > 0 && canDel) {
			holder.swipeLayout.setSwipeEnabled(true);
		} else {
			holder.swipeLayout.setSwipeEnabled(false);
		}

        holder.topLay.setVisibility(View.GONE);

		holder.delLay.setOnClickListener(new DelOnclick(aProject));

	}

	/**
	 * Message what 0 carries the deleted project id: its recent time is set to 0 in the local
	 * database and the activity removes it. What 1 carries text shown as a long toast. The baffle
	 * layer is hidden after every message, including unknown codes.
	 */
	private Handler delHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				String projectid = (String) msg.obj;
				dbHelper.updateRecentTime(projectid, 0L);
				mActivity.removerProject(projectid);
				break;
			case 1:
				String text = (String) msg.obj;
				Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			mActivity.baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};

	/**
	 * Bound to the project of its row at bind time; it shows a confirmation dialog before any
	 * request is sent.
	 */
	class DelOnclick implements View.OnClickListener{

		Project project;

		public DelOnclick(Project project) {
			super();
			this.project = project;
		}

		@Override
		public void onClick(View v) {
			final BlueDialog mDialog = new BlueDialog(mContext);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setPositiveButtonHeigth((int) (proportion.layoutH*0.07));
			mDialog.setNegativeButtonHeigth((int) (proportion.layoutH*0.07));
			mDialog.setTitle("提示");
			mDialog.setMessage("确定删除该项目？");
			mDialog.setCancelable(false);
			// This button, labelled with R.string.dialog_negative, only dismisses the dialog and
			// closes open swipe rows.
			mDialog.setPositiveButton(R.string.dialog_negative,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							closeAllExcept(null);

						}
					});
			// This button, labelled with R.string.dialog_positive, performs the deletion. It
			// covers the screen with the baffle layer, then sends a POST whose UTF-8 body is a
			// JSON object with the project id under "projectid".
			mDialog.setNegativeButton(R.string.dialog_positive,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							closeAllExcept(null);
							mActivity.baffleLayer.setVisibility(View.VISIBLE);

							HttpPost delProjectRequest = new HttpPost(
									res.req(RequestURL.Path.DelProject));
							JSONObject jsonObject = new JSONObject();
							// If building the entity throws, the exception is printed and no task
							// starts, so the baffle layer shown above stays visible.
							try {
								jsonObject.put("projectid", project.getId());
								delProjectRequest.setEntity(new StringEntity(
										jsonObject.toString(), "utf-8"));
								new DelProjectWorkTask(mContext, delHandler  , null , project.getId()).execute(new HttpJson(
										delProjectRequest));

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			mDialog.showDialog();

		}

	}

	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}

	/**
	 * Only the reference is replaced and notifyDataSetChanged is not called, so the caller must
	 * trigger the redraw.
	 */
	public void setList(ArrayList<Project> list) {
		this.list = list;
	}

	public ArrayList<Project> getList() {
		return list;
	}
}
