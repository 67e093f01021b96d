/*
 * Lists leave records for one staff member, with two tabs that each request a different history
 * type from the server. onCreate reads the staff id, then runs initView and the first
 * getLeaveHistory. After that, every fetch starts from a tab click or a pull-to-refresh.
 * getLeaveHistory posts a JSON body holding the current tab type and the staff id through
 * LeaveHistoryAsyncTask. getLeaveHistoryHandler receives the result, hides the loading overlay,
 * stops the refresh animation, and either fills the adapter or shows the empty body.
 * leaveHistoryType is the shared state that links the tab listeners to the request.
 */
package com.cyvonia.cam.android.phone.activity.leave;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.LeaveHistoryAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.leave.adapter.LeaveHistoryAdapter;
import com.cyvonia.cam.android.phone.leave.bean.LeaveHistoryBean;
import com.cyvonia.cam.android.phone.leave.bean.LeaveHistoryList;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假返回信息界面
 *
 */
public class LeaveHistoryActivity extends BaseWatcherActivity{
    /**
     * body is shown when there are no records and hidden when the list has data.
     */
    private RelativeLayout backBtn, body;
    private XListView leaveHistoryList;
    private TextView backTv;
    private ImageView backImg;
    private RelativeLayout title;
    private RelativeLayout loading;
    private LeaveHistoryAdapter leaveHistoryAdapter = null;
    private CAMApp csq;
    
    /**是否跳转单据 */
    public final static String GO_BILL = "isGoBill";
    /**
     * Values for leaveHistoryType and for the request's "type" field; each tab listener is built
     * with one of them.
     */
    public final static int LEAVE_HISTORY = 1;
    public final static int LEAVE_THISYEAR = 0;
    public final static String LEAVE_ID = "leaveId";
    public final static String LEAVE_TYPE = "leavetype";
    /**
     * JSON key for the staff id in the request body. It differs from the "staffId" intent extra
     * read in onCreate.
     */
    public static final String LEAVE_STAFF = "staffid";
    public final static String LEAVEHISTORY_TYPE = "type";
    private String leaveType;
    private String staffId;
    
    private String staffName;
    
    public final static int REPEAL_LEAVE_BILL = 3026;
    
    private List<LeaveHistoryBean> leaveData = new ArrayList<LeaveHistoryBean>();
    private LeaveHistoryList leaveHistoryData = new LeaveHistoryList();
    
    private RelativeLayout rl_center, rl_leaveHistory, rl_thisYear, 
                        rl_leaveHistory_Tag, rl_thisYear_Tag;
    /**
     * Starts at LEAVE_THISYEAR (0), so the first request and the initial tab highlight are for
     * this year.
     */
    private int leaveHistoryType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        leaveType = intent.getStringExtra(LEAVE_TYPE);
        // The extra key is "staffId" with a capital I. If the extra is missing, staffId is null,
        // and JSONObject.put with a null value removes the key, so the request then carries only
        // the type.
        staffId = intent.getStringExtra("staffId");
        staffName = intent.getStringExtra("staffname");
        setContentView(R.layout.activity_leave_history);
        initView();
        getLeaveHistory();
    }

    /**
     * 初始化试图
     */
    public void initView(){
        LayoutProportion proportion = CAMApp.getInstance().getProportion();
        title = (RelativeLayout)findViewById(R.id.list_title);
        // The overlay is inflated from its own layout and added to the leavehistory_list_baffle
        // container; waitingOn and waitingOff toggle it around each request.
        View lv = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar)lv.findViewById(R.id.progressBar1));
        backBtn = (RelativeLayout)findViewById(R.id.back_lay);
        body = (RelativeLayout)findViewById(R.id.leave_list_body);
        loading = (RelativeLayout)findViewById(R.id.leavehistory_list_baffle);
        loading.addView(lv);
        backImg = (ImageView)findViewById(R.id.back_list_img);
        ImageView addImg = (ImageView)findViewById(R.id.leavehistory_list_none_img);
        Helper.setHeightAndWidth(backImg,proportion.title_backH,proportion.title_backW);
        // The empty-state image is a square one and a half title heights wide, in integer math;
        // for example, titleH 90 gives 135 pixels.
        Helper.setHeightAndWidth(addImg,proportion.titleH*3/2,proportion.titleH*3/2);
        title.getLayoutParams().height = proportion.titleH;
        leaveHistoryList = (XListView)findViewById(R.id.leavehistory_list);
        backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Runs the activity's back handling first, then finish closes the screen.
                LeaveHistoryActivity.this.onBackPressed();
                LeaveHistoryActivity.this.finish();
            }
        });
        leaveHistoryList.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        leaveHistoryList.setDividerHeight(1);
        leaveHistoryList.setFadingEdgeLength(0);
        leaveHistoryList.setCacheColorHint(0);
        leaveHistoryList.setPullLoadEnable(false);
        leaveHistoryList.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                // Resets leaveData and hides the empty body before the refetch, so the empty state
                // comes back only if the new result is empty.
                leaveData = new ArrayList<LeaveHistoryBean>();
                if(body.getVisibility() == View.VISIBLE){
                    body.setVisibility(View.GONE);
                }
                getLeaveHistory();
            }
            
            @Override
            public void onLoadMore() {
            }
        });
        rl_center = (RelativeLayout) findViewById(R.id.leavehistory_centenrtitle);
        rl_leaveHistory = (RelativeLayout) findViewById(R.id.rl_leavehistory);
        rl_leaveHistory_Tag = (RelativeLayout) findViewById(R.id.rl_leavehistory_tag);
        rl_thisYear = (RelativeLayout) findViewById(R.id.rl_thisyear);
        rl_thisYear_Tag = (RelativeLayout) findViewById(R.id.rl_thisyear_tag);
        // Each tab is a quarter of the submit button width; for example, submitW 600 gives tabs
        // 150 pixels wide.
        rl_thisYear.getLayoutParams().width = proportion.submitW / 4;
        rl_leaveHistory.getLayoutParams().width = proportion.submitW / 4;
        // Sets the tab highlight to match leaveHistoryType at start-up; LeaveHistoryListener makes
        // the same choice on each click.
        if (leaveHistoryType == LEAVE_THISYEAR) {
            rl_thisYear_Tag.setVisibility(View.VISIBLE);
            rl_leaveHistory_Tag.setVisibility(View.GONE);
        } else {
            rl_thisYear_Tag.setVisibility(View.GONE);
            rl_leaveHistory_Tag.setVisibility(View.VISIBLE);
        }
        initEvent();
    }
    
    private void initEvent(){
        rl_leaveHistory.setOnClickListener(new LeaveHistoryListener(LEAVE_HISTORY));
        rl_thisYear.setOnClickListener(new LeaveHistoryListener(LEAVE_THISYEAR));
    }
    
    private class LeaveHistoryListener implements View.OnClickListener{

        /**
         * Tab type fixed at construction. On click it is copied into leaveHistoryType, so
         * getLeaveHistory requests that tab.
         */
        private int thistoryType;
        
        public LeaveHistoryListener(int type){
            this.thistoryType = type;
        }

        @Override
        public void onClick(View v) {
            // Must be set before getLeaveHistory, because the request reads leaveHistoryType when
            // it builds the body. Tapping the active tab again just refetches the same type.
            leaveHistoryType = thistoryType;
            if (thistoryType == LEAVE_THISYEAR) {
                rl_thisYear_Tag.setVisibility(View.VISIBLE);
                rl_leaveHistory_Tag.setVisibility(View.GONE);
                
                
            } else {
                rl_thisYear_Tag.setVisibility(View.GONE);
                rl_leaveHistory_Tag.setVisibility(View.VISIBLE);
            }
            getLeaveHistory();
        }
        
    }
    
    private void getLeaveHistory(){
        JSONObject obj = new JSONObject();
        try {
            // Builds a body such as {"type":1,"staffid":<staff id>} for the history tab.
            obj.put(LEAVEHISTORY_TYPE, leaveHistoryType);
            obj.put(LEAVE_STAFF, staffId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(obj.toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The overlay goes up before the task starts, and the handler takes it down in both the
        // success and the failure branch.
        Helper.waitingOn(loading);
        HttpPost request = new HttpPost(CAMApp.getInstance().getRequestUrl().req(
                RequestURL.Path.LeaveHistory));
        request.setEntity(entity);
        LeaveHistoryAsyncTask task = new LeaveHistoryAsyncTask(this,
                getLeaveHistoryHandler);
        task.execute(new HttpJson(request));
    }
    
    /**
     * Treats what 0 as success and expects a LeaveHistoryList in the message data under
     * "leave_historys"; treats what 1 as failure. Any other code is ignored and leaves the overlay
     * showing.
     */
    public Handler getLeaveHistoryHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 成功
                case 0:
                    leaveHistoryList.stopRefresh();
                    Helper.waitingOff(loading);
                    Bundle data = msg.getData();
                    leaveHistoryData = (LeaveHistoryList) data.getSerializable("leave_historys");
                    leaveData = leaveHistoryData.getLeaveHistoryData();
                    // An empty or missing list shows the empty body; any record hides it.
                    if(leaveData != null && leaveData.size() != 0){
                        body.setVisibility(View.GONE);
                    }else{
                        body.setVisibility(View.VISIBLE);
                    }
                    // The adapter is created once and then updated in place, so tab switches and
                    // refreshes keep the same adapter.
                    if (leaveHistoryAdapter == null) {
                        leaveHistoryAdapter = new LeaveHistoryAdapter(LeaveHistoryActivity.this,leaveData);
                        leaveHistoryList.setAdapter(leaveHistoryAdapter);
                    } else {
                        leaveHistoryAdapter.updateAdapter(leaveData);
                    }
                    break;

                // 失败
                case 1:
                    Helper.waitingOff(loading);
                    leaveHistoryList.stopRefresh();
                    // On failure a new adapter over an empty list replaces the old one, so rows
                    // from an earlier tab are cleared and the empty body shows.
                    leaveData = new ArrayList<LeaveHistoryBean>();
                    leaveHistoryAdapter = new LeaveHistoryAdapter(LeaveHistoryActivity.this,leaveData);
                    leaveHistoryList.setAdapter(leaveHistoryAdapter);
                    body.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };



}
