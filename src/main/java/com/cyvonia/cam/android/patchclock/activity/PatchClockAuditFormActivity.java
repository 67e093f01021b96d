/*
 * Shows one patch clock-in application (补签申请单) and lets an approver agree to it or reject it. The
 * form data comes from one of two places. When the intent has no "id" extra, it is the serialized
 * PatchClock passed as "object". Otherwise PatchClockListTask fetches it and PushHandler parses
 * the reply into pc. setView then fills the rows, the mission and work lists and the agree/reject
 * buttons, which appear only for state 0. Agreeing goes through audit and AuditHandler. Rejecting
 * goes through PatchClockRejectActvity and onActivityResult, and both paths end with setResult and
 * finish.
 */
package com.cyvonia.cam.android.patchclock.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.activity.BusinessMemActivity;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.needdealt.utils.JSONUtils;
import com.cyvonia.cam.android.newmission.bean.MissionWork;
import com.cyvonia.cam.android.newmission.inf.RemoveListener;
import com.cyvonia.cam.android.newmission.view.CheckMissionView;
import com.cyvonia.cam.android.patchclock.bean.CheckLoc;
import com.cyvonia.cam.android.patchclock.bean.PatchClock;
import com.cyvonia.cam.android.patchclock.common.PatchClockUtil;
import com.cyvonia.cam.android.patchclock.task.PatchClockAuditTask;
import com.cyvonia.cam.android.patchclock.task.PatchClockListTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.project.adapter.ProjectWorkAdapter;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补签申请表单
 * 
 */
public class PatchClockAuditFormActivity extends BaseWatcherActivity
{
    // 导航栏
    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;
    
    // 加载条
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;
    
    private String titleStr = "补签申请单";
    private final String PLACEHOLDER = "　";
    
    /**
     * Screen proportion sizes taken from CAMApp. initNavigationBar sets it and initBody reads it,
     * so onCreate must call them in that order or initBody fails on a null lp.
     */
    private LayoutProportion lp = null;
    
    private RelativeLayout stateLayout = null;
    private RelativeLayout appcantLayout = null;
    private RelativeLayout dateLayout = null;
    private RelativeLayout typeLayout = null;
    private RelativeLayout whyLayout = null;
    private RelativeLayout locLayout = null;
    private RelativeLayout auditorLayout = null;
    private RelativeLayout reasonLayout = null;
    private RelativeLayout ccLayout = null;
    private LinearLayout auditLayout = null;
    
    private TextView stateText = null;
    private TextView appcantText = null;
    private TextView locText = null;
    private TextView dateText = null;
    private TextView typeText = null;
    private InstantAutoComplete whyText = null;
    private InstantAutoComplete reasonText = null;
    private TextView ccText = null;
    private TextView auditorText = null;
    
    private ImageView locEnter = null;
    private ImageView ccEnter = null;
    private Button agreeBtn = null;
    private Button disagreeBtn = null;
    private View bodyView = null;
    
    /**
     * Request code for the reject screen. onActivityResult forwards that screen's id, state and
     * option extras to this screen's own caller.
     */
    public static final int REQUEST_CODE_REJECT = 1; // 驳回
    private final int REQUEST_CODE_RESULT = 2;
    /**
     * Request code for the staff picker opened from the cc row while the form is still pending
     * (state 0).
     */
    private final int REQUEST_CODE_CC = 3; // 到抄送人选择页面
    
    /**
     * The application being shown. It is null until the intent or PushHandler supplies it; audit
     * and onActivityResult check for that, and the listeners are attached only once it is set.
     */
    private PatchClock pc = null;// 申请单
    private RelativeLayout missionLay;
    private LinearLayout missionListLay;
    private RelativeLayout currentLocLay;
    private TextView currentLocTv;
    private TextView plocTitleTv;

    private ProjectWorkAdapter adapter;
    private ForScrollListView workListView;
    private View listTopline;
    /**
     * Which audit list opened the form. setView turns it into the back label and whenback returns
     * it on the push path; for pushes it is derived from the state.
     */
    private int from;// 来自补签界面的哪个列表
    /**
     * A non-empty value selects the server-loaded path in onCreate and changes the back label and
     * back result.
     */
    private String pushId = null; // 从Push消息而来
    private String backStr;
    /**
     * -1 when the intent has no "function" extra. Any other value gives the back label 返回, is
     * passed to the reject screen and makes AuditHandler send the to-do broadcast.
     */
    private int function;
    /**
     * Also switches the back label to 返回 instead of the list title.
     */
    private boolean isFromNeedDealt = false;
    /**
     * Collects the missions setView displays; RemoveWorkListener takes entries out again together
     * with their views.
     */
    private ArrayList<MissionWork> missionWorkList = new ArrayList<MissionWork>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.navigation_bar);
        // initNavigationBar must run before initBody: it sets lp and body, which initBody needs to
        // size its rows and to attach the inflated form.
        initNavigationBar();
        initBody();
        
        Intent intent = getIntent();
        // Missing extras read as -1 and false respectively.
        function = intent.getIntExtra("function", -1);
        isFromNeedDealt = intent.getBooleanExtra("is_from_needdealt", false);
        pushId = getIntent().getStringExtra("id");
        backStr = intent.getStringExtra("back");
        // No push id means the form is filled at once from the serialized PatchClock. setView
        // reads pc without a null check, so the caller must pass a non-null object with a check
        // location.
        if (StringUtil.isEmpty(pushId))
        {
            from = intent.getIntExtra("from", -1);
            pc = (PatchClock)intent.getSerializableExtra("object");
            setView();
        }
        else
        {
            // On the push path the back label is set now, because setView only runs after the
            // server reply arrives.
            if (!StringUtil.isEmpty(backStr))
            {
                backText.setText(backStr);
            }
            else
            {
                backText.setText("首页");
            }
            // PushHandler receives the reply, hides the progress bar, builds pc and then calls
            // setView; the arguments are passed to exe as they stand.
            new PatchClockListTask(PatchClockAuditFormActivity.this,
                    new PushHandler(),
                    null).exe(-1, -1, -1, pushId);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result code, such as a cancelled picker, changes nothing. Both cases below
        // need pc.
        if (resultCode == RESULT_OK)
        {
        	if (pc == null)
        		return;
            switch (requestCode)
            {
                // The reject screen's outcome is passed straight back to this screen's caller and
                // the form closes.
                case REQUEST_CODE_REJECT:
                    if (data != null)
                    {
                        String pcId = data.getStringExtra("id");
                        // state falls back to 2, the same value AuditHandler sends back for a
                        // rejection.
                        int state = data.getIntExtra("state", 2);
                        String reason = data.getStringExtra("option");
                        
                        Intent intent = new Intent();
                        intent.putExtra("id", pcId);
                        intent.putExtra("state", state);
                        intent.putExtra("option", reason);
                        setResult(RESULT_OK, intent);
                        this.finish();
                        this.overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                    break;
                case REQUEST_CODE_CC:
                    if (data != null)
                    {
                        // The picker returns its whole list. It is converted to ids and handed to
                        // pc.setCc, so later audit calls send these ids.
                        ArrayList staffList = (ArrayList)data.getSerializableExtra("newList");
                        if (staffList != null)
                        {
                            ArrayList<String> ids = PatchClockUtil.toIdList(staffList);
                            if (pc != null)
                            {
                                pc.setCc(ids);
                            }
                            if (ccText != null && ids != null)
                            {
                                ccText.setText(PatchClockUtil.getCcString(ids));
                                // Same ellipsis rule as setView. With three or more ids the text
                                // is cut in the middle so both ends stay visible; one or two ids
                                // are cut at the end.
                                if (pc.getCc().size() > 2)
                                {
                                    ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                }
                                else
                                {
                                    ccText.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Attaches the click handlers that depend on pc. setView calls this last, so the cc and
     * on-site location rows have no handler until a form is loaded.
     */
    private void listener()
    {
        ccLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pc != null)
                {
                    Intent intent = new Intent();
                    // In state 0 (pending) the cc list can still be edited, so the picker opens
                    // pre-filled with the current ids turned back into staff entries and with
                    // hasSelf false.
                    if (pc.getState() == 0)
                    {
                        // 选择人
                        intent.putExtra("hasSelf", false);
                        intent.putExtra("newList",
                                PatchClockUtil.toStaffList(pc.getCc()));
                        intent.setClass(PatchClockAuditFormActivity.this,
                                SelectStaffActivity.class);
                        PatchClockAuditFormActivity.this.startActivityForResult(intent, REQUEST_CODE_CC);
                    }
                    else
                    {
                        // 查看人
                        if (pc.getCc() != null && pc.getCc().size() != 0)
                        {
                            // For any other state the cc list is only viewable, and it opens only
                            // when there is at least one recipient.
                            intent.putExtra("from", 3);
                            intent.putExtra("peoplelist", pc.getCc());
                            intent.setClass(PatchClockAuditFormActivity.this,
                                    BusinessMemActivity.class);
                            PatchClockAuditFormActivity.this.startActivity(intent);
                        }
                    }
                    PatchClockAuditFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });
        
        currentLocLay.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The on-site location opens only when it has an address. The search screen
        		// receives it with extra_show_loc false and a fixed popup title; otherwise a toast
        		// says there is no location.
        		if (pc.currentLoc != null && !TextUtils.isEmpty(pc.currentLoc.getAddress())) {
        			Intent intent = new Intent(PatchClockAuditFormActivity.this, PatchClockSearchLocActivity.class);
    				intent.putExtra("extra_check_loc", pc.currentLoc);
    				intent.putExtra("extra_show_loc", false);
    				intent.putExtra("extra_pop_title", "提交单据位置");
    				startActivity(intent);
        		} else {
        			T.showLong(PatchClockAuditFormActivity.this, "无位置信息");
        		}
        	}
        });
    }
    
    /**
     * Inflates the form, attaches it to body and sizes its rows from lp. It relies on lp, body and
     * backLayout, which initNavigationBar has already set.
     */
    private void initBody()
    {
        LayoutInflater inflater = LayoutInflater.from(PatchClockAuditFormActivity.this);
        bodyView = (RelativeLayout)inflater.inflate(R.layout.body_patcheck_audit_form,
                null);
        
        stateLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_state_layout);
        appcantLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_applicant_layout);
        dateLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_checkdate_layout);
        locLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_checkloc_layout);
        whyLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_why_layout);
        typeLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_checktype_layout);
        auditorLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_auditor_layout);
        reasonLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_reason_layout);
        ccLayout = (RelativeLayout)bodyView.findViewById(R.id.patchcheck_audit_cc_layout);
        auditLayout = (LinearLayout)bodyView.findViewById(R.id.patchcheck_audit_action_layout);
        missionLay = (RelativeLayout)bodyView.findViewById(R.id.mission_layout);
        missionListLay = (LinearLayout)bodyView.findViewById(R.id.mission_list_lay);
        
        stateText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_state);
        appcantText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_applicant);
        dateText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_checkdate);
        locText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_checkloc);
        typeText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_checktype);
        whyText = (InstantAutoComplete)bodyView.findViewById(R.id.patchcheck_audit_why);
        reasonText = (InstantAutoComplete)bodyView.findViewById(R.id.patchcheck_audit_reason);
        auditorText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_auditor);
        ccText = (TextView)bodyView.findViewById(R.id.patchcheck_audit_cc);
        
        locEnter = (ImageView)bodyView.findViewById(R.id.patchcheck_audit_checkloc_enter);
        ccEnter = (ImageView)bodyView.findViewById(R.id.patchcheck_audit_cc_enter);
        agreeBtn = (Button)bodyView.findViewById(R.id.patchcheck_audit_agree);
        disagreeBtn = (Button)bodyView.findViewById(R.id.patchcheck_audit_disagree);

        currentLocLay = (RelativeLayout)bodyView.findViewById(R.id.currentLocLay);
        currentLocTv = (TextView)bodyView.findViewById(R.id.currentLocTv);
        plocTitleTv = (TextView)bodyView.findViewById(R.id.patchcheck_audit_checkloc_text);
        
        listTopline = bodyView.findViewById(R.id.list_top_line);
        workListView = (ForScrollListView)bodyView.findViewById(R.id.work_list);
        workListView.setDivider(new ColorDrawable(0xffd1d1d1));
        workListView.setDividerHeight(1);
        
        body.addView(bodyView);
        
        // Single-line rows get a fixed height from lp. The why and reason rows below only get a
        // minimum, so longer text can make them taller.
        stateLayout.getLayoutParams().height = lp.tableRowH;
        appcantLayout.getLayoutParams().height = lp.tableRowH;
        dateLayout.getLayoutParams().height = lp.tableRowH;
        auditorLayout.getLayoutParams().height = lp.tableRowH;
        typeLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        whyLayout.setMinimumHeight(lp.tableRowH_Reason);
        reasonLayout.setMinimumHeight(lp.tableRowH_Reason);
        ccLayout.getLayoutParams().height = lp.tableRowH;
        currentLocLay.getLayoutParams().height = lp.tableRowH;

        locLayout.getLayoutParams().height = lp.tableRowH;
        
        // Both buttons take 88% of lp.more_item_otherH and lp.layoutW, truncated by the int cast;
        // a layoutW of 720 gives a width of 633.
        agreeBtn.getLayoutParams().height = (int)(lp.more_item_otherH*0.88);
        agreeBtn.getLayoutParams().width = (int)(lp.layoutW*0.88);
        disagreeBtn.getLayoutParams().height = (int)(lp.more_item_otherH*0.88);
        disagreeBtn.getLayoutParams().width = (int)(lp.layoutW*0.88);
        
        missionLay.getLayoutParams().height = lp.tableRowH;
        // The enter arrows are square, item_enter on each side; the on-site location icon only
        // gets the width.
        ccEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        locEnter.getLayoutParams().height = lp.item_enter;
        locEnter.getLayoutParams().width = lp.item_enter;
        ImageView  currentLocImg = (ImageView)bodyView.findViewById(R.id.currentLocImg);
        currentLocImg.getLayoutParams().width = lp.item_enter;
        
        // 返回按钮
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The on-screen back button and the hardware back key both go through whenback, so
                // the push result is set either way.
                whenback();
            }
        });
    }
    
    /**
     * Builds the navigation bar and the progress overlay.
     */
    private void initNavigationBar()
    {
        // 初始化竖屏比例
        lp = CAMApp.getInstance().getProportion();
        
        // These views come from navigation_bar, which onCreate set as the content view just before
        // this call.
        layout = (RelativeLayout)findViewById(R.id.layout);
        titleLayout = (RelativeLayout)findViewById(R.id.navigation_title_layout);
        title = (TextView)findViewById(R.id.navigation_title);
        body = (RelativeLayout)findViewById(R.id.navigation_body);
        backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
        backText = (TextView)findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
        // This screen has no right-hand action.
        rightLayout.setVisibility(View.GONE);
        
        title.setText(titleStr);
        // onCreate reads the back extra only after this call, so backStr is still null here and
        // the label starts as 返回. onCreate's push branch or setView replaces it later.
        if (!StringUtil.isEmpty(backStr)) {
        	backText.setText(backStr);
        } else {
        	backText.setText("返回");
        }
        
        // 设置竖屏比例
        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;
        
        // 加载条
        progressbar = (RelativeLayout)LayoutInflater.from(PatchClockAuditFormActivity.this).inflate(R.layout.progressbar_file,
                null);
        // The progress overlay is sized to the full screen height and added to body before the
        // form. PushHandler, audit and AuditHandler toggle its visibility.
        pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView)progressbar.findViewById(R.id.progressbar_text);
        pbLayout.getLayoutParams().height = lp.screenH;
        body.addView(progressbar);
    }
    
    /**
     * 从Push消息打开申请单时，处理服务器返回的数据
     * 
     */
    private class PushHandler extends Handler
    {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg)
        {
            // Hidden whatever the reply is, including an empty message, so a failed load does not
            // leave the overlay showing.
            progressbar.setVisibility(View.GONE);
            
            if (msg == null || msg.obj == null)
                return;
            JSONObject json = (JSONObject)msg.obj;
            if (json == null)
                return;
            // A reply that Helper.check accepts is parsed. Any other reply shows its explanation
            // and hides the agree/reject buttons.
            if (Helper.check(json))
            {//申请单更新
                JSONArray list = json.optJSONArray("list");
                if (list != null)
                {
                    // Each entry builds a new pc, so with several entries the last one parsed is
                    // shown. With an empty list pc stays null on the push path and setView is not
                    // called.
                    for (int i = 0; i < list.length(); i++)
                    {
                        try
                        {
                            JSONObject jb = (JSONObject)list.get(i);
                            pc = new PatchClock();
                            pc.setId(jb.optString("id"));
                            // optInt gives 0 for a missing state, and setView treats 0 as pending
                            // and shows the audit buttons.
                            pc.setState(jb.optInt("state"));
                            pc.setWhy(jb.optString("applyreason"));
                            pc.setReason(jb.optString("reject"));
                            pc.setAuditor(jb.optString("auditor"));
                            pc.setApplicant(jb.optString("applyname"));
                            
                            CheckLoc cl = new CheckLoc();
                            cl.setAddress(jb.optString("location"));
                            // optDouble gives NaN for missing coordinates. setView passes them to
                            // PatchClockUtil.isNomalGeoPoint to decide whether the location row
                            // opens PatchClockSearchLocActivity.
                            cl.setLat(jb.optDouble("lat"));
                            cl.setLng(jb.optDouble("lng"));
                            pc.setCheckLoc(cl);
                            
                            //现场位置
                            CheckLoc cl2 = new CheckLoc();
                            // The on-site location goes into the public currentLoc field. setView
                            // shows its row, and the long padded labels, only when this address is
                            // not empty.
                            cl2.setAddress(jb.optString("currentLocation"));
                            cl2.setLat(jb.optDouble("currentLat"));
                            cl2.setLng(jb.optDouble("currentLng"));
                            pc.currentLoc = cl2;
                            // optLong gives 0 when the time is missing; setView formats it with
                            // BusinessUtil.transferLongToDate.
                            pc.setCheckDate(jb.optLong("patchchecktime"));
                            pc.setCheckType(jb.optInt("patchchecktype"));
                            
                            //任务
                            JSONArray missionlist = jb.optJSONArray("missionlist");
                            // Missions are assigned only when the array has entries; otherwise
                            // misionList keeps whatever a new PatchClock starts with.
                            if (missionlist != null && missionlist.length() > 0) {
	                            ArrayList<MissionWork> works = new ArrayList<MissionWork>();
	                            for (int j = 0; j < missionlist.length(); j++) {
	                            	JSONObject optJSONObject = missionlist.optJSONObject(j);
	                            	MissionWork mw = new MissionWork();
	                            	mw.name = optJSONObject.optString("name");
	                            	mw.id = optJSONObject.optString("missionid");
	                            	mw.hour = optJSONObject.optDouble("taketime");
	                            	mw.projectName = optJSONObject.optString("projectname");
	                            	mw.state = optJSONObject.optInt("state");
	                            	works.add(mw);
	                            }
	                            pc.misionList = works;
                            }
                            
                            // Blank ids are dropped. If "ccs" is absent, setCc is not called at
                            // all.
                            JSONArray jsonArray = jb.optJSONArray("ccs");
                            if (jsonArray != null)
                            {
                                ArrayList<String> cc = new ArrayList<String>();
                                for (int j = 0; j < jsonArray.length(); j++)
                                {
                                    String id = jsonArray.optString(j);
                                    if (!StringUtil.isEmpty(id))
                                    {
                                        cc.add(id);
                                    }
                                }
                                
                                pc.setCc(cc);
                            }
                            //工作
                            JSONArray workJSONArray = jb.optJSONArray("works");
                            if (workJSONArray != null) {
                            	// JSONUtils.getProject turns the works array into workList, which
                            	// setView hands to ProjectWorkAdapter.
                            	pc.workList = JSONUtils.getProject(workJSONArray);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A JSONException only logs, and the loop moves on to the next entry.
                            e.printStackTrace();
                        }
                    }
                    if (pc != null)
                    {
                        // A pushed form has no "from" extra, so it is derived from the state.
                        // whenback later returns it to the caller.
                        from = PatchClockUtil.getAuditFrom(pc.getState());
                        setView();
                    }
                }
            }
            else
            {
                String explanation = json.optString("explanation");
                T.showShort(PatchClockAuditFormActivity.this, explanation);
                // Hidden so that no agree/reject action is offered for a form that failed to load.
                if (auditLayout != null)
                    auditLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Fills every row from pc and attaches the listeners. pc and its check location must be
     * non-null because both are read directly. Mission views are appended, not replaced, so this
     * runs once per screen.
     */
    private void setView()
    {
        // Push: same back label as in onCreate. Otherwise a plain list open (function -1 and not
        // from the to-do list) shows the title PatchClockUtil gives for from; other opens show 返回.
        if (!StringUtil.isEmpty(pushId)) {
        	if (!StringUtil.isEmpty(backStr)) {
            	backText.setText(backStr);
            } else {
            	backText.setText("首页");
            }
        } else {
        	if (function == -1 && !isFromNeedDealt) {
        		backText.setText(PatchClockUtil.getAuditListTitleStr(from));
        	} else {
        		backText.setText("返回");
        	}
        }
        
        // An empty state string or applicant leaves the text the layout was inflated with.
        String state = PatchClockUtil.getStateStr(pc.getState());
        if (!StringUtil.isEmpty(state))
            stateText.setText(state);
        
        if (!StringUtil.isEmpty(pc.getApplicant()))
            appcantText.setText(pc.getApplicant());
        
        dateText.setText(BusinessUtil.transferLongToDate(pc.getCheckDate()));
        
        if (pc.getCheckLoc() != null
                && !StringUtil.isEmpty(pc.getCheckLoc().getAddress()))
            locText.setText(pc.getCheckLoc().getAddress());
        // The arrow shows only for a usable point. The row listener below repeats the same test,
        // so tapping a row without a valid point does nothing.
        if (PatchClockUtil.isNomalGeoPoint(pc.getCheckLoc().getLat(),pc.getCheckLoc().getLng())) {
        	locEnter.setVisibility(View.VISIBLE);
        }
        else {
        	locEnter.setVisibility(View.GONE);
        }
        // Only type 1 reads as sign-out; 0 and any other value show sign-in.
        if (pc.getCheckType() == 1)
        {
            typeText.setText("签退");
        }
        else
        {
            typeText.setText("签到");
        }
        locLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PatchClockUtil.isNomalGeoPoint(pc.getCheckLoc().getLat(),pc.getCheckLoc().getLng())) {
					Intent intent = new Intent();
					intent.setClass(PatchClockAuditFormActivity.this, PatchClockSearchLocActivity.class);
					intent.putExtra("extra_check_loc", pc.getCheckLoc());
					intent.putExtra("extra_show_loc", false);
					// The popup title comes from the static locationTitle of
					// PatchClockFormActivity, which is shared with that screen.
					intent.putExtra("extra_pop_title", PatchClockFormActivity.locationTitle);
					startActivity(intent);
				}
			}
		});
        
        if (!StringUtil.isEmpty(pc.getWhy()))
        {
            whyText.setText(pc.getWhy());
            // A filled explanation is shown read-only; an empty one leaves the field as inflated.
            whyText.setEnabled(false);
        }
        
        // Each mission is copied into missionWorkList and shown as a CheckMissionView. Its
        // RemoveWorkListener removes both the view and the list entry.
        if (pc.misionList != null && pc.misionList.size() > 0) {
        	missionLay.setVisibility(View.VISIBLE);
        	missionListLay.setVisibility(View.VISIBLE);
        	CheckMissionView view;
        	for (MissionWork mw : pc.misionList) {
        		missionWorkList.add(mw);
        		view = new CheckMissionView(this, new RemoveWorkListener(), mw, true, true, false);
        		missionListLay.addView(view);
        	}
        }
        
        if (!StringUtil.isEmpty(pc.getAuditor()))
        {
            auditorText.setText(pc.getAuditor());
        }
        else
        {
            // The auditor row is hidden entirely when no auditor name is present.
            auditorLayout.setVisibility(View.GONE);
        }
        
        // The reason row is shown read-only when there is text and hidden otherwise. The screen
        // never reads text back from reasonText.
        if (!StringUtil.isEmpty(pc.getReason()))
        {// 如果有审批意见，则可以进行查看
            reasonText.setText(pc.getReason());
            reasonText.setEnabled(false);
        }
        else
        {
            reasonLayout.setVisibility(View.GONE);
        }
        
        // With no cc ids the text keeps its inflated value, but the row still responds to taps
        // through listener.
        if (pc.getCc() != null && pc.getCc().size() > 0)
        {// 如果有抄送人，查看后可以跳转到抄送人界面
            ccText.setText(PatchClockUtil.getCcString(pc.getCc()));
            if (pc.getCc().size() > 2)
            {
                ccText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            else
            {
                ccText.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        
        // Only state 0 gets the buttons. Agree submits directly through AuditListener(0); reject
        // opens the reject screen through AuditListener(1).
        if (pc.getState() == 0)
        {// 待审批状态的，就可以审批操作
            agreeBtn.setText("同意");
            disagreeBtn.setText("驳回");
            agreeBtn.setOnClickListener(new AuditListener(0));
            disagreeBtn.setOnClickListener(new AuditListener(1));
        }
        else
        {// 非待审批状态，就不可以执行审批操作了
            auditLayout.setVisibility(View.GONE);
        }
        
        // When an on-site location exists, setLongTvTitle pads every label to six full-width
        // columns and the location title is padded to match. Length plus spaces makes six, so a
        // 4-character title gets two spaces; titles of six or more characters get none.
        if (pc.currentLoc != null && !TextUtils.isEmpty(pc.currentLoc.getAddress())) {
        	setLongTvTitle();
        	currentLocTv.setText(pc.currentLoc.getAddress());
        	if (!TextUtils.isEmpty(PatchClockFormActivity.locationTitle)) {
				String ps = "";
				switch (PatchClockFormActivity.locationTitle.length()) {
				case 1:
				    ps = "　　　　　";
				    break;
				case 2:
				    ps = "　　　　";
				    break;
				case 3:
				    ps = "　　　";
				    break;
				case 4:
				    ps = "　　";
				    break;
				case 5:
				    ps = "　";
				    break;
				}
				plocTitleTv.setText(PatchClockFormActivity.locationTitle+ps);
        	}
        }
        else {
        	// Without an on-site location, a 1-character title gets three spaces and a 2-character
        	// title two, both reaching four columns. A 3-character title gets three spaces, longer
        	// titles get none, and the on-site row is hidden.
        	if (!TextUtils.isEmpty(PatchClockFormActivity.locationTitle)) {
				String ps = "";
				switch (PatchClockFormActivity.locationTitle.length()) {
				case 1:
				    ps = "　　　";
				    break;
				case 2:
				    ps = "　　";
				    break;
				case 3:
				    ps = "　　　";
				    break;
				}
				plocTitleTv.setText(PatchClockFormActivity.locationTitle+ps);
        	}
        	
        	currentLocLay.setVisibility(View.GONE);
        }
        
        // workList may be null. The line above the list shows only when it has entries.
        adapter = new ProjectWorkAdapter(this, pc.workList, CAMApp.getInstance());
		adapter.setShowCheckedIcon(false);
		workListView.setAdapter(adapter);
		
		if (pc.workList != null && pc.workList.size() > 0) {
			listTopline.setVisibility(View.VISIBLE);
		} else {
			listTopline.setVisibility(View.GONE);
		}
        
        // 事件监听
        listener();
    }
    
    /**
     * Rewrites each row label as its text plus full-width spaces, six columns in all (for example
     * 状态 plus four spaces), so the labels line up with the padded location title.
     */
    private void setLongTvTitle() {
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_state_text)).setText("状态　　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_applicant_text)).setText("申请人　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_checktype_text)).setText("类型　　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_checkdate_text)).setText("时间　　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_why_text)).setText("说明　　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_auditor_text)).setText("审批人　　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_reason_text)).setText("审批意见　　");
    	((TextView)bodyView.findViewById(R.id.patchcheck_audit_cc_text)).setText("抄送　　　　");
    }

    /**
     * Routes a button tap by action code, which setView fixes when it creates the listener: 0
     * agrees, 1 rejects, and any other value does nothing.
     */
    private class AuditListener implements View.OnClickListener
    {
        private int action;
        
        public AuditListener(int action)
        {
            this.action = action;
        }
        
        @Override
        public void onClick(View v)
        {
            if (action == 0)
            {
                check();
            }
            else if (action == 1)
            {// 点击了驳回
                // A rejection is not sent from here. The reject screen gets pc, its cc list, from
                // 3 and function when set, and onActivityResult forwards that screen's RESULT_OK
                // reply.
                Intent intent = new Intent();
                intent.putExtra("from", 3);
                intent.putExtra("ccs", pc.getCc());
                intent.putExtra("object", pc);
                if (function != -1) {
                	intent.putExtra("function", function);
                }
                intent.setClass(PatchClockAuditFormActivity.this,
                        PatchClockRejectActvity.class);
                PatchClockAuditFormActivity.this.startActivityForResult(intent,
                        REQUEST_CODE_REJECT);
                PatchClockAuditFormActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        }
    }
    
    /**
     * 处理补签申请单审批结果
     * 
     */
    private class AuditHandler extends Handler
    {
        /**
         * The same action code that was passed to audit; it picks the toast and the state returned
         * to the caller.
         */
        private int action;
        
        public AuditHandler(int action)
        {
            this.action = action;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Hidden before any checks, so the overlay also clears when the message carries no
            // data.
            if (progressbar != null)
            {
                progressbar.setVisibility(View.GONE);
            }
            
            if (msg == null || msg.obj == null)
                return;
            JSONObject json = (JSONObject)msg.obj;
            if (json == null)
                return;
            // On success the form closes with a result. On failure it stays open so the approver
            // can try again.
            if (Helper.check(json))
            {
                if (action == 0)
                {
                    showToast("已同意");
                }
                else if (action == 1)
                {
                    showToast("已驳回");
                }
                
                // CAMApp.minusPatchcheckApproval is called with 1 once per successful audit,
                // before the screen closes.
                CAMApp.getInstance().minusPatchcheckApproval(1);

                // Screens opened with a function value also broadcast upload_todo_list_filter with
                // the id and function, for any receiver registered for that action.
                if (function != -1) {
                	Intent intent = new Intent("upload_todo_list_filter");
                	intent.putExtra("id", pc.getId());
                	intent.putExtra("function", function);
                	PatchClockAuditFormActivity.this.sendBroadcast(intent);
                }
                
                Intent intent = new Intent();
                intent.putExtra("id", pc.getId());
                // Agree (action 0) returns state 1 and reject returns 2. option carries pc's
                // reason as it was loaded, and ccs carries the current list, including any picker
                // changes.
                intent.putExtra("state", action == 0 ? 1 : 2);
                intent.putExtra("option", pc.getReason());
                intent.putExtra("ccs", pc.getCc());
                setResult(RESULT_OK, intent);
                PatchClockAuditFormActivity.this.finish();
                PatchClockAuditFormActivity.this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            else
            {
                // The server's explanation is preferred; a generic retry message is the fallback.
                String explanation = json.optString("explanation");
                if (!StringUtil.isEmpty(explanation))
                {
                    showToast(explanation);
                }
                else
                {
                    showToast("审批失败，请稍候再试");
                }
            }
        }
    }
    
    /**
     * The agree path submits action 0 at once, with no confirmation step.
     */
    private void check()
    {
        audit(0);
    }
    
    /**
     * 向服务器提交审批
     * 
     */
    private void audit(int action)
    {
    	// Does nothing without pc. Sends the id, the action, pc's reason and the current cc list,
    	// then shows the progress bar that AuditHandler hides.
    	if (pc != null) {
    		  new PatchClockAuditTask(PatchClockAuditFormActivity.this,
                      new AuditHandler(action), null).exe(pc.getId(), action,
              pc.getReason(),
              pc.getCc());
            if (progressbar != null)
                progressbar.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showToast(String str)
    {
        // Empty text produces no toast at all.
        if (!StringUtil.isEmpty(str))
            T.showShort(this, str);
    }
    
    /**
     * Only the push path sets a result, carrying from. Otherwise finishing without setResult gives
     * the caller RESULT_CANCELED.
     */
    private void whenback()
    {
    	if (!StringUtil.isEmpty(pushId)) {
    		Intent intent = new Intent();
    		intent.putExtra("from", from);
            setResult(RESULT_OK, intent);
    	}
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed so that whenback's result and slide-out animation apply; other
        // keys go to the default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                whenback();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Removes a mission both from the view list and from missionWorkList when its CheckMissionView
     * reports removal.
     */
    private class RemoveWorkListener implements RemoveListener
    {

        @Override
        public void onRemove(CheckMissionView v, MissionWork w) {
        	missionListLay.removeView(v);
        	missionWorkList.remove(w);
        }
    
    }
}
