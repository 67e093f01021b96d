/*
 * Lets the user cancel or shorten an existing business trip passed in as a serialized Business
 * under the "data" extra, reusing the trip form layout with its apply-only rows hidden. onCreate
 * binds views, sizes them, wires listeners and fills one AddPlaceTimeView per original segment. On
 * submit, check() validates the form. If every segment view has state 1, a plain cancel dialog is
 * shown; otherwise BusinessHttp.post asks the server to confirm the day and hour counts, and its
 * reply opens a review dialog. Confirming runs BusinessCancelTask. If the server answers retcode
 * 368, an approver is picked and the same task is resent from onActivityResult with the days,
 * hours and reason held in fields.
 */
package com.cyvonia.cam.android.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.task.BusinessCancelTask;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.business.view.AddPlaceTimeView;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state is spread across fields: staffIds and ccsIds hold the chosen people,
 * addPlaceTimeViews holds the segment editors, and days, hours and reason keep the last submitted
 * values so the approver round trip can resend them.
 */
public class BusinessCancelActivity extends BaseWatcherActivity {

	/**
	 * Label of the positive button in the review and cancel dialogs.
	 */
	private final String SUBMIT = "提交";
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private RelativeLayout bafferlay;
	/**
	 * Replaced in onCreate by the "back" extra; when that extra is absent, initNavigationBar shows
	 * a default label instead.
	 */
	private String backStr = "出差";
	private String titleStr = "销差单";
	private LayoutProportion lp = null;
	private LinearLayout addPlaceTimeContainer = null;
	private RelativeLayout countLayout = null;
	private RelativeLayout reasonLayout = null;
	private RelativeLayout ccLayout = null;
	private RelativeLayout cancelLayout = null;
	private RelativeLayout realTimeLayout = null;
	private EditText countText = null;
	private TextView countText1 = null;
	private EditText countHourText = null;
	private TextView countHourText1 = null;
	private EditText realdayEdit = null;
	private EditText realHourEdit = null;
	private TextView cancelTv = null;
	private TextView ccText = null;
	private InstantAutoComplete reasonText = null;
	private ArrayAdapter<String> reasonAdapter = null;
	private ImageView startEnter = null;
	private ImageView endEnter = null;
	private ImageView matesEnter = null;
	private ImageView ccEnter = null;
	private ImageView cancelEnter = null;
	private LinearLayout btnLayout = null;
	private Button button = null;
	private View bodyView = null;
	/**
	 * Tenant staff keyed by id, used to turn ids into display names; ids missing from it are
	 * skipped, not shown.
	 */
	private HashMap<String, Staff> staffHashMap = null;
	/**
	 * The result switch in onActivityResult matches the literal values 40 and 41, so these
	 * constants and those case labels must stay equal.
	 */
	private final int REQUEST_CODE_MATES = 40;// 更改出差人
	private final int REQUEST_CODE_CC = 41;// 抄送人
	/**
	 * Rebuilt on each submit click; buildPlaceTimeBeans also sets isDelAll as a side effect of
	 * that call.
	 */
	private ArrayList<PlaceTimeBean> placeTimeBeans;
	/**
	 * Rewritten by every buildPlaceTimeBeans call, including those made from the date listeners,
	 * so it is only meaningful right after the submit click rebuilds it.
	 */
	private boolean isDelAll;
	private CAMApp app;
	/**
	 * One editor per original trip segment, in the same order as they appear in the container;
	 * isAlter and BusinessCancelTask both read them.
	 */
	private ArrayList<AddPlaceTimeView> addPlaceTimeViews = new ArrayList<AddPlaceTimeView>();
	/**
	 * May be null when the intent has no "data" extra; the picker click handlers and setDefault
	 * return early in that case.
	 */
	private Business business = null;
	// 销差人员
	private ArrayList<String> staffIds = new ArrayList<String>();
	// 抄送人
	private ArrayList<String> ccsIds = new ArrayList<String>();
	private EditHistoryDB dbHelper;
	public static final int SHOW_STARTDATEPICK = 0;
	public static final int SHOW_ENDDATEPICK = 1;

	/**
	 * 填空时， 占位符
	 */
	private final String PLACEHOLDER = "　";
	/**
	 * Last submitted values, set on the submit click and again from the dialog, so the approver
	 * resubmission in onActivityResult sends the same numbers.
	 */
	private double hours;
	private int days;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the system bar is set up before the window content is
		// created.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		app = (CAMApp) getApplication();
		staffHashMap = app.getStaffMap(app.getTenant(), false);
		lp = CAMApp.getInstance().getProportion();
		dbHelper = CAMApp.getInstance().getHistoryDbHelper(
				CAMApp.getInstance().getTenant());

		// A missing "back" extra leaves backStr null, which initNavigationBar handles.
		Intent intent = getIntent();
		backStr = intent.getStringExtra("back");
		business = (Business) intent.getSerializableExtra("data");

		// Order matters: initNavigationBar and initBody assign the view fields that initParams,
		// listener, setDefault and adjustSpace then dereference.
		initNavigationBar();
		initBody();
		initParams();

		listener();
		setDefault();
		adjustSpace();
	}

	/**
	 * Sizes rows, icons and the submit button from the app-wide LayoutProportion; the button gets
	 * 88% of the item height and of the layout width.
	 */
	private void initParams() {
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		countLayout.getLayoutParams().height = lp.tableRowH;
		reasonLayout.setMinimumHeight(lp.tableRowH_Reason);
		cancelLayout.getLayoutParams().height = lp.tableRowH;
		realTimeLayout.getLayoutParams().height = lp.tableRowH;
		ccLayout.getLayoutParams().height = lp.tableRowH;
		button.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		button.getLayoutParams().width = (int) (lp.layoutW * 0.88);

		startEnter.getLayoutParams().height = lp.item_enter;
		endEnter.getLayoutParams().height = lp.item_enter;
		matesEnter.getLayoutParams().height = lp.item_enter;
		ccEnter.getLayoutParams().height = lp.item_enter;
		cancelEnter.getLayoutParams().height = lp.item_enter;
		startEnter.getLayoutParams().width = lp.item_enter;
		endEnter.getLayoutParams().width = lp.item_enter;
		matesEnter.getLayoutParams().width = lp.item_enter;
		ccEnter.getLayoutParams().width = lp.item_enter;
		cancelEnter.getLayoutParams().width = lp.item_enter;

	}

	/**
	 * Request 40 returns trip staff, 41 returns copy recipients, and 368 returns approvers after
	 * the server asked for one; any result other than RESULT_OK is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 40:
			ArrayList<Staff> mates1 = (ArrayList<Staff>) data
					.getSerializableExtra("newList");
			if (mates1 != null) {
				// The selected Staff list is reduced to ids; to2MateString builds the row text,
				// and lists longer than two people are ellipsized in the middle.
				staffIds = BusinessUtil.toIdList(mates1);
				cancelTv.setText(BusinessUtil.to2MateString(staffIds));
				if (mates1.size() > 2) {
					cancelTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				} else {
					cancelTv.setEllipsize(TextUtils.TruncateAt.END);
				}
				// When refreshMate returns a list, it replaces the copy list and is also stored on
				// business, so the next copy picker opens with it.
				ArrayList<String> cc_temp = BusinessUtil.refreshMate(staffIds,ccsIds);
				if (cc_temp != null) {
					ccsIds = cc_temp;
					ccText.setText(BusinessUtil.to2MateString(cc_temp));
					business.setCc(cc_temp);
					if (cc_temp.size() > 2) {
						cancelTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					} else {
						cancelTv.setEllipsize(TextUtils.TruncateAt.END);
					}
				}
			}
			break;
		// Mirror of the trip-staff case: the new copy list is applied, and when refreshMate
		// returns a list it replaces staffIds.
		case 41:
			ArrayList<Staff> cc = (ArrayList<Staff>) data
					.getSerializableExtra("newList");
			if (cc != null) {
				ccsIds = BusinessUtil.toIdList(cc);
				ccText.setText(BusinessUtil.to2MateString(ccsIds));
				ArrayList<String> mates_temp = BusinessUtil.refreshMate(ccsIds,staffIds);
				if (mates_temp != null) {
					cancelTv.setText(BusinessUtil.to2MateString(mates_temp));
					staffIds = mates_temp;
				}
			}
			break;
		// Sent after submitHandler opened an approver picker with request code 368; the pick is
		// resent with the days, hours and reason kept from the first submission.
		case 368:
			ArrayList<Staff> approvers = (ArrayList<Staff>) data
					.getSerializableExtra("newList");
			// Multi-select pickers return "newList"; when that is missing or empty, the single
			// "staff" extra is wrapped into a one-element list.
			if (approvers == null || approvers.size() == 0) {
				approvers = new ArrayList<Staff>();
				Staff approver = (Staff) data.getSerializableExtra("staff");
				approvers.add(approver);
			}
			// Shows the progress overlay, which submitHandler hides when the task replies.
			bafferlay.setVisibility(View.VISIBLE);
			new BusinessCancelTask(this, new submitHandler(), null).query(
					business.getId(), days, hours, reason, staffIds,
					ccsIds, approvers, addPlaceTimeViews);
			break;
		}
	}

	private void listener() {
		// Applied to the actual-hours field so it accepts hours below a full day.
		BusinessUtil.setHourBelow24(this, realHourEdit);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// Opens the staff picker for the people cancelling the trip, unless setDefault disabled
		// this row after fixing the person.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (business==null) {
					return;
				}
				Intent i = new Intent();
				// hasSelf is true here and false for the copy picker.
				i.putExtra("hasSelf", true);
				ArrayList<Staff> list = new ArrayList<Staff>();
				// When the trip has mates, the mates found in the tenant staff map are stored on
				// the app as the manager map, and is_manager is set for the picker; empty ids and
				// unknown staff are skipped.
				if (business.getMates() != null
						&& business.getMates().size() > 0) {
					i.putExtra("is_manager", true);
					HashMap<String, Staff> managerStaffMap = new HashMap<String, Staff>();
					for (int k = 0; k < business.getMates().size(); k++) {
						if (StringUtil.isEmpty(business.getMates().get(k))) {
							continue;
						} else {
							Staff staff = CAMApp
									.getInstance()
									.getStaffMap(
											CAMApp.getInstance().getTenant(),
											false)
									.get(business.getMates().get(k));
							if (staff != null) {
								list.add(staff);
								managerStaffMap.put(staff.getId(), staff);
							}
						}
					}
					app.setManagerStaffMap(managerStaffMap);
				}

				// The current selection is passed as "newList", and the trip's copy recipients are
				// shown as not clickable, with the message offering to move them.
				i.putExtra("newList", BusinessUtil.toStaffList(staffIds));
				i.putExtra("disable_click_list",
						BusinessUtil.toStaffList(business.getCc()));
				i.putExtra("message", "已选为抄送人员，是否移到销差人员？");
				i.setClass(BusinessCancelActivity.this, SelectStaffActivity.class);
				startActivityForResult(i, REQUEST_CODE_MATES);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Copy picker: the trip's mates are the not-clickable list, the reverse of the trip-staff
		// picker.
		ccLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (business==null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("hasSelf", false);
				intent.putExtra("newList", BusinessUtil.toStaffList(ccsIds));
				intent.putExtra("disable_click_list",
						BusinessUtil.toStaffList(business.getMates()));
				intent.putExtra("message", "已选为销差人员，是否移到抄送人员？");
				intent.setClass(BusinessCancelActivity.this, SelectStaffActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CC);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// check() returns true on a validation error, so true stops the submit.
				if (check()) {
					return;
				}

				String realDays = realdayEdit.getText().toString();
				String realHour = realHourEdit.getText().toString();
				// Blank fields count as 0; non-numeric text would make valueOf throw, so the
				// inputs are expected to be numeric.
				days = StringUtil.isEmpty(realDays) ? 0 : Integer
						.valueOf(realDays);
				hours = StringUtil.isEmpty(realHour) ? 0 : Double
						.valueOf(realHour);
				placeTimeBeans = buildPlaceTimeBeans(true, null);
				// When every segment view has state 1 (or there are none), a cancel confirmation
				// is shown without asking the server; otherwise the server checks the counts first
				// and CheckDaysHandler opens the review dialog.
				if (isDelAll) {
					showDialog(days, hours, "", true);
				} else {
					BusinessHttp.post(BusinessCancelActivity.this,
							new CheckDaysHandler(days, hours), placeTimeBeans,
							days, hours);
				}
			}
		});

		// The touch listener fills the reason dropdown from the saved edit history.
		reasonText.setOnTouchListener(new ShowReasonHistoryListener());
	}

	/**
	 * Returns true when something is wrong, after showing a toast for the first failed rule,
	 * checked in order: no staff, unchanged times, empty reason. It also stores the reason text in
	 * the field used by both submit paths.
	 */
	private boolean check() {
		reason = reasonText.getText().toString();
		boolean error = true;

		if (staffIds.size() <= 0) {
			T.show(this, "请选择销差人员");
		}
		else if (!isAlter()) {
			T.show(this, "销差时间不能与原出差时间相同");
		} else if (StringUtil.isEmpty(reason)) {
			T.show(this, "请填写销差事由");
		} else {
			error = false;
		}
		return error;
	}

	/**
	 * Returns true when any segment view has state 1, or when a view's start or end differs from
	 * the original segment with the same id; views whose id has no original are not counted as
	 * changes.
	 */
	public boolean isAlter() {
		boolean isAlter = true;
		HashMap<String, PlaceTimeBean> map = new HashMap<String, PlaceTimeBean>();
		if (business.getPlaceTimeBeans() != null
				&& business.getPlaceTimeBeans().size() > 0) {
			// Originals are indexed by id so each editor can find its source segment through
			// view.id.
			for (int i = 0; i < business.getPlaceTimeBeans().size(); i++) {
				PlaceTimeBean orignBean = business.getPlaceTimeBeans().get(i);
				map.put(orignBean.id, orignBean);
			}
		}

		if (addPlaceTimeViews != null && addPlaceTimeViews.size() > 0) {
			for (int i = 0; i < addPlaceTimeViews.size(); i++) {
				AddPlaceTimeView view = addPlaceTimeViews.get(i);
				PlaceTimeBean bean = view.getPlaceTimeBean(true);
				// getPlaceTimeBean(true) is called before this state check, so it runs even for
				// views that end the scan here.
				if (view.state == 1) {
					return isAlter;
				} else {
					String key = view.id;
					PlaceTimeBean orignBean = map.get(key);
					// Example: original 1 to 3 and an edited end of 2 returns true at once; if
					// every segment still matches, the loop ends and false is returned.
					if (orignBean != null) {
						if (orignBean.getStartDate() != bean.getStartDate()
								|| orignBean.getEndDate() != bean.getEndDate()) {
							return isAlter;
						}
					}
				}
			}
		}

		return false;

	}

	/**
	 * Builds either the plain cancel prompt or the review sheet with dates, total and server
	 * warning. Confirming copies days and hours into the fields and starts BusinessCancelTask with
	 * no approvers; the modify button only closes the dialog.
	 */
	public void showDialog(int days, double hours, String worning,boolean isCancelDialog) {
		// 所占天数如不正确需修改
		final CustomDialog mDialog = new CustomDialog(this);
		LayoutInflater inflater = LayoutInflater.from(BusinessCancelActivity.this);
		RelativeLayout entryView = (RelativeLayout) inflater.inflate(
				R.layout.dialog_businessform_days, null);// 获取自定义布局

		RelativeLayout daysLayout = (RelativeLayout) entryView
				.findViewById(R.id.dialog_busine_days_layout);
		TextView daysView = (TextView) entryView
				.findViewById(R.id.dialog_busine_days);
		TextView startView = (TextView) entryView
				.findViewById(R.id.dialog_busine_start);
		TextView endView = (TextView) entryView
				.findViewById(R.id.dialog_busine_end);
		TextView totalView = (TextView) entryView
				.findViewById(R.id.dialog_busine_total);
		TextView worningView = (TextView) entryView
				.findViewById(R.id.dialog_busine_worning);
		TextView worningTextView = (TextView) entryView
				.findViewById(R.id.dialog_busine_worning_text);
		// Cancel mode hides the date, total and warning rows and uses the days row for the staff
		// names followed by the cancel wording.
		if (isCancelDialog) {
			worningView.setVisibility(View.GONE);
			worningTextView.setVisibility(View.GONE);
			startView.setVisibility(View.GONE);
			endView.setVisibility(View.GONE);
			totalView.setVisibility(View.GONE);
			String staffName = getStaffName();
			if (!StringUtil.isEmpty(staffName)) {
				daysView.setText(staffName+"取消出差");
			}
			mDialog.setTitle("提示");
		}else{
			if (business != null) {
				ArrayList<PlaceTimeBean> placeTimeBeans = buildPlaceTimeBeans(true, null);
				// The range spans the earliest start and latest end over all segments, and
				// getMaxMinTime needs at least one bean here.
				long[] timeLong = getMaxMinTime(placeTimeBeans);
				startView.setText("从" + BusinessUtil.transferLongToDate(timeLong[0]));
				endView.setText("到" + BusinessUtil.transferLongToDate(timeLong[1]));
				String total = "共";
				// Example: days 2 and hours 3.0 gives 共2天3小时; hours 1.5 gives 共2天1.5小时; days 0 and
				// hours 0 leaves just 共.
				if (days > 0) {
					total = "共" + String.valueOf(days) + "天";
				}
				if (hours > 0) {
					int hour = (int) hours;
					if (hour == hours) {
						total = total + hour + "小时";
					} else {
						total = total + hours + "小时";
					}
				}
				totalView.setText(total);
				if (!StringUtil.isEmpty(worning)) {
					worningTextView.setText(worning);
				} else {
					worningTextView.setVisibility(View.GONE);
					worningView.setVisibility(View.GONE);
				}
			}
			mDialog.setTitle("请核对销差申请单");
		}

		mDialog.setView(entryView);// 自定义dialog
		mDialog.setCancelable(false);
		// The dialog cannot be dismissed by back or outside taps, so one of the two buttons must
		// be pressed.
		mDialog.setPositiveButton(SUBMIT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Copied to the fields so an approver resubmission from onActivityResult sends the
				// same values as this one.
				BusinessCancelActivity.this.days = days;
				BusinessCancelActivity.this.hours = hours;
				bafferlay.setVisibility(View.VISIBLE);
				new BusinessCancelTask(BusinessCancelActivity.this,
						new submitHandler(), null).query(business.getId(), days, hours, reason, staffIds,ccsIds, null, addPlaceTimeViews);
			}
		});
		mDialog.setNegativeButton("修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.showDialog();
	}
	/**
	 * Joins the names of the selected staff with 、, skipping ids missing from staffHashMap; for
	 * ids a, b and c where b is unknown, the result is A、C, and an empty string when none are
	 * found.
	 */
	private String getStaffName(){
		String name ="";
		boolean first = true;
		for (int j = 0; j < staffIds.size(); j++) {
			Staff staff = staffHashMap.get(staffIds.get(j));
			if (staff!=null) {
				if (first) {
					first = false;
					name = staff.getName();
				} else {
					name += "、" + staff.getName();
				}
			}
		}
		return name;
	}
	
	/**
	 * Collects every start and end, sorts them and returns {smallest, largest}; for segments (100,
	 * 200) and (50, 150) the sorted list is 50, 100, 150, 200, so the result is {50, 200}. An
	 * empty list makes get(0) throw.
	 */
	private long[] getMaxMinTime(ArrayList<PlaceTimeBean> placeTimeBeans){
			ArrayList<Long> longs = new ArrayList<Long>();
			for (int i = 0; i < placeTimeBeans.size(); i++) {
				PlaceTimeBean placeTimeBean = placeTimeBeans.get(i);
				longs.add(placeTimeBean.getStartDate());
				longs.add(placeTimeBean.getEndDate());
			}
			// Sorting the combined starts and ends picks the extremes even when an end is earlier
			// than another segment's start.
			Collections.sort(longs);
			long[] ls = {longs.get(0),longs.get(longs.size()-1)};
			return ls;
	}

	/**
	 * Inflates the shared trip form into the navigation body, hides the rows used only when
	 * applying, and shows the cancel-staff and actual-time rows.
	 */
	private void initBody() {
		LayoutInflater inflater = LayoutInflater
				.from(BusinessCancelActivity.this);
		bodyView = inflater.inflate(R.layout.body_business_form, null);
		RelativeLayout stateLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_state_layout);
		RelativeLayout startLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_start_layout);
		RelativeLayout endLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_end_layout);
		RelativeLayout placeLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_place_layout);
		RelativeLayout matesLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_mates_layout);
		addPlaceTimeContainer = (LinearLayout) bodyView
				.findViewById(R.id.business_apply_add_container);
		countLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_count_layout);
		reasonLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_reason_layout);
		cancelLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_cancel_layout);
		realTimeLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_real_count_layout);
		ccLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_apply_cc_layout);
		countText = (EditText) bodyView
				.findViewById(R.id.business_apply_count_text);
		countText1 = (TextView) bodyView
				.findViewById(R.id.business_apply_day_text);
		countHourText = (EditText) bodyView
				.findViewById(R.id.business_apply_count_hour_text);
		countHourText1 = (TextView) bodyView
				.findViewById(R.id.business_apply_hour_text);
		ccText = (TextView) bodyView.findViewById(R.id.business_apply_cc_text);
		cancelTv = (TextView) bodyView
				.findViewById(R.id.business_cancel_text);
		reasonText = (InstantAutoComplete) bodyView
				.findViewById(R.id.business_apply_reason_text);
		initAdater();

		realdayEdit = (EditText) bodyView
				.findViewById(R.id.business_real_count_text);
		realHourEdit = (EditText) bodyView
				.findViewById(R.id.business_real_count_hour_text);

		cancelEnter = (ImageView) bodyView.findViewById(R.id.business_cancel_enter);
		startEnter = (ImageView) bodyView
				.findViewById(R.id.business_apply_start_enter);
		endEnter = (ImageView) bodyView
				.findViewById(R.id.business_apply_end_enter);
		matesEnter = (ImageView) bodyView
				.findViewById(R.id.business_apply_mates_enter);
		ccEnter = (ImageView) bodyView
				.findViewById(R.id.business_apply_cc_enter);
		button = (Button) bodyView.findViewById(R.id.business_apply_submit);
		btnLayout = (LinearLayout) bodyView.findViewById(R.id.btnLayout);
		// Must be attached before adjustSpace, which looks up labels through the activity's
		// findViewById.
		body.addView(bodyView);
		stateLayout.setVisibility(View.GONE);
		placeLayout.setVisibility(View.GONE);
		startLayout.setVisibility(View.GONE);
		endLayout.setVisibility(View.GONE);
		matesLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.VISIBLE);
		realTimeLayout.setVisibility(View.VISIBLE);
		// The original day and hour counts are shown read-only; the user enters the actual counts
		// in the realday and realHour fields.
		countHourText.setEnabled(false);
		countText.setEnabled(false);
	}

	/**
	 * Binds the title bar and puts the progress bar inside bafferlay, the overlay that is shown
	 * while requests run.
	 */
	private void initNavigationBar() {

		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		bafferlay = (RelativeLayout) findViewById(R.id.navigation_bafflelay);
		title.setText(titleStr);

		if (StringUtil.isEmpty(backStr)) {
			backText.setText("返回");
		} else {
			backText.setText(backStr);

		}
		// Inflated into the overlay once here; later code toggles only the overlay's visibility.
		progressbar = (RelativeLayout) LayoutInflater.from(
				BusinessCancelActivity.this).inflate(R.layout.progressbar_file, null);
		ProgressBar proBar = (ProgressBar) progressbar
				.findViewById(R.id.progressbar);
		Helper.setProgressFor6(proBar);

		bafferlay.addView(progressbar);
	}

	/**
	 * Starts with an empty list; ShowReasonHistoryListener swaps in the history adapter when the
	 * field is touched with no text.
	 */
	private void initAdater() {
		reasonAdapter = new ArrayAdapter<String>(this,
				R.layout.edit_history_item, new ArrayList<String>());
		reasonText.setAdapter(reasonAdapter);
	}

	/**
	 * Fills the form from the passed trip: one editor per non-null segment, the cancelling person
	 * when it can be fixed, and the original totals.
	 */
	private void setDefault() {
		if (business == null) {
			return;
		} else {
			if (business.getPlaceTimeBeans() != null
					&& business.getPlaceTimeBeans().size() > 0) {
				ArrayList<PlaceTimeBean> placeTimeBeans = business
						.getPlaceTimeBeans();
				for (int i = 0; i < placeTimeBeans.size(); i++) {
					PlaceTimeBean placeTimeBean = placeTimeBeans.get(i);
					if (placeTimeBean != null) {
						addPlaceTimeView(placeTimeBean.id,
								placeTimeBean.getPlace(),
								placeTimeBean.getStartDate(),
								placeTimeBean.getEndDate());
					}
				}
			}

			// With exactly one known mate, that mate is fixed as the cancelling person and the
			// picker row is disabled.
			if (business.getMates() != null && business.getMates().size() == 1) {
				Staff mate = staffHashMap.get(business.getMates().get(0));
				if (mate!=null) {
					staffIds.add(mate.getId());
					cancelTv.setText(mate.getName()); // 出差人
					cancelLayout.setEnabled(false);
					cancelEnter.setVisibility(View.GONE);
				}
			} else {
				// Otherwise, when the current user is not the applicant and is in the staff map,
				// the current user is fixed instead; in the remaining cases staffIds stays empty
				// and check() requires a choice.
				if (!business.getApplicant().equals(app.getSelfId())) {
					Staff staff = staffHashMap.get(app.getSelfId());
					if (staff!=null) {
						staffIds.add(app.getSelfId()); // 出差人
						cancelTv.setText(staff.getName());
						cancelLayout.setEnabled(false);
						cancelEnter.setVisibility(View.GONE);
					}
				}
			}

			int itDays = business.getDays();
			double itHours = business.getHours();
			countText.setText(String.valueOf(itDays));
			// Whole hours are shown without a decimal: 8.0 shows 8, while 4.5 shows 4.5.
			int itHour = (int) itHours;
			if (itHour == itHours) {
				countHourText.setText(String.valueOf(itHour));
			} else {
				countHourText.setText(String.valueOf(itHours));
			}
		}
	}

	/**
	 * Creates a segment editor with this activity's remove and date-change listeners and appends
	 * it to both the list and the container, keeping their order the same.
	 */
	private void addPlaceTimeView(String id, String place, long startTime,
			long endTime) {
		AddPlaceTimeView view = new AddPlaceTimeView(
				BusinessCancelActivity.this, new RemoveAddPlaceTimeListener(),
				new DateChangeListener());
		view.setCity(place, true);
		view.setStartWithEnd(startTime, endTime);
		view.formatTipWidth();
		// The id links the editor to its original segment for isAlter.
		view.id = id;
		view.business = business;
		addPlaceTimeViews.add(view);
		addPlaceTimeContainer.addView(view);
	}

	// 调整宽度
	private void adjustSpace() {

		// Labels are appended with the placeholder character so they line up; the reason label and
		// hint and the original-total label are set to cancel wording.
		TextView state = (TextView) findViewById(R.id.business_apply_state_text);
		TextView start = (TextView) findViewById(R.id.business_apply_start_text);
		TextView end = (TextView) findViewById(R.id.business_apply_end_text);
		TextView all = (TextView) findViewById(R.id.business_apply_all_text);
		TextView where = (TextView) findViewById(R.id.business_apply_where_text);
		TextView why = (TextView) findViewById(R.id.business_apply_why_text);
		TextView who = (TextView) findViewById(R.id.business_apply_who_text);
		TextView ccWho = (TextView) findViewById(R.id.business_apply_cc_who_text);
		TextView approver = (TextView) findViewById(R.id.business_apply_approver_text);
		TextView applicant = (TextView) findViewById(R.id.business_apply_applicant_text);
		TextView cancelTipText = (TextView) bodyView
				.findViewById(R.id.business_cancel_tip_text);

		state.setText(state.getText().toString() + PLACEHOLDER);
		start.setText(start.getText().toString() + PLACEHOLDER);
		end.setText(end.getText().toString() + PLACEHOLDER);
		all.setText(all.getText().toString() + PLACEHOLDER);
		where.setText(where.getText().toString() + PLACEHOLDER);
		cancelTipText.setText(cancelTipText.getText().toString()
				+ PLACEHOLDER);
		why.setText("销差事由" + PLACEHOLDER);
		reasonText.setHint("请填写销差事由");
		all.setText("原总时长" + PLACEHOLDER);
		who.setText(who.getText().toString() + PLACEHOLDER);
		// The copy label gets two placeholders, one more than the other labels.
		ccWho.setText(ccWho.getText().toString() + PLACEHOLDER + PLACEHOLDER);
		approver.setText(approver.getText().toString() + PLACEHOLDER);
		applicant.setText(applicant.getText().toString() + PLACEHOLDER);
	}

	/**
	 * The back key closes the screen without the slide animation used by the back button in the
	 * title bar.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the beans of all editors except exceptView, leaving out nulls. It also sets isDelAll
	 * true only when every editor looked at has state 1, which includes the case of no editors.
	 */
	private ArrayList<PlaceTimeBean> buildPlaceTimeBeans(boolean onSubmit,
			View exceptView) {
		ArrayList<PlaceTimeBean> placeTimeBeans = new ArrayList<PlaceTimeBean>();
		isDelAll = true;
		if (addPlaceTimeViews != null && addPlaceTimeViews.size() > 0) {
			for (int i = 0; i < addPlaceTimeViews.size(); i++) {
				AddPlaceTimeView view = addPlaceTimeViews.get(i);
				// The date listeners pass the editor being changed, so conflicts are checked only
				// against the other segments.
				if (exceptView != null && exceptView == view) {
					continue;
				}
				PlaceTimeBean placeTimeBean = view.getPlaceTimeBean(onSubmit);
				// A view counts toward isDelAll even when its bean is null, since the state is
				// checked before the null filter.
				if (view.state != 1) {
					isDelAll = false;
				}
				if (placeTimeBean != null) {
					placeTimeBeans.add(placeTimeBean);
				}
			}
		}
		return placeTimeBeans;
	}

	/**
	 * Loads the reason history on every touch; with text already typed, the field's own filter
	 * runs instead of the full list.
	 */
	private class ShowReasonHistoryListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The arguments 12 and 1 select which history records the helper returns.
			ArrayList<String> reasons = dbHelper.getHistroryRecode(12, 1);
			String txt = reasonText.getText().toString();
			if (txt != null && !txt.equals("")) {
				reasonText.actionFilter();
			} else {
				reasonAdapter = new ArrayAdapter<String>(
						BusinessCancelActivity.this, R.layout.edit_history_item,
						reasons);
				reasonText.setAdapter(reasonAdapter);
				reasonAdapter.notifyDataSetChanged();
				reasonText.showDropDown();
			}
			// Returning false lets the field still handle the touch, so focus and cursor placement
			// work normally.
			return false;
		}
	}

	/**
	 * Given to every segment editor; its callback performs no action in this activity.
	 */
	private class RemoveAddPlaceTimeListener implements AddPlaceTimeView.RemoveListener {
		@Override
		public void onRemove(AddPlaceTimeView view) {
		}
	}

	/**
	 * 申请时间内容发生改变后监听
	 * 
	 */
	private class DateChangeListener implements AddPlaceTimeView.AddDateChangeListener {

		/**
		 * Checks the new start against the other segments, then either refuses it with a toast, or
		 * moves both ends to the new start when isDateConflict reports a clash or isRrightOff
		 * rejects the pair, or else updates only the start.
		 */
		@Override
		public void onStartChange(AddPlaceTimeView view, long startDate,
				long endDate) {
			// Built without this view, which also rewrites isDelAll; the submit click rebuilds it
			// before reading it.
			ArrayList<PlaceTimeBean> otherPlaceTimeBeans = buildPlaceTimeBeans(
					false, view);
			// 出差时间重叠
			if (BusinessUtil.isSimpleConflict(startDate, otherPlaceTimeBeans)) {
				T.showLong(BusinessCancelActivity.this,"起始时间与其他出差时间冲突，请重新选择");
			}
			// 出差人请假/加班时间重叠
			else if (BusinessUtil.isDateConflict(startDate, endDate,
					otherPlaceTimeBeans)) {
				view.setStart(startDate);
				view.setEnd(startDate);
			} else if (!BusinessUtil.isRrightOff(startDate, endDate)) {
				view.setStart(startDate);
				view.setEnd(startDate);
			} else {
				view.setStart(startDate);
			}
		}

		/**
		 * isRrightOff is checked first; then a start or end clash with another segment is refused,
		 * and an isDateConflict clash collapses the segment to the new end date.
		 */
		@Override
		public void onEndChange(AddPlaceTimeView view, long startDate,
				long endDate) {
			// The end change is refused with a toast when isRrightOff rejects the pair, and the
			// editor keeps its old end.
			if (!BusinessUtil.isRrightOff(startDate, endDate)) {
				T.showLong(BusinessCancelActivity.this,
						"结束时间不能早于起始时间，请重新选择");
				return;
			}
			ArrayList<PlaceTimeBean> otherPlaceTimeBeans = buildPlaceTimeBeans(
					false, view);
			if (BusinessUtil
					.isSimpleConflict(endDate, otherPlaceTimeBeans)) {
				T
						.showLong(BusinessCancelActivity.this,
								"结束时间与其他出差时间冲突，请重新选择");
				return;
			}
			// 出差人请假/加班时间重叠
			else if (BusinessUtil.isDateConflict(startDate, endDate,
					otherPlaceTimeBeans)) {
				// Start and end both become the chosen end date, turning the segment into a single
				// point.
				view.setStart(endDate);
				view.setEnd(endDate);
			} else {
				view.setEnd(endDate);
			}
		}

		/**
		 * Gives the editor the other segments before it lets the user edit its times, so it can
		 * check against them itself.
		 */
		@Override
		public void onListenModifyTime(AddPlaceTimeView view) {
			ArrayList<PlaceTimeBean> otherPlaceTimeBeans = buildPlaceTimeBeans(
					false, view);
			view.setPlaceTimeBeans(otherPlaceTimeBeans); // 设置其他出差信息
		}
	}

	/**
	 * Handles the BusinessCancelTask reply: success closes with RESULT_OK, retcode 368 opens an
	 * approver picker whose result resubmits, and any other failure shows the server's
	 * explanation.
	 */
	public class submitHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The blocking overlay (bafferlay) shown before submitting is hidden here, as in
			// CheckDaysHandler.
			bafferlay.setVisibility(View.GONE);
			// A message without a JSONObject payload is ignored after the overlay is hidden.
			if (msg == null || msg.obj == null) {
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				if (Helper.check(json)) {

					T.showLong(BusinessCancelActivity.this, "提交成功");

					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);

				} else {
					int retCode = json.optInt("retcode");
					// Code 368 asks for an approver; request code 368 routes the picker's result
					// to the resubmit branch in onActivityResult.
					if (retCode == 368) {
						int stafftype = json.optInt("stafftype");
						boolean isSingleSelect = json
								.optBoolean("issingleselect");
						Intent intent = new Intent();
						// For TYPE_ALL any staff can be picked (type 1 for single select, 0 for
						// multi); otherwise only the ids listed under "auditors" are offered in
						// SelectAuditorActivity.
						if (stafftype == NodeBean.TYPE_ALL) {
							intent.setClass(BusinessCancelActivity.this,
									SelectStaffActivity.class);
							if (isSingleSelect) {
								intent.putExtra("type", 1);
							} else {
								intent.putExtra("type", 0);
							}
						} else {
							JSONArray spreadersJsonArray = json
									.optJSONArray("auditors");
							ArrayList<String> spreaderIds = GetAttdsCCsUtil
									.getCCList(spreadersJsonArray);
							intent.setClass(BusinessCancelActivity.this,
									SelectAuditorActivity.class);
							intent.putExtra("extra_ids",
									spreaderIds);
							intent.putExtra("extra_isradio",
									isSingleSelect);
						}
						startActivityForResult(intent, 368);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						return;
					}
					// Other failures show the server's explanation in a dialog that can only be
					// closed with its OK button.
					CustomDialog mDialog = new CustomDialog(
							BusinessCancelActivity.this);
					mDialog.setTitle("提示");
					mDialog.setCancelable(false);
					LayoutInflater inflater = LayoutInflater
							.from(BusinessCancelActivity.this);
					RelativeLayout entryView = (RelativeLayout) inflater
							.inflate(R.layout.dialog_message, null);// 获取自定义布局
					TextView loginFailTextView = (TextView) entryView
							.findViewById(R.id.dialog_message);
					loginFailTextView
							.setTextColor(getResources().getColor(
									R.color.dialog_text_color));
					loginFailTextView.setText(json.optString("explanation"));
					mDialog.setView(entryView);// 自定义dialog
					mDialog.setPositiveButton(R.string.action_ok,
							new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									mDialog.dismiss();
									return;
								}
							});
					mDialog.showDialog();
				}
			}
		}
	}

	/**
	 * Receives the server's count check for the non-cancel path and opens the review dialog with
	 * the counts to use.
	 */
	private class CheckDaysHandler extends Handler {
		/**
		 * These shadow the activity fields and hold the values typed at submit time.
		 */
		private double hours = 0;
		private int days = 0;

		public CheckDaysHandler(int days, double hours) {
			this.days = days;
			this.hours = hours;
		}

		@Override
		public void handleMessage(Message msg) {
			bafferlay.setVisibility(View.GONE);
			if (msg == null || msg.obj == null) {
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			if (json != null) {
				if (Helper.check(json)) {
					// When both typed values are zero or less, the server's days and hours are
					// used; for example, blank fields (0 and 0) show the server's counts, while a
					// typed 1 day is kept.
					if (days <= 0 && hours <= 0) {
						days = json.optInt("days");
						hours = json.optDouble("hours");
					}
					// Passed to the dialog as the warning text; an empty value hides the warning
					// rows.
					String worning = json.optString("timeexception");
					showDialog(days, hours, worning,false);
				} else {
					// On failure only a short toast appears, and the form stays open for changes.
					String message = json.optString("explanation");
					T.showShort(BusinessCancelActivity.this, message);
				}

			}

		}
	}

}
