/*
 * Shows the resume-work records for one leave. onCreate reads the leaveid and back extras, builds
 * the title bar and a waiting overlay, then starts ResumeWorkListTask with the handler below. The
 * task's reply arrives as a Message; the handler removes the overlay and either fills the list
 * through ResumeHisAdapter or shows the no-data layout, with a toast on error. Both the title-bar
 * back button and the hardware back key leave through goback.
 */
package com.cyvonia.cam.android.phone.leave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.adapter.ResumeHisAdapter;
import com.cyvonia.cam.android.phone.leave.task.ResumeWorkListTask;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ResumeWorkListActivity extends BaseWatcherActivity{

	private ListView listView;
	private LayoutProportion lp;
	private RelativeLayout baffleLayout;
	private RelativeLayout noDataLayout;
	private String backText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_list);
		lp = CAMApp.getInstance().getProportion();
		// Optional label for the back button; when it is absent or empty, the layout's own text
		// stays.
		backText= getIntent().getStringExtra("back");
		String leaveId = getIntent().getStringExtra("leaveid");
		initUI();
		// The overlay is switched on before the task starts and switched off as the first step of
		// every reply.
		Helper.waitingOn(baffleLayout);
		new ResumeWorkListTask(this, handler,
				null).exe(leaveId);
	}
	
	private void initUI(){
		View mBaffle = LayoutInflater.from(this).inflate(R.layout.baffle_plate,null);
		ProgressBar pBar = (ProgressBar) mBaffle.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) this.findViewById(R.id.nodataLayout);
		baffleLayout.addView(mBaffle);
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout mLayout_back = (RelativeLayout) findViewById(R.id.back_lay);
		mLayout_back.setOnClickListener(v->goback());
		ImageView mImg_Back = (ImageView) this.findViewById(R.id.back_list_img);
		TextView mTv_Back = (TextView) this.findViewById(R.id.tv_back);
		TextView title = ((TextView) findViewById(R.id.tv_title));
		title.setText("销假记录");
		if(!TextUtils.isEmpty(backText)){
			mTv_Back.setText(backText);
		}
		titleLayout.getLayoutParams().height = lp.titleH;
		mImg_Back.getLayoutParams().height = lp.title_backH;
		mImg_Back.getLayoutParams().width = lp.title_backW;
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		
		View baffle = (View) this.findViewById(R.id.group_bottom_lay);
		// 8 is View.GONE, which hides the bottom bar included in this shared list layout.
		baffle.setVisibility(8);
	}

	/**
	 * Built with the Callback constructor, so messages are handled on the thread that creates the
	 * activity. A what of 0 carries the result list in obj; any other what carries an error string
	 * in obj.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {
				ArrayList list = (ArrayList) msg.obj;
				// A null or empty list is treated the same as no data, so the placeholder shows
				// instead of an empty ListView.
				if(list != null && list.size() > 0){
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					ResumeHisAdapter adapter = new ResumeHisAdapter(ResumeWorkListActivity.this, list);
					listView.setAdapter(adapter);
				} else {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				
			} else {
				T.showShort(ResumeWorkListActivity.this,
						(String) msg.obj);
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});

	private void goback() {
		this.finish();
		// Applied right after finish so the leaving screen slides out to the right.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here, so it always exits with the same animation as the title-bar
		// button.
		case KeyEvent.KEYCODE_BACK:
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
