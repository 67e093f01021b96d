package com.cyvonia.cam.android.customeraudit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.customeraudit.fragment.BaseCAuditFragment;
import com.cyvonia.cam.android.customeraudit.fragment.CAuditFragment;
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
 * 客户审核：待审核/已审核/全部三个列表页。客户申请（CApplyFragmentActivity）沿用本页，
 * 只换列表页、标题、红点的功能号和所在页卡。
 */
public class CAuditFragmentActivity extends BaseWatcherFragmentActivity{
	private BaseCAuditFragment<?> unAuditFragment; // 待审批
	private BaseCAuditFragment<?> auditedFragment; // 已审批
	private BaseCAuditFragment<?> allFragment; // 全部
	
	private CAMApp app;
	private LayoutProportion proportion;
	/* 页卡标题 */
	private static final String[] TITLE = new String[] {"待审核", "已审核", "全部"};

	private List<Fragment> fragments = new ArrayList<Fragment>();
	protected int badgeCount = 0;		// 待审批RedDot数量
	protected TabPageIndicator indicator;
	public View noData;  //无数据
	public RelativeLayout bafflePlate;   

	private LayoutInflater inflater;
	private RelativeLayout title;
	private RelativeLayout title_audit;
	private ImageView titleImg;
	private RelativeLayout goback;
	private ImageView gobackImg;
	private TextView backTv;
	private String backStr = null;
	private TextView titletext;
	
	private final static int SHOWBAFFLE = 0;
	private final static int UNSHOWBAFFLE = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		inflater = LayoutInflater.from(this);
		initView();
		backStr = getIntent().getStringExtra("back");
		try {
			// Red dot count for the function's key (68 here); a missing entry makes the unboxing
			// throw, which is swallowed and leaves the count at 0.
			this.badgeCount = CAMApp.getInstance().getRedDotMap().get(badgeKey());
		} catch (Exception e) {
		}
		titletext.setText(titleText());
		if(!StringUtil.isEmpty(backStr)){
			backTv.setText(backStr);
		}
	}
	
	private void initView() {
		noData = findViewById(R.id.audit_list_none_layout);
		ImageView noDataImg = (ImageView)findViewById(R.id.audit_list_none_img);
		Helper.setHeightAndWidth(noDataImg, proportion.titleH*3/2,
				proportion.titleH*3/2);
		title = (RelativeLayout) findViewById(R.id.audit_title);
		// 等待进度条
		bafflePlate = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,
				null);
		Helper.setProgressFor6((ProgressBar) bafflePlate
				.findViewById(R.id.progressBar1));
		bafflePlate.setVisibility(View.GONE);
		
		title_audit = (RelativeLayout) inflater.inflate(R.layout.titleaudit,
				null);
		titletext = (TextView) title_audit.findViewById(R.id.title_tab4_text);
		titleImg = (ImageView) title_audit.findViewById(R.id.title_tab4_image);
		titleImg.setVisibility(View.GONE);
		RelativeLayout right_block = (RelativeLayout) title_audit.findViewById(R.id.titleaudit_right_block);
		right_block.setVisibility(View.GONE);
		RelativeLayout left_block = (RelativeLayout) title_audit
				.findViewById(R.id.titleaudit_left_block);
		left_block.setVisibility(View.GONE);
		goback = (RelativeLayout) title_audit.findViewById(R.id.goback_attend);
		gobackImg = (ImageView) title_audit
				.findViewById(R.id.goback_attend_img);
		backTv = (TextView) title_audit.findViewById(R.id.goback_attend_tv);
		
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		title.getLayoutParams().height = proportion.titleH;
		title.addView(title_audit, Helper.fillparent);

		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		initPager();
		// Runs before onCreate reads the badge count, so this call shows 0; onResume sets the real
		// value afterwards.
		setTabBadge();
	}
	
	private void initPager() {
		ViewPager vp = (ViewPager) findViewById(R.id.leave_audit_pager);
		unAuditFragment = newListFragment(1);
		auditedFragment = newListFragment(2);
		allFragment = newListFragment(0);

		// Order must match the tab titles and the badge index (badgeTab()).
		fragments.add(unAuditFragment);
		fragments.add(auditedFragment);
		fragments.add(allFragment);
		// instantiateItem below points the fields at the fragments the pager actually shows,
		// including ones it restores after recreation.
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int po) {
				return fragments.get(po);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object item = super.instantiateItem(container, position);
				if (item instanceof BaseCAuditFragment) {
					BaseCAuditFragment<?> f = (BaseCAuditFragment<?>) item;
					fragments.set(position, f);
					if (position == 0) {
						unAuditFragment = f;
					} else if (position == 1) {
						auditedFragment = f;
					} else if (position == 2) {
						allFragment = f;
					}
				}
				return item;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}
			
			@Override
			public CharSequence getPageTitle(int p) {
				// The modulo keeps the index inside the titles, e.g. position 3 would show the title of
				// position 0.
				return tabTitles()[p % tabTitles().length];
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		});
		

		indicator = (TabPageIndicator) findViewById(R.id.leave_audit_indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(vp);
	}
	
	
	/**
	 * 列表页（type 1 审核中/待审核，2 已审核，0 全部）
	 */
	protected BaseCAuditFragment<?> newListFragment(int type) {
		CAuditFragment fragment = new CAuditFragment();
		// The type is set both on the field and in the arguments; the argument value is what a
		// recreated fragment would have, since the field is lost on recreation.
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	protected String[] tabTitles() {
		return TITLE;
	}

	protected String titleText() {
		return "客户审核";
	}

	/** 红点的功能号 */
	protected int badgeKey() {
		return 68;
	}

	/** 红点所在页卡：待审核 */
	protected int badgeTab() {
		return 0;
	}

	public String getTitleText() {
		return titletext.getText().toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTabBadge();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * The back key sets RESULT_OK and finishes the screen with the slide-right
	 * animation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 列表行驳回（RejectCustomerActivity，1001）成功后：待审核页去掉该条，其余页下次重新加载 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == RESULT_OK && data != null
				&& unAuditFragment instanceof CAuditFragment) {
			((CAuditFragment) unAuditFragment).removeById(data.getStringExtra("auditid"));
			tabBadgeCut();
			refreshListFragment();
		}
	}

	public void refreshListFragment(){
		// Only the processed and all tabs are flagged; the pending tab is updated directly by
		// removeById instead.
		if(allFragment != null)
			allFragment.isNeedRefreshList = true;
		if(auditedFragment != null)
			auditedFragment.isNeedRefreshList = true;
	}

	/**
	 * what 0 shows the waiting plate and 1 hides it; other codes are ignored.
	 */
	Handler baffle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CAuditFragmentActivity.SHOWBAFFLE) {
				bafflePlate.setVisibility(View.VISIBLE);
			} else if (msg.what == CAuditFragmentActivity.UNSHOWBAFFLE) {
				bafflePlate.setVisibility(View.GONE);
			}
		};
	};

	public void setTabBadge() {
		if (indicator != null) {
			indicator.setItemTodoCount(badgeTab(), badgeCount);
		}
	}
	
	public void tabBadgeCut() {
		if (this.badgeCount > 0) {
			this.badgeCount--;
		}
		if (indicator != null) {
			indicator.setItemTodoCount(badgeTab(), badgeCount);
		}
	}

}
