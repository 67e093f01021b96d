/*
 * Shows a read-only view of an evaluation that has already been submitted, taken from the
 * EstimateDone passed in the intent under "estimate_done". The staff member's name becomes the
 * title, the overall score is drawn as stars, the per-indicator scores fill a list and the remark
 * sits in a disabled text field. onCreate builds the screen in a fixed order: navigation bar
 * first, because it fills lp and body, then the body, then the data, then the back listener. When
 * the extra is absent no content view is set and nothing is bound.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.mission.adapter.IndicatorListDetailAdapter;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.util.RatingBarUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

/**
 * 已评价-指标列表
 * 
 */
public class MissionEstimateDetailActivity extends BaseWatcherActivity {
	// 标题布局
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	// 返回
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;

	/**
	 * Screen proportions fetched in initNavigationBar and read by initBody, so the navigation bar
	 * must be set up before the body.
	 */
	private LayoutProportion lp = null;

	private View bodyView = null;

	// 总体评价布局
	private RelativeLayout comScoreLay = null;
	// 总体评价-星级
	private ImageView starTv = null;

	// 分数布局
	private RelativeLayout scoreLay = null;
	// 备注
	private EditText remarkEt = null;
	// 分数列表
	private ListView mListView = null;

	// 当前
	private EstimateDone es = null;
	private IndicatorListDetailAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		String naviBack = it.getStringExtra("navi_back");

		es = (EstimateDone) it.getSerializableExtra("estimate_done");

		// Without an EstimateDone the activity stays blank, and the back layout never gets its
		// click listener.
		if (es != null) {
			setContentView(R.layout.navigation_bar);
			// The staff object of the evaluation must be non-null here, since its name is used as
			// the title.
			initNavigationBar(naviBack, es.getStaff().getName());
			initBody();
			setView();
			listener();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setView() {
		RatingBarUtil.setRatingbarValue2(this, starTv, es.getComScore());

		adapter = new IndicatorListDetailAdapter(this, es.getIndicators(), 1);

		mListView.setAdapter(adapter);

		// An empty or missing remark leaves the field as the layout defines it rather than writing
		// an empty string.
		if (!StringUtil.isEmpty(es.getRemark())) {
			remarkEt.setText(es.getRemark());
		}
	}

	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whenback();
			}
		});
	}

	private void initBody() {
		final LayoutInflater inflater = LayoutInflater
				.from(MissionEstimateDetailActivity.this);
		// Inflated without a parent, then attached to the navigation body further down so its
		// child views can be measured inside it.
		bodyView = (RelativeLayout) inflater.inflate(
				R.layout.body_mission_estimate_detail_activity, null);

		scoreLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_detail_score_layout);
		comScoreLay = (RelativeLayout) bodyView
				.findViewById(R.id.mission_estimate_detail_comscore_layout);

		starTv = (ImageView) bodyView
				.findViewById(R.id.mission_estimate_detail_comscore);

		mListView = (ListView) bodyView
				.findViewById(R.id.mission_estimate_detail_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);

		remarkEt = (EditText) bodyView
				.findViewById(R.id.mission_estimate_detail_remark);
		// Disabled so the remark can only be read on this screen.
		remarkEt.setEnabled(false);

		body.addView(bodyView);

		comScoreLay.getLayoutParams().height = lp.tableRowH;
		// The score area gets one table row of height per indicator, e.g. 5 indicators at a
		// tableRowH of 80 give 400 px; getIndicators() must not be null.
		scoreLay.getLayoutParams().height = lp.tableRowH
				* es.getIndicators().size();
		remarkEt.setMinHeight(lp.tableRowH);
	}

	private void initNavigationBar(String naviBack, String title2) {
		lp = CAMApp.getInstance().getProportion();

		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);

		// 返回
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		title.setText(title2);
		backText.setText(naviBack);

		// 标题的宽度是手机宽度一半
		ViewGroup.LayoutParams pp = title.getLayoutParams();
		// Title width is half the screen width, e.g. a screenW of 1080 gives 540.
		pp.width = (int) (lp.screenW * 0.5);

		// 标题的高度
		titleLayout.getLayoutParams().height = lp.titleH;

		// 返回箭头
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}

	private void whenback() {
		// Finishes first, then swaps in the slide-right animations for the closing transition.
		MissionEstimateDetailActivity.this.finish();
		MissionEstimateDetailActivity.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}
}
