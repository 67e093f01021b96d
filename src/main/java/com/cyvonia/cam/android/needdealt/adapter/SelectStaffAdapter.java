/*
 * Adapts a list of Staff objects to ListView rows, each showing an avatar, a name, an optional job
 * number and a check box, and lets the user toggle each person's checked state. getView inflates a
 * row or reuses one, caches its subviews in a StaffView holder, and then initView binds the Staff
 * at that position to the holder. An avatar is either a coloured circle holding the last two
 * characters of the name, or a photo loaded through ImageWorker that refreshes the list 200 ms
 * after a successful download. Tapping a row flips Staff.isChecked and sends MSG_ADD or
 * MSG_REMOVE, with that Staff as the message object, to the Handler given to the constructor.
 */
package com.cyvonia.cam.android.needdealt.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;

/**
 * 选择数据项
 */
public class SelectStaffAdapter extends BaseAdapter {
	final public static String TAG = "respone ChooseStaffAdapter";
	
    /**
     * Held by reference, not copied: getCount and initView index straight into the caller's list,
     * so it must be non-null, and changes to it show only after notifyDataSetChanged.
     */
    private ArrayList<Staff> currStaffList = null;
    private Context context; 
    private LayoutProportion proportion; 
    /**
     * Gets one MSG_ADD or MSG_REMOVE message per row tap, so it must be non-null whenever rows can
     * be clicked.
     */
    private Handler handler = null;
    private boolean isRadio = false;
	private ImageWorker mImageWorker;
    
	/**
	 * Used as Message.what, with msg.obj set to the Staff that was toggled.
	 */
	final public static int  MSG_ADD = 101;					//添加员工
	final public static int  MSG_REMOVE = 102;				//删除员工


	public SelectStaffAdapter(Context context, ArrayList<Staff> currStaffList, CAMApp app , Handler handler, boolean isRadio){
		this.context = context;
		this.proportion = app.getProportion();
		this.handler = handler;
		this.currStaffList = currStaffList;
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		// restore() is called after the null check, on the shared worker or the getInstance
		// fallback.
    	if(null == mImageWorker){
    		mImageWorker = ImageWorker.getInstance(context);
    	}	
		mImageWorker.restore();
        // Sets the worker for thumbnails with no fade-in, and shows face18 as the placeholder
        // while an avatar loads.
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
		this.isRadio = isRadio;
	}

	@Override
	public int getCount() {
		return currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null and getItemId returns 0, so callers must read Staff objects through
		// getCurrStaffList and not through the adapter's item methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView staffView;
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_staff,null);
			staffView = new StaffView();
			staffView.iv_face = (CircleTextImageView)convertView.findViewById(R.id.iv_staff_face);
			staffView.tv_name = (TextView)convertView.findViewById(R.id.tv_staff_name);
			staffView.tv_job_number = (TextView) convertView.findViewById(R.id.tv_job_number);
			staffView.tv_department = (TextView)convertView.findViewById(R.id.tv_staff_department);
			staffView.tv_letter = (TextView)convertView.findViewById(R.id.tv_staff_letter);			
			staffView.rela_letter = (RelativeLayout)convertView.findViewById(R.id.rela_staff_letter);
			staffView.rela_item = (RelativeLayout)convertView.findViewById(R.id.rela_staff_item);		
			staffView.lineView = convertView.findViewById(R.id.lineView);
			staffView.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
			
			// The avatar size and row height from LayoutProportion are set only when a row is
			// first inflated; recycled rows keep them.
			staffView.iv_face.getLayoutParams().height = proportion.face;
			staffView.iv_face.getLayoutParams().width = proportion.face;
			
			staffView.rela_item.getLayoutParams().height = proportion.itemH;
			convertView.setTag(staffView);
		}else{
		    staffView = (StaffView) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so initView sets each visibility, listener
		// and image in both branches and does not rely on the view's earlier state.
		initView(position,staffView);
		return convertView;
	}
	
	public void initView(int position,StaffView view) {
		Staff staff = currStaffList.get(position);
		view.iv_face.setTag(position);
		view.rela_letter.setVisibility(View.GONE);
		
		view.tv_name.setText(staff.getName());
		view.tv_department.setVisibility(View.GONE);

		AvatarImage icon = staff.getIconCustom();
		
		// Keeps the last two characters of the name as the avatar text: "Zhang Wei" gives "ei",
		// and a name of two characters or fewer is shown whole.
		String headName = "";
		if(staff.getName().length() > 2){
			headName = staff.getName().substring(staff.getName().length()-2);
		}else{
			headName = staff.getName();
		}
		
		// The job number is shown only when the staff code is non-empty and the app-wide
		// CAMApp.isStaffCodeEnable flag is on.
		if(!StringUtil.isEmpty(staff.getCode()) && CAMApp.isStaffCodeEnable){
			view.tv_job_number.setVisibility(View.VISIBLE);
			view.tv_job_number.setText(staff.getCode());
		}else{
			view.tv_job_number.setVisibility(View.GONE);
		}
		if( null != icon){
	    	// Type 0 uses the first fill colour. Type 1 treats the icon name as a 1-based index
	    	// into osFaceImg, so "3" picks osFaceImg[2], and a non-numeric name throws. Type 2
	    	// loads a photo. Any other type leaves the avatar as the recycled row had it.
	    	switch (icon.getType()) {
			case 0:
	    		view.iv_face.setFillColorResource(CAMApp.osFaceImg[0]);	
	    		view.iv_face.setText(headName);
	    		view.iv_face.setImageDrawable(null);
				break;
			case 1:
	    		view.iv_face.setText(headName);	
	    		view.iv_face.setFillColorResource(CAMApp.osFaceImg[Integer.valueOf(icon.getName()).intValue()-1]);	
	    		view.iv_face.setImageDrawable(null);
				break;
			case 2:
				setHeadImage(view.iv_face, icon, position);
				break;
			default:
			}
	    }else{
	    	view.iv_face.setImageResource(R.drawable.chat_default_head);
	    }
		
		// The department view is hidden above but still sized here: with screenW 1080, text wider
		// than 432 px narrows the view to 324 px.
		Paint p = view.tv_department.getPaint();
		int departmentWidth = (int) p.measureText(view.tv_department.getText().toString());
		if(departmentWidth > (int)(0.4 * proportion.screenW)){
			view.tv_department.getLayoutParams().width = (int)( 0.3 *proportion.screenW);
		}
		
		if(isRadio){
			view.checkedImg.setVisibility(View.GONE);
		}else{
			view.checkedImg.setVisibility(View.VISIBLE);
			if(staff.isChecked()){
	    		view.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
	    	}else{
	    		view.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
	    	}
		}
		
		// A selected Staff is shown as checked and its row gets no click listener, so it cannot be
		// toggled. Every other row gets a new CheckOnclick bound to its Staff and holder each time
		// it is bound.
		if(staff.isSelected()){
			view.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
			view.rela_item.setOnClickListener(null);
		}else{
			view.rela_item.setOnClickListener(new CheckOnclick(staff,view));
		}
		
		if(staff.isHide()){
			view.rela_item.setVisibility(View.GONE);
		}else{
			view.rela_item.setVisibility(View.VISIBLE);
		}
		 
		view.lineView.setVisibility(View.VISIBLE);
	}
	
    /**
     * Chooses between initials on a colour and a photo download, based on the picture name, the
     * file id and the upload time parsed from the name.
     */
    private void setHeadImage(final CircleTextImageView ivHead , final AvatarImage icon, final int position) {
    	String picName = icon.getName();

		String headName = "";
		Staff staff = currStaffList.get(position);
		if(staff.getName().length() > 2){
			headName = staff.getName().substring(staff.getName().length()-2);
		}else{
			headName = staff.getName();
		}
		
    	if (!StringUtil.isEmpty(picName)) {
    		// The upload time is the text after the first "_", up to the first "." or the end of
    		// the name: "abc_1700.jpg" gives 1700. A failed parse is swallowed, and an upload time
    		// of 0 then falls back to initials.
    		int suffixStartIndex = picName.indexOf(".");
    		final PicInfo picInfo = new PicInfo();
    		picInfo.setPicName(picName);
    		
    		// With no file id there is nothing to download, so the avatar shows initials on the
    		// header6 colour.
    		if(StringUtil.isEmpty(icon.getFileId())){
    			ivHead.setFillColorResource(R.color.header6);	
	    		ivHead.setText(headName);			
	    		ivHead.setImageDrawable(null);
    			return;
    		}
    		picInfo.setFileId(icon.getFileId());
    		
            try {
				if(suffixStartIndex ==-1){
        			picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1, picName.length())));
        		}else{
        			picInfo.setUploadTime(Long.valueOf(picName.substring(picName.indexOf("_") + 1, suffixStartIndex)));
        		}
			} catch (Exception e) {
			}
            
            if (picInfo.getUploadTime() == 0) {
            	ivHead.setFillColorResource(CAMApp.osFaceImg[0]);
            	ivHead.setText(headName);
            	ivHead.setImageDrawable(null);
            } else {
            	// Clears the initials so they do not overlay the photo. The "small" image is
            	// requested, keyed by row position.
            	ivHead.setText("");
    			picInfo.setStaffID(staff.getId());
    	    	mImageWorker.loadImage(position, picInfo, ivHead, null,
    	    			"small", new PhotoTransfer.DownloadPicCallBack() {

    	    				@Override
    	    				public void onPreExecute() {
    	    				}

    	    				@Override
    	    				public void onPostExecute(int status) {
    	    					// A status of 0 schedules notifyDataSetChanged on the main looper
    	    					// 200 ms later, so the list rebinds on the UI thread whichever
    	    					// thread the callback runs on.
    	    					if (0 == status) {
    	    						Handler mHandler = new Handler(
    	    								context.getMainLooper());
    	    						mHandler.postDelayed(new Runnable() {
    	    							@Override
    	    							public void run() {
    	    								notifyDataSetChanged();
    	    							}
    	    						}, 200L);
    	    					}
    	    				}
    	    			},5);
            }
    	} else {
    		// An empty picture name shows initials with no photo.
    		ivHead.setBackgroundColor(CAMApp.osFaceImg[0]);
    		ivHead.setText(headName);	
			ivHead.setImageDrawable(null);
    	}
    }
    
    /**
     * Returns the live list, not a copy; edits to it affect the rows directly.
     */
    public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	/**
	 * Row view holder, stored as the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class StaffView{
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_job_number;
        TextView tv_department;
        TextView tv_letter;
        RelativeLayout rela_letter;
        RelativeLayout rela_item;
        View lineView;
		ImageView checkedImg;
    }
  
    
    /**
     * Each click flips the bound Staff's checked flag, swaps the check box image at once, rebinds
     * the list, and then sends MSG_REMOVE (when it was checked) or MSG_ADD (when it was not) with
     * the Staff as msg.obj.
     */
    private class CheckOnclick implements View.OnClickListener{
    	
    	Staff staff = null;
    	StaffView staffView = null;
    	public CheckOnclick(Staff staff ,StaffView staffView) {
    		this.staff = staff;
    		this.staffView= staffView;
		}
		@Override
		public void onClick(View v) {
			if(staff.isChecked()){
 				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
				staff.setChecked(false);
				notifyDataSetChanged();
				Message msg = new Message();
				msg.what = MSG_REMOVE;
				msg.obj = staff;
				handler.sendMessage(msg);
			}else{
				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
				staff.setChecked(true);
				notifyDataSetChanged();
				Message msg = new Message();
				msg.what = MSG_ADD;
				msg.obj = staff;
				handler.sendMessage(msg);
			}
		}   	
    }
}
