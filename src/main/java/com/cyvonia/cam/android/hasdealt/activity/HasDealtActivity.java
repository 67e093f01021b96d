/*
 * Shows the done-items screen as tabbed pages. onCreate wires the views, builds the filter popup
 * and pager adapter, sets a default 30-day time window, then asks HasDealtTypeTask for the page
 * types. typeHandler builds one HasDealtFragment per type from the answer, or shows the empty
 * layout. The filter popup reports through filterHandler, which refreshes the visible page and
 * marks the others stale, and curentPageIndex decides which fragment gets refreshes and removals.
 * Picker activities return through onActivityResult, which hands their lists to the popup.
 */
package com.cyvonia.cam.android.hasdealt.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.cyvonia.cam.android.hasdealt.bean.EipFunction;
import com.cyvonia.cam.android.hasdealt.bean.HasPageType;
import com.cyvonia.cam.android.hasdealt.fragment.HasDealtFragment;
import com.cyvonia.cam.android.hasdealt.task.HasDealtTypeTask;
import com.cyvonia.cam.android.hasdealt.view.HaseDealtFilterPopupWindow;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 已办事项
 * 
 */
public class HasDealtActivity extends BaseWatcherFragmentActivity {

	private LayoutInflater inflater;
	private ViewPager pager;
	private ArrayList<HasPageType> pageList;
	private TabPageIndicator indicator;
	private CustomFragmentAdapter fragmentPagerAdapter; // 适配器
	private ArrayList<String> title = new ArrayList<String>(); // 标题
	private List<Fragment> fragments = new ArrayList<Fragment>(); // 视图
	public ArrayList<EipFunction> typeList = new ArrayList<EipFunction>();
	public ArrayList<Staff> staffs = new ArrayList<Staff>();
	public ArrayList<SelectDept> depts = new ArrayList<SelectDept>();
	/**
	 * Filter window bounds in epoch milliseconds; -1 until initDefaultTime sets them during
	 * onCreate.
	 */
	public long startTime = -1;
	public long endTime = -1;

	private RelativeLayout backLay, filterLay, noneLay, bodyLay,
			baffleLayout;
	private RelativeLayout titeLay;
	private TextView backTv, titleTv;
	private ImageView noneImg, backImg, filterImg;
	private View topLine ;
	private LayoutProportion lp;

	private CAMApp app;
	private String backStr;
	/**
	 * Index of the page on screen; starts at 0, the pager's first page, and changes only through
	 * PageChangeListener.
	 */
	private int curentPageIndex;
	/**
	 * Request code whose result carries an "id" to remove from the current page's list.
	 */
	public static final int ACTION_BACK = 4;

	public String number;
	/**
	 * Request codes whose results carry lists that are handed to the filter popup.
	 */
	public static final int SELECT_TYPE = 0;
	public static final int SELECT_STAFF = 1;
	public static final int SELECT_DEPT = 3;

	private HaseDealtFilterPopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_has_dealt);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backStr = getIntent().getStringExtra("back");

		inflater = LayoutInflater.from(this);
		// Order matters: views must exist before initParams sizes them, the popup must exist
		// before initDefaultTime so it receives the default window, and the adapter must exist
		// before queryType's answer builds the pager.
		initView();
		initParams();
		initEvent();

		initFilter();
		initFragmentAdapter();
		initDefaultTime();
		queryType();
	}
	
	private void initDefaultTime() {
		endTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// Going back 29 days gives a 30-day window that includes today, and start keeps the
		// current clock time, so at 15:00 on the 30th it starts at 15:00 on the 1st.
		calendar.add(Calendar.DAY_OF_YEAR, -29);
		startTime = calendar.getTimeInMillis();
		if (popupWindow!=null) {
			popupWindow.setDefaultTime(startTime, endTime);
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
		filterLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter button toggles the popup, making it focusable before dropping it
				// below the top line.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.setFocusable(true);

					popupWindow.showAsDropDown(topLine);
					popupWindow.update();
				}
			}
		});
	}

	private void initFilter() {
		popupWindow = new HaseDealtFilterPopupWindow(HasDealtActivity.this, filterHandler);
		popupWindow.setAnimationStyle(R.style.popviewRight);
		popupWindow.setTouchable(true);
	}
	private void queryType() {
		// The loading baffle covers the body until a failure or an empty page list hides it.
		baffleLayout.setVisibility(View.VISIBLE);
		HasDealtTypeTask task = new HasDealtTypeTask(this, typeHandler, null);
		task.query(1);
		
	}

	private Handler filterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((HasDealtFragment) fragments.get(curentPageIndex)).refresh();
			// The visible page was reloaded at once, while the rest only get isNeedRefreshList so
			// they reload later. Every fragment is re-bound to this activity because
			// instantiateItem may have replaced list entries with instances held by the fragment
			// manager.
			if (pageList != null) {
				for (int i = 0; i < pageList.size(); i++) {
					HasDealtFragment fragment = (HasDealtFragment) fragments
							.get(i);
					fragment.setmActivity(HasDealtActivity.this);
					if (i != curentPageIndex) {
						fragment.isNeedRefreshList = true;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	private Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is success: obj holds the page list, and an "enablefilter" flag in the data
			// bundle decides whether the filter button shows. what 1 carries an error message in
			// obj.
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				boolean isEnable = data.getBoolean("enablefilter");
				if (isEnable) {
					filterLay.setVisibility(View.VISIBLE);
				} else {
					filterLay.setVisibility(View.GONE);
				}
				pageList = (ArrayList<HasPageType>) msg.obj;

				initPager(pageList);
				break;
			case 1:
				T.showShort(HasDealtActivity.this, (String)msg.obj);
				noneLay.setVisibility(View.VISIBLE);
				baffleLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initPager(ArrayList<HasPageType> pageList) {
		// An absent or empty list shows the empty layout instead of tabs and stops here.
		if (pageList == null || pageList.size() <= 0) {
			if (noneLay != null) {
				noneLay.setVisibility(View.VISIBLE);
				baffleLayout.setVisibility(View.GONE);
			}
			return;
		}
		RelativeLayout page = (RelativeLayout) inflater.inflate(
				R.layout.tab_and_pager, null);
		bodyLay.addView(page);
		pager = (ViewPager) page.findViewById(R.id.need_dealt_pager);
		// Fragments and titles are created before the adapter is attached, so its first count and
		// titles already match the page list.
		setPage(pageList);
		indicator = (TabPageIndicator) page
				.findViewById(R.id.need_dealt_indicator);
		pager.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.notifyDataSetChanged();
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * 添加likefragment
	 * 
	 * @param titleList
	 */
	private void setPage(ArrayList<HasPageType> titleList) {
		// Clearing first keeps a repeated call from duplicating tabs; titles and fragments stay
		// index-aligned, one per page type.
		fragments.clear();
		title.clear();
		/* 添加Tab类型下所有模块 */
		for (int i = 0; i < titleList.size(); i++) {
			HasPageType item = titleList.get(i);
			title.add(item.name);
			HasDealtFragment fragment = new HasDealtFragment();
			fragment.setmActivity(HasDealtActivity.this);
			// The code is also put in the arguments bundle, which the fragment framework keeps
			// when it recreates the fragment.
			fragment.setCode(item.id);
			Bundle args = new Bundle();
			args.putString("code", item.id);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		
	}

	private void initFragmentAdapter() {
		fragmentPagerAdapter = null;
		fragmentPagerAdapter = new CustomFragmentAdapter(
				getSupportFragmentManager());
	}

	private void initView() {
		titeLay = (RelativeLayout) findViewById(R.id.has_dealt_title_layout);
		filterLay = (RelativeLayout) findViewById(R.id.has_dealt_top_screen_lay);
		backLay = (RelativeLayout) findViewById(R.id.has_dealt_back_layout);
		
		backImg = (ImageView) findViewById(R.id.has_dealt_back_icon);
		backTv = (TextView) findViewById(R.id.has_dealt_back_text);
		titleTv = (TextView) findViewById(R.id.has_dealt_title);
		bodyLay = (RelativeLayout) findViewById(R.id.has_dealt_body);
		noneLay = (RelativeLayout) findViewById(R.id.has_dealt_none_layout);

		filterImg = (ImageView) findViewById(R.id.has_dealt_top_screen_icon);
		noneImg = (ImageView) findViewById(R.id.none_img);
		topLine = findViewById(R.id.has_dealt_list_top_line);
		// 设置图标尺寸
		Helper.setHeightAndWidth(noneImg, 5*lp.titleH/2, 5*lp.titleH/2);
		Helper.setHeightAndWidth(filterImg,
				(int) (0.028387096F * lp.screenH),
				(int) (0.028387096F * lp.screenH));
		// The loading baffle is added to the body hidden and is shown by queryType.
		baffleLayout = (RelativeLayout) inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar load = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(load);
		bodyLay.addView(baffleLayout);
		baffleLayout.setVisibility(View.GONE);
		// The back label comes from the "back" extra, falling back to 返回 when it is absent or
		// empty.
		if (!StringUtil.isEmpty(backStr)) {
			backTv.setText(backStr);
		} else {
			backTv.setText("返回");
		}
		titleTv.setText("已办事项");
	}

	private void initParams() {
		titeLay.getLayoutParams().height = lp.titleH;
		backImg.getLayoutParams().height = lp.title_backH;
		backImg.getLayoutParams().width = lp.title_backW;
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
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment the manager already holds for this position,
			// for example after recreation. That instance replaces the list entry, so later calls
			// reach the fragment actually shown.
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
			// The modulo keeps the index inside the titles: with three titles, position 4 maps to
			// title 1.
			return title.get(position % title.size());
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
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
		public void onPageSelected(int page) {
			// Only selection matters here; the tracked index drives filter refreshes and
			// ACTION_BACK removals.
			curentPageIndex = page;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the superclass call.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case SELECT_STAFF:
			// Each picker returns its selection under its own extra key, and the list goes to the
			// popup.
			ArrayList<Staff> staffs = (ArrayList<Staff>) data
					.getSerializableExtra("newList");
			if (popupWindow != null) {
				popupWindow.setStaffs(staffs);
			}
			break;
		case SELECT_DEPT:
			ArrayList<SelectDept> depts = (ArrayList<SelectDept>) data
					.getSerializableExtra("depts");
			if (popupWindow != null) {
				popupWindow.setDepts(depts);
			}
			break;
		case SELECT_TYPE:
			ArrayList<EipFunction> types = (ArrayList<EipFunction>) data
			.getSerializableExtra("list");
			if (popupWindow != null) {
				popupWindow.setTypes(types);
			}
			break;
		case ACTION_BACK:
			String id = data.getStringExtra("id");
			// Removes the item by id only from the fragment of the current page.
			for(int i = 0; i < fragments.size(); i++){
				if(curentPageIndex == i){
					((HasDealtFragment)fragments.get(i)).remoreById(id);
					break;
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
