/*
 * An Android screen for picking base-data records, one at a time or several at once, from a paged
 * server list that can be drilled into level by level. Each fetch goes through query(), which
 * hands the current parent, offset and search text to GetBaseDataTask; the result comes back to
 * queryHandler. The handler merges rows into dataList, marks those already in selectData, and
 * caches a copy of the list per parent in dataMap. Breadcrumb clicks in setNavLay rebuild the list
 * from that cache without a new request. Confirming returns selectData to the caller as the
 * activity result.
 */
package com.cyvonia.cam.android.customform.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyvonia.cam.android.customform.adapter.BaseDataListAdapter;
import com.cyvonia.cam.android.customform.bean.BaseDataBean;
import com.cyvonia.cam.android.customform.task.GetBaseDataTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.util.xlistview.XListView.IXListViewListener;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义表单基础资料选择界面
 * */
public class CustomFormBaseDataActivty extends BaseWatcherActivity {
	private LayoutProportion lp;

	private RelativeLayout titleLay = null;
	private RelativeLayout searchLay = null;
	private RelativeLayout baffleLayer = null;
	private RelativeLayout nodataLay = null;

	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private ImageView deleteImg = null;
	private ImageView noDataImg = null;
	private TextView title = null;
	private TextView backText = null;
	private EditText searchBox;
	private RelativeLayout confirmBtn;
	private TextView cancelTv;
	private TextView titleTv;
	private TextView searchTv;
	private TextView bottomTv;
	private HorizontalScrollView scrollView;
	private LinearLayout navLay;
	private XListView listView;
	private ProgressBar progressBar;
	private RelativeLayout bottomLay;
	private ImageView searchImg;
	private View navLine;
	/**
	 * 选择类型<br>
	 * 1 多选
	 * */
	private int selectType = 0;
	/**
	 * 偏移量
	 * */
	private int offset = 0;
	/**
	 * Built in initListView over the same dataList instance, so every change to dataList must be
	 * followed by notifyDataSetChanged.
	 */
	private BaseDataListAdapter adapter;
	/** 当前显示界面的基础资料 */
	private ArrayList<BaseDataBean> dataList = new ArrayList<BaseDataBean>();
	/** 按父元素缓存的基础资料 */
	private HashMap<String, ArrayList<BaseDataBean>> dataMap = new HashMap<String, ArrayList<BaseDataBean>>();
	/**
	 * Breadcrumb path from the root entry down to the level now shown; its last entry is the
	 * current parent.
	 */
	private ArrayList<BaseDataBean> navigationlist = new ArrayList<BaseDataBean>();
	/**
	 * Sentinel used both as the root breadcrumb's baseid and as the dataMap key for root-level
	 * rows, because parent is null or empty at the root.
	 */
	private final String key = "123456";
	/** 最多多选条数 */
	public int maxCount;
	/** 开单参数：表单id */
	private String id;
	/** 开单参数：流程分类id */
	private String typeId;
	/** 开单参数：组件id */
	public String itemId;
	/** 开单参数：关联标识 */
	private String relatedTag;
	private String typeinfoId;
	private CAMApp app;
	/** 开单参数：功能id */
	public String functionId;
	/** 开单参数：数据操作id */
	private String actionId;
	/** 选中的数据 */
	public ArrayList<BaseDataBean> selectData;
	/**
	 * True only while goNextLevel is switching levels; it stops the cleared search box from firing
	 * a second query.
	 */
	private boolean isQuery = false;
	private String titleStr;
	/**
	 * Ten dp converted to pixels, used as the search icon's left margin when the box has focus.
	 */
	private int tendp;
	/**
	 * Trimmed search text sent with every query; reset to empty when entering a child level.
	 */
	private String searchStr;
	/** 父元素 */
	private String parent;
	
	/**
	 * Set before a query whose result must replace dataList rather than append to it; the handler
	 * clears it.
	 */
	private boolean isRefresh;// 刷新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_customform_basedata);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		tendp = DensityUtil.dip2px(this, 10);
		// selectType is read before initView, which uses it to show the bottom bar in multi-select
		// mode, and before initListView, which passes it to the adapter.
		selectType = getIntent().getIntExtra("selecttype", 0);
		titleStr = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		typeId = getIntent().getStringExtra("typeid");
		itemId = getIntent().getStringExtra("itemid");
		relatedTag = getIntent().getStringExtra("relatedtag");
		typeinfoId = getIntent().getStringExtra("typeinfoid");
		actionId = getIntent().getStringExtra("actionid");
		maxCount = getIntent().getIntExtra("maxcount", 0);
		functionId = getIntent().getStringExtra("functionid");
		selectData = (ArrayList<BaseDataBean>) getIntent().getSerializableExtra("list");
		// Without a list extra, start with an empty selection so the later size and loop calls
		// have a list to work on.
		if(selectData == null){
			selectData = new ArrayList<BaseDataBean>();
		}
		initView();
		initTitle();
		initListView();
		addNavRoot();
		initParam();
		initEvent();
		setBottomTv();
		// The blocking layer stays up until queryHandler hides it after the first response or
		// error.
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}
	
	private void initTitle(){
		if(!StringUtil.isEmpty(titleStr)){
			titleTv.setText(titleStr);
			searchBox.setHint("请输入" + titleStr);
		}
	}

	private void initEvent() {
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchAction();
					return true;
				}
				return false;
			}
		});
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focused: pin the icon to the left with a 10 dp margin, place the box to its
					// right, and show the search action.
					LayoutParams lp_search = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_search.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp_search.addRule(RelativeLayout.CENTER_VERTICAL);
					lp_search.setMargins(tendp, 0, 0, 0);
					searchImg.setLayoutParams(lp_search);
					LayoutParams lp_searchBox = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_searchBox.addRule(RelativeLayout.RIGHT_OF, R.id.basedata_search_image);
					lp_searchBox.addRule(RelativeLayout.CENTER_VERTICAL);
					searchBox.setLayoutParams(lp_searchBox);
					searchTv.setVisibility(View.VISIBLE);
				}else {
					// Unfocused: center the box and put the icon just to its left, hiding the
					// search action.
					LayoutParams lp_search = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_search.addRule(RelativeLayout.LEFT_OF, R.id.basedata_search_box);
					lp_search.addRule(RelativeLayout.CENTER_VERTICAL);
					searchImg.setLayoutParams(lp_search);
					
					LayoutParams lp_searchBox = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_searchBox.addRule(RelativeLayout.CENTER_IN_PARENT);
					searchBox.setLayoutParams(lp_searchBox);
					searchTv.setVisibility(View.GONE);
				}
				
			}
		});
		
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// When the text is cleared by hand, re-run the search with empty text to restore
				// the unfiltered list. goNextLevel also clears the text, but it sets isQuery
				// first, so no second query starts.
				if(StringUtil.isEmpty(s.toString()) && !isQuery){
					searchAction();
				}
			}
		});
		
		searchLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.requestFocus();
				InputMethodManager inputManager =   (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	    
			    // Requests focus and then toggles the soft keyboard, so a tap anywhere on the
			    // search bar opens input.
			    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// 确认
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The component id is echoed back only when one was passed in, so the caller can
				// tell which field the values belong to.
				if (!StringUtil.isEmpty(itemId)) {
					intent.putExtra("itemid", itemId);
				}
				intent.putExtra("basevalues", selectData);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 重置
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flags are cleared on the selected beans themselves, which the adapter shows as
				// checked, before the list is emptied.
				for(int i = 0; i < selectData.size(); i++){
					selectData.get(i).isSelected = false;
				}
				selectData.clear();
				cancelTv.setVisibility(View.GONE);
				setBottomTv();
				adapter.notifyDataSetChanged();
			}
		});
		// 搜索
		searchTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchAction();
			}
		});
	}

	private void addNavRoot(){
		BaseDataBean mBaseDataBean = new BaseDataBean();
		mBaseDataBean.name = "全部";
		mBaseDataBean.baseid = key;
		navigationlist.add(mBaseDataBean);
	}
	
	
	public void addData(BaseDataBean mBaseDataBean) {
		// Adds without checking for duplicates or maxCount; the reset button is shown as soon as
		// anything is selected.
		selectData.add(mBaseDataBean);
		cancelTv.setVisibility(View.VISIBLE);
		setBottomTv();
	}

	public void removeData(BaseDataBean mBaseDataBean) {
		// Matches by equals and removes only the first match; the reset button hides once the
		// selection is empty.
		for(int i = 0; i < selectData.size(); i++){
			if(selectData.get(i).equals(mBaseDataBean)){
				selectData.remove(i);
				break;
			}
		}
		if (selectData.size() <= 0) {
			cancelTv.setVisibility(View.GONE);
		}
		setBottomTv();
	}
	public void setBottomTv(){
		bottomTv.setText("已选择" + selectData.size() + "条数据");
	}
	/**
	 * 初始化listview
	 * */
	private void initListView() {
		listView = new XListView(this);
		body.addView(listView, Helper.fillparent);
		listView.setDivider(this.getResources().getDrawable(
				R.drawable.divider_bg));
		listView.setDividerHeight(1);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				offset = 0;
				query();
			}

			@Override
			public void onLoadMore() {
				// The next page starts after the rows already shown, e.g. with 20 rows loaded the
				// request is sent with offset 20.
				offset = dataList.size();
				query();
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports hasmore.
		listView.setPullLoadEnable(false);
		adapter = new BaseDataListAdapter(this, dataList, listView,
				selectType);
		listView.setAdapter(adapter);
	}

	/**
	 * 根据比例初始化参数
	 * */
	private void initParam() {
		titleLay.getLayoutParams().height = lp.titleH;

		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

		searchLay.getLayoutParams().height = lp.searchH;

		searchTv.getLayoutParams().height = lp.searchH;

		bottomLay.getLayoutParams().height = lp.bottomH;
		// The no-data image is square at 1.5 times the title height, e.g. titleH 96 gives 144 by
		// 144; the title may use at most 65% of the layout width, e.g. 702 of 1080.
		Helper.setHeightAndWidth(noDataImg, lp.titleH * 3 / 2,
				lp.titleH * 3 / 2);
		titleTv.setMaxWidth((int) (lp.layoutW * 0.65));
	}

	private void initView() {
		
		titleLay = (RelativeLayout) findViewById(R.id.basedata_title_layout);
		searchLay = (RelativeLayout) findViewById(R.id.basedata_search_lay);
		body = (RelativeLayout) findViewById(R.id.basedata_body);
		scrollView = (HorizontalScrollView) findViewById(R.id.basedata_nav);
		navLay = (LinearLayout) findViewById(R.id.basedata_nav_lay);
		bottomLay = (RelativeLayout) findViewById(R.id.basedata_bottom_lay);
		confirmBtn = (RelativeLayout) findViewById(R.id.confirm_lay);
		baffleLayer = (RelativeLayout) findViewById(R.id.basedata_baffle_layer);
		nodataLay = (RelativeLayout) findViewById(R.id.basedata_list_none_layout);
		backLayout = (RelativeLayout) findViewById(R.id.basedata_back_layout);
		backIcon = (ImageView) findViewById(R.id.basedata_back_icon);
		searchImg = (ImageView) findViewById(R.id.basedata_search_image);
		deleteImg = (ImageView) findViewById(R.id.basedata_search_delete);
		searchBox = (EditText) findViewById(R.id.basedata_search_box);
		searchTv = (TextView) findViewById(R.id.basedata_search_action);
		noDataImg = (ImageView) findViewById(R.id.basedata_list_none_img);
		titleTv = (TextView) findViewById(R.id.basedata_title);
		backText = (TextView) findViewById(R.id.basedata_back_text);
		cancelTv = (TextView) findViewById(R.id.cancel_btn);
		bottomTv = (TextView) findViewById(R.id.bottom_tv);
		navLine = findViewById(R.id.basedata_nav_line);
		progressBar = (ProgressBar) findViewById(R.id.basedata_baffle_progress);
		Helper.setProgressFor6(progressBar);
		
		if (selectType == 1) {
			bottomLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求接口
	 * */
	private void query(){
		// Sends the whole current state: parent is null at the root, and offset and searchStr
		// choose the page and filter.
		GetBaseDataTask task = new GetBaseDataTask(this, queryHandler, null);
		task.exe(id, typeId, itemId, functionId, relatedTag,
				typeinfoId, actionId, parent, offset, searchStr);
	}
	
	Handler queryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// On refresh or search, the old rows are dropped only once the new response
				// arrives, so the list is not blanked while waiting.
				if (isRefresh) {
					listView.stopRefresh();
					dataList.clear();
					isRefresh = false;
				}
				Bundle bundle = msg.getData();
				if (bundle != null) {
					boolean hasMore = bundle.getBoolean("hasmore");
					listView.setPullLoadEnable(hasMore);
				}
				// Rows that equal an existing selection are flagged before being added, so they
				// show as checked.
				ArrayList<BaseDataBean> valueList = (ArrayList<BaseDataBean>) msg.obj;
				if(valueList != null && valueList.size() > 0){
					setSelected(valueList);
					dataList.addAll(valueList);
				}
				adapter.notifyDataSetChanged();
				// A copy is cached, so later clear or addAll calls on dataList do not change the
				// cached list. Root rows go under key; deeper rows go under their parent's baseid.
				ArrayList<BaseDataBean> list = new ArrayList<BaseDataBean>();
				list.addAll(dataList);
				if (StringUtil.isEmpty(parent)) {
					dataMap.put(key, list);
				}else{
					dataMap.put(parent, list);
				}
				
				break;
			case 101:
				// On the error response only the refresh animation is stopped and the message text
				// is passed to T.show; dataList is left as it was.
				if (isRefresh) {
					listView.stopRefresh();
					isRefresh = false;
				}
				T.show(CustomFormBaseDataActivty.this, (String)msg.obj);
				break;
			default:
				break;
			}
			// Runs for every message, so the empty view, blocking layer and isQuery are reset
			// after success and error alike.
			if(dataList.size() <= 0){
				nodataLay.setVisibility(View.VISIBLE);
			}else{
				nodataLay.setVisibility(View.GONE);
			}
			baffleLayer.setVisibility(View.GONE);
			isQuery = false;
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击子元素
	 * */
	public void goNextLevel(BaseDataBean baseDataBean) {
		// isQuery is set before setText("") so the text watcher does not start its own search.
		isQuery = true;
		navigationlist.add(baseDataBean);
		// dataList is emptied here rather than through isRefresh, so the child level's first page
		// is appended to an empty list.
		dataList.clear();
		parent = baseDataBean.baseid;
		offset = 0;
		searchStr = "";
		searchBox.setText("");
		backLayout.setVisibility(View.VISIBLE);
		setNavLay();
		query();
	}

	/**
	 * 设置顶部导航栏
	 * */
	private void setNavLay(){
		scrollView.setVisibility(View.VISIBLE);
		navLine.setVisibility(View.VISIBLE);
		// The breadcrumb is rebuilt from navigationlist each time; each entry's baseid is stored
		// as its view tag for the click handler.
		navLay.removeAllViews();
		
		for (int i = 0; i < navigationlist.size(); i++) {
			TextView tv = new TextView(this);
			BaseDataBean mBaseDataBean = navigationlist.get(i);
			tv.setText(mBaseDataBean.name);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(17);
			tv.setClickable(false);
			tv.setTag(mBaseDataBean.baseid);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(2, 0, 7, 2);
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String baseid = (String) v.getTag();
					ArrayList<BaseDataBean> list;
					// A non-root entry cuts the path back to and including that entry, e.g. [root,
					// A, B, C] clicked on A becomes [root, A]. parent then becomes A's id, and A's
					// rows are restored from dataMap.
					if (!baseid.equals(key)) {
						list = new ArrayList<BaseDataBean>();
						for (int j = 0; j < navigationlist.size(); j++) {
							BaseDataBean bd = navigationlist.get(j);
							list.add(bd);
							if(bd.baseid.equals(baseid)){
								break;
							}
						}
						navigationlist.clear();
						navigationlist.addAll(list);
						parent = baseid;
						setNavLay();
						list = dataMap.get(baseid);
						dataList.clear();
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					}else {
						// The root entry resets the path to just the root, sets parent to null,
						// restores the cached root rows if there are any, and hides the breadcrumb
						// bar.
						navigationlist.clear();
						addNavRoot();
						parent = null;
						dataList.clear();
						list = dataMap.get(key);
						if(list != null && list.size() > 0){
							dataList.addAll(list);
						}
						adapter.notifyDataSetChanged();
						navLay.removeAllViews();
						scrollView.setVisibility(View.GONE);
						navLine.setVisibility(View.GONE);
					}
				}
			});
			navLay.addView(tv);
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(30, 50));
			img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.list_arrownext_a));
			// Every entry except the current level is coloured and followed by an arrow image.
			if (i != navigationlist.size() - 1) {
				tv.setClickable(true);
				tv.setTextColor(Color.parseColor("#1BCBFF"));
				navLay.addView(img);
			}
		}
	}
	
	private void setSelected(ArrayList<BaseDataBean> valueList) {
		// Nothing to mark when the selection is empty. Otherwise each selected bean flags the
		// first response row it equals.
		if(selectData.size() <= 0){
			return;
		}
		for(int i = 0; i < selectData.size(); i++){
			BaseDataBean baseDataBean = selectData.get(i);
			for(int j = 0; j < valueList.size(); j++){
				BaseDataBean bBean = valueList.get(j);
				if(baseDataBean.equals(bBean)){
					bBean.isSelected = true;
					break;
				}
			}
		}
	}
	private void searchAction(){
		// Searches within the current parent from the first page. isRefresh makes the handler
		// replace the rows, and the breadcrumb bar is hidden while results are shown.
		searchStr = searchBox.getText().toString().trim();
		offset = 0;
		scrollView.setVisibility(View.GONE);
		navLine.setVisibility(View.GONE);
		isRefresh = true;
		baffleLayer.setVisibility(View.VISIBLE);
		query();
	}
}
