/*
 * Shows a paged list of application orders fetched from the server and hands the one the user ends
 * up choosing back to the caller. initView wires the views, the shared bussinesses list and the
 * pull-to-refresh/load-more listener, then issues the first request. queryData posts the paging
 * parameters, and QueryTask parses each reply into Business rows appended to that same list. The
 * listener sets offset and isLoadMore before each queryData call, and they are read again when the
 * reply arrives, so they must be updated first. A Business returned from a screen opened with
 * request code RESULTCODE is forwarded to this activity's own caller.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.application.adapter.OrderAdapter;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.evaluatestaff.view.NoDataView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.phone.view.BaffleView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请单列表
 */

public class SelectApplyOrderActivity extends Activity {
    
    private CAMApp app;
    private LayoutProportion proportion;
    private RelativeLayout titleLayout,mainLayout,baffleLayout;
    private RelativeLayout backLayout,nodataLayout;
    private ImageView backIcon;
    
    private XListView listView;
    
    /**
     * Set by onLoadMore and cleared by onRefresh; the reply handler uses it to tell an empty
     * follow-up page apart from an empty first page.
     */
    private boolean isLoadMore = false;
    /**
     * Row index of the first record requested; it advances by limit on each load-more, so pages
     * start at 0, 20, 40 with the default limit.
     */
    private int offset = 0;
    /**
     * Page size sent with every request; a reply shorter than this turns off pull-to-load.
     */
    private int limit = 20;
    
    /**
     * One list shared with the adapter: parsed rows are appended here, and a refresh clears it
     * before the new request.
     */
    private ArrayList<Business> bussinesses ;
    private OrderAdapter adapter;
    /**
     * Request code that onActivityResult must match before it forwards a chosen Business.
     */
    public static final int RESULTCODE = 1011;
    
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            CheckHitUtil.initSystemBar(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.select_apply_order_layout);
            // Must exist before initView, which hands this list to the adapter.
            bussinesses = new ArrayList<>();
            app=(CAMApp)getApplication();
            proportion = app.getProportion();
            initView();
        }
        
        private void initView() {
            titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
            titleLayout.getLayoutParams().height= proportion.titleH;
            mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
            listView = (XListView)findViewById(R.id.order_list);
            baffleLayout = (RelativeLayout)findViewById(R.id.baffle_layout);
            nodataLayout = (RelativeLayout)findViewById(R.id.nodata_lay);
            // The baffle overlay stays visible until the first non-cancelled QueryTask reply hides
            // it.
            baffleLayout.addView(new BaffleView(this));
            backLayout = (RelativeLayout)findViewById(R.id.reimburse_goback);
            backLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            backIcon = (ImageView)findViewById(R.id.reimburse_goback_icon);
            backIcon.getLayoutParams().height=proportion.title_backH;
            backIcon.getLayoutParams().width=proportion.title_backW;
            baffleLayout.setVisibility(View.VISIBLE);
            NoDataView noDataView = new NoDataView(this, 1);
            noDataView.setNoDataTvText("暂时没有可关联的出差单哦！");
            nodataLayout.addView(noDataView);
            adapter = new OrderAdapter(bussinesses, this);
            listView.setAdapter(adapter);
            listView.setXListViewListener(new XListView.IXListViewListener() {
                
                @Override
                public void onRefresh() {
                    // Refresh restarts from the first page and empties the shared list before the
                    // reply arrives, so the new page replaces the rows instead of extending them.
                    offset = 0;
                    bussinesses.clear();
                    isLoadMore = false;
                    queryData();
                }
                
                @Override
                public void onLoadMore() {
                    // Advances before the request, e.g. offset 20 becomes 40 with limit 20; it is
                    // not rolled back if the request fails.
                    offset += limit;
                    isLoadMore = true;
                    queryData();
                }
            });
            // Initial load with offset 0 and isLoadMore false.
            queryData();
        }

        /**
         * Builds the paging request and runs it on a new QueryTask; if building the JSON or the
         * UTF-8 entity throws, the error is only printed and no request is sent, so nothing stops
         * the list's refresh or load-more indicator.
         */
        private void queryData() {
            JSONObject param = new JSONObject();
            try {
                // No handler or task map is passed, so results are handled only in onPostExecute.
                QueryTask task = new QueryTask(this, null, null);
                param.put("filter", 1);
                param.put("hasrelation", true);
                param.put("limit", limit);
                param.put("offset", offset);
                StringEntity se = new StringEntity(param.toString(), "utf-8");
                HttpPost post = new HttpPost(app.getRequestUrl().req(
                        RequestURL.Path.BusinessList));
                post.setEntity(se);
                task.execute(new HttpJson(post));
                
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
        }

    /**
     * Parses one page of the reply on the UI thread and updates the list views, reading the
     * activity's isLoadMore, limit and list as they are when the reply arrives.
     */
    class QueryTask extends BaseAsyncTask {

        public QueryTask(Context context,
                Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
            super(context, handler, tasks);
        }

        @Override
        protected void onPostExecute(JSONObject jsonobj) {
            super.onPostExecute(jsonobj);
            // A cancelled task leaves every view untouched, including the baffle overlay.
            if (isCancelled()) {
                return;
            }
            // Both indicators are stopped whichever action started the request.
            listView.stopLoadMore();
            listView.stopRefresh();
            // Helper.check decides success; on failure the server's explanation text is shown as a
            // toast and the list is left as it was.
            if (Helper.check(jsonobj)) {
                JSONArray jsonArray = jsonobj.optJSONArray("list");
                // An empty or missing list shows the no-data view and hides the list; an empty
                // load-more page after rows were shown only turns off pull-to-load.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Null entries are skipped without stopping the rest of the page.
                        if (obj != null) {
                            Business business = new Business();
                            business.setId(obj.optString("id"));
                            business.setApplicant(obj.optString("applicant"));
                            business.setState(obj.optInt("state"));
                            business.applystate = obj.optInt("applystate");
                            business.setCity(obj.optString("city"));
                            // The cc list is set only when the array has entries, and the staffs
                            // list below follows the same rule, while the city/time list is always
                            // set, possibly empty.
                            JSONArray carbonArr = obj.optJSONArray("ccs");
                            if(carbonArr!=null && carbonArr.length()>0){
                                ArrayList<String> carbons = new ArrayList<>();
                                for(int j = 0;j<carbonArr.length();j++){
                                    carbons.add(carbonArr.optString(j));
                                }
                                business.setCc(carbons);
                            }
                            business.setDays(obj.optInt("days"));
                            business.setStart(obj.optLong("starttime"));
                            business.setEnd(obj.optLong("finishtime"));
                            business.setApplicantName(obj.optString("applyname"));
                            business.setAuditor(obj.optString("auditor"));
                            business.setReason(obj.optString("reason"));
                            ArrayList<String> companys = new ArrayList<String>();
                            JSONArray staffsArr = obj.optJSONArray("staffs");
                            if(staffsArr!=null && staffsArr.length()>0){
                                for(int j = 0;j<staffsArr.length();j++){
                                    companys.add(staffsArr.optString(j));
                                }
                                business.setMates(companys);
                            }
                            ArrayList<PlaceTimeBean> placeTimeBeans = new ArrayList<>();
                            JSONArray citytimes = obj.optJSONArray("citytimes");
                            if(citytimes!=null && citytimes.length()>0){
                                for(int j = 0;j<citytimes.length();j++){
                                    JSONObject object = citytimes.optJSONObject(j);
                                    PlaceTimeBean placeTimeBean = new PlaceTimeBean(object.optString("city"), object.optLong("starttime"), object.optLong("finishtime"));
                                    placeTimeBeans.add(placeTimeBean);
                                }
                            }
                            business.setPlaceTimeBeans(placeTimeBeans);
                            bussinesses.add(business);
                        }
                        // The adapter is refreshed after each parsed row, with the same list it
                        // already holds.
                        adapter.setBussinesses(bussinesses);
                        adapter.notifyDataSetChanged();
                    }
                    // Example with limit 20: a page of 12 rows disables pull-to-load, while a full
                    // page of 20 keeps it enabled for the next offset.
                    if(jsonArray.length()<limit){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }
                }else if(isLoadMore && !bussinesses.isEmpty()){
                    listView.setPullLoadEnable(false);
                }else{
                    nodataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                T.showShort(app, jsonobj.optString("explanation"));
            }
            // Hidden after every non-cancelled reply, success or failure.
            baffleLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Forwards a Business chosen in a screen started with RESULTCODE to this activity's caller, as
     * the "business" extra with RESULT_OK, then closes; any other result, a missing intent or a
     * null extra leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null && requestCode == RESULTCODE&& resultCode == RESULT_OK){
            Business business = (Business)data.getSerializableExtra("business");
            if(business!=null){
                Intent intent = new Intent();
                intent.putExtra("business", business);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    
}
