/*
 * Shows a paged list of business-trip records for the filter passed as the "from" extra (0
 * pending, 1 approved, 2 all), and lets the user switch filters from a title drop-down. Every
 * fetch goes through BusinessHttp.post with a page size of 20 and a new listHandler. That handler
 * parses the JSON reply into Business objects, then replaces or appends to the shared list field
 * and hands it to the adapter. The offset field and the isLoadingMore flag are shared by the list
 * listener, the filter rows and the handler. Tapping a row opens BusinessFormActivity, and a
 * cancel result removes that row locally.
 */
package com.cyvonia.cam.android.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.adapter.BusinessListAdapter;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差列表
 */
public class BusinessListActivity extends Activity {
    // 标题栏
    private RelativeLayout layout = null; // 标题栏
    private RelativeLayout titleLayout = null; // 标题面板
    private TextView title = null; // 标题名称
    private RelativeLayout body = null; // 主题部分
    private RelativeLayout backLayout = null; // 返回部分
    private ImageView backIcon = null; // 返回箭头
    private TextView backText = null; // 返回
    private String backStr = "出差";

    private RelativeLayout titlePullLayout; // 标题（含下拉菜单）
    private ImageView titlePull; // 下拉箭头

    // 头部
    private int from; // 0：待审批；1：已审批；2：全部
    /**
     * Title text for filter 0; DONE and ALL are the titles for filters 1 and 2.
     */
    private final String WAIT = "待审批";
    private final String AGREE = "同意";
    private final String DISAGREE = "驳回";
    private final String CC = "抄送";
    private final String ALL = "全部";
    private final String DONE = "已审批";

    // 参数
    private LayoutProportion lp = null;

    // 正文界面
    private View bodyView = null;
    private XListView mListView = null;
    private RelativeLayout pullListLayout = null;
    private BusinessListAdapter adapter = null;  // 列表适配器
    private View progressbar = null; // 进度条
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View empPage; // 空白界面

    /**
     * Rows currently shown. The handler swaps in a new ArrayList on each reply that is not a
     * load-more, so the adapter is given the list again through setList after every change.
     */
    private ArrayList<Business> list = null; // 列表

    // 下拉
    private View pullDownView = null;
    private RelativeLayout pullLayout;
    private RelativeLayout pullWaitLayout; // 待审批
    private RelativeLayout pullDoneLayout; // 已审批
    private RelativeLayout pullAllLayout; // 全部

    /**
     * Offset of the next page to request. listHandler raises it by 20 when the server reports
     * hasmore, and refresh, resume and filter switches set it back to 0.
     */
    private int offset = 0;

    /**
     * Set by onLoadMore and read once by the next listHandler reply to choose between appending
     * and replacing.
     */
    boolean isLoadingMore = false;

    /**
     * initNavigationBar must run before initBody because it sets lp, body and layout, which
     * initBody reads. listener must run last because it uses adapter and mListView from initBody.
     * A missing "from" extra gives -1, which leaves the title unset, skips the drop-down and makes
     * post send nothing.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", -1);

        setContentView(R.layout.navigation_bar);
        initNavigationBar();

        list = new ArrayList<Business>();

        initBody();

        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the first page on every resume, including the first one after onCreate and each
        // return from the form screen. When the reply reports hasmore, listHandler moves offset
        // from 0 to 20.
        post(0);
        offset = 0;
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the filter the form was opened with (see the row callback), so case
        // 0 handles only forms opened from the pending filter.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    progressbar.setVisibility(View.VISIBLE);

                    // A returned "iscancel" flag removes the first row whose id equals "cancelid",
                    // with no reload. An empty or missing id leaves the rows untouched.
                    boolean isCancel = data.getBooleanExtra("iscancel", false);
                    if (isCancel) {
                        // 删除
                        String cancelId = data.getStringExtra("cancelid");
                        if (!StringUtil.isEmpty(cancelId)) {
                            for (int i = 0; i < list.size(); i++) {
                                if (cancelId.equals(list.get(i).getId())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            adapter.setList(list);
                        }
                    }

                    progressbar.setVisibility(View.GONE);
                }
                    break;
            }
        }
    }

    // 监听器
    private void listener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whenback();
            }
        });

        // 列表监听
        adapter.setCallBack(new BusinessListAdapter.CallBack() {
            @Override
            public void onListenseleFile(Business select) {
                if (select != null) {
                    Intent intent = new Intent();
                    intent.putExtra("object", select);
                    intent.putExtra("from", from);
                    intent.setClass(BusinessListActivity.this, BusinessFormActivity.class);
                    // Uses the current filter value as the request code, which onActivityResult
                    // switches on.
                    startActivityForResult(intent, from);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // 列表监听
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page. Its reply replaces the rows
                // because isLoadingMore is not set.
                offset = 0;
                post(0);
            }

            @Override
            public void onLoadMore() {
                // Pages are 20 rows. Example: the first page uses offset 0 and the next loadMore
                // asks for offset 20. listHandler adds 20 whenever hasmore is true, so offset
                // already points at the next page here.
                isLoadingMore = true;
                post(offset);
            }
        });
    }

    private void initBody() {
        LayoutInflater li = LayoutInflater.from(this);

        // 正文主体
        bodyView = (RelativeLayout)li.inflate(R.layout.body_business_list, null);
        mListView = (XListView)bodyView.findViewById(R.id.business_form_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        pullListLayout = (RelativeLayout)bodyView.findViewById(R.id.business_form_list_pull);
        body.addView(bodyView);

        // 进度条
        progressbar = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView)progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);

        // baffleHandler lets the adapter show or hide the progress overlay.
        adapter = new BusinessListAdapter(this, list, mListView, null, baffleHandler, true); // 列表适配器
        mListView.setAdapter(adapter);

        // 下拉部分
        if (from == 0 || from == 1 || from == 2) {
            pullDownView = (RelativeLayout)li.inflate(R.layout.pull_down_list, null);
            pullLayout = (RelativeLayout)pullDownView.findViewById(R.id.pull_down_list_layout);
            pullWaitLayout = (RelativeLayout)pullDownView.findViewById(R.id.pull_down_list_wait_layout);
            pullAllLayout = (RelativeLayout)pullDownView.findViewById(R.id.pull_down_list_all_layout);
            pullDoneLayout = (RelativeLayout)pullDownView.findViewById(R.id.pull_down_list_done_layout);

            // The drop-down is 47% of the layout width, and each row is 71.6% of the standard item
            // height. For example, a layoutW of 720 gives (int)338.4 = 338 px.
            pullLayout.getLayoutParams().width = (int)(lp.layoutW * 0.47);
            pullWaitLayout.getLayoutParams().height = (int)(lp.itemH * 0.716);
            pullAllLayout.getLayoutParams().height = (int)(lp.itemH * 0.716);
            pullDoneLayout.getLayoutParams().height = (int)(lp.itemH * 0.716);
            pullListLayout.addView(pullDownView);
            pullDownView.setVisibility(View.GONE);

            titlePullLayout = (RelativeLayout)findViewById(R.id.navigation_title_pull_layout);
            titlePull = (ImageView)findViewById(R.id.navigation_title_pull);
            titlePull.setVisibility(View.VISIBLE);

            titlePullLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the drop-down, turns the title arrow up and gives the active filter's
                    // row the _a background.
                    pullDownView.setVisibility(View.VISIBLE);

                    titlePull.setBackgroundResource(R.drawable.top_arrowd_up_n);

                    switch(from) {
                        case 0:
                            pullWaitLayout.setBackgroundResource(R.drawable.pull_down_bg_a);
                            pullAllLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            pullDoneLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            break;
                        case 1:
                            pullDoneLayout.setBackgroundResource(R.drawable.pull_down_bg_a);
                            pullWaitLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            pullAllLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            break;
                        case 2:
                            pullAllLayout.setBackgroundResource(R.drawable.pull_down_bg_a);
                            pullWaitLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            pullDoneLayout.setBackgroundResource(R.drawable.pull_down_bg_n);
                            break;
                    }
                }
            });

            // 待审批
            pullWaitLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the title and from together, so later refreshes, load-mores and row
                    // taps use the new filter.
                    title.setText(WAIT);
                    from = 0;

                    pullDownView.setVisibility(View.GONE);
                    titlePull.setBackgroundResource(R.drawable.top_arrowd_n);

                    // Switching filters always asks for offset 0 and resets the offset field.
                    offset = 0;
                    // The type argument matches the new from value, so this is the same request
                    // post(0) would now send.
                    BusinessHttp.post(BusinessListActivity.this, new listHandler(), 0, 20, 0);
                    progressbar.setVisibility(View.VISIBLE);
                }
            });

            // 全部
            pullAllLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    title.setText(ALL);
                    from = 2;

                    pullDownView.setVisibility(View.GONE);
                    titlePull.setBackgroundResource(R.drawable.top_arrowd_n);

                    // Same steps as the pending row, for filter 2.
                    offset = 0;
                    BusinessHttp.post(BusinessListActivity.this, new listHandler(), 2, 20, 0);
                    progressbar.setVisibility(View.VISIBLE);
                }
            });

            // 已审批
            pullDoneLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    title.setText(DONE);
                    from = 1;

                    pullDownView.setVisibility(View.GONE);
                    titlePull.setBackgroundResource(R.drawable.top_arrowd_n);

                    // Same steps as the pending row, for filter 1.
                    offset = 0;
                    BusinessHttp.post(BusinessListActivity.this, new listHandler(), 1, 20, 0);
                    progressbar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // 初始化标题栏
    private void initNavigationBar() {
        // lp holds the screen-derived sizes that every layout adjustment in this activity reads,
        // so it is set first.
        lp = CAMApp.getInstance().getProportion();

        layout = (RelativeLayout)findViewById(R.id.layout);
        titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout); // 标题面板
        title = (TextView)findViewById(R.id.navigation_title); // 标题名称
        body = (RelativeLayout)findViewById(R.id.navigation_body); // 内容部分
        backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout); // 返回面板
        backIcon = (ImageView)findViewById(R.id.navigation_back_icon); // 返回按钮
        backText = (TextView)findViewById(R.id.navigation_back_text);

        // The title follows the starting filter; any other value keeps the layout's own text.
        switch (from) {
            case 0: {
                title.setText(WAIT);
                break;
            }
            case 1: {
                title.setText(DONE);
                break;
            }
            case 2: {
                title.setText(ALL);
                break;
            }
            default:
                break;
        }

        backText.setText(backStr);

        titleLayout.getLayoutParams().height = lp.titleH;
        // The back arrow is sized from the title bar height with integer division. For example, a
        // titleH of 88 gives a height of 88*7/11 = 56 and a width of 88*15/44 = 30.
        backIcon.getLayoutParams().height = lp.titleH * 7 / 11;
        backIcon.getLayoutParams().width = lp.titleH * 15 / 44;
    }

    // 显示空白界面
    private void showEmptyBody() {
        // Called only while empPage is null, because the handler checks that first. The page goes
        // into the root layout at full screen height, with a square icon twice lp.face on each
        // side.
        empPage = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.body_no_data, null);
        RelativeLayout empLayout = (RelativeLayout)empPage.findViewById(R.id.body_no_data_layout);
        ImageView empIcon = (ImageView)empPage.findViewById(R.id.body_no_data_icon);
        empIcon.getLayoutParams().height = lp.face * 2;
        empIcon.getLayoutParams().width = lp.face * 2;
        empLayout.getLayoutParams().height = lp.screenH;
        layout.addView(empPage);
    }

    /**
     * Asks for one page of 20 rows at the given offset, with the current filter as the type. The
     * parameter shadows the offset field, so the field is not changed here. When from is not 0, 1
     * or 2, no request is sent.
     */
    private void post(int offset) {
        switch (from) {
            case 0:
                BusinessHttp.post(BusinessListActivity.this, new listHandler(), 0, 20, offset);
                break;
            case 1:
                BusinessHttp.post(BusinessListActivity.this, new listHandler(), 1, 20, offset);
                break;
            case 2:
                BusinessHttp.post(BusinessListActivity.this, new listHandler(), 2, 20, offset);
                break;
        }
    }

    private void whenback() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // The back key is consumed and finishes the activity, just as tapping the back area does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 内部类
     */
    // handler
    /** 审批时的遮罩：0显示，1隐藏 */
    private Handler baffleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any value of what other than 0 hides the overlay.
            progressbar.setVisibility(msg.what == 0 ? View.VISIBLE : View.GONE);
        }
    };

    private class listHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden first, so it goes away even when the reply is null or a
            // failure.
            progressbar.setVisibility(View.GONE);
            // The load-more flag holds for this reply only, so a failed load-more leaves the
            // next reply replacing the rows.
            boolean append = isLoadingMore;
            isLoadingMore = false;
            if (msg != null) {
                JSONObject result = (JSONObject)msg.obj;
                if (result != null) {
                    if (Helper.check(result)) {
                        // offset moves forward only on a reply that says more rows exist. For
                        // example, a first page with hasmore takes offset from 0 to 20 and enables
                        // load-more. A later page without hasmore leaves offset as it is and
                        // disables load-more.
                        boolean hasMore = result.optBoolean("hasmore", false);
                        if (hasMore) {
                            offset += 20;
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }

                        JSONArray jsonList = result.optJSONArray("list");
                        // When the reply has no "list" array, the rows, the empty page and the
                        // body visibility stay as they were.
                        if (jsonList != null) {
                            // isLoadingMore is set by onLoadMore, so that reply is appended to the
                            // current rows; any other reply with a list replaces them.
                            if(!append) {
                                list = null;
                                list = new ArrayList<Business>();
                            }
                            for (int i = 0; i < jsonList.length(); i++) {
                                try {
                                    // A cast or JSON error on one item skips only that item, and
                                    // the loop goes on with the next.
                                    JSONObject o = (JSONObject)jsonList.get(i);
                                    Business b = new Business();
                                    b.setId(o.optString("id"));

                                    b.setApplicant(o.optString("applicant"));
                                    // Start and finish times are read as longs, which are 0 when
                                    // missing.
                                    b.setStart(o.optLong("starttime"));
                                    b.setEnd(o.optLong("finishtime"));
                                    b.setCity(o.optString("city"));
                                    b.setDays(o.optInt("days"));

                                    b.setReason(o.optString("reason"));
                                    // 同行人id信息
                                    JSONArray staffs = o.optJSONArray("staffs");
                                    // Companion ids drop empty strings, while the cc ids below are
                                    // kept as returned, empty entries included. Without either
                                    // array the Business keeps its default.
                                    if (staffs != null) {
                                        ArrayList<String> ids = new ArrayList<String>();

                                        for (int j = 0; j < staffs.length(); j++) {
                                            String id = staffs.optString(j);
                                            if (!StringUtil.isEmpty(id)) {
                                                ids.add(id);
                                            }
                                        }
                                        b.setMates(ids);
                                    }

                                    // 抄送人id信息
                                    JSONArray ccs = o.optJSONArray("ccs");
                                    if (ccs != null) {
                                        ArrayList<String> ids = new ArrayList<String>();

                                        for (int j = 0; j < ccs.length(); j++) {
                                            ids.add(ccs.optString(j));
                                        }
                                        b.setCc(ids);
                                    }

                                    int serState = o.optInt("state");
                                    b.setState(serState);
                                    b.setReject(o.optString("reject"));

                                    String auditor = o.optString("auditor");
                                    b.setAuditor(auditor);

                                    list.add(b);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The adapter gets the list after every parsed reply, because a
                            // replace creates an ArrayList it has not seen yet.
                            adapter.setList(list);

                            // An empty result swaps the list body for the empty page, which is
                            // built on first use. A non-empty result hides the empty page if it
                            // exists. When appending, the old rows still count, so a load-more
                            // reply on its own never brings up the empty page.
                            if (list == null || list.size() == 0) {
                                if (empPage == null) {
                                    showEmptyBody();
                                }
                                empPage.setVisibility(View.VISIBLE);
                                bodyView.setVisibility(View.GONE);

                            } else {
                                if (empPage != null) {
                                    empPage.setVisibility(View.GONE);
                                }
                                bodyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // When the check fails, the server's explanation is shown as a short toast
                        // and the rows are left as they were.
                        String explanation = result.optString("explanation");
                        T.showShort(BusinessListActivity.this, explanation);
                    }
                }
            }
        }
    }
}
