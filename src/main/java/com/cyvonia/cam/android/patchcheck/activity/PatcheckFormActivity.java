/*
 * Shows one attendance-correction request as a form, editable for a new submission or read-only
 * for an existing one, and runs the fetch, submit and repeal network tasks for it. onCreate picks
 * the mode. A pushed "id" extra, or a from==4 Patcheck that already has an id, triggers
 * postPatcheck, whose PatcheckHandler fills the shared pc field and then calls setView. A from==4
 * Patcheck without an id goes to setView4 for editing, and any other passed Patcheck goes straight
 * to setView. The fields pc, from and pushId are the state that the view setup, onActivityResult
 * and whenback all read. Network replies arrive on the three Handler subclasses, which hide the
 * overlay that probarVisible showed before each task started.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.business.activity.BusinessMemActivity;
import com.cyvonia.cam.android.patchcheck.Utils.PatcheckPhotoUtil;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.task.PatcheckListTask;
import com.cyvonia.cam.android.patchcheck.task.PatcheckRepealTask;
import com.cyvonia.cam.android.patchcheck.task.PatcheckSubmitTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  考勤补签
 */
public class PatcheckFormActivity extends BaseWatcherActivity {

    private RelativeLayout layout = null;
    private RelativeLayout titleLayout = null;
    private TextView title = null;
    private RelativeLayout body = null;
    /**
     * Holds the baffle_plate view with its progress bar; onActivityResult makes it visible when a
     * multi-photo pick (request 1027) returns.
     */
    public RelativeLayout bafflelay;

    private RelativeLayout backLayout = null;
    private ImageView backIcon = null;
    private TextView backText = null;
    private RelativeLayout rightLayout = null;

    /**
     * Full-screen "please wait" overlay added to the root layout in initNavigationBar;
     * probarVisible shows it when a network task starts and each handler hides it with probarGone.
     */
    private View progressbar = null;
    private RelativeLayout pbLayout = null;
    private TextView pbText = null;

    private String backStr = "返回";
    private String titleStr = "考勤修正申请单";
    private LayoutProportion lp = null;

    private RelativeLayout stateLayout = null;
    private RelativeLayout appcantLayout = null;
    private RelativeLayout excLayout = null;
    private RelativeLayout applyLayout = null;
    private RelativeLayout whyLayout = null;
    private RelativeLayout resultLayout = null;
    private RelativeLayout picLayout = null;
    private RelativeLayout auditorLayout = null;
    private RelativeLayout reasonLayout = null;
    private RelativeLayout ccLayout = null;

    private TextView stateText = null;
    private TextView appcantText = null;
    private TextView excText = null;
    private TextView applyText = null;
    private TextView resultText = null;
    private EditText whyText = null;
    private InstantAutoComplete reasonText = null;
    private TextView ccText = null;
    private TextView auditorText = null;

    private ImageView applyEnter = null;
    private ImageView ccEnter = null;
    private Button button = null;
    private View bodyView = null;
    /**
     * Hint placed in the apply-result row when the form is editable.
     */
    private final String MAKE_CHOICE = "请选择";
    private final String PLACEHOLDER = "　";

    /**
     * The request being shown. It comes from the "object" extra or is built or overwritten by
     * PatcheckHandler; the views read it, and check and onActivityResult write user choices back
     * into it.
     */
    private Patcheck pc = null;
    private ArrayAdapter<String> placeAdapter;
    /**
     * Caller code from the "from" extra, -1 if the extra is absent and 0 on the push path until
     * PatcheckHandler sets it. 4 selects the editable branch in onCreate and 3 shows the applicant
     * row in setView.
     */
    private int from;
    /**
     * Non-empty only when the activity was opened with an "id" extra; it relabels the back text
     * and makes whenback finish without setting a result.
     */
    private String pushId = null;

    /**
     * Request codes for SelectStaffActivity and AttendResultActivity; the photo request codes 1024
     * to 1027 are handled in the same switch, so these must stay distinct from them.
     */
    private final int REQUEST_CODE_CC = 1;
    private final int REQUEST_CODE_ATTEND_RESULT = 2;
    private InputMethodManager imm = null;

    /**
     * Created in onCreate after initBody, because it needs picGrid and picTv; it holds the picked
     * photos and the handler that the photo results are forwarded to.
     */
    private PatcheckPhotoUtil photoUtil;
    private NoScrollGrid picGrid;
    private TextView picTv;
    /**
     * Assigned only on the setView4 path; SubmitHandler writes the typed reason into it after a
     * successful submit.
     */
    private EditHistoryDB dbHelper;
    private ArrayAdapter<String> reasonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        // The navigation_bar layout must be set before initNavigationBar looks up its ids, and
        // initNavigationBar must run before initBody because initBody uses lp, body and
        // backLayout.
        setContentView(R.layout.navigation_bar);
        initNavigationBar();
        initBody();
        
        Intent intent = getIntent();
        pushId = getIntent().getStringExtra("id");
        // Must come after initBody so that picGrid and picTv are already bound.
        photoUtil = new PatcheckPhotoUtil(this, picGrid, picTv, CAMApp.getInstance());
        // Push path: the request is fetched by id with isFromPush true, and from keeps its default
        // 0 until PatcheckHandler replaces it.
        if(!StringUtil.isEmpty(pushId)){
            postPatcheck(pushId, true);
        }else {
            from = intent.getIntExtra("from", -1);
            pc = (Patcheck)intent.getSerializableExtra("object");
            if(pc != null){
                // from==4 with no id means a new request, shown editable; with an id the latest
                // copy is fetched with isFromPush false, so from stays 4.
                if(from == 4){
                    if(StringUtil.isEmpty(pc.getId())){
                        setView4();
                        dbHelper = CAMApp.getInstance().getHistoryDbHelper(CAMApp.getInstance().getTenant());
                    }else{
                        postPatcheck(pc.getId(), false);
                    }
                }else{
                    // Any other caller code shows the passed request read-only as it is; a null
                    // "object" leaves the form unfilled.
                    setView();
                }
            }
        }
    }
    
    public void hideSoftKeyboard(){
        Helper.hideInputMethod(this, whyText);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; each photo branch forwards its data to photoUtil's
        // handler as a Message, and the other branches update pc and the matching row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Every path of this branch sends what=1024 to the photo handler; a "picname" extra is
            // attached as obj only when it equals the empty string.
            case 1024: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String picName = bundle.getString("picname");
                        if (picName != null && picName.equals("")) {
                            Message m = new Message();
                            m.obj = picName;
                            m.what = 1024;
                            photoUtil.getNotifyChangePhoto().sendMessage(m);
                            break;
                        }
                        photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                        break;
                    }
                    photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                    break;
                }
                photoUtil.getNotifyChangePhoto().sendEmptyMessage(1024);
                break;
            }
            // The "piclist" extra is passed on unchanged as the message object with what=1025.
            case 1025: {
                if (resultCode != RESULT_OK) {
                    return;
                }
                ArrayList picList = (ArrayList) data.getSerializableExtra("piclist");
                Message m = new Message();
                m.what = 1025;
                m.obj = picList;
                photoUtil.getNotifyChangePhoto().sendMessage(m);
                break;
            }
            case 1026: {
                
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The returned content Uri is resolved to a file path through the MediaStore DATA
                // column; if the query returns no cursor, a "not found on the storage card" toast
                // is shown instead.
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();

                Cursor cursor = cr.query(uri, new String[] { Media.DATA }, null, null, null);
                if (null != cursor) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String imgPath = cursor.getString(column_index);

                    // Sent as what=1028, the same code the 1027 branch uses, so a single picked
                    // image and a list of picked paths reach the same handler case.
                    Message m = new Message();
                    m.what = 1028;
                    m.obj = imgPath;
                    photoUtil.getNotifyChangePhoto().sendMessage(m);
                } else {
                    Toast.makeText(this, "存储卡中未找到该图片", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1027: {

                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The baffle overlay is shown before the PhotoActivity.PATHS list is handed to
                    // the photo handler.
                    bafflelay.setVisibility(View.VISIBLE);
                    List<String> path = data.getStringArrayListExtra(PhotoActivity.PATHS);
                    Message m = new Message();
                    m.what = 1028;
                    m.obj = path;
                    photoUtil.getNotifyChangePhoto().sendMessage(m);
                }
                break;
            }
            case REQUEST_CODE_CC:{
                if(data != null){
                    // SelectStaffActivity returns staff objects in "newList"; they are reduced to
                    // ids, stored in pc and shown. With more than two ids the text is ellipsized
                    // in the middle, otherwise at the end; for example three ids give MIDDLE.
                    ArrayList ccs = (ArrayList)data.getSerializableExtra("newList");
                    if(ccs != null){
                        ArrayList<String> ccList = PatcheckUtil.toIdList(ccs);
                        if(pc != null){
                            pc.setCc(ccList);
                        }
                        if(ccText != null && ccList != null){
                            ccText.setText(PatcheckUtil.getCcString(ccList));
                            if(pc.getCc().size() > 2){
                                ccText.setEllipsize(TruncateAt.MIDDLE);
                            }else{
                                ccText.setEllipsize(TruncateAt.END);
                            }
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_ATTEND_RESULT:{
                if(data != null){
                    String resultStr = data.getStringExtra("result");
                    // The chosen result is stored even when empty, but the row text changes only
                    // for a non-empty value. check() later re-reads applyText into pc, so the row
                    // text is what gets submitted.
                    pc.setApply(resultStr);
                    if(applyText != null && !StringUtil.isEmpty(resultStr)){
                        applyText.setText(resultStr);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Despite its name, this installs the click handler of the CC row. In state -1 (draft) it
     * opens the staff picker with the current cc list and hasSelf false, returning at
     * REQUEST_CODE_CC; in other states it opens the member list only when cc is non-empty.
     */
    private void setBackListener() {
        ccLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //抄送
                if(pc != null){
                    Intent intent = new Intent();
                    if(pc.getState() == -1){//草稿
                        intent.putExtra("hasSelf", false);
                        intent.putExtra("newList", PatcheckUtil.toStaffList(pc.getCc()));
                        intent.setClass(PatcheckFormActivity.this, SelectStaffActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CC);
                    }else{
                        if(pc.getCc() != null && pc.getCc().size() != 0){
                            intent.putExtra("from", 3);//抄送过来的
                            intent.setClass(PatcheckFormActivity.this, BusinessMemActivity.class);
                            startActivity(intent);
                        }
                    }
                    // The slide animation is applied even when neither branch started an activity.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Inflates body_patch_check_form into the navigation body, caches its views and sizes the rows
     * from lp.
     */
    private void initBody() {
        imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        bodyView = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.body_patch_check_form, null);
        stateLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_state_layout);
        appcantLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_applicant_layout);
        excLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_exc_layout);
        applyLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_apply_layout);
        
        whyLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_why_layout);
        resultLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_result_layout);
        picLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_pic_layout);
        auditorLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_auditor_layout);
        reasonLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_reason_layout);
        ccLayout = (RelativeLayout) bodyView.findViewById(R.id.patchcheck_cc_layout);
        picGrid = (NoScrollGrid) bodyView.findViewById(R.id.patchcheck_photo_grid);
        stateText = (TextView) bodyView.findViewById(R.id.patchcheck_state);
        appcantText = (TextView) bodyView.findViewById(R.id.patchcheck_applicant);
        excText = (TextView) bodyView.findViewById(R.id.patchcheck_exc);
        applyText = (TextView) bodyView.findViewById(R.id.patchcheck_apply);
        resultText = (TextView) bodyView.findViewById(R.id.patchcheck_result);
        picTv = (TextView) bodyView.findViewById(R.id.patchcheck_pic_text);
        
        whyText = (EditText) bodyView.findViewById(R.id.patchcheck_why);
        reasonText = (InstantAutoComplete) bodyView.findViewById(R.id.patchcheck_reason);
        auditorText = (TextView) bodyView.findViewById(R.id.patchcheck_auditor);
        ccText = (TextView) bodyView.findViewById(R.id.patchcheck_cc);
        applyEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_apply_enter);
        ccEnter = (ImageView) bodyView.findViewById(R.id.patchcheck_cc_enter);
        button = (Button) bodyView.findViewById(R.id.patchcheck_repeal);
        body.addView(bodyView);
        stateLayout.getLayoutParams().height = lp.tableRowH;
        appcantLayout.getLayoutParams().height = lp.tableRowH;
        applyLayout.getLayoutParams().height = lp.tableRowH;
        excLayout.getLayoutParams().height = lp.tableRowH;
        auditorLayout.getLayoutParams().height = lp.tableRowH;
        resultLayout.getLayoutParams().height = lp.tableRowH;
        ccLayout.getLayoutParams().height = lp.tableRowH;
        whyLayout.setMinimumHeight(lp.tableRowH_Reason);
        reasonLayout.setMinimumHeight(lp.tableRowH_Reason);
        ccLayout.getLayoutParams().height = lp.tableRowH;
        // The button is 88% of the item height and of the layout width; for example a layoutW of
        // 1080 gives int(950.4) = 950.
        button.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
        button.getLayoutParams().width = (int) (lp.layoutW * 0.88);
        
        ccEnter.getLayoutParams().height = lp.item_enter;
        ccEnter.getLayoutParams().width = lp.item_enter;
        applyEnter.getLayoutParams().height = lp.item_enter;
        applyEnter.getLayoutParams().width = lp.item_enter;
        
        picLayout.setMinimumHeight(lp.tableRowH_Reason);
        
        // Tapping the back row goes through whenback, the same path as the hardware back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                whenback();
            }
        });
    }

    /**
     * 导航条初始化
     */
    private void initNavigationBar() {
        // lp is loaded first because every size set here and in initBody is taken from it.
        lp = CAMApp.getInstance().getProportion();
        layout = (RelativeLayout) findViewById(R.id.layout);
        titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
        title = (TextView) findViewById(R.id.navigation_title);
        body = (RelativeLayout) findViewById(R.id.navigation_body);
        bafflelay = (RelativeLayout) findViewById(R.id.navigation_bafflelay);

        backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
        backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
        backText = (TextView) findViewById(R.id.navigation_back_text);
        rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
        // This form has no right-side action.
        rightLayout.setVisibility(View.GONE);

        // The baffle plate with its progress bar goes into bafflelay, which onActivityResult shows
        // while photos are processed.
        View barfleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) barfleView.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        bafflelay.addView(barfleView);

        title.setText(titleStr);
        backText.setText(backStr);

        titleLayout.getLayoutParams().height = lp.titleH;
        backIcon.getLayoutParams().height = lp.title_backH;
        backIcon.getLayoutParams().width = lp.title_backW;

        // The "please wait" overlay is sized to the full screen height so that it covers the form
        // while network tasks run.
        progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.progressbar_file, null);
        pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
        pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
        pbText.setText("请稍等");
        pbLayout.getLayoutParams().height = lp.screenH;
        layout.addView(progressbar);
    }

    
    /**
     * Editable mode for a new request. It hides the state, applicant, result, auditor and reason
     * rows, lets the apply row open AttendResultActivity for this attendId, and makes the button
     * submit through check.
     */
    private void setView4(){
        backText.setText(PatcheckUtil.getListTitleStr(from));
        
        stateLayout.setVisibility(View.GONE);
        appcantLayout.setVisibility(View.GONE);
        if(!StringUtil.isEmpty(pc.getExc())){
            excText.setText(PatcheckUtil.getExcStr(pc.getDate(), pc.getExc()));
        }
        applyText.setHint(MAKE_CHOICE);
        // A tap on the reason field forces the soft keyboard open.
        whyText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 显示输入法
                imm.showSoftInput(whyText, InputMethodManager.SHOW_FORCED);
            }
        });
        
        resultLayout.setVisibility(View.GONE);
        auditorLayout.setVisibility(View.GONE);
        reasonLayout.setVisibility(View.GONE);
        
        // The cc display follows the same ellipsize rule as onActivityResult; a null list shows a
        // single space.
        ArrayList<String> cc = pc.getCc();
        if(cc != null){
            ccText.setText(PatcheckUtil.getCcString(cc));
           if(pc.getCc().size() > 2){
               ccText.setEllipsize(TruncateAt.MIDDLE);
           }else{
               ccText.setEllipsize(TruncateAt.END);
           }
        }else{
            ccText.setText(" ");
        }

        button.setText("提交");
        setBackListener();
        // Submission starts only after check() has validated the inputs.
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //提交
                check();
            }
        });
        
        applyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("attendId", pc.getAttendId());
                intent.setClass(PatcheckFormActivity.this, AttendResultActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ATTEND_RESULT);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
    
    /**
     * 初始化
     */
    private void setView() {
        // When opened from a push, the back label reads "home page" instead of the caller's list
        // title.
        if(!StringUtil.isEmpty(pushId)){
          backText.setText("首页"); 
        }else{
            backText.setText(PatcheckUtil.getListTitleStr(from));
        }

        // The state row is hidden when getStateStr gives no text for the state.
        String state = PatcheckUtil.getStateStr(pc.getState());
        if(!StringUtil.isEmpty(state)){
            stateText.setText(state); 
        }else{
            stateLayout.setVisibility(View.GONE);
        }
        // Only from==3 shows the applicant; on the push path PatcheckHandler sets from to 3 when
        // the request is copied to the current user.
        if(from == 3){
            appcantLayout.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(pc.getApplicant())){
                appcantText.setText(pc.getApplicant());
            }
        }else{
            appcantLayout.setVisibility(View.GONE);
        }
        
        if(!StringUtil.isEmpty(pc.getExc())){
            excText.setText(PatcheckUtil.getExcStr(pc.getDate(), pc.getExc()));
        }
        // The hidden arrow and the disabled reason field make these rows read-only.
        applyEnter.setVisibility(View.GONE);
        if(!StringUtil.isEmpty(pc.getApply())){
            applyText.setText(pc.getApply());
        }
        
        whyText.setEnabled(false);
        if(!StringUtil.isEmpty(pc.getWhy())){
            whyText.setText(pc.getWhy());
        }
        
        if(!StringUtil.isEmpty(pc.getResult())){
            resultText.setText(pc.getResult());
        }else{
            resultLayout.setVisibility(View.GONE);
        }
        if(!StringUtil.isEmpty(pc.getAuditor())){
            auditorText.setText(pc.getAuditor());
        }else{
            auditorLayout.setVisibility(View.GONE);
        }
        // Pictures are shown only for a non-empty pic list, loaded into photoUtil with deletion
        // turned off.
        if(pc.getPicList() != null && pc.getPicList().size() > 0){
            picLayout.setVisibility(View.VISIBLE);
            photoUtil.setWorklog(pc);
            photoUtil.setPicByMR(pc);
            photoUtil.setCanDel(false);
        }else{
            picLayout.setVisibility(View.GONE);
        }
        
        if(!StringUtil.isEmpty(pc.getReason())){
            reasonText.setText(pc.getReason());
            reasonText.setEnabled(false);
        }else {
            reasonLayout.setVisibility(View.GONE);
        }
        ArrayList<String> cc = pc.getCc();
        if(cc != null){
            ccText.setText(PatcheckUtil.getCcString(pc.getCc()));
            int size = pc.getCc().size();
           // An empty cc list shows "none" and hides the arrow, except in state 4, where the text
           // from getCcString is kept.
           if(size == 0){
               if( pc.getState() != 4){
                   ccText.setText("无");
                   ccEnter.setVisibility(View.GONE);
               }
           }else if(size > 2){
               ccText.setEllipsize(TruncateAt.MIDDLE);
           }else{
               ccText.setEllipsize(TruncateAt.END);
           }
        }else{
            ccText.setText(" ");
        }
       
        // Only state 0 shows the button, labelled "repeal"; in every other state it is hidden.
        if(pc.getState() == 0){
            button.setText("撤销");
        }else{
            button.setVisibility(View.GONE);
        }       
        setBackListener();
        // A View keeps a single OnClickListener, so this replaces the one setBackListener just
        // set: in read-only mode, tapping CC opens the member list with "peoplelist" whenever cc
        // is non-empty.
        ccLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //抄送
                if(pc != null && pc.getCc() != null && pc.getCc().size() != 0){
                    Intent intent = new Intent();
                    intent.putExtra("peoplelist", pc.getCc());
                    intent.putExtra("from", 3);//抄送过来的
                    intent.setClass(PatcheckFormActivity.this, BusinessMemActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        
        // The repeal action is attached only for from==0, or state 0 opened from 4. For example, a
        // push not copied to the user sets from to the state, so state 0 gives from==0 and the
        // listener is set.
        if(from == 0 || (pc.getState() == 0 && from == 4)){
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //撤销
                    new PatcheckRepealTask(PatcheckFormActivity.this, new RepealHandler(), null).exe(pc.getId());
                    probarVisible();
                }
            });
        }

    } 

    
    /**
     * Runs the submit task with the form values and the photo list, with SubmitHandler receiving
     * the reply. When reached from check(), apply is already non-empty, so the condition holds
     * whenever pc is set.
     */
    private void postSubmit(ArrayList<PicInfo> picInfos){
        PatcheckSubmitTask paTask = new PatcheckSubmitTask(this, new SubmitHandler(), null);
        if(pc != null && (!StringUtil.isEmpty(pc.getApply()) || StringUtil.isEmpty(pc.getWhy()) || StringUtil.isEmpty(pc.getAttendId()))){
            paTask.exe(pc.getApply(), pc.getWhy(), pc.getAttendId(), pc.getCc(), picInfos);
            probarVisible();
        }
    }
    
    /**
     * Null paths give null, which check() treats as no photos. Each path becomes a PicInfo with
     * upload progress 0 and a name taken after the last '/'; for example "/sdcard/DCIM/a.jpg"
     * gives "a.jpg", and a path with no slash keeps the whole string because -1 + 1 = 0.
     */
    private ArrayList<PicInfo> getPicInfos(ArrayList<String> picPaths) {
        ArrayList<PicInfo> picInfos = null;
        if (picPaths == null) {
            return picInfos;
        }
        picInfos = new ArrayList<PicInfo>();
        for (int i = 0; i < picPaths.size(); i++) {
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(getPicName(picPaths.get(i)));
            picInfo.setPath(picPaths.get(i));
            picInfo.setUpload_progress(0);
            picInfos.add(picInfo);
        }
        return picInfos;
    }
    private String getPicName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }
    
    private void check(){
        // Copies the view texts into pc first, so what is submitted is what the views show.
        pc.setWhy(whyText.getText().toString().trim());
        pc.setApply(applyText.getText().toString().trim());
        
        // The rules are checked in order (apply result, reason, then photos when
        // CAMApp.isPatcheckNeedPhoto is set); only the first one that fails is toasted.
        if(StringUtil.isEmpty(pc.getApply())){
            showToast("请选择申请结果");
            return;
        }
        if(StringUtil.isEmpty(pc.getWhy())){
            showToast("请填写申请理由");
            return;
        }
        ArrayList<String> picPaths = photoUtil.getImagePathList();
        ArrayList<PicInfo> picInfos = getPicInfos(picPaths);
        if(CAMApp.isPatcheckNeedPhoto && (picInfos == null || picInfos.size() <= 0)){
            showToast("必须提交图片");
            return;
        }
        postSubmit(picInfos);
    }
    
    private void showToast(String str){
        // Empty messages are dropped without showing a toast.
        if(!StringUtil.isEmpty(str)){
            T.showShort(this, str);
        }
    }
    
    /**
     * 返回键监听操作
     */
    private void whenback() {
        //如果是消息推送过来的
        if(!StringUtil.isEmpty(pushId)){
            // A pushed request finishes without setting any result.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }else{
            // An editable form returns its id and attendId as RESULT_OK, hiding the keyboard
            // first; after a successful submit, this carries the id that the server assigned.
            if(from == 4){
                if(imm != null){
                    imm.hideSoftInputFromWindow(whyText.getWindowToken(), 0);
                }
                Intent intent = new Intent();
                intent.putExtra("id", pc.getId());
                intent.putExtra("attendId", pc.getAttendId());
                setResult(RESULT_OK, intent);
            }
        }
        // finish() comes before the right-slide transition so that the animation applies to this
        // exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * 
     * 根据id查询一条数据
     *     
     */
    private void postPatcheck(String id, boolean isFromPush){
        // An empty id starts no task and leaves the overlay hidden.
        if(!StringUtil.isEmpty(id)){
            // The reply is delivered to a PatcheckHandler carrying the isFromPush flag.
            new PatcheckListTask(this, new PatcheckHandler(isFromPush), null).exe(-1, -1,-1, id);
            probarVisible();
        }
    }
    
    /**
     * Turns the fetch reply into pc and then shows it read-only, or reports the server explanation
     * and hides the button.
     */
    private class PatcheckHandler extends Handler{
        private boolean isPush;
        public PatcheckHandler(boolean isPush){
            this.isPush = isPush;
        }

        @Override
        public void handleMessage(Message msg) {
            // The overlay is hidden first, whatever the outcome.
            probarGone();
            if(msg == null || msg.obj == null) return;
            JSONObject obj = (JSONObject) msg.obj;
            if(obj == null) return; 
            if(Helper.check(obj)){
                JSONArray array = obj.optJSONArray("list");
                if(array != null){
                    JSONObject o;
                    JSONArray temp = null;
                    // Every element of "list" writes into the same pc, so with several elements
                    // the last one's fields win.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            o = (JSONObject) array.get(i);
                            if(pc == null){
                                pc = new Patcheck();
                            }
                            pc.setId(o.optString("id"));
                            pc.setState(o.optInt("state"));
                            pc.setApplicant(o.optString("applyname"));
                            pc.setDate(o.optLong("date"));
                            pc.setExc(o.optString("result"));
                            pc.setApply(o.optString("applyresult"));
                            pc.setWhy(o.optString("applyreason"));
                            pc.setResult(o.optString("auditresult"));
                            pc.setReason(o.optString("reject"));
                            pc.setAuditor(o.optString("auditor"));
                            temp = o.optJSONArray("images");
                            // Pictures are replaced only when "images" is non-empty, so a pic list
                            // passed in by the caller survives an empty array.
                            if(temp != null && temp.length() > 0){
                                pc.setPicList(PatcheckUtil.getPicinfoListByArray(temp));
                            }
                            // An attendId already on pc is kept; the server value fills it only
                            // when it is empty.
                            if(StringUtil.isEmpty(pc.getAttendId())){
                                pc.setAttendId(o.optString("attendanceid"));
                            }
                            temp = o.optJSONArray("ccs");
                            if(temp != null){
                                ArrayList<String> cc = new ArrayList<String>();
                                String s;
                                // Blank entries are dropped from the cc ids.
                                for (int j = 0; j < temp.length(); j++) {
                                   s = temp.optString(j);
                                   if(!StringUtil.isEmpty(s)){
                                       cc.add(s);
                                   }
                                }
                                pc.setCc(cc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With an empty list and no Patcheck passed in, pc stays null and nothing is
                    // shown.
                    if(pc == null) return;
                    // For a push, from is derived from the data: 3 if the request is copied to the
                    // current user, otherwise the state value, which setView then tests against 0.
                    if(isPush){
                        if(PatcheckUtil.isCc2Me(pc.getCc())){
                            from = 3;
                        }else{
                            from = pc.getState();
                        }
                    }
                    setView();
                }
            }else{
               // On failure the server explanation is shown and the repeal button is hidden.
               String explanation = obj.optString("explanation");
               T.showShort(PatcheckFormActivity.this, explanation);
               if(button != null){
                   button.setVisibility(View.GONE);
               }
            }
        }
    }
    
    private void probarVisible(){
        if(progressbar != null){
            progressbar.setVisibility(View.VISIBLE);
        }
    }
    private void probarGone(){
        if(progressbar != null){
            progressbar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Handles the submit reply; submit starts only from setView4, so from is 4 here and whenback
     * returns the new id to the caller.
     */
    private class SubmitHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg == null || msg.obj == null) {
                probarGone();
                return;
            }
            JSONObject obj = (JSONObject) msg.obj;
            if(obj == null){
                probarGone();
                return;
            }
            if(Helper.check(obj)){
                // The server-assigned id is stored on pc before the photo upload, which needs it.
                String id = obj.optString("id");
                if(pc != null && !StringUtil.isEmpty(id)){
                    pc.setId(id);
                }
                String text = whyText.getText().toString().trim();
                if (text != null && !text.equals("")){
                    // The typed reason is saved to the edit history database opened in onCreate.
                    dbHelper.replace(text, 17, 1);
                }
                PhotoTransfer photoTransfer = new PhotoTransfer(PatcheckFormActivity.this, CAMApp.getInstance());
                // Photos are uploaded in a separate transfer after the record exists, keyed by the
                // new id.
                if (photoUtil.getPicList() != null && photoUtil.getPicList().size() > 0) {
                    photoTransfer.uploadMeetImgList(photoUtil.getPicList(), pc.getId(), 24);
                }
                showToast("提交成功");
                whenback();
            }else{
                String explanation = obj.optString("explanation");
                // Without a server explanation, a generic "submit failed, try again later" message
                // is shown.
                if(StringUtil.isEmpty(explanation)){
                    showToast("提交失败，请稍候再试");
                }else{
                    showToast(explanation);
                }
            }
            // The overlay is hidden after either branch; on success, whenback has already called
            // finish.
            probarGone();
        }
    }
    
    /**
     * Handles the repeal reply: on success it clears pc's id and returns that empty id with the
     * attendId as RESULT_OK, then closes; otherwise it shows the server explanation.
     */
    private class RepealHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            probarGone();
            if(msg == null || msg.obj == null) return;
            JSONObject obj = (JSONObject) msg.obj;
            if(obj == null) return;
            if(Helper.check(obj)){
                showToast("撤销成功");
                Intent intent = new Intent();
                if(pc != null){
                    pc.setId("");
                }
                intent.putExtra("id", pc.getId());
                intent.putExtra("attendId", pc.getAttendId());
                setResult(RESULT_OK, intent);
                
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }else{
                String explanation = obj.optString("explanation");
                T.showShort(PatcheckFormActivity.this, explanation);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through whenback and is consumed, so the result intent is set before
        // finishing; other keys keep their default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            //监听返回键
            whenback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
