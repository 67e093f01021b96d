package com.cyvonia.cam.android.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.adapter.BusinessMemAdapter;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 同行人、抄送人列表（extra "peoplelist"为人员id，"from"为3时是抄送人）
 */
public class BusinessMemActivity extends BaseWatcherActivity {
	private final String TITLE_MATE = "同行人";
	private final String TITLE_CC = "抄送人";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_detail_business_member);
		Intent intent = getIntent();
		ArrayList<String> ids = (ArrayList<String>) intent.getSerializableExtra("peoplelist");
		int from = intent.getIntExtra("from", 0);

		LayoutProportion ss = CAMApp.getInstance().getProportion();
		RelativeLayout top = (RelativeLayout) findViewById(R.id.rela_detail_top);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.mates_multi_title_left_layout);
		ImageView backImg = (ImageView) findViewById(R.id.mates_multi_title_left_image);
		TextView title = (TextView) findViewById(R.id.tv_detail_top_title);
		ListView lv = (ListView) findViewById(R.id.lv_detail_top_list);
		top.getLayoutParams().height = ss.titleH;
		Helper.setHeightAndWidth(backImg, ss.title_backH, ss.title_backW);
		title.setText(from == 3 ? TITLE_CC : TITLE_MATE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<Staff> staffs = BusinessUtil.toStaffList(ids);
		StaffSet.sort(staffs);
		lv.setAdapter(new BusinessMemAdapter(this, staffs, ss));
	}
}
