/*
 * Shows a department picker with two tabs: a history list loaded from HistoryDeptDB and a full
 * department tree held in the static depts list, which must be filled (along with topDept) before
 * launch. Picking a name in DeptAdapter records it in history and returns it to the caller under
 * "selDept" with RESULT_OK. Drilling into the tree goes through the handler given to DeptAdapter,
 * which appends to pathList and rebuilds the breadcrumb bar in pathLay; tapping a breadcrumb cuts
 * the path back and refills the adapter. Typed text filters the current tab's source through
 * SearchDeptUtil, and selectTag (0 history, 1 all) decides which source and which restore path the
 * search watcher uses.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.customerinfo.adapter.DeptAdapter;
import com.cyvonia.cam.android.customerinfo.adapter.UsualDeptAdapter;
import com.cyvonia.cam.android.customerinfo.db.HistoryDeptDB;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 二级公司选择窗口
 */
public class SelDeptActivity extends Activity
{

    /** 全部二级公司、部门 */
    public static ArrayList<Dept> depts;

    /**
     * Supplies the history list at start and records every final pick through replaceHistory, so a
     * chosen department shows up in later history lists.
     */
    private HistoryDeptDB historyDb;

    /**
     * Built only when depts is non-empty; breadcrumb clicks swap its visible rows through
     * setCurrDepts.
     */
    private DeptAdapter deptAdapter;

    /**
     * Shared by the history list and by search results from either tab; setDepts swaps which list
     * it shows, so a restore must reset it to usualDepts.
     */
    private UsualDeptAdapter usualDeptAdapter;

    /**
     * Only its level is read: getTopDepts treats every entry of depts with the same level as a
     * root-level department, so it must be set before a breadcrumb click returns to the root.
     */
    public static Dept topDept;

    // 当前路径视图的滚动容器
    private HorizontalScrollView pathScroll;

    // 当前路径
    private ArrayList<Dept> pathList;

    // 当前路径视图
    private LinearLayout pathLay;

    // 搜索框
    private EditText searchBox;

    // 常用部门ListView
    private ListView usualListView;

    // 全部部门列表
    private ListView deptListView;

    // 底部导航部分
    private RelativeLayout usualLayout, deptLayout;

    // 定位标记
    private int selectTag = 0;

    // 常用部门 全部部门 顶部
    private View usualDivider, deptDivider;

    /**
     * Activity context used for hiding the soft keyboard from inner classes and the handler.
     */
    private Context context;

    private ImageView deleteImg;

    /**
     * Becomes true after the first drill-down message; the all tab re-shows the path bar only once
     * this is set.
     */
    private boolean clicked = false;

    /**
     * History list picked in onCreate from the intent's "tag" extra; it feeds the history tab, its
     * search and the empty-history check.
     */
    private ArrayList<Dept> usualDepts;

    // 搜索结果
    private ArrayList<Dept> searchList;

    /**
     * Holds the NoDataView added in onCreate; shown when the active list is empty or a search
     * finds nothing.
     */
    private RelativeLayout nodataLayout;

    private CAMApp app;

    private ImageView search_img;

    // 基础View
    private TextView backTv;

    private RelativeLayout backLayout, titleLayout, searchLayout;

    /**
     * Screen proportions from the application, used to size the title bar and the back icon.
     */
    private LayoutProportion proportion;


    /**
     * Order matters: historyDb and usualDepts must be loaded, and proportion set, before initView,
     * because initView builds UsualDeptAdapter from usualDepts and sizes views from proportion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_dept_layout);
        app = (CAMApp)getApplication();
        // 历史部门信息
        Intent intent = getIntent();
        historyDb = new HistoryDeptDB(this, CAMApp.getInstance().getTenant());
        // A "tag" extra of 0 loads the plain history list; any other value, including the default
        // -1 when the extra is missing, loads the visit history list.
        if (intent.getIntExtra("tag", -1) == 0)
        {
            usualDepts= historyDb.getHistoryList();
        }
        else
        {
            usualDepts = historyDb.getVisitHistoryDeptList();
        }

        proportion = app.getProportion();
        context = this;
        pathList = new ArrayList<Dept>();
        initView();

        NoDataView nodata = new NoDataView(SelDeptActivity.this, 1);
        nodataLayout.addView(nodata);

        // 当前路径的起始配置
        Dept dept = new Dept();
        // Root breadcrumb entry with no id; pathList always starts with it, so a size above 1
        // means the user has drilled below the root.
        dept.setName("全部");
        pathList.add(dept);
        // 全部列表配置
        if (depts != null && depts.size() > 0)
        {
            // When depts is null or empty, no adapter is set and the all tab only shows the
            // no-data view.
            deptAdapter = new DeptAdapter(depts, this, handler);
            // 设置点击监听器
            deptAdapter.setListener(new DeptAdapter.OnNameClickListener()
            {
                @Override
                public void onNameClick(Dept selDept)
                {
                    // 结束对话框并带值回去
                    historyDb.replaceHistory(selDept.getId(), selDept.getName());
                    // The pick is written to history before the result is set, then the activity
                    // finishes and the caller reads the Dept from the "selDept" extra.
                    Intent intent = new Intent();
                    intent.putExtra("selDept", selDept);
                    SelDeptActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });
            deptListView.setAdapter(deptAdapter);

        }
    }

    /**
     * Filters depts by level: with topDept at level 2, every entry whose level is 2 is returned in
     * depts order; an empty depts gives an empty list.
     */
    private ArrayList<Dept> getTopDepts(){
    	ArrayList<Dept> top = new ArrayList<Dept>();
    	for(Dept dept:depts){
    		if(dept.getLevel() == topDept.getLevel()){
    			top.add(dept);
    		}
    	}
    	return top;
    }

    /**
     * Resolves the sub-department entries of dept to the matching instances in depts by id,
     * keeping depts order and dropping ids not found and duplicates; for depts [A(1), B(2), C(3)]
     * and sub ids [3, 1] the result is [A, C].
     */
    private ArrayList<Dept> getChildDepts(Dept dept){
        ArrayList<Dept> childList = new ArrayList<Dept>();
        ArrayList<Dept> subdept=dept.getSubDept();
        Dept dept1;
        Dept dept2;
        for(int i=0;i<depts.size();i++){
             dept1 = depts.get(i);
            for(int j=0;j<subdept.size();j++){
                dept2 = subdept.get(j);
                if(dept2.getId().equals(dept1.getId())){
                    if(!childList.contains(dept1)){
                        childList.add(dept1);
                    }
                }
            }
        }
        return childList;
    }



    /**
     * 初始化视图配置
     */
    private void initView()
    {
        // Looks up views, sizes the header, fills the history list and wires the back, search,
        // clear, focus, text and tab listeners; the history tab starts selected.
        backTv = (TextView)findViewById(R.id.back_tv);
        backLayout = (RelativeLayout)findViewById(R.id.goback_gt);
        titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        titleLayout.getLayoutParams().height = proportion.topH;
        // 根据按钮的合理高度和比例缩放按钮
        ImageView imgViewBack = (ImageView)findViewById(R.id.iv_orga_top_back);
        Helper.setHeightAndWidth(imgViewBack,
                proportion.title_backH,
                proportion.title_backW);

        deptListView = (ListView)this.findViewById(R.id.dept_list);
        pathScroll = (HorizontalScrollView)findViewById(R.id.dept_path_scroll);
        pathLay = (LinearLayout)this.findViewById(R.id.dept_path_lay);
        searchBox = (EditText)findViewById(R.id.et_search_text);

        nodataLayout = (RelativeLayout)this.findViewById(R.id.nodata_lay);
        // 搜索搜索头
        search_img = (ImageView)findViewById(R.id.iv_search_image);
        searchLayout = (RelativeLayout)findViewById(R.id.rela_search);
        

        usualDivider = findViewById(R.id.usual_tag);
        deptDivider = findViewById(R.id.dept_tag);
        usualListView = (ListView)this.findViewById(R.id.usualdept_list);
        // White underline marks the active tab; history starts active and the all tab underline is
        // set transparent below.
        usualDivider.setBackgroundColor(Color.WHITE);
        // 配置列表
        usualDeptAdapter = new UsualDeptAdapter(usualDepts, this);
        usualListView.setAdapter(usualDeptAdapter);
      //历史纪录为空提示
        if (usualDepts == null || usualDepts.size() == 0){        	
        	nodataLayout.setVisibility(View.VISIBLE);
        }else{
        	nodataLayout.setVisibility(View.GONE);
        }
        deptDivider.setBackgroundColor(Color.TRANSPARENT);

        // 后退按钮配置
        backLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes first, then hides the keyboard so it does not stay open over the
                // caller.
                SelDeptActivity.this.finish();

                // 隐藏
                Helper.hideInputMethod(SelDeptActivity.this,searchBox);
            }
        });

        // 搜索框的点击事件 获取焦点 并弹出软键盘
        searchLayout.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				// Tapping anywhere in the search bar focuses the box and opens the keyboard, not
				// just tapping the text field itself.
				searchBox.requestFocus();
				Helper.showInputMethod(SelDeptActivity.this, searchBox);
			}
		});
        		
        //删除输入框
        deleteImg = (ImageView)findViewById(R.id.iv_search_delete);
        deleteImg.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the list of the current tab.
                searchBox.setText("");
                deleteImg.setVisibility(View.GONE);
                searchList.clear();
            }
        });

        // 根据输入框焦点的不同 切换搜索图片的位置  		
        searchBox.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean havefocus)
            {
            	// Focused: the icon moves to the left edge with a 10 pixel margin and the box sits
            	// to its right; unfocused: the box is centered and the icon sits just left of it.
            	if (havefocus){
            		
            		RelativeLayout.LayoutParams searchImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            		searchImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            		searchImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
            		searchImgLp.setMargins(10, 0, 0, 0);  // 这行要： 距离左边10个像素
            		search_img.setLayoutParams(searchImgLp);
            		
            		RelativeLayout.LayoutParams searchEtLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            		searchEtLP.addRule(RelativeLayout.RIGHT_OF, R.id.iv_search_image);
            		searchEtLP.addRule(RelativeLayout.CENTER_VERTICAL);
            		searchBox.setLayoutParams(searchEtLP);
            	}else{
            		
            		RelativeLayout.LayoutParams searchImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            		searchImgLp.addRule(RelativeLayout.LEFT_OF, R.id.et_search_text);
            		searchImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
            		search_img.setLayoutParams(searchImgLp);
            	
            		RelativeLayout.LayoutParams searchEtLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            		searchEtLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            		searchBox.setLayoutParams(searchEtLP);
            	}
            }
        });

        // 搜索事件监听
        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable str)
            {
                // The lowercased copy is only used to test for empty input; both searches below
                // pass the original text to SearchDeptUtil.
                String name = str.toString().toLowerCase();
                if (name == null || name.length() == 0)
                {
                    deleteImg.setVisibility(View.GONE);
                    // 恢复原始数据
                    if (selectTag == 0)
                    {// 历史
                        // History restore shows the list again only when it has entries; with no
                        // history the no-data view left by a failed search stays visible.
                        usualDeptAdapter.setDepts(usualDepts);
                        if(usualDepts.size() > 0){
                        	usualListView.setAdapter(usualDeptAdapter);
                            usualDeptAdapter.notifyDataSetChanged();
                            nodataLayout.setVisibility(View.GONE);
                            usualListView.setVisibility(View.VISIBLE);
                        }
                        
                    }
                    else
                    {// 全部
                        // All-tab restore shows the tree list and re-shows the path bar only when
                        // the path is below the root.
                        usualListView.setVisibility(View.GONE);
                        deptListView.setVisibility(View.VISIBLE);
                        if (pathList.size() > 1)
                        {
                            pathScroll.setVisibility(View.VISIBLE);
                        }
                        nodataLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                else
                {
                    deleteImg.setVisibility(View.VISIBLE);
                }
                // 搜索操作
                if (selectTag == 0)
                {// 历史
                    // Searches only the history entries; hits replace the data in
                    // usualDeptAdapter, so restoring later must call setDepts(usualDepts) again.
                    searchList = SearchDeptUtil.searchDept(usualDepts,
                            str.toString());

                    if (searchList != null && searchList.size() > 0)
                    {
                        deptListView.setVisibility(View.GONE);
                        usualListView.setVisibility(View.VISIBLE);
                        usualDeptAdapter.setDepts(searchList);
                        usualListView.setAdapter(usualDeptAdapter);
                        deptListView.setVisibility(View.GONE);
                        pathScroll.setVisibility(View.GONE);
                    }
                    else
                    {
                        deptListView.setVisibility(View.GONE);
                        usualListView.setVisibility(View.GONE);
                        deptListView.setVisibility(View.GONE);
                        pathScroll.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.VISIBLE);
                    }

                }
                else
                {// 全部
                    // Searches the whole flat depts list, not just the current tree level, and
                    // shows hits in the history ListView through usualDeptAdapter; the path bar is
                    // hidden while results are shown.
                    searchList = SearchDeptUtil.searchDept(depts, str.toString());
                    if (searchList != null && searchList.size() > 0)
                    {
                        deptListView.setVisibility(View.GONE);
                        usualListView.setVisibility(View.VISIBLE);
                        usualDeptAdapter.setDepts(searchList);
                        usualListView.setAdapter(usualDeptAdapter);
                        deptListView.setVisibility(View.GONE);
                        pathScroll.setVisibility(View.GONE);
                    }
                    else
                    {
                        deptListView.setVisibility(View.GONE);
                        usualListView.setVisibility(View.GONE);
                        deptListView.setVisibility(View.GONE);
                        pathScroll.setVisibility(View.GONE);
                        nodataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 常用部门按钮配置
        usualLayout = (RelativeLayout)findViewById(R.id.usual_lay);
        deptLayout = (RelativeLayout)findViewById(R.id.dept_lay);
        usualLayout.setOnClickListener(new OnUsualClickListener());
        deptLayout.setOnClickListener(new OnDeptClickListener());
    }

    /**
     * Receives drill-down messages whose obj is the entered Dept: it clears the search, appends
     * the Dept to pathList and rebuilds the breadcrumb bar from the whole path; a null obj only
     * clears the search.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Dept clickedDept = (Dept)msg.obj;
            // Lets the all-tab button re-show the path bar later.
            clicked = true;

            // 点击列表内容之后 关闭输入框和软键框
            searchBox.setText("");
            deleteImg.setVisibility(View.GONE);
            Helper.hideInputMethod(context, searchBox);
            searchBox.clearFocus();

            if (clickedDept == null)
            {
                return;
            }
            // The path only grows here; it shrinks only through breadcrumb clicks.
            pathList.add(clickedDept);
            if (pathList.size() > 0)
            {
                // Rebuilt from scratch each time so view indices stay aligned with pathList: entry
                // i is the child at 2*i and the arrow after it at 2*i+1.
                pathLay.removeAllViews();
                pathLay.setVisibility(View.VISIBLE);
                pathScroll.setVisibility(View.VISIBLE);
                for (int i = 0; i < pathList.size(); i++)
                {
                    final TextView deptName = new TextView(SelDeptActivity.this);
                    final Dept sd = pathList.get(i);
                    deptName.setText(sd.getName());
                    deptName.setTextColor(Color.parseColor("#666666"));
                    deptName.setGravity(Gravity.CENTER_VERTICAL);
                    deptName.setTextSize(17);
                    deptName.setClickable(false);
                    // The tag keeps the entry's index in pathList, which sets both how far the
                    // path is cut and which child views are removed.
                    deptName.setTag(Integer.valueOf(i));
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll.setMargins(2, 0, 7, 2);
                    deptName.setLayoutParams(ll);
                    final int finalI = i;
                    deptName.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // For path [全部, A, B] the views are [全部, >, A, >, B], count 5;
                            // clicking A (tag 1) cuts pathList to [全部, A], removeViews(3, 2)
                            // leaves [全部, >, A], and the adapter shows A's children.
                            int count = pathLay.getChildCount();
                            final int tag = ((Integer)(deptName.getTag()))
                                    .intValue();
                            // The clicked entry becomes the last one, so it turns gray and stops
                            // taking clicks like any current-level entry.
                            deptName.setTextColor(Color.parseColor("#666666"));
                            deptName.setClickable(false);
                            ArrayList<Dept> subDeptList = null;
                            if (tag > 0)
                            {
                                for (int j = pathList.size() - 1; j > finalI; j--)
                                {
                                    pathList.remove(j);
                                }
                                pathLay.removeViews(tag * 2 + 1, count
                                        - (tag * 2 + 1));
                                subDeptList = getChildDepts(sd);
                                if(subDeptList!=null){
                                    deptAdapter.setCurrDepts(subDeptList);
                                    deptAdapter.notifyDataSetChanged();
                                }
                            }
                            else
                            {
                                // The root entry resets the path to a fresh root, clears the bar,
                                // shows the top-level departments and hides the path bar.
                                pathList.clear();
                                Dept allDept = new Dept();
                                allDept.setName("全部");
                                pathList.add(allDept);
                                pathLay.removeAllViews();
                                deptAdapter.setCurrDepts(getTopDepts());
                                deptAdapter.notifyDataSetChanged();
                                pathScroll.setVisibility(View.GONE);
                            }
                        }
                    });
                    pathLay.addView(deptName);
                    ImageView img = new ImageView(SelDeptActivity.this);
                    // Arrow separators are a fixed 30 by 50 pixels, not scaled by proportion.
                    img.setLayoutParams(new LinearLayout.LayoutParams(30, 50));
                    img.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.list_arrownext_a));
                    // Every entry except the last gets an arrow and turns blue and clickable; the
                    // last entry stays gray and unclickable as the current level.
                    if (i != pathList.size() - 1)
                    {
                        deptName.setClickable(true);
                        deptName.setTextColor(Color.parseColor("#1BCBFF"));
                        pathLay.addView(img);
                    }
                }
            }
            // The scroll is deferred so that it runs after the newly added views are laid out.
            // Otherwise fullScroll would use the old width. The call runs on the UI thread.
            pathScroll.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 200);
        }
    };

    // 待选部门点击事件
    private class OnDeptClickListener implements OnClickListener
    {

        /**
         * Switches to the all tab; selectTag is set before the text is cleared, so any restore run
         * by the search watcher uses the all-tab path.
         */
        @Override
        public void onClick(View v)
        {
            selectTag = 1;
            usualDivider.setBackgroundColor(Color.TRANSPARENT);
            deptDivider.setBackgroundColor(Color.WHITE);

            // 点击列表内容之后 关闭输入框和软键框
            searchBox.setText("");
            deleteImg.setVisibility(View.GONE);
            Helper.hideInputMethod(context, searchBox);
            searchBox.clearFocus();

            if (depts != null && depts.size() > 0)
            {
                deptListView.setVisibility(View.VISIBLE);
                usualListView.setVisibility(View.GONE);

                // The path bar comes back only after a drill-down and only while below the root.
                if (clicked && pathList.size()>1)
                {
                    pathLay.setVisibility(View.VISIBLE);
                    pathScroll.setVisibility(View.VISIBLE);
                }
                
                nodataLayout.setVisibility(View.GONE);

            }
            else
            {
                // With no department data only the no-data view is shown for this tab.
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 常用部门点击事件
    private class OnUsualClickListener implements OnClickListener
    {

        /**
         * Switches to the history tab; the text is cleared before selectTag changes, so any
         * restore run by the watcher may use the old tab, which is why the views are set
         * explicitly below.
         */
        @Override
        public void onClick(View v)
        {
            // 搜索窗口的重置
            // 点击列表内容之后 关闭输入框和软键框
            searchBox.setText("");
            deleteImg.setVisibility(View.GONE);
            Helper.hideInputMethod(context, searchBox);
            searchBox.clearFocus();
            // 搜索状态的重置
            selectTag = 0;
            // 标签颜色切换
            usualDivider.setBackgroundColor(Color.WHITE);
            deptDivider.setBackgroundColor(Color.TRANSPARENT);
            // 取消列表显示路径
            pathLay.setVisibility(View.GONE);
            pathScroll.setVisibility(View.GONE);

            // Resets the shared adapter to the history data, because a previous search may have
            // left search results in it.
            if (usualDepts != null && usualDepts.size() > 0)
            {
                deptListView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.GONE);
                usualDeptAdapter.setDepts(usualDepts);
                usualDeptAdapter.notifyDataSetChanged();
                usualListView.setAdapter(usualDeptAdapter);
                usualListView.setVisibility(View.VISIBLE);

            }
            else
            {
                nodataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back hides the keyboard and finishes; the key event still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Helper.hideInputMethod(SelDeptActivity.this, searchBox);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
