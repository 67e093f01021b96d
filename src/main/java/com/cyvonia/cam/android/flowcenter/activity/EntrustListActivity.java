/*
 * Shows three swipeable tabs of EntrustListFragment pages, each told its tab index (0, 1, 2)
 * through a "page" argument, under a title bar with back and add buttons. onCreate reads the
 * optional "back" label, then binds views, sizes them from the shared LayoutProportion, wires
 * clicks, builds the adapter and then the pager. The adapter must exist before initPager hands it
 * to the ViewPager. The page listener keeps curentPageIndex current, and when EntrustActivity
 * returns RESULT_OK the list on tab 0 is reloaded if that tab is showing.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.flowcenter.view.EntrustListFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程委托列表
 * 
 */
public class EntrustListActivity extends BaseWatcherFragmentActivity {

	private RelativeLayout titeLay;
	private RelativeLayout entrustLay;

	private RelativeLayout backLay;
	private RelativeLayout bodyLay;
	private RelativeLayout noneLay;
	private RelativeLayout baffleLayout;

	private ImageView backImg;
	public String id;
	private TextView backTv;
	private TextView titleTv;

	private CAMApp app;
	private LayoutProportion lp;
	private LayoutInflater inflater;

	private ViewPager pager;
	private ImageView noneImg;

	private TabPageIndicator indicator;
	// 各分页
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 页卡名称
	private ArrayList<String> title = new ArrayList<String>();

	private CustomFragmentAdapter fragmentPagerAdapter;
	private ImageView addIcon;

	private String backStr;

	private int curentPageIndex;
	/**
	 * Request code used when opening EntrustActivity; onActivityResult matches on it to decide
	 * whether to reload.
	 */
	private final int ADD_ENTRUST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enstrust_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		// Read before initView, which shows this label and falls back to "返回" when the extra is
		// null or empty.
		backStr = getIntent().getStringExtra("back");

		inflater = LayoutInflater.from(this);
		// initView needs lp (for the empty-image size) and backStr, so both are set above;
		// initParams then resizes views that initView looked up.
		initView();
		initParams();
		initEvent();
		initFragmentAdapter();
		initPager();
	};

	private void initEvent() {
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		entrustLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EntrustListActivity.this,
						EntrustActivity.class);
				// The result comes back through onActivityResult under ADD_ENTRUST.
				startActivityForResult(intent, ADD_ENTRUST);
			}
		});
	}

	private void initPager() {
		RelativeLayout pagerLay = (RelativeLayout) inflater.inflate(
				R.layout.tab_and_pager, null);
		bodyLay.addView(pagerLay);
		pager = (ViewPager) pagerLay.findViewById(R.id.need_dealt_pager);
		// setPage fills fragments and title before setAdapter, so getCount already reports 3 when
		// the pager first asks.
		setPage();

		indicator = (TabPageIndicator) pagerLay
				.findViewById(R.id.need_dealt_indicator);
		
		pager.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.notifyDataSetChanged();
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new PageChangeListener());

	}

	private void setPage() {
		fragments.clear();
		title.clear();
		// 填充需要的分页
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				title.add("未开始");
			} else if (i == 1) {
				title.add("委托中");
			} else {
				title.add("已结束");
			}
			EntrustListFragment fragment = new EntrustListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("page", i);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Stored so onActivityResult knows which tab is visible; the default 0 matches the
			// pager's first page.
			curentPageIndex = arg0;
		}

	}

	/**
	 * Serves the prebuilt fragments list by position; FragmentPagerAdapter calls getItem only when
	 * the FragmentManager holds no fragment for that position yet.
	 */
	private class CustomFragmentAdapter extends FragmentPagerAdapter {
		public CustomFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside title; with three titles, position 4 would map to
			// index 1.
			return title.get(position % title.size());
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}

	private void initFragmentAdapter() {
		fragmentPagerAdapter = null;
		fragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
	}

	private void initView() {
		titeLay = (RelativeLayout) findViewById(R.id.enstrust_list_title_layout);
		backLay = (RelativeLayout) findViewById(R.id.enstrust_list_back_layout);
		entrustLay = (RelativeLayout) findViewById(R.id.enstrust_top_add_lay);

		addIcon = (ImageView) findViewById(R.id.enstrust_add_icon);
		backImg = (ImageView) findViewById(R.id.enstrust_list_back_icon);
		backTv = (TextView) findViewById(R.id.enstrust_list_back_text);
		titleTv = (TextView) findViewById(R.id.enstrust_list_title);
		bodyLay = (RelativeLayout) findViewById(R.id.enstrust_list_body);
		noneLay = (RelativeLayout) findViewById(R.id.enstrust_list_none_layout);

		noneImg = (ImageView) findViewById(R.id.none_img);
		// A square of two and a half title heights in integer math, so titleH 100 gives 250 by
		// 250.
		Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

		// 防抖层
		baffleLayout = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) baffleLayout
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);

		// Added to bodyLay before initPager adds the pager layout, and hidden right away.
		bodyLay.addView(baffleLayout);
		baffleLayout.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		} else {
			backTv.setText("返回");
		}

		titleTv.setText("流程中心");
	}

	private void initParams() {

		titeLay.getLayoutParams().height = lp.titleH;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		
		// Square side scaled from screen height with the fraction cut off by the cast: screenH
		// 1920 gives (int) 54.50 = 54.
		Helper.setHeightAndWidth(addIcon, (int) (lp.screenH * 0.028387096f),
				(int) (lp.screenH * 0.028387096f));

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result stops here, so nothing is reloaded.
		if (resultCode != RESULT_OK)
			return;

		// instantiateItem returns the fragment the FragmentManager already holds for that
		// position, creating one via getItem only if absent, so refresh reaches the attached list.
		// Only tab 0 is reloaded, and only when it is the one showing.
		if (requestCode==ADD_ENTRUST && curentPageIndex == 0) {
			((EntrustListFragment) fragmentPagerAdapter.instantiateItem(pager,
					curentPageIndex)).refresh();
		}
	}
}
