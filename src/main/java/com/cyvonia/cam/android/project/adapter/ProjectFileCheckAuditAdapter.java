/*
 * Binds approval rows for check-fill records to a list item layout, showing the project label,
 * date, approval state and a selection mark. getView reuses a Holder kept in the row's tag and
 * calls setView. setView shows the selection toggle only for records in state 0 and wires two
 * click handlers. Tapping the toggle flips the record's own select flag, adds or removes the
 * record in the seleWork map keyed by its id, reports the map to the SelectCallBack and redraws.
 * Tapping the row body opens the detail screen for a result from either of two host activities.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.needdealt.activity.NeedDealtActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.project.activity.FillCheckDetaillActivity;
import com.cyvonia.cam.android.project.activity.ProjectFillCheckAuditList;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProjectFileCheckAuditAdapter extends BaseAdapter {
	private CAMApp app;
	private Context mContext;
	private ArrayList<ProjectFillCheckBean> list;
	private LayoutProportion proportion;
	private ProjectDBHelper dbHelper;
	private Handler baffleHandler;
	private SelectCallBack selectCallBack = null;
	/**
	 * Selected records keyed by getId(). selecedOnclick keeps this map and each bean's select flag
	 * in step, and setSeleWork swaps in a caller's map that later toggles then write into.
	 */
	private HashMap<String, ProjectFillCheckBean> seleWork = null;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	private int type;

	public ProjectFileCheckAuditAdapter(Context mContext,
			ArrayList<ProjectFillCheckBean> list, BasePageListFragment.OnEmptyList onEmptyListListener ,Handler baffleHandler , int type) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.app = CAMApp.getInstance();
		proportion = app.getProportion();

		dbHelper = app.getProjectDbHelper(app.getTenant());
		seleWork = new HashMap<String , ProjectFillCheckBean>();
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
		this.type = type;
	}

	public void setSeleWork(HashMap<String, ProjectFillCheckBean> seleWork) {
		this.seleWork = seleWork;
	}

	public HashMap<String, ProjectFillCheckBean> getSeleWork() {
		return seleWork;
	}

	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.selectCallBack = selectCallBack;
	}

	/**
	 * A null list is ignored so the current rows stay; otherwise the new list is shown and the
	 * view refreshed.
	 */
	public void setList(ArrayList<ProjectFillCheckBean> aList) {
		if(null != aList){
			list = null;
			list = aList;
			notifyDataSetChanged();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A Holder is inflated and built only for a new row; a recycled row already carries its
		// Holder in the tag, so findViewById runs once per row view.
		if(convertView == null){
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.
	        		project_fill_check_list_item, null);
	        holder = new Holder(convertView);
	        convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder , position);
		return convertView;
	}

	public interface SelectCallBack{
		public void onListenSeleFiles(HashMap<String, ProjectFillCheckBean> seleWork);
	}

	private void setView(Holder holder , int position){

		ProjectFillCheckBean fillcheck = list.get(position);

		// show is true when the record has a project code. A confidential record shows only the
		// code, or a placeholder text when there is none, and never the name.
		boolean show = !StringUtil.isEmpty(fillcheck.projectCode);
		if(fillcheck.isConfidential){//保密
			String vl = "";
			if(show){
				vl = fillcheck.projectCode;
			}else{
				vl = "暂未设置项目编号";
			}
			holder.projectTv.setText(vl);
		}else{
			if(show){
				String val = fillcheck.getProjectName()+"　"+fillcheck.projectCode;
				int index = fillcheck.getProjectName().length() + 1;
				SpannableString spanText = new SpannableString(val);
				spanText.setSpan(new ForegroundColorSpan(0xff999999), index,
						val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.projectTv.setText(spanText);
			}else{
				holder.projectTv.setText(fillcheck.getProjectName());
			}
		}

		String timeString = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(fillcheck.getDate()));
		holder.dateTv.setText(timeString);

		// Both branches set the background, so a recycled row never keeps the mark of the record
		// it showed before.
		if(fillcheck.isSelect()){
			holder.selectImg.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.selectImg.setBackgroundResource(R.drawable.item_unselect);
		}

		// Only state 0 gets the toggle listener and a visible mark; states 1 and 2 clear the
		// listener and hide the mark. Any other state value changes none of these, so a recycled
		// row keeps its previous text, listener and visibility.
		switch (fillcheck.getState()) {
		case 0:
			 holder.stateTv.setText("未审批");
			 holder.rigthLay.setOnClickListener(new selecedOnclick(fillcheck));
			 holder.selectImg.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.stateTv.setText("已同意");
			holder.rigthLay.setOnClickListener(null);
			holder.selectImg.setVisibility(View.GONE);
			break;
		case 2:
			holder.rigthLay.setOnClickListener(null);
			holder.stateTv.setText("已驳回");
			holder.selectImg.setVisibility(View.GONE);
			break;
		}

		// A new listener bound to this record is set on each bind, so a recycled row opens the
		// record it now shows.
		holder.body.setOnClickListener(new ItemonClick(fillcheck));

}

	/**
	 * Holds the bean from bind time, so toggling changes the shared list element itself and
	 * notifyDataSetChanged is enough to redraw the mark.
	 */
	class selecedOnclick implements View.OnClickListener{

		ProjectFillCheckBean file;

		public selecedOnclick(ProjectFillCheckBean file) {
			super();
			this.file = file;
		}

		@Override
		public void onClick(View v) {
			if(file.isSelect()){
				file.setSelect(false);
				seleWork.remove(file.getId());
			}else{
				file.setSelect(true);
				seleWork.put(file.getId(), file);
			}

			// The callback gets the adapter's own map rather than a copy, so later toggles also
			// change what the listener holds.
			if(selectCallBack != null){
				selectCallBack.onListenSeleFiles(seleWork);
			}
			notifyDataSetChanged();
		}

	}

	public class Holder {

		LinearLayout body;
		LinearLayout rigthLay;
		TextView projectTv;

		TextView dateTv;
		TextView stateTv;//审批状态
		ImageView selectImg;

		public Holder(View convertView) {
			body = (LinearLayout) convertView.findViewById(R.id.fill_check_audit_item);
			rigthLay = (LinearLayout) convertView.findViewById(R.id.item_rigth_lay);
			projectTv = (TextView) convertView.findViewById(R.id.project_name);
		    stateTv = (TextView) convertView.findViewById(R.id.state_audited);
			dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			selectImg = (ImageView) convertView.findViewById(R.id.select_img);
		}

	}
	class ItemonClick implements View.OnClickListener{

		ProjectFillCheckBean fillcheck;

		public ItemonClick(ProjectFillCheckBean fillcheck) {
			super();
			this.fillcheck = fillcheck;
		}

		@Override
		public void onClick(View v) {
			if(fillcheck != null){
				Intent intent = new Intent();
				intent.setClass(mContext, FillCheckDetaillActivity.class);
				intent.putExtra("fillcheck", fillcheck);
				intent.putExtra("from", 2);
				// The record goes as extra "fillcheck" with "from" set to 2 and request code 101,
				// and only the NeedDealtActivity path adds "function" set to 15. When the context
				// is neither host activity, the tap does nothing.
				if(mContext instanceof ProjectFillCheckAuditList){
					((ProjectFillCheckAuditList) mContext).startActivityForResult(intent, 101);
					((ProjectFillCheckAuditList) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else if(mContext instanceof NeedDealtActivity){
				    intent.putExtra("function", 15);
					((NeedDealtActivity) mContext).startActivityForResult(intent , 101);
					((NeedDealtActivity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		}

	}

	/**
	 * Unlike setList, this accepts null; getCount then returns 0 and getItem returns null.
	 */
	public void updateList(ArrayList<ProjectFillCheckBean> mList) {
		this.list = mList;
		notifyDataSetChanged();
	}

}
