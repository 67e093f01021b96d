/*
 * Lets the user confirm a customer check-in or check-out. The screen shows the server time and
 * address, requires a chosen customer and work type, and may require a remark and photos depending
 * on the result code and flags in the launching intent. onCreate reads those extras and registers
 * three receivers, and initUI builds the views and the check button handler, which validates
 * through judge() and then either hands the photos to UploadCheckPicsService or calls cusCheck().
 * cusCheck sets the activity result and broadcasts the check data on "project_check_filter".
 * Broadcast replies hide the overlay, finish the screen, record uploaded photo ids or show a
 * dialog, and showCheckWarnDialog can resend with the continue flag.
 */
package com.cyvonia.cam.android.customercheck.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.FAQActivity;
import com.cyvonia.cam.android.phone.config.PropertiesConfig;
import com.cyvonia.cam.android.phone.service.UploadCheckPicsService;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.DialogReflect;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.project.utils.ProjectPhotoUtil;
import com.cyvonia.cam.android.project.utils.ProjectUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 客户签到界面
 */
public class CustomerCheckActivity extends BaseWatcherActivity {
    /**
     * Key read from the result intent of both chooser requests in onActivityResult: a serializable
     * CustomerBean for the customer request, a string for the type request.
     */
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Broadcast action that ShowDialogReceiver listens for once onResume has registered it; the
     * intent carries "title" and "reason".
     */
    public static final String SHOW_DIALOG_FILTER = "show_dialog_filter";
    private RelativeLayout memoLay;
    private LinearLayout memoItemLay;

    private LinearLayout nearLay;
    private LinearLayout nearItemLay;
    /**
     * One checkbox per nearby customer, in nearList order, so a position in this list equals the
     * index given to its NearItemClickListener.
     */
    private ArrayList<CheckBox> nearCheckBoxs = new ArrayList<CheckBox>();

    private RelativeLayout baffleLayout;
    private TextView checkedMsgTv;
    private EditText remarkEdit;
    private EditText contentEdit;

    private String backText;
    private LayoutProportion lp;
    private ArrayList<CustomerBean> nearList;
    /**
     * History memo checkboxes in display order, highest history index first;
     * CheckBoxOnClickListener maps its index back to a position in this list.
     */
    private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
    private TextView explainTv;
    private Button checkBtn;
    private LinearLayout explainLay;
    private boolean checkIn;
    private String description;
    private ImageView deleteCusImg;
    private ImageView deleteTypeImg;
    private TextView selectCusTv;
    private TextView selectTypeTv;
    /**
     * Customer picked either from the nearby list or from ChooseCustomerActivity. judge() rejects
     * submission while it is null, which keeps the getCustomerid() calls in the click handler and
     * in cusCheck from running on null.
     */
    private CustomerBean customerBean;
    /**
     * Work type string from ChooseCusTypeActivity; null or empty blocks submission in judge().
     */
    private String type;
    private CAMApp app;
    /**
     * Code from the launching intent, 0 when absent. It picks the title suffix, the hint and the
     * memo requirement in initUI, and when it is 0 judge() skips the memo and photo checks. Inside
     * onActivityResult the parameter of the same name hides this field.
     */
    private int resultCode;
    private final int FORRESULT_SELECTCUS = 1001;
    private final int FORRESULT_SELECTTYPE = 1002;
    /**
     * Paths handed in by the caller; cusCheck sends them only when the photo grid holds no paths
     * of its own.
     */
    private ArrayList<String> imagePaths;
    private boolean isCheckpic;// 是否需要拍照
    private ProjectPhotoUtil photoUtil;
    /**
     * Ids delivered by the "upload_photo_success" broadcast; cusCheck attaches them as "picids"
     * when the list is non-empty.
     */
    private ArrayList<String> picsId;
    private boolean isForcedPic;// 是否需要强制拍照
    private ShowDialogReceiver dialogReceiver;
    private boolean isAlarmCheck;
    /**
     * Server time in ms taken when the screen is created; the check button refuses to submit once
     * more than five minutes have passed since then.
     */
    private long lastCheckTime;
    /**
     * Set by uploadPhotoSuccessReceiver. Once it is true, the next button press skips the upload
     * service and goes straight to cusCheck.
     */
    private boolean isPhotoUploadSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_cuscheck);
        app = CAMApp.getInstance();
        lp = app.getProportion();
        backText = getIntent().getStringExtra("back");
        // A missing "checktype" extra means check-in (true); false switches every text to the
        // check-out wording.
        checkIn = getIntent().getBooleanExtra("checktype", true);
        resultCode = getIntent().getIntExtra("resultcode", 0);
        isCheckpic = getIntent().getBooleanExtra("checkpic", false);
        description = getIntent().getStringExtra("description");
        imagePaths = getIntent().getStringArrayListExtra("image_paths");
        isForcedPic = getIntent().getBooleanExtra("forcedpic", false);
        nearList = (ArrayList<CustomerBean>) getIntent()
                .getSerializableExtra("cuslist");
        isAlarmCheck = getIntent().getBooleanExtra("isAlarmCheck", false);
        // Captured at creation rather than at click time, so the click handler can measure how old
        // the data on screen is.
        lastCheckTime = CAMApp.getServerTime().getTime();
        initUI();

        // All three receivers stay registered for the whole life of the activity and are
        // unregistered in onDestroy; they bring the results of the photo upload and of the check
        // request back to this screen.
        IntentFilter intentFilter = new IntentFilter("upload_fail");
        this.registerReceiver(dismissProgressBar, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("check_success");
        this.registerReceiver(finishReceiver, intentFilter2);
        IntentFilter intentFilter3 = new IntentFilter(
                "upload_photo_success");
        this.registerReceiver(uploadPhotoSuccessReceiver, intentFilter3);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // The overlay with a progress bar is inflated here and added to baffleLayout below;
        // baffleLayout is made visible while a request or upload runs and hidden again by the
        // receivers and dialogs.
        View view = LayoutInflater.from(this).inflate(R.layout.baffle_plate,
                null);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(bar);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        explainLay = (LinearLayout) findViewById(R.id.checkExplainLay);
        explainTv = (TextView) findViewById(R.id.checkExplainTv);
        remarkEdit = (EditText) findViewById(R.id.remarkEdit);
        memoLay = (RelativeLayout) findViewById(R.id.memo_lay);
        memoItemLay = (LinearLayout) findViewById(R.id.project_memo_items_layout);

        selectCusTv = (TextView) findViewById(R.id.selectCusTv);
        selectTypeTv = (TextView) findViewById(R.id.selectTypeTv);
        deleteCusImg = (ImageView) findViewById(R.id.deleteCusImg);
        deleteTypeImg = (ImageView) findViewById(R.id.deleteTypeImg);
        contentEdit = (EditText) findViewById(R.id.contentEdit);

        checkBtn = (Button) findViewById(R.id.checkBtn);
        baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
        checkedMsgTv = (TextView) findViewById(R.id.checkedMsgTv);
        nearItemLay = (LinearLayout) findViewById(R.id.nearItemLay);
        nearLay = (LinearLayout) findViewById(R.id.nearLay);

        String title = "";
        if (checkIn)
            title = "签到";
        else
            title = "签退";
        // The button keeps the plain check-in or check-out word, while the title text gets the
        // suffix chosen in the switch.
        checkBtn.setText(title);

        // Only 321, 322, 323 and 325 set the memo requirement, and 322 alone makes a remark
        // mandatory. The default branch leaves app.isNeedMemo() at whatever value it already had,
        // and judge() reads that value.
        switch (resultCode) {
        case 321:
            // Both branches append the same suffix, so check-in and check-out differ only in the
            // base title. For 321 a non-empty description replaces the time line in checkedMsgTv,
            // as the test further down keeps it.
            if (checkIn)
                title += "地点异常";// 签到地点异常
            else
                title += "地点异常";// 签退地点异常
            app.setNeedMemo(false);
            remarkEdit.setHint("如：地点异常的原因");
            if (!TextUtils.isEmpty(description)) {
                checkedMsgTv.setText(description);
            }
            break;
        case 323:
            if (checkIn)
                title += "时间异常";// 签到时间异常
            else
                title += "时间异常";// 签退时间异常
            app.setNeedMemo(false);
            remarkEdit.setHint("如：时间异常的原因");
            break;
        case 322:
            app.setNeedMemo(true);
            remarkEdit.setHint("如：客户及工作内容");
            break;
        case 325:
            app.setNeedMemo(false);
            remarkEdit.setHint("如：客户及工作内容");
            break;
        default:
            remarkEdit.setHint("如：客户及工作内容");
            break;
        }

        titleTv.setText(title);
        baffleLayout.addView(view);
        Helper.waitingOff(baffleLayout);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        ImageView backListImg = (ImageView) findViewById(R.id.back_list_img);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        if (!TextUtils.isEmpty(backText)) {
            tv_back.setText(backText);
        }

        // Sizes come from the app-wide LayoutProportion, so these views scale with the screen
        // dimensions it holds.
        titleLayout.getLayoutParams().height = lp.titleH;
        backListImg.getLayoutParams().height = lp.title_backH;
        backListImg.getLayoutParams().width = lp.title_backW;

        // Example: a check-in with a known address gives "您于<formatted server time>在<address>签到";
        // without an address the 在 part is dropped.
        String checkTimeStr = "您于"
                + DateFormatUtil.LEAVE_TIME_FORMATE.format(CAMApp
                        .getServerTime());
        if (!TextUtils.isEmpty(app.getAddress())) {
            checkTimeStr += "在" + app.getAddress();
        }
        if (checkIn) {
            checkTimeStr += "签到";
            explainTv.setText("请输入签到说明:");
        } else {
            checkTimeStr += "签退";
            explainTv.setText("请输入签退说明:");
        }
        // Keeps the description set in the 321 branch; in every other case the time-and-place line
        // is shown.
        if (resultCode != 321 || TextUtils.isEmpty(description)) {
            checkedMsgTv.setText(checkTimeStr);
        }

        // Each nearby customer gets a single-line checkbox; NearItemClickListener makes the boxes
        // behave like radio buttons and also fills the customer field.
        if (nearList != null && nearList.size() > 0) {
            nearLay.setVisibility(View.VISIBLE);
            for (int i = 0; i < nearList.size(); i++) {
                CustomerBean bean = nearList.get(i);
                CheckBox chk = new CheckBox(this);
                chk.setButtonDrawable(R.drawable.dialog_checkbox_x);// 设置自定义背景图片
                chk.setOnClickListener(new NearItemClickListener(i, bean));
                chk.setText(bean.getName());
                chk.setTextColor(getResources().getColor(
                        R.color.dialog_text_color));
                chk.setTextSize(2, 16);
                // 给定高度为：45/960
                chk.setHeight(lp.screenH * 45 / 960);
                chk.setBackgroundColor(Color.WHITE);
                chk.setMaxLines(1);
                chk.setEllipsize(TextUtils.TruncateAt.END);
                chk.setPadding(10, 0, 0, 0);

                nearCheckBoxs.add(chk);
                nearItemLay.addView(chk);
            }
        } else {
            nearLay.setVisibility(View.GONE);
        }

        NoScrollGrid checkGrid = (NoScrollGrid) findViewById(R.id.checkGrid);
        // The grid appears when photos are either wanted or forced, but judge() demands photos
        // only for isForcedPic with a non-zero resultCode.
        if (isCheckpic || isForcedPic) {
            checkGrid.setVisibility(View.VISIBLE);
        } else {
            checkGrid.setVisibility(View.GONE);
        }

        photoUtil = new ProjectPhotoUtil(this, checkGrid, CAMApp.getInstance());
        deleteCusImg.getLayoutParams().height = lp.phonebookSearchBtnH;
        deleteCusImg.getLayoutParams().width = lp.phonebookSearchBtnH;
        deleteTypeImg.getLayoutParams().height = lp.phonebookSearchBtnH;
        deleteTypeImg.getLayoutParams().width = lp.phonebookSearchBtnH;
        ImageView selectCusImg = (ImageView) findViewById(R.id.selectCusImg);
        selectCusImg.getLayoutParams().height = lp.item_enter;
        selectCusImg.getLayoutParams().width = lp.item_enter;
        ImageView selectTypeImg = (ImageView) findViewById(R.id.selectTypeImg);
        selectTypeImg.getLayoutParams().height = lp.item_enter;
        selectTypeImg.getLayoutParams().width = lp.item_enter;
        View selectCusLay = findViewById(R.id.selectCusLay);
        selectCusLay.setMinimumHeight(lp.tableRowH);
        View selectTypeLay = findViewById(R.id.selectTypeLay);
        selectTypeLay.setMinimumHeight(lp.tableRowH);

        checkBtn.getLayoutParams().width = lp.submitW;
        checkBtn.getLayoutParams().height = lp.submitH;
        // The button row is three button heights tall, leaving room around the submit button.
        findViewById(R.id.btnLay).getLayoutParams().height = lp.submitH * 3;

        deleteCusImg.setVisibility(View.GONE);
        deleteTypeImg.setVisibility(View.GONE);

        // With resultCode 0 neither the explanation nor the history memos are shown, matching
        // judge(), which checks memo and photos only for non-zero codes.
        if (resultCode == 0) {
            explainLay.setVisibility(View.GONE);
            memoLay.setVisibility(View.GONE);
        }
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5 * 60 * 1000 is 300000 ms. Opened at server time T and pressed at T+301 s, the
                // user gets an invalid-location dialog whose button closes the screen, and nothing
                // is submitted.
                if (CAMApp.getServerTime().getTime() - lastCheckTime > 5 * 60 * 1000) {// 大于5分钟
                    DialogReflect.distoryDialog(new CustomDialog(
                            CustomerCheckActivity.this));
                    new AlertDialog.Builder(CustomerCheckActivity.this)
                            .setTitle("无效的定位")
                            .setMessage("上次定位离本次打卡时间过久，请重新打卡")
                            .setPositiveButton(R.string.dialog_positive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            CustomerCheckActivity.this.finish();
                                            overridePendingTransition(
                                                    R.anim.push_right_in,
                                                    R.anim.push_right_out);
                                        }
                                    }).show();
                    return;
                }
                // judge() shows its own toasts, so the handler just stops on error; passing it
                // also guarantees customerBean is non-null for the getCustomerid() call below.
                if (judge()) {
                    return;
                }
                // 强制拍照且照片尚未上传时，先交给上传服务
                if (isForcedPic && !isPhotoUploadSuccess && photoUtil.getImagePathList().size() > 0) {
                    ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
                    for (int i = 0; i < photoUtil.getImagePathList().size(); i++) {
                        String path = photoUtil.getImagePathList().get(i);
                        PicInfo picInfo = new PicInfo();
                        picInfo.setPath(path);
                        // Every photo from the grid is wrapped as a PicInfo with upload type 0;
                        // the plain path list is sent alongside under "image_path".
                        picInfo.setUploadType(0);
                        infos.add(picInfo);
                    }
                    Intent uploadIntent = new Intent();
                    uploadIntent.setClass(CustomerCheckActivity.this,
                            UploadCheckPicsService.class);
                    uploadIntent.putExtra("memo", remarkEdit.getText()
                            .toString());
                    uploadIntent
                            .putStringArrayListExtra("image_path",
                                    photoUtil.getImagePathList());
                    // The service receives "check_by_alarm" only when the launching intent set
                    // isAlarmCheck.
                    if (isAlarmCheck) {
                        uploadIntent.putExtra("check_by_alarm", "alarm_check");
                    }
                    uploadIntent.putExtra("checktype", checkIn);
                    uploadIntent.putExtra("upload_photos", infos);
                    uploadIntent.putExtra("cusid", customerBean.getCustomerid());
                    uploadIntent.putExtra("custype", type);
                    String content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        uploadIntent.putExtra("cuscontent", content);
                    }
                    CustomerCheckActivity.this.startService(uploadIntent);
                    // The overlay stays up until "upload_fail", "check_success" or a
                    // ShowDialogReceiver broadcast hides it.
                    baffleLayout.setVisibility(View.VISIBLE);
                } else {
                    cusCheck(false);
                }
            }
        });

        // initMemo runs after the check button handler is set and fills memoItemLay from the saved
        // history.
        initMemo();
        selectCusTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerCheckActivity.this,
                        ChooseCustomerActivity.class);
                startActivityForResult(intent, FORRESULT_SELECTCUS);
            }
        });
        selectTypeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerCheckActivity.this,
                        ChooseCusTypeActivity.class);
                startActivityForResult(intent, FORRESULT_SELECTTYPE);
            }
        });
        deleteCusImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the customer also unchecks every nearby checkbox, so the list does not
                // show a stale choice.
                customerBean = null;
                selectCusTv.setText("");
                deleteCusImg.setVisibility(View.GONE);
                for (int i = 0; i < nearCheckBoxs.size(); i++) {
                    nearCheckBoxs.get(i).setChecked(false);
                }
            }
        });
        deleteTypeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = null;
                selectTypeTv.setText("");
                deleteTypeImg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 判断输入的所有值
     * 
     * @return 是否有错
     */
    protected boolean judge() {
        // Memo and photo errors accumulate instead of returning at once, so several toasts can
        // appear. With resultCode 322, an empty remark and no customer, both "必须填写备注" and
        // "请选择关联客户" are shown and true is returned.
        boolean isError = false;
        String memoStr = remarkEdit.getText().toString().trim();
        if (resultCode != 0) {
            if (app.isNeedMemo()) {
                // memoStr comes from trim() and is never null, so a blank or whitespace-only
                // remark counts as missing.
                if (memoStr == null || memoStr.equals("")) {
                    Toast.makeText(this, "必须填写备注", Toast.LENGTH_LONG).show();
                    isError = true;
                } else {
                    // When a memo is required, the forced-photo check runs only after a remark is
                    // present; when it is not required, the photo check runs on its own.
                    if (isForcedPic) {
                        if (photoUtil.getImagePathList() == null
                                || photoUtil.getImagePathList().size() <= 0) {
                            Toast.makeText(this, "必须拍照", Toast.LENGTH_LONG)
                                    .show();
                            isError = true;
                        }
                    }
                }
            } else {
                if (isForcedPic) {
                    if (photoUtil.getImagePathList() == null
                            || photoUtil.getImagePathList().size() <= 0) {
                        Toast.makeText(this, "必须拍照", Toast.LENGTH_LONG).show();
                        isError = true;
                    }
                }
            }
        }
        // The customer is checked before the type and each returns at once, so at most one of
        // these two toasts appears per press.
        if (customerBean == null) {
            T.showShort(this, "请选择关联客户");
            isError = true;
            return isError;
        }
        if (TextUtils.isEmpty(type)) {
            T.showShort(this, "请选择工作类型");
            isError = true;
            return isError;
        }
        return isError;
    }

    /**
     * Shared by the title back area and the back key, so both close the screen with the same right
     * slide animation.
     */
    private void goback() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; only other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击历史批注的响应事件 对应id project_memo_items_layout
     */
    private class CheckBoxOnClickListener implements View.OnClickListener {

        /**
         * index is i - firstShowItem from initMemo. Because initMemo adds boxes from the highest
         * entry down, the box with this index sits at list position checkBoxs.size() - index - 1.
         * Example: 5 entries with a tip number of 3 give firstShowItem 2, and entries 4, 3, 2 get
         * indexes 2, 1, 0 at positions 0, 1, 2.
         */
        private int index;

        public CheckBoxOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Helper.hideInputMethod(CustomerCheckActivity.this, remarkEdit);
            // Acts like a radio group that can be emptied: every other box is unchecked, and the
            // remark is replaced by the clicked box's text, or cleared when the click unchecked
            // it. The copied text keeps the leading space added in initMemo.
            for (int i = 0; i < checkBoxs.size(); i++) {
                if (i != checkBoxs.size() - index - 1) {
                    checkBoxs.get(i).setChecked(false);
                } else {
                    boolean istrue = checkBoxs.get(i).isChecked();
                    if (istrue) {
                        remarkEdit.setText("");
                        remarkEdit
                                .setText(checkBoxs.get(i).getText().toString());
                    } else {
                        remarkEdit.setText("");
                    }
                }
            }
        }
    }

    private class NearItemClickListener implements View.OnClickListener {
        /**
         * index is the nearList position; nearCheckBoxs has the same order, so index also names
         * this box in that list.
         */
        int index;
        CustomerBean bean;

        public NearItemClickListener(int i, CustomerBean bean) {
            index = i;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Helper.hideInputMethod(CustomerCheckActivity.this, contentEdit);
            // A click always selects this customer, even when it unchecks the box; the selection
            // changes only through deleteCusImg, another box or the chooser.
            customerBean = bean;
            selectCusTv.setText(customerBean.getName());
            deleteCusImg.setVisibility(View.VISIBLE);
            for (int i = 0; i < nearCheckBoxs.size(); i++) {
                if (i != index) {
                    nearCheckBoxs.get(i).setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results return before the switch and before super.onActivityResult is called.
        // resultCode here is the parameter, not the field set in onCreate.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case FORRESULT_SELECTCUS: {
            // A null bean from the chooser clears the field, so judge() blocks submission until
            // another customer is chosen.
            customerBean = (CustomerBean) data
                    .getSerializableExtra(EXTRA_DATA);
            if (customerBean != null) {
                selectCusTv.setText(customerBean.getName());
                deleteCusImg.setVisibility(View.VISIBLE);
            } else {
                selectCusTv.setText("");
                deleteCusImg.setVisibility(View.GONE);
            }
            break;
        }
        case FORRESULT_SELECTTYPE: {
            type = data.getStringExtra(EXTRA_DATA);
            if (!TextUtils.isEmpty(type)) {
                selectTypeTv.setText(type);
                deleteTypeImg.setVisibility(View.VISIBLE);
            } else {
                selectTypeTv.setText("");
                deleteTypeImg.setVisibility(View.GONE);
            }
            break;
        }
        // Codes 3023 to 3025 are forwarded to the handler from photoUtil.getNotifyChangePhoto(),
        // each with the same what value: 3023 with no payload, 3024 with the urls array, 3025 with
        // the resolved file path.
        case 3023: {
            photoUtil.getNotifyChangePhoto().sendEmptyMessage(3023);
            break;

        }
        case 3024: {// 选中url
            String[] urls = data.getStringArrayExtra("urls");
            Message msg = new Message();
            msg.what = 3024;
            msg.obj = urls;
            photoUtil.getNotifyChangePhoto().sendMessage(msg);
            break;
        }
        case 3025: {
            Uri uri = data.getData(); // 图片的uri
            // An empty path means the uri could not be turned into a file, and the user gets a
            // toast instead of the handler getting a message.
            String path = photoUtil.getPath(uri);// 将图片的uri转换为路径
            if (!TextUtils.isEmpty(path)) {
                Message msg = new Message();
                msg.what = 3025;
                msg.obj = path;
                photoUtil.getNotifyChangePhoto().sendMessage(msg);
            } else {
                T.showShort(this, "未在存储卡中找到这个文件");
            }
            break;

        }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads "history_memo" from the properties config as a '/'-separated list and shows at most
     * getTipNumber() of its last entries, the last entry first.
     */
    private void initMemo() {
        PropertiesConfig propConfig = new PropertiesConfig();
        Properties configProp = propConfig
                .loadConfig(getApplicationContext());
        String historyMemoStr = configProp
                .getProperty("history_memo");
        // A value without any '/' counts as no history and hides the section, even when it holds a
        // single memo.
        if (historyMemoStr != null && historyMemoStr.contains("/")) {
            String[] historyMemoArr = historyMemoStr.split("/");
            // split drops trailing empty strings, so "a/b/" gives 2 entries and "/" alone gives 0.
            int count = historyMemoArr.length;
            int firstShowItem = 0;// 第一条显示的批注项：从0计数
            // Example: 5 entries with a tip number of 3 give firstShowItem 2, so entries 4, 3 and
            // 2 are shown.
            if (historyMemoArr.length > CAMApp.getInstance().getTipNumber()) {
                firstShowItem = historyMemoArr.length
                        - CAMApp.getInstance().getTipNumber();
            }
            // count is the full entry count, not the number shown. Above three entries the section
            // is capped at three rows plus 5 dp; with screenH 1920 each row is 1920 * 45 / 960 =
            // 90 px, giving 270 px plus 5 dp.
            if (count > 3) {
                memoLay.getLayoutParams().height = lp.screenH * 45 / 960 * 3
                        + DensityUtil.dip2px(this, 5);
            }

            // True when nothing would be shown: an empty split result (count 0) or a tip number of
            // zero or less, which pushes firstShowItem to count or beyond.
            if (count - 1 < firstShowItem) {// 如果没有一条记录
                memoLay.setVisibility(View.GONE);
            }

            // Walks from the last entry down so the highest entries come first; each box gets its
            // offset from firstShowItem as its listener index.
            for (int i = count - 1; i >= firstShowItem; i--) {
                CheckBox checkbox = new CheckBox(this);
                checkbox.setButtonDrawable(R.drawable.dialog_checkbox_x);// 设置自定义背景图片
                checkbox.setOnClickListener(new CheckBoxOnClickListener(i
                        - firstShowItem));
                checkbox.setText(" " + historyMemoArr[i]);
                checkbox.setTextColor(getResources().getColor(
                        R.color.dialog_text_color));
                checkbox.setTextSize(2, 16);
                // 给定高度为：45/960
                checkbox.setHeight(lp.screenH * 45 / 960);
                checkbox.setBackgroundColor(Color.WHITE);
                checkbox.setMaxLines(1);
                checkbox.setEllipsize(TextUtils.TruncateAt.END);

                CAMLog.v("respone", "checkboxLay高度=" + lp.screenH * 45 / 960);

                checkBoxs.add(checkbox);
                memoItemLay.addView(checkbox);
            }
        } else {
            memoLay.setVisibility(View.GONE);
        }
    }

    /**
     * Handles "upload_fail": a toast, and the overlay is hidden while the screen stays open.
     * isPhotoUploadSuccess stays false, so the next press starts the upload again.
     */
    BroadcastReceiver dismissProgressBar = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("upload_fail")) {
                T.showShort(CustomerCheckActivity.this, "文件上传失败");
                baffleLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * On "check_success" the overlay is hidden and the screen closes with the same slide animation
     * as goback().
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("check_success")) {
                baffleLayout.setVisibility(View.GONE);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
    };

    /**
     * Records state only: it neither hides the overlay nor calls cusCheck. A null "picids" extra
     * keeps any earlier ids in picsId.
     */
    BroadcastReceiver uploadPhotoSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("upload_photo_success")) {
                isPhotoUploadSuccess = true;
                ArrayList<String> picids = intent
                        .getStringArrayListExtra("picids");
                if (picids != null) {
                    CustomerCheckActivity.this.picsId = picids;
                }
            }
        }
    };

    /**
     * 注销广播
     */
    private void unregistRec() {
        // Any exception from unregistering is swallowed, so a receiver that is no longer
        // registered does not make onDestroy fail.
        if (dialogReceiver != null) {
            try {
                unregisterReceiver(dialogReceiver);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 注册显示对话框的广播
     */
    private void registReceiver() {
        // The null check means repeated onResume calls register only once; the receiver then stays
        // registered through onStop until onDestroy.
        if (dialogReceiver == null) {
            IntentFilter filter = new IntentFilter(SHOW_DIALOG_FILTER);
            dialogReceiver = new ShowDialogReceiver();
            registerReceiver(dialogReceiver, filter);
        }
    }

    /**
     * 接收广播并显示对话框
     */
    private class ShowDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any such broadcast ends the waiting state before the dialog appears.
            baffleLayout.setVisibility(View.GONE);
            String title = intent.getStringExtra("title");
            final String msg = intent.getStringExtra("reason");
            final CustomDialog cusDialog = new CustomDialog(
                    CustomerCheckActivity.this);
            cusDialog.setCanceledOnTouchOutside(true);
            cusDialog.setTitle(title);
            cusDialog.setMessage(msg);
            cusDialog.setCancelable((false)); // 禁止按后退键
            cusDialog.setPositiveButton(R.string.action_ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cusDialog.dismiss();
                        }
                    });
            // The FAQ button is added only when Helper.isNoLocNotAllowCheckTip accepts the reason
            // text; it opens FAQActivity with type 0 and the back label 客户打卡, then closes the
            // dialog.
            if (Helper.isNoLocNotAllowCheckTip(msg)) {
                cusDialog.setNegativeButton(R.string.faq, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(CustomerCheckActivity.this,
                                FAQActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("back", "客户打卡");
                        startActivity(intent);
                        cusDialog.dismiss();
                    }
                });
            }
            cusDialog.showDialog();
        }
    }

    @Override
    protected void onResume() {
        // cusCheckIsRun is true between onResume and onStop, so code reading it can tell whether
        // this screen is in the foreground.
        app.cusCheckIsRun = true;
        registReceiver();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; the dialog receiver goes
        // through unregistRec because it may never have been registered.
        unregistRec();
        unregisterReceiver(dismissProgressBar);
        unregisterReceiver(finishReceiver);
        unregisterReceiver(uploadPhotoSuccessReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        app.cusCheckIsRun = false;
        super.onStop();
    }

    /**
     * 发送客户打卡广播
     * 
     * @param isContinueCheck
     *            是否继续签到
     */
    private void cusCheck(boolean isContinueCheck) {
        // Builds the check request as one intent that is both broadcast and set as the activity
        // result. Photos come from the grid's paths and fall back to the paths from the launching
        // intent; picsId is included only after an earlier upload reported ids.
        baffleLayout.setVisibility(View.VISIBLE);// 开启遮盖
        Intent intent = new Intent("project_check_filter");
        intent.putExtra("memo", remarkEdit.getText()
                .toString());
        if (picsId != null && picsId.size() > 0) {
            intent.putExtra("picids", picsId);
        }
        if (photoUtil.getImagePathList() != null
                && photoUtil.getImagePathList().size() > 0) {
            intent.putStringArrayListExtra("image_path",
                    photoUtil.getImagePathList());
        } else {
            if (imagePaths != null && imagePaths.size() > 0) {
                intent.putStringArrayListExtra("image_path",
                        imagePaths);
            }
        }

        // The flag is put only when true, so a first attempt carries no "iscontinuecheck" extra at
        // all.
        if (isContinueCheck) {// 打卡数据有问题，二次确认后继续打卡
            intent.putExtra("iscontinuecheck", isContinueCheck);
        }
        // The grid's path list is also stored on the app before the broadcast goes out.
        app.setBeforeRenamePhotoList(photoUtil.getImagePathList());
        intent.putExtra("checktype", checkIn);
        intent.putExtra("cusid", customerBean.getCustomerid());
        intent.putExtra("custype", type);
        String content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("cuscontent", content);
        }

        // The result is set before the broadcast. The history keeps the trimmed remark, while the
        // intent carries the remark untrimmed.
        setResult(Activity.RESULT_OK, intent);
        // 保存历史批注
        ProjectUtils.setConfigHistoryItems(CustomerCheckActivity.this,
                remarkEdit.getText().toString().trim());

        app.setmContext(this);
        this.sendBroadcast(intent);// 发送广播
    }

    /**
     * 显示打卡警告消息
     * 
     * @param object
     */
    public void showCheckWarnDialog(JSONObject object) {
        // Hides the overlay and shows the "tip" text. When "iscontinuecheck" is true, a 继续打卡
        // button calls cusCheck(true) to resend with the continue flag and the other button reads
        // 取消; otherwise the single button reads 已知晓 and only closes the dialog.
        baffleLayout.setVisibility(View.GONE);
        final BlueDialog mDialog = new BlueDialog(CustomerCheckActivity.this);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setTitle("提示");
        mDialog.setCancelable((false));
        mDialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
        mDialog.setMessage(object.optString("tip"));
        boolean isContinueCheck = object.optBoolean(
                "iscontinuecheck", false);// 是否继续签到
        String cancelText = "取消";// 取消
        if (isContinueCheck) {
            mDialog.setNegativeButton("继续打卡", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    cusCheck(true);
                }
            });
        } else {
            cancelText = "已知晓";
        }
        mDialog.setPositiveButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.showDialog();
    }
}
