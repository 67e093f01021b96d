/*
 * Shows a mission's evaluations in two lists: pending ones, shown only when the caller passes
 * is_creator, and completed ones, loaded in the background for the mission looked up from the
 * mission_id extra. onCreate must run initNavigationBar before initBody, because initBody uses the
 * layout proportions and the body container that initNavigationBar sets. initBody must also run
 * before listener, because listener attaches callbacks to the adapters that initBody creates. post
 * starts MissionEstimateListTask with a ListHandler, which fills the adapters and toggles the
 * section headers and the empty page. Tapping a pending item opens the form for a result, and a
 * successful result triggers a reload; tapping a done item opens the detail view. Leaving through
 * the back bar or the back key returns both lists and the mission id as the result.
 */
package com.cyvonia.cam.android.mission.activity;

import android.annotation.SuppressLint;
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

import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.adapter.MissionEstimateListAdapter;
import com.cyvonia.cam.android.mission.adapter.MissionEstimateListDoneAdapter;
import com.cyvonia.cam.android.mission.bean.Estimate;
import com.cyvonia.cam.android.mission.bean.EstimateDone;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.mission.bean.MissionBean;
import com.cyvonia.cam.android.mission.task.MissionEstimateListTask;
import com.cyvonia.cam.android.mission.util.MissionUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 任务评价 
 * 
 */
public class MissionEstimateListActivity extends BaseWatcherActivity{
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;	
    private TextView title = null;
	
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	
	/**
	 * Screen proportions from CAMApp, assigned in initNavigationBar; initBody sizes the empty page
	 * from them, so they must be set first.
	 */
	private LayoutProportion lp = null;
	
	private View bodyView = null;
	private TextView estTv = null;
	private TextView doneTv = null;
	private ForScrollListView mListView = null;
	private ForScrollListView doneListView = null;
	
	/**
	 * Loading overlay: post shows it when asked, and ListHandler hides it on every message it
	 * receives.
	 */
	private RelativeLayout bafferPlater = null;
	
	private final int REQUEST_CODE_PUSH = 1;
	private MissionEstimateListAdapter adapter = null;
	private MissionEstimateListDoneAdapter doneAdapter = null;
	
	/**
	 * Pending estimates, null until ListHandler stores a successful creator load; for non-creators
	 * it stays null, and whenback returns null for it.
	 */
	private ArrayList<Estimate> list = null;
	/**
	 * Handed to the done adapter at creation while still null; ListHandler never reassigns it, so
	 * the current done list is read back from doneAdapter instead.
	 */
	private ArrayList<EstimateDone> doneList = null;
	
	/**
	 * When false, the pending section is hidden, its adapter is never created, and only the done
	 * list decides whether the empty page shows.
	 */
	private boolean isCreator = false;
	
	private String missionId;
	private Mission mission = null;
	
	private RelativeLayout emptyPageLayout = null;// 空页面布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String backTitle = getIntent().getStringExtra("navi_back");
		missionId = intent.getStringExtra("mission_id");
		// Every later load depends on this mission object, since post and the pending adapter both
		// take its id, so it must resolve from this id.
		mission = MissionUtil.getMission(missionId);
		isCreator = intent.getBooleanExtra("is_creator", false);

		setContentView(R.layout.navigation_bar);
		initNavigationBar(backTitle);
		
		initBody();

		listener();
		
		// The initial load shows the overlay, and ListHandler hides it again when the result
		// arrives.
		post(true);
	}  

	private void post(boolean isDialogShow) {
		// The task reports back through a new ListHandler: what 1 carries a MissionBean, and what
		// 0 means failure.
		MissionEstimateListTask listTask = new MissionEstimateListTask(
				MissionEstimateListActivity.this, new ListHandler(), null, mission.getId());
		listTask.exe(mission.getId());
		if(isDialogShow){
			bafferPlater.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private final int REQUEST_CODE_FORM = 20;
	private final int REQUEST_CODE_DETAIL = 21;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the estimate form reloads; a cancelled form or any other request
		// code leaves the lists as they are.
		if(resultCode == RESULT_OK){
        	switch(requestCode){
        	case REQUEST_CODE_FORM:
        		post(true);
        		break;
        	default:
        		break;
        	}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void listener(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				whenback();
			}
		});
		// The pending adapter exists only for creators, so its callback is attached only then.
		if(isCreator){
			adapter.setCallBack(new MissionEstimateListAdapter.CallBack() {
				
				@Override
				public void onListenClick(Estimate estimate, int position) {
					if(estimate == null){
						return;
					}
					// The form gets the estimate, the mission and its list position, with from set
					// to 0; it is started for a result so that a successful save reloads this list
					// through onActivityResult.
					Intent intent = new Intent();
					 intent.putExtra("estimate", estimate);
					 intent.putExtra("mission", mission);
					 intent.putExtra("navi_back", "任务评价");
					 intent.putExtra("from", 0);
					 intent.putExtra("position", position);
					 intent.setClass(MissionEstimateListActivity.this,
					 MissionEstimateFormActivity.class); startActivityForResult(intent,
					 REQUEST_CODE_FORM);
					 overridePendingTransition(R.anim.push_left_in,
					 R.anim.push_left_out);
				}
			});
		}
		doneAdapter.setCallBack(new MissionEstimateListDoneAdapter.CallBackDone() {
			
			@Override
			public void onListenClick(
					com.cyvonia.cam.android.mission.bean.EstimateDone estimateDone) {
				if(estimateDone == null){
					return;
				}
				// The detail screen is started without a result and with from set to 1, so
				// returning from it does not reload anything here.
				Intent intent = new Intent();
				 intent.putExtra("estimate_done", estimateDone);
				 intent.putExtra("navi_back", "任务评价");
				 intent.putExtra("from", 1);
				 intent.setClass(MissionEstimateListActivity.this,
				 MissionEstimateDetailActivity.class); startActivity(intent);
				 overridePendingTransition(R.anim.push_left_in,
				 R.anim.push_left_out);
			}
		});
	}
	private void whenback() {
		 Intent succeedIntent = new Intent();
		 // This sends the field list, which ListHandler sets to the loaded pending estimates,
		 // while the done list is read back from its adapter.
		 succeedIntent.putExtra("estimate", list);
		 succeedIntent.putExtra("estimate_done", doneAdapter.getList());
		 succeedIntent.putExtra("mission_id", missionId);
		 setResult(RESULT_OK, succeedIntent);
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initBody(){
		LayoutInflater inflater = LayoutInflater.from(this);
		 // Body content is inflated separately and added into the navigation bar's body container
		 // at the end of this method.
		 bodyView = (RelativeLayout)inflater.inflate(R.layout.body_mission_estimatelist, null);
		 estTv = (TextView) bodyView.findViewById(R.id.mission_estimate_undone);
		 doneTv = (TextView) bodyView.findViewById(R.id.mission_estimate_done);
		 mListView = (ForScrollListView) bodyView.findViewById(R.id.mission_estimate_undone_list);
		 doneListView = (ForScrollListView) bodyView.findViewById(R.id.mission_estimate_done_list);
		 bafferPlater = (RelativeLayout) bodyView.findViewById(R.id.mission_estimate_baffle_plater_layout);	
		 ProgressBar pBar = (ProgressBar) bodyView.findViewById(R.id.mission_estimate_progressbar);		
			Helper.setProgressFor6(pBar);
			
			mListView.setFadingEdgeLength(0);
			mListView.setCacheColorHint(0);
			
			doneListView.setFadingEdgeLength(0);
			doneListView.setCacheColorHint(0);
			emptyPageLayout = (RelativeLayout) bodyView
					.findViewById(R.id.mission_estimate_empty_layout);
			View view = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.body_no_data_height);
			ImageView icon = (ImageView) view
					.findViewById(R.id.body_no_data_icon);
			TextView text = (TextView) view
					.findViewById(R.id.body_no_data_text);
			// The spacer height is half the layout height minus half of one item height plus two
			// face units, using integer division; with layoutH 1000, itemH 100 and face 50, it is
			// 500 - 200/2 = 400.
			layout.getLayoutParams().height = lp.layoutH / 2
					- (lp.itemH + 2 * lp.face) / 2;
			layout.getLayoutParams().width = lp.face * 2;
			icon.getLayoutParams().height = lp.face * 2;
			icon.getLayoutParams().width = lp.face * 2;
			emptyPageLayout.addView(view);
			
			body.addView(bodyView);
			// Both adapters start with null lists, which ListHandler replaces after loading.
			if(isCreator){
				adapter = new MissionEstimateListAdapter(this, list, mission.getId());
				mListView.setAdapter(adapter);
			}else{
				estTv.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
			doneAdapter = new MissionEstimateListDoneAdapter(this, doneList);
			doneListView.setAdapter(doneAdapter);
	}
	private void initNavigationBar(String backname) {
		// Must run before initBody, which reads lp when sizing the empty page.
		lp = CAMApp.getInstance().getProportion();
		
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		
		backText.setText(backname);
		title.setText("任务评价");
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}
	@SuppressLint("HandlerLeak")
	private class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first so the overlay disappears for any message code, including codes that
			// neither case handles.
			bafferPlater.setVisibility(View.GONE);
			CAMLog.i("missiontag", "隐藏进度条");
			if (msg != null) {
				switch (msg.what) {
				case 1:
					bafferPlater.setVisibility(View.GONE);
					// A success without a MissionBean updates nothing beyond hiding the overlay.
					if(msg.obj != null){
						MissionBean bean = (MissionBean) msg.obj;
						if(isCreator){
							ArrayList<Estimate> estList = bean.getEstList();
							// Kept in the field as well as the adapter because whenback returns
							// this field.
							list = estList;
							MissionEstimateListActivity.this.adapter.setList(estList);
							if(estList == null || estList.size() == 0){
								estTv.setVisibility(View.GONE);
							}else{
								estTv.setVisibility(View.VISIBLE);
							}
						}
						ArrayList<EstimateDone> estDoneList = bean.getEstDoneList();
						doneAdapter.setList(estDoneList);
						// Each section header is shown only when its list has entries.
						if(estDoneList == null || estDoneList.size() == 0){
							doneTv.setVisibility(View.GONE);
						}else{
							doneTv.setVisibility(View.VISIBLE);
						}
						if(isCreator){
							// The empty page appears only when every visible section is empty:
							// both lists for creators, and just the done list otherwise.
							if(MissionEstimateListActivity.this.adapter.getCount() == 0 && 
									MissionEstimateListActivity.this.doneAdapter.getCount() == 0){
								emptyPageLayout.setVisibility(View.VISIBLE);
							}else{
								emptyPageLayout.setVisibility(View.GONE);
							}
						}else{
							if(MissionEstimateListActivity.this.doneAdapter.getCount() == 0 ){
								emptyPageLayout.setVisibility(View.VISIBLE);
							}else{
								emptyPageLayout.setVisibility(View.GONE);
							}
						}
					}
					break;
				case 0:
					bafferPlater.setVisibility(View.GONE);
					// Failure keeps whatever lists were already shown and only notifies the user
					// with a short message.
					T.showShort(MissionEstimateListActivity.this,
							"获取评价失败，请稍后再试");
					break;

				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the result from whenback; the event is still passed to super
		// afterwards, as are all other keys.
		case KeyEvent.KEYCODE_BACK:
			whenback();
			break;
		}    
		return super.onKeyDown(keyCode, event);
	}   
	
}
