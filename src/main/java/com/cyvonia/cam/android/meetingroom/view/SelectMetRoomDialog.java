/*
 * A centred dialog showing one staff member's name, code and department, with icons to call, text
 * or email that person. The constructor inflates the views and wires the icon clicks, so setStaff
 * may be called before or after showDialog. showDialog attaches the view, sets the window to four
 * fifths of the screen width and shows it. Clicks do nothing until a staff member has been set.
 */
package com.cyvonia.cam.android.meetingroom.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.T;

/**
 * @ClassName:  SelectMetRoomDialog   
 * @Description:选择办公地点可短信联系人对话框   
 */
public class SelectMetRoomDialog extends Dialog implements View.OnClickListener  
{
	private LinearLayout titleLayout;  //对话框标题栏
	private TextView staffTv;  //人员名
	private TextView deptTv;  //部门名
	private ImageView callImg;  //电话按钮
	private ImageView sendMsgImg;  //短信按钮
	private ImageView sendEmailImg;  //邮箱按钮
	private LinearLayout bottomLayout;  //对话框底部布局
	private View mView;  //对话框视图
	
	private Context mContext;  //上下文
	
	private Staff staff;  //选择的人员对象
	
	public SelectMetRoomDialog(Context context){
		super(context, R.style.Dialog);
		mContext = context;
		initViews();
	}
	
	//初始化对话框的大小
	private void initDialogSize(){
		DisplayMetrics dmMetrics = mContext.getResources().getDisplayMetrics();
		
		WindowManager.LayoutParams linePrams = this.getWindow().getAttributes();
		// For example, a 1080 px wide screen gives a dialog 864 px wide.
		linePrams.width = dmMetrics.widthPixels * 4 / 5;
		
		this.getWindow().setAttributes(linePrams);
		this.getWindow().setGravity(Gravity.CENTER);
	}
	
	private void initViews(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.meeting_room_dialog, null);
		
		titleLayout = (LinearLayout) mView.findViewById(R.id.met_room_dialog_title);
		bottomLayout = (LinearLayout) mView.findViewById(R.id.met_room_dialog_bottom);
		staffTv = (TextView) mView.findViewById(R.id.met_room_dialog_staff_tv);
		deptTv = (TextView) mView.findViewById(R.id.met_room_dialog_dept_tv);
		callImg = (ImageView) mView.findViewById(R.id.met_room_dialog_call_img);
		sendMsgImg = (ImageView) mView.findViewById(R.id.met_room_dialog_msg_img);
		sendEmailImg = (ImageView) mView.findViewById(R.id.met_room_dialog_email_img);
		
		callImg.setOnClickListener(this);
		sendMsgImg.setOnClickListener(this);
		sendEmailImg.setOnClickListener(this);
	}
	
	/**
	 * @Description: 弹出对话框，显示	
	 */
	public void showDialog(){
		// Any Throwable from show() is discarded, so the caller gets no sign when the dialog fails
		// to appear.
		setContentView(mView);
		initDialogSize();
		try{
			show();
		}catch(Throwable t){}
	}
	
	/**
	 * @Description: 设置人员对象
	 */
	public void setStaff(Staff staff){
		this.staff = staff;
		if(staff != null){
			staffTv.setText(staff.getName());
			// Shows the name alone, then replaces it with "Name(A01)"-style text when the staff
			// code is non-empty.
			if(!StringUtil.isEmpty(staff.getCode()))
				staffTv.setText(staff.getName() + "(" + staff.getCode() + ")");
			
			// Looks up the department by the staff member's dept id in the current tenant's map.
			// If none is found, the label keeps its previous text.
			Dept dept = (Dept) CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false)
					.get(staff.getDeptid());
			if(dept != null){
				deptTv.setText(dept.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(staff == null)
			return;
		switch (v.getId()) {
		case R.id.met_room_dialog_call_img:  //拨打电话
			// Calls use the default mobile number, while SMS below uses getMobile.
			CellPhoneApplication.takeCall(mContext, staff.getDefaultMobile());
			break;
		case R.id.met_room_dialog_msg_img:  //发短信
			// The number is passed both in the smsto URI and as the "address" extra. If no app
			// handles the intent, a short toast is shown instead.
			Uri smsToUri = Uri.parse("smsto:" + staff.getMobile());  
	        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);  
	        intent.putExtra("address", staff.getMobile());  
	        try {
	        	mContext.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	T.showShort(mContext, "没找到分享的应用");
	        }
			break;
		case R.id.met_room_dialog_email_img: //发邮箱
			// With no email address, the tap is ignored.
			if(StringUtil.isEmpty(staff.getEmail()))
				return;
			Intent data=new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:" + staff.getEmail()));
			mContext.startActivity(data);
			break;
		}
	}
}
