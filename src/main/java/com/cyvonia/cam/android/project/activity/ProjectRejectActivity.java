/*
 * Collects a reason for rejecting or cancelling project work items and posts it to the project
 * audit endpoint. The launching intent picks one of two modes: batch mode, given the "isbatch"
 * extra, reads a map of selected works keyed by id; single mode reads an id list or one
 * ProjectWork. Submit checks for a non-blank reason, builds a JSON body of action, ids and reason,
 * and runs it through ProjectAutitTask. auditHandler gets the result; on success single mode sends
 * list-refresh and audit broadcasts before the screen closes.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.ProjectWork;
import com.cyvonia.cam.android.project.task.ProjectAutitTask;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审批上传过程中和作废时提交原因界面
 */
public class ProjectRejectActivity extends BaseWatcherActivity
{
    private RelativeLayout titleLay, gobacklay, btnLay, reasonLay, baffleLay;
    private ImageView gobackImg;

    private TextView titleTv;
    private InstantAutoComplete reason;
    private Button submit;
    private ArrayAdapter<String> reasonAdapter;
    private ArrayList<String> historyList;
    private EditHistoryDB dbHelper;

    private LayoutProportion proportion;
    private CAMApp app;
    private RequestURL requestUrl;

    /**
     * action为2时,说明为驳回操作，为3时，说明为作废操作
     */
    private int action;
    /**
     * The single work being rejected or cancelled, used in single mode when idList is null or
     * empty; success copies the new state and remark onto it.
     */
    private ProjectWork work;
    private boolean isPush = false;
    
    /**
     * Kind of list the caller shows; -1 means none was passed, and then no
     * "upload_todo_list_filter" broadcast is sent.
     */
    private int function = -1;
    private boolean isBatch = false;
    /**
     * Batch-mode works keyed by id; only the keys are sent to the server.
     */
    private HashMap<String, ProjectWork> selectWork;
    private JSONArray ids;
    /**
     * Replaced in onCreate by the intent's "ids" extra in single mode, which can be null, so every
     * use checks for null as well as empty.
     */
    private ArrayList<String> idList = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout and all views are set up before BaseWatcherActivity's onCreate runs.
        CheckHitUtil.initSystemBar(ProjectRejectActivity.this);
        setContentView(R.layout.activity_reject);
        app = (CAMApp)getApplication();
        proportion = app.getProportion();
        requestUrl = app.getRequestUrl();

        Intent intent = getIntent();
        function = intent.getIntExtra("function", -1);
        
        // Whether the "isbatch" extra is present decides which extras are read; isBatch itself
        // takes that extra's value.
        if (getIntent().hasExtra("isbatch"))
        {
            isBatch = intent.getBooleanExtra("isbatch", false);
            selectWork = (HashMap<String, ProjectWork>) intent.getSerializableExtra("projectworks");
        }
        else 
        {
            idList = intent.getStringArrayListExtra("ids");
            work = (ProjectWork) intent.getSerializableExtra("projectWork");
        }
        
        // With no "action" extra the screen works as a rejection (2).
        action = intent.getIntExtra("action", 2);
        
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView()
    {
        titleLay = (RelativeLayout)findViewById(R.id.reject_top);
        gobacklay = (RelativeLayout)findViewById(R.id.reject_goback);
        gobackImg = (ImageView)findViewById(R.id.reject_goback_icon);
        titleTv = (TextView)findViewById(R.id.reject_title);
        btnLay = (RelativeLayout)findViewById(R.id.reject_btn);
        baffleLay = (RelativeLayout)findViewById(R.id.reject_baffle_layer);
        ProgressBar bar = (ProgressBar)findViewById(R.id.reject_baffle_progress);
        Helper.setProgressFor6(bar);

        reasonLay = (RelativeLayout)findViewById(R.id.reject_body);
        reason = (InstantAutoComplete)findViewById(R.id.reject_reason);
        submit = (Button)findViewById(R.id.reject_submit_btn);

        // A quarter of the screen height left below the title bar, e.g. a 1920 px screen with a
        // 120 px title gives 450 px as the body's minimum height.
        int linesH = (DensityUtil.getScreenHeight(ProjectRejectActivity.this) - proportion.titleH) / 4;
        reason.getLayoutParams().width = proportion.submitW;
        reasonLay.setMinimumHeight(linesH);

        // The button area is three submit buttons tall, e.g. submitH 60 gives 180.
        btnLay.getLayoutParams().height = proportion.submitH * 3;
        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;

        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH, proportion.title_backW);

        // The title keeps the layout's default text unless this is a cancellation.
        if (action == 3)
        {
            titleTv.setText(getResources().getString(R.string.cancellation_title));
        }

        initEvent();
    }
    
    private void initEvent()
    {
        gobacklay.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {
                Helper.hideInputMethod(ProjectRejectActivity.this, reason);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        reason.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                
            }
        });

        // Both branches stop on a blank or whitespace-only reason with a toast, then send a JSON
        // body of action, ids and reason to the audit path; the response arrives in auditHandler.
        submit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {
                Helper.hideInputMethod(ProjectRejectActivity.this, reason);
                if(isBatch)
                {
                    String reasonStr = reason.getText().toString().trim();
                    
                    if(reasonStr == null || reasonStr.equals(""))
                    {
                        Toast.makeText(ProjectRejectActivity.this, "必须填写驳回原因", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Ids come from the map's keys, in HashMap iteration order.
                        ids = new JSONArray();
                        for (Map.Entry<String, ProjectWork> entry : selectWork.entrySet())
                        {
                            ids.put(entry.getKey());
                        }
                        
                        // Puts up the waiting overlay; auditHandler hides it again when any result
                        // message arrives.
                        Helper.waitingOn(baffleLay);
                        ProjectAutitTask auditTask = new ProjectAutitTask(ProjectRejectActivity.this, auditHandler, null);
                        HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.ProjectAudit));
                        JSONObject params = new JSONObject();
                        try
                        {
                            // Batch requests always carry action 2, whatever action the intent
                            // passed.
                            params.put("action", 2);
                            params.put("ids", ids);
                            params.put("reason", reason.getText());
                            // The body is encoded as UTF-8 so the reason text keeps non-ASCII
                            // characters.
                            post.setEntity(new StringEntity(params.toString(), "utf-8"));
                            auditTask.execute(new HttpJson(post));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    String reasonStr = reason.getText().toString().trim();
                    // The prompt depends on action: 3 asks for a cancellation reason, any other
                    // value asks for a rejection reason.
                    if (reasonStr == null || reasonStr.equals(""))
                    {
                        if (action == 3)
                        {
                            Toast.makeText(ProjectRejectActivity.this, "请输入作废原因", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(ProjectRejectActivity.this, "请输入驳回原因", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    Helper.hideInputMethod(ProjectRejectActivity.this, reason);
                    baffleLay.setVisibility(View.VISIBLE);
                    
                    JSONArray idsjo = new JSONArray();
                    // A non-empty idList is sent in its own order, e.g. ["a","b"] gives ["a","b"];
                    // with a null or empty list the single work's id is sent alone, so work must
                    // be set in that case.
                    if (idList != null && idList.size() > 0)
                    {
                        for (int i = 0; i < idList.size(); i++)
                        {
                            idsjo.put(idList.get(i));
                        }
                    }
                    else
                    {
                        idsjo.put(work.getId());
                    }
                    ProjectAutitTask auditTask = new ProjectAutitTask(ProjectRejectActivity.this, auditHandler, null);
                    HttpPost post = new HttpPost(requestUrl.req(RequestURL.Path.ProjectAudit));
                    JSONObject params = new JSONObject();
                    try
                    {
                        // Single mode sends the intent's action and the trimmed reason.
                        params.put("action", action);
                        params.put("ids", idsjo);
                        params.put("reason", reasonStr);
                        post.setEntity(new StringEntity(params.toString(), "utf-8"));
                        auditTask.execute(new HttpJson(post));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Tapping anywhere in the body area opens the keyboard for the reason field.
        reasonLay.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {
                Helper.showInputMethod(ProjectRejectActivity.this, reason);
            }
        });
    }

    /**
     * Created on the main thread, so its messages run there. what 0 means success and what 1
     * carries a String in obj that is shown as is; any other value only hides the overlay.
     */
    Handler auditHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    Helper.waitingOff(baffleLay);
                    if(isBatch)
                    {
                        Toast.makeText(ProjectRejectActivity.this, "审批成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        // With several ids, only the list-refresh broadcast is sent, with the
                        // whole id list; no work object is updated.
                        if(idList!=null && idList.size() > 0)
                        {
                            if(function != -1){
                                Intent intent = new Intent("upload_todo_list_filter");
                                intent.putExtra("function", function);
                                intent.putExtra("ids", idList);
                                sendBroadcast(intent);
                            }
                        }
                        else
                        {
                            // The list-refresh broadcast carries a single "id" here, not the "ids"
                            // list.
                            if (function != -1)
                            {
                                Intent intent = new Intent("upload_todo_list_filter");
                                intent.putExtra("function", function);
                                intent.putExtra("id", work.getId());
                                sendBroadcast(intent);
                            }
                            
                            // The local work gets the new state and the trimmed remark before it
                            // is broadcast, so receivers see the result without reloading.
                            work.setState(action);
                            work.setRemark(reason.getText().toString().trim());
                            Intent intent = new Intent("project_audit_filter");
                            intent.putExtra("projectWork", work);
                            sendBroadcast(intent);
                        }

                        Toast.makeText(ProjectRejectActivity.this, "审批成功", Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;
                
                case 1:
                    Helper.waitingOff(baffleLay);
                    Toast.makeText(ProjectRejectActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            
            // Runs for every message, so the overlay is hidden on success, failure and unknown
            // codes alike.
            baffleLay.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    /**
     * Back hides the keyboard and closes the screen with the same slide animation as the back
     * button; the method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Helper.hideInputMethod(ProjectRejectActivity.this, reason);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return false;
    }
}
