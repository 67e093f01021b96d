/*
 * Lets the user view and change the temporary principals and the start and finish time of the
 * project passed in the intent under "project". onCreate loads the staff map for the current
 * tenant, binds and sizes the views, wires the click handlers and then asks the server for the
 * current settings. QueryTask turns the returned staff ids into Staff objects and fills the
 * labels. The staffs list and the startTime/endTime millis are shared state: the query, the staff
 * picker result (request 3027) and the date dialog through dateHandler all write them. The submit
 * button reads them to build the modify request, and SubmitTask closes the screen when the server
 * accepts it.
 */
package com.cyvonia.cam.android.project.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.subview.DateSelect;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Project;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectSettingActivity extends BaseWatcherActivity{
    private CAMApp app ;
    private Project project ;
    private RequestURL res ;
	private RelativeLayout titleLay , gobacklay , principalLay , baffler , startTimeLay , finishTimeLay ;
	private ImageView gobackImg , enter ;
	private TextView title , submit , principalTv , startDateTv , finishDateTv , startTimeTv , finishTimeTv ;
	private LayoutProportion proportion ;
	//负责人
	private Staff principal ;
	/**
	 * Chosen principals in display order. QueryTask appends to it, the picker result replaces its
	 * contents, and submit sends each id; the first two entries are the names setPrincipalTv
	 * shows.
	 */
	private ArrayList<Staff> staffs ;
	/**
	 * Staff keyed by id string, used to resolve the ids the query returns; an id missing from the
	 * map is dropped rather than shown.
	 */
	private HashMap<String, Staff> staffMap ;
	/**
	 * Epoch millis of the window. 0 means not set yet, which makes submit refuse and makes the
	 * time rows pre-fill the dialog with the current time.
	 */
	private long startTime = 0 , endTime = 0 ;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_setting);
        // Precondition: project must be present, because query() and the submit handler call
        // project.getId() with no null check; only the title in initView is guarded.
        project = (Project)getIntent().getSerializableExtra("project");
        app = (CAMApp)getApplication() ;
        proportion = app.getProportion();
        res = app.getRequestUrl() ;
        // Must be loaded before the query answers, since QueryTask looks every returned id up in
        // this map.
        staffMap = app.getStaffMap(app.getTenant(), false);
        staffs = new ArrayList<>();
        // Order matters: initParam and initEvent use the views initView binds, and query runs last
        // so its results find the labels in place.
        initView();
        initParam();
        initEvent();
        query();
    }
	//查询
	private void query(){
	    try {
	        // Sends {"projectid": id} as a UTF-8 JSON body through QueryTask. An exception while
	        // building the request leaves the screen with its empty defaults.
	        HttpPost post = new HttpPost(res.req(RequestURL.Path.Querytemporary));
            JSONObject json = new JSONObject();
            json.put("projectid", project.getId());
            StringEntity entity = new StringEntity(json.toString(),"utf-8");
            post.setEntity(entity);
            // No handler or thread map is passed; the result is handled entirely in onPostExecute
            // below.
            QueryTask task = new QueryTask(ProjectSettingActivity.this, null, null);
            task.execute(new HttpJson(post));
        } catch (Exception e) {}
	}
	
	class QueryTask extends BaseAsyncTask{

        public QueryTask(Context c, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> threads) {
            super(c, handler, threads);
        }
        
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // A cancelled task returns before touching staffs, the times or the labels.
            if (isCancelled()) {
                return;
            }
            // optLong yields 0 for a missing time, which keeps that label blank and submit
            // blocked.
            if (Helper.check(json)) {
                JSONArray array = json.optJSONArray("staffids");
                startTime = json.optLong("starttime");
                endTime = json.optLong("finishtime");
                // Ids not found in staffMap are skipped, so staffs can end up shorter than the
                // array; the label is refreshed only when the array is non-empty.
                if (array != null && array.length() > 0) {
                    for(int i = 0 ; i < array.length() ; i++){
                        Staff staff = staffMap.get(array.optString(i)) ;
                        if(staff != null){
                            staffs.add(staff);
                        }
                    }
                    setPrincipalTv();
                }
                // Each time is split into a date label and a time label with the two LEAVE
                // formats. dateHandler later parses the concatenated label text with
                // LEAVE_FULL_FORMATE, so the three formats have to agree.
                if(startTime > 0){
                    String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(startTime);
                    String time = DateFormatUtil.LEAVE_TIME_FORMATE.format(startTime);
                    startDateTv.setText(date);
                    startTimeTv.setText(time);
                }
                if(endTime > 0){
                    String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(endTime);
                    String time = DateFormatUtil.LEAVE_TIME_FORMATE.format(endTime);
                    finishDateTv.setText(date);
                    finishTimeTv.setText(time);
                }
            } else {
                // The error text prefers "explanation" and falls back to "message"; if neither is
                // set, the toast is empty.
                String msg = json.optString("explanation", "");
                if (msg.equals("")) {
                    msg = json.optString("message", "");
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            } 
        }
	}
	
	
	
	//设置负责人显示
	private void setPrincipalTv(){
        // Shows at most two names joined by "、" and appends the total for three or more. For
        // example, staffs [A, B, C] gives "A、B等3人", and an empty list blanks the label.
        if(staffs.size() == 0){
            principalTv.setText("");
        }
        else if(staffs.size() == 1){
            principalTv.setText(staffs.get(0).getName());
        }
        else if(staffs.size() == 2){
            String person = staffs.get(0).getName() + "、" +staffs.get(1).getName() ;
            principalTv.setText(person);
        }
        else{
            String person = staffs.get(0).getName() + "、" +staffs.get(1).getName() + "等" + staffs.size() + "人";
            principalTv.setText(person);
           }
    }
	
	
	private void initEvent() {
	    // Leaves without saving anything; edits made here are only sent by the submit button.
	    gobacklay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
		
		principalLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the current staffs to the picker under "newList" with request code 3027,
                // which onActivityResult matches to replace the list.
                Intent intent = new Intent();
                intent.putExtra("can_del_self", true);
                intent.putExtra("newList", staffs);
                intent.setClass(ProjectSettingActivity.this, SelectStaffActivity.class);
                ProjectSettingActivity.this.startActivityForResult(intent, 3027);
                ProjectSettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
		
		startTimeLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pre-fills the dialog from startTime, or from the current time when unset. The
                // date and time strings are concatenated with nothing between them and passed with
                // from = 0.
                String date = "" , time = "";
                if(startTime > 0){
                    date = DateFormatUtil.LEAVE_DATE_FORMATE.format(startTime);
                    time = DateFormatUtil.LEAVE_TIME_FORMATE.format(startTime);
                }
                else{
                    date = DateFormatUtil.LEAVE_DATE_FORMATE.format(System.currentTimeMillis());
                    time = DateFormatUtil.LEAVE_TIME_FORMATE.format(System.currentTimeMillis());
                }
                showSelectDateView(0, date+time);
            }
        });
		// Same as the start row but reads endTime and passes from = 1, so the finish labels are
		// the ones updated.
		finishTimeLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String date = "" , time = "";
                if(endTime > 0){
                    date = DateFormatUtil.LEAVE_DATE_FORMATE.format(endTime);
                    time = DateFormatUtil.LEAVE_TIME_FORMATE.format(endTime);
                }
                else{
                    date = DateFormatUtil.LEAVE_DATE_FORMATE.format(System.currentTimeMillis());
                    time = DateFormatUtil.LEAVE_TIME_FORMATE.format(System.currentTimeMillis());
                }
                showSelectDateView(1, date+time);
            }
        });
		
		submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in the order principals, start, finish, and only the first missing
                // item is reported before returning.
                if(staffs.size() <= 0){
                    Toast.makeText(ProjectSettingActivity.this, "请选择临时负责人", Toast.LENGTH_LONG).show();
                    return ;
                }
                if(startTime <= 0){
                    Toast.makeText(ProjectSettingActivity.this, "请选择开始时间", Toast.LENGTH_LONG).show();
                    return ;
                }
                if(endTime <= 0){
                    Toast.makeText(ProjectSettingActivity.this, "请选择结束时间", Toast.LENGTH_LONG).show();
                    return ;
                }
                // The baffle layer stays up while the request runs and is hidden again in
                // SubmitTask.onPostExecute.
                baffler.setVisibility(View.VISIBLE);
                HttpPost post = new HttpPost(res.req(RequestURL.Path.Fodifytemporary));
                try {
                    JSONObject json = new JSONObject();
                    // Body example: {"projectid": id, "staffids": [id1, id2], "starttime": ms,
                    // "finishtime": ms}, with the times as epoch millis.
                    json.put("projectid", project.getId());
                    JSONArray array = new JSONArray();
                    for(Staff staff : staffs){
                        array.put(staff.getId());
                    }
                    json.put("staffids", array);
                    json.put("starttime", startTime);
                    json.put("finishtime", endTime);
                    StringEntity entity = new StringEntity(json.toString(),"utf-8");
                    post.setEntity(entity);
                    SubmitTask task = new SubmitTask(ProjectSettingActivity.this, null, null);
                    task.execute(new HttpJson(post));
                } catch (Exception e) {}
            }
        });
	}
	
	class SubmitTask extends BaseAsyncTask{

        public SubmitTask(Context c, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> threads) {
            super(c, handler, threads);
        }
        
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (isCancelled()) {
                return;
            }
            // On success the screen closes and the caller is not given a result.
            if (Helper.check(json)) {
                ProjectSettingActivity.this.finish();
                ProjectSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                String msg = json.optString("explanation", "");
                if (msg.equals("")) {
                    msg = json.optString("message", "");
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            } 
            // Runs on both branches, so after an error the baffle is gone and the user can submit
            // again.
            baffler.setVisibility(View.GONE);
        }
	}
	
	public void showSelectDateView(int from, Object object) {
        // dateHandler treats message what 0 as start and 1 as finish, matching the from values the
        // two time rows pass.
        Dialog dialog = new DateSelect(ProjectSettingActivity.this, R.style.Dialog,
                dateHandler, from);
        // object is cast to String, so callers must pass the concatenated date and time text or
        // null.
        if(object != null){
            ((DateSelect)dialog).setLastSetDateTime((String)object);
        }
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.selectdatestyle);
        dialog.show();
        // The width is applied after show() from the default display width, so the dialog spans
        // the whole screen at the bottom.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  //得到屏幕的属性(宽、高等)
        final Display disp = wm.getDefaultDisplay();
        final WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = disp.getWidth();
        win.setAttributes(p);  //设置生效
        new Handler().postDelayed
        (new Runnable() {  
            public void run() {  
            }
        }, 500);  

    }

    /**
     * The labels are updated first, and then their text is parsed back into millis, so startTime
     * and endTime always match what is shown. Other what values are ignored.
     */
    Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //开始
                    Bundle data = (Bundle) msg.obj;
                    updateDateDisplay(true, new StringBuilder().append(data.getString("monthday")));
                    // Hour and minute are zero-padded to two digits; for example, hour 7 and
                    // minute 5 give "07:05".
                    updateTimeDisplay(true, new StringBuilder()
                                .append((data.getInt("hour") < 10) ? "0" + data.getInt("hour") : data
                                        .getInt("hour"))
                                .append(":")
                                .append((data.getInt("minute") < 10) ? "0" + data
                                        .getInt("minute") : data.getInt("minute")));
                    String startDate = startDateTv.getText().toString() ;
                    // This local startTime shadows the field, which is why the assignment below is
                    // qualified with ProjectSettingActivity.this.
                    String startTime = startTimeTv.getText().toString() ;
                    try {
                        // A parse failure is only logged, and the field keeps its previous value
                        // even though the labels have changed.
                        ProjectSettingActivity.this.startTime = DateFormatUtil.LEAVE_FULL_FORMATE.parse(startDate+startTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: //结束
                    Bundle data1 = (Bundle) msg.obj;
                    updateDateDisplay(false, new StringBuilder().append(data1.getString("monthday")));
                    updateTimeDisplay(false, new StringBuilder()
                                .append((data1.getInt("hour") < 10) ? "0" + data1.getInt("hour") : data1
                                        .getInt("hour"))
                                .append(":")
                                .append((data1.getInt("minute") < 10) ? "0" + data1
                                        .getInt("minute") : data1.getInt("minute")));
                    String finishDate = finishDateTv.getText().toString() ;
                    String finishTime = finishTimeTv.getText().toString() ;
                    try {
                        ProjectSettingActivity.this.endTime = DateFormatUtil.LEAVE_FULL_FORMATE.parse(finishDate+finishTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * flag true selects the start label and false the finish label. The colour is set to black
     * each time a value is chosen.
     */
    public void updateDateDisplay(boolean flag,StringBuilder date) {
        TextView dateTextView;
        if(flag){
            dateTextView = startDateTv ;
        }
        else {
            dateTextView = finishDateTv ;
        }
        dateTextView.setTextColor(Color.BLACK);
        dateTextView.setText(date);
    }

    public void updateTimeDisplay(boolean flag,StringBuilder time) {
        TextView timeTextView ;
        if(flag){
            timeTextView = startTimeTv ;
        }
        else {
            timeTextView = finishTimeTv ;
        }
        timeTextView.setTextColor(Color.BLACK);
        timeTextView.setText(time);
    }
	
	private void initView() {
		titleLay = (RelativeLayout)findViewById(R.id.project_setting_top);
		gobacklay = (RelativeLayout)findViewById(R.id.project_setting_goback);
		gobackImg = (ImageView)findViewById(R.id.project_setting_goback_icon);
		principalLay = (RelativeLayout)findViewById(R.id.project_principal_lay);
		baffler = (RelativeLayout)findViewById(R.id.project_setting_baffle_layer);
		title = (TextView)findViewById(R.id.project_setting_title);
		submit = (TextView)findViewById(R.id.submit_btn);
		//负责人
		principalTv = (TextView)findViewById(R.id.principal_name);
		enter = (ImageView)findViewById(R.id.principal_enter_img);
		//开始结束时间
		startTimeLay = (RelativeLayout)findViewById(R.id.project_starttime_lay);
		finishTimeLay = (RelativeLayout)findViewById(R.id.project_finishtime_lay);
		startDateTv = (TextView)findViewById(R.id.startdate_tv);
		finishDateTv = (TextView)findViewById(R.id.finishdate_tv);
		startTimeTv = (TextView)findViewById(R.id.starttime_tv);
		finishTimeTv = (TextView)findViewById(R.id.finishtime_tv);
		if (project != null) {
            title.setText(project.getName());
        }
	}
	
	private void initParam() {
		// Sizes come from the app's LayoutProportion, so this must run after initView has bound
		// the views.
		titleLay.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
				proportion.title_backW);
		principalLay.getLayoutParams().height = proportion.tableRowH ;
		startTimeLay.getLayoutParams().height = proportion.tableRowH ;
		finishTimeLay.getLayoutParams().height = proportion.tableRowH ;
		enter.getLayoutParams().height = proportion.item_enter ;
		enter.getLayoutParams().width = proportion.item_enter ;
	}
	
	
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled picker, leaves staffs unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == 3027){
            // Replaces the list rather than merging: a missing or empty list clears every
            // principal and blanks the label.
            staffs.clear();
            ArrayList<Staff> list = (ArrayList<Staff>) data.getSerializableExtra("newList");
            if(list != null && list.size() > 0){
                staffs.addAll(list);
            }
            setPrincipalTv();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
