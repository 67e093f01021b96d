/*
 * Shows a ranking list of Ranking records. Each item_evastaff_ranking row carries an avatar, rank
 * number, staff name, department, evaluation name and sum. setView picks the avatar by the staff's
 * AvatarImage type: type 0 draws initials on the first fill colour, and type 1 draws them on a
 * colour chosen by the icon name. Type 2 goes to setHeadImage, which downloads the picture through
 * the ImageWorker configured in the constructor, and a missing icon uses a default head drawable.
 * A tap hands the Ranking to the registered CallBack.
 */
package com.cyvonia.cam.android.evaluatestaff.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.evaluatestaff.bean.Ranking;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * 员工考评表
 */
public class Rankingdapter extends BaseAdapter {
	private Context mContext;
	private LayoutProportion lp;
	/**
	 * Avatar loader taken from CAMApp when one exists. The constructor configures it for
	 * thumbnails, with no fade and face18 as the loading image.
	 */
	private ImageWorker mImageWorker;
	private CallBack callback = null;
	private ArrayList<Ranking> list = null;
	
	
	public Rankingdapter(Context context, ArrayList<Ranking> datas) {
		this.mContext = context;
		this.list = datas;
		lp = CAMApp.getInstance().getProportion();
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// restore() is called once a worker is available, falling back to a new instance.
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(context);
		}
		mImageWorker.restore();
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}
	
	/**
	 * A null argument becomes a fresh empty list. Otherwise the old list is emptied before the new
	 * one is adopted, so other holders of the old reference see it empty.
	 */
	public void setList(ArrayList<Ranking> list) {
		if (list == null) {
			this.list = new ArrayList<Ranking>();
		} else {
			this.list.clear();
			this.list = null;
			this.list = list;
		}
		notifyDataSetChanged();
	}
	
	public ArrayList<Ranking> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Always null; rows are reached through getList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_evastaff_ranking, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		setView(holder, position);
		return view;
	}
	
	private void setView(Holder holder,final int position) {
		Ranking info = list.get(position);
		holder.faceImg.setTag(position);
		AvatarImage imgInfo = info.getStaff().getIconCustom();
		String name;
		
		// Initials are the last two characters of the name: "Alice" (length 5) gives substring(3)
		// = "ce". A name of two or fewer characters is used whole.
		if(info.getStaff().getName().length() > 2){
			name = info.getStaff().getName().substring(info.getStaff().getName().length() - 2);
		}else{
			name = info.getStaff().getName();
		}
		if (imgInfo != null) {
			switch (imgInfo.getType()) {
			case 0:
				// Type 0 uses the first fill colour. The drawable is cleared so a picture left
				// from a recycled row does not cover the initials.
				holder.faceImg.setFillColorResource(CAMApp.osFaceImg[0]);
				holder.faceImg.setText(name);
				holder.faceImg.setImageDrawable(null);
				break;
			case 1:
				holder.faceImg.setText(name);
				// The icon name is read as a 1-based colour index, so name "3" selects
				// osFaceImg[2]. A name that is not an integer throws NumberFormatException.
				holder.faceImg.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(imgInfo.getName()) - 1]);
				holder.faceImg.setImageDrawable(null);
				break;
			case 2:				
				setHeadImage(holder.faceImg,imgInfo, position,info.getStaff().getId());
				break;
			default:
				break;
			}
		} else {			
			holder.faceImg.setImageResource(R.drawable.chat_default_head);
		}
		
		holder.rankTv.setText(String.valueOf(info.getRank()));
		if(!StringUtil.isEmpty(info.getStaff().getName())){
			holder.nameTv.setText(info.getStaff().getName());
		}else{
			holder.nameTv.setText("");
		}
		// The department comes from the tenant's cached map; a missing dept id gives no name.
		Dept dept = (Dept) CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).get(info.getStaff().getDeptid());
		String depName = dept != null ? dept.getName() : null;
		if(!StringUtil.isEmpty(depName)){
			holder.depTv.setText(depName);
		}else{
			holder.depTv.setText("");
		}
		if(!StringUtil.isEmpty(info.getEvaName())){
			holder.evaTv.setText(info.getEvaName());
		}else{
			holder.evaTv.setText("");
		}
		holder.cntTv.setText(String.valueOf(info.getSum()));
		holder.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag()instanceof Holder) {					
					Ranking data = list.get(position);
					if(callback != null){
						callback.onListenStaff(data);
					}
				}
			}
		});
		
	}

	class Holder{
		RelativeLayout itemLay;
		CircleTextImageView faceImg;
		TextView nameTv;
		TextView rankTv;
		TextView evaTv;
		TextView cntTv;
		TextView depTv;
		
		Holder(View v){
			itemLay = (RelativeLayout) v.findViewById(R.id.item_evastaff_ranking);
			faceImg = (CircleTextImageView) v
					.findViewById(R.id.face);
			nameTv = (TextView) v.findViewById(R.id.name);
			rankTv = (TextView) v.findViewById(R.id.rank);
			evaTv = (TextView) v.findViewById(R.id.eva);
			cntTv = (TextView) v.findViewById(R.id.count);
			depTv = (TextView) v.findViewById(R.id.department);
			// The avatar is made square at the app's face size once, when the row is first
			// inflated.
			faceImg.getLayoutParams().height = lp.face;
			faceImg.getLayoutParams().width = lp.face;
		}
	}
	
	/**
	 * The tapped row's full Ranking is passed on.
	 */
	public interface CallBack {
		void onListenStaff(Ranking data);
	}

	public void setCallBack(CallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * 显示头像
	 * 
	 */
	private void setHeadImage(final CircleTextImageView staffImage,
			AvatarImage ctInfo, int positon, String staffid) {
		String headName = ctInfo.getName();
		String name;
		// The initials are recomputed from the row's own staff with the same last-two-characters
		// rule as setView.
		Staff staff = list.get(positon).getStaff();
		if(staff.getName().length() > 2){
			name = staff.getName().substring(staff.getName().length() - 2);
		}else{
			name = staff.getName();
		}
		// An empty icon name falls back to initials.
		if (!StringUtil.isEmpty(headName)) {
			// The upload time is the text after the first underscore, up to the first dot or the
			// end of the name. For "abc_1234.jpg" that is 1234.
			int index = headName.indexOf(".");
			PicInfo pic = new PicInfo();
			pic.setPicName(headName);
			// Without a file id the picture cannot be requested, so initials are drawn on a fixed
			// colour.
			if (!StringUtil.isEmpty(ctInfo.getFileId())) {
				
				pic.setFileId(ctInfo.getFileId());
				// If the time part is not a number, the exception is ignored and the zero check
				// below decides what is drawn.
				try {
					if (index == -1) {
						pic.setUploadTime(Long.valueOf(headName.substring(
								headName.indexOf("_") + 1, headName.length())));
					} else {
						pic.setUploadTime(Long.valueOf(headName.substring(
								headName.indexOf("_") + 1, index)));
					}
				} catch (Exception e) {
				}
				// A zero upload time draws initials on the first colour instead of loading a
				// picture.
				if (pic.getUploadTime() == 0) {
					staffImage.setFillColorResource(CAMApp.osFaceImg[0]);
					staffImage.setText(name);
					staffImage.setImageDrawable(null);
				} else {
					// Initials are cleared before loading so they do not show over the downloaded
					// picture.
					staffImage.setText("");
					pic.setStaffID(staff.getId());
					// The picture is requested in the "small" size, keyed by row position and
					// carrying the staff id.
					mImageWorker.loadImage(positon,pic, staffImage, null,
							"small", new PhotoTransfer.DownloadPicCallBack() {
								@Override
								public void onPreExecute() {
								}
								
								@Override
								public void onPostExecute(int position) {
									// When the load reports position 0, the whole list is redrawn
									// 200 ms later on the main thread.
									if (position == 0) {
										new Handler(mContext.getMainLooper()).postDelayed(
												new Runnable() {
													
													@Override
													public void run() {
														notifyDataSetChanged();
														
													}
												}, 200);
										}
								}
							}, 5);
				}
			}else{
				staffImage.setFillColorResource(R.color.header6);
				staffImage.setText(name);
				staffImage.setImageDrawable(null);
			}
		}else{
			staffImage.setBackgroundColor(CAMApp.osFaceImg[0]);
			staffImage.setText(name);
			staffImage.setImageDrawable(null);
		}
	}
}
