/*
 * Shows one text value passed in the starting Intent's "title", "back" and "detail" extras beneath
 * the shared navigation bar. onCreate reads the extras first because initNavigationBar and
 * initBody read those fields. initNavigationBar must precede initBody, since it sets lp and body.
 * Tapping back finishes the activity, and tapping a non-empty detail opens a mail chooser
 * addressed to that text.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 用于显示详细信息
 */
public class ProfileDetailActivity extends BaseWatcherActivity {
	private RelativeLayout layout = null, titleLayout = null;

	private TextView title = null;
	private RelativeLayout body = null;
	// 导航栏
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	// 右边
	private RelativeLayout rightLayout = null;

	// str
	private String titleStr, backStr, detailStr;
	private LayoutProportion lp = null;

	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	// 正文
	private View bodyView = null;
	// 详情
	private TextView remain = null, detail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigation_bar);
		Intent intent = getIntent();
		titleStr = intent.getStringExtra("title");
		backStr = intent.getStringExtra("back");
		detailStr = intent.getStringExtra("detail");
		// Logs the raw detail extra, which may be null.
		CAMLog.i("profile", "detailStr=" + detailStr);
		initNavigationBar();
		initBody();
		listener();

	}

	/**
	 * Back only finishes the activity; no result is set for the caller.
	 */
	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initBody() {
		bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.body_profiledetail_activity, null);
		remain = (TextView) bodyView.findViewById(R.id.profile_detail_remain);
		detail = (TextView) bodyView.findViewById(R.id.profile_detail);

		body.addView(bodyView);
		// The minimum height is a quarter of the space below the title, clamped at 0: screen 1920
		// with titleH 120 gives 450.
		int h = Math.max(0, (DensityUtil.getScreenHeight(this) - lp.titleH) / 4);
		detail.setMinHeight(h);
		// With a null or empty detail, the text, remaining count and click action are all left at
		// their layout defaults, so tapping does nothing.
		if (!StringUtil.isEmpty(detailStr)) {
			detail.setText(detailStr);
			remain.setVisibility(View.GONE);
			// Holds 50 minus the detail length (12 characters gives 38), though the view is hidden
			// just above.
			remain.setText(String.valueOf(50 - detail.length()));
			detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 点击跳转到邮箱。

					Uri uri = Uri.parse("mailto:" + detailStr);
					// detailStr is concatenated into the mailto URI as given; the chooser lets the
					// user pick which mail app handles ACTION_SENDTO.
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(Intent.createChooser(intent, "请选择邮件类型"));
				}
			});
		}
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);

		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		rightLayout.setVisibility(View.GONE);
		// A missing or empty back extra falls back to the default back label.
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		if (!StringUtil.isEmpty(titleStr)) {
			title.setText(titleStr);
		}
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		// A progress overlay is inflated and stretched to the full screen height over the whole
		// layout; its initial visibility comes from its layout file.
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
	}

}
