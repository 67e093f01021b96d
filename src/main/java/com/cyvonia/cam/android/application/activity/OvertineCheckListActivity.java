/*
 * Fetches the punch records of one overtime entry from the server and shows them as a tappable
 * list. onCreate reads the entry id from the launching intent, then builds the title and the list
 * before queryCheckList posts the id, because DoQueryList later refreshes listAdapter.
 * DoQueryList.onPostExecute turns each record of the "checklist" array into a map in mList and
 * sorts it newest first. mList is the same list the adapter displays and the click handler reads,
 * and it is also handed to the application object. Tapping a row opens a location view for that
 * record when it has coordinates.
 */
package com.cyvonia.cam.android.application.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.common.LocationViewActivityIntent;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CheckListAdapter;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvertineCheckListActivity extends NavigationBaseActivity{
    private String overtimeId;
    private String staffName;
    private ListView listView;
    private CheckListAdapter listAdapter;
    /**
     * Row maps filled by DoQueryList and shared by reference with listAdapter, the item click
     * handler and, after a load, the application's attend list; each map holds the keys written in
     * onPostExecute.
     */
    private ArrayList<Map<String, Object>> mList;//显示数据列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overtimeId = getIntent().getStringExtra("extraworkid");
        staffName = getIntent().getStringExtra("staffname");
        mList = new ArrayList<Map<String, Object>>();
        initTitle();
        initList();
        // Must follow initList, because the query's completion calls notifyDataSetChanged on
        // listAdapter.
        queryCheckList();
    }

    private void initTitle(){
        title.setText("打卡记录");
    }

    public void queryCheckList(){
        // The baffle layer covers the screen while loading; DoQueryList.onPostExecute hides it
        // again, also when the task was cancelled.
        baffleLayer.setVisibility(View.VISIBLE);
        StringEntity se = null;
        DoQueryList doQuery =new DoQueryList(OvertineCheckListActivity.this, null, null);
        HttpPost httpPost = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.CheckList));
        try {
            JSONObject json = new JSONObject();
            json.put("extraworkid", overtimeId);
            // The request body is a UTF-8 JSON object that carries only extraworkid.
            se = new StringEntity(json.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpPost.setEntity(se);
        doQuery.execute(new HttpJson(httpPost));
    }

    private void initList(){
        listView = new ListView(this);
        body.addView(listView, Helper.fillparent);
        // The adapter receives the title text, so initTitle has to run before this.
        listAdapter = new CheckListAdapter(listView, mList, title.getText().toString(), this,
                CAMApp.getInstance());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The casts match the types put by onPostExecute: lat and lng as Double, checktype
                // as Integer, and checktime as the already formatted display string.
                Map<String, Object> map = mList.get(position);
                String addr = (String)map.get("checkloc");
                double lat = (Double)map.get("lat");
                double lng = (Double)map.get("lng");
                int type = (Integer)map.get("checktype");
                String checkTime = (String) map.get("checktime");
                String memo = (String) map.get("memo");
                // Records without a location carry 0 for lat and lng (the optDouble default in
                // onPostExecute), so they get the toast. Both coordinates must be non-zero for the
                // location view to open.
                if(!Helper.isZero(lat) && !Helper.isZero(lng)){
                    LocationViewActivityIntent locationIntent=new LocationViewActivityIntent();
                    locationIntent.setLat(lat);
                    locationIntent.setLng(lng);
                    locationIntent.setRadius(0);
                    locationIntent.setAddr(addr);
                    locationIntent.setFromPush(false);
                    locationIntent.setFromType(6);
                    locationIntent.setCheckType(type);
                    locationIntent.setCheckTime(checkTime);
                    locationIntent.setMemo(memo);
                    locationIntent.startActivityWithAnimation(OvertineCheckListActivity.this);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    T.showShort(OvertineCheckListActivity.this, "未获取到位置");
                }
            }
        });
    }

    /**
     * Converts a record's picinfos array into PicInfo objects. A null array gives an empty list
     * and entries that are not JSON objects are skipped. Missing fields fall back to the optLong
     * and optString defaults, 0 and the empty string.
     */
    public ArrayList<PicInfo> getPicList(JSONArray picJson ){
        ArrayList<PicInfo> pList = new ArrayList<PicInfo>();
        if (picJson != null) {
            PicInfo info = null;
            for (int i = 0; i < picJson.length(); i++) {
                try {
                    if (!(picJson.get(i) instanceof JSONObject)) {
                        continue;
                    }
                    info = new PicInfo();
                    info.setUploadTime(((JSONObject)picJson.get(i)).optLong("uploadtime"));
                    info.setPicName(((JSONObject)picJson.get(i)).optString("picname"));
                    info.setFileId(((JSONObject)picJson.get(i)).optString("fileid"));
                    pList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pList;
    }
    /**
     * Sorts in place by the raw checktime millis read back from each map's json_data, because the
     * checktime key holds a display string. With asc true the comparison is inverted, so newer
     * records come first: 100 vs 200 compares to -1, is flipped to 1, and 200 is placed before
     * 100. A null map or unparsable JSON compares as equal (0).
     */
    private void sort(ArrayList<Map<String, Object>> list,final boolean asc){
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    String json1 = (String) lhs.get("json_data");
                    String json2 = (String) rhs.get("json_data");
                    long ctime1 = 0;
                    long ctime2 = 0;
                    try {
                        JSONObject cJson1 = new JSONObject(json1);
                        JSONObject cJson2 = new JSONObject(json2);
                        ctime1 = cJson1.getLong("checktime");
                        ctime2 = cJson2.getLong("checktime");
                        result = Long.valueOf(ctime1).compareTo(
                                Long.valueOf(ctime2));
                        if(asc){
                            if(result < 0){
                                result = 1;
                            }else if(result > 0){
                                result = -1;
                            }
                        }
                    } catch (JSONException e) {
                        return result;
                    }
                }
                return result;
            }

        });
    }

    /**
     * Query task whose onPostExecute turns the server response into rows of the activity's list
     * and switches the overlays.
     */
    class DoQueryList extends BaseAsyncTask {
        public static final String JK_STAFF_ID = "staffid";
        public static final String JK_CHECK_ID = "checkid";
        private int type;

        public DoQueryList(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
            super(context, handler, taskMap);
        }
        public void setType(int type){
            this.type = type;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled query only removes the loading overlay and leaves the list untouched.
            if (isCancelled()) {
                try {
                    baffleLayer.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                return;
            }

            if (Helper.check(result)) {
                JSONArray jsonarray = null;
                try {
                    // A missing or non-array checklist throws here, which leaves jsonarray null
                    // and shows the no-data layout.
                    jsonarray = result.getJSONArray("checklist");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if(jsonarray == null){
                    nodataLay.setVisibility(View.VISIBLE);
                }else{
                    JSONObject jsonobj =null;
                    // Each record becomes one map. A record that lacks checktype or checktime
                    // throws from getInt or getLong, is logged and skipped, and the rest are still
                    // processed.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        try {
                            Map<String, Object> map =new HashMap<String, Object>();
                            try {
                                jsonobj = (JSONObject) jsonarray.get(i);
                                int type = jsonobj.getInt("checktype");
                                long checktime = jsonobj.getLong("checktime");
                                String addr = jsonobj.optString("location", "");
                                double lat = jsonobj.optDouble("lat", 0);
                                double lng = jsonobj.optDouble("lng", 0);
                                String memo = jsonobj.optString("memo", null);
                                // A checktype of 0 gets the check-in title; any other value gets
                                // check-out.
                                map.put("title", type == 0 ? getString(R.string.check_in)
                                        : getString(R.string.check_out));
                                map.put("checktype", type);
                                // This is a display copy of the time; the raw value survives in
                                // json_data for sorting.
                                map.put("checktime",
                                        DateFormatUtil.LEAVE_TIME_FORMATE
                                                .format(new Date(checktime)));
                                map.put("memo", memo);
                                map.put("subright",DatePeriodUtil.getCheckTime(checktime));
                                map.put("checkloc", addr);
                                map.put("lat", lat);
                                map.put("lng", lng);
                                map.put("picinfos", getPicList(jsonobj.optJSONArray("picinfos")));
                                String checkId = jsonobj.optString("checkrecordid");
                                if(checkId != null){
                                    map.put("checkid", checkId);
                                }
                                // The raw record is kept so that sort can read checktime again as
                                // a number.
                                map.put("json_data", jsonobj.toString());
                                mList.add(map);
                            } catch (Exception e) {
                                CAMLog.v("checklist activity", "query data error");
                            }
                        } catch (java.lang.UnsupportedOperationException e) {
                        }
                    }
                    // Rows appear only if at least one record parsed. An array whose entries all
                    // failed also shows the no-data layout.
                    if(mList .size() != 0){
                        sort(mList, true);
                        // Empties the list the application held before mList is stored in its
                        // place.
                        if(CAMApp.getInstance().getMyAttendList() !=null){
                            CAMApp.getInstance().getMyAttendList().clear();
                        }
                        CAMApp.getInstance().setMyAttendList(mList);
                        listAdapter.notifyDataSetChanged();
                    }else{
                        nodataLay.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                nodataLay.setVisibility(View.VISIBLE);
            }
            // Reached on every non-cancelled path, so the overlay is removed whether or not data
            // loaded.
            baffleLayer.setVisibility(View.GONE);
        }


    }
}
