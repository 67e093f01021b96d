/*
 * Shows a list of approval items as a tabbed pager and lets the user filter it by a time range and
 * by chosen staff and departments. On create it shows a loading baffle and starts GetFormTabTask;
 * the handler then builds one AuditBusinessFragment per returned tab, attaches the pager and
 * indicator, and asks QueryRedCountTask for per-tab badge counts. The filter popup edits temporary
 * copies of the time range and recipients, and only submit or clean commits them and refreshes the
 * fragments. Results from started activities either update the fragments by tab filter value or
 * fill the recipient field of the popup.
 */
package com.cyvonia.cam.android.business.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cyvonia.cam.android.business.view.AuditBusinessFragment;
import com.cyvonia.cam.android.communication.activity.SelectRecipientsActivity;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.RecipientsInfo;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.customform.util.CustfHelper;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.AuditListActivity;
import com.cyvonia.cam.android.phone.activity.BaseWatcherFragmentActivity;
import com.cyvonia.cam.android.phone.bean.FormTabBean;
import com.cyvonia.cam.android.phone.task.GetFormTabTask;
import com.cyvonia.cam.android.phone.task.QueryRedCountTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.utils.pageindicator.TabPageIndicator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessAuditListActivity extends BaseWatcherFragmentActivity {

	private ArrayList<String> titleList = new ArrayList<String>();
	
	private TabPageIndicator indicator;
	private ViewPager pager;

	private RelativeLayout titleLayout = null;
	private RelativeLayout noneOpenLay;
	private TextView title = null;
	private RelativeLayout body = null;// 整个内容布局
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private LayoutProportion lp;
	
	private RelativeLayout baffLayout;
	private RelativeLayout bodyLay;
	
	/**
	 * Kept index-aligned with tabList and titleList, because every per-tab loop uses the same i
	 * across all three; the adapter's instantiateItem overwrites entries with the instances the
	 * pager actually attached.
	 */
	private List<AuditBusinessFragment> fragments = new ArrayList<AuditBusinessFragment>();  
	
	private FragmentPagerAdapter fragmentPagerAdapter;
	
	private ArrayList<FormTabBean> tabList = new ArrayList<FormTabBean>();
	private String backStr = "审批";
	
	/**
	 * Committed filter bounds in epoch milliseconds, where 0 means no bound; only the popup's
	 * submit and clean buttons change them.
	 */
	public long startTime;
	public long finishTime;
	/**
	 * Working copies that the date pickers edit while the popup is open; submit copies them into
	 * startTime and finishTime.
	 */
	private long tempStartTime;
	private long tempFinishTime;
	private PopupWindow popupWindow;
	private View popAnchor;
	private TextView staffTv;

	private TextView startTimeTv;

	private TextView finishTimeTv;
	private boolean isFromPush = false;
	/**
	 * selectRecipients is the committed staff and department selection; tempSelectRecipients is
	 * the one being edited and is passed to the selector screen.
	 */
	private RecipientsInfo selectRecipients = new RecipientsInfo();
	private RecipientsInfo tempSelectRecipients = new RecipientsInfo();
	/**
	 * Committed staff ids; submit replaces it with a new list copied from tempBookStaffs, so later
	 * edits to the temp list do not reach it.
	 */
	public ArrayList<String> bookStaffs = new ArrayList<String>(); 
	private ArrayList<String> tempBookStaffs = new ArrayList<String>(); 
	/**
	 * Request code for SelectRecipientsActivity; its result is recognised by this code together
	 * with result code 10.
	 */
	private static final int FORRESULT_SELECTSTAFFDEPT = 1001;
	/**
	 * Every staff and department id of the current tenant, filled in onCreate and passed to the
	 * selector as "showrecipients".
	 */
	private RecipientsInfo permissionRecipients = new RecipientsInfo();
	public ArrayList<String> bookDepts = new ArrayList<String>(); 
	private ArrayList<String> tempBookDepts = new ArrayList<String>(); 
	private int filter;
	/**
	 * Index of the selected pager page, not a tab filter value; setFragmentFilter compares it with
	 * the fragment index.
	 */
	private int currentType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// filter and isFromPush come from the launching intent; isFromPush decides whether going
		// back opens AuditListActivity.
		filter = it.getIntExtra("filter",0);
		isFromPush = it.getBooleanExtra("is_from_push", false);
		setContentView(R.layout.activity_audit_businesslist);
		// The extra may be null; initNavigationBar then shows the default back text, so this must
		// run before it.
		backStr = it.getStringExtra("back");
		// Must come before the next line, because baffLayout is only assigned inside
		// initNavigationBar.
		initNavigationBar();
		// The loading baffle stays visible until handler receives any message from the task and
		// hides it.
		baffLayout.setVisibility(View.VISIBLE);
		new GetFormTabTask(BusinessAuditListActivity.this, handler, null).exe(false, 3);
		listener();
		Utils utils = new Utils();
		// Collects the ids of every staff member and department in the tenant's maps, to be
		// offered in the recipient selector.
		ArrayList<Staff> staffList = utils.getStaffList(CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false));
		ArrayList<Dept> deptList = utils.getDeptList(CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(),false));
		ArrayList<String> staffs = new ArrayList<String>();
		ArrayList<String> depts = new ArrayList<String>();
		for(int i = 0 ; i < staffList.size(); i++){
			staffs.add(staffList.get(i).getId());
		}
		for(int i = 0 ; i < deptList.size(); i++){
			depts.add(deptList.get(i).getId());
		}
		permissionRecipients.setType(0);
		permissionRecipients.setStaffList(staffs);
		permissionRecipients.setDeptList(depts);
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume; once hidden, the body is not shown again by this activity.
		if (!CAMApp.isBusinessAuditOpen) {
			noneOpenLay.setVisibility(View.VISIBLE);
			body.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK: an item was handled elsewhere, so the pending approval count is decremented
		// and badges are re-queried before the tabs are updated.
		if (resultCode == RESULT_OK) {
			String id = data.getStringExtra("id");
			// state falls back to 1 when the result has no "state" extra.
			int state = data.getIntExtra("state", 1);
			String directorState =data.getStringExtra("option");
			CAMApp.getInstance().minusBusinessApproval();
			requestBadge();
			// Per tab filter value: 0 removes the item, 2 updates its state in place, and 1 is
			// only flagged to reload the next time it is needed.
			if (!StringUtil.isEmpty(id)) {
				for (int i = 0; i < tabList.size(); i++) {
					if(tabList.get(i).filter==0){
						fragments.get(i).removeById(id);
					}
					if(tabList.get(i).filter==2){
						fragments.get(i).updateAuditState(id, state , directorState);
					}
					if (tabList.get(i).filter==1) {
						fragments.get(i).isNeedRefreshList = true;
					}
				}
			}
		}else if(resultCode == 10&&requestCode==FORRESULT_SELECTSTAFFDEPT){
			tempBookStaffs.clear();
			tempBookDepts.clear();
			String staffStr = "";
			tempSelectRecipients = (RecipientsInfo) data.getSerializableExtra("recipients");
			if(tempSelectRecipients != null){
				if(tempSelectRecipients.getStaffList()!=null&&tempSelectRecipients.getStaffList().size()>0){
					for(int i = 0 ; i <tempSelectRecipients.getStaffList().size(); i++){
						// Ids missing from the tenant's staff map are skipped, so the temp list
						// can be shorter than the selection.
						Staff staff = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(),false).get(tempSelectRecipients.getStaffList().get(i));
						if(staff!=null){
							tempBookStaffs.add(staff.getId());
							// Names are joined with '、', staff first and then departments; for
							// example staff A and department D give "A、D".
							if (TextUtils.isEmpty(staffStr))
								staffStr = staff.getName();
							else
								staffStr += ('、' + staff.getName());
						}
					}
				}
				if(tempSelectRecipients.getDeptList()!=null&&tempSelectRecipients.getDeptList().size()>0){
					for(int i = 0 ; i <tempSelectRecipients.getDeptList().size(); i++){
						Dept tempDept = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(),false).get(tempSelectRecipients.getDeptList().get(i));
						if(tempDept!=null){
							tempBookDepts.add(tempDept.getId());
							
							if (TextUtils.isEmpty(staffStr))
								staffStr = tempDept.getName();
							else
								staffStr += ('、' + tempDept.getName());
						}
					}
				}
			}
			staffTv.setText(staffStr);
		}
	}
	
	/**
	 * The back area in the title bar behaves like the hardware back key.
	 */
	private void listener(){
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				whenback();
			}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();

		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		noneOpenLay = (RelativeLayout) findViewById(R.id.none_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		title.setText("出差审批");
		if (!StringUtil.isEmpty(backStr)) {
			backText.setText(backStr);
		}else {
			backText.setText("返回");
		}
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar progressDialog = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressDialog);
		baffLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffLayout.addView(baffleView);
		Helper.waitingOff(baffLayout);
		
		bodyLay = (RelativeLayout) findViewById(R.id.bodyLayout);
		
		bodyLay.setVisibility(View.VISIBLE);
		// The static indicator and pager in the layout stay hidden, because handler inflates
		// tab_and_pager into bodyLay instead.
		findViewById(R.id.managerlist_audit_indicator).setVisibility(View.GONE);
		findViewById(R.id.managerlist_audit_pager).setVisibility(View.GONE);
		fragmentPagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}

			// The pager may return a fragment restored by the FragmentManager rather than the one
			// from getItem; writing it back keeps fragments pointing at the attached instance that
			// later calls will reach.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				AuditBusinessFragment fragment = (AuditBusinessFragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}
			
			@Override
			public void destroyItem(ViewGroup container,			
					int position, Object object) {
				super.destroyItem(container, position, object);
			}
			
			@Override
			public CharSequence getPageTitle(int pos) {
				// titleList is filled in the same loop and order as fragments, so pos matches.
				String s = titleList.get(pos);
				return s ;
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}
			
		};
		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
		filterLayout.setVisibility(View.VISIBLE);
		popAnchor = findViewById(R.id.pop_anchor);
		popAnchor.setVisibility(View.VISIBLE);
		// The popup is built once, on the first tap; each tap after that toggles it through
		// updatePop.
		filterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null) {
					initPopWindow();
				}
				updatePop();
			}
		});
	}
	
	/**
	 * Toggles the popup. Opening it resets the temp times to the committed ones, so picker edits
	 * that were never submitted are discarded, and refills the date and recipient texts.
	 */
	private void updatePop() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				tempStartTime = startTime;
				tempFinishTime = finishTime;
				// A value of 0 means the bound is unset, so the field is left blank instead of
				// showing the epoch.
				if(startTime > 0){
					startTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(startTime)));
				}else{
					startTimeTv.setText("");
				}
				if(finishTime > 0){
					finishTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(finishTime)));
				}else{
					finishTimeTv.setText("");
				}
				String staffStr ="";
				if (selectRecipients != null) {
					// Editing starts from the committed selection, and the name text is rebuilt
					// from it with the same skip-missing and '、' joining rules as
					// onActivityResult.
					tempSelectRecipients = selectRecipients;
					if (selectRecipients.getStaffList() != null
							&& selectRecipients.getStaffList().size() > 0) {
						for (int i = 0; i < selectRecipients.getStaffList().size(); i++) {
							Staff staff = CAMApp.getInstance()
									.getStaffMap(CAMApp.getInstance().getTenant(), false).get(
											selectRecipients.getStaffList().get(i));
							if (staff != null) {
								if (TextUtils.isEmpty(staffStr))
									staffStr = staff.getName();
								else
									staffStr += ('、' + staff.getName());
							}
						}
					}
					if (selectRecipients.getDeptList() != null
							&& selectRecipients.getDeptList().size() > 0) {
						for (int i = 0; i < selectRecipients.getDeptList().size(); i++) {
							Dept dept = CAMApp.getInstance()
									.getDeptMap(CAMApp.getInstance().getTenant(), false).get(
											selectRecipients.getDeptList().get(i));
							if (dept != null) {
								if (TextUtils.isEmpty(staffStr))
									staffStr = dept.getName();
								else
									staffStr += ('、' + dept.getName());
							}
						}
					}
				}
				staffTv.setText(staffStr);
				popupWindow.showAsDropDown(popAnchor);
				popupWindow.update();
			}
		}
	}

	/**
	 * Builds the full-screen filter popup, sizes its fields from LayoutProportion and wires the
	 * pickers, the recipient selector and the submit and clean buttons.
	 */
	private void initPopWindow() {
		LayoutProportion lp = CAMApp.getInstance().getProportion();
		View view = LayoutInflater.from(this).inflate(
				R.layout.audit_filter_pop, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.popLay).getLayoutParams().width = lp.popWidth;
		// The two date fields share the width that is left after 76dp; for example popWidth 600
		// and 76dp = 152px gives (600 - 152) / 2 = 224px each, and each button gets 300px.
		int fillW = (lp.popWidth - DensityUtil.dip2px(this, 76)) / 2;
		int btnW = lp.popWidth / 2;
		staffTv = (TextView) view.findViewById(R.id.staffTv);
		startTimeTv = (TextView) view.findViewById(R.id.tv_meetTime_from);
		finishTimeTv = (TextView) view.findViewById(R.id.tv_meetTime_to);
		Button submit = (Button) view.findViewById(R.id.btn_submit);
		Button clean = (Button) view.findViewById(R.id.btn_clean);
		((TextView) view.findViewById(R.id.timeTileTv)).setText("出差时间");
		startTimeTv.getLayoutParams().width = fillW;
		finishTimeTv.getLayoutParams().width = fillW;
		clean.getLayoutParams().width = btnW;
		submit.getLayoutParams().width = btnW;
		startTimeTv.setOnClickListener(new TimeListener());
		finishTimeTv.setOnClickListener(new TimeListener());
		// Opens the selector with all tenant ids as choices and the current temp selection
		// preselected; the answer arrives in onActivityResult with result code 10.
		view.findViewById(R.id.staffLay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(BusinessAuditListActivity.this,
						SelectRecipientsActivity.class);
				it.putExtra("showrecipients", permissionRecipients);
				it.putExtra("extra_hidekeyboard", true);
				it.putExtra("recipients", tempSelectRecipients);
				it.putExtra("back", "出差审批");
				it.putExtra("extra_title", "请选择部门员工");
				startActivityForResult(it, FORRESULT_SELECTSTAFFDEPT);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		//点空白处消失
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 清空按钮监听
		clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTime = 0;
				tempStartTime = 0;
				finishTime = 0;
				tempFinishTime = 0;
				bookDepts.clear();
				tempBookStaffs.clear();
				bookStaffs.clear();
				tempBookDepts.clear();
				selectRecipients = new RecipientsInfo();
				tempSelectRecipients = new RecipientsInfo();
				staffTv.setText("");
				startTimeTv.setText("");
				finishTimeTv.setText("");
				setFragmentFilter();
			}
		});
		// Ranges are checked only when both ends are set, so a range with one open end is accepted
		// as it is.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断时间大小
				if (tempStartTime > 0 && tempFinishTime > 0) {
					if (tempFinishTime < tempStartTime) {
						T.showShort(BusinessAuditListActivity.this, "结束时间不能早于开始时间");
						return;
					}
				}
				// Commits the temp values; the id lists are copied so that later temp edits do not
				// change the committed filter.
				startTime = tempStartTime;
				finishTime = tempFinishTime;
				bookStaffs = new ArrayList<String>(tempBookStaffs);
				bookDepts = new ArrayList<String>(tempBookDepts);
				selectRecipients = tempSelectRecipients;
				popupWindow.dismiss();
				setFragmentFilter();
			}
		});

		// 获取手机的宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidth = dm.widthPixels;
		int mHeight = dm.heightPixels;
		view.measure(mWidth, mHeight);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * One listener serves both date fields and picks its branch by view id.
	 */
	private class TimeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_meetTime_from:
				CustomDatePicker timePicker1 = new CustomDatePicker(
						BusinessAuditListActivity.this,
						new CustomDatePicker.ResultHandler() {
							@Override
							public void handle(String data) {
								try {
									// A new start later than the current end moves the end to
									// 23:59:59 on the start's day; for example a start at day D
									// 10:00 with an earlier end gives an end of D 23:59:59.
									tempStartTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(data).getTime();
									if (tempStartTime > 0 && tempFinishTime > 0) {
										if (tempFinishTime < tempStartTime) {
											Calendar calendar = Calendar.getInstance();
											calendar.setTimeInMillis(tempStartTime);
											calendar.set(Calendar.HOUR_OF_DAY, 23);
											calendar.set(Calendar.MINUTE, 59);
											calendar.set(Calendar.SECOND, 59);
											tempFinishTime = calendar.getTimeInMillis();
											finishTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempFinishTime)));
										}
									}
									startTimeTv.setText(CustfHelper.formatTime(tempStartTime, "yyyy-MM-dd"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, "1900-01-01 00:00", "2100-01-01 00:00",
						"开始时间");
				timePicker1.showSpecificTime(true, false);
				timePicker1.setIsLoop(true);
				// The picker opens at the current time when no start is set yet, otherwise at the
				// temp start.
				if (tempStartTime == 0) {
					timePicker1.show(CustfHelper.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				} else {
					timePicker1.show(CustfHelper.formatTime(tempStartTime, "yyyy-MM-dd HH:mm"));
				}

				break;
			case R.id.tv_meetTime_to:
				CustomDatePicker timePicker2 = new CustomDatePicker(
						BusinessAuditListActivity.this,
						new CustomDatePicker.ResultHandler() {
							@Override
							public void handle(String time) {
								try {
									// selectedTime keeps the picked minute, while tempFinishTime
									// is moved to 23:59:59 of that day so the whole end day
									// counts.
									long selectedTime = DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.parse(time)
											.getTime();
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(selectedTime);
									calendar.set(Calendar.HOUR_OF_DAY, 23);
									calendar.set(Calendar.MINUTE, 59);
									calendar.set(Calendar.SECOND, 59);
									tempFinishTime = calendar.getTimeInMillis();
									if (tempStartTime > 0 && tempFinishTime > 0) {
										// If even the end of that day is before the start, the
										// start is moved to the picked moment; for example a start
										// on day 5 at 09:00 and an end picked on day 3 at 08:00
										// give a start of day 3 at 08:00.
										if (tempFinishTime < tempStartTime) {
											tempStartTime = selectedTime;
											startTimeTv.setText(DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(tempStartTime)));
										}
									}
									finishTimeTv.setText(CustfHelper.formatTime(tempFinishTime, "yyyy-MM-dd"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, "1900-01-01 00:00", "2100-01-01 00:00",
						"结束时间");
				timePicker2.showSpecificTime(true, false);
				timePicker2.setIsLoop(true);
				if (tempFinishTime == 0) {
					timePicker2.show(CustfHelper.formatTime(System
							.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				} else {
					timePicker2.show(CustfHelper.formatTime(tempFinishTime,
							"yyyy-MM-dd HH:mm"));
				}
				break;
			}
		}
	}
	/**
	 * Only the visible page reloads now; the others are flagged to reload later, and only those
	 * with a non-zero Fragment id, which the fragment has once it is added to a container.
	 */
	private void setFragmentFilter() {
		for(int i =0;i<fragments.size();i++){
			if (currentType == i) {
				fragments.get(i).refresh();
			}else if(fragments.get(i).getId()!=0){
				fragments.get(i).isNeedRefreshList = true;
			}
		}
	}

	/**
	 * 返回键处理
	 */
	private void whenback() {
		if (isFromPush) {
			Intent it = new Intent(BusinessAuditListActivity.this,
					AuditListActivity.class);
			startActivity(it);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that whenback runs instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Receives the GetFormTabTask result. Every message hides the baffle, but only what == 0 with
	 * a non-empty list builds the tabs.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			baffLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				//表单权限
				tabList =(ArrayList<FormTabBean>) msg.obj;
				if(tabList!=null&&tabList.size()>0){
					fragments.clear();
					for(int i=0;i<tabList.size();i++){
						
						titleList.add(tabList.get(i).name);
						AuditBusinessFragment fragment = new AuditBusinessFragment();
						Bundle  bundle = new Bundle();
						// Each fragment gets its tab's filter value as "type"; only the first
						// fragment is also given is_request_badge.
						bundle.putInt("type", tabList.get(i)
								.filter);
						if (i == 0) {
							bundle.putBoolean("is_request_badge", true);
						}
						fragment.setArguments(bundle);
						fragments.add(fragment);
					}
					RelativeLayout tabAndPagerLayout = (RelativeLayout) LayoutInflater
							.from(BusinessAuditListActivity.this).inflate(
									R.layout.tab_and_pager, null);
					// Attaches the indicator and pager only after the fragments exist, so the
					// adapter's count and titles are ready when the pager binds.
					bodyLay.addView(tabAndPagerLayout);

					pager = (ViewPager) tabAndPagerLayout
							.findViewById(R.id.need_dealt_pager);
					indicator = (TabPageIndicator) tabAndPagerLayout
							.findViewById(R.id.need_dealt_indicator);
					fragmentPagerAdapter.notifyDataSetChanged();
					pager.setAdapter(fragmentPagerAdapter);
					indicator.setHasSubTitle(true);
					indicator.setViewPager(pager);
					indicator.setOnPageChangeListener(new PageChangeListener());
					// Badge counts are requested after the indicator is set, because
					// showbadgeHandler writes into it.
					requestBadge();
				}
			}
			return true;
		}
	});

	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
				// Stores the position of the selected page, which setFragmentFilter uses to pick
				// the fragment to refresh at once.
				currentType = arg0;
			requestBadge();
		}

	}
	
	/**
	 * Same tab updates as the RESULT_OK branch of onActivityResult, except that no item is
	 * removed, no director option is passed and the badge count is left as it is.
	 */
	public void refreshListFragment(String businessId, int state) {
		for (int i = 0; i < tabList.size(); i++) {
			if(tabList.get(i).filter==2){
				fragments.get(i).updateAuditState(businessId, state , null);
			}
			if (tabList.get(i).filter==1) {
				fragments.get(i).isNeedRefreshList = true;
			}
		}
	}
	
	public void requestBadge() {
		// The task's reply goes to showbadgeHandler.
		new QueryRedCountTask(this, showbadgeHandler, null).query(false, 3);
	}

	/**
	 * Counts in the reply bundle are keyed by each tab's filter value as a string; for example a
	 * tab with filter 2 reads key "2", and a missing key shows 0. The loop is skipped while
	 * tabList is empty, so indicator is only used after handler has created it.
	 */
	private Handler showbadgeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Bundle bundle = msg.getData();

				if (tabList != null && tabList.size() > 0) {
					for (int i = 0; i < tabList.size(); i++) {
						int count = bundle.getInt("" + tabList.get(i).filter, 0);
						indicator.setItemTodoCount(i, count);
					}
				}
			}
		}
	};
}
