/*
 * Shows the apply screen for one category, chosen by the "action" extra: four rows (pending,
 * passed, rejected, copied-to) open list screens, and a tabbed pager of ApplyListFragment is built
 * from tabs fetched by GetFormTabTask. onCreate shows a blocking layer and starts that task; its
 * result reaches handler, which builds the fragments and pager and then asks QueryRedCountTask for
 * per-tab counts that showBadgeHandler writes onto the indicator. tabList, fragments and titleList
 * are filled together, so an index in one names the same tab in the others. Broadcasts,
 * child-screen results and push extras act on the fragments whose tab filter is 0 or on the warn
 * icons, and QueryTask sets those icons from a server badge query.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.application.fragment.ApplyListFragment;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AuditFileterActivity extends BaseWatcherFragmentActivity {
    /**
     * Action string that UploadStateReceiver listens for; ADD and SUBTRACT are the boolean extra
     * keys it reads.
     */
    public static final String UPLOAD_STATE_FILTER = "upload_state_filter";
    /**
     * Request code for the create screens of actions 0 to 3; an OK result with this code refreshes
     * the filter-0 fragments.
     */
    public static final int REQUEST_CODE_ADD_APPLY = 9797;
    public static final String ADD = "add";
    public static final String SUBTRACT = "subtract";
    /**
     * Badge type codes sent as "type" by query(); refreshRemind picks one per action, and action 4
     * uses 6.
     */
    private static final int BADGE_PAY_APPLY = 0;
    private static final int BADGE_SALES_APPLY = 1;
    private static final int BADGE_BUY_APPLY = 2;
    private static final int BADGE_GENERA_APPLY = 3;
    private static final int BADGE_OVERTIME_APPLY = 6;
    private UploadStateReceiver uploadReceiver;
    private RequestURL res;
    private RelativeLayout pendingApproval;
    private RelativeLayout passApproval;
    private RelativeLayout rejectApproval;
    private RelativeLayout copytoApproval;
    private RelativeLayout baffleLayer;
    private TextView title;
    private ImageView img0;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView pendingIcon;
    private ImageView passIcon;
    private ImageView rejectIcon;
    private ImageView copytoIcon;
    private TextView gobackText;
    private RelativeLayout addLay;
    private ImageView addApply;
    private ImageView waitaudit_warn;
    private ImageView agree_warn;
    private ImageView reject_warn;
    private ImageView cc_warn;
    private LayoutProportion proportion;
    private RelativeLayout titleLay;
    private RelativeLayout gobacklay;
    private ImageView gobackImg;
    private ProgressBar progressBar;

    private CAMApp app;
    private String backStr;
    private RelativeLayout bodyLay;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Page titles appended once per tab in handler, read by the adapter's getPageTitle at the same
     * index.
     */
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Entry i is the fragment for tabList.get(i); instantiateItem overwrites it with the instance
     * the FragmentManager actually attached.
     */
    private List<ApplyListFragment> fragments = new ArrayList<ApplyListFragment>();
    private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();
    /**
     * Apply category from the "action" extra, 0 to 4; it selects the title, create screen, list
     * screen and the type codes sent to the server.
     */
    private int action = 0;
    /**
     * Set from "waitauditnum" by QueryTask and incremented by each upload broadcast carrying ADD
     * true.
     */
    private int waitNum = 0;
    private int pushType;//推送消息类型
    /**
     * Holds CAMApp.APPLY_STATE (1 to 4) when a type-25 push opened the screen; the next QueryTask
     * result leaves the matching warn icon untouched, then resets this to 0.
     */
    private int pushFlag = 0;
    /**
     * Receives GetFormTabTask's result; what 0 carries the tab list in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // The blocking layer is hidden for every message, so a failed or empty load still
            // unblocks the screen.
            baffleLayer.setVisibility(View.GONE);
            if(msg.what == 0){
                tabList = (ArrayList<FormTabBean>) msg.obj;
                // A null or empty list builds nothing, so pager and indicator stay null and the
                // body stays empty.
                if (tabList != null && tabList.size() > 0) {
                    fragments.clear();
                    for (int i = 0; i < tabList.size(); i++) {
                        titleList.add(tabList.get(i).name);
                        ApplyListFragment f = new ApplyListFragment();
                        Bundle b = new Bundle();
                        // Each fragment gets the category as "type" and its tab's filter as
                        // "state".
                        b.putInt("type", action);
                        b.putInt("state", tabList.get(i).filter);
                        f.setArguments(b);
                        fragments.add(f);
                    }
                    // The pager layout exists only after a non-empty tab list arrives; until then
                    // indicator is null, which showBadgeHandler and clearTodoBadge check.
                    RelativeLayout pagerLayout = (RelativeLayout)LayoutInflater.from(AuditFileterActivity.this).inflate(
                            R.layout.tab_and_pager, null);
                    bodyLay.addView(pagerLayout);

                    pager = (ViewPager)pagerLayout.findViewById(R.id.need_dealt_pager);
                    indicator = (TabPageIndicator)pagerLayout.findViewById(R.id.need_dealt_indicator);
                    // The adapter made in initView reads fragments.size(), now filled, before it
                    // is attached to the new pager.
                    fragmentPagerAdapter.notifyDataSetChanged();
                    pager.setAdapter(fragmentPagerAdapter);
                    indicator.setHasSubTitle(true);
                    indicator.setViewPager(pager);
                    indicator.setOnPageChangeListener(new ApplyListPagerListener());
                    // Counts are requested only here, after indicator exists, so showBadgeHandler
                    // has somewhere to put them.
                    requestApplyBadge();//获取各模块角标
                }
            }
            return true;
        }
    });

    /**
     * Gets per-tab counts from QueryRedCountTask in the message Bundle and shows them on the
     * indicator tabs.
     */
    private Handler showBadgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if(indicator == null){
                    return;
                }
                Bundle bundle = msg.getData();
                int count = 0;
                if(tabList != null && tabList.size() > 0){
                    for(int i=0;i<tabList.size();i++){
                        // Keys are the tab's filter as decimal text, e.g. filter 3 reads key "3";
                        // a missing key yields 0 and clears that tab's count.
                        count = bundle.getInt("" + tabList.get(i).filter, 0);
                        indicator.setItemTodoCount(i, count);
                    }
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// System bar setup is applied before the content view is set.
    	CheckHitUtil.initSystemBar(this);//沉浸式
        setContentView(R.layout.activity_application_filter);
        app = (CAMApp)getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, so the screen falls back to category 0.
        action = intent.getIntExtra("action", 0);
        backStr = intent.getStringExtra("back");
        // Both receivers are registered here and unregistered in onDestroy.
        registerUploadBroad();
        registerUpdateProgressReceiver();
        initView();
        // Stays visible until handler receives the tab list.
        baffleLayer.setVisibility(View.VISIBLE);
        // The tab request uses getTypeByAction's code, e.g. action 1 sends 9.
        new GetFormTabTask(this, handler, null).exe(true,getTypeByAction(action));
        // For a type-25 push this immediately opens ApplyListActivity above this screen.
        setPush(intent);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // The returned "id" is removed from every fragment whose tab filter is 0; before tabs
            // load tabList is empty and nothing happens.
            case 101:
                String id = data.getStringExtra("id");
                for (int i = 0; i < tabList.size(); i++) {
                    if(tabList.get(i).filter == 0){
                        fragments.get(i).removeById(id);
                    }
                }
                break;
            // Only actions 0 to 3 start their create screens for a result, so the overtime screen
            // never reaches this refresh.
            case REQUEST_CODE_ADD_APPLY:
                for (int i = 0; i < tabList.size(); i++) {
                    if(tabList.get(i).filter == 0){
                        fragments.get(i).refresh();
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Reads "pushType" and, for type 25, opens the list screen with a state derived from
     * CAMApp.APPLY_STATE and records that state in pushFlag.
     */
    public void setPush(Intent intent){
    	pushType = intent.getIntExtra("pushType", 0);
    	// 25: apply push message
    	if(pushType == 25){
    		Intent i = new Intent();
    		i.setClass(this, ApplyListActivity.class);
    		i.putExtra("action", action);
    		i.putExtra("pushType", pushType);
			// APPLY_STATE maps to the "state" extra as 1 to 1, 2 to 0, 3 to 3, 4 to 2; any other
			// value adds no state, keeps pushFlag, and still starts the screen.
			switch (CAMApp.APPLY_STATE){
			case 1:
				pushFlag = 1;
				i.putExtra("state", 1);
				break;
			case 2:
				pushFlag = 2;
				i.putExtra("state", 0);
				break;
			case 3:
				pushFlag = 3;
				i.putExtra("state", 3);
				break;
			case 4:
				pushFlag = 4;
				i.putExtra("state", 2);
				break;
			}
    		startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    	}
    }

    /**
     * Needs setContentView, backStr and action set first; it finds views, sizes them from
     * LayoutProportion, sets texts and listeners, and creates the adapter.
     */
    private void initView() {
        pendingApproval = (RelativeLayout)findViewById(R.id.pending_approval);
        passApproval = (RelativeLayout)findViewById(R.id.pass_approval);
        rejectApproval = (RelativeLayout)findViewById(R.id.reject_approval);
        copytoApproval = (RelativeLayout)findViewById(R.id.copyto_approval);
        baffleLayer = (RelativeLayout)findViewById(R.id.filter_baffle_layer);
        addLay = (RelativeLayout)findViewById(R.id.filter_submit);
        
        pendingIcon = (ImageView)findViewById(R.id.pending_approval_img);
        passIcon = (ImageView)findViewById(R.id.pass_approval_img);
        rejectIcon = (ImageView)findViewById(R.id.reject_approval_img);
        copytoIcon = (ImageView)findViewById(R.id.copyto_approval_img);
        
        img0 = (ImageView)findViewById(R.id.pending_approval_enter);
        img1 = (ImageView)findViewById(R.id.pass_approval_enter);
        img2 = (ImageView)findViewById(R.id.reject_approval_enter);
        img3 = (ImageView)findViewById(R.id.copyto_approval_enter);
        addApply = (ImageView)findViewById(R.id.add_apply);
        gobackText = (TextView)findViewById(R.id.filter_goback_text);
        title = (TextView)findViewById(R.id.filter_title_text);
        progressBar = (ProgressBar)findViewById(R.id.filter_baffle_progress);
        Helper.setProgressFor6(progressBar);
        // The back label uses the "back" extra when non-empty, otherwise the default text.
        if (!StringUtil.isEmpty(backStr)) {
            gobackText.setText(backStr);
        } else {
            gobackText.setText("返回");
        }
        waitaudit_warn = (ImageView)findViewById(R.id.pending_approval_waran);
        agree_warn = (ImageView)findViewById(R.id.pass_approval_waran);
        reject_warn = (ImageView)findViewById(R.id.reject_approval_waran);
        cc_warn = (ImageView)findViewById(R.id.copyto_approval_waran);
        
        // Rows take more_item_otherH and their icons half of it, truncated by the int cast: 121
        // gives 60.5, stored as 60.
        pendingApproval.getLayoutParams().height = proportion.more_item_otherH;
        passApproval.getLayoutParams().height = proportion.more_item_otherH;
        rejectApproval.getLayoutParams().height = proportion.more_item_otherH;
        copytoApproval.getLayoutParams().height = proportion.more_item_otherH;
        
        pendingIcon.getLayoutParams().height = (int) ((double)proportion.more_item_otherH*0.5);
        pendingIcon.getLayoutParams().width = (int) ((double)proportion.more_item_otherH*0.5);
        passIcon.getLayoutParams().height = (int) ((double)proportion.more_item_otherH*0.5);
        passIcon.getLayoutParams().width = (int) ((double)proportion.more_item_otherH*0.5);
        rejectIcon.getLayoutParams().height = (int) ((double)proportion.more_item_otherH*0.5);
        rejectIcon.getLayoutParams().width = (int) ((double)proportion.more_item_otherH*0.5);
        copytoIcon.getLayoutParams().height = (int) ((double)proportion.more_item_otherH*0.5);
        copytoIcon.getLayoutParams().width = (int) ((double)proportion.more_item_otherH*0.5);
        
        // Enter arrows are square, item_enter on each side.
        img0.getLayoutParams().height = proportion.item_enter;
        img0.getLayoutParams().width = proportion.item_enter;
        img1.getLayoutParams().height = proportion.item_enter;
        img1.getLayoutParams().width = proportion.item_enter;
        img2.getLayoutParams().height = proportion.item_enter;
        img2.getLayoutParams().width = proportion.item_enter;
        img3.getLayoutParams().height = proportion.item_enter;
        img3.getLayoutParams().width = proportion.item_enter;
        addLay.getLayoutParams().height = proportion.titleButtonH;
        addLay.getLayoutParams().width = proportion.titleButtonH;
        

        titleLay = (RelativeLayout)findViewById(R.id.filter_top);
        gobacklay = (RelativeLayout)findViewById(R.id.filter_goback);
        gobackImg = (ImageView)findViewById(R.id.filter_goback_icon);
                
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);
        
        // setTitle reads action, which onCreate sets before calling initView.
        setTitle();
        initEvent();
        
        bodyLay = (RelativeLayout)findViewById(R.id.bodyLayout);
        // The adapter reads fragments and titleList directly; it is created before any pager
        // exists and attached in handler.
        fragmentPagerAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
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
                // super.instantiateItem can return a fragment already held by the FragmentManager
                // instead of getItem's; storing it keeps removeById, refresh and notifyChanged
                // aimed at the shown instance.
                ApplyListFragment fragment = (ApplyListFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                    Object object) {
                super.setPrimaryItem(container, position, object);
            }

        };
        
        
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets the title text for actions 0 to 4; any other value leaves the layout's text.
     */
    public void setTitle() {
        switch (action) {
        case 0:
            title.setText("报销申请");
            break;
        case 1:
            title.setText("促销申请");
            break;
        case 2:
            title.setText("采购申请");
            break;
        case 3:
            title.setText("通用申请");
            break;
        case 4:
            title.setText("加班");
            break;
        }
    }

    /**
     * Maps action to its badge code and starts query(); actions outside 0 to 4 send nothing.
     */
    private void refreshRemind() {
        switch (action) {
        case 0:
            query(BADGE_PAY_APPLY);
            break;
        case 1:
            query(BADGE_SALES_APPLY);
            break;
        case 2:
            query(BADGE_BUY_APPLY);
            break;
        case 3:
            query(BADGE_GENERA_APPLY);
            break;
        case 4:
            query(BADGE_OVERTIME_APPLY);
            break;
        }
    }

    private void initEvent() {
        // Finishes with the right-slide animation, as the back key does in onKeyDown.
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AuditFileterActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // Each row opens its list for state 0 to 3 and hides its own warn icon; a later QueryTask
        // result can show it again.
        pendingApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoApplyList(0);
                waitaudit_warn.setVisibility(View.GONE);
            }
        });

        passApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoApplyList(1);
                agree_warn.setVisibility(View.GONE);
            }
        });

        rejectApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoApplyList(2);
                reject_warn.setVisibility(View.GONE);
            }
        });

        copytoApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoApplyList(3);
                cc_warn.setVisibility(View.GONE);
            }
        });

        // Opens the create screen for the category with "isAdd" true; actions outside 0 to 4 do
        // nothing.
        addLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (action) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(AuditFileterActivity.this,
                            PayApplyActivity.class);
                    intent.putExtra("isAdd", true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 1:
                    intent = new Intent();
                    intent.setClass(AuditFileterActivity.this,
                            SalesApplyActivity.class);
                    intent.putExtra("isAdd", true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 2:
                    intent = new Intent();
                    intent.setClass(AuditFileterActivity.this,
                            BuyApplyActivity.class);
                    intent.putExtra("isAdd", true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 3:
                    intent = new Intent();
                    intent.setClass(AuditFileterActivity.this,
                            GeneralApplyActivity.class);
                    intent.putExtra("isAdd", true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_APPLY);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case 4:
					intent = new Intent();
					intent.setClass(AuditFileterActivity.this,
							OvertimeActivity.class);
					intent.putExtra("isAdd", true);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
                }
            }
        });
    }

    /**
     * Overtime (action 4) opens OvertimeListActivity with only "state"; other categories open
     * ApplyListActivity with "state" and "action".
     */
    public void gotoApplyList(int state) {
        Intent intent = new Intent();
        if(action == 4){
        	intent.setClass(AuditFileterActivity.this, OvertimeListActivity.class);
        	intent.putExtra("state", state);
        }else{
        	intent.setClass(AuditFileterActivity.this, ApplyListActivity.class);
        	intent.putExtra("state", state);
        	intent.putExtra("action", action);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Shows the blocking layer and posts {"type": type} as UTF-8 to the querybadge path;
     * QueryTask.onPostExecute reads the reply and hides the layer.
     */
    public void query(int type) {
        baffleLayer.setVisibility(View.VISIBLE);
        QueryTask task = new QueryTask(AuditFileterActivity.this, null, null);
        JSONObject json = new JSONObject();
        try {
            HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.querybadge));
            json.put("type", type);
            httpPost.setEntity(new StringEntity(json.toString(), "utf-8"));
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 注册上传状态广播接收者
     */
    private void registerUploadBroad() {
        // Delivers UPLOAD_STATE_FILTER broadcasts to uploadReceiver for this activity's lifetime.
        IntentFilter filter = new IntentFilter(UPLOAD_STATE_FILTER);
        uploadReceiver = new UploadStateReceiver();
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * 注册接收更新进度广播接收者
     */
    private void registerUpdateProgressReceiver() {
        // Delivers progress broadcasts to updateProgressReciver, which tells the filter-0
        // fragments to redraw.
        IntentFilter filter = new IntentFilter("update_apply_progress_intent_filter");
        updateProgressReciver = new UpdateProgressReceiver();
        registerReceiver(updateProgressReciver, filter);
    }
    
    @Override
    protected void onDestroy() {
    	// Each unregister is wrapped so a Throwable from it cannot stop the other unregister or
    	// super.onDestroy.
    	if(uploadReceiver != null){
    		try {
    			unregisterReceiver(uploadReceiver);
			} catch (Throwable e) {
			}
            
    	}
        if (updateProgressReciver != null) {
            try {
                unregisterReceiver(updateProgressReciver);
            } catch (Throwable e) {
            }
        }
    	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the right-slide animation; every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    /**
     * Badge query task whose result sets the four warn icons and waitNum, then clears pushFlag.
     */
    class QueryTask extends BaseAsyncTask {

        public QueryTask(Context context, Handler hd,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuids) {
            super(context, hd, uuids);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // A cancelled task resets pushFlag and hides the layer without touching the icons.
            if (isCancelled()) {
            	pushFlag = 0;
                baffleLayer.setVisibility(View.GONE);
                return;
            }
            // Helper.check decides success; optInt and optBoolean give 0 and false for missing
            // fields.
            if (Helper.check(json)) {
                waitNum = json.optInt("waitauditnum");
                int agree = json.optInt("agreenum");
                int reject = json.optInt("rejectnum");
                int cc = json.optInt("ccnum");
                
                boolean iswaitaudit = json.optBoolean("iswaitaudit");
                boolean isagree = json.optBoolean("isagree");
                boolean isreject = json.optBoolean("isreject");
                boolean iscc = json.optBoolean("iscc");
                // The pending icon follows iswaitaudit directly; the other three show on true
                // unless pushFlag names their row (1 agree, 4 reject, 3 cc), in which case that
                // icon keeps its current visibility.
                if (iswaitaudit) {
                    waitaudit_warn.setVisibility(View.VISIBLE);
                } else {
                    waitaudit_warn.setVisibility(View.GONE);
                }
                if (isagree){
                	if(pushFlag != 1){
                		agree_warn.setVisibility(View.VISIBLE);
                	}
                } else {
                    agree_warn.setVisibility(View.GONE);
                }
                if (isreject){
                	if(pushFlag != 4){
                		reject_warn.setVisibility(View.VISIBLE);
                	}
                } else {
                    reject_warn.setVisibility(View.GONE);
                }
                if (iscc){
                	if(pushFlag != 3){
                		cc_warn.setVisibility(View.VISIBLE);
                	}
                } else {
                    cc_warn.setVisibility(View.GONE);
                }
            } else {
                // Falls back to "message" when "explanation" is empty or missing; with neither,
                // the toast shows empty text.
                String explanation = json.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = json.optString("message", "");
                }
                Toast.makeText(AuditFileterActivity.this, explanation,
                        Toast.LENGTH_LONG).show();
            }
            // Cleared after every completed reply, so a push only affects the first result.
            pushFlag = 0;
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * An ADD true extra raises waitNum by one and shows the pending icon; the SUBTRACT flag read
     * here changes nothing.
     */
    class UploadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean add = intent.getBooleanExtra(ADD, false);
            boolean subtract = intent.getBooleanExtra(SUBTRACT, false);
            if (add) {
            	waitNum ++;
            	waitaudit_warn.setVisibility(View.VISIBLE);
            }
        }
    }
    private UpdateProgressReceiver updateProgressReciver;
    
    /**
     * Each broadcast calls notifyChanged on every fragment whose tab filter is 0.
     */
    private class UpdateProgressReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < tabList.size(); i++) {
                if(tabList.get(i).filter == 0){
                    fragments.get(i).notifyChanged();
                }
            }
        }
    }

    /**
     * Selecting a page clears that page's count on the indicator.
     */
    private class ApplyListPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            clearTodoBadge(position);
        }

    }

    /**
     * Sends converterApplyType's code for the category; counts arrive in showBadgeHandler.
     */
    private void requestApplyBadge() {
        new QueryRedCountTask(this, showBadgeHandler, null).query(true, converterApplyType(action));
    }

    /**
     * 根据index清除该模块的角标
     * @param position
     */
    private void clearTodoBadge(int position){
        // indicator stays null until a non-empty tab list has built the pager, so early page
        // events do nothing.
        if(indicator != null){
            indicator.setItemTodoCount(position, 0);
        }
    }

    /**
     * 申请类型转换
     * @param applyType
     * @return
     */
    private int converterApplyType(int applyType) {
        // Maps 0 to 10, 1 to 8, 2 to 9, 3 to 7; any other action, 4 included, gives 10.
        switch (applyType) {
        case 0: // 报销
            return 10;
        case 1: // 促销
            return 8;
        case 2: // 采购
            return 9;
        case 3: // 通用
            return 7;
        default:
            return 10;
        }
    }

    private int getTypeByAction(int applyType) {
        // Maps 0 to 10, 1 to 9, 2 to 8; any other action, 4 included, gives 7.
        switch(applyType) {
        case 0: // 报销
            return 10;
        case 1: // 促销
            return 9;
        case 2: // 采购
            return 8;
        default:// 通用
            return 7;
        }
    }
}
