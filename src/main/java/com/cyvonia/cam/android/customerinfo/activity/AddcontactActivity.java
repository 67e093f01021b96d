/*
 * Lets the user enter a new contact for a customer, or view and edit an existing one, on one form.
 * onCreate reads the intent extras, sizes and wires the views in initUI, and fills them from the
 * passed contact. In add mode, the submit button runs verify and copies the fields into a
 * CustomerContact. It then either posts that contact to the server through SaveTask when a
 * customer id was given, or hands it back to the caller. In view mode (isAdd false), each row's
 * overlay opens a separate editor with request code 32, onActivityResult reloads the returned
 * contact, and a birthday change is posted at once through dateHandler and AlterTask. The handlers
 * share the contact, sex, birthday, cancel and callMsgList fields, so they depend on onCreate
 * having set them up first.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.communication.view.BlueDialog;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.db.CustomerInfoDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CellPhoneApplication;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddcontactActivity extends BaseWatcherActivity {
    /**
     * Intent extra key for the read-only switch. When the caller passes false, initUI hides every
     * edit text in favour of its text view, and the handlers that open editors or pickers return
     * before doing anything.
     */
    public static final String EXTRA_CANMODIFY = "extra_modify";
    private LayoutProportion proportion;
    private RequestURL res;
    private RelativeLayout nameLay, sexLay, phoneLay, telePhoneLay, qqLay, mailLay, birthdayLay, btnLay, dutyLay, deptLay,
            hobbyLay, remarkLay, gobackLay;
    private RelativeLayout nameBaffle, phoneBaffle, telePhoneBaffle, emailBaffle, qqBaffle, dutyBaffle, deptBaffle, hobbyBaffle,
            remarkBaffle, baffleLay, btn_save;
    private EditText edt_name, edt_telephone, edt_phone, edt_qq, edt_mail, edt_hobby, edt_duty, edt_dept, edt_remark;
    private Button submit;
    private TextView tv_name, tv_telephone, tv_phone, tv_qq, tv_mail, tv_hobby, tv_duty, tv_dept, tv_remark, tv_sex, tv_birthday,
            gobackText;
    private TextView titleText;
    /**
     * Request code used when the system permission settings screen is opened. When it comes back
     * with RESULT_OK, onActivityResult asks for the contacts permission again without the
     * explanation dialog.
     */
    private final int FORRESULT_PERMISSION = 1024;
    private boolean canModify = true;
    private CAMApp app;
    private LayoutProportion layoutProportion;
    private CustomerToolKit toolkit;
    private CustomerInfoDbHelper customerHelper;
    private CustContactDbHelper dbHelper;//联系人数据库
    /** 接收到的联系人的数据 */
    private CustomerContact contact;
    /** 生日 */
    private long birthday = -1;
    private String customerId;
    /**
     * -1 means no gender chosen. setValue sets 0 or 1 from the contact, and onActivityResult with
     * request code 5 sets it from the picker's "valure" extra.
     */
    private int sex = -1;
    private DatePickerDialog dateDialog;
    /**
     * Set by the date dialog's cancel button so that the next onDateSet call drops its date.
     * showDate clears it when the dialog opens, and onDateSet clears it after skipping one date.
     */
    private boolean cancel = false;
    private ImageView sexarrow;
    private ImageView namearrow, cellphonearrow;
    private ImageView phonearrow, qqarrow, mailarrow, birthdayarrow, dutyarrow, deptarrow, hobbyarrow, remarkarrow;

    /**
     * 是否是添加 联系人
     */
    private boolean isAdd = true;

    private String titleStr;// 标题名称
    /**
     * Read from the "position" extra and handed back unchanged in the result intent when the
     * contact is returned to the caller instead of being posted.
     */
    private int position;// 位置

    private ImageView phoneAdrImg, telephoneAdrImg;
    /**
     * Items for the call or message dialog, in a fixed order: index 0 calls, index 1 sends a
     * message, and index 2, the modify item, exists only when canModify is true. PhoneOnclick and
     * TelePhoneOnclick rewrite the title of index 2 before each show, because both rows share this
     * one list.
     */
    private ArrayList<HashMap<String , Object>> callMsgList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the system bar is set up before any
        // layout exists.
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcontact);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        toolkit = new CustomerToolKit();
        customerHelper = app.getCustomerDbHelper(app.getTenant());
        dbHelper = app.getCusContactDbHelper(app.getTenant());
        Intent intent = getIntent();
        canModify = intent.getBooleanExtra(EXTRA_CANMODIFY, true);
        contact = (CustomerContact)intent.getSerializableExtra("contact");
        isAdd = intent.getBooleanExtra("add", true);
        customerId = intent.getStringExtra("customerid");
        titleStr = intent.getStringExtra("title");
        position = intent.getIntExtra("position", 0);
        // The order matters: initUI must find the views before initBackText and setContact write
        // into them. initBackText also runs before the contact check, so a contact that belongs to
        // a customer can override the back label it chose.
        initUI();
        // The dialog items depend on canModify, which is read from the intent above.
        initCallMsgDialogList();
        initBackText();
        if (contact != null) {
            setContact();
            // The label becomes "客户详情" whenever the passed contact carries a non-empty customer
            // id, even if no customerid extra was given.
            if (contact.getCustomerid() != null && !contact.getCustomerid().equals("")) {
                gobackText.setText("客户详情");
            }
        }
        // 小米3W 不设置软键盘模式
        if (!(Build.MODEL.equalsIgnoreCase("MI 3W") && Build.BRAND.equalsIgnoreCase("Xiaomi"))) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Builds the dialog entries as maps with "pic" (a drawable id) and "title" keys. The modify
     * entry is added only when the form is editable, so the list holds two entries in read-only
     * mode and three otherwise. PhoneOnclick and TelePhoneOnclick guard their get(2) with the same
     * flag.
     */
    private void initCallMsgDialogList() {
        HashMap<String, Object> callMap = new HashMap<>();
        callMap.put("pic", R.drawable.commu_call);
        callMap.put("title", "打电话");

        HashMap<String, Object> msgMap = new HashMap<>();
        msgMap.put("pic", R.drawable.commu_msg);
        msgMap.put("title", "发短信");

        callMsgList.add(callMap);
        callMsgList.add(msgMap);

        if (canModify) {
            HashMap<String, Object> alterMap = new HashMap<>();
            alterMap.put("pic", R.drawable.commu_save);
            alterMap.put("title", "修改手机");
            callMsgList.add(alterMap);
        }
    }

    /**
     * A null or empty "title" extra gives the default title "联系人".
     */
    private void initBackText() {
        if (titleStr != null && !titleStr.equals("")) {
            titleText.setText(titleStr);
        } else {
            titleText.setText("联系人");
        }
        // The back label reads "添加客户" only when there is no customer id and the form is editable.
        // Every other combination, including a read-only form without a customer, shows "客户详情".
        if ((customerId == null || customerId.equals("")) && canModify) {
            gobackText.setText("添加客户");
        } else {
            gobackText.setText("客户详情");
        }
    }

    /**
     * Always fills the fields from the contact. Only in view mode does it then hide submit and the
     * address-book buttons, show the arrows and the overlay baffles, and attach the per-row
     * handlers. setOnclick replaces the sex and birthday listeners that initEvent installed, so in
     * view mode the gender row opens the picker with request code 32 instead of 5.
     */
    private void setContact() {
        setValue();
        if (!isAdd) {
            submit.setVisibility(View.GONE);
            phoneAdrImg.setVisibility(View.GONE);
            telephoneAdrImg.setVisibility(View.GONE);
            namearrow.setVisibility(View.VISIBLE);
            cellphonearrow.setVisibility(View.VISIBLE);
            phonearrow.setVisibility(View.VISIBLE);
            qqarrow.setVisibility(View.VISIBLE);
            mailarrow.setVisibility(View.VISIBLE);
            birthdayarrow.setVisibility(View.VISIBLE);
            dutyarrow.setVisibility(View.VISIBLE);
            deptarrow.setVisibility(View.VISIBLE);
            hobbyarrow.setVisibility(View.VISIBLE);
            remarkarrow.setVisibility(View.VISIBLE);

            nameBaffle.setVisibility(View.VISIBLE);
            phoneBaffle.setVisibility(View.VISIBLE);
            telePhoneBaffle.setVisibility(View.VISIBLE);
            emailBaffle.setVisibility(View.VISIBLE);
            qqBaffle.setVisibility(View.VISIBLE);
            dutyBaffle.setVisibility(View.VISIBLE);
            deptBaffle.setVisibility(View.VISIBLE);
            hobbyBaffle.setVisibility(View.VISIBLE);
            remarkBaffle.setVisibility(View.VISIBLE);
            // These four baffles get the same minimum height that initUI gives their rows, since
            // those rows use a minimum height rather than a fixed one.
            emailBaffle.setMinimumHeight(proportion.tableRowH);
            dutyBaffle.setMinimumHeight(proportion.tableRowH);
            deptBaffle.setMinimumHeight(proportion.tableRowH);
            hobbyBaffle.setMinimumHeight(proportion.tableRowH);
            setOnclick();
        }
    }

    /**
     * Runs only from setContact, which runs only when contact is non-null. The row handlers rely
     * on that when they read or pass the contact. Each listener replaces any earlier one on the
     * same view.
     */
    private void setOnclick() {
        GenderOnclick genderOnclick = new GenderOnclick();
        sexLay.setOnClickListener(genderOnclick);

        BirthdayListener listener = new BirthdayListener();
        birthdayLay.setOnClickListener(listener);

        NameOnclick nameOnclick = new NameOnclick();
        nameBaffle.setOnClickListener(nameOnclick);

        PhoneOnclick phoneOnclick = new PhoneOnclick();
        phoneBaffle.setOnClickListener(phoneOnclick);

        TelePhoneOnclick telephoneOnclick = new TelePhoneOnclick();
        telePhoneBaffle.setOnClickListener(telephoneOnclick);

        QqOnclick qqOnclick = new QqOnclick();
        qqBaffle.setOnClickListener(qqOnclick);

        EmailOnclick emailOnclick = new EmailOnclick();
        emailBaffle.setOnClickListener(emailOnclick);

        HobbyOnclick hobbyOnclick = new HobbyOnclick();
        hobbyBaffle.setOnClickListener(hobbyOnclick);

        DutyOnclick dutyOnclick = new DutyOnclick();
        dutyBaffle.setOnClickListener(dutyOnclick);

        DeptOnclick deptOnclick = new DeptOnclick();
        deptBaffle.setOnClickListener(deptOnclick);

        remarkOnclick remarkOnclick = new remarkOnclick();
        remarkBaffle.setOnClickListener(remarkOnclick);

    }

    /**
     * Clears every hint so that a missing value shows blank, then writes each value into both the
     * edit text and its read-only text view, so whichever one initUI left visible shows it. Called
     * on first load, after an editor returns with request code 32, and after AlterTask succeeds.
     */
    private void setValue() {
        edt_name.setHint("");
        edt_phone.setHint("");
        edt_telephone.setHint("");
        edt_qq.setHint("");
        edt_mail.setHint("");
        edt_duty.setHint("");
        edt_dept.setHint("");
        edt_hobby.setHint("");
        edt_remark.setHint("");
        tv_birthday.setHint("");
        tv_sex.setHint("");

        edt_name.setText(contact.getName());
        tv_name.setText(contact.getName());
        edt_phone.setText(contact.getPhone());
        tv_phone.setText(contact.getPhone());
        edt_telephone.setText(contact.getTelephone());
        tv_telephone.setText(contact.getTelephone());
        edt_qq.setText(contact.getQQ());
        tv_qq.setText(contact.getQQ());
        edt_mail.setText(contact.getEmail());
        tv_mail.setText(contact.getEmail());
        String birthdayStr = "";
        // Only a positive timestamp is shown and copied into the birthday field. For 0 or -1, the
        // label is blank and birthday keeps its previous value.
        if (contact.getBirthday() != -1 && contact.getBirthday() > 0) {
            birthdayStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(contact.getBirthday()));
            birthday = contact.getBirthday();
        }
        tv_birthday.setText(birthdayStr);

        // A gender other than 0 or 1 leaves both sex and tv_sex unchanged, so an earlier choice
        // stays on screen.
        if (contact.getGender() == 0) {
            tv_sex.setText("女");
            sex = 0;
        } else if (contact.getGender() == 1) {
            tv_sex.setText("男");
            sex = 1;
        }

        edt_duty.setText(contact.getDuty());
        tv_duty.setText(contact.getDuty());
        edt_dept.setText(contact.getDept());
        tv_dept.setText(contact.getDept());
        edt_hobby.setText(contact.getHobby());
        tv_hobby.setText(contact.getHobby());
        edt_remark.setText(contact.getRemark());
        tv_remark.setText(contact.getRemark());
    }

    // 设置控件属性
    private void initUI() {
        layoutProportion = ((CAMApp)this.getApplication()).getProportion();
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = layoutProportion.titleH;
        titleText = (TextView)findViewById(androidx.media.R.id.title);
        nameLay = (RelativeLayout)findViewById(R.id.contact_name_lay);
        sexLay = (RelativeLayout)findViewById(R.id.contact_sex_lay);
        phoneLay = (RelativeLayout)findViewById(R.id.contact_phone_lay);
        telePhoneLay = (RelativeLayout)findViewById(R.id.contact_telephone_lay);
        qqLay = (RelativeLayout)findViewById(R.id.contact_qq_lay);
        mailLay = (RelativeLayout)findViewById(R.id.contact_mail_lay);
        dutyLay = (RelativeLayout)findViewById(R.id.contact_duty_lay);
        deptLay = (RelativeLayout)findViewById(R.id.contact_dept_lay);
        hobbyLay = (RelativeLayout)findViewById(R.id.contact_hobby_lay);
        remarkLay = (RelativeLayout)findViewById(R.id.contact_remark_lay);
        btnLay = (RelativeLayout)findViewById(R.id.contact_btn);

        nameBaffle = (RelativeLayout)findViewById(R.id.contact_name_baffle);
        phoneBaffle = (RelativeLayout)findViewById(R.id.contact_phone_baffle);
        telePhoneBaffle = (RelativeLayout)findViewById(R.id.contact_telephone_baffle);
        emailBaffle = (RelativeLayout)findViewById(R.id.contact_email_baffle);
        qqBaffle = (RelativeLayout)findViewById(R.id.contact_qq_baffle);
        dutyBaffle = (RelativeLayout)findViewById(R.id.contact_duty_baffle);
        deptBaffle = (RelativeLayout)findViewById(R.id.contact_dept_baffle);
        hobbyBaffle = (RelativeLayout)findViewById(R.id.contact_hobby_baffle);
        remarkBaffle = (RelativeLayout)findViewById(R.id.contact_remark_baffle);

        baffleLay = (RelativeLayout)findViewById(R.id.contact_baffle_layer);
        ProgressBar progress = (ProgressBar)findViewById(R.id.contact_baffle_progress);
        Helper.setProgressFor6(progress);

        submit = (Button)findViewById(R.id.contact_submit_btn);

        edt_name = (EditText)findViewById(R.id.edt_name);
        tv_name = (TextView)findViewById(R.id.tv_name);
        edt_telephone = (EditText)findViewById(R.id.edt_telephone);
        tv_telephone = (TextView)findViewById(R.id.tv_telephone);
        edt_phone = (EditText)findViewById(R.id.edt_cellphone);
        tv_phone = (TextView)findViewById(R.id.tv_cellphone);
        edt_qq = (EditText)findViewById(R.id.edt_qq);
        tv_qq = (TextView)findViewById(R.id.tv_qq);
        edt_mail = (EditText)findViewById(R.id.edt_mail);
        tv_mail = (TextView)findViewById(R.id.tv_mail);
        edt_hobby = (EditText)findViewById(R.id.edt_hobby);
        tv_hobby = (TextView)findViewById(R.id.tv_hobby);
        edt_duty = (EditText)findViewById(R.id.edt_duty);
        tv_duty = (TextView)findViewById(R.id.tv_duty);
        edt_dept = (EditText)findViewById(R.id.edt_dept);
        tv_dept = (TextView)findViewById(R.id.tv_dept);
        edt_remark = (EditText)findViewById(R.id.edt_remark);
        tv_remark = (TextView)findViewById(R.id.tv_remark);

        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_birthday = (TextView)findViewById(R.id.tv_birthday);
        gobackText = (TextView)findViewById(R.id.contact_back_text);
        ImageView backImg = (ImageView)findViewById(R.id.img_back);
        sexarrow = (ImageView)findViewById(R.id.img_sexarrow);

        namearrow = (ImageView)findViewById(R.id.contact_namearrow);
        cellphonearrow = (ImageView)findViewById(R.id.contact_cellphonearrow);
        phonearrow = (ImageView)findViewById(R.id.contact_phonearrow);
        qqarrow = (ImageView)findViewById(R.id.contact_qqarrow);
        mailarrow = (ImageView)findViewById(R.id.contact_mailarrow);
        birthdayarrow = (ImageView)findViewById(R.id.contact_birthdayarrow);
        dutyarrow = (ImageView)findViewById(R.id.contact_dutyarrow);
        deptarrow = (ImageView)findViewById(R.id.contact_deptarrow);
        hobbyarrow = (ImageView)findViewById(R.id.contact_hobbyarrow);
        remarkarrow = (ImageView)findViewById(R.id.contact_remarkarrow);

        phoneAdrImg = (ImageView)findViewById(R.id.phone_addressbook_img);
        telephoneAdrImg = (ImageView)findViewById(R.id.telephone_addressbook_img);
        btn_save = (RelativeLayout)findViewById(R.id.saveLayout);
        birthdayLay = (RelativeLayout)findViewById(R.id.birthday_layout);
        gobackLay = (RelativeLayout)findViewById(R.id.back_layout);
        //控件属性

        submit.getLayoutParams().width = proportion.submitW;
        submit.getLayoutParams().height = proportion.submitH;
        // The button row is twice the button height, leaving room around the button.
        btnLay.getLayoutParams().height = proportion.submitH * 2;

        nameLay.getLayoutParams().height = proportion.tableRowH;
        sexLay.getLayoutParams().height = proportion.tableRowH;
        telePhoneLay.getLayoutParams().height = proportion.tableRowH;
        phoneLay.getLayoutParams().height = proportion.tableRowH;
        qqLay.getLayoutParams().height = proportion.tableRowH;
        // Mail, duty, dept and hobby only get a minimum height, so these rows can grow taller for
        // longer text. The rows around them are fixed at tableRowH, and remark uses its own
        // tableRowH_Reason.
        mailLay.setMinimumHeight(proportion.tableRowH);
        birthdayLay.getLayoutParams().height = proportion.tableRowH;
        dutyLay.setMinimumHeight(proportion.tableRowH);
        deptLay.setMinimumHeight(proportion.tableRowH);
        hobbyLay.setMinimumHeight(proportion.tableRowH);
        remarkLay.getLayoutParams().height = proportion.tableRowH_Reason;

        sexarrow.getLayoutParams().height = proportion.item_enter;
        sexarrow.getLayoutParams().width = proportion.item_enter;
        namearrow.getLayoutParams().height = proportion.item_enter;
        namearrow.getLayoutParams().width = proportion.item_enter;
        cellphonearrow.getLayoutParams().height = proportion.item_enter;
        cellphonearrow.getLayoutParams().width = proportion.item_enter;
        phonearrow.getLayoutParams().height = proportion.item_enter;
        phonearrow.getLayoutParams().width = proportion.item_enter;
        qqarrow.getLayoutParams().height = proportion.item_enter;
        qqarrow.getLayoutParams().width = proportion.item_enter;
        mailarrow.getLayoutParams().height = proportion.item_enter;
        mailarrow.getLayoutParams().width = proportion.item_enter;
        birthdayarrow.getLayoutParams().height = proportion.item_enter;
        birthdayarrow.getLayoutParams().width = proportion.item_enter;
        dutyarrow.getLayoutParams().height = proportion.item_enter;
        dutyarrow.getLayoutParams().width = proportion.item_enter;
        deptarrow.getLayoutParams().height = proportion.item_enter;
        deptarrow.getLayoutParams().width = proportion.item_enter;
        hobbyarrow.getLayoutParams().height = proportion.item_enter;
        hobbyarrow.getLayoutParams().width = proportion.item_enter;
        remarkarrow.getLayoutParams().height = proportion.item_enter;
        remarkarrow.getLayoutParams().width = proportion.item_enter;

        // The address-book icons are square, at 80% of the row height, truncated by the int cast.
        // For example, a 101 px row gives 80.8, which becomes 80 px.
        phoneAdrImg.getLayoutParams().height = (int)(proportion.tableRowH * 0.8);
        phoneAdrImg.getLayoutParams().width = (int)(proportion.tableRowH * 0.8);

        telephoneAdrImg.getLayoutParams().height = (int)(proportion.tableRowH * 0.8);
        telephoneAdrImg.getLayoutParams().width = (int)(proportion.tableRowH * 0.8);

        Helper.setHeightAndWidth(backImg,
                proportion.title_backH,
                proportion.title_backW);

        // Listeners attached here are the add-mode defaults. setContact may later replace the sex
        // and birthday listeners.
        initEvent();

        // In read-only mode, the editable controls and the save areas are hidden and each field
        // shows its text view instead.
        if (!canModify) {
            sexarrow.setVisibility(View.GONE);
            phoneAdrImg.setVisibility(View.GONE);
            telephoneAdrImg.setVisibility(View.GONE);
            btnLay.setVisibility(View.GONE);

            btn_save.setVisibility(View.GONE);
            edt_name.setVisibility(View.GONE);
            edt_dept.setVisibility(View.GONE);
            edt_duty.setVisibility(View.GONE);
            edt_hobby.setVisibility(View.GONE);
            edt_mail.setVisibility(View.GONE);
            edt_phone.setVisibility(View.GONE);
            edt_qq.setVisibility(View.GONE);
            edt_remark.setVisibility(View.GONE);
            edt_telephone.setVisibility(View.GONE);

            tv_name.setVisibility(View.VISIBLE);
            tv_dept.setVisibility(View.VISIBLE);
            tv_duty.setVisibility(View.VISIBLE);
            tv_hobby.setVisibility(View.VISIBLE);
            tv_mail.setVisibility(View.VISIBLE);
            tv_phone.setVisibility(View.VISIBLE);
            tv_qq.setVisibility(View.VISIBLE);
            tv_remark.setVisibility(View.VISIBLE);
            tv_telephone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the add-mode actions. The sex row opens the picker with request code 5, the birthday
     * row opens the date dialog, and submit runs SaveListener. The telephone icon routes its
     * picked number to request code 102 and the mobile icon to 101. The back row closes the
     * screen.
     */
    private void initEvent() {
        sexListener sexListener = new sexListener();
        sexLay.setOnClickListener(sexListener);

        BirthdayListener birthdayListener = new BirthdayListener();
        birthdayLay.setOnClickListener(birthdayListener);

        SaveListener saveListener = new SaveListener();
        submit.setOnClickListener(saveListener);
        telephoneAdrImg.setOnClickListener(new GoAddressBook(true));
        phoneAdrImg.setOnClickListener(new GoAddressBook(false));

        gobackLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The slide-right transition must follow finish to replace the default exit
                // animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * One class serves both address-book icons. The flag decides whether the picked number goes
     * into the telephone field or the mobile field.
     */
    class GoAddressBook implements OnClickListener {

        private boolean telephone = false;

        public GoAddressBook(boolean telephone) {
            this.telephone = telephone;
        }

        @Override
        public void onClick(View v) {
            getPermission(true, telephone);
        }
    }

    /**
     * Asks for READ_CONTACTS through Helper. When granted, it opens the system phone picker with
     * request code 102 for the telephone field or 101 for the mobile field. When denied, it either
     * shows a dialog that offers the settings screen or, if isShowDialog is false, only a short
     * toast. The retry from onActivityResult passes false for both flags, so a grant at that point
     * fills the mobile field.
     */
    private void getPermission(final boolean isShowDialog,final boolean telephone){
        String[] dim = new String[]{Manifest.permission.READ_CONTACTS};
        Helper.getPermission(this, dim, new PermissionManager.PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(Phone.CONTENT_URI);
                if (telephone) {
                    // onActivityResult maps 101 and 102 back to setPhoneText with the matching
                    // flag.
                    startActivityForResult(intent, 102);
                } else {
                    startActivityForResult(intent, 101);
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                super.onPermissionDenied(permissions);
                if(isShowDialog){
                    final CustomDialog mDialog = new CustomDialog(AddcontactActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
                    // setCancelable(false) blocks dismissal by the back key, so the user must
                    // choose yes or no.
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_yes, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening settings with FORRESULT_PERMISSION routes its result to the
                            // retry branch in onActivityResult.
                            MobileSettingUtil.gotoPermissionSettings(AddcontactActivity.this, FORRESULT_PERMISSION);
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setNegativeButton(R.string.dialog_no, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.showDialog();
                }else {
                    T.showShort(AddcontactActivity.this, "无通讯录权限");
                }
            }
        });
    }
    /**
     * Returns true when the input is invalid, the reverse of a usual valid flag. It checks in
     * order: non-blank name, then the phone rules in checkdPhone, then the email format only if an
     * email was entered. It stops at the first failure, so only one toast is shown.
     */
    public boolean verify() {
        String name = edt_name.getText().toString();
        String mail = edt_mail.getText().toString();
        if (name == null || name.trim().equals("")) {
            Toast.makeText(AddcontactActivity.this, "请输入联系人姓名", Toast.LENGTH_LONG).show();
            return true;
        }

        // A phone failure has already shown its own toast inside checkdPhone.
        boolean phoneError = checkdPhone();

        if (phoneError) {
            return true;
        }
        if (mail != null && !mail.equals("")) {
            if (!CustomerToolKit.isEmail(mail)) {
                Toast.makeText(AddcontactActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Also returns true on error. The mobile number wins: if it is non-empty after removing "+86",
     * it must pass isMobileNO and the telephone is not checked at all. Only when the mobile is
     * empty must the telephone have at least 8 characters. With both empty, the form is rejected.
     */
    public boolean checkdPhone() {
        String phone = edt_phone.getText().toString().trim();
        String telePhone = edt_telephone.getText().toString().trim();
        // replace removes every "+86", not only a leading one. An entry of just "+86" becomes
        // empty, so the telephone rule decides.
        String phoneNum = phone.replace("+86", "");
        if (phoneNum != null && phoneNum.length() > 0) {
            if (!VerifyPhoneNumUtil.isMobileNO(phoneNum)) {
                Toast.makeText(AddcontactActivity.this, "手机号格式不正确", Toast.LENGTH_LONG).show();
                return true;
            }
        } else if (telePhone != null && telePhone.length() > 0) {
            // Only the length is checked here. For example, "1234567" (7 characters) with an empty
            // mobile is rejected, while any 8 characters pass.
            if (telePhone.length() < 8) {
                Toast.makeText(AddcontactActivity.this, "电话号码格式不正确", Toast.LENGTH_LONG).show();
                return true;
            }
        } else {
            Toast.makeText(AddcontactActivity.this, "手机和电话号码必须填写一个", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * 打开手机、电话的对话框
     *
     * @param telephone
     * 区分是 电话
     * @param phoneStr
     * 号码
     */
    private void showDialog(final boolean telephone, final String phoneStr) {
        if (!StringUtil.isEmpty(phoneStr)) {
            final BlueDialog callMsgDialog = new BlueDialog(this);
            callMsgDialog.setCanceledOnTouchOutside(true);
            callMsgDialog.setTitle("选择");
            callMsgDialog.setItems(callMsgList, new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
                    // The position in callMsgList decides the action. Case 2 can only be clicked
                    // when the list has its third entry, which exists only when canModify is true.
                    switch (which) {
                        case 0:// 打电话
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeCall(AddcontactActivity.this, phoneStr);
                            break;
                        case 1:// 发短信
                            callMsgDialog.dismiss();
                            CellPhoneApplication.takeMessage(AddcontactActivity.this, phoneStr);
                            break;
                        case 2:// 修改
                            callMsgDialog.dismiss();
                            if (telephone) {
                                Intent intent4 = new Intent();
                                intent4.setClass(AddcontactActivity.this, AlterContactActivity.class);
                                intent4.putExtra("alter", 16);
                                intent4.putExtra("contact", contact);
                                // The editor returns the whole updated contact, and
                                // onActivityResult case 32 reloads it through setValue.
                                startActivityForResult(intent4, 32);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                Intent intent4 = new Intent();
                                intent4.setClass(AddcontactActivity.this, AlterContactActivity.class);
                                intent4.putExtra("alter", 15);
                                intent4.putExtra("contact", contact);
                                startActivityForResult(intent4, 32);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            callMsgDialog.showDialog();
        } else {
            if (telephone) {
                Intent intent4 = new Intent();
                intent4.setClass(AddcontactActivity.this, AlterContactActivity.class);
                intent4.putExtra("alter", 16);
                intent4.putExtra("contact", contact);
                startActivityForResult(intent4, 32);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Intent intent4 = new Intent();
                intent4.setClass(AddcontactActivity.this, AlterContactActivity.class);
                intent4.putExtra("alter", 15);
                intent4.putExtra("contact", contact);
                startActivityForResult(intent4, 32);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Opens a date picker and sends the chosen date to dateHandler rather than updating the fields
     * directly. The dialog starts on the date in tv_birthday when that label is non-empty, and on
     * today otherwise.
     */
    public void showDate() {
        cancel = false;
        DatePickerDialog.OnDateSetListener DateCallBack = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int year, int month, int dayofmonth) {
                // A date chosen after the cancel button set the flag is dropped, and the flag is
                // cleared so that the next real choice is accepted.
                if (!cancel) {
                    String time = "";
                    time = year + "-";
                    // The picker's month is zero-based, so 1 is added. Month and day are padded to
                    // two digits. For example, year 1990, month 2 and day 5 give "1990-03-05",
                    // which getLongDate and ApplyUtil.getLongDate parse back.
                    int tempMonth = month + 1;
                    if (tempMonth <= 9) {
                        time += "0" + tempMonth + "-";
                    } else {
                        time += tempMonth + "-";
                    }

                    if (dayofmonth <= 9) {
                        time += "0" + dayofmonth;
                    } else {
                        time += dayofmonth;
                    }

                    Message msg = new Message();
                    msg.obj = time;
                    msg.what = 1;
                    // what is set to 1, but handleMessage does not look at it.
                    dateHandler.sendMessage(msg);
                } else {
                    cancel = false;
                }
                dateDialog.dismiss();
            }

        };

        String currentDate = tv_birthday.getText().toString();
        if (currentDate != null && !currentDate.equals("")) {
            // Parses the current label with the "yyyy-MM-dd" pattern of getLongDate, so the
            // starting date matches the text on screen.
            Date date1 = getLongDate(currentDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            dateDialog = new DatePickerDialog(AddcontactActivity.this, DateCallBack, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar cal = Calendar.getInstance();
            dateDialog = new DatePickerDialog(AddcontactActivity.this, DateCallBack, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // Replacing the negative button lets a cancel tap set the flag that onDateSet checks.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel = true;
            }
        });
        dateDialog.show();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * are handled on the thread that built it and can touch the views. It shows the date and
     * stores it in birthday. In view mode with a contact, it also posts the contact's id,
     * customerid, name and new birthday to ModifyContact at once. In add mode, the date waits for
     * SaveListener.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String moblieTime = (String)msg.obj;
            tv_birthday.setText(moblieTime);
            birthday = ApplyUtil.getLongDate(moblieTime);
            if (!isAdd && contact != null) {
                // The overlay covers the form while the request runs. AlterTask hides it again
                // when the request ends.
                baffleLay.setVisibility(View.VISIBLE);
                AlterTask alterTask = new AlterTask(AddcontactActivity.this, null, null);
                HttpPost post = new HttpPost(res.req(RequestURL.Path.ModifyContact));
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", contact.getId());
                    json.put("customerid", contact.getCustomerid());
                    json.put("name", contact.getName());
                    json.put("birthday", birthday);
                    post.setEntity(new StringEntity(json.toString(), "utf-8"));
                    alterTask.execute(new HttpJson[]{
                            new HttpJson(post)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Parses "yyyy-MM-dd" into a Date in the default time zone and returns null if parsing fails,
     * after logging. A new formatter is made on each call.
     */
    public static Date getLongDate(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            CAMLog.v("respone", "转换异常");
        }
        return date;
    }

    /**
     * Does nothing further when verify reports an error. A missing contact is created with an id
     * built from app.getSelfId() and the current time in milliseconds. Every field is then copied
     * from the form, so this overwrites any value in a passed contact.
     */
    private class SaveListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (verify()) {
                return;
            }
            if (contact == null) {
                contact = new CustomerContact();
                contact.setId(app.getSelfId() + System.currentTimeMillis());
            }
            contact.setName(edt_name.getText().toString());
            contact.setGender(sex);
            contact.setPhone(edt_phone.getText().toString());
            contact.setTelephone(edt_telephone.getText().toString());
            contact.setQQ(edt_qq.getText().toString());
            contact.setEmail(edt_mail.getText().toString());
            contact.setBirthday(birthday);
            contact.setDuty(edt_duty.getText().toString());
            contact.setDept(edt_dept.getText().toString());
            contact.setHobby(edt_hobby.getText().toString());
            contact.setRemark(edt_remark.getText().toString());
            // With a customer id, the contact is posted as a one-element "contacts" array,
            // together with the customer id and action 2, and SaveTask finishes the screen on
            // success. Without one, nothing is sent and the contact goes straight back to the
            // caller.
            if (customerId != null && !customerId.equals("")) {
                baffleLay.setVisibility(View.VISIBLE);
                contact.setCustomerid(customerId);
                SaveTask saveTask = new SaveTask(AddcontactActivity.this, null, null);
                HttpPost post = new HttpPost(res.req(RequestURL.Path.ModifyCustomer));
                JSONObject json = new JSONObject();
                try {
                    json.put("id", customerId);
                    JSONArray array = new JSONArray();
                    array.put(toolkit.changeCantactToJson(contact));
                    json.put("contacts", array);
                    json.put("action", 2);
                    post.setEntity(new StringEntity(json.toString(), "utf-8"));
                    saveTask.execute(new HttpJson[]{
                            new HttpJson(post)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("contact", contact);
                // Position lets the caller tell which entry the returned contact belongs to.
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or editor changes nothing. The
     * "title" and "valure" extras are read for every request but used only by case 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String title = data.getStringExtra("title");
            int tmepValure = data.getIntExtra("valure", 0);
            switch (requestCode) {
                case 101:
                    setPhoneText(data, false);
                    break;
                case 102:
                    setPhoneText(data, true);
                    break;
                // Request code 5 comes from sexListener in add mode. The picker's value becomes
                // sex, and its title is shown.
                case 5:
                    sex = tmepValure;
                    tv_sex.setText(title);
                    break;
                // Every row editor and GenderOnclick return the whole edited contact under request
                // code 32. It replaces the held contact, and the form is refilled from it.
                case 32:
                    contact = (CustomerContact)data.getSerializableExtra("contact");
                    setValue();
                    break;
                // A return from the settings screen retries the permission quietly, with no
                // dialog, and targets the mobile field.
                case FORRESULT_PERMISSION:
                    getPermission(false,false);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first key-down of the back key, so key repeats do not close the screen
        // twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Returns false for every key, including back after finish, so the event is reported as
        // not handled.
        return false;
    }

    /**
     * 将从通讯录选取的号码填入手机或电话
     *
     * @param data
     * 通讯录返回的数据
     * @param isTelephone
     * 是否填入电话
     */
    public void setPhoneText(Intent data, boolean isTelephone) {
        ContentResolver reContentResolverol = getContentResolver();
        long contactId = Long.parseLong(data.getData().getEncodedPath().toString().substring(6));
        // The _id filter is built by string concatenation, which suits a numeric id only, and
        // parseLong above has already made sure of that.
        Cursor phoneCursor = reContentResolverol.query(Phone.CONTENT_URI, CustomerContant.PHONES_PROJECTION, "_id="
                + contactId, null, null);
        String phoneNumber = "";
        if (phoneCursor != null) {
            // Column 0 of PHONES_PROJECTION is read as the number, with blanks removed. If several
            // rows match, each overwrites the field, so the last row wins.
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                phoneNumber = CustomerToolKit.replaceBlank(phoneCursor.getString(0));
                if (isTelephone) {
                    edt_telephone.setText(phoneNumber);
                } else {
                    edt_phone.setText(phoneNumber);
                }
            }
            phoneCursor.close();
        }
    }

    /**
     * Handles the ModifyContact reply sent by dateHandler. The overlay is hidden on every path,
     * including cancellation.
     */
    class AlterTask extends BaseAsyncTask {

        public AlterTask(Context act, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> queue) {
            super(act, handler, queue);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (this.isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            // The contact object and the local database record change only after Helper.check
            // accepts the reply. The birthday field itself was already changed in dateHandler.
            if (Helper.check(result)) {
                contact.setBirthday(birthday);
                dbHelper.replaceContact(contact);
                Toast.makeText(AddcontactActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                setValue();
            } else {
                // The error text falls back from "explanation" to "message". If both are missing,
                // the toast is empty.
                String str = result.optString("explanation", "");
                if (str.equals("")) {
                    str = result.optString("message", "");
                }
                Toast.makeText(AddcontactActivity.this, str, Toast.LENGTH_LONG).show();
            }
            baffleLay.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the ModifyCustomer reply sent by SaveListener. On success, it stores the contact
     * locally, returns it to the caller and closes the screen. On failure, it shows the server's
     * text and keeps the form open.
     */
    class SaveTask extends BaseAsyncTask {

        public SaveTask(Context act, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> queue) {
            super(act, handler, queue);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (this.isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            if (Helper.check(result)) {
                // optLong gives 0 when the reply has no "version".
                long version = result.optLong("version");

                // The optional "contacts" object maps ids sent by the app to ids chosen by the
                // server. For example, if the id sent was "a1" and the reply has {"a1":"s9"}, the
                // contact becomes "s9". The lookup must use the id before it is replaced. A
                // missing key throws JSONException, and the old id is kept.
                JSONObject cons = result.optJSONObject("contacts");
                if (cons != null) {
                    try {
                        String id = cons.getString(contact.getId());
                        contact.setId(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The new id is set above before the contact is written to the local database, so
                // the stored copy uses the server's id when one was returned.
                customerHelper.updateCustomerContactVersion(customerId, version);
                dbHelper.replaceContact(contact);
                Toast.makeText(AddcontactActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("contact", contact);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                String str = result.optString("explanation", "");
                if (str.equals("")) {
                    str = result.optString("message", "");
                }
                Toast.makeText(AddcontactActivity.this, str, Toast.LENGTH_LONG).show();
            }
            baffleLay.setVisibility(View.GONE);
        }

    }

    /**
     * The add-mode gender picker. It sends request code 5, so the reply comes back as a title and
     * value pair rather than as a whole contact.
     */
    private class sexListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AllTypeActivity.class);
            intent.putExtra("valure", 5);
            startActivityForResult(intent, 5);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Each row editor sends a different "alter" code together with the current contact, and all of
     * them return through request code 32. This one sends 13.
     */
    private class NameOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 13);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * The view-mode gender picker. Unlike sexListener, it also passes the contact and "from" = 1
     * and uses request code 32, so the edited contact comes back whole.
     */
    private class GenderOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AllTypeActivity.class);
            intent.putExtra("valure", 5);
            intent.putExtra("contact", contact);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Runs even in read-only mode to offer calling or messaging. The title of item 2 is changed
     * only when that item exists, since the list has a third entry only when canModify is true.
     */
    private class PhoneOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (canModify) {
                callMsgList.get(2).put("title", "修改手机");
            }
            // The number shown comes from contact, not from the edit text, so it matches what
            // setValue last loaded.
            showDialog(false, contact.getPhone());
        }
    }

    /**
     * Shares callMsgList with PhoneOnclick, so it must set its own item-2 title each time before
     * showing the dialog.
     */
    private class TelePhoneOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (canModify) {
                callMsgList.get(2).put("title", "修改电话");
            }
            showDialog(true, contact.getTelephone());
        }
    }

    /**
     * Opens the editor with alter code 17, and the result returns through request code 32.
     */
    private class QqOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 17);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the editor with alter code 18, and the result returns through request code 32.
     */
    private class EmailOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 18);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the editor with alter code 20.
     */
    private class DutyOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 20);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the editor with alter code 23.
     */
    private class DeptOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 23);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the editor with alter code 21.
     */
    private class HobbyOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 21);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the editor with alter code 22. The class name starts lower-case, and setOnclick uses
     * the same word for its local variable.
     */
    private class remarkOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(AddcontactActivity.this, AlterContactActivity.class);
            intent.putExtra("alter", 22);
            intent.putExtra("contact", contact);
            startActivityForResult(intent, 32);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Used by both initEvent and setOnclick. Whether the chosen date is sent to the server at once
     * or kept until save is decided later in dateHandler by isAdd.
     */
    private class BirthdayListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!canModify) {
                return;
            }
            showDate();
        }
    }
}
