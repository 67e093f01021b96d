/*
 * Displays the explanation text for one leave type, loaded from the server. onCreate takes the
 * leave type and an optional back label from the intent. It builds the navigation bar, sends the
 * request through LeaveTypeTipHttp, then inflates the body with a progress bar and an empty-data
 * page. DataHandler receives the JSON reply, hides the progress bar and shows the "leaveexplains"
 * text, the empty page, or a toast. The back button and the hardware back key both finish the
 * activity.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.leave.http.LeaveTypeTipHttp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import org.json.JSONObject;

public class LeaveTypeTipActivity extends BaseWatcherActivity {
	
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private View bodyView = null;
	private LayoutProportion lp = null;
	private RelativeLayout emptyPageLayout = null;
	private RelativeLayout probarLayout = null;
	private TextView tipText = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View empPage = null;
	
	/**
	 * Defaults replaced by non-empty intent extras, e.g. a leave type "X" gives the title "X说明".
	 */
	private String titleStr = "假别说明";
	private String backStr = "返回";
	/**
	 * Sent as the request parameter; it becomes null when the intent has no "leaveType" extra.
	 */
	private String leaveType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		Intent intent = getIntent();
		leaveType = intent.getStringExtra("leaveType");
		CAMLog.i("mtip", "leaveType="+leaveType);
		String back = intent.getStringExtra("back");
		if(!StringUtil.isEmpty(leaveType)){
			titleStr = leaveType+"说明";
		}
		if(!StringUtil.isEmpty(back)){
			backStr = back;
		}
		// initNavigationBar must run first because it sets lp and body, which initBody uses. post
		// runs before initBody creates the progress bar, so its proBarVisible call finds
		// progressbar null and does nothing. DataHandler was created on the main thread, so the
		// reply is handled after onCreate returns, when tipText and the empty page exist.
		initNavigationBar();
		post();
		initBody();
	}

	Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initBody(){
		LayoutInflater inflater = LayoutInflater.from(this);
		bodyView = (RelativeLayout)inflater.inflate(R.layout.body_leave_type_tip, null);
		emptyPageLayout = (RelativeLayout)bodyView.findViewById(R.id.leave_type_exp_empty_layout);
		probarLayout = (RelativeLayout)bodyView.findViewById(R.id.leave_type_exp_probar_layout);
		progressbar = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
		Helper.setProgressFor6((ProgressBar) progressbar.findViewById(R.id.progressbar));
		pbLayout = (RelativeLayout) (progressbar.findViewById(R.id.progressbar_layout));
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		pbText.setText("请稍等...");
		// The progress overlay is made as tall as the screen.
		pbLayout.getLayoutParams().height = lp.screenH;
		probarLayout.addView(progressbar);
		tipText = (TextView)bodyView.findViewById(R.id.leave_type_exp);
		body.addView(bodyView);
		empPage = (RelativeLayout)inflater.inflate(R.layout.body_no_data, null);
    	LinearLayout bodyNoDataHeight =  (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
		ImageView noData = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
		// The spacer puts the empty icon near the vertical middle: with layoutH 1000, itemH 100
		// and face 50, addHeight is 200 and the spacer 400.
		int addHeight = lp.itemH + (lp.face*2);
		bodyNoDataHeight.getLayoutParams().height = lp.layoutH / 2 - addHeight / 2;
		bodyNoDataHeight.getLayoutParams().width = lp.face*2;
		noData.getLayoutParams().height = lp.face*2;
		noData.getLayoutParams().width = lp.face*2;
		emptyPageLayout.addView(empPage);
		backLayout.setOnClickListener(new backListener());
	}
	
	private void initNavigationBar(){
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout)findViewById(R.id.layout);
		titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
		title = (TextView)findViewById(R.id.navigation_title);
		body = (RelativeLayout)findViewById(R.id.navigation_body);;
		backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
		backText = (TextView)findViewById(R.id.navigation_back_text);
		title.setText(titleStr);
		backText.setText(backStr);
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}
	
	private void showEmptyBody(){
		if(emptyPageLayout != null){
			emptyPageLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideEmptyBody(){
		if(emptyPageLayout != null){
			emptyPageLayout.setVisibility(View.GONE);
		}
	}
	
	private void post(){
		LeaveTypeTipHttp.post(this, new DataHandler(), leaveType);
		proBarVisible();
	}
	
	private void proBarGone(){
		if(progressbar != null){
			progressbar.setVisibility(View.GONE);
		}
	}
	
	private void proBarVisible(){
		if(progressbar != null){
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	
	private class DataHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The bar is hidden for every reply, even an empty message with no JSON.
			proBarGone();
			if(msg != null && msg.obj != null){
				JSONObject object = (JSONObject)msg.obj;
				if(object != null){
					// Helper.check decides success; a successful reply with an empty text shows
					// the empty page instead.
					if(Helper.check(object)){
						String leaveexplains = object.optString("leaveexplains");
						if(!StringUtil.isEmpty(leaveexplains)){
							hideEmptyBody();
							tipText.setText(leaveexplains);
						}
						else{
							showEmptyBody();
						}
					}
					else{
						// On failure the server's explanation is shown if present, else a generic
						// message, and the empty page is left as it was.
						String explanation = object.optString("explanation");
						if(StringUtil.isEmpty(explanation)){
							T.showLong(LeaveTypeTipActivity.this, "加载数据失败，请稍候再试");
						}
						else{
							T.showLong(LeaveTypeTipActivity.this, explanation);
						}
					}
				}
			}
		}
	}
	
	private void whenback(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default handling does not run after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class backListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			whenback();
		}
	}
}
