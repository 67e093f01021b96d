/*
 * Shows overtime requests as a tab strip with one OvertimeFragment per tab returned by
 * GetFormTabTask, and opens OvertimeListActivity or OvertimeActivity for single lists and new
 * requests. onCreate binds and sizes the views and shows a blocking overlay. It then starts the
 * tab query, handles any push extras in setPush and registers a broadcast receiver. The tab
 * handler builds the fragments, pager and indicator, then asks QueryRedCountTask for badge counts,
 * which showBadgeHandler writes into the indicator. tabList and fragments are kept index-aligned,
 * so tab position i, tab filter i and fragment i describe the same page.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.application.fragment.OvertimeFragment;
import com.cyvonia.cam.android.application.task.QueryOvertimrPushTask;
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
import com.cyvonia.cam.android.phone.util.CAMLog;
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

/**
 * 加班申请
 * 
 * */

public class OvertimeFilterActivity extends BaseWatcherFragmentActivity {

    /**
     * Request code for the add button's launch of OvertimeActivity; a RESULT_OK reply makes every
     * tab whose filter is MY_APPLY reload its list.
     */
    public static final int REQUEST_CODE_ADD = 9797;
    /**
     * Request code whose RESULT_OK reply carries an "id" extra; that id is removed from every
     * fragment whose tab filter is MY_APPLY.
     */
    public static final int REAPEL = 1001;

    private TextView gobackTv;
    private ImageView gobackImg;
    private RelativeLayout myApply;
    private RelativeLayout copytoApproval;
    private RelativeLayout myOvertime;
    private RelativeLayout noneOpenLay;
    private RelativeLayout titleLay;
    private RelativeLayout bodyTabLay;
    // 添加按钮
    private RelativeLayout addLay;
    private ImageView my_apply_warn;
    private ImageView my_overtime_warn;
    private ImageView cc_warn;
    private ImageView noneImg;
    private ImageView img0;
    private ImageView img1;
    private ImageView img2;
    private RelativeLayout gobacklay;
    /**
     * Full-screen overlay shown while a request runs. It is hidden by the tab handler and by
     * QueryTask; setPush's role 1 branch only shows it.
     */
    public RelativeLayout baffleLayer;
    private RequestURL res;
    private CAMApp app;
    private LinearLayout bodyLay;
    private ProgressBar progressBar;
    private TextView titleTv;
    private String backStr;
    /**
     * List states sent as the "state" extra to OvertimeListActivity. They are also compared with a
     * tab's filter value and with pushFlag.
     */
    public final static int MY_APPLY = 0;
    public final static int MY_PASS = 1;
    public final static int MY_REJECT = 2;
    public final static int MY_CC = 3;
    public final static int MY_OVERTIME = 4;
    private ImageView myApplyIcom;
    private ImageView myOvertimeIcom;
    private ImageView copytoIcom;
    private LayoutProportion proportion;

    /**
     * Tab titles in tab order, appended by the tab handler and read by position in getPageTitle.
     */
    private ArrayList<String> titleList = new ArrayList<String>();
    /**
     * Fragments in the same order as tabList. instantiateItem overwrites each entry with the
     * instance the FragmentManager really holds, so refresh and removeById reach the fragment on
     * screen.
     */
    private List<OvertimeFragment> fragments = new ArrayList<OvertimeFragment>();
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Last "pushType" extra read from an intent; 0 when the intent has none.
     */
    private int pushType = 0;
    private int role = 0;
    /**
     * State of the section a push opened, or -1 when no push did. QueryTask uses it to avoid
     * showing the red mark on that section's row.
     */
    private int pushFlag = -1;
    /**
     * Tabs from GetFormTabTask. Each FormTabBean supplies the title (name) and the list filter
     * passed to its fragment.
     */
    private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();

    /**
     * ADD and SUBTRACT match the boolean extras the upload receiver reads. UPLOAD_STATE_FILTER is
     * the broadcast action it listens for.
     */
    public static final String ADD = "add";
    public static final String SUBTRACT = "subtract";
    public static final String UPLOAD_STATE_FILTER = "upload_state_filter";
    private UploadStateReceiver uploadReceiver;
    /**
     * Receives GetFormTabTask's result. what == 0 with an ArrayList<FormTabBean> in obj builds the
     * tabs; a null obj becomes an empty list and builds nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Hidden for every message, so a failed or empty tab load still unblocks the screen.
            baffleLayer.setVisibility(View.GONE);
            if (msg.what == 0) {
                tabList = msg.obj != null ? (ArrayList<FormTabBean>) msg.obj
                        : new ArrayList<FormTabBean>();
                if (tabList != null && tabList.size() > 0) {
                    // One fragment per tab. The tab's filter goes in as the "type" argument, which
                    // tells the fragment which list to show.
                    fragments.clear();
                    for (int i = 0; i < tabList.size(); i++) {
                        titleList.add(tabList.get(i).name);
                        OvertimeFragment overtimeFragment = new OvertimeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", tabList.get(i).filter);
                        overtimeFragment.setArguments(bundle);
                        fragments.add(overtimeFragment);
                    }
                    // Pager and indicator exist only once this layout is inflated here. Until then
                    // indicator is null, which is why showBadgeHandler and clearTodoBadge check it
                    // first.
                    RelativeLayout tabAndPager =
                            (RelativeLayout) LayoutInflater.from(
                                    OvertimeFilterActivity.this).inflate(
                                    R.layout.tab_and_pager, null);
                    bodyTabLay.addView(tabAndPager);
                    pager = (ViewPager) tabAndPager
                            .findViewById(R.id.need_dealt_pager);
                    indicator = (TabPageIndicator) tabAndPager
                            .findViewById(R.id.need_dealt_indicator);

                    // The adapter reads fragments and titleList live, so attaching it after the
                    // loop gives it every tab.
                    fragmentPagerAdapter.notifyDataSetChanged();
                    pager.setAdapter(fragmentPagerAdapter);
                    indicator.setHasSubTitle(true);
                    indicator.setViewPager(pager);
                    indicator.setOnPageChangeListener(new OvertimePagerListener());
                    // Badge counts are requested only now, because they are written into the
                    // indicator created just above.
                    requestExtworkBadge();
                }
            }
            return true;
        }
    });

    /**
     * app and res are set before setPush, which reads the role, push id and request URL. initView
     * runs first because setPush and the handler touch baffleLayer and bodyTabLay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_overtime_filter);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        backStr = getIntent().getStringExtra("back");
        initView();
        // Blocks the screen until the tab handler hides it again.
        baffleLayer.setVisibility(View.VISIBLE);
        GetFormTabTask getFormTabTask =
                new GetFormTabTask(OvertimeFilterActivity.this, handler, null);
        // Tab titles and filters arrive asynchronously in handler.
        getFormTabTask.exe(true, 2);
        setPush(getIntent());
        registerUploadBroad();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed child activities change nothing. If the tabs have not loaded yet,
        // tabList is empty and both loops do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    // Matches tabs by filter value rather than by position, so the MY_APPLY tab is
                    // found wherever the server places it.
                    for (int i = 0; i < tabList.size(); i++) {
                        if (tabList.get(i).filter == OvertimeFilterActivity.MY_APPLY) {
                            fragments.get(i).refresh();
                        }
                    }
                    break;
                case REAPEL:
                    String idStr = intent.getStringExtra("id");
                    for (int i = 0; i < tabList.size(); i++) {
                        if (tabList.get(i).filter == OvertimeFilterActivity.MY_APPLY) {
                            fragments.get(i).removeById(idStr);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs the push-specific action for the "pushType" extra. A missing extra gives 0, and any
     * value other than 21 or 22 does nothing. Called from onCreate and again from onNewIntent when
     * the running instance is reused.
     */
    public void setPush(Intent intent) {
        pushType = intent.getIntExtra("pushType", 0);
        switch (pushType) {
            case 21:// 加班通知
                // Only roles 1 and 2 act on push type 21; any other role leaves the screen
                // unchanged.
                role = app.getRole();
                if (role == 1) {
                    baffleLayer.setVisibility(View.VISIBLE);
                    // Marks the apply section as the push target, so QueryTask will not raise the
                    // apply row's red mark.
                    pushFlag = MY_APPLY;
                    String id =
                            app.getPushid(pushType,
                                    true);

                    QueryOvertimrPushTask task =
                            new QueryOvertimrPushTask(
                                    OvertimeFilterActivity.this, null, null);
                    // Sends {"id": <push id>} as a UTF-8 JSON body to the overtime query path.
                    // QueryOvertimrPushTask gets no handler, so it handles its own reply.
                    HttpPost httpPost =
                            new HttpPost(res.req(RequestURL.Path.overTimequery));
                    JSONObject params = new JSONObject();
                    try {
                        params.put("id", id);
                        StringEntity entity =
                                new StringEntity(params.toString(), "utf-8");
                        httpPost.setEntity(entity);
                        task.execute(new HttpJson(httpPost));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (role == 2) {// 被安排
                    // Jumps straight to the list where the user is the assigned worker, passing
                    // pushType on so the list knows it was opened by a push.
                    pushFlag = MY_OVERTIME;
                    Intent toListIntent = new Intent();
                    toListIntent.setClass(OvertimeFilterActivity.this,
                            OvertimeListActivity.class);
                    toListIntent.putExtra("state", MY_OVERTIME);
                    toListIntent.putExtra("pushType",
                            pushType);
                    startActivity(toListIntent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                break;

            case 22:// 抄送给我审核加班
                // Push type 22 always jumps to the copied-to-me list, whatever the role.
                pushFlag = MY_CC;
                Intent toCCIntent = new Intent();
                toCCIntent.setClass(OvertimeFilterActivity.this,
                        OvertimeListActivity.class);
                toCCIntent.putExtra("state", MY_CC);
                toCCIntent.putExtra("pushType", pushType);
                startActivity(toCCIntent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CAMLog.v("respone",
                "======OvertimeFilterActivity onNewIntent======");
        pushType = intent.getIntExtra("pushType", 0);
        setPush(intent);
        super.onNewIntent(intent);
    }

    /**
     * Binds the views and sizes them from the app's LayoutProportion values. For example,
     * more_item_otherH = 121 gives 60×60 row icons after the (int) cast, and titleH = 90 gives a
     * 135×135 image for the feature-off layout. The title becomes CAMApp.extWorkName followed by
     * "申请" only when that name is non-empty.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        bodyLay = (LinearLayout) findViewById(R.id.overtime_filter_body);
        myApply = (RelativeLayout) findViewById(R.id.overtime_apply);
        myOvertime = (RelativeLayout) findViewById(R.id.overtime_my);
        copytoApproval =
                (RelativeLayout) findViewById(R.id.overtime_copyto_approval);
        noneOpenLay = (RelativeLayout) findViewById(R.id.none_layout);
        baffleLayer = (RelativeLayout) findViewById(R.id.overtime_filter_baffle_layer);
        addLay = (RelativeLayout) findViewById(R.id.overtime_filter_submit);
        myApplyIcom = (ImageView) findViewById(R.id.overtime_apply_img);
        myOvertimeIcom = (ImageView) findViewById(R.id.overtime_my_img);
        copytoIcom =
                (ImageView) findViewById(R.id.overtime_copyto_approval_img);
        gobackTv = (TextView) findViewById(R.id.overtime_filter_goback_text);
        img0 = (ImageView) findViewById(R.id.overtime_apply_enter);
        img1 = (ImageView) findViewById(R.id.overtime_my_enter);
        img2 = (ImageView) findViewById(R.id.overtime_copyto_approval_enter);
        noneImg = (ImageView) findViewById(R.id.none_img);
        titleTv = (TextView) findViewById(R.id.overtime_filter_title_text);
        my_apply_warn = (ImageView) findViewById(R.id.overtime_apply_waran);
        my_overtime_warn = (ImageView) findViewById(R.id.overtime_my_waran);
        cc_warn = (ImageView) findViewById(R.id.overtime_copyto_approval_waran);

        // The back label comes from the caller's "back" extra and falls back to "返回".
        if (!StringUtil.isEmpty(backStr)) {
            gobackTv.setText(backStr);

        } else {
            gobackTv.setText("返回");
        }
        if (!StringUtil.isEmpty(CAMApp.extWorkName)) {
            titleTv.setText(CAMApp.extWorkName + "申请");
        }

        progressBar =
                (ProgressBar) findViewById(R.id.overtime_filter_baffle_progress);
        Helper.setProgressFor6(progressBar);

        myApply.getLayoutParams().height = proportion.more_item_otherH;
        myOvertime.getLayoutParams().height = proportion.more_item_otherH;
        copytoApproval.getLayoutParams().height = proportion.more_item_otherH;
        // The three section rows start hidden, but their click listeners are still attached in
        // initEvent.
        myApply.setVisibility(View.GONE);
        myOvertime.setVisibility(View.GONE);
        copytoApproval.setVisibility(View.GONE);

        myApplyIcom.getLayoutParams().height =
                (int) (proportion.more_item_otherH * 0.5);
        myApplyIcom.getLayoutParams().width =
                (int) (proportion.more_item_otherH * 0.5);
        myOvertimeIcom.getLayoutParams().height =
                (int) (proportion.more_item_otherH * 0.5);
        myOvertimeIcom.getLayoutParams().width =
                (int) (proportion.more_item_otherH * 0.5);
        copytoIcom.getLayoutParams().height =
                (int) (proportion.more_item_otherH * 0.5);
        copytoIcom.getLayoutParams().width =
                (int) (proportion.more_item_otherH * 0.5);

        img0.getLayoutParams().height = proportion.item_enter;
        img0.getLayoutParams().width = proportion.item_enter;
        img1.getLayoutParams().height = proportion.item_enter;
        img1.getLayoutParams().width = proportion.item_enter;
        img2.getLayoutParams().height = proportion.item_enter;
        img2.getLayoutParams().width = proportion.item_enter;

        addLay.getLayoutParams().height = proportion.titleButtonH;
        addLay.getLayoutParams().width = proportion.titleButtonH;

        titleLay = (RelativeLayout) findViewById(R.id.overtime_filter_top);
        gobacklay = (RelativeLayout) findViewById(R.id.overtime_filter_goback);
        gobackImg =
                (ImageView) findViewById(R.id.overtime_filter_goback_icon);
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        Helper.setHeightAndWidth(noneImg, proportion.titleH * 3 / 2,
                proportion.titleH * 3 / 2);

        bodyTabLay = (RelativeLayout) findViewById(R.id.bodyLayout);

        // When overtime applications are switched off, the whole body is hidden and the
        // feature-off layout is shown; the tab request still runs.
        if (!CAMApp.isOverWorkApplyOpen) {
            bodyLay.setVisibility(View.GONE);
            noneOpenLay.setVisibility(View.VISIBLE);
        } else {
            bodyTabLay.setVisibility(View.VISIBLE);
        }
        // Must come after gobacklay and the row views are bound, since it attaches listeners to
        // them.
        initEvent();

        // Created after the views so its fields exist, but it gets data only when the tab handler
        // fills fragments and titleList.
        fragmentPagerAdapter =
                new FragmentPagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }

                    // After a restore, the FragmentManager may return an existing fragment instead
                    // of calling getItem. Storing it back keeps fragments pointing at the live
                    // instance.
                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        OvertimeFragment fragment = (OvertimeFragment) super.instantiateItem(container, position);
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
                    public void setPrimaryItem(ViewGroup container,
                            int position, Object object) {
                        super.setPrimaryItem(container, position, object);
                    }
                };
    }

    /**
     * Back button and add button plus the three section rows. Each row opens OvertimeListActivity
     * with its own state.
     */
    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes with the right-slide animation, the same as the hardware back key in
                // onKeyDown.
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        myApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoApplyList(MY_APPLY);
            }
        });

        myOvertime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotoApplyList(MY_OVERTIME);
            }
        });

        copytoApproval.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoApplyList(MY_CC);
            }
        });

        addLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the feature switch again at click time. When it is off, the button only
                // shows a toast.
                if (CAMApp.isOverWorkApplyOpen) {
                    Intent toOverTime = new Intent();
                    toOverTime.setClass(OvertimeFilterActivity.this,
                            OvertimeActivity.class);
                    toOverTime.putExtra("isAdd", true);
                    // Launched for a result so a saved request refreshes the MY_APPLY tab through
                    // onActivityResult.
                    startActivityForResult(toOverTime, REQUEST_CODE_ADD);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    Toast.makeText(OvertimeFilterActivity.this, "此项功能尚未开启",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Unlike the push paths, this launch carries no "pushType" extra.
     */
    public void gotoApplyList(int state) {
        Intent intent = new Intent();
        intent.setClass(OvertimeFilterActivity.this, OvertimeListActivity.class);
        intent.putExtra("state", state);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Posts {"type": state} as a UTF-8 JSON body to the badge query path. QueryTask turns the
     * reply into the rows' red marks and hides the overlay.
     */
    public void query(int state) {
        baffleLayer.setVisibility(View.VISIBLE);
        QueryTask task = new QueryTask(this, null, null);
        JSONObject params = new JSONObject();
        try {
            HttpPost httpPost =
                    new HttpPost(res.req(RequestURL.Path.querybadge));
            params.put("type", state);
            StringEntity entity =
                    new StringEntity(params.toString(), "utf-8");
            httpPost.setEntity(entity);
            task.execute(new HttpJson(httpPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the badge reply's boolean flags onto the three section rows' red marks, or toasts the
     * server's message when Helper.check rejects the reply.
     */
    class QueryTask extends BaseAsyncTask {
        public QueryTask(Context context, Handler h,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
            super(context, h, tasks);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // A cancelled task must still hide the overlay, or the screen stays blocked.
            if (isCancelled()) {
                baffleLayer.setVisibility(View.GONE);
                return;
            }

            if (Helper.check(json)) {
                boolean isAudit = json.optBoolean("iswaitaudit");
                boolean isApply = json.optBoolean("isagree");
                boolean isMe = json.optBoolean("ismy");
                boolean isReject = json.optBoolean("isreject");
                boolean isCopy = json.optBoolean("iscc");

                // The apply row is marked when any request is waiting for audit, agreed or
                // rejected, unless a push already opened the apply section. All three false always
                // hides it, even when pushFlag is MY_APPLY.
                if (isAudit || isReject || isApply) {
                    if (pushFlag != MY_APPLY) {
                        my_apply_warn.setVisibility(View.VISIBLE);
                    }
                } else {
                    my_apply_warn.setVisibility(View.GONE);
                }

                // Same pattern for the assigned-to-me row, with MY_OVERTIME as the suppressing
                // push flag.
                if (isMe) {
                    if (pushFlag != MY_OVERTIME) {
                        my_overtime_warn.setVisibility(View.VISIBLE);
                    }
                } else {
                    my_overtime_warn.setVisibility(View.GONE);
                }

                // Same pattern for the copied-to-me row, with MY_CC as the suppressing push flag.
                if (isCopy) {
                    if (pushFlag != MY_CC) {
                        cc_warn.setVisibility(View.VISIBLE);
                    }
                } else {
                    cc_warn.setVisibility(View.GONE);
                }
            } else {
                // Prefers "explanation" and falls back to "message". If both are absent, an empty
                // toast is shown.
                String message = json.optString("explanation", "");
                if (message.equals("")) {
                    message = json.optString("message", "");
                }
                Toast.makeText(OvertimeFilterActivity.this, message,
                        Toast.LENGTH_LONG).show();
            }
            baffleLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts only reach this screen
     * while it exists.
     */
    private void registerUploadBroad() {
        IntentFilter filter = new IntentFilter(UPLOAD_STATE_FILTER);
        uploadReceiver = new UploadStateReceiver();
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * Selecting a tab first clears that tab's badge. Positions 1 and 3 then refetch all counts, so
     * their badges show server values again once the reply arrives.
     */
    private class OvertimePagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            clearTodoBadge(position);
            // Compares tab positions, not filters. For example, selecting the second tab (position
            // 1) zeros its badge, then requestExtworkBadge rewrites every tab from the new counts.
            if (position == 1 || position == 3) {
                requestExtworkBadge();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * An upload-state broadcast with "add" true shows the apply row's red mark; otherwise it
     * changes nothing.
     */
    class UploadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean add = intent.getBooleanExtra("add", false);
            intent.getBooleanExtra("subtract", false);

            if (add) {
                my_apply_warn.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // uploadReceiver is null only if registerUploadBroad never ran. Any error from
        // unregistering is swallowed so onDestroy still reaches super.
        if (uploadReceiver != null) {
            try {
                unregisterReceiver(uploadReceiver);
            } catch (Throwable e) {

            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the right-slide animation. The method returns false for every
        // key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    /**
     * Receives QueryRedCountTask's counts in the message Bundle, keyed by each tab's filter as a
     * string. For example, a tab with filter 4 reads key "4", and a missing key gives 0, which
     * clears that badge.
     */
    private Handler showBadgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Counts that arrive before the tab handler has built the indicator are
                    // dropped.
                    if (indicator != null) {
                        Bundle data = msg.getData();
                        if (tabList != null && tabList.size() > 0) {
                            for (int i = 0; i < tabList.size(); i++) {
                                int type = tabList.get(i).filter;
                                int count = data.getInt(type + "", 0);
                                indicator.setItemTodoCount(i, count);
                            }
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Counts come back through showBadgeHandler. The second argument matches the 2 that onCreate
     * passes to GetFormTabTask.exe.
     */
    private void requestExtworkBadge() {
        QueryRedCountTask countTask =
                new QueryRedCountTask(this, showBadgeHandler, null);
        countTask.query(true, 2);
    }

    /**
     * The argument is a tab position, as passed from onPageSelected. It is ignored while the
     * indicator has not been built.
     */
    private void clearTodoBadge(int type) {
        if (indicator != null) {
            indicator.setItemTodoCount(type, 0);
        }
    }
}
