/*
 * Lets the user pick one director and a list of other staff for a customer, then either hands the
 * picks back to the caller or saves them to the server. onCreate reads the "add", "id" and
 * "allocations" extras and looks up each allocation id in the tenant's staff map to fill director,
 * directorList and staffList. Both pickers open SelectStaffActivity, and onActivityResult replaces
 * the matching list. In add mode the save button returns the allocations at once. In edit mode
 * AlterListener posts them to the modify-customer URL, and AlterTask returns them only when the
 * reply passes Helper.check.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.adapter.AssignStaffAdapter;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssignActivity extends BaseWatcherActivity {

    private RelativeLayout titleLayout;
    private RelativeLayout gobackLayout;
    private RelativeLayout responsiblepersonLayout;
    private RelativeLayout addcontactLayout;
    private ListView staffListview;

    /**
     * Non-director participants. The adapter holds this same list, so later code edits it in place
     * and then calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Staff> staffList;
    /**
     * Holds the current director only so the picker can show who is already chosen.
     */
    private ArrayList<Staff> directorList;
    private AssignStaffAdapter adapter;
    /**
     * True when creating a new customer, and the default when the "add" extra is absent. False
     * means edit mode: customerId is read and saving goes to the server.
     */
    private boolean isAdd = true;

    private RelativeLayout submit;
    private RelativeLayout alter;
    private TextView tv_director;
    /**
     * Filled from the caller's extra at start, then rebuilt from director and staffList just
     * before it is returned as the result.
     */
    private ArrayList<StaffBaseInfo> allocations;
    /**
     * Staff of the current tenant keyed by id, used to turn incoming allocation ids into Staff
     * objects.
     */
    private HashMap<String, Staff> staffHashMap;
    private Staff director;
    private RelativeLayout baffleLay;
    private String customerId;
    private LayoutProportion proportion;
    private CAMApp app;
    private RequestURL res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();

        staffHashMap = app.getStaffMap(CAMApp.getInstance()
                .getTenant(), false);
        staffList = new ArrayList<Staff>();
        directorList = new ArrayList<Staff>();
        // Only edit mode needs the customer id for the modify request, so in add mode customerId
        // stays null.
        isAdd = getIntent().getBooleanExtra("add", true);
        if (!isAdd) {
            customerId = getIntent().getStringExtra("id");
        }
        allocations = (ArrayList<StaffBaseInfo>) getIntent()
                .getSerializableExtra("allocations");
        // initUI must run first because initList writes to tv_director and sets the adapter on
        // staffListview, and initUI is what finds both views.
        initUI();
        initList();
    }

    /**
     * Splits the incoming allocations into the director and the other staff. An id missing from
     * the staff map is skipped, except that for the trial user the director label shows "体验用户". If
     * several entries are marked director, each is added to directorList and the last one becomes
     * director. With no allocations the adapter is still built over the empty list.
     */
    private void initList() {
        if (allocations != null && allocations.size() > 0) {
            CAMLog.v("respone", "allocations.size()=" + allocations.size());
            for (int i = 0; i < allocations.size(); i++) {
                StaffBaseInfo staffBaseInfo = allocations.get(i);
                Staff staff = staffHashMap.get(staffBaseInfo.getId());
                if (staff != null) {
                    if (staffBaseInfo.isDirector()) {
                        director = staff;
                        directorList.add(director);
                        tv_director.setText(director.getName());
                        CAMLog.v("respone",
                                "staffName=" + staff.getName());
                    } else {
                        staffList.add(staff);
                    }
                } else {
                    // 体验用户
                    if (CAMApp.uname.equals("体验用户")) {
                        tv_director.setText("体验用户");
                    }
                }
            }
        }
        // The adapter keeps a reference to staffList, which the picker results and the save paths
        // read and change later.
        adapter = new AssignStaffAdapter(this, app, staffList);
        staffListview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initUI() {
        titleLayout = (RelativeLayout) findViewById(R.id.assign_title_lay);
        gobackLayout = (RelativeLayout) findViewById(R.id.back_layout);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        responsiblepersonLayout = (RelativeLayout) findViewById(R.id.responsible_person_lay);
        baffleLay = (RelativeLayout) findViewById(R.id.assign_baffle_layer);
        ProgressBar commonProgress1 = (ProgressBar) findViewById(R.id.assign_baffle_progress);
        Helper.setProgressFor6(commonProgress1);
        submit = (RelativeLayout) findViewById(R.id.save_lay);
        alter = (RelativeLayout) findViewById(R.id.assign_alter_lay);
        tv_director = (TextView) findViewById(R.id.tv_responsibleperson);
        addcontactLayout = (RelativeLayout) findViewById(R.id.addcontact_layout);
        staffListview = (ListView) findViewById(R.id.assign_list);
        // The title and row heights come from the app's LayoutProportion rather than fixed layout
        // values.
        titleLayout.getLayoutParams().height = proportion.titleH;
        responsiblepersonLayout.getLayoutParams().height = proportion.tableRowH;
        addcontactLayout.getLayoutParams().height = proportion.tableRowH;

        Helper.setHeightAndWidth(imgBack, proportion.title_backH,
                proportion.title_backW);
        Drawable drawable = getResources()
                .getDrawable(R.drawable.shepi_divider);
        staffListview.setDivider(drawable);
        // Add mode shows the save button, which returns the result locally. Edit mode shows the
        // alter button, which saves to the server.
        if (isAdd) {
            submit.setVisibility(View.VISIBLE);
            alter.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.GONE);
            alter.setVisibility(View.VISIBLE);
        }
        // 体验用户
        if (CAMApp.uname.equals("体验用户")) {
            submit.setVisibility(View.GONE);
            alter.setVisibility(View.GONE);
        }
        // Listeners are attached last, after every view they use has been looked up.
        initEvent();
    }

    private void initEvent() {
        responsiblepersonLayout.setOnClickListener(new ResponsiblepersonListener());
        addcontactLayout.setOnClickListener(new AddcontactListener());
        submit.setOnClickListener(new CompleteListener());
        alter.setOnClickListener(new AlterListener());
        gobackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AssignActivity.this.finish();
                AssignActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) replies are handled, so a cancelled picker leaves both lists
        // unchanged.
        if (resultCode == -1) {
            switch (requestCode) {
                // Reply from the participant picker started by AddcontactListener. staffList is
                // emptied and refilled from the "newList" extra, so an empty or missing list
                // clears all participants.
                case 3028:
                    // 继续添加员工
                    ArrayList<Staff> newList = new ArrayList<Staff>();
                    staffList.clear();
                    ArrayList<Staff> list = (ArrayList<Staff>) data
                            .getSerializableExtra("newList");
                    if (list != null && list.size() > 0) {
                        staffList.clear();
                        int size = list.size();
                        for (int i = 0; i < list.size(); i++) {
                            Staff u = (Staff) list.get(i);
                            staffList.add(u);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Reply from the director picker started by ResponsiblepersonListener. The old
                // director is replaced by the returned "staff" extra in directorList, in the field
                // and in the label.
                case 3027:
                    directorList.remove(director);
                    director = (Staff) data
                            .getSerializableExtra("staff");
                    directorList.add(director);
                    tv_director.setText(director.getName());
                    // 显示添加的负责人的同时将该员工从其他参与人中删除
                    if (staffList.size() > 0) {
                        // Matches by id and removes the first match only, then stops, so the new
                        // director is not also shown as a participant.
                        for (int i = 0; i < staffList.size(); i++) {
                            Staff stf = staffList.get(i);
                            if (stf.getId().equals(director.getId())) {
                                staffList.remove(stf);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class AddcontactListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Sends the current participants as "newList" so the picker opens with them already
            // selected. Its reply arrives under code 3028.
            intent.putExtra("type", 0);
            intent.putExtra("newList", staffList);// 显示已选中的
            intent.setClass(AssignActivity.this, SelectStaffActivity.class);
            startActivityForResult(intent, 3028);
            AssignActivity.this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }

    }

    private class ResponsiblepersonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens the same picker as for participants, but with type 1, hasSelf true and
            // directorList as the preselection. Its reply arrives under code 3027.
            intent.putExtra("hasSelf", true);
            intent.putExtra("type", 1);
            intent.putExtra("newList", directorList);// 显示已选中的
            intent.setClass(AssignActivity.this, SelectStaffActivity.class);
            startActivityForResult(intent, 3027);
            AssignActivity.this.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }

    }

    private class AlterListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The baffle layer with its progress bar covers the screen while the request runs, and
            // AlterTask hides it again.
            baffleLay.setVisibility(View.VISIBLE);
            AlterTask mAlterTask = new AlterTask(AssignActivity.this, null,
                    null);
            // The request body holds the customer id, an "allocations" array and "action" 1. The
            // director comes first in the array, when one is set, followed by each participant
            // with director false. For example, director A with staff B and C gives
            // [{staffid:A,director:true},{staffid:B,director:false},{staffid:C,director:false}].
            JSONObject requestObject = new JSONObject();
            HttpPost postReq = new HttpPost(
                    res.req(RequestURL.Path.ModifyCustomer));
            try {
                requestObject.put("id", customerId);

                JSONArray allocations1 = new JSONArray();
                JSONObject object;
                if (director != null) {
                    object = new JSONObject();
                    object.put("staffid", director.getId());
                    object.put("director", true);
                    allocations1.put(object);
                }
                for (int i = 0; i < staffList.size(); i++) {
                    Staff staff = staffList.get(i);
                    object = new JSONObject();
                    object.put("staffid", staff.getId());
                    object.put("director", false);
                    allocations1.put(object);
                }
                requestObject.put("allocations", allocations1);
                requestObject.put("action", 1);
                StringEntity entity = new StringEntity(
                        requestObject.toString(), "utf-8");
                postReq.setEntity(entity);
                mAlterTask.execute(new HttpJson(postReq));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the reply to the modify request. No handler and no task map are passed to the base
     * task.
     */
    class AlterTask extends BaseAsyncTask {

        public AlterTask(Context context, Handler handler,
                         HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncMap) {
            super(context, handler, asyncMap);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task only hides the baffle layer and leaves the screen open.
            if (isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            // On success the allocations are rebuilt in the same order as the request, director
            // first, and returned to the caller as the result with RESULT_OK.
            if (Helper.check(result)) {
                allocations = new ArrayList<StaffBaseInfo>();
                if (director != null) {
                    StaffBaseInfo staffBaseInfo = new StaffBaseInfo();
                    staffBaseInfo.setDirector(true);
                    staffBaseInfo.setId(director.getId());
                    staffBaseInfo.setName(director.getName());
                    allocations.add(staffBaseInfo);
                }
                for (int i = 0; i < staffList.size(); i++) {
                    Staff staff = staffList.get(i);
                    StaffBaseInfo staffBaseInfo = new StaffBaseInfo();
                    staffBaseInfo.setId(staff.getId());
                    staffBaseInfo.setDirector(false);
                    staffBaseInfo.setName(staff.getName());
                    allocations.add(staffBaseInfo);
                }
                Intent intent = new Intent();
                intent.putExtra("allocations", allocations);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the toast shows "explanation", or "message" when explanation is
                // missing or empty, and the screen stays open so the user can try again.
                String explanation = result.optString("explanation", "");
                if (explanation.equals("")) {
                    explanation = result.optString("message", "");
                }
                Toast.makeText(AssignActivity.this, explanation, 1).show();
            }

            baffleLay.setVisibility(View.GONE);
        }

    }

    /**
     * Used in add mode. It builds the same director-first allocation list as AlterTask but returns
     * it at once, without any request.
     */
    private class CompleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            allocations = new ArrayList<StaffBaseInfo>();

            StaffBaseInfo staffBaseInfo;
            if (director != null) {
                staffBaseInfo = new StaffBaseInfo();
                staffBaseInfo.setId(director.getId());
                staffBaseInfo.setDirector(true);
                staffBaseInfo.setName(director.getName());
                allocations.add(staffBaseInfo);
            }
            for (int i = 0; i < staffList.size(); i++) {
                Staff staff = staffList.get(i);
                staffBaseInfo = new StaffBaseInfo();
                staffBaseInfo.setId(staff.getId());
                staffBaseInfo.setDirector(false);
                staffBaseInfo.setName(staff.getName());
                allocations.add(staffBaseInfo);
            }

            Intent intent = new Intent();
            intent.putExtra("allocations", allocations);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first DOWN event of a back press closes the screen with the right-slide
        // animation, and repeats from a held key are ignored. In every case the event is still
        // passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
