package com.cyvonia.cam.android.mission.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.mission.db.MissionInfoDbHelper;
import com.cyvonia.cam.android.mission.fragment.MissionListFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 任务列表：按进行中、关注、超期、已完成、已取消、抄送分页（MissionListFragment 的 type 0～5），
 * 页签上显示各类的数量，超期页签带提醒数。
 */
public class MissionFragmentActivity extends FragmentActivity {

	private static final String[] TITLE = { "进行中", "关注", "超期", "已完成", "已取消", "抄送" };

	private TabPageIndicator indicator;
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_fragment);
		String back = getIntent().getStringExtra("back");
		TextView backTv = (TextView) findViewById(R.id.mission_fragment_back_text);
		backTv.setText(back == null || back.length() == 0 ? "返回" : back);
		findViewById(R.id.mission_fragment_back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < TITLE.length; i++) {
			MissionListFragment fragment = new MissionListFragment();
			Bundle args = new Bundle();
			args.putInt("type", i);
			fragment.setArguments(args);
			fragments.add(fragment);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.mission_fragment_pager);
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
			public CharSequence getPageTitle(int position) {
				return TITLE[position];
			}
		});
		indicator = (TabPageIndicator) findViewById(R.id.mission_fragment_indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		setItemSub();
		setItemToDoDot();
	}

	private MissionInfoDbHelper dbHelper() {
		return CAMApp.getInstance().getMissionInfoDbHelper(CAMApp.getInstance().getTenant());
	}

	/** 页签下的数量：进行中、关注、超期、抄送 */
	public void setItemSub() {
		MissionInfoDbHelper db = dbHelper();
		indicator.setItemSub(0, String.valueOf(db.selectCountGoing()));
		indicator.setItemSub(1, String.valueOf(db.selectCountFocus()));
		indicator.setItemSub(2, String.valueOf(db.selectCountExceed()));
		indicator.setItemSub(5, String.valueOf(db.selectCountCc()));
	}

	/** 超期页签上的提醒数 */
	public void setItemToDoDot() {
		indicator.setItemTodoCount(2, dbHelper().selectCountExceed());
	}
}
