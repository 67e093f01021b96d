package com.cyvonia.cam.android.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.business.view.BusinessListFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 出差整体界面：我的出差申请（待审批、通过、驳回、抄送给我），右上角新建
 */
public class BusinessActivity extends BaseWatcherFragmentActivity {
	private static final String[] TITLE = new String[] { "待审批", "通过", "驳回", "抄送给我" };
	/** 新建出差申请 */
	private final int CODE_ADD = 2016;
	/** 销差（通过列表中的条目） */
	private final int CODE_CANCEL = 10;
	/** 其他列表中的条目 */
	private final int CODE_FORM = 9797;

	private List<BusinessListFragment> fragments = new ArrayList<BusinessListFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_businesslist);
		String backStr = getIntent().getStringExtra("back");
		LayoutProportion lp = CAMApp.getInstance().getProportion();

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		TextView title = (TextView) findViewById(R.id.navigation_title);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		ImageView backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		TextView backText = (TextView) findViewById(R.id.navigation_back_text);
		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		ImageView rightCreateIcon = (ImageView) findViewById(R.id.navigation_right_create);
		RelativeLayout body = (RelativeLayout) findViewById(R.id.navigation_body);
		RelativeLayout noneOpenLay = (RelativeLayout) findViewById(R.id.none_layout);
		title.setText("出差");
		backText.setText(backStr);
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		rightLayout.setVisibility(View.VISIBLE);
		rightCreateIcon.setVisibility(View.VISIBLE);

		// 未开通出差申请时只显示未开通界面
		if (!CAMApp.isBusinessApplyOpen) {
			body.setVisibility(View.GONE);
			noneOpenLay.setVisibility(View.VISIBLE);
		}

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 4);// 新建
				intent.putExtra("back", "出差");
				intent.setClass(BusinessActivity.this, BusinessFormActivity.class);
				startActivityForResult(intent, CODE_ADD);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// type 0到3与TITLE顺序一致
		for (int i = 0; i < TITLE.length; i++) {
			BusinessListFragment fragment = new BusinessListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				BusinessListFragment fragment = (BusinessListFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLE[position % TITLE.length];
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CODE_ADD:
			// 新的申请先出现在待审批
			if (fragments.get(0).getView() != null) {
				fragments.get(0).refresh();
			}
			break;
		case CODE_CANCEL:
		case CODE_FORM:
			// 撤回、销差后状态可能变了，各列表重新加载
			for (BusinessListFragment fragment : fragments) {
				if (fragment.getView() != null) {
					fragment.refresh();
				}
			}
			break;
		}
	}
}
