/*
 * Shows the clock-in and clock-out records of an overtime form for a set of staff, and opens a
 * detail screen for each person. onCreate reads the time bounds, staff ids and back-button text
 * from the launching Intent, builds the list, and calls queryList. queryList posts the ids and
 * start/finish window through QueryCheckLogTask, and queryHandler turns the reply into a new
 * adapter. Tapping a row runs queryCheckList, which stores staffId/staffName for DoQueryList;
 * DoQueryList parses the reply into sorted maps, puts them in the app's shared attend list and
 * opens CheckListLocationViewActivity. The map button forwards the same extras to
 * OvertimeCheckMapActivity and finishes this screen.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.adapter.CheckLogAdapter;
import com.cyvonia.cam.android.application.task.QueryCheckLogTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.ListData;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.checklist.CheckListLocationViewActivity;
import com.cyvonia.cam.android.phone.checklist.DataSubordinate;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class OvertimeCheckLogActivity extends NavigationBaseActivity {

    /**
     * Message codes that queryHandler switches on; with SUCCESS msg.obj is read as the record
     * list, with FAIL as a String to toast.
     */
    public final static int SUCCESS = 0;
    public final static int FAIL = 1;

    /**
     * These keys serve both as Intent extra names and as JSON field names in request bodies, so
     * the same value travels under the same key through both.
     */
    public static final String START_TIME = "starttime";
    public static final String FINISH_TIME = "finishtime";
    public static final String CHECK_IN_TIME = "checkintime";
    public static final String CHECK_OUT_TIME = "checkouttime";
    public static final String STAFFS = "staffs";
    /**
     * Map key under which each parsed detail entry keeps its raw JSON text, which sort() parses
     * again to read checktime.
     */
    public static final String JSON_DATA = "json_data";
    public static final String BACK_TEXT = "back_text";
    
    /**
     * startTime/finishTime bound the list query, while checkinTime/checkOutTime bound the
     * per-staff detail query; each is 0 when its extra is absent.
     */
    private long startTime;
    private long finishTime;
    private long checkinTime;
    private long checkOutTime;
    private ArrayList<String> staffs;
    private String backStr;
    
    private CheckLogAdapter adapter;

    private AlertDialog.Builder mDialog;

    private CAMApp app;
    private RequestURL res;
    private XListView listView;

    private ListData<DataSubordinate> checkList = new ListData<DataSubordinate>();

    private LayoutProportion proportion;  
    private boolean refresh = true;
    
    /**
     * Extras are read before initTitle because the title uses backStr. initView must run before
     * initList because it creates listView. queryList comes last so the adapter exists when the
     * reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        mDialog = new AlertDialog.Builder(this);
        staffs = getIntent().getStringArrayListExtra(STAFFS);
        startTime = getIntent().getLongExtra(START_TIME, 0l);
        finishTime = getIntent().getLongExtra(FINISH_TIME, 0l);
        checkinTime = getIntent().getLongExtra(CHECK_IN_TIME, 0l);
        checkOutTime = getIntent().getLongExtra(CHECK_OUT_TIME, 0l);
        backStr = getIntent().getStringExtra(BACK_TEXT);
        initTitle();
        initView();
        initList();
        initEvent();
        queryList();
    }
    
    private void initList(){
        // Only pull-to-refresh is active: paging is disabled and onLoadMore does nothing, so a
        // refresh repeats the same query in full.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                queryList();
            }
            
            @Override
            public void onLoadMore() {
                
            }
        });
        // The first adapter wraps the still-empty checkList; a successful query replaces both the
        // list and the adapter.
        adapter = new CheckLogAdapter(OvertimeCheckLogActivity.this, checkList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    private void initView() {
        listView = new XListView(this);
        body.addView(listView);
    }

    private void initTitle() {
    	// Falls back to a fixed label when no BACK_TEXT extra was passed.
    	if(TextUtils.isEmpty(backStr)){
    		backText.setText("加班单");
    	}else{
    		backText.setText(backStr);
    	}
        title.setText("打卡记录");
        /** 地图按钮 */
        topRigthBtnLay.setVisibility(View.VISIBLE);
        topRigthBtnText.setText("地图");
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // The click position is shifted down by one before indexing checkList, so position
                // 1 maps to index 0: the first data row is taken to sit one slot below the top of
                // the list view.
                DataSubordinate temp = checkList.get(position - 1);
                if (temp != null) {
                    queryCheckList(temp.getId(), temp.getName());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // Uses the same one-slot offset as the click handler, so both resolve a row to the
                // same data index.
                adapter.longClickItem(arg2 - 1);
                return true;
            }
        });
        topRigthBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Forwards every time bound and the staff ids so the map screen can run the same
            	// query. BACK_TEXT is added only when set, so the map screen gets its own fallback
            	// label otherwise.
            	Intent intent = new Intent(OvertimeCheckLogActivity.this, OvertimeCheckMapActivity.class);
            	intent.putExtra(START_TIME, startTime);
            	intent.putExtra(FINISH_TIME, finishTime);
            	intent.putExtra(CHECK_IN_TIME, checkinTime);
            	intent.putExtra(CHECK_OUT_TIME, checkOutTime);
            	intent.putExtra(STAFFS, staffs);
            	if(!TextUtils.isEmpty(backStr)){
            		intent.putExtra(BACK_TEXT, backStr);
            	}
                startActivity(intent);
                // Calls SaveOvertimeCheckListStyle(false) on the app instance, then finishes, so
                // the map screen replaces this one instead of stacking on it.
                CAMApp.getInstance().SaveOvertimeCheckListStyle(false);
                finish();
            }
        });
    }
    
    protected void queryList() {
        baffleLayer.setVisibility(View.VISIBLE);
        // The task reports back through queryHandler rather than a callback here, so the list
        // updates in handleMessage on the main thread.
        QueryCheckLogTask task = new QueryCheckLogTask(this, null, queryHandler);
        HttpPost post = new HttpPost(res.req(RequestURL.Path.queryCheckLog));
        JSONObject parasObject = new JSONObject();
        JSONArray staffArray = new JSONArray();
        // With no staff ids no request is sent, so the mask set above is hidden again at once.
        if(staffs != null && staffs.size() > 0){
        	for (int i = 0; i < staffs.size(); i++) {
        		staffArray.put(staffs.get(i));
        	}
        	try {
        		parasObject.put(STAFFS, staffArray);
        		// The list query uses the form's start/finish window, unlike queryCheckList, which
        		// sends the check-in/check-out window under the same keys.
        		parasObject.put(START_TIME, startTime);
        		parasObject.put(FINISH_TIME, finishTime);
        		post.setEntity(new StringEntity(parasObject.toString(), "utf-8"));
        		task.execute(new HttpJson(post));
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }else{
        	baffleLayer.setVisibility(View.GONE);
        }
    }
    
    public Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case SUCCESS:
        		// This reassigns the field that the click handlers index, so row clicks resolve
        		// against the newest reply. A fresh adapter is needed because the old one still
        		// holds the previous list object.
        		checkList = (ListData<DataSubordinate>) msg.obj;
        		if(checkList != null){
        			adapter = new CheckLogAdapter(OvertimeCheckLogActivity.this, checkList);
        	        adapter.notifyDataSetChanged();
        	        listView.setAdapter(adapter);
        		}else{
        			// A null list shows the empty-data layout and leaves the old adapter in place.
        			nodataLay.setVisibility(View.VISIBLE);
        		}
        		break;
        	case FAIL:
        		Toast.makeText(OvertimeCheckLogActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
        		break;
        	}
        	// Runs after both cases and after any other code, so each handled message hides the
        	// mask shown by queryList.
        	baffleLayer.setVisibility(View.GONE);
        }
    };
    
    /**
     * 查询详细列表
     * @param staffid
     * @param staffName
     */
    public void queryCheckList(String staffid, final String staffName) {
    	// staffId and staffName are kept in fields because DoQueryList reads them later in
    	// onPostExecute, once the reply arrives.
    	staffId = staffid;
        this.staffName = staffName;
        JSONObject obj = new JSONObject();
        try {
            // Note the detail query sends checkinTime and checkOutTime under the
            // starttime/finishtime keys.
            obj.put(START_TIME, checkinTime);
            obj.put(FINISH_TIME, checkOutTime);
            if (staffId != null) {
                // Sets the static CAMApp.userId as a side effect, before the request is even sent.
                CAMApp.userId = staffId;
                obj.put(QueryCheckLogTask.JK_STAFF_ID, staffId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // It is built with no handler or map; its reply is handled entirely in the onPostExecute
        // override below.
        DoQueryList worktime = new DoQueryList(this, null, null);
        HttpPost post = new HttpPost(
                res.req(RequestURL.Path.CheckList));

        StringEntity resultEntity = null;
        try {
            resultEntity = new StringEntity(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(resultEntity);
        baffleLayer.setVisibility(View.VISIBLE);
        worktime.execute(new HttpJson(post));
    }
    
    class DoQueryList extends BaseAsyncTask {
        public static final String JK_STAFF_ID = "staffid";
        public static final String JK_CHECK_ID = "checkid";
        private int type;

        public DoQueryList(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlerMap) {
            super(context, handler, handlerMap);
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task only hides the mask; the reply is not parsed.
            if (isCancelled()) {
                try {
                    baffleLayer.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                return;
            }
            JSONArray checkListArray = null;
            // Helper.check decides whether the reply is usable. If not, the else branch shows the
            // reason from Helper.getErrReason in a dialog.
            if (Helper.check(result)) {
                try {
                    checkListArray = result.getJSONArray("checklist");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // A reply without a checklist array leaves checkListArray null and shows the
                // server-data-error dialog instead.
                if (checkListArray == null) {
                    mDialog.setTitle(getString(R.string.no_today_checklist))
                            .setMessage(
                                    getString(R.string.server_data_error))
                            .setPositiveButton(R.string.dialog_positive, null)
                            .show();
                } else {
                    // This local list of row maps shadows the checkList field; the list view's
                    // data is left untouched.
                    ArrayList<Map<String, Object>> checkList = new ArrayList<Map<String, Object>>();
                    // isHaveNoLocation turns true if any parsed entry lacks a location.
                    // isAllNoLocation stays true only if every parsed entry lacks one. For
                    // example, three entries with one at (0,0) give true and false.
                    boolean isHaveNoLocation = false;
                    boolean isAllNoLocation = true;
                    for (int i = 0; i < checkListArray.length(); i++) {
                        Map<String, Object> data;
                        try {
                            JSONObject object = (JSONObject) checkListArray
                                    .get(i);
                            // getInt/getLong throw when checktype or checktime is missing, so such
                            // an entry is skipped by the catch below and does not affect the
                            // flags.
                            int checkType = object
                                    .getInt("checktype");
                            long time = object
                                    .getLong("checktime");
                            String location = object.optString(
                                    "location", "");
                            double lat = object.optDouble("lat",0.0);
                            double lng = object.optDouble("lng",0.0);
                            // 坐标为 0 视为无定位
                            if(Helper.isZero(lat) && Helper.isZero(lng)){
                                isHaveNoLocation = true;
                            }else{
                                isAllNoLocation = false;
                            }
                            String memo = object.optString("memo", null);
                            data = new HashMap<String, Object>();
                            // A checktype of 0 is shown as check-in; any other value is shown as
                            // check-out.
                            data.put(
                                    "title",
                                    checkType == 0 ? getString(R.string.check_in)
                                            : getString(R.string.check_out));
                            data.put("subleft", memo);
                            data.put("subright", DatePeriodUtil.getCheckTime(time));
                            data.put("checkloc", location);
                            ArrayList<PicInfo> picInfos = getPicList(object.optJSONArray("picinfos"));
                            data.put("picinfos", picInfos);
                            // optString gives an empty string when checkrecordid is absent, so
                            // that is what is stored as the check id then.
                            String checkid = object.optString("checkrecordid");
                            if (checkid != null)
                                data.put(JK_CHECK_ID, checkid);
                            data.put(JSON_DATA, object.toString());
                            checkList.add(data);
                        } catch (JSONException e) {
                            CAMLog.v("checklist activity",
                                    "query data error");
                            continue;
                        }
                    }

                    if (checkList.size() != 0){
                    	// Sorts newest first before the list is handed to the location screen.
                    	sort(checkList, true);
                        if (app.getMyAttendList() != null) {
                            // The shared list is cleared before being replaced, so any holder of
                            // the old list also sees it emptied.
                            app.getMyAttendList().clear();
                        }
                        app.setMyAttendList(checkList);
                        Intent intent = new Intent();
                        intent.setClass(OvertimeCheckLogActivity.this,CheckListLocationViewActivity.class);
                        intent.putExtra("isHaveNoLocation", isHaveNoLocation);
                        intent.putExtra("isAllNoLocation", isAllNoLocation);
                        intent.putExtra("LayoutProportion", proportion);
                        // The location screen receives both flags, the proportion and intentType
                        // 3; staffid is added only when it is non-empty.
                        intent.putExtra("intentType", 3);
                        if (staffId != null && !staffId.equals("")) {
                            intent.putExtra("staffid", staffId);
                        }
                        intent.putExtra("titleText", staffName);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right_null, R.anim.slide_in_left_null);
                    }else{
						Toast.makeText(OvertimeCheckLogActivity.this, "无打卡记录", Toast.LENGTH_SHORT).show();
					}
                }
            } else {
                mDialog.setTitle(R.string.no_today_checklist)
                        .setMessage(Helper.getErrReason(result))
                        .setPositiveButton(R.string.dialog_positive, null)
                        .show();
            }
            // Every path that is not cancelled ends here, so the mask shown in queryCheckList is
            // hidden even after an error dialog or toast.
            baffleLayer.setVisibility(View.GONE);
        }

    }
    
    /**
     * Returns an empty list for a null array; otherwise returns one PicInfo per object entry, in
     * array order.
     */
    public ArrayList<PicInfo> getPicList(JSONArray picInfoArray) {
        ArrayList<PicInfo> infolist = new ArrayList<PicInfo>();
        if (picInfoArray == null)
            return infolist;
       
        for (int i = 0; i < picInfoArray.length(); i++) {
            
            try {
                if (!(picInfoArray.get(i) instanceof JSONObject)) {
                    continue;
                }
                PicInfo info = new PicInfo();
                // optLong and optString fill absent fields with 0 or an empty string; a
                // non-object entry is skipped above, and that entry alone is dropped.
                info.setUploadTime(((JSONObject) picInfoArray.get(i)).optLong(
                        "uploadtime"));
                info.setPicName(((JSONObject) picInfoArray.get(i)).optString(
                        "picname"));
                info.setFileId(((JSONObject) picInfoArray.get(i)).optString(
                        "fileid"));
                infolist.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
         
        }
        return infolist;
        
    }
    /**
     * Compares rows by the checktime in their JSON_DATA. With desc, times 100 and 200 give
     * compareTo -1, which is mapped to 1, so 200 sorts first.
     */
    private void sort(final ArrayList<Map<String, Object>> data, final boolean desc) {
        Collections.sort(data, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                // A null map, or JSON that fails to parse, compares as equal, so such rows keep no
                // defined place in the order.
                if (lhs != null && rhs != null) {
                    try {
                        JSONObject l = new JSONObject((String) lhs.get(JSON_DATA));
                        JSONObject r = new JSONObject((String) rhs.get(JSON_DATA));
                        Long ll = l.getLong("checktime");
                        Long lr = r.getLong("checktime");
                        int result = ll.compareTo(lr);
                        if (desc)
                            return result < 0 ? 1 : result > 0 ? -1 : 0;
                        else
                            return result;
                    } catch (JSONException e) {
                        return 0;
                    }
                }
                return 0;
            }
        });
    }
    // 查详细列表用
    private String staffId;
    /**
     * Set by queryCheckList and used by DoQueryList as the titleText extra of the location screen.
     */
    private String staffName;
}
