/*
 * Shows a paged history of phone-number change records, either for the current user or, when a
 * staffId extra is given, for that staff member. Pages of 20 are requested through PhoneHttp.post,
 * and ListHandler parses each JSON reply into PhoneNO rows. Depending on the isRefresh and
 * isLoadingMore flags, the handler either replaces or appends those rows in the adapter. The
 * XListView supports pull-to-refresh and load-more. An empty-page view replaces the list when no
 * rows exist, and tapping a row opens PhoneAuditFormActivity.
 */
package com.cyvonia.cam.android.phonenumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phonenumber.adapter.PhoneHistoryListAdapter;
import com.cyvonia.cam.android.phonenumber.bean.PhoneNO;
import com.cyvonia.cam.android.phonenumber.http.PhoneHttp;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneHistoryListActivity extends BaseWatcherActivity {
    private final  String BACK = "返回";
    private final  String HISTORY = "更换历史";
    private RelativeLayout layout = null;
    // declare UIs of titile layout,
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout titlePullLayout = null;
    private ImageView titlePull = null;
    // declare UIs of body layout
    private RelativeLayout body = null;
    // declare UIs of back layout
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    // declare UIs of edit layout
    private RelativeLayout rightLayout = null;
    private TextView rightText = null;
    // the instance of LayoutProportion
    private LayoutProportion lp = null;
    // the UIs of body
    private View bodyView = null;
    private XListView mListView = null;
    private RelativeLayout emptyPageLayout = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View empPage = null;
    private PhoneHistoryListAdapter hisAdapter = null;
    private ArrayList<PhoneNO> list = null;
    // boolean
    private boolean isPullDownViewVisible = false;
    private boolean isEmptyPageViewVisible = false;
    
    // controls
    private int limit = 20;
    /**
     * Index of the first record requested. With a limit of 20, pages start at 0, 20, 40 and so on;
     * onRefresh resets it to 0 and onLoadMore advances it by the limit.
     */
    private int offset = 0;
    /**
     * Set from the server's hasmore flag on each accepted reply with a list, and used to enable
     * the list's load-more footer.
     */
    private boolean hasMore = false;
    /**
     * isRefresh and isLoadingMore are set before post(). They tell proBarVisible whether to show
     * the full-screen spinner, and tell ListHandler whether to replace or append the rows and
     * which list indicator to stop. Both are cleared once a reply is handled.
     */
    private boolean isRefresh = false;
    private boolean isLoadingMore = false;
    /**
     * Passed through to PhoneHttp.post. When it is null or empty, the title bar also gets a click
     * handler in listener().
     */
    private String staffId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            staffId = intent.getStringExtra("staffId");
        }
        setContentView(R.layout.navigation_bar);
        // initNavigationBar must run before initBody, which adds to the body container and sizes
        // views from lp. listener then needs the adapter that initBody creates, and the first
        // request comes last.
        initNavigationBar();
        initBody();
        listener();
        post();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void listener() {
        backLayout.setOnClickListener(new backListener());
        
        hisAdapter.setCallBack(new PhoneHistoryListAdapter.HisCallBack() {
            
            @Override
            public void onListenClickItem(PhoneNO phoneNO, int position) {
                // Opens the form for the tapped record, passing the record as "object" and "from"
                // set to 1; a null record is ignored.
                if (phoneNO == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("object", phoneNO);
                intent.putExtra("from", 1);
                intent.setClass(PhoneHistoryListActivity.this, PhoneAuditFormActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // Load-more stays off until a reply reports hasmore.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                offset = 0;
                isRefresh = true;
                if (hisAdapter != null) {
                    // The adapter's list is cleared at once, so the old rows disappear before the
                    // new first page arrives.
                    hisAdapter.setList(new ArrayList<PhoneNO>());
                }
                post();
            }
            
            @Override
            public void onLoadMore() {
                // Offset is moved forward before the request. A failed load-more moves it back,
                // so the next attempt asks for the same page again.
                offset += limit;
                // Set before post() so that proBarVisible keeps the full-screen spinner hidden
                // while the list footer shows progress.
                isLoadingMore = true;
                post();
            }
        });
        
        if (StringUtil.isEmpty(staffId)) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (isPullDownViewVisible) {
                        hidePullDownView();
                    }
                }
            });
        }
        
        RelativeLayout extraLay = (RelativeLayout) bodyView.findViewById(R.id.phone_audit_list_extra_layout);
        extraLay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (isPullDownViewVisible) {
                    hidePullDownView();
                }
            }
        });
        
        mListView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPullDownViewVisible) {
                    hidePullDownView();
                }
                // Returning false leaves the touch event to the list, so scrolling still works.
                return false;
            }
        });
        
    }
    
    private void initBody() {
        LayoutInflater inflater = LayoutInflater.from(this);
        bodyView = (RelativeLayout) inflater.inflate(R.layout.phone_history_list, null);
        mListView = (XListView) bodyView.findViewById(R.id.phone_audit_list);
        mListView.setFadingEdgeLength(0);
        // A cache color hint of 0 makes the list draw with a transparent background while
        // scrolling.
        mListView.setCacheColorHint(0);
        emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.phone_audit_empty_layout);
        
        body.addView(bodyView);
        
        list = new ArrayList<PhoneNO>();
        hisAdapter = new PhoneHistoryListAdapter(this, list, mListView);
        mListView.setAdapter(hisAdapter);
        
        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout emptyHeight = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView emptyIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        // Top spacer of the empty page, half the layout height minus half of one item plus the
        // double-size icon. For example, layoutH 1000, itemH 100 and face 60 give 500 - (100 +
        // 120) / 2 = 390.
        emptyHeight.getLayoutParams().height = (lp.layoutH / 2) - ((lp.itemH + lp.face * 2) / 2);
        emptyHeight.getLayoutParams().width = lp.face * 2;
        emptyIcon.getLayoutParams().height = lp.face * 2;
        emptyIcon.getLayoutParams().width = lp.face * 2;
        emptyPageLayout.addView(empPage);
    }
    
    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        // ..................titile layout
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        // ..................body layout
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        // ..................back layout
        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        
        title.setText(HISTORY);
        backText.setText(BACK);
        if (backIcon != null) {
            backIcon.setVisibility(View.VISIBLE);
        }
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        
        // declare progressbar,
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        ProgressBar progressBar = (ProgressBar) progressbar.findViewById(R.id.progressbar);
        Helper.setProgressFor6(progressBar);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbText.setText("请稍等...");
        // The spinner layout is stretched to the full screen height, so the overlay covers the
        // whole activity while the first page loads.
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }
    
    /**
     * 组件切换
     *
     */
    private void switchPage() {
        if (hisAdapter != null) {
            // A null or empty adapter list shows the empty page, otherwise the list. The
            // visibility flag skips re-applying a state that is already showing.
            if (hisAdapter.getList() == null || hisAdapter.getList().size() == 0) {
                if (!isEmptyPageViewVisible) {
                    showEmptyBody();
                }
            } else {
                if (isEmptyPageViewVisible) {
                    hideEmptyBody();
                }
            }
        }
    }
    
    private void showEmptyBody() {
        emptyPageLayout.setVisibility(View.VISIBLE);
        isEmptyPageViewVisible = true;
    }
    
    private void hideEmptyBody() {
        // Besides hiding the empty page, this makes the list visible again.
        mListView.setVisibility(View.VISIBLE);
        emptyPageLayout.setVisibility(View.GONE);
        isEmptyPageViewVisible = false;
    }
    
    private void hidePullDownView() {
        isPullDownViewVisible = false;
        titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
    }
    
    private void post() {
        // The request uses limit and offset as they stand, so callers must set offset and the mode
        // flags first; proBarVisible then reads those flags.
        PhoneHttp.post(new ListHandler(), PhoneHistoryListActivity.this, 0, limit, offset, staffId);
        proBarVisible();
    }
    
    private class ListHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden for every reply, including a null message.
            proBarGone();
            if (msg != null) {
                JSONObject jsonObj = (JSONObject) msg.obj;
                if (jsonObj != null) {
                    // Helper.check decides whether the reply counts as success; if it does not,
                    // the error branch below shows a message.
                    if (Helper.check(jsonObj)) {
                        JSONArray jarray = jsonObj.optJSONArray("list");
                        hasMore = jsonObj.optBoolean("hasmore", false);
                        mListView.setPullLoadEnable(hasMore);
                        // Without a list array nothing is merged, and the adapter keeps its rows.
                        if (jarray != null) {
                            ArrayList<PhoneNO> temp = new ArrayList<PhoneNO>();
                            for (int i = 0; i < jarray.length(); i++) {
                                // A JSONException for one entry skips only that entry; the later
                                // entries are still parsed.
                                try {
                                    JSONObject obj = (JSONObject) jarray.get(i);
                                    if (obj != null) {
                                        PhoneNO p = new PhoneNO();
                                        p.setId(obj.optString("id"));
                                        p.setStatus(obj.optInt("state"));
                                        p.setStaffId(obj.optString("staffid"));
                                        p.setStaffName(obj.optString("staffname"));
                                        p.setDeptName(obj.optString("dept"));
                                        p.setOld(obj.optString("oldphone"));
                                        p.setYoung(obj.optString("newphone"));
                                        p.setTime(obj.optLong("applytime"));
                                        p.setAuditor(obj.optString("auditor"));
                                        p.setReason(obj.optString("reason"));
                                        // Entries with an empty id are dropped. For example, a
                                        // page of 20 with 2 blank ids adds 18 rows.
                                        if (!StringUtil.isEmpty(p.getId())) {
                                            temp.add(p);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            if (hisAdapter != null) {
                                if (isLoadingMore)// 加载更多
                                {
                                    mListView.stopLoadMore();
                                    isLoadingMore = false;
                                    // Appends to the adapter's current list, so earlier pages
                                    // stay. A load at offset 20 places records 21 to 40 after the
                                    // first 20.
                                    hisAdapter.getList().addAll(temp);
                                    hisAdapter.notifyDataSetChanged();
                                } else if (isRefresh)// 下拉刷新
                                {
                                    mListView.stopRefresh();
                                    isRefresh = false;
                                    // A pull-refresh reply replaces the list. The plain branch
                                    // below does the same for the first load.
                                    hisAdapter.setList(temp);
                                    hisAdapter.notifyDataSetChanged();
                                } else {
                                    hisAdapter.setList(temp);
                                    hisAdapter.notifyDataSetChanged();
                                }
                                switchPage();
                            }
                        }
                    } else {
                        // switchPage runs before the toast, so an empty list shows the empty page
                        // behind the error message.
                        switchPage();
                        String explanation = jsonObj.optString("explanation");
                        if (!StringUtil.isEmpty(explanation)) {
                            T.showLong(PhoneHistoryListActivity.this, explanation);
                        } else {
                            T.showLong(PhoneHistoryListActivity.this, "加载数据失败");
                        }
                        mListView.stopLoadMore();
                        mListView.stopRefresh();
                        // Only a load-more request had advanced the offset, so only that case is
                        // moved back.
                        if (isLoadingMore) {
                            offset -= limit;
                        }
                        isLoadingMore = false;
                        isRefresh = false;
                    }
                }
            }
            // Reached after every reply. If a load-more reply was not merged (null message, null
            // JSON or no list array), the offset still points at the unloaded page and is moved
            // back here. For example, 20 returns to 0.
            if (isLoadingMore) {
                offset -= limit;
            }
            isLoadingMore = false;
            isRefresh = false;
        }
    }
    
    private void proBarGone() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }
    
    private void proBarVisible() {
        // The full-screen spinner is shown only for a plain load; during pull-refresh or
        // load-more, the list's own header or footer shows progress.
        if (progressbar != null && !isRefresh && !isLoadingMore) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }
    
    private void whenback() {
        finish();
    }
    
    class backListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            whenback();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after whenback has finished the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
