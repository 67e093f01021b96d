package com.cyvonia.cam.android.meeting.activity;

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

import com.cyvonia.cam.android.meeting.fragment.MeetListFragment;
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

public class FilterActivity extends BaseWatcherFragmentActivity {
	private static final String[] TITLE = { 
		"未开始", "正进行", "抄送给我", "已结束","已取消" };
	private TextView noStartCount;
	private ImageView noStartNoread;
	private TextView hasStartCount;
	private ImageView hasStartNoread;
	private TextView hasFinishCount;
	private ImageView hasFinishNoread;
	private TextView cc2MeCount;
	private ImageView cc2MeNoread;
	private TextView hasCancelCount;
	private ImageView hasCancelNoread;
	private RelativeLayout noStartLayout;
	private RelativeLayout hasStartLayout;
	private RelativeLayout hasFinishLayout;
	private RelativeLayout hasCancelLayout;
	private RelativeLayout cc2MeLayout;
	private CAMApp app;
	private String backStr;

	public static final int REQUEST_CODE_ADD = 9710;

	// 0： 未开始； 1：正进行；2：已结束；3：已取消；4：抄送给我
	private int currentType;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private MeetListFragment noStartMeetFragment;
	private MeetListFragment hasStartMeetFragment;
	private MeetListFragment hasFinishMeetFragment;
	private MeetListFragment hasCancelMeetFragment;
	private MeetListFragment ccMeetFragment;

	private TabPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_filter);
		backStr = getIntent().getStringExtra("back");
		app = CAMApp.getInstance();
		initViewAndSize();
		hideCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD:
				if (noStartMeetFragment != null) {
					noStartMeetFragment.refresh();
				}
				break;
			case 0:
				if (noStartMeetFragment != null) {
					noStartMeetFragment.refresh();
				}
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		switch (currentType) {
		case 0:
			if (noStartMeetFragment != null) {
				noStartMeetFragment.notifyAdapterChanged();
				setToDoBadge(currentType, getNoreadCountByType(currentType));
			}
			break;
		case 1:
			if (hasStartMeetFragment != null) {
				hasStartMeetFragment.notifyAdapterChanged();
				setToDoBadge(currentType, getNoreadCountByType(currentType));
			}
			break;
		}

		super.onResume();
	}

	private void initViewAndSize() {
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		RelativeLayout title = (RelativeLayout) findViewById(R.id.meet_filter_title);
		ImageView back = (ImageView) findViewById(R.id.meet_filter_back);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.meet_filter_back_layout);
		noStartLayout = (RelativeLayout) findViewById(R.id.meet_filter_nostart_layout);
		hasStartLayout = (RelativeLayout) findViewById(R.id.meet_filter_hasstart_layout);
		hasFinishLayout = (RelativeLayout) findViewById(R.id.meet_filter_hasfinish_layout);
		hasCancelLayout = (RelativeLayout) findViewById(R.id.meet_filter_hascancel_layout);
		cc2MeLayout = (RelativeLayout) findViewById(R.id.meet_filter_cc2me_layout);
		noStartCount = (TextView) findViewById(R.id.meet_filter_nostart);
		hasStartCount = (TextView) findViewById(R.id.meet_filter_hasstart);
		hasFinishCount = (TextView) findViewById(R.id.meet_filter_hasfinish);
		hasCancelCount = (TextView) findViewById(R.id.meet_filter_hascancel);
		cc2MeCount = (TextView) findViewById(R.id.meet_filter_cc2me);
		noStartNoread = (ImageView) findViewById(R.id.meet_filter_nostart_noread);
		hasStartNoread = (ImageView) findViewById(R.id.meet_filter_hasstart_noread);
		hasFinishNoread = (ImageView) findViewById(R.id.meet_filter_hasfinish_noread);
		hasCancelNoread = (ImageView) findViewById(R.id.meet_filter_hascancel_noread);
		cc2MeNoread = (ImageView) findViewById(R.id.meet_filter_cc2me_noread);
		TextView backTxt = (TextView) findViewById(R.id.meet_filter_back_text);
		if (!StringUtil.isEmpty(backStr)) {
			backTxt.setText(backStr);
		} else {
			backTxt.setText("返回");
		}
		ImageView noStartIcon = (ImageView) findViewById(R.id.meet_filter_nostart_icon);
		ImageView hasStartIcon = (ImageView) findViewById(R.id.meet_filter_hasstart_icon);
		ImageView hasFinishIcon = (ImageView) findViewById(R.id.meet_filter_hasfinish_icon);
		ImageView hasCancelIcon = (ImageView) findViewById(R.id.meet_filter_hascancel_icon);
		ImageView cc2MeIcon = (ImageView) findViewById(R.id.meet_filter_cc2me_icon);

		noStartIcon.setBackgroundResource(R.drawable.list_nostart);
		hasStartIcon.setBackgroundResource(R.drawable.list_hasstart);
		hasFinishIcon.setBackgroundResource(R.drawable.list_hasfinish);
		hasCancelIcon.setBackgroundResource(R.drawable.list_cancel);
		cc2MeIcon.setBackgroundResource(R.drawable.list_cc);

		ImageView noStartChoose = (ImageView) findViewById(R.id.meet_filter_nostart_choose);
		ImageView hasStartChoose = (ImageView) findViewById(R.id.meet_filter_hasstart_choose);
		ImageView hasFinishChoose = (ImageView) findViewById(R.id.meet_filter_hasfinish_choose);
		ImageView hasCancelChoose = (ImageView) findViewById(R.id.meet_filter_hascancel_choose);
		ImageView cc2MeChoose = (ImageView) findViewById(R.id.meet_filter_cc2me_choose);

		ImageView add = (ImageView) findViewById(R.id.meet_filter_add_meeting);
		Helper.setHeightAndWidth(noStartChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(hasStartChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(hasFinishChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(hasCancelChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(cc2MeChoose, proportion.item_enter, proportion.item_enter);
		Helper.setHeightAndWidth(back, proportion.title_backH, proportion.title_backW);
		noStartLayout.getLayoutParams().height = proportion.more_item_otherH;
		hasStartLayout.getLayoutParams().height = proportion.more_item_otherH;
		hasFinishLayout.getLayoutParams().height = proportion.more_item_otherH;
		hasCancelLayout.getLayoutParams().height = proportion.more_item_otherH;
		cc2MeLayout.getLayoutParams().height = proportion.more_item_otherH;
		title.getLayoutParams().height = proportion.titleH;
		add.setOnClickListener(new AddMeetingOnClickListener());
		noStartLayout.setOnClickListener(new NoStartOnClickListener());
		hasStartLayout.setOnClickListener(new HasStartOnClickListener());
		hasFinishLayout.setOnClickListener(new HasFinishOnClickListener());
		hasCancelLayout.setOnClickListener(new HasCancelOnClickListener());
		cc2MeLayout.setOnClickListener(new CCOnClickListener());
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.managerlist_audit_pager);
		noStartMeetFragment = new MeetListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		noStartMeetFragment.setArguments(bundle);

		hasStartMeetFragment = new MeetListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("type", 1);
		hasStartMeetFragment.setArguments(bundle1);
		hasFinishMeetFragment = new MeetListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("type", 2);
		hasFinishMeetFragment.setArguments(bundle2);
		hasCancelMeetFragment = new MeetListFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("type", 3);
		hasCancelMeetFragment.setArguments(bundle3);
		ccMeetFragment = new MeetListFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putInt("type", 4);
		ccMeetFragment.setArguments(bundle4);

		fragments.add(noStartMeetFragment);
		fragments.add(hasStartMeetFragment);
		fragments.add(ccMeetFragment);
		fragments.add(hasFinishMeetFragment);
		fragments.add(hasCancelMeetFragment);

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
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					noStartMeetFragment = (MeetListFragment) item;
				} else if (position == 1) {
					hasStartMeetFragment = (MeetListFragment) item;
				} else if (position == 4) {
					hasCancelMeetFragment = (MeetListFragment) item;
				}
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLE[position % TITLE.length];
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position,
					Object object) {
				super.setPrimaryItem(container, position, object);
			}
		});

		indicator = (TabPageIndicator) findViewById(R.id.managerlist_audit_indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new MeetPageListener());
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void hideCount() {
		noStartCount.setVisibility(View.GONE);
		hasStartCount.setVisibility(View.GONE);
		hasFinishCount.setVisibility(View.GONE);
		hasCancelCount.setVisibility(View.GONE);
		cc2MeCount.setVisibility(View.GONE);
	}

	private void showCount() {
		int[] meetingCounts = app.getMeetingDbHelper(app.getTenant()).getCounts();
		if (meetingCounts[0] != 0) {
			noStartCount.setText(String.valueOf(meetingCounts[0]));
		} else {
			noStartCount.setText("");
		}
		if (meetingCounts[1] != 0) {
			hasStartCount.setText(String.valueOf(meetingCounts[1]));
		} else {
			hasStartCount.setText("");
		}
		if (meetingCounts[2] != 0) {
			hasFinishCount.setText(String.valueOf(meetingCounts[2]));
		} else {
			hasFinishCount.setText("");
		}
		if (meetingCounts[3] != 0) {
			hasCancelCount.setText(String.valueOf(meetingCounts[3]));
		} else {
			hasCancelCount.setText("");
		}
		if (meetingCounts[4] != 0) {
			cc2MeCount.setText(String.valueOf(meetingCounts[4]));
		} else {
			cc2MeCount.setText("");
		}
	}

	private void showNoread() {
		int[] mNoReadCount = app.getMeetingDbHelper(app.getTenant())
				.getNoReadCount();
		if (mNoReadCount[0] > 0) {
			noStartNoread.setVisibility(View.VISIBLE);
		} else {
			noStartNoread.setVisibility(View.GONE);
		}
		if (mNoReadCount[1] > 0) {
			hasStartNoread.setVisibility(View.VISIBLE);
		} else {
			hasStartNoread.setVisibility(View.GONE);
		}
		if (mNoReadCount[2] > 0) {
			hasFinishNoread.setVisibility(View.VISIBLE);
		} else {
			hasFinishNoread.setVisibility(View.GONE);
		}
		if (mNoReadCount[3] > 0) {
			hasCancelNoread.setVisibility(View.VISIBLE);
		} else {
			hasCancelNoread.setVisibility(View.GONE);
		}
		if (mNoReadCount[4] > 0) {
			cc2MeNoread.setVisibility(View.VISIBLE);
		} else {
			cc2MeNoread.setVisibility(View.GONE);
		}
	}

	public int getNoreadCountByType(int type) {
		int count = CAMApp.getInstance()
				.getMeetingDbHelper(CAMApp.getInstance().getTenant())
				.getNoReadCount(type);
		return count;
	}

	private class NoStartOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					MeetingListActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class HasStartOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					MeetingListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class HasFinishOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					MeetingListActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class HasCancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					MeetingListActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private class CCOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					MeetingListActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	private class AddMeetingOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FilterActivity.this,
					CreatMeetingActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void updateCancelFragment() {
		if (hasCancelMeetFragment != null) {
			hasCancelMeetFragment.refresh();
		}
	}

	public void setToDoBadge(int type, int count) {
		if (indicator != null) {
			indicator.setItemTodoCount(type, count);
		}
	}

	private class MeetPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentType = position;
			// pages from index 2 on have their unread count cleared when shown
			if (currentType >= 2) {
				CAMApp.getInstance()
						.getMeetingDbHelper(CAMApp.getInstance().getTenant())
						.cleartNoReadCount(currentType);
				setToDoBadge(currentType, 0);
			}
		}
	}

}
