/*
 * Activity shown as a centred dialog that tells the user whether their phone-number change request
 * was approved or rejected. onCreate sets the layout and reads the app's shared LayoutProportion.
 * It then sizes the views and fills the texts from the intent's "response" extra. The ensure
 * button just finishes the activity.
 */
package com.cyvonia.cam.android.phone.view.alterPhone;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;

public class AlterPhoneAuditDialog extends BaseActivity {

	private RelativeLayout dialog_top;
	private RelativeLayout dialog_center;
	private RelativeLayout dialog_buttom;

	private RelativeLayout disagree_lay;
	private TextView dialog_title;
	private TextView alterphone_agree;
	private TextView alterphone_disagree;
	private TextView reason;

	private Button ensure;

	private String auditResult = "";
	private WindowManager.LayoutParams windowParams = null;

	private LayoutProportion proportion;
	CAMApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alterphone_audit_dialog);
		app = (CAMApp) getApplication();
		// proportion must be read before initView, because initView ends with initProperty, which
		// reads its sizes.
		proportion = app.getProportion();
		initView();
		initDate();
	}

	private void initView() {
		dialog_top = (RelativeLayout) findViewById(R.id.dialog_top);
		dialog_center = (RelativeLayout) findViewById(R.id.dialog_center);
		dialog_buttom = (RelativeLayout) findViewById(R.id.dialog_buttom);
		disagree_lay = (RelativeLayout) findViewById(R.id.alterphone_disagree_lay);

		dialog_title = (TextView) findViewById(R.id.dialog_title);
		alterphone_agree = (TextView) findViewById(R.id.alterphone_agree);
		alterphone_disagree = (TextView) findViewById(R.id.alterphone_disagree);
		reason = (TextView) findViewById(R.id.reason);

		ensure = (Button) findViewById(R.id.ensure);
		ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initProperty();
	}

	public void initDate() {
		auditResult = this.getIntent().getStringExtra("response");
		// A non-empty response is taken as the rejection reason and selects the rejected layout. A
		// null or empty response means the request was approved, so the reason row stays hidden.
		if (auditResult != null && !auditResult.equals("")) { // 驳回
			disagree_lay.setVisibility(View.VISIBLE);
			alterphone_agree.setVisibility(View.GONE);
			dialog_title.setText("审批驳回提醒");
			alterphone_disagree.setText("您更换手机号码的请求被驳回");
			reason.setText(auditResult);
		} else { // 批准
			disagree_lay.setVisibility(View.GONE);
			alterphone_agree.setVisibility(View.VISIBLE);
			dialog_title.setText("审批批准提醒");
			alterphone_agree.setText("您更换手机号码的请求已批准!");
		}

	}

	private void initProperty() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getWindowManager();
		windowParams = this.getWindow().getAttributes();
		// Width is 4/5 of the screen in integer pixels; for example, 1080 px gives 4320 / 5 = 864
		// px.
		windowParams.width = dm.widthPixels * 4 / 5;
		getWindow().setAttributes(windowParams);
		getWindow().setGravity(Gravity.CENTER);

		// Heights and widths come from the app-wide proportion values, so this dialog scales the
		// same way as the rest of the app.
		dialog_top.getLayoutParams().height = proportion.titleH;
		ensure.getLayoutParams().height = proportion.submitH;
		ensure.getLayoutParams().width = proportion.submitW;
		dialog_center.getLayoutParams().height = proportion.dialogCenter_H;
		dialog_buttom.getLayoutParams().height = proportion.row_H;
	}
}
