/*
 * Shows meeting-room approval lists in three pager tabs: pending (type 1), audited (type 2) and
 * all (type 0), each an AuditMRFragment. The pending tab carries a count badge that starts from
 * red-dot map key 62. When a screen started with FORRESULT_REJECT returns RESULT_OK, the badge
 * drops by one. The audited and all lists are then flagged for refresh, and the returned "auditid"
 * is removed from the pending list. Both the title's back block and the hardware back key set
 * RESULT_OK and close with a slide-right animation.
 */
package com.cyvonia.cam.android.meetingroom.activity;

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

import com.cyvonia.cam.android.meetingroom.fragment.AuditMRFragment;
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
 * The title bar is a separate titleaudit layout added into the audit_title container, with its
 * image and side blocks hidden.
 */
public class MRAuditActivity extends BaseWatcherFragmentActivity{
	private AuditMRFragment unAuditFragment; // 待审批
	private AuditMRFragment auditedFragment; // 已审批
	private AuditMRFragment allFragment; // 全部
	
	private CAMApp app;
	private LayoutProportion proportion;
	/* 页卡标题 */
	private static final String[] TITLE = new String[] {"待审批", "已审批", "全部"};

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int badgeCount = 0;		// 待审批RedDot数量
	private TabPageIndicator indicator;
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
	
	/**
	 * These are the message codes for the baffle handler: 0 shows the waiting plate and 1 hides
	 * it.
	 */
	private final static int SHOWBAFFLE = 0;
	private final static int UNSHOWBAFFLE = 1;
	
	/**
	 * This request code is the only one onActivityResult acts on.
	 */
	public static final int FORRESULT_REJECT = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		inflater = LayoutInflater.from(this);
		initView();
		// If the "back" extra is missing or empty, the back label keeps the text from the layout.
		backStr = getIntent().getStringExtra("back");
		try {
			// If key 62 is absent, unboxing null throws and the catch leaves badgeCount at 0; a
			// non-Integer value is caught the same way.
			this.badgeCount = (Integer) CAMApp.getInstance().getRedDotMap().get(62);
		} catch (Exception e) {
		}
		titletext.setText("会议室审批");
		if(!StringUtil.isEmpty(backStr)){
			backTv.setText(backStr);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode &&
				requestCode == FORRESULT_REJECT){
			// Order of steps: first lower the pending badge, then flag the two other lists, then
			// drop the rejected entry from the pending list by its id.
			tabBadgeCut();
			refreshListFragment();
			unAuditFragment.removeById(data.getStringExtra("auditid"));
		}
	}
	
	private void initView() {
		noData = findViewById(R.id.audit_list_none_layout);
		ImageView noDataImg = (ImageView)findViewById(R.id.audit_list_none_img);
		// The empty-state image is a square of side titleH*3/2 in integer math. For example,
		// titleH 96 gives 144 and titleH 97 gives 145.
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
		// The container's height is fixed to titleH before the title layout is added to fill it.
		title.getLayoutParams().height = proportion.titleH;
		title.addView(title_audit, Helper.fillparent);

		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MRAuditActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		initPager();
		// This first call runs before onCreate reads the red-dot count, so it shows 0. onResume
		// then shows the value that was read.
		setTabBadge();
	}
	
	private void initPager() {
		ViewPager vp = (ViewPager) findViewById(R.id.leave_audit_pager);
		unAuditFragment = new AuditMRFragment();
		Bundle args = new Bundle();
		// Type is set both as a field and as an argument. After the fragment manager recreates a
		// fragment, only the argument is restored.
		args.putInt("type", 1);
		unAuditFragment.type = 1;
		unAuditFragment.setArguments(args);

		auditedFragment = new AuditMRFragment();
		auditedFragment.type = 2;
		Bundle args2 = new Bundle();
		args2.putInt("type", 2);
		auditedFragment.setArguments(args2);
		
		allFragment = new AuditMRFragment();
		allFragment.type = 0;
		Bundle args3 = new Bundle();
		args3.putInt("type", 0);
		allFragment.setArguments(args3);

		// Insertion order must match TITLE: pending, audited, all.
		fragments.add(unAuditFragment);
		fragments.add(auditedFragment);
		fragments.add(allFragment);
		// FragmentPagerAdapter keeps the fragment instances it gets from getItem; after the screen
		// is recreated instantiateItem hands back the restored one, which the pending field takes.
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
				if (position == 0) {
					// The fragment restored at position 0 replaces the new one, so removeById in
					// onActivityResult reaches the attached pending list.
					unAuditFragment = (AuditMRFragment) item;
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
				// With three fragments and three titles, the modulo maps positions 0 to 2 directly
				// to their titles.
				return TITLE[p % TITLE.length];
			}
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		});
		

		indicator = (TabPageIndicator) findViewById(R.id.leave_audit_indicator);
		indicator.setHasSubTitle(true);
		// The indicator is attached after the adapter is set, so it can build one tab per page.
		indicator.setViewPager(vp);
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
		// Only delegates, so a "back" extra in a new intent does not change the label.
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
			MRAuditActivity.this.setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Every key, including back after finishing, still reaches the superclass handler.
		return super.onKeyDown(keyCode, event);
	}
	
	public void refreshListFragment(){
		// The pending fragment gets no flag; it is updated in place through removeById instead.
		if(allFragment != null)
			allFragment.isNeedRefreshList = true;
		if(auditedFragment != null)
			auditedFragment.isNeedRefreshList = true;
	}

	Handler baffle = new Handler() {
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == MRAuditActivity.SHOWBAFFLE) {
				bafflePlate.setVisibility(View.VISIBLE);
			} else if (msg.what == MRAuditActivity.UNSHOWBAFFLE) {
				bafflePlate.setVisibility(View.GONE);
			}
		};
	};

	public void setTabBadge() {
		// The indicator is null until initPager runs, which makes the check guard calls made
		// before the pager exists.
		if (indicator != null) {
			indicator.setItemTodoCount(0, badgeCount);
		}
	}
	
	public void tabBadgeCut() {
		// For example, a count of 3 becomes 2 and is written to tab 0, the pending tab.
		this.badgeCount--;
		if (indicator != null) {
			indicator.setItemTodoCount(0, badgeCount);
		}
	}

}
