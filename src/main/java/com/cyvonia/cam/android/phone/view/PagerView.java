/*
 * Builds a swipeable grid of function tiles, four per page, plus page dots and badges on some
 * tiles; which tiles appear depends on app.isManager(). The constructor runs initView, which fills
 * functionList, wraps each entry in a FunctionView kept in functionArray in the same order, and
 * splits those tiles into page layouts for the ViewPager. It then attaches badges, which need
 * those tiles to exist. The current page is held in currentIndex and shown by disabling the
 * matching page layout and dot; swipes, page taps and dot taps all move that mark through
 * setCurDot. Two count badges sit in static fields so the static changeShowRemind can refresh them
 * from CAMApp counters.
 */
package com.cyvonia.cam.android.phone.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.adapter.ViewPagerAdapter;
import com.cyvonia.cam.android.phone.remind.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class PagerView extends RelativeLayout implements OnClickListener,
        OnPageChangeListener, OnTouchListener
{
    private Context mContext;
    private CheckedActivity mActivity;
    private CAMApp app;
    private LayoutProportion proportion;
    private boolean isManager;

    private ViewPager viewPager; // 页卡内容
    /**
     * Tiles per page; it divides the screen width into tile widths and fixes where setViewPager
     * breaks pages.
     */
    private static final int unitSize = 4;// 每页有几个

    private int width;// 每个方格的宽
    private int height;// 每个方格的高

    /**
     * One LinearLayout per page, in page order; a position here is also the ViewPager position,
     * the dot index and the view tag.
     */
    private ArrayList<LinearLayout> pagerList;

    private ViewPagerAdapter adapter;
    private LinearLayout index; // 存放导航的点
    /**
     * Starts at 0 to match the first page and dot being disabled in setViewPager; setCurDot only
     * moves it to positions inside pagerList.
     */
    private int currentIndex = 0; // 当前页卡编号

    /**
     * Entries keyed by icon_bg, name and type; list order fixes tile order.
     */
    private ArrayList<HashMap<String, Object>> functionList;
    private RelativeLayout body;
    private LayoutInflater inflater;
    
    private FunctionView myAtend, verifyAttend, audit, leave, overtime,
            evection;
    /**
     * The same tiles as the named fields, in functionList order, so setViewPager indexes both with
     * one counter: six tiles for managers, four otherwise.
     */
    private RelativeLayout functionArray[];
    /**
     * Static so changeShowRemind can reach them without an instance; each manager PagerView
     * replaces them with badges on its own tiles.
     */
    private static BadgeView badgeView_atd = null;
    private static BadgeView badgeView_aud = null;
    private BadgeView waitPhotoBadge = null;
    private BadgeView upPhotoBadge;

    public PagerView(Context context,CAMApp app)
    {
        super(context);
        mContext = context;
        // The context must be a CheckedActivity, or this cast throws ClassCastException.
        mActivity = (CheckedActivity) context;
        this.app = app;
        proportion = app.getProportion();
        isManager = app.isManager();
        // Four tiles span the screen: with screenW 1080 each tile is 270 wide, integer division
        // dropping any remainder.
        width = proportion.screenW / unitSize;
        height = proportion.functionH;
        // Both lists must exist before initView, which fills them.
        pagerList = new ArrayList<LinearLayout>();
        functionList = new ArrayList<HashMap<String, Object>>();
        initView();
        // body is inflated without a parent, so it only joins the view hierarchy here.
        this.addView(body);
    }

    public void initView()
    {
        inflater = LayoutInflater.from(mContext);
        body = (RelativeLayout) inflater.inflate(R.layout.view_pager, null);
        viewPager = (ViewPager) body.findViewById(R.id.view_pager);
        // The pager is exactly one tile tall, so each page shows a single row.
        viewPager.getLayoutParams().height = height;
        index = (LinearLayout) body.findViewById(R.id.page_index);
        // Order matters: tiles need functionList, pages need functionArray, and both badge steps
        // attach to tiles made by setFunctionTab.
        initFuntionMap();
        setFunctionTab();
        setViewPager();
        showRemind();
        initWaitPhotoBadge();
    }

    /**
     * 初始化记录数据
     */
    public void initFuntionMap()
    {
        // Appends to functionList without clearing it. Managers get types 0 to 5; others get 0, 3,
        // 4 and 5, so for them list position and type value differ.
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        HashMap<String, Object> map5 = new HashMap<String, Object>();
        HashMap<String, Object> map6 = new HashMap<String, Object>();

        map1.put("icon_bg", R.drawable.function_wdkq);
        map1.put("name", R.string.wdkq);
        map1.put("type", 0);
        functionList.add(map1);

        if (isManager)
        {
            map2.put("icon_bg", R.drawable.function_kqhd);
            map2.put("name", R.string.kqhd);
            map2.put("type", 1);
            functionList.add(map2);

            map3.put("icon_bg", R.drawable.function_sp);
            map3.put("name", R.string.sp);
            map3.put("type", 2);
            functionList.add(map3);

        }

        map4.put("icon_bg", R.drawable.function_qj);
        map4.put("name", R.string.qj);
        map4.put("type", 3);
        functionList.add(map4);

        map5.put("icon_bg", R.drawable.function_jb);
        map5.put("name", R.string.jb);
        map5.put("type", 4);
        functionList.add(map5);

        map6.put("icon_bg", R.drawable.function_cc);
        map6.put("name", R.string.chc);
        map6.put("type", 5);
        functionList.add(map6);
    }

    private void setFunctionTab()
    {
        
        // These indexes rely on the list built by initFuntionMap: for non-managers position 1
        // holds the type-3 entry, so the same isManager test must choose the offsets.
        myAtend = new FunctionView(mContext,functionList.get(0),app);
        if (isManager)
        {
            verifyAttend = new FunctionView(mContext,functionList.get(1),app);
            audit = new FunctionView(mContext,functionList.get(2),app);

            leave = new FunctionView(mContext,functionList.get(3),app);
            overtime = new FunctionView(mContext,functionList.get(4),app);
            evection =new FunctionView(mContext,functionList.get(5),app);

            functionArray = new RelativeLayout[]
            {
                    myAtend, verifyAttend, audit, leave, overtime, evection
            };

        }
        else
        {
            leave = new FunctionView(mContext,functionList.get(1),app);
            overtime = new FunctionView(mContext,functionList.get(2),app);
            evection = new FunctionView(mContext,functionList.get(3),app);

            functionArray = new RelativeLayout[]
            {
                    myAtend, leave, overtime, evection
            };
        }
    }

    public void setViewPager()
    {
        //根据方格个数确定页卡个数
        int pageSize = (int) Math.ceil(((double) functionList.size())
                / ((double) unitSize));

        // 设置每一页按钮布局
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with the tile size is shared by every tile.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //每一页赋值
        for (int i = 0; i < pageSize; i++)
        {
            LinearLayout view = new LinearLayout(mContext);
            view.setLayoutParams(mParams);
            // The last page takes whatever remains (tiles 4 and 5 of six); earlier pages take
            // exactly unitSize tiles starting at i * unitSize.
            if (i == pageSize - 1)
            {
                for (int j = i * unitSize; j < functionList.size(); j++)
                {
                    functionArray[j].setLayoutParams(params);
                    view.addView(functionArray[j]);
                }
            }
            else
            {

                for (int j = i * unitSize; j <= i * unitSize + unitSize - 1; j++)
                {
                    functionArray[j].setLayoutParams(params);
                    view.addView(functionArray[j]);
                }
            }
            view.setEnabled(true);
            // Page taps and dot taps both reach onClick, which reads this Integer tag as the
            // target page.
            view.setOnClickListener(this);
            view.setTag(i);
            pagerList.add(view);
        }
        //是否有多页，如果多页显示点
        if (pageSize > 1)
        {
            // Dots are built only when there is more than one page; the first is disabled to mark
            // it current, matching currentIndex 0.
            for (int i = 0; i < pageSize; i++)
            {
                Dots dots = new Dots(mContext,app);
                if (i == 0)
                {
                    dots.setEnabled(false);
                }
                else
                {
                    dots.setEnabled(true);
                }
                imgParams.gravity = Gravity.CENTER;
                dots.setLayoutParams(imgParams);
                dots.setPadding(0, 0, 15, 0);
                dots.setOnClickListener(this);
                dots.setTag(i);
                index.addView(dots);
            }
        }
        else
        {
            // With one page there are no dots, and setCurDot never reaches index because every
            // position fails its guard: 0 equals currentIndex and anything else is out of range.
            index.setVisibility(View.GONE);
        }
        //设置导航
        pagerList.get(currentIndex).setEnabled(false);

        //放入适配器
        adapter = new ViewPagerAdapter(pagerList);
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);

    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
		}
        // Returning false leaves the event unconsumed, so the ViewPager still handles its own
        // swipes.
        return false;
    }

    @Override
    public  void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels)
    {

    }

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int arg0)
    {

        // Swipes and setCurrentItem both land here, keeping dots and page marks in step with the
        // shown page.
        setCurDot(arg0);
    }

    /**
     * 当前点位置处理
     * @param positon
     */
    private void setCurDot(int positon)
    {
        // Out-of-range or unchanged positions return early. Otherwise the new page and dot are
        // disabled and the old ones enabled: moving from 0 to 1 disables page 1 and dot 1, enables
        // page 0 and dot 0, and sets currentIndex to 1.
        if (positon < 0 || positon > pagerList.size() - 1
                || currentIndex == positon)
        {
            return;
        }
        //设置点状态
        pagerList.get(positon).setEnabled(false);
        pagerList.get(currentIndex).setEnabled(true);

        //设置点状态
        index.getChildAt(positon).setEnabled(false);
        index.getChildAt(currentIndex).setEnabled(true);
        // Updated last because the lines above still need the old index.
        currentIndex = positon;
    }

    @Override
    public void onClick(View view)
    {
        // Every view given this listener in setViewPager carries an Integer tag, so converting it
        // through a string yields the page number.
        int tag = Integer.parseInt(view.getTag() + "");
        setCurView(tag);
        // If the page-change callback has already moved currentIndex to tag, the guard in
        // setCurDot makes this call change nothing.
        setCurDot(tag);
    }

    private void setCurView(int position)
    {
        if (position < 0 || position >= pagerList.size())
        {
            return;
        }
        viewPager.setCurrentItem(position);

    }

    public void showRemind()
    {
        // Only managers have verifyAttend and audit tiles to host these badges; for others the
        // static fields are not touched here.
        if (isManager)
        {
            badgeView_atd = new BadgeView(mContext, verifyAttend);
            badgeView_aud = new BadgeView(mContext, audit);

            initBadgeParam(badgeView_atd, 10);
            initBadgeParam(badgeView_aud, 10);
        }
    }

    public static void changeShowRemind(int type)
    {

        // Type 1 refreshes the attendance badge from CAMApp.attendance_audit, type 10 the approval
        // badge from the summed approval counters; other types do nothing. Before any manager
        // PagerView exists both fields are null, which the setters ignore.
        switch (type)
        {
            case 1:
                setBadgeStatus(badgeView_atd, CAMApp.attendance_audit);
                break;
            case 10:
                setAuditBadgeStatus(badgeView_aud);
                break;
        }

    }
    private void initWaitPhotoBadge(){
        // Small unlabelled markers on the leave and myAtend tiles, later shown or hidden through
        // showWaitPhotoBadge and showUpPhotoBadge.
        waitPhotoBadge=new BadgeView(mContext, leave);
        waitPhotoBadge.setBackgroundResource(R.drawable.list_warning_small);
        waitPhotoBadge.setBadgePosition(9);
        waitPhotoBadge.setText("");
        waitPhotoBadge.setTextSize(6);        
        // A 5 by 5 size with empty text makes these plain dots rather than counts.
        waitPhotoBadge.getLayoutParams().height=5;
        waitPhotoBadge.getLayoutParams().width=5;
        
        upPhotoBadge=new BadgeView(mContext, myAtend);
        upPhotoBadge.setBackgroundResource(R.drawable.list_warning_small);
        upPhotoBadge.setBadgePosition(9);
        upPhotoBadge.setText("");
        upPhotoBadge.setTextSize(6);        
        upPhotoBadge.getLayoutParams().height=5;
        upPhotoBadge.getLayoutParams().width=5;
    }
    
    public void showWaitPhotoBadge(boolean isVisible){
        if(waitPhotoBadge!=null){
            if(isVisible){
                waitPhotoBadge.show();
            }else{
                waitPhotoBadge.hide();
            }
        }
    }
    public void showUpPhotoBadge(boolean isVisible){
        if(upPhotoBadge!=null){
            if(isVisible){
                upPhotoBadge.show();
            }else{
                upPhotoBadge.hide();
            }
        }

    }

    public static void setBadgeStatus(BadgeView badgeView, int count)
    {
        if (badgeView != null)
        {
            // Counts above 9 show three dots, 1 to 9 show the digit, zero or below hides the
            // badge: 12 gives "···", 3 gives "3".
            if (count > 9)
            {
                badgeView.setText("···");
                badgeView.show();
            }
            else if (count > 0)
            {
                badgeView.setText(Integer.toString(count));
                badgeView.show();
            }
            else
            {
                badgeView.hide();
            }
        }
    }

    public static void setAuditBadgeStatus(BadgeView badgeView)
    {
        // Totals three CAMApp counters read at call time: 2 leave, 3 overtime and 5 travel make
        // 10, which shows "···" by the same thresholds as setBadgeStatus.
        int count = CAMApp.leave_approval + CAMApp.overtime_approval
                + CAMApp.busitravel_approval;

        if (badgeView != null)
        {
            if (count > 9)
            {
                badgeView.setText("···");
                badgeView.show();
            }
            else if (count > 0)
            {
                badgeView.setText(Integer.toString(count));
                badgeView.show();
            }
            else
            {
                badgeView.hide();
            }
        }
    }
    //提醒
    private void initBadgeParam(BadgeView badge, float size)
    {
        // Used only for the two count badges, with size 10 from showRemind.
        badge.setBackgroundResource(R.drawable.list_warning);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(size);
    }
}
