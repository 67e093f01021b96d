/*
 * Shows the record list of one custom-form function. onCreate sizes the title bar, puts a
 * byte-sized bitmap LruCache on the app object, and asks GetDefinitionTask for the form
 * definition. When formHandler gets the result, it either builds a ViewPager with one
 * CustomFormListFragment per tab, or, if there are no tabs, builds its own pull-to-refresh list
 * that GetListDataTask fills through mHandler. The refresh, offset and mlist fields are shared
 * paging state between that list's listener and mHandler. Results from the detail screen and from
 * the pickers opened by the filter popup come back through onActivityResult, which reloads or
 * edits the current page or fills a filter row.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.util.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.adapter.FormDataListAdapter;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.bean.CustFilter;
import com.cyvonia.cam.android.customform.bean.CustfListData;
import com.cyvonia.cam.android.customform.bean.FormTab;
import com.cyvonia.cam.android.customform.bean.LruCacheUnit;
import com.cyvonia.cam.android.customform.file.DefinitionFileHelper;
import com.cyvonia.cam.android.customform.task.GetDefinitionTask;
import com.cyvonia.cam.android.customform.task.GetInnerRedTask;
import com.cyvonia.cam.android.customform.task.GetListDataTask;
import com.cyvonia.cam.android.customform.view.CustomFormListFragment;
import com.cyvonia.cam.android.customform.view.widget.FilterPopupWindow;
import com.cyvonia.cam.android.customform.view.widget.FormBaseDataRowView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  自定义表单列表界面
 *
 */
public class CustomFormListActivity extends BaseWatcherFragmentActivity {
    /** 点击新增 请求码*/
    public static final int REQ_ADD = 0;
    private LayoutProportion lp;
    private RelativeLayout titeLay,baffleLayout;// 标题布局、挡板布局
    private RelativeLayout backLay,addLay,screenLay,bodyLay;// 返回布局、添加布局、筛选布局、主体内容布局
    private ImageView backImg,addIcon,screenIcon;// 返回图标、添加图标、筛选图标
    private TextView backTv,titleTv;// 返回文字、标题
    public RelativeLayout noneLay; // 无数据时的显示布局
    private ImageView noneImg;    // 无数据时显示的图标
    /**
     * Tab names, kept index-aligned with fragments; setPage fills both lists together.
     */
    private ArrayList<String> title = new ArrayList<String>();// tab标题
    /**
     * The pager adapter reads this list directly, and instantiateItem swaps in the instance the
     * FragmentManager really attached, so refresh and removeById reach the fragment on screen.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();// tab页面集合
    private CustomFragmentAdapter fragmentPagerAdapter;// adapter
    private ViewPager pager;// viewpager  
    private TabPageIndicator indicator;
    public FunctionBean functionBean;// 具体列表对应的功能
    private String backStr; // 返回文字
    /**
     * The backing list given to FormDataListAdapter. mHandler changes it in place, so the adapter
     * only needs notifyDataSetChanged. It is used only when there are no tabs.
     */
    private ArrayList<CustfListData> mlist = new ArrayList<CustfListData>(); // 列表数据集合
    private FormDataListAdapter adapter;// 列表adapter
    private CAMApp app;// cam类
    private LayoutInflater inflater;
    private XListView listView;// 列表
    private FilterPopupWindow popupWindow;// 筛选条件
    private ArrayList<Staff> staffList; // 人员集合
    private LruCache<String, LruCacheUnit> mLruCache;// lru 缓存
    private ArrayList<FormTab> tabList;  // tab
    /**
     * Set only by onPageSelected, so it stays 0 until the user changes page. onActivityResult uses
     * it to pick the page to update.
     */
    private int curentPageIndex;  // 当前页面所在pager位置
    private int limit = 20;     // 分页大小
    /**
     * When true, mHandler clears mlist before adding the next response. When false, rows are
     * appended.
     */
    private boolean refresh = true;  // 是否是刷新
    /**
     * Row offset sent with the query: 0 for a refresh, the current row count for load-more.
     */
    private int offset = 0;          // 偏移量
    private boolean loadmore = false;// 是否可加载更多
    
    /**
     * Receives the GetDefinitionTask result: what 101 is a failure with the message text in obj,
     * and what 0 is success.
     */
    private Handler formHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // On failure the add button and the loading overlay are hidden and the empty layout is
            // shown.
            case 101: // 获取表单定义失败
                T.show(CustomFormListActivity.this, (String) msg.obj);
                noneLay.setVisibility(View.VISIBLE);
                addLay.setVisibility(View.GONE);
                baffleLayout.setVisibility(View.GONE);
                break;
            case 0:   // 获取表单定义成功
                // initPager must run before the tabList check below, because it is what assigns
                // tabList from the stored definition.
                initPager();
                initFilter();
                addLay.setVisibility(View.VISIBLE);
                // Without tabs this activity owns the list and loads its first page itself. With
                // tabs each fragment loads its own data, so only the overlay is hidden.
                if(tabList.size() <= 0){  // 无tab
                    initListView();
                    Helper.waitingOn(baffleLayout); // 加载效果显示
                    queryData();
                }else{ // 有tab
                    baffleLayout.setVisibility(View.GONE);
                }
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * Receives GetListDataTask results: what 0 carries the rows in obj and a "hasmore" flag in the
     * data bundle, what 1 carries an error message, and what 4 only shows the empty layout.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0://获取数据成功
                ArrayList<CustfListData> objList = (ArrayList<CustfListData>) msg.obj;
                Bundle b = msg.getData();
                if (b != null) {
                    // The server's "hasmore" decides whether pull-up load-more stays enabled, so
                    // it is switched off once the last page arrives.
                    loadmore = b.getBoolean("hasmore");
                    listView.setPullLoadEnable(loadmore);
                }
                // The list is cleared only when the new first page arrives, so old rows stay
                // visible during a refresh. For example, with 45 rows shown, a pull-down sends
                // offset 0 and 20 returned rows leave mlist at 20. Resetting the flag makes later
                // pages append.
                if (refresh) {
                    listView.stopRefresh();
                    mlist.clear();
                    refresh = false;
                }
                if (objList != null && objList.size() > 0) {
                    mlist.addAll(objList);
                }
                adapter.notifyDataSetChanged();
                break;
            case 1:
                noneLay.setVisibility(View.VISIBLE);
                T.showShort(CustomFormListActivity.this,
                        (String) msg.obj);
                break;
            case 4:
                noneLay.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

            // This final check overrides the branches above: an error while rows already exist
            // still hides the empty layout.
            if (mlist.size() > 0) {
                noneLay.setVisibility(View.GONE);
            } else {
                noneLay.setVisibility(View.VISIBLE);
            }

            // The loading overlay is turned off for every message type.
            Helper.waitingOff(baffleLayout);
            return true;
        }
    });
    
    /**
     * Passed to FilterPopupWindow; any message it gets goes only to the base Handler.
     */
    private Handler filterHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            
            super.handleMessage(msg);
        };
    };
    

    protected void onCreate(Bundle arg0) {
        // 设置systembar
        CheckHitUtil.initSystemBar(this);

        super.onCreate(arg0);
        setContentView(R.layout.activity_customeform_list);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        // The "back" and "function" extras come from the caller. functionBean is dereferenced
        // throughout, including initView and every query.
        backStr = getIntent().getStringExtra("back");
        functionBean = (FunctionBean) getIntent().getSerializableExtra(
                "function");
        inflater = LayoutInflater.from(this);
        
        // maxMemory is a long, so it is clamped to Integer.MAX_VALUE before the cast. The cache
        // gets one eighth of it: for example, a 256 MB heap gives 33554432 bytes.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, LruCacheUnit>(cacheSize) {
            @Override
            protected int sizeOf(String key, LruCacheUnit value) {
                // Each entry is weighed in bitmap bytes (row bytes × height), so the limit above
                // counts bytes, not entries. For example, a 100×100 ARGB_8888 bitmap weighs 400 ×
                // 100 = 40000.
                return value.bitmap.getRowBytes() * value.bitmap.getHeight();
            }
        };
        
        app.setLruCache(mLruCache);
        
        // Order matters here. initView finds the views that initParams sizes, and the adapter must
        // exist before the definition result reaches initPager, which attaches it.
        initView();
        initParams();
        initFragmentAdapter();
        
        /* 获取表单定义 */
        queryFormDefinition();
        initEvent();
    }

    /** 获取表单定义  */
    private void queryFormDefinition(){
        // 显示等待效果
        baffleLayout.setVisibility(View.VISIBLE);
        
        // The reply goes to formHandler. The overlay shown above stays until formHandler hides it
        // or, in no-tab mode, mHandler turns it off.
        new GetDefinitionTask(this, formHandler, null).exe(functionBean.getId(),1);
        
    }
    
    /** 获取列表数据 */
    private void queryData(){
        // The reply goes to mHandler. offset is 0 for the first page or a refresh, and the loaded
        // row count for load-more.
        new GetListDataTask(this, mHandler, null).query(
                functionBean.getId(), "", null, limit, offset);
    }
    
    private void initListView(){
        // Built in code only in no-tab mode, so listView stays null with tabs; refresh checks for
        // that.
        listView=new XListView(this);
        bodyLay.addView(listView,Helper.fillparent);
        listView.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
        listView.setDividerHeight(1);
        // Load-more stays off until the first response reports hasmore.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                refresh = true;
                offset = 0;
                queryData();
            }
            
            @Override
            public void onLoadMore() {
                refresh = false;
                // The offset is the number of rows already held. For example, after one page of 20
                // the next query asks from row 20.
                offset = mlist.size();
                queryData();
            }
        });
        adapter=new FormDataListAdapter(CustomFormListActivity.this, mlist,listView, functionBean.getId());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    /** 初始化筛选条件 */
    private void initFilter(){
        // Filter definitions come from the stored form definition. The popup is built only if
        // there is at least one; otherwise the filter button is hidden and popupWindow stays null.
        ArrayList<CustFilter> filteList = DefinitionFileHelper.getFilteList(this, functionBean.getId());
        if(filteList != null && filteList.size() > 0){
            screenLay.setVisibility(View.VISIBLE);
            popupWindow=new FilterPopupWindow(this,filteList,filterHandler);
            popupWindow.setAnimationStyle(R.style.popviewRight);
        }else{
            screenLay.setVisibility(View.GONE);
        }
        
    }
    
    private void initEvent() {

        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });
        addLay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the detail screen in add mode. A RESULT_OK return with REQ_ADD refreshes
                // the current page.
                Intent intent=new Intent();
                 intent.setClass(CustomFormListActivity.this,
                         CustomFormDetailActivity.class);
                intent.putExtra("typeid", functionBean.getId());
                intent.putExtra("title", functionBean.getName());
                intent.putExtra("isadd", true);
                startActivityForResult(intent, REQ_ADD);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        
        screenLay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggles the popup below the title bar. It is made focusable before showing so
                // its input rows can take focus.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    popupWindow.setFocusable(true);
                    popupWindow.showAsDropDown(titeLay);
                    popupWindow.update();
                }
            }
        });

    }
    
    /** 初始化 tab */
    private void initPager() {
        // A null or empty tab list leaves pager and indicator null, which showBadgeHandler and
        // clearTodoBadge check for.
        tabList = DefinitionFileHelper.getFormTab(this, functionBean.getId(), false);
        if(tabList != null && tabList.size() > 0){
            RelativeLayout v = (RelativeLayout) inflater.inflate(
                    R.layout.tab_and_pager, null);
            bodyLay.addView(v);
            pager = (ViewPager) v.findViewById(R.id.need_dealt_pager);
            // fragments and title must be filled before the adapter is attached, since getCount
            // reads fragments.size().
            setPage(tabList);
            indicator = (TabPageIndicator) v.findViewById(R.id.need_dealt_indicator);
            pager.setAdapter(fragmentPagerAdapter);
            fragmentPagerAdapter.notifyDataSetChanged();
            indicator.setHasSubTitle(true);
            indicator.setViewPager(pager);
            // The listener keeps curentPageIndex current and clears the badge of the page being
            // opened.
            indicator.setOnPageChangeListener(new PageChangeListener());
        }
    }
    
    /**
     * Creates one fragment per tab, with the tab id under the "id" argument. Clearing first keeps
     * a repeated call from stacking duplicates.
     */
    private void setPage(ArrayList<FormTab> tabs){
        fragments.clear();
        title.clear();
        for(int i=0;i< tabs.size();i++){
            FormTab fTab = tabs.get(i);
            title.add(fTab.name);
            CustomFormListFragment f = new CustomFormListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", fTab.id);
            f.setArguments(bundle);
            fragments.add(f);
        }
    }
    
    /**刷新页码对应数据
     * 
     * @param pageIndex 页码位置
     */
    private void refresh(int pageIndex) {

        // A non-empty fragments list means tab mode, so the page's fragment reloads itself.
        // Otherwise the own list restarts from offset 0, but only if it was built; after a
        // definition failure nothing happens.
        if (fragments.size() > 0) {
            ((CustomFormListFragment) fragments.get(pageIndex)).refresh();
        }else{
            if(listView != null){
                refresh = true;
                offset = 0;
                queryData();
            }
        }
    }
    
    /**
     * 请求网络badge
     *
     */
    private void requestExtworkBadge() {

        // The reply goes to showBadgeHandler.
        new GetInnerRedTask(this, showBadgeHandler, null).exe(functionBean.getId());// 查询todo数
    }
    
    /**
     * On what 0, obj maps tab id to count. Each tab's count is looked up by its id and set at the
     * same index the tab has in tabList.
     */
    private Handler showBadgeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (indicator != null) {
                    HashMap<String, Integer> map = (HashMap<String, Integer>) msg.obj;
                    if (map != null) {
                        if(tabList != null && tabList.size() > 0){
                            for (int i = 0; i < tabList.size(); i++) {
                                FormTab d = tabList.get(i);
                                indicator.setItemTodoCount(i, map.get(d.id));
                            }
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Resets one page's badge to 0. Without tabs the indicator is null and nothing happens.
     */
    private void clearTodoBadge(int currentPageIndex) {
        if (indicator != null) {
            indicator.setItemTodoCount(currentPageIndex, 0);
        }
    }
    
    /**
     * Created once in onCreate, before the definition arrives, so initPager can attach it to the
     * pager.
     */
    private void initFragmentAdapter() {
        fragmentPagerAdapter = null;
        fragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     * 
     */
    private void initView() {
        titeLay = (RelativeLayout) findViewById(R.id.form_list_title_layout);
        backLay = (RelativeLayout) findViewById(R.id.form_list_back_layout);
        screenLay = (RelativeLayout) findViewById(R.id.form_top_screen);
        addLay = (RelativeLayout) findViewById(R.id.form_top_add);
        backImg = (ImageView) findViewById(R.id.form_list_back_icon);
        addIcon = (ImageView) findViewById(R.id.form_top_add_icon);
        screenIcon = (ImageView) findViewById(R.id.form_top_screen_icon);
        backTv = (TextView) findViewById(R.id.form_list_back_text);
        titleTv = (TextView) findViewById(R.id.form_list_title);
        
        bodyLay = (RelativeLayout) findViewById(R.id.form_list_body);
        noneLay = (RelativeLayout) findViewById(R.id.form_list_none_layout);
        noneImg = (ImageView) findViewById(R.id.none_img);
        // The empty-state icon is a square of titleH × 5 / 2 in integer math; for example, 47
        // gives 117.
        Helper.setHeightAndWidth(noneImg, lp.titleH * 5/2,
                lp.titleH * 5/2);
        // The overlay is inflated into bodyLay at startup but starts hidden; queryFormDefinition
        // shows it.
        baffleLayout = (RelativeLayout) inflater.inflate(
                R.layout.baffle_plate, null);
        ProgressBar progress = (ProgressBar) baffleLayout
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        bodyLay.addView(baffleLayout);
        baffleLayout.setVisibility(View.GONE);
        // Falls back to a fixed label when the caller passed no "back" text.
        if(!StringUtil.isEmpty(backStr)){
            backTv.setText(backStr);
        }else{
            backTv.setText("返回");
        }
        titleTv.setText(functionBean.getName());
    }

    /**
     * 初始化参数
     * 
     */
    private void initParams() {

        titeLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;
        // The filter icon is a square scaled from screen height; for example, 1920 gives 54 after
        // truncation. The title is capped at 65% of the layout width.
        int scaleLength = (int) (lp.screenH * 0.028387096F);
        Helper.setHeightAndWidth(screenIcon, scaleLength, scaleLength);
        titleTv.setMaxWidth((int) (lp.layoutW * 0.65));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored for every request code.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQ_ADD:
                refresh(curentPageIndex);
                break;
            case 201: // 表单详情返回
                // The detail screen returns a type (default 0) and a record id.
                int type = data.getIntExtra("type", 0);
                String id = data.getStringExtra("id");
                // In tab mode, type 1 removes the returned id from the current tab locally instead
                // of reloading. Otherwise the current page reloads.
                if(type == 1 && fragments.size() > 0){
                    CustomFormListFragment fragment = (CustomFormListFragment) fragments.get(curentPageIndex);
                    if(fragment != null){
                        fragment.removeById(id);
                    }
                }else{
                    refresh(curentPageIndex);
                }
                break;
            // A single base-data pick for the filter row whose key is itemid in the popup's view
            // map.
            case 100: // 填充基础数据id、name
                String itemid = data.getStringExtra("itemid");
                BaseDataBean baseData = (BaseDataBean) data.getSerializableExtra("basedata");
                FormBaseDataRowView baseRowView = (FormBaseDataRowView) popupWindow.getViewMap().get(itemid);
                baseRowView.setData(baseData);
                break;
            // A multi-select pick; ignored when no list came back.
            case 110:// 填充基础数据id、name多选
                String item = data.getStringExtra("itemid");
                ArrayList<BaseDataBean> basevalues = (ArrayList<BaseDataBean>) data.getSerializableExtra("basevalues");
                if(basevalues != null){
                    FormBaseDataRowView baseRowV = (FormBaseDataRowView) popupWindow.getViewMap().get(item);
                    baseRowV.setBaseData(basevalues, true);
                }
                break;
            // Applied only when at least one department was chosen, an item id is present and the
            // popup holds that row.
            case 1112: // 部门
                String itemDept = data.getStringExtra("itemid");
                ArrayList<BaseDataBean> finishDept = (ArrayList<BaseDataBean>) data.getSerializableExtra("finish");
                ArrayList<BaseDataBean> deptList = (ArrayList<BaseDataBean>) data.getSerializableExtra("deptlist");
                String msg = data.getStringExtra("message");// 文字提示
                if(finishDept != null && finishDept.size() > 0 && !TextUtils.isEmpty(itemDept)){
                    if(popupWindow.getViewMap().containsKey(itemDept)){
                        FormBaseDataRowView deptView = (FormBaseDataRowView) popupWindow.getViewMap().get(itemDept);
                        deptView.setDept(deptList, finishDept, msg);
                    }
                }
                break;
            // A single returned staff is appended to staffList, so picks build up across returns.
            // Otherwise the returned "newList" replaces the whole list. The full accumulated list
            // is then given to the row.
            case 111: 
                String staffId = data.getStringExtra("itemid");
                Staff staff = (Staff) data.getSerializableExtra("staff");
                ArrayList<Staff> newList = null;
                if(staff == null){
                    newList = (ArrayList<Staff>) data.getSerializableExtra("newList");
                    staffList = newList;
                }else{
                    if(staffList == null){
                        staffList = new ArrayList<Staff>();
                    }
                    staffList.add(staff);
                }
                
                if(staffList.size() > 0 && !TextUtils.isEmpty(staffId)){
                    if(popupWindow.getViewMap().containsKey(staffId)){
                        FormBaseDataRowView view = (FormBaseDataRowView) popupWindow.getViewMap().get(staffId);
                        view.setStaffs(staffList, true);
                    }
                }
                break;
        }
    }
    
    /**
     * Serves pages from fragments; getCount, getItem and getPageTitle read the shared lists.
     */
    private class CustomFragmentAdapter extends FragmentPagerAdapter {

        public CustomFragmentAdapter(FragmentManager fm) {
            super(fm);
        }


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
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super may return a fragment the FragmentManager already holds instead of the one in
            // the list. Storing it keeps fragments pointing at the live instance used by refresh
            // and removeById.
            fragments.set(position, fragment);
            return fragment;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            
            // The modulo keeps the index inside title; for example, with 3 titles position 4 maps
            // to 1.
            return title.get(position % title.size());
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the page that onActivityResult should act on and clears that page's badge.
            curentPageIndex = position;
            clearTodoBadge(position);
        }

    }
    

}
