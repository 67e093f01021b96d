/*
 * Shows an approval screen where the user writes an opinion, optionally picks a next node, a main
 * recipient and copy recipients, and submits the operation through FreeFlowTask. onCreate reads
 * the intent extras first, then runs initUI, initAdater and initEvent in that order, because the
 * later two use the views that initUI looks up. Picks from child screens come back through
 * onActivityResult into the shared fields nodecode, mainuser and ccsChoiced, which doSubmit reads.
 * Network results arrive on the Handler fields; each one turns off the baffle overlay before it
 * acts on the result.
 */
package com.cyvonia.cam.android.needdealt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customform.activity.ReasonListActivity;
import com.cyvonia.cam.android.customform.bean.ReasonBean;
import com.cyvonia.cam.android.customform.task.QueryReasonTask;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.needdealt.task.FreeFlowTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class PhoneApprovalOperateActivity extends BaseWatcherActivity
{
    /**
     * Intent key for the operation type. initUI uses it to decide which rows to hide, and doSubmit
     * uses it to decide which checks to run. It defaults to 0, which hides no rows and skips the
     * node and main-recipient checks.
     */
    public static final String EXTRA_OPERATE = "extra_operate";
    /**
     * Intent key for the maximum opinion length. initUI uses 50 when it is absent, for both the
     * hint and the input filter.
     */
    public static final String EXTRA_CONTENTLENGTH = "extra_contentlength";
    private CAMApp app;
    private LayoutProportion lp;
    private EditHistoryDB dbHelper;
    
    private RelativeLayout titeLayout;
    private ImageView img_back;
    
    private RelativeLayout tr_next;
    private RelativeLayout tr_maincopy;
    private RelativeLayout tr_copy;
    private TextView tv_next;
    private TextView tv_maincopy;
    private TextView tv_copy;
    
    private TextView commomReasonTv;
    private InstantAutoComplete edt_reason;
    private TextView tv_title;
    private TextView tv_back;

    private String  nodecode;//环节code
    private String mainuser;//主送人userid
    
    /**
     * Replaced as a whole by the SelectStaffActivity result. getSerializableExtra returns null
     * when "newList" is missing, so every reader checks for null before using it.
     */
    private ArrayList<Staff> ccsChoiced = new ArrayList<Staff>();
//抄送人
    private int operateType;
    private String auditid;
    private String typeid;
    
    private String titleText;
    private String backText;
    
    /**
     * Filled on the first successful fetch and reused after that, so later taps on tv_next open
     * the picker without another request.
     */
    private ArrayList<Staff> nextNodes = new ArrayList<Staff>();//下一环节
    /**
     * Cached participants for the current nodecode only. It is cleared when a different node is
     * chosen, so the next tap fetches the participants for the new node.
     */
    private ArrayList<Staff> mainCopys = new ArrayList<Staff>();//主送
    /**
     * Backing list for the opinion dropdown. It holds either the first opinionCount reasons or the
     * stored input history.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    /**
     * Comes either from QueryReasonTask (message what 0) or from the list that ReasonListActivity
     * returns.
     */
    private ArrayList<ReasonBean> reasonList = new ArrayList<ReasonBean>();
    private RelativeLayout baffleLayout;
    /**
     * Receives the QueryReasonTask result started in onCreate. Code 101 shows the message text,
     * and 0 stores the reasons. The overlay is hidden after every message, whatever its code, so a
     * failed or unknown result still clears the overlay shown in onCreate.
     */
    private Handler queryHander = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 101:
                    T.show(PhoneApprovalOperateActivity.this, (String) msg.obj);
                    break;
                case 0:
                    reasonList = (ArrayList<ReasonBean>)msg.obj;
                    break;
                default:
                    break;
            }
            
            baffleLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * Upper bound on how many fetched reasons appear in the dropdown. With the default 0 the
     * dropdown is empty when ableAduitOpinion is set.
     */
    private int opinionCount;
    private ArrayAdapter<String> reasonAdapter;

    /**
     * When true, the common-reason link is shown, reasons are fetched on start, and the dropdown
     * uses those reasons instead of the database history.
     */
    private boolean ableAduitOpinion;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_phoneapproval_operate);
        app=CAMApp.getInstance();
        lp=app.getProportion();
        dbHelper=app.getHistoryDbHelper(app.getTenant());
        
        // These keys must be read before initUI, because initUI reads titleText, backText,
        // operateType and ableAduitOpinion.
        auditid=getIntent().getStringExtra("id");
        typeid=getIntent().getStringExtra("typeid");
        titleText=getIntent().getStringExtra("title");
        operateType=getIntent().getIntExtra(EXTRA_OPERATE, 0);
        backText=getIntent().getStringExtra("back");
        opinionCount = getIntent().getIntExtra("opinioncount", 0);
        ableAduitOpinion = getIntent().getBooleanExtra("ableaduitopinion", false);
        initUI();
        initAdater();
        initEvent();
        
        // The overlay stays visible until queryHander receives any message.
        if(ableAduitOpinion) {
            baffleLayout.setVisibility(View.VISIBLE);
            QueryReasonTask reasonTask = new QueryReasonTask(this, queryHander, null); 
            reasonTask.exe();
        }
    }

    /**
     * Fills historyList and then shows it. For example, with 5 fetched reasons and opinionCount 3,
     * the texts of reasons 0 to 2 are added. Without ableAduitOpinion, the list is replaced by the
     * database records for arguments 19 and 1. An empty field gets a new adapter over historyList
     * plus an opened dropdown. A non-empty field hands its text to the field's own actionFilter.
     */
    private void showHistoryReason() {
        if(ableAduitOpinion) {
            historyList.clear();
            for (int i = 0; i < reasonList.size(); i++)
            {
                if(i < opinionCount) {
                    ReasonBean reasonBean = reasonList.get(i);
                    historyList.add(reasonBean.text);
                }
            }
            reasonAdapter.notifyDataSetChanged();
        } else{
            // This replaces the list reference, so only the new adapter built below sees the
            // database records.
            historyList = dbHelper.getHistroryRecode(19,1);
        }
        
        String input = edt_reason.getText().toString();
        if (input == null || input.equals(""))
        {
           
            reasonAdapter = new ArrayAdapter<String>(PhoneApprovalOperateActivity.this,
                    R.layout.edit_history_item, historyList);
            edt_reason.setAdapter(reasonAdapter);
            reasonAdapter.notifyDataSetChanged();
            edt_reason.showDropDown();
        }
        else{
            edt_reason.actionFilter();
        }
        

    }

    private void initEvent()
    {
        // A tap on the opinion field refreshes and opens the suggestion list.
        edt_reason.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {
              showHistoryReason();
            }
            
        });
        
        // Passes the current reasons to the list screen under request code 10, which
        // onActivityResult handles.
        commomReasonTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(PhoneApprovalOperateActivity.this, ReasonListActivity.class);
                intent.putExtra("list", reasonList);
                startActivityForResult(intent, 10);
            }
        });
    }
    
    /**
     * Binds an adapter over a new empty local list, which hides the reasonList field inside this
     * method. Suggestions therefore appear only after showHistoryReason rebinds the adapter.
     */
    private void initAdater()
    {
        // Adapter
     ArrayList<String> reasonList = new ArrayList<String>();
     reasonAdapter = new ArrayAdapter<String>(this,
             R.layout.edit_history_item, reasonList);
     edt_reason.setAdapter(reasonAdapter);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {   
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers leave every earlier choice unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode)
            {
                case FORSULT_NEXT:
                    String name=intent.getStringExtra("name");
                    String code=intent.getStringExtra("id");
                    // Main recipients are fetched per node, so choosing a different node clears
                    // the chosen main user, its label and the cached participants. The first
                    // choice, or choosing the same node again, keeps them.
                    if(!TextUtils.isEmpty(nodecode)&&!nodecode.equals(code)){
                        mainCopys.clear();
                        mainuser = null;
                        tv_maincopy.setText("");
                    }
                    nodecode=code;
                    tv_next.setText(name);
                    break;
                case FORSULT_MAINCOPY:
                    String nameMain=intent.getStringExtra("name");
                    mainuser=intent.getStringExtra("id");
                    tv_maincopy.setText(nameMain);
                    break;
                case FORSULT_COPY:
                    // A null or empty result clears the label, so the user can remove every copy
                    // recipient.
                    ccsChoiced = (ArrayList<Staff>) intent.getSerializableExtra("newList");
                    if (ccsChoiced != null && ccsChoiced.size() > 0){
                        tv_copy.setText(GetAttdsCCsUtil.getNameStringByArray(ccsChoiced));
                    }else{
                        tv_copy.setText("");
                    }
                    break;
                case 10:
                    // Keeps the list that ReasonListActivity returns, so the next launch gets it
                    // back. A selected reason fills the field, and the cursor moves to the end of
                    // the text.
                    reasonList = (ArrayList<ReasonBean>)intent.getSerializableExtra("list");
                    ReasonBean selectReason = (ReasonBean) intent.getSerializableExtra("data");
                    if(selectReason != null) {
                        edt_reason.setText(selectReason.text);
                        edt_reason.setSelection(edt_reason.getText().length()); 
                    }
                    
                default:
                    break;
            }
        }
    }
    
    private void initUI()
    {
        // The progress overlay is inflated once into reject_reason_baffle and starts switched off.
        // Each request turns it on, and the matching handler turns it off.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        Helper.setProgressFor6((ProgressBar) dialogView.findViewById(R.id.progressBar1));
        baffleLayout = (RelativeLayout) findViewById(R.id.reject_reason_baffle);
        baffleLayout.addView(dialogView);
        Helper.waitingOff(baffleLayout);
        
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                goback();
            }
        });
        img_back = (ImageView) findViewById(R.id.img_backicon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        commomReasonTv = (TextView) this.findViewById(R.id.edit_reason_tv);
        if(!TextUtils.isEmpty(titleText)){
            tv_title.setText(titleText);
        }
        if(!TextUtils.isEmpty(backText)){
            tv_back.setText(backText);
        }
        // Without the flag, the common-reason link keeps the visibility set by the layout.
        if (ableAduitOpinion)
        {
            commomReasonTv.setVisibility(View.VISIBLE);
        }

        // Title and back-icon sizes come from the app's LayoutProportion, not from the layout
        // file.
        titeLayout.getLayoutParams().height=lp.titleH;
        img_back.getLayoutParams().height=lp.title_backH;
        img_back.getLayoutParams().width=lp.title_backW;
        
        tr_next=(RelativeLayout)findViewById(R.id.tr_next);
        tv_next=(TextView)findViewById(R.id.tv_next);
        
        tr_maincopy=(RelativeLayout)findViewById(R.id.tr_maincopy);
        tv_maincopy=(TextView)findViewById(R.id.tv_maincopy);
        tr_copy=(RelativeLayout)findViewById(R.id.tr_copy);
        tv_copy=(TextView)findViewById(R.id.tv_copy);
        edt_reason=(InstantAutoComplete)findViewById(R.id.edt_reason);
        /*
         * 添加审批意见长度的限制
         */
        int cl = getIntent().getIntExtra(EXTRA_CONTENTLENGTH, 50);
        // The hint and the LengthFilter use the same cl value, so the stated limit matches what
        // the field accepts.
        edt_reason.setHint("请输入审批意见" + "(最多" + cl + "个字符)");
        edt_reason.setFilters( new InputFilter[]{  new InputFilter.LengthFilter(cl)}); 
        TextView tv_reason=(TextView)findViewById(R.id.tv_reason);
        // The top padding is half of the row height left over after the text size is scaled by
        // 1.4166. For example, tableRowH 100 and text size 24 give (100 - 33.9984) / 2 = 33 after
        // truncation.
        int pading=(int)((lp.tableRowH-tv_reason.getTextSize()*1.4166f)/2);
        tv_reason.setPadding(0, pading, 0, 0);
        edt_reason.setPadding(0, pading, 0, 0);
        
        Button btn_submit=(Button)findViewById(R.id.btn_submit);
        btn_submit.getLayoutParams().width=lp.submitW;
        btn_submit.getLayoutParams().height=lp.submitH;
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSubmit();
            }
        });
        
        View rl_copy=findViewById(R.id.rl_copy);
        rl_copy.setOnClickListener(new CopyListener());
        
        //隐藏一些节点
        switch (operateType)
        {
            case 2:
                tr_next.setVisibility(View.GONE);
                findViewById(R.id.nextLine).setVisibility(View.GONE);
                tr_maincopy.setVisibility(View.GONE);
                findViewById(R.id.maincopyLine).setVisibility(View.GONE);
                break;
            case 3:
                tr_next.setVisibility(View.GONE);
                findViewById(R.id.nextLine).setVisibility(View.GONE);
                tr_maincopy.setVisibility(View.GONE);
                findViewById(R.id.maincopyLine).setVisibility(View.GONE);
                tr_copy.setVisibility(View.GONE);
                findViewById(R.id.copyLine).setVisibility(View.GONE);
                break;
            case 4:
                tr_next.setVisibility(View.GONE);
                findViewById(R.id.nextLine).setVisibility(View.GONE);
                tr_maincopy.setVisibility(View.GONE);
                findViewById(R.id.maincopyLine).setVisibility(View.GONE);
                break;
            case 1:
                    break;
        }
        
        // Node choices are fetched for auditid only once; nextHandler receives them and opens the
        // picker.
        tv_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(nextNodes!=null&&nextNodes.size()>0){
                    goSelect4Next();
                    return;
                }
                Helper.waitingOn(baffleLayout);
                FreeFlowTask task=new FreeFlowTask(PhoneApprovalOperateActivity.this, nextHandler, null);
                task.getFreeFlowNodes(auditid);
            }
        });
        
        tv_maincopy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Participants depend on the node, so a node must be chosen first.
                if(TextUtils.isEmpty(nodecode)){
                    T.showShort(PhoneApprovalOperateActivity.this, "请先选择下一环节");
                    return;
                }
                if(mainCopys!=null&&mainCopys.size()>0){
                    goSelect4MainCopy();
                    return;
                }
                Helper.waitingOn(baffleLayout);
                FreeFlowTask task=new FreeFlowTask(PhoneApprovalOperateActivity.this, mainCopyHandler, null);
                task.getFreeFlowParticipants(nodecode,auditid);
            }
        });
        
    }
    
    /**
     * Request codes that onActivityResult uses to tell apart the next-node, main-recipient and
     * copy pickers.
     */
    private final int FORSULT_NEXT=1001;
    private final int FORSULT_MAINCOPY=1002;
    private final int FORSULT_COPY=1003;
    /**
     * Code 0 caches the nodes and opens the picker right away. Code 2 shows the error text when it
     * is a String, then falls through to default. The overlay is hidden for every code.
     */
    private Handler nextHandler=new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Helper.waitingOff(baffleLayout);
            switch (msg.what)
            {
                case 0:
                    nextNodes = (ArrayList<Staff>) msg.obj;
                    goSelect4Next();
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        T.showShort(PhoneApprovalOperateActivity.this,
                                (String) msg.obj);
                    }
                default:
                    break;
            }
            return true;
        }
    });

    private void goSelect4Next()
    {
        // The picker returns the chosen node as "name" and "id", which the FORSULT_NEXT case
        // reads.
        Intent intent=new Intent(PhoneApprovalOperateActivity.this, SelectListActivity.class);
        intent.putExtra("extra_needsearch", false);
        intent.putExtra("title", "下个环节");
        intent.putExtra("extra_data", nextNodes);
        startActivityForResult(intent,FORSULT_NEXT);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private Handler mainCopyHandler=new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            Helper.waitingOff(baffleLayout);
            switch (msg.what)
            {
                case 0:
                    // The list is stored before the picker opens, so later taps reuse it while
                    // nodecode stays the same.
                    mainCopys = (ArrayList<Staff>) msg.obj;
                    goSelect4MainCopy();
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        T.showShort(PhoneApprovalOperateActivity.this,
                                (String) msg.obj);
                    }
                default:
                    break;
            }
            return true;
        }
    });
    
    private void goSelect4MainCopy()
    {
        // The picker returns the chosen participant as "name" and "id", which the FORSULT_MAINCOPY
        // case reads.
        Intent intent=new Intent(PhoneApprovalOperateActivity.this, SelectListActivity.class);
        intent.putExtra("extra_needsearch", false);
        intent.putExtra("title", "主送");
        intent.putExtra("extra_data", mainCopys);
        startActivityForResult(intent,FORSULT_MAINCOPY);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * On code 0 it broadcasts "upload_todo_list_filter" with function 19, typeid and the audit id,
     * sets RESULT_OK and closes the screen. On code 2 it shows the error text and keeps the screen
     * open, so the input stays and the user can submit again.
     */
    private Handler submitHandler=new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Helper.waitingOff(baffleLayout);
            switch (msg.what)
            {
                case 0:
                    T.showShort(PhoneApprovalOperateActivity.this, "提交成功");
                    Intent refresh=new Intent("upload_todo_list_filter");
                    refresh.putExtra("function", 19);
                    refresh.putExtra("typeid", typeid);
                    refresh.putExtra("id", auditid);
                    sendBroadcast(refresh);
                    setResult(RESULT_OK);
                    goback();
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        T.showShort(PhoneApprovalOperateActivity.this,
                                (String) msg.obj);
                    }
                default:
                    break;
            }
            return true;
        }
    });

    private void doSubmit()
    {
        // Only type 1 requires a node and a main recipient. Other types send nodecode and mainuser
        // as they stand, which may be null.
        switch (operateType){
            case 1://提交下个环节
               if(TextUtils.isEmpty(nodecode)){
                   T.showShort(PhoneApprovalOperateActivity.this, "请选择下个环节");
                   return;
               }
               if(TextUtils.isEmpty(mainuser)){
                   T.showShort(PhoneApprovalOperateActivity.this, "请选择主送");
                   return;
               }
                break;
            default:
                break;
        }
        
        // The text is trimmed before the check, so an opinion made only of spaces is rejected, and
        // the trimmed text is what gets sent.
        String reason=edt_reason.getText().toString().trim();
        if(TextUtils.isEmpty(reason)){
            T.showShort(PhoneApprovalOperateActivity.this, "请填写审批意见");
            return;
        }
        Helper.waitingOn(baffleLayout);
        // The list stays empty rather than null when no copy recipient is chosen; it holds each
        // chosen staff member's getCode value.
        ArrayList<String> ccsIds = new ArrayList<String>();
        if (null != ccsChoiced && ccsChoiced.size() > 0)
        {
            for (int i = 0; i < ccsChoiced.size(); i++)
            {
                ccsIds.add(ccsChoiced.get(i).getCode()) ;
            }
        }
        FreeFlowTask freeFlowTask = new FreeFlowTask(this, submitHandler, null);
        freeFlowTask.submit(auditid, operateType, nodecode, mainuser, ccsIds, reason);
    }
    
    /**
     * The shared exit path for the back row, the back key and a successful submit. It finishes
     * with the right-slide animation.
     */
    private void goback(){
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * Consumes the back key so that leaving always goes through goback and its animation; other
     * keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goback();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Passes the current copy selection to the picker only when it is non-empty, so the picker
     * opens with that selection. The FORSULT_COPY result then replaces it as a whole.
     */
    private class CopyListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent selectCcs_intent = new Intent(PhoneApprovalOperateActivity.this,
                    SelectStaffActivity.class);
            if (null != ccsChoiced && ccsChoiced.size() > 0)
            {
                selectCcs_intent.putExtra("newList", ccsChoiced);
            }
            startActivityForResult(selectCcs_intent, FORSULT_COPY);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
