/*
 * Shows patch-check audit records as list rows, each with a state icon, applicant, requested item,
 * date text, optional reason and a nested grid of pictures. Rows in state 0 carry a select image,
 * and tapping it adds the record to or removes it from selectWorkMap, keyed by id. While that map
 * is non-empty, a tap on the row toggles selection as well, instead of marking the record read and
 * passing it to CallBack. After each toggle SelectCallBack receives the whole map. After an audit,
 * updateItemState either edits the matching record in place or removes it, depending on
 * isOnTotalModel.
 */
package com.cyvonia.cam.android.patchcheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PatcheckAuditListAdapter extends BaseAdapter{
	
	/**
	 * Backing rows, which may be null when the constructor is given null; getCount then reports 0,
	 * so getView is not reached.
	 */
	private ArrayList<Patcheck> list = null;
	private Context mContext;
	private CallBack callback = null;
	/**
	 * Screen proportions from the app; item_enter sizes the state icon.
	 */
	private LayoutProportion lp = null;
	private BasePageListFragment.OnEmptyList onEmptyListListener;
	private Handler baffleHandler;
	//多选相关的
	private SelectCallBack selectCallBack;
	/**
	 * Selected records keyed by getId(); a duplicate id overwrites the earlier entry. Being
	 * non-empty switches row taps into selection mode.
	 */
	public HashMap<String, Patcheck> selectWorkMap;
	private ImageWorker mImageWorker;
	/**
	 * Chooses the branch of updateItemState: update in place when true, remove the row when false.
	 */
	public boolean isOnTotalModel;
	
	/**
	 * Reuses the app's shared ImageWorker after calling restore() on it, or creates one if the app
	 * has none. Thumbnail mode and the empty_photo placeholder are then set on whichever worker is
	 * used, including the shared one.
	 */
	public PatcheckAuditListAdapter(Context mContext, ArrayList<Patcheck> list,
			BasePageListFragment.OnEmptyList onEmptyListListener,Handler baffleHandler){
		this.mContext = mContext;
		this.list = list;
		lp = CAMApp.getInstance().getProportion();
		this.onEmptyListListener = onEmptyListListener;
		this.baffleHandler = baffleHandler;
		selectWorkMap = new HashMap<String, Patcheck>();
		mImageWorker = CAMApp.getInstance().getImageWorkerObj();
		if(mImageWorker != null){
			mImageWorker.restore();
		}
		if(mImageWorker==null){
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
	}

	public void setCallBack(CallBack callback){
		this.callback = callback;
	}

	/**
	 * A null list becomes an empty one, so later calls to list.size() in updateItemState do not
	 * dereference null.
	 */
	public void setList(ArrayList<Patcheck> list){
		if(list == null){
			this.list = new ArrayList<Patcheck>();
		}else{
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<Patcheck> getList(){
		return list;
	}

	@Override
	public int getCount() {
		if(list != null && list.size() > 0){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Child views are looked up once per inflated row and cached in a Holder tag; recycled
		// rows reuse them.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_patch_check_audit, null);
			holder = new Holder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.item_patcheck_audit_layout);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_patcheck_audit_icon);
			holder.who = (TextView)convertView.findViewById(R.id.item_patcheck_audit_who);
			holder.apply = (TextView)convertView.findViewById(R.id.item_patcheck_audit_apply);
			holder.titleright = (TextView)convertView.findViewById(R.id.item_patcheck_audit_state);
			holder.subleft = (TextView)convertView.findViewById(R.id.item_patcheck_audit_subleft);
			holder.reason = (TextView)convertView.findViewById(R.id.item_patcheck_audit_reason);
			holder.picGrid = (NoScrollGrid) convertView.findViewById(R.id.patcheck_audit_pic_grid);
			holder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		Patcheck p = list.get(position);
		// States 1 and 2 hide the select image. State 0 shows it, with the picture matching the
		// record's isSelect flag.
		if(p.getState() == 1){
			holder.icon.setBackgroundResource(R.drawable.list_left_jbtongguo);
			holder.selectImg.setVisibility(View.GONE);
		}else if(p.getState() == 2){
			holder.icon.setBackgroundResource(R.drawable.list_left_jbbohui);
			holder.selectImg.setVisibility(View.GONE);
		}else if(p.getState() == 0){
			holder.icon.setBackgroundResource(R.drawable.list_left_djbaishenpi);
			holder.selectImg.setVisibility(View.VISIBLE);
			if(p.isSelect){
				holder.selectImg.setImageResource(R.drawable.item_selected);
			}else{
				holder.selectImg.setImageResource(R.drawable.item_unselect);
			}
		}
		// The icon is made square at 80% of item_enter, for example 100 becomes 80 px. The same
		// params object is edited for width and height.
		ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
		params.width = (int) (lp.item_enter * 0.8);
		params = holder.icon.getLayoutParams();
		params.height = (int) (lp.item_enter * 0.8);
		
		// Applicant names longer than 5 characters are cut to 5 plus "...", for example
		// "Alexander" becomes "Alexa...". When the name is empty, no text is set.
		StringBuffer who = new StringBuffer();
		if(!StringUtil.isEmpty(p.getApplicant())){
			if(p.getApplicant().length()>5){
				who.append(p.getApplicant().substring(0, 5));
				who.append("...");
			}else{
				who.append(p.getApplicant());
			}
		}
		if(!StringUtil.isEmpty(who.toString())){
			holder.who.setText(who.toString());
		}
		if(!StringUtil.isEmpty(p.getApply())){
			holder.apply.setText(" 申请 "+p.getApply());
		}
		holder.subleft.setText(PatcheckUtil.getExcStr(p.getDate(),p.getExc()));
		if(StringUtil.isEmpty(p.getWhy())){
			holder.reason.setVisibility(View.GONE);
		}else{
			holder.reason.setVisibility(View.VISIBLE);
			holder.reason.setText(p.getWhy());
		}
		holder.titleright.setText(PatcheckUtil.getStateStr(p.getState()));
		setPics(holder, p, position);
		
		// Listeners are rebuilt on every bind so that a recycled row acts on the record it now
		// shows.
		holder.layout.setOnClickListener(new ItemOnclick(p));
		holder.selectImg.setOnClickListener(new SelecedOnclick(p));
		return convertView;
	}
	
	public void setSelectCallBack(SelectCallBack selectCallBack){
		this.selectCallBack = selectCallBack;
	}
	//多选相关的
	public interface SelectCallBack {
		public void onListenSeleFiles(HashMap<String, Patcheck> list);
		public void onListenSeleFiles(String msg);
	}
	
	/**
	 * Row tap. While any record is selected it toggles this record's selection and refreshes the
	 * list; otherwise it marks the record read and forwards it to CallBack.
	 */
	class ItemOnclick implements View.OnClickListener{
		Patcheck work;
		public ItemOnclick(Patcheck work){
			this.work = work;
		}
		
		@Override
		public void onClick(View v) {
			if(selectWorkMap.size()>0){
				if(work.isSelect){
					work.isSelect = false;
					selectWorkMap.remove(work.getId());
				}else{
					work.isSelect = true;
					selectWorkMap.put(work.getId(), work);
				}
				if(selectCallBack!=null){
					selectCallBack.onListenSeleFiles(selectWorkMap);
				}
				notifyDataSetChanged();
			}else{
				work.setRead(true);
				if(callback != null){
					callback.onListenClick(work);
				}
			}
		}
	}
	
	/**
	 * Select-image tap. It toggles unconditionally, so the first selection made here fills the map
	 * and puts row taps into selection mode.
	 */
	class SelecedOnclick implements View.OnClickListener{
		Patcheck work;
		SelecedOnclick(Patcheck work){
			this.work = work;
		}
		@Override
		public void onClick(View v) {
			if(work.isSelect){
				work.isSelect = false;
				selectWorkMap.remove(work.getId());
			}else{
				work.isSelect = true;
				selectWorkMap.put(work.getId(), work);
			}
			if(selectCallBack!=null){
				selectCallBack.onListenSeleFiles(selectWorkMap);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A new ListPicGridAdapter with function 24 is built on every bind, and the grid is hidden
	 * when the record has no pictures. Tapping a picture opens the browser only when its upload
	 * progress is exactly 100.
	 */
	private void setPics(Holder holder,Patcheck patcheck,int poss){
		final ArrayList<PicInfo> picInfos = patcheck.getPicList();
		if(picInfos != null && picInfos.size()>0){
			holder.picGrid.setVisibility(View.VISIBLE);
			holder.picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));   
			ListPicGridAdapter picGridAdapter = new ListPicGridAdapter(poss,picInfos, mContext,mImageWorker, 24);
			holder.picGrid.setAdapter(picGridAdapter);
			holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if(picInfos.get(position).getUpload_progress() == 100){
								view.startAnimation(AnimationUtils.loadAnimation(
										mContext, R.anim.grid_item_alpha_anim));
								imageBrower(position, picInfos);
							}
						}
					});
		}else{
			holder.picGrid.setVisibility(View.GONE);
		}
	}
	
	class Holder{
		RelativeLayout layout;
		ImageView icon;
		ImageView selectImg;
		TextView who;
		TextView apply;
		TextView titleright;
		TextView reason;

		TextView subleft;
		NoScrollGrid picGrid;
	}
	
	public interface CallBack {
		public void onListenClick(Patcheck pInfo);
	}
	/**
	 * 打开消息图片浏览界面
	 * 
	 * @param index
	 * @param list
	 */
	private void imageBrower(int index, ArrayList<PicInfo> list) {
		// Opens the picture browser on the tapped index with the whole picture list and deletion
		// disabled. Function 24 matches the number passed to the grid adapter.
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", list);
		intent.putExtra("image_index", index);
		intent.putExtra("is_self_can_del", false);
		//关键点，传功能编号
		intent.putExtra("function", 24);
		mContext.startActivity(intent);
	}
	/**
	 * 全览模式下更新该条记录的状态，否则删除该条记录
	 * @param id
	 */
	public void updateItemState(String id,int state,String reason,String result,ArrayList<String> cc){
		// In total mode the first record with this id gets the new state and the current user as
		// auditor. Result, cc and reason are written only when non-empty, so existing values
		// survive. In this branch id must be non-null, because id.equals is called on it.
		if (isOnTotalModel) {
			for (int i = 0; i < list.size(); i++) {
				if (null != list.get(i) && id.equals(list.get(i).getId())) {
					list.get(i).setState(state);
					list.get(i).setAuditor(CAMApp.uname);
					if (!StringUtil.isEmpty(result)) {
						list.get(i).setResult(result);
					}
					if (null != cc && cc.size() > 0) {
						list.get(i).setCc(cc);
					}
					if (!StringUtil.isEmpty(reason)) {
						list.get(i).setReason(reason);
					}
					break;
				}
			}
		} else {
			// Outside total mode only the first record with this id is removed; an empty id
			// removes nothing.
			if (!StringUtil.isEmpty(id)) {
				for (int i = 0; i < list.size(); i++) {
					if (null != list.get(i) && id.equals(list.get(i).getId())) {
						list.remove(i);
						break;
					}
				}
			}
		}
		// Refreshes in every case, even when no record matched.
		notifyDataSetChanged();
	}
}
