/*
 * Shows one person's check-in and check-out records, fetched from the server's CheckList path, and
 * then routes the user to a location view, a single record, or a list of abnormal entries.
 * onCreate reads a ChecklistIntent and picks a start: a single-day query, a push or location-view
 * entry that posts a SUBORDINATE message to managerClick, the manager's subordinate list, or the
 * user's own list. Every query path builds a JSON body and goes through query(), which runs
 * DoQueryList on the thread pool. Its onPostExecute parses and sorts the records into mList,
 * stores them on the app, and then decides the next screen. The push flags, pushStaffID, staffName
 * and intentType are shared between the handler and the task and are changed as that flow moves
 * on.
 */
package com.cyvonia.cam.android.phone.checklist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.SplashActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.attend.managerlist.AbnormalChecked;
import com.cyvonia.cam.android.phone.checkmap.activity.CheckMapActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.AbnormalCheckListAdapter;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckListAdapter;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.Period;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListActivity extends BaseWatcherActivity {
	/**
	 * Key under which each record map keeps its raw JSON string; sort() parses this back to read
	 * checktime.
	 */
	public static final String JSON_DATA = "json_data";
	private TextView backTextview;
	private RelativeLayout title, baffle, body;
	private RelativeLayout goBack, goBackSubordinate, rightLockLayout;
	private ListView mListView;
	public TextView nodata;
	private RelativeLayout nodata_lay;
	private ImageView nodata_iv;
	private ImageView gobackImg0, gobackImg1, rightImg;
	private AlertDialog.Builder mDialog;
	private RequestURL requestUrl;
	private CAMApp app;
	private LayoutProportion proportion;
	private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	private TextView titleText, rightLockTv;

	private CheckListAdapter listAdapter;
	private AbnormalCheckListAdapter abnormalAdapter;
	private Subordinate subordinate;
	/**
	 * Shared formatter for the time column, used only from onPostExecute on the UI thread.
	 */
	SimpleDateFormat df_time = DateFormatUtil.SHORT_TIME;
	/**
	 * isFromPush, isFromLocView and isNoLocCheckPush steer onPostExecute's choice of next screen;
	 * pushStaffID keeps the pushed staff id until the no-location re-query uses it and clears it.
	 */
	private boolean isFromPush = false;
	private boolean isFromLocView = false;
	private boolean isToday;
	private String pushStaffID = null;
	private boolean isNoLocCheckPush = false;
	private String backStr= null;
	
	/**
	 * Entry type from the launching intent; it is forwarded to the location view once and then set
	 * to -1.
	 */
	private int intentType;
	private String staffId;
	private String staffName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CAMLog.e("patchCheck", "CheckListActivity");
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checklist);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		mDialog = new AlertDialog.Builder(this);
		
		body = (RelativeLayout) findViewById(R.id.checklist_body);
		mListView = (ListView) body.findViewById(R.id.check_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listAdapter is created only on the push path, so a click before then is
				// ignored.
				if (listAdapter != null) {
					listAdapter.clickItem(position);
				}
			}

		});

		// Optional back label; it is shown on the back text and forwarded to the map screen by
		// GoMap.
		backStr = getIntent().getStringExtra("back");
		title = (RelativeLayout) findViewById(R.id.todaychecklist);
		title.getLayoutParams().height = proportion.titleH;
		backTextview = (TextView) findViewById(R.id.checklist_activity_back);
		titleText = (TextView) findViewById(R.id.title_checlist);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// 右上地图按钮
		rightLockLayout = (RelativeLayout) findViewById(R.id.right_block);
		rightLockTv = (TextView) findViewById(R.id.right_block_back);
		rightImg = (ImageView) findViewById(R.id.right_block_img);

		// Every query builds its URL from requestUrl, so it must be non-null before any query; the
		// fallback below ensures that or leaves the activity.
		requestUrl = app.getRequestUrl();

		// Falls back to the stored configuration when the app-level URL is gone, for example after
		// process recreation. The user name saved in onSaveInstanceState is restored alongside it.
		// On config failure the splash screen is started and this activity closes.
		if (requestUrl == null) {
			try {
				requestUrl = app.getRequestUrlInConfig();
				app.setRequestUrl(requestUrl);
				if (savedInstanceState != null) {
					CAMApp.uname = (String) savedInstanceState
							.getSerializable("username");
				}
			} catch (ConfigException e) {
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}

		// 今天无考勤记录时
		nodata = (TextView) findViewById(R.id.checklist_none_text);
		nodata_lay = (RelativeLayout) findViewById(R.id.checklist_none_layout);
		nodata_iv = (ImageView) findViewById(R.id.checklist_none_img);
		// The empty-state image is a square 2.5 times the title height, e.g. titleH 100 gives 250
		// by 250.
		Helper.setHeightAndWidth(nodata_iv, proportion.titleH * 5 / 2,
				proportion.titleH * 5 / 2);
		initBaffle();
		initGoBackButton();

		// Registered only after the config check above, so an early return leaves
		// updateProgressReciver null; onDestroy checks for that before unregistering.
		IntentFilter intentFilter = new IntentFilter(
				"update_progress_intent_filter");
		updateProgressReciver = new UpdateProgressReceiver();
		registerReceiver(updateProgressReciver, intentFilter);

		ChecklistIntent intent = new ChecklistIntent();
		intent.format(getIntent());
		
		int type = intent.getIntentType();
		
		// Type 0 is a single-day query. With no staff id the user's own records are shown under
		// the wdkq label, and the body carries only the period, so the task gets type 3; with a
		// staff id it gets type 2.
		if (type == 0) {
			intentType = type;
			if (intent.getStaffid() == null) {
				backTextview.setText(R.string.wdkq);
				
			} else {
				staffId = intent.getStaffid();
			}
			
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, so intent month 3 becomes index 2 here, while
			// queryCheckList still gets the month as the intent gave it.
			cal.set(intent.getYear(), intent.getMonth() - 1, intent.getDay(), 0, 0, 0);
			
			String time = DatePeriodUtil.getFriendlyDate(cal.getTimeInMillis(), true);
			titleText.setText(intent.getStaffname() + " " + time);
			queryCheckList(intent.getStaffid(), intent.getYear(),
					intent.getMonth(), intent.getDay());
		} else if (type == 1) {

			intentType = type;
			// The subordinate list is given managerClick, the same handler that the push and
			// location-view paths post to.
			subordinate = new Subordinate(this, null, managerClick, CAMApp.uname);
			if (CAMApp.isMR) {
				String staffName = getIntent().getStringExtra("staffname");
				String checkid = getIntent().getStringExtra("checkid");
				String pushstaffID = getIntent().getStringExtra("staffid");
				String pushID = getIntent().getStringExtra("pushstaffid");
				// A push is recognised only when all three extras are present; if any is missing,
				// the entry is a normal start or one from the location map.
				if (staffName == null || checkid == null || pushstaffID == null) {

					// 从打卡位置图 点击下属头像进入
					if (pushID != null) {
						// No check id is set here and isFromPush stays false, so the handler
						// queries by staff id, and onPostExecute opens the location view and then
						// finishes because isFromLocView is true.
						isFromLocView = true;

						DataSubordinate staff = new DataSubordinate();
						staff.setId(pushID);
						Message msg = new Message();
						msg.obj = staff;
						msg.what = SubordinateAdapter.SUBORDINATE;
						managerClick.sendMessage(msg);

					} else {
						// isToday keeps the empty-state layout hidden when the app has no
						// attendance data at all.
						isToday = true;
						if (StringUtil.isEmpty(backStr)) {
							backTextview.setText(R.string.back);
						} else {
							backTextview.setText(backStr);
						}

						subordinate.setFirst(true);
						subordinate.query(requestUrl, baffle, 0);
						body.addView(subordinate, Helper.fillparent);
						rightImg.setVisibility(View.INVISIBLE);
						rightLockLayout.setVisibility(View.VISIBLE);
						rightLockTv.setText("地图");
						rightLockLayout.setOnClickListener(new GoMap());
					}

				} else {
					app.setIsFromNotice(false);
					// The pushed staff id is kept so that, if every record lacks coordinates, the
					// result handler can query again by staff id.
					isFromPush = true;
					pushStaffID = pushstaffID;
					DataSubordinate staff = new DataSubordinate();
					staff.setId(pushstaffID);
					staff.setCheckid(checkid);
					staff.setName(staffName);
					titleText.setText(staff.getName());
					Message msg = new Message();
					msg.obj = staff;
					msg.what = SubordinateAdapter.SUBORDINATE;
					managerClick.sendMessage(msg);
				}
			} else {
				queryCheckList();
			}
		} else {
			// Any other type is treated as bad input; confirming the dialog closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误的参数").setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored so that onCreate can put CAMApp.uname back when the activity is recreated and the
		// request URL must be reloaded from config.
		outState.putString("username", CAMApp.uname);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// REQUEST_CODE_PATCHECK results carry the id of the new patch check and the attendance id
		// it belongs to.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PATCHECK && data != null) {
			String patcheckId = data.getStringExtra("id");
			String attendId = data.getStringExtra("attendId");
			CAMLog.e("patchCheck", "onActivityResult patcheckId=" + patcheckId + " attendId=" + attendId);
			if(!StringUtil.isEmpty(attendId) && abnormalAdapter != null && abnormalAdapter.getmList() != null){
				
				// The first abnormal entry whose id matches attendId gets the patch check id and
				// the list is redrawn; later duplicates are left untouched.
				for(int i = 0; i < abnormalAdapter.getmList().size(); i++){
					if(attendId.equals(((AbnormalChecked) abnormalAdapter.getmList().get(i)).getId())){
						((AbnormalChecked) abnormalAdapter.getmList().get(i)).setPatcheckId(patcheckId);
						abnormalAdapter.notifyDataSetChanged();
						CAMLog.e("patchCheck", "----CheckListActivity --notifyDataSetChanged---");
						return;
					}
				}
			}
		}
	}


	/**
	 * Receives staff selections. A SUBORDINATE message queries by check id while a push is
	 * pending, unless arg1 is -1, and otherwise by staff id; any other message queries the user's
	 * own list.
	 */
	Handler managerClick = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SubordinateAdapter.SUBORDINATE) {
				DataSubordinate data = (DataSubordinate) msg.obj;
				staffName = data.getName();
				// A new Message has arg1 0, so a push posted from onCreate takes the check-id
				// branch; the no-location re-post sets arg1 to -1 to force the staff-id query.
				if (isFromPush && msg.arg1 != -1) {
					queryCheckRecByCheckID(data.getCheckid());
				} else {
					queryCheckList(data.getId());
				}
			} else {
				queryCheckList();
			}
		}
	};


	/**
	 * Adds the day's period bounds to the body, so query() always picks task type 2 or 3 on this
	 * path.
	 */
	private void queryCheckList(String userId, int year, int month, int day) {
		JSONObject json = new JSONObject();
		Period period = new Period();
		period.setPeriod(year, month, day);
		
		try {
			json.put("limit", -1);

			if (userId != null) {
				// Writing the global CAMApp.userId is a side effect shared by every staff-specific
				// query.
				CAMApp.userId = userId;
				json.put("staffid", userId);
			}
			json.put("starttime", period.getStartPoint());
			json.put("finishtime", period.getFinishPoint());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		query(json);
	}

	private void initGoBackButton() {
		// 返回我的考勤按钮
		goBack = (RelativeLayout) findViewById(R.id.gobacktocheck);
		gobackImg0 = (ImageView) findViewById(R.id.gobacktocheck_img);
		Helper.setHeightAndWidth(gobackImg0, proportion.title_backH,
				proportion.title_backW);
		// Ends this screen with tab 0 in the result for the caller.
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("tab", 0);
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		// 返回上级
		goBackSubordinate = (RelativeLayout) findViewById(R.id.gobackto_subordinate);
		gobackImg1 = (ImageView) findViewById(R.id.gobackto_subordinate_img);
		Helper.setHeightAndWidth(gobackImg1, proportion.title_backH,
				proportion.title_backW);
		// Goes back from one subordinate's records to the subordinate list; the delayed reset in
		// onPostExecute repeats these same steps.
		goBackSubordinate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack.setVisibility(View.VISIBLE);
				goBackSubordinate.setVisibility(View.GONE);
				nodata.setVisibility(View.GONE);
				subordinate.setVisual(true);
				titleText.setText(getString(R.string.checklist_today));
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				if (listAdapter != null) {
					listAdapter.clean();
				}
			}
		});
	}
	
	/**
	 * The progress overlay is inflated once here and starts hidden; query() shows it and
	 * onPostExecute hides it.
	 */
	private void initBaffle() {
		baffle = (RelativeLayout) findViewById(R.id.checklist_baffle_plate);
		RelativeLayout bafflePlate = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) bafflePlate
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffle.addView(bafflePlate);
		baffle.setVisibility(View.GONE);
	}

	private void queryCheckList() {
		queryCheckList(null);
	}
	
	/**
	 * Without a period, this body makes query() pick type 1 when a staff id is given and type 0
	 * when it is not.
	 */
	private void queryCheckList(String userId) {
		JSONObject json = new JSONObject();
		try {
			json.put("offset", 0);
			json.put("limit", -1);

			if (userId != null) {
				CAMApp.userId = userId;
				json.put("staffid", userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		query(json);
	}
	
	/**
	 * No staffid and no period are set, so this lookup also runs as task type 0, like the user's
	 * own list.
	 */
	private void queryCheckRecByCheckID(String checkID) {
		JSONObject json = new JSONObject();
		try {
			json.put("offset", 0);
			json.put("limit", -1);

			if (checkID != null) {
				json.put("checkid", checkID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		query(json);
	}

	private void query(JSONObject json) {
		HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.CheckList));
		StringEntity entity = null;

		try {
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		post.setEntity(entity);
		// The overlay is shown and brought to the front so it covers the list and any subordinate
		// view added to the body while the request runs.
		baffle.setVisibility(View.VISIBLE);
		baffle.bringToFront();

		DoQueryList task = new DoQueryList(this, null, null);
		// The task type depends only on which keys the body has: staffid with a period gives 2,
		// staffid alone 1, a period alone 3, neither 0. onPostExecute uses it for the back label
		// and forwards it to the location view.
		if (!json.has("staffid")) {
			if (!json.has("starttime") && !json.has("finishtime")) {
				task.setType(0); // 请求班组
			} else {
				task.setType(3); // 请求月考勤
			}
			
		} else {
			if (!json.has("starttime") && !json.has("finishtime")) {
				task.setType(1); // 请求下属
			} else {
				task.setType(2); // 请求下属月考勤
			}
			
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new HttpJson(post));

	}

	@Override
	protected void onResume() {
		// The abnormal adapter is rebuilt only if one was already shown, so that returning from
		// another screen, such as patch check, shows the app's current abnormal list.
		if (mListView != null) {
			if (abnormalAdapter != null) {
				abnormalAdapter = new AbnormalCheckListAdapter(this, app, 2);
				mListView.setAdapter(abnormalAdapter);
				abnormalAdapter.notifyDataSetChanged();
				// The no-data text appears only when both this screen's records and the app's
				// abnormal list are empty.
				if(mList.size() <= 0 && app.getDataAttend().getAbnormallist().size() <= 0){
					nodata.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the subordinate list's own requests so that none finish after the activity is
		// gone.
		if (subordinate != null) {
			subordinate.cancelTasks();
		}
		if (updateProgressReciver != null) {
			unregisterReceiver(updateProgressReciver);
		}
		super.onDestroy();
	}
	
	private JSONArray getPicArrayFromObj(JSONObject obj) {
		return obj.optJSONArray("picinfos");
	}

	/**
	 * Non-object entries and entries that throw are skipped, and a missing array gives an empty
	 * list, so callers always get a list. Missing fields fall back to optLong's 0 and optString's
	 * empty string.
	 */
	private ArrayList<PicInfo> getPicList(JSONArray jsonArray) {
		ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					if (!(jsonArray.get(i) instanceof JSONObject)) {
						continue;
					}
					PicInfo picInfo = new PicInfo();
					picInfo.setUploadTime(((JSONObject) jsonArray.get(i))
							.optLong("uploadtime"));
					picInfo.setPicName(((JSONObject) jsonArray.get(i))
							.optString("picname"));
					picInfo.setFileId(((JSONObject) jsonArray.get(i))
							.optString("fileid"));
					picList.add(picInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return picList;
	}
	private String getCheckRecordId(JSONObject listJsonObject) {
		return listJsonObject.optString("checkrecordid");
	}
	private BroadcastReceiver updateProgressReciver;
	/**
	 * The update_progress broadcast only redraws the current record list, if there is one.
	 */
	private class UpdateProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyCheckListAdapterChanged();
		}
	}
	public void notifyCheckListAdapterChanged() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs the CheckList request and handles its result on the UI thread. type is set by query()
	 * before the task starts, and at the outer level of onPostExecute it means this field, not the
	 * per-record local.
	 */
	class DoQueryList extends BaseAsyncTask {

		public static final String JK_STAFF_ID = "staffid";
		public static final String JK_CHECK_ID = "checkid";
		private int type;

		public void setType(int type) {
			this.type = type;
		}

		public DoQueryList(Context arg0, Handler arg1,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> arg2) {
			super(arg0, arg1, arg2);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task only hides the overlay; the catch keeps a teardown-time failure
			// from crashing.
			if (isCancelled()) {
				try {
					baffle.setVisibility(View.GONE);
				} catch (Exception e) {
					/* do nothing */
				}
				return;
			}

			if (Helper.check(result)) {
				JSONArray checkListArray = null;
				try {
					checkListArray = result
							.getJSONArray("checklist");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (checkListArray == null) {
					mDialog.setTitle(getString(R.string.no_today_checklist))
							.setMessage(
									getString(R.string.server_data_error))
							.setPositiveButton(R.string.dialog_positive, null);
				} else {
					Map<String, Object> map = null;
					int size = checkListArray.length();
					ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					boolean isHaveNoLocation = false;
					boolean isAllNoLocation = true;
					
					// Each element becomes one row map. Elements without checktype or checktime
					// are skipped, while location, lat and lng are optional.
					for (int i = 0; i < size; i++) {
						try {
							map = new HashMap<String, Object>();
							JSONObject json;
							// 0 签入 1 签出
							int type = 0;
							long checktime = 0;
							String checkloc = null;
							double lat, lng;
							try {
								json = (JSONObject) checkListArray.get(i);
								type = json.getInt("checktype");
								checktime = json.getLong("checktime");
								checkloc = json.optString("location", "");
								lat = json.optDouble("lat", 0);
								lng = json.optDouble("lng", 0);
								// A record counts as having no location only when both coordinates
								// are zero. isAllNoLocation stays true only if every parsed record
								// lacks coordinates.
								if (Helper.isZero(lat) && Helper.isZero(lng)) {
									isHaveNoLocation = true;
								} else {
									isAllNoLocation = false;
								}
							} catch (JSONException e) {
								CAMLog.v("checklist activity", "query data error");
								continue;
							}
							String memo = json.optString("memo", null);
							// checktype 0 is labelled check-in and any other value check-out.
							map.put("title", type == 0 ? getString(R.string.check_in) : getString(R.string.check_out));
							map.put("subleft", memo);
							map.put("subright", df_time.format(checktime));
							map.put("checkloc", checkloc);
							map.put("picinfos", getPicList(getPicArrayFromObj(json)));
							
							String checkRecordId = getCheckRecordId(json);
							if(checkRecordId != null){
								map.put("checkid", checkRecordId);
							}
							// The full JSON is kept so that sort() and later screens can read
							// fields the map does not copy.
							map.put(CheckListActivity.JSON_DATA, json.toString());
						} catch (UnsupportedOperationException e) {
							continue;
						}
						list.add(map);
					}
					
					// The title becomes the selected staff name only when records came back and a
					// name is known.
					if (list.size() != 0) {
						if (!StringUtil.isEmpty(staffName)) {
							titleText.setText(staffName);
						}
					}
					if (list.size() != 0) {
						mList = list;
						// Sorted newest first. mList already points at the new list when the app's
						// old list is cleared, so only the previous list is emptied before it is
						// replaced.
						sort(mList, true);
						if (app.getMyAttendList() != null) {
							app.getMyAttendList().clear();
						}
						app.setMyAttendList(mList);
						// A push with at least one located record opens that record directly. A
						// push with no located records is re-queried by staff id, and every other
						// case opens the location view.
						if (!isFromPush || isAllNoLocation) {
							if (isFromPush) {
								isFromPush = false;
								Message message = new Message();
								message.what = SubordinateAdapter.SUBORDINATE;
								DataSubordinate staff = new DataSubordinate();
								staff.setId(pushStaffID);
								pushStaffID = null;
								message.obj = staff;
								// arg1 -1 and the cleared isFromPush make the handler query the
								// staff's full list. isNoLocCheckPush then makes the resulting
								// location view close this activity.
								message.arg1 = -1;
								isNoLocCheckPush = true;
								managerClick.sendMessage(message);
							} else {
								// 地图视图
								Intent intent = new Intent();
								intent.setClass(CheckListActivity.this,
										CheckListLocationViewActivity.class);
								intent.putExtra("isHaveNoLocation",
										isHaveNoLocation);
								intent.putExtra("isAllNoLocation",
										isAllNoLocation);
								intent.putExtra("CheckListData", mList);
								intent.putExtra("LayoutProportion", proportion);
								intent.putExtra("isFromLocView", isFromLocView);
								intent.putExtra("isFromPush", isFromPush);
								intent.putExtra("intentType", intentType);
								intent.putExtra("pushStaffId", pushStaffID);
								if (staffId != null
										&& !staffId.equals("")) {
									intent.putExtra("staffid", staffId);
								}
								intent.putExtra("titleText", titleText
										.getText().toString());
								intent.putExtra("backtype", type);
								// intentType is passed once and then reset, so a later result in
								// this activity does not forward the original entry type again.
								intentType = -1;
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_in_right_null,
										R.anim.slide_in_left_null);
								// Entries from the location map or the no-location push close this
								// screen once the location view is open.
								if (isFromLocView || isNoLocCheckPush) {
									isNoLocCheckPush = false;
									CheckListActivity.this.finish();
								}
							}
							
						} else {
							listAdapter = new CheckListAdapter(mListView, mList,
									titleText.getText().toString(), CheckListActivity.this, app);
							// The map marked here is the last one the loop built, and it is handed
							// to goCheckRec together with the push staff id.
							map.put("isfrompush", "true");
							map.put("pushstaffid", pushStaffID);
							listAdapter.goCheckRec(map);
							CheckListActivity.this.finish();
						}
						// Managers get the subordinate list back after 1000 ms, unless no
						// subordinate list was created, in which case the activity closes; other
						// users close the activity at once.
						if (CAMApp.isMR) {
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (subordinate != null) {
										goBack.setVisibility(View.VISIBLE);
										goBackSubordinate.setVisibility(View.GONE);
										nodata.setVisibility(View.GONE);
										subordinate.setVisual(true);
										titleText.setText(getString(R.string.checklist_today));
										titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
										if (listAdapter != null) {
											listAdapter.clean();
										}
									} else {
										finish();
									}
									
								}
							}, 1000); 
						} else {
							
							finish();
						}
					} else {
						// In this branch the list is always empty, so managers viewing a
						// subordinate see the no-records toast.
						if (CAMApp.isMR && subordinate != null) {
							if (list.size() == 0) {
								Toast.makeText(CheckListActivity.this, "无打卡记录",
										Toast.LENGTH_SHORT).show();
							} else {
								subordinate.setVisual(false);
								goBackSubordinate.setVisibility(View.VISIBLE);
								goBack.setVisibility(View.GONE);
							}
						}
						// The back label follows the request kind: own or subordinate list gives
						// back, a subordinate's period gives the audit label, and the user's own
						// period gives wdkq.
						switch (type) {
						case 0:
							backTextview.setText(R.string.back);
							break;
						case 1:
							backTextview.setText(R.string.back);
							break;
						case 2:
							backTextview.setText(R.string.att_audit_bill);
							break;
						case 3:
							backTextview.setText(R.string.wdkq);
							break;
						default:
							break;
						}
						
						// With no records, the app's abnormal entries are shown in mode 2 when the
						// checked subset is non-empty; otherwise the no-data text is shown. With
						// no attendance data at all, the empty layout is shown unless this is the
						// manager's today view.
						if (app.getDataAttend() != null) {
							if (app.getDataAttend().getAbnormallist() != null && app.getDataAttend().getAbnormallist().size() > 0) {
								if (app.getDataAttendList() == null
										|| AbnormalCheckListAdapter.getAbnormalCheckedList(app.getDataAttendList()).size() == 0) {
									nodata.setVisibility(View.VISIBLE);
								} else {
									nodata.setVisibility(View.GONE);
									abnormalAdapter = new AbnormalCheckListAdapter(CheckListActivity.this, app, 2);
									mListView.setAdapter(abnormalAdapter);
									abnormalAdapter.notifyDataSetChanged();
								}
							} else {
								nodata.setVisibility(View.VISIBLE);
							}
						} else {
							if(!isToday){
								nodata_lay.setVisibility(View.VISIBLE);
							}
						}

					}
				}
			} else {
				mDialog.setTitle(R.string.no_today_checklist)
						.setMessage(Helper.getErrReason(result))
						.setPositiveButton(R.string.dialog_positive, null)
						.show();
			}
			// Every finished, non-cancelled request hides the overlay, whether it succeeded or
			// not.
			baffle.setVisibility(View.GONE);
		}
	}
	/**
	 * Compares records by the checktime inside their stored JSON. With isDesc, times 100 and 200
	 * give res -1, which becomes 1, so 200 sorts first. Null maps or unparsable JSON compare as
	 * equal.
	 */
	private void sort(ArrayList<Map<String, Object>> list,
			final boolean isDesc) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> m0, Map<String, Object> m1) {
				if (m0 == null || m1 == null) {
					return 0;
				} else {
					JSONObject c0 = null;
					JSONObject c1 = null;
					try {
						c0 = new JSONObject((String) m0
								.get(CheckListActivity.JSON_DATA));
						c1 = new JSONObject((String) m1
								.get(CheckListActivity.JSON_DATA));
						Long l0 = c0.getLong("checktime");
						Long l1 = c1.getLong("checktime");
						int res = l0.compareTo(l1);
						return isDesc ? (res < 0 ? 1 : res > 0 ? -1 : res)
								: res;
					} catch (JSONException e) {
						return 0;
					}

				}
			}
		});
	}

	public static final int REQUEST_CODE_PATCHECK = 7;

	/**
	 * Opens the check map screen, passes the back label on, turns off the default checklist
	 * setting, and closes this screen.
	 */
	public class GoMap implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CheckListActivity.this,
					CheckMapActivity.class);
			if(!StringUtil.isEmpty(backStr)){
				intent.putExtra("back", backStr);
			}
			startActivity(intent);
			CAMApp.getInstance().setConfigDefaultCheckList(false);
			CheckListActivity.this.finish();
		}
	}
}
