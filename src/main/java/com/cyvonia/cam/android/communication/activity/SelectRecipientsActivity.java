/*
 * Lets the user pick departments and individual staff as recipients from an organisation tree,
 * limited by a permission scope and starting from a preselected set, both passed in the launching
 * Intent. onCreate reads the extras, resolves the preselected ids into the selectedDeptList and
 * selectedStaffList maps, and shows a progress overlay. It then runs InitTask, which builds the
 * permitted department tree off the UI thread; its onPostExecute binds the list and the
 * selected-chip grid. After that, addMember and removeMember keep the two maps compact: a
 * department whose children are all covered replaces them, and removing one member splits its
 * department back into the remaining members. The chip list is then rebuilt from the maps.
 * Drill-down arrives as message 257 on ClickDeptFinishHandler and is tracked in a breadcrumb,
 * while search text swaps the root level for a pseudo-department of matching staff. Tapping the
 * finish area returns the selection as a RecipientsInfo with result code 10.
 */
package com.cyvonia.cam.android.communication.activity;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.AddRecipientsGridViewAdapter;
import com.cyvonia.cam.android.communication.adapter.SelectDeptAdapter;
import com.cyvonia.cam.android.communication.bean.AddRecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.bean.SelectDept;
import com.cyvonia.cam.android.utils.choosemember.util.ChooseUtil;
import com.cyvonia.cam.android.utils.choosemember.util.SearchDeptUtil;
import com.cyvonia.cam.android.utils.choosemember.util.SearchStaffUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Most fields are filled in a fixed order: the selection maps in onCreate, the department lists in
 * InitTask.doInBackground, and the adapters in initDataView. The later callbacks assume that order
 * has completed.
 */
public class SelectRecipientsActivity extends NavigationBaseActivity{
	//标题
	private RelativeLayout title_lay;
	//返回按钮
	private RelativeLayout back_lay;
	//主体
	private RelativeLayout main_lay;
	//已选成员横向滚动区域
	private HorizontalScrollView hScrollview;
	/**
	 * Overlay that holds the inflated progress bar. It is shown in onCreate before loading starts
	 * and hidden in InitTask.onPostExecute.
	 */
	private RelativeLayout baffle_lay;
	//动态显示部门路径
	private LinearLayout pathLay;
	/**
	 * Shows one level of the tree at a time. Each navigation replaces its adapter with a new
	 * SelectDeptAdapter rather than refreshing the old one.
	 */
	private XListView recipients_xv;
	private ImageView back_iv;
	private RelativeLayout finish_lay;//完成后面的区域
	private ImageView searchImg;//搜索图标
	private TextView addFinishText;//完成按钮文字
	private RelativeLayout button_lay;
	/**
	 * Single-row grid of selected chips. alterGridViewWidth gives it an explicit width so that it
	 * scrolls sideways inside hScrollview.
	 */
	private GridView addRecipientsGridview;
	private String backText;
	private String titleText;
	/**
	 * Label prefix for the finish button. While something is selected, the count is appended in
	 * parentheses, e.g. three selections give the prefix followed by "(3)".
	 */
	public final String finish = "完成";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_HIDEKEYBOARD = "extra_hidekeyboard";
	/**
	 * Type codes stored in AddRecipientsInfo and passed as the type argument of the selection
	 * helpers. Those helpers test the literal 0, which equals RECIPIENTS_DEPT.
	 */
	public static final int RECIPIENTS_DEPT = 0;//部门
	public static final int RECIPIENTS_STAFF = 1;//人员
	private CodeName cn;
	private DeptTree tree;
	/**
	 * Tree produced by removeChildDept in InitTask: one synthetic root whose children are the
	 * permitted top departments. rootDeptList reads list.get(0), so it must be loaded and
	 * non-empty before any search text is typed.
	 */
	private ArrayList<SelectDept> list;//存放原始list
	private SelectDeptAdapter deptAdapter;
	private final String ROOT_DEPARTMENT_NAME_DEFAULT = "全部";
	private final String ROOT_DEPARTMENT_NAME_USUAL= "常用部门";
	private final String ROOT_DEPARTMENT_NAME_SEARCH = "搜索结果";
	private EditText searchBox;
	private ImageView deleteImg;//清空搜索内容按钮
	private CAMApp app;
 	/**
 	 * Initial selection from the "recipients" extra. onCreate substitutes an empty one of type 2
 	 * when the extra is absent.
 	 */
 	private RecipientsInfo selectedRecipientsInfo;
 	/**
 	 * Permission scope from the "showrecipients" extra. InitTask reads its type and department
 	 * list directly, so callers are expected to supply it.
 	 */
 	private RecipientsInfo permissionRecipientsInfo;
	private LayoutProportion proportion;
	/**
	 * Flat list of permitted departments returned by ChooseUtil. The parent lookups in
	 * parentIsAllSelected, addAllSelected and the two cancel helpers search it linearly by id.
	 */
	private ArrayList<SelectDept> allDeptList = null;//所有有权限的
	/**
	 * Handed to ChooseUtil in InitTask, and searched by SearchStaffUtil in rootDeptList whenever
	 * search text is present.
	 */
	private ArrayList<Staff> allStaffList = new ArrayList<Staff>();//全部选择人员
	private HashMap<String,Staff> staffList = null;//全部人员
	private ArrayList<SelectDept> deptList = null;//全部部门
	/**
	 * Both selection maps are keyed by id. A whole department may stand in for all of its members,
	 * and the add/remove helpers keep one entry per covered subtree where they can.
	 */
	private HashMap<String, Staff> selectedStaffList = null;//选中人员Map
	private HashMap<String, SelectDept> selectedDeptList = null;//选中部门Map
	/**
	 * Replaced in onCreate by the application's staff map before InitTask runs. getCurrStaffList
	 * scans it to list a department's members.
	 */
	private HashMap<String, Staff> staffMap =  new HashMap<String, Staff>();//全部人员
	/**
	 * Starts empty and is handed to ChooseUtil in InitTask. megerChild, isDeptListParent,
	 * isParentByDept and isParentByStaff look parent departments up in it by id.
	 */
	private HashMap<String, SelectDept> deptMap =  new HashMap<String, SelectDept>();//全部部门
	/**
	 * Breadcrumb stack. Index 0 is the root entry, and the last element is the level currently
	 * shown.
	 */
	private ArrayList<SelectDept> pathList = new ArrayList<SelectDept>();
	private HorizontalScrollView pathScroll;
	/**
	 * Set by TextChangListener whenever the search box is non-empty. It makes rootDeptList and the
	 * breadcrumb taps work on searchList instead of the tree.
	 */
	private boolean isSearching = false;
	private ArrayList<SelectDept> searchList;
	/**
	 * Last width computed by alterGridViewWidth. moveHorizontalScrollView scrolls to it so that
	 * the newest chips are visible.
	 */
	public int width;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the system bar styling is in place before the content view
		// is set.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectrecipients);
		// toggleSoftInput flips the keyboard state, so it runs only when the caller did not ask
		// for EXTRA_HIDEKEYBOARD to be true.
		if(!getIntent().getBooleanExtra(EXTRA_HIDEKEYBOARD, false)) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		app = CAMApp.getInstance();
		proportion = app.getProportion();
		
		selectedRecipientsInfo = (RecipientsInfo)getIntent().getSerializableExtra("recipients");
		permissionRecipientsInfo = (RecipientsInfo)getIntent().getSerializableExtra("showrecipients");
		// The empty default uses type 2, the same type that deptAndStaffMap2RecipientsInfo writes.
		// It gives InitTask non-null id lists to take sizes of.
		if(selectedRecipientsInfo == null) {
			selectedRecipientsInfo = new RecipientsInfo();
			selectedRecipientsInfo.setType(2);
			selectedRecipientsInfo.setDeptList(new ArrayList<String>());
			selectedRecipientsInfo.setStaffList(new ArrayList<String>());
		} 
		backText = getIntent().getStringExtra("back");
		titleText = getIntent().getStringExtra(EXTRA_TITLE);
		//被选中人员map
		if(selectedRecipientsInfo != null) {
			// Each preselected id is resolved against the application's maps. selectedList is
			// derived from the resulting maps, so initView can label the finish button with the
			// initial count.
			selectedStaffList = getStaffList(selectedRecipientsInfo);
			selectedDeptList = getSelectedDeptList(selectedRecipientsInfo);
			selectedList =  deptAndStaffMap2AddRecipientsInfo();
		}else {
			selectedStaffList = new HashMap<String, Staff>();
			selectedDeptList = new HashMap<String, SelectDept>();
			selectedList = new ArrayList<AddRecipientsInfo>();
		}
		// Must be assigned before InitTask starts, because ChooseUtil receives staffMap as an
		// argument there.
		staffMap = app.getStaffMap(app.getTenant(), false);//取全部人员
		initView();
		baffle_lay.setVisibility(View.VISIBLE);
		// The integer argument is not read by doInBackground. The work runs on the shared
		// unlimited thread pool rather than a serial executor.
		new InitTask().executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), 0);
	}
	
	private void initView(){
		title_lay = (RelativeLayout)findViewById(R.id.selectrecipients_title);
		back_lay = (RelativeLayout)findViewById(R.id.selectrecipients_back_lay);
		main_lay = (RelativeLayout)findViewById(R.id.selectrecipients_main_body);
		finish_lay = (RelativeLayout)findViewById(R.id.add_finish_lay);
		pathLay = (LinearLayout)findViewById(R.id.sel_depts);
		baffle_lay = (RelativeLayout)findViewById(R.id.choose_staffs_baffle_layout);
		// Inflates the shared baffle_plate layout and places it in the overlay so a progress
		// spinner shows while InitTask runs.
		RelativeLayout baffleRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) baffleRelativeLayout.findViewById(R.id.progressBar1);
			Helper.setProgressFor6(progressBar);
		baffle_lay.addView(baffleRelativeLayout);
		hScrollview = (HorizontalScrollView)findViewById(R.id.horizontal_scrollview);
		pathScroll = (HorizontalScrollView)findViewById(R.id.navDept);
		recipients_xv = (XListView)findViewById(R.id.selectrecipients_list_xv);
		addFinishText = (TextView)findViewById(R.id.add_finish_text);
		addRecipientsGridview = (GridView)findViewById(R.id.add_member_gridview);
		
		back_iv = (ImageView)findViewById(R.id.selectrecipients_back_iv);
		// The back icon is sized from the screen-proportion values held by the application object,
		// not from the layout XML.
		back_iv.getLayoutParams().height = proportion.title_backH;
		back_iv.getLayoutParams().width = proportion.title_backW;
		
		RelativeLayout searchLay =(RelativeLayout)findViewById(R.id.selectrecipients_staff_search);
		searchBox = (EditText)this.findViewById(R.id.search_box);
		searchImg = (ImageView)this.findViewById(R.id.search_image);//搜索框中搜索图标
		deleteImg = (ImageView)this.findViewById(R.id.search_delete);//清空输入按钮
		searchBox.setOnKeyListener(onEnterKey);
		searchBox.addTextChangedListener(new TextChangListener());
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// When focused, the icon moves to the left edge with a 10px margin and the box
				// sits to its right. When focus is lost, the box is centred and the icon sits just
				// left of it.
				if(b){//获得焦点
					RelativeLayout.LayoutParams searchImgParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					searchImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					searchImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImgParams.setMargins(10, 0, 0, 0);
					searchImg.setLayoutParams(searchImgParams);
					
					RelativeLayout.LayoutParams searchboxBarParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					searchboxBarParams.addRule(RelativeLayout.RIGHT_OF,R.id.search_image);
					searchboxBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(searchboxBarParams);
					
				} else {//失去焦点
					RelativeLayout.LayoutParams searchImgParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					searchImgParams.addRule(RelativeLayout.LEFT_OF,R.id.search_box);
					searchImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(searchImgParams);
					
					RelativeLayout.LayoutParams searchboxBarParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					searchboxBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(searchboxBarParams);
				}
			}
		});
		// Pull-to-refresh and pull-to-load are switched off because the whole tree is loaded once
		// by InitTask.
		recipients_xv.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		recipients_xv.setDividerHeight(1);
		recipients_xv.setFadingEdgeLength(0);
		recipients_xv.setCacheColorHint(0);
		recipients_xv.setPullLoadEnable(false);
		recipients_xv.setPullRefreshEnable(false);
		back_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
		// The finish listener is attached only when something is already selected, here or in
		// addMember. With an empty initial selection, tapping the finish area does nothing until a
		// member is added.
		if(selectedList.size() > 0){
			finish_lay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" +selectedList.size() +")");
			finish_lay.setOnClickListener(new FinishOnclick());
		}else{
			finish_lay.setBackgroundResource(R.drawable.btn_background2);
			addFinishText.setText(finish);
		}
		addFinishText.setTextColor(Color.parseColor("#ffffff"));
		// Clearing the text fires afterTextChanged, which leaves search mode and rebuilds the root
		// level.
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				searchBox.setText("");
			}
		});
		// Tapping anywhere in the search strip focuses the box and opens the keyboard, which also
		// triggers the focused layout above.
		searchLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view){
				searchBox.requestFocus();
				Helper.showInputMethod(SelectRecipientsActivity.this, searchBox);
			}
		});
		if (!TextUtils.isEmpty(backText)) {
			TextView titleBack = (TextView) findViewById(R.id.selectrecipients_back_text);
			titleBack.setText(backText);
		}
		if(!TextUtils.isEmpty(titleText)){
			TextView title = (TextView) findViewById(R.id.select_title_text);
			title.setText(titleText);
		}
		
	}
	
	/**
	 * Builds the result from the current selection maps, not from selectedList, so departments
	 * that stand in for their members are returned as department ids.
	 */
	private class FinishOnclick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Intent it = new Intent();
			it.putExtra("recipients", deptAndStaffMap2RecipientsInfo());
			// Result code 10 is what the caller receives in onActivityResult, with the
			// RecipientsInfo under the "recipients" key.
			SelectRecipientsActivity.this.setResult(10, it);
			finish();
		}
	}
	
	/**
	 * Called from InitTask.onPostExecute on the UI thread once deptList is built. The adapter
	 * receives the selection maps themselves, so its checkboxes and this activity see the same
	 * selection state.
	 */
	private  void initDataView() {
		deptAdapter = new SelectDeptAdapter(this,deptList,proportion,
				selectedDeptList,selectedStaffList,recipients_xv,
				new ClickDeptFinishHandler());
		recipients_xv.setAdapter(deptAdapter);
				
		gridAdapter = new AddRecipientsGridViewAdapter(this, selectedList, proportion);
		// Tapping a chip removes that entry from the selection and then unchecks the matching row
		// if it is on screen.
		gridAdapter.setHeadClickListener(new AddRecipientsGridViewAdapter.HeadOnClickAlterMember() {
			@Override
			public void alterMember(String id) {
				ArrayList<SelectDept> currList;
				AddRecipientsInfo deleteInfo = new AddRecipientsInfo();
				// Linear scan by id in which the last match wins. The entry's type decides whether
				// the id is looked up as a department or as a staff member.
				for(int i = 0;i<selectedList.size();i++) {
					if(id.equals(selectedList.get(i).getId())) {
						deleteInfo = selectedList.get(i);
					}
				}
				// For a department, removeMember updates the maps and getCurrentDept unchecks the
				// corresponding visible row before the adapter is given the list back.
				if(deleteInfo.getType() == RECIPIENTS_DEPT) {
					SelectDept dept = selectedDeptList.get(id);
					removeMember(dept);
					currList = getCurrentDept(dept);
					deptAdapter.setCurrDeptList(currList);
				}else {
					// For staff, every visible staff row with the same id is unchecked, because
					// the adapter's current list holds its own row objects.
					Staff staff = selectedStaffList.get(id);
					removeMember(staff);
					ArrayList<Staff> currStaffList = deptAdapter.getCurrStaffList();
					for(int i = 0;i<currStaffList.size();i++) {
						if(currStaffList.get(i).getId().equals(staff.getId())) {
							currStaffList.get(i).setChecked(false);
						}
					}
					deptAdapter.setCurrStaffList(currStaffList);
				}
				if(deptAdapter!=null){
					deptAdapter.notifyDataSetChanged();
				}
			}
		});
		addRecipientsGridview.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
	}
	
	/**
	 * Runs in InitTask only when there is an initial selection. It rebuilds the root's children
	 * from the application's department map, keeping only ids that are already children of
	 * deptList.get(0) and marking those in selectedDeptList as checked. For example, with children
	 * A and B where only B was preselected, A comes back unchecked and B checked. The new order
	 * follows HashMap iteration of the department map.
	 */
	private void initData() {
		ArrayList<SelectDept> currList = new ArrayList<SelectDept>();
		HashMap<String, Dept> deptMap = app.getDeptMap(app.getTenant(), false);
		Iterator iter = deptMap.keySet().iterator();
		while(iter.hasNext()){
			String key = (String)iter.next();
			Dept dept = deptMap.get(key);
			for(int j = 0;j<deptList.get(0).getDept().size();j++) {
				if(dept.getId().equals(deptList.get(0).getDept().get(j).getId())) {
					SelectDept selectDept = new SelectDept();
					selectDept.setId(dept.getId());
					selectDept.setName(dept.getName());
					selectDept.setSuperId(dept.getSuperId());
					selectDept.order = dept.getOrder();
					// Whole and initial-letter pinyin spellings are stored so the adapter or
					// search utilities can match Chinese names against Latin input.
					selectDept.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(selectDept.getName())));
					selectDept.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin.transform(selectDept.getName())));
					if(selectedDeptList.get(selectDept.getId()) != null) {
						selectDept.setChecked(true);
					}
					currList.add(selectDept);
				}
			}
			
		}
		deptList.get(0).setDept(currList);
	}
	
	
	/**
	 * Resolves each staff id in the given info against the application's staff map. The result is
	 * dereferenced, so every id is expected to exist in that map. Duplicate ids collapse into one
	 * entry.
	 */
	private HashMap<String, Staff> getStaffList(RecipientsInfo permissionRecipientsInfo) {
		HashMap<String, Staff> selectedStaffList = new HashMap<String, Staff>();
		HashMap<String, Staff> staffList = app.getStaffMap(app.getTenant(), false);
		if(staffList != null) {
			for(int i = 0;i<permissionRecipientsInfo.getStaffList().size();i++) {
				Staff staff = staffList.get(permissionRecipientsInfo.getStaffList().get(i));
				selectedStaffList.put(staff.getId(), staff);
			}
		}
		return selectedStaffList;
	}
	
	/**
	 * Builds SelectDept objects in id order for the department ids in the permission info.
	 * InitTask uses them as the displayed list for custom and type-1 scopes, and each id is
	 * expected to be in the application's department map.
	 */
	private ArrayList<SelectDept> getDeptList(RecipientsInfo permissionRecipientsInfo) {
		ArrayList<SelectDept> selectDeptList = new ArrayList<SelectDept>();
		HashMap<String, Dept> deptList = app.getDeptMap(app.getTenant(), false);
		if(deptList != null) {
			for(int i = 0;i<permissionRecipientsInfo.getDeptList().size();i++) {
				Dept dept = deptList.get(permissionRecipientsInfo.getDeptList().get(i));
				SelectDept selectDept = new SelectDept();
				selectDept.setId(dept.getId());
				selectDept.setName(dept.getName());
				selectDept.setSuperId(dept.getSuperId());
				selectDept.order = dept.getOrder();
				selectDept.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(selectDept.getName())));
				selectDept.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin.transform(selectDept.getName())));
				selectDeptList.add(selectDept);
			}
		}
		return selectDeptList;
	}
	
	/**
	 * Same conversion as getDeptList but keyed by id, producing the initial selectedDeptList.
	 * Duplicate ids keep the last copy.
	 */
	private HashMap<String, SelectDept> getSelectedDeptList(RecipientsInfo permissionRecipientsInfo) {
		HashMap<String, SelectDept> selectedDeptList = new HashMap<String, SelectDept>();
		HashMap<String, Dept> deptList = app.getDeptMap(app.getTenant(), false);
		if(deptList != null) {
			for(int i = 0;i<permissionRecipientsInfo.getDeptList().size();i++) {
				Dept dept = deptList.get(permissionRecipientsInfo.getDeptList().get(i));
				SelectDept selectDept = new SelectDept();
				selectDept.setId(dept.getId());
				selectDept.setName(dept.getName());
				selectDept.setSuperId(dept.getSuperId());
				selectDept.order = dept.getOrder();
				selectDept.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(selectDept.getName())));
				selectDept.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin.transform(selectDept.getName())));
				selectedDeptList.put(dept.getId(), selectDept);
			}
		}
		return selectedDeptList;
	}
	
	private HashMap<String, SelectDept> getDeptMap(RecipientsInfo permissionRecipientsInfo) {
		HashMap<String, Dept> deptList = app.getDeptMap(app.getTenant(), false);
		HashMap<String, SelectDept> deptMap = new HashMap<String, SelectDept>();
		if(deptList != null) {
			for(int i = 0;i<permissionRecipientsInfo.getDeptList().size();i++) {
				Dept dept = deptList.get(permissionRecipientsInfo.getDeptList().get(i));
				SelectDept selectDept = new SelectDept();
				selectDept.setId(dept.getId());
				selectDept.setName(dept.getName());
				selectDept.setSuperId(dept.getSuperId());
				selectDept.order = dept.getOrder();
				selectDept.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(selectDept.getName())));
				selectDept.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin.transform(selectDept.getName())));
				deptMap.put(dept.getId(), selectDept);
			}
		}
		return deptMap;
	}

	private AddRecipientsGridViewAdapter gridAdapter;
	/**
	 * Always reassigned from deptAndStaffMap2AddRecipientsInfo after a change, so chips show
	 * departments first and then staff, each in HashMap order.
	 */
	private ArrayList<AddRecipientsInfo> selectedList = new ArrayList<AddRecipientsInfo>();
	public void alterGridViewWidth() {
		// Width equals n chip widths plus n+1 gaps of a tenth of a chip. For n=3 and
		// staff_headH=100 this is 300 + 4*10 = 340. The tenth uses integer division, so
		// staff_headH=95 gives gaps of 9.
		width =  selectedList.size()* proportion.staff_headH + (selectedList.size() + 1)* proportion.staff_headH * 1/10;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
		addRecipientsGridview.setLayoutParams(lp);
		addRecipientsGridview.setHorizontalSpacing(proportion.staff_headH * 1/10);
		addRecipientsGridview.setColumnWidth(proportion.staff_headH);
		addRecipientsGridview.setStretchMode(GridView.NO_STRETCH);
		// One column per selection keeps every chip on a single row. The outer
		// HorizontalScrollView scrolls when that row is wider than the screen.
		addRecipientsGridview.setNumColumns(selectedList.size());
	}
	
	/**
	 * If the staff member's own department is selected as a whole, the member is covered only
	 * through it. That department must then be broken into its other members: cacenlAllSelected is
	 * used when the ancestors are also fully covered, cacenlOneSelected when only that department
	 * is. Otherwise the member is simply dropped from the staff map.
	 */
	public void removeMember(Staff staff) {
		int selectCount = selectedList.size();
		if(selectedDeptList.get(staff.getDeptid()) != null) {
			if(parentIsAllSelected(null,staff,RECIPIENTS_STAFF)) {
				cacenlAllSelected(null,staff,RECIPIENTS_STAFF);
			}else {
				cacenlOneSelected(null,staff,RECIPIENTS_STAFF);
			}
		}else {
			selectedStaffList.remove(staff.getId());
		}
	
		for (int i = 0; i <selectCount;i++ ) { 
			AddRecipientsInfo selectRecipientsInfo = selectedList.get(i);
			if(selectRecipientsInfo.getId().equals(staff.getId())){
				selectedStaffList.remove(staff.getId());
				selectedList.remove(selectRecipientsInfo);
				break;
			}
		}
		// Rebuilding from the maps makes the chips reflect any splitting done above, not just the
		// single entry removed in the loop.
		selectedList = deptAndStaffMap2AddRecipientsInfo();
		gridAdapter.setMemberList(selectedList);
		gridAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		//设置完成右侧人数张数
		addFinishText.setText(finish + "(" + selectedList.size()+")");
	}
	
	/**
	 * Same splitting as the staff overload, but keyed on whether the department's parent is
	 * selected as a whole.
	 */
	public void removeMember(SelectDept dept) {
		int selectCount = selectedList.size();
		if(selectedDeptList.get(dept.getSuperId()) != null) {
			if(parentIsAllSelected(dept,null,RECIPIENTS_DEPT)) {
				cacenlAllSelected(dept,null,RECIPIENTS_DEPT);
			}else {
				cacenlOneSelected(dept,null,RECIPIENTS_DEPT);
			}
		}else {
			selectedDeptList.remove(dept.getId());
		}
	
		for (int i = 0; i <selectCount;i++ ) { 
			AddRecipientsInfo selectRecipientsInfo = selectedList.get(i);
			if(selectRecipientsInfo.getId().equals(dept.getId())){
				selectedDeptList.remove(dept.getId());
				selectedList.remove(selectRecipientsInfo);
				break;
			}
		}
		selectedList = deptAndStaffMap2AddRecipientsInfo();
		gridAdapter.setMemberList(selectedList);
		gridAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		//设置完成右侧人数张数
		addFinishText.setText(finish + "(" + selectedList.size()+")");
	}
	
	public void addMember(Staff staff) {
		//显示在选中的人员列表中
		int selectCount = selectedList.size();
		if(selectCount > 0){
			AddRecipientsInfo info = new AddRecipientsInfo();
			info.setType(RECIPIENTS_STAFF);
			info.setId(staff.getId());
			selectedList.add(selectCount -1,info);
		}else{
			AddRecipientsInfo info = new AddRecipientsInfo();
			info.setType(RECIPIENTS_STAFF);
			info.setId(staff.getId());
			selectedList.add(info);
		}
		// When every sibling of the new member is already selected, all the way up, addAllSelected
		// promotes the selection to the highest fully covered ancestor. Otherwise the member is
		// stored on its own.
		if(parentIsAllSelected(null,staff,RECIPIENTS_STAFF)) {//如果全选给父级部门
			addAllSelected(null,staff,RECIPIENTS_STAFF);
		}else {
			selectedStaffList.put(staff.getId(), staff);
		}
		// After the entry is stored, megerChild collapses a parent whose children are now all
		// selected, or drops selected descendants that the new department already covers.
		megerChild(null,staff,RECIPIENTS_STAFF);//合并子集
		selectedList =  deptAndStaffMap2AddRecipientsInfo();
		gridAdapter.setMemberList(selectedList);
		gridAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		float finishTextWidth = addFinishText.getPaint()
				.measureText(addFinishText
				.getText().toString());
		int finishLayWidth = proportion.appraise_btn_w;
		// After an add the count is positive, so the button switches to its active background and
		// gains the finish listener.
		if(selectedList.size() > 0){
			finish_lay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" +selectedList.size() +")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			finish_lay.setOnClickListener(new FinishOnclick());
		}
		
	}
	
	public void addMember(SelectDept dept) {
		//显示在选中的人员列表中
		int selectCount = selectedList.size();
		if(selectCount > 0){
			AddRecipientsInfo info = new AddRecipientsInfo();
			info.setType(RECIPIENTS_DEPT);
			info.setId(dept.getId());
			selectedList.add(selectCount -1,info);
		}else{
			AddRecipientsInfo info = new AddRecipientsInfo();
			info.setType(RECIPIENTS_DEPT);
			info.setId(dept.getId());
			selectedList.add(info);
		}
		if(parentIsAllSelected(dept,null,RECIPIENTS_DEPT)) {//如果全选给父级部门
			// A department with an empty superId has no parent to promote to, so it is stored as
			// itself even when the check reports full coverage.
			if(StringUtil.isEmpty(dept.getSuperId())) {
				selectedDeptList.put(dept.getId(), dept);
			}else {
				addAllSelected(dept,null,RECIPIENTS_DEPT);
			}
		}else {
			selectedDeptList.put(dept.getId(), dept);
		}
		megerChild(dept,null,RECIPIENTS_DEPT);//合并子集
		selectedList =  deptAndStaffMap2AddRecipientsInfo();
		gridAdapter.setMemberList(selectedList);
		gridAdapter.notifyDataSetChanged();
		alterGridViewWidth();
		moveHorizontalScrollView();
		float finishTextWidth = addFinishText.getPaint()
				.measureText(addFinishText
				.getText().toString());
		int finishLayWidth = proportion.appraise_btn_w;
		if(selectedList.size() > 0){
			finish_lay.setBackgroundResource(R.drawable.btn_background);
			addFinishText.setText(finish + "(" +selectedList.size() +")");
			addFinishText.setTextColor(Color.parseColor("#ffffff"));
			finish_lay.setOnClickListener(new FinishOnclick());
		}
		
	}
	
	
	public void moveHorizontalScrollView( ) {//延时滚动到已选列表末尾
		// The scroll is delayed 200ms so the grid's new layout params take effect first.
		// HorizontalScrollView clamps scrollTo, so a width larger than the scroll range simply
		// lands at the right end.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hScrollview.scrollTo(width, 0);
			}
		}, 200);
		
	}
	
	/**
	 * 取当前部门的人员列表
	 * @param dept
	 */
	private void getCurrStaffList(SelectDept dept) {
		
		// Scans the whole staff map for members of dept. Each match is marked checked when the
		// department is checked or the member is individually selected. The flag is written onto
		// the Staff objects held in staffMap, and the list replaces dept's staff.
		ArrayList<Staff> currList = new ArrayList<Staff>();
		HashMap<String, Staff> staffMap = this.staffMap;
		Iterator iter = staffMap.keySet().iterator();
		while(iter.hasNext()){
			String key = (String)iter.next();
			Staff staff = staffMap.get(key);
			if(staff.getDeptid().equals(dept.getId())) {
				if(!dept.isChecked() && selectedStaffList.get(staff.getId()) == null) {
					staff.setChecked(false);
				}else{
					staff.setChecked(true);
				}
				currList.add(staff);
			}
		}
		dept.setStaff(currList);
	}
	
	/**
	 * 取当前点击部门的子部门列表
	 * @param dept
	 */
	private void getCurrDeptList(SelectDept dept) {
		// Collects the direct children of dept from the application's department map by comparing
		// superId. Each child is a new SelectDept marked checked when the parent is checked or the
		// child is selected. The order follows map iteration.
		ArrayList<SelectDept> currList = new ArrayList<SelectDept>();
		HashMap<String, Dept> deptMap = app.getDeptMap(app.getTenant(), false);
		Iterator iter = deptMap.keySet().iterator();
		while(iter.hasNext()){
			String key = (String)iter.next();
			Dept dept1 = deptMap.get(key);
			if(dept1.getSuperId().equals(dept.getId())) {
				SelectDept currDept = new SelectDept();
				currDept.setId(dept1.getId());
				currDept.setName(dept1.getName());
				currDept.setSuperId(dept1.getSuperId());
				currDept.order = dept1.getOrder();
				currDept.setWholeSpell(SearchDeptUtil.getWholeSpell(PinYin.transform(currDept.getName())));
				currDept.setSimpleSpell(SearchDeptUtil.getSimpleSpell(PinYin.transform(currDept.getName())));
				
				if(dept.isChecked()  || selectedDeptList.get(currDept.getId()) != null) {
					currDept.setChecked(true);
				}
				currList.add(currDept);
			}
		}
		dept.setDept(currList);
	}
	
	/**
	 * Converts the maps into the result object. When a map is empty, its setter is not called, so
	 * that list is left as RecipientsInfo constructs it.
	 */
	private RecipientsInfo deptAndStaffMap2RecipientsInfo() {
		RecipientsInfo recipientsInfo = new RecipientsInfo();
		recipientsInfo.setType(2);
		ArrayList<String> currDeptList =  new ArrayList<String>();
		ArrayList<String> currStaffList =  new ArrayList<String>();
		if(selectedDeptList != null && selectedDeptList.size() > 0) {
			for(String key:selectedDeptList.keySet()) {
				SelectDept sd = selectedDeptList.get(key);
				currDeptList.add(sd.getId());
			}
			recipientsInfo.setDeptList(currDeptList);
		}
		if(selectedStaffList != null && selectedStaffList.size() > 0) {
			for(String key:selectedStaffList.keySet()) {
				Staff staff = selectedStaffList.get(key);
				currStaffList.add(staff.getId());
			}
			recipientsInfo.setStaffList(currStaffList);
		}
		return recipientsInfo;
	}
	
	/**
	 * Staff chips also carry the member's custom icon via setFace. Department chips carry only
	 * type and id.
	 */
	private ArrayList<AddRecipientsInfo> deptAndStaffMap2AddRecipientsInfo() {
		ArrayList<AddRecipientsInfo> selectedList = new ArrayList<AddRecipientsInfo>();
		if(selectedDeptList != null && selectedDeptList.size() > 0) {
			for(String key:selectedDeptList.keySet()) {
				SelectDept sd = selectedDeptList.get(key);
				AddRecipientsInfo info = new AddRecipientsInfo();
				info.setType(RECIPIENTS_DEPT);
				info.setId(sd.getId());
				selectedList.add(info);
			}
		}
		if(selectedStaffList != null && selectedStaffList.size() > 0) {
			for(String key:selectedStaffList.keySet()) {
				Staff staff = selectedStaffList.get(key);
				AddRecipientsInfo info = new AddRecipientsInfo();
				info.setType(RECIPIENTS_STAFF);
				info.setId(staff.getId());
				info.setFace(staff.getIconCustom());
				selectedList.add(info);
			}
		}
		return selectedList;
	}
	
	/**
	 * 显示部门路径
	 * @param dept
	 */
	private void setPath(SelectDept dept){
		if (dept == null) {
			return;
		}
		if(pathList.size() >0){//修改路径
			pathLay.removeAllViews();
			pathScroll.setVisibility(View.VISIBLE);
			for (int pos = 0; pos < pathList.size(); pos++) {
				final TextView deptName = new TextView(SelectRecipientsActivity.this);
				//部门名称
				deptName.setText(pathList.get(pos).getName()); 
				deptName.setGravity(Gravity.CENTER_VERTICAL);
				deptName.setTextSize(17);
				deptName.setClickable(false);
				deptName.setTag(pos);
				LinearLayout.LayoutParams deptParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				deptParams.setMargins(2, 0, 7, 2);
				deptName.setLayoutParams(deptParams);
				
				deptName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<SelectDept>  nextList = new ArrayList<SelectDept>();
						// The tag is read at click time and gives the index of this crumb in
						// pathList.
						int pos = (Integer) deptName.getTag();//路径索引
						//点击返回部门树,
						if (pos == 0) {
							// The first crumb returns to the top level, and rootDeptList also
							// resets pathList.
							pathLay.removeAllViews();
							pathScroll.setVisibility(View.GONE);
							rootDeptList();
						} else {
							// Walks the children from the end, removing each name whose tag is
							// past the tapped one together with the view before it. With name0,
							// arrow0, name1, arrow1, name2, tapping name1 removes name2 and
							// arrow1, leaving name1 last. getChildAt(childCount) is null and fails
							// the instanceof check.
							int childCount = pathLay.getChildCount();
							for (int a = childCount; a > 0; a--) {
								View childAt = pathLay.getChildAt(a);
								if (childAt instanceof TextView) {
                                    int tag = (Integer) ((TextView) childAt).getTag();
                                    if (tag > (Integer) deptName.getTag()) {
										pathLay.removeView(childAt);//删除路径
										pathLay.removeView(pathLay.getChildAt(a - 1));//删除">"
									}
								}
							}
							// pathList is trimmed to the same depth as the views, so the tapped
							// department becomes its last element.
							for (int d = pathList.size() - 1; d > pos; d--){
								pathList.remove(d);
							}
							//当前样式还原
							deptName.setTextColor(Color.BLACK);
							deptName.setClickable(false);
							SelectDept currDept = pathList.get(pathList.size()-1);
							// The level is redisplayed only when the department has
							// sub-departments loaded. In search mode its sub-list becomes
							// searchList; otherwise children and staff are reloaded from the
							// application maps.
							if(currDept != null && currDept.getDept() != null && currDept.getDept().size() > 0){
								if(isSearching) {
									searchList = currDept.getDept();
								}else {
									getCurrStaffList(currDept);
									getCurrDeptList(currDept);
									nextList.add(currDept);
								}
								deptAdapter = new SelectDeptAdapter(SelectRecipientsActivity.this,nextList, proportion, 
										selectedDeptList,selectedStaffList,recipients_xv,new ClickDeptFinishHandler());
								recipients_xv.setAdapter(deptAdapter);
							} 
						}
					}
				});
				pathLay.addView(deptName);
				
				ImageView nextArrow = new ImageView(SelectRecipientsActivity.this); 
				nextArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 50)); 
				nextArrow.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
						R.drawable.list_arrownext_a));
				if (pos != pathList.size() - 1) {
					deptName.setClickable(true);
					deptName.setTextColor(Color.parseColor("#1BCBFF")); //aqua_color
					pathLay.addView(nextArrow);//添加显示路径层级的图标
				}
			}
		}		
		// Delayed so the new crumbs are laid out before scrolling, which keeps the deepest level
		// visible.
		pathScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				pathScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 200);
		
	}
	
	/**
	 * Resets navigation to the top. pathList gets a single root entry named after the mode. In
	 * search mode, a pseudo-department with id "search" holds the staff matching the current text.
	 * Otherwise deptList becomes the root departments, or the single root's children.
	 */
	private void rootDeptList() {//返回第一层dept树
		if(pathList != null){
			pathList.clear();
		}
		pathList = new ArrayList<SelectDept>();
		int rootDeptCount = ChooseUtil.countRootDept(list);
		SelectDept currDept = new SelectDept();
		if(isSearching) {
			if(searchList == null) {
				searchList = new ArrayList<SelectDept>();
			}else {
				searchList.clear();
			}
			currDept.setName(ROOT_DEPARTMENT_NAME_SEARCH);
			SelectDept searchDept = new SelectDept();
			searchDept.setId("search");
			searchDept.setSuperId("");
			searchDept.setName(ROOT_DEPARTMENT_NAME_SEARCH);
			ArrayList<Staff> searchStaffList = SearchStaffUtil.search(allStaffList, searchBox.getText().toString());
			searchDept.setStaff(searchStaffList);
			searchList.add(searchDept);
		}else {
			deptList = new ArrayList<SelectDept>();
			if (list != null && list.size() > 0) {
				if(rootDeptCount > 1) {
						//多个根部门时名称定义为"全部"
						currDept.setName(ROOT_DEPARTMENT_NAME_DEFAULT);
						// With several roots, the first rootDeptCount entries of list are taken as
						// the top level, which assumes ChooseUtil.countRootDept counts entries at
						// the front of list.
						for(int i = 0;i<rootDeptCount;i++){
							deptList.add(list.get(i));
						}
				}else{
					deptList = list.get(0).getDept();
					currDept.setName(list.get(0).getName());
				}
			}
			if(deptList == null){
				deptList = new ArrayList<SelectDept>();
			}
		}
		// Re-syncs checked flags on the root's children with the current selection: a child is
		// checked when the root is checked or the child is in selectedDeptList. This needs list to
		// be non-empty.
		for(int i = 0;i<list.get(0).getDept().size();i++) {
			if(!list.get(0).isChecked() && selectedDeptList.get(list.get(0).getDept().get(i).getId()) == null) {
				list.get(0).getDept().get(i).setChecked(false);
			}else {
				list.get(0).getDept().get(i).setChecked(true);
			}
		}
		getCurrStaffList(list.get(0));
		pathList.add(currDept);
		if(isSearching) {
			deptAdapter = new SelectDeptAdapter(SelectRecipientsActivity.this,
					searchList, proportion, selectedDeptList,selectedStaffList,
					recipients_xv,new ClickDeptFinishHandler());
			recipients_xv.setAdapter(deptAdapter);
		}else {

			// Outside search mode the adapter is given list, the whole tree, so the root node and
			// its children are shown together.
			deptAdapter = new SelectDeptAdapter(SelectRecipientsActivity.this,
					list, proportion, selectedDeptList,selectedStaffList,
					recipients_xv,new ClickDeptFinishHandler());
			recipients_xv.setAdapter(deptAdapter);
		}
	}
	
	/**
	 * 按层级调整部门顺序
	 * @param selDepts
	 */
	private ArrayList<SelectDept> getRealyDeptList(ArrayList<SelectDept> selDepts){
		ArrayList<SelectDept> data = new ArrayList<SelectDept>();
		for (int i = 0; i < selDepts.size(); i++) {
			SelectDept temp = new SelectDept();
			for (int j = 0; j < i; j++) {//查找同一层中，包含有子层的一层
				 if (selDepts.get(j).getLevel() > selDepts.get(j+1).getLevel()) {
					 temp = selDepts.get(j);
					 selDepts.set(i,selDepts.get(j+1));
					 selDepts.set(j+1, temp);
				 } else {
					 temp = selDepts.get(i);
				 }
			}
		}
		return selDepts;
	}
	/**
	 * 构建部门节点树
	 * @param selDepts 原始数据
	 */
	private ArrayList<SelectDept> buildPersissiomTree(ArrayList<SelectDept> selDepts){
		ArrayList<SelectDept> selDeptsTree = new ArrayList<SelectDept>();
		int size = selDepts.size();
		for (int i = 0; i < size; i++) {
			getLevelCount(selDepts, i);
			if (selDepts.get(i).getLevel() == 0) {
				selDeptsTree.add(selDepts.get(i));
			}
		}
		return null;
	}
	/**
	 * 是否存在指定层级的部门
	 * @param selDepts
	 * @param level
	 * @return
	 */
	private boolean getLevelCount(ArrayList<SelectDept> selDepts,int level){
		int i = 0;
		int size = selDepts.size();
		for (int j = 0; j < size; j++) {
			if (selDepts.get(j).getLevel() == level) {
				i++;
			}
		}
		return i > 0;
	} 
	/**
	 * 删除子部门,并生成树
	 * 
	 * @param selDepts
	 */
	private ArrayList<SelectDept> removeChildDept(ArrayList<SelectDept> selDepts){
		int size = selDepts.size();
		ArrayList<SelectDept> childDept = new ArrayList<SelectDept>();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (i != j) {
					// isDeptChild recurses through getDept(), so every node reachable from the
					// list needs a non-null child list.
					if (isDeptChild(selDepts.get(i), selDepts.get(j))) {
						childDept.add(selDepts.get(j));
					}
				}
			}
		}
		// Removal runs from the end so earlier indices are not shifted. A department listed as a
		// child several times is still removed once, because of the break.
		for (int i = selDepts.size()-1; i >= 0; i--) {
			for (int j = 0; j < childDept.size(); j++) {
				if (selDepts.get(i).getId().equals(
						childDept.get(j).getId())) {
					selDepts.remove(i);
					break;
				}
			}
		}
		ArrayList<SelectDept> deptTree = new ArrayList<SelectDept>();
		SelectDept root = new SelectDept();
		root.setLevel(selDepts.get(0).getLevel() == 0 ? -1 : selDepts.get(0).getLevel() - 1);
		root.setDept(selDepts);
		root.setId("root");
		root.setName(ROOT_DEPARTMENT_NAME_DEFAULT);
		root.setSuperId(null);
		root.order = 0;
		deptTree.add(root);
		pathList.add(root);
		return deptTree;
	}
	
	/**
	 * 
	 * @param currDept 前部门
	 * @param oldDept 比较部门
	 * @return 是否是子部门
	 */
	private boolean isDeptChild(SelectDept currDept,SelectDept oldDept) {
		// Returns true when oldDept is a direct child of currDept or of any department reachable
		// through currDept's getDept() lists.
		boolean isChild = false;
		if(oldDept.getSuperId().equals(currDept.getId())) {
			return true;
		}else {
			for(int i=0;i<currDept.getDept().size();i++) {
				isChild = isDeptChild(currDept.getDept().get(i), oldDept);
				if(isChild) {
					return true;
				}
			}
		}
		return isChild;
	}
	
	//是否是全部选择,递归调用
	private boolean parentIsAllSelected(SelectDept selectDept,Staff staff,int type) {
		SelectDept parentDept = new SelectDept();
		if(type == 0) {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(selectDept.getSuperId())) {
					parentDept = allDeptList.get(i);
				}
			}
		}else {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(staff.getDeptid())) {
					parentDept = allDeptList.get(i);
				}
			}
			
		}
		if(StringUtil.isEmpty(parentDept.getId())) {//顶级部门向上级禁止，因此是全部选择
			return true;
		}
		
		int currDeptStaffSize = parentDept.getDept() != null ? parentDept.getDept().size():0;//遍历总数
		int staffSize = parentDept.getStaff() != null ? parentDept.getStaff().size():0;//遍历总数
		int totalSize = currDeptStaffSize + staffSize;
		int selectCount = 0;
		
		for(String key:selectedDeptList.keySet()){//取后台的选中情况 计算已选择数
			SelectDept dept = selectedDeptList.get(key);
			if(dept.getSuperId().equals(parentDept.getId())) {
				selectCount += 1;
			}
		}
		for(String key:selectedStaffList.keySet()){//取后台的选中情况 计算已选择数
			Staff staff1 = selectedStaffList.get(key);
			if(staff1.getDeptid().equals(parentDept.getId())) {
				selectCount += 1;
			}
		}
		// Example: a parent with 2 sub-departments and 1 staff member, all three selected, gives 3
		// == 3, so the check moves to the parent's own parent.
		if(totalSize == selectCount) {//父级是全部选择
			return parentIsAllSelected(parentDept,null,RECIPIENTS_DEPT);
		}
		return false;
	}
	/**
	 * 父级选中，子集全部勾选
	 * @param selectDept
	 * @param staff
	 * @param type
	 */
	private void addAllSelected(SelectDept selectDept,Staff staff,int type) {
		SelectDept parentDept = new SelectDept();
		if(type == 0) {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(selectDept.getSuperId())) {
					parentDept = allDeptList.get(i);
				}
			}
		}else {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(staff.getDeptid())) {
					parentDept = allDeptList.get(i);
				}
			}
			
		}
		if(StringUtil.isEmpty(parentDept.getId())) {//顶级部门向上级禁止
			selectedDeptList.put(selectDept.getId(), selectDept);
			return;
		}
		// Removal goes through the iterator because deleting from the map while iterating its key
		// set otherwise throws ConcurrentModificationException.
		Iterator iter = selectedDeptList.keySet().iterator();//取后台的选中情况 全部更新为同一级的父级
		while(iter.hasNext()) {
			String key = (String)iter.next();
			SelectDept dept = selectedDeptList.get(key);
			if(dept.getSuperId().equals(parentDept.getId())) {
				iter.remove();
			}
		}
		selectedDeptList.put(parentDept.getId(), parentDept);
		Iterator iter1 = selectedStaffList.keySet().iterator();
		while(iter1.hasNext()) {
			String staffId = (String)iter1.next();
			Staff staff1 = selectedStaffList.get(staffId);
			if(staff1.getDeptid().equals(parentDept.getId())) {
				iter1.remove();
			}
		}
		addAllSelected(parentDept,null,RECIPIENTS_DEPT);
	}
	
	//全部取消选择的部门,递归调用
	private void cacenlAllSelected(SelectDept selectDept,Staff staff,int type) {
		SelectDept currDept = new SelectDept();
		if(type == 0) {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(selectDept.getSuperId())) {//本级遍历，找同一级的部门
					currDept = allDeptList.get(i);
				}
			}
		}else {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(staff.getDeptid())) {//本级遍历，找同一级的部门
					currDept = allDeptList.get(i);
				}
			}
			
		}
		if(StringUtil.isEmpty(currDept.getId())) {//顶级部门向上级禁止
			return;
		}
		if(type ==0) {
			selectedDeptList.remove(currDept.getSuperId());
		}else {
			selectedDeptList.remove(currDept.getId());
		}
		if(currDept.getDept() != null) {
			int currDeptStaffSize = currDept.getDept().size();
			for(int i = 0;i<currDeptStaffSize;i++) {
					// The item being removed, or the department the walk came up from, is skipped
					// so it does not re-enter the selection.
					if(selectDept == null || !selectDept.getId().equals(currDept.getDept().get(i).getId())) {//不删除该id
						selectedDeptList.put(currDept.getDept().get(i).getId(), currDept.getDept().get(i));
					}
			}
		}
		if(currDept.getStaff() != null) {
			int currStaffSize = currDept.getStaff().size();
			for(int j = 0;j<currStaffSize;j++) {
					if(staff == null || !staff.getId().equals(currDept.getStaff().get(j).getId())) {//不删除该id
						selectedStaffList.put(currDept.getStaff().get(j).getId(), currDept.getStaff().get(j));
					}
			}
		}
		
		cacenlAllSelected(currDept,null,RECIPIENTS_DEPT);
	}
	
	//部分取消选择部门和员工
	private void cacenlOneSelected(SelectDept selectDept,Staff staff,int type) {
		SelectDept currDept = new SelectDept();
		if(type == 0) {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(selectDept.getSuperId())) {
					currDept = allDeptList.get(i);
				}
			}
		}else {
			for(int i = 0;i<allDeptList.size();i++) {
				if(allDeptList.get(i).getId().equals(staff.getDeptid())) {//本级遍历，找同一级的部门
					currDept = allDeptList.get(i);
				}
			}
			
		}
		
		if(StringUtil.isEmpty(currDept.getId())) {//顶级部门向上级禁止
			return;
		}
		if(type ==0) {
			selectedDeptList.remove(currDept.getId());
		}else {
			selectedDeptList.remove(currDept.getId());
		}
		if(currDept.getDept() != null) {
			int currDeptStaffSize = currDept.getDept().size();
			for(int i = 0;i<currDeptStaffSize;i++) {
				if(selectDept != null) {
					if(!selectDept.getId().equals(currDept.getDept().get(i).getId())) {//不删除该id
						selectedDeptList.put(currDept.getDept().get(i).getId(), currDept.getDept().get(i));
					}
				}else {
					selectedDeptList.put(currDept.getDept().get(i).getId(), currDept.getDept().get(i));
				}
			}
		}
		if(currDept.getStaff() != null) {
			int currStaffSize = currDept.getStaff().size();
			for(int j = 0;j<currStaffSize;j++) {
				if(staff != null) {
					if(!staff.getId().equals(currDept.getStaff().get(j).getId())) {//不删除该id
						selectedStaffList.put(currDept.getStaff().get(j).getId(), currDept.getStaff().get(j));
					}
				}else{
					selectedStaffList.put(currDept.getStaff().get(j).getId(), currDept.getStaff().get(j));
				}
			}
		}
		
	}
	/**
	 * 合并子集,如果已经选择不再加入了
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void megerChild(SelectDept selectDept,Staff staff,int type) {
		String currSuperId;
		int selCount = 0;
		if(type == 0) {
			currSuperId = selectDept.getSuperId();
		}else {
			currSuperId = staff.getDeptid();
		}
		if(StringUtil.isEmpty(currSuperId)) {//顶级部门
			if(type == 0) {
				selectedDeptList.put(selectDept.getId(), selectDept);
				Iterator iter = selectedDeptList.keySet().iterator();//如果是父级先判断父级
				while(iter.hasNext()) {
					String selDeptId = (String)iter.next();
					SelectDept dept = selectedDeptList.get(selDeptId);
					if(isParentByDept(selectDept,dept)) {
						iter.remove();
					}
				}
				Iterator iter1 = selectedStaffList.keySet().iterator();//如果是父级先判断父级
				while(iter1.hasNext()) {
					String selStaffId = (String)iter1.next();
					Staff selStaff = selectedStaffList.get(selStaffId);
					if(isParentByStaff(selectDept, selStaff)) {
						iter1.remove();
					}
				}
			}else {
				selectedStaffList.put(staff.getId(), staff);
			}
		}else {
			  // The parent is taken from deptMap. If it is absent there, no merging is done.
			  SelectDept currDept = deptMap.get(currSuperId);//查找上级部门
			  if(currDept == null) {
				  return;
			  }
			  int currDeptStaffSize = currDept.getDept() != null ? currDept.getDept().size():0;//遍历总数
			  int staffSize = currDept.getStaff() != null ? currDept.getStaff().size():0;//遍历总数
			  int totalSize = currDeptStaffSize + staffSize;
			  
			  for(String key:selectedDeptList.keySet()){//取后台的选中情况 计算已选择数
					SelectDept dept = selectedDeptList.get(key);
					if(dept.getSuperId().equals(currDept.getId())) {
						selCount += 1;
					}
				}
			  for(String key:selectedStaffList.keySet()){//取后台的选中情况 计算已选择数
					Staff staff1 = selectedStaffList.get(key);
					if(staff1.getDeptid().equals(currDept.getId())) {
						selCount += 1;
					}
				}
			  
			  // Example: a parent with 3 children, all 3 selected, ends up stored under its id
			  // while the 3 child entries are removed, so the grid shows one chip instead of
			  // three.
			  if(totalSize == selCount) {//本级全部选择
				  selectedDeptList.put(currSuperId, currDept);
				  Iterator iter = selectedDeptList.keySet().iterator();//先找本级,如果选择本级，能找到子集，则删除
				  while(iter.hasNext()) {
					  String childDeptId = (String)iter.next();
					  SelectDept chDept = selectedDeptList.get(childDeptId);
					  // The parent itself survives this loop because its own superId differs from
					  // its id.
					  if(selectedDeptList.get(childDeptId).getSuperId().equals(currDept.getId())) {
							iter.remove();
						}
				   } 
				  Iterator iter1 = selectedStaffList.keySet().iterator();//找子集
				  while(iter1.hasNext()) {
					  String childStaffId = (String)iter1.next();
					  Staff childStaff = selectedStaffList.get(childStaffId);
					  if(selectedStaffList.get(childStaff.getId()).getDeptid().equals(currDept.getId())) {
						  iter1.remove();
					  }
				  }
			  }else {//本级未全部选择
				  if(type == 0) {
					  Iterator iter = selectedDeptList.keySet().iterator();//如果是父级先判断父级
					  while(iter.hasNext()) {
						  String selDeptId = (String)iter.next();
						  SelectDept dept = selectedDeptList.get(selDeptId);	
						if(isParentByDept(selectDept,dept)) {
							 iter.remove();
						}
					}
					  Iterator iter1 = selectedStaffList.keySet().iterator();//如果是父级先判断父级
					  while(iter1.hasNext()) {
						  String selStaffId = (String)iter1.next();
						  Staff selStaff = selectedStaffList.get(selStaffId);
						  if(isParentByStaff(selectDept, selStaff)) {
						   iter1.remove();
						  }
					  }
				  }
			  }
		}

	}
	
	/**
	 * After a department chip is removed, clears the check on that department's row if it is in
	 * the adapter's current list. When the selection is now empty, every visible department and
	 * staff row is unchecked instead.
	 */
	private ArrayList<SelectDept> getCurrentDept(SelectDept deleteDept) {
		ArrayList<SelectDept> currList = deptAdapter.getCurrDeptList();
		ArrayList<Staff> staffList = deptAdapter.getCurrStaffList();
		if(selectedList.size() >0) {
			if(isHasDept(currList,deleteDept)) {
				for(int i = 0;i<currList.size();i++) {
					if(currList.get(i).getId().equals(deleteDept.getId())) {
						currList.get(i).setChecked(false);
					}
				}
			}else if(isDeptListParent(currList,deleteDept)) {
				for(int i = 0;i<currList.size();i++) {
					if(currList.get(i).getId().equals(deleteDept.getId())) {
						currList.get(i).setChecked(false);
					}
				}
			}
		}else {
			for(int i = 0;i<currList.size();i++) {
					currList.get(i).setChecked(false);
			}
			for(int j = 0;j<staffList.size();j++) {
				staffList.get(j).setChecked(false);
			}
			deptAdapter.setCurrStaffList(staffList);
		}
		return currList;
	}
	
	/**
	 * Linear id match over the given list.
	 */
	private boolean isHasDept(ArrayList<SelectDept> list,SelectDept deleteDept) {
		boolean isHas = false;
		for(int i = 0;i< list.size();i++) {
			if(list.get(i).getId().equals(deleteDept.getId())) {
				return true;
			}
		}
			
		return isHas;
	}
	
	private boolean isDeptListParent(ArrayList<SelectDept> list,SelectDept deleteDept) {
		boolean isPrarent = false;
		if(list.size() <= 0) {
			return false;
		}
		if(list.get(0).getSuperId() != null) {
			if(list.get(0).getSuperId().equals(deleteDept.getId())) {
				return true;
			}
			if(StringUtil.isEmpty(deleteDept.getSuperId())){
				return false;
			}
			SelectDept selectDept = deptMap.get(deleteDept.getSuperId());
			isDeptListParent(list, selectDept);
		}
		
		return isPrarent;
	}
	
	/**
	 * Walks up from child through deptMap until a superId equals parent's id. It returns false at
	 * a top department or a missing map entry. Example: C under B under A with parent A checks C's
	 * superId B, then B's superId A, and returns true.
	 */
	private boolean isParentByDept(SelectDept parent,SelectDept child) {
		if(child == null) {
			return false;
		}
		if(parent.getId().equals(child.getSuperId())) {
			return true;
		}else {
			if(StringUtil.isEmpty(child.getSuperId())) {//顶级部门向上级禁止
				return false;
			}
			SelectDept childSelect = deptMap.get(child.getSuperId());
			return isParentByDept(parent, childSelect);
		}
	}
	
	/**
	 * A staff member belongs under parent when its own department is parent or is a descendant of
	 * parent, the latter checked through isParentByDept.
	 */
	private boolean isParentByStaff(SelectDept parent,Staff child) {
		if(parent.getId().equals(child.getDeptid())) {
			return true;
		}else {
			if(StringUtil.isEmpty(child.getDeptid())) {//顶级部门向上级禁止
				return false;
			}
			SelectDept dept = deptMap.get(child.getDeptid());
			return isParentByDept(parent,dept);
		}
	}
	
	/**
	 * Receives drill-down taps from SelectDeptAdapter. It is created on the UI thread, so
	 * handleMessage runs there.
	 */
	private class ClickDeptFinishHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Message 257 carries the tapped SelectDept. Its children and staff are loaded into
			// that object, it is shown as a one-item list, then pushed onto pathList before
			// setPath redraws the breadcrumb.
			case 257:
				SelectDept dept = (SelectDept)msg.obj;
				getCurrDeptList(dept);
				getCurrStaffList(dept);
				ArrayList<SelectDept>  nextList = new ArrayList<SelectDept>();
				nextList.add(dept);
				deptAdapter = new SelectDeptAdapter(SelectRecipientsActivity.this,nextList, proportion, 
				selectedDeptList,selectedStaffList,recipients_xv,new ClickDeptFinishHandler());
				recipients_xv.setAdapter(deptAdapter);
				pathList.add(dept);
				setPath(dept);
				break;
			}
		}
	}
	
	/**
	 * doInBackground builds deptList, allDeptList and list on a worker thread and touches no
	 * views. onPostExecute then hides the overlay and binds the adapters on the UI thread.
	 */
	private class InitTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... integers) {
			// Loading happens when the scope has department ids, or when its type is 0 or 1.
			if((permissionRecipientsInfo.getDeptList() != null
					&& permissionRecipientsInfo.getDeptList().size() > 0)
					|| permissionRecipientsInfo.getType() == 0
					|| permissionRecipientsInfo.getType() == 1) {
				if (permissionRecipientsInfo.getType() == 0) {
									// Type 0 passes the current deptList, still null at this
									// point, to ChooseUtil for both the displayed and the full
									// department lists.
									deptList = ChooseUtil
											.genSelectDeptDataByPermissiom(
													deptList, allStaffList,
													deptMap, staffMap);
									allDeptList = ChooseUtil
											.genSelectDeptDataByPermissiom(
													deptList, allStaffList,
													deptMap, staffMap);
				} else if (permissionRecipientsInfo.getType() == 1) {
					// Type 1 with explicit ids shows exactly those departments, while allDeptList
					// comes from ChooseUtil.
					if (permissionRecipientsInfo.getDeptList() != null
							&& permissionRecipientsInfo.getDeptList().size() > 0) {
										deptList = getDeptList(permissionRecipientsInfo);
										allDeptList = ChooseUtil
												.genSelectDeptDataByPermissiom(
														deptList, allStaffList,
														deptMap, staffMap);
					} else {
										// Type 1 without ids derives allDeptList first, then shows
										// only the department whose id equals the signed-in staff
										// member's department.
										allDeptList = ChooseUtil
												.genSelectDeptDataByPermissiom(
														deptList, allStaffList,
														deptMap, staffMap);
										deptList = new ArrayList<SelectDept>();
										for (int i = 0; i < allDeptList.size(); i++) {
											if (allDeptList
													.get(i)
													.getId()
													.equals(app.getSelfStaff()
															.getDeptid())) {
												deptList.add(allDeptList.get(i));
											}
										}
					}

				} else {// 自定义范围加载部门
									// Any other type with department ids uses those ids as a
									// custom displayed range.
									deptList = getDeptList(permissionRecipientsInfo);
									allDeptList = ChooseUtil
											.genSelectDeptDataByPermissiom(
													deptList, allStaffList,
													deptMap, staffMap);
				}
			}
			// Pruning nested departments and wrapping them in the root also pushes that root onto
			// pathList as the first breadcrumb.
			deptList = removeChildDept(deptList);
			list = deptList;
			// initData runs only when some department or staff member was preselected.
			if(selectedRecipientsInfo.getDeptList().size() != 0
					|| selectedRecipientsInfo.getStaffList().size() != 0) {
				initData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			baffle_lay.setVisibility(View.GONE);
			initDataView();
		}
	}
	
	/**
	 * Each edit runs rootDeptList again, so results are recomputed per keystroke and the
	 * breadcrumb resets to the top level.
	 */
	class TextChangListener implements TextWatcher {
	
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear button and leaves search mode. Any other text shows the
			// button and enters search mode.
			if(StringUtil.isEmpty(s.toString())) {
				deleteImg.setVisibility(View.GONE);
				isSearching = false;
			}else {
				deleteImg.setVisibility(View.VISIBLE);
				isSearching = true;
			}
			rootDeptList();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
	}
	
	/**
	 * Handles Enter without checking the key action, so both the down and the up event are
	 * consumed. Other keys return false and reach the EditText normally.
	 */
	View.OnKeyListener onEnterKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					// 处理回车键
					String  enterText = SelectRecipientsActivity.this.searchBox.getText().toString();
					// Setting the same text fires afterTextChanged, which reruns the search.
					// Clearing focus then restores the unfocused layout through the focus
					// listener.
					SelectRecipientsActivity.this.searchBox.setText(enterText);
					SelectRecipientsActivity.this.searchBox.clearFocus();
					return true;
				}
				return false;
		}
	};
	
	
}
