/*
 * Shows a text box for an audit opinion whose drop-down offers earlier entries. When setOpinion
 * enables opinions, the drop-down lists preset reasons from the hosting CustomFormAuditActivity.
 * Otherwise the entries come from a per-tenant history database. The hosting activity also
 * receives the reason-list screen result and collects validation errors through its hasError
 * field.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.customform.activity.CustomFormAuditActivity;
import com.cyvonia.cam.android.customform.activity.ReasonListActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;

import java.util.ArrayList;

public class FormRejectEditView extends RelativeLayout {

	public  EditHistoryDB dbHelper;
	private Context mContext;
	private CAMApp app;
	public CustfPluginItem param;
	private String itemId;
	private ArrayList<String> historyList=new ArrayList<String>();
	private LayoutProportion lp;
	private RelativeLayout item, body;
	private InstantAutoComplete edt;
	private ArrayAdapter<String> abstractAdapter;
	private TextView titleTv;
	private CustfFormRowData data;
	private TextView editReasonTv;
	private int opinionCount;
	private boolean ableAduitOpinion;
	private CustomFormAuditActivity mActivity;
	
	/**
	 * itemId comes from auditItemId here, and the same key is passed to the reason list screen.
	 */
	public FormRejectEditView(Context context, CustfPluginItem param) {
		super(context);
		this.mContext = context;
		app=CAMApp.getInstance();
		this.param = param;
		this.itemId = param.auditItemId;
		lp = app.getProportion();
		if(mContext instanceof CustomFormAuditActivity){
			mActivity=(CustomFormAuditActivity) mContext;
		}
		dbHelper=app.getHistoryDbHelper(app.getTenant());
		initView();
		initAdater();
		initEvent();
	}

	/**
	 * Call this before the user touches the box, because the touch handler reads both values to
	 * choose where suggestions come from.
	 */
	public void setOpinion(boolean able,int count){
		ableAduitOpinion=able;
		opinionCount=count;
		if(!able){
			body.setMinimumHeight(lp.tableRowH_Reason);
		}
		if(able){
			editReasonTv.setVisibility(View.VISIBLE);
		}else{
			editReasonTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts with an empty adapter; the touch handler swaps in one backed by historyList.
	 */
	private void initAdater() {
		abstractAdapter = new ArrayAdapter<String>(mContext,
				R.layout.edit_history_item, new ArrayList<String>());
		edt.setAdapter(abstractAdapter);
	}
	
	private void initEvent(){
		// Suggestions are rebuilt on each touch. For example, with opinionCount 3 and five preset
		// reasons, only the first three reason texts are offered.
		edt.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(ableAduitOpinion){
					if(mActivity!=null){
						historyList.clear();
						for (int i = 0; i < mActivity.reasonList.size(); i++) {
							if(i<opinionCount){
								ReasonBean bean=mActivity.reasonList.get(i);
								historyList.add(bean.text);
							}
						}
						abstractAdapter.notifyDataSetChanged();
					}
				}else{
					// Replaces historyList with the records that dbHelper returns for 20 and this
					// audit item id.
					historyList = dbHelper.getHistroryRecode(20, param.auditItemId);
				}
				
				String text=edt.getText().toString();
				// With typed text, the suggestions are filtered against it; with an empty box, the
				// full list is shown at once.
				if (text != null && !text.equals("")) {
					edt.actionFilter();
				}else {
					abstractAdapter = new ArrayAdapter<String>(mContext,
							R.layout.edit_history_item, historyList);
					edt.setAdapter(abstractAdapter);
					abstractAdapter.notifyDataSetChanged();
					edt.showDropDown();
				}
				// Returning false lets the touch continue to the text box, so focus and cursor
				// handling still happen.
				return false;
			}
		});
		
		editReasonTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, ReasonListActivity.class);
				intent.putExtra("itemid", itemId);
				if(mActivity!=null){
					// The reason screen gets the current reasons and replies with request code 10,
					// but only when the host is the audit activity.
					intent.putExtra("list", mActivity.reasonList);
					mActivity.startActivityForResult(intent, 10);
				}
			}
		});
	}
	
	public void setData(CustfFormRowData data) {
		this.data = data;
		edt.setText(data.text);
		// Only state 0 enables editing; other states leave the enabled flag as it was.
		if(data.state==0){
			edt.setEnabled(true);
		}
	}
	
	public String getText(){
		return edt.getText().toString();
	}
	
	public void setText(String text){
		edt.setText(text);
		// Moves the cursor to the end of the new text.
		if(text!=null)
			edt.setSelection(text.length());
	}

	/**
	 * Returns the trimmed text only for state 0; otherwise returns null, and a required field with
	 * no row data also records an error on the activity.
	 */
	public String getAuditResult() {
		if (data != null) {
			if (data.state==0) {
				return edt.getText().toString().trim();
			}
		}else{
			if(param.notNull&&mContext instanceof CustomFormAuditActivity){
				if(StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError))
					((CustomFormAuditActivity) mContext).hasError = "请填写"+param.name;
			}
		}
		return null;
	}
	
	public void hideInputMethod(){
		Helper.hideInputMethod(mContext, edt);
	}
	
	/**
	 * Always returns the trimmed text; empty text records an error on the activity if none is set
	 * yet, whether or not the field is required.
	 */
	public String getSubmitResult() {
		String text=edt.getText().toString().trim();
		if(StringUtil.isEmpty(text)&&mContext instanceof CustomFormAuditActivity){
			if(StringUtil.isEmpty(((CustomFormAuditActivity) mContext).hasError))
				((CustomFormAuditActivity) mContext).hasError = "请填写"+param.name;
		}
		return text;
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_edit, this);
		body = (RelativeLayout) item.findViewById(R.id.reject_edit_body);
		edt = (InstantAutoComplete) item.findViewById(R.id.reject_edit);
		titleTv=(TextView) item.findViewById(R.id.reject_edit_title);
		editReasonTv=(TextView) item.findViewById(R.id.edit_reason_tv);
		if (param != null) {
			titleTv.setText(param.name);
			if (!StringUtil.isEmpty(param.hint)) {
				edt.setHint(param.hint);
			}
			// A maxLength of 200 with hint "Name" gives the hint "Name(200字以内)", and the filter
			// stops input at 200 characters.
			if(param.maxLength>0){
				if (!StringUtil.isEmpty(param.hint)) {
					edt.setHint(param.hint+"("+param.maxLength+"字以内)");
				}else{
					edt.setHint(param.maxLength+"字以内");
				}
				edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(param.maxLength)});
			}
		}
	}

}
