/*
 * Lets the user type a staff member's name and mobile number and sends them back to the calling
 * activity. The back control just finishes. The add button checks the input and, only when both
 * fields pass, sets RESULT_OK with "name" and "phone" extras before finishing.
 */
package com.cyvonia.cam.android.register.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

public class AddByWriteActivity extends Activity {
	private LayoutProportion proportion;
	private CAMApp app;
	private EditText nameEdit,numberEdit;
	private RelativeLayout titleLay,cellphone,namelay;
	private RelativeLayout goback;
	private ImageView gobackIcon;
	private Button addBtn;
	/**
	 * Toast texts for an empty name, an empty number, or a number that fails the mobile number
	 * check.
	 */
	private static final String NAME_NULL="请输入员工姓名";
	private static final String NUMBER_NULL="请输入手机号码";
	private static final String NUNBER_ERROR ="输入手机号码有误，请重新输入";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_register_add);
		// app must be set before initView, which reads the layout proportions from it.
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		titleLay = (RelativeLayout) findViewById(R.id.add_top);
		goback = (RelativeLayout) findViewById(R.id.add_goback);
		gobackIcon = (ImageView) findViewById(R.id.add_goback_icon);
		RelativeLayout contentstaff = (RelativeLayout) findViewById(R.id.addstff_lay);
		namelay = (RelativeLayout) findViewById(R.id.addstff_name);
		cellphone = (RelativeLayout) findViewById(R.id.addstaff_cellphone);
		nameEdit = (EditText) findViewById(R.id.addstaff_edit);
		numberEdit = (EditText) findViewById(R.id.addstaff_cellphone_edit);
		addBtn = (Button) findViewById(R.id.addstaff_btn);
		
		// Content width is 91% of the layout width, e.g. 1000 px gives 910 px; the title height
		// and back icon size come from the same LayoutProportion.
		contentstaff.getLayoutParams().width = (int)(proportion.layoutW*0.91);
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackIcon, proportion.title_backH, proportion.title_backW);
		
		initEvent();
	}
	private void initEvent() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
		// Checks run in order: name present, number present, number format. The first failure
		// shows its toast and keeps the screen open.
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim() makes whitespace-only input count as empty, and the caller receives the
				// trimmed values.
				String name=nameEdit.getText().toString().trim();
				String number=numberEdit.getText().toString().trim();
				if(name!=null && !name.equals("")){
					if(number!=null && !number.equals("")){
						if(VerifyPhoneNumUtil.isMobileNO(number)){
							Intent intent = new Intent();
							intent.putExtra("name", name);
							intent.putExtra("phone", number);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							Toast.makeText(AddByWriteActivity.this, NUNBER_ERROR, Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(AddByWriteActivity.this, NUMBER_NULL, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(AddByWriteActivity.this, NAME_NULL, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
