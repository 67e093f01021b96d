/*
 * Lists the people of a mission, either its participants or its copied recipients, depending on
 * the boolean "from" intent extra. The intent also carries the mission id and a list of staff ids.
 * onCreate shows a covering baffle and posts a log sync; when the sync handler answers, it hides
 * the baffle and initAdapter turns the ids into sorted Staff objects from the tenant's staff map.
 * In participant mode each person is placed in a done or ongoing list by their last progress in
 * the mission log database. Otherwise everyone goes into the single top list with a cc adapter.
 */
package com.cyvonia.cam.android.mission.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.mission.adapter.MissionCcAdapter;
import com.cyvonia.cam.android.mission.adapter.MissionMateAdapter;
import com.cyvonia.cam.android.mission.http.MissionHttp;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务参与者及抄送人界面
 */
public class MissionMemActivity extends BaseWatcherActivity{
	private CAMApp app;
	private LayoutProportion ss;
	private ImageView back_img;
	private RelativeLayout rela_top,back_layout,baffler;
	private ForScrollListView lv,lv_done;
	private TextView tv_title,tv_done,tv_going;
	private ArrayList<Staff> peopleList =null;	
	private ArrayList<String> similarIdList = null;	// 这里只读取UserId
	private final String TITLE_MATE = "任务参与者";
	private final String TITLE_CC = "抄送人";
	private String missId;
	/**
	 * True selects participant mode with the done/ongoing split; false selects the
	 * copied-recipient list.
	 */
	private boolean from;
	private MissionMateAdapter adapter;
	private MissionMateAdapter adapter2;
	private MissionCcAdapter ccAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people_detail);
		// Views are bound before the sync is posted, because its handler touches baffler and the
		// lists.
		initView();
		Intent intent = getIntent();
		// The id list may be null; initAdapter then shows an empty list.
		similarIdList = (ArrayList<String>)intent.getExtras().get("peoplelist");
		missId = intent.getExtras().getString("id");
		from = intent.getExtras().getBoolean("from");
		
		// The sync result decides when the lists are first built, so they show the stored progress
		// after the sync handler has run.
		MissionHttp.postLog(this, updateLogHandler, missId, CAMApp.getInstance().getMissionInfoDbHelper(
		        CAMApp.getInstance().getTenant()).getMissionLogVersion(missId));
		baffler.setVisibility(View.VISIBLE);
	}
	
	private Handler updateLogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    baffler.setVisibility(View.GONE);
		    // The lists are rebuilt on every message, so they also appear when the sync reports
		    // failure; only code 0 additionally notifies the adapters.
		    initAdapter();
			switch (msg.what) {
			case 0:
			    if (adapter != null) {
			        adapter.notifyDataSetChanged();
			    }
			    if (adapter2 != null) {
			        adapter2.notifyDataSetChanged();
			    }
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initAdapter() {
	    //根据id获取人员
        peopleList = new ArrayList<Staff>();
        HashMap<String, Staff> staffMap = CAMApp.getInstance()
                .getStaffMap(CAMApp.getInstance().getTenant(), false);
        if (similarIdList != null) {
            for (int i = 0; i < similarIdList.size(); i++) {
                // Ids with no entry in the staff map are skipped, so three ids with one unknown
                // give two rows.
                Staff staff = staffMap.get(similarIdList.get(i));
                if(staff != null){
                    peopleList.add(staffMap.get(similarIdList.get(i)));
                }
            }
            
        }
        StaffSet.sort(peopleList);
       
        //进度情况
        if(from){
            ArrayList<Staff> pSt = new ArrayList<Staff>();
            ArrayList<Staff> pingSt = new ArrayList<Staff>();
            for(int i = 0;i<peopleList.size();i++){
                Staff st =  peopleList.get(i);
                double percent = CAMApp.getInstance()
                        .getMissionLogDbHelper(CAMApp.getInstance().getTenant())
                        .getStaffLastPro(missId,st.getId());
                // Only an exact progress of 1 counts as done; for example 0.99 lands in the
                // ongoing list.
                if(percent == 1){
                    pSt.add(st);
                }else{
                    pingSt.add(st);
                }
                 
            }
            // An empty group hides both its header text and its list.
            if(pingSt.size() ==0){
                tv_going.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }else{
                adapter = new MissionMateAdapter(MissionMemActivity.this,pingSt,ss,missId);
                lv.setAdapter(adapter);
            }
            tv_title.setText(TITLE_MATE);
            if(pSt.size() == 0){
                tv_done.setVisibility(View.GONE);
                lv_done.setVisibility(View.GONE);
            }else{
                adapter2 = new MissionMateAdapter(MissionMemActivity.this,pSt,ss,missId);
                lv_done.setAdapter(adapter2);
            }
        }else{
            // Copied-recipient mode hides both section headers and the done list, leaving the top
            // list under the cc title.
            tv_done.setVisibility(View.GONE);
            tv_going.setVisibility(View.GONE);
            lv_done.setVisibility(View.GONE);
            ccAdapter = new MissionCcAdapter(MissionMemActivity.this,peopleList,ss,missId);
            lv.setAdapter(ccAdapter);
            tv_title.setText(TITLE_CC);
        }
	}
	
	private void initView(){
	    app = CAMApp.getInstance();
	    ss = app.getProportion();
	    rela_top = (RelativeLayout) findViewById(R.id.rela_detail_top);
	    back_layout = (RelativeLayout) findViewById(R.id.mates_multi_title_left_layout);
	    back_img = (ImageView) findViewById(R.id.mates_multi_title_left_image);
		tv_title = (TextView) findViewById(R.id.tv_detail_top_title);
		tv_done = (TextView) findViewById(R.id.mission_member_done_text);
		tv_going = (TextView) findViewById(R.id.mission_member_going_text);
		
		baffler = (RelativeLayout) findViewById(R.id.rela_detail_baffle_plater_layout);
		
		lv_done = (ForScrollListView) findViewById(R.id.mission_member_done_list);
		// A cache colour hint of 0 makes the list's scroll cache transparent.
		lv_done.setCacheColorHint(0);
		lv_done.setFadingEdgeLength(0);
		Drawable div = getResources().getDrawable(R.drawable.shepi_divider);
		lv_done.setDivider(div);
		
	    lv = (ForScrollListView) findViewById(R.id.lv_detail_top_list);
		lv.setCacheColorHint(0);
		lv.setFadingEdgeLength(0);
		Drawable dividerD = getResources().getDrawable(R.drawable.shepi_divider);
		lv.setDivider(dividerD);
		rela_top.getLayoutParams().height = ss.titleH;
		Helper.setHeightAndWidth(back_img, ss.title_backH, ss.title_backW);
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setting a result.
				finish();
			}
		});
		
	}
}
