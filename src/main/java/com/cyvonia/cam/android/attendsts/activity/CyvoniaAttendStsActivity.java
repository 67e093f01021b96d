/*
 * Shows attendance statistics per department for a chosen day or month, and lets the user drill
 * into child departments and walk back up a breadcrumb path. CyvoniaAttendStsDetailTask replies to
 * DetailHandler, which fills the list adapter and caches the result in dayMap or monthlMap under a
 * key made of the department id plus a formatted date. switchData either reuses a cached list or
 * starts a new query. The date picker (timeHander), the navigation bar (naviHandler), the
 * adapter's drill-down callback, breadcrumb clicks and the back key all change curDeptId, timeType
 * or the date strings, then call switchData. onCreate must build the views and the adapter before
 * initData starts the first query.
 */
package com.cyvonia.cam.android.attendsts.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.attendsts.adapter.CyvoniaAttendStsListAdapter;
import com.cyvonia.cam.android.attendsts.adapter.CyvoniaAttendStsListAdapter.DeptCallBack;
import com.cyvonia.cam.android.attendsts.bean.AttendStsDep;
import com.cyvonia.cam.android.attendsts.bean.CyvoniaAttendStsDetail;
import com.cyvonia.cam.android.attendsts.task.CyvoniaAttendStsDetailTask;
import com.cyvonia.cam.android.attendsts.task.QueryStsExplainTask;
import com.cyvonia.cam.android.attendsts.view.AttendStsNavigationView;
import com.cyvonia.cam.android.attendsts.view.DateItemView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.statistics.activity.SingleStatistics;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 考勤统计
 */
public class CyvoniaAttendStsActivity extends BaseWatcherActivity
{
    
    private final int REQUEST_CODE_MINE = 2017;
    private final String ROOTID = "rootid";
    private AttendStsNavigationView navView = null;
    private DateItemView dateView = null;
    private ListView mListView = null;
    private CyvoniaAttendStsListAdapter adapter;
    private RelativeLayout waitforLay = null;
    private RelativeLayout nodataLay = null;
    private RelativeLayout targetLay;
    private LinearLayout dayTargetLay;// 日考勤统计显示
    private LinearLayout monthTargetLay;// 月考勤统计显示
    private LayoutProportion lp = null;
    private HashMap<String, ArrayList<CyvoniaAttendStsDetail>> dayMap; // 记录点击缓存 适合后退的操作
    /**
     * Month-mode cache, keyed like dayMap but with monthStr as the date part. A cached list that
     * is empty counts as missing and is queried again.
     */
    private HashMap<String, ArrayList<CyvoniaAttendStsDetail>> monthlMap; // 按月保存
    private ArrayList<CyvoniaAttendStsDetail> list = new ArrayList<CyvoniaAttendStsDetail>();
    /**
     * Day and month key suffixes. Both are recomputed together from currTime whenever the date
     * changes, so switching between day and month needs no reformatting.
     */
    private String dayStr;
    private String monthStr;
    private long currTime; // 用户记录当前显示时间
    private int timeType;    // NavigationView中显示的类别  0:日  1：月
    private final String NO_DATA_TIP = "暂时没有考勤数据"  ; 
    private String curDeptId; // 当前点击的部门Id
    private String curDepName;
    
    // 部门路径
    private HorizontalScrollView pathScroll;
    private LinearLayout pathLay;
    /**
     * Breadcrumb entries, from the root "全部" entry at index 0 to the department now shown. Its
     * size decides whether setPath draws the bar and whether back leaves the screen.
     */
    private ArrayList<AttendStsDep> pathList;
    private View pathUnderline;
    
    /**
     * Explanation texts filled by ExplainHandler once the explain query succeeds. They stay null
     * until then and are read only by showTipDialog.
     */
    private String checkTip, monthWarnTip, monthtargetTip; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyvonia_attend_sts);
        String back = getIntent().getStringExtra("back");
        initView(back);
        queryExplain();
        // setListener must run before initData, because the query started there ends in
        // DetailHandler, which writes into the adapter that setListener creates.
        setListener();
        initData();
    }
    
    // 初始化view
    private void initView(String back) {
        RelativeLayout naviLay = (RelativeLayout) this.findViewById(R.id.navi_lay);
        RelativeLayout dateLay = (RelativeLayout) this.findViewById(R.id.date_lay);
        pathScroll = (HorizontalScrollView) this.findViewById(R.id.dept_path_scroll);
        pathLay = (LinearLayout) this.findViewById(R.id.dept_path_lay);
        pathUnderline = findViewById(R.id.sts_dep_underline);
        mListView = (ListView) this.findViewById(R.id.sts_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        // 顶部目标栏
        targetLay = (RelativeLayout) this.findViewById(R.id.target_lay);
        dayTargetLay = (LinearLayout) findViewById(R.id.day_target_lay);
        monthTargetLay = (LinearLayout) findViewById(R.id.month_target_lay);
        // Fixed 50dp height for the statistics header row, converted to pixels.
        targetLay.getLayoutParams().height = (int) DensityUtil.dip2px(this, 50);
        LayoutInflater mInflater = LayoutInflater.from(this);
        nodataLay = (RelativeLayout) this.findViewById(R.id.nodata_lay);
        waitforLay = (RelativeLayout) findViewById(R.id.waitfor_lay);
        // The navigation bar reports back, the day/month toggle, personal-statistics taps and help
        // taps through naviHandler. Its show type is later read back as timeType.
        navView = new AttendStsNavigationView(this, naviHandler, back, CAMApp.isMR, 0);
        navView.showRightImg(R.drawable.detail_tip_3x);
        // The date picker starts at server time and reports date changes to timeHander with what
        // 13.
        dateView = new DateItemView(this, timeHander, 0,CAMApp.getServerTimeLong());
        WaitingForView wait = new WaitingForView(this, null);
        naviLay.addView(navView);
        dateLay.addView(dateView);
        waitforLay.addView(wait);
        // Keeps the waiting overlay drawn above the list; querySts repeats this before each load.
        waitforLay.bringToFront();
        // 自适应分辨率
        lp = CAMApp.getInstance().getProportion();
        dateLay.getLayoutParams().height = lp.titleH;
        addAttendType();
    }
    
    /**
     * Builds the month header: six columns with fixed fractions of the layout width, then a last
     * column sized from the remainder expression below. For layoutW 1000 the fixed columns are
     * 180, 100, 160, 100, 100 and 170 pixels, and firstWeight is 1000-170-170-300-160 = 200.
     */
    public void addAttendType() {
        addType("当月应打卡\n(次)", monthTargetLay, (int) (0.18 * lp.layoutW));
        addType("请假\n(天)", monthTargetLay, (int) (0.1 * lp.layoutW));
        addType("异地打卡\n(次)", monthTargetLay, (int) (0.16 * lp.layoutW));
        addType("旷工\n(天)", monthTargetLay, (int) (0.1 * lp.layoutW));
        addType("漏刷\n(次)", monthTargetLay, (int) (0.1 * lp.layoutW));
        addType("迟到/早退\n(次)", monthTargetLay,(int) (0.17 * lp.layoutW));
        int firstWeight = lp.layoutW - (int) (0.17 * lp.layoutW)
                - (int) (0.17 * lp.layoutW) - (int) (0.1 * lp.layoutW * 3) -
                (int) (0.16 * lp.layoutW) ;
        addType("异常未审核\n(次)", monthTargetLay, firstWeight);
    }
    
    /**
     * Adds one non-clickable centred label with a fixed pixel width and wrap-content height. Text
     * size 11 is in sp, the default unit of setTextSize(float).
     */
    public void addType(String str, LinearLayout targetLay, int width) {
        TextView tv = new TextView(this);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(11);
        tv.setClickable(false);
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        targetLay.addView(tv);
    }
    
    // 初始化数据
    private void initData() { 
        // pathList is created here, so the breadcrumb starts with only the root entry.
        initPathList();
        dayMap = new HashMap<String, ArrayList<CyvoniaAttendStsDetail>>();
        monthlMap = new HashMap<String, ArrayList<CyvoniaAttendStsDetail>>();
        currTime = dateView.getDate(); // 当前时间
        timeType = navView.getShowType();
        dayStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(currTime));
        monthStr = DateFormatUtil.FORMATTER_5.format(new Date(currTime));
        // The start date and mode come from the views built in initView. The first query passes a
        // null department id for the top level.
        querySts(null, navView.getShowType(), dateView.getDate());
    }
    
    
    // 切换数据 根据时间切换 点击部门切换
    private void switchData() {
        // The overlay is shown first. It is hidden only on a cache hit below, or when
        // DetailHandler gets a reply.
        waitforLay.setVisibility(View.VISIBLE);
        if (timeType == 0) {
            dayTargetLay.setVisibility(View.VISIBLE);
            monthTargetLay.setVisibility(View.GONE);
            // The key is the department id joined to dayStr; a null id is joined as the text
            // "null". A missing or empty cached list leads to a fresh query.
            if (dayMap.get(curDeptId + dayStr) == null || dayMap.get(curDeptId + dayStr).size() == 0) {
                // The list is cleared before querying, so the previous rows are not shown while
                // loading.
                adapter.setList(new ArrayList<CyvoniaAttendStsDetail>());
                querySts(curDeptId, timeType, dateView.getDate());
            }else{
                adapter.setList(dayMap.get(curDeptId + dayStr));
                waitforLay.setVisibility(View.GONE);
            }
        } else {
            dayTargetLay.setVisibility(View.GONE);
            monthTargetLay.setVisibility(View.VISIBLE);
            // The month branch queries without clearing, so the current rows stay visible under
            // the overlay until the reply replaces them.
            if (monthlMap.get(curDeptId + monthStr) == null || monthlMap.get(curDeptId + monthStr).size() == 0) {
                querySts(curDeptId, timeType, dateView.getDate());
            }else{
                adapter.setList(monthlMap.get(curDeptId + monthStr));
                waitforLay.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Creates the adapter over the shared list field and wires its drill-down callback.
     */
    private void setListener() {
        adapter = new CyvoniaAttendStsListAdapter(this, list);
        mListView.setAdapter(adapter);
        adapter.setDeptCallBack(new DeptCallBack() {
            
            @Override
            public void goChild(CyvoniaAttendStsDetail detailData) {
                // A tapped child row becomes the current department and its data is loaded from
                // cache or server. It is then appended to pathList. The first drill-down brings
                // pathList to two entries, which is when setPath first draws the bar.
                curDeptId = detailData.id;
                switchData();
                //记录path
                AttendStsDep dep = new AttendStsDep();
                dep.setDepId(detailData.id);
                dep.setDepName(detailData.name);
                pathList.add(dep);
                setPath();
            }
        });
        adapter.notifyDataSetChanged();
    }
 
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    private void querySts(String depId, int type, long time) {
        waitforLay.bringToFront();
        waitforLay.setVisibility(View.VISIBLE);
        CyvoniaAttendStsDetailTask task = new CyvoniaAttendStsDetailTask(CyvoniaAttendStsActivity.this,
            new DetailHandler(), null);
        task.exe(type, depId, time);
    }
    
    /**
     * Reads what 0 as a result list and what 2 as an error text. Each query gets its own instance
     * from querySts.
     */
    private class DetailHandler extends Handler {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)   {
            super.handleMessage(msg);
            // The overlay is hidden for every reply, including unknown codes.
            waitforLay.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    ArrayList<CyvoniaAttendStsDetail> data = (ArrayList<CyvoniaAttendStsDetail>) msg.obj;
                    adapter.setList(data);
                    // Results are cached under the department id plus the date key of the current
                    // mode. The top level, with curDeptId null, is stored under the literal prefix
                    // "rootid". Mode and date strings are read when the reply arrives, not when
                    // the query started.
                    String tempId = curDeptId == null ? "rootid" : curDeptId;
                    if (timeType == 0) {
                        dayMap.put(tempId + dayStr, data);
                    } else {
                        monthlMap.put(tempId + monthStr, data);
                    }
                    break;
                case 2:
                    String str = (String) msg.obj;
                    // A blank error text falls back to a generic failure message.
                    if (StringUtil.isEmpty(str)) {
                        str = "获取统计数据失败，请稍后再试";
                    }
                    T.showLong(CyvoniaAttendStsActivity.this,str);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Fetches the help texts once at startup. ExplainHandler stores the three strings only when
     * what is 0 and a Bundle arrives.
     */
    private void queryExplain() {
        QueryStsExplainTask exceTask = new QueryStsExplainTask(this, new ExplainHandler(), null);
        exceTask.exe();
        
    }
    
    private class ExplainHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:  
                    Bundle bundle = (Bundle) msg.obj;
                    if (null != bundle) {
                         checkTip = bundle.getString("checkexplain");
                         monthWarnTip = bundle.getString("monthwarning");
                         monthtargetTip = bundle.getString("monthtarget");
                    }
                default:
                    break;
            }
        }
    }
    
    Handler timeHander = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Date changed in DateItemView. All time state is refreshed from the views before
                // switchData, so the cache keys match the new date.
                case 13:
                    currTime = dateView.getDate();
                    timeType = navView.getShowType();
                    dayStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(currTime));
                    monthStr = DateFormatUtil.FORMATTER_5.format(new Date(currTime));
                    switchData();
                    break;
            }
        }
    };
    
    Handler naviHandler = new Handler() {//切换day/month
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The back arrow leaves the screen directly, without walking up the department
                // path as the back key does.
                case 1:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    break;
                case 2:
                    switch (msg.arg1) {
                        // The date view is switched first, then timeType is read back from navView
                        // rather than taken from arg1.
                        case 0://day
                            dateView.switchShowType(0);
                            timeType = navView.getShowType();
                            switchData();
                            break;
                        case 1://month
                            dateView.switchShowType(1);
                            timeType = navView.getShowType();
                            switchData();
                            break;
                        default:
                            break;
                    }
                    break;
                // Opens the current user's own statistics screen, identified by the app's self id.
                case 4:
                    Intent intent = new Intent();
                    intent.setClass(CyvoniaAttendStsActivity.this, SingleStatistics.class);
                    String staffId = CAMApp.getInstance().getSelfId();
                    intent.putExtra("staffid", staffId);
                    intent.putExtra("title", "我的考勤统计");
                    intent.putExtra("backText", "返回");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 5: //显示说明dialog
                    showTipDialog();
                default:
                    break;
            }
        }
    };
    // 显示说明dialog
    private void showTipDialog() {
        List<Bundle> list = new ArrayList<Bundle>();
        BlueDialog mDialog = new BlueDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout customRelLay = null;
        // Day mode shows the check explanation only once one has arrived; otherwise the layout's
        // own text remains.
        if (timeType == 0) {// 日 
            customRelLay = (RelativeLayout) inflater.inflate(R.layout.dialog_attend_sts_detail_tip,
                    null);
           TextView doubtTipTxt = (TextView) customRelLay.findViewById(R.id.doubt_tip);
           if (!StringUtil.isEmpty(checkTip)) {
               doubtTipTxt.setText(checkTip);
           }
        }else{//月
            customRelLay = (RelativeLayout) inflater.inflate(R.layout.dialog_attend_sts_month_tip,
                    null);
            TextView explainTxt = (TextView) customRelLay.findViewById(R.id.explain_tip);
            TextView warnTxt = (TextView) customRelLay.findViewById(R.id.warn_tip);
            // Month texts are set without a check. Before the explain query returns they are null,
            // which TextView shows as empty text.
            explainTxt.setText(monthtargetTip);
            warnTxt.setText(monthWarnTip);
        }
        mDialog.setIconInvisible();
        mDialog.setTitle("说明");
        mDialog.setView(customRelLay);
        mDialog.setCancelable(true);
        mDialog.setPositiveButtonHeigth((int)(CAMApp.getInstance().getProportion().titleH * 0.8));
        mDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                
            }
        });
        mDialog.showDialog();
    }
    
    /**
     * Rebuilds the breadcrumb bar from pathList when it has more than one entry; with only the
     * root entry the existing views are left untouched. Each entry becomes a TextView tagged with
     * its index. Every entry but the last is clickable, highlighted and followed by an arrow, so
     * the children alternate text and arrow and end with the current department.
     */
    private void setPath() {
        if (pathList.size() > 1) {
            pathLay.removeAllViews();
            pathScroll.setVisibility(View.VISIBLE);
            pathUnderline.setVisibility(View.VISIBLE);
            for (int i = 0; i < pathList.size(); i++) {
                TextView deptName = new TextView(this);
                deptName.setText(pathList.get(i).getDepName());
                deptName.setGravity(Gravity.CENTER_VERTICAL);
                deptName.setTextSize(17);
                deptName.setClickable(false);
                deptName.setTag(i);
                deptName.setPadding(5, 12, 5, 12);
                LayoutParams layPar = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
                layPar.setMargins(2, 0, 7, 2);
                deptName.setLayoutParams(layPar);
                deptName.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Index 0 is the root: the bar is cleared and hidden, pathList is reset,
                        // and the top level is reloaded with a null department id.
                        int num = (Integer) deptName.getTag();
                        if (num == 0) {
                            pathLay.removeAllViews();
                            pathScroll.setVisibility(View.GONE);
                            initPathList();
                            curDeptId = null;
                            switchData();
                        }else {
                            // Walks the children from the end downward so lower indices stay valid
                            // after removals. getChildAt returns null past the last index, so the
                            // first pass does nothing. Each text with a higher index is removed
                            // together with the arrow just before it. Example: with children
                            // T0,A,T1,A,T2 and T1 clicked, T2 and the arrow after T1 go, leaving
                            // T0,A,T1.
                            for (int j = pathLay.getChildCount(); j > 0; j--) {
                                View tabview = pathLay.getChildAt(j);
                                if (tabview instanceof TextView) {
                                    int tempNun = (Integer) tabview.getTag();
                                    if (tempNun > (Integer) deptName.getTag()) {
                                        pathLay.removeView(tabview);
                                        pathLay.removeView(pathLay.getChildAt(j - 1));
                                    }
                                } 
                            }
                            // pathList is trimmed to num+1 entries so it matches the remaining
                            // views. The clicked entry becomes the last, non-clickable one.
                            for (int z = pathList.size()-1; z > num; z--) {
                                pathList.remove(z);
                            }
                            deptName.setTextColor(Color.BLACK);
                            deptName.setClickable(false);
                            AttendStsDep  clickDep = pathList.get(pathList.size() - 1);
                            curDeptId = clickDep.getDepId();
                            switchData();
                        }
                        
                    }
                });
                pathLay.addView(deptName);
                ImageView iv = new ImageView(this);
                LayoutParams params = new LayoutParams(30, 50);
                iv.setLayoutParams(params);
                iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.list_arrownext_a));
                if (i != pathList.size() - 1) {
                    deptName.setClickable(true);
                    deptName.setTextColor(Color.parseColor("#1BCBFF"));
                    pathLay.addView(iv);
                }
            }
        }
        // The delay gives the rebuilt row time to lay out before scrolling to the rightmost,
        // current entry.
        pathScroll.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                pathScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        }, 200);
       
    }
    
    /**
     * Replaces pathList with a new list holding only the root entry "全部". Its department id is
     * never set here.
     */
    private void initPathList() {
        pathList = new ArrayList<AttendStsDep>();
        AttendStsDep dep0 = new AttendStsDep();
        dep0.setDepName("全部");
        pathList.add(dep0);
    }
    
    /**
     * With only the root entry the activity finishes. Otherwise the last entry is popped and the
     * new last one becomes current. Example: the path 全部 > A > B becomes 全部 > A and A is reloaded.
     * The path 全部 > A becomes root-only, the bar is cleared and hidden, and the root entry's id is
     * used.
     */
    private void whenback() {
        if (pathList.size() < 2) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            pathList.remove(pathList.size() - 1);
            AttendStsDep backDep = pathList.get(pathList.size() - 1);
            if(pathList.size() == 1){
                pathLay.removeAllViews();
                pathScroll.setVisibility(View.GONE);
                initPathList();
            }else {
                setPath();
            }
            curDeptId = backDep.getDepId();
            switchData();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it walks up the department path before leaving
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whenback();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Returns the mode that the date and navigation handlers copy from navView's show type.
     */
    public int getTimeType() {
        return timeType;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
