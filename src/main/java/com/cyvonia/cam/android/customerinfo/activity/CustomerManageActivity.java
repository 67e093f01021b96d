/*
 * Customer management home screen: six pager tabs list customers by group, with a search box, a
 * department filter and a distribution map view. Cached customers are loaded from the local
 * database first. queryList then sends an incremental sync request carrying the stored version,
 * and QueryTask merges the returned changes and deletions into the database, rebuilds `list`,
 * builds the department set and refreshes the tab counts. Visibility is driven by the shared
 * fields filterTag, selectTag and currentView, which choose between tabs, department-filtered
 * list, search results and map. Results from adding, importing, editing and department selection
 * arrive in onActivityResult, and broadcasts patch `list` in place before refreshing the
 * fragments.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.organization.utils.JudgeSearchType;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.customeraudit.activity.CACustomerDetailActivity;
import com.cyvonia.cam.android.customerinfo.adapter.CustomerListAdapter;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.fragment.ItemFragment;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.customerinfo.util.CustomerVersionSpUtil;
import com.cyvonia.cam.android.customerinfo.util.SearchCustomer;
import com.cyvonia.cam.android.customerinfo.view.CusDistributeView;
import com.cyvonia.cam.android.customervisit.db.CustomerVisitDbHelper;
import com.cyvonia.cam.android.customervisit.util.VisitVersionSpUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.UpgradeStateUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户管理首页
 */
public class CustomerManageActivity extends BaseWatcherFragmentActivity{
	/**主视图 */
	public static final int MAIN = 0;
	
	/**
	 * Request code for SelDeptActivity; the selected department comes back through the SELDEPT
	 * case of onActivityResult.
	 */
	public static final int SELDEPT = 999;
	
	/**客户信息视图 */
	public static final int CUS_INFO = 0;
	/**客户统计视图 */
	public static final int CUS_STATISTICS = 1;
	/**客户分布视图 */
	public static final int CUS_DISTRIBUTE = 2;
	/**
	 * Compared with CustomerBean.getAttention() to decide whether a customer is followed and
	 * belongs in the first tab.
	 */
	public static final int ATTENTION = 1;
	private CAMApp app;
	private LayoutProportion proportion;
	private XListView listView;
	private RelativeLayout noDataLayout;
	private RelativeLayout body,top,wait_baffle;
	private RelativeLayout goBackLay;
	/**
	 * Every customer known locally, sorted newest-first by create time; rebuilt from the database
	 * after each sync and used as the search source when no department filter is active.
	 */
	public ArrayList<CustomerBean> list;
	private ImageView creatorImg;
	private TabPageIndicator indicator;
	private ViewPager pager;
	// 存放Fragment的List集合
	private List<Fragment> fragments=new ArrayList<Fragment>();
	/**
	 * Set before each query; when true, QueryTask empties `list` before reloading it from the
	 * database, and the flag is cleared once the result (or cancellation) is handled.
	 */
	private  boolean refresh=false;
	private RelativeLayout baffleLayout;
	private CustomerToolKit tool;
	private RequestURL res;
	private CustomerListAdapter customerListAdapter;
	private ListView filterCustmerListView;
	private CustomerVersionSpUtil vHelper;
	private boolean needUpdate;//是否需要更新列表
	/**
	 * Selects the list that search and notifyDate work on: 0 uses `list`, any other value uses
	 * attentionList.
	 */
	private int currentView=0;
	private CustomerVisitDbHelper visitHelper;
	private String customerId;
	private boolean isPush;
	/**
	 * Value 100 marks a launch from a push; setPush then reads the pushed customer id.
	 */
	private int pushType=0;
	private VisitVersionSpUtil visitVerHelper;
	/**
	 * Label passed in the "back" extra; initTitle shows it on the back button when it is not
	 * empty.
	 */
	private String backStr;
	private TextView backText;
	private ImageView filter_img;
	private RelativeLayout customerInfoLv,customerLocationLv,infoTag,locationTag;//客户视图选择按钮
	private EditText searchBox;
	private ImageView delImage;
	private ImageView deleteImg;
	/**
	 * Customers matching the selected department; the shared adapter is created over this list and
	 * later pointed at replacement lists through setCurreList.
	 */
	public ArrayList<CustomerBean> filterList;
	/**
	 * Each fragment shows one customer group chosen by its "type" argument; the fields are
	 * repointed in instantiateItem to the instances the pager actually attaches.
	 */
	ItemFragment attentionFragment,allFragment,potentialFragment, existFragment, otherFragment,lossFragment;
	CustomerInfoDbHelper dbHelper;
	/**
	 * CUS_INFO while the list view is chosen and 1 while the location view is chosen; decides
	 * whether a department selection filters the list or goes to the map view.
	 */
	private int selectTag=CUS_INFO;
	private RelativeLayout searchLay,filterLayout;
	private TextView deptName;
	private ImageView search_img;
	private CusDistributeView view;
	/**
	 * Columns are read by position: 0 number, 1 display name, 2 contact id, 3 row id; the index
	 * constants below must follow this order.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID,Phone._ID}; //获取联系人电话号码

	/**联系人显示名称**/ 
	private static final int PHONES_NAME_INDEX = 1; 

	/**电话号码**/ 
	private static final int PHONES_NUMBER_INDEX = 0;
	
	/**
	 * Titles in pager order; they pair with the fragment type arguments 5, 4, 0, 1, 2, 3 added in
	 * initView.
	 */
	private static final String[] TITLE=new String[]{"关注客户","全部客户","潜在客户","现有客户","流失客户","其他"};
	private UpDateBroadcastReceiver needUpDateReceiver;
	
	/**
	 * Broadcast action handled by UploadListReceiver after a customer's details change elsewhere.
	 */
	public static final String UPLOAD_LIST_FILTER="upload_list_filter";
	private UploadListReceiver uploadReceiver;	
	private ArrayList<HashMap<String, Object>> functionList;
	private ArrayList<CustomerBean> attentionList;
	/**
	 * Department with the lowest level among selDepts; handed to SelDeptActivity and used by
	 * addParentsDepts as the level at which the upward walk stops.
	 */
	private Dept topDept;
	PopupWindow popupWindow;
	/**
	 * Every department from the tenant's department map, appended after each successful sync and
	 * leveled by DeptTree.
	 */
	private ArrayList<Dept> allDepts=new ArrayList<Dept>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The system bar is set up before super.onCreate and before the content view is inflated.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manage);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		// `list`, the fragments, filterList, the map view, the database helpers and the adapter
		// must exist before initView, which reads all of them.
		list = new ArrayList<CustomerBean>();
		refresh=true;
		tool = new CustomerToolKit();
		attentionFragment=new ItemFragment();
		allFragment=new ItemFragment();
		potentialFragment=new ItemFragment();
		existFragment=new ItemFragment();
		otherFragment=new ItemFragment();
		lossFragment=new ItemFragment();
		filterList=new ArrayList<CustomerBean>();
		attentionList =new ArrayList<CustomerBean>();
		res=app.getRequestUrl();
		// The distribution view is built here because initView adds it to the body layout and
		// hides it.
		view=new CusDistributeView(this, app);
		vHelper=app.getSpCustomerVersionUtil(app.getTenant());
		dbHelper = app.getCustomerDbHelper(CAMApp.getInstance().getTenant());
		visitVerHelper = app.getSpVisitVersionUtil(app.getTenant());
		// The adapter starts over filterList; both result list views later reuse this single
		// adapter instance.
		customerListAdapter=new CustomerListAdapter(this, filterList,0);
		final Intent intent = getIntent();
		// The back label is read before initTitle, which displays it.
		backStr = intent.getStringExtra("back");
		initView();
		initTitle();
		registerUploadBroad();
		upgrad();
		// Only records the pushed customer id; PushTask opens that customer after the first sync
		// completes.
		setPush(getIntent());
	}
	/**
	 * Binds views, builds the six tab fragments and the pager, wires every click, focus and text
	 * listener, shows cached customers and starts the first server query.
	 */
	private void initView() {
		body=(RelativeLayout) this.findViewById(R.id.lv_orga);
		top=(RelativeLayout) this.findViewById(R.id.rela_orga_top);
		// Heights come from the app-wide LayoutProportion so the title bar scales with the screen.
		top.getLayoutParams().height = proportion.topH;
		creatorImg=(ImageView) findViewById(R.id.creator_img);
		findViewById(R.id.add_group).getLayoutParams().height=proportion.titleButtonH;
		findViewById(R.id.filter_group).getLayoutParams().height=proportion.titleButtonH;
		
		
		goBackLay = (RelativeLayout)findViewById(R.id.goback_gt);
		Helper.setHeightAndWidth((ImageView)findViewById(R.id.iv_orga_top_back), proportion.title_backH, proportion.title_backW);
		line=findViewById(R.id.orga_line2);
		
		filter_img=(ImageView)findViewById(R.id.filter_img);
		// List created in code, hidden at first, used to show search results while no department
		// filter is active; pull-to-load and pull-to-refresh are turned off below.
		listView=new XListView(this);
		listView.setVisibility(View.GONE);
		noDataLayout=(RelativeLayout)findViewById(R.id.customer_list_none_layout);
		body.addView(listView);
		pager = (ViewPager) findViewById(R.id.pager);
		filterLayout=(RelativeLayout)findViewById(R.id.filter_layout);
		
		deptName=(TextView)findViewById(R.id.dept_name);
		delImage=(ImageView)findViewById(R.id.clear_all);
		// Clearing the department filter sets filterTag back to -1 and brings back the tabs and
		// pager.
		delImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				indicator.setVisibility(View.VISIBLE);
				pager.setVisibility(View.VISIBLE);
				filterTag=-1;
				Helper.hideInputMethod(app, searchBox);
				filterLayout.setVisibility(View.GONE);
			}
		});
		filterCustmerListView=(ListView)findViewById(R.id.filter_list);
		//类型：0潜在 1现有 2流失 3其他 4全部 5关注
		Bundle attbundle=new Bundle();
		attbundle.putInt("type", 5);
		attentionFragment.setArguments(attbundle);
		fragments.add(attentionFragment);
		Bundle allbundle=new Bundle();
		allbundle.putInt("type", 4);
		allFragment.setArguments(allbundle);
		fragments.add(allFragment);
		//潜在
		Bundle bundlePotential=new Bundle();
		bundlePotential.putInt("type", 0);
		potentialFragment.setArguments(bundlePotential);
		fragments.add(potentialFragment);
		//现有
		Bundle bundleExist=new Bundle();
		bundleExist.putInt("type", 1);
		existFragment.setArguments(bundleExist);
		fragments.add(existFragment);
		//流失
		Bundle bundleLoss=new Bundle();
		bundleLoss.putInt("type", 2);
		lossFragment.setArguments(bundleLoss);
		fragments.add(lossFragment);
		//其他
		Bundle bundleOther=new Bundle();
		bundleOther.putInt("type", 3);
		otherFragment.setArguments(bundleOther);
		fragments.add(otherFragment);
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			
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
				// super.instantiateItem can return a fragment the FragmentManager already holds
				// instead of the one in `fragments`; repointing the fields makes later refresh and
				// notifyData calls reach the fragment on screen.
				Object item = super.instantiateItem(container, position);
				if (position == 0) {
					attentionFragment = (ItemFragment) item;
				} else if (position == 1) {
					allFragment = (ItemFragment) item;
				} else if (position == 2) {
					potentialFragment = (ItemFragment) item;
				} else if (position == 3) {
					existFragment = (ItemFragment) item;
				} else if (position == 4) {
					lossFragment = (ItemFragment) item;
				} else if (position == 5) {
					otherFragment = (ItemFragment) item;
				}
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}
			@Override
			public CharSequence getPageTitle(int position) {
				// The modulo keeps the index inside TITLE even if the page count ever exceeds it.
				return TITLE[position % TITLE.length];
			}
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}
		};
		
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setHasSubTitle(true);
		indicator.setViewPager(pager);
		
		// The indicator grows with the font scale so the title and count subtitle fit; for example
		// fontScale 1.15 fails the 1.35 and 1.2 tests and gets 60dp, while 1.05 or below keeps the
		// layout height.
		Configuration configuration = getResources().getConfiguration(); 
		if (configuration.fontScale > 1.35F) { 
			indicator.getLayoutParams().height = DensityUtil.dip2px(this, 70);
		}else if (configuration.fontScale > 1.2F) { 
			indicator.getLayoutParams().height = DensityUtil.dip2px(this, 65);
		}else if (configuration.fontScale > 1.1F) {
			indicator.getLayoutParams().height = DensityUtil.dip2px(this, 60);
		}else if (configuration.fontScale > 1.05F) {
			indicator.getLayoutParams().height = DensityUtil.dip2px(this, 55);
		}

		
		
		//viewPager滑动事件
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Each selected page refreshes its fragment and recomputes its count; page
				// positions map to type codes 0→5, 1→4, 2→0, 3→1, 4→2, 5→3.
				switch (arg0) {
				case 0:
					attentionFragment.refresh();
					indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
					break;
				case 1:
					allFragment.refresh();
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					break;
				case 2:
					potentialFragment.refresh();
					indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					break;
				case 3:
					existFragment.refresh();
					indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					break;
				case 4:
					lossFragment.refresh();
					indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					break;
				case 5:
					otherFragment.refresh();
					indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		deleteImg=(ImageView)findViewById(R.id.iv_customer_search_delete);
		
		
		searchLay=(RelativeLayout)findViewById(R.id.rela_customer_search);
		infoTag=(RelativeLayout)findViewById(R.id.customer_info_tag);
		locationTag=(RelativeLayout)findViewById(R.id.customer_location_tag);
		searchBox=(EditText)findViewById(R.id.et_customer_search_text);
		// Loading overlay is inflated once and centered in wait_baffle; baffleVisible and
		// baffleHide toggle it.
		baffleLayout=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		wait_baffle=(RelativeLayout)findViewById(R.id.customerlist_baffle_layer);
		wait_baffle.setGravity(Gravity.CENTER);
		wait_baffle.addView(baffleLayout);
		infoTag.setVisibility(View.VISIBLE);
		
		goBackLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Helper.hideInputMethod(CustomerManageActivity.this, searchBox);
				finish();
			}
		});
		findViewById(R.id.add_group).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow(top);
			}
		});
		
		// Cached customers are loaded and sorted before the network sync, so the screen has data
		// while the query runs.
		list.addAll(dbHelper.getCustomerBeans());
		sort(list, true);
		
		
		body.addView(view);
		// The overlay stays visible until QueryTask hides it in onPostExecute.
		wait_baffle.setVisibility(View.VISIBLE);
		queryList();
		creatorImg=(ImageView) findViewById(R.id.creator_img);
		customerInfoLv=(RelativeLayout)findViewById(R.id.customer_info_lv);
		customerLocationLv=(RelativeLayout)findViewById(R.id.customer_location_lv);
		customerInfoLv.getLayoutParams().width = proportion.titleW;
		customerInfoLv.getLayoutParams().height = proportion.topH;
		findViewById(R.id.filter_group).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CustomerManageActivity.this, SelDeptActivity.class);
				// The department list and top department are passed through static fields of
				// SelDeptActivity, so they must be set before the activity starts.
				SelDeptActivity.depts=selDepts;
				SelDeptActivity.topDept=topDept;
				intent.putExtra("tag", 0);
				Helper.hideInputMethod(app, searchBox);
				startActivityForResult(intent,SELDEPT);
			}
		});
		customerLocationLv.getLayoutParams().width = proportion.titleW;
		customerLocationLv.getLayoutParams().height = proportion.topH;
		infoTag.setVisibility(View.VISIBLE);
		locationTag.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		// Returning to the info view keeps the department-filtered list when a filter is active;
		// otherwise it restores the tabs and clears the search text.
		customerInfoLv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTag=CUS_INFO;
				// filterTag only ever holds -1 or CUS_INFO, so this keeps an active filter and
				// leaves -1 unchanged.
				if(filterTag!=-1)
					filterTag=CUS_INFO;
				if(filterTag==CUS_INFO){
					infoTag.setVisibility(View.VISIBLE);
					locationTag.setVisibility(View.GONE);
					filterLayout.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.GONE);
					locationTag.setVisibility(View.GONE);
					pager.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					searchLay.setVisibility(View.VISIBLE);
					return;
				}
				{
					infoTag.setVisibility(View.VISIBLE);
					locationTag.setVisibility(View.GONE);
					indicator.setVisibility(View.VISIBLE);
					pager.setVisibility(View.VISIBLE);
					searchBox.setText("");
					listView.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					searchLay.setVisibility(View.VISIBLE);
					
				}
			}
		});
		
		customerLocationLv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Location mode: hides tabs, filter and search, shows the map view, and makes
				// later department selections go to the map through setCusList.
				selectTag=1;
				infoTag.setVisibility(View.GONE);
				locationTag.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.GONE);
				filterLayout.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
				Helper.hideInputMethod(app, searchBox);
				view.setVisibility(View.VISIBLE);
				searchLay.setVisibility(View.GONE);
			}
		});
		deleteImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.setText("");
			}
			
		});
		
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		search_img=(ImageView)findViewById(R.id.iv_customer_search_image);
		searchLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchBox.requestFocus();
				Helper.showInputMethod(app, searchBox);
			}
		});
		// When focused, the search icon moves to the left edge with the text to its right; when
		// unfocused, the text is centered with the icon to its left.
		searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							params.addRule(RelativeLayout.CENTER_VERTICAL);
							params.setMargins(10, 0, 0, 0);
							search_img.setLayoutParams(params);
				RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_customer_search_image);
						params2.addRule(RelativeLayout.CENTER_VERTICAL);
						searchBox.setLayoutParams(params2);
				}
				else{
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.LEFT_OF, R.id.et_customer_search_text);
							params.addRule(RelativeLayout.CENTER_VERTICAL);
							search_img.setLayoutParams(params);
				RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.CENTER_IN_PARENT);
						
						searchBox.setLayoutParams(params2);
				}
			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The query is lowercased before matching. An empty query restores either the
				// filter list (filter active) or the tabs (no filter). A non-empty one hides the
				// tabs and shows matches in the list for the current mode.
				String tt=String.valueOf(s).toLowerCase();
				if (tt == null || tt.length() == 0) {
						if(filterTag==CUS_INFO){
						customerListAdapter.setCurreList(filterList);
						customerListAdapter.notifyDataSetChanged();
						filterCustmerListView.setAdapter(customerListAdapter);
						deleteImg.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						pager.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);}
						else if(filterTag==-1){
						
						deleteImg.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						pager.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.VISIBLE);
						}
					return;
				}
				deleteImg.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
			    JudgeSearchType jsType = new JudgeSearchType();

				jsType.judgeType(tt);
				
				ArrayList<CustomerBean> searchList;
				// Search source: filterList while a department filter is active, otherwise `list`
				// when currentView is 0, otherwise attentionList.
				if(filterTag==CUS_INFO)
					searchList= new SearchCustomer(filterList).search(tt);
				else if(currentView==0)
					searchList= new SearchCustomer(list).search(tt);
				else
					searchList= new SearchCustomer(attentionList).search(tt);
				// A null search result is treated as an empty list so the adapter never receives
				// null.
				if(searchList==null)
					searchList = new ArrayList<CustomerBean>();
				// With a filter, results go to filterCustmerListView; without one they go to the
				// code-built XListView. Either way the shared adapter is given the result list and
				// set again.
				if(filterTag==CUS_INFO){
					filterCustmerListView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					if (customerListAdapter == null) {
						customerListAdapter = new CustomerListAdapter(CustomerManageActivity.this, searchList,0);
						
						filterCustmerListView.setAdapter(customerListAdapter);
					} else {
						customerListAdapter.setCurreList(searchList);
						filterCustmerListView.setAdapter(customerListAdapter);
					}
				}
				else{
					listView.setVisibility(View.VISIBLE);
					filterCustmerListView.setVisibility(View.GONE);
					if (customerListAdapter == null) {
						customerListAdapter = new CustomerListAdapter(CustomerManageActivity.this, searchList,0);
						
						listView.setAdapter(customerListAdapter);
					} else {
						customerListAdapter.setCurreList(searchList);
						customerListAdapter.notifyDataSetChanged();
						listView.setAdapter(customerListAdapter);
					}
				}
			
			}
		});
		
		
	}

	//类型：0潜在 1现有 2流失 3其他 4全部 5关注
	private int getCustTypeCount(int id) {
		if(id==4||id==5){
			List<CustomerBean> cusList=app.getCustomerDbHelper(app.getTenant()).getCustomerBeans();
			if(id==5){
				int count=0;
				for(int i=0;i<cusList.size();i++){
					if(cusList.get(i).getAttention()==ATTENTION)
						count++;
				}
				attentionFragment.refresh();
				return count;
			}
			else if(id==4){
				return cusList.size();
			}
			return 0;
		}
		else 
			return app.getCustomerDbHelper(app.getTenant()).getCustomerBeansByType( id).size();
	}
	public void setPush(Intent intent)
	{
		// A pushType of 100 fetches the pushed customer id from the app and sets isPush; PushTask
		// reads both after the next sync.
		pushType = intent.getIntExtra("pushType", 0);
		if(pushType==100){
			customerId = app.getPushid(pushType, true);
			isPush = true;
			}
	}
	
	@Override
	protected void onResume() {
		// A broadcast can set needUpdate while this screen is in the background; on return the
		// full list is requeried with refresh on, and QueryTask clears the flag.
		if(needUpdate){
			refresh=true;
			wait_baffle.setVisibility(View.VISIBLE);
			queryList();
		}
		// The map view inside the distribution view follows the activity lifecycle.
		if(view!=null&&view.getmMapView()!=null)
			view.getmMapView().onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Map, location updates and both broadcast receivers are released before super.onDestroy.
		if(view!=null&&view.getmMapView()!=null)
			view.getmMapView().onDestroy();
		if(view!=null)
			view.stopLoc();
		if(uploadReceiver!=null)
			unregisterReceiver(uploadReceiver);
		
		if (needUpDateReceiver!=null) {
			unregisterReceiver(needUpDateReceiver);
		}

		
		super.onDestroy();

	}
	/**
	 * -1 means no department filter; CUS_INFO means the list is filtered by the selected
	 * department.
	 */
	private int filterTag=-1;
	/**
	 * Separator hidden when there are no followed customers.
	 */
	View line;

	public void delCustomer(CustomerBean mcus) {
		// Removal from `list` happens only when currentView is 1.
		if(currentView==1)
			list.remove(mcus);
		
	}
	
	//开启一个queryList的异步任务
	public void queryList()
	{
		// If CustomerToolKit reports a deletion state for this user and role, local customers are
		// wiped and both version counters reset to 0, so the next request asks the server for
		// everything.
		if(tool.getDelState(this,app.getSelfId(),CAMApp.isMR)){
			dbHelper.delete();
			vHelper.setVersion(0);
			visitVerHelper.setVersion(0);
			
		}
		// The current role (manager or staff) is saved after the check, so the next call compares
		// against it.
		if(CAMApp.isMR)
		{	
			tool.saveStaffState(this,app.getSelfId(),CustomerToolKit.MANAGER);
		}
		else
			tool.saveStaffState(this,app.getSelfId(),CustomerToolKit.STAFF);
		// The request body is {"version": n} with the last stored version; the server answers with
		// changes and deletions since that version.
		QueryTask queryTask = new QueryTask(this, null, null);
				HttpPost request = new HttpPost(
				res.req(RequestURL.Path.Customer));
				JSONObject params = new JSONObject();
				
				try
				{
					params.put("version", vHelper.getVersion());
					request.setEntity(new StringEntity(params.toString(),"utf-8"));
					queryTask.execute(new HttpJson(request));
					
				} catch (Exception e)
				{
					// If building the request throws, the exception is only printed and the task
					// is not started.
					e.printStackTrace();
				}
	}
	//设置Dept的自身级别
	private void setLevel(ArrayList<Dept> list){
		// Copies the level of each department in `list` onto every allDepts entry with the same
		// id; cost is list size times allDepts size.
		for(int i=0;i<list.size();i++){
			Dept tmp=list.get(i);
			for(int j=0;j<allDepts.size();j++){
				Dept all1=allDepts.get(j);
				if(all1.getId().equals(tmp.getId()))
				{
					all1.setLevel(tmp.getLevel());
				}
			}
		}
	}
	//获得顶层Dept
	private Dept getTopDept(ArrayList<Dept> list){
		// Returns the department with the smallest level below 100, or null when the list is empty
		// or every level is 100 or more. Example: levels 3, 1, 2 give the level-1 department.
		int tmp=100;
		Dept td=null;
		for(int i=0;i<list.size();i++){
			Dept d=list.get(i);
			if(d.getLevel()<tmp){
				tmp=d.getLevel();
				td=d;
			}
		}
		return td;
	}
	
	//递归找到level的部门加入包含其的父部门内

	ArrayList<Dept> depts=new ArrayList<Dept>();
	//得到递归结果
	private ArrayList<Dept>  addParentsDepts(Dept dept){
		// Adds the department to the shared `depts` list, then follows getSuperId through the
		// department map until the level is no greater than topDept's level. Example: topDept at
		// level 1 and a level-3 start adds the start, its parent and its level-1 grandparent.
		// Needs topDept non-null, and callers clear `depts` first.
		int tmp=topDept.getLevel();
		if(!depts.contains(dept))
			depts.add(dept);
		if(dept.getLevel()>tmp){
			Dept tt=(Dept)app.getDeptMap(app.getTenant(), false).get(dept.getSuperId());
			return addParentsDepts(tt);
		}else
			return depts;
	}
	/**
	 * Collects the distinct departments of the staff allocated to each customer; null customers,
	 * unknown staff ids and unknown department ids are skipped.
	 */
	private ArrayList<Dept> initDepts(ArrayList<CustomerBean> list) {
		ArrayList<Dept> selDepts=new ArrayList<Dept>();
		for(CustomerBean cus:list){
			if(cus==null)
				continue;
			if (cus.getAllocations() != null && cus.getAllocations().size() > 0) {
			for(int i=0;i<cus.getAllocations().size();i++){
			StaffBaseInfo sb=cus.getAllocations().get(i);
				Staff rec=(Staff)app.getStaffMap(app.getTenant(), false).get(sb.getId());
				if(rec!=null){
					Dept dept=(Dept) app.getDeptMap(app.getTenant(), false).get(rec.getDeptid());
					if(dept!=null&&!selDepts.contains(dept)){
						selDepts.add(dept);
					}
						
				}
				}
			}
		}
		return selDepts;
	}
	
	
	class ItemOnclick implements OnClickListener{
		/**
		 * Chosen from the "function" entry of the item map: 0 opens the customer list, 1 opens
		 * statistics (the staff variant when CAMApp.isMR is set), 2 opens the distribution screen.
		 */
		int function;
		public ItemOnclick(HashMap<String, Object> map){
			function = (Integer)map.get("function");
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (function) {
			case 0:
			
					intent.setClass(CustomerManageActivity.this, CustomerListActivity.class);
					
				break;
			case 1:
			
					if(CAMApp.isMR)
						intent.setClass(CustomerManageActivity.this, StaffCustomerStatisticsActivity.class);
					else
						intent.setClass(CustomerManageActivity.this, CustomerStatisticsActivity.class);
				break;
			case 2:
				intent.setClass(CustomerManageActivity.this, CustomerDistributeActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

		}
		
	}
	
	//根据客户列表变化相应删除
	public void notifyDate(CustomerBean mcus) {
		// Removes the first entry whose customer id matches mcus; currentView 0 edits
		// attentionList, any other value edits `list`.
		if(currentView==0){
			for(int i=0;i<attentionList.size();i++){
				CustomerBean cus=attentionList.get(i);
				if(mcus.getCustomerid().equals(cus.getCustomerid())){
					attentionList.remove(cus);
					break;
				}
			}
			int ll=attentionList.size();
		}
		else{
			for(int i=0;i<list.size();i++){
			CustomerBean cus=list.get(i);
			if(mcus.getCustomerid().equals(cus.getCustomerid())){
				list.remove(cus);
				break;
			}
			
		}
		}
	
		
		
		
	}
	/**
	 * Runs the customer sync request and applies its JSON result to the local database, `list`,
	 * the department set and the tab counts on the main thread.
	 */
	class QueryTask extends BaseAsyncTask
	{
		public QueryTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks)
		{
			super(context, handler, tasks);
		}
		
		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);	
			
			// A cancelled task only clears refresh and hides the overlay; nothing is written to
			// the database.
			if (isCancelled())
			{
				if (refresh){
					refresh=false;
					
                }
				wait_baffle.setVisibility(View.GONE);//隐藏加载
				return;
			}
			
			if (Helper.check(result))
			{	
				int resultCount = 0;
				// Changed records are converted and upserted with replaceCustomers; deleted ids
				// are removed with delCustomers; the returned version is stored after both steps
				// so the next query is incremental.
				JSONArray changelist = result.optJSONArray( "changelist");
				JSONArray deletelist = result.optJSONArray( "deletelist");

				long version = result.optLong("version");
		
				ArrayList<CustomerBean> cusList=new ArrayList<CustomerBean>();
				CustomerBean cus;
				if (changelist != null && changelist.length() > 0)
				{
					resultCount = changelist.length();
					for (int i = 0; i < resultCount; i++)
					{
						JSONObject jsonObj = changelist.optJSONObject(i);
						cus=tool.ChangeCustomerJSONA(jsonObj);
						cusList.add(cus);
					}
					
					dbHelper.replaceCustomers(cusList);
				}
				try{
					// With refresh on, `list` is emptied so the database reload below replaces its
					// contents.
					if(refresh){
						list.clear();
					}
				
				
				ArrayList<String> deleteCusIds=new ArrayList<String>();
				if (deletelist!=null&& deletelist.length() > 0) {
					for (int i = 0; i <deletelist.length(); i++) {
						String string=(String) deletelist.get(i);
						deleteCusIds.add(string);
					}
					dbHelper.delCustomers(deleteCusIds);
				}

				
				vHelper.setVersion(version);
				// The reload from the database brings in the cached records together with this
				// sync's changes and deletions.
				list.addAll(dbHelper.getCustomerBeans());
				// selDepts starts as the departments of allocated staff. allDepts is leveled by
				// DeptTree, and setLevel copies each selected department's level onto the allDepts
				// entry with the same id before the top department is chosen.
				selDepts=initDepts(list);
				Utils ut = new Utils();
				allDepts.addAll(ut.getDeptList(app.getDeptMap(CAMApp.getInstance().getTenant(), false)));
				DeptTree dt = new DeptTree();
				dt.setDeptTree(allDepts);
				dt.getDeptTree(allDepts);
				setLevel(selDepts);
				//获取所有部门中的顶层部门
				topDept = getTopDept(selDepts);
				// The size is taken before the loop, so ancestors appended during the loop are not
				// walked again.
				int size=selDepts.size();
				//递归将所有相关部门的内的部门全部加入
				for(int i=0;i<size;i++){
					// addParentsDepts accumulates into the shared `depts` list, so it is cleared
					// for each starting department.
					depts.clear();
					Dept dt2=selDepts.get(i);
					ArrayList<Dept> deptt=addParentsDepts(dt2);
					if(deptt!=null&&deptt.size()>0){
						for(int j=0;j<deptt.size();j++){
							Dept st=deptt.get(j);
							if(!selDepts.contains(st)){
								selDepts.add(st);
							}
						}
					}
				}
				// Sorted newest-first and published to the app so other screens read the same
				// list.
				sort(list, true);
				app.setCustomerList(list);
				
				// The handler recomputes the six tab counts; PushTask then opens the pushed
				// customer if there is one.
				Message msg=Message.obtain();
				msg.obj=list;
				handler.sendMessage(msg);
				
				PushTask pushTask=new PushTask();
				pushTask.execute("");
				
				}catch(Exception e){e.printStackTrace();}
			}
			else
			{
				// On failure the server's explanation is shown, falling back to its message, then
				// to an empty string.
				String explanation = result.optString("explanation", "");
				String msg = explanation.equals("") ? result.optString(
						"message", "") : explanation;
						Toast.makeText(CustomerManageActivity.this, msg, Toast.LENGTH_LONG).show();
			}
			// This tail runs after both success and failure: refresh cleared, overlay hidden,
			// counts recomputed, and, if a broadcast requested an update, every existing fragment
			// refreshed and needUpdate cleared.
			if (refresh){
				refresh=false;
				
            }
			wait_baffle.setVisibility(View.GONE);//隐藏加载
			if(attentionList.size()<=0)
				line.setVisibility(View.GONE);
			indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
			indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
			indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
			indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
			indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
			indicator.setItemSub(5, "("+getCustTypeCount(-1)+")");
			if(needUpdate){
				needUpdate=false;
				if (attentionFragment!=null) {
					attentionFragment.refresh();
				}
				if (allFragment!=null) {
					allFragment.refresh();
				}
				if (potentialFragment!=null) {
					potentialFragment.refresh();
				}
				if (existFragment!=null) {
					existFragment.refresh();
				}
				if (lossFragment!=null) {
					lossFragment.refresh();
				}
				if (otherFragment!=null) {
					otherFragment.refresh();
				}
			}
		}
		
	}
	
	/**
	 * Public switches for the loading overlay.
	 */
	public void baffleVisible(){
		wait_baffle.setVisibility(View.VISIBLE);
	}
	public void baffleHide(){
		wait_baffle.setVisibility(View.GONE);
	}
	/**
	 * Shows a dropdown with two entries, add customer and import from contacts, anchored under the
	 * title bar. The content is measured unspecified to get its width so it can be right-aligned
	 * with a 10px margin; for example screen width 1080 and content width 300 give offsetX 770.
	 */
	private void showPopupWindow(View view)
	{
		final View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_view, null);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		
		ImageView img1 = (ImageView) contentView.findViewById(R.id.addImg1);
		ImageView img2 = (ImageView) contentView.findViewById(R.id.addImg2);
		img1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.top_addcustomer));
		img2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.top_addaddressbook));
		TextView text1 = (TextView) contentView.findViewById(R.id.addContent1);
		TextView text2 = (TextView) contentView.findViewById(R.id.addContent2);
		text1.setText("新增客户");
		text2.setText("导入通讯录");
		
    popupWindow.setTouchable(true);
		
		LinearLayout add_staff = (LinearLayout) contentView.findViewById(R.id.add_staff);
		LinearLayout add_dept = (LinearLayout) contentView.findViewById(R.id.add_dept);
		add_staff.setOnClickListener(new AddCustomerListener());
		add_dept.setOnClickListener(new ImportAddressbookListener());
		
		
	

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int wid = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int hig = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		contentView.measure(wid, hig);
		
		LinearLayout add_staff2 = (LinearLayout) contentView.findViewById(R.id.add_staff);
		LinearLayout add_dept2 = (LinearLayout) contentView.findViewById(R.id.add_dept);
		add_staff2.setOnClickListener(new AddCustomerListener());
		add_dept2.setOnClickListener(new ImportAddressbookListener());
		
		int offsetX = width - contentView.getMeasuredWidth() - 10;

		// A background drawable is set so outside touches can dismiss the popup together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Returning false lets every touch continue to normal dispatch.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		popupWindow.showAsDropDown(view, offsetX,  -10);

	}
	
	/**
	 * Asks for contact permission, which leads to the contact picker, and closes the popup.
	 */
	private class ImportAddressbookListener implements OnClickListener{


		@Override
		public void onClick(View v) {
			getPermission();
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Opens the add-customer screen with request code 1000; the saved customer comes back through
	 * onActivityResult.
	 */
	private class AddCustomerListener implements OnClickListener{


		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CustomerManageActivity.this,AddCustomerActivity.class);
			
			startActivityForResult(intent, 1000);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			popupWindow.dismiss();

		}
		
	}
	
	/**
	 * Request code of the contact picker started in getPermission.
	 */
	private final int FORRESULT_ADDRESSBOOK=1001;
	//按创建时间排序
	private void sort(ArrayList<CustomerBean> list,final boolean desc){//desc降序				
		// Orders by create time; with desc the comparison is inverted, so times 100 and 200
		// compare as -1, become 1, and 200 sorts first. Null beans or a thrown exception compare
		// as equal.
		Collections.sort(list, new Comparator<CustomerBean>()
				{
					@Override
					public int compare(CustomerBean object1,
							CustomerBean object2)
					{
						if (object1 == null || object2 == null)
							return 0;
						try
						{
							long createTime1 = object1.getCreateTime();
							long createTime2 = object2.getCreateTime();
							int result = Long.valueOf(createTime1).compareTo(
									Long.valueOf(createTime2));
							return desc ? (result < 0 ? 1 : (result > 0 ? -1 : 0))
									: result;
						}catch(Exception e){return 0;}

					}
				});
	}
	private void getPermission() {
		// Granted: starts a phone-number picker on Phone.CONTENT_URI. Denied: shows a dialog whose
		// positive button opens the permission settings with request code 1024.
		Helper.getPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				Intent intent = new Intent(Intent.ACTION_PICK); 
				intent.setData(
						Phone.CONTENT_URI); 
				startActivityForResult(intent, FORRESULT_ADDRESSBOOK); 
			}

			@Override
			public void onPermissionDenied(@NonNull List<NoPermission> permissions) {
				super.onPermissionDenied(permissions);
				
				final CustomDialog mDialog = new CustomDialog(CustomerManageActivity.this);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setTitle("提示");
				mDialog.setMessage("已禁用了联系人读取权限，功能无法正常使用，是否进行设置？");
				mDialog.setCancelable(false);
				mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobileSettingUtil.gotoPermissionSettings(CustomerManageActivity.this,1024);
						mDialog.dismiss();
					}
				});
				mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.showDialog();
				
			}
		});	
	}
	private void upgrad() {
		// Runs only while the upgrade state stored under this tenant's key is false, and rewrites
		// the spelling data of every stored customer through updateCusSpell.
		if(!UpgradeStateUtil.getUpgradeState(this, app.getTenant()+"upgrade_cus_key", "upgrade_cus")){
			
			ArrayList<CustomerBean> list = app.getCustomerDbHelper(app.getTenant()).getCustomerBeans();
			if (list != null && list.size()>0) {
				for (int i = 0; i < list.size(); i++) {
					CustomerBean temCustomer = list.get(i);
					//重新设置名称，以便更新拼音
					temCustomer.setName(temCustomer.getName());
				}
				app.getCustomerDbHelper(app.getTenant()).updateCusSpell(list);
			}
			

		}
	}
	
	/**
	 * Filled by queryContacts and read by the contact-import branch of onActivityResult to prefill
	 * the new customer.
	 */
	private String email,contactName,company,compayPhone;
	/**
	 * Reads the picked phone row by id, strips whitespace from its number (for example "12 34 56"
	 * becomes "123456"), then by contact id reads email, company and mobile and work numbers.
	 * Returns the number, or null when no row matches.
	 */
	private String queryContacts(long contactId) throws SecurityException { 
		String phoneNumber = null; 
		// Reset on each call so a previous pick's values don't carry over. contactName is not
		// reset here.
		email = "";
		company = "";
		compayPhone = "";
		ContentResolver cr = getContentResolver(); 
		Cursor phones = cr.query(Phone.CONTENT_URI,PHONES_PROJECTION, "_id" + "=" + contactId, 
				null, null); 
		if (phones != null) 
		{ 
			// Taken from column 2 of the projection, the contact id, which links to the email and
			// data tables below.
			String cantactRowId = null;
			while (phones.moveToNext()) {    
				phoneNumber = phones.getString(PHONES_NUMBER_INDEX); 
				contactName = phones.getString(PHONES_NAME_INDEX);
				cantactRowId = phones.getString(2);
				if(phoneNumber!=null){
					Pattern p2 = Pattern.compile("\\s*|\t|\r|\n"); 
					Matcher m = p2.matcher(phoneNumber); 
					phoneNumber = m.replaceAll("");   
				}  
			}
		
			phones.close(); 

			// The email, company and extra-number lookups run only when the phone row was found.
			if(null!=cantactRowId){
				Cursor cursor =
						cr.query(
								Email.CONTENT_URI,
								null,
								Email.CONTACT_ID+" = "+cantactRowId,
								null, null);
				// When a contact has several emails or companies, the last row read wins.
				while(cursor.moveToNext()){
					email = cursor.getString(cursor.getColumnIndex(Email.DATA));
				}
				cursor.close();

				//查询公司信息
				String selections = ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
						+ ContactsContract.Data.MIMETYPE + " = ?";
				String[] selectionArgs =
						new String[] { cantactRowId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

				Cursor companyCursor =
						getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selections, selectionArgs, null);
				final String COMPANY =
						ContactsContract.CommonDataKinds.Organization.COMPANY;
				while (companyCursor.moveToNext()) {
					company = companyCursor.getString(companyCursor.getColumnIndex(COMPANY));
				}
				companyCursor.close();
				
				//查询所有电话
				String[] selectionArgs2 =
						new String[] { cantactRowId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };

				Cursor phoneCursor =
						getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selections, selectionArgs2, null);
				while (phoneCursor.moveToNext()) {
					int type = phoneCursor.getInt(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					// A mobile number replaces the number from the picked row; a work number
					// becomes compayPhone.
					if(type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE){
						phoneNumber = phoneCursor.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					if(type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME){
						phoneCursor.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					if(type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK){
						compayPhone = phoneCursor.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
				}
				phoneCursor.close();
			}
		} 
		return phoneNumber; 

	} 
	private void initTitle(){
		// The default label from the layout stays unless a back label was passed in.
		backText = (TextView)findViewById(R.id.customer_manage_back_tv);
		if(!StringUtil.isEmpty(backStr)){
			backText.setText(backStr);		
		}
		

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled or failed results are ignored for every request code.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// New customer from request 1000: inserted at the head to keep newest-first order, any
			// search text cleared, added to attentionList when followed, and the count and
			// fragment of its type plus the all tab refreshed. Type 0→page 2, 1→3, 2→4, 3→5; other
			// types only touch the all tab. The map view is reset afterwards.
			case 1000:
				CustomerBean newCustomerBean = (CustomerBean)data.getSerializableExtra("customer");
				list.add(0, newCustomerBean);
				
				if(!searchBox.getText().toString().equals("")){
					searchBox.setText("");
					searchBox.clearFocus();
				}
				if(newCustomerBean.getAttention()==ATTENTION)
					attentionList.add(0,newCustomerBean);
				if(attentionList.size()<=0)
					line.setVisibility(View.INVISIBLE);
				if(newCustomerBean.getType()==0){
					
					indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					potentialFragment.refresh();
					allFragment.refresh();
				}else if(newCustomerBean.getType()==1){
					indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					existFragment.refresh();
					allFragment.refresh();
					
				}else if(newCustomerBean.getType()==2){

					indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					lossFragment.refresh();
					allFragment.refresh();
					
				}else if(newCustomerBean.getType()==3){
					

					indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					otherFragment.refresh();
					allFragment.refresh();
					
				}else{
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					allFragment.refresh();
					
				}
				
				if(newCustomerBean.getAttention()==ATTENTION){
					indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
					attentionFragment.refresh();
					
				}
					
				if(newCustomerBean.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
						
					}else if(newCustomerBean.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
						
					}else if(newCustomerBean.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
						
					}else if(newCustomerBean.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
						
					}
					
					if(newCustomerBean.getAttention()==ATTENTION)
						indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
						indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					view.resetCustomer();
				break;
			case FORRESULT_ADDRESSBOOK:
				
				// The picked URI's encoded path is cut after its first six characters and parsed
				// as the row id; for example "/data/42" gives "42" and 42.
				Uri uri=data.getData();
				String uriString=uri.getEncodedPath().toString().substring(6);
				long urid=Long.parseLong(uriString);
				String cantactName="";
				
				try {
					cantactName = queryContacts(urid);
					// Despite its name, cantactName holds the phone number from queryContacts; an
					// empty number stops the import with a toast.
					if(TextUtils.isEmpty(cantactName)){
						T.showShort(this, "没找到号码，请重试");
						break;
					}
					Intent intentBook = new Intent(this,AddCustomerActivity.class);
					intentBook.putExtra("intent_phone", cantactName);
					if(!TextUtils.isEmpty(contactName)){
						intentBook.putExtra("intent_name", contactName);
					}
					if(!TextUtils.isEmpty(email)){
						intentBook.putExtra("intent_email", email);
					}
					if(!TextUtils.isEmpty(company)){
						intentBook.putExtra("intent_company", company);
					}
					if(!TextUtils.isEmpty(compayPhone)){
						intentBook.putExtra("intent_company_phone", compayPhone);
					}
					// The prefilled add screen uses request code 1000, so a saved customer then
					// flows through the new-customer branch.
					startActivityForResult(intentBook,1000);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} catch (SecurityException e) {
					T.showShort(this, "无通讯录权限");
				}
				
				break;
			case SELDEPT:
				// filterList is replaced by the customers of the chosen department and its
				// subdepartments. In list mode it fills the filter list or shows the empty layout
				// and sets filterTag to CUS_INFO; in location mode it goes to the map view.
				Dept dept = (Dept)data.getSerializableExtra("selDept");
				if(dept!=null){
					filterList=(ArrayList)getStaffsByDept(dept);
					
					searchBox.setText("");
					deptName.setText(dept.getName());
					if(selectTag==CUS_INFO){
						pager.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);
						filterLayout.setVisibility(View.VISIBLE);
						filterTag=CUS_INFO;
						listView.setVisibility(View.GONE);
						if(filterList.size()>0){
							noDataLayout.setVisibility(View.GONE);
							customerListAdapter.setCurreList(filterList);
							customerListAdapter.notifyDataSetChanged();
							filterCustmerListView.setAdapter(customerListAdapter);
							filterCustmerListView.setVisibility(View.VISIBLE);
						}
						else{
							filterCustmerListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else{
						view.setCusList(filterList,dept);
					}
				}
				
				break;
			// Edit result for request code 4097. With search text, it keeps the filter list or
			// clears the search and returns to the tabs. With a filter, it keeps the filter list.
			// Otherwise the source tab named by "type" updates the edited customer, and that tab's
			// count plus the count for the customer's new type are recomputed.
			case 4097:
				CustomerBean editedCustomer = (CustomerBean)data.getSerializableExtra("customer");
				int listType = data.getIntExtra("type", -1);
				if(!searchBox.getText().toString().equals("")){
					if(filterTag==CUS_INFO){
						filterCustmerListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						pager.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);
					}else{
						searchBox.setText("");
						searchBox.clearFocus();
						listView.setVisibility(View.GONE);
						pager.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.VISIBLE);
						Helper.hideInputMethod(this, searchBox);
					}
				}else if(filterTag==CUS_INFO){
					filterCustmerListView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					pager.setVisibility(View.GONE);
					indicator.setVisibility(View.GONE);
				}else if(listType==0){
					potentialFragment.notifyData(editedCustomer);
					indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					if(editedCustomer.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					}else if(editedCustomer.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					}else if(editedCustomer.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					}
					potentialFragment.refresh();
				}else if(listType==3){
					otherFragment.notifyData(editedCustomer);
					indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					if(editedCustomer.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					}else if(editedCustomer.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					}else if(editedCustomer.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					}
					otherFragment.refresh();
				}else if(listType==1){
					existFragment.notifyData(editedCustomer);
					indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					if(editedCustomer.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					}else if(editedCustomer.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					}else if(editedCustomer.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					}
					existFragment.refresh();
				}else if(listType==2){
					lossFragment.notifyData(editedCustomer);
					indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					if(editedCustomer.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					}else if(editedCustomer.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					}else if(editedCustomer.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					}
					lossFragment.refresh();
				}else if(listType==4){
					allFragment.notifyData(editedCustomer);
					indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
					if(editedCustomer.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					}else if(editedCustomer.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					}else if(editedCustomer.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					}else if(editedCustomer.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					}
					allFragment.refresh();
				}else if(listType==5){
					attentionFragment.notifyData(editedCustomer);
					indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
					if(editedCustomer.getType()==3){
						indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
					}else if(editedCustomer.getType()==1){
						indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
					}else if(editedCustomer.getType()==2){
						indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
					}else if(editedCustomer.getType()==0){
						indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
					}
					attentionFragment.refresh();
				}
				break;
			}
			
		}
	}
	/**
	 * Accumulator filled by the recursive getSubDept; getStaffsByDept clears it before each use.
	 */
	ArrayList<Dept> subDepts = new ArrayList<Dept>();

	/**
	 * Returns customers with at least one allocated staff member in the department or one of its
	 * subdepartments; empty staff ids and unknown staff are skipped, and each customer is added
	 * once.
	 */
	private ArrayList<CustomerBean> getStaffsByDept(Dept dept){
		subDepts.clear();
		ArrayList<Dept> subD= getSubDept(dept);
		ArrayList<CustomerBean> staffs=new ArrayList<CustomerBean>();
		for(int i=0;i<list.size();i++){
		CustomerBean cus=list.get(i);
		if(cus.getAllocations()!=null&&cus.getAllocations().size()>0){
			for(int j = 0; j < cus.getAllocations().size(); j++){
				
				String staffid = cus.getAllocations().get(j).getId();
				if(null==staffid||staffid.equals(""))
					continue;
			Staff staff = (Staff)app.getStaffMap(app.getTenant(), false).get(staffid);
			if(staff!=null&&staff.getDeptid().equals(dept.getId())&&!staffs.contains(cus))
			{
				staffs.add(cus);
			}
			else if(staff!=null&&subD!=null&&subD.size()>0){
				for(int k=0;k<subD.size();k++){
					if(staff.getDeptid().equals(subD.get(k).getId())&&!staffs.contains(cus))
						staffs.add(cus);
				}
				
			}
			}
			
			}
		}
		
			return staffs;
		
	}
	
	/**
	 * 往下递归获取子部门
	 */
	private ArrayList<Dept> getSubDept(Dept org) {
		// The department is looked up again in the tenant map so its subdepartment list comes from
		// the map entry. Each child is added to subDepts, and children that have children of their
		// own are walked recursively.
		org = (Dept) app.getDeptMap(app.getTenant(), false).get(org.getId());
		ArrayList<Dept> subDept = org.getSubDept();
		if(subDept!=null&&subDept.size()>0){
			for(int i=0;i<subDept.size();i++){
				Dept dept=subDept.get(i);	
				if(!subDepts.contains(dept))
					subDepts.add(dept);
				if(dept.getSubDept()!=null&&dept.getSubDept().size()>0){
					ArrayList<Dept> sbdp=dept.getSubDept();
					if(sbdp!=null&&sbdp.size()>0)
					for(int j=0;j<sbdp.size();j++){
						if(subDepts.contains(sbdp.get(j)))
							subDepts.add(sbdp.get(j));
					}
				getSubDept(dept);
				}
			}
		}
		return subDepts;
	}
	/**
	 * Opens the pushed customer once the list is loaded, then switches the pager and clears the
	 * push state.
	 */
	class PushTask extends AsyncTask<String, Integer, String>{
		  @Override
		  protected void onPostExecute(String result) {
			  // After a push, the pager moves to position CUS_STATISTICS (1, the all-customers
			  // tab), and the push id is cleared so it is handled once.
			  if(isPush){
					pager.setCurrentItem(CUS_STATISTICS);
					isPush = false;
					customerId = null;
			  }
		   
		            super.onPostExecute(result);
		            
		       
		    }
		@Override
		protected String doInBackground(String... params) {
			// Scans `list` for the pushed id; the first match opens the audit detail screen when
			// audit or apply is enabled, and the plain detail screen otherwise.
			if(customerId==null||customerId.equals(""))
				return null;
			for (int i=0;i<list.size();i++) {
				if (customerId.equals(list.get(i).getCustomerid())) {
					Intent intent1 = new Intent();
					
					if(CAMApp.isCustomerAuditOpen||CAMApp.isCustomerApplyOpen){
						intent1.setClass(CustomerManageActivity.this, CACustomerDetailActivity.class);
						intent1.putExtra("back", "返回");
					}
					else
						intent1.setClass(CustomerManageActivity.this, CustomerDetailActivity.class);
					intent1.putExtra("customer", list.get(i));
					
					startActivity(intent1);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	
					return null;
					
					}
			}
			return null;
		}
		
		
	
	}
	public class UpDateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// needUpdate is stored first so onResume requeries even when the file fields are
			// missing.
			needUpdate=intent.getBooleanExtra("need_update", false);
			String fileid = intent.getStringExtra("fileid");
			String recordid = intent.getStringExtra("recordid");
			// With both ids present, a PicInfo at progress 100 is attached to the customer whose
			// id equals recordid, unless a picture with the same file id is already there; then
			// every fragment is refreshed.
			if(TextUtils.isEmpty(fileid)||TextUtils.isEmpty(recordid))
				return;
			else{
				for (int i = 0; i < list.size(); i++) {
					if(recordid.equals(list.get(i).getCustomerid())){
						boolean isExist=false;
						PicInfo picInfoBean = new PicInfo();
						picInfoBean.setFileId(fileid);
						picInfoBean.setRecordId(recordid);
						picInfoBean.setPicName(PhotoTransfer.getCamSuffixPicName(fileid));
						picInfoBean.setUpload_progress(100);
						if (null!=list.get(i).pics) {
							for (int j = 0; j < list.get(i).pics.size(); j++) {
								if (fileid.equals(list.get(i).pics.get(j).getFileId())) {
									isExist = true;break;
								}
							}
							if (!isExist)
								list.get(i).pics.add(picInfoBean);
						}else{
							ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
							picInfoList.add(picInfoBean);
							list.get(i).pics = picInfoList;
						}
						if (null!=attentionFragment) {
							attentionFragment.refresh();
						}
						if (null!=allFragment) {
							allFragment.refresh();
						}
						if (null!=potentialFragment) {
							potentialFragment.refresh();
						}
						if (null!=existFragment) {
							existFragment.refresh();
						}
						if (null!=lossFragment) {
							lossFragment.refresh();
						}
						if (null!=otherFragment) {
							otherFragment.refresh();
						}
						return;
					}
				}
			}
		}
	}
	/**
	 * Departments from initDepts plus their ancestors up to topDept; passed to SelDeptActivity.
	 */
	private ArrayList<Dept> selDepts=new ArrayList<Dept>();
	private class UploadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the broadcast customer to the map view so its marker data updates.
			CustomerBean customerBean = (CustomerBean) intent.getSerializableExtra("customer");

			if(view!=null){
				view.updateCus(customerBean);
			}
			
		}
	}
	/**
	 * Posted from QueryTask after a successful sync; recomputes all six tab counts on the main
	 * thread.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			indicator.setItemSub(0, "("+getCustTypeCount(5)+")");
			indicator.setItemSub(1, "("+getCustTypeCount(4)+")");
			indicator.setItemSub(2, "("+getCustTypeCount(0)+")");
			indicator.setItemSub(3, "("+getCustTypeCount(1)+")");
			indicator.setItemSub(4, "("+getCustTypeCount(2)+")");
			indicator.setItemSub(5, "("+getCustTypeCount(3)+")");
			
		}
	};
	private void registerUploadBroad(){
		// Both receivers are registered as not exported, and onDestroy unregisters them.
		IntentFilter intentFilter = new IntentFilter(UPLOAD_LIST_FILTER);
		uploadReceiver = new UploadListReceiver();
		ContextCompat.registerReceiver(this, uploadReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);	
		
		IntentFilter intent = new IntentFilter("needupdate_list_filter");
		needUpDateReceiver = new UpDateBroadcastReceiver();
		ContextCompat.registerReceiver(this, needUpDateReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);	
	}
	/** 客户信息变更后的广播接收器 */
	private class UploadListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies the broadcast customer's fields onto the entry in `list` with the same id, so
			// everything holding that bean sees the change, then refreshes every existing
			// fragment; a null customer changes nothing.
			String searchContent = searchBox.getText().toString().trim();
			CustomerBean customer = (CustomerBean)intent.getSerializableExtra("customer");
			boolean isAlterName = intent.getBooleanExtra("isAlterName", false);
				
				if (null != customer) {
					for (int i = 0; i < list.size(); i++) {
						CustomerBean customerBean = list.get(i);
						if (customerBean.getCustomerid().equals(customer.getCustomerid())) {
							customerBean.setName(customer.getName());
							customerBean.setState(customer.getState());
							customerBean.setType(customer.getType());
							customerBean.setPhone(customer.getPhone());
							customerBean.setPhoneList(customer.getPhoneList());
							customerBean.setFax(customer.getFax());
							customerBean.setZipcode(customer.getZipcode());
							customerBean.setEmail(customer.getEmail());
							customerBean.setWebsite(customer.getWebsite());
							customerBean.setLocation(customer.getLocation());
							customerBean.setAddress(customer.getAddress());
							customerBean.setScale(customer.getScale());
							customerBean.setNature(customer.getNature());
							customerBean.setIndustry(customer.getIndustry());
							customerBean.setAllocations(customer.getAllocations());
							customerBean.setAttention(customer.getAttention());
							customerBean.setRemark(customer.getRemark());
							break;
						}
					}
					
					if(attentionFragment!=null)
						attentionFragment.refresh();
					if(allFragment!=null)
						allFragment.refresh();
					if(potentialFragment!=null)
						potentialFragment.refresh();
					if(existFragment!=null)
						existFragment.refresh();
					if(lossFragment!=null)
						lossFragment.refresh();
					if(otherFragment!=null)
						otherFragment.refresh();
				}
			
		}
	}
}
