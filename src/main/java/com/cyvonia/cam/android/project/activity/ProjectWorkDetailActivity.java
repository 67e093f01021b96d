/*
 * Shows one project work item inside a ProjectWorkDetailBody added to the navigation body and
 * reports back to the caller. onCreate reads the work, from and function values from the intent
 * and registers RejectReceiver for the "project_audit_filter" broadcast, which onDestroy
 * unregisters. It then builds the view and handles push launches: for pushType 101 or 102 it
 * queries the work by an id taken from the app, and pushHandler swaps the result into the body.
 * Results go back through setResult: RESULT_OK with the work after request 100 or a broadcast, and
 * result code 3 from the back button.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.NavigationBaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjContent;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.QueryProjectWorkTask;
import com.cyvonia.cam.android.project.view.ProjectWorkDetailBody;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectWorkDetailActivity extends NavigationBaseActivity {

    private ProjectWork work;

    private CAMApp app;

    private String backStr; // 返回键名

    private ProjectWorkDetailBody detailBody;

    private RejectReceiver rejectRec;

    private final IntentFilter filter = new IntentFilter("project_audit_filter");

    private int from;

    /**
     * -1 when the intent has no "function" extra.
     */
    private int function;
    
    /**
     * 0 when the intent has no "pushType" extra, which skips the push query.
     */
    private int pushType;

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        work = (ProjectWork) getIntent().getSerializableExtra("projectWork");
        from = getIntent().getIntExtra("from", 0);
        function = getIntent().getIntExtra("function", -1);
        rejectRec = new RejectReceiver();
        // Paired with unregisterReceiver in onDestroy; while registered, any matching broadcast
        // closes this screen.
        registerReceiver(rejectRec, filter);
        backStr = getIntent().getStringExtra("back");
        initTitle();
        initVie();
        setGoBackEvent();
        // Runs after initVie so that detailBody exists when the queried work arrives.
        setPush(getIntent());
    }
    
    private void setPush(Intent intent){
        pushType = intent.getIntExtra("pushType", 0) ;
        switch (pushType) {
          case 101:
              this.baffleLayer.setVisibility(View.GONE);
              // Both push types take the same path; only the pushType passed to getPushid differs.
              String id_create = app.getPushid(pushType, true);
              pushQueryProjectWork(id_create);
              break;
          case 102:
              this.baffleLayer.setVisibility(View.GONE);
              String id_finish = app.getPushid(pushType, true);
              pushQueryProjectWork(id_finish);
              break;
          default:
              break;
        }
    }
    
    private void pushQueryProjectWork(String id){
        // The baffle stays up while the query runs; pushHandler hides it whatever message comes
        // back.
        baffleLayer.setVisibility(View.VISIBLE);
        QueryProjectWorkTask task = new QueryProjectWorkTask(this, pushHandler, null);
        HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
            .req(RequestURL.Path.queryProjectWork));
        JSONObject json = new JSONObject();
        try {
            json.put("id", id) ;
            StringEntity entity = new StringEntity(json.toString(),"utf-8");
            post.setEntity(entity);
            task.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    Handler pushHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // what 0 carries a map whose "projectworks" list supplies the work; only the
                    // first entry is used, and an empty or missing list keeps the current work
                    // shown.
                    HashMap<String, Object> mapData = (HashMap<String, Object>) msg.obj;
                    @SuppressWarnings("unchecked")
                    ArrayList<ProjectWork> works = (ArrayList<ProjectWork>) mapData.get("projectworks");
                    if(works != null && works.size() > 0){
                        ProjectWork work = works.get(0) ;
                        if(work != null && detailBody != null){
                            ProjectWorkDetailActivity.this.work = work;
                            detailBody.setPush(work);
                        }
                    }
                    break;
                case 1:
                    // what 1 carries the error text; the duration 1 is the value of
                    // Toast.LENGTH_LONG.
                    Toast.makeText(ProjectWorkDetailActivity.this, (String)msg.obj, 1).show();
                    break;
            } 
            ProjectWorkDetailActivity.this.baffleLayer.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        if (rejectRec != null) {
            unregisterReceiver(rejectRec);
        }
        super.onDestroy();
    }

    private void initTitle() {
        title.setText("工作详情");
        // Falls back to the default label when the caller passed no "back" extra.
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }
    }

    private void initVie() {
        // from is passed through unchanged to the body, which also receives the work read from the
        // intent.
        detailBody = new ProjectWorkDetailBody(this, app, work, from);
        body.addView(detailBody);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                Intent intent = new Intent();
                // The full ProjectWork is returned here, the same as the receiver below does
                // under the same key.
                intent.putExtra("projectWork", work);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case 103:
                // Request 103 carries a ProjContent that the body takes; a missing one is ignored.
                ProjContent content = (ProjContent) data.getSerializableExtra("content");
                if (content != null && detailBody != null) {
                    detailBody.setContnt(content);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setGoBackEvent() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Result code 3 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), and no
                // data is attached.
                ProjectWorkDetailActivity.this.setResult(3);
                ProjectWorkDetailActivity.this.finish();
                ProjectWorkDetailActivity.this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            }
        });
    }

    private class RejectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent rIntent = new Intent();
            // Forwards the projectWork from the broadcast as RESULT_OK, whatever sent it, and
            // finishes without the slide animation the other exits use.
            rIntent.putExtra("projectWork", (ProjectWork) intent.getSerializableExtra("projectWork"));
            ProjectWorkDetailActivity.this.setResult(RESULT_OK, rIntent);
            ProjectWorkDetailActivity.this.finish();
        }

    }
}
