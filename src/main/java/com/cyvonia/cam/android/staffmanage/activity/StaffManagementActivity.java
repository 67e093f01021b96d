/*
 * Shows the current tenant's departments and staff as a drill-down list with a breadcrumb bar, a
 * search box and a popup for adding staff or departments. Staff and department lists are first
 * filled from the application's stored maps. If either list is empty, the server is queried:
 * departments first, then staff, with results arriving as messages on the handler. The department
 * tree, the adapter, the breadcrumb list and its root entry are fields shared by the search
 * watcher, the handler and the breadcrumb clicks. Any tap on a breadcrumb clears the search and
 * rolls the list back to that department. Returning from the add screens resets the bar and
 * reloads the data.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.task.QueryDeptTask;
import com.cyvonia.cam.android.communication.task.QueryStaffTask;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.staffmanage.adapter.DeptListAdapter;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 人员管理
 */
@SuppressLint("NewApi")
public class StaffManagementActivity extends BaseWatcherActivity {
    /**
     * Tapping this icon opens the add-staff / add-department popup, dropped below the title bar.
     */
    private ImageView creatorImg;
    private RelativeLayout baffleLayout;//加载
    /**
     * baffle is the loading overlay, inflated in initView and placed inside baffleLayout; listLay
     * is the container that receives the list view, which is created in code rather than taken
     * from the layout.
     */
    private RelativeLayout baffle, listLay;
    private XListView staffListView;
    /**
     * Every staff member of the tenant; both the adapter and the search filter read from this
     * list, and the handler's case 0 replaces its contents in place.
     */
    private ArrayList<Staff> staffList;
    /**
     * Every department of the tenant; handler case 1 refills it, and it is sorted before any
     * adapter is built from it.
     */
    private ArrayList<Dept> deptList;
    /** 拼音索引 */
    private Index4phonetic index4phonetic;
    /** 首字索引 */
    private Index4Str index4name;
    /**
     * Links the department and staff lists into a hierarchy before the adapter is created; it is
     * rebuilt each time staff arrive from the server.
     */
    private DeptTree tree;
    private CAMApp app;
    private RequestURL res;
    private CodeName codeName;//用户部门的名称集合
    private DeptListAdapter deptAdapter;//选择人员适配器
    private HashMap<String, String> deptMap;//用户部门名称
    private boolean adptFlag = true;
    private HorizontalScrollView scrollView;// 部门导航scrollView
    private LinearLayout selDepts;// 部门导航
    private ImageView deleteBtn, search_img;
    private EditText searchBox;// 搜索框
    /**
     * Scratch list that smallTree appends to and returns; the search watcher clears it before each
     * use, because smallTree never clears it itself.
     */
    ArrayList<Dept> subtree = new ArrayList<Dept>();
    private LayoutProportion proportion;
    private String backStr;
    private Utils utils;
    public static String SELECT_DEPT = "select_dept";
    private RelativeLayout backLay;
    private TextView backTv;
    private RelativeLayout topTitle;
    private RelativeLayout staffSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置透明状态栏
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        // Label for the back button, passed by the caller under the "back" extra.
        this.backStr = getIntent().getStringExtra("back");
        setContentView(R.layout.staff_manage);
        app = (CAMApp) this.getApplication();
        proportion = app.getProportion();
        this.utils = new Utils();
        staffListView = new XListView(this);
        staffList = new ArrayList<Staff>();
        deptList = new ArrayList<Dept>();
        index4name = new Index4Str();
        index4phonetic = new Index4phonetic();
        new CreIndex(staffList, index4phonetic, index4name);
        // Both lists start from the maps the application holds for the current tenant; initView
        // checks whether either is empty to decide whether a server query is needed.
        staffList.addAll(utils.getStaffList(app.getStaffMap(CAMApp.getInstance().getTenant(), false)));
        deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance().getTenant(), false)));
        tree = new DeptTree();
        // 读取URL
        res = app.getRequestUrl();
        initView();
    }

    private void initView() {
        creatorImg = (ImageView) this.findViewById(R.id.creator_img);
        backLay = (RelativeLayout)findViewById(R.id.goout_select_lay);
        ImageView select = (ImageView) this.findViewById(R.id.goout_select);
        Helper.setHeightAndWidth(select, proportion.title_backH,
                proportion.title_backW);
        backTv = (TextView)findViewById(R.id.select_staff_list_back_text);
        // The back label falls back to "工作" when the caller passed no text or empty text.
        if(!StringUtil.isEmpty(backStr)){
        	backTv.setText(backStr);
        }else{
        	backTv.setText("工作");
        }
        
        this.baffleLayout = (RelativeLayout) this
                .findViewById(R.id.choose_staffs_baffle_layout);
        this.listLay = (RelativeLayout) this.findViewById(R.id.list_lay);
        baffle = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar pb = (ProgressBar) this.baffle
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(pb);
        // The overlay covers the whole loading area until it is hidden: by the cached-data path
        // below, or by handler cases 0, 9702 or 101.
        this.baffleLayout.addView(baffle, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.staffSearch = (RelativeLayout) this.findViewById(R.id.staff_search);
        this.staffSearch.getLayoutParams().height = proportion.searchH;
        this.searchBox = (EditText) this.findViewById(R.id.search_box);
        this.staffSearch.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchBox.requestFocus();
				// Tapping anywhere on the search bar moves focus into the box and toggles the soft
				// keyboard so it can be typed into at once.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
        this.scrollView = (HorizontalScrollView) this.findViewById(R.id.navDept);
        this.selDepts = (LinearLayout) this.findViewById(R.id.sel_depts);

        this.deleteBtn = (ImageView) this.findViewById(R.id.search_delete);
        this.search_img = (ImageView) this.findViewById(R.id.search_image);
        this.topTitle = (RelativeLayout)this.findViewById(R.id.select_member_title);
        // The clear button is shown only while the box already holds text; the watcher below keeps
        // it in step after that.
        if (searchBox.getText().toString() == null
                || searchBox.getText().toString().equals("")) {
            deleteBtn.setVisibility(View.GONE);
        }else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
        this.searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the icon is pinned 10 px from the left edge with the box to its
                // right. Without focus, the box is centred and the icon sits immediately to its
                // left.
                if (hasFocus) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.setMargins(10, 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    search_img.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    searchBox.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    searchBox.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp_2.addRule(RelativeLayout.CENTER_VERTICAL);

                    lp_2.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
                    search_img.setLayoutParams(lp_2);
                }
            }
        });
        this.searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String strName = s.toString();
                // The query is lower-cased before it is handed to the search, so typed case does
                // not change the result.
                strName = strName.toLowerCase();

                // An empty query puts the list back into department browsing. The breadcrumb bar
                // is shown again only if it still holds entries.
                if (strName == null || strName.length() == 0) {
                    deleteBtn.setVisibility(View.GONE);
                    if (adptFlag) {
                        if (deptAdapter != null) {
                            if (navDepts.size() > 0) {
                                scrollView.setVisibility(View.VISIBLE);
                            }else{
                                scrollView.setVisibility(View.GONE);
                            }
                            // isNeedUpdates is false only for the text change caused by a
                            // breadcrumb tap. That tap has already set the department lists
                            // itself, so restoring the current department here is skipped once.
                            if (isNeedUpdates==true) {

                                Dept currDept = deptAdapter.getCurrDeptment();
                                if (currDept != null) {
                                    ArrayList<Staff> staffList = currDept
                                            .getSubStaffs();
                                    ArrayList<Dept> deptList = currDept.getSubDept();
                                    deptAdapter.setCurrStaffList(staffList);
                                    deptAdapter.setCurrDeptList(deptList);

                                    deptAdapter.notifyDataSetChanged();
                                    // Jumping is enabled only when the adapter's department line
                                    // holds more than one level, that is, when the list is below
                                    // the top level.
                                    if(deptAdapter.getDeptLine().size() > 1){
                                        deptAdapter.setJumpFlag(true);
                                    }else{
                                        deptAdapter.setJumpFlag(false);
                                    }
                                }
                            }
                            // Setting the adapter again makes the list view rebuild its rows from
                            // the restored lists.
                            staffListView.setAdapter(deptAdapter);
                        }
                        // Re-armed after every empty-text change, so that only the single change
                        // following a breadcrumb tap skips the restore.
                        isNeedUpdates = true;
                    } else {
                        deptAdapter.setCurrStaffList(staffList);
                        deptAdapter.notifyDataSetChanged();
                    }
                }else {
                    deleteBtn.setVisibility(View.VISIBLE);
                    // The whole staff list is searched first; the hits are then narrowed to the
                    // department currently open in the adapter.
                    ArrayList<Staff> sList = ChooseUtil.search(staffList,
                            strName, true);
                    // A null result is shown as an empty staff list, so no stale hits stay on
                    // screen.
                    if (sList == null) {
                        ArrayList<Staff> staffList = new ArrayList<Staff>();
                        subtree.clear();
                        if (adptFlag) {
                            if (deptAdapter != null) {
                                deptAdapter.setCurrStaffList(staffList);
                                deptAdapter.notifyDataSetChanged();
                            }
                        } else {
                            deptAdapter.setCurrStaffList(staffList);
                            deptAdapter.notifyDataSetChanged();
                        }

                    } else {

                        if (null == deptAdapter) {
                            return;
                        }
                        ArrayList<Staff> staffList = new ArrayList<Staff>();
                        Staff staff;
                        Dept dept;
                        subtree.clear();
                        // The current department and all of its descendants form the search scope.
                        subtree = smallTree(deptAdapter.getCurrDeptment());
                        // A hit is kept only if its department id matches a department in the
                        // scope. Example: with department A open and children B and C, the scope
                        // is [A, B, C]; a hit in B is kept, while a hit in an unrelated department
                        // D is dropped. The inner break stops at the first match, so each staff
                        // member is added at most once.
                        for (int i = 0; i < sList.size(); i++) {
                            staff = sList.get(i);
                            for (int j = 0; j < subtree.size(); j++) {
                                dept = subtree.get(j);
                                if (staff.getDeptid().equals(dept.getId())) {
                                    staffList.add(staff);
                                    break;
                                }
                            }
                        }
                        // While results are shown, department rows are hidden and jumping is off,
                        // so only the matching staff are listed.
                        deptAdapter.setJumpFlag(false);
                        deptAdapter.setCurrDeptList(new ArrayList<Dept>());
                        deptAdapter.setCurrStaffList(staffList);
                        deptAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        this.deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires the watcher's empty-query branch, which restores the
                // department view.
                searchBox.setText("");
            }
        });
        this.staffListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // The position is stored only once scrolling stops, which avoids an update on
                // every intermediate scroll state.
                if (arg1 != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // 获取ListView可视区域的第一个选项
                View topView = staffListView.getChildAt(0);
                if (deptAdapter != null) {
                    // "标记"用户当前滚动条的位置
                    deptAdapter.setStop_position(staffListView.getFirstVisiblePosition());
                    // "标记"第一个选项的位置
                    deptAdapter.setStop_top(topView == null ? 0 : topView.getTop());
                }
            }
            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        // 加号的按钮点击事件
        this.creatorImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(topTitle);
            }
        });
        // Cached data is used directly only when both lists are non-empty. Otherwise a query chain
        // starts and the handler builds the adapter once the data arrives.
        if (deptList.size() > 0) {
            if (staffList.size() > 0) {
                if (baffle != null) {
                    baffle.setVisibility(View.GONE);
                }
                // hasTwoBas decides which of the tree's two builders links the staff to their
                // departments.
                if (tree.hasTwoBas(deptList)) {
                    tree.setDeptTree(deptList, staffList);
                } else {
                    tree.getDeptTree(deptList, staffList);
                }
                codeName = new CodeName();
                deptMap = codeName.getDeptName(deptList);
                StaffSet.sort(staffList);
                DeptSet.sort(deptList);
                deptAdapter = new DeptListAdapter(StaffManagementActivity.this,
                        staffList, deptList, proportion, deptMap,
                        staffListView, null, handler);

                deptAdapter.setContextType(1);
                staffListView.setAdapter(deptAdapter);
                deptAdapter.notifyDataSetChanged();
            } else {
                // Departments are cached but staff are not, so only the staff query is sent; its
                // result arrives as handler case 0.
                query(1);
            }

        } else {
            // With no cached departments, query(0) starts the chain. Handler case 1 stores the
            // departments and then calls query(1).
            query(0);
        }

        // The list view was created in onCreate, not inflated, so it must be added to its
        // container here.
        listLay.addView(staffListView);
        staffListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        staffListView.setDividerHeight(1);
        // Pull-to-refresh and load-more are both disabled below; the refresh callback only stops
        // the refresh indicator in case one is ever started.
        staffListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                staffListView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        staffListView.setPullRefreshEnable(false);
        staffListView.setPullLoadEnable(false);
        // 无考勤人员的时候
        RelativeLayout nodataLay = (RelativeLayout) this
                .findViewById(R.id.nodata_lay);
        // The empty-state view is chosen from the staff list as it stands at this point, so it
        // depends on whether cached staff were found.
        if (staffList == null || staffList.size() == 0) {
            nodataLay.setVisibility(View.VISIBLE);
            listLay.setVisibility(View.GONE);
        } else {
            nodataLay.setVisibility(View.GONE);
            listLay.setVisibility(View.VISIBLE);
        }
        backLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 收集该部门及其所有下级部门
    protected ArrayList<Dept> smallTree(Dept d) {
        // Performs a depth-first, pre-order walk that appends d and then each subtree in order.
        // Example: A with children B (which has child D) and C yields [A, B, D, C]. The returned
        // list is the shared subtree field, so any earlier contents stay in front of the new
        // entries.
        subtree.add(d);
        if (d.getSubDept().size() > 0) {
            for (int i = 0; i < d.getSubDept().size(); i++) {
                smallTree((Dept) d.getSubDept().get(i));
            }
        }

        return subtree;

    }

    private boolean isNeedUpdates = true;
    /**
     * Handles the clear-search request posted by breadcrumb taps. Because it is posted, it runs
     * after the tap has already set the adapter's department lists.
     */
    private Handler cleanEdtHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The flag is lowered before the text is cleared so that the watcher does not
            // overwrite the lists the tap just set.
            isNeedUpdates = false;
            searchBox.setText("");
            searchBox.clearFocus();
            hi();
            return true;
        }
    });
    // 隐藏软键盘
    public void hi() {

        // Hides the keyboard attached to the search box's window; any exception is swallowed, so a
        // failure leaves the keyboard as it was.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the add popup: the add-staff row starts AddStaffActivity with request 3 and the
     * add-dept row starts AddDeptActivity with request 4. Each row dismisses the popup once its
     * activity is launched.
     */
    private void showPopupWindow(View parent) {
        final View view = LayoutInflater.from(this).inflate(
                R.layout.pop_view, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The popup is created focusable and accepts touches from outside as well as inside its
        // own area.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        ImageView addStaffIcon = (ImageView) view
                .findViewById(R.id.add_staff_icon);
        // Both icons are sized to two thirds of the list face size; for example, an item_face of
        // 90 gives icons of 60 by 60.
        addStaffIcon.getLayoutParams().height = proportion.item_face * 2 / 3;
        addStaffIcon.getLayoutParams().width = proportion.item_face * 2 / 3;
        ImageView addDeptIcon = (ImageView) view.findViewById(R.id.add_dept_icon);
        addDeptIcon.getLayoutParams().height = proportion.item_face * 2 / 3;
        addDeptIcon.getLayoutParams().width = proportion.item_face * 2 / 3;
        int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int viewWidth;

        // The view is measured with unspecified specs before it is shown, so its natural width is
        // known for the offset calculation below.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // 获取View的宽
        viewWidth = view.getMeasuredWidth();
        // 触发点击事件
        LinearLayout add_staff = (LinearLayout) view.findViewById(R.id.add_staff);
        LinearLayout add_dept = (LinearLayout) view.findViewById(R.id.add_dept);
        add_staff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StaffManagementActivity.this, AddStaffActivity.class);
                // Request code 3 is handled in onActivityResult, which reloads all data after a
                // successful add.
                StaffManagementActivity.this.startActivityForResult(intent, 3);
                popupWindow.dismiss();
            }
        });
        add_dept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StaffManagementActivity.this, AddDeptActivity.class);
                StaffManagementActivity.this.startActivityForResult(intent, 4);
                popupWindow.dismiss();
            }
        });

        // The offset is measured from the anchor's left edge. With a full-width title bar, it
        // leaves the popup's right edge 10 px from the screen's right edge; for example, a 1080 px
        // screen and a 300 px popup give x = 770.
        int x = screenwidth - viewWidth - 10;

        // 设置PopuWindow背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 不拦截触摸事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // 显示popuwindow
        popupWindow.showAsDropDown(parent, x, -10);
    }
    /**
     * Receives the results of the query tasks (cases 0 and 1), breadcrumb requests from the
     * adapter it is given (case 257), and load outcomes (cases 9702 and 101).
     */
    Handler handler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 carries the staff list. It replaces the list contents, rebuilds the tree
                // and department names, and creates a fresh adapter with context type 1.
                case 0: {
                    if (baffle != null) {
                        baffle.setVisibility(View.GONE);
                    }
                    index4phonetic = new Index4phonetic();
                    index4name = new Index4Str();
                    new CreIndex(staffList, index4phonetic, index4name);
                    // msg.obj is cast without a check, so whatever posts case 0 must supply an
                    // ArrayList of Staff.
                    ArrayList<Staff> users = (ArrayList<Staff>) msg.obj;
                    staffList.clear();
                    staffList.addAll(users);
                    if (staffList.size() > 0) {
                        if (deptList.size() > 0) {
                        }
                    }
                    // Both lists are complete at this point, because case 1 filled the departments
                    // before query(1) was sent.
                    if (tree.hasTwoBas(deptList)) {
                        tree.setDeptTree(deptList, staffList);
                    } else {
                        tree.getDeptTree(deptList, staffList);
                    }

                    DeptSet.sort(deptList);
                    codeName = new CodeName();
                    deptMap = codeName.getDeptName(deptList);
                    staffListView.setAdapter(deptAdapter);
                    deptAdapter = new DeptListAdapter(
                            StaffManagementActivity.this, staffList, deptList,
                            proportion, deptMap, staffListView, null, handler);
                    deptAdapter.setContextType(1);
                    staffListView.setAdapter(deptAdapter);
                    deptAdapter.notifyDataSetChanged();
                    break;
                }
                // Case 1 carries the department list. It refills deptList in place and then
                // requests the staff, which arrive as case 0.
                case 1: {
                    deptList.clear();
                    deptList.addAll((ArrayList<Dept>) msg.obj);
                    query(1);
                    break;
                }
                // Case 257 pushes a department onto the breadcrumb trail and redraws the whole bar
                // from navDepts.
                case 257: {
                    /**
                     * 部门导航
                     */
                    Dept dept = (Dept) msg.obj;
                    // arg1 == 1 marks the first step down from the top, so the root breadcrumb is
                    // pushed before the department itself. A superior id that is null, empty or
                    // "123456" means a top-level department. In that case a synthetic "全部" root
                    // is created and set as the superior of every top-level department so the
                    // navigation can return to it.
                    if (msg.arg1 == 1) {
                        // With a real superior, the root breadcrumb is that superior, read from
                        // the tenant's department database.
                        if (!StringUtil.isEmpty(dept.getSuperId()) &&  !dept.getSuperId().equals("123456")) {
                            topD = app.getDeptInfoDbHelper(
                                    app.getTenant()).getDept(dept.getSuperId());

                            navDepts.add(topD);
                        }else {
                            // The root id "123456" is the same value the check above treats as "no
                            // superior", so the synthetic root also counts as top level.
                            Dept d = new Dept("123456", "全部", "");
                        	for(int i = 0;i < deptList.size();i++){
                        		Dept d_ = deptList.get(i);
                        		if(d_.getSuperId() == null || d_.getSuperId().equals("") || d_.getSuperId().equals("123456")){
                        			d_.setSuperior(d);
                        		}
                        	}
                            topD = d;
                            
                            navDepts.add(topD);
                        }
                    }

                    // A null department adds no entry, but the bar is still redrawn and scrolled.
                    if (dept != null) {

                        navDepts.add(dept);
                    }

                    // A single entry draws nothing, because a bar is only useful when there is a
                    // level to go back to.
                    if (navDepts.size() > 1) {

                        selDepts.removeAllViews();
                        scrollView.setVisibility(View.VISIBLE);
                        // The bar holds the items with arrows between them: each item except the
                        // last is followed by an arrow, so item i sits at child index 2·i.
                        for (int i = 0; i < navDepts.size(); i++) {
                            /**
                             * 添加导航条目
                             */
                            final TextView item = new TextView(StaffManagementActivity.this);

                            final Dept d = navDepts.get(i);

                            item.setText(d.getName());
                            item.setGravity(Gravity.CENTER_VERTICAL);
                            item.setTextSize(17);
                            item.setClickable(false);
                            // The tag holds the item's index in navDepts; the click handler
                            // compares tags to decide which items come after the tapped one.
                            item.setTag(i);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                                    -2);
                            layoutParams.setMargins(2, 0, 7, 2);
                            item.setLayoutParams(layoutParams);

                            // A tap first clears the search, then either returns to the root or
                            // trims the trail back to the tapped department.
                            item.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    cleanEdtHandler.sendEmptyMessage(0);
                                    // The root is recognised by id, so a synthetic root and the
                                    // department it stands for are treated alike.
                                    if (d.getId().equals(topD.getId())) {
                                        /**
                                         * 点击的是跟部门返回到列表初始状态,
                                         * 并清空部门导航条目
                                         */
                                        /**
                                         * 获取在跟部门之后的条目
                                         */
                                        ArrayList<Dept> removes = getTopDeptList(
                                                topD, navDepts);
                                        /**
                                         * 清空导航条目
                                         */
                                        navDepts.clear();
                                        /**
                                         * 返回到跟部门列表
                                         */
                                        deptAdapter.goToLevel(d);
                                        /**
                                         * 从数据源列表中去除跟部门以下的条目
                                         */
                                        deptAdapter.removeTopDept(removes);
                                        /**
                                         * 刷新列表
                                         */
                                        DeptSet.sort(deptAdapter
                                                .getCurrDeptList());
                                        deptAdapter.notifyDataSetChanged();

                                        /**
                                         * 清空导航
                                         */

                                        selDepts.removeAllViews();
                                        scrollView
                                                .setVisibility(View.GONE);
                                    } else {
                                        /**
                                         * 获取在存在于所点击的部门之后的部门列表
                                         */
                                        ArrayList<Dept> removes = getTopDeptList(
                                                d, navDepts);
                                        /**
                                         * 从数据源中移除所点击的部门中以下级别的部门
                                         */
                                        deptAdapter.removeTopDept(removes);
                                        /**
                                         * 从导航数据源中移除包含在所点击部门下的部门
                                         */
                                        removeSubDepts(navDepts, d);
                                        /**
                                         * 刷新列表
                                         */
                                        DeptSet.sort(deptAdapter
                                                .getCurrDeptList());

                                        /**
                                         * 移除所点击部门以下级别的条目
                                         */
                                        for (int i = selDepts.getChildCount(); i > 0; i--) {
                                            // The loop walks from the end, removing each item
                                            // whose tag exceeds the tapped one together with the
                                            // arrow before it. Example: children [R, >, A, >, B,
                                            // >, C] with tags R0 A1 B2 C3, tapping A: index 7 is
                                            // past the end, index 6 removes C and its arrow, index
                                            // 4 removes B and its arrow, and [R, >, A] remains.
                                            View child = selDepts.getChildAt(i);
                                            if (child instanceof TextView) {
                                                int level = (Integer) child.getTag();
                                                if (level > (Integer) item
                                                        .getTag()) {
                                                    selDepts.removeView(child);
                                                    selDepts.removeView(selDepts
                                                            .getChildAt(i - 1));
                                                }
                                            }
                                        }
                                        // The tapped item is now the last entry, so it takes the
                                        // black, non-clickable look of the current level.
                                        item.setTextColor(Color.BLACK);
                                        item.setClickable(false);
                                        // The adapter is pointed at the tapped department, which
                                        // lists that department's own sub-departments and staff.
                                        deptAdapter.setCurrDeptment(d);
                                        deptAdapter.setCurrDeptList(d.getSubDept());
                                        deptAdapter.setCurrStaffList(d.getSubStaffs());
                                        deptAdapter.notifyDataSetChanged();

                                    }

                                }
                            });

                            selDepts.addView(item);

                            ImageView iv = new ImageView(StaffManagementActivity.this);
                            iv.setLayoutParams(new ViewGroup.LayoutParams(
                                    30, 50));
                            iv.setImageBitmap(BitmapFactory.decodeResource(
                                    getResources(), R.drawable.list_arrownext_a));
                            // Every entry except the deepest is clickable, blue and followed by an
                            // arrow; the deepest keeps the default look.
                            if (i != navDepts.size() - 1) {
                                item.setClickable(true);
                                item.setTextColor(Color.parseColor("#1BCBFF"));
                                selDepts.addView(iv);
                            }

                        }
                    }

                    Runnable task;
                    // The scroll runs after 50 ms on the UI thread so the newly added views are
                    // laid out first; the bar then ends on the deepest department.
                    task = new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                    };
                    scrollView.postDelayed(task, 50);
                    break;
                }
                // Case 9702 only ends the loading state and leaves the lists unchanged.
                case 9702: {
                    if (baffle != null) {
                        baffle.setVisibility(View.GONE);
                    }
                    break;
                }
                // Case 101 ends the loading state and shows the message text carried in msg.obj as
                // a long toast.
                case 101: {
                    if (baffle != null) {
                        baffle.setVisibility(View.GONE);
                    }
                    String serverMessage = (String) msg.obj;
                    Toast.makeText(StaffManagementActivity.this, serverMessage, Toast.LENGTH_LONG)
                            .show();
                    break;
                }
            }
        }

    };

    /**
     * 查询部门和人员,type=0:查询部门，type=1:查询人员
     * @param type
     */
    public void query(int type) {
        app.getVersionDbHelper(CAMApp.getInstance().getTenant());
        // Both query kinds post to the same URL; only the "kind" value in the body tells them
        // apart.
        String url = res.req(RequestURL.Path.ChatQuery);

        HttpPost httppost = new HttpPost(url);
        // Any type other than 0 or 1 builds the request but sends nothing.
        switch (type) {
            case 0:
                QueryDeptTask deptTask = new QueryDeptTask(this, handler,
                        null, app);
                try {
                    JSONObject root = new JSONObject();
                    JSONObject message = new JSONObject();

                    // Body sent: {"message":{"kind":1,"type":1,"version":0}}, encoded as UTF-8;
                    // the staff request differs only in kind 3.
                    message.put("kind", 1);
                    message.put("type", 1);
                    message.put("version", 0);
                    root.put("message", message);

                    StringEntity se = new StringEntity(root.toString(),
                            "utf-8");

                    httppost.setEntity(se);

                    HttpJson[] infos = new HttpJson[1];
                    HttpJson json = new HttpJson(httppost);
                    infos[0] = json;
                    deptTask.execute(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                QueryStaffTask staffTask = new QueryStaffTask(this, handler,
                        null, app);
                try {
                    JSONObject root = new JSONObject();
                    JSONObject message = new JSONObject();
                    message.put("kind", 3);
                    message.put("type", 1);
                    message.put("version", 0);
                    root.put("message", message);
                    StringEntity se = new StringEntity(root.toString(),
                            "utf-8");

                    httppost.setEntity(se);
                    HttpJson[] infos = new HttpJson[1];
                    HttpJson json = new HttpJson(httppost);
                    infos[0] = json;
                    staffTask.execute(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled or other result codes leave the screen
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Requests 1 and 2 clear both lists and the search before reloading. The list
                    // looks empty until handler case 0 installs a new adapter.
                    case 1:
                        deptList.clear();
                        staffList.clear();
                        query(0);
                        navDepts.clear();
                        if (!searchBox.getText().toString().equals("")) {
                            searchBox.setText("");
                        }
                        searchBox.clearFocus();

                        scrollView.setVisibility(View.GONE);
                        selDepts.removeAllViews();
                        deptAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        deptList.clear();
                        staffList.clear();
                        query(0);
                        navDepts.clear();
                        scrollView.setVisibility(View.GONE);
                        selDepts.removeAllViews();
                        searchBox.setText("");
                        searchBox.clearFocus();
                        deptAdapter.notifyDataSetChanged();
                        break;
                    // Requests 3 and 4 come from the popup. They reset the breadcrumb bar and
                    // reload, but keep the current lists and search text until the new data
                    // arrives.
                    case 3:
                        // 添加完人员后刷新人员列表
                        navDepts.clear();
                        scrollView.setVisibility(View.GONE);
                        selDepts.removeAllViews();
                        query(0);
                        deptAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // 添加完部门后刷新列表
                        navDepts.clear();
                        scrollView.setVisibility(View.GONE);
                        selDepts.removeAllViews();
                        query(0);
                        deptAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * 部门导航栏的变量
     */
    List<Dept> navDepts = new ArrayList<Dept>();

    /**
     * 获取列表中位于指定部门之后的所有部门
     */
    private ArrayList<Dept> getTopDeptList(Dept teamD, List<Dept> teams) {
        // Returns the entries that follow teamD in teams, matched by identity. Example: [R, A, B,
        // C] with A gives [B, C], while a department not in the list gives an empty list. If teamD
        // occurs more than once, the entries after each occurrence are added.
        ArrayList<Dept> td = new ArrayList<Dept>();
        /**
         * 获取在父部门以后的所有部门
         */
        for (int i = 0; i < teams.size(); i++) {
            if (teamD == teams.get(i)) {
                for (int j = i + 1; j < teams.size(); j++) {
                    td.add(teams.get(j));
                }
            }
        }
        return td;
    }

    /**
     * Root of the breadcrumb trail, set by handler case 257 when arg1 is 1; taps compare against
     * its id to detect a return to the top.
     */
    Dept topD = null;

    /**
     * 移除所有属于该部门以下的部门
     * @param dept
     */
    private void removeSubDepts(List<Dept> ld, Dept dept) {
        // Removes dept's descendants from ld, recursing only through children that were actually
        // in the list. Example: trail [R, A, B, C] where B is a child of A and C a child of B,
        // called with A, leaves [R, A]. A grandchild whose parent is absent from the list stays.
        List<Dept> subs = dept.getSubDept();
        for (int i = 0; i < subs.size(); i++) {
            Dept d = subs.get(i);
            // contains and remove use equals, so removal depends on how Dept defines equality;
            // remove drops only the first matching entry.
            if (ld.contains(d)) {
                ld.remove(d);
                if (d.getSubDept() != null)
                    removeSubDepts(ld, d);
            }
        }
    }
}
