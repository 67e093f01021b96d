/*
 * Shows a paged list of records for the category in `from`. Data is fetched by PatcheckListTask in
 * pages of `limit` (20) and parsed in ListHandler into Patcheck beans for PatcheckListAdapter.
 * onResume reloads from offset 0 each time. Pull-to-refresh clears the list and reloads, and
 * load-more advances the offset and appends. The isRefresh and isLoadingMore flags tell the
 * handler whether to append or replace, and which XListView indicator to stop. Tapping an item
 * marks it read through RemindGuidamceUtil and opens PatcheckFormActivity; an "id" extra opens
 * that form straight away.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.adapter.PatcheckListAdapter;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.task.PatcheckListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 补签记录列表
* */
public class PatcheckListActivity extends BaseWatcherActivity {

    /**
     * List category from the "from" extra (default -1). It drives the title, the adapter and the
     * task filter, and it is also the request code for item form launches.
     */
    private int from;
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private final String BACK_STR = "补签记录";
    private LayoutProportion lp = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View bodyView = null;
    private XListView mListView = null;
    private RelativeLayout emptyPageLayout = null;
    private PatcheckListAdapter adapter = null;
    private View empPage = null;
    /**
     * Copied from `from` on every post, so the task always sends the current category.
     */
    private int filter;
    private int limit = 20;
    /**
     * Start index of the next page: 0 for a fresh load, raised by `limit` on each load-more.
     */
    private int offset = 0;
    private boolean isLoadingMore = false;
    private boolean isRefresh = false;
    /**
     * Tracks whether the empty page is shown, so show and hide only run on an actual change.
     */
    private boolean isEmptyPageViewVisible = false;
    private final int REQUEST_CODE_PUSH = 1;
    private RemindGuidamceUtil dotUtil = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(PatcheckListActivity.this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String pushId = getIntent().getStringExtra("id");

        if (!StringUtil.isEmpty(pushId)) {
            Intent aIntent = new Intent();
            aIntent.setClass(this, PatcheckFormActivity.class);
            aIntent.putExtra("id", pushId);
            startActivityForResult(aIntent, REQUEST_CODE_PUSH);
        }
        // `from` is read before initNavigationBar and initBody, which use it for the title and the
        // adapter.
        from = intent.getIntExtra("from", -1);
        setContentView(R.layout.navigation_bar);
        initNavigationBar();
        initBody();
        listener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the screen reloads page one. Because onActivityResult runs before
        // onResume, a category changed by the push form is already applied when this reload
        // happens.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both flags are normally false here, so the handler replaces the whole list and the
        // full-screen progress view stays shown until the reply.
        offset = 0;
        post(offset);
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode){
                case REQUEST_CODE_PUSH:
                    if (data != null) {
                        // The form may report a different category, so the title and adapter
                        // follow it; the reload itself happens in the onResume that comes next.
                        from = data.getIntExtra("from", -1);
                        if (title != null) {
                            title.setText(PatcheckUtil.getListTitleStr(from));
                        }
                        if (adapter != null) {
                            adapter.setFrom(from);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void listener() {
        progressbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //手动展示进度条时，点击背景无响应
            }
        });

        backLayout.setOnClickListener(
                v -> whenback()
                );
        adapter.setCallBack(new PatcheckListAdapter.CallBack() {
            @Override
            public void onListenClick(Patcheck bean) {
                if (bean != null) {
                    // Only unread items with an id are marked. Category 3 marks with a fixed 4
                    // instead of the item's own state.
                    if (!bean.isRead() && dotUtil != null && !StringUtil.isEmpty(bean.getId())) {
                        if ( from == 3){
                            dotUtil.setRead(9, bean.getId(), 4);
                        } else {
                            dotUtil.setRead(9, bean.getId(), bean.getState());
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra( "object", bean);
                    intent.putExtra( "from", from);
                    intent.setClass(PatcheckListActivity.this,
                            PatcheckFormActivity.class);
                    // The request code is the current category, so results from an item form are
                    // told apart by that value.
                    startActivityForResult( intent,from);
                    overridePendingTransition( R.anim.push_left_in,
                            R.anim.push_left_out );
                }
            }
        });
        // Load-more stays disabled until a reply reports "hasmore".
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                offset = 0;
                if (adapter != null) {
                    // The adapter is emptied at once so stale rows disappear while the refresh is
                    // in flight.
                    adapter.setList(new ArrayList<Patcheck>());
                }
                isRefresh = true;
                post(offset);
            }

            @Override
            public void onLoadMore() {
                // The offset moves in steps of `limit`: 0, then 20, then 40, and the next page is
                // appended in the handler.
                offset = offset + limit;
                isLoadingMore = true;
                post(offset);
            }
        });
    }

    /**
     * The overlay progress view is used only for plain loads. Refresh and load-more rely on the
     * list's own header and footer indicators, so the overlay is hidden for them.
     */
    private void post(int offset2) {
        filter = from;
        new PatcheckListTask(this, new ListHandler(), null).exe(filter, limit, offset2, null );
        if (isLoadingMore || isRefresh) {
            progressbar.setVisibility(View.GONE);
        } else {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the task's JSON reply on the main thread and rebuilds, extends or empties the list
     * according to the pending flags.
     */
    private class ListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden on every reply, successful or not.
            progressbar.setVisibility(View.GONE);
            
        if (msg != null && msg.obj != null) {
            JSONObject object = (JSONObject) msg.obj;
            if (object != null) {
                // Helper.check decides success; on failure the server's "explanation" text is
                // shown and both indicators are stopped.
                if (Helper.check(object)) {
                    // "hasmore" switches load-more on or off for the next scroll.
                    boolean total = object.optBoolean("hasmore", false);
                    if (total) {
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                    JSONArray l = object.optJSONArray("list");
                    if (l != null) {
                        ArrayList<Patcheck> list = new ArrayList<Patcheck>();
                        for (int i = 0; i < l.length(); i++) {
                            // An entry that raises JSONException is logged and skipped, so the
                            // page may hold fewer beans than the array's length.
                            try {
                                JSONObject itemObj = (JSONObject) l.get(i);
                                Patcheck bean = new Patcheck();
                                bean.setId(itemObj.optString("id"));
                                bean.setState(itemObj.optInt("state"));
                                bean.setApplicant(itemObj.optString("applyname"));
                                bean.setDate(itemObj.optLong("date"));
                                bean.setExc(itemObj.optString("result"));
                                bean.setApply(itemObj.optString("applyresult"));
                                bean.setWhy(itemObj.optString("applyreason"));
                                bean.setResult(itemObj.optString("auditresult"));
                                bean.setReason(itemObj.optString("reject"));
                                bean.setAuditor(itemObj.optString("auditor"));
                                bean.setAttendId(itemObj.optString("attendanceid"));
                                bean.setRead(itemObj.optBoolean("hasread"));
                                // Empty cc names are dropped; when "ccs" is absent, setCc is not
                                // called and the bean keeps its default.
                                JSONArray ccs = itemObj.optJSONArray("ccs");
                                if (ccs != null) {
                                    ArrayList<String> ccsList = new ArrayList<String>();
                                    for (int j = 0; j < ccs.length(); j++) {
                                        String s = ccs.optString(j);
                                        if (!StringUtil.isEmpty(s)) {
                                            ccsList.add(s);
                                        }
                                    }
                                    bean.setCc(ccsList);
                                }
                                list.add(bean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Load-more appends to the adapter's existing list in place, while refresh
                        // and plain loads replace the list.
                        if (isLoadingMore) {
                            adapter.getList().addAll(list);
                            adapter.notifyDataSetChanged();
                            mListView.stopLoadMore();
                            isLoadingMore = false;
                        } else if (isRefresh) {
                            isRefresh = false;
                            adapter.setList(list);
                            mListView.stopRefresh();
                        } else {
                            adapter.setList(list);
                        }
                        // The empty check runs on the adapter's merged list, so a load-more page
                        // with no rows does not hide rows that are already shown.
                        if (adapter.getList() == null || adapter.getList().size() == 0) {
                            if (!isEmptyPageViewVisible){
                                showEmptyBody();
                            }
                        } else
                        {
                            if (isEmptyPageViewVisible){
                                hideEmptyBody();
                            }
                        }
                    }
                } else {
                    String warning = object.optString("explanation");
                    T.showShort( PatcheckListActivity.this, warning );
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                }
            }
        }
        // This runs on every path, including a null message or a failed reply, so a pending
        // indicator is always stopped and both flags end up false.
        if (isLoadingMore) {
            mListView.stopLoadMore();
        }
        if (isRefresh) {
            mListView.stopRefresh();
        }
        isLoadingMore = false;
        isRefresh = false;
    }
    }

    /**
     * Always returns RESULT_OK with an empty intent before playing the slide-out animation.
     */
    private void whenback() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void showEmptyBody() {
        emptyPageLayout.setVisibility(View.VISIBLE);
        isEmptyPageViewVisible = true;
    }

    /**
     * The list is made visible again as the empty page is hidden.
     */
    private void hideEmptyBody() {
        mListView.setVisibility(View.VISIBLE);
        emptyPageLayout.setVisibility(View.GONE);
        isEmptyPageViewVisible = false;
    }

    private void initBody() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The list body is inflated separately and added into the navigation_body container found
        // in initNavigationBar, which must therefore run first.
        bodyView = (RelativeLayout) inflater.inflate(R.layout.body_patcheck_list, null);
        
        mListView = (XListView) bodyView.findViewById(R.id.patchcheck_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_list_empty);
        
        body.addView(bodyView);

        // The adapter starts empty and is filled by ListHandler once the onResume load completes.
        adapter = new PatcheckListAdapter(this, new ArrayList<Patcheck>(), from, null, null);
        mListView.setAdapter(adapter);
        
        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout emptyA = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
        ImageView emptyIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
        // This centres the empty-page icon vertically. For example, with layoutH 1000, itemH 100
        // and face 50, the height is 500 - (100 + 100) / 2 = 400.
        emptyA.getLayoutParams().height = (lp.layoutH
                / 2 - (lp.itemH + lp.face * 2) / 2);
        emptyA.getLayoutParams().width = lp.face * 2;
        emptyIcon.getLayoutParams().height = lp.face * 2;
        emptyIcon.getLayoutParams().width = lp.face * 2;
        
        emptyPageLayout.addView(empPage);

        dotUtil = new RemindGuidamceUtil();
    }

    private void initNavigationBar() {
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);

        body = (RelativeLayout) findViewById(R.id.navigation_body);

        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);

        backText.setText(BACK_STR);
        title.setText(PatcheckUtil.getListTitleStr(from));

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        progressbar = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text );

        // The progress view spans the full screen height, so it covers the body while a plain load
        // is running.
        pbLayout.getLayoutParams().height = lp.screenH;

        body.addView(progressbar);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // whenback finishes the activity, and the key is then still passed on to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
        }
        return super.onKeyDown(keyCode, event);
    }

}
