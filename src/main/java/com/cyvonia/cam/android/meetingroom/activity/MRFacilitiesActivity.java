/*
 * Shows and maintains the facility list, which lives in the static MRManageActivity.facilityList
 * so it is shared with that activity. On create it reuses a non-empty shared list; otherwise it
 * shows the loading overlay and asks FacilityTask for the list, whose reply arrives on listHandler
 * and replaces the shared list. Tapping a row (through adapterHandler) or the add button opens
 * FacilityDetailActvitiy for a result. An add result reloads the whole list, while a detail result
 * patches the shared list in place. hasChange records any change so that goback can report
 * RESULT_OK to the caller.
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.MRConst;
import com.cyvonia.cam.android.meetingroom.adapter.FacilityAdapter;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.task.FacilityTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.util.xlistview.XListView.IXListViewListener;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 设施管理
 * 
 */
public class MRFacilitiesActivity extends BaseWatcherActivity{
	private ImageView img_back;
	private TextView tv_back;
	private LayoutProportion lp;
	private CAMApp app;
	private RelativeLayout titeLayout,baffleLayout,noDataLayout;
	private String backText;
	private XListView listView;
	private FacilityAdapter adapter;
	/**
	 * Request codes that let onActivityResult tell an add result from a detail result.
	 */
	private final int FORRESULT_ADD = 1001;
	private final int FORRESULT_DETAIL = 1002;
	/**
	 * Set by any successful load or local edit; goback only reports RESULT_OK when it is true.
	 */
	private boolean hasChange = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);
		app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        initUI();
        // A cached non-empty list is shown at once with no network call, and pull-to-load stays
        // off because the list is not paged.
        if(MRManageActivity.facilityList!=null&&MRManageActivity.facilityList.size()!=0){
        	adapter = new FacilityAdapter(this, MRManageActivity.facilityList,adapterHandler);
    		listView.setAdapter(adapter);
    		listView.setPullLoadEnable(false);
    		noDataLayout.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
        }else{
        	// The overlay stays up until listHandler hides it, whatever the outcome.
        	baffleLayout.setVisibility(View.VISIBLE);
        	queryList();
        }
	}
	
	private void queryList(){
		// The reply comes back on listHandler: what 0 carries the new list in obj, and any other
		// value carries an error string.
		FacilityTask task = new FacilityTask(this, listHandler, null);
		task.getList();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK==resultCode){
			switch (requestCode) {
			case FORRESULT_ADD:
				// After an add, the list is fetched again rather than inserting the new facility
				// locally.
				baffleLayout.setVisibility(View.VISIBLE);
				queryList();
				break;
			case FORRESULT_DETAIL:
				// The detail screen returns an "isdelete" flag and the edited bean under "data",
				// and the entry is matched by id.
				boolean isDelete = data.getBooleanExtra("isdelete", false);
				FacilityBean fb = (FacilityBean) data.getSerializableExtra("data");
				for(int i=0;i<MRManageActivity.facilityList.size();i++){
					if(fb.id.equals(MRManageActivity.facilityList.get(i).id)){
						if(isDelete){
							// The loop breaks right after the removal, so the shifted indices
							// after i are never visited.
							MRManageActivity.facilityList.remove(i);
							// Deleting the last entry swaps the list for the empty-state view.
							if(MRManageActivity.facilityList==null||MRManageActivity.facilityList.size()==0){
								noDataLayout.setVisibility(View.VISIBLE);
				        		listView.setVisibility(View.GONE);
							}
						}else{
							MRManageActivity.facilityList.set(i, fb);
						}
						adapter.notifyDataSetChanged();
						hasChange = true;
						break;
					}
				}
			}
		}
	}
	
	private void initUI()
	{
		LayoutInflater inflater= LayoutInflater.from(this);
		View bafflePlate;
		bafflePlate = inflater.inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar) bafflePlate.findViewById(R.id.progressBar1));
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(bafflePlate);
		Helper.waitingOff(baffleLayout);
		
		// The shared layout activity_mrmanage has a search bar that this screen hides.
		findViewById(R.id.searchLayout).setVisibility(View.GONE);
		//title	
		((TextView)findViewById(R.id.tv_title)).setText("设施维护");
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.back_lay);
		layoutBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);		
		// The empty-state image is a square 2.5 title heights wide; with titleH 80 it is 80*5/2 =
		// 200 px.
		Helper.setHeightAndWidth((ImageView) findViewById(R.id.leavehistory_list_none_img), 
				lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
		
        if (!TextUtils.isEmpty(backText))
        {
        	tv_back.setText(backText);
        }
        
        listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		// Pull-to-refresh reloads the whole list; onLoadMore does nothing because pull-to-load is
		// disabled.
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				queryList();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		
		findViewById(R.id.addLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MRFacilitiesActivity.this,FacilityDetailActvitiy.class);
				startActivityForResult(intent, FORRESULT_ADD);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Without a change, no result is set, so the caller gets the default RESULT_CANCELED and can
	 * skip reloading.
	 */
	private void goback(){
		if(hasChange){
			setResult(Activity.RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * The hardware back key goes through goback so that the result and the exit animation match
	 * the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    private Handler adapterHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			//MSG_CHOOSE 列表项点击后
			if(arg0.what==MRConst.MSG_CHOOSE){
				FacilityBean fb = (FacilityBean) arg0.obj;
				Intent intent = new Intent(MRFacilitiesActivity.this,FacilityDetailActvitiy.class);
				intent.putExtra("data", fb);
				startActivityForResult(intent, FORRESULT_DETAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return true;
		}
	});
	private Handler listHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The overlay and both refresh indicators are cleared before the outcome is checked,
			// so a failed load does not leave a spinner showing.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (msg.what == 0)
			{
				// Any successful load counts as a change, even when the contents are the same.
				hasChange = true;
				MRManageActivity.facilityList = (ArrayList<FacilityBean>)msg.obj;
				// The adapter is created on the first load only; later loads hand the new list to
				// the existing adapter.
				if(adapter==null){
					adapter = new FacilityAdapter(MRFacilitiesActivity.this, MRManageActivity.facilityList,adapterHandler);
					listView.setAdapter(adapter);
				}else{
					adapter.setList(MRManageActivity.facilityList);
				}
				listView.setPullLoadEnable(false);
				if(MRManageActivity.facilityList==null||MRManageActivity.facilityList.size()==0){
					noDataLayout.setVisibility(View.VISIBLE);
	        		listView.setVisibility(View.GONE);
	        	}else{
	        		noDataLayout.setVisibility(View.GONE);
	        		listView.setVisibility(View.VISIBLE);
	        	}
			}
			else
			{
				String errorInfor = (String)msg.obj;
				if (!TextUtils.isEmpty(errorInfor))
				{
					T.showShort(MRFacilitiesActivity.this, errorInfor);
				}
				// On failure, the previous shared list stays on screen; the empty view appears
				// only when there is nothing cached.
				if(MRManageActivity.facilityList==null||MRManageActivity.facilityList.size()==0){
					noDataLayout.setVisibility(View.VISIBLE);
	        		listView.setVisibility(View.GONE);
	        	}
			}
			return true;
		}
	});
}
