/*
 * Builds a modal resume-work dialog that collects a free-text reason and a set of CC staff, and
 * passes button clicks back to the caller. The constructor inflates the layout, sizes the window
 * and views from the shared LayoutProportion, and wires two click handlers. One handler fills the
 * reason field's dropdown from the edit-history database; the other launches SelectStaffActivity
 * from the hosting activity. Callers chain setPositiveButton and setNegativeButton, then call
 * showDialog, and later feed staff back through setStaffList and setCcTv and read the text with
 * getReason. setStaffList should come before setCcTv, since the displayed names depend on both
 * lists.
 */
package com.cyvonia.cam.android.phone.leave;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.AuditDetailActivity;
import com.cyvonia.cam.android.phone.activity.leave.LeaveFilterActivity;
import com.cyvonia.cam.android.phone.leave.util.ConvertJsonUtil;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.util.ArrayList;

public class ResumeWorkDialog extends Dialog{

	private Context mContext;
	private View mView;
	private TextView ccTv;
	/**
	 * Staff IDs set by setStaffList; when non-empty they are sent to the picker as oldList and
	 * used to build the CC label.
	 */
	private ArrayList<String> ccList;
	/**
	 * Staff chosen so far; setCcTv replaces it and may set it to null, which every reader in this
	 * class checks for.
	 */
	private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
	private LayoutProportion lp;
	private EditHistoryDB dbHelper;
	private InstantAutoComplete reasonEdt;
	private ArrayList<String> historyList;
	private  ArrayAdapter<String> reasonAdapter;
	private ImageView ccEnter;
	private Button positiveButton;
	private Button negativeButton;
	private RelativeLayout positiveButtonLayout;
	private RelativeLayout negativeButtonLayout;
	private RelativeLayout ccLay;
	private RelativeLayout reasonLay;
	
	public ResumeWorkDialog(Context context) {
		super(context,R.style.Dialog);
		this.mContext=context;
		lp =CAMApp.getInstance().getProportion();
		// Touches outside the window do not close it, so an accidental tap does not discard the
		// typed reason.
		setCanceledOnTouchOutside(false);
		// The history store is per tenant, so reason suggestions come from the current tenant's
		// records.
		dbHelper = CAMApp.getInstance().getHistoryDbHelper(
				CAMApp.getInstance().getTenant());
		initViews();
	}
	
	private void initViews(){
		mView=LayoutInflater.from(mContext).inflate(R.layout.resumework_dialog, null);
		ccLay = (RelativeLayout)mView.findViewById(R.id.resumework_dialog_cc_lay);
		reasonLay=(RelativeLayout)mView.findViewById(R.id.resumework_dialog_reason_lay);
		reasonEdt=(InstantAutoComplete)mView.findViewById(R.id.resumework_dialog_reason_edt);
		ccTv=(TextView)mView.findViewById(R.id.resumework_dialog_cc_name);
		ccEnter=(ImageView)mView.findViewById(R.id.resumework_dialog_cc_enter_img);
		positiveButton = (Button)mView.findViewById(R.id.resumework_dialog_button_positive);
		negativeButton = (Button)mView.findViewById(R.id.resumework_dialog_button_negative);
		positiveButtonLayout = (RelativeLayout)mView.findViewById(R.id.resumework_dialog_button_positive_layout);
		negativeButtonLayout = (RelativeLayout)mView.findViewById(R.id.resumework_dialog_button_negative_layout);
		
		initDialogSize();
		// Sizing runs on the inflated views before setContentView attaches them; showDialog
		// repeats it just before showing.
		setContentView(mView);
		
		initAdater();
		reasonEdt.setOnClickListener(new ShowHistoryReasonListener());
		ccLay.setOnClickListener(new CCsListener());
	}
	
	private void initAdater(){
		reasonAdapter = new ArrayAdapter<String>(mContext, 
				R.layout.edit_history_item, new ArrayList<String>());
		reasonEdt.setAdapter(reasonAdapter);
	}
	
	private void initDialogSize(){
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		// Integer arithmetic: with layoutW 1080 the width is 12960 / 13 = 996 pixels, about 92% of
		// the layout width.
		lpWindow.width = lp.layoutW * 12 / 13;
		getWindow().setAttributes(lpWindow);

		getWindow().setGravity(Gravity.CENTER);
		
		// Buttons take 6.73% of the layout height, truncated: a layoutH of 1920 gives 129 pixels.
		positiveButton.getLayoutParams().height = (int)(lp.layoutH * 0.0673);
		negativeButton.getLayoutParams().height = (int)(lp.layoutH * 0.0673);
		ccLay.getLayoutParams().height = lp.tableRowH;
		reasonLay.setMinimumHeight(lp.tableRowH_Reason);
		ccEnter.getLayoutParams().width = lp.item_enter;
		ccEnter.getLayoutParams().height = lp.item_enter;
	}
	
	/**
	 * Returns this so the call can be chained with setNegativeButton before showDialog.
	 */
	public ResumeWorkDialog setPositiveButton(String text ,View.OnClickListener listener){
		initPositiveButton(listener);
		positiveButton.setText(text);
		return this;
	}
	
	private void initPositiveButton(View.OnClickListener listener){
		 positiveButtonLayout.setVisibility(View.VISIBLE);
		 // A null listener dismisses the dialog at once instead of attaching a handler.
		 if(listener == null) {
			 dismiss();
		 }else {
			 positiveButton.setOnClickListener(listener);
		 }
	}
	
	public ResumeWorkDialog setNegativeButton(String text ,View.OnClickListener listener){
		initNegativeButton(listener);
		negativeButton.setText(text);
		return this;
	}
	
	private void initNegativeButton(View.OnClickListener listener){
		negativeButtonLayout.setVisibility(View.VISIBLE);

		if(listener == null) {
			dismiss();
		} else {
			negativeButton.setOnClickListener(listener);
		}
	}
	
	public void showDialog(){
		// The window size is applied again before each show; any Throwable thrown by show is
		// swallowed, so the caller gets no signal when the dialog fails to appear.
		initDialogSize();
		try{
			show();
		} catch(Throwable e) {}
	}
	
	public String getReason(){
		// Trimmed, so a reason of only spaces comes back as an empty string.
		return reasonEdt.getText().toString().trim();
	}
	public void setStaffList(ArrayList<String> list){
		ccList = list;
	}
	
	/**
	 * Picks the label from whichever lists have entries. With both lists, names are resolved from
	 * the IDs against the chosen staff; with only chosen staff, their names are used; with only
	 * IDs, names come from the IDs; with neither, the label is empty. Example: a ccList of two IDs
	 * and an empty list yields names built from those two IDs.
	 */
	public void setCcTv(ArrayList<Staff> list) {
		this.ccsChoiced = list;
		if (this.ccsChoiced != null && ccsChoiced.size() > 0) {
			if (ccList != null && ccList.size() > 0) {
				this.ccTv.setText(
						ConvertJsonUtil.getNameStringByIDsAndStaffs(ccList,
								ccsChoiced));
			} else {
				this.ccTv.setText(GetAttdsCCsUtil
						.getNameStringByArray(ccsChoiced));
			}

		} else {
			if (ccList != null && ccList.size() > 0) {
				this.ccTv.setText(
						GetAttdsCCsUtil.getNameStringByIdList(ccList));

			} else {
				this.ccTv.setText("");
			}
		}
	}
	
	private class ShowHistoryReasonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// History is reloaded on every click, so records added since the dialog opened appear.
			historyList = dbHelper.getHistroryRecode(11, 1);

			String remark = reasonEdt.getText().toString();
			// An empty field shows the whole history list as a dropdown; when text is present, the
			// field's own filter narrows the suggestions instead.
			if (remark == null || remark.equals("")) {
				// A new adapter replaces the empty one built in initAdater, so the dropdown holds
				// the fresh history.
				reasonAdapter = new ArrayAdapter<String>(
						mContext, R.layout.edit_history_item,
						historyList);
				reasonEdt.setAdapter(reasonAdapter);
				reasonAdapter.notifyDataSetChanged();
				reasonEdt.showDropDown();
			} else {
				reasonEdt.actionFilter();
			}
		}
	}
	
	private class CCsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, SelectStaffActivity.class);
			// The picker receives the existing IDs as Staff objects under oldList and the current
			// choice under newList; either extra is left out when its list is empty.
			if (ccList != null && ccList.size() > 0) {
				// 传入 原有的名单
				intent.putExtra("oldList",
						ConvertJsonUtil.getStaffListByIdList(ccList));
			}
			if (ccsChoiced != null && ccsChoiced.size() > 0) {
				// 传入原来已选的名单
				intent.putExtra("newList", ccsChoiced);
			}

			// Only these three host activity types can launch the picker; with any other context
			// the click does nothing. The pick result returns to that activity's onActivityResult
			// with request code 0, not to this dialog.
			if (mContext instanceof HistoryLeaveBill) {
				((HistoryLeaveBill) mContext).startActivityForResult(intent, 0);
				((HistoryLeaveBill) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (mContext instanceof LeaveFilterActivity) {
				((LeaveFilterActivity) mContext).startActivityForResult(intent,
						0);
				((LeaveFilterActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			} else if (mContext instanceof AuditDetailActivity) {
				((AuditDetailActivity) mContext).startActivityForResult(intent,
						0);
				((AuditDetailActivity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
}
