/*
 * Shows a pull-to-refresh, pageable list of PatchClock records, each carrying check and current
 * locations, missions, cc ids and works, fetched from the server. onCreate builds the navigation
 * bar, then the list body, then the listeners, and onResume starts a first-page request through
 * post. post hands the category in from plus limit and offset to PatchClockListTask, whose reply
 * reaches ListHandler. ListHandler parses the JSON and appends or replaces the adapter's list
 * depending on the isLoadingMore and isRefresh flags set by the list listener. Tapping a row opens
 * PatchClockFormActivity, and a result from the form can switch the category in from.
 */
package com.cyvonia.cam.android.patchclock.activity;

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

import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.patchclock.adapter.PatchClockListAdapter;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.patchclock.task.PatchClockListTask;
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

public class PatcheckListActivity extends BaseWatcherActivity{
    /**
     * from is the list category; it defaults to -1, feeds the title, the adapter and each request,
     * and may be replaced in onActivityResult; filter only mirrors it when a request is sent.
     */
    private int from,filter;
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private LayoutProportion lp = null;
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    private View bodyView = null;
    private XListView mListView = null;
    private RelativeLayout emptyPageLayout = null;
    private PatchClockListAdapter adapter = null;
    private View empPage = null;
    private final String BACK_STR = "补签记录";
    
    /**
     * Paging window: each load-more moves offset forward by limit, so the pages start at 0, 20, 40
     * and so on; a refresh or resume puts it back to 0.
     */
    private int limit = 20;
    private int offset = 0;
    /**
     * These flags tell ListHandler whether a reply should be appended (load more), should replace
     * the list and stop the refresh header (refresh), or should just replace the list.
     */
    private boolean isLoadingMore = false;
    private boolean isRefresh = false;
    /**
     * Tracks whether the empty page is shown, so ListHandler only toggles it when the state
     * actually changes.
     */
    private boolean isEmptyPageViewVisible = false;
    private final int REQUEST_CODE_PUSH = 1;
    private RemindGuidamceUtil dotUtil = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A non-empty id extra opens the form for that record straight away, stacked over this
        // list, with request code REQUEST_CODE_PUSH.
        String id = getIntent().getStringExtra("id");
        if(!StringUtil.isEmpty(id)){
            Intent intentForm = new Intent();
            intentForm.setClass(PatcheckListActivity.this, PatchClockFormActivity.class);
            intentForm.putExtra("id", id);
            startActivityForResult(intentForm, REQUEST_CODE_PUSH);
        }
        // from must be read before initNavigationBar, which uses it for the title, and before
        // initBody, which passes it to the adapter.
        from = intent.getIntExtra("from", -1);
        setContentView(R.layout.navigation_bar);
        // Order matters: initNavigationBar sets lp and body, which initBody needs, and initBody
        // creates mListView and adapter, which listener needs.
        initNavigationBar();
        initBody();
        listener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // Each return to the screen reloads the first page, so the list reflects changes made in
        // the form.
        offset = 0;
        post(offset);
        progressbar.setVisibility(View.VISIBLE);
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is RESULT_OK. Item taps use from as the request code, so besides the
        // push-launched form, their results land here only when from is 1.
        if(resultCode == -1 && requestCode == REQUEST_CODE_PUSH){
            if(data != null){
                from = data.getIntExtra("from", -1);   
                if(title != null){
                    // The form may send back a different category, so the title and adapter are
                    // switched to it; the list data itself is reloaded by the onResume that
                    // follows.
                    title.setText(PatchClockUtil.getListTitleStr(from));  
                }
                if(adapter != null){
                    adapter.setFrom(from);
                    adapter.notifyDataSetChanged();    
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void listener() {
        // 点击锁定
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // The overlay gets a listener that does nothing, so taps on it are consumed and do not
        // reach the views beneath it.
        progressbar.setOnClickListener(click);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whenback();
            }
        };
        backLayout.setOnClickListener(back);
        
        adapter.setCallBack(new PatchClockListAdapter.CallBack() {
            @Override
            public void onListenClick(PatchClock data) {
                if (data != null) {
                    //审批清空消息
                    if (data.isRead() == false && dotUtil != null) {
                        if (!StringUtil.isEmpty(data.getId())) {
                            if(from == 3){
                                dotUtil.setRead(
                                        9,
                                        data.getId(),4);
                            }else{
                                dotUtil.setRead(
                                        9,
                                        data.getId(),data.getState());
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("object", data);
                    intent.putExtra("from", from);
                    intent.setClass(PatcheckListActivity.this, PatchClockFormActivity.class);
                    // from doubles as the request code here, so onActivityResult sees the category
                    // rather than REQUEST_CODE_PUSH for these launches.
                    startActivityForResult(intent, from);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);              
                }
            }
        });
        
        // Load-more starts off and is switched on by ListHandler only when a reply reports
        // hasmore.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh () {
                offset = 0;
                if(adapter != null){
                    // The adapter is emptied before the reload, so the old rows disappear while
                    // the refresh runs.
                    adapter.setList(new ArrayList<PatchClock>());
                }
                isRefresh = true;
                post(offset);
            }
            
            @Override
            public void onLoadMore() {
                // For example, with offset 20 a pull-up asks for records from 40, and ListHandler
                // appends them to the rows already shown.
                offset = offset + limit;
                isLoadingMore = true;
                post(offset);
            }
            
        });
    }

    /**
     * Every call creates a fresh task with a new ListHandler; offset2 is the page start to
     * request, and the fields isLoadingMore and isRefresh decide which progress indicator shows.
     */
    private void post(int offset2) {
        filter = from;
        PatchClockListTask task = new PatchClockListTask(PatcheckListActivity.this, new ListHandler(), null);
        task.exe(filter, limit, offset2, null);
        // During pull-to-refresh or load-more the list's own header or footer shows progress, so
        // the full-screen overlay is hidden; a plain load shows the overlay.
        if (isLoadingMore || isRefresh) {
            progressbar.setVisibility(View.GONE);
        } else {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    private void whenback() {
        // Returns RESULT_OK with an empty intent, then closes with the slide-right animation.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * Only the empty page is made visible; the list is not hidden here, only made visible again in
     * hideEmptyBody.
     */
    private void showEmptyBody() {
        emptyPageLayout.setVisibility(View.VISIBLE);
        isEmptyPageViewVisible = true;
    }
    
    private void hideEmptyBody() {
        mListView.setVisibility(View.VISIBLE);
        emptyPageLayout.setVisibility(View.GONE);
        isEmptyPageViewVisible = false;                     
    }
    
    /**
     * Needs lp and body from initNavigationBar. It builds the list with an adapter that starts
     * empty and nests the shared no-data layout inside the empty-page container.
     */
    private void initBody() {
        LayoutInflater inflater = LayoutInflater.from(PatcheckListActivity.this);

        bodyView = (RelativeLayout) inflater.inflate(
                R.layout.body_patcheck_list, null);

        mListView = (XListView) bodyView.findViewById(R.id.patchcheck_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);        
        
        emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_list_empty);
        
        body.addView(bodyView);
        
        adapter = new PatchClockListAdapter(PatcheckListActivity.this, 
                new ArrayList<PatchClock>(), from, null, null);
        mListView.setAdapter(adapter);

        empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
        LinearLayout pageLayout = (LinearLayout) empPage
                .findViewById(R.id.body_no_data_height);
        ImageView pageIcon = (ImageView) empPage
                .findViewById(R.id.body_no_data_icon);
        // Centres the no-data block vertically, using integer division: with layoutH 1000, itemH
        // 100 and face 50 the height is 500 - (100 + 100) / 2 = 400, and the square icon is 100 by
        // 100.
        pageLayout.getLayoutParams().height = lp.layoutH / 2 - (lp.itemH + lp.face * 2) / 2;
        pageLayout.getLayoutParams().width = lp.face * 2;
        pageIcon.getLayoutParams().height = lp.face * 2;
        pageIcon.getLayoutParams().width = lp.face * 2;
        emptyPageLayout.addView(empPage);
        
        dotUtil = new RemindGuidamceUtil();
    }

    /**
     * Reads the screen proportions into lp, sizes the title bar and back icon from them, and adds
     * a progress overlay as tall as lp.screenH inside the body.
     */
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
        // The title comes from from, so from must already be set when this runs.
        title.setText(PatchClockUtil.getListTitleStr(from));
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar
                .findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);

        pbLayout.getLayoutParams().height = lp.screenH;
        body.addView(progressbar);
    }
    
    /**
     * Created in post on the UI thread, so replies are handled on the main looper and may touch
     * the views directly.
     */
    private class ListHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden first, so it goes away whether the reply succeeds, fails or is
            // empty.
            progressbar.setVisibility(View.GONE);
            if (msg != null && msg.obj != null) {
                JSONObject resp = (JSONObject)(msg.obj);
                if (resp != null) {
                    // When Helper.check rejects the response, the else branch shows the server's
                    // explanation and stops both list indicators.
                    if (Helper.check(resp)) {
                        boolean hasmore = resp.optBoolean("hasmore", false);
                        if (hasmore) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        
                        JSONArray jArray = resp.optJSONArray("list");
                        if (null != jArray) {
                            ArrayList<PatchClock> pcArray = new ArrayList<PatchClock>();
                            // A JSONException while reading one element skips only that record;
                            // the rest of the page is still parsed.
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    JSONObject jObject= (JSONObject) jArray.get(i);
                                    PatchClock pc = new PatchClock();

                                    //获取服务端返回的数据项
                                    pc.setId(jObject.optString("id"));
                                    pc.setState(jObject.optInt("state"));
                                    pc.setApplicant(jObject.optString("applyname"));
                                    pc.setWhy(jObject.optString("applyreason"));
                                    pc.setReason(jObject.optString("reject"));
                                    pc.setAuditor(jObject.optString("auditor"));
                                    pc.setRead(jObject.optBoolean("hasread"));

                                    CheckLoc checkloc = new CheckLoc();// 补签地址
                                    checkloc.setAddress(jObject.optString("location"));
                                    // optDouble returns NaN for a missing or non-numeric
                                    // coordinate, so callers reading lat and lng may see NaN
                                    // rather than 0.
                                    checkloc.setLat(jObject.optDouble("lat"));
                                    checkloc.setLng(jObject.optDouble("lng"));
                                    pc.setCheckLoc(checkloc);

                                    CheckLoc currentLoc = new CheckLoc();// 当前位置
                                    currentLoc
                                            .setAddress(jObject.optString("currentLocation"));
                                    currentLoc.setLat(jObject.optDouble("currentLat"));
                                    currentLoc.setLng(jObject.optDouble("currentLng"));
                                    pc.currentLoc = currentLoc;

                                    pc.setCheckDate(jObject.optLong("patchchecktime"));// 补签时间
                                    pc.setCheckType(jObject.optInt("patchchecktype"));// 补签类型                                    

                                    JSONArray jmArray = jObject.optJSONArray("missionlist");
                                    // misionList is only assigned when the array has at least one
                                    // mission, so an empty or missing missionlist leaves the field
                                    // as PatchClock initialises it.
                                    if (jmArray != null && jmArray.length() > 0) {
                                        ArrayList<MissionWork> misWorklist = new ArrayList<MissionWork>();
                                        for (int j = 0; j < jmArray.length(); j++) {
                                            JSONObject jmObject = jmArray.optJSONObject(j);
                                            MissionWork mw = new MissionWork();
                                            mw.name = jmObject.optString("name");
                                            mw.id = jmObject.optString("missionid");
                                            mw.hour = jmObject.optDouble("taketime");
                                            mw.projectName = jmObject.optString("projectname");
                                            mw.state = jmObject.optInt("state");
                                            misWorklist.add(mw);
                                        }
                                        pc.misionList = misWorklist;
                                    }

                                    JSONArray jCCs = jObject.optJSONArray("ccs");
                                    if (jCCs != null) {
                                        ArrayList<String> tempCC = new ArrayList<String>();
                                        for (int j = 0; j < jCCs.length(); j++) {
                                            String id = jCCs.optString(j);
                                            // Blank cc entries are dropped, so a ccs array of
                                            // three ids with one empty yields a list of two.
                                            if (!StringUtil.isEmpty(id)) {
                                                tempCC.add(id);
                                            }
                                        }
                                        pc.setCc(tempCC);
                                    }

                                    JSONArray works = jObject.optJSONArray("works");
                                    if (works != null) {
                                        pc.workList = JSONUtils.getProject(works);
                                    }

                                    pcArray.add(pc);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // A load-more appends the new page to the existing rows, while a
                            // refresh or a first load replaces them with just this page.
                            if (isLoadingMore) {
                                adapter.getList().addAll(pcArray);
                                adapter.notifyDataSetChanged();
                                mListView.stopLoadMore();
                                isLoadingMore = false;
                            } else if (isRefresh) {
                                isRefresh = false;
                                adapter.setList(pcArray);
                                mListView.stopRefresh();
                            }else {
                                adapter.setList(pcArray);
                            }
                            // The empty page is decided from the adapter's full list after
                            // merging, not from this page, so an empty extra page does not blank a
                            // list that already has rows.
                            if (adapter.getList() == null
                                    || adapter.getList().size() == 0) {
                                if (!isEmptyPageViewVisible) {
                                    showEmptyBody();
                                }                                                                         
                            } else {
                                if (isEmptyPageViewVisible) {
                                    hideEmptyBody();
                                }                                
                            }
                        }
                    }else{
                        // The explanation text from the response is passed to T.showShort, and
                        // both indicators are stopped so the list is not left in a loading state.
                        String explanation = resp.optString("explanation");
                        T.showShort(PatcheckListActivity.this, explanation);
                        mListView.stopLoadMore();
                        mListView.stopRefresh();
                    }
                }
            }
            // Reset again here so the flags are also cleared when the message is null or the
            // branches above did not reach their own resets.
            isLoadingMore = false;
            isRefresh = false;
        }
    };
    
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back button, setting RESULT_OK and the
        // slide-right animation before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
