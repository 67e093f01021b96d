/*
 * Shows one overtime or missed-sign-in request and lets an approver agree to it or reject it. The
 * request bean comes from the "fillcheck" intent extra. When the push type is 104 or 105, it is
 * fetched again by id through QueryFillCheckListTask, and pushHandler rebinds the screen with it.
 * onCreate reads the intent before initView, because initView picks the button layout from `from`,
 * and initValue needs the views and the bean in place. Agreeing posts action 0 to the audit
 * endpoint, and auditHandler closes the screen on success. Rejecting opens
 * FillCheckRejectActivity, whose success broadcast reaches RejectReceiver here and finishes this
 * screen too.
 */
package com.cyvonia.cam.android.project.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.project.bean.Postbean;
import com.cyvonia.cam.android.project.bean.ProjectFillCheckBean;
import com.cyvonia.cam.android.project.db.ProjectDBHelper;
import com.cyvonia.cam.android.project.task.FillCheckAutitTask;
import com.cyvonia.cam.android.project.task.QueryFillCheckListTask;
import com.cyvonia.cam.android.project.view.PostView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补签审核详情界面
 */
public class FillCheckDetaillActivity extends BaseWatcherActivity {

    /**
     * Intent extra key under which callers pass the serialized ProjectFillCheckBean to display.
     */
    public static final String FILL_CHECK = "fillcheck";
    
    /**页面标头相关项目*/
    private RelativeLayout titleLay;
    private RelativeLayout backLay;
    private TextView applicantTv;//申请人
    private TextView dateTv;//补签日期
    private TextView typeTv;//补签类型
    private TextView stateTv;//补签状态
    private TextView causeTv;//补签原因
    private TextView reasonTv;//审核原因
    private TextView projectTv;// 补签项目
    private TextView backText;// 返回
    private ImageView backImg;// 返回
    private LinearLayout postContent;
    
    private RelativeLayout applicantLay;
    private RelativeLayout stateLay;
    private RelativeLayout dateLay;
    private RelativeLayout typeLay;
    private RelativeLayout reasonLay;
    private View reasonLine;
    private RelativeLayout causeLay;
    private RelativeLayout projectLay;
    
    private RelativeLayout baffler;
    private Button agreeBtn;
    private Button rejectBtn;
    
    private ProjectFillCheckBean bean;
    private ProjectDBHelper dbHelper;
    private RequestURL res;
    public static final int SELECT_MENBER = 100;
    private CAMApp app;
    /**
     * Only the value 2 shows the agree/reject buttons; any other value, including the default 0
     * when the extra is absent, shows the blank bottom area instead.
     */
    private int from;// 来源界面，为2时显示审批按钮
    private LayoutProportion proportion;
    private String backStr;
    /**
     * Set to -1 when the caller supplies no "function" extra; every broadcast and forward of this
     * value is skipped in that case.
     */
    private int function;
    /**
     * Kept in a field so onResume registers it at most once and onDestroy can unregister the same
     * instance.
     */
    private RejectReceiver receiver;
    
    /**
     * Read from the "pushType" extra; 0 when absent, and only 104 and 105 trigger a refetch.
     */
    private int pushType;
    private String pushId;
    private RelativeLayout btnLay;
    private RelativeLayout bottomLay;
    
    @Override
    protected void onCreate(Bundle icicle) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(icicle);
        setContentView(R.layout.activity_project_fill_chceck_detaill);
        
        app = (CAMApp) getApplication();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        
        bean = (ProjectFillCheckBean) getIntent().getSerializableExtra(
                FILL_CHECK);
        dbHelper = app.getProjectDbHelper(app.getTenant());
        from = getIntent().getIntExtra("from", 0);
        backStr = getIntent().getStringExtra("back");
        function = getIntent().getIntExtra("function", -1);
        initView();
        initParam();
        initEvent();
        initValue();
        setPush();
        
    }
    
    /**
     * Picks the request id for the push type from the app and fetches that request. Any other type
     * keeps the bean passed in the intent.
     */
    private void setPush(){
        pushType = getIntent().getIntExtra("pushType", 0);
        switch (pushType) {
        case 104:
            pushId = app.getPushid(104, true);
            queryPush();
            break;
        case 105:
            pushId = app.getPushid(105, true);
            queryPush();
            break;
        }
    }
    
    /**
     * Shows the blocking baffle layer and posts {"id": pushId} as a UTF-8 JSON body to the
     * fill-check list endpoint. The task reports back through pushHandler, which hides the layer
     * again.
     */
    public void queryPush() {
        baffler.setVisibility(View.VISIBLE);

        HttpPost post = new HttpPost(
                CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.FillCheckList));

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", pushId);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(obj.toString(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        post.setEntity(entity);

        new QueryFillCheckListTask(this, pushHandler, null)
                .execute(new HttpJson(post));
    }
    
    /**
     * what 0 carries the fetched list, and only its first entry is used; what 2 carries an error
     * text for a toast. The baffle layer is hidden for every message, so the screen is never left
     * blocked.
     */
    private Handler pushHandler = new Handler() {
        
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ArrayList<ProjectFillCheckBean> beans = (ArrayList<ProjectFillCheckBean>) msg.obj;
                    if(beans != null && beans.size() > 0){
                        bean = beans.get(0);
                       
                        // Repeats the layout choice from initView, because initValue below only
                        // overrides it for states 1 and 2.
                        if (from == 2) {
                        	btnLay.setVisibility(View.VISIBLE);
                        	bottomLay.setVisibility(View.GONE);
                        } else {
                        	btnLay.setVisibility(View.GONE);
                        	bottomLay.setVisibility(View.VISIBLE);
                        }
                        
                        initValue();
                    }
                }
                    break;
                case 2:
                    Toast.makeText(FillCheckDetaillActivity.this,
                            (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            baffler.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onResume() {
        // The null check keeps repeated onResume calls from registering a second receiver for the
        // same filter.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("project_fill_check_audit_filter");
            
            receiver = new RejectReceiver();
            registerReceiver(receiver, filter);
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Binds every field of the current bean to the views and does nothing when the bean is null.
     * It runs once from onCreate and again after a push refetch. Each call appends one PostView
     * per post into postContent.
     */
    private void initValue() {
        if (bean != null) {
            int state = bean.getState();//0,未审批；1，已同意；2，已驳回
            // States 1 (agreed) and 2 (rejected) hide the approval buttons whatever `from` says,
            // so a decided request can't be audited again. State 0 leaves the layout as initView
            // chose it.
            switch (state) {
                case 0:
                    stateTv.setText("未审批");
                    break;
                case 1:
                    stateTv.setText("已同意");
                    btnLay.setVisibility(View.GONE);
                    bottomLay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    stateTv.setText("已驳回");
                    btnLay.setVisibility(View.GONE);
                    bottomLay.setVisibility(View.VISIBLE);
                    reasonLine.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The audit reason row is shown only when the bean has a non-empty reason; otherwise
            // it is collapsed with GONE so it takes no space.
            if (!StringUtil.isEmpty(bean.getReason())) {
                reasonLay.setVisibility(View.VISIBLE);
                reasonTv.setText(bean.getReason());
            } else {
                reasonLay.setVisibility(View.GONE);
            }
            causeTv.setText(bean.getCause());
            applicantTv.setText(bean.getApplicant());
            // The bean date is taken as epoch milliseconds and formatted with the shared leave
            // date pattern.
            String date = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(bean
                    .getDate()));
            dateTv.setText(date);
            // 类型：0,补签；其他,加班
            if (bean.getType() == 0) {
                typeTv.setText("补签");
            } else {
                typeTv.setText("加班");
            }
            
            // 项目名称
            boolean hasCode = !StringUtil.isEmpty(bean.projectCode);
            // Confidential requests never show the project name, only its code, or a fixed "not
            // yet set" text when the code is empty.
            if(bean.isConfidential){
                String code = "暂未设置项目编号";
                if (hasCode) {
                    code = bean.projectCode;
                }
                projectTv.setText(code);
            } else {
                if (hasCode) {
                    String projectName = bean.getProjectName() + "　"
                            + bean.projectCode;
                    int position = bean.getProjectName().length() + 1;
                    SpannableString ss = new SpannableString(projectName);
                    ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
                    ss.setSpan(span, position, projectName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    projectTv.setText(ss);
                } else {
                    projectTv.setText(bean.getProjectName());
                }
            }
            
            ArrayList<Postbean> postList = bean.getPostList();
            if (postList != null) {
                for (int i = 0; i < postList.size(); i++) {
                    Postbean pBean = postList.get(i);
                    PostView view = new PostView(this, null, null, pBean, true);
                    postContent.addView(view);
                }
            }
            
        }
    }

    private void initEvent() {
        backLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FillCheckDetaillActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        
        // Approves only this one request: posts {"action":0,"ids":[id]} to the audit endpoint, and
        // auditHandler receives the result.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    HttpPost post = new HttpPost(
                            res.req(RequestURL.Path.FillCheckAudit));
                    
                    JSONObject object = new JSONObject();
                    object.put("action", 0);
                    
                    JSONArray array = new JSONArray();
                    array.put(bean.getId());
                    object.put("ids", array);
                    
                    StringEntity entity = new StringEntity(object.toString(),
                            "utf-8");
                    post.setEntity(entity);
                    
                    new FillCheckAutitTask(FillCheckDetaillActivity.this, auditHandler,
                            null).execute(new HttpJson(post));
                } catch (Exception e) {
                    
                }
            }
        });
        
        // Passes the bean in a map keyed by id, the form FillCheckRejectActivity reads from
        // "fillchecks", so that screen handles this single request the same way as several.
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FillCheckDetaillActivity.this, FillCheckRejectActivity.class);
                
                HashMap<String, ProjectFillCheckBean> list = new HashMap<String, ProjectFillCheckBean>();
                list.put(bean.getId(), bean);
                
                if (function != -1) {
                    intent.putExtra("function", function);
                }
                intent.putExtra("fillchecks", list);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        
        
    }

    /**
     * what 0 means the approval succeeded. The local bean is marked agreed, the to-do list is told
     * (only when a function was given) which id to drop, RESULT_OK is set for the caller, and the
     * screen closes. what 1 shows the server's error text and keeps the screen open.
     */
    Handler auditHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(FillCheckDetaillActivity.this, "审批成功",
                            Toast.LENGTH_LONG).show();
                    
                    bean.setState(1);
                    
                    if (function != -1) {
                        Intent intent = new Intent(
                                "upload_todo_list_filter");
                        intent.putExtra("function", function);
                        intent.putExtra("id", bean.getId());
                        sendBroadcast(intent);
                    }
                    
                    setResult(RESULT_OK);
                    FillCheckDetaillActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case 1:
                    Toast.makeText(FillCheckDetaillActivity.this,
                            (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            baffler.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };
    
    /**
     * Finishes this screen on any "project_fill_check_audit_filter" broadcast, which
     * FillCheckRejectActivity sends after a successful rejection. The details screen therefore
     * doesn't stay open showing a stale state.
     */
    private class RejectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            FillCheckDetaillActivity.this.finish();
        }
    }

    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.fill_check_detaill_top);
        backLay = (RelativeLayout) findViewById(R.id.fill_check_detaill_goback);
        backText = (TextView) findViewById(R.id.fill_check_detaill_goback_text);
        backImg = (ImageView) findViewById(R.id.fill_check_detaill_goback_icon);
        stateLay = (RelativeLayout) findViewById(R.id.fill_check_state_lay);
        applicantLay = (RelativeLayout) findViewById(R.id.fill_check_applicant_lay);
        dateLay = (RelativeLayout) findViewById(R.id.fill_check_date_lay);
        typeLay = (RelativeLayout) findViewById(R.id.fill_check_type_lay);
        causeLay = (RelativeLayout) findViewById(R.id.fill_check_cause_lay);
        reasonLay = (RelativeLayout) findViewById(R.id.fill_check_reason_lay);
        projectLay = (RelativeLayout) findViewById(R.id.fill_check_project_lay);
        btnLay = (RelativeLayout) findViewById(R.id.audit_btn_lay);
        bottomLay = (RelativeLayout) findViewById(R.id.bottom_blank);
        
        baffler = (RelativeLayout) findViewById(R.id.add_fill_check_baffle_layer);
        Helper.setProgressFor6((ProgressBar)findViewById(R.id.add_fill_check_baffle_progress));
        
        dateTv = (TextView) findViewById(R.id.date_tv);
        projectTv = (TextView) findViewById(R.id.project_tv);
        stateTv = (TextView) findViewById(R.id.state_tv);
        applicantTv = (TextView) findViewById(R.id.applicant_tv);
        typeTv = (TextView) findViewById(R.id.fill_check_type_tv);
        causeTv = (TextView) findViewById(R.id.cause_tv);
        reasonTv = (TextView) findViewById(R.id.reason_tv);
        reasonLine = (View) findViewById(R.id.reason_line);
        postContent = (LinearLayout) findViewById(R.id.post_content);
        
        agreeBtn = (Button) findViewById(R.id.agree_btn);
        rejectBtn = (Button) findViewById(R.id.reject_btn);
        
        // Uses the caller's "back" label when one was given, else the default "返回".
        if (!StringUtil.isEmpty(backStr)) {
            backText.setText(backStr);
        } else {
            backText.setText("返回");
        }
        if (from == 2) {
        	btnLay.setVisibility(View.VISIBLE);
        	bottomLay.setVisibility(View.GONE);
        } else {
        	btnLay.setVisibility(View.GONE);
        	bottomLay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sizes the header, table rows and buttons from the app's LayoutProportion; it must run after
     * initView has found the views. The reason and cause rows get only a minimum height so they
     * can grow with long text. The button bar is four button heights tall.
     */
    private void initParam() {
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(backImg, proportion.title_backH, proportion.title_backW);
        
        applicantLay.getLayoutParams().height = proportion.tableRowH;
        stateLay.getLayoutParams().height = proportion.tableRowH;
        dateLay.getLayoutParams().height = proportion.tableRowH;
        typeLay.getLayoutParams().height = proportion.tableRowH;
        reasonLay.setMinimumHeight(proportion.tableRowH);
        causeLay.setMinimumHeight(proportion.tableRowH);
        
        btnLay.getLayoutParams().height = proportion.submitH * 4;
        agreeBtn.getLayoutParams().width = proportion.submitW;
        agreeBtn.getLayoutParams().height = proportion.submitH;
        
        rejectBtn.getLayoutParams().width = proportion.submitW;
        rejectBtn.getLayoutParams().height = proportion.submitH;
    }
    
}
