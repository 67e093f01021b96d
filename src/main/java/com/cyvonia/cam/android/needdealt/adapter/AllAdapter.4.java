package com.cyvonia.cam.android.needdealt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import com.cyvonia.cam.android.application.bean.OvertimeCheckBean;
import com.cyvonia.cam.android.application.task.WifiPickTask;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.customeraudit.activity.CAuditDetailActivity;
import com.cyvonia.cam.android.customeraudit.activity.RejectCustomerActivity;
import com.cyvonia.cam.android.customeraudit.task.DoAuditCustomerTask;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.AttendanceChatBean;
import com.cyvonia.cam.android.phone.leave.bean.ActionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.bean.ProjectCheckbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.schedulemanager.adapter.ShiftRecordTextAdapter;
import com.cyvonia.cam.android.schedulemanager.model.ChangeShift;
import com.cyvonia.cam.android.schedulemanager.utils.ScheduleUtil;
import java.util.Date;
import java.util.Map;

public class AllAdapter extends BaseAdapter {
	private boolean isBatch;
	private Context mContext;
	private CAMApp app;
	private Handler baffleHandler;

	@SuppressWarnings("static-access")
	private void setChangeShiftView(final Holder holder, final ChangeShift info) {
		holder.changShiftLay.setVisibility(View.VISIBLE);
		String title = "";
		// Own applications get no name prefix; others are titled with the applicant's name before
		// the form type.
		if (!CAMApp.getInstance().getSelfId().equals(info.applyStaff)) {
			title = GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), info.applyStaff);
		}
		String staffState = ScheduleUtil.getState(info.getState());
		holder.shiftState.setText(staffState);
		// Types other than 0, 1 or 2 leave the title as the name alone, or empty for one's own
		// form.
		switch (info.getType()) {
		case 0:
			title = title + "替班单";
			break;
		case 1:
			title = title + "换班单";
			break;
		case 2:
			title = title + "调休单";
			break;
		}
		holder.shifTitle.setText(title);
		if (info.shiftList != null && info.shiftList.size() > 0) {
			holder.listView.setVisibility(View.VISIBLE);
			holder.listView.setAdapter(new ShiftRecordTextAdapter(mContext,
					info.shiftList, info));
			// More than three shift records shows the "more" marker, so the list item is expected
			// to show only the first three.
			if (info.shiftList.size() > 3) {
				holder.shiftMore.setVisibility(View.VISIBLE);
			} else {
				holder.shiftMore.setVisibility(View.GONE);
			}
		} else {
			holder.listView.setVisibility(View.GONE);
			holder.shiftMore.setVisibility(View.GONE);
		}

		if (!StringUtil.isEmpty(info.getReason())) {
			holder.shiftReason.setVisibility(View.VISIBLE);
			holder.shiftReason.setText(info.getReason());
		} else {
			holder.shiftReason.setVisibility(View.GONE);
		}

		if (info.actionBeans != null && info.actionBeans.size() > 0) {
			// 动态添加按钮
			holder.externalBtnParent.setVisibility(View.VISIBLE);
			// Rows are recycled, so old buttons are cleared before adding; without this, buttons
			// from an earlier item pile up.
			holder.buttonsLayout.removeAllViews();
			for (int i = 0; i < info.actionBeans.size(); i++) {
				ActionBean bean = info.actionBeans.get(i);
				// Null entries are skipped, so the number of buttons can be lower than the size of
				// actionBeans.
				if (bean != null) {
					View btnLayout = LayoutInflater
							.from(mContext).inflate(
									R.layout.external_btns_item, null);
					Button externalBtn = (Button) btnLayout
							.findViewById(R.id.btn);
					externalBtn.setText(bean.name);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = DensityUtil.dip2px(mContext, 10f);
					params.setMargins(margin, 0, margin, 0);
					int paddingLeftRight = DensityUtil.dip2px(
							mContext, 8f);
					int paddingTopBottom = DensityUtil.dip2px(
							mContext, 4f);
					externalBtn.setPadding(paddingLeftRight, paddingTopBottom,
							paddingLeftRight, paddingTopBottom);
					externalBtn.setLayoutParams(params);
					externalBtn.setOnClickListener(new ChangShiftOnclick(bean, info));
					holder.buttonsLayout.addView(btnLayout);
				}
			}
		} else {
			holder.externalBtnParent.setVisibility(View.GONE);
		}
		holder.changShiftLay
				.setOnClickListener(new itemOnclick(info, 18));
	}

	 private LayoutProportion lp;
	    
		//提交处理审核操作结果
		private class CAPostHandler extends Handler {
			private String id;
			public CAPostHandler(String auditId) {
				super();
				this.id = auditId;
			}

			@Override
			public void handleMessage(Message msg) {
				// Sends 1 to clear the blocking overlay raised with 0 before the audit task,
				// whether the call succeeded or failed.
				if (null != baffleHandler) {
					baffleHandler.sendEmptyMessage(1);
				}
				if (msg.what == 0) {
					// On success, broadcasts with function 22 and the audit id so the to-do list
					// can remove or refresh this entry.
					Intent intent = new Intent("upload_todo_list_filter");
					intent.putExtra("function", 22);
					intent.putExtra("id",id);
					mContext.sendBroadcast(intent);
				} else {
					// A failed result shows msg.obj as a toast, so a failure message must carry a
					// String there or the cast throws.
					T.showShort(CAMApp.getInstance(), (String)msg.obj);
				}
				
				super.handleMessage(msg);
			}
		}

	private void setProjFillChecView(Holder holder,ProjectFillCheckBean checkbean){
		holder.checkLay.setVisibility(View.VISIBLE);
		boolean isProjectCode =!StringUtil.isEmpty(checkbean.projectCode);
		
		if(checkbean.isConfidential){
			String code="暂未设置项目编号";
			if( isProjectCode){
				code = checkbean.projectCode;
			}	
			holder.checkTitle.setText(code);
			
		}else{
			if(isProjectCode){
				String title=checkbean.getProjectName()+"　"+checkbean.projectCode;
				// Span start skips the name plus the full-width separator, so only the code is
				// grey; a name "AB" with code "P01" greys index 3 to 6.
				int i=checkbean.getProjectName().length()+1;
				SpannableString span=new SpannableString(title);
				ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFF999999);
				span.setSpan(colorSpan, i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.checkTitle.setText(span);
			}else{
				holder.checkTitle.setText(checkbean.getProjectName());
			}
		}
		
		String period=DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(checkbean.getDate()));
		holder.subleft.setText(period);
		holder.stateTv.setVisibility(View.VISIBLE);
		holder.selectIcon.setVisibility(View.VISIBLE);
		if(checkbean.isSelect()){
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		// Only unconfirmed items (state 0) show the select box; INVISIBLE keeps the row layout
		// from shifting.
		if(checkbean.getState()==0){
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}
		
		switch (checkbean.getState()) {
		case 0:
			holder.checkStateTv.setText("未确认");
			break;

		case 1:
			holder.checkStateTv.setText("已同意");
			break;
		case 2:
			holder.checkStateTv.setText("已驳回");
			break;
		}
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(checkbean, 15));
		// In batch mode tapping the row toggles selection; otherwise it opens the detail with code
		// 15.
		if(isBatch)
			holder.checkLay.setOnClickListener(new SelectOnclick(checkbean, 15));
		else
			holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 15));
	}
	
	private void setOvertimeCheckAffiramView(Holder holder, OvertimeCheckBean checkbean){
		holder.checkLay.setVisibility(View.VISIBLE);
		holder.detail_face.setVisibility(View.GONE);
		String staffName = checkbean.getStaffName();
		// Names over six characters are cut to five plus "...", so "ABCDEFG" becomes "ABCDE..."; a
		// null name would throw here.
		if(staffName.length()>6){
			staffName = staffName.substring(0, 5)+"...";
		}
		holder.checkTitle.setText(staffName+" "+checkbean.getType()+" "+checkbean.getRealHour()+"小时");
		String period=Helper.getPeriodString(
				new Date(checkbean.getStarTime()),
				new Date(checkbean.getFinishTime()));
		holder.subleft.setText(period);
		if(checkbean.isSelect()){
			holder.selectIcon.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.selectIcon.setBackgroundResource(R.drawable.item_unselect);
		}
		holder.checkSelectLay.setOnClickListener(new SelectOnclick(checkbean, 21));
		if(isBatch)
			holder.checkLay.setOnClickListener(new SelectOnclick(checkbean, 21));
		else
			holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 21));
		holder.checkTv0.setVisibility(View.VISIBLE);
		holder.checkTv0.setText(checkbean.getResult());
		holder.checkStateTv.setVisibility(View.VISIBLE);
		switch (checkbean.getState()) {
		case 1:
			holder.checkStateTv.setText("未确认");
			break;
		case 2:
			holder.checkStateTv.setText("已确认");
			break;
		case 3:
			holder.checkStateTv.setText("已作废");
			break;
		}
		// This listener replaces the batch-dependent one set above, so the row always opens detail
		// even in batch mode.
		holder.checkLay.setOnClickListener(new itemOnclick(checkbean, 21));
		
	}
	
	private void setProjCheckAffiramView(Holder holder,ProjectCheckbean checkbean) {
		 holder.formLay.setVisibility(View.VISIBLE);
		 holder.checkLay.setVisibility(View.GONE);
		holder.pcConfirmLay.setVisibility(View.VISIBLE);
		holder.btnLay.setVisibility(View.GONE);
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv1.setVisibility(View.VISIBLE);
		holder.tv2.setVisibility(View.VISIBLE);
		
		holder.tv0.setText(checkbean.getStaffName()+" "+checkbean.getWorkCount()+"个工");
		holder.tv1.setText(checkbean.getPostName());
		
		boolean isProjectCode =!StringUtil.isEmpty(checkbean.projCode);
		
		if(checkbean.isConfidential){
			String code="暂未设置项目编号";
			if( isProjectCode){
				code = checkbean.projCode;
			}	
			holder.tv2.setText(code);
			
		}else{
			if(isProjectCode){
				String title=checkbean.getProjName()+"　"+checkbean.projCode;
				// Same offset rule as the fill-check title: the name length plus one for the
				// separator marks where the grey code starts.
				int i=checkbean.getProjName().length()+1;
				SpannableString span=new SpannableString(title);
				ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFF999999);
				span.setSpan(colorSpan, i, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv2.setText(span);
			}else{
				holder.tv2.setText(checkbean.getProjName());
			}
		}
		
		
		holder.tv2.setPadding(0, 0, 0, 20);
		holder.stateTv.setVisibility(View.VISIBLE);
		
		switch (checkbean.getState()) {
		case 0:
			holder.stateTv.setText("未确认");
			break;

		case 1:
			holder.stateTv.setText("已确认");
			break;
		case 2:
			holder.stateTv.setText("已作废");
			break;
		}
		if(checkbean.isSelect()){
			holder.pcConfirmSelectImg
					.setBackgroundResource(R.drawable.item_selected);
		}else{
			holder.pcConfirmSelectImg
					.setBackgroundResource(R.drawable.item_unselect);
		}
		holder.pcConfirmLay.setOnClickListener(new SelectOnclick(checkbean, 16));
		if(isBatch)
			holder.formLay.setOnClickListener(new SelectOnclick(checkbean, 16));
		else
			holder.formLay.setOnClickListener(new itemOnclick(checkbean, 16));

	}

	private void setLocCollectView(Holder holder, Map<String, Object> map) {
		holder.formLay.setVisibility(View.VISIBLE);
		holder.btnLay.setVisibility(View.VISIBLE);
		holder.tv0.setVisibility(View.VISIBLE);
		holder.tv0.setText((String) map.get("locationtitle"));
		// Unboxing throws if "state" is missing or not an Integer; the Wi-Fi view below guards
		// this with a try.
		switch ((Integer) map.get("state")) {
		case 0:
			holder.stateTv.setText("待采集");
			break;
		case 1:
			holder.stateTv.setText("待审核");
			break;
		case 2:
			holder.stateTv.setText("已审核");
			break;
		}
		holder.agreeBtn.setText("确认采集");
		holder.rejcetBtn.setText("查看地图");
		Helper.setHeightAndWidth(holder.agreeBtn, lp.locPickButtonH, lp.locPickButtonW);
		Helper.setHeightAndWidth(holder.rejcetBtn, lp.locPickButtonH, lp.locPickButtonW);
		holder.agreeBtn.setOnClickListener(new AgreeListener(map, 10));
		holder.rejcetBtn.setOnClickListener(new itemOnclick(map, 10));
	}
	
	@SuppressWarnings("static-access")
	private void setWifiPickView(Holder holder,final Map<String, Object> map) {
		holder.wifiPickLayout.setVisibility(View.VISIBLE);
		
		holder.tv_wifiPickName.setText((String) map
				.get("alias"));
		// A missing or non-Integer state falls back to 0, which shows the pick button as pending
		// collection.
		int state = 0;
		try {
			state = (Integer) map.get("state");
		} catch (Exception e) {
			
		}

		holder.btn_wifiPick.getLayoutParams().height = app.getProportion().locPickButtonH;
		holder.btn_wifiPick.getLayoutParams().width = app.getProportion().locPickButtonW;
		String status="";
		// States outside 0 to 2 leave the status text empty and keep the button's previous
		// visibility from the recycled row.
		if (state==0) {
			status="待采集";
			holder.btn_wifiPick.setVisibility(View.VISIBLE);
		} else if (state==1) {
			status="待审核";
			holder.btn_wifiPick.setVisibility(View.INVISIBLE);
		} else if (state==2) {
			status="已审核";
			holder.btn_wifiPick.setVisibility(View.INVISIBLE);
		}

		holder.btn_wifiPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wifiNameStr = "";
				String bssidStr = "";
				try {
					WifiManager wifiManager = (WifiManager) mContext
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					// Any failure reading the connection blanks the name, so the empty check below
					// reports the error instead of crashing.
					wifiNameStr = wifiInfo.getSSID();
					bssidStr = wifiInfo.getBSSID();
				} catch (Exception e) {
					wifiNameStr = "";
				}

				// Both SSID and BSSID are needed to submit; if either is empty the pick request is
				// not sent.
				if (TextUtils.isEmpty(wifiNameStr)
						|| TextUtils.isEmpty(bssidStr)) {
					T.showShort(mContext, "获取wifi信息失败,请稍后再试");
				} else {
					WifiPickTask pickTask = new WifiPickTask(mContext,
							pickHandler, null);
					pickTask.pickWifi((String)map
							.get("id"), wifiNameStr, bssidStr);
				}
			}
		});

		holder.tv_wifiPickStatus.setText(status);
	}
	
	private void setAttChatView(Holder holder, AttendanceChatBean chatBean) {
		holder.attChatLay.setVisibility(View.VISIBLE);
		holder.attChatContentTv.setText(chatBean.description);
		holder.attChatNameTv.setText(chatBean.name);
		holder.attChatLay.setOnClickListener(new itemOnclick(chatBean, 27));
	}
	
	//客户审核的ui
	private void setCustomerAuditView(Holder holder, final CustomerBean cb) {
		holder.caLayout.setVisibility(View.VISIBLE);
		
		//客户名称
		holder.tv_caName.setText(cb.getName());
		
		//类型
		CustomerToolKit ctk = new CustomerToolKit();
		// The type text is looked up twice; an empty result shows the no-type placeholder instead
		// of a bare label.
		if (TextUtils.isEmpty(ctk.getTypeString(cb.getType()))) {
			holder.tv_caType.setText("暂无类型");
		} else {
			holder.tv_caType.setText("类型：" + ctk.getTypeString(cb.getType()));
		}
		
		//当前状态
		holder.tv_caStatus.setText("状态：" + ctk.getStateString(cb.getState()));
		
		//地址
		if (TextUtils.isEmpty(cb.getAddress())) {
			holder.tv_caAddress.setText("暂无地址");
		} else {
			holder.tv_caAddress.setText("地址：" + cb.getAddress());
		}
		
		//申请人
		holder.tv_caStaff.setText("申请人：" + cb.getStaffName());
		
		holder.tv_caApplyType.setText("申请类型："	+ CustomerToolKit.getApplyType(cb.getApplyType()));
		
		// Only pending audits (0) show the agree and reject buttons; a rejected one (2) shows the
		// reason instead.
		switch (cb.getAuditState()) {
		case 0:
			//状态：待审核
			holder.tv_caState.setText("待审核");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			//状态：通过
			holder.tv_caState.setText("已通过");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		case 2:
			//状态：驳回
			holder.tv_caState.setText("已驳回");
			holder.tv_caReject.setVisibility(View.VISIBLE);
			holder.tv_caReject.setText("驳回原因：" + cb.getReason());
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		default:
			holder.tv_caState.setText("");
			holder.tv_caReject.setVisibility(View.GONE);
			holder.caBtnsLayout.setVisibility(View.GONE);
			break;
		}
		
		//通过
		holder.btn_caAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomDialog mDialog = new CustomDialog(mContext);
				mDialog.setTitle("提示");
				mDialog.setCancelable(true);
				mDialog.setMessage("是否审核通过该条客户信息？");
				mDialog.setNegativeButton("放弃", new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.setPositiveButton("通过", new View.OnClickListener() {
					public void onClick(View v) {

						if (null != baffleHandler) {
							// Sends 0 to raise the blocking overlay before the audit request;
							// CAPostHandler clears it when the result arrives.
							baffleHandler.sendEmptyMessage(0);
						}
						DoAuditCustomerTask dcTask = new DoAuditCustomerTask(
								mContext, new CAPostHandler(cb.getAuditId()), null);
						// Passing 0 as the second argument submits an approval; rejection goes
						// through RejectCustomerActivity instead.
						dcTask.exe(cb.getAuditId(), 0, null);
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
			}
		});
		
		//驳回
		holder.btn_caReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RejectCustomerActivity.class);
				intent.putExtra("auditid", cb.getAuditId());
				mContext.startActivity(intent);
			}
		});

		holder.caLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CAuditDetailActivity.class);
				intent.putExtra("back", "待办");
				intent.putExtra("auditid", cb.getAuditId());
				intent.putExtra("extra_isaudit",true);
				((Activity) mContext).startActivityForResult(intent, 1002);
			}
		});
	}
}
