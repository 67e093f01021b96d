/*
 * Runs a staff picker that combines a browsable department tree, a text search over staff, and a
 * horizontal strip of chosen members. onCreate builds the tree, search indexes and adapters from
 * the app's cached departments and staff. If either cache is empty, query fetches the data and the
 * handler repeats the same setup once it arrives, fetching departments first and then staff.
 * Chosen staff are kept in addMemberList with an add placeholder as its last entry, and addMember
 * and removeMember keep the strip width, its scroll position and the finish button count in step.
 * Pressing finish returns the list, without the placeholder, as the activity result.
 */
package com.cyvonia.cam.android.utils.choosemember.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.DepartmentAdapter;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.group.adapter.AddMemberGridViewAdapter;
import com.cyvonia.cam.android.communication.index.Index4Str;
import com.cyvonia.cam.android.communication.index.Index4phonetic;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.CreIndex;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.organization.utils.SearchByType;
import com.cyvonia.cam.android.communication.task.QueryDeptTask;
import com.cyvonia.cam.android.communication.task.QueryStaffTask;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SelectStaffActivity extends Activity {
    private GridView addMemberGridview;
    private EditText searchBox;
    private ImageView deleteImg;
    private RelativeLayout listBody;
    private CAMApp app;
    private ArrayList<Dept> deptList;
    /**
     * Department id to name map built by CodeName from deptList and handed to DepartmentAdapter;
     * it stays null until the tree has been built.
     */
    private HashMap<String, String> deptMap = null;
    private ArrayList<Staff> staffList = null;
    private TextView title;
    private ImageView goback;
    private RelativeLayout gobackLay;
    private RelativeLayout addFinishLay;
    private TextView addFinishText;
    private RelativeLayout searchLay;
    private AddMemberGridViewAdapter gridviewAdapter;
    /**
     * Members shown in the bottom grid; the add placeholder from getAddImag is kept as the last
     * element, so the real member count is size minus one.
     */
    private ArrayList<Staff> addMemberList;
    private RelativeLayout bottomLay;
    private DepartmentAdapter deptAdapter;
    private RelativeLayout baffle;
    private LayoutProportion proportion;
    private Utils utils;
    public static final int APPROVER = 0;
    public static final int COPYTO = 1;
    public static final String TYPE = "type";
    /**
     * Staff chosen by the caller; they are marked checked in staffList and then added to the
     * bottom grid one by one.
     */
    public ArrayList<Staff> newList;
    /**
     * Staff passed by the caller that are tagged in staffList through utils.setTag instead of
     * being marked checked.
     */
    public ArrayList<Staff> oldList;
    /**
     * Staff whose ids make checkedSelect return true; null or empty means no staff is blocked.
     */
    private ArrayList<Staff> disableClickList;
    private RequestURL res;
    private DeptTree tree;
    private CodeName cn;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    private RelativeLayout baffleLayout;
    private HorizontalScrollView hScrollview;
    /**
     * Pixel width last computed by alterGridViewWidth; moveHorizontalScrollView reads it as its
     * scroll target.
     */
    public int width;
    private String newName;
    private Group newGroup;
    /**
     * Scratch list reused by the search: it is cleared and then refilled by smallTree with the
     * current department and all its descendants.
     */
    ArrayList<Dept> subtree = new ArrayList<Dept>();
    /**
     * Either APPROVER or COPYTO, read from the intent; COPYTO hides the bottom selection bar, and
     * the value is passed on to both DepartmentAdapter instances.
     */
    private int type;
    /**
     * Label of the finish button; addMember and removeMember append the member count in
     * parentheses.
     */
    public final String finish = "完成";
    private boolean hasSelf;
    private TextView gobackText;
    private TextView cancel;
    private XListView staffListView;
    /**
     * When false, the grid's head-click handler built in onCreate refuses to remove the entry
     * whose id equals the signed-in user's id.
     */
    private boolean isCanDelSelf = true;
    private String message = "";
    private String clickTip;
    private Staff oldStaff;

    /**
     * Reads the selection context from the intent, loads the cached departments and staff, and
     * then either builds everything at once or starts a network query when a cache is empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.staff_list_view);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        Intent intent = getIntent();
        // An intent without the type extra falls back to 0, which is APPROVER.
        type = intent.getIntExtra(TYPE, 0);
        hasSelf = intent.getBooleanExtra("hasSelf", false);
        // The unchecked casts assume the caller stored ArrayList<Staff> under these keys; a
        // missing extra leaves the field null, and every later use checks for that.
        oldList = (ArrayList<Staff>) intent.getSerializableExtra("oldList");
        newList = (ArrayList<Staff>) intent.getSerializableExtra("newList");
        disableClickList = (ArrayList<Staff>) intent.getSerializableExtra("disable_click_list");
        message = intent.getStringExtra("message");
        isCanDelSelf = intent.getBooleanExtra("can_del_self", true);
        clickTip = intent.getStringExtra("click_tip");
        oldStaff = (Staff) intent.getSerializableExtra("staff");
        staffList = new ArrayList<Staff>();
        deptList = new ArrayList<Dept>();
        addMemberList = new ArrayList<Staff>();
        utils = new Utils();
        staffListView = new XListView(this);
        // The department and staff maps come from the app for the current tenant; the false
        // argument is passed through as given.
        deptList.addAll(utils.getDeptList(app.getDeptMap(
                CAMApp.getInstance().getTenant(), false)));
        // With hasSelf the staff list is taken from getStaffListHasSelf, otherwise from
        // getStaffList, so whether the signed-in user appears depends on this extra.
        if (hasSelf) {
            staffList.addAll((ArrayList<Staff>) utils
                    .getStaffListHasSelf(app.getStaffMap(
                            CAMApp.getInstance().getTenant(), false)));
        } else {
            staffList
                    .addAll((ArrayList<Staff>) utils.getStaffList(app.getStaffMap(
                            CAMApp.getInstance().getTenant(), false)));
        }
        tree = new DeptTree();
        initView();
        decideBackText(intent.getIntExtra("back_type", 0));

        // Both caches are needed to build the tree. With no departments, query(0) fetches them and
        // the handler goes on to fetch staff; with departments but no staff, only the staff query
        // runs.
        if (deptList.size() > 0) {
            if (staffList.size() > 0) {
                // Tags and checks are applied to staffList before the tree is built, so the Staff
                // objects placed in the tree already carry them.
                if (oldList != null && oldList.size() > 0) {
                    utils.setTag(staffList, oldList);
                }
                if (newList != null && newList.size() > 0) {
                    utils.setChecked(staffList, newList);
                }
                if (oldStaff != null) {
                    utils.setTag(staffList, oldStaff);
                }
                // hasTwoBas picks which of DeptTree's two builders links staff and sub-departments
                // into deptList.
                if (tree.hasTwoBas(deptList)) {
                    tree.setDeptTree(deptList, staffList);
                } else {
                    tree.getDeptTree(deptList, staffList);
                }
                cn = new CodeName();
                deptMap = cn.getDeptName(deptList);
                // Staff are sorted before CreIndex builds the name and phonetic indexes that the
                // search box uses.
                StaffSet.sort(staffList);
                index4phonetic = new Index4phonetic();
                index4name = new Index4Str();
                // The instance is not kept; the constructor fills index4phonetic and index4name,
                // which the search listener later queries.
                new CreIndex(staffList, index4phonetic, index4name);
                deptAdapter = new DepartmentAdapter(this, staffList, deptList,
                        proportion, deptMap);
                deptAdapter.setSelectType(type);
                deptAdapter.setMessage(message);
                deptAdapter.setCantClickable(clickTip);
                staffListView.setAdapter(deptAdapter);
                deptAdapter.notifyDataSetChanged();
                // The add placeholder must be in addMemberList before the grid adapter and
                // addMember are used, because addMember inserts at size minus one.
                addImag(addMemberList);
                alterGridViewWidth();
                gridviewAdapter = new AddMemberGridViewAdapter(this,
                        addMemberList, proportion);
                gridviewAdapter
                        .setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
                            @Override
                            public void alterMember(Staff memeber) {
                                // Blocks removal only when isCanDelSelf is false and the tapped
                                // member has a non-empty id equal to the signed-in user's id; any
                                // other tap removes the member.
                                if (!isCanDelSelf
                                        && memeber != null
                                        && !StringUtil.isEmpty(memeber.getId())
                                        && memeber.getId()
                                                .equals(CAMApp.getInstance()
                                                        .getSelfId())) {
                                    T.showShort(app, "不能移除自己");
                                } else {
                                    // Removal is reflected in three places: the bottom grid list,
                                    // the department adapter, and the checked flag on the matching
                                    // entry in staffList.
                                    removeMember(memeber);
                                    if (deptAdapter != null) {
                                        deptAdapter
                                                .removeMemberByBottomGrid(memeber);
                                    }
                                    if (null != staffList
                                            && staffList.size() > 0) {
                                        utils.setChecked(staffList,
                                                memeber.getId(), false);
                                    }

                                }
                            }
                        });
                addMemberGridview.setAdapter(gridviewAdapter);
                gridviewAdapter.notifyDataSetChanged();
            } else {
                // Departments are present but staff are not, so only the staff query is sent; the
                // handler then builds the tree.
                query(1);
            }
        } else {
            // No departments are cached, so they are fetched first; the handler's department case
            // then calls query(1).
            query(0);
        }

        staffListView.setDivider(this.getResources().getDrawable(
                R.drawable.divider_bg));
        staffListView.setDividerHeight(1);
        // Pull to refresh and load more are both disabled just below, so this listener only stops
        // a refresh if one is ever started.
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
        // gridviewAdapter is still null here when a query is pending; in that case the handler
        // adds newList itself after building the grid.
        if (gridviewAdapter != null && newList != null && newList.size() > 0) {
            for (int i = 0; i < newList.size(); i++) {
                addMember(newList.get(i));
            }
        }
    }

    /**
     * Binds the views, sizes the title and search bars from LayoutProportion, and wires the search
     * box, clear icon, cancel and back controls.
     */
    public void initView() {
        searchLay = (RelativeLayout) findViewById(R.id.staff_search);
        deleteImg = (ImageView) findViewById(R.id.search_delete);
        searchBox = (EditText) findViewById(R.id.search_box);
        listBody = (RelativeLayout) findViewById(R.id.list_lay);
        addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
        bottomLay = (RelativeLayout) findViewById(R.id.group_bottom_lay);
        addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
        // A transparent selector keeps taps on grid cells from drawing a highlight.
        addMemberGridview.setSelector(new ColorDrawable(0));
        hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        addFinishText = (TextView) findViewById(R.id.add_finish_text);
        title = (TextView) findViewById(R.id.select_title_text);
        title.setText("选择成员");
        goback = (ImageView) findViewById(R.id.goout_select);
        gobackText = (TextView) findViewById(R.id.select_staff_list_back_text);
        gobackLay = (RelativeLayout) findViewById(R.id.goout_select_lay);
        cancel = (TextView) findViewById(R.id.select_cancel);
        baffleLayout = (RelativeLayout) findViewById(R.id.choose_staffs_baffle_layout);
        // The inflated overlay fills baffleLayout and starts hidden; the handler's 101 case hides
        // it again and re-enables the finish area.
        baffle = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        baffleLayout.addView(baffle, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        baffle.setVisibility(View.GONE);
        // In COPYTO mode the bottom bar holding the member grid and finish button is hidden.
        if (type == COPYTO) {
            bottomLay.setVisibility(View.GONE);
        }
        listBody.addView(staffListView);
        // The back icon is sized from the title bar height by the two ratios; for titleH 88 they
        // give 56 and 30 pixels.
        Helper.setHeightAndWidth(
                goback,
                proportion.titleH * 7 / 11,
                proportion.titleH * 15 / 44
                );
        searchLay.getLayoutParams().height = proportion.searchH;
        // Runs before any members are added, while width is still 0, so the posted scroll goes to
        // the start.
        moveHorizontalScrollView();
        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void afterTextChanged(Editable s) {
                // The key is lower-cased before classification and lookup, so searching ignores
                // letter case.
                String key = s.toString().toLowerCase();
                // An emptied box restores the current department's own staff and sub-departments
                // instead of the search results.
                if (key == null || key.length() == 0) {
                    deleteImg.setVisibility(View.GONE);
                    if (deptAdapter != null) {
                        Dept dept = deptAdapter.getCurrDeptment();
                        deptAdapter.setCurrStaffList(dept.getSubStaffs());
                        deptAdapter.setCurrDeptList(dept.getSubDept());
                        // Jumping is enabled only when the adapter's department line has more than
                        // one entry.
                        if (deptAdapter.getDeptLine().size() > 1) {
                            deptAdapter.setJumpFlag(true);
                        } else {
                            deptAdapter.setJumpFlag(false);
                        }
                        deptAdapter.notifyDataSetChanged();
                    }
                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                    if (deptAdapter == null) {
                        return;
                    }
                    // judgeType decides how the key is matched: 0 searches the name index, 1
                    // converts the key with PinYin.transform and searches the phonetic index, and
                    // 2 matches mobile numbers; any other value leaves the result null.
                    JudgeSearchType jst = new JudgeSearchType();
                    int type = jst.judgeType(key);
                    SearchByType sbt = new SearchByType(staffList);
                    ArrayList<Staff> currentStaffList = null;
                    // The local type declared above hides the activity's type field inside this
                    // listener.
                    switch (type) {
                        case 0:
                            currentStaffList = sbt.getByName(key, index4name);
                            break;
                        case 1:
                            currentStaffList = sbt.getByPhonetic(PinYin
                                    .transform(key), index4phonetic);
                            break;
                        case 2:
                            currentStaffList = sbt.getByMobile(key);
                            break;
                    }
                    if (currentStaffList != null) {
                        // While results are shown, department rows and the navigation bar are
                        // hidden, so the list holds staff only.
                        deptAdapter.setCurrDeptList(new ArrayList<Dept>());
                        deptAdapter.showAndHideNavigationBar(false);
                        deptAdapter.setJumpFlag(false);
                        boolean exist = false;
                        ArrayList<Staff> last = new ArrayList<Staff>();
                        subtree.clear();
                        // Hits are limited to the currently open department and everything below
                        // it, for example searching from a sub-department drops matches from
                        // sibling departments.
                        subtree = smallTree(deptAdapter.getCurrDeptment());
                        for (int i = 0; i < currentStaffList.size(); i++) {
                            Staff staff = currentStaffList.get(i);
                            for (int j = 0; j < subtree.size(); j++) {
                                Dept dppart = subtree.get(j);
                                // Each hit is compared with every department in the subtree, so
                                // the check costs hits times subtree size; a staff member is kept
                                // when any department id matches.
                                if (staff.getDeptid().equals(dppart.getId())) {
                                    exist = true;
                                }
                            }
                            if (exist) {
                                last.add(staff);
                                exist = false;
                            }
                        }
                        deptAdapter.setCurrStaffList(last);
                        deptAdapter.notifyDataSetChanged();
                    } else {
                        // A null result from the search shows an empty staff list rather than the
                        // unfiltered one.
                        ArrayList<Staff> sl = new ArrayList<Staff>();
                        subtree.clear();
                        deptAdapter.setCurrStaffList(sl);
                        deptAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Clearing the text fires afterTextChanged with an empty key, which restores the
        // department view.
        deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchBox.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gobackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    /**
     * Adds d and then, recursively and depth first, each of its sub-departments to the shared
     * subtree field, and returns that same list; callers must clear it first or the result keeps
     * entries from earlier calls.
     */
    public ArrayList<Dept> smallTree(Dept d) {
        subtree.add(d);
        if (d.getSubDept().size() > 0) {
            for (int i = 0; i < d.getSubDept().size(); i++) {
                Dept part = (Dept) d.getSubDept().get(i);
                smallTree(part);
            }
        }
        return subtree;
    }

    /**
     * Both calls forward to deptAdapter, which is null until the tree has been built.
     */
    public void goPreLevel() {
        deptAdapter.gobackPreLeve();
    }

    public void choiceLevel() {
        deptAdapter.choiceLeve();
    }

    /**
     * Receives results from the query tasks on the main thread: case 0 takes a staff list, case 1
     * a department list, and case 101 a text message.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Replaces staffList with the fetched staff and repeats onCreate's setup: tree, name
            // map, indexes, tags and checks, both adapters, and preselected members.
            case 0:
                staffList.clear();
                staffList.addAll((ArrayList<Staff>) msg.obj);
                if (tree.hasTwoBas(deptList)) {
                    tree.setDeptTree(deptList, staffList);
                } else {
                    tree.getDeptTree(deptList, staffList);
                }
                cn = new CodeName();
                deptMap = cn.getDeptName(deptList);
                index4phonetic = new Index4phonetic();
                index4name = new Index4Str();
                new CreIndex(staffList, index4phonetic, index4name);
                if (oldList != null && oldList.size() > 0) {
                    utils.setTag(staffList, oldList);
                }
                if (newList != null && newList.size() > 0) {
                    utils.setChecked(staffList, newList);
                }
                if (oldStaff != null) {
                    utils.setTag(staffList, oldStaff);
                }
                // New DepartmentAdapter and AddMemberGridViewAdapter instances are created here,
                // so tree navigation and selection state start fresh with the fetched data.
                staffListView.setAdapter(deptAdapter);
                deptAdapter = new DepartmentAdapter(SelectStaffActivity.this,
                        staffList, deptList, proportion, deptMap);
                deptAdapter.setSelectType(type);
                deptAdapter.setMessage(message);
                staffListView.setAdapter(deptAdapter);
                deptAdapter.notifyDataSetChanged();
                addImag(addMemberList);
                alterGridViewWidth();

                gridviewAdapter = new AddMemberGridViewAdapter(
                        SelectStaffActivity.this, addMemberList, proportion);
                gridviewAdapter
                        .setHeadClickListener(new AddMemberGridViewAdapter.HeadOnClickAlterMember() {
                            @Override
                            public void alterMember(Staff memeber) {
                                removeMember(memeber);
                                if (null != deptAdapter) {
                                    deptAdapter.removeMemberByBottomGrid(memeber);
                                }
                                if (staffList != null && staffList.size() > 0) {
                                    utils.setChecked(staffList,
                                            memeber.getId(), false);
                                }
                            }
                        });
                addMemberGridview.setAdapter(gridviewAdapter);
                gridviewAdapter.notifyDataSetChanged();
                if (newList != null && newList.size() > 0) {
                    for (int i = 0; i < newList.size(); i++) {
                        addMember(newList.get(i));
                    }
                }
                break;
            // Appends the fetched departments and chains into the staff query, so case 0 runs only
            // after deptList is filled.
            case 1:
                deptList.addAll((ArrayList<Dept>) msg.obj);
                query(1);
                break;
            // Makes the finish area clickable again, hides the overlay if it exists, and shows the
            // text sent by the task as a long toast.
            case 101:
                addFinishLay.setClickable(true);
                if (null != baffle) {
                    baffle.setVisibility(View.GONE);
                }
                String message = (String) msg.obj;
                final Toast toast = Toast.makeText(SelectStaffActivity.this,
                        message, Toast.LENGTH_LONG);
                toast.show();
                break;
            }
        }
    };

    /**
     * Posts a JSON body of the form {"message":{"kind":K,"type":1,"version":0}} to the chat query
     * URL; the chosen task sends its results to handler.
     */
    public void query(int type) {
        app.getVersionDbHelper(CAMApp.getInstance().getTenant());

        HttpPost post = new HttpPost(res.req(RequestURL.Path.ChatQuery));
        // type 0 sends kind 1 through QueryDeptTask and type 1 sends kind 3 through
        // QueryStaffTask; any other value sends nothing.
        switch (type) {
        case 0:
            QueryDeptTask task = new QueryDeptTask(this, handler, null, app);
            try {
                JSONObject object = new JSONObject();
                JSONObject message = new JSONObject();
                message.put("kind", 1);
                message.put("type", 1);
                message.put("version", 0);
                object.put("message", message);
                StringEntity entity = new StringEntity(object.toString(),
                        "utf-8");
                post.setEntity(entity);
                task.execute(new HttpJson(post));
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:
            QueryStaffTask queryStaff = new QueryStaffTask(this, handler, null,
                    app);
            try {
                JSONObject object = new JSONObject();
                JSONObject message = new JSONObject();
                message.put("kind", 3);
                message.put("type", 1);
                message.put("version", 0);
                object.put("message", message);
                StringEntity entity = new StringEntity(object.toString(),
                        "utf-8");
                post.setEntity(entity);
                queryStaff.execute(new HttpJson(post));
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        }

    }

    /**
     * Fits the grid to exactly one row: n columns of staff_headH plus n+1 gaps of one tenth of it.
     * For n 3 and staff_headH 100, width is 300 + 4*100/10 = 340 pixels.
     */
    public void alterGridViewWidth() {
        width = addMemberList.size() * proportion.staff_headH
                + (addMemberList.size() + 1) * proportion.staff_headH * 1 / 10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addMemberGridview.setLayoutParams(params);
        addMemberGridview
                .setHorizontalSpacing(proportion.staff_headH * 1 / 10);
        addMemberGridview.setColumnWidth(proportion.staff_headH);
        addMemberGridview.setStretchMode(GridView.NO_STRETCH);
        addMemberGridview.setNumColumns(addMemberList.size());
    }

    /**
     * Scrolls the strip to the end after a 200 ms delay, by which time the width set by
     * alterGridViewWidth has been applied; scrollTo clamps the value to the scrollable range.
     */
    public void moveHorizontalScrollView() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hScrollview.scrollTo(width, 0);
            }
        }, 200);
    }

    /**
     * Inserts staff before the add placeholder and refreshes the grid, its width, its scroll and
     * the finish button; the list must not be empty, or inserting at index -1 throws.
     */
    public void addMember(Staff staff) {
        int size = addMemberList.size();
        // Entries are not checked for duplicates, so adding the same staff twice shows two cells.
        addMemberList.add(size - 1, staff);
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        TextPaint paint = addFinishText.getPaint();
        int i = (int) paint.measureText(addFinishText.getText().toString());
        int appraise_btn_w = proportion.appraise_btn_w;
        // size was read before inserting and includes the placeholder, so it equals the new real
        // member count; from [placeholder] the label becomes "完成(1)" and the button gets
        // FinishOnclick.
        if (addMemberList.size() > 1) {
            addFinishLay.setBackgroundResource(R.drawable.btn_background);
            addFinishText.setText(finish + "(" + (size) + ")");
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setOnClickListener(new FinishOnclick());
        }

    }

    /**
     * Removes the first entry whose id equals staff's id, then refreshes the grid, its width and
     * its scroll, and updates the finish label.
     */
    public void removeMember(Staff staff) {
        int size = addMemberList.size();
        Staff currnentStaff;
        for (int i = 0; i < size; i++) {
            currnentStaff = addMemberList.get(i);
            if (currnentStaff.getId().equals(staff.getId())) {
                addMemberList.remove(currnentStaff);
                break;
            }
        }
        gridviewAdapter.notifyDataSetChanged();
        alterGridViewWidth();
        moveHorizontalScrollView();
        // size was read before removal and includes the placeholder, so size minus 2 is the
        // remaining real count: [A, B, placeholder] gives "完成(1)" after removing A.
        addFinishText.setText(finish + "(" + (size - 2) + ")");
        // Only an empty list resets the button to its plain label and second background and
        // removes its click listener.
        if (addMemberList.size() < 1) {
            addFinishText.setText(finish);
            addFinishText.setTextColor(Color.parseColor("#ffffff"));
            addFinishLay.setBackgroundResource(R.drawable.btn_background2);

            addFinishLay.setOnClickListener(null);
        }

    }

    /**
     * Listener set on the finish area by addMember.
     */
    class FinishOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            int size = addMemberList.size();
            // Removes the trailing placeholder so that only real members are returned under
            // "newList"; the type extra is always APPROVER, whatever mode the screen was opened
            // in.
            addMemberList.remove(size - 1);
            intent.putExtra("newList", addMemberList);
            intent.putExtra("type", APPROVER);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    /**
     * Builds a Group in the newGroup field with the current time as its creation time and
     * groupName as both name and description; nothing is returned.
     */
    public void CreateGroup(String groupName) {
        newGroup = new Group();
        int idLeng = app.getSelfId().length();
        int timeLength = (System.currentTimeMillis() + "").length();
        // The id keeps the self id's length by replacing its tail with the current millis: a
        // 20-character self id and a 13-digit time give its first 7 characters plus the 13 digits.
        // A self id shorter than the time string throws StringIndexOutOfBoundsException.
        String recid = app.getSelfId().substring(0, idLeng - timeLength)
                + System.currentTimeMillis();
        newGroup.setId(recid);
        newGroup.setCreatTime(System.currentTimeMillis());
        newGroup.setCreatorId(app.getSelfId());
        newGroup.setDescription(groupName);
        newGroup.setName(groupName);
        newGroup.setReadOnly(false);
    }

    /**
     * Builds the add placeholder shown as the last grid cell, with a fixed avatar name, the label
     * shown here, and a fixed id.
     */
    public static Staff getAddImag() {

        Staff addImag = new Staff();
        AvatarImage img = new AvatarImage();
        img.setName("2130838126");
        addImag.setIconCustom(img);
        addImag.setName("添加");
        addImag.setId("345");
        return addImag;
    }

    /**
     * Appends a placeholder when the list is empty, or when its last entry's id differs from the
     * value compared here.
     */
    public static void addImag(ArrayList<Staff> list) {
        int size = list.size();
        if (size > 0) {
            Staff staff = list.get(size - 1);
            if (!staff.getId().equals("123")) {
                list.add(getAddImag());
            }
        } else {
            list.add(getAddImag());
        }
    }

    /**
     * Returns true as soon as an entry in disableClickList has the same id as staff; a null or
     * empty list gives false.
     */
    public boolean checkedSelect(Staff staff) {
        boolean result = false;
        if (disableClickList != null && disableClickList.size() > 0) {
            for (int i = 0; i < disableClickList.size(); i++) {
                Staff f = disableClickList.get(i);
                if (staff.getId().equals(f.getId())) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Back closes the screen with the same slide animation as the back button and consumes the
     * event; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    };

    /**
     * @Description:decide gobackText string content
     * @param type
     */
    private void decideBackText(int type) {
        // Codes 10 and 12 show the group label and 11 the chat info label; any other code,
        // including the default 0, leaves the layout's text unchanged.
        switch (type) {
        case 10:
            gobackText.setText(R.string.commu_group);
            break;
        case 11:
            gobackText.setText(R.string.commu_chat_info);
            break;
        case 12:
            gobackText.setText(R.string.commu_group);
            break;

        default:
            break;
        }
    }
}
