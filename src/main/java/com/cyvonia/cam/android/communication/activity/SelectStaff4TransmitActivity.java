/*
 * Lets the user pick staff from three tabbed lists (frequently used, the full staff list and a
 * department tree) and returns the picks as the activity result. onCreate reads the selection
 * options from the intent and loads staff, group and department data from the app. If that data is
 * already on the device it starts InitUsualuse. Otherwise query() posts a request whose task
 * reports back to handler: a department reply chains into the staff query, and the staff reply
 * builds the tree, the adapters and InitUsualuse. addMember and removeMember keep addMemberList,
 * the header grid of picked heads and the finish button in step. Handler message 257 drives the
 * department breadcrumb held in ds and topD, and FinishOnclick returns the picks and stores them
 * in ChooseDB.
 */
package com.cyvonia.cam.android.communication.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.adapter.AddChatGridViewAdapter;
import com.cyvonia.cam.android.communication.adapter.Department4TransmitAdapter;
import com.cyvonia.cam.android.communication.adapter.SelectStaff4TransmitAdapter;
import com.cyvonia.cam.android.communication.adapter.Usualuse4TransmitAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.DeptInfoDbHelper;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.DeptSet;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.task.QueryDeptTask;
import com.cyvonia.cam.android.communication.task.QueryStaffTask;
import com.cyvonia.cam.android.communication.util.FirstVisibleOnScroll;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.SideBar;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.db.ChooseDB;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Most of the state below is shared between the UI thread and the AsyncTask subclasses further
 * down, which read and fill the same lists (staffList, deptList, usualuseStaffList).
 */
public class SelectStaff4TransmitActivity extends BaseWatcherActivity {

	public static final String TAG = "respone SelectStaff4TransmitActivity";
	public static final String TYPE = "type";
	public static final String SAMENAME_TIP_MSG = "与已选人员姓名重复，请输入备注姓名方便区分";
	/**
	 * STAFF_VIEW and DEPT_VIEW are stored in preView by setStaffView and setDeptView. GROUP_VIEW
	 * is only compared against currentView in onKeyDown, where it decides whether Back closes the
	 * screen or returns to the previous tab.
	 */
	public static final int STAFF_VIEW = 0;
	public static final int DEPT_VIEW = 1;
	public static final int GROUP_VIEW = 2;
	/**
	 * These three values are written to adptFlag and pick which adapter the search filter feeds.
	 * TYPE_STAFF is also passed to query(), where its value 1 selects the staff branch of the
	 * switch.
	 */
	private static final int TYPE_USUALUSE = 0;
	private static final int TYPE_STAFF = 1;
	private static final int TYPE_DEPT = 2;
	private Utils utils;// 工具类
	private ChooseUtil cUtil;
	private CAMApp app;// 系统变量
	private Dept myDept;

	/**
	 * Rebuilt by CodeName.getDeptName whenever deptList changes. The field is reassigned rather
	 * than updated in place, so an adapter that was given the old map keeps that reference.
	 */
	private HashMap<String, String> deptMap = new HashMap<String, String>();
	/**
	 * In manager mode this is the manager map, the same object as sendStaffMap. Otherwise it is
	 * the tenant's staff map.
	 */
	private HashMap<String, Staff> staffMap;// 人员名册数据
	private ArrayList<Staff> staffList = null;// 人员列表
	private ArrayList<Staff> usualuseStaffList = null;// 常用人员列表
	private ArrayList<Group> groupList;// 群列表
	private ArrayList<Dept> deptList;// 部门列表
	private CodeName cn;
	private DeptTree tree;// 部门树
	private SelectStaff4TransmitAdapter staffAdapter;
	private Usualuse4TransmitAdapter usualuseAdapter;
	private Department4TransmitAdapter deptAdapter;
	private AddChatGridViewAdapter gridviewAdapter;
	private RequestURL res; // 请求地址
	/**
	 * Set to 0, 1 or 2 by the usual-use, staff and department tab listeners.
	 */
	int gotoGroupTag = 0; // 集合类别
	/**
	 * Current selection, in the order of addition, which is also the order of heads in the grid.
	 * addMember caps its size at maxChooseMember but does not check for duplicates.
	 */
	public ArrayList<Staff> addMemberList;// 已选人员名单
	/**
	 * Accumulator used by smallTree, which appends to it, so it has to be cleared before each new
	 * walk.
	 */
	private ArrayList<Dept> subtree = new ArrayList<Dept>();// 查询局部树
	private ArrayList<Staff> allGroupStaff = new ArrayList<Staff>();// 所有群成员
	private Group newGroup;
	private String newName;

	private Staff oldStaff;// 原负责人
	/**
	 * Members passed in as already present. onCreate marks and adds them, and removeOldList strips
	 * them from the returned list.
	 */
	public ArrayList<Staff> oldList;// 原数据参与人员
	public ArrayList<Staff> newList;// 要检查的人员
	public String itemId;
	private String message;
	/**
	 * Pixel width of the head grid, computed by alterGridViewWidth and used by
	 * moveHorizontalScrollView as the scroll target.
	 */
	public int width; // 控制滚动条移动的位置
	private LayoutProportion proportion;
	public final String finish = "完成"; // 确定添加按钮
	private boolean isCanDelSelf = true; // 是否可以执行去除自己操作
	private boolean isChooseManager = false; // 是否是选择主管
	private boolean isTransmit = false; // 是否是转发
	public boolean isChooseProject = false;// 是否是选择项目
	public boolean isJudgeSameName = false;
	/**
	 * The search watcher reads this to decide which list to filter and which adapter to refresh.
	 */
	private int adptFlag = 0; // 列表适配器标志，0-常用人员，1-人员列表，2-部门列表
	/**
	 * Changes only through setCurrentView or when onKeyDown restores it from preView.
	 */
	private int currentView = 0;// 当前view
	private int preView = 0;// 之前的view
	private TextView title;
	private TextView gobackText;
	private TextView cancel; // 取消
	private RelativeLayout searchLay; // 搜索区域
	private RelativeLayout listBody, historyLayout, deptLv, staffLv, gobackLay, historyTag, staffTag, deptTag;// 列表
	private RelativeLayout bottomLay, addFinishLay, baffle, baffleLayout;
	private RelativeLayout rlTabChoose; // tab
	private HorizontalScrollView scrollView, hScrollview;
	/**
	 * From the intent's "type" extra and passed to every adapter via setSelectType. The value 1
	 * also hides the bottom bar that holds the finish button.
	 */
	private int type = 0; // 选择类型
	/**
	 * Defaults to 9 when the extra is missing. A value of 0 or less turns off the cap in
	 * addMember.
	 */
	public int maxChooseMember;
	public int maxCount;
	/**
	 * Non-null only when the intent sets is_manager. It then limits group members and usual-use
	 * staff to its keys.
	 */
	private HashMap<String, Staff> sendStaffMap = null;// 集团主管
	private boolean hasSelf; // 是否包含自己
	private ImageView goback;
	private TextView addFinishText;
	private ImageView deleteImg;
	private SideBar slideBar = null;

	private TextView tv_usualuse, tv_department, tv_staff;
	private LinearLayout selDepts; // 选择部门的时候,显示部门路径
	private EditText searchBox; // 搜索
	private XListView staffListView;
	private GridView addMemberGridview;// 已选人员
	private Dept topDept;
	private String clickTip; // 置灰提示
	/**
	 * Set in InitUsualuse when the tree has more than one base department. Handler case 257 reads
	 * it to choose between the synthetic "全部" root and a real parent.
	 */
	private boolean hasMoreBas;
	ArrayList<Dept> depts = new ArrayList<Dept>();
	private boolean isManager;
	private ArrayList<Staff> confirmExpelList; // 可选的移交人员
	private ArrayList<Staff> disableClickList; // 点击事件置灰
	/**
	 * Created on the first addExpelStaff call, so it is still null in the result when nothing was
	 * expelled.
	 */
	private ArrayList<Staff> expelStaffList; // 移除人员
	private ChooseDB chooseDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectstaff4transmit);
		app = (CAMApp) getApplication();
		res = app.getRequestUrl();

		proportion = app.getProportion();
		// Scoped to the current tenant. InitUsualuse reads the stored usual-use and manager ids
		// from it, and FinishOnclick replaces them with the final selection.
		chooseDB = new ChooseDB(this, app.getTenant());

		Intent intent = getIntent();
		type = intent.getIntExtra(TYPE, 0);
		hasSelf = intent.getBooleanExtra("hasSelf", false);
		oldList = (ArrayList<Staff>) intent
				.getSerializableExtra("oldList"); // 该集合内人员为已有人员,不能去除
		newList = (ArrayList<Staff>) intent.getSerializableExtra("newList");
		disableClickList = (ArrayList<Staff>) intent.getSerializableExtra("disable_click_list");
		confirmExpelList = (ArrayList<Staff>) intent.getSerializableExtra("confirm_expel_list");
		message = intent.getStringExtra("message");
		isCanDelSelf = intent.getBooleanExtra("can_del_self", true);
		isChooseManager = intent.getBooleanExtra("is_choose_manager", false);
		clickTip = intent.getStringExtra("click_tip");
		oldStaff = (Staff) intent.getSerializableExtra("staff");
		isTransmit = intent.getBooleanExtra("isTransmit", false);
		isChooseProject = intent.getBooleanExtra("is_choose_project", false);
		// Both this and maxCount default to 9. addMember enforces maxChooseMember.
		maxChooseMember = intent.getIntExtra("enbale_choose_maxcapacity", 9);
		isJudgeSameName = intent.getBooleanExtra("is_judge_same_name", false);
		itemId = intent.getStringExtra("itemid");
		maxCount = intent.getIntExtra("maxcount", 9);

		groupList = new ArrayList<Group>();
		staffList = new ArrayList<Staff>();
		isManager = intent.getBooleanExtra("is_manager", false);


		usualuseStaffList = new ArrayList<Staff>();
		deptList = new ArrayList<Dept>();
		addMemberList = new ArrayList<Staff>();
		utils = new Utils();
		cUtil = new ChooseUtil();
		staffListView = new XListView(this);
		// Both fields point at the same manager map, so the group and usual-use filters below take
		// the restricted path.
		if (isManager) {
			sendStaffMap = app.getManagerStaffMap();
			staffMap = app.getManagerStaffMap();
		} else {
			staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		}
		groupList.addAll(utils.getGroupList(app.getGroupMap(CAMApp
				.getInstance().getTenant(), false)));
		
		// Resolves every group member to a Staff through the staff DB. In manager mode a member is
		// kept only when its id is a key of sendStaffMap, and map keys are unique, so it is added
		// at most once. Example: members A, B, C with manager keys {A, C} give subStaff [A, C].
		if (groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++) {
				List<GroupMember> groupMembers = app.getGroupMemberDbHelper(CAMApp.getInstance().getTenant()).getGroupMembers(groupList.get(i).getId());
				ArrayList<Staff> subStaff = new ArrayList<Staff>();
				for (int j = 0; j < groupMembers.size(); j++) {
					Staff staff = app.getStaffInfoDbHelper(
							CAMApp.getInstance().getTenant()).selectStaff(groupMembers.get(j).getStaffId());
					if (sendStaffMap != null) {
						Iterator<String> iterator = sendStaffMap.keySet().iterator();
						while (iterator.hasNext()) {
							String key = iterator.next();
							if (groupMembers.get(j).getStaffId().equals(key)) {
								subStaff.add(staff);
							}
						}
					} else
						subStaff.add(staff);
				}
				groupList.get(i).setSubStaff(subStaff);
			}
			// Sorted after every group has its subStaff so the sort sees complete groups.
			utils.GroupSort(groupList);
		}
		
		deptList.addAll(utils.getDeptList(app.getDeptMap(CAMApp
				.getInstance().getTenant(), false)));
		// hasSelf picks the list variant that keeps the current user's own entry.
		if (hasSelf)
			staffList.addAll(utils.getStaffListHasSelf(staffMap));
		else
			staffList.addAll(utils.getStaffList(staffMap));
		tree = new DeptTree();
		// initView has to run before the branch below, which touches baffle, searchBox and the
		// grid view it looks up.
		initView();
		decideBackText(intent.getIntExtra("back_type", 0));

		// The grid adapter must exist before the oldList and newList loops at the end of onCreate,
		// because addMember pushes into it.
		gridviewAdapter = new AddChatGridViewAdapter(this,
				parseStaff2Chat(addMemberList), proportion, 0);
		// Three paths. With departments and either manager mode or a non-empty staff map,
		// everything loads locally through InitUsualuse. With departments but no staff, only the
		// staff list is requested. Without departments, query(0) fetches them first, and handler
		// case 1 then requests staff.
		if (deptList.size() > 0) {
			if (sendStaffMap != null) {
				baffle.setVisibility(View.VISIBLE);
				// The filtering watcher is attached here only on the local path. On the server
				// path handler case 0 attaches it once staff arrive.
				searchBox.addTextChangedListener(new TextChangListener());
				alterGridViewWidth();
				gridviewAdapter
						.setHeadClickListener(new AddChatGridViewAdapter.HeadOnClickAlterMember() {
							@Override
							public void alterMember(ChatMessage chat) {
								// Drops the tapped head from the selection. parseStaff2Chat marks
								// people with receiveType 1, and only those are also unchecked in
								// staffList. The adapters that exist so far are then refreshed.
								removeMember(chat.getUserId());
								if (staffList != null && staffList.size() > 0) {
									if (chat.getReceiveType() == 1) {
										utils.setChecked(staffList, chat.getUserId(), false);
									}
									
								}
								if (deptAdapter != null)
									deptAdapter.notifyDataSetChanged();
									if (staffAdapter != null)
									staffAdapter.notifyDataSetChanged();
								if (usualuseAdapter != null)
									usualuseAdapter.notifyDataSetChanged();
							}
						});
				addMemberGridview.setAdapter(gridviewAdapter);
				gridviewAdapter.notifyDataSetChanged();
				new InitUsualuse().execute("");
			} else {
				if (staffMap.size() > 0) {
					baffle.setVisibility(View.VISIBLE);
					searchBox.addTextChangedListener(new TextChangListener());
					alterGridViewWidth();
					gridviewAdapter
							.setHeadClickListener(new AddChatGridViewAdapter.HeadOnClickAlterMember() {
								@Override
								public void alterMember(ChatMessage chat) {
									// Same handling as the manager branch: remove the head,
									// uncheck people (receiveType 1) in staffList, then refresh
									// whichever adapters exist.
									removeMember(chat.getUserId());
									if (staffList != null && staffList.size() > 0) {
										if (chat.getReceiveType() == 1) {
											utils.setChecked(staffList, chat.getUserId(), false);
										}
										
									}
									if (deptAdapter != null){
										deptAdapter.notifyDataSetChanged();
									}
											
									if (staffAdapter != null){
										staffAdapter.notifyDataSetChanged();
									}
										
									if (usualuseAdapter != null)
										usualuseAdapter.notifyDataSetChanged();
								}
							});
					addMemberGridview.setAdapter(gridviewAdapter);
					gridviewAdapter.notifyDataSetChanged();
					new InitUsualuse().execute("");
				} else {
					query(TYPE_STAFF);
				}
			}
		} else {
			query(0);
		}

		// The list view is a plain list here: pull-to-refresh and load-more are both disabled, and
		// onRefresh just stops the spinner.
		staffListView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		staffListView.setDividerHeight(1);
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
		// Preset members are flagged selected and added first. If there are more than
		// maxChooseMember of them, addMember refuses the rest with a toast.
		if (oldList != null && oldList.size() > 0) {
			for (int i = 0; i < oldList.size(); i++) {
				Staff s = oldList.get(i);
				s.setSelected(true);
				addMember(s);
			}
		}

		// newList entries are added after oldList without setSelected, and they count against the
		// same cap.
		if (newList != null && newList.size() > 0) {
			for (int i = 0; i < newList.size(); i++) {
				Staff s = newList.get(i);
				addMember(s);
			}
		}
	}

	/**
	 * Maps a touched side-bar letter to a list position. "#" jumps to the top. For other letters
	 * the staff adapter returns the first position of that section, and -1 means no entry, so the
	 * list stays put.
	 */
	private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (staffAdapter != null) {
				if (s.equals("#")) {
					if (staffListView != null) {
						staffListView.setSelection(0);
					}
				} else {
					int position = staffAdapter
							.getPositionForSection(s.charAt(0));
					if (position != -1) {
						if (staffListView != null) {
							staffListView.setSelection(position);
						}
					}
				}
			}
		}
	}

	/**
	 * Called from InitUsualuse.onPostExecute once usualuseStaffList and deptMap are filled. The
	 * side bar is hidden while this tab is shown.
	 */
	public void initUsualuseAdapter() {
		usualuseAdapter = new Usualuse4TransmitAdapter(this, usualuseStaffList,
				deptList, app, deptMap, staffListView);
		usualuseAdapter.setSelectType(type);
		usualuseAdapter.setMessage(message);
		usualuseAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
			@Override
			public void onScroll(char letter) {
				if (slideBar != null) {
					slideBar.setLightLetter(letter);
				}
			}

		});
		slideBar.setVisibility(View.GONE);
	}

	public void initView() {
		final ImageView searchImageView = (ImageView) findViewById(R.id.search_image);
		searchLay = (RelativeLayout) findViewById(R.id.staff_search);
		deleteImg = (ImageView) findViewById(R.id.search_delete);
		searchBox = (EditText) findViewById(R.id.search_box);
		searchBox.setOnKeyListener(onEnterKey);

		// When focused, the icon moves to the left edge with a 10 px margin and the box sits to
		// its right. When not focused, the box is centred and the icon sits to its left.
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rlp.addRule(RelativeLayout.CENTER_VERTICAL);
					rlp.setMargins(10, 0, 0, 0);
					searchImageView.setLayoutParams(rlp);
					RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp1.addRule(RelativeLayout.RIGHT_OF, R.id.search_image);
					rlp1.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(rlp1);
				} else {
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.LEFT_OF, R.id.search_box);
					rlp.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImageView.setLayoutParams(rlp);
					RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(rlp1);
				}
			}
		});

		// Tapping anywhere in the search strip focuses the box and toggles the soft keyboard.
		searchLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBox.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		deptLv = (RelativeLayout) findViewById(R.id.dept_lv);
		staffLv = (RelativeLayout) findViewById(R.id.staff_lv);
		historyTag = (RelativeLayout) findViewById(R.id.usualTag);
		staffTag = (RelativeLayout) findViewById(R.id.staffTag);
		deptTag = (RelativeLayout) findViewById(R.id.deptTag);
		historyLayout = (RelativeLayout) findViewById(R.id.usual_lv);

		// Each of the three tab cells is sized to two thirds of titleW by topH. Example: a titleW
		// of 300 gives a cell width of 200, with integer division.
		ViewGroup.LayoutParams lp = historyLayout
				.getLayoutParams();
		lp.width = proportion.titleW * 2 / 3;
		lp.height = proportion.topH;

		ViewGroup.LayoutParams lp1 = deptLv
				.getLayoutParams();
		lp1.width = proportion.titleW * 2 / 3;
		lp1.height = proportion.topH;

		ViewGroup.LayoutParams llp = staffLv
				.getLayoutParams();
		llp.width = proportion.titleW * 2 / 3;
		llp.height = proportion.topH;

		scrollView = (HorizontalScrollView) findViewById(R.id.navDept);
		selDepts = (LinearLayout) findViewById(R.id.sel_depts);

		listBody = (RelativeLayout) findViewById(R.id.list_lay);
		addFinishLay = (RelativeLayout) findViewById(R.id.add_finish_lay);
		bottomLay = (RelativeLayout) findViewById(R.id.group_bottom_lay);
		addMemberGridview = (GridView) findViewById(R.id.add_member_gridview);
		addMemberGridview.setSelector(new ColorDrawable(0));
		hScrollview = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);

		addFinishText = (TextView) findViewById(R.id.add_finish_text);
		title = (TextView) findViewById(R.id.select_title_text);
		title.setVisibility(View.GONE);

		// 顶部标签
		rlTabChoose = (RelativeLayout) findViewById(R.id.rela_orga_top_center);
		rlTabChoose.setVisibility(View.VISIBLE);
		tv_usualuse = (TextView) findViewById(R.id.tv_orga_top_center_history);
		tv_department = (TextView) findViewById(R.id.tv_orga_top_center_department);
		tv_staff = (TextView) findViewById(R.id.tv_orga_top_center_staff);
		if (isChooseManager) {
			tv_usualuse.setText("主管");
		}

		goback = (ImageView) findViewById(R.id.goout_select);
		gobackText = (TextView) findViewById(R.id.select_staff_list_back_text);
		gobackLay = (RelativeLayout) findViewById(R.id.goout_select_lay);
		cancel = (TextView) findViewById(R.id.select_cancel);
		baffleLayout = (RelativeLayout) findViewById(R.id.choose_staffs_baffle_layout);
		slideBar = (SideBar) findViewById(R.id.choose_staff_slidebar);
		slideBar.setVisibility(View.GONE);
		slideBar.setOnTouchingLetterChangedListener(new SliderbarListener());

		// Full-screen overlay shown while data loads. It is hidden in InitUsualuse.onPostExecute
		// and in the handler's error and default cases.
		baffle = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		baffleLayout.addView(baffle, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		baffle.setVisibility(View.GONE);

		// Type 1 hides the bottom bar with the finish button and the picked heads.
		if (type == 1) {
			bottomLay.setVisibility(View.GONE);
		}
		// The XListView is built in code in onCreate and only attached to the layout here.
		listBody.addView(staffListView);

		Helper.setHeightAndWidth(goback, proportion.title_backH,
				proportion.title_backW);
		Helper.setHeightAndWidth(tv_usualuse, proportion.select_titleH,
				proportion.titleW);
		Helper.setHeightAndWidth(tv_department, proportion.select_titleH,
				proportion.titleW);
		Helper.setHeightAndWidth(tv_staff, proportion.select_titleH,
				proportion.titleW);

		searchLay.getLayoutParams().height = proportion.searchH;
		// Runs on a 200 ms delay, so the scroll happens after the grid width has been set.
		moveHorizontalScrollView();
		deptTag.setBackgroundColor(Color.TRANSPARENT);
		staffTag.setBackgroundColor(Color.TRANSPARENT);
		historyTag.setBackgroundColor(Color.WHITE);
		deptLv.setOnClickListener(new SwitchDept());
		staffLv.setOnClickListener(new SwitchStaff());
		historyLayout.setOnClickListener(new SwitchUsualUse());
		// This watcher only toggles the clear icon. A TextChangListener added later does the same
		// and also filters.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString().toLowerCase();
				if (searchText == null || searchText.length() == 0) {
					deleteImg.setVisibility(View.GONE);
				} else {
					deleteImg.setVisibility(View.VISIBLE);
				}
			}
		});

		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStaff4TransmitActivity.this.finish();
			}
		});
		// Hides the keyboard before closing so it does not stay open over the previous screen,
		// then plays the slide-out animation.
		gobackLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchBox != null)
					Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
							searchBox);

				SelectStaff4TransmitActivity.this.finish();
				SelectStaff4TransmitActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/**
	 * Filters the active tab's list as the search text changes, choosing the source and target
	 * adapter from adptFlag.
	 */
	class TextChangListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lower-cased before being passed to ChooseUtil.search, so the match does not depend
			// on the case typed.
			String searchText = s.toString().toLowerCase();

			ArrayList<Staff> filterList;
			if (searchText != null && searchText.length() != 0) {
				deleteImg.setVisibility(View.VISIBLE);
				// The usual-use tab searches only usualuseStaffList. The staff and department tabs
				// search all of staffList with the last flag set to true and hide the breadcrumb
				// bar while filtering.
				if (adptFlag == 0)
					filterList = ChooseUtil.search(usualuseStaffList,
							searchText, false);
				else {
					scrollView.setVisibility(View.GONE);
					filterList = ChooseUtil.search(staffList, searchText, true);
				}

				// A null result means no match: the active adapter gets an empty list and subtree
				// is cleared.
				if (filterList == null) {
					// 没有找到符合过滤条件的联系人
					ArrayList<Staff> emptyList = new ArrayList<Staff>();
					subtree.clear();
					// 需刷新数据的三种adapter
					switch (adptFlag) {
					case 0:
						if (usualuseAdapter != null) {
							usualuseAdapter.setCurrStaffList(emptyList);
							usualuseAdapter.notifyDataSetChanged();
						}
						break;
					case 1:
						if (staffAdapter != null) {
							staffAdapter.setCurrStaffList(emptyList);
							staffAdapter.notifyDataSetChanged();
						}
						break;
					case 2:
						if (deptAdapter != null) {
							deptAdapter.setCurrStaffList(emptyList);
							deptAdapter.notifyDataSetChanged();
						}
						break;
					}
				} else {
					// 有搜索结果
					switch (adptFlag) {
					case 0:
						if (usualuseAdapter != null) {
							usualuseAdapter.setCurrStaffList(filterList);
							usualuseAdapter.notifyDataSetChanged();
						}
						break;
					case 1:
						if (staffAdapter != null) {
							staffAdapter.setCurrStaffList(filterList);
							staffAdapter.notifyDataSetChanged();
						}
						break;
					// On the department tab, results are limited to the current department and its
					// descendants. Example: current D with children E and F; matches in E and in
					// an unrelated G leave only the E staff. Department rows are cleared while
					// filtering.
					case 2:
						if (deptAdapter != null) {
							deptAdapter.setJumpFlag(false);
							deptAdapter.setCurrDeptList(new ArrayList<Dept>());
							ArrayList<Staff> showStaffs = new ArrayList<Staff>();
							// Cleared first because smallTree appends to the field.
							subtree.clear();
							subtree = smallTree(deptAdapter.getCurrDeptment());
							boolean isContains = false;
							for (int i = 0; i < filterList.size(); i++) {
								Staff staff = filterList.get(i);
								for (int j = 0; j < subtree.size(); j++) {
									Dept dept = subtree.get(j);
									if (staff.getDeptid().equals(dept.getId())) {
										isContains = true;
									}
								}
								if (isContains) {
									showStaffs.add(staff);
								}
								// Reset per staff so one match does not carry over to the next
								// person.
								isContains = false;
							}
							deptAdapter.setCurrStaffList(showStaffs);
							deptAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else {
				// Empty text restores each tab's full list. On the department tab it restores the
				// current department's sub-departments and staff, shows the breadcrumb only if ds
				// has entries, and sets the jump flag when the department line has more than one
				// level.
				deleteImg.setVisibility(View.GONE);
				switch (adptFlag) {
				case 0:
					if (usualuseAdapter != null) {
						usualuseAdapter.setCurrStaffList(usualuseStaffList);
						usualuseAdapter.notifyDataSetChanged();
					}

					break;
				case 1:
					if (staffAdapter != null) {
						staffAdapter.setCurrStaffList(staffList);
						staffAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					if (deptAdapter != null) {
						if (ds.size() > 0) {
							scrollView.setVisibility(View.VISIBLE);

						} else {
							scrollView.setVisibility(View.GONE);
						}

						Dept dept = deptAdapter.getCurrDeptment();
						if (dept != null) {
							deptAdapter.setCurrStaffList(dept.getSubStaffs());
							deptAdapter.setCurrDeptList(dept.getSubDept());
							if (deptAdapter.getDeptLine().size() > 1) {
								deptAdapter.setJumpFlag(true);
							} else {
								deptAdapter.setJumpFlag(false);
							}
							deptAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
			}
		}
	}

	/** 查找dept的所有层末端树结构 */
	public ArrayList<Dept> smallTree(Dept d) {
		// Depth-first pre-order: appends d, then each child's subtree, and returns the shared
		// subtree field itself. Example: A with children B (child C) and D yields [A, B, C, D].
		// Without clearing beforehand, earlier results stay in front.
		subtree.add(d);
		if (d.getSubDept().size() > 0) {
			for (int n = 0; n < d.getSubDept().size(); n++) {
				Dept dpt = d.getSubDept().get(n);
				smallTree(dpt);
			}
		}
		return subtree;
	}

	public void query(int type) {

		app.getVersionDbHelper(CAMApp.getInstance().getTenant());
		// Both request kinds post to the same ChatQuery URL as
		// {"message":{"kind":k,"type":1,"version":0}}: kind 1 for departments and kind 3 for
		// staff. Any other type value builds the request but starts no task.
		HttpPost httpPost = new HttpPost(res.req(RequestURL.Path.ChatQuery));
		switch (type) {
		case 0:// 部门列表
			QueryDeptTask task2 = new QueryDeptTask(
					SelectStaff4TransmitActivity.this, handler, null, app);
			try {
				JSONObject postData = new JSONObject();

				JSONObject msg = new JSONObject();
				msg.put("kind", 1);
				msg.put("type", 1);
				msg.put("version", 0);
				postData.put("message", msg);

				StringEntity entity = new StringEntity(postData.toString(),
						"utf-8");

				httpPost.setEntity(entity);
				// The task reports its result to handler, case 1 for departments, which then
				// triggers the staff query. An exception while building the body is only printed,
				// so no message reaches the handler.
				task2.execute(new HttpJson(httpPost));
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case TYPE_STAFF: // 人员列表
			QueryStaffTask task = new QueryStaffTask(
					SelectStaff4TransmitActivity.this, handler, null, app);
			try {
				JSONObject postData = new JSONObject();

				JSONObject msg = new JSONObject();
				msg.put("kind", 3);
				msg.put("type", 1);
				msg.put("version", 0);
				postData.put("message", msg);

				StringEntity entity = new StringEntity(postData.toString(),
						"utf-8");

				httpPost.setEntity(entity);
				task.execute(new HttpJson(httpPost));
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/** 设置已选者区域宽度 */
	public void alterGridViewWidth() {
		// Width = n heads plus n+1 gaps of a tenth of a head. Example: n=3 and staff_headH=100
		// give 300 + 4*10 = 340. With n=0 the result is just one gap, and the column count is 0.
		this.width = (addMemberList.size() * proportion.staff_headH)
				+ (addMemberList.size() + 1) * proportion.staff_headH * 1 / 10;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		addMemberGridview.setLayoutParams(linearParams); // 设置GridView的布局参数
		// The gap is staff_headH/10 with integer division, so a head size of 95 gives 9 px.
		addMemberGridview.setHorizontalSpacing(proportion.staff_headH * 1 / 10);
		addMemberGridview.setColumnWidth(proportion.staff_headH); // 设置列宽
		addMemberGridview.setStretchMode(GridView.NO_STRETCH);
		addMemberGridview.setNumColumns(addMemberList.size());
	}

	/** 延迟将已选人员的横向滚动条滚动到最右侧 */
	public void moveHorizontalScrollView() {
		// Scrolls to the width computed in alterGridViewWidth after 200 ms. HorizontalScrollView
		// clamps scrollTo to its content, so a larger width just lands at the right end.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hScrollview.scrollTo(width, 0);
			}
		}, 200);
	}

	/** 增加已选人 */
	public boolean addMember(Staff staff) {
		// Rejects the add with a toast once the cap is reached. Example: cap 9 with 9 picked shows
		// "最多可选9个" and returns false. A non-positive cap skips the check.
		if (maxChooseMember > 0 && addMemberList.size() >= maxChooseMember) {
			T.showShort(this, "最多可选" + maxChooseMember + "个");
			return false;
		}

		addMemberList.add(staff);
		gridviewAdapter.setMemberList(parseStaff2Chat(addMemberList));
		alterGridViewWidth();
		moveHorizontalScrollView();

		// Turns on the finish button and labels it with the count, such as "完成(3)". A new
		// FinishOnclick is attached on every add.
		if (addMemberList.size() > 0) {
			addFinishLay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" + addMemberList.size() + ")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setOnClickListener(new FinishOnclick());
		}

		return true;
	}

	/** 移除已选人 */
	public void removeMember(String id) {
		// Removes only the first entry with a matching id. An unknown id leaves the list as it is,
		// but the grid and label are still refreshed.
		for (int i = 0; i < addMemberList.size(); i++) {
			Staff s = addMemberList.get(i);
			if (s.getId().equals(id)) {
				addMemberList.remove(s);
				break;
			}
		}
		gridviewAdapter.setMemberList(parseStaff2Chat(addMemberList));
		alterGridViewWidth();
		moveHorizontalScrollView();
		addFinishText.setText(finish + "(" + addMemberList.size() + ")");
		// With nothing left, the label goes back to plain "完成", the background switches, and the
		// click listener is removed so the button does nothing.
		if (addMemberList.size() == 0) {
			addFinishText.setText(finish);
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			addFinishLay.setBackgroundResource(R.drawable.btn_background2);
			addFinishLay.setOnClickListener(null);
		}
	}

	public void removeOldList() {

		// Matches by id and drops the first occurrence for each old member, so the returned list
		// holds only the newly picked staff.
		if (oldList != null && oldList.size() > 0) {
			for (int k = 0; k < oldList.size(); k++) {
				Staff old = oldList.get(k);
				for (int i = 0; i < addMemberList.size(); i++) {
					Staff s = addMemberList.get(i);
					if (s.getId().equals(old.getId())) {
						addMemberList.remove(s);
						break;
					}
				}
			}
		}
	}

	/**
	 * Built with the default constructor during activity construction, so it runs on the main
	 * looper and can touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reply to the staff query: replaces staffList, then builds the department tree, marks
			// fixed, checked and previous-owner staff, and creates the staff adapter.
			case 0: // 人员列表
				SelectStaff4TransmitActivity.this.staffList.clear();
				SelectStaff4TransmitActivity.this.staffList
						.addAll((ArrayList<Staff>) msg.obj);

				// 同样依赖人员名册数据的通讯录人员搜索功能
				if (staffList.size() > 0) {
					searchBox.addTextChangedListener(new TextChangListener());
				}

				// 设置部门结构
				if (tree.hasTwoBas(deptList)) {
					tree.setDeptTree(deptList, staffList);
				} else {
					tree.getDeptTree(deptList, staffList);
				}

				cn = new CodeName();
				deptMap = cn.getDeptName(deptList);

				// 设置固定参与人员
				if (oldList != null && oldList.size() > 0) {
					// Order matters: oldList members are tagged as fixed, newList members are
					// checked, and oldStaff is tagged last.
					utils.setTag(staffList, oldList);
				}

				if (newList != null && newList.size() > 0) {
					utils.setChecked(staffList, newList);
				}

				if (oldStaff != null) {
					utils.setTag(staffList, oldStaff);
				}

				staffAdapter = new SelectStaff4TransmitAdapter(
						SelectStaff4TransmitActivity.this, staffList, deptList,
						app, deptMap, staffListView);

				staffAdapter.setSelectType(type);
				staffAdapter.setMessage(message);
				staffAdapter
						.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
							@Override
							public void onScroll(char letter) {
								if (slideBar != null) {
									slideBar.setLightLetter(letter);
								}
							}

						});
				staffListView.setAdapter(staffAdapter);
				staffAdapter.notifyDataSetChanged();

				alterGridViewWidth();

				// The grid adapter is recreated from the current addMemberList, so picks made in
				// onCreate carry over to the new adapter.
				gridviewAdapter = new AddChatGridViewAdapter(
						SelectStaff4TransmitActivity.this,
						parseStaff2Chat(addMemberList), proportion, 0);

				gridviewAdapter
						.setHeadClickListener(new AddChatGridViewAdapter.HeadOnClickAlterMember() {
							@Override
							public void alterMember(ChatMessage chat) {
								removeMember(chat.getUserId());
								if (staffList != null && staffList.size() > 0) {
									if (chat.getReceiveType() == 1) {
										utils.setChecked(staffList, chat.getUserId(), false);
									}
									
								}

								if (deptAdapter != null)
									deptAdapter.notifyDataSetChanged();
								if (staffAdapter != null)
									staffAdapter.notifyDataSetChanged();
								if (usualuseAdapter != null){
									usualuseAdapter.notifyDataSetChanged();
								}
									

							}
						});
				addMemberGridview.setAdapter(gridviewAdapter);
				gridviewAdapter.notifyDataSetChanged();
				// InitUsualuse then builds the usual-use list and the virtual department, as on
				// the local path.
				new InitUsualuse().execute("");
				break;
			// Reply to the department query. Departments always arrive before staff on the server
			// path, because staff is requested only here.
			case 1: // 部门列表
				SelectStaff4TransmitActivity.this.deptList.clear();
				SelectStaff4TransmitActivity.this.deptList
						.addAll((ArrayList<Dept>) msg.obj);
				if (deptAdapter != null && deptAdapter.getCurrDeptList() != null) {
					DeptSet.sort(deptAdapter.getCurrDeptList());
				}
				query(TYPE_STAFF);
				break;
			// Re-enables the finish button, removes the loading overlay and shows the error text
			// from msg.obj.
			case 101:// 错误提示
				SelectStaff4TransmitActivity.this.addFinishLay.setClickable(true);
				if (baffle != null) {
					baffle.setVisibility(View.GONE);
				}
				String error = (String) msg.obj;
				Toast.makeText(SelectStaff4TransmitActivity.this, error,
						Toast.LENGTH_LONG).show();

				break;
			// Navigation message carrying a Dept in obj and a flag in arg1. It extends the
			// breadcrumb path ds and picks its root topD.
			case 257:
				final Dept dept = (Dept) msg.obj;
				int tag = msg.arg1;
				// The virtual "my department" node replaces the whole path with myDept's real
				// ancestors plus myDept. The root becomes the synthetic "全部" node when there are
				// several bases, and otherwise the department whose id is the virtual node's
				// superId.
				if(dept!=null && "mygroup_code".equals(dept.getId()) && myDept != null){
					ds = getMyDeptParents(myDept.getId());
					ds.add(myDept);
					deptAdapter.setDeptLine(ds);
					deptAdapter.setCurrDeptment(myDept, myDept.getSubDept(), myDept.getSubStaffs());
					
					if (hasMoreBas) {
						topD = new Dept("123456", "全部", "");
					}else{
						topD = app.getDeptInfoDbHelper(app.getTenant()).getDept(dept.getSuperId());
					}
					
					
				}else{					
					// arg1 of 1 starts a path. The first entry is the parent from the DB, or, for
					// a top-level department, a synthetic "全部" root that also becomes the superior
					// of every top-level department.
					if (tag == 1) {
						if (dept.getSuperId() != null
								&& !dept.getSuperId().equals("")
								&& !dept.getSuperId().equals("123456")) {
							topD = app.getDeptInfoDbHelper(app.getTenant())
									.getDept(dept.getSuperId());
							ds.add(topD);
						} else {
							Dept myd = new Dept("123456", "全部", "");
							for (int i = 0; i < deptList.size(); i++) {
								Dept d = deptList.get(i);
								if (d.getSuperId() == null
										|| d.getSuperId().equals("")
										|| d.getSuperId().equals("123456"))
									d.setSuperior(myd);
							}
							topD = myd;
							ds.add(myd);
						}
					}
					
					if (dept != null) {
						ds.add(dept);
					}
				}
				

				// A breadcrumb is drawn only for two or more levels. Each entry carries its index
				// as a tag. Every entry except the last is blue, clickable and followed by an
				// arrow. Example: ds [全部, A, B] shows 全部 > A > B with 全部 and A clickable.
				if (ds.size() > 1) {
					selDepts.removeAllViews();
					scrollView.setVisibility(View.VISIBLE);

					for (int i = 0; i < ds.size(); i++) {
						final TextView tvDept = new TextView(
								SelectStaff4TransmitActivity.this);
						final Dept d = ds.get(i);
						tvDept.setText(d.getName());
						tvDept.setGravity(Gravity.CENTER_VERTICAL);
						tvDept.setTextSize(17.0f);
						tvDept.setClickable(false);
						tvDept.setTag(Integer.valueOf(i));
						LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);// 控制空间的宽和高
						linearParams.setMargins(2, 0, 7, 2);
						tvDept.setLayoutParams(linearParams);
						tvDept.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the root clears the path, returns the adapter to the top
								// level and hides the bar. Tapping a middle entry trims every
								// later entry from ds and from the bar (each text view with a
								// higher tag, plus the arrow before it), then shows that
								// department's children.
								if (d.getId().equals(topD.getId())) {
									ArrayList<Dept> removeDept = getTopDeptList(
											d, ds);
									ds.clear();

									deptAdapter.goToLevel(d);
									deptAdapter.removeTopDept(removeDept);
									DeptSet.sort(deptAdapter
											.getCurrDeptList());
									deptAdapter.notifyDataSetChanged();

									selDepts.removeAllViews();
									scrollView.setVisibility(View.GONE);
								} else {
									ArrayList<Dept> removeDept = getTopDeptList(
											d, ds);
									deptAdapter.removeTopDept(removeDept);
									removeSubDepts(ds, d);
									DeptSet.sort(deptAdapter
											.getCurrDeptList());

									for (int i = selDepts.getChildCount(); i > 0; i--) {
										View tmpView = selDepts
												.getChildAt(i);
										if (tmpView instanceof TextView
												&& (Integer) tmpView
														.getTag() > (Integer) tvDept
														.getTag()) {
											selDepts.removeView(tmpView);
											selDepts.removeView(selDepts
													.getChildAt(i - 1));
										}
									}

									tvDept.setTextColor(Color.BLACK);
									tvDept.setClickable(false);

									deptAdapter.setCurrDeptment(d);
									deptAdapter.setCurrDeptList(d
											.getSubDept());
									deptAdapter.setCurrStaffList(d
											.getSubStaffs());
									deptAdapter.notifyDataSetChanged();
								}
							}
						});
						selDepts.addView(tvDept);

						ImageView ivArrow = new ImageView(
								SelectStaff4TransmitActivity.this);
						ivArrow.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
								30, 50));
						ivArrow.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.list_arrownext_a));
						if (i != ds.size() - 1) {
							tvDept.setClickable(true);
							tvDept.setTextColor(Color.parseColor("#1BCBFF"));
							selDepts.addView(ivArrow);
						}
					}
				}

				// 选中部门有时部门列表比横向滚动条长度还长，在所有列表数据加载完毕后将荧屏显示控制到最右边
				postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
					}
				}, 200);
				break;
			// Any other code re-enables the finish button and hides the overlay.
			default:
				if (SelectStaff4TransmitActivity.this.addFinishLay != null) {
					SelectStaff4TransmitActivity.this.addFinishLay.setClickable(true);
				}
				if (baffle != null) {
					baffle.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/** 列表标签点击实现类 */
	class SwitchDept implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// gotoGroupTag records the tab; setDeptView does the actual switch.
			gotoGroupTag = 2;
			setDeptView();
		}
	}

	class SwitchStaff implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			gotoGroupTag = 1;
			setStaffView();
		}

	}

	class SwitchUsualUse implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Resets the search, hides the breadcrumb and highlights the usual-use tab. The
			// adapter is reused if it already exists, and the side bar is hidden.
			gotoGroupTag = 0;
			app.getStaffMap(
					CAMApp.getInstance().getTenant(), false);
			Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
					searchBox);
			searchBox.setText("");
			searchBox.clearFocus();
			adptFlag = TYPE_USUALUSE;
			scrollView.setVisibility(View.GONE);
			selDepts.removeAllViews();
			deptTag.setBackgroundColor(Color.TRANSPARENT);
			staffTag.setBackgroundColor(Color.TRANSPARENT);
			historyTag.setBackgroundColor(Color.WHITE);
			if (usualuseAdapter == null) {
				usualuseAdapter = new Usualuse4TransmitAdapter(SelectStaff4TransmitActivity.this,
						usualuseStaffList, deptList, app, deptMap,
						staffListView);
			}
			usualuseAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
				@Override
				public void onScroll(char letter) {
					if (slideBar != null) {
						slideBar.setLightLetter(letter);
					}
				}
			});
			staffListView.setAdapter(usualuseAdapter);
			usualuseAdapter.notifyDataSetChanged();
			slideBar.setVisibility(View.GONE);
		}
	}

	/** 设置人员视图 */
	public void setStaffView() {
		Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
				searchBox);
		// Keeps the overlay above the list while the staff adapter is attached.
		baffle.bringToFront();
		adptFlag = TYPE_STAFF;
		preView = STAFF_VIEW;
		searchBox.setText("");
		searchBox.clearFocus();
		deptTag.setBackgroundColor(Color.TRANSPARENT);
		staffTag.setBackgroundColor(Color.WHITE);
		scrollView.setVisibility(View.GONE);
		selDepts.removeAllViews();
		historyTag.setBackgroundColor(Color.TRANSPARENT);

			// Reuses the adapter built by the handler or InitStaffAdapter. If there is none, it
			// builds one over the same staffList.
			if (staffAdapter == null) {
				staffAdapter = new SelectStaff4TransmitAdapter(SelectStaff4TransmitActivity.this,
						staffList, deptList, app, deptMap, staffListView);
			}
			staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
				@Override
				public void onScroll(char letter) {
					if (slideBar != null) {
						slideBar.setLightLetter(letter);
					}
				}
			});

			staffAdapter.setSelectType(type);
			staffAdapter.setMessage(message);
			staffListView.setAdapter(staffAdapter);
			staffAdapter.notifyDataSetChanged();
		
		// The side bar is shown only on this tab, matching SliderbarListener, which scrolls
		// through staffAdapter.
		slideBar.setVisibility(View.VISIBLE);
	}

	public void setDeptView() {
		Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
				searchBox);
		searchBox.setText("");
		adptFlag = TYPE_DEPT;
		preView = DEPT_VIEW;
		scrollView.setVisibility(View.GONE);
		selDepts.removeAllViews();
		searchBox.clearFocus();
		deptTag.setBackgroundColor(Color.WHITE);
		staffTag.setBackgroundColor(Color.TRANSPARENT);
		historyTag.setBackgroundColor(Color.TRANSPARENT);


			slideBar.setVisibility(View.GONE);
			// A new department adapter is built on each switch, so browsing restarts at the top
			// level. It receives handler, and handler case 257 reads the Dept messages.
			deptAdapter = new Department4TransmitAdapter(
					SelectStaff4TransmitActivity.this, staffList, deptList, app,
					deptMap, staffListView, handler);

			deptAdapter.setSelectType(type);
			deptAdapter.setMessage(message);
			deptAdapter.setCantClickable(clickTip);

			staffListView.setAdapter(deptAdapter);
			deptAdapter.notifyDataSetChanged();
	}

	/**
	 * Breadcrumb path, root first. Handler case 257 extends it, breadcrumb taps trim it, and
	 * clearing the search reads its size.
	 */
	ArrayList<Dept> ds = new ArrayList<Dept>();// 存放部门路径
	/**
	 * Root entry of the current path. A breadcrumb tap on it resets the whole path.
	 */
	Dept topD = null;// 存放部门树的根对象

	private void removeSubDepts(List<Dept> ds, Dept d) {
		// Recursively removes from ds every descendant of d that is present. A child that is
		// missing stops the descent on that branch. Example: ds [R, A, B, C] with A > B > C and
		// d=A leaves [R, A].
		List<Dept> subDepts = d.getSubDept();
		for (int i = 0; i < subDepts.size(); i++) {
			Dept subd = subDepts.get(i);
			if (ds.contains(subd)) {
				ds.remove(subd);
				if (subd.getSubDept() != null)
					removeSubDepts(ds, subd);
			}
		}
	}

	/** 隐藏输入法 */
	public void hideInputMethod() {
		Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
				searchBox);
	}

	private void decideBackText(int type) {
		// back_type 10 and 12 label the back button with the group string, and 11 with the
		// chat-info string. Other values leave the text from the layout.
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

	class InitGroupAdapter extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... arg0) {
			// For every group, looks up each member id in staffList and collects the matching
			// Staff. This is groups × members × staff comparisons, run on a background thread.
			for (int i = 0; i < groupList.size(); i++) {
				Group group = groupList.get(i);
				ArrayList<String> memberIds = app.getStaffidList(
						CAMApp.getInstance().getTenant(), group.getId());
				for (int j = 0; j < memberIds.size(); j++) {
					String mId = memberIds.get(j);
					for (int k = 0; k < staffList.size(); k++) {
						Staff staff = staffList.get(k);
						if (staff.getId().equals(mId)) {
							allGroupStaff.add(staff);
							break;
						}
					}
				}
			}
			// The same person can sit in several groups, so duplicates are removed while
			// first-seen order is kept.
			ChooseUtil.removeDuplicateWithOrder(allGroupStaff);
			return null;
		}
	}

	class InitStaffAdapter extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... arg0) {
			// Built off the UI thread. StaffSet.sort reorders the shared staffList in place, and
			// the same list is referenced by the other adapters.
			staffAdapter = new SelectStaff4TransmitAdapter(SelectStaff4TransmitActivity.this,
					staffList, deptList, app, deptMap, staffListView);
			StaffSet.sort(staffList);
			cUtil.isFirstLetterVisible(staffList);
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Forwards the staff list's stop position and top offset to deptAdapter, if one
			// exists. The adapter is configured here but not attached to the list view.
			staffAdapter.setCallBack(new SelectStaff4TransmitAdapter.CallBack() {

				@Override
				public void onListenStopPosition(int stopPosition) {
					if (deptAdapter != null) {
						deptAdapter.setStop_position(stopPosition);
					}
				}

				@Override
				public void onListenStopTop(int top) {
					if (deptAdapter != null) {
						deptAdapter.setStop_top(top);
					}

				}

			});

			staffAdapter.setSelectType(type);
			staffAdapter.setMessage(message);
			staffAdapter.setFirstVisibleOnScroll(new FirstVisibleOnScroll() {
				@Override
				public void onScroll(char letter) {
					if (slideBar != null) {
						slideBar.setLightLetter(letter);
					}
				}

			});

			super.onPostExecute(result);
		}

	}

	/**
	 * 加载常用人员并构建部门树
	 */
	class InitUsualuse extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... arg0) {
			// This local staffMap shadows the field. It always takes the tenant map, so in manager
			// mode the field and the local map can differ.
			HashMap<String, Staff> staffMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);

			if (sendStaffMap != null) {
				// Stored manager ids are used when choosing a manager, and stored usual-use ids
				// otherwise. In manager mode the ids are resolved against sendStaffMap.
				if (isChooseManager) {
					usualuseStaffList.addAll(cUtil
							.getStaffList(chooseDB.getManagerId(),
									sendStaffMap, hasSelf, app));
				} else {
					usualuseStaffList.addAll(cUtil.getStaffList(chooseDB
							.getUsualuseStaffId(), sendStaffMap, hasSelf, app));
				}
			} else {
				if (isChooseManager) {
					usualuseStaffList.addAll(cUtil.getStaffList(chooseDB.getManagerId(),
							staffMap, hasSelf, app));
				} else {
					usualuseStaffList.addAll(cUtil.getStaffList(chooseDB
							.getUsualuseStaffId(), staffMap, hasSelf, app));
				}

			}

			if (oldList != null && oldList.size() > 0) {
				utils.setTag(staffList, oldList);
			}

			if (newList != null && newList.size() > 0) {
				utils.setChecked(staffList, newList);
			}

			if (oldStaff != null) {
				utils.setTag(staffList, oldStaff);
			}

			// Also sets hasMoreBas, which handler case 257 uses to pick the synthetic root for the
			// virtual node.
			if (tree.hasTwoBas(deptList)) {
				hasMoreBas = true;
				// The staff list's handler (case 0) may have built the tree, "全部" node first.
				if (!DeptTree.baseDeptId.equals(deptList.get(0).getId())) {
					tree.setDeptTree(deptList, staffList);
				}
			} else {
				tree.getDeptTree(deptList, staffList);
			}
			// getTopDept caches its result, so it still returns the same department after the
			// virtual node is inserted.
			Dept tempMyDept = getMyVirtualDept(getTopDept().getId());
			if (tempMyDept  != null) {
				// The virtual "my department" node goes in at index 1, right after the first
				// entry, and is also put first among the top department's children.
				// getMyVirtualDept is called before this insert and never sees the node.
				deptList.add(1, tempMyDept);
				for (int i = 0; i < deptList.size(); i++) {
					if (getTopDept().getId().equals(deptList.get(i).getId())) {
						deptList.get(i).getSubDept().add(0, tempMyDept);
						break;
					}
				}
			}
			// Rebuilt after the insert so the map also covers the virtual node.
			cn = new CodeName();
			deptMap = cn.getDeptName(deptList);

			// Both tasks are started from inside this background step. Staff sorting and group
			// collection therefore run after the tree is built.
			new InitStaffAdapter().execute(""); // 获取员工列表数据
			new InitGroupAdapter().execute(""); // 获取群数据
			return null;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// The adapter is built only after usualuseStaffList and deptMap are filled. The
			// loading overlay is then removed.
			initUsualuseAdapter();
			staffListView.setAdapter(usualuseAdapter);
			usualuseAdapter.notifyDataSetChanged();
			baffle.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}

	class FinishOnclick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (searchBox != null)
				Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
						searchBox);

			Intent sendData = new Intent();
			// Strips the preset oldList members first, so both the "newList" extra and the
			// chooseDB record hold only new picks.
			removeOldList();
			sendData.putExtra("expel_staff_list", expelStaffList);
			sendData.putExtra("newList", addMemberList);
			sendData.putExtra("type", 0);
			if (!StringUtil.isEmpty(itemId)) {
				sendData.putExtra("itemid", itemId);
			}

			setResult(RESULT_OK, sendData);
			SelectStaff4TransmitActivity.this.finish();
			SelectStaff4TransmitActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
			
			// finish() does not stop this method, so the selection is still stored after the
			// result is set.
			chooseDB.replace(addMemberList);
		}
	}

	/** 创建一个名称为newName的群 */
	public void CreateGroup(String newName) {
		newGroup = new Group();
		// The id keeps selfId's length by replacing its tail with the millisecond clock. Example:
		// a 15-character selfId and 13 clock digits give the first 2 characters plus the 13
		// digits. If selfId is shorter than the clock string, substring throws
		// StringIndexOutOfBoundsException.
		int phoLen = app.getSelfId().length();
		int tmLen = (System.currentTimeMillis() + "").length();
		String groupId = app.getSelfId().substring(0, (phoLen - tmLen))
				+ System.currentTimeMillis();
		newGroup.setId(groupId);
		newGroup.setCreatTime(System.currentTimeMillis());
		newGroup.setCreatorId(app.getSelfId());
		newGroup.setDescription(newName);
		// The group is only held in newGroup; nothing here saves or sends it.
		newGroup.setName(newName);
		newGroup.setReadOnly(false);
	}

	/** 返回键处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchBox != null) {
				Helper.hideInputMethod(SelectStaff4TransmitActivity.this,
						searchBox);
			}
			// Outside the group view Back closes the screen. In the group view it restores the
			// tabs and title, reopens the previous tab and resets currentView to preView.
			if(currentView != GROUP_VIEW){
				this.finish();
				
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}else{
				gobackLay.setVisibility(View.VISIBLE);
				rlTabChoose.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
				if(preView==STAFF_VIEW){
					setStaffView();
				}else if(preView==DEPT_VIEW){
					setDeptView();
				}
				currentView = preView;
				setSearchBoxHit();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	View.OnKeyListener onEnterKey=new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Enter hides the keyboard and clears focus, and the key is consumed. The action is
			// not checked, so this runs for both press and release.
			if (keyCode== KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				searchBox.clearFocus();

				return true;
			}
			return false;

		}
	};

	public int getCurrentView() {
		return currentView;
	}

	public void setCurrentView(int currentView) {
		// Apart from onKeyDown restoring preView, this setter is the way currentView can become
		// GROUP_VIEW.
		this.currentView = currentView;
	}

	public void setSearchBoxHit() {
		// Called from onKeyDown when leaving the group view, to reset the search prompt.
		searchBox.setHint("输入姓名或手机号搜索");
	}
	
	/**
	 * Returns null when the user is not in staffMap, already belongs to the top department, or
	 * the user's department is not in deptList. The label lists the ancestors below the top
	 * department, joined by backslashes.
	 */
	private Dept getMyVirtualDept(String topDeptID){
		 
		// A null result is also returned when the user's department is not in deptList. myDept is
		// set as a side effect, and handler case 257 reads it later.
		String selfId = CAMApp.getInstance().getSelfId();
		Staff staff = staffMap.get(selfId);
		if(staff!=null){
			if(!staff.getDeptid().equals(topDeptID)){
				Dept dept = new Dept("mygroup_code", "我的部门", topDeptID);
				String myDeptId = staff.getDeptid();
				ArrayList<Dept> myDeptList = new ArrayList<Dept>();
				ArrayList<Staff> myStaffList = new ArrayList<Staff>();
				// Collects the user's direct sub-departments and finds the user's own department
				// in a single pass.
				for (int i = 0; i < deptList.size(); i++) {
					Dept iterDept = deptList.get(i);
					if(iterDept.getSuperId().equals(myDeptId)){
						myDeptList.add(iterDept);
						CAMLog.d("MyDebug", "subDeptList --" + iterDept.getName());
					}
					if(iterDept.getId().equals(myDeptId)){
						myDept = iterDept;
					}
				}
				
				if (myDept == null)
					return null;
				// Only staff whose department is exactly the user's are attached; sub-department
				// staff stay under their own nodes.
				for(int i=0;i<staffList.size();i++){
					Staff itr = staffList.get(i);
					if(itr.getDeptid().equals(myDeptId)){
						myStaffList.add(itr);
						CAMLog.d("MyDebug", "subStaffList --" + itr.getName());
					}
				}
				
				dept.setSubDept(myDeptList);
				dept.setSubStaffs(myStaffList); 
				
				DeptInfoDbHelper deptDbHelper = CAMApp.getInstance().getDeptInfoDbHelper(CAMApp
						.getInstance().getTenant());
				String pathName = "";
				
				// Walks the ancestors through the DB and prepends names, leaving out the top
				// department. Example: top T > A > B > user's M gives "A\B", then "A\B\M", and the
				// name 我的部门（A\B\M）.
				Dept parentDept = deptDbHelper.getDept(myDept.getSuperId());
				while(parentDept!=null){
					if(!parentDept.getId().equals(getTopDept().getId())){
						if(TextUtils.isEmpty(pathName))
							pathName = parentDept.getName();
						else
							pathName = parentDept.getName()+"\\"+pathName;
					}
					parentDept = deptDbHelper.getDept(parentDept.getSuperId());
				}
				if(myDept!=null){
					if(TextUtils.isEmpty(pathName))
							pathName = myDept.getName();
					else
						pathName = pathName +"\\"+ myDept.getName();
				}
				dept.setName("我的部门（" + pathName + "）");
				return dept;
			}
		}
		return null;
	}
	
	private Dept getTopDept(){
		// Computed once and cached. The loop does not break, so the last entry with an empty
		// superId wins, and with none the first entry is used. An empty deptList makes get(0)
		// throw IndexOutOfBoundsException.
		if(topDept==null){
			for(int i=0;i<deptList.size();i++){
				if(TextUtils.isEmpty(deptList.get(i).getSuperId()))
					topDept = deptList.get(i);
			}
			if(topDept==null)
				topDept = deptList.get(0);
		}
		return topDept;
	}
	
	private Dept getParentDept(String deptId){
		// Linear scan: returns the first department whose sub-department list contains the id, or
		// null for an empty id or when no parent is found.
		if(TextUtils.isEmpty(deptId))
			return null;
		for(int i=0;i<deptList.size();i++){
			ArrayList<Dept> subDeptList = deptList.get(i).getSubDept();
			for(int j=0;j<subDeptList.size();j++){
				if(deptId.equals(subDeptList.get(j).getId())){
					return deptList.get(i);
				}
			}
		}
		return null;
	}
	
	private ArrayList<Dept> getMyDeptParents(String myDeptId){
		// Climbs through getParentDept and inserts at the front, so the list is root first and
		// leaves out myDeptId itself. Example: T > A > M gives [T, A].
		ArrayList<Dept> pathList = new ArrayList<Dept>();
		Dept parentDept = getParentDept(myDeptId);
		while(parentDept!=null){
			pathList.add(0, parentDept);
			parentDept = getParentDept(parentDept.getId());
		}
		return pathList;
	}
	

	/** 根据固定级别截取部门级别数组 */
	private ArrayList<Dept> getTopDeptList(Dept d, List<Dept> ds) {
		// Matches by reference (==) and returns every entry after d. Example: ds [R, A, B, C] with
		// d=A gives [B, C]. If d is not in ds, the result is empty.
		ArrayList<Dept> removeDeptList = new ArrayList<Dept>();
		for (int i = 0; i < ds.size(); i++) {
			if (d == ds.get(i)) {
				for (int j = i + 1; j < ds.size(); j++) {
					Dept dd = ds.get(j);
					removeDeptList.add(dd);
				}
			}
		}
		return removeDeptList;
	}

	/** 设置数据清空 */
	public void setSearchBoxEmpty() {
		searchBox.setText("");
	}

	/** 是否是转发状态 */
	public boolean isTransmit() {
		return isTransmit;
	}

	public void setTransmit(boolean isTransmit) {
		this.isTransmit = isTransmit;
	}

	/** 填充转换变量 */
	private ArrayList<ChatMessage> parseStaff2Chat(ArrayList<Staff> staffList) {
		// Turns each Staff into a ChatMessage with its id and name. receiveType is 2 for group
		// entries and 1 otherwise, and the head-click listeners uncheck only type 1.
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		for (int i = 0; i < staffList.size(); i++) {
			ChatMessage msg = new ChatMessage();
			msg.setUserId(staffList.get(i).getId());
			if (staffList.get(i).isGroup) {
				msg.setReceiveType(2);
			} else {
				msg.setReceiveType(1);
			}
			msg.setUserName(staffList.get(i).getName());
			list.add(msg);
		}
		return list;
	}

	/** 判断是否属于预设置灰的数据 */
	public boolean checkedSelect(Staff staff) {
		// True when the staff's id matches any entry of disable_click_list. A missing or empty
		// list gives false.
		boolean result = false;
		if (disableClickList != null && disableClickList.size() > 0) {
			for (int i = 0; i < disableClickList.size(); i++) {
				Staff expelme = disableClickList.get(i);
				if (staff.getId().equals(expelme.getId())) {
					result = true;
					break;
				}
			}
		}

		
		return result;
	}
	
	/** 判断是否与已选人员或自己重名 */
	public boolean checkedSameName(Staff staff) {
		// Exact, case-sensitive name comparison against every picked member and against
		// CAMApp.uname. A person already in the selection therefore also returns true.
		boolean result = false;
		if (addMemberList != null && addMemberList.size() > 0) {
			for (int i = 0; i < addMemberList.size(); i++) {
				Staff addMember = addMemberList.get(i);
				if (staff.getName().equals(addMember.getName())) {
					result = true;
					break;
				}
			}
		}
		if(staff.getName().equals(CAMApp.uname)){
			result = true; 
		}
		return result;
	}

	/** 增加主动移除人员 */
	public void addExpelStaff(Staff staff) {
		// Lazily created and not deduplicated. The list is returned as the "expel_staff_list"
		// extra.
		if (expelStaffList == null)
			expelStaffList = new ArrayList<Staff>();
		expelStaffList.add(staff);
	}
}
