/*
 * Edits a single facility. The FacilityBean passed under MRConst.DATA decides whether the screen
 * is in add mode (no id) or modify mode, and whether delete is shown. Both buttons require a
 * non-empty name, show the waiting baffle and call FacilityTask with submitHandler. On a what of
 * 0, the handler rebuilds a bean from the returned id and name, returns it with the IS_DELETE flag
 * as the activity result, and closes. On a what of 2, it shows a failure toast and leaves the
 * screen open.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.MRConst;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.task.FacilityTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class FacilityDetailActvitiy extends BaseWatcherActivity {

	private String backText;
	private RelativeLayout baffleLayout;
	private FacilityBean bean;
	private TextView backTv = null;
	private EditText edt_name;
	/**
	 * The baffle is turned off before the switch, so it is lifted for success, failure and any
	 * other code.
	 */
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				// The result bean is built from the id and name in the message's Bundle, not from
				// the bean field.
				FacilityBean bean = new FacilityBean();
				bean.id = b.getString("id");
				bean.name = b.getString("name");
				Intent intent = new Intent();
				intent.putExtra(MRConst.IS_DELETE, b.getBoolean(MRConst.IS_DELETE));
				intent.putExtra(MRConst.DATA, bean);
				FacilityDetailActvitiy.this.setResult(RESULT_OK, intent);
				goback();
				break;

			case 2:
				if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(), "操作失败："
							+ (String) msg.obj);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		bean = (FacilityBean) getIntent().getSerializableExtra(MRConst.DATA);
		// A missing extra yields an empty bean, whose empty id selects add mode below.
		if (bean == null){
			bean = new FacilityBean();
		}
		backText = getIntent().getStringExtra("back");
		setContentView(R.layout.activity_facilitydetail);
		initView();
	}

	private void initView() {
		LayoutProportion lp = CAMApp.getInstance().getProportion();
		View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
				null);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(view);
		Helper.waitingOff(baffleLayout);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backTv = (TextView) findViewById(R.id.reject_reason_back_tv);
		edt_name = (EditText) findViewById(R.id.edt_name);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		Helper.setHeightAndWidth(img_back, lp.title_backH, lp.title_backW);
		Helper.setHeightAndWidth(btn_submit, lp.submitH, lp.submitW);
		Helper.setHeightAndWidth(btn_delete, lp.submitH, lp.submitW);
		
		titleLayout.getLayoutParams().height = lp.titleH;
		
		// An empty or null id means add: add texts are shown and delete is hidden. Otherwise
		// modify texts are shown and delete is visible.
		if (TextUtils.isEmpty(bean.id)){
			tv_title.setText("新增设施");
			btn_delete.setVisibility(View.GONE);
			btn_submit.setText("新增");
		}else {
			tv_title.setText("修改设施");
			btn_delete.setVisibility(View.VISIBLE);
			btn_submit.setText("修改");
		}
		if (!StringUtil.isEmpty(backText)) {
			backTv.setText(backText);
		}

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goback();
			}
		});
		btn_submit.setOnClickListener(new SubmitListener());
		btn_delete.setOnClickListener(new SubmitListener());
		edt_name.setText(bean.name);
		// If bean.name is null, length() throws. The catch lets initView finish with the cursor
		// wherever setText left it.
		try{
			edt_name.setSelection(bean.name.length());
		}catch(Exception e){
			
		}
	}

	/**
	 * Hides the keyboard for edt_name before finishing, then plays the right-slide transition.
	 */
	private void goback() {
		Helper.hideInputMethod(this, edt_name);
		FacilityDetailActvitiy.this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goback();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 private class SubmitListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The name check runs for both buttons, so deleting also needs a non-empty name in the
			// field.
			String name = edt_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)){
				T.showShort(FacilityDetailActvitiy.this, "请输入设施名称");
				return;
			}
			Helper.waitingOn(baffleLayout);
			switch(v.getId()){
			case R.id.btn_submit:
				// Add and modify both call modify; in add mode bean.id is empty.
				new FacilityTask(FacilityDetailActvitiy.this, submitHandler, null).modify(bean.id, name);
				break;
			case R.id.btn_delete:
				new FacilityTask(FacilityDetailActvitiy.this, submitHandler, null).delete(bean.id);
				break;
			}
			
		}
		
	}

}
