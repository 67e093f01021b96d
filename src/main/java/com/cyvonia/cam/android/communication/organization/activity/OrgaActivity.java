/*
 * Shows the tenant's organisation directory in three forms: a flat alphabetical staff list, a
 * department tree browsed level by level with a breadcrumb bar, and, when enabled, a work-circle
 * view. Lists start from the app's cached maps. If those are empty, query posts a request whose
 * result reaches the handler: a department result (case 1) chains into a staff request, and a
 * staff result (case 0) builds the tree and both adapters. DeptAdapter reports department taps
 * through the same handler as case 257, which extends and redraws the breadcrumb path ds. Tab
 * switches, breadcrumb clicks and the search watcher all read and reset the same state (adptFlag,
 * ds and its root topD).
 */
package com.cyvonia.cam.android.communication.organization.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.adapter.DeptAdapter;
import com.cyvonia.cam.android.communication.adapter.StaffAdapter;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.VersionDbHelper;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.organization.view.WorkPlaceView;
import com.cyvonia.cam.android.communication.staff.activity.UnbindStaffListActivity;
import com.cyvonia.cam.android.communication.task.QueryDeptTask;
import com.cyvonia.cam.android.communication.task.QueryStaffTask;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 组织架构主页面
 */
public class OrgaActivity extends BaseWatcherActivity {

    private CAMApp app;

    // 选人列表
    private XListView listView;
    /**
     * Every staff member known for the tenant. onCreate sorts it with StaffSet and the search
     * watcher filters it. Handler case 0 swaps its contents in place with clear and addAll, so
     * this reference never changes.
     */
    private ArrayList<Staff> staffList = null;
    /**
     * Departments of the tenant. getTopDept returns element 0, and the virtual 我的部门 department is
     * inserted at index 1. Handler case 1 replaces the contents in place.
     */
    private ArrayList<Dept> deptList = null;
    /**
     * Maps department codes to names through CodeName.getDeptName. It is rebuilt from deptList
     * when staff results arrive and on each switch to the staff tab, and is handed to both
     * adapters.
     */
    private HashMap<String, String> deptMap = null;
    /**
     * Staff keyed by id; getMyVirtualDept uses it to find the signed-in user through getSelfId.
     */
    private HashMap<String, Staff> staffMap;
    public RelativeLayout bafflePlate;
    private StaffAdapter staffAdapter;
    private DeptAdapter deptAdapter;
    // 界面效果标识
    private boolean adptFlag = true;
    /**
     * Value of the intent extra "path", passed unchanged to both adapters.
     */
    private String filePath;
    private RequestURL res;
    // 部门树
    private DeptTree tree;
    // 多级子树
    ArrayList<Dept> subtree = new ArrayList<Dept>();
    // 组织架构-UI
    private RelativeLayout rela_top, rela_search, rela_aboveSearch,searchLay;
    /* 当前搜索框父布局 */
    private RelativeLayout rela_lucency_above;
    /* 搜索打开弹出阴影布局 */
    private RelativeLayout rela_lucency_below;
    // 侧滑所需
    private SideBar slideBar = null;
    private EditText et_search;
    // 通讯录入口布局
    private RelativeLayout noBindLay;
    // 转圈页面
    public RelativeLayout uploadPlate;
    // 延时显示最近列表
    private Handler delayClearHandler = new Handler();
    private View lucency_above, lucency_below, line2;
    // 按照屏幕分辨率变更
    private LayoutProportion proportion;
    // 进入组织架构界面所带来的字符串
    private String backStr;
    /**
     * The signed-in user's own department, found as a side effect of getMyVirtualDept; handler
     * case 257 opens it in place of the virtual department.
     */
    private Dept myDept = null;
    /**
     * Cache for getTopDept; null until its first call.
     */
    private Dept topDept = null;
    // 两个总部标识
    private boolean hasMoreBas = false;
    // 是否有通讯录入口
    private boolean hasNoBindLay = false;
    /**
     * Last "hasentry" flag from the server; the handler also receives this value through message
     * 102.
     */
    private boolean isEntry;
    /**
     * Id given to the virtual 我的部门 department, so handler case 257 can tell a tap on it from a tap
     * on a real department.
     */
    public static final String MYGROUP_CODE = "mygroup_code";
    // 发送邀请短息
    public static String sendMsg;

    private ImageView iv_back, iv_delete, searchImg;
    private TextView  gobackTv,cancelSearch;
    private RelativeLayout gobackLay;
    // 选择人员布局
    private RelativeLayout staffLv, deptLv,hileOrgalistLayout;
    // 三个tab标记
    private RelativeLayout deptTag, staffTag,workPlaceTag,workPlaceLv,list_Lay;
    // 选择部门导航部分
    private HorizontalScrollView scrollView;
    private LinearLayout selDepts;
    /**
     * Breadcrumb path, root first and current department last. Handler case 257 appends to it and
     * draws it into selDepts once it holds more than one entry.
     */
    private ArrayList<Dept> ds = new ArrayList<Dept>();
    /**
     * Root of the breadcrumb path. It is either a department read from the department database or
     * a pseudo root named 全部 with id "123456". Clicking its label returns the list to this level.
     */
    private Dept topD = null;
    /**
     * Staff of the department being browsed, including every nested sub-department, as gathered by
     * getCurrDeptStaffs.
     */
    ArrayList<Staff> currDeptStaffs;
    
    /**
     * Set true in onCreate. The first SwitchDept click only clears it, so the breadcrumb reset
     * runs from the second switch onward.
     */
    private boolean isFirstSwitch = false;
    /**
     * Created only when CAMApp.isWorkPlaceOpen is set, so it stays null otherwise.
     */
    private WorkPlaceView workPlaceView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The system bar is set up before super.onCreate and before the content view is inflated.
		CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orga);
        
        // 获取上一个activity的传值
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        backStr = intent.getStringExtra("back");

        //初始化工具类
        app =(CAMApp) getApplication();
        isFirstSwitch = true;
        res = app.getRequestUrl();
        proportion = app.getProportion();
        // Reads back the chat-open flag written by onSaveInstanceState when the activity is
        // recreated; a fresh start leaves CAMApp.isChatOpen unchanged.
        if (savedInstanceState != null) {
            CAMApp.isChatOpen = savedInstanceState
                    .getBoolean("is_chat_opened");
        }

        // 初始化选人UI
        this.initView();
        // 获取架构通讯录进入方式
        this.getEntry();
        // 获取本地人员
       
        listView = new XListView(this);
        // Pull refresh and load more are disabled below. If a refresh is triggered anyway it is
        // stopped at once, so the list does not stay in a refreshing state.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            	listView.stopRefresh();
            }
            @Override
            public void onLoadMore() {
            }
        });
        listView.setDividerHeight(0);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        list_Lay.addView(listView);
        // The work-circle view shares list_Lay with the list and starts hidden; showWorkPlace
        // toggles between the two.
        if(CAMApp.isWorkPlaceOpen){
        	workPlaceView = new WorkPlaceView(this);
        	list_Lay.addView(workPlaceView);
        	workPlaceView.setVisibility(View.GONE);
        }
        utils = new Utils();
        staffList = new ArrayList<Staff>();
        deptList = new ArrayList<Dept>();
        // Seeds both lists from the app's cached department and staff maps for the current tenant.
        // Empty caches lead to the server queries below.
        deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp.getInstance().getTenant(), false)));
        staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
        staffList.addAll(utils.getStaffList(staffMap));
        tree = new DeptTree();

		// With cached staff, the staff tab is built at once and adptFlag turns false. With no
		// cached staff, query(1) fetches them and handler case 0 builds the same adapter later.
		if (staffList.size() > 0) {
			StaffSet.sort(staffList);
			cn = new CodeName();
			deptMap = cn.getDeptName(deptList);
            adptFlag = false;
            DeptSet.sort(deptList);
            staffAdapter = new StaffAdapter(this, staffList, proportion, deptMap, listView, filePath);
            staffAdapter.notifyDataSetChanged();
            // As the staff list scrolls, the first letter of the top row lights up in the side
            // index bar.
            staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
				@Override
				public void onScroll(char firstChar) {
					if (slideBar != null) {
						slideBar.setLightLetter(firstChar);
					}
				}
			});
            // The staff list's scroll stop position and top offset are passed on to deptAdapter;
            // until the department adapter exists they are dropped.
            staffAdapter.setCallBack(new StaffAdapter.StaffCallBack() {

				@Override
				public void onListenStopPosition(int _position) {
					if (deptAdapter != null) {
						deptAdapter.setStop_position(_position);
					}
				}

				@Override
				public void onListeStopTop(int _top) {
					if (deptAdapter != null) {
						deptAdapter.setStop_top(_top);
					}
				}
			});
            listView.setAdapter(staffAdapter);
            staffAdapter.notifyDataSetChanged();
            slideBar.setVisibility(View.VISIBLE);
            // Hides the spinner that initView turned on, since the list now has data.
            Helper.waitingOff(uploadPlate);
        } else {
            query(1);
        }

        // The department tree is prepared in both branches, whether or not staff came from the
        // cache.
        initDepTab();
    }

    /**
     * 初始化部门树信息
     */
	private void initDepTab() {
		// Runs InitDepAsyncTask on the shared thread pool; the Integer argument is not read.
		new InitDepAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}

	/**
	 * 初始化部门树
	 */
	class InitDepAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... _params) {
			// The tree is built in onPostExecute, on the main thread, where the dept tab and the
			// handler read and change deptList and deptAdapter too.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer _result) {
			// Builds the department tree once deptList and staffList are filled. For a tree with
			// two headquarters it links staff into the tree, adds the virtual 我的部门 department and
			// creates deptAdapter. Otherwise it only builds the tree, and SwitchDept creates the
			// adapter on first use. With no cached departments it asks the server, whose answer
			// reaches handler case 1.
			if (deptList.size() > 0) {
				CAMLog.d("contactlog", "hasTwoBas=" + tree.hasTwoBas(deptList));
				if (tree.hasTwoBas(deptList)) {
					hasMoreBas = true;
					tree.setDeptTree(deptList, staffList);
					DeptSet.sort(deptList);
					// getTopDept caches element 0 of the list as sorted just above, so the sort
					// must come first.
					Dept myVirtualDept = getMyVirtualDept(getTopDept()
							.getId());

					if (myVirtualDept != null) {
						// The virtual department goes at index 1, right after the top department.
						// It is also prepended to the top department's children, so it shows as
						// their first row.
						deptList.add(1, myVirtualDept);
						for (int i = 0; i < deptList.size(); i++) {
							if (getTopDept().getId().equals(
									deptList.get(i).getId())) {
								deptList.get(i).getSubDept()
										.add(0, myVirtualDept);
								break;
							}
						}
					}

					deptAdapter = new DeptAdapter(OrgaActivity.this,
							staffList, deptList, proportion, deptMap,
							listView, filePath, handler);
				} else {
					tree.getDeptTree(deptList, staffList);
				}
			} else {
				// 探测本地或是远程获取
				query(0);
			}
		}
	}

    // 查询是否有未绑定人员入口
	private void getEntry() {
        // 创建任务对象，并传入handler、map
        IsEntryTask task = new IsEntryTask(this, null, null);
        // 创建Post，并声明链接地址
        HttpPost get = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.HasNoBinding));
        // 调用task.execute(new HttpJson(Post))，执行Post请求。
        task.execute(new HttpJson(get));
    }

    /**
     * 查询是否有未绑定人员入口
     */
    class IsEntryTask extends BaseAsyncTask {

        /**
         * Passes no handler and no task map to BaseAsyncTask; the result is handled in
         * onPostExecute below.
         */
        public IsEntryTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskmap) {
            super(context, handler, taskmap);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // retcode 0 means success here; any other code shows the server's "explanation" text
            // as a toast.
            int retcode = json.optInt("retcode");
            if (retcode == 0) {
                isEntry = json.optBoolean("hasentry");
                if(json.has("sms")){
                	// The optional "sms" field is kept in the static sendMsg, which outlives this
                	// activity instance. When the field is missing, the previous value stays.
                	sendMsg = json.optString("sms");
                }
                // Sends the entry flag to handler case 102 as a Boolean; that case shows or hides
                // the unbound-staff entry.
                Message msg = Message.obtain();
                msg.obj = isEntry;
                msg.what = 102;
                handler.sendMessage(msg);
            } else {
                Toast.makeText(OrgaActivity.this, json.optString("explanation"), Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Builds the virtual 我的部门 department for the signed-in user, parented under topDeptId. It
	 * holds the user's direct sub-departments and the staff of the user's own department. It
	 * returns null when the user is not in staffMap or sits directly in the top department. As a
	 * side effect it sets myDept, which handler case 257 needs when the virtual entry is tapped.
	 */
	private Dept getMyVirtualDept(String topDeptId) {
		// 添加我的部门
        String myId = CAMApp.getInstance().getSelfId();
        Staff myStaff = staffMap.get(myId);
		if (myStaff != null && !myStaff.getDeptid().equals(topDeptId)) {
			String myGroupCode = MYGROUP_CODE;

			Dept mydept = new Dept(myGroupCode, "我的部门", topDeptId);

			// 获取我的所在部门
			String deptid = myStaff.getDeptid();

			// 生成子部门和该部门人员
			ArrayList<Dept> subDeptList = new ArrayList<Dept>();
			ArrayList<Staff> subStaffList = new ArrayList<Staff>();
			// The loop starts at index 1, so element 0 is skipped. Every other department whose
			// parent is the user's department becomes a child of the virtual one.
			for (int i = 1; i < deptList.size(); i++) {
				Dept dept = deptList.get(i);
				if (dept.getSuperId().equals(deptid)) {
					subDeptList.add(dept);
					CAMLog.d("MyDebug", "subDeptList --" + dept.getName());
				}
				
				// The same pass remembers the user's real department in myDept. If no department
				// matches, myDept keeps its earlier value.
				if(dept.getId().equals(deptid)){
					myDept = dept;
				}
			}

			for (int i = 0; i < staffList.size(); i++) {
				Staff staff = staffList.get(i);
				if (staff.getDeptid().equals(deptid)) {
					subStaffList.add(staff);
					CAMLog.d("MyDebug", "subStaffList --" + staff.getName());
				}
			}
			mydept.setSubDept(subDeptList);
			mydept.setSubStaffs(subStaffList);
			
			// Builds the display path from the ancestors of myDept, joined by backslashes and
			// leaving out the top department. Example: with top T, then A, then B holding the
			// user, the walk visits A (path "A") and skips T, stopping when the parent lookup
			// returns null. The step below appends B, giving "A\B" and the name "我的部门（A\B）".
			String deptPath = "";
			if(myDept != null){
				// Parents are looked up in the app's cached department map for the tenant, not in
				// deptList.
				Dept cDept = (Dept) CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).get(myDept.getSuperId());
				while(cDept != null){
					if(!cDept.getId().equals(getTopDept().getId())){
						if(TextUtils.isEmpty(deptPath)){
							deptPath = cDept.getName();
						}else{
							deptPath = cDept.getName() + "\\" + deptPath;
						}
					}
					cDept = (Dept) CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false).get(cDept.getSuperId());
				}
			}
			
			if(myDept != null){
				if(TextUtils.isEmpty(deptPath)){
					deptPath = myDept.getName();
				}else{
					deptPath = deptPath + "\\" + myDept.getName();
				}
			}

			// With no path at all, the plain name 我的部门 is used.
			if(StringUtil.isEmpty(deptPath)){
				mydept.setName("我的部门");
			}else{
				mydept.setName("我的部门（" + deptPath + "）");
			}
			return mydept;
		}
		return null;
	}
	
	/**
	 * Returns element 0 of deptList as it stands on the first call and caches it in topDept; later
	 * changes to deptList do not change the result. Callers check that deptList is non-empty
	 * before this runs.
	 */
	private Dept getTopDept(){
		if(topDept == null){
			for(int i = 0;i < deptList.size();i ++ ){
				if(TextUtils.isEmpty(deptList.get(i).getSuperId())){
					topDept = deptList.get(i);
				}
			}
			
			topDept = deptList.get(0);
		}
		return topDept;
	}
	/**
	 * Lists the ancestors of the department with id myPid, root first, by repeatedly asking
	 * getParentDept for the next parent; the department itself is not included. Example: for B
	 * under A under T, where nothing lists T as a child, it returns [T, A], and case 257 then
	 * appends B.
	 */
	private ArrayList<Dept> getMyDeptParents(String myPid){
		ArrayList<Dept> mDs = new ArrayList<Dept>();
		Dept mydept = getParentDept(myPid);
		while(mydept != null){
			mDs.add(0,mydept);
			mydept = getParentDept(mydept.getId());
		}
		return mDs;
	}
	
	/**
	 * Finds the parent by scanning every department's sub-department list for the given id and
	 * returns the first owner found. Returns null for an empty id, or when no department lists
	 * that id as a child.
	 */
	private Dept getParentDept(String currDeptId){
		if(TextUtils.isEmpty(currDeptId)){
			return null;
		}
		for(int i = 0;i < deptList.size();i ++ ){
			ArrayList<Dept> subDepts = deptList.get(i).getSubDept();
			for(int j = 0 ;j < subDepts.size();j++){
				if(currDeptId.equals(subDepts.get(j).getId())){
					return deptList.get(i);
				}
			}
		}
		return null;
	}

    /**
     * Hides the overlay layout at once on resume and cancels any show still pending from onPause.
     */
    @Override
    protected void onResume() {
        showHideRecentList(false);
        super.onResume();
    }

    /**
     * On pause the overlay layout is shown after a 350 ms delay; see showHideRecentList.
     */
    @Override
    protected void onPause() {
        showHideRecentList(true);
        super.onPause();
    }

    /**
     * Saves CAMApp.isChatOpen so onCreate can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_chat_opened", CAMApp.isChatOpen);
        super.onSaveInstanceState(outState);
    }

    /**
     * 返回上级部门
     */
    public void goPreLevel() {
        // deptAdapter must already exist; it is created only after department data has loaded.
        deptAdapter.gobackPreLeve();
    }

    /**
     * 组件初始化
     */
    private void initView() {
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        scrollView = (HorizontalScrollView) findViewById( R.id.navDept );
        cancelSearch = (TextView) findViewById( R.id.cancel_search );
        // The cancel button stays hidden until the search box gains focus.
        cancelSearch.setVisibility( View.GONE );
        noBindLay = (RelativeLayout) findViewById( R.id.orga_group );
        // The unbound-staff entry opens UnbindStaffListActivity. It stays hidden until handler
        // case 102 reports that the entry exists.
        noBindLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrgaActivity.this, UnbindStaffListActivity.class);
                startActivity(intent);
            }
        });

        // Two copies of the same translucent layout are inflated. Touching the search box makes
        // both visible, and a touch on either hides both through hi().
        lucency_below = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.lucency, null);
        lucency_above = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.lucency, null);
        rela_lucency_below = (RelativeLayout) lucency_below
                .findViewById(R.id.rela_lucency);
        rela_lucency_above = (RelativeLayout) lucency_above
                .findViewById(R.id.rela_lucency);

        staffLv = (RelativeLayout) findViewById(R.id.staff_lv);
        deptLv = (RelativeLayout) findViewById(R.id.dept_lv);
        workPlaceLv = (RelativeLayout) findViewById(R.id.workplace_lay);
        rela_aboveSearch = (RelativeLayout) findViewById(R.id.rela_orga_aboveSearch);
        deptTag = (RelativeLayout) findViewById(R.id.deptTag);
        staffTag = (RelativeLayout) findViewById(R.id.staffTag);
        workPlaceTag = (RelativeLayout) findViewById(R.id.workplaceTag);
        deptTag.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        workPlaceTag.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        staffTag.setBackgroundColor(getResources().getColor(
                R.color.white));
        selDepts = (LinearLayout) findViewById(R.id.sel_depts);
        rela_top = (RelativeLayout) findViewById(R.id.rela_orga_top);
        iv_back = (ImageView) findViewById(R.id.iv_orga_top_back);
        gobackTv = (TextView) findViewById(R.id.rela_orga_back_text);
        gobackLay = (RelativeLayout) findViewById(R.id.goback_gt);
        line2 = findViewById(R.id.orga_line2);
        searchLay= (RelativeLayout) findViewById(R.id.rela_orga_search_lay);
        rela_search = (RelativeLayout) findViewById(R.id.rela_orga_search);
        searchImg = (ImageView) findViewById(R.id.iv_orga_search_image);
        et_search = (EditText) findViewById(R.id.et_orga_search_text);
        et_search.setOnKeyListener(onEnterKey);
        cancelSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears focus and text. Clearing the text runs the search watcher, which
                // restores the unfiltered list.
                et_search.clearFocus();
                Helper.hideInputMethod(app, et_search);
                et_search.setText( "" );
                // On the staff tab the breadcrumb bar is hidden. On the department tab it stays
                // visible only while browsing below topD.
                if(!adptFlag){
                    scrollView.setVisibility( View.GONE);
                }else{
                    if(deptAdapter!=null){
                        Dept mDept = deptAdapter.getCurrDeptment();
                        if(topD!=null){
                            if(mDept ==topD){
                                scrollView.setVisibility( View.GONE );
                            }else{
                                scrollView.setVisibility( View.VISIBLE );
                            }
                        }else{
                            scrollView.setVisibility( View.GONE );
                        }

                    }
                }
            }
        } );
        et_search
                .setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean flag ) {
                        // With focus, the icon moves left with a 10 px margin, the text sits to
                        // its right and cancel appears. Without focus, both return to the centre
                        // and cancel is hidden.
                        if ( flag ) {
                            RelativeLayout.LayoutParams param = null;
                            RelativeLayout.LayoutParams param1 = null;
                            param =new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            param.addRule(RelativeLayout.CENTER_VERTICAL);
                            param.setMargins(10,0,0,0);
                            cancelSearch.setVisibility(View.VISIBLE);
                            searchImg.setLayoutParams(param);
                            param1 =new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            param1.addRule(RelativeLayout.RIGHT_OF,R.id.iv_orga_search_image);
                            param1.addRule(RelativeLayout.CENTER_VERTICAL);
                            et_search.setLayoutParams(param1);
                            Helper.hideInputMethod(app, et_search);
                        } else {
                            RelativeLayout.LayoutParams param = null;
                            RelativeLayout.LayoutParams param1 = null;
                            param =new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.addRule( RelativeLayout.LEFT_OF,R.id.et_orga_search_text );
                            param.addRule( RelativeLayout.CENTER_VERTICAL );
                            searchImg.setLayoutParams(param);
                            param1 =new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            param1.addRule( RelativeLayout.CENTER_IN_PARENT );
                            et_search.setLayoutParams(param1);
                            cancelSearch.setVisibility( View.GONE );
                        }
                    }
                } );
        // Tapping the search bar area focuses the box and toggles the soft keyboard.
        rela_search.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                et_search.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE );
                inputMethodManager.toggleSoftInput( 0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } );

        iv_delete = (ImageView) findViewById(R.id.iv_orga_search_delete);

        list_Lay = (RelativeLayout) findViewById(R.id.lv_orga);

        uploadPlate = (RelativeLayout) findViewById(R.id.upload_plate);
        // Only the upper overlay is attached here, to the layout above the search bar.
        rela_aboveSearch.addView(lucency_above);
        slideBar = (SideBar) findViewById(R.id.slidebar);
        hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
        // The back label shows the "back" intent extra when one was passed.
        if (!StringUtil.isEmpty(backStr)) {
            gobackTv.setText(backStr);
        }

        // 按手机屏幕分辨率变更
        rela_lucency_above.getLayoutParams().height = proportion.topH;
        rela_top.getLayoutParams().height = proportion.topH;
        rela_search.getLayoutParams().height = proportion.searchH;
		// With the work-circle tab on, the staff and department tabs are set to 80 percent of
		// titleW. For example, titleW 300 gives 240 for each of those two and 300 for the
		// work-circle tab.
		if (CAMApp.isWorkPlaceOpen) {
			staffLv.getLayoutParams().width = (int) (proportion.titleW * 0.8d);
			deptLv.getLayoutParams().width = (int) (proportion.titleW * 0.8);
			workPlaceLv.getLayoutParams().width = proportion.titleW;
			workPlaceLv.setVisibility(View.VISIBLE);
		} else {
			staffLv.getLayoutParams().width = proportion.titleW;
			deptLv.getLayoutParams().width = proportion.titleW;
			workPlaceLv.setVisibility(View.GONE);
		}
        
        deptLv.getLayoutParams().height = proportion.topH;
        staffLv.getLayoutParams().height = proportion.topH;
        workPlaceLv.getLayoutParams().height = proportion.topH;
        iv_back.getLayoutParams().height = proportion.select_titleH;
        iv_back.getLayoutParams().width = proportion.select_titleH;
        slideBar.getLayoutParams().height = proportion.sideBarH;
        Helper.setHeightAndWidth(iv_back, proportion.title_backH,
                proportion.title_backW);

        // 等待转圈界面铺设
        bafflePlate = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) bafflePlate
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        uploadPlate.addView(bafflePlate);
        Helper.waitingOn(uploadPlate);

        gobackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Side index letters move the staff list; see SliderbarListener.
        slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());

        deptLv.setOnClickListener( new SwitchDept() );

        staffLv.setOnClickListener( new SwitchStaff() );
        workPlaceLv.setOnClickListener(new SwitchWorkPlace());

        // Filters as the user types. A non-empty query searches staffList with ChooseUtil: the
        // staff tab shows all hits, while the department tab shows only hits in the current
        // department or its descendants. An empty query restores either the full staff list or the
        // current department's view.
        et_search.addTextChangedListener( new TextWatcher() {
             @Override
             public void afterTextChanged( Editable s ) {

                 // The query is lowercased before searching. toString never returns null, so only
                 // the length test decides the branch.
                 final String regex = s.toString().toLowerCase();
                 if ( regex != null && regex.length() != 0 ) {
					 noBindLay.setVisibility( View.GONE );
					 // Until staff data has loaded staffAdapter is null and there is nothing to
					 // search.
					 if (staffAdapter == null) {
						 return;
					 }
					 // Tells the staff adapter it is showing search results; the empty-query
					 // branch resets this.
					 staffAdapter.isSearch = true;

                     iv_delete.setVisibility(View.VISIBLE);
						ArrayList<Staff> result = ChooseUtil.search(staffList, regex, true);

						// A null search result is shown as an empty list on either tab.
						if (result == null) {

							ArrayList<Staff> templist = new ArrayList<Staff>();
							subtree.clear();
							// On the department tab, results are shown through staffAdapter with
							// letter headers hidden. This replaces deptAdapter on the list until
							// the query is cleared.
							if (adptFlag) { // 部门

								if (deptAdapter == null) {
									return;
								}

								staffAdapter.setCurrStaffList(templist);
								staffAdapter.setHideLetterLayout(true);
								listView.setAdapter(staffAdapter);

								staffAdapter.notifyDataSetChanged();
							} else { // 人员
								staffAdapter.setCurrStaffList(templist);
								staffAdapter.notifyDataSetChanged();

							}

						} else {
							CAMLog.e("mlog", "result=" + (result == null ? "null" : result.size() + ""));
							if (adptFlag) {// 部门
								if (deptAdapter == null) {
									return;
								}

								ArrayList<Staff> templist = new ArrayList<Staff>();
								subtree.clear();
								// subtree is cleared first because smallTree appends into that
								// same field; afterwards it holds the current department and all
								// its descendants. Example: while in department A with child B, a
								// hit in B is kept and a hit in an unrelated department C is
								// dropped.
								subtree = smallTree(deptAdapter.getCurrDeptment());
								// The inner loop stops at the first matching department, so each
								// hit is added once.
								for (int i = 0; i < result.size(); i++) {
									Staff staff = result.get(i);
									for (int j = 0; j < subtree.size(); j++) {
										Dept dept = subtree.get(j);
										if (staff.getDeptid().equals(dept.getId())) {
											templist.add(staff);
											break;
										}
									}
								}

								staffAdapter.setCurrStaffList(templist);
								staffAdapter.setHideLetterLayout(true);
								listView.setAdapter(staffAdapter);

								staffAdapter.notifyDataSetChanged();

							}
							else {
								// On the staff tab, the raw search result replaces the list.
								staffAdapter.setCurrStaffList(result);
								staffAdapter.notifyDataSetChanged();
							}
						}

                 } else {
                    // Clearing the query restores the unbound-staff entry if the server reported
                    // one.
                    if (hasNoBindLay) {
                        noBindLay.setVisibility(View.VISIBLE);
                    }
					if (staffAdapter != null) {
						staffAdapter.isSearch = false;
					}
                    iv_delete.setVisibility(View.GONE);
                    // On the department tab, the breadcrumb bar returns when a path exists, and
                    // deptAdapter is put back on the list.
                    if(adptFlag){
						if (deptAdapter != null) {
                            if(ds.size()>0){
                                scrollView.setVisibility(View.VISIBLE);
                            }else{
                                scrollView.setVisibility( View.GONE );
                            }
                            // isNeedUpdates is false only while cleanEdtHandler clears the text
                            // after a breadcrumb click. That click has already set the adapter's
                            // lists, so reloading them from getCurrDeptment is skipped here.
                            if(isNeedUpdates){
                                Dept mDept = deptAdapter.getCurrDeptment();
                                if(mDept!=null){
                                    deptAdapter.setCurrStaffList( mDept.getSubStaffs());
                                    deptAdapter.setCurrDeptList( mDept.getSubDept());
                                    deptAdapter.notifyDataSetChanged();
                                }
                            }
							listView.setAdapter(deptAdapter);

						}
                        // Resets the flag so later clears reload the current department again.
                        isNeedUpdates =true;
                    }else{
						// On the staff tab, the full sorted staff list comes back.
						staffAdapter.setCurrStaffList(staffList);
						staffAdapter.notifyDataSetChanged();
                    }
                }
            }

		 	@Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
            }

        });


        // Touching the search box shows both overlays; returning false lets the EditText still
        // handle the touch.
        et_search.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                rela_lucency_above.setVisibility( View.VISIBLE );
                rela_lucency_below.setVisibility( View.VISIBLE );
                return false;
            }
        } );
        // A touch on an overlay hides the keyboard and both overlays, and the touch is still
        // passed on.
        rela_lucency_above.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                hi();
                return false;
            }
        } );
        rela_lucency_below.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                hi();
                return false;
            }
        } );
    }

    // 从服务器查询部门(0)或人员(1)
    public void query(int type) {
        // Each request carries the locally stored version for departments or staff, read from the
        // tenant's version database.
        final VersionDbHelper vdh = app.getVersionDbHelper(CAMApp.getInstance().getTenant());
        HttpPost post = new HttpPost(res.req(RequestURL.Path.ChatQuery));
        // Type 0 asks for departments (kind 1) and type 1 for staff (kind 3), both with order type
        // 1 and the version in the body. Results come back to the handler, where case 1 takes a
        // department list and case 0 a staff list. Any other type sends nothing.
        switch (type) {
        case 0:
            QueryDeptTask task = new QueryDeptTask(this, handler, null, app);
            try {
                JSONObject json = new JSONObject();
                JSONObject order = new JSONObject();
                JSONObject body = new JSONObject();
                body.put("version", vdh.getDeptVerison());
                order.put("kind", 1);
                order.put("type", 1);
                order.put("body", body);
                json.put("message", order);
                // The JSON is sent as a UTF-8 string entity in the POST body.
                StringEntity e = new StringEntity(json.toString(), "utf-8");
                post.setEntity(e);
                task.execute(new HttpJson(post));
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 1:
            QueryStaffTask qst = new QueryStaffTask(this, handler, null, app);
            try {
                JSONObject json = new JSONObject();
                JSONObject order = new JSONObject();
                JSONObject body = new JSONObject();
                body.put("version", vdh.getStaffVersion());
                order.put("kind", 3);
                order.put("type", 1);
                order.put("body", body);
                json.put("message", order);
                StringEntity e = new StringEntity(json.toString(), "utf-8");
                post.setEntity(e);
                qst.execute(new HttpJson(post));
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lets cleanEdtHandler tell the search watcher to skip reloading the current department once.
     */
    private boolean isNeedUpdates = true;
    /**
     * Receives, on the thread that created the activity, query results, the entry check and
     * department taps from DeptAdapter. The list and adapter state it changes is also used by the
     * click and search listeners.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Message tempMsg = msg;
            switch (msg.what) {
            // Staff result: replaces staffList, rebuilds the tree and department names, then
            // creates both adapters afresh and shows the staff tab. Unless both staff and
            // departments are present, no adapter is built, but the spinner is still hidden.
            case 0:
                staffList.clear();
                staffList.addAll((ArrayList<Staff>) tempMsg.obj);
                // The tree shape follows the same two-headquarters test as InitDepAsyncTask.
                if (tree.hasTwoBas(deptList)) {
                    tree.setDeptTree(deptList, staffList);
                } else {
                    tree.getDeptTree(deptList, staffList);
                }
                cn = new CodeName();
                // 获取部门信息
                deptMap = cn.getDeptName(deptList);
                if (staffList.size() > 0 && deptList.size() > 0) {
                    adptFlag = false;
                    deptAdapter = new DeptAdapter(OrgaActivity.this, staffList,
                            deptList, proportion, deptMap, listView, filePath,
                            handler);
                    staffAdapter = new StaffAdapter(OrgaActivity.this,
                            staffList, proportion, deptMap, listView, filePath);
                    staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
						@Override
						public void onScroll(char firstChar) {
							if (slideBar != null) {
								slideBar.setLightLetter(firstChar);
							}
						}
					});
                    staffAdapter.setCallBack(new StaffAdapter.StaffCallBack() {

						@Override
						public void onListenStopPosition(int _position) {
							if (deptAdapter != null) {
								deptAdapter.setStop_position(_position);
							}
						}

						@Override
						public void onListeStopTop(int _top) {
							if (deptAdapter != null) {
								deptAdapter.setStop_top(_top);
							}
						}
					});
                    listView.setAdapter(staffAdapter);
                    staffAdapter.notifyDataSetChanged();
                    slideBar.setVisibility(View.VISIBLE);
                }
                Helper.waitingOff(uploadPlate);
                break;
            // Department result: replaces deptList and then requests staff, so the staff branch
            // builds the tree with the fresh departments.
            case 1:
                deptList.clear();
                deptList.addAll((ArrayList<Dept>) tempMsg.obj);
                // Re-sorts the adapter's current level, if it has one.
                if (deptAdapter != null && deptAdapter.getCurrDeptList() != null ) {
                	DeptSet.sort(deptAdapter.getCurrDeptList());
                }
                query(1);
                break;
            // Error text from a task: the spinner is hidden and the text is shown as a long toast.
            case 101:
                String temp = (String) tempMsg.obj;
                Helper.waitingOff(uploadPlate);
                Toast.makeText(OrgaActivity.this, temp, Toast.LENGTH_LONG)
                        .show();
                break;
            // Result of IsEntryTask: shows or hides the unbound-staff entry and remembers the
            // answer for later tab switches and cleared searches.
            case 102:
                hasNoBindLay = (Boolean) tempMsg.obj;
                if (hasNoBindLay) {
                    noBindLay.setVisibility(View.VISIBLE);
                } else {
                    noBindLay.setVisibility(View.GONE);
                }
                break;
            // A department tapped in DeptAdapter, with the Dept in obj and a position in arg1. The
            // breadcrumb path ds is extended, or rebuilt for the virtual 我的部门 entry, and redrawn.
            // The bar then scrolls to its right end.
            case 257: // 部门
                final Dept mDept = (Dept) msg.obj;
                final int position = msg.arg1;
                currDeptStaffs = getCurrDeptStaffs(mDept);
                // For the virtual entry, the user's real department opens instead, with its true
                // ancestors as the path. topD becomes the 全部 pseudo root when there are two
                // headquarters; otherwise it is the department the virtual entry hangs under.
                if (mDept != null && MYGROUP_CODE.equals( mDept.getId() )&& myDept != null){
                	ds = getMyDeptParents(myDept.getId());
					ds.add(myDept);
					deptAdapter.setDeptLine( ds );
                	deptAdapter.setCurrDeptment( myDept, myDept.getSubDept(),
                			myDept.getSubStaffs() );
                	
					if(hasMoreBas){
	                    topD = new Dept("123456", "全部", "");
					}else{
						topD = app.getDeptInfoDbHelper(app.getTenant()).getDept(mDept.getSuperId());
					}
                	
                } else {
                	// When arg1 is 1, the path gets a root first. That root is the real parent
                	// read from the department database or, for parent id "123456", a new 全部
                	// pseudo root. The pseudo root is also set as superior of every department
                	// whose parent id is null, empty or "123456".
                	if (position == 1) {
                		if (mDept.getSuperId() != null
                                && !mDept.getSuperId().equals( "" )
                                && !mDept.getSuperId().equals( "123456" )){
                        	topD = app.getDeptInfoDbHelper(app.getTenant()).getDept(mDept.getSuperId());
                            ds.add( topD);
                        } else if ( "123456".equals( mDept.getSuperId() ) ){
                            Dept top = new Dept( "123456", "全部", "" );
                            for (int i = 0; i < deptList.size();i ++ ){
                                Dept mDepts = deptList.get( i );
                                if(mDepts.getSuperId() ==null || mDepts.getSuperId().equals( "" ) || mDepts.getSuperId().equals("123456")){
                                    mDepts.setSuperior( top );
                                }
                            }
                            topD = top;
                            ds.add( top);
                        }
                	}
                	// The tapped department is appended last, so the path ends with the current
                	// level.
                	if(mDept != null){
                		ds.add( mDept );
                        
                	}
                }
                // The bar is drawn only when the path has a root plus at least one more level.
                // Each label carries its index as a tag.
                if ( ds.size() > 1 ) {
                    selDepts.removeAllViews();
                    scrollView.setVisibility( View.VISIBLE );
                    for ( int i = 0; i < ds.size(); i++ ){
                    	TextView tv =new TextView(OrgaActivity.this);
                        final Dept d =ds.get(i );
                        tv.setText( d.getName());
                        tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
                        tv.setTextSize( 17f );
                        tv.setClickable( false );
						// The index tag lets a click find which labels come after it.
						tv.setTag(Integer.valueOf(i));
                        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tvLayoutParams.setMargins(2 , 0 , 7,
                                2);
                        tv.setLayoutParams(tvLayoutParams);
                        tv.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {

                                // A breadcrumb click first clears the search through
                                // cleanEdtHandler. That message runs after this listener has set
                                // the adapter's lists.
                                cleanEdtHandler.sendEmptyMessage( 0 );
                                 // Clicking the root clears the path, moves the adapter to topD
                                 // and widens the staff scope to the whole staffList. The path
                                 // entries that came after the root are passed to removeTopDept,
                                 // and the bar is hidden.
                                 if(d.getId().equals( topD.getId() )){
                                     ArrayList<Dept> depts = getTopDeptList(topD, ds);
                                    ds.clear();
                                    deptAdapter.goToLevel( d );
                                    currDeptStaffs = staffList;
                                    deptAdapter.removeTopDept( depts );
                                    final ArrayList<Dept> tempDeptList = deptAdapter.getCurrDeptList();
                                    if (tempDeptList != null) {
                                    	try {
                                        	boolean hasFind = false;
                                        	for (int index = 0; index < tempDeptList.size(); index++) {
                                        		final Dept cDept = tempDeptList.get(index);
                                        		if (cDept != null && !StringUtil.isEmpty(cDept.getName())) {
                                        			// If the current list holds more than one entry
                                        			// whose name contains 我的部门, the first is kept and
                                        			// later ones are removed. The index steps back after
                                        			// each removal so no entry is skipped.
                                        			if (cDept.getName().contains("我的部门")) {
                                        				if (hasFind) {
    														// 存在，则删除
    														tempDeptList.remove(index);
    														index --;
    													} else {
    														// 尚未存在，则不予删除
    														hasFind = true;
    													}
                                        			}
                                        		}
                                        	}
										} catch (Throwable e) {
										}
									}
                                    
                                    DeptSet.sort( tempDeptList );
                                    deptAdapter.notifyDataSetChanged();
                                    selDepts.removeAllViews();
                                    scrollView.setVisibility( View.GONE);
                                 }else{
                                     // Clicking a middle label passes the path entries after it to
                                     // removeTopDept and drops the clicked department's
                                     // descendants from ds. It then trims the labels behind it.
                                     ArrayList<Dept> list =  getTopDeptList(d, ds) ;
                                     deptAdapter.removeTopDept( list );
                                     removeSubDepts( ds ,d);
                                     DeptSet.sort( deptAdapter.getCurrDeptList() );
                                     // Children alternate label and arrow, so each later label is
                                     // removed together with the arrow before it, walking from the
                                     // end. Example: with A,→,B,→,C and A clicked, j=4 removes C
                                     // and the arrow at 3, then j=2 removes B and the arrow at 1,
                                     // leaving A.
                                     int cnt = selDepts.getChildCount();
                                     for (int j = cnt; j > 0 ; j--){
                                         View mView = selDepts.getChildAt( j );
										 if (mView instanceof TextView){
											 Integer idx = (Integer) mView.getTag();
											 if (idx.intValue() > ((Integer) tv.getTag()).intValue()){
												 selDepts.removeView(mView);
												 selDepts.removeView( selDepts.getChildAt( j -1));
											 }
										 }
                                     }
                                     scrollView.setVisibility( View.VISIBLE );
                                     // The clicked label becomes the plain black, non-clickable
                                     // current level, and the adapter shows its sub-departments
                                     // and staff.
                                     tv.setTextColor( 0xFF000000 );
                                     tv.setClickable( false );
                                     currDeptStaffs =getCurrDeptStaffs(d);
                                     deptAdapter.setCurrDeptment( d );
                                     deptAdapter.setCurrDeptList( d.getSubDept() );
                                     deptAdapter.setCurrStaffList( d.getSubStaffs() );
                                     deptAdapter.notifyDataSetChanged();
                                 }
                            }
                        } );
                        selDepts.addView( tv );

                        // Each label except the last gets an arrow after it and is tinted and
                        // clickable; the last label is the current level.
                        ImageView iv =new ImageView(OrgaActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,50);
                        iv.setLayoutParams(params);
                        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.list_arrownext_a));
                        if (i != ds.size() -1 ){
                            tv.setClickable( true );
                            tv.setTextColor( Color.parseColor( "#1BCBFF" ) );
                            selDepts.addView( iv );

                        }
                    }
                }
                // The scroll is delayed 200 ms so the new items have been laid out. The Timer
                // thread posts it to the main thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_RIGHT);                 // 滚动到最右侧
                            }
                        });
                    }
                }, 200L);
                break;

            // Any other code just hides the spinner.
            default:
                Helper.waitingOff(uploadPlate);
                break;
            }
        }
    };
    // 获取当前部门人员
    private ArrayList<Staff> getCurrDeptStaffs(Dept currDept) {
        // Collects the department's own staff, then recursively those of every sub-department,
        // depth first. Null departments and null lists add nothing, so a null input returns an
        // empty list.
        ArrayList<Staff> currDeptStaffs = new ArrayList<Staff>();
		// 如果是null，就不再继续遍历。
		if (currDept != null) {
			// 先获取当前部门本身的人员
			if (currDept.getSubStaffs() != null) {
				currDeptStaffs.addAll(currDept.getSubStaffs());
			}
			// 然后在看有没有子部门
			if (currDept.getSubDept() != null) {
				for (int i = 0;i < currDept.getSubDept().size();i ++) {
					Dept subDept = currDept.getSubDept().get(i);
					if (subDept != null) {
						currDeptStaffs.addAll(getCurrDeptStaffs(subDept));
					}
				}
			}
		}
        return currDeptStaffs;
    }
    /**
     * 获取选中目标的层级下面的部门
     * @param d 选中目标
     * @param ds 部门导航路径
     * @return 位于选中目标之后的部门
     */
    private ArrayList<Dept> getTopDeptList(Dept d,ArrayList<Dept> ds){
        // Matching is by id. Example: with ds = [T, A, B] and d = A it returns [B]; a department
        // not on the path gives an empty list.
        ArrayList<Dept> tempList =new ArrayList<Dept>();
        for ( int i = 0; i < ds.size(); i++ ){
            if(d.getId().equals(ds.get( i ).getId())){
                for ( int j =i +1; j <ds.size() ; j++ ){
                    tempList.add( ds.get( j  ));
                }
            }
        }
        return tempList;
    }
    /**
     * Removes from ds each direct sub-department of d found there, and recursively their own
     * sub-departments. ds.remove relies on equals, and d.getSubDept must not be null.
     */
    private void removeSubDepts(ArrayList<Dept> ds , Dept d){
        ArrayList<Dept> ds2  = d.getSubDept();
        for ( int i = 0; i < ds2.size(); i++ ){
            Dept d2 = ds2.get( i );
            for ( int j = 0; j < ds.size(); j++ ){
                if(d2.getId().equals( ds.get(	j ).getId() )){
                	 ds.remove( d2 );
                	 if(d2.getSubDept()!=null){
                		 removeSubDepts(ds,d2);
                	 }
                }
            }
        }
    }
	
	/**
	 * 选择页面工作圈的显示与隐藏
	 * 
	 * @param visibility
	 * 0为工作圈首页，8为组织架构或群聊首页
	 */
	private void showWorkPlace(int visibility) {
		// 0 and 8 are the values of View.VISIBLE and View.GONE. Work-circle mode hides the list,
		// search bar, unbound entry and divider. The other mode restores them, shows the entry
		// only if the server reported one, and hides the spinner plate.
		if(visibility == 0){
			listView.setVisibility(View.GONE);
			if(workPlaceView != null){
				workPlaceView.setVisibility(View.VISIBLE);
			}
			searchLay.setVisibility(View.GONE);
			noBindLay.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			workPlaceTag.setBackgroundColor(getResources().getColor(R.color.white));
		}else{
			listView.setVisibility(View.VISIBLE);
			if(workPlaceView != null){
				workPlaceView.setVisibility(View.GONE);
			}
			searchLay.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			if (hasNoBindLay) {
				noBindLay.setVisibility(View.VISIBLE);
			} else {
				noBindLay.setVisibility(View.GONE);
			}
			workPlaceTag.setBackgroundColor(getResources().getColor(R.color.transparent));
			bafflePlate.setVisibility(View.GONE);
		}
	}
	
	
	/*
	 * 选人逻辑
	 */

	private CodeName cn;
	/**
	 * Turns the cached maps into lists in onCreate.
	 */
	private Utils utils;

	/**
	 * 部门人员切换
	 */
	class SwitchDept implements View.OnClickListener {

		/**
		 * Switches to the department tab. Tab colours change on every click, but the list changes
		 * only when coming from the staff tab (adptFlag false).
		 */
		@Override
		public void onClick(View arg0) {
			showWorkPlace(8);
			et_search.clearFocus();
			Helper.hideInputMethod(app, et_search);
            deptTag.setBackgroundColor( getResources().getColor( R.color.white ));
            staffTag.setBackgroundColor( getResources().getColor( R.color.transparent));
            scrollView.setVisibility ( View.GONE );
			if (!adptFlag) {
				adptFlag = true;
                // After the first switch, returning to this tab moves the adapter back to topD. It
                // also passes the path entries after topD to removeTopDept and clears the bar.
                if(isFirstSwitch){
                    isFirstSwitch = false;
                }else if(topD != null && ds != null && ds.size() != 0){
                    ArrayList<Dept> depts = getTopDeptList(topD, ds);
                    ds.clear();
                    deptAdapter.goToLevel( topD );
                    deptAdapter.removeTopDept( depts );
                    DeptSet.sort(deptAdapter.getCurrDeptList());
                    deptAdapter.notifyDataSetChanged();
                    selDepts.removeAllViews();
                    scrollView.setVisibility ( View.GONE );
                }
				slideBar.setVisibility(View.GONE);
				// 部门列表
				if (deptAdapter == null) {
					
					// When InitDepAsyncTask did not build the adapter, it is built here the same
					// way: the virtual department goes at index 1 and first among the top
					// department's children. With no departments, the server is queried instead.
					if (deptList.size() > 0) {
						
						Dept tempDept = getMyVirtualDept(getTopDept().getId());
						if (tempDept != null) {
							deptList.add(1, tempDept);
							
							for (int i = 0; i < deptList.size(); i++) {
								if (getTopDept().getId().equals(deptList.get(i).getId())) {
									(deptList.get(i)).getSubDept()
											.add(0, tempDept);
									break;
								}
							}
							
						}
						
						deptAdapter = new DeptAdapter(OrgaActivity.this,
								staffList, deptList, proportion, deptMap,
								listView, filePath, handler);
						listView.setAdapter(deptAdapter);
						deptAdapter.notifyDataSetChanged();
					} else {
						// 探测本地或是远程获取
						query(0);
					}

				} else {

                    // An existing adapter is reset to deptList element 0.
                    deptAdapter.setCurrDeptment( deptList.get( 0 ));
                    listView.setAdapter( deptAdapter );
                    deptAdapter.notifyData();

                }
				// Clearing the search text also runs the watcher, which puts deptAdapter back on
				// the list.
				et_search.setText("");
			}
		}
	}

	/**
	 * 人员部门切换
	 */
	class SwitchStaff implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			showWorkPlace(8);
			// Acts only when coming from the department tab; repeated taps on the staff tab change
			// nothing.
			if (adptFlag) {
				et_search.setText("");
				et_search.clearFocus();
				Helper.hideInputMethod(app, et_search);
				adptFlag = false;
                deptTag.setBackgroundColor(
                        getResources().getColor(R.color.transparent) );
                staffTag.setBackgroundColor(
                        getResources().getColor( R.color.white ) );
                scrollView.setVisibility ( View.GONE );
                selDepts.removeAllViews();
				// Department names are rebuilt from the current deptList before the staff adapter
				// is created or reused.
				cn = new CodeName();
				deptMap = cn.getDeptName(deptList);
				// 人员列表
				if (staffAdapter == null) {
					staffAdapter = new StaffAdapter(OrgaActivity.this,
							staffList, proportion, deptMap, listView, filePath);
				} else {
					// An existing adapter gets the full staff list back, replacing any
					// department-scoped search result.
					staffAdapter.setCurrStaffList(staffList);
				}
				staffAdapter.notifyDataSetChanged();
				staffAdapter.setHideLetterLayout(false);
				listView.setAdapter(staffAdapter);
				staffAdapter.notifyDataSetChanged();
				slideBar.setVisibility(View.VISIBLE);
			}

		}
	}
	
	class SwitchWorkPlace implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			showWorkPlace(0);
			// The work-circle tab is made visible under the same CAMApp.isWorkPlaceOpen check that
			// creates workPlaceView in onCreate.
			workPlaceView.queryUrl();
			deptTag.setBackgroundColor(
					getResources().getColor(R.color.transparent) );
			staffTag.setBackgroundColor(
					getResources().getColor( R.color.transparent ) );
			workPlaceTag.setBackgroundColor(getResources().getColor(R.color.white));
			slideBar.setVisibility(View.GONE);
		}
	}

	private class SliderbarListener implements
			SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            if (staffAdapter != null) {
                // "#" jumps to the top. Any other letter jumps to the first row of the section for
                // its first character; -1, meaning no such row, leaves the list where it is.
                if (s.equals("#")) {
                    if(listView != null){
                        listView.setSelection( 0 );
                    }
                } else {
                    int position = staffAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        if(listView != null){
                            listView.setSelection( position );
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends currentDept and all its descendants, depth first, to the shared subtree field and
     * returns that same list. The caller must clear subtree first or old entries remain.
     * getSubDept must be non-null for every department visited.
     */
    public ArrayList<Dept> smallTree(Dept currentDept) {
        subtree.add( currentDept );
        if (currentDept.getSubDept().size()> 0) {
            for (int i = 0; i < currentDept.getSubDept().size(); i++) {
                Dept dept = currentDept.getSubDept().get( i );
                smallTree( dept );
            }
        }
        return subtree;
    }
    /**
     * Hides the soft keyboard for the search box, ignoring any failure, then hides both overlays.
     */
    public void hi() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( et_search.getWindowToken(), 0 );
        } catch ( Exception e ) {

        }
        rela_lucency_above.setVisibility(View.GONE);
        rela_lucency_below.setVisibility(View.GONE);
    }

    /**
     * Runs after a breadcrumb click. It clears isNeedUpdates so the watcher skips its reload, then
     * clears and unfocuses the search box and hides the keyboard and overlays.
     */
    private Handler cleanEdtHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( Message msg ) {
            isNeedUpdates = false;
            et_search.setText( "" );
            et_search.clearFocus();
            hi();
            return true;
        }
    } );

    /**
     * Enter hides the keyboard and drops focus from the search box. The key is consumed for both
     * down and up events.
     */
    View.OnKeyListener onEnterKey = new View.OnKeyListener(){
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event ) {
            if ( keyCode == KeyEvent.KEYCODE_ENTER ){
                InputMethodManager inputMethodManager = (InputMethodManager)
                        v.getContext().getSystemService (INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow( v.getApplicationWindowToken(),
                        0);
                et_search.clearFocus();
                return true;
            }

            return false;
        }
    };


    /**
     * Back resets the app's exit time to 0 and finishes this screen; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            CAMApp.getInstance().setmExitTime( 0 );
            finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );

    }

    /**
     * Makes the overlay layout visible. If the field is still null, it first looks the view up by
     * id and prints any failure.
     */
    private Runnable showRecentRunnable = new Runnable() {

        @Override
        public void run() {
            if(hileOrgalistLayout != null){
                hileOrgalistLayout.setVisibility(View.VISIBLE);
            }else{
                try {
                    hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_recent_list);
                    hileOrgalistLayout.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Cancels any pending show first, so a pause followed by a resume within 350 ms never shows
     * the layout. Pausing schedules the show after 350 ms; resuming hides the layout at once,
     * looking it up by id if needed.
     */
    private void showHideRecentList(boolean isHide) {
        if (delayClearHandler == null) {
            delayClearHandler = new Handler();
        }
        delayClearHandler.removeCallbacks(showRecentRunnable);
        if (isHide) {
            delayClearHandler.postDelayed(showRecentRunnable, 350);
        } else {
            if(hileOrgalistLayout != null){
                hileOrgalistLayout.setVisibility(View.GONE);
            }else{
                try {
                    hileOrgalistLayout = (RelativeLayout) findViewById(R.id.hide_orga_list);
                    hileOrgalistLayout.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
