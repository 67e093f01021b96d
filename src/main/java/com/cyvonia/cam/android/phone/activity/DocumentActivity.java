/*
 * Shows a document hub inside the shared navigation-bar layout, with four rows (recent, cloud,
 * share, local) that each start their own activity with a left-slide animation. onCreate first
 * checks the storage read and write permissions. When either is missing, it opens a dialog and
 * asks the user before calling Helper.getPermission. initView then sets the title and back label,
 * inflates body_document into the navigation body, sizes the views from CAMApp's LayoutProportion,
 * and fills an empty-page panel whose notice text is set only when CAMApp.isCloudOpen is false.
 * The title back row and the back key both go through whenBack, which finishes the activity.
 */
package com.cyvonia.cam.android.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.PermissionManager;
import com.ysbing.ypermission.PermissionUtil;

import java.util.List;

public class DocumentActivity extends BaseWatcherActivity
{
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout bodyView = null;
	private RelativeLayout bodyLayout = null;
	private RelativeLayout emptyPageLayout = null;
	private RelativeLayout recent = null;
	private RelativeLayout cloud = null;
	private RelativeLayout share = null;
	private RelativeLayout local = null;
	
	private LayoutProportion lp = null;
	private View empPage = null;
	/**
	 * This initial value is replaced in onCreate by the "back" extra, and initView puts it back
	 * when that extra is null or empty.
	 */
	private String backStr = "我的";
	private final String titleStr = "云盘";
	
	private final int FORRESULT_PERMISSION = 1024;
	private final String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.navigation_bar);
		
		// getStringExtra gives null when the launching intent has no "back" extra, which the
		// TextUtils.isEmpty check in initView covers.
		backStr = getIntent().getStringExtra("back");
		
		// The dialog is shown only when the check returns a non-empty list. With both permissions
		// held, no dialog appears and the screen builds straight away.
		if(PermissionUtil.check(this, permissions).size() > 0)
		{
			final CustomDialog mDialog = new CustomDialog(this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n云盘展示文件需要读写文件，是否申请权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDialog.dismiss();
					
					// The permission request starts only after the user confirms in the dialog,
					// and the dialog is dismissed first.
					Helper.getPermission(DocumentActivity.this, permissions
							, new PermissionManager.PermissionsListener(){
								@Override
								public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> refusedList)
								{
									super.onPermissionDenied(refusedList);
									
									// A refusal leads to the dialog built by
									// Helper.showGoSettingDlg, which gets the refused list. A
									// grant does nothing extra, and the view is already built
									// either way.
									Helper.showGoSettingDlg(DocumentActivity.this, refusedList);
								}

								@Override
								public void onPermissionGranted()
								{
								}});
				}
			});
			// Declining only closes the dialog, and the screen stays usable without the
			// permissions.
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					mDialog.dismiss();
				}
			});
			mDialog.showDialog();
		}
		
		// initView runs right after the dialog is shown, without waiting for the user's answer.
		initView();
	}
	
	private void initView()
	{
		
		lp = CAMApp.getInstance().getProportion();
		
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		
		title.setText(titleStr);
		// Covers both a missing extra (null) and an empty string, so the back label is never
		// blank.
		if(TextUtils.isEmpty(backStr)){
			backStr = "我的";
		}
		backText.setText(backStr);

		LayoutInflater lif = LayoutInflater.from(this);
		bodyView = (RelativeLayout)lif.inflate(R.layout.body_document, null);

		bodyLayout = (RelativeLayout)bodyView.findViewById(R.id.doc_body_layout);
		recent = (RelativeLayout)bodyView.findViewById(R.id.doc_recent_layout);
		cloud = (RelativeLayout)bodyView.findViewById(R.id.doc_cloud_plate_layout);
		share = (RelativeLayout)bodyView.findViewById(R.id.doc_share_layout);
		local = (RelativeLayout)bodyView.findViewById(R.id.doc_local_layout);
		
		ImageView recentEnter = (ImageView)bodyView.findViewById(R.id.doc_recent_enter);
		ImageView cloudEnter = (ImageView)bodyView.findViewById(R.id.doc_cloud_plate_enter);
		ImageView shareEnter = (ImageView)bodyView.findViewById(R.id.doc_share_enter);
		ImageView localEnter = (ImageView)bodyView.findViewById(R.id.doc_local_enter);

		// bodyView has to be attached to body before the empty-page panel and the sizing below,
		// since all of them are found inside bodyView.
		body.addView(bodyView, Helper.fillparent);

		emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.doc_empty_layout);
		empPage = (RelativeLayout)lif.inflate(R.layout.body_no_data, null);
		LinearLayout emptyPageHeight = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
		ImageView emptyPageIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
		TextView emptyPageText = (TextView) empPage.findViewById(R.id.body_no_data_text);
		// When cloud is on, neither the notice text nor the visibility is changed, so the panel
		// keeps whatever the layout files define.
		if(CAMApp.isCloudOpen) {
	    } else {
	    	emptyPageText.setText("此项功能尚未开启");
	    	emptyPageLayout.setVisibility(View.VISIBLE);
	    }
		// A spacer above the icon and text. Integer math, for example layoutH 1000, itemH 100,
		// face 50 gives 500 - (100 + 100) / 2 = 400. That is the top offset that centres a block
		// of height itemH + 2*face in layoutH.
		emptyPageHeight.getLayoutParams().height = (lp.layoutH / 2) - ((lp.itemH) + (lp.face * 2)) / 2;
		// The spacer and the icon are both sized to a square of face * 2 on a side.
		emptyPageHeight.getLayoutParams().width = (lp.face * 2);
		emptyPageIcon.getLayoutParams().height = (lp.face * 2);
		emptyPageIcon.getLayoutParams().width = (lp.face * 2);
		emptyPageLayout.addView(empPage);
		
		// All four row arrows use the same item_enter size for width and height.
		recentEnter.getLayoutParams().height = lp.item_enter;
		recentEnter.getLayoutParams().width = lp.item_enter;
		cloudEnter.getLayoutParams().height = lp.item_enter;
		cloudEnter.getLayoutParams().width = lp.item_enter;
		shareEnter.getLayoutParams().height = lp.item_enter;
		shareEnter.getLayoutParams().width = lp.item_enter;
		localEnter.getLayoutParams().height = lp.item_enter;
		localEnter.getLayoutParams().width = lp.item_enter;

		setLayoutSize();

		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				whenBack();
			}
		});

		local.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DocumentActivity.this, LocalDocActivity.class);
				startActivity(intent);
				DocumentActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		cloud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DocumentActivity.this, YunFileActivity.class);
				startActivity(intent);
				DocumentActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		recent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DocumentActivity.this, RecentDocActivity.class);
				startActivity(intent);
				DocumentActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DocumentActivity.this, ShareDocActivity.class);
				// ShareDocActivity gets the current user's id from CAMApp under the "shareId"
				// extra.
				intent.putExtra("shareId", CAMApp.getInstance().getSelfId());
				startActivity(intent);
				DocumentActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void setLayoutSize() {
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		recent.getLayoutParams().height = lp.more_item_otherH;
		cloud.getLayoutParams().height = lp.more_item_otherH;
		share.getLayoutParams().height = lp.more_item_otherH;
		local.getLayoutParams().height = lp.more_item_otherH;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// whenBack finishes the activity, and super.onKeyDown still receives the same back event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void whenBack() {
		DocumentActivity.this.finish();
	}

}
