/*
 * Lists project check records as rows showing the staff name with work count, post, a project
 * label and a status, and lets the user select several rows. Selection is stored in two places
 * that the two click listeners keep in step: the bean's select flag, which picks the checkbox
 * image, and selectWorkMap keyed by bean id, which is passed to the SelectCallBack after each
 * change. While the map is empty, tapping a row opens the audit screen for that record. Once any
 * row is selected, tapping a row toggles its selection instead, and each toggle refreshes the list
 * so the images are redrawn.
 */
package com.cyvonia.cam.android.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.project.activity.ProjectCheckAuditActivity;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;

import java.util.ArrayList;
import java.util.HashMap;

public class NewProjectCheckAffiramAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<ProjectCheckbean> list;
		/**
		 * Selected beans keyed by getId(). It is public, so callers can read or clear it, and
		 * whether it is empty decides what a row tap does. A bean with a duplicate id overwrites
		 * the earlier entry.
		 */
		public HashMap<String, ProjectCheckbean> selectWorkMap;
		private SelectCallBack selectCallBack;
		
		public NewProjectCheckAffiramAdapter(Context context, ArrayList<ProjectCheckbean> list){
			this.mContext = context;
			this.list = list;
			selectWorkMap = new HashMap<String, ProjectCheckbean>();
		}
		
		/**
		 * A null list is ignored and the current rows stay. Otherwise the adapter holds the
		 * caller's list itself and redraws.
		 */
		public void setList(ArrayList<ProjectCheckbean> list) {
			if(list!=null){
				this.list = null;
				this.list = list;
				notifyDataSetChanged();
			}
		}
		public void setSelectCallBack(SelectCallBack selectCallBack) {
			this.selectCallBack = selectCallBack;
		}
		
		@Override
		public int getCount() {
			if(list!=null){
				return list.size();
			}
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			if(list!=null){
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
			// Reuses a recycled row when one is given. The Holder kept in the view's tag spares
			// the findViewById lookups on later binds.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.new_project_check_affiram_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			setView(position, holder);
			return convertView;
		}
		
		private void setView(int position, Holder holder){
			ProjectCheckbean checkbean = list.get(position);
			
			holder.staffname.setText(checkbean.getStaffName()+" "+checkbean.getWorkCount()+"个工");
			
			holder.postName.setText(checkbean.getPostName());


			// True when projCode has text; both branches below use it with that meaning.
			boolean projCodeIsEmpty = !StringUtil.isEmpty(checkbean.projCode);
			// Confidential records show only the project code, or a fixed placeholder when there
			// is none, and never the project name.
			if(checkbean.isConfidential) {
				String projCode = "暂未设置项目编号";
				if(projCodeIsEmpty){
					projCode = checkbean.projCode;
				}
				holder.projectTv.setText(projCode);
			}else {
				if(projCodeIsEmpty == true){
					String allProjNameAndCode = checkbean.getProjName() +"　" + checkbean.projCode;
					int projNameLength = checkbean.getProjName().length() + 1;//后面的空格 +1
					SpannableString spannableString = new SpannableString(allProjNameAndCode);
					spannableString.setSpan(new ForegroundColorSpan(0xFF999999), projNameLength, allProjNameAndCode.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.projectTv.setText(spannableString);
				}else{
					holder.projectTv.setText(checkbean.getProjName());
				}
			}
			holder.projectTv.setPadding(0, 0, 0, 20);
			switch (checkbean.getState()) {
				case 0:
						holder.stateTv.setText("未确认");
					break;
				case 1:
						holder.stateTv.setText("已确认");
					break;
				case 2:
						holder.stateTv.setText("已驳回");
					break;		
		 	    case 3:
		 	    	 	holder.stateTv.setText("已作废");
		 	    	 	break;
				default:
					break;
			}
			if(checkbean.isSelect()) {
				holder.pcConfirmSelectImg.setBackgroundResource(R.drawable.item_selected);
			} else {
				holder.pcConfirmSelectImg.setBackgroundResource(R.drawable.item_unselect);
			}
			// Listeners are rebuilt on every bind so that a recycled row always acts on the bean
			// it now shows, not the one it held before.
			holder.body.setOnClickListener(new ItemOnclick(checkbean));
			holder.pcConfirmLay.setOnClickListener(new SelecedOnclick(checkbean));
		}
		
		class Holder{
			RelativeLayout body;
			TextView staffname,  postName, projectTv, stateTv;
			ImageView  pcConfirmSelectImg;
			RelativeLayout pcConfirmLay;
			
			public Holder(View view) {
				body = (RelativeLayout) view.findViewById(R.id.project_audit_item);
				staffname = (TextView) view.findViewById(R.id.project_audit_item_tv0);
				postName = (TextView) view.findViewById(R.id.project_audit_item_tv1);
				projectTv = (TextView) view.findViewById(R.id.project_audit_item_tv2);
				stateTv = (TextView)view.findViewById(R.id.project_audit_item_state);
				pcConfirmLay = (RelativeLayout) view.findViewById(R.id.pcConfirmLay);
				pcConfirmSelectImg = (ImageView)view.findViewById(R.id.pcConfirmSelectImg);
			}
		}
		class ItemOnclick implements View.OnClickListener{
			ProjectCheckbean work;
			public ItemOnclick(ProjectCheckbean work) {
				this.work = work;
			}
			@Override
			public void onClick(View v) {
				// An empty map means no selection is active, so the tap opens
				// ProjectCheckAuditActivity. A non-empty map turns the tap into the same toggle
				// the checkbox area performs.
				if(selectWorkMap.size() > 0) {
					if(work.isSelect()) {
						work.setSelect(false);
						selectWorkMap.remove(work.getId());
					} else {
						work.setSelect(true);
						selectWorkMap.put(work.getId(),work);
					}
					if(selectCallBack != null) {
						selectCallBack.onListenSeleFiles(selectWorkMap);
					}
					notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ProjectCheckAuditActivity.class);
					// Passing the bean as an extra requires ProjectCheckbean to be a type Intent
					// can carry, such as Serializable or Parcelable.
					intent.putExtra("checkbean", work);
					intent.putExtra("function",16);
					intent.putExtra("from", 2);
					mContext.startActivity(intent);
				}
			}
		}
		class SelecedOnclick implements View.OnClickListener{
			ProjectCheckbean work;
			public SelecedOnclick(ProjectCheckbean work) {
				this.work = work;
			}
			@Override
			public void onClick(View v) {
				// This listener toggles without checking the map, so it is how the first selection
				// is made, which then switches row taps into selection mode.
				if(work.isSelect()) {
					work.setSelect(false);
					selectWorkMap.remove(work.getId());
				} else {
					work.setSelect(true);
					selectWorkMap.put(work.getId(),work);
				}
				if(selectCallBack != null) {
					selectCallBack.onListenSeleFiles(selectWorkMap);
				}
				notifyDataSetChanged();
			}
		}
		public interface SelectCallBack {
			void onListenSeleFiles(HashMap<String, ProjectCheckbean> t);
			void onListenSeleFiles(String workId);
		}

}
