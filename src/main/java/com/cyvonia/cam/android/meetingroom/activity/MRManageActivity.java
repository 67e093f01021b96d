/*
 * Shows a searchable, filterable, paged list of meeting rooms and opens a detail screen to edit a
 * room or create one. onCreate starts a facility fetch and the first 20-row query at the same
 * time. Every query goes through queryList, which sends the trimmed keyword together with the
 * current area range, capacity range and selected facility ids; listHandler then either replaces
 * the rows or appends to them, depending on isRefresh. The filter popup is built once facility
 * data has arrived, and it refills its fields from the stored filter values each time it opens.
 * The range fields use -1 to mean "no bound".
 */
package com.cyvonia.cam.android.meetingroom.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.meetingroom.adapter.MRManageAdapter;
import com.cyvonia.cam.android.meetingroom.adapter.TagAdapter;
import com.cyvonia.cam.android.meetingroom.bean.FacilityBean;
import com.cyvonia.cam.android.meetingroom.bean.MRBean;
import com.cyvonia.cam.android.meetingroom.task.FacilityTask;
import com.cyvonia.cam.android.meetingroom.task.MRManaTask;
import com.cyvonia.cam.android.meetingroom.util.DecimalWatcher;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.flowtag.FlowTagLayout;
import com.cyvonia.cam.android.phone.view.flowtag.OnTagSelectListener;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

public class MRManageActivity extends BaseWatcherActivity {

	/**
	 * Static, so it is shared by every instance of this screen. It is replaced only when a
	 * facility fetch succeeds, so a failed fetch keeps whatever an earlier fetch stored.
	 */
	public static ArrayList<FacilityBean> facilityList = new ArrayList<FacilityBean>();// 会议室查询的设施
	private ImageView img_back,img_search,img_delete;//标题返回按钮,搜索按钮，删除输入的内容按钮
	private TextView tv_back,tv_nodata;//标题栏返回文字
	private RelativeLayout titleLayout;//标题布局
	private LayoutProportion lp;//屏幕尺寸辅助类
	private XListView listView;//列表
	private RelativeLayout noDataLayout;//无数据内容
	private MRManageAdapter adapter;
	private LinearLayout addLayout;//右下角的添加按钮布局
	private String backText; //显示返回的标题
	private CAMApp app;//工程环境变量
    private PopupWindow popupWindow;//筛选下拉对话框
    private RelativeLayout baffleLayout;//加载对话框
    private View popAnchor,popupView;//筛选下拉对话框箭头锚点，对话框布局
    private EditText edt_search;//搜索输入框
    
    /**
     * -1 marks an unset bound. It is passed to the query as is, and updatePop shows it as an empty
     * field.
     */
    private double area_from=-1,area_to=-1;//面积范围
  	private int contain_from=-1,contain_to=-1;//容纳人数范围
  	private FlowTagLayout tagLayout;
    private TagAdapter tagAdapter; 
    /**
     * Facility ids sent with each query. They are changed only by the popup's submit (through
     * setFacilitys), by its clear button, or by restoreFacilitys when no facilities exist.
     */
    private ArrayList<String> selectIds = new ArrayList<String>();
    private EditText edt_area_from,edt_area_to,edt_contain_from,edt_contain_to;
	/**
	 * Working list for the tag view. It holds the same FacilityBean objects as facilityList, so
	 * changing isSelected here also changes the shared static list.
	 */
	private ArrayList<FacilityBean> facilityAllList = new ArrayList<FacilityBean>();
	private ArrayList<MRBean> list = new ArrayList<MRBean>();
	/**
	 * Set by either facility handler whether or not the fetch succeeded. It decides whether a
	 * filter click can build the popup at once or must fetch first.
	 */
	private boolean isFacilityFinish = false;//设施是否已获取
	
	/**
	 * Request code used both for editing a room and for creating one, so onActivityResult reloads
	 * after either.
	 */
	public static final int FORRESULT_DETAIL = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_mrmanage);
		app=CAMApp.getInstance();
		lp=app.getProportion();
		backText = getIntent().getStringExtra("back");
		initUI();
		// The loading cover stays up until listHandler hides it. Both the facility fetch and the
		// first page load are in flight at the same time.
		baffleLayout.setVisibility(View.VISIBLE);
		
		new FacilityTask(this,facilityHandler,null).getList();
    	
    	// First page, with no keyword: offset 0, 20 rows. isRefresh starts true, so this result
    	// replaces the list rather than appending to it.
    	queryList("", 0, 20);
	}
	
	/**
	 * The no-data text depends only on whether a keyword was given. The range and facility filters
	 * do not change it. The task call takes the page size before the offset, which is the reverse
	 * of this method's parameter order.
	 */
	private void queryList(String where,int offset,int size){
		//查询结果为空时显示的特定文字描述
		if(TextUtils.isEmpty(where)){
			tv_nodata.setText("暂无会议室");
		}else{
			tv_nodata.setText("暂无符合条件的会议室");
		}
		new MRManaTask(this,listHandler,null).getManaList(where,size,offset,area_from,area_to,contain_from,contain_to, selectIds);
	}
	
	/**
	 * Tells listHandler whether the next result replaces the rows (true) or appends to them
	 * (false). Each caller sets it before querying, and listHandler resets it to false after a
	 * success.
	 */
	private boolean isRefresh = true;
	
	private void initUI() {
		View baffleView =LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		Helper.setProgressFor6((ProgressBar)baffleView.findViewById(R.id.progressBar1));
		baffleLayout=(RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout=(RelativeLayout) findViewById(R.id.nodataLayout);
		edt_search = (EditText) findViewById(R.id.edt_search);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		
		popAnchor = findViewById(R.id.pop_anchor);
		
		View layout_search = findViewById(R.id.searchLayout);
		layout_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_search.requestFocus();
				Helper.showInputMethod(MRManageActivity.this, edt_search);
			}
		});
		
		// Moves the search icon and the text between two layouts. While focused, the icon sits at
		// the left edge with the text to its right. When focus is lost, the text is centred and
		// the icon sits just left of it.
		edt_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					lp.setMargins(10, 0, 0, 0);
					img_search.setLayoutParams(lp);
					
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.RIGHT_OF, R.id.img_search);
					lp2.addRule(RelativeLayout.CENTER_VERTICAL);
					edt_search.setLayoutParams(lp2);
				}else{
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.LEFT_OF, R.id.edt_search);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					img_search.setLayoutParams(lp);
					
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
					edt_search.setLayoutParams(lp2);
				}
				edt_search.setSingleLine();
			}
		});
		
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed first, so input made only of spaces still hides the delete
				// icon.
				String key_word = s.toString().trim();
				if(key_word==null||key_word.length()==0){
					img_delete.setVisibility(View.GONE);
				}else{
					img_delete.setVisibility(View.VISIBLE);
				}
			}
		});
		
		edt_search.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				// Only the keyboard's search action is handled, and returning true consumes it. An
				// empty keyword just shows a prompt and sends no query.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key_word = edt_search.getText().toString().trim();
					if(TextUtils.isEmpty(key_word)){
						T.showShort(MRManageActivity.this, "请输入搜索内容");
						img_delete.setVisibility(View.GONE);
					}else{
						isRefresh = true;
						baffleLayout.setVisibility(View.VISIBLE);
						queryList(key_word, 0, 20);
						Helper.hideInputMethod(MRManageActivity.this, edt_search);
					}
					return true; 
				}
				return false;
			}
		});
		
		//这里添加下删除按钮的监听器，点击后，编辑框清空，重新加载列表显示所有数据
		img_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this icon. The reload that
				// follows still applies the area, capacity and facility filters.
				edt_search.setText("");
				isRefresh = true;
				baffleLayout.setVisibility(View.VISIBLE);
				queryList("", 0, 20);
			}
		});
		
		titleLayout=(RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.back_lay);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
				
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		// The empty-state image is square, 2.5 times the title height. For example, a title height
		// of 80 px gives 200 × 200.
		Helper.setHeightAndWidth((ImageView)findViewById(R.id.leavehistory_list_none_img),lp.titleH*5/2,lp.titleH*5/2);
		//有返回的文字则显示
		if(!TextUtils.isEmpty(backText)){
			tv_back.setText(backText);
		}
		
		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout4mr);
		//筛选过滤
		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(MRManageActivity.this, edt_search);
		        // There are three cases. If no popup exists and facilities have loaded, build it
		        // and open it. If no popup exists and facilities are not ready, fetch them again
		        // and let popClickHandler build and open it. If the popup exists, updatePop
		        // toggles it.
		        if(popupWindow==null){
		    		if(isFacilityFinish){
		    			initPopWindow();
		    			updatePop();
		    		}else{
		    			baffleLayout.setVisibility(View.VISIBLE);
		    			new FacilityTask(MRManageActivity.this,popClickHandler,null).getList();
		    		}
		    	}else{
		    		updatePop();
		    	}
			}
		});
		filterLayout.setVisibility(View.VISIBLE);
		
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				isRefresh = true;
				String key_word = edt_search.getText().toString().trim();
				queryList(key_word, 0, 20);
			}
			// Next page starts at the number of rows already held. For example, 20 rows loaded
			// asks for offset 20, size 20. Pull-up loading stays disabled until a result reports
			// hasmore.
			public void onLoadMore() {
				isRefresh = false;
				String key_word = edt_search.getText().toString().trim();
				queryList(key_word, list.size(), 20);
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(adapter!=null){
					adapter.closeAllExcept(null);
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(adapter!=null){
					adapter.closeAllExcept(null);
				}
				// The click position is shifted by one against the data list, so clicked position
				// 1 reads list index 0.
				MRBean bean = list.get(position-1);
				Intent intent = new Intent(MRManageActivity.this,MREditDetailActivity.class);
				// An edit request carries the room as "data". A create request (below) carries
				// only "extra_title" instead.
				intent.putExtra("data", bean);
				startActivityForResult(intent, FORRESULT_DETAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		titleLayout.getLayoutParams().height=lp.titleH;
		img_back.getLayoutParams().height=lp.title_backH;
		img_back.getLayoutParams().width=lp.title_backW;
		addLayout=(LinearLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(MRManageActivity.this, edt_search);
				Intent intent=new Intent();
				intent.setClass(MRManageActivity.this, MREditDetailActivity.class);
				intent.putExtra("extra_title", "新建会议室");
				startActivityForResult(intent, FORRESULT_DETAIL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		tv_nodata = (TextView) findViewById(R.id.leavehistory_list_none_text);
		tv_nodata.setText("暂无会议室");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		// Only a RESULT_OK reply to the detail request reloads the first page, using the current
		// keyword and filters. Any other result leaves the list as it is.
		if (RESULT_OK == resultCode && requestCode == FORRESULT_DETAIL) {
			isRefresh = true;
			String key_word = edt_search.getText().toString().trim();
			queryList(key_word, 0, 20);
		}
	}
	
	private void goback(){
		Helper.hideInputMethod(this, edt_search);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goback so the keyboard is hidden and the exit animation is used.
		// Returning true skips the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initPopWindow() {
		popupView = LayoutInflater.from(MRManageActivity.this).inflate(R.layout.vertical_mr_pop, null);
		// The window fills the screen. Only the inner rl_pop is narrowed to popWidth, and a click
		// on the outer view (listener below) dismisses the window.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		RelativeLayout rl_pop = (RelativeLayout) popupView.findViewById(R.id.rl_pop);
		rl_pop.getLayoutParams().width = lp.popWidth;
		
		RelativeLayout rl_name = (RelativeLayout)popupView.findViewById(R.id.rl_name);
		
		RelativeLayout rl_group = (RelativeLayout)popupView.findViewById(R.id.rl_group);
		
		rl_name.setVisibility(View.GONE);
		rl_group.setVisibility(View.GONE);
		
		// Each range field gets half of popWidth after 76 dp is taken out, and each tag gets a
		// third after 60 dp is taken out. For example, popWidth 600 px at density 2: fields (600 −
		// 152) / 2 = 224 px, tags (600 − 120) / 3 = 160 px, buttons 600 / 2 = 300 px.
		int width = (lp.popWidth - DensityUtil.dip2px(this, 76)) / 2;
		int button = lp.popWidth / 2;
		int tab = (lp.popWidth - DensityUtil.dip2px(this, 60)) / 3;
		
		edt_area_from = (EditText)popupView.findViewById(R.id.edt_area_from);
		edt_area_to = (EditText)popupView.findViewById(R.id.edt_area_to);
		// Both area fields get a DecimalWatcher, built with the arguments 2 and 11. The capacity
		// fields get no watcher, and their text is parsed as an int on submit.
		edt_area_from.addTextChangedListener(new DecimalWatcher(edt_area_from,2,11));
		edt_area_to.addTextChangedListener(new DecimalWatcher(edt_area_to,2,11));
		
		edt_contain_from = (EditText)popupView.findViewById(R.id.edt_contain_from);
		edt_contain_to = (EditText)popupView.findViewById(R.id.edt_contain_to);
		
		Button btn_submit = (Button)popupView.findViewById(R.id.btn_submit);
		Button btn_clean = (Button)popupView.findViewById(R.id.btn_clean);
		
		edt_area_from.getLayoutParams().width = width;
		edt_area_to.getLayoutParams().width = width;
		
		edt_contain_from.getLayoutParams().width = width;
		edt_contain_to.getLayoutParams().width = width;
		
		btn_clean.getLayoutParams().width = button;
		btn_submit.getLayoutParams().width = button;
		
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//清除按钮的监听
		btn_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//清除按钮的操作，各项均还原
				area_from = -1;
				area_to = -1;
				contain_from = -1;
				contain_to = -1;
				edt_area_from.setText("");
				edt_area_to.setText("");
				edt_contain_from.setText("");
				edt_contain_to.setText("");
				selectIds.clear();
				tempSelectIDList.clear();
				cleanFacilityChoose();
				tagAdapter.notifyDataSetChanged();
				isRefresh = true;
				baffleLayout.setVisibility(View.VISIBLE);
				queryList("", 0, 20);
			}
		});
		//完成按钮的监听，若没有输入的数字则之前的变量赋值为默认值-1
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str_area_from = edt_area_from.getText().toString().trim();
				String str_area_to = edt_area_to.getText().toString().trim();
				String str_contain_from = edt_contain_from.getText().toString().trim();
				String str_contain_to = edt_contain_to.getText().toString().trim();
				// Empty or unparsable input falls back to -1, which means no bound. For example,
				// an empty "from" field with "50" in the "to" field gives area_from −1 and area_to
				// 50.
				try {
					area_from = Double.parseDouble(str_area_from);
				} catch(NumberFormatException e) {  
					area_from = -1;
				}
				try {
					area_to = Double.parseDouble(str_area_to);
				} catch(NumberFormatException e) {  
					area_to = -1;
				}
				try {
					contain_from = Integer.parseInt(str_contain_from);
				} catch(NumberFormatException e) {  
					contain_from = -1;
				}
				try {
					contain_to = Integer.parseInt(str_contain_to);
				} catch(NumberFormatException e) {  
					contain_to = -1;
				}
				
				String key_word = edt_search.getText().toString().trim();
				if(TextUtils.isEmpty(key_word)){
					key_word="";
				}
				
				// A zero in any bound is rejected, and the popup stays open so it can be
				// corrected. An empty field became -1, so it passes this check.
				if(Helper.isZero(area_from) || Helper.isZero(area_to) || contain_from == 0 || contain_to == 0){
					T.showShort(MRManageActivity.this, "请输入大于0的数");
				}else{
					popupWindow.dismiss();
					// Only here do the tag choices from tempSelectIDList become the selectIds used
					// by every later query.
					setFacilitys();
					isRefresh = true;
					baffleLayout.setVisibility(View.VISIBLE);
					queryList(key_word, 0, 20);
				}
			}
		});
		tagLayout = (FlowTagLayout)popupView.findViewById(R.id.tagLayout);
		tagLayout.getLayoutParams().width = lp.popWidth-DensityUtil.dip2px(this, 15);
		tagAdapter = new TagAdapter(this,new ArrayList<>());
		tagAdapter.setDefaultTagWidth(tab);
		// Mode 2 is set on the tag layout. The select listener below receives a list of positions
		// in facilityAllList, not facility ids.
		tagLayout.setTagCheckedMode(2);
		tagLayout.setVisibility(View.GONE);
		tagLayout.setAdapter(tagAdapter);
		
		tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
			@Override
			public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
				// Holds the current tag positions only until submit. If the popup is closed
				// without submitting, updatePop discards them by rebuilding this list from
				// selectIds.
				tempSelectIDList = selectedList;
			}
		});
		
		// On first build, all facilities start unselected. With no facilities, the tag area stays
		// hidden.
		if(facilityList!=null && facilityList.size()>0){
			facilityAllList.clear();
			facilityAllList.addAll(facilityList);
			for(int i=0;i<facilityAllList.size();i++){
				facilityAllList.get(i).isSelected = false;
			}
			tagAdapter.setList(facilityAllList);
			tagLayout.setVisibility(View.VISIBLE);
		}else{
			facilityAllList.clear();
			tagLayout.setVisibility(View.GONE);
		}
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width_dialog = dm.widthPixels;
	    int height_dialog = dm.heightPixels;
		popupView.measure(width_dialog, height_dialog);
		// A background drawable, focus and outside touch let a tap outside the window or the back
		// key close the popup.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
		
	}
	
	/**
	 * Positions in facilityAllList picked in the open popup. They are filled by the tag listener
	 * or by restoreFacilitys and read by setFacilitys.
	 */
	private List<Integer> tempSelectIDList = new ArrayList<Integer>();
	//将选中的id值保存到选中设施的list中
	private void setFacilitys(){
		cleanFacilityChoose();
		selectIds.clear();
		if(tempSelectIDList!=null && tempSelectIDList.size()>0){
			// Positions at or beyond the current facility count are skipped, so a stale index
			// cannot throw. Each valid position adds that facility's id.
			for(int i:tempSelectIDList){
				if(i<facilityAllList.size()){
					facilityAllList.get(i).isSelected = true;
					selectIds.add(facilityAllList.get(i).id);
				}
			}
		}
	}
	//遍历所有设施赋值为false
	private void cleanFacilityChoose(){
		for(int i=0;i<facilityAllList.size();i++){
			facilityAllList.get(i).isSelected = false;
		}
	}
	
	private void updatePop() {
		if (popupWindow != null) {
			// A second click on the filter closes an open popup. Otherwise the fields are refilled
			// from the stored filters, where -1 gives an empty field and other values are
			// formatted, and the popup opens under popAnchor.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}  else {
				if(area_from != -1){
					edt_area_from.setText(MRUtil.formatDouble(area_from));
				}else{
					edt_area_from.setText("");
				}
				if(area_to != -1){
					edt_area_to.setText(MRUtil.formatDouble(area_to));
				}else{
					edt_area_to.setText("");
				}
				if(contain_from != -1){
					edt_contain_from.setText(String.valueOf(contain_from));
				}else{
					edt_contain_from.setText("");
				}
				if(contain_to != -1){
					edt_contain_to.setText(String.valueOf(contain_to));
				}else{
					edt_contain_to.setText("");
				}
				// A fresh list is made before restoreFacilitys adds the positions of the already
				// applied facilities. This way the tag view and a later submit start from what was
				// last applied.
				tempSelectIDList = new ArrayList<Integer>();
				restoreFacilitys(selectIds);
				popupWindow.showAsDropDown(popAnchor);
				popupWindow.update();
			}
		}
	}
	
	//重新设施list，以备选择还原筛选选择
	private void restoreFacilitys(ArrayList<String> ids){
		if(facilityList!=null && facilityList.size()>0){
			tagLayout.setVisibility(View.VISIBLE);
			facilityAllList.clear();
			facilityAllList.addAll(facilityList);
			for(int i=0;i<facilityAllList.size();i++){
				facilityAllList.get(i).isSelected = false;
			}
			// Each stored id is matched against every facility, and its position is recorded.
			// Empty ids are skipped. Ids with no matching facility are ignored but stay in the
			// list.
			for(int i=0;i<ids.size();i++){
				String selectId = ids.get(i);
				if(!StringUtil.isEmpty(selectId)){
					for(int j=0;j<facilityAllList.size();j++){
						if(selectId.equals(facilityAllList.get(j).id)){
							facilityAllList.get(j).isSelected = true;
							tempSelectIDList.add(j);
						}
					}
				}
			}
			tagAdapter.setList(facilityAllList);
		}else{
			facilityAllList.clear();
			// With no facilities, any stored facility ids are dropped, so later queries carry no
			// facility filter.
			ids.clear();
			tagLayout.setVisibility(View.GONE);
		}
	}
	
	private Handler facilityHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// A what of 0 carries the facility list in obj. On any other code the static list
			// keeps its previous contents. In both cases the popup is built but not shown.
			if (msg.what == 0) {
				facilityList = (ArrayList<FacilityBean>) msg.obj;
			}
			isFacilityFinish = true;
			initPopWindow();
			return true;
		}
	});
	
	private Handler popClickHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Runs after a filter click found no popup. It hides the cover, builds the popup from
			// facilityList, and opens it right away.
			isFacilityFinish = true;
			baffleLayout.setVisibility(View.GONE);
			initPopWindow();
			updatePop();
			return true;
		}
	});
	
	private class CheckFacility implements Runnable{
		public void run() {
			if(!isFacilityFinish){
				try {
					Thread.sleep(1000);
				} catch (Throwable e) {
					
				}
			}else{
				popClickHandler.sendEmptyMessage(0);
			}
		}
	}

	private Handler listHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			
			// Every reply, success or failure, hides the cover and ends both the pull-down and
			// pull-up spinners.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (msg.what == 0) {//加载成功
				@SuppressWarnings("unchecked")
				ArrayList<MRBean> fList = (ArrayList<MRBean>) msg.obj;
				if(isRefresh){				
					// A refresh swaps in the new list. A load-more appends to the current list and
					// notifies the adapter. The adapter is created on the first success of either
					// kind.
					list = fList;
					if(adapter==null){
						adapter = new MRManageAdapter(MRManageActivity.this, list,adapterHandler);
						listView.setAdapter(adapter);
					}else{
						adapter.setList(list);
					}
				}else{	
					list.addAll(fList);
					if(adapter==null){
						adapter = new MRManageAdapter(MRManageActivity.this, list,adapterHandler);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				isRefresh = false;
				// hasmore in the message bundle turns pull-up loading on or off, and it defaults
				// to false when absent.
				boolean hasmore = msg.getData().getBoolean("hasmore", false);
				listView.setPullLoadEnable(hasmore);
				// An empty result shows the no-data view in place of the list.
				if(list==null || list.size()==0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
			} else {//加载失败
				String errorMsg = (String) msg.obj;
				if(!TextUtils.isEmpty(errorMsg)){
					T.showShort(MRManageActivity.this, errorMsg);
				}
				//加载失败，如果原列表有数据显示原列表，没有显示无数据图片
				if(list==null || list.size()==0){
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});
	
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Codes from the adapter: 0 shows the cover and calls closeAllExcept(null); 1 hides
			// the cover; 555 shows the no-data view. Any other code is ignored.
			switch(msg.what){
				case 0:
					baffleLayout.setVisibility(View.VISIBLE);
					if(adapter!=null){
						adapter.closeAllExcept(null);
					}
					break;
				case 1:
					baffleLayout.setVisibility(View.GONE);
					break;
				case 555:
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;
			}
			return true;
		}
	});

}
