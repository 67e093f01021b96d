/*
 * A RelativeLayout that lists the entries of one meeting summary and lets the user add, edit and
 * delete entries, turn an entry into a mission, and @-mention staff in the input box. Only the
 * four-argument constructor builds the UI; display and refresh then start MSGetDetailList, whose
 * reply reaches listHandler and fills the adapter. Row actions come back from the adapter through
 * adapterHandler, and the send button builds editBean before calling submit4Singel. When no
 * summary id is known yet, submit4Singel asks hasSummaryHandler first, and submitHandler merges
 * every save or delete reply into detailList. The handlers and the text watcher share editBean,
 * contentStr, selectionStart, atStaffs and msBean.id.
 */
package com.cyvonia.cam.android.meeting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.cyvonia.cam.android.meetingsummary.adapter.MSDetailAdapter;
import com.cyvonia.cam.android.meetingsummary.bean.AtBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSBean;
import com.cyvonia.cam.android.meetingsummary.bean.MSDetailBean;
import com.cyvonia.cam.android.meetingsummary.task.MSGetDetailList;
import com.cyvonia.cam.android.meetingsummary.task.MSModifyTask;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The inflated meetsummary_view layout becomes the only child of this layout. setAtStaff is the
 * public entry for a staff member chosen after the watcher opens SelectStaffActivity.
 */
public class MeetSummaryBody extends RelativeLayout {
    /**
     * These are the msg.what values that adapterHandler switches on; the adapter is built with
     * adapterHandler so that it can post them.
     */
    public static final int OPERATION_DELETE = 1;
    public static final int OPERATION_MISSION = 2;
    public static final int OPERATION_MODIFY = 0;
    /**
     * A progress overlay. It is made VISIBLE before each request and hidden again in the handler
     * that receives the reply.
     */
    private RelativeLayout baffleLayout;
    private LayoutProportion lp;
    private CAMApp app;
    private ListView listView;
    private MSDetailAdapter adapter;
    /**
     * These are the rows shown by the adapter. listHandler replaces the reference with the fetched
     * list and hands it to the adapter, while submitHandler edits it in place and then notifies
     * the adapter.
     */
    private ArrayList<MSDetailBean> detailList = new ArrayList<MSDetailBean>();
    private ArrayList<String> members = new ArrayList<String>();
    private ArrayList<String> deletes = new ArrayList<String>();
    
    /**
     * Holds the meeting id, a title and the summary id. An empty id makes submit4Singel check for
     * an existing summary first. The id is later filled from the list reply, from the merge dialog
     * or from submitHandler's msg.obj.
     */
    private MSBean msBean;
    /**
     * The entry being composed or edited. A null value means the next send creates a new entry
     * with a localdata_ record id; it is cleared after a successful save.
     */
    private MSDetailBean editBean = null;
    
    private EditText edt_content;
    private EdtTextWatcher edtTextWatcher;
    private Button btn_send;
    private Context mContext;
    /**
     * Mirrors the input text and is kept current by the watcher. Code that sets the text with the
     * watcher detached must update it by hand.
     */
    public String contentStr;
    /**
     * The start offset from the last onTextChanged. For an '@' typed at position p it holds p, so
     * setAtStaff inserts the name at p + 1.
     */
    private int selectionStart;
    private final String SPACE_STR = " ";
    private ArrayList<Staff> atStaffs = new ArrayList<Staff>();
    private TextView tv_nodata;
    
    /**
     * Receives the MSGetDetailList reply. what 0 means success, with a Bundle holding "id",
     * "members" and "list"; any other value carries an error string in obj. On failure the current
     * detailList stays on screen.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (0 == msg.what) {
                Bundle bundle = msg.getData();
                String id = bundle.getString("id");
                if (!TextUtils.isEmpty(id)) {
                    // Only a non-empty id replaces msBean.id, so a reply without an id keeps the
                    // one already known.
                    msBean.id = id;
                }
                members = bundle.getStringArrayList("members");
                detailList = (ArrayList<MSDetailBean>) bundle
                        .getSerializable("list");
                // A missing list becomes an empty one, so the adapter never receives null.
                if (null == detailList) {
                    detailList = new ArrayList<MSDetailBean>();
                }
                
                // initUI already creates the adapter, so this branch normally takes setList.
                if (adapter == null) {
                    adapter = new MSDetailAdapter(mContext, detailList,
                            adapterHandler);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(detailList);
                }
 
            } else {
                String err = (String) msg.obj;
                if (!TextUtils.isEmpty(err)) {
                    T.showShort(mContext, err);
                }
                if (adapter == null) {
                    adapter = new MSDetailAdapter(mContext, detailList,
                            adapterHandler);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setList(detailList);
                }
            }
            return true;
        }
    });
    
    private Handler adapterHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            adapter.closeAllExcept(null);
            
            switch (msg.what) {
                //载入输入框编辑
                case OPERATION_MODIFY:
                    // The handler works on the result of copy(), not on the listed row. The row
                    // stays unchanged until submitHandler replaces it by recordid after a
                    // successful save.
                    MSDetailBean modifyBean = (MSDetailBean) msg.obj;
                    editBean = modifyBean.copy();

                    // The watcher is detached while the text is set. Otherwise setText would reach
                    // onTextChanged, where an '@' at offset 0 of the loaded text would open the
                    // staff picker. contentStr is therefore assigned by hand.
                    edt_content.removeTextChangedListener(edtTextWatcher);

                    contentStr = editBean.content;
                    edt_content.setText(contentStr);
                    edt_content.setFocusable(true);
                    edt_content.setFocusableInTouchMode(true);
                    edt_content.requestFocus();
                    // Any exception while placing the caret at the end, for example with null
                    // content, is printed, and the rest of the step still runs.
                    try {
                        edt_content.setSelection(contentStr.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt_content, InputMethodManager.SHOW_FORCED);
                    edt_content.addTextChangedListener(edtTextWatcher);
                    
                    break;
                //删除
                case OPERATION_DELETE:
                    // For a delete, obj is the record id; delete4Singel ignores an empty one.
                    String deleteStr = (String) msg.obj;
                    delete4Singel(deleteStr);
                    break;
                //转任务
                case OPERATION_MISSION:
                    // The entry's mentions are turned into Staff objects, but only the first one
                    // is sent as the "state" extra. An entry without mentions sends its author
                    // (name and staffid) instead.
                    MSDetailBean missionBean = (MSDetailBean) msg.obj;
                    ArrayList<Staff> staffs = new ArrayList<Staff>();
                    if (null != missionBean.atBeens && missionBean.atBeens.size() > 0) {
                        for (int i = 0; i < missionBean.atBeens.size(); i++) {
                            Staff stf = new Staff();
                            stf.setName(missionBean.atBeens.get(i).name);
                            stf.setId(missionBean.atBeens.get(i).id);
                            staffs.add(stf);
                        }
                    } 
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewMissionActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory("com.moon.android.intent.category.WEEX");
                    if (staffs.size() > 0) {
                        intent.putExtra("state", (Serializable)staffs.get(0));
                    } else {
                        Staff stf = new Staff();
                        stf.setName(missionBean.name);
                        stf.setId(missionBean.staffid);
                        intent.putExtra("state", (Serializable)stf);
                    }
                    // The title is the content with every '@' removed, e.g. "@Li check" becomes
                    // "Li check".
                    intent.putExtra("title", missionBean.content.replaceAll("@", ""));
                    intent.putExtra("page", 1);
                    intent.putExtra("url", "file://assest/mission/AddSimpleMissionView.js");
                    // In mission mode 1 the "url" extra is overwritten with the project view path.
                    if (CAMApp.missionMode == 1) {
                        intent.putExtra("url",
                                "file://assest/mission/AddProjectMissionView.js");
                    } 
                    // mContext is cast to Activity here and elsewhere, so the view must be created
                    // with an Activity context.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

                default:
                    break;
            }
            
            return true;
        }
    });
    
    /**
     * Receives the hasSummary reply. what 0 carries the id of any existing summary in obj, which
     * may be empty; other values carry an error. A non-empty id, or having no entry to send, shows
     * the merge dialog. Otherwise the entry is submitted straight away with msBean.id still empty,
     * and the overlay stays up until submitHandler runs.
     */
    private Handler hasSummaryHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            if (0 == msg.what) {
                final String existid = (String) msg.obj;
                
                if (!TextUtils.isEmpty(existid) || null == editBean) {
                    baffleLayout.setVisibility(View.GONE);
                    
                    final CustomDialog blueDialog = new CustomDialog(mContext);
                    blueDialog.setCancelable(false);
                    blueDialog.setCanceledOnTouchOutside(false);
                    blueDialog.setTitle("提示");
                    blueDialog.setMessage("该会议已存在会议纪要，是否合并？");
                    blueDialog.setPositiveButton("确定", new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Confirming adopts the existing summary id and then submits the
                            // pending entry. Cancelling only closes the dialog, which keeps
                            // editBean and the typed text for another attempt.
                            msBean.id = existid;
                            if (null != editBean) {
                                baffleLayout.setVisibility(View.VISIBLE);
                                new MSModifyTask(mContext, submitHandler, null)
                                    .submit4Single(msBean, editBean);
                            }
                            blueDialog.dismiss();
                        }
                    });
                    blueDialog.setNegativeButton("取消", new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            blueDialog.dismiss();
                        }
                    });
                    blueDialog.showDialog();
                } else {
                    new MSModifyTask(mContext, submitHandler, null)
                        .submit4Single(msBean, editBean);
                }
            } else {
                baffleLayout.setVisibility(View.GONE);
                String err = (String) msg.obj;
                if (!TextUtils.isEmpty(err)) {
                    T.showShort(mContext, err);
                }
            }
            
            return true;
        }
    });
    
    
    /**
     * Receives the replies to both submit4Single and delete4Single. A non-empty "deletelist" value
     * marks a delete; otherwise a success with editBean set is treated as a save. A non-empty obj
     * is the summary id to adopt. On failure, editBean and the text are kept so that the user can
     * resend.
     */
    private Handler submitHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            baffleLayout.setVisibility(View.GONE);
            if (0 == msg.what) {
                if (null != editBean
                        && TextUtils.isEmpty(msg.getData().getString("deletelist"))) {
                    // 本地新建的记录以 localdata_ 为前缀，提交后换成服务端返回的 id
                    if (!editBean.recordid.contains("localdata_")) {
                        // An entry that was already on the server replaces the first row with the
                        // same recordid. If no row matches, the list is left as it is.
                        for (int i = 0; i < detailList.size(); i++) {
                            if (editBean.recordid.equals(detailList.get(i).recordid)) {
                                detailList.set(i, editBean);
                                break;
                            }
                        }
                    } else {
                        // A new entry takes the first id from "recordidlist" when present and is
                        // then appended, so it shows last.
                        ArrayList<String> reList = msg.getData().getStringArrayList("recordidlist");
                        if (null != reList && reList.size() > 0) {
                            editBean.recordid = reList.get(0);
                        }
                        detailList.add(editBean);
                    }
                    
                    editBean = null;
                    contentStr = "";
                    // Here setText runs with the watcher attached, so onTextChanged sees empty
                    // text, sets contentStr to "" and clears atStaffs.
                    edt_content.setText(contentStr);
                    
                    adapter.notifyDataSetChanged();
                }
                
                String deletestr = msg.getData().getString("deletelist");
                if (!TextUtils.isEmpty(deletestr)) {
                    // Only the first row with the deleted recordid is removed.
                    for (int i = 0; i < detailList.size(); i++) {
                        if (deletestr.equals(detailList.get(i).recordid)) {
                            detailList.remove(i);
                            adapter.closeAllExcept(null);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    
                    // If the entry being edited was the one deleted, editing stops and the input
                    // is emptied.
                    if (null != editBean && deletestr.equals(editBean.recordid)) {
                        editBean = null;
                        edt_content.setText("");
                    }
                }
                
                String reid = (String) msg.obj;
                if (!TextUtils.isEmpty(reid)) {
                    msBean.id = reid;
                }
            } else {
                String err = (String) msg.obj;
                if (!TextUtils.isEmpty(err)) {
                    T.showShort(mContext, err);
                }
            }
            
            return true;
        }
    });

    /**
     * The three standard view constructors leave mContext, msBean and every child view unset. Only
     * the four-argument constructor builds a usable view.
     */
    public MeetSummaryBody(Context context) {
        super(context);

    }
    
    public MeetSummaryBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MeetSummaryBody(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The parameter named contentStr is stored as msBean.title and does not set the contentStr
     * field. An empty id leaves msBean.id at MSBean's default.
     */
    public MeetSummaryBody(Context ctx, String meetingid,String contentStr,String id) {
        super(ctx);
        mContext = ctx;
        app = CAMApp.getInstance();
        lp = app.getProportion();
        
        msBean = new MSBean();
        msBean.meetingid = meetingid;
        msBean.title = contentStr;
        if (!TextUtils.isEmpty(id)) {
            msBean.id = id;
        }
        
        initUI();
    }
    
    /**
     * Fetches only when a summary id is known and nothing is loaded yet, so calling it again does
     * not reload. refresh reloads whenever an id is known.
     */
    public void display() {
        if (!TextUtils.isEmpty(msBean.id)) {
            if (detailList.size() == 0) {
                queryList(msBean.id, null);
            }
        }
    }
    
    public void refresh() {
        if (!TextUtils.isEmpty(msBean.id)) {
            queryList(msBean.id, null);
        }
    }
    
    public void setAtStaff(Staff stf) {
        if (null != stf) {
            atStaffs.add(stf);
             
            StringBuffer sbuffer = new StringBuffer(contentStr);
            String insertstf = stf.getName() + SPACE_STR;
            contentStr = sbuffer.insert(selectionStart + 1, insertstf).toString();
            edt_content.removeTextChangedListener(edtTextWatcher);
            edt_content.setText(contentStr);
            edt_content.addTextChangedListener(edtTextWatcher);
            edt_content.setSelection(selectionStart + 1 + insertstf.length());
        }
        // 保持软键盘显示
        ((Activity) mContext).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    /**
     * If no summary id is known but a meeting id is, the server is first asked whether the meeting
     * already has a summary. Otherwise editBean is submitted against msBean directly.
     */
    public void submit4Singel() {
        baffleLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(msBean.id)
                && !TextUtils.isEmpty(msBean.meetingid)) {
            new MSModifyTask(mContext, hasSummaryHandler, null)
                .hasSummary(msBean.meetingid);
        } else {
            new MSModifyTask(mContext, submitHandler, null)
                .submit4Single(msBean, editBean);
        }
    }
    
    /**
     * The reply goes to submitHandler, which removes the row whose recordid matches the returned
     * "deletelist" value.
     */
    public void delete4Singel(String recordId) {
        if (!TextUtils.isEmpty(recordId)) {
            baffleLayout.setVisibility(View.VISIBLE);
            new MSModifyTask(mContext, submitHandler, null)
            .delete4Single(msBean, recordId);
        }
    }
    
    /**
     * Builds the child views, puts the progress overlay into baffleLayout and sizes the
     * empty-state image to 5/2 of titleH (a titleH of 48 gives 120). It also wires the send
     * button, which turns the typed text into editBean.
     */
    private void initUI() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View waitView = inflater.inflate(R.layout.baffle_plate, null);
        ProgressBar progressBar = (ProgressBar) waitView
                .findViewById(R.id.progressBar1);
        Helper.setProgressFor6(progressBar);
        
        RelativeLayout bodyContent = (RelativeLayout) inflater
                .inflate(R.layout.meetsummary_view, null);
        baffleLayout = (RelativeLayout) bodyContent.findViewById(R.id.baffleLayout);
        edt_content = (EditText) bodyContent.findViewById(R.id.edt_content);
        btn_send = (Button) bodyContent.findViewById(R.id.btn_send);
        baffleLayout.addView(waitView);
        Helper.waitingOff(baffleLayout);
        
        ImageView nodataImg = (ImageView) bodyContent.findViewById(R.id.leavehistory_list_none_img);
        Helper.setHeightAndWidth(nodataImg, lp.titleH * 5 / 2, lp.titleH * 5 / 2);
        
        listView = (ListView) bodyContent.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        
        tv_nodata = (TextView) bodyContent.findViewById(R.id.leavehistory_list_none_text);
        tv_nodata.setText("暂无会议纪要");
        
        edtTextWatcher = new EdtTextWatcher();
        edt_content.addTextChangedListener(edtTextWatcher);
        
        btn_send.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null or empty text only shows a prompt, and nothing is sent.
                if (TextUtils.isEmpty(contentStr)) {
                    T.showShort(mContext, "请填写会议纪要");
                    return;
                } 
                
                // A new entry gets a local id of "localdata_" plus the current milliseconds, and
                // the current user as its author.
                if (null == editBean) {
                    editBean = new MSDetailBean();
                    editBean.recordid = "localdata_" + System.currentTimeMillis();
                    editBean.name = CAMApp.getInstance().getSelfStaff().getName();
                    editBean.staffid = CAMApp.getInstance().getSelfStaff().getId();
                }
                
                editBean.isModify = true;
                editBean.content = contentStr;
                
                ArrayList<String> atids = new ArrayList<String>();
                ArrayList<AtBean> atList = new ArrayList<AtBean>();
                // Mentions are rebuilt from the entry's earlier mentions and the newly picked
                // staff, keeping only names still present as "@name ". For example, with Li
                // earlier, Wang picked and the text "ok @Wang ", only Wang's id is kept.
                if (null != editBean.atBeens
                        && editBean.atBeens.size() > 0) {
                    for (int i = 0; i < editBean.atBeens.size(); i++) {
                        if (contentStr.contains("@" + editBean.atBeens.get(i).name
                                 + SPACE_STR)) {
                            atids.add(editBean.atBeens.get(i).id);
                            AtBean atBean = new AtBean();
                            atBean.name = editBean.atBeens.get(i).name;
                            atBean.id = editBean.atBeens.get(i).id;
                            atList.add(atBean);
                        }
                    }
                }
                if (null != atStaffs
                        && atStaffs.size() > 0) {
                    for (int i = 0; i < atStaffs.size(); i++) {
                        if (contentStr.contains("@" + atStaffs.get(i).getName()
                                 + SPACE_STR)) {
                            atids.add(atStaffs.get(i).getId());
                            AtBean atBean = new AtBean();
                            atBean.name = atStaffs.get(i).getName();
                            atBean.id = atStaffs.get(i).getId();
                            atList.add(atBean);
                        }
                    }
                }
                editBean.atBeens = atList;
                editBean.atIds = atids;
 
                submit4Singel();
                
            }
        });
         
        // The empty-state label replaces the text set above and depends on whether a summary id is
        // known.
        if (TextUtils.isEmpty(msBean.id)) {
            tv_nodata.setText("新增会议纪要");
        } else {
            tv_nodata.setText("修改会议纪要");
        }
 
        adapter = new MSDetailAdapter(mContext, detailList, adapterHandler);
        listView.setAdapter(adapter);
        
        addView(bodyContent);
    }
 
    /**
     * Every caller here passes null for minId, and the reply goes to listHandler.
     */
    private void queryList(String bulletinId, String minId) {
        baffleLayout.setVisibility(View.VISIBLE);
        new MSGetDetailList(mContext, listHandler, null).getList(bulletinId, minId);
    }
    
    
    /**
     * 输入 @ 时选择人员；删除 @人名 后的空格时整体删除该 @人名。
     */
    private class EdtTextWatcher implements TextWatcher {
        
        /**
         * Records the change start and the new text. When the text did not shrink, only the first
         * inserted character is checked, and an '@' opens the staff picker. For example, typing
         * '@' after "hi " gives start 3, before 0 and count 1, so the picker opens.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            selectionStart = start;
            contentStr = s.toString();
 
            if (before <= count) {
                try {
                    if ("@".equals(s.subSequence(start, start + 1).toString())) {
                        Intent intent = new Intent(mContext,
                                SelectStaffActivity.class);
                        intent.putExtra("hasSelf", false);
                        intent.putExtra("type", 1);
                        ((Activity) mContext).startActivityForResult(intent,
                                1007);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            
            // Emptying the box clears all picked mentions.
            if (TextUtils.isEmpty(contentStr)) {
                atStaffs.clear();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // On a deletion, if the first removed character is a space, the text is cut from the
            // nearest '@' at or before it through that space, when no other space lies between
            // them, so a mention is removed as a whole.
            // Example: deleting the space at 6 in "hi @Li " finds '@' at 3 and leaves "hi ", with
            // the caret at 3. The watcher is detached while the new text is set.
            if (count > after) {
                // s still holds the text before the deletion, so start indexes the first character
                // about to be removed.
                String contentstr = s.toString();
                try {
                    String str = contentstr.subSequence(start, start + 1)
                            .toString();
                    if (SPACE_STR.equals(str)) {
                        int ati = contentstr.lastIndexOf("@", start);
                        // The '@' must lie after the last earlier space, so "a @b c " with its
                        // final space deleted finds a space after the '@' and removes nothing.
                        // Deleting a space at 0 finds no '@' at all.
                        if (ati > -1 && contentstr.lastIndexOf(SPACE_STR, start - 1) < ati) {
                            String str1 = contentstr.substring(0, ati);
 
                            String str2 = contentstr.substring(start + 1);
                            contentStr = str1 + str2;
                            
                            edt_content.removeTextChangedListener(edtTextWatcher);
                            edt_content.setText(contentStr);
                            edt_content.addTextChangedListener(edtTextWatcher);
                            edt_content.setSelection(str1.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Nothing happens after the change; all state is updated in the two callbacks above.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
