package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.task.AddMRTask;
import com.cyvonia.cam.android.meetingroom.task.MRManaTask;
import com.cyvonia.cam.android.meetingroom.util.DecimalWatcher;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 会议室详情：新建、修改会议室（名称、位置、容纳人数、面积、备注），或只读查看
 */
public class MREditDetailActivity extends BaseWatcherActivity {

	public RelativeLayout baffleLayout;
	private EditText edt_name, edt_loc, edt_container, edt_area, edt_remark;
	private MRBean mrBean;
	private boolean isReadonly;

	/**
	 * 当天 HH:mm 的时间
	 */
	public static long getLongDate(String time) {
		Calendar c = Calendar.getInstance();
		try {
			String[] hm = time.split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		} catch (RuntimeException e) {
			return 0;
		}
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mreditdetail);
		Intent it = getIntent();
		mrBean = (MRBean) it.getSerializableExtra("data");
		isReadonly = it.getBooleanExtra("is_mr_readonly", false);
		initUI(it.getStringExtra("extra_title"));
		if (mrBean != null && !TextUtils.isEmpty(mrBean.getId())) {
			show();
			baffleLayout.setVisibility(View.VISIBLE);
			new MRManaTask(this, detailHandler, null).getManaById(mrBean.getId());
		}
	}

	private void initUI(String title) {
		View v = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) v.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(v);
		Helper.waitingOff(baffleLayout);
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		findViewById(R.id.back_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_loc = (EditText) findViewById(R.id.edt_loc);
		edt_container = (EditText) findViewById(R.id.edt_container);
		edt_area = (EditText) findViewById(R.id.edt_area);
		edt_remark = (EditText) findViewById(R.id.edt_remark);
		edt_area.addTextChangedListener(new DecimalWatcher(edt_area, 2, 11));
		View submit = findViewById(R.id.submitTv);
		if (isReadonly) {
			submit.setVisibility(View.GONE);
			for (EditText e : new EditText[] { edt_name, edt_loc, edt_container, edt_area, edt_remark }) {
				e.setEnabled(false);
			}
		} else {
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		}
	}

	private void show() {
		edt_name.setText(mrBean.getName());
		edt_loc.setText(mrBean.getLocation());
		if (mrBean.getContainer() > 0) {
			edt_container.setText(String.valueOf(mrBean.getContainer()));
		}
		if (mrBean.getArea() > 0) {
			edt_area.setText(MRUtil.formatDouble(mrBean.getArea()));
		}
		edt_remark.setText(mrBean.getRemark());
	}

	private void save() {
		String name = edt_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			T.showShort(this, "请输入会议室名称");
			return;
		}
		MRBean bean = mrBean == null ? new MRBean() : mrBean;
		bean.setName(name);
		bean.setLocation(edt_loc.getText().toString().trim());
		String container = edt_container.getText().toString().trim();
		bean.setContainer(TextUtils.isEmpty(container) ? 0 : Integer.parseInt(container));
		String area = edt_area.getText().toString().trim();
		bean.setArea(TextUtils.isEmpty(area) ? 0 : Double.parseDouble(area));
		bean.setRemark(edt_remark.getText().toString().trim());
		if (bean.getPics() == null) {
			bean.setPics(new ArrayList<PicInfo>());
		}
		mrBean = bean;
		baffleLayout.setVisibility(View.VISIBLE);
		new AddMRTask(this, saveHandler, null).exe(bean);
	}

	private Handler detailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0 && msg.obj instanceof ArrayList && ((ArrayList<?>) msg.obj).size() > 0) {
				mrBean = (MRBean) ((ArrayList<?>) msg.obj).get(0);
				show();
			} else if (msg.what == 2 && msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
				T.showShort(MREditDetailActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	private Handler saveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				T.showShort(MREditDetailActivity.this, "保存成功");
				setResult(RESULT_OK);
				goback();
			} else if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
				T.showShort(MREditDetailActivity.this, (String) msg.obj);
			}
			return true;
		}
	});

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
