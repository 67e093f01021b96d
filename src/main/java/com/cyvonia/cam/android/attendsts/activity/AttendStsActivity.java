/*
 * Shows attendance statistics for a department tree, by day or by month, in a list where the user
 * can open sub-departments and come back out through a breadcrumb path. onCreate builds the
 * navigation bar, the date picker and a waiting overlay, puts a root entry on the path and
 * requests the top level. Each change of department, date or day/month mode goes through
 * switchData. switchData reads a per-mode cache keyed by department id, mode and time, and calls
 * querySts only on a miss; querySts's StsHandler stores the reply and hands it to the shared
 * adapter. parentDepId, pathList and unfoldDepMap record where the user is and which child was
 * opened at each level, so going back can reopen it.
 */
package com.cyvonia.cam.android.attendsts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.attendsts.adapter.AttendStsAdapter;
import com.cyvonia.cam.android.attendsts.bean.AttendSts;
import com.cyvonia.cam.android.attendsts.bean.AttendStsDep;
import com.cyvonia.cam.android.attendsts.task.AttendStsTask;
import com.cyvonia.cam.android.attendsts.util.AttendStsUtil;
import com.cyvonia.cam.android.attendsts.view.AttendStsNavigationView;
import com.cyvonia.cam.android.attendsts.view.DateItemView;
import com.cyvonia.cam.android.attendsts.view.WaitingForView;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.statistics.activity.SingleStatistics;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendStsActivity extends BaseWatcherActivity
{

    final private int REQUEST_CODE_MINE = 2017;
    private AttendStsNavigationView navView = null;
    private DateItemView dateView = null;
    // 考勤统计的view
    private ListView mListView;

    /**
     * waitforLay holds the WaitingForView spinner and is raised above the list before each
     * request; nodataLay is the empty-result panel.
     */
    private RelativeLayout waitforLay, nodataLay;

    /**
     * Supplies titleH, which sets the height of the date bar in initView.
     */
    private LayoutProportion lp = null;

    /**
     * pathScroll, pathLay and pathUnderline form the breadcrumb row, which is shown only while the
     * path holds more than the root entry.
     */
    private HorizontalScrollView pathScroll;

    private LinearLayout pathLay;

    private View pathUnderline;

    /**
     * Stays null until the first successful reply reaches StsHandler, so each use outside that
     * path checks for null first.
     */
    private AttendStsAdapter adapter = null;

    /**
     * currTime and timeType hold the last date and mode. They are refreshed by timeHander and by
     * the mode switch, and reused when the user opens a sub-department.
     */
    private long currTime;

    /**
     * Id of the department whose children are listed; null means the top level, and that is also
     * the id sent to the server for it.
     */
    private String parentDepId = null;

    private int timeType;
    /**
     * Both caches use the key depId+timeType+time, built by string concatenation. For example
     * "D1", 1 and 1500000000000 give "D111500000000000", and a null depId adds "null". Nothing in
     * this class removes entries, so a level seen before is shown again without a request.
     */
    private HashMap<String, ArrayList<AttendSts>> monthlyMap;
    private HashMap<String, ArrayList<AttendSts>> dailyMap;
    /**
     * Maps a parent id to the child last opened from it; the top level is stored under the root id
     * from initPathList.
     */
    private HashMap<String, String> unfoldDepMap;

    /**
     * Runs from the root entry "全部" at index 0 to the department now shown; size 1 means the top
     * level.
     */
    private ArrayList<AttendStsDep> pathList; // 部门路径

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 初始化系统栏
        CheckHitUtil.initSystemBar(AttendStsActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_sts);
        Intent extra = getIntent();

        // The "back" extra is passed to the navigation bar as the label of its back button.
        initView(extra.getStringExtra("back"));
        // initView must run first because initData reads the date and mode from dateView and
        // navView.
        initData();
        setListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    private void initView(String backtxt)
    {
        RelativeLayout naviLay = (RelativeLayout)this.findViewById(R.id.navi_lay);
        RelativeLayout dateLay = (RelativeLayout)this.findViewById(R.id.date_lay);
        pathScroll = (HorizontalScrollView)findViewById(R.id.dept_path_scroll);
        pathLay = (LinearLayout)findViewById(R.id.dept_path_lay);
        pathUnderline = (View)findViewById(R.id.sts_dep_underline);
        mListView = (ListView)findViewById(R.id.sts_list);
        // Removing the fading edge and setting a transparent cache hint keeps the list background
        // visible while it scrolls.
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0x00000000);
        LayoutInflater inflater = LayoutInflater.from(this);

        nodataLay = (RelativeLayout)findViewById(R.id.nodata_lay);

        waitforLay = (RelativeLayout)findViewById(R.id.waitfor_lay);

        // navView reports its buttons and mode changes to naviHandler.
        navView = new AttendStsNavigationView(AttendStsActivity.this, naviHandler, backtxt, CAMApp.isMR, 0);

        // dateView starts at the server time and reports date changes to timeHander.
        dateView = new DateItemView(AttendStsActivity.this, timeHander, 0, CAMApp.getServerTimeLong());

        WaitingForView waitingforView = new WaitingForView(AttendStsActivity.this, null);

        // 把各view添加上去
        naviLay.addView(navView);
        dateLay.addView(dateView);
        waitforLay.addView(waitingforView);
        // Raised to the front so the spinner covers the list rather than sitting behind it.
        waitforLay.bringToFront();

        lp = CAMApp.getInstance().getProportion();
        // 重置title的高度：
        dateLay.getLayoutParams().height = lp.titleH;

    }

    private void initData()
    {
        dailyMap = new HashMap<String, ArrayList<AttendSts>>();
        monthlyMap = new HashMap<String, ArrayList<AttendSts>>();
        unfoldDepMap = new HashMap<String, String>();

        // The path must exist before any reply or callback reads pathList.
        initPathList();
        currTime = dateView.getDate();
        timeType = navView.getShowType();
        // The first request asks for the top level (parentDepId is still null) with unfoldFirstDep
        // set. It goes straight to querySts because the caches are empty.
        querySts(false, parentDepId, navView.getShowType(), dateView.getDate(), true, false);

    }

    /**
     * Creates the adapter once with the first reply and installs the callbacks for opening a
     * sub-department, opening details and scrolling after a row expands.
     */
    private void initAdapter(ArrayList<AttendSts> stsList)
    {
        adapter = new AttendStsAdapter(AttendStsActivity.this, mListView, stsList);
        mListView.setAdapter(adapter);

        adapter.setCallBack(new AttendStsAdapter.CallBack()
        {
            @Override
            public void onListenLeaveforSub(AttendStsDep dep)
            {
                // Opening a sub-department: the child id is stored under the current parent, or
                // under the root id at the top level, so going back can expand it again. Then the
                // path grows by one entry and the new level loads with its first department
                // expanded.
                if (null != dep)
                {
                    waitforLay.setVisibility(View.VISIBLE);
                    String key = parentDepId;
                    if (StringUtil.isEmpty(parentDepId))
                    {
                        key = "00000000000000000000000000000000";
                    }
                    unfoldDepMap.put(key, dep.getDepId());// 用于自动展开子部门

                    parentDepId = dep.getDepId();

                    pathList.add(dep);
                    setPath(dep);

                    waitforLay.setVisibility(View.GONE);
                    switchData(false, dep.getDepId(), timeType, currTime, true, false);
                }
            }

            @Override
            public void onListenLeaveforDetail(AttendStsDep dep)
            {
                CAMLog.i("attendsts",
                            "getDate()=" + dateView.getDate()
                                           + AttendStsUtil.transferLong2DetailTitle(dateView.getDate()));
                CAMLog.i("attendsts", "depid=" + dep.getDepId());
                // Opens the detail screen only for a department with an id. It passes a title made
                // from the current date, the department id and the date in milliseconds.
                if (null != dep && !StringUtil.isEmpty(dep.getDepId()))
                {
                    Intent intent = new Intent(AttendStsActivity.this, AttendStsDetailActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("extra_title", AttendStsUtil.transferLong2DetailTitle(dateView.getDate()));
                    intent.putExtra("extra_department_id", dep.getDepId());
                    intent.putExtra("extra_attend_date", dateView.getDate());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }

            @Override
            public void onListenUnfold(AttendSts sts, int unfoldPosition)
            {
                // Scrolls to the expanded row through move's delayed selection.
                if (null != sts && unfoldPosition >= 0)
                { //展开后滑动位置
                    move(unfoldPosition);
                }
            }
        });
    }

    /**
     * @Title: switchData
     * @Description: 有缓存数据时直接显示，否则请求网络
     * @return: void
     */
    private void switchData(boolean isGobackParent, final String depId, final int timeType, final long time, boolean unfoldFirstDep, boolean unfoldSuperDep)
    {
        // Called for drill-down, going back, breadcrumb clicks, date changes and mode changes;
        // only a cache miss reaches the network.
        CAMLog.i("attendsts", "switchData depId=" + depId);
        waitforLay.setVisibility(View.VISIBLE);
        ArrayList<AttendSts> stsList = null;
        // Mode 0 reads the daily cache and mode 1 the monthly one. Any other mode leaves stsList
        // null and so always triggers a request.
        switch (timeType)
        {
            case 0:
                stsList = dailyMap.get(depId+timeType+time);
                break;
            case 1:
                stsList = monthlyMap.get(depId+timeType+time);
                break;
            default:
                break;
        }
        waitforLay.setVisibility(View.GONE);

        if (null == stsList)
        {
            // The root id is turned into a null department for the request, matching the very
            // first top-level query.
            if (!StringUtil.isEmpty(depId)
                && depId.equals("00000000000000000000000000000000"))
            {
                CAMLog.i("attendsts", "switchData depId=" + null + "\ntimeType" + timeType + "time=" + BusinessUtil.transferLongToDate(time));
                querySts(isGobackParent, null, timeType, time, unfoldFirstDep, unfoldSuperDep);
            }
            else
            {
                CAMLog.i("attendsts", "switchData depId=" + depId + "\ntimeType" + timeType + "time=" + BusinessUtil.transferLongToDate(time));
                querySts(isGobackParent, depId, timeType, time, unfoldFirstDep, unfoldSuperDep);
            }
        }
        else
        {
            waitforLay.setVisibility(View.VISIBLE);
            // unfoldFirstDep wins over unfoldSuperDep when both are set.
            if(unfoldFirstDep)
            {// 进页面请求数据后自动展开第一个有子部门
                unfoldFirstDep(stsList);
            }
            else if(unfoldSuperDep)
            {// 翻页等操作后重新展开上一级部门，以便于填入剩下的数据
                // Reopens the child last opened from this level. For example, after root→A→B the
                // map holds {root: A, A: B}, so coming back to A expands B again.
                String key = depId;
                if (StringUtil.isEmpty(depId))
                {
                    key = "00000000000000000000000000000000";
                }
                if (!StringUtil.isEmpty(unfoldDepMap.get(key)))
                {
                    adapter.setUnfoldDep(unfoldDepMap.get(key));
                }
            }
            waitforLay.setVisibility(View.GONE);
            // The unfold choice is made on the adapter before the new list is given to it, and
            // isGobackParent goes along with the list.
            adapter.setList(stsList, isGobackParent);
        }
        
    }
    
    /**
     * Expands the department of the first row. It does nothing for an empty list or before the
     * adapter exists.
     */
    private void unfoldFirstDep(ArrayList<AttendSts> stsList){
        // 进页面请求数据后自动展开第一个有子部门
        if (stsList.size() > 0 && adapter != null)
        {
            String unfoldId = stsList.get(0).getAttendStsDep().getDepId();
            adapter.setUnfoldDep(unfoldId);
        }
    }

    /**
     * Shows the spinner and starts AttendStsTask with a fresh StsHandler. The handler holds this
     * call's arguments, so the reply is cached and displayed under them even if the user changes
     * the date or level meanwhile.
     */
    private void querySts(boolean isGobackParent, String depId, int timeType, long time, boolean unfoldFirstDep, boolean unfoldSuperDep)
    {
        waitforLay.bringToFront();
        waitforLay.setVisibility(View.VISIBLE);
        new AttendStsTask(AttendStsActivity.this, new StsHandler(isGobackParent, depId, timeType,time,unfoldFirstDep,unfoldSuperDep), null).exe(depId,
                          timeType,
                          time);
    }

    /**
     * One instance per request; its fields are copies of the querySts arguments, read when the
     * reply arrives.
     */
    private class StsHandler extends Handler
    {

        boolean isGobackParent = false, unfoldFirstDep = false, unfoldSuperDep = false;
        String depId;
        long time;
        int timeType;

        public StsHandler(boolean isGobackParent, String depId, int timeType,long time, boolean unfoldFirstDep, boolean unfoldSuperDep)
        {
            this.depId = depId;
            this.time = time;
            this.timeType = timeType;
            this.unfoldFirstDep = unfoldFirstDep;
            this.unfoldSuperDep = unfoldSuperDep;
            this.isGobackParent = isGobackParent;
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ArrayList<AttendSts> stsList;
            // The spinner is hidden for every message first; the success path shows it again while
            // it updates the list.
            waitforLay.setVisibility(View.GONE);
            switch (msg.what)
            {
                // What 0 is a success reply, with the statistics list in msg.obj.
                case 0:
                    waitforLay.setVisibility(View.VISIBLE);
                    stsList = (ArrayList<AttendSts>)msg.obj;
                    // The cache map is chosen by navView's current mode; the key is built from the
                    // values captured when the request began.
                    switch (navView.getShowType())
                    {
                        case 0:
                            dailyMap.put(depId+timeType+time, stsList);
                            break;
                        case 1:
                            monthlyMap.put(depId+timeType+time, stsList);
                            break;
                        default:
                            break;
                    }

                    // Empty and non-empty replies take the same steps: create the adapter on the
                    // first reply, otherwise apply the unfold choice and replace the list.
                    if (stsList == null || stsList.size() == 0) //无数据情况，另：有数据一样会走
                    {
                        nodataLay.setVisibility(View.GONE);
                        // On the first reply the adapter is created here with its callbacks, and
                        // the unfold flags are not consulted.
                        if (adapter == null)
                        {
                            initAdapter(stsList);
                        }
                        else
                        {
                            if(unfoldFirstDep)
                            {// 进页面请求数据后自动展开第一个有子部门
                                unfoldFirstDep(stsList);
                            }
                            else if(unfoldSuperDep)
                            {// 翻页等操作后重新展开上一级部门，以便于填入剩下的数据
                                String key = depId;
                                if (StringUtil.isEmpty(depId))
                                {
                                    key = "00000000000000000000000000000000";
                                }
                                if (!StringUtil.isEmpty(unfoldDepMap.get(key)))
                                {
                                    adapter.setUnfoldDep(unfoldDepMap.get(key));
                                }
                            }
                            adapter.setList(stsList, isGobackParent);
                        }

                    }
                    else //有数据
                    {
                        nodataLay.setVisibility(View.GONE);
                        if (adapter == null)
                        {
                            initAdapter(stsList);
                        }
                        else
                        {
                            if(unfoldFirstDep)
                            {// 进页面请求数据后自动展开第一个有子部门
                                unfoldFirstDep(stsList);
                            }
                            else if(unfoldSuperDep)
                            {// 翻页等操作后重新展开上一级部门，以便于填入剩下的数据
                                String key = depId;
                                if (StringUtil.isEmpty(depId))
                                {
                                    key = "00000000000000000000000000000000";
                                }
                                if (!StringUtil.isEmpty(unfoldDepMap.get(key)))
                                {
                                    adapter.setUnfoldDep(unfoldDepMap.get(key));
                                }
                            }
                            adapter.setList(stsList, isGobackParent);
                        }

                    }

                    waitforLay.setVisibility(View.GONE);
                    break;
                // What 2 is a failure; msg.obj may hold a server message, and a blank one is
                // replaced by a default text.
                case 2:
                    String value = (String)msg.obj;
                    
                    T.showLong(AttendStsActivity.this,
                                            StringUtil.isEmpty(value)
                                                              ? "获取统计数据失败，请稍后再试"
                                                              : value);
                    break;
                default:
                    break;
            }//end switch
        }
    }

    /**
     * @Title: setPath
     * @Description: 路径赋值
     * @return: void
     */
    private void setPath(AttendStsDep dep)
    {
        // A null department leaves the path untouched.
        if (null == dep)
        {
            return;
        }

        // Rebuilds the whole breadcrumb from pathList. Each entry is a TextView tagged with its
        // path index and followed by an arrow, except the last. With [全部, A, B] the children are
        // T0, arrow, T1, arrow, T2; T0 and T1 are blue and clickable, and T2 is not.
        if (pathList.size() > 1)
        {
            pathLay.removeAllViews();
            pathScroll.setVisibility(View.VISIBLE);
            pathUnderline.setVisibility(View.VISIBLE);

            for (int i = 0; i < pathList.size(); i++)
            {
                final TextView deptName = new TextView(this);
                deptName.setText(pathList.get(i).getDepName());
                deptName.setGravity(Gravity.CENTER_VERTICAL);
                deptName.setTextSize(17);
                deptName.setTag(i);
                deptName.setPadding(5, 12, 5, 12);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(2, 0, 7, 2); // 边距
                deptName.setLayoutParams(params);
                deptName.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // The tag is the entry's index in pathList.
                        int pos = (Integer)deptName.getTag();

                        // Clicking the root clears the breadcrumb, resets the path and shows the
                        // top level. isGoBackParent is true only when exactly one level is
                        // dropped, that is when the path held two entries.
                        if (pos == 0)
                        {
                            pathLay.removeAllViews();
                            pathScroll.setVisibility(View.GONE);
                            pathUnderline.setVisibility(View.GONE);
                            boolean isGoBackParent = false;
                            if(pathList.size() == 2){
                                isGoBackParent = true;
                            }
                            initPathList();
                            parentDepId = null;
                            // unfoldSuperDep with a null id looks up the root key, so the child
                            // last opened from the top is expanded again.
                            switchData(isGoBackParent, parentDepId, dateView.getShowType(), dateView.getDate(), false, true);
                            
                            return;
                        }
                        else
                        {
                            // Walks the children from the end and removes each entry whose index
                            // is past the clicked one, together with the arrow before it. In the
                            // example, clicking T1 removes T2 and the arrow before it, leaving T0,
                            // arrow, T1.
                            for (int i = pathLay.getChildCount(); i > 0; i--)
                            {
                                if (pathLay.getChildAt(i) instanceof TextView
                                    && (Integer)pathLay.getChildAt(i).getTag() > (Integer)deptName.getTag())
                                {
                                    pathLay.removeView(pathLay.getChildAt(i)); // TextView
                                    pathLay.removeView(pathLay.getChildAt(i - 1)); // ImageView
                                }
                            }
                            
                            int sizeBefore = pathList.size();

                            // Trims the path so the clicked entry becomes the last one.
                            for (int i = pathList.size() - 1; i > pos; i--)
                            {
                                pathList.remove(i);
                            }

                            // As the new last entry it looks and acts like the current level:
                            // black and not clickable.
                            deptName.setTextColor(Color.BLACK);
                            deptName.setClickable(false);
                            AttendStsDep goParent = pathList.get(pathList.size() - 1);
                            parentDepId = goParent.getDepId();
                            // Exactly one level dropped counts as going back to the parent; larger
                            // jumps are handled by moveToLastPosition below.
                            boolean isGobackParent = sizeBefore-pathList.size() == 1;
                            switchData(isGobackParent, parentDepId, dateView.getShowType(), dateView.getDate(), false, true);
                            if(!isGobackParent){
                                adapter.moveToLastPosition(pos);// 从中间一个点击回退后移动到上级部门
                            }
                        }

                    }
                });
                // Starts disabled; only entries followed by an arrow are enabled below.
                deptName.setClickable(false); // 先不能点，等添加后面有箭头再设置

                pathLay.addView(deptName);
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new LinearLayout.LayoutParams(
                    30,
                    50));
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                                R.drawable.list_arrownext_a);
                iv.setImageBitmap(bitmap);
                // The arrow and the click enable are added only after entries that are not the
                // last.
                if (i != pathList.size() - 1)
                { // 最后一个没有箭头
                    deptName.setClickable(true);
                    deptName.setTextColor(Color.parseColor("#1BCBFF")); //可点击时为蓝色
                    pathLay.addView(iv);
                }

            }
        }
        // The delay lets the new children be laid out before scrolling the path to its right end.
        // The scroll runs on the UI thread.
        pathScroll.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pathScroll.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        }, 200);
    }

    /**
     * Replaces pathList with a new list holding only the root entry, whose id is the root id used
     * as a key throughout this class.
     */
    private void initPathList()
    {
        // 初始化路径
        pathList = new ArrayList<AttendStsDep>();
        AttendStsDep all = new AttendStsDep();
        all.setDepId("00000000000000000000000000000000");
        all.setDepName("全部");
        pathList.add(all);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed so it climbs the path first and leaves the screen only from the
        // top level.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void whenback()
    {
        // 返回前一级

        if (pathList.size() < 2)
        {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                                      R.anim.push_right_out);
        }
        else
        {
            waitforLay.setVisibility(View.VISIBLE);
            CAMLog.i("attendsts", "setPath=" + pathList.get(pathList.size() - 2).getDepName());
            // Drops the current level; the entry that is now last is the department to show.
            pathList.remove(pathList.size() - 1);
            AttendStsDep goParent = pathList.get(pathList.size() - 1);
            // Back at the root, the breadcrumb is hidden and the path restarted. Otherwise the
            // breadcrumb is redrawn from the shortened path.
            if (pathList.size() == 1)
            {
                pathLay.removeAllViews();
                pathScroll.setVisibility(View.GONE);
                pathUnderline.setVisibility(View.GONE);
                initPathList();
            }
            else
            {
                setPath(goParent);
            }
            waitforLay.setVisibility(View.GONE);
            if (null != goParent)
            {
                parentDepId = goParent.getDepId();
                // The root entry maps to a null parentDepId. switchData still receives the root
                // id, which it turns into a null query itself and uses as its reopen key.
                if (!StringUtil.isEmpty(goParent.getDepId())
                    && goParent.getDepId()
                               .equals("00000000000000000000000000000000"))
                {
                    parentDepId = null;// 全部时的parentid为null，查询全部
                }
                // Going back sets unfoldSuperDep, so the child the user came from is expanded
                // again.
                switchData(true, goParent.getDepId(), navView.getShowType(), dateView.getDate(), false, true);
            }

        }
    }

    Handler timeHander = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // What 13 means the date changed. It stores the new date and mode, then reloads
                // the current level without expanding anything.
                case 13:

                    currTime = dateView.getDate();
                    timeType = navView.getShowType();
                    CAMLog.i("attendsts", "timeHander parentDepId=" + parentDepId
                                                 + "\ntype=" + timeType
                                                 + " time="
                                                 + BusinessUtil.transferLongToDate(currTime));
                    switchData(false, parentDepId, timeType, currTime, false, false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * @Title: move
     * @Description: 延迟滚动列表到指定位置
     * @return: void
     */
    private void move(final int lastPos)
    {
        CAMLog.i("attendsts", "move lastPos=" + lastPos);
        // Negative positions are ignored. The 200 ms delay lets the list take the expanded rows
        // before the selection is set.
        if (lastPos >= 0)
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mListView.setSelection(lastPos);
                }
            }, 200); // 延迟200ms
        }
    }

    Handler naviHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // What 4 opens the single-person statistics screen for the logged-in user's staff
                // id.
                case 4:
                    Intent it = new Intent();
                    it.setClass(AttendStsActivity.this,
                                SingleStatistics.class);
                    it.putExtra("staffid", CAMApp.getInstance().getSelfId());
                    it.putExtra("title", "我的考勤统计");
                    it.putExtra("backText", "返回");
                    startActivity(it);
                    overridePendingTransition(R.anim.push_left_in,
                                              R.anim.push_left_out);
                    break;
                // What 1 closes the screen with the slide-right animation.
                case 1:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                                              R.anim.push_right_out);
                    break;
                // What 2 switches mode: arg1 0 is daily and 1 is monthly. The date view and
                // adapter are switched, and the current level reloads for the same currTime under
                // the new mode's cache.
                case 2:
                    switch (msg.arg1)
                    {
                        case 0:
                            dateView.switchShowType(0);
                            if (adapter != null)
                            {
                                adapter.setMonthLyType(false);
                            }
                            timeType = navView.getShowType();
                            switchData(false, parentDepId, timeType, currTime, false, false);
                            break;
                        case 1:
                            CAMLog.e("attendsts", "swich title mon");
                            dateView.switchShowType(1);
                            timeType = navView.getShowType();
                            if (adapter != null)
                            {
                                adapter.setMonthLyType(true);
                            }
                            switchData(false, parentDepId, timeType, currTime, false, false);
                            break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Return the date and mode last stored by timeHander or the mode switch.
     */
    public long getCurrTime()
    {
        return currTime;
    }

    public int getTimeType()
    {
        return timeType;
    }

    private void setListener()
    {
    }

}
