/*
 * Hosts the news tabs, with one NewsFragment per category. onCreate shows a waiting overlay and
 * starts GetNewsCategorysTask. The handler then builds the titles and fragments from the returned
 * categories, inflates a pager and indicator into bodyLay, and binds the pager adapter; an empty
 * or failed result shows the "none" layout instead. The right title button opens the collect list.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, passes comment-count
 * updates to every fragment. Selecting a page clears that tab's badge.
 */
package com.cyvonia.cam.android.news.activity;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.news.NewsConst;
import com.cyvonia.cam.android.news.bean.NewsCategorysBean;
import com.cyvonia.cam.android.news.fragment.NewsFragment;
import com.cyvonia.cam.android.news.task.GetNewsCategorysTask;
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

public class NewsListFragmentActivity extends BaseWatcherFragmentActivity{
	private LayoutProportion lp = null;
	private RelativeLayout titleLayout = null;
	private LinearLayout noneOpenLay =null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private String backStr;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;// 网络等待时的半遮盖布局
	private RelativeLayout baffLayout;
	
	//业务pager封装在fragment中
	private RelativeLayout bodyLay;
	private FragmentPagerAdapter fragmentPagerAdapter;
	private TabPageIndicator indicator;
	private ViewPager pager;

	/**
	 * Kept as a field so that onDestroy unregisters the same instance that was registered.
	 */
	private UpdateCommentCount updateCCReceiver;
	
	private ImageView noneImg;
	
	/**
	 * tabList, fragments and titleList are parallel: fragment i shows category i under title i.
	 */
	private ArrayList<NewsCategorysBean> tabList = new ArrayList<NewsCategorysBean>();
	private List<NewsFragment> fragments = new ArrayList<NewsFragment>();
	private ArrayList<String> titleList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);

		backStr = getIntent().getStringExtra("back");
		// 实例化顶部标题布局
		initNavigationBar();
		initBody();
		registerUploadBroad();
		
		// initBody switched the overlay off with waitingOff; it is shown here only while
		// categories load, and the handler hides it again.
		baffLayout.setVisibility(View.VISIBLE);
		//请求接口获取新闻分组数据
		GetNewsCategorysTask task=new GetNewsCategorysTask(this,handler,null);
		task.exe();
	}

	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		noneOpenLay = (LinearLayout)findViewById(R.id.none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		ImageView createView = (ImageView) findViewById(R.id.navigation_right_create);
		// Makes the create icon a square whose side is title_backH.
		createView.getLayoutParams().height = lp.title_backH;
		createView.getLayoutParams().width = lp.title_backH;
		noneImg = (ImageView)findViewById(R.id.load_logo);
		rightLayout.setVisibility(View.VISIBLE);
		// Falls back to a fixed label when the caller passed no "back" text.
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		} else {
			backText.setText("返回");
		}
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		ProgressBar pb = (ProgressBar) progressbar
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		// Stretches the half-cover layout to the full screen height.
		pbLayout.getLayoutParams().height = lp.screenH;
		
		// Sizes the empty-state logo to 1.5 title heights square, for example 150px when titleH is
		// 100.
		Helper.setHeightAndWidth(noneImg, lp.titleH * 3 / 2, lp.titleH * 3 / 2);
	}

	// 实例化业务布局
	private void initBody() {
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressbar = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);
		baffLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffLayout.addView(baffleView);
		Helper.waitingOff(baffLayout);
		
		bodyLay = (RelativeLayout) findViewById(R.id.bodyLayout);
		
		// Reads fragments and titleList live, so getCount is 0 until the handler fills them.
		fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
				// FragmentPagerAdapter can hand back a fragment the FragmentManager already holds
				// instead of calling getItem, for example after recreation. Writing it back keeps
				// fragments pointing at the instances actually on screen, so the comment-count
				// broadcast reaches them.
				NewsFragment fragment = (NewsFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};

		// An empty click listener makes the view clickable, so taps on it are consumed instead of
		// reaching views beneath it.
		this.progressbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		/******* 顶部布局按钮监听 *********/
		// 后退按钮监听
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsListFragmentActivity.this.finish();
				NewsListFragmentActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		rightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsListFragmentActivity.this, NewsCollectListActivity.class);
				intent.putExtra("back", "新闻");
				// Started for a result under FORRESULT_CELLECTLIST; NewsCollectListActivity sets
				// RESULT_OK only after a detail screen reported a change.
				startActivityForResult(intent, NewsConst.FORRESULT_CELLECTLIST);
				overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The overlay is hidden first, for both success and failure.
			baffLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				tabList = (ArrayList<NewsCategorysBean>) msg.obj;
				
				if (tabList != null && tabList.size() > 0) {
					// Rebuilds the fragments from scratch, one per category, each receiving its
					// categoryid as an argument.
					fragments.clear();
					for(int i=0;i<tabList.size();i++){
						titleList.add(tabList.get(i).name);
						NewsFragment fragment = new NewsFragment();
						Bundle b = new Bundle();
						b.putString("categoryid", tabList.get(i).categoryid);
						fragment.setArguments(b);
						fragments.add(fragment);
					}
					
					// layout 中 具有pager 和 indicator
					RelativeLayout tabRlv = (RelativeLayout) LayoutInflater
							.from(NewsListFragmentActivity.this).inflate(R.layout.tab_and_pager, null);
					// A new tab_and_pager view is inflated and added to bodyLay on each successful
					// response.
					bodyLay.addView(tabRlv);
					pager = (ViewPager)tabRlv.findViewById(R.id.need_dealt_pager);
					indicator = (TabPageIndicator)tabRlv.findViewById(R.id.need_dealt_indicator);
					
					// The adapter is notified that fragments and titles are now filled before it
					// is attached to the pager.
					fragmentPagerAdapter.notifyDataSetChanged();
					pager.setAdapter(fragmentPagerAdapter);

					indicator.setHasSubTitle(true);
					indicator.setViewPager(pager);
					// Page changes arrive through the indicator, which was bound to the pager on
					// the line above.
					indicator.setOnPageChangeListener(new BusinessListPagerListener());
					
					noneOpenLay.setVisibility(View.GONE);
					bodyLay.setVisibility(View.VISIBLE);
				} else {
					bodyLay.setVisibility(View.GONE);
					noneOpenLay.setVisibility(View.VISIBLE);
				}
			}else{// 加载失败
				bodyLay.setVisibility(View.GONE);
				noneOpenLay.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});
	
	/**清除指定页签的待办角标*/
	private void clearTodoBadge(int flag) {
		if(indicator!=null){
			indicator.setItemTodoCount(flag, 0);
		}
	}
	
	private class BusinessListPagerListener implements ViewPager.OnPageChangeListener {
		public BusinessListPagerListener() {
		}
		@Override
		public void onPageSelected(int arg0) { 
			clearTodoBadge(arg0);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/*****
	 * 监听评论数量刷新
	 ****/
	private void registerUploadBroad() {
		IntentFilter filter = new IntentFilter(NewsConst.UPDATE_CC_FILTER);
		updateCCReceiver = new UpdateCommentCount();
		registerReceiver(updateCCReceiver, filter);
	}
	
	private class UpdateCommentCount extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String newsid = intent.getStringExtra("newsid");
			int count = intent.getIntExtra("commentcount", 0);
			// Sends the same newsid and count to every fragment, because the receiver does not
			// know which tab shows that news item.
			for (int i = 0; i < fragments.size(); i++) {
				fragments.get(i).upDataCommentCount(newsid, count);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerUploadBroad so the receiver does not outlive the activity.
		if (updateCCReceiver!=null) {
			this.unregisterReceiver(updateCCReceiver);
		}
		super.onDestroy();
	}
}
