package com.cyvonia.cam.android.phone.face.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.activity.SelectStaff4TransmitActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.face.bean.CollectFace;
import com.cyvonia.cam.android.phone.face.commom.FaceCon;
import com.cyvonia.cam.android.phone.face.fragment.BatchePickFaceFragment;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 项目人脸：按未采集、已采集列出所管项目的组员，可添加组员并为其采集人脸
 */
public class BatchPickFaceActivity extends BaseWatcherFragmentActivity {
	private static final int REQUEST_ADD_MEMBER = 1;

	private final ArrayList<BatchePickFaceFragment> fragments = new ArrayList<BatchePickFaceFragment>();
	private final String[] titles = { "未采集", "已采集" };
	private View addMember;
	private ArrayList<CollectFace> collectFaces = new ArrayList<CollectFace>();

	private final BroadcastReceiver memberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FaceCon.INTENT_FILTER_REMOVE_MEMBER.equals(intent.getAction())) {
				for (BatchePickFaceFragment f : fragments) {
					f.removeById(intent.getStringExtra("staffid"), intent.getStringExtra("projectid"));
				}
			} else {
				for (BatchePickFaceFragment f : fragments) {
					f.isNeedRefreshList = true;
					if (f.isVisible()) {
						f.refresh();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_pick_face);
		String back = getIntent().getStringExtra("back");
		((TextView) findViewById(R.id.batch_pick_face_back_text)).setText(back == null ? "返回" : back);
		findViewById(R.id.batch_pick_face_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		addMember = findViewById(R.id.batch_pick_face_add);
		addMember.setVisibility(View.GONE);
		addMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BatchPickFaceActivity.this, SelectStaff4TransmitActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra(FaceCon.IS_CHOOSE_PROJECT, true);
				startActivityForResult(intent, REQUEST_ADD_MEMBER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		for (int i = 0; i < titles.length; i++) {
			BatchePickFaceFragment f = new BatchePickFaceFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("state", i);
			f.setArguments(bundle);
			fragments.add(f);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.need_dealt_pager);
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
				BatchePickFaceFragment fragment = (BatchePickFaceFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((TabPageIndicator) findViewById(R.id.need_dealt_indicator)).setViewPager(pager);
		IntentFilter filter = new IntentFilter(FaceCon.INTENT_FILTER_REMOVE_MEMBER);
		filter.addAction(FaceCon.INTENT_FILTER_REFRESH_MEMBER);
		registerReceiver(memberReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(memberReceiver);
		super.onDestroy();
	}

	/** 有所管项目时才可添加组员 */
	public void showAddMember(boolean show) {
		addMember.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 最近一次取到的组员人脸 */
	public void setCollectFaces(ArrayList<CollectFace> collectFaces) {
		this.collectFaces = collectFaces;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_MEMBER && resultCode == RESULT_OK && data != null) {
			Staff staff = (Staff) data.getSerializableExtra("staff");
			if (staff != null) {
				// 新组员去采集人脸
				Intent intent = new Intent(this, CollectFaceActivity.class);
				intent.putExtra("staffid", staff.getId());
				intent.putExtra(FaceCon.PROJECTIDS, data.getSerializableExtra(FaceCon.PROJECTIDS));
				intent.putExtra("back", "项目人脸");
				for (CollectFace cf : collectFaces) {
					if (staff.getId().equals(cf.getStaffid())) {
						intent.putExtra("cf", cf);
						break;
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
