/*
 * Lets the user pick departments and returns them to the caller as an activity result. The
 * departments come from two tabs, a list of frequently used departments read from a local history
 * database and a browsable tree of all departments, or from text search results. onCreate reads
 * the caller's extras, initView wires widgets and listeners, and initData seeds the selection from
 * the default ids, loads history and starts a background task that builds the full department
 * data. The current browsing position is kept in pathList: its first entry is a root label and
 * each later entry is an opened department. initAdapter picks the list to show by isSearching
 * first and titleTab second. Selections are kept in deptMap by id and copied into finishList after
 * each toggle; the finish button records them in history and puts them in the result intent.
 */
package com.cyvonia.cam.android.utils.choosemember.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.choosemember.adapter.SelectDeptAdapter;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDeptDB;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择部门界面
 */
public class SelectDeptActivity extends BaseWatcherActivity {
    // 返回选中部门的key - depts
    public static final String EXTRA_DEPTS = "depts";
    // 返回选中部门id集合的key - finish
    public static final String EXTRA_FINISH = "finish";
    // 返回选中部门集合的key - deptlist
    public static final String EXTRA_FINISH_DEPT = "deptlist";
    // 选中部门描述的key - message
    public static final String EXTRA_FINISH_MESSAGE = "message";
    // 已经选中部门的key - default
    public static final String EXTRA_DEFAULT = "default";
    // 选中部门时是否同时选中其子部门的key
    public static final String EXTRA_IS_SUB_SELECTED_DEFAULT = "sub_selected";
    /**
     * Overlay holding the progress bar; made visible in initData and hidden once InitDeptTabData
     * has delivered the department data.
     */
    private RelativeLayout bafflePlater = null;
    
    private RelativeLayout backLay; // 返回按钮
    private RelativeLayout usuTag; // 常用部门标签标记
    private RelativeLayout depTag; // 部门标签标记
    private LinearLayout pathLay; // 路径显示图层
    private HorizontalScrollView pathScroll;
    private TextView finishTv; // 完成按钮
    private TextView countTv; // 显示已选中部门信息
    private ImageView searchImg; // 搜索动态缩放显示图片
    private ListView finishLv;
    private ImageView deleteImg;
    private EditText searchBox; // 搜索输入框
    private ListView mListView; // 部门显示列表
    /**
     * App-wide layout proportions, used in initView to size the title bar and the back image.
     */
    private LayoutProportion lp = null;
    /**
     * Shared by every adapter built in initAdapter, so selection marks persist when the shown list
     * changes; finishList is rebuilt from its values after each toggle.
     */
    private HashMap<String, SelectDept> deptMap = null; // 已经选择的部门集合
    // 常用部门
    private ArrayList<String> defList; // 默认选中部门
    private ArrayList<SelectDept> usuList; // 从数据库中取出的常用部门
    /**
     * Kept separately from usuList because drilling down reassigns usuList; rootDeptList restores
     * the usual tab's root from this list, and InitDeptTabData builds the full data from it.
     */
    private ArrayList<SelectDept> ulist; // 从数据库中取出的常用部门的备用集合
    private ChooseDeptDB historyDb; // 历史记录
    private RelativeLayout bottomLay;
    
    // 通用部门
    private ArrayList<SelectDept> pathList; // 路径显示集合
    private ArrayList<SelectDept> deptList; // 浏览部门显示的集合
    /**
     * Stays null until InitDeptTabData finishes; searching and the department tab both read from
     * it.
     */
    private ArrayList<SelectDept> list; // 全部部门数据
    private ArrayList<SelectDept> searchList; // 搜索部门集合
    /**
     * Starts from the default ids, is rebuilt from deptMap after every toggle, drives the bottom
     * bar text and is what the finish button returns.
     */
    private ArrayList<SelectDept> finishList; // 选择完成集合
    
    private final int TAB_USUAL = 0; // 常用标记
    private final int TAB_DEPARTMENT = 1; // 部门标记
    private final String ROOT_DEPARTMENT_NAME_DEFAULT = "全部"; // 当根部门数量大于1时，路径根节点名为“全部”

    private final String ROOT_DEPARTMENT_NAME_USUAL = "常用部门";

    private final String ROOT_DEPARTMENT_NAME_SEARCH = "搜索结果";

    /**
     * Switched only by TabOnClickListener; rootDeptList, initAdapter, the adapter callback,
     * setPath and onKeyDown all branch on it.
     */
    private int titleTab = TAB_USUAL; // 标记当前的常用部门或者部门信息
    private boolean isSingleSelect; // 是否单选模式
    /**
     * Set by TextChangListener whenever the search box is non-empty; while true it takes
     * precedence over titleTab and searchList is shown.
     */
    private boolean isSearching = false;
    private SelectDeptAdapter deptAdapter;
    /**
     * When true, selecting a department also selects its whole subtree, and deselecting one also
     * removes the ids of its ancestors.
     */
    private boolean isSubSelected = false;
    /**
     * Passed through from the "itemid" extra and echoed back in the result only when non-empty.
     */
    public String itemId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up before the superclass onCreate runs.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        Intent intent = getIntent();
        isSingleSelect = intent.getBooleanExtra("isSingleSelect",
                false);
        // May be null when the caller passes no defaults; initData and couldFinish both check for
        // that.
        defList = (ArrayList<String>) intent.getSerializableExtra(EXTRA_DEFAULT);
        isSubSelected = intent.getBooleanExtra(EXTRA_IS_SUB_SELECTED_DEFAULT, false);
        itemId = intent.getStringExtra("itemid");
        // initView must run first, because initData calls refreshBottomLay and initAdapter, which
        // use finishTv, countTv, mListView and pathScroll.
        initView();
        initData();
    }
    
    private void initView(){
        bafflePlater = (RelativeLayout) findViewById(R.id.dept_baffle_plater_layout);
        Helper.setProgressFor6((ProgressBar) findViewById(R.id.dept_progressbar));
        bottomLay = (RelativeLayout)findViewById(R.id.dept_finish_lay);
        // In single select mode the bottom bar with the finish button and the selection count is
        // hidden.
        if(isSingleSelect){
            bottomLay.setVisibility(View.GONE);
        }
        
        RelativeLayout titleLay = (RelativeLayout) findViewById(R.id.select_dept_title_lay);
        usuTag = (RelativeLayout) findViewById(R.id.usual_tag);
        depTag = (RelativeLayout) findViewById(R.id.dept_tag);
        RelativeLayout usualLay = (RelativeLayout) findViewById(R.id.usual_lay);
        RelativeLayout deptLay = (RelativeLayout) findViewById(R.id.dept_lay);
        backLay = (RelativeLayout) findViewById(R.id.back_lay);
        ImageView backImg = (ImageView) findViewById(R.id.back);

        // The title bar height and the back image size come from the app proportions rather than
        // from the layout file.
        lp = CAMApp.getInstance().getProportion();

        titleLay.getLayoutParams().height = lp.titleH;
        backImg.getLayoutParams().height = lp.title_backH;
        backImg.getLayoutParams().width = lp.title_backW;

        mListView = (ListView) findViewById(R.id.dept_list);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);

        pathLay = (LinearLayout) findViewById(R.id.dept_path_lay);
        pathScroll = (HorizontalScrollView) findViewById(R.id.dept_path_scroll);
        finishTv = (TextView) findViewById(R.id.select_finish);
        countTv = (TextView) findViewById(R.id.select_count);

        finishLv = (ListView) findViewById(R.id.select_list);
        LayoutParams item_ll = finishLv.getLayoutParams();
        // The selection list starts with zero height, so it takes no space on screen.
        item_ll.height = 0;
        finishLv.setFadingEdgeLength(0);
        finishLv.setCacheColorHint(0);
        
        RelativeLayout searchBg = (RelativeLayout) findViewById(R.id.search_bg);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchImg = (ImageView) findViewById(R.id.search_image);
        deleteImg = (ImageView) findViewById(R.id.search_delete);
        searchBox.setOnKeyListener(onEnterKey);
        searchBox.addTextChangedListener(new TextChangListener());
        // With focus, the search icon moves to the left edge and the box sits to its right;
        // without focus, the box is centred and the icon sits just left of it.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RelativeLayout.LayoutParams itemLL = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    itemLL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    itemLL.addRule(RelativeLayout.CENTER_VERTICAL);
                    itemLL.setMargins(10, 0, 0, 0);
                    searchImg.setLayoutParams(itemLL);

                    RelativeLayout.LayoutParams itemLL2 = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    itemLL2.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
                    itemLL2.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(itemLL2);
                } else {
                    RelativeLayout.LayoutParams itemLL = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    itemLL.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
                    itemLL.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchImg.setLayoutParams(itemLL);

                    RelativeLayout.LayoutParams itemLL2 = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    itemLL2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(itemLL2);
                }
            }
        });
        // Emptying the box fires TextChangListener, which ends search mode and shows the root list
        // again.
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });
        searchBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.requestFocus();
                Helper.showInputMethod(SelectDeptActivity.this, searchBox);
            }
        });
        // Both tabs use one listener class; the flag tells which tab was clicked.
        usualLay.setOnClickListener(new TabOnClickListener(true));
        deptLay.setOnClickListener(new TabOnClickListener(false));

        finishTv.setOnClickListener(new FinishOnClickListener());
        // The back button closes the screen without setting a result.
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }
    
    private void initData(){
        // The overlay stays visible until the background load completes.
        bafflePlater.setVisibility(View.VISIBLE);
        deptMap = new HashMap<String, SelectDept>();
        if (null == defList) { // 若默认选中部门列表为空
            finishList = new ArrayList<SelectDept>();
        } else {
            // The ids are turned into department objects, and each is put into deptMap under its
            // id so the defaults show as selected. For a duplicate id the map keeps the later
            // object, while finishList holds both until the first toggle rebuilds it.
            finishList = ChooseUtil.toSelDeptList(defList); // 把ID集合转化成部门对象集合
            for (int i = 0; i < finishList.size(); i++) {
                deptMap.put(finishList.get(i).getId(), finishList.get(i));
            }
        }
        // Needs finishList to be assigned, since refreshBottomLay reads its size.
        refreshBottomLay();
        historyDb = new ChooseDeptDB(this, CAMApp.getInstance().getTenant());
        // The history is read twice to give usuList and ulist. Only usuList is null-checked; when
        // it is null, both are replaced by empty lists.
        usuList = historyDb.getHistoryList();  // 从数据库中取常用部门
        ulist = historyDb.getHistoryList();
        if (null == usuList) { // 若从数据库中取出的常用部门列表为空
            usuList = new ArrayList<SelectDept>();
            ulist = new ArrayList<SelectDept>();
        }        
        // 初始化List列表数据
        initAdapter();
        // These are created after the first initAdapter call; on the starting usual tab that call
        // only needs usuList.
        searchList = new ArrayList<SelectDept>();
        deptList = new ArrayList<SelectDept>();
        // The full department data is built off the UI thread; its result is applied in
        // onPostExecute, which calls rootDeptList.
        new InitDeptTabData().execute("");
    }
    
    /**
     * 重置路径并显示当前模式的根部门列表 <br/>
     * 若根部门不止一个，则列表显示全部根部门，路径根节点名为“全部”；
     * 若仅有一个，则列表显示该部门的子部门，路径根节点为该部门
     */
    private void rootDeptList() {
            // pathList is replaced with a list holding only the root entry, so the initAdapter
            // call at the end hides the path bar.
            if (null != pathList) {
                pathList.clear();
            }
            pathList = new ArrayList<SelectDept>();
            // The count is only used on the department tab.
            int count = ChooseUtil.countRootDept(list); // 计算根部门个数
            SelectDept dept = new SelectDept();
            // While searching, the results are recomputed from the box text over the full data,
            // and the root label becomes the search title.
            if (isSearching) {
                dept.setName(ROOT_DEPARTMENT_NAME_SEARCH);
                searchList = SearchDeptUtil.search(list, searchBox.getText()
                        .toString());
                if (null == searchList) {
                    searchList = new ArrayList<SelectDept>();
                }
            } else {
                switch (titleTab) {
                case TAB_USUAL:
                    dept.setName(ROOT_DEPARTMENT_NAME_USUAL);
                    usuList = new ArrayList<SelectDept>();
                    // Going back to the usual tab's root restores usuList to the history list,
                    // undoing any drill-down.
                    usuList = ulist;
                    break;
                case TAB_DEPARTMENT:
                    deptList = new ArrayList<SelectDept>();
                    if (null != list && list.size() > 0) {
                        // The first count entries of list are taken as the roots. With three
                        // roots, those three are shown under the label 全部; with a single root, its
                        // children are shown and its own name becomes the label.
                        if (count > 1) {
                            dept.setName(ROOT_DEPARTMENT_NAME_DEFAULT);
                            for (int i = 0; i < count; i++) {
                                deptList.add(list.get(i));
                            }
                        } else {
                            deptList = list.get(0).getDept();
                            dept.setName(list.get(0).getName());
                        }
                    }
                    // A single root without children, or empty data, still leaves an empty list
                    // for the adapter.
                    if (null == deptList) {
                        deptList = new ArrayList<SelectDept>();
                    }
                    break;
                }
            }
            // This is the only entry, so the path bar stays hidden.
            pathList.add(dept);
            initAdapter();
    }


    /**
     * 初始化列表信息，此方法在模式切换或softKeyboard被激活搜索时使用
     */
    private void initAdapter() {
        // The path bar is shown only below the root, when pathList holds more than its root entry.
        if (null != pathList && pathList.size()>1) {
            pathScroll.setVisibility(View.VISIBLE);
        } else {
            pathScroll.setVisibility(View.GONE);
        }
        // A new adapter is built on each call for whichever list is active, always with the shared
        // deptMap and isSingleSelect.
        if (isSearching) {
            deptAdapter = new SelectDeptAdapter(this,
                    mListView, searchList, deptMap,
                    isSingleSelect);
        } else {
            switch (titleTab) {
            case TAB_USUAL:
                deptAdapter = new SelectDeptAdapter(this,
                        mListView, usuList, deptMap, isSingleSelect);
                break; 
            case TAB_DEPARTMENT:
                deptAdapter = new SelectDeptAdapter(this,
                        mListView, deptList, deptMap, isSingleSelect);
                break;
            }
        }
        mListView.setAdapter(deptAdapter);
        // The callback is attached to each new adapter, since a fresh adapter is made on every
        // call.
        deptAdapter.setCallBack(new SelectDeptAdapter.CallBack() {
            @Override
            public void onListenClickDept(SelectDept dept) {// 点击事件
                // A department without subdepartments cannot be opened, so clicking it leaves the
                // view unchanged.
                if (dept == null || dept.getDept() == null
                        || dept.getDept().size() == 0) {
                    return;
                }                
                // The clicked department's children replace the active list: searchList while
                // searching, otherwise the current tab's list.
                if (isSearching) { // 判断当前是否是搜索栏激活状态，若是，则修改搜索集合
                    searchList = dept.getDept();
                } else {
                    switch (titleTab) {
                    case TAB_USUAL: // 常用部门时的集合修改
                        usuList = dept.getDept();
                        break;
                    case TAB_DEPARTMENT: // 浏览部门时的集合修改
                        deptList = dept.getDept();
                        break;
                    }
                }
                // The entry is pushed before initAdapter runs, so its size check sees the deeper
                // path and shows the bar; setPath then redraws the entries.
                pathList.add(dept);
                initAdapter();
                setPath(dept);
            }           
            @Override
            public void onListenSelectDept(SelectDept dept) {
                if (deptMap == null) {
                    return;
                }
                // Each call toggles: an id missing from deptMap is added, and an id already
                // present is removed.
                SelectDept value = deptMap.get(dept.getId()); // 返回指定键所映射的值
                if (value == null) {
                    deptMap.put(dept.getId(), dept); // 将指定的值与此映射中的指定键关联
                    // With subtree selection, every department from getSub is added. For A with
                    // child B, whose child is C, the ids of A, B and C all go into the map.
                    if (isSubSelected) {
                        ArrayList<SelectDept> list = getSub(dept);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                deptMap.put(list.get(i).getId(), list.get(i));
                            }
                        }
                    }
                } else {
                    deptMap.remove(dept.getId()); // 如果存在一个键的映射关系，则将其从此映射中移除
                    // Deselecting with subtree selection also drops every selected ancestor found
                    // by getSuper. Removing C under B under A removes C, then B and A if present,
                    // so no parent stays marked while a child is off.
                    if (isSubSelected) {
                        ArrayList<String> up = getSuper(dept);
                        if (up != null && up.size() > 0) {
                            for (int i = 0; i < up.size(); i++) {
                                if (deptMap.get(up.get(i)) != null) {
                                    deptMap.remove(up.get(i));
                                }
                            }
                        }
                    }
                }
                // Redraws the rows so their check marks match deptMap.
                if (null != deptAdapter) {
                    deptAdapter.notifyDataSetChanged();
                }
                // finishList follows HashMap iteration order, not the order in which departments
                // were clicked.
                ArrayList<SelectDept> previewList = new ArrayList<SelectDept>();
                
                for (String key : deptMap.keySet()) { // 返回此映射中包含的键的 set(无重复的集合)
                    SelectDept tmpDept = deptMap.get(key); // 返回指定键所映射的值
                    if (tmpDept != null) {
                        previewList.add(tmpDept);
                    }
                }
                finishList = new ArrayList<SelectDept>();
                finishList.addAll(previewList);
                refreshBottomLay();            
            }
        });
    }

    /**
     * Depth-first recursion that returns dept followed by all its descendants. A department whose
     * child list is null or empty returns a list holding only itself.
     */
    private ArrayList<SelectDept> getSub(SelectDept dept) {
        ArrayList<SelectDept> list = new ArrayList<SelectDept>();
        CAMLog.i("patchCheck", "sele add=" + dept.getName());
        list.add(dept);
        if ((dept.getDept() == null)
                || (dept.getDept().size() == 0))
            return list;
        for (int i = 0; i < dept.getDept().size(); i++) {
            list.addAll(getSub(dept.getDept().get(i)));
        }
        return list;
    }
    
    /**
     * The current tenant's department map, fetched when the activity object is constructed, before
     * onCreate; getSuper walks parent ids through it.
     */
    HashMap<String, Dept> map = CAMApp.getInstance().getDeptMap(
            CAMApp.getInstance().getTenant(), false);
    
    /**
     * Builds the upward chain of ids, starting with the given department. For C with superId B,
     * and B with superId A, and A with an empty superId, the result is [C, B, A].
     */
    private ArrayList<String> getSuper(SelectDept parentDept) {
        ArrayList<String> list = new ArrayList<String>();
        CAMLog.i("patchCheck", "sele del=" + parentDept.getName());
        list.add(parentDept.getId());
        // The walk stops at a department with an empty superId, when the map is null, or when the
        // parent id is not in the map.
        if (StringUtil.isEmpty(parentDept.getSuperId())) {
            return list;
        }
        // Each parent found is copied into a new SelectDept with only id, superId and name, which
        // is all the recursion reads.
        if (map != null) {
            Dept dept = map.get(parentDept.getSuperId());
            if (dept != null) {
                SelectDept selDept = new SelectDept();
                selDept.setId(dept.getId());
                selDept.setSuperId(dept.getSuperId());
                selDept.setName(dept.getName());
                list.addAll(getSuper(selDept));
            }
        }
        return list;
    }

    /**
     * Enabled state: the finish button shows the count and countTv shows the 已选 message built from
     * finishList. Otherwise the button and text switch to the disabled look and text.
     */
    private void refreshBottomLay() {
        if (couldFinish()) {
            finishTv.setBackgroundResource(R.drawable.btn_background);
            finishTv.setText("完成" + "(" + finishList.size() + ")");

            String messageStr = ChooseUtil.toMessageStr("已选 ", finishList, false);
            countTv.setText(messageStr);
            countTv.setTextColor(Color.parseColor("#a0a0a0"));
        } else {
            finishTv.setBackgroundResource(R.drawable.btn_background2);
            finishTv.setText("完成");
            countTv.setText("未选择");
            countTv.setTextColor(Color.parseColor("#cccccc"));
        }
    }
    
    /**
     * True when anything is selected or the caller passed a non-empty default list. With defaults,
     * finishing is therefore allowed even after every department has been deselected, and the
     * button then reads 完成(0).
     */
    private boolean couldFinish() {
        return (finishList.size() > 0)
                || ((null != defList) && (this.defList.size() > 0));
    }
    
    private class FinishOnClickListener implements View.OnClickListener{ // 位于底部的完成点击事件

        @Override
        public void onClick(View v) {
            // Each returned department is recorded in history by id and name, which is where the
            // usual tab's list comes from.
            if (couldFinish()) {
                for (int i = 0; i < finishList.size(); i++) {
                    historyDb
                            .replaceHistory(finishList.get(i).getId(),
                                    finishList.get(i).getName());
                }
                // Strips children, staff and spelling fields from the selected objects before they
                // go into the intent.
                smallFinishList();
                Intent finishIntent = new Intent();
                // The same list goes in under two keys, together with an id list and a message
                // string built from it.
                finishIntent.putExtra(EXTRA_DEPTS, finishList);
                // 用ID List形式传递选中部门
                finishIntent.putExtra(EXTRA_FINISH, ChooseUtil.toDeptIdList(finishList));
                finishIntent.putExtra(EXTRA_FINISH_DEPT, finishList);
                finishIntent.putExtra(EXTRA_FINISH_MESSAGE, ChooseUtil.toMessageStr("", finishList, true));
                // Only a non-empty itemId is returned.
                if (!StringUtil.isEmpty(itemId)) {
                    finishIntent.putExtra("itemid", itemId);
                }
                setResult(RESULT_OK, finishIntent);
                finish();
            }
        }
    }
    
    /**
     * Rebuilds the breadcrumb bar from pathList when it goes below the root. Each entry becomes a
     * TextView tagged with its index, and every entry except the last gets an arrow, a link colour
     * and click handling.
     */
    private void setPath(SelectDept dept) {
        if (null == dept) {
            return;
        }

        if (pathList.size() > 1) {
            pathLay.removeAllViews();
            pathScroll.setVisibility(View.VISIBLE);
            for (int i = 0; i < pathList.size(); i++) {
                final TextView deptName = new TextView(this);
                deptName.setText(pathList.get(i).getName());
                deptName.setGravity(Gravity.CENTER_VERTICAL);
                deptName.setTextSize(17);
                deptName.setClickable(false);
                // The tag is the entry's index in pathList, read back by the click handler.
                deptName.setTag(i);
                // 线性布局
                LinearLayout.LayoutParams pathNameLP = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                pathNameLP.setMargins(2, 0, 7, 2);
                deptName.setLayoutParams(pathNameLP);
                deptName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) deptName.getTag();
                        // The root entry clears the bar and resets to the root through
                        // rootDeptList.
                        if (index == 0) {
                            pathLay.removeAllViews();
                            pathScroll.setVisibility(View.GONE);
                            rootDeptList();
                        } else {
                            // Removes each name view whose index is greater than the clicked one,
                            // together with the arrow just before it. From name0, arrow0, name1,
                            // arrow1, name2, clicking name1 removes name2 and arrow1.
                            int childNumber = pathLay.getChildCount();
                            for (int i = childNumber; i > 0; i--) {
                                View childView = pathLay.getChildAt(i);
                                if (childView instanceof TextView) {
                                    if ((Integer) (childView.getTag()) > (Integer) (deptName
                                            .getTag())) {
                                        pathLay.removeView(childView);
                                        pathLay.removeView(pathLay
                                                .getChildAt(i - 1));
                                    }
                                }
                            }
                            // Trims pathList to the clicked entry: [root, A, B, C] with A clicked
                            // at index 1 leaves [root, A].
                            for (int i = pathList.size()-1; i > index; i--) {
                                pathList.remove(i);
                            }
                            // The clicked entry is now the last one, so it takes the plain colour
                            // and stops being clickable.
                            deptName.setTextColor(0xFF000000);
                            deptName.setClickable(false);
                            // If the entry has no children, the trimmed path is kept but the list
                            // is not changed.
                            SelectDept dept = pathList.get(pathList.size() - 1);
                            if (null == dept || null == dept.getDept()
                                    || dept.getDept().size() <= 0) {
                                return;
                            }
                            if (isSearching) {
                                searchList = dept.getDept();
                            } else {
                            switch (titleTab) {
                                case TAB_USUAL:
                                    usuList = dept.getDept();
                                    break;
                                case TAB_DEPARTMENT:
                                    deptList = dept.getDept();
                                    break;
                            }
                            }
                            initAdapter();
                        }
                    }
                });
                pathLay.addView(deptName);
                // 创建列表小箭头图片
                ImageView arrowImg = new ImageView(this);
                // The arrow is a fixed 30 by 50 pixels.
                LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(
                        30, 50);
                arrowImg.setLayoutParams(imgLP);
                arrowImg.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.list_arrownext_a));
                
                // Only entries before the last get an arrow and become clickable links.
                if (i != pathList.size() - 1) {
                    deptName.setClickable(true);
                    deptName.setTextColor(Color.parseColor("#1BCBFF"));
                    pathLay.addView(arrowImg);
                }
            }
        }
        // The delay lets the new views be laid out before scrolling to the right end, so the
        // deepest entry is visible.
        pathScroll.postDelayed(new Runnable() {
            public void run() {
                pathScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200);
    }
    
    /**
     * Back climbs one level while browsing below the root, and closes the screen without a result
     * at the root or while searching. With [root, A, B] it removes B and shows A's children; with
     * [root, A] only the root remains and rootDeptList resets.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (pathList != null)) {
            CAMLog.i("patchCheck", "pathlist=" + pathList.size());
            // While searching, Back closes the screen even if the user is below the root.
            if (pathList.size() >= 2 && !isSearching) {
                CAMLog.i("patchCheck",
                        "setPath=" + pathList.get(pathList.size() - 2).getName());
                // 删除最后一个路径，即返回这一次操作
                pathList.remove(pathList.size() - 1);
                // Only the root is left, so the bar is cleared and the root list rebuilt.
                if (pathList.size() == 1) {
                    pathLay.removeAllViews();
                    pathScroll.setVisibility(View.GONE);
                    rootDeptList();
                } else {
                    // The level above's children are assigned to the active tab's list, which
                    // initAdapter chooses by titleTab.
                    switch (titleTab) {
                    case TAB_USUAL:
                        usuList = pathList.get(pathList.size() - 1).getDept();
                        break;
                    case TAB_DEPARTMENT:
                        deptList = pathList.get(pathList.size() - 1).getDept();
                        break;
                    }
                    initAdapter();
                    // 设置path　lay
                    setPath(pathList.get(pathList.size() - 1));
                }
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            // Back is consumed whenever pathList exists; before the data loads pathList is still
            // null, so the default handling applies.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    };
    
    /**
     * Enter hides the keyboard and drops focus from the box; the search itself is run by
     * TextChangListener.
     */
    View.OnKeyListener onEnterKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager inputMethodManager = (InputMethodManager) v
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        v.getApplicationWindowToken(),
                        0);
                // Setting the same text again fires TextChangListener and re-runs the search.
                String searchKey = searchBox.getText().toString();
                searchBox.setText(searchKey);
                searchBox.clearFocus();
                return true;
            }
            return false;
        }
    };
    
    /**
     * Clears the children, staff and both spellings of every selected department, so the objects
     * put in the result carry less data.
     */
    private void smallFinishList() {
        if (null != finishList && finishList.size() > 0) {
            for (SelectDept selectDept : finishList) {
                selectDept.setDept(null);
                selectDept.setStaff(null);
                selectDept.setWholeSpell(null);
                selectDept.setSimpleSpell(null);
            }
        }
    }
    
    /**
     * Builds the full department data from the history list in the background, then, on the UI
     * thread, stores it in list, shows the root view and hides the overlay.
     */
    class InitDeptTabData extends AsyncTask<String, Integer, ArrayList<SelectDept>> {

        @Override
        protected ArrayList<SelectDept> doInBackground(String... params) {
            // This local list shadows the field; the field is only set in onPostExecute.
            ArrayList<SelectDept> list = ChooseUtil.genSelectDeptData(ulist);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<SelectDept> val) {
            super.onPostExecute(val);
            // list must be set before rootDeptList, which counts and reads its roots.
            list = val;
            rootDeptList();
            bafflePlater.setVisibility(View.GONE);
        }
    }
        
    /**
     * Clicking either tab clears any search, hides the keyboard, switches tabs if the other one
     * was clicked, and resets to that tab's root. Clicking the active tab also resets to its root.
     */
    private class TabOnClickListener implements View.OnClickListener {
        boolean isUsualTab;

        public TabOnClickListener(boolean isUsualTab) {
            this.isUsualTab = isUsualTab;
        }

        @Override
        public void onClick(View v) {
            // Clearing the text fires TextChangListener, which ends search mode before the tab
            // logic runs.
            if (!StringUtil.isEmpty(searchBox.getText().toString())) {
                searchBox.setText("");
            }
            Helper.hideInputMethod(SelectDeptActivity.this, searchBox);
            searchBox.clearFocus();
            // The tab markers swap only when the clicked tab differs from the current one.
            switch (titleTab) {
            case TAB_USUAL:
                if (!isUsualTab) {
                    titleTab = TAB_DEPARTMENT;
                    usuTag.setVisibility(View.INVISIBLE);
                    depTag.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_DEPARTMENT:
                if (isUsualTab) {
                    titleTab = TAB_USUAL;
                    usuTag.setVisibility(View.VISIBLE);
                    depTag.setVisibility(View.INVISIBLE);
                }
                break;
            }
            // rootDeptList already ends with initAdapter, so the list is built twice on each
            // click.
            rootDeptList();
            initAdapter();
        }
    }
    
    /**
     * Each edit switches between browsing and search mode and then redraws from the root, so the
     * path is reset on every keystroke.
     */
    class TextChangListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            CharSequence str = s.toString();
            // An empty box ends search mode and brings back the search icon in place of the delete
            // icon.
            if(StringUtil.isEmpty(str.toString())){
                deleteImg.setVisibility(View.GONE);
                isSearching = false;
                searchImg.setVisibility(View.VISIBLE);
            }else{
                searchImg.setVisibility(View.GONE);
                deleteImg.setVisibility(View.VISIBLE);
                // The search runs over the full data; a null result becomes an empty list.
                searchList = SearchDeptUtil.search(list, s.toString());
                if (null == searchList) {
                    searchList = new ArrayList<SelectDept>();
                }
                isSearching = true;
            }
            // rootDeptList runs the search again from the box text and resets the path to the
            // matching root.
            rootDeptList();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }    
    };
}
