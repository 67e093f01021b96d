/*
 * Shows a text file, decoded as GBK, with its name as the title. onCreate reads the intent extras
 * into fields before initView uses them. initView finds the file and reads it line by line into
 * the TextView. initEvent wires up the back area and the optional right-hand button, which opens a
 * detail screen for the file.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextActivity extends Activity {

	private TextView content;
	private ImageView gobackImage;
	private TextView titleTxt;
	private RelativeLayout backLayout;
	LayoutProportion layoutProportion;
	private RelativeLayout rightLay;
	private Boolean showRightBtn;
	private FileBean fileBean;
	/**
	 * Chooses the detail screen in gotoDetail and is passed on as "lastActivity"; it is 0 when the
	 * extra is absent.
	 */
	private int type = 0;
	private boolean showDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txt_layout);
		layoutProportion = CAMApp.getInstance().getProportion();

		Intent intent = getIntent();
		fileBean = (FileBean) intent.getSerializableExtra("extra_file_bean");
		type = intent.getIntExtra("type", 0);
		showDel = intent.getBooleanExtra("show_del_btn", false);
		showRightBtn = getIntent().getBooleanExtra("show_right_btn", false);
		
		initView();
		initEvent();
	}

	private void initEvent() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDetail();
			}
		});

	}
	
	private void gotoDetail() {
		// A type of 100 opens YunFileDetailActivity with the file bean. Every other type,
		// including the default 0, opens OtherFileDetailActivity, which also receives the type and
		// the delete-button flag.
		if (type == 100) {
			Intent intent = new Intent(TextActivity.this, YunFileDetailActivity.class);
			intent.putExtra("isFromMyShareFile", false);
			intent.putExtra("extra_file_bean", fileBean);
			startActivity(intent);
		}
		else {
			Intent intent = new Intent(TextActivity.this, OtherFileDetailActivity.class);
			intent.putExtra("lastActivity", type);
			intent.putExtra("extra_show_delbtn", showDel);
			intent.putExtra("extra_file_bean", fileBean);
			startActivity(intent);
		}
	}

	private void initView() {
		gobackImage = (ImageView) findViewById(R.id.commu_title_left_image);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		rightLay = (RelativeLayout) findViewById(R.id.doc_title_rigth);

		Helper.setHeightAndWidth(gobackImage, layoutProportion.title_backH, layoutProportion.title_backW);
		titleTxt = (TextView) findViewById(R.id.doc_name);
		String file = getIntent().getStringExtra("filepath");
		String name = getIntent().getStringExtra("filename");
		
		titleTxt.setText(name);
		// Caps the title at 65% of the layout width; with a layoutW of 1080 that is 702 pixels,
		// and the cast drops any fraction.
		titleTxt.setMaxWidth((int)(layoutProportion.layoutW*0.65));
		content = (TextView) findViewById(R.id.txt_content);

		if (showRightBtn) {
			rightLay.setVisibility(View.VISIBLE);
		}else {
			// Unlike GONE, INVISIBLE still reserves the button's space in the title bar.
			rightLay.setVisibility(View.INVISIBLE);
		}
		// The lookup first tries filename inside the filepath directory, then filepath alone as a
		// full path. If neither exists, a toast appears and the content stays empty.
		File filepath = new File(file, name);
		if(!filepath.exists()){
			filepath = new File(file);
			if(!filepath.exists()){
				T.showShort(TextActivity.this, "您所选的文件不存在或已删除");
				return;
			}
		}
		try {
			// Bytes are always decoded as GBK, whatever encoding the file actually uses.
			InputStreamReader inputReader = new InputStreamReader(
					new FileInputStream(filepath), "GBK");
			BufferedReader bufferReader = new BufferedReader(inputReader);
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so each line is followed by a newline again.
			while ((line = bufferReader.readLine()) != null)
				sb.append(line).append('\n');
			content.setText(sb.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
