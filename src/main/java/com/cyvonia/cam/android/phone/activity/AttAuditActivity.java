/*
 * Shows one attendance record for a reviewer and lets them submit a review result with a reason.
 * It is filled in one of two ways: from the "attaudit" bundle of the starting intent, or, when
 * started from a push (pushType not -1), by posting the record id to the audit list service and
 * building the same AuditDetailBody in the success callback. Either path fills the same fields,
 * which setSubmit, the title, the chat intent and the submit request then read. A hidden ListView
 * of audit types sits over the detail body, and the two title-change methods swap between them.
 * The title text decides what back does. A successful submit broadcasts the record id and finishes
 * with result code 5.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.db.DeptInfoDbHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AuditResultListAdapter;
import com.cyvonia.cam.android.phone.asynctask.DoSubmitAuditTask;
import com.cyvonia.cam.android.phone.attend.managerlist.DataAttend4Aud;
import com.cyvonia.cam.android.phone.attend.managerlist.DoqueryAtdAud4List;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.AuditDetailBody;
import com.cyvonia.cam.android.phone.view.attend.listener.LocationClickListener;
import com.cyvonia.cam.android.phone.view.attend.listener.StaffCheckListListener;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.utils.calendar.LocalDate;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AttAuditActivity extends BaseWatcherActivity {
	private CAMApp app;
	private RelativeLayout bafflePlate;
	private String result;
	private String audtype;
	private String audresultType;
	private String AuditReason;
	/**
	 * Display values passed straight to AuditDetailBody.setData and to the location listener; the
	 * push path overwrites them from the fetched record.
	 */
	private String worktitle, workinfo, name, location, mark, staffmemo,backStr;
	private long date;
	private double lat, lng, accuracy;
	/**
	 * Decides in setSubmit whether the bottom button submits a review or just goes back.
	 */
	private boolean canAudit;
	private LayoutProportion proportion;
	private ListView auditTypeView;
	private RelativeLayout goback_layout,body_layout;

	private String titleContent;
	private String auditListTitle;
	private RequestURL requestUrl;
	private TextView title_tv, goback_tv,checkList_tv;
	private SimpleDateFormat sdf;
	private String attAuditId;
	/**
	 * Starts empty so getDept returns null when no staff id is supplied.
	 */
	private String staffId = "";
	private Button auditSubmit,chatBtn;
	private ArrayList<ProjectWork> projectworkList;

	private LocationClickListener gLocationListener = null;
	private AuditDetailBody auditDetailBody;
	/**
	 * Rows for the audit type list; each row's "title" entry becomes the new review type when
	 * tapped.
	 */
	private ArrayList<Map<String, Object>> auditTypeList = new ArrayList<Map<String, Object>>();
	private AuditResultListAdapter adapter;
	private int pushType;//推送类型，无推送时，值为-1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attaudit);
        app = (CAMApp) getApplication();
        Intent intent = getIntent();
        // Defaults to -1 when the intent carries no push type, which selects the bundle path
        // below.
        pushType = intent.getIntExtra("pushType", -1);
        Bundle extr = intent.getBundleExtra("attaudit");
        backStr = intent.getStringExtra("back");
        if (extr != null) {
        	result = extr.getString("result");//打卡结果
        	audtype = extr.getString("audtype");//审核结果
        	worktitle = extr.getString("worktitle");//标题内容
        	workinfo = extr.getString("workinfo");//时间 24时
        	name = extr.getString("name");
        	date = extr.getLong("date");
        	location = extr.getString("location");
        	staffmemo = extr.getString("staffmemo");
        	mark = extr.getString("mark");
        	titleContent = extr.getString("titlecontent");
        	staffId = extr.getString("staffid");
        	lat = extr.getDouble("lat");
        	lng = extr.getDouble("lng");
        	accuracy = extr.getDouble("accuracy");
        	canAudit = extr.getBoolean("canaudit");
        	attAuditId = extr.getString("id");
        	auditTypeList = (ArrayList<Map<String, Object>>) extr.getSerializable("audittype");
        	// proportion is only set when the bundle exists, and the non-push branch below uses it
        	// to size the buttons.
        	proportion = CAMApp.getInstance().getProportion();
        	projectworkList = (ArrayList<ProjectWork>) extr.getSerializable("projectworklist");
        }
        requestUrl = CAMApp.getInstance().getRequestUrl();
        // sdf must exist before initView, which formats the title with it. Without a bundle, name
        // is null and date is 0 at that point, so the push callback rewrites the title once the
        // record arrives.
        sdf = new SimpleDateFormat("M月d号");
        initView();
        if (pushType!=-1) {
        	//为push消息
        	body_layout.addView(bafflePlate);
        	bafflePlate.setVisibility(View.VISIBLE);
        	setPush();
		}else {
        	// The detail body must exist before setSubmit, which looks up its submit and chat
        	// buttons.
        	auditDetailBody = new AuditDetailBody(this,CAMApp.getInstance(),attAuditId,getDept(staffId));
        	auditSubmit = (Button) auditDetailBody.findViewById(R.id.audit_submit_);
        	Helper.setHeightAndWidth(auditSubmit, proportion.submitH,proportion.mangerSubmitW);
        	chatBtn = (Button) auditDetailBody.findViewById(R.id.chatBtn);
        	Helper.setHeightAndWidth(chatBtn, proportion.submitH,proportion.mangerSubmitW);
			// A location of "无" means no place was recorded, so no map listener is made and
			// setData receives null.
			if (!location.equals("无")) {
	        	gLocationListener = new LocationClickListener(CAMApp.getInstance(),this,lat,lng,titleContent,
	        			accuracy,worktitle+workinfo,staffmemo,location);
			}
			setSubmit();
			auditDetailBody.disableAttReasonFoucus();
			auditDetailBody.setData(result,audtype,worktitle,workinfo,name,location,
					mark,staffmemo,gLocationListener,canAudit,projectworkList);
			body_layout.addView(auditDetailBody);
		}
		// 文本框默认隐藏键盘，选中获取焦点后才弹出键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void setPush() {
		// Only push type 4 triggers a query; for any other push type the overlay stays visible and
		// no detail body is built.
		if(pushType ==4){
			//考勤审核
			String id = CAMApp.getInstance().getPushid(4, true);//获取id
			queryAuditByID(id);
		}
	}

	/**
	 * Posts {"attendanceid": id} as UTF-8 JSON to the audit list path and runs it in
	 * DoqueryAtdAud4List, which reports through the listener below. If encoding fails, the entity
	 * stays null.
	 */
	public void queryAuditByID(String id) {
		HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.AtdAuditList));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("attendanceid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		DoqueryAtdAud4List queryAuidt = new DoqueryAtdAud4List(this,new DoqueryAtdAud4List.AtdAudListener() {

			@Override
			public void onBind() {
				
			}
			@Override
			public void sucess(ArrayList<DataAttend4Aud> listData,ArrayList<Map<String, Object>> audittype) {
				// The overlay is hidden before the data check, so an empty result leaves the body
				// without a detail view.
				bafflePlate.setVisibility(View.GONE);
				if (listData != null && listData.size() > 0) {
					// Only the first record of the result is shown.
					DataAttend4Aud attendAuditDetail = listData.get(0);
					//打卡结果
					result = attendAuditDetail.getAtdresult();
					//审核结果
					String audresult = attendAuditDetail.getAudresult();
					if (!attendAuditDetail.isAudit()&&attendAuditDetail.isCanaudit()) {
						audresult =attendAuditDetail.getAudresult();
					}
					//签到类型
					int checkType= attendAuditDetail.getChecktype();
					// 0 maps to sign-in time, 1 to sign-out time and -1 to no valid record; any
					// other value keeps the previous worktitle.
					if (checkType ==0) {
						worktitle = "签到时间";
					}else if(checkType==1){
						worktitle = "签退时间";
					}else if(checkType==-1){
						//无有效考勤记录
						worktitle = "";
					}
					//时间
					long checkTime = attendAuditDetail.getCheckTime();
					String checktime = "";
					// A zero check time shows a text placeholder instead of formatting the epoch
					// as a clock time.
					if(checkTime==0){
						checktime= "无有效打卡记录";
					}else {
						checktime =DateFormatUtil.SHORT_TIME.format(checkTime);
					}
					//名字
					name = attendAuditDetail.getName();
					//标题
					if (attendAuditDetail.getDate() != 0) {
						// Calendar months are zero-based, so a record dated 5 March gives month 2
						// + 1 and the title "name 3月5日".
						Calendar utcCalendar = Calendar.getInstance();
						utcCalendar.setTimeInMillis(attendAuditDetail.getDate());
						titleContent =attendAuditDetail.getName() + " "+ (utcCalendar.get(Calendar.MONTH) + 1) + "月"
								+ utcCalendar.get(Calendar.DAY_OF_MONTH) + "日";}
					//位置
					location = attendAuditDetail.getLocation();
					//说明
					String staffmemo =attendAuditDetail.getStaffMemo();
					// A blank or whitespace-only memo is shown as "无".
					if (staffmemo.trim().length() == 0) {
						staffmemo = "无";
					}
					//备注
					mark = attendAuditDetail.getMark();
					staffId=attendAuditDetail.getStaffId();
					
					date = attendAuditDetail.getDate();
					lat = attendAuditDetail.getLat();
					lng = attendAuditDetail.getLng();
					accuracy =attendAuditDetail.getAccuracy();
					canAudit =attendAuditDetail.isCanaudit();
					attAuditId =attendAuditDetail.getId();
					//审批类型
					auditTypeList =audittype;
					proportion = CAMApp.getInstance().getProportion();
		        	requestUrl = CAMApp.getInstance().getRequestUrl();
					sdf = new SimpleDateFormat("M月d号");
		        	projectworkList =attendAuditDetail.getProjWorkList();
					auditDetailBody = new AuditDetailBody(AttAuditActivity.this,CAMApp.getInstance(),attAuditId,getDept(staffId));
		        	auditSubmit = (Button) auditDetailBody.findViewById(R.id.audit_submit_);
		        	Helper.setHeightAndWidth(auditSubmit, proportion.submitH,proportion.mangerSubmitW);
		        	chatBtn = (Button) auditDetailBody.findViewById(R.id.chatBtn);
		        	Helper.setHeightAndWidth(chatBtn, proportion.submitH,proportion.mangerSubmitW);
					// Rebuilds the header title from the fetched name and date; for 5 March this
					// gives "name 3月5号".
					auditListTitle = name + " "+ sdf.format(date);
					title_tv.setText(auditListTitle);
					
					// The type list is rebound here because the audit types only arrive with the
					// query result.
					setTypeList();
            		
					// Called only after auditDetailBody and its buttons exist, as in the non-push
					// path.
					setSubmit();
					if (!location.equals("无")) {
			        	gLocationListener = new LocationClickListener(CAMApp.getInstance(),AttAuditActivity.this,lat,lng,titleContent,
			        			accuracy,worktitle+checktime,staffmemo,location);
					}
					auditDetailBody.disableAttReasonFoucus();
					auditDetailBody.setData(result,audresult,worktitle,checktime,name,location,
							mark,staffmemo,gLocationListener,canAudit,projectworkList);
					body_layout.addView(auditDetailBody);
				}
				
			}
			
			@Override
			public void fail(String errorString) {
				Toast.makeText(AttAuditActivity.this, errorString, Toast.LENGTH_LONG).show();
				bafflePlate.setVisibility(View.GONE);
			}
		});
		queryAuidt.execute(new HttpJson(httpPost));
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		body_layout = (RelativeLayout) findViewById(R.id.attaudit_body);
		goback_layout = (RelativeLayout) findViewById(R.id.attaudit_goback_more_list);
		ImageView img = (ImageView) findViewById(R.id.attaudit_goback_list_img);
		// Reads proportion directly rather than from the field, so sizing works even when the
		// bundle was absent and the field is null.
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		Helper.setHeightAndWidth(img, proportion.title_backH,proportion.title_backW);
		title_tv = (TextView) findViewById(R.id.attaudit_text);
		goback_tv = (TextView) findViewById(R.id.attaudit_goback_text);
		checkList_tv = (TextView)findViewById(R.id.attaudit_righttext);
		
		// Uses whatever name and date are set so far; the push callback replaces this title later.
		auditListTitle = name + " "+ sdf.format(date);
		title_tv.setText(auditListTitle);
		
		// Inflated without a parent; it is attached to body_layout only on the push path.
		bafflePlate = (RelativeLayout) inflater.inflate(R.layout.baffle_plate,
				null);
		Helper.setProgressFor6((ProgressBar) bafflePlate.findViewById(R.id.progressBar1));
		// 考勤类型
		auditTypeView = (ListView) inflater.inflate(R.layout.bodyleavetype,
				null);
		auditTypeView.setCacheColorHint(0);
		auditTypeView.setFadingEdgeLength(0);
		auditTypeView.setVisibility(View.GONE);
		// The type list fills the body but stays hidden until gotoAuditTypeTitleChange shows it.
		body_layout.addView(auditTypeView,
				Helper.fillparent);
		// A "back" label from the caller replaces the default header text.
		if(!StringUtil.isEmpty(backStr)){
			goback_tv.setText(backStr);
		}
		
		// Binds the list with whatever auditTypeList holds now; on the push path this is the
		// initial empty list until the callback rebinds it.
		setTypeList();
		goback_layout.setOnClickListener(new View.OnClickListener(){
		
		@Override
		public void onClick(View v){
			// The label reads "核对单" only while the type list is shown, so the tap returns to the
			// detail body instead of leaving.
			if(goback_tv.getText().toString().equals("核对单")){
				gotoAuditListTitleChange();
			}else{
				// Result code 3 is the plain-exit result; a successful submit returns 5 instead.
				setResult(3);
				onBackPressed();
				finish();
			}
		}
		});
	}

	public String getAudresultType() {
		return audresultType;
	}

	public void setAudresultType(String audresultType) {
		this.audresultType = audresultType;
	}

	public String getAuditReason() {
		return AuditReason;
	}

	public void setAuditReason(String auditReason) {
		AuditReason = auditReason;
	}

	/**
	 * Tapping a row copies its "title" into the detail body as the chosen type and switches back
	 * to the detail view. It relies on auditDetailBody existing by the time a row is tapped.
	 */
	public void setTypeList() {
		auditTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				auditDetailBody.setNewType((String)auditTypeList.get(position).get("title"));
				gotoAuditListTitleChange();
			}
		});
		// A new adapter is made on each call, so rebinding fully replaces the previous rows.
		adapter = new AuditResultListAdapter(this,auditTypeList);
		auditTypeView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void setSubmit() {
		// Reviewers who may audit get a confirm button that submits; everyone else gets a back
		// button.
		if (canAudit) {
			auditSubmit.setVisibility(View.VISIBLE);
			auditSubmit.setText("确认");
			auditSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The chosen type and reason are kept in fields as well as sent. A
						// JSONException from the submit is dropped, so the screen simply stays
						// open.
						setAudresultType(auditDetailBody.getNewType());
						setAuditReason(auditDetailBody.getReason());
						submitAtdAudit(auditDetailBody.getNewType(),auditDetailBody.getReason());
					} catch (JSONException e) {
					}
				}
			});
		} else {
			auditSubmit.setText("返回");
			auditSubmit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
				}});
				
		}
		// The staff check list opens for the record's own date, built from the date field.
		LocalDate date = new LocalDate(this.date);
        int year = date.getYear();
        int month = date.getMonthOfYear()+1;
        int day = date.getDayOfMonth();
		checkList_tv.setOnClickListener(new StaffCheckListListener(this, year, month, day, name, staffId));

		// The chat screen gets the current header title and the record id.
		chatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttAuditActivity.this, AttendanceChatListActivity.class);
				intent.putExtra("back", "返回");
				intent.putExtra("title", auditListTitle);
				intent.putExtra("id", attAuditId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
    public void submitAtdAudit(String truth,String reason) throws JSONException {
    	String id = attAuditId ;
    	// An empty result shows a dialog and sends nothing.
    	if (truth.equals("")) {
			new AlertDialog.Builder(AttAuditActivity.this)
					.setTitle("核对结果不能为空")
					.setPositiveButton(R.string.dialog_positive, null).show();
		}else {
		// Posts attendanceid, audresult and mark as UTF-8 JSON to the audit path;
		// DoSubmitAuditTask reports back through SubmitAuditResultHandler.
		HttpPost httpPost = new HttpPost(requestUrl.req(RequestURL.Path.AtdAudit));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("attendanceid", id);
			jsonObject.put("audresult", truth);
			jsonObject.put("mark", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(entity);
		HttpJson hjson = new HttpJson(httpPost);
		DoSubmitAuditTask submitausit = new DoSubmitAuditTask(this,SubmitAuditResultHandler,null);
		submitausit.execute(hjson);
	}
	}
	
	/**
	 * Created as a field during activity construction, so it runs on the main thread's looper.
	 */
	public Handler SubmitAuditResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 0 is acted on. It broadcasts the reviewed id with function 1 so
			// listeners can update their to-do list, then finishes with result 5.
			if (msg.what == 0) {
				Intent intent = new Intent("upload_todo_list_filter");
				intent.putExtra("function", 1);
				intent.putExtra("id", attAuditId); 
				sendBroadcast(intent);
				AttAuditActivity.this.setResult(5);
				AttAuditActivity.this.finish();
			}
		}
	};
	
	public void gotoAuditTypeTitleChange() {

		// The "考勤类型" title is what onBackPressed checks to know the type list is showing.
		title_tv.setText("考勤类型");
		goback_tv.setText("核对单");
		auditTypeView.bringToFront();
		auditTypeView.setVisibility(View.VISIBLE);
		auditDetailBody.setVisibility(View.GONE);
	}
	public void gotoAuditListTitleChange() {

		// Restores the record title and the caller's back label, or the default "核对记录" when none
		// was given.
		title_tv.setText(auditListTitle);
		if(!StringUtil.isEmpty(backStr)){
			goback_tv.setText(backStr);
		}else{
			goback_tv.setText("核对记录");
		}
		auditDetailBody.bringToFront();
		auditTypeView.setVisibility(View.GONE);
		auditDetailBody.setVisibility(View.VISIBLE);
	}


	
	@Override
	public void onBackPressed() {
		// Back while the type list is showing returns to the detail body; otherwise the activity
		// exits with result 3.
		if(title_tv.getText().toString().equals("考勤类型")){
			gotoAuditListTitleChange();
		}else{
			setResult(3);
			super.onBackPressed();
		}
	}
	
	
	/**
	 * 获取部门
	 * @param staffId 员工
	 */
	private String getDept(String staffId){
		// Returns the staff member's department name from the tenant's cached staff map and
		// department database. It returns null for an empty id or a staff id that is not in the
		// map.
		if (TextUtils.isEmpty(staffId)) {
			return null;
		}
		DeptInfoDbHelper db = CAMApp.getInstance().getDeptInfoDbHelper(
				CAMApp.getInstance().getTenant());
		Staff staff = app
				.getStaffMap(CAMApp.getInstance().getTenant(), false).get(
						staffId);
		if(staff!=null){
		return db.getDept(staff.getDeptid()).getName();
		}
		return null;
	}
	
}
