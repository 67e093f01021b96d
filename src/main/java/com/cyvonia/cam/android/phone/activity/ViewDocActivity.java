/*
 * Shows a document file in a SuperFileView2, titled with the file name. onCreate reads the
 * FileBean, a type code and two button flags from the intent. init then binds the views, stores
 * the path from the "path" extra and starts the view. The view gets its file through the
 * OnGetFilePathListener callback, which reads that stored path. The optional right button opens a
 * detail screen chosen by the type code, and onDestroy stops the display.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.office.SuperFileView2;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;

public class ViewDocActivity extends Activity {
	private RelativeLayout backLayout,rightLay;
	private ImageView gobackImage;
	private TextView titleTxt;
	LayoutProportion layoutProportion;
	SuperFileView2 mSuperFileView;
    /**
     * Path handed to the view when it asks; null until setFilePath runs.
     */
    String filePath;
	private FileBean fileBean;
	/**
	 * Source-screen code, 0 if absent: 100 selects the cloud file detail screen, and any other
	 * value is passed on as lastActivity.
	 */
	private int type;
	private boolean showDel;
	private Boolean showRightBtn;
	
	private String TAG = "ViewDocActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewdoc_layout);
		layoutProportion = CAMApp.getInstance().getProportion();
		
		fileBean = (FileBean) getIntent().getSerializableExtra(
				"extra_file_bean");
		type = getIntent().getIntExtra("type", 0);
		showDel = getIntent().getBooleanExtra("show_del_btn",false);
		showRightBtn = getIntent().getBooleanExtra("show_right_btn",false);
		init();
		initEvent();
		
	}

	private void initEvent() {
		rightLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDetail();
			}
		});
	}
	
	private void gotoDetail() {
		
			// Both detail screens get the same FileBean; only the other-file screen also receives
			// the type and the delete-button flag.
			if(type == 100){
				Intent intent = new Intent(ViewDocActivity.this, YunFileDetailActivity.class);
				intent.putExtra("isFromMyShareFile", false);
				intent.putExtra("extra_file_bean", fileBean);
				startActivity(intent);
			}else{
				Intent intent = new Intent(ViewDocActivity.this,
						OtherFileDetailActivity.class);
				intent.putExtra("lastActivity", type);
				intent.putExtra("extra_show_delbtn", showDel);
				intent.putExtra("extra_file_bean", fileBean);
				startActivity(intent);
			}
	}

	public void init() {
		mSuperFileView = (SuperFileView2) findViewById(R.id.fileview);
		gobackImage = (ImageView) findViewById(R.id.commu_title_left_image);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		rightLay = (RelativeLayout) findViewById(R.id.doc_title_rigth);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Helper.setHeightAndWidth(gobackImage, layoutProportion.title_backH,
				layoutProportion.title_backW);
		titleTxt = (TextView) findViewById(R.id.doc_name);
		// Caps the title at 65% of the layout width, e.g. a width of 1080 px gives 702 px.
		titleTxt.setMaxWidth((int) (layoutProportion.layoutW*0.65));
		
		// The view does not take the path directly; it calls back here, and the path is read from
		// the field at that moment.
		mSuperFileView.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView2) {
                getFilePathAndShowFile(mSuperFileView2);
            }
        });
		
		String filePath = (String)getIntent().getSerializableExtra("path");
		// Keeps only the part after the last slash, e.g. /sdcard/docs/a.pdf gives a.pdf.
		titleTxt.setText(filePath.substring(filePath.lastIndexOf("/")+1));
		
		if(showRightBtn){
			rightLay.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space in the title bar.
			rightLay.setVisibility(View.INVISIBLE);
		}
		
		// The path is stored before show() so the callback can find it; an empty path leaves the
		// field null.
		if (!TextUtils.isEmpty(filePath)) {
			this.setFilePath(filePath);
		}
		mSuperFileView.show();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CAMLog.d(TAG + "-->onDestroy");
		// Stops the file display when the screen is destroyed.
		if (mSuperFileView != null) {
			mSuperFileView.onStopDisplay();
		}
	}
	
	private void getFilePathAndShowFile(SuperFileView2 mSuperFileView2) {
        // With no path set the view is given no file and shows that the file does not exist.
        mSuperFileView2.displayFile(getFilePath() == null ? null : new File(getFilePath()));
    }
	
	public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
	
	private String getFilePath() {
        return filePath;
    }

}
