/*
 * Runs a three-tab list of FlowCenterFragment pages (page arguments 0, 1, 2, matching PAGE_WAIT,
 * PAGE_AUDIT, PAGE_CSS) with a filter popup, a filter summary bar and a link to
 * EntrustListActivity. onCreate builds views, sizes and clicks, then the adapter and pager, then
 * the popup. It then loads filter choices into the popup asynchronously through queryHandler and
 * registers a broadcast receiver. Messages to filterHandler show the loading overlay, rebuild the
 * summary from the public filter fields, refresh the visible tab and flag the others.
 * curentPageIndex, kept by the page listener, decides which fragment the filter and broadcast
 * paths act on.
 */
package com.cyvonia.cam.android.flowcenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.flowcenter.task.FlowFunctionListTask;
import com.cyvonia.cam.android.flowcenter.view.FlowCenterFragment;
import com.cyvonia.cam.android.flowcenter.view.FlowFilterPopupWindow;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.supervise.bean.FlowFunctionBean;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 流程中心
 * 
 */
public class FlowCenterListActivity extends BaseWatcherFragmentActivity {
	
	private RelativeLayout titeLay;
	private RelativeLayout entrustLay;
	private RelativeLayout screenLay;
	private RelativeLayout backLay;
	private RelativeLayout bodyLay;
	public RelativeLayout noneLay;
	public RelativeLayout baffleLayout;
	private RelativeLayout conditionLay;
	
	private ImageView backImg;
	private ImageView noneImg;
	private ImageView screenIcon;
	private ImageView entrustIcon;
	
	private ImageView delImg;
	
	private TextView backTv;
	private TextView titleTv;
	private TextView conditionTv;
	
	private CAMApp app;
	private LayoutProportion lp;
	private LayoutInflater inflater;

	private ViewPager pager;

	private TabPageIndicator indicator;
	// 各分页
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 页卡名称
	private ArrayList<String> title = new ArrayList<String>();

	private CustomFragmentAdapter fragmentPagerAdapter;

	private String backStr;
	private UpdateReceiver receiver;
	
	/**
	 * Tab indexes; setPage passes each fragment its index as the "page" argument, in this order.
	 */
	public final int PAGE_WAIT = 0;
	public final int PAGE_AUDIT = 1;
	public final int PAGE_CSS = 2;
	
	/**
	 * When true, switching tabs rebuilds the summary, because the state part of it depends on
	 * whether tab PAGE_CSS is showing.
	 */
	public boolean isFilter = false;
	/**
	 * -1 means no bound; setConditionTv uses a time only when it is greater than 0.
	 */
	public long startTime = -1;
	public long endTime = -1;
	
	private FlowFilterPopupWindow popupWindow;
	
	private View topLine;
	/**
	 * Index of the visible tab; the default 0 is the ViewPager's first page, so the handlers below
	 * start on tab 0.
	 */
	private int curentPageIndex;
	public Staff staff;
	
	public FlowFunctionBean functionBean;
	public FlowFunctionBean stateBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flowcenter_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backStr = getIntent().getStringExtra("back");

		inflater = LayoutInflater.from(this);
		initView();
		initParams();
		initEvent();
		initFragmentAdapter();
		initPager();
		initFilter();
		// Runs after initFilter so popupWindow normally exists when the result arrives;
		// queryHandler still checks for null.
		queryFunction();
		registerUploadBroad();
	};

	/**
	 * A Handler built with no Looper binds to the thread creating it, here the main thread during
	 * activity construction, so the popup is updated on the UI thread.
	 */
	private Handler queryHandler = new Handler() {

		public void handleMessage(Message msg) {
			// A what of 0 is the success case; other values are passed on untouched. A null list
			// is replaced by an empty one so the popup always receives a list.
			if (msg.what == 0) {
				// 成功
				@SuppressWarnings("unchecked")
				ArrayList<FlowFunctionBean> array = (ArrayList<FlowFunctionBean>) msg.obj;
				if (array == null) {
					array = new ArrayList<FlowFunctionBean>();
				}
				
				if (popupWindow != null) {
					popupWindow.setFunction(array);
				}
			}
			super.handleMessage(msg);
		}
	};

	private void queryFunction() {
		FlowFunctionListTask task = new FlowFunctionListTask(this,
				queryHandler, null);
		task.query();
	}
	
	private void initFilter() {
		// filterHandler is handed to the popup; any message sent to it runs the whole refresh path
		// below.
		popupWindow = new FlowFilterPopupWindow(this, filterHandler);
		popupWindow.setAnimationStyle(R.style.popviewRight);
		popupWindow.setTouchable(true);
	}
	
	private Handler filterHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			// The overlay goes up before the reload starts; setBafflerVisible is public, so code
			// outside this class can switch it off.
			setBafflerVisible(true);
			setConditionTv();
			((FlowCenterFragment)fragments.get(curentPageIndex)).refresh();
			// Tabs other than the visible one are only flagged with isNeedRefreshList instead of
			// being reloaded now; the visible one was refreshed just above.
			setNeedQuery();
			super.handleMessage(msg);
		}
	};
	
	private void setNeedQuery() {
		for (int i = 0; i < fragments.size(); i++) {
			if (curentPageIndex != i) {
				((FlowCenterFragment) fragments.get(i)).isNeedRefreshList = true;
			}
		}
	}
	
	private void setConditionTv() {
		// Each set part adds its text plus a trailing space. Example: on tab 2 with stateBean text
		// "S", no staff, functionBean text "F", startTime > 0 and endTime -1, the result is "S F "
		// + start date + "之后". An empty result hides the bar.
		String condition = "";
		
		// The state part counts only on tab PAGE_CSS, the same tab on which onPageSelected shows
		// the popup's state section.
		if (curentPageIndex == PAGE_CSS && stateBean != null) {
			condition += stateBean.text + " ";
		}
		
		if (staff != null) {
			condition += staff.getName() + " ";
		}
		
		if (functionBean != null) {
			condition += functionBean.text + " ";
		}
		
		// Four cases: both bounds give "从 start 到 end", only a start gives "start 之后", only an end
		// gives "end 之前", and neither adds nothing.
		if (startTime > 0) {
			if (endTime > 0) {
				condition += "从" + DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
				condition += "到" + DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
			} else {
				condition += DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(startTime));
				condition += "之后";
			}
		} else if (endTime > 0) {
			condition += DateFormatUtil.LEAVE_DATE_SIMPLE.format(new Date(endTime));
			condition += "之前";
		}
		
		if (condition.length() > 0) {
			conditionTv.setText("筛选条件：" + condition);
			conditionLay.setVisibility(View.VISIBLE);
		} else {
			conditionLay.setVisibility(View.GONE);
		}
	}
	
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
				intent.setClass(FlowCenterListActivity.this,
						EntrustListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		screenLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button toggles the popup: a second tap while it shows closes it.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					// Focusable is set before showing so the popup takes focus; update() applies
					// the current settings to the window now on screen.
					popupWindow.setFocusable(true);
					popupWindow
					.showAsDropDown(topLine);
					popupWindow.update();
				}
			}
		});
		
		delImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the filter is left to the popup's reset.
				popupWindow.reset();
			}
		});
	}

	private void initPager() {
		RelativeLayout pagerLay = (RelativeLayout) inflater.inflate(
				R.layout.tab_and_pager, null);
		bodyLay.addView(pagerLay);
		pager = (ViewPager) pagerLay.findViewById(R.id.need_dealt_pager);
		// setPage fills fragments and title before setAdapter, so the pager sees three pages from
		// the start.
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
				title.add("待审批");
			} else if (i == 1) {
				title.add("已审批");
			} else {
				title.add("抄送给我");
			}
			
			FlowCenterFragment fragment = new FlowCenterFragment();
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
			curentPageIndex = arg0;

			if (popupWindow != null) {
				// Only tab 2 offers the state filter in the popup.
				if (curentPageIndex == 2) {
					popupWindow.setStateVisible(true);
				} else {
					popupWindow.setStateVisible(false);
				}
			}
			
			if (isFilter) {
				setConditionTv();
			}
		}

	}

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

		/**
		 * FragmentPagerAdapter reuses a fragment the FragmentManager already holds for this
		 * position, for example after the activity is recreated, and that may not be the one
		 * setPage built. Writing it back keeps fragments pointing at the attached instance that
		 * filterHandler, setNeedQuery and UpdateReceiver cast and call.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside title; position 5 with three titles maps to index
			// 2.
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
		fragmentPagerAdapter = new CustomFragmentAdapter(
				getSupportFragmentManager());
	}

	private void registerUploadBroad() {
		IntentFilter filter = new IntentFilter(
				"upload_todo_list_filter");
		// Registered once per activity; onDestroy unregisters this same instance.
		if (receiver == null) {
			receiver = new UpdateReceiver();
			registerReceiver(receiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Handles "upload_todo_list_filter" broadcasts by updating only the tab currently showing.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			@SuppressWarnings("unchecked")
			ArrayList<String> ids = (ArrayList<String>) intent
					.getSerializableExtra("ids");
			FlowCenterFragment fragment = (FlowCenterFragment) fragments.get(curentPageIndex);
			switch (curentPageIndex) {
			// Tab 0 drops a single row. When "id" is null or empty and "ids" has entries, only the
			// first is used: ids [a, b] removes a alone.
			case 0:
				// 没有单个id时取列表中的第一个
				if (StringUtil.isEmpty(id) && ids != null && ids.size() > 0) {
					id = ids.get(0);
				}
				
				fragment.remove(id);
				break;
			// Tabs 1 and 2 reload their whole list instead of removing a row.
			case 1:
				fragment.refresh();
				break;
			case 2:
				fragment.refresh();
				break;
			default:
				break;
			}
		}

	}

	private void initView() {
		titeLay = (RelativeLayout) findViewById(R.id.flowcenter_list_title_layout);
		backLay = (RelativeLayout) findViewById(R.id.flowcenter_list_back_layout);
		entrustLay = (RelativeLayout) findViewById(R.id.flowcenter_entrust);
		screenLay = (RelativeLayout) findViewById(R.id.flowcenter_top_screen_lay);
		conditionLay = (RelativeLayout) findViewById(R.id.flowcenter_to_screen_condition_lay);

		entrustIcon = (ImageView) findViewById(R.id.flow_entrust_icon);
		screenIcon = (ImageView) findViewById(R.id.flow_top_screen_icon);
		backImg = (ImageView) findViewById(R.id.flowcenter_list_back_icon);
		delImg = (ImageView) findViewById(R.id.flowcenter_to_screen_condition_del);
		backTv = (TextView) findViewById(R.id.flowcenter_list_back_text);
		titleTv = (TextView) findViewById(R.id.flowcenter_list_title);
		conditionTv = (TextView) findViewById(R.id.flowcenter_to_screen_condition_tv);
		bodyLay = (RelativeLayout) findViewById(R.id.flowcenter_list_body);
		noneLay = (RelativeLayout) findViewById(R.id.flowcenter_list_none_layout);

		noneImg = (ImageView) findViewById(R.id.none_img);
		topLine = findViewById(R.id.flow_list_top_line);
		// A square of two and a half title heights in integer math, so titleH 100 gives 250 by
		// 250.
		Helper.setHeightAndWidth(noneImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);

		// 防抖层
		baffleLayout = (RelativeLayout) inflater.inflate(
				R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) baffleLayout
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);

		bodyLay.addView(baffleLayout);
		// Hidden until setBafflerVisible(true) shows it.
		baffleLayout.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		} else {
			backTv.setText("返回");
		}

		titleTv.setText("流程中心");
	}

	public void setBafflerVisible(boolean visible) {
		if (visible) {
			baffleLayout.setVisibility(View.VISIBLE);
			// bringToFront is needed because initPager adds the pager layout to bodyLay after this
			// overlay, which would otherwise draw the pager on top of it.
			baffleLayout.bringToFront();
		} else {
			baffleLayout.setVisibility(View.GONE);
		}
	}

	private void initParams() {

		titeLay.getLayoutParams().height = lp.titleH;

		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
		
		// Scaled to 0.6 and cut off by the cast: itemH 95 gives (int) 57.0 = 57.
		conditionLay.setMinimumHeight((int)(lp.itemH * 0.6));
		delImg.getLayoutParams().height = (int) (lp.item_enter * 0.6);
		delImg.getLayoutParams().width = (int) (lp.item_enter * 0.6);

		// Square side from screen height with the fraction dropped: screenH 1920 gives 54.
		Helper.setHeightAndWidth(entrustIcon, (int) (lp.screenH * 0.028387096f),
				(int) (lp.screenH * 0.028387096f));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		// Only request code 0 is handled: the returned Staff is kept in the public field so
		// setConditionTv can add its name, and it is passed to the popup when not null.
		switch (requestCode) {
		case 0:
			staff = (Staff) data.getSerializableExtra("staff");
			if (staff != null) {
				popupWindow.setStaff(staff);
			}
			break;
		}
	}
}
