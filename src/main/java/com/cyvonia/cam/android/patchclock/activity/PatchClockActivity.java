/*
 * Builds the 补签 screen: a title bar whose left side closes the screen and whose right side opens
 * PatchClockFormActivity, and a ViewPager of four PatchCheckFragment tabs (pending, approved,
 * rejected, copied to me) under a TabPageIndicator. onCreate must call initNavigationBar before
 * initBody, because initNavigationBar loads the LayoutProportion that initBody sizes rows with.
 * listener runs last because it wires views that both init methods create. Tab badges arrive
 * through showBadgeHandler from a GetApplyRedCountTask and are zeroed when a tab is selected.
 * Results from the list and form screens come back through onActivityResult into the pending
 * fragment, whose field is kept pointing at the instance the pager actually shows.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.patchclock.fragment.PatchCheckFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.remind.GetApplyRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 补签整体界面
 */
public class PatchClockActivity extends BaseWatcherFragmentActivity{
	//-------------------定义变量----------------------------
	private RelativeLayout layout = null;
	//title的东西
	private RelativeLayout titleLayout = null;
	private RelativeLayout noneOpenLay=null;
	private TextView title = null;
	//body的东西
	private RelativeLayout body = null;
	// 返回布局
	private RelativeLayout backLayout = null;
	//title的item
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	
	//返回: 工作， 标题: 补签
	private String backStr = "工作";
    private String titleStr = "补签";
	// 适配
	private LayoutProportion lp = null;
	
//--------------------------ListView----------------------------------------
	private RelativeLayout waitLayout, agreeLayout, disagreeLayout, ccLayout;
	private ImageView waitIcon, agreeIcon, disagreeIcon, ccIcon;
	private TextView waitText, agreeText, disagreeText, ccText;
	private ImageView waitUnread, agreeUnread, disagreeUnread, ccUnread;
	private ImageView waitEnter, agreeEnter, disagreeEnter, ccEnter;
	private View bodyView = null;
	private ImageView noneImg = null;
	//--------------------------ListView----------------------------------------
	//------------------------弹出框--------------------------------------------
	private RelativeLayout pbLayout;
	private TextView pbText;
	//------------------------弹出框--------------------------------------------
	private final String WAIT = "待审批", AGREE = "通过", DISAGREE = "驳回",CC = "抄送给我";
	private TabPageIndicator indicator;
	private PatchCheckFragment unAuditPatchFragment, agreePatchFragment;
	private PatchCheckFragment disagrePatchFragment, ccPatchFragment;
	//标题
	private static final String[] TITLE= new String[]{"待审批", "通过", "驳回" , "抄送给我"};
	//--------------------------------------ViewPager适配器------------------------------------
	private List<Fragment> fragments = new ArrayList<>();
	private View progressbar = null;
	/**
	 * Request code for the form opened from the right title button; it must differ from the row
	 * request codes 0 to 3 that jumpActivityListener uses, or onActivityResult could not tell them
	 * apart.
	 */
	private final int CODE_ADD = 2016;
	/**
	 * Receives badge counts posted by GetApplyRedCountTask; the no-argument Handler binds to the
	 * looper of the thread that constructs the activity. Only message code 0 is handled, and tab 0
	 * (pending) is never set here.
	 */
	private Handler showBadgeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
					// indicator is only assigned in initBody, so a message that arrives before
					// then is dropped.
					if (indicator == null) {
						return;
					}
					Bundle bundle = msg.getData();
					// Bundle keys map to tab positions: agree to 1, reject to 2, cc to 3. A
					// missing key reads as 0 and so clears that badge.
					indicator.setItemTodoCount(1, bundle.getInt("agree"));
					indicator.setItemTodoCount(2, bundle.getInt("reject"));
					indicator.setItemTodoCount(3, bundle.getInt("cc"));
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		// A non-empty id extra opens the detail list for that record on top, while this screen is
		// still built beneath it, so backing out of the list lands here.
		String pushId = getIntent().getStringExtra("id"); 
		CAMLog.i("patchClockTag","PatchClockActivity pushId="+pushId);
		if(!StringUtil.isEmpty(pushId)){
			CAMLog.i("patchClockTag","--tiaozhun-");
			Intent intent = new Intent();
			intent.setClass(this, PatcheckListActivity.class);
			intent.putExtra("id", pushId);
			startActivity(intent);
		}
		
		// Must come before any findViewById call in the init methods, since they all look up views
		// in this layout.
		setContentView(R.layout.activity_audit_businesslist);
		// Replaces the default 工作 with the caller's back label; this is null when the extra is
		// absent.
		backStr = getIntent().getStringExtra("back");
		// Order matters: initNavigationBar sets lp, which initBody reads for row heights, and
		// listener uses progressbar and the row layouts that the two init methods create.
		initNavigationBar();
		initBody();
		listener();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		post();
	}

	private void post() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is acted on. requestCode 0 comes from the pending row, because
		// jumpActivityListener passes its index as the code, and CODE_ADD comes from the form;
		// codes 1 to 3 from the other rows have no case.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 0:
				String	id = data.getStringExtra("id");
			
					// 刷新待审批
				if(unAuditPatchFragment!=null){
					// The returned id names the record handled in the list screen; it is removed
					// from the pending tab, and then the tab is refreshed.
					unAuditPatchFragment.removeById(id);
					unAuditPatchFragment.refresh();
					}
				break;
				
			// A RESULT_OK from the new-application form only needs the pending tab reloaded,
			// because new applications start as pending.
			case CODE_ADD:
					if(unAuditPatchFragment != null ){
				     unAuditPatchFragment.refresh();
					}
				break;
			}
		}

	}

	private void listener() {
		// A click listener that does nothing still makes the overlay clickable, so taps on it are
		// consumed instead of reaching the views beneath.
		progressbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		// 返回布局
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with a slide-right animation, the reverse of the slide-left used when
				// screens are opened from here.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		
		// Each row passes its index, which jumpActivityListener sends both as the from extra and
		// as the request code.
		waitLayout.setOnClickListener(new jumpActivityListener(0));
		agreeLayout.setOnClickListener(new jumpActivityListener(1));
		disagreeLayout.setOnClickListener(new jumpActivityListener(2));
		ccLayout.setOnClickListener(new jumpActivityListener(3));
		
		
	}

	
	private void initBody() {
		// Inflated with no parent; its rows are used here for text, sizing and click handling,
		// while the tabs come from the ViewPager set up below.
		bodyView = (RelativeLayout) (LayoutInflater.from(this)
				.inflate(R.layout.body_patcheck, null));
		// --------------------------------列表----------------------------------
		waitLayout = (RelativeLayout) bodyView
				.findViewById(R.id.patchcheck_wait_layout);
		agreeLayout = (RelativeLayout) bodyView
				.findViewById(R.id.patchcheck_agree_layout);
		disagreeLayout = (RelativeLayout) bodyView
				.findViewById(R.id.patchcheck_disagree_layout);
		ccLayout = (RelativeLayout) bodyView
				.findViewById(R.id.patchcheck_cc_layout);
		
		waitText = (TextView) bodyView
				.findViewById(R.id.patchcheck_wait_text);
		agreeText = (TextView) bodyView
				.findViewById(R.id.patchcheck_agree_text);
		disagreeText = (TextView) bodyView
				.findViewById(R.id.patchcheck_disagree_text);
		ccText = (TextView) bodyView
				.findViewById(R.id.patchcheck_cc_text);
		
		waitText.setText("待审批");
		agreeText.setText("通过");
		disagreeText.setText("驳回");
		ccText.setText("抄送给我");
		
		waitIcon = (ImageView) bodyView
				.findViewById(R.id.patchcheck_wait_icon);
		agreeIcon = (ImageView) bodyView
				.findViewById(R.id.patchcheck_agree_icon);
		disagreeIcon = (ImageView) bodyView
				.findViewById(R.id.patchcheck_disagree_icon);
		ccIcon = (ImageView) bodyView
				.findViewById(R.id.patchcheck_cc_icon);
		waitUnread = (ImageView) bodyView
				.findViewById(R.id.patchcheck_wait_unread);
		agreeUnread = (ImageView) bodyView
				.findViewById(R.id.patchcheck_agree_unread);
		disagreeUnread = (ImageView) bodyView
				.findViewById(R.id.patchcheck_disagree_unread);
		ccUnread = (ImageView) bodyView
				.findViewById(R.id.patchcheck_cc_unread);
		
		waitEnter = (ImageView) bodyView
				.findViewById(R.id.patchcheck_wait_enter);
		agreeEnter = (ImageView) bodyView
				.findViewById(R.id.patchcheck_agree_enter);
		disagreeEnter = (ImageView) bodyView
				.findViewById(R.id.patchcheck_disagree_enter);
		ccEnter = (ImageView) bodyView
				.findViewById(R.id.patchcheck_cc_enter);

		// ----------------------------图片控件设置----------------------------------
		
		waitLayout.getLayoutParams().height = lp.more_item_otherH;
		agreeLayout.getLayoutParams().height = lp.more_item_otherH;
		disagreeLayout.getLayoutParams().height = lp.more_item_otherH;
		ccLayout.getLayoutParams().height = lp.more_item_otherH;
		
		// Row and arrow heights come from the shared LayoutProportion loaded in initNavigationBar,
		// so they scale with the screen.
		waitEnter.getLayoutParams().height = lp.item_enter;
		agreeEnter.getLayoutParams().height = lp.item_enter;
		disagreeEnter.getLayoutParams().height = lp.item_enter;
		ccEnter.getLayoutParams().height = lp.item_enter;

		
		
		// --------------------------补签ViewPager------------------------------------------
		ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
		
		// Each fragment selects its list through the type argument: 0 pending, 1 approved, 2
		// rejected, 3 cc, the same as its pager position.
		unAuditPatchFragment = new PatchCheckFragment();
		Bundle titleBu = new Bundle();
		titleBu.putInt("type", 0);
        unAuditPatchFragment.setArguments(titleBu);

        agreePatchFragment = new PatchCheckFragment();
        titleBu = new Bundle();
        titleBu.putInt("type", 1);
        agreePatchFragment.setArguments(titleBu);

        disagrePatchFragment = new PatchCheckFragment();
        titleBu = new Bundle();
        titleBu.putInt("type", 2);
        disagrePatchFragment.setArguments(titleBu);
        
        ccPatchFragment = new PatchCheckFragment();
        titleBu = new Bundle();
        titleBu.putInt("type", 3);
        ccPatchFragment.setArguments(titleBu);
        fragments.add(unAuditPatchFragment);
        fragments.add(agreePatchFragment);
        fragments.add(disagrePatchFragment);
        fragments.add(ccPatchFragment);
		
		// The FragmentManager only calls getItem for a position whose fragment it does not already
		// hold; after a recreation it hands back restored instances instead of the ones in
		// fragments.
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
				// super returns the fragment that is actually attached, possibly a restored one,
				// so the pending field is re-pointed at it and onActivityResult acts on the
				// visible instance.
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					unAuditPatchFragment = (PatchCheckFragment) item;
				}
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo keeps the lookup inside the array; with four titles and four
				// fragments, positions 0 to 3 map straight through, e.g. 2 gives 驳回.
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
		// Selecting a page clears that tab's badge through clearTodoBadge.
		indicator.setOnPageChangeListener(new PatchCheckPagerListener());
		//ViewPager end------------------------------------------------------------------
		
		requestPatchcheckBadge();
	}

	private void initNavigationBar() {
		// Loads the shared size table first; every height set in this method and in initBody reads
		// from it.
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		// ================================title====================================
		// ---------------title的布局---------------
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		// ---------------title的文字---------------
		title = (TextView) findViewById(R.id.navigation_title);
		//---------------body的布局---------------
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		//---------------未开通补签时的界面
		noneOpenLay = (RelativeLayout) findViewById(R.id.none_layout);
		// ---------------返回布局---------------
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		// ---------------返回布局===返回图标---------------
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		// ---------------返回布局===返回文字---------------
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		ImageView rightCreateIcon = (ImageView) findViewById(R.id.navigation_right_create);
		noneImg=(ImageView) findViewById(R.id.none_img);
		rightLayout.setVisibility(View.VISIBLE);
		rightCreateIcon.setVisibility(View.VISIBLE);
		title.setText(titleStr);
		backText.setText(backStr);
		//---------title文字高度
		titleLayout.getLayoutParams().height = lp.titleH;
		//---------返回布局===返回图标
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		
		//-------------------弹出框设置-------------------------
		progressbar = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.progressbar_file, null);
		// The progress overlay is stretched to the full screen height and added to body, so when
		// it is shown it covers the content.
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		// The placeholder image is a square one and a half title heights on each side, using
		// integer math; e.g. a 100 px title gives 150 by 150, and 101 gives 151.
		Helper.setHeightAndWidth(noneImg, lp.titleH*3/2, lp.titleH*3/2);
		body.addView(progressbar);
		
		// When CAMApp.isPatchClockApplyOpen is false, the pager area is hidden and the placeholder
		// layout is shown; the title bar and its buttons stay active.
		if(!CAMApp.isPatchClockApplyOpen){
			body.setVisibility(View.GONE);
			noneOpenLay.setVisibility(View.VISIBLE);
		}
		
		// 右布局监听事件
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new  Intent();
				intent.putExtra("from",4);
				intent.setClass(PatchClockActivity.this, PatchClockFormActivity.class);
				// Started for result with CODE_ADD, so a RESULT_OK from the form refreshes the
				// pending tab.
				startActivityForResult(intent,CODE_ADD);
				PatchClockActivity.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}
	
	private void requestPatchcheckBadge(){
		// Reports back through showBadgeHandler; it is started once from initBody, not on each
		// resume.
		GetApplyRedCountTask task = new GetApplyRedCountTask(this, showBadgeHandler , null);
		task.exe(10);
	}

	private class jumpActivityListener implements View.OnClickListener{
		/**
		 * Row index, 0 to 3 in the order wait, agree, disagree, cc.
		 */
		private int from;
		
		public jumpActivityListener(int from){
			this.from = from;
		}
		
		@Override
		public void onClick(View v) {
			jumpList(from);
		}
		
		private void jumpList(int from){
			Intent intent = new Intent();
			intent.setClass(PatchClockActivity.this, PatcheckListActivity.class);
			intent.putExtra("from", from);
			// The index doubles as the request code, so onActivityResult can tell which row's list
			// returned.
			startActivityForResult(intent, from);
			PatchClockActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	private class PatchCheckPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Runs when a page becomes current; the badge of that tab is zeroed.
		 */
		@Override
		public void onPageSelected(int index) {
			//清除红点
			clearTodoBadge(index);
		}
		
	}

	private void clearTodoBadge(int index){
		if(indicator != null){
			// Only the count shown on the indicator changes; nothing in this method reports the
			// read state anywhere else.
			indicator.setItemTodoCount(index, 0);
		}
	}
}
