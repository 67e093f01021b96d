/*
 * Shows the approver's 补签 list: three AuditPatchClockFragment tabs (pending, approved, all) in a
 * ViewPager under a TabPageIndicator, with a fixed title and a back label taken from the launching
 * intent. A non-empty id extra opens PatchClockAuditFormActivity for that record straight away,
 * and its result only retitles the screen. When an audit result returns with REQUEST_CODE_AUDIT,
 * the pending tab drops the record, the all tab updates its state in place, the approved tab is
 * flagged to reload, and the pending badge is reset from the app-wide count. Both the title back
 * button and the hardware back key go through whenback.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.patchclock.adapter.PatchClockAuditListAdapter;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.patchclock.fragment.AuditPatchClockFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditListActivity;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PatchClockAuditListActivity extends BaseWatcherFragmentActivity {
	//-------------------定义变量----------------------------
	private RelativeLayout titleLayout = null;
	
	//title的东西
	private TextView title = null;
	
	// 返回布局
	private RelativeLayout backLayout = null;
	
	//title的item
	private ImageView backIcon = null;
	private TextView backText = null;
	
  
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private static final String[] TITLE= new String[]{"待审批", "已审批", "全部"};
	private String backStr = "审批";
	private AuditPatchClockFragment unAuditPatchClockFragment;
	private AuditPatchClockFragment auditedPatchCheckFragment;
	private AuditPatchClockFragment allPatchCheckFragment;
	/**
	 * Public so other classes can start an audit screen with this code and have its RESULT_OK
	 * result handled by onActivityResult here.
	 */
	public static final int REQUEST_CODE_AUDIT = 9797;
	// 适配
	private LayoutProportion lp = null;
	// 标题
	private int filter;
	private TabPageIndicator indicator;
	// ---------------接收push是否进入---------------
	private PatchClockAuditListAdapter adapter = null;
	/**
	 * When true, whenback opens AuditListActivity before finishing.
	 */
	private boolean isFromPush = false;
	private String pushId = null;
	
	/**
	 * Request code for the form opened from a push id; it is distinct from REQUEST_CODE_AUDIT so
	 * onActivityResult can tell the two apart.
	 */
	private final int REQUEST_CODE_PUSH = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 取得标题
		filter = intent.getIntExtra("filter", 0);
		// A non-empty id opens the audit form for that record immediately, for result, while this
		// list is still built beneath it.
		pushId = intent.getStringExtra("id"); 
		// May be null; initNavigationBar shows 返回 instead whenever StringUtil.isEmpty reports this
		// as empty.
		backStr = intent.getStringExtra("back");
		if(!StringUtil.isEmpty(pushId)){
			Intent pushIntent = new Intent();
			pushIntent.setClass(this, PatchClockAuditFormActivity.class);
			pushIntent.putExtra("id", pushId);
			startActivityForResult(pushIntent, REQUEST_CODE_PUSH);
		}
		setContentView(R.layout.activity_audit_businesslist);
		initNavigationBar();
		initBody();
		listener();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and a null data intent ends processing early for
		// both request codes.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_PUSH:
				if(data == null){
					return;
				}
				// Replaces filter with the form's from extra, or -1 if it is absent, and retitles
				// the screen through PatchClockUtil.
				filter = data.getIntExtra("from", -1);
				if(title != null){
					title.setText(PatchClockUtil.getAuditListTitleStr(filter));
				}
				break;
				case REQUEST_CODE_AUDIT:
					if(data == null){
						return;
					}
					String id = data.getStringExtra("id");
					// state defaults to 1 when the extra is missing; the all tab receives id,
					// state, option and ccs below.
					int state = data.getIntExtra("state", 1);
					String option = data.getStringExtra("option");
					String result = data.getStringExtra("result");
					ArrayList<String> ccs = data.getStringArrayListExtra("ccs");
					// The badge is reset before the id check, so it updates even when no id came
					// back.
					setTabBadge();
					// Without an id no record can be matched, so only the badge changes.
					if (StringUtil.isEmpty(id)) {
						return;
					}
					//待审批移除
					if(unAuditPatchClockFragment != null){
						// Each tab is handled differently: pending drops the record, all patches
						// its state in place, and approved is only flagged so it reloads later.
						unAuditPatchClockFragment.removeById(id);
					}
					//直接刷新状态
					if(allPatchCheckFragment != null){
						allPatchCheckFragment.updateAuditState(id , state , option  , ccs);
					}
					//已审批刷新列表
					if(auditedPatchCheckFragment!=null){
						auditedPatchCheckFragment.isNeedRefreshList = true;
					}
					break;
					
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void listener() {
		// 返回布局
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whenback();
			}

		});

	}

	private void initBody() {
		// --------------------------------------ViewPager---------------------------------------------------
		
		ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);

		// type 0, 1 and 2 match the pager positions and the order of TITLE.
		unAuditPatchClockFragment = new AuditPatchClockFragment();
		Bundle titleBu = new Bundle();
        titleBu.putInt("type", 0);
        //未审批请求补签红点
        titleBu.putBoolean("is_request_badge", true);
        unAuditPatchClockFragment.setArguments(titleBu);

        auditedPatchCheckFragment = new AuditPatchClockFragment();
        titleBu = new Bundle();
        titleBu.putInt("type", 1);
        auditedPatchCheckFragment.setArguments(titleBu);

        allPatchCheckFragment = new AuditPatchClockFragment();
        titleBu = new Bundle();
        titleBu.putInt("type", 2);
        allPatchCheckFragment.setArguments(titleBu);
        
        fragments.add(unAuditPatchClockFragment);
        fragments.add(auditedPatchCheckFragment);
        fragments.add(allPatchCheckFragment);
		
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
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
				// super may return a restored fragment rather than the one built above, so
				// positions 0 and 2 re-point their fields at it, and onActivityResult then acts on
				// the attached instances. Position 1 keeps the instance built in initBody.
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					unAuditPatchClockFragment = (AuditPatchClockFragment) item;
				} else if (position == 2) {
					allPatchCheckFragment = (AuditPatchClockFragment) item;
				}
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// E.g. position 1 gives 已审批; the modulo keeps any position within the three
				// titles.
				return TITLE[position % TITLE.length];
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};
		
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		//--ViewPager end------------------------------------------------------------------

	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		// ================================title====================================
		// ---------------title的布局---------------
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		// ---------------title的文字---------------
		title = (TextView) findViewById(R.id.navigation_title);
		// ---------------返回布局---------------
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		// ---------------返回布局===返回图标---------------
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		// ---------------返回布局===返回文字---------------
		backText = (TextView) findViewById(R.id.navigation_back_text);
		title.setText("补签审批");
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		//---------title文字高度
		titleLayout.getLayoutParams().height = lp.titleH;
		//---------返回布局===返回图标
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	
	}

	/**
	 * 返回
	 */
	private void whenback() {
		// With isFromPush set, the general audit list is started before this screen finishes, so
		// back lands there.
		if (isFromPush) {
			Intent intent = new Intent(this, AuditListActivity.class);
			startActivity(intent);
		}
		this.finish();
	}

	/**
	 * Intercepts the back key and returns true so the default back handling does not also run;
	 * other keys fall through to super.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	public void setTabBadge(){
		if(indicator == null){
			return;
		}
		// Position 0 is the pending tab; its count comes from the app-wide value held by CAMApp,
		// not from this screen's lists.
		indicator.setItemTodoCount(0, CAMApp.getInstance().getPatchClockApproval());
	}

	
}
