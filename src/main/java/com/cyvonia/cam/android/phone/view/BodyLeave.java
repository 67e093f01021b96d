/*
 * Builds a leave screen: a flipper whose first page (index -1) is an editable new-leave form and
 * whose other pages show read-only leave records loaded from the server twenty at a time. Each
 * page is built by creatView, which reassigns the shared widget fields, so those fields always
 * point at the page built last; the date and time callbacks, the submit reset and the list task
 * all act on that page. Network work runs in three AsyncTasks (record list, leave types, submit),
 * each started after Helper.waitingOn and finished with Helper.waitingOff. doAsyncTask must run to
 * load the first page of records; later calls rebuild the flipper and reload from offset 0. The
 * type list overlays the flipper and is opened from the form and closed by a pick or the title-bar
 * button.
 */
package com.cyvonia.cam.android.phone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.LeaveViewFlipper;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.leave.LeaveActivity;
import com.cyvonia.cam.android.phone.connect.ConnectionDetector;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假View
 */
@Deprecated
public class BodyLeave extends BodyBase implements
		LeaveViewFlipper.OnViewFlipperListener {
	/**
	 * Decides whether a loaded page of records extends leaveList (true) or replaces it (false);
	 * set true after a replacing load, reset to false by doAsyncTask and after a successful
	 * submit.
	 */
	private boolean isAppend = false;// 是否有请假列表需要追加
	/**
	 * Lets doAsyncTask skip rebuilding the flipper on its first call.
	 */
	private boolean isFirstQuery = true;
	private LeaveActivity pActivity = null;
	/**
	 * Index of the page last built by creatView: -1 for the new-leave form, otherwise a position
	 * in leaveList; DoQueryLeaveList compares it with the list size to set the previous arrow.
	 */
	private int mIndex = -2;
	private LayoutProportion proportion = null;

	/**
	 * True when the last loaded page held 20 records, so more may exist; static, so every instance
	 * shares it.
	 */
	public static boolean hasAppend = false;

	/**
	 * Static and replaced by each constructor call; a message's what field is the query offset
	 * passed to getLeaveData.
	 */
	public static Handler handler = null;
	// 历史请假单状态
	String[] stateText = { "未提交", "待审核", "通过", "驳回" };

	// 请假类型列表
	private ListView lvTypeView = null;
	// 请假类型
	private List<Map<String, Object>> lvTypeList = null;
	// 请假历史
	private ArrayList<JSONObject> leaveList = new ArrayList<JSONObject>();
	// 显示整个body主界面的管理类
	private LeaveViewFlipper viewFlipper = null;
	// 请假类型 事件用到的context
	private Context context = null;
	// title
	private RelativeLayout title = null;

	// 提交
	private Button leaveSubmit = null;

	// 请假reason
	private EditText leaveReason = null;

	// 请假总时长-day
	private EditText totalday = null;
	// 请假总时长-hour
	private EditText totalhour = null;

	// title_left
	// title_right
	private TextView titletext;
	/**
	 * Title-bar button that is visible only while the type list is open; clicking it closes the
	 * list.
	 */
	private Button gotoTab2;

	// 请假状态
	private TableRow leaveStateRow = null;
	private View division_stateTableRow = null;
	private TextView leaveStateInfo = null;
	private Button stateButton = null;
	// 显示提示对话框
	AlertDialog.Builder mDialog = null;
	private CAMApp app = null;
	// URL请求生成
	private RequestURL s = null;

	// 布局用
	private LinearLayout rowState = null;
	private LinearLayout rowReason = null;

	private RelativeLayout rowType = null;

	private LinearLayout rowTime1 = null;

	private LinearLayout rowTime2 = null;

	private LinearLayout rowTimeAll = null;
	private TextView leavetv_reason = null;
	private EditText leaveEd_reason = null;

	private TextView timeStart = null; // 开始时间
	private TextView dateStart = null; // 开始日期
	private TextView timeEnd = null; // 结束时间
	private TextView dateEnd = null; // 结束日期
	private TextView leaveType = null; // 请假类型

	private Button goLeaveTypeList = null;
	private RelativeLayout divisionSubmitTopMargin = null;
	private RelativeLayout divisionTableTopMargin = null;
	private TableLayout leaveTable = null;

	private ImageButton toNext = null;
	private ImageButton toPrevious = null;
	// 选择器
	Handler dateandtimeHandler = null;
	/**
	 * Shared formatters used both to show record times and to fill today's date on new form pages.
	 */
	SimpleDateFormat timeFormat = DateFormatUtil.LEAVE_TIME_FORMATE;
	SimpleDateFormat dateFormat = DateFormatUtil.LEAVE_DATE_FORMATE;

	/**
	 * c must be a LeaveActivity, since it is cast to one; handler receives picker codes 0 to 3
	 * from the form's date and time fields.
	 */
	public BodyLeave(Context c, CAMApp app, RequestURL s, Handler handler,
			RelativeLayout title) {
		super(c);
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		LayoutInflater li = LayoutInflater.from(c);

		this.title = title;
		// 接收翻页时的数据加载请求，msg.what为查询起始位置
		BodyLeave.handler = new Handler() {
			public void handleMessage(Message msg) {
				getLeaveData(msg.what);
			}
		};

		// title
		titletext = (TextView) title.findViewById(R.id.title_tab2_text);

		// proportion and context must be set before creatView(-1) below, which reads both.
		proportion = app.getProportion();
		gotoTab2 = (Button) title.findViewById(R.id.gotoTab2);
		gotoTab2.getLayoutParams().height = proportion.titleButtonH;
		gotoTab2.getLayoutParams().width = proportion.titleButtonW;

		// 主界面
		viewFlipper = (LeaveViewFlipper) li.inflate(R.layout.bodyleave, null);
		this.addView(viewFlipper);

		// 弹出对话框生成
		mDialog = new AlertDialog.Builder(c);

		this.context = c;
		pActivity = (LeaveActivity) c;

		this.app = app;
		this.s = s;

		// 选择器
		dateandtimeHandler = handler;

		viewFlipper.setOnViewFlipperListener(this);
		// The flipper starts with only the blank form at index -1; record pages are created on
		// demand through getNextView and getPreviousView.
		viewFlipper.addView(creatView(-1));// 新建请假View

		// 请假类型
		lvTypeView = (ListView) li.inflate(R.layout.bodyleavetype, null);
		// Added after the flipper, so the type list sits over it when visible.
		this.addView(lvTypeView, Helper.fillparent);

		lvTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a type writes its title into the current page's leaveType, which submit
				// reads, then hides the list (8 is View.GONE) and restores the title.
				leaveType.setTextColor(0xff000000);
				leaveType
						.setText((String) lvTypeList.get(position).get("title"));
				lvTypeView.setVisibility(8);
				titletext.setText("请假单");
				gotoTab2.setVisibility(8);
			}
		});

		gotoTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(8);
				titletext.setText("请假单");
				lvTypeView.setVisibility(8);
			}
		});

	}

	/**
	 * @param index
	 * @return 生成请假View
	 */
	private View creatView(int index) {
		long startCreate = System.currentTimeMillis();
		// Recorded for DoQueryLeaveList, which adjusts this page's arrows after a list load.
		mIndex = index;
		// Stays 0 if the record has no readable state, so stateText then shows its first entry.
		int state = 0;

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ScrollView resultView = (ScrollView) layoutInflater.inflate(
				R.layout.flipper_view, null);

		divisionSubmitTopMargin = (RelativeLayout) resultView
				.findViewById(R.id.division_submit_topmargin);
		divisionTableTopMargin = (RelativeLayout) resultView
				.findViewById(R.id.division_leavetable_topmargin);

		divisionSubmitTopMargin.getLayoutParams().height = proportion.submit_marginTop;
		divisionTableTopMargin.getLayoutParams().height = proportion.leaveTable_MarginTop;

		// 请假状态
		rowState = (LinearLayout) resultView.findViewById(R.id.row0);
		rowState.getLayoutParams().height = proportion.tableRowH;

		// 请假事由
		rowReason = (LinearLayout) resultView.findViewById(R.id.row2);
		rowReason.getLayoutParams().height = proportion.tableRowH_Reason;
		rowReason.getLayoutParams().width = proportion.reasonRowW;

		leavetv_reason = (TextView) resultView.findViewById(R.id.leavetv2);
		// 设置文字居中
		int reasontop = (int) ((proportion.tableRowH - leavetv_reason
				.getTextSize() * 1.4166F) / 2.0F);
		// reasontop centres the text in a row of tableRowH, taking a line as 1.4166 times the text
		// size: with tableRowH 60 and text size 24, (60 - 33.9984) / 2 gives a top padding of 13.
		leavetv_reason.setPadding(0, reasontop, 0, 0);

		leaveEd_reason = (EditText) resultView.findViewById(R.id.leave_reason);
		// 设置文字居中
		leaveEd_reason.setPadding(0, reasontop, 0, 0);

		// 请假类型
		rowType = (RelativeLayout) resultView.findViewById(R.id.row1);
		rowType.getLayoutParams().height = proportion.tableRowH;

		// 时间
		// 开始时间
		rowTime1 = (LinearLayout) resultView.findViewById(R.id.row3);
		rowTime1.getLayoutParams().height = proportion.tableRowH;
		// 结束时间
		rowTime2 = (LinearLayout) resultView.findViewById(R.id.row4);
		rowTime2.getLayoutParams().height = proportion.tableRowH;
		// 时长
		rowTimeAll = (LinearLayout) resultView.findViewById(R.id.row5);
		rowTimeAll.getLayoutParams().height = proportion.tableRowH;

		leaveTable = (TableLayout) resultView.findViewById(R.id.table);
		leaveTable.getLayoutParams().width = proportion.leaveTableW;
		leaveTable.getLayoutParams().height = proportion.leaveTableH;

		toNext = (ImageButton) resultView.findViewById(R.id.toNext);
		// The form page is the newest end of the flipper, so it has no next arrow.
		if (index == -1) {
			toNext.setVisibility(View.INVISIBLE);
		}

		toPrevious = (ImageButton) resultView.findViewById(R.id.toPrevious);
		// The previous arrow is hidden when no records are loaded, or on the last loaded record
		// when hasAppend says no more exist; with 20 loaded and hasAppend true, index 19 keeps its
		// arrow.
		if (leaveList.size() == 0) {
			toPrevious.setVisibility(View.INVISIBLE);
		} else if (index == leaveList.size() - 1 && hasAppend != true) {
			toPrevious.setVisibility(View.INVISIBLE);
		}

		toNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				viewFlipper.flingToNext(false);
			}
		});

		toPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the flipper hasAppend and the static handler, whose messages run
				// getLeaveData with msg.what as offset.
				viewFlipper.flingToPrevious(false, hasAppend, handler);
			}
		});

		leaveStateRow = (TableRow) resultView.findViewById(R.id.tablerow_state);
		division_stateTableRow = (View) resultView
				.findViewById(R.id.division_leavestate);
		leaveStateInfo = (TextView) resultView.findViewById(R.id.leavestateinfo);
		stateButton = (Button) resultView.findViewById(R.id.statebutton);

		totalhour = (EditText) resultView.findViewById(R.id.total_time);
		totalday = (EditText) resultView.findViewById(R.id.total_day);

		leaveReason = (EditText) resultView.findViewById(R.id.leave_reason);
		leaveType = (TextView) resultView.findViewById(R.id.leave_type);
		goLeaveTypeList = (Button) resultView.findViewById(R.id.goleavetypelist);

		// 结束日期、时间
		timeEnd = (TextView) resultView.findViewById(R.id.time_end);
		// Defaults for a new form are 09:00 to 18:00 today; record pages overwrite them further
		// down.
		timeEnd.setText("18:00");
		timeStart = (TextView) resultView.findViewById(R.id.time_start);
		timeStart.setText("09:00");

		dateStart = (TextView) resultView.findViewById(R.id.date_start);
		String today = dateFormat.format(new Date(System.currentTimeMillis()));
		dateStart.setText(today);
		dateEnd = (TextView) resultView.findViewById(R.id.date_end);
		dateEnd.setText(today);

		leaveSubmit = (Button) resultView.findViewById(R.id.leave_submit);
		leaveSubmit.getLayoutParams().width = proportion.submitW;
		leaveSubmit.getLayoutParams().height = proportion.submitH;

		// 请假事由获取焦点 动态添加
		final LeaveReasonFocusChange focusListener = new LeaveReasonFocusChange();
		// The first focus change clears whatever the reason field holds; submit checks hasChanged
		// before accepting a reason.
		leaveReason.setOnFocusChangeListener(focusListener);

		// 请假开始时间OnclickListener
		timeStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picker codes sent to the activity's handler: 0 start date, 1 end date, 2 start
				// time, 3 end time.
				Message msg = new Message();
				msg.what = 2;
				dateandtimeHandler.sendMessage(msg);
			}
		});
		// 请假结束时间OnclickListener
		timeEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				dateandtimeHandler.sendMessage(msg);
			}
		});

		// 请假结束日期OnclickListener
		dateEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				dateandtimeHandler.sendMessage(msg);
			}
		});

		// 请假开始日期OnclickListener
		dateStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				dateandtimeHandler.sendMessage(msg);
			}
		});

		// One listener serves both the type text and its arrow button.
		LeaveTypeOnClick lvTypeLenter = new LeaveTypeOnClick();
		leaveType.setOnClickListener(lvTypeLenter);
		goLeaveTypeList.setOnClickListener(lvTypeLenter);

		leaveSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order type, reason, then duration; the first failing one shows a
				// dialog and nothing is sent.
				String type = leaveType.getText().toString();
				if (type.equals("")) {
					mDialog.setTitle("请选择假别").setMessage(null).setView(null)
							.setPositiveButton("确定", null).show();
					return;
				}
				String reason = leaveReason.getText().toString();
				// Rejects an empty reason and also any text entered before the focus listener
				// first ran.
				if (reason.equals("") || !focusListener.hasChanged) {
					mDialog.setTitle("请填写请假事由").setView(null).setMessage(null)
							.setPositiveButton("确定", null).show();
				} else {
					String date1 = dateStart.getText().toString();
					String date2 = dateEnd.getText().toString();
					String time1 = timeStart.getText().toString();
					String time2 = timeEnd.getText().toString();
					String hours = totalhour.getText().toString();
					String days = totalday.getText().toString();

					// Both duration fields empty is an error; if only one is filled, the other is
					// sent as 0.
					if (days.equals("") && hours.equals("")) {

						mDialog.setTitle("请填写请假时长").setMessage(null).setView(null)
								.setPositiveButton("确定", null).show();
					} else {
						// When days is filled, hours is forced to 0 even if also typed: days 2 and
						// hours 3 are sent as 2 and 0, while days empty and hours 3 become 0 and
						// 3.
						if (days.equals("")) {
							days = "0";
						} else {
							hours = "0";
						}

						// Catches entries such as days 0 with hours empty, which become 0 and 0.
						if (days.equals("0") && hours.equals("0")) {
							mDialog.setTitle("无效的请假时长（0天0小时）").setMessage(null)
									.setView(null).setPositiveButton("确定", null)
									.show();
						} else {
							// Date and time text are joined with no separator, so the pattern has
							// none either; if a parse fails the exception is only printed and -1
							// stays in the request.
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-ddHH:mm");
							long starttime = -1;
							long endtime = -1;
							try {
								starttime = df.parse(date1 + time1).getTime();
								endtime = df.parse(date2 + time2).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// starttime and finishtime are epoch milliseconds from the parse
							// above.
							JSONObject obj = new JSONObject();
							try {
								obj.put("reason", reason).put("leavetype", type)
										.put("days", days).put("hours", hours)
										.put("starttime", starttime)
										.put("finishtime", endtime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 提交
							HttpPost post = new HttpPost(s
									.req(RequestURL.Path.LReq));
							try {
								post.setEntity(new StringEntity(obj.toString(),
										"utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The waiting state is turned off in DoSubmitLeave.onPostExecute.
							Helper.waitingOn(pActivity.bafflePlate);
							new DoSubmitLeave().execute(new HttpJson(post));
						}
					}

				}
			}
		});

		// Record pages fill every field from leaveList and lock it; a JSONException stops reading
		// at the failing key and leaves the later values null, 0 or empty.
		if (index != -1) {// 如果index!=-1（不是第一页）
			JSONObject obj = leaveList.get(index);
			String type = null;
			String reason = null;
			String date1 = null;
			String date2 = null;
			String time1 = null;
			String time2 = null;
			String days = null;
			String hours = null;
			String reply = "";
			long starttime, endtime;
			try {
				type = obj.getString("leavetype");
				reason = obj.getString("reason");
				starttime = obj.getLong("starttime");
				endtime = obj.getLong("finishtime");

				time1 = timeFormat.format(new Date(starttime));
				time2 = timeFormat.format(new Date(endtime));

				date1 = dateFormat.format(starttime);
				date2 = dateFormat.format(endtime);

				days = obj.getString("days");
				hours = obj.getString("hours");
				state = obj.getInt("state");
				reply = obj.optString("auditreply", ""); // 审核驳回原因
			} catch (JSONException e) {

			}
			leaveReason.setText(reason);
			leaveReason.setTextColor(0xff000000);
			// Disabling blocks edits on record pages; the date and time views are only made
			// unclickable, which stops their picker messages.
			leaveReason.setClickable(false);
			leaveReason.setEnabled(false);
			leaveType.setText(type);
			leaveType.setTextColor(0xff000000);
			leaveType.setClickable(false);
			dateStart.setText(date1);
			dateStart.setTextColor(0xff000000);
			dateStart.setClickable(false);
			dateEnd.setText(date2);
			dateEnd.setTextColor(0xff000000);
			dateEnd.setClickable(false);
			timeStart.setText(time1);
			timeStart.setTextColor(0xff000000);
			timeStart.setClickable(false);
			timeEnd.setText(time2);
			timeEnd.setTextColor(0xff000000);
			timeEnd.setClickable(false);
			totalday.setText(days);
			totalday.setClickable(false);
			totalday.setEnabled(false);
			totalhour.setText(hours);
			totalhour.setEnabled(false);
			totalhour.setClickable(false);
			leaveSubmit.setVisibility(View.GONE);
			goLeaveTypeList.setClickable(false);
			// state indexes stateText, so it must be 0 to 3.
			leaveStateInfo.setText(stateText[state]);
			goLeaveTypeList.setVisibility(View.GONE);
			// The reason button appears only for rejected records (state 3) with a non-empty
			// reply.
			if (state == 3 && reply.length() > 0) {
				stateButton.setVisibility(View.VISIBLE);
				stateButton.setOnClickListener(new StateButtonOnClick(reply));
			}
			// The taller table height leaves room for the state row that only record pages show.
			leaveTable.getLayoutParams().height = proportion.leaveTableH_withState;
		} else {
			// A new form has no state yet, so its state row and divider are hidden.
			leaveStateRow.setVisibility(View.GONE);
			division_stateTableRow.setVisibility(View.GONE);
		}

		@SuppressWarnings("unused")
		long useTime = System.currentTimeMillis() - startCreate;

		return resultView;
	}

	/**
	 * @param offset
	 *            请假列表查询的起始位置
	 */
	private void getLeaveData(int offset) {
		// Asks for 20 records from offset; DoQueryLeaveList treats fewer than 20 as the end of the
		// list.
		HttpPost post = new HttpPost(s.req(RequestURL.Path.LList));
		JSONObject leaveListQuery = new JSONObject();
		try {
			leaveListQuery.put("limit", 20);
			leaveListQuery.put("offset", offset);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(leaveListQuery.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpJson queryLeaveList = new HttpJson(post);
		Helper.waitingOn(pActivity.bafflePlate);
		new DoQueryLeaveList().execute(queryLeaveList);
	}

	// *******************************************************************************
	class DoQueryLeaveList extends AsyncTask<HttpJson, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			// Without a connection the task returns HttpJson.err_noConnect instead of calling con,
			// and onPostExecute passes it through Helper.check like a server reply.
			ConnectionDetector cd = new ConnectionDetector(pActivity);
			return cd.isConnected() ? params[0].con() : HttpJson.err_noConnect;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// A failed check or missing array leaves leaveList and hasAppend unchanged, but the
			// size, waiting state and arrows below still update.
			if (Helper.check(result)) {
				JSONArray array = null;
				try {
					array = result.getJSONArray("leavelist");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null) {
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					int len = array.length();
					for (int i = 0; i < len; i++) {
						try {
							// An element that cannot be read is logged and skipped, so list can be
							// shorter than the array.
							list.add((JSONObject) array.get(i));
						} catch (JSONException e) {
							CAMLog.e("cam error", "error leavelist add " + i);
						}
					}

					// 加载请假记录条数是否小于20，
					if (list.size() < 20) {
						// Fewer than 20, including 0, marks the end of the records; a full page of
						// 20 sets hasAppend.
						hasAppend = false;
					} else {
						hasAppend = true;
					}

					// The first load, or any load after isAppend is reset, replaces the list;
					// later loads extend it.
					if (isAppend) { // 如果要追加
						leaveList.addAll(list);
					} else {
						leaveList = list;
						isAppend = true;
					}
				}
			}
			// Copied to the flipper even when the load failed.
			viewFlipper.size = leaveList.size();

			Helper.waitingOff(pActivity.bafflePlate);

			// Both checks use the page built last: on the form page with 5 records, mIndex -1
			// shows the arrow and 4 is not -1, so it stays; with 0 records, -1 equals 0 - 1, so it
			// is hidden again.
			if (mIndex == -1) { // 如果是请假填写界面
				toPrevious.setVisibility(View.VISIBLE);
			}

			// 判顶端
			if (mIndex == leaveList.size() - 1) {
				toPrevious.setVisibility(View.INVISIBLE);
			}

			super.onPostExecute(result);
		}

	}

	// *******************************************************************************
	// 请假类型监听
	class LeaveTypeOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each click fetches the type names again and opens the list at once; the adapter is
			// replaced when the reply arrives.
			Helper.waitingOn(pActivity.bafflePlate);
			HttpPost post = new HttpPost(s.req(RequestURL.Path.LType));
			HttpJson queryLeaveList = new HttpJson(post);
			new DoQueryLeaveType().execute(queryLeaveList);
			// 0 is View.VISIBLE.
			lvTypeView.setVisibility(0);
			titletext.setText("假别");
			gotoTab2.setVisibility(0);
		}
	}

	// *******************************************************************************
	// 请假事由焦点监听
	class LeaveReasonFocusChange implements View.OnFocusChangeListener {
		/**
		 * Set once and never reset, even when a submitted form is cleared.
		 */
		public boolean hasChanged = false;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs on both gaining and losing focus; only the first call clears the text and turns
			// it black.
			if (!hasChanged) {
				leaveReason.setText("");
				leaveReason.setTextColor(0xff000000);
				hasChanged = true;
			}
			return;
		}
	}

	// *******************************************************************************
	// 请假类型查询
	class DoQueryLeaveType extends AsyncTask<HttpJson, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(pActivity);
			return cd.isConnected() ? params[0].con() : HttpJson.err_noConnect;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				if (Helper.check(result)) {
					// Each name becomes a map under the key title, which the adapter binds to
					// leavtypeitem and the item click reads back.
					JSONArray array = result.getJSONArray("typenames");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", array.get(i));
						list.add(map);
					}
					lvTypeList = list;
				} else {
					// A failed check shows an empty list rather than the previous names.
					lvTypeList = new ArrayList<Map<String, Object>>();
				}
				SimpleAdapter lvTypeAdapter = new SimpleAdapter(context,
						lvTypeList, R.layout.leavetype_list_item,
						new String[] { "title" },
						new int[] { R.id.leavtypeitem });

				lvTypeView.setAdapter(lvTypeAdapter);
			} catch (JSONException e) {
				// On a JSONException the old adapter stays, but waiting is still turned off below.
				e.printStackTrace();
			}
			Helper.waitingOff(pActivity.bafflePlate);
			super.onPostExecute(result);
		}
	}

	// ********************************************************************************
	// 请假历史 左右滑动监听
	@Override
	public View getNextView(int index) {

		// Both directions rebuild the page from leaveList, which also reassigns the shared widget
		// fields and mIndex.
		return creatView(index);
	}

	@Override
	public View getPreviousView(int index) {

		return creatView(index);
	}

	// ********************************************************************************
	// 请假header 日期选择 时间选择

	public void updateDateDisplay(boolean isStart, StringBuilder date) {
		// Updates dateStart or dateEnd, which belong to whichever page creatView built last.
		TextView showDate;
		if (isStart) {
			showDate = dateStart;
		} else {
			showDate = dateEnd;
		}
		showDate.setTextColor(0xff000000);
		showDate.setText(date);
	}

	public void updateTimeDisplay(boolean isStart, StringBuilder time) {
		TextView showTime;
		if (isStart) {
			showTime = timeStart;
		} else {
			showTime = timeEnd;
		}
		// Black text replaces the grey that the post-submit reset gives the defaults.
		showTime.setTextColor(0xff000000);
		showTime.setText(time);
	}

	@Override
	public void doAsyncTask() {
		// The first call only loads records behind the existing form; later calls drop every page,
		// reset the flipper to index -1, add a fresh form and reload from offset 0 with isAppend
		// false so the list is replaced.
		if (isFirstQuery) {
			getLeaveData(0);
			isFirstQuery = false;
		} else {
			isAppend = false;
			viewFlipper.removeAllViews();
			viewFlipper.setIndex(-1);
			viewFlipper.addView(creatView(-1));
			getLeaveData(0);
		}
	}

	// *******************************************************************************
	// 提交请假
	class DoSubmitLeave extends AsyncTask<HttpJson, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(HttpJson... params) {
			ConnectionDetector cd = new ConnectionDetector(pActivity);
			return cd.isConnected() ? params[0].con() : HttpJson.err_noConnect;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Waiting is turned off before either dialog is shown.
			Helper.waitingOff(pActivity.bafflePlate);
			if (Helper.check(result)) {
				mDialog.setTitle("提交成功").setMessage(null).setView(null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) { // 清空本地请假数据
								// Restores the form defaults in grey (0xff888888) on the widgets
								// of the page built last.
								leaveReason.setText("");
								leaveType.setText("");
								totalday.setText("");
								totalhour.setText("");
								String today = dateFormat.format(new Date(System
										.currentTimeMillis()));
								dateStart.setText(today);
								dateStart.setTextColor(0xff888888);
								dateEnd.setText(today);
								dateEnd.setTextColor(0xff888888);
								timeStart.setText("09:00");
								timeStart.setTextColor(0xff888888);
								timeEnd.setText("18:00");
								timeEnd.setTextColor(0xff888888);
								// Reloads history from the start so the new request appears.
								// isAppend is reset so the page replaces the records already
								// held.
								isAppend = false;
								getLeaveData(0);
							}
						}).show();
			} else {
				// The message comes from Helper.getErrReason for the failed result.
				mDialog.setTitle("提交失败").setMessage(Helper.getErrReason(result))
						.setView(null)
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	// *******************************************************************************
	class StateButtonOnClick implements View.OnClickListener {
		/**
		 * Rejection reply of the record whose page created this listener.
		 */
		String reply = "";

		StateButtonOnClick(String s) {
			this.reply = s;
		}

		@Override
		public void onClick(View v) {

			// A null or empty reply shows nothing.
			if (reply != null && reply.length() > 0) {
				mDialog.setTitle("驳回原因").setMessage(reply).setView(null)
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
			}
		}
	}
}
