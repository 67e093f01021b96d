/*
 * Shows a swipeable list of work entries. Each row carries its project label, approval state,
 * check-in and check-out times, hours, remark, on-site status and a selection checkbox. The base
 * class inflates rows through generateView and binds them through fillValues, which calls
 * setValue. Swiping exposes a delete action that removes the entry from the backing list, and
 * tapping the select area flips the entry's selected flag; both refresh the list.
 * setShowCheckedIcon hides or shows every checkbox at once.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.bean.Record;

import java.util.ArrayList;
import java.util.Date;

public class ProjectWorkAdapter extends BaseWorkSwipeAdapter {

	private Context mContext;
	/**
	 * Package-visible and stored by reference, so removals made by DelOnclick change the caller's
	 * list as well.
	 */
	ArrayList<ProjectWork> list;
	private LayoutProportion proportion;
	private CAMApp app;
	private boolean isShowCheckedIcon = true;

	public ProjectWorkAdapter(Context mContext, ArrayList<ProjectWork> list, CAMApp app) {
		this.mContext = mContext;
		this.list = list;
		this.app = app;
		proportion = app.getProportion();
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
	public View generateView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.project_check_list_item, null);
		return convertView;
	}

	@Override
	public void fillValues(int position, Holder holder) {
		initProportion(holder);
		setValue(position, holder);
	}

	private void initProportion(Holder holder) {
	}

	private void setValue(int position, Holder holder) {
		final ProjectWork aWork = list.get(position);

		Project p = aWork.getProject();

		// Confidential projects show only the code or a placeholder. Otherwise the code is grayed
		// after the name and a full-width space: name "Road" (4 chars) with code "R2" gives a span
		// from 5 to 7.
		boolean show = !StringUtil.isEmpty(p.getCode());

		if(p.isConfidential){//保密
			String vl = "";
			if(show){
				vl = p.getCode();
			}else{
				vl = "暂未设置项目编号";
			}
			holder.nameTv.setText(vl);
		}else{
			if(show){
				String val = p.getName()+"　"+p.getCode();
				int index = p.getName().length() + 1;
				SpannableString spanText = new SpannableString(val);
				spanText.setSpan(new ForegroundColorSpan(0xff999999), index,
						val.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.nameTv.setText(spanText);
			}else{
				holder.nameTv.setText(p.getName());
			}
		}

		if(TextUtils.isEmpty(p.getStateStr())){
			holder.stateTv.setVisibility(View.GONE);
		}else{
			holder.stateTv.setText("审批状态："+p.getStateStr());
			holder.stateTv.setVisibility(View.VISIBLE);
		}
		String str = "";
		// Each record adds its formatted time with a check-out label when checkType is non-zero,
		// or a check-in label when it is 0, each ending in a comma. The hours are appended last,
		// so with no records only the hours text appears.
		if(aWork.getRecordList() != null && aWork.getRecordList().size() > 0){
			for(int i = 0; i<aWork.getRecordList().size();i++){
				Record record = aWork.getRecordList().get(i);
				if(!(record.getCheckType() == 0)){
					str += DateFormatUtil.SHORT_TIME.format(new Date(record.getCheckTime()))+"签退，";
				}else{
					str += DateFormatUtil.SHORT_TIME.format(new Date(record.getCheckTime()))+"签到，";
				}
			}
		}
		str += "工作时长："+aWork.getHours()+"小时";
		holder.recordTv.setText(str);
		if(aWork.getRemark() != null && !aWork.getRemark().equals("")){
			String remarkStr = "备注："+aWork.getRemark();
			holder.remark.setText(remarkStr);
			holder.remark.setVisibility(View.VISIBLE);
		}else{
			holder.remark.setVisibility(View.GONE);
		}
		String onsiteStr = getOnsiteText(aWork);
		// getOnsiteText returns an empty string for a null flag, so an unknown on-site status
		// hides the line instead of showing either answer.
		if(StringUtil.isEmpty(onsiteStr)){
			holder.onsiteTv.setVisibility(View.GONE);
		}else{
			holder.onsiteTv.setText(onsiteStr);
			holder.onsiteTv.setVisibility(View.VISIBLE);
		}

		if(aWork.isSelected()){
			holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_a_small);
		}else{
			holder.selectImg.setBackgroundResource(R.drawable.list_checkbox_n_small);
		}

		// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not shift
		// when the icons are hidden.
		if(isShowCheckedIcon){
			holder.selectImg.setVisibility(View.VISIBLE);
		}else{
			holder.selectImg.setVisibility(View.INVISIBLE);
		}

		holder.delLay.setOnClickListener(new DelOnclick(position));

		holder.selectLay.setOnClickListener(new selecedOnclick(aWork));
	}

	private String getOnsiteText(ProjectWork p){
		String str = "";
		Boolean onsite = p.getOnsite();
		if(onsite == null) return str;
		if(onsite){
			str = "在客户现场";
		}else{
			str = "不在客户现场";
		}
		return str;
	}

	/**
	 * Keeps the index from bind time and removes the entry at that index when tapped.
	 */
	class DelOnclick implements View.OnClickListener{

		int position;

		public DelOnclick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
            list.remove(position);
			notifyDataSetChanged();
			closeAllExcept(null);
		}

	}

	/**
	 * Flips the entry's own selected flag; setValue redraws the checkbox from that flag after the
	 * refresh.
	 */
	class selecedOnclick implements View.OnClickListener{

		ProjectWork work;

		public selecedOnclick(ProjectWork work) {
			super();
			this.work = work;
		}

		@Override
		public void onClick(View v) {
			if(work.isSelected()){
				work.setSelected(false);
			}else{
			    work.setSelected(true);
			}
			notifyDataSetChanged();
		}

	}

	public void setShowCheckedIcon(boolean isShowCheckedIcon) {
		this.isShowCheckedIcon = isShowCheckedIcon;
		notifyDataSetChanged();
	}
}
