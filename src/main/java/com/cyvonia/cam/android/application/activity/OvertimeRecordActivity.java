package com.cyvonia.cam.android.application.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.application.fragment.OvertimeRecordFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

/**
 * @des 加班记录：已提交的加班申请的打卡记录（本人，不限时间）
 */
public class OvertimeRecordActivity extends BaseWatcherFragmentActivity {
	private static final String[] TITLE = new String[] { "加班记录" };
	/** 查询条件：人员、起止时间（空和0为不限） */
	public String staffId;
	public long startTime;
	public long endTime;
	/** 请求中的遮罩 */
	public View baffleLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_businesslist);
		LayoutProportion lp = CAMApp.getInstance().getProportion();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		TextView title = (TextView) findViewById(R.id.navigation_title);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		ImageView backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		TextView backText = (TextView) findViewById(R.id.navigation_back_text);
		baffleLayer = findViewById(R.id.baffleLayout);
		title.setText("加班记录");
		backText.setText(getIntent().getStringExtra("back"));
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		final OvertimeRecordFragment fragment = new OvertimeRecordFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		fragment.setArguments(bundle);
		ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Fragment getItem(int position) {
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLE[position];
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
		indicator.setViewPager(pager);
	}
}
