/*
 * Binds a list of OvertimeCheckBean records to rows showing the staff name, hours, result, an
 * optional type, a state label and a round avatar. Only rows in state 1 show a select icon.
 * Tapping that icon flips the bean's select flag, keeps this adapter's id-keyed map of selected
 * beans in step, passes the map to the registered SelectCallBack and redraws the list. An avatar
 * is found in the app's staff map, or failing that in the tenant's staff database. It is drawn as
 * a colored circle with the last two characters of the name, or as a downloaded thumbnail, and a
 * successful download triggers a delayed redraw.
 */
package com.cyvonia.cam.android.application.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.activity.OvertimerCheckCalendarActivity;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class OvertimeCheckAffiramAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<OvertimeCheckBean> mList;
	private OvertimerCheckCalendarActivity mActivity;
	private SelectCallBack selectCallBack = null;
	private HashMap<String, OvertimeCheckBean> seleWork = null;
	private CAMApp app;
	private LayoutProportion lp;
	private HashMap<String, Staff> staffMap;
	// 用于显示头像的变量
	private ImageWorker mAvatarImageWorker;

	/**
	 * The context must be an OvertimerCheckCalendarActivity, because it is cast to one straight
	 * away; any other context throws ClassCastException. The application's shared avatar
	 * ImageWorker is reused when present, otherwise one comes from ImageWorker.getInstance, and
	 * either way it is set to load thumbnails with the default head as placeholder.
	 */
	public OvertimeCheckAffiramAdapter(Context mContext,
			ArrayList<OvertimeCheckBean> mList) {
		this.mContext = mContext;
		mActivity = (OvertimerCheckCalendarActivity) mContext;
		this.mList = mList;
		seleWork = new HashMap<String, OvertimeCheckBean>();
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// The staff map is fetched once, here; setFace falls back to the tenant staff database for
		// ids that this snapshot lacks.
		staffMap = CAMApp.getInstance().getStaffMap(app.getTenant(), false);
		mAvatarImageWorker = ((CAMApp) mContext.getApplicationContext()).getAvatarImageWorkerObj();
		if (mAvatarImageWorker == null) {
			mAvatarImageWorker = ImageWorker.getInstance(mContext);
		}
		mAvatarImageWorker.restore();
		mAvatarImageWorker.setIsThumb(true);
		mAvatarImageWorker.setLoadingImage(R.drawable.chat_default_head);
	}

	/**
	 * Returns the live map rather than a copy; it is keyed by bean id and filled and emptied by
	 * selecedOnclick.
	 */
	public HashMap<String, OvertimeCheckBean> getSeleWork() {
		return seleWork;
	}

	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.selectCallBack = selectCallBack;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		if (mList != null && mList.size() > 0) {
			return mList.size() ;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && mList.size() > 0) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		// Rows are recycled: a new view gets a Holder stored as its tag, a recycled view reuses
		// its Holder, and setView then rebinds it for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.overtime_check_affiram_item, null);
			holder = new Holder(convertView) ;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(position, holder);
		return convertView;
	}

	private void setView(int position, Holder holder) {
		OvertimeCheckBean checkBean = mList.get(position);
		holder.staffnameTv.setText(checkBean.getStaffName());
		holder.hoursTv.setText(checkBean.getRealHour()+"小时");
		holder.resultTv.setText(checkBean.getResult()) ;
		// The icon background follows the bean's select flag, so toggling the flag and redrawing
		// is enough to update it.
		if (checkBean.isSelect()) {
			holder.selectImg
					.setBackgroundResource(R.drawable.item_selected);
		} else {
			holder.selectImg
					.setBackgroundResource(R.drawable.item_unselect);
		}
		if (checkBean.isShowType()) {
			holder.typeLay.setVisibility(View.VISIBLE);
			holder.typeTv.setText(checkBean.getType());
		} else {
			holder.typeLay.setVisibility(View.GONE);
		}
		// State 1 keeps the select icon visible so the row can be ticked, while states 2 and 3
		// hide it; any other value leaves the label and icon as the recycled row had them.
		switch (checkBean.getState()) {
		case 1:
			holder.stateTv.setText("未确认");
			holder.selectImg.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.stateTv.setText("已确认");
			holder.selectImg.setVisibility(View.GONE);
			break;
		case 3:
			holder.stateTv.setText("已作废");
			holder.selectImg.setVisibility(View.GONE);
			break;
		}
		setFace(holder, position, checkBean) ;
		// A new listener bound to this row's bean is set on every bind, so a recycled icon always
		// acts on the item now shown.
		holder.selectImg.setOnClickListener(new selecedOnclick(checkBean));
	}
	
	private void setFace(Holder holder, int position, OvertimeCheckBean checkBean) {
		String staffId = checkBean.getStaffId() ;
		holder.iv_face.setTag(position);
		// Without a staff map or staff id, the default head is drawn. A staff missing from the map
		// is looked up in the tenant database; if it is still not found, the default head is drawn
		// and no face listener is set.
		if(staffMap != null && !StringUtil.isEmpty(staffId)){
			Staff temp = staffMap.get(staffId);
			if(temp == null && !StringUtil.isEmpty(CAMApp.tenant)){
				temp = app.getStaffInfoDbHelper(CAMApp.tenant)
						.selectStaff(staffId);
			}
			if (temp != null) {
				loadAvatar(temp.getIconCustom(), holder.iv_face, position,
						temp);
				holder.iv_face.setOnClickListener(new FaceOnclick(temp));
			} else {
				loadAvatar(null, holder.iv_face, position,
						temp);
			}
		}else{
			loadAvatar(null, holder.iv_face, position,
					null);
		}
	}
	
	@SuppressLint("NewApi")
	private void loadAvatar(AvatarImage custom, CircleTextImageView faceImg, int position, Staff temp) {
		// A null custom image shows the default head with no text. Otherwise head is the last two
		// characters of the name, so ABCDE gives DE, and names of two or fewer characters are used
		// whole.
		if(custom != null){
			String head = "";
			if(temp.getName().length() > 2){
				head = temp.getName().substring(
						temp.getName().length() - 2);
			} else {
				head = temp.getName();
			}
			// Type 0 uses the first fill color. Type 1 reads the custom name as a 1-based index
			// into CAMApp.osFaceImg, so name 3 picks osFaceImg[2]. Type 2 loads a picture through
			// setHeadImage.
			switch (custom.getType()) {
			case 0:// 无头像
				faceImg.setFillColorResource(CAMApp.osFaceImg[0]);
				faceImg.setText(head);
				faceImg.setTextColor(Color.WHITE);
				faceImg.setImageDrawable(null);
				break;
			case 1:
				faceImg.setText(head);
				faceImg.setFillColorResource(CAMApp.osFaceImg[Integer
						.valueOf(custom.getName()) - 1]);
				faceImg.setImageDrawable(null);
				faceImg.setTextColor(Color.WHITE);
				break;
			case 2:
				setHeadImage(faceImg, custom, position, temp.getId(), temp);
				break;
			}
		}else{
			faceImg.setText("");
			faceImg.setImageResource(R.drawable.chat_default_head);
		}
	}
	
	private void setHeadImage(final CircleTextImageView faceImg,
			AvatarImage custom,final int index, String staffId, Staff temp) {
		String name = custom.getName();

		String head = "";
		if(temp.getName().length() > 2){
			head = temp.getName().substring(
					temp.getName().length() - 2);
		} else {
			head = temp.getName();
		}
		// The upload time is parsed from the picture name, between the first underscore and the
		// first dot, or up to the end when there is no dot: abc_1234.jpg gives 1234 and abc_99
		// gives 99. A failed parse is ignored.
		if (!StringUtil.isEmpty(name)) {
			int i = name.indexOf(".");
			PicInfo picInfo = new PicInfo();
			picInfo.setPicName(name);
			if(!StringUtil.isEmpty(custom.getFileId())){
				picInfo.setFileId(custom.getFileId());
				try {
					if (i == -1) {
						picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1, name.length())));
					} else {
						picInfo.setUploadTime(Long.valueOf(name.substring(name.indexOf("_") + 1, i)));
					}
				} catch (Exception e) {
				}
				// An upload time of 0 is treated as no usable picture, so the initials on the
				// first fill color are drawn and nothing is downloaded.
				if(picInfo.getUploadTime() == 0l){
					faceImg.setFillColorResource(CAMApp.osFaceImg[0]);
					faceImg.setText(head);
					faceImg.setImageDrawable(null);
					return;
				}
				faceImg.setText("");
				picInfo.setStaffID(staffId);
				mAvatarImageWorker.loadImage(index, picInfo, faceImg,
						null, "small", new PhotoTransfer.DownloadPicCallBack() {
					
					@Override
					public void onPreExecute() {
					}
					
					@Override
					public void onPostExecute(int statusCode) {
						// On status 0, a redraw is posted to the main looper 200 ms later, so the
						// list rebinds on the UI thread and shows the loaded image.
						if(statusCode == 0){
							new Handler(mContext.getMainLooper())
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									OvertimeCheckAffiramAdapter.this.notifyDataSetChanged();
								}
							}, 200) ;
						}
					}
				}, 5);
			}else{
				// A picture name without a file id cannot be fetched, so the initials are shown on
				// the header6 color.
				faceImg.setFillColorResource(R.color.header6);
				faceImg.setText(head);
				faceImg.setImageDrawable(null);
			}
		}else {
			faceImg.setFillColorResource(R.color.header6);
			faceImg.setText(head);
			faceImg.setTextColor(Color.WHITE);
		}
	}
	
	class Holder{
		RelativeLayout rigthLay , typeLay ;
		CircleTextImageView iv_face ;
		TextView staffnameTv , resultTv , hoursTv , stateTv , typeTv ;
		ImageView selectImg ;
		
		public Holder(View convertView) {
			typeLay = (RelativeLayout) convertView.findViewById(R.id.overtime_typ_name_lay) ;
			rigthLay = (RelativeLayout) convertView.findViewById(R.id.item_rigth_lay) ;
			iv_face = (CircleTextImageView) convertView.findViewById(R.id.overtime_staff_face);
			staffnameTv = (TextView) convertView.findViewById(R.id.staff_name);
			hoursTv = (TextView) convertView.findViewById(R.id.item_hours_tv) ;
			typeTv = (TextView) convertView.findViewById(R.id.overtime_typ_name) ;
			stateTv = (TextView) convertView.findViewById(R.id.state_audited);
			resultTv=(TextView)convertView.findViewById(R.id.overtime_result_tv);
			selectImg = (ImageView) convertView.findViewById(R.id.select_img) ;
			// The name width is capped at half the layout width, and the avatar is sized to a
			// square of lp.face on each side.
			staffnameTv.setMaxWidth((int) (0.5*lp.layoutW));
			
			iv_face.getLayoutParams().height =lp.face;
			iv_face.getLayoutParams().width = lp.face;
		}
	}

	class selecedOnclick implements View.OnClickListener {
		OvertimeCheckBean work;

		public selecedOnclick(OvertimeCheckBean work) {
			this.work = work;
		}

		@Override
		public void onClick(View v) {
			// Flag and map change together, so the map holds exactly the beans ticked through this
			// adapter since it was built.
			if (work.isSelect()) {
				work.setSelect(false);
				seleWork.remove(work.getId());
			} else {
				work.setSelect(true);
				seleWork.put(work.getId(), work);
			}
			 // The callback receives the same live map that getSeleWork returns.
			 if(selectCallBack!=null){
			 selectCallBack.onListenSeleFiles(seleWork);
			 }
			notifyDataSetChanged();
		}

	}
	
	class FaceOnclick implements View.OnClickListener {
		Staff staff;

		public FaceOnclick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			// The profile opens only when CAMApp.isPhonebookOpen is set, and only when the context
			// is an OvertimerCheckCalendarActivity.
			if (CAMApp.isPhonebookOpen) {
				v.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.grid_item_alpha_anim));
				Intent intent = new Intent(mContext,
						ProfileEditingActivity.class);
				intent.putExtra("extra_staff_id", staff.getId());
				if(mContext instanceof OvertimerCheckCalendarActivity){
					((OvertimerCheckCalendarActivity) mContext).startActivity(intent);
					((OvertimerCheckCalendarActivity) mContext).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}

	}

	/**
	 * 回调函数，通知主界面当前选中的记录。
	 */
	public interface SelectCallBack {
		public void onListenSeleFiles(HashMap<String, OvertimeCheckBean> selectWorks);
	}

}
