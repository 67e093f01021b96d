/*
 * Hosts the screen for writing and editing a meeting summary, made of short detail records, either
 * alone or tied to a chosen meeting. The summary arrives as an intent extra; when it already has
 * an id, its records are loaded by MSGetDetailList into listHandler, and the adapter reports row
 * actions (edit, delete, create mission) back through adapterHandler. Sending builds or updates
 * editBean and goes through submit4Singel. That path first asks the server whether a
 * meeting-linked summary already exists (hasSummaryHandler), then saves or deletes one record via
 * MSModifyTask, and submitHandler merges the reply into the local list. Two text watchers keep
 * contentStr, the '@' mention state and the meeting link in step with the two input boxes, and
 * they are detached whenever the code itself rewrites those boxes.
 */
package com.cyvonia.cam.android.meetingsummary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetingBean;
import com.cyvonia.cam.android.meetingsummary.adapter.MSDetailAdapter;
import com.cyvonia.cam.android.meetingsummary.adapter.PopAdapter;
import com.cyvonia.cam.android.meetingsummary.bean.AtBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSDetailBean;
import com.cyvonia.cam.android.meetingsummary.task.MSGetDetailList;
import com.cyvonia.cam.android.meetingsummary.task.MSModifyTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class ModifyMSActivity extends BaseWatcherActivity {
    private ListView listView;
    private MSDetailAdapter adapter;

    /**
     * Values of msg.what that the adapter sends to adapterHandler for a row action.
     */
    public static final int OPERATION_MODIFY = 0;
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_MISSION = 2;

    public static final String EXTRA_ISADD = "extra_isadd";
    /**
     * Key for the summary passed in, and also for the MeetingBean returned by
     * ChooseMeetingActivity.
     */
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_ISPRESENTER = "extra_ispresenter";
    /**
     * When true, the meeting title is shown as plain text and no other meeting can be chosen or
     * cleared.
     */
    private boolean isTopicReadOnly;
    
    public static final String EXTRA_TOPICREADONLY = "extra_topicreadonly";
    // Prefix of record ids that have not been saved on the server yet
    public static final String LocalPrefix = "localdata_";

    private RelativeLayout baffleLayout;
    private ImageView img_back;
    private TextView tv_back;
    private CAMApp app;
    private LayoutProportion lp;
    private EditText edt_content, edt_meet;
    private Button btn_send;
    private ImageView img_arrow;

    private EdtTextWatcher edtTextWatcher;
    /**
     * Replaced by a fresh instance in initUI; switchMeeting detaches and re-attaches whichever
     * instance the field holds at that moment.
     */
    private MeetTextWatcher meetTextWatcher = new MeetTextWatcher();

    /**
     * Mirror of the content box text; EdtTextWatcher updates it, and code that rewrites the box
     * with the watcher detached sets it by hand.
     */
    private String contentStr;
    private String backText;

    private final int FORRESULT_CHOOSEAT = 1001;
    private final int FORRESULT_CHOOSEMEET = 1002;

    /**
     * Detail records shown in the list; listHandler replaces the reference and hands the new list
     * to the adapter with setList.
     */
    private ArrayList<MSDetailBean> detailList = new ArrayList<MSDetailBean>();
    private ArrayList<String> members = new ArrayList<String>();
    private ArrayList<String> deletes = new ArrayList<String>();
    private MSBean msBean;
    /**
     * Record being composed or edited; null means the next send creates a new local record.
     */
    private MSDetailBean editBean = null;

    private TextView tv_nodata, tv_title;
    /**
     * Start offset of the last content edit, which is where a typed '@' sits when the staff picker
     * returns.
     */
    private int selectionStart;
    private final String SPACE_STR = " ";

    /**
     * Staff picked through '@' mentions in this session; emptied whenever the content box becomes
     * empty.
     */
    private ArrayList<Staff> atStaffs = new ArrayList<Staff>();

    private ArrayList<MeetingBean> popList = new ArrayList<MeetingBean>();
    private ListView searchListview;
    private RelativeLayout searchContentLayout;
    private PopAdapter popAdapter;
    private ImageView cleanImg;
    private RelativeLayout titeLayout;
    
    /**
     * Static, so the value from the most recently created instance is the one visible to every
     * reader.
     */
    public static boolean isPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_modifyms);
        app = CAMApp.getInstance();
        lp = app.getProportion();

        Intent intent = getIntent();
        // Optional label for the back button; the default label stays when it is absent.
        backText = intent.getStringExtra("back");

        msBean = (MSBean) intent.getSerializableExtra(EXTRA_DATA);
        
        isPresenter = intent.getBooleanExtra(EXTRA_ISPRESENTER, false);
        isTopicReadOnly = getIntent().getBooleanExtra(EXTRA_TOPICREADONLY, false);

        initUI();
        // Built after initUI, so it replaces the adapter that initUI creates when no summary was
        // passed in.
        adapter = new MSDetailAdapter(ModifyMSActivity.this, detailList,
                adapterHandler);
        listView.setAdapter(adapter);
        // Only changes the title text; loading and saving are decided by msBean in initUI.
        boolean isAdd = getIntent().getBooleanExtra(EXTRA_ISADD, false);
        if(isAdd){
            tv_title.setText("新增会议纪要");
        }
    }

    /**
     * Exactly one of the two ids is given: a summary id when reopening a summary, a meeting id
     * when switching meetings. The overlay stays visible until listHandler runs.
     */
    private void queryList(String id, String meetingid) {
        baffleLayout.setVisibility(View.VISIBLE);
        new MSGetDetailList(ModifyMSActivity.this, listHandler, null)
                .getList(id, meetingid);
    }

    /**
     * Receives the loaded records: what == 0 means success and the bundle carries id, members and
     * list; any other value carries an error text in obj.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                Bundle bun = msg.getData();
                String mid = bun.getString("id");
                // A meeting-id query can return the id of an existing summary, which then becomes
                // this summary's id so that later saves update it.
                if (!TextUtils.isEmpty(mid)) {
                    msBean.id = mid;
                }
                members = bun.getStringArrayList("members");
                detailList = (ArrayList<MSDetailBean>) bun
                        .getSerializable("list");
                // A missing list becomes empty so that later add, set and clear calls on
                // detailList never meet null.
                if (detailList == null) {
                    detailList = new ArrayList<MSDetailBean>();
                }
                if (adapter == null) {
                    adapter = new MSDetailAdapter(ModifyMSActivity.this,
                            detailList, adapterHandler);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(detailList);
                }
            } else {
                String msgStr = (String) msg.obj;
                if (!TextUtils.isEmpty(msgStr)) {
                    T.showShort(ModifyMSActivity.this, msgStr);
                }
                // On failure the adapter is still re-bound to the current detailList, so an error
                // leaves the previously shown records in place.
                if (adapter == null) {
                    adapter = new MSDetailAdapter(ModifyMSActivity.this,
                            detailList, adapterHandler);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(detailList);
                }
            }
            return true;
        }
    });

    /**
     * Handles row actions from the adapter; every action first closes any opened row
     * (closeAllExcept with null keeps none open).
     */
    private Handler adapterHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            adapter.closeAllExcept(null);
            switch (msg.what) {
                case OPERATION_DELETE:
                    String recordId = (String) msg.obj;
                    delete4Singel(recordId);
                    break;
                case OPERATION_MISSION:
                    MSDetailBean detailBean = (MSDetailBean) msg.obj;
                    // Builds the assignee list from the people mentioned in the record.
                    ArrayList<Staff> list = new ArrayList<Staff>();
                    // 设置执行人

                    if (detailBean.atBeens != null
                            && detailBean.atBeens.size() > 0) {
                        for (int i = 0; i < detailBean.atBeens.size(); i++) {
                            Staff staff = new Staff();
                            staff.setName(detailBean.atBeens.get(i).name);
                            staff.setId(detailBean.atBeens.get(i).id);
                            list.add(staff);
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(ModifyMSActivity.this,
                            NewMissionActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    // Only the first mentioned person is passed as "state"; with no mentions, the
                    // record's author is used instead.
                    if (list.size() > 0) {
                        intent.putExtra("state", list.get(0));
                    } else {
                        Staff staff = new Staff();
                        staff.setName(detailBean.name);
                        staff.setId(detailBean.staffid);
                        intent.putExtra("state", staff);
                    }
                    // The mission title is the record text with every '@' stripped, so "@Wang
                    // check budget" becomes "Wang check budget".
                    intent.putExtra("title",
                            detailBean.content.replaceAll("@", ""));
                    intent.putExtra("page", 1);
                    intent.putExtra(
                            "url",
                            "file://assest/mission/AddSimpleMissionView.js");
                    // missionMode 1 switches the mission form script from the simple one to the
                    // project one.
                    if (CAMApp.missionMode == 1) {
                        intent.putExtra(
                                "url",
                                "file://assest/mission/AddProjectMissionView.js");
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case OPERATION_MODIFY:
                    // Edits go to the object returned by copy(); detailList gets it only when
                    // submitHandler reports a successful save.
                    editBean = ((MSDetailBean) msg.obj).copy();
                    // Detached while the text is replaced, so loading a record that starts with
                    // '@' does not open the staff picker, and contentStr is set explicitly
                    // instead.
                    edt_content.removeTextChangedListener(edtTextWatcher);
                    contentStr = editBean.content;
                    edt_content.setText(contentStr);
                    edt_content.setFocusable(true);
                    edt_content.setFocusableInTouchMode(true);
                    edt_content.requestFocus();
                    // Guards setSelection, which throws if the record content is null.
                    try {
                        edt_content.setSelection(contentStr.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt_content, 2);
                    edt_content.addTextChangedListener(edtTextWatcher);
                    break;
            }
            return true;
        }
    });

    /**
     * Handles the reply to a save or delete: obj is the summary id, "recordidlist" holds server
     * ids of new records, and "deletelist" holds the removed record id.
     */
    private Handler submitHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (msg.what == 0) {
                String id = (String) msg.obj;
                if (editBean != null) {
                    // A record whose id lacks LocalPrefix already exists on the server, so its
                    // list entry (matched by recordid) is overwritten in place.
                    if (!editBean.recordid.contains(LocalPrefix)) {
                        for (int i = 0; i < detailList.size(); i++) {
                            if (editBean.recordid
                                    .equals(detailList.get(i).recordid)) {
                                detailList.set(i, editBean);
                                break;
                            }
                        }
                    } else {
                        // A local record is only added once the server returns its new id. With an
                        // empty id list the record is not added, but the box is still cleared
                        // below.
                        Bundle bun = msg.getData();
                        ArrayList<String> list = bun
                                .getStringArrayList("recordidlist");
                        if (list != null && list.size() > 0) {
                            editBean.recordid = list.get(0);
                            detailList.add(editBean);
                        }
                    }
                    editBean = null;
                    contentStr = "";
                    // With the watcher attached, clearing the box also empties atStaffs through
                    // EdtTextWatcher.
                    edt_content.setText(contentStr);
                    adapter.notifyDataSetChanged();
                }
                String deleteStr = msg.getData().getString("deletelist");
                if (!TextUtils.isEmpty(deleteStr)) {
                    for (int i = 0; i < detailList.size(); i++) {
                        if (deleteStr.equals(detailList.get(i).recordid)) {
                            detailList.remove(i);
                            adapter.closeAllExcept(null);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // If the deleted record was the one being edited, the edit is dropped so a
                    // later send cannot save a deleted record.
                    if (editBean != null
                            && deleteStr.equals(editBean.recordid)) {
                        editBean = null;
                        edt_content.setText("");
                    }
                }
                // The caller gets RESULT_OK after each successful save or delete, with id and
                // meetingid only when the server returned a summary id.
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(id)) {
                    msBean.id = id;
                    intent.putExtra("id", id);
                    intent.putExtra("meetingid", msBean.meetingid);
                }
                setResult(RESULT_OK, intent);
            } else {
                String msgStr = (String) msg.obj;
                if (!TextUtils.isEmpty(msgStr)) {
                    T.showShort(ModifyMSActivity.this, msgStr);
                }
            }
            return true;
        }
    });

    /**
     * Reply to hasSummary for a meeting-linked summary that has no id yet; obj is the id of an
     * existing summary for that meeting, empty if there is none.
     */
    private Handler hasSummaryHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                String id = (String) msg.obj;
                // An existing summary (or nothing to save) leads to the merge prompt. Otherwise
                // the save goes ahead at once, keeping the overlay visible until submitHandler
                // hides it.
                if (!TextUtils.isEmpty(id)
                        || editBean == null) {
                    baffleLayout.setVisibility(View.GONE);
                    final CustomDialog blueDialog = new CustomDialog(
                            ModifyMSActivity.this);
                    blueDialog.setCancelable(false);
                    blueDialog.setCanceledOnTouchOutside(false);
                    blueDialog.setTitle("提示");
                    blueDialog.setMessage("该会议已存在会议纪要，是否合并？");
                    blueDialog.setPositiveButton("确定",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Confirming adopts the existing summary id, so the record is
                                    // saved into that summary rather than into a new one.
                                    msBean.id = id;
                                    if (editBean != null) {
                                        baffleLayout.setVisibility(View.VISIBLE);
                                        new MSModifyTask(ModifyMSActivity.this,
                                                submitHandler, null)
                                                .submit4Single(msBean,
                                                        editBean);
                                    }
                                    blueDialog.dismiss();
                                }
                            });
                    blueDialog.setNegativeButton("取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    blueDialog.dismiss();
                                }
                            });
                    blueDialog.showDialog();
                } else {
                    new MSModifyTask(ModifyMSActivity.this, submitHandler, null)
                            .submit4Single(msBean, editBean);
                }
            } else {
                // Errors hide the overlay here because no further request follows.
                baffleLayout.setVisibility(View.GONE);
                String msgStr = (String) msg.obj;
                if (!TextUtils.isEmpty(msgStr)) {
                    T.showShort(ModifyMSActivity.this, msgStr);
                }
            }
            return true;
        }
    });

    /**
     * Binds views, installs the listeners and fills the screen from msBean; called once from
     * onCreate before the adapter is built there.
     */
    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View baffleView = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progress = (ProgressBar) baffleView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progress);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        edt_meet = (EditText) findViewById(R.id.edt_meet);
        edt_content = (EditText) findViewById(R.id.edt_content);
        btn_send = (Button) findViewById(R.id.btn_send);

        searchContentLayout = (RelativeLayout) findViewById(R.id.searchContentLayout);
        searchContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchContentLayout.setVisibility(View.GONE);
            }
        });
        searchListview = (ListView) findViewById(R.id.serchListview);

        baffleLayout.addView(baffleView);
        // The loading overlay starts hidden and is shown only around server requests.
        Helper.waitingOff(baffleLayout);

        // 标题栏
        titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(searchContentLayout.isShown()){
                    searchContentLayout.setVisibility(View.GONE);
                }
            }
        });
        final RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.back_lay);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        img_back = (ImageView) findViewById(R.id.back_list_img);
        tv_back = (TextView) findViewById(R.id.tv_back);
        final ImageView nodataImg = (ImageView) findViewById(R.id.leavehistory_list_none_img);
        // The empty-list image is a square 2.5 title heights wide, e.g. titleH 96 gives 240 by
        // 240.
        Helper.setHeightAndWidth(nodataImg, 5 * lp.titleH / 2, 5 * lp.titleH / 2);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        listView = (ListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        titeLayout.getLayoutParams().height = lp.titleH;
        img_back.getLayoutParams().height = lp.title_backH;
        img_back.getLayoutParams().width = lp.title_backW;

        tv_nodata = (TextView) findViewById(R.id.leavehistory_list_none_text);
        tv_nodata.setText("暂无会议纪要");

        edtTextWatcher = new EdtTextWatcher();
        edt_content.addTextChangedListener(edtTextWatcher);

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchContentLayout.setVisibility(View.GONE);
                // A new record gets a temporary id of LocalPrefix plus the current time in
                // milliseconds and the current user as author; submitHandler swaps in the server
                // id.
                if (editBean == null) {
                    editBean = new MSDetailBean();
                    editBean.recordid = LocalPrefix
                            + System.currentTimeMillis();
                    editBean.name = CAMApp.getInstance().getSelfStaff()
                            .getName();
                    editBean.staffid = CAMApp.getInstance().getSelfStaff()
                            .getId();
                }
                // Content is taken from contentStr rather than read from the box, which works
                // because the watcher and every detached rewrite keep the two equal.
                editBean.isModify = true;
                editBean.content = contentStr;
                // Mentions are rebuilt from scratch. A person is kept only while "@name " with its
                // trailing space is still in the text, so removed mentions drop out.
                if (!TextUtils.isEmpty(contentStr)) {
                    ArrayList<String> atIds = new ArrayList<String>();
                    ArrayList<AtBean> atBeanList = new ArrayList<AtBean>();
                    if (editBean.atBeens != null
                            && editBean.atBeens.size() > 0) {

                        // Mentions already saved on the record are checked first, then people
                        // picked in this session; a person present in both lists is added once
                        // from each.
                        for (int i = 0; i < editBean.atBeens.size(); i++) {
                            if (contentStr.contains("@"
                                    + editBean.atBeens.get(i).name + SPACE_STR)) {
                                atIds.add(editBean.atBeens.get(i).id);
                                AtBean atBean = new AtBean();
                                atBean.name = editBean.atBeens.get(i).name;
                                atBean.id = editBean.atBeens.get(i).id;
                                atBeanList.add(atBean);
                            }
                        }
                    }
                    if (atStaffs != null && atStaffs.size() > 0) {
                        for (int i = 0; i < atStaffs.size(); i++) {
                            if (contentStr.contains("@" + atStaffs.get(i).getName() + SPACE_STR)) {
                                atIds.add(atStaffs.get(i).getId());
                                AtBean atBean = new AtBean();
                                atBean.name = atStaffs.get(i).getName();
                                atBean.id = atStaffs.get(i).getId();
                                atBeanList.add(atBean);
                            }
                        }
                    }
                    // Empty content skips this block, so the record keeps whatever mention lists
                    // it already had.
                    editBean.atBeens = atBeanList;
                    editBean.atIds = atIds;
                }
                submit4Singel();
            }
        });
        // In read-only mode the arrow is hidden, so ChooseMeetingActivity can never be opened.
        if(!isTopicReadOnly){
            img_arrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ModifyMSActivity.this, ChooseMeetingActivity.class);
                    startActivityForResult(intent, FORRESULT_CHOOSEMEET);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }else{
            img_arrow.setVisibility(View.GONE);
        }

        popAdapter = new PopAdapter(ModifyMSActivity.this, popList, popHandler);
        searchListview.setAdapter(popAdapter);
        searchListview.setDividerHeight(0);

        // Returning false lets the touch carry on to normal focus and cursor handling; the
        // listener only hides the meeting popup when the title is empty.
        edt_meet.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (TextUtils.isEmpty(edt_meet.getText().toString())) {
                    searchContentLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        cleanImg = (ImageView) findViewById(R.id.cleanImg);
        cleanImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlinking the meeting resets the screen to a new, empty summary.
                tv_title.setText("新增会议纪要");
                switchMeeting(null);
                cleanImg.setVisibility(View.GONE);
            }
        });

        // With no summary passed in, a blank MSBean is created so that later code can write title,
        // ids and meetingid on it without null checks.
        if (msBean == null) {
            tv_nodata.setText("新增会议纪要");
            msBean = new MSBean();
            adapter = new MSDetailAdapter(ModifyMSActivity.this, detailList,
                    adapterHandler);
            listView.setAdapter(adapter);
        } else {
            // Only a summary with a server id has records to load; otherwise the list starts
            // empty.
            if (TextUtils.isEmpty(msBean.id)) {
                tv_nodata.setText("新增会议纪要");
            } else {
                tv_nodata.setText("修改会议纪要");
                queryList(msBean.id, null);
            }
            edt_meet.setText(msBean.title);
            if(isTopicReadOnly){
                edt_meet.setEnabled(false);
                edt_meet.setFocusable(false);
                TextView tvtv = (TextView) findViewById(R.id.meetTitleTv);
                tvtv.setText(msBean.title);
                edt_meet.setVisibility(View.GONE);
                tvtv.setVisibility(View.VISIBLE);
            }else{
                // Guards setSelection against a null title.
                try {
                    edt_meet.setSelection(msBean.title.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Attached after the title text is set, since the watcher clears meetingid on any
                // change and would otherwise unlink the meeting at once.
                meetTextWatcher = new MeetTextWatcher();
                edt_meet.addTextChangedListener(meetTextWatcher);
            }
            // A meeting-linked title cannot be typed over; the clear button is the way back to
            // free text, except in read-only mode.
            if (!TextUtils.isEmpty(msBean.meetingid)) {
                edt_meet.setEnabled(false);
                if(!isTopicReadOnly){
                    cleanImg.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Saves editBean into msBean after checking that a meeting title was entered; the same title
     * check also gates delete4Singel.
     */
    public void submit4Singel() {
        String titleStr = edt_meet.getText().toString();
        if (TextUtils.isEmpty(titleStr)) {
            T.showShort(this, "请填写会议主题");
        } else {
            msBean.title = titleStr;
            baffleLayout.setVisibility(View.VISIBLE);
            // A new summary linked to a meeting first checks whether that meeting already has one,
            // so the user can merge instead of creating a second summary.
            if (TextUtils.isEmpty(msBean.id)
                    && !TextUtils.isEmpty(msBean.meetingid)) {
                new MSModifyTask(ModifyMSActivity.this, hasSummaryHandler, null)
                        .hasSummary(msBean.meetingid);
            } else {
                new MSModifyTask(ModifyMSActivity.this, submitHandler, null)
                        .submit4Single(msBean, editBean);
            }
        }
    }

    /**
     * Updates the title, then asks the server to drop one record; an empty record id does nothing
     * and shows no overlay.
     */
    public void delete4Singel(String recordid) {
        String titleStr = edt_meet.getText().toString();
        if (TextUtils.isEmpty(titleStr)) {
            T.showShort(this, "请填写会议主题");
        } else {
            msBean.title = titleStr;
            if (!TextUtils.isEmpty(recordid)) {
                baffleLayout.setVisibility(View.VISIBLE);
                new MSModifyTask(ModifyMSActivity.this, submitHandler, null)
                        .delete4Single(msBean, recordid);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers change nothing, so a typed '@' stays as plain text.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case FORRESULT_CHOOSEAT:
                    Staff staff = (Staff) intent
                            .getSerializableExtra("staff");
                    if(staff != null){
                        atStaffs.add(staff);
                        // The name goes right after the '@' at selectionStart. With "Hi @" (the
                        // '@' at offset 3) and "Wang", insertion at 4 gives "Hi @Wang ", and the
                        // caret lands at 3 + 1 + 5 = 9.
                        StringBuffer contentSb = new StringBuffer(contentStr);
                        contentSb.insert(selectionStart + 1, staff.getName() + SPACE_STR);
                        contentStr = contentSb.toString();
                        // Detached so rewriting the text neither re-opens the picker nor
                        // overwrites contentStr.
                        edt_content.removeTextChangedListener(edtTextWatcher);
                        edt_content.setText(contentStr);
                        edt_content.addTextChangedListener(edtTextWatcher);
                        int selectionIndex = selectionStart + 1 + (staff.getName() + SPACE_STR).length();
                        edt_content.setSelection(selectionIndex);
                    }
                    // Keeps the keyboard up after the picker screen closes, even when no staff
                    // came back.
                    this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    break;
                case FORRESULT_CHOOSEMEET:
                    MeetingBean bean = (MeetingBean) intent.getSerializableExtra(EXTRA_DATA);
                    switchMeeting(bean);
            }
        }
    }

    /**
     * A meeting picked from the search popup is linked the same way as one from
     * ChooseMeetingActivity.
     */
    private Handler popHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            searchContentLayout.setVisibility(View.GONE);
            MeetingBean bean = (MeetingBean) msg.obj;
            switchMeeting(bean);
            return true;
        }
    });

    /**
     * Watches the content box: typing '@' opens the staff picker, and deleting the space after a
     * mention removes the whole mention.
     */
    private class EdtTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Recorded on every change; onActivityResult uses it to place the picked name.
            selectionStart = start;
            contentStr = s.toString();
            // Only edits that do not shrink the text are checked, and only their first inserted
            // character. Typing '@' at offset 5 gives start 5, before 0, count 1, so the picker
            // opens.
            if (before <= count) {
                try {
                    if ("@".equals(s.subSequence(start, start + 1).toString())) {
                        Intent intent = new Intent(ModifyMSActivity.this,
                                SelectStaffActivity.class);
                        intent.putExtra("hasSelf", false);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, FORRESULT_CHOOSEAT);
                    }
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            // Emptied content resets the session's picked mentions.
            if (TextUtils.isEmpty(contentStr)) {
                atStaffs.clear();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // count > after means text is being removed. The local contentStr shadows the field,
            // so the field is reached through ModifyMSActivity.this.
            if (count > after) {
                String contentStr = s.toString();
                int space = start + 1;
                try {
                    // The mention rule only applies when the character being removed is a space.
                    if (SPACE_STR.equals(contentStr.subSequence(start, start + 1).toString())) {
                        int atIndex = contentStr.lastIndexOf("@", start);
                        // The text between the nearest preceding '@' and the space must hold no
                        // space, so only a one-word "@name " token counts as a mention.
                        if (atIndex > -1
                                && contentStr.substring(atIndex, start).indexOf(SPACE_STR) < 0) {
                            // Example "Hi @Wang ok" with the space at 8 removed: '@' is at 3, pre
                            // is "Hi ", aft is "ok", the text becomes "Hi ok" and the caret goes
                            // to 3.
                            String pre = contentStr.substring(0, atIndex);
                            String aft = contentStr.substring(space);
                            ModifyMSActivity.this.contentStr = pre + aft;
                            edt_content.removeTextChangedListener(edtTextWatcher);
                            edt_content.setText(ModifyMSActivity.this.contentStr);
                            edt_content.addTextChangedListener(edtTextWatcher);
                            edt_content.setSelection(pre.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Links the summary to a meeting, or with null resets the screen to a new unlinked summary.
     */
    private void switchMeeting(MeetingBean bean) {
        if (bean != null) {
            tv_title.setText("修改会议纪要");
            // When moving away from another meeting while editing a saved record, the record gets
            // a new local id and the current user as author. It will then be added to the new
            // meeting's summary instead of overwriting the record in the old one.
            if (!TextUtils.isEmpty(msBean.meetingid) && editBean != null
                    && !msBean.meetingid.equals(bean.getId())
                    && !TextUtils.isEmpty(editBean.recordid) && !editBean.recordid.contains(LocalPrefix)) {
                editBean.recordid = LocalPrefix
                        + System.currentTimeMillis();
                editBean.name = CAMApp.getInstance().getSelfStaff()
                        .getName();
                editBean.staffid = CAMApp.getInstance().getSelfStaff()
                        .getId();
            }
            msBean.meetingid = bean.getId();
            // The summary id is cleared; listHandler refills it if the chosen meeting already has
            // a summary.
            msBean.id = "";
            // Detached because the watcher would clear the meetingid that was just set.
            edt_meet.removeTextChangedListener(meetTextWatcher);
            edt_meet.setText(bean.getTheme());
            // Guards setSelection against a null theme.
            try {
                edt_meet.setSelection(bean.getTheme().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            edt_meet.addTextChangedListener(meetTextWatcher);
            queryList(null, msBean.meetingid);
            edt_meet.setEnabled(false);
            cleanImg.setVisibility(View.VISIBLE);
        } else {
            // A fresh MSBean drops both ids, so the next send starts a new summary.
            msBean = new MSBean();
            edt_meet.removeTextChangedListener(meetTextWatcher);
            edt_meet.setText("");
            edt_meet.addTextChangedListener(meetTextWatcher);
            edt_meet.setEnabled(true);
            editBean = null;
            detailList.clear();
            adapter.notifyDataSetChanged();
            // With the watcher attached, clearing the content also clears contentStr and atStaffs.
            edt_content.setText("");
        }
    }

    /**
     * Any edit to the title, typed by the user, unlinks the meeting; code that sets the title
     * detaches this watcher first.
     */
    private class MeetTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            msBean.meetingid = "";
            if (TextUtils.isEmpty(s)) {
                // An emptied title also hides the meeting search popup.
                searchContentLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private void goback() {
        // The keyboard is hidden for both fields before finish, so it does not stay open on the
        // previous screen.
        Helper.hideInputMethod(this, edt_content);
        Helper.hideInputMethod(this, edt_meet);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
