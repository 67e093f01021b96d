/*
 * Edits one field of a customer contact and saves it both on the server and in the local contact
 * store. The integer "alter" extra picks which field is edited. onCreate reads that extra and the
 * serialized contact, binds the views, and then setVisible shows and pre-fills only the widgets
 * for that field. The save control runs setJson, which checks the input against the contact's
 * current value and builds the request body, and AlterTask posts it. On success the new value is
 * copied into the contact, written through CustContactDbHelper and returned as the activity
 * result; gender, birthday and address-book picks arrive through AllTypeActivity, a date dialog
 * and the system contact picker.
 */
package com.cyvonia.cam.android.customerinfo.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.customerinfo.bean.CustomerContact;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.customerinfo.db.CustContactDbHelper;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * alterType selects the field in four separate switches: setVisible, hideSoftKeyboard, setJson and
 * AlterTask.onPostExecute. A new field code has to be added to all four, using the same widget in
 * each, or the value that is saved will not match the one that was checked.
 */
public class AlterContactActivity extends BaseWatcherActivity {
    /**
     * Contact being edited, taken from the "contact" extra. setJson reads its id, customerid, name
     * and current values, and onPostExecute changes it in place before handing it back to the
     * caller.
     */
    private CustomerContact contact;
    /**
     * Chosen birthday as a long, where 0 means no date has been chosen and setJson refuses the
     * save. For code 19, setVisible seeds it from the contact and dateHandler replaces it after
     * each pick.
     */
    private long birthday = 0;
    private String customerId;
    private RelativeLayout gobacklay;
    private RelativeLayout alterBtn;
    private RelativeLayout genaralAlterLay;
    private RelativeLayout faxAlterLay;
    private RelativeLayout choiceAlterLay;
    private RelativeLayout titleLay;
    private EditText edt_genaral;
    private EditText edt_phone;
    private EditText edt_remark;
    private EditText edt_acode;
    private EditText edt_number;
    private EditText edt_extension;
    private TextView tv_choice;
    private ImageView choicearrow;
    private CustContactDbHelper dbHelper;
    private CAMApp app;
    /**
     * Field code from the "alter" extra, defaulting to 0. A code outside 13 to 23 matches no case
     * anywhere, so nothing is shown specially and setJson sends only id, customerid and name.
     */
    private int alterType = 0;
    private LayoutProportion proportion;
    /**
     * Builds the request URL for the ModifyContact path when the save control is pressed.
     */
    private RequestURL res;
    private TextView title;
    private String value;
    /**
     * Toast texts used by setJson. NOT_ALTER appears when the input equals the stored value,
     * IMPORT_NAME, IMPORT_PHONE and IMPORT_BIRTHRDAY when a required value is missing, and the
     * ERROR_ texts when a format check fails.
     */
    public final String NOT_ALTER = "您未做任何修改";
    public final String IMPORT_NAME = "请输入姓名";
    public final String IMPORT_PHONE = "请输入手机号";
    public final String IMPORT_TELEPHONE = "请输入电话号码";
    public final String IMPORT_QQ = "请输入qq";
    public final String IMPORT_EMAIL = "请输入email";
    public final String IMPORT_BIRTHRDAY = "请选择日期";
    public final String IMPORT_DUTY = "请输入职务";
    public final String IMPORT_HOBBY = "请输入爱好";
    public final String IMPORT_REMARK = "请输入备注";
    public final String ERROR_PHONE = "手机格式不正确";
    public final String ERROR_TELEPHONE = "电话号码格式不正确";
    public final String ERROR_EMAIL = "邮箱格式不正确";
    /**
     * Overlay with a progress bar. The save handler shows it just before sending, and
     * onPostExecute hides it once the reply is handled.
     */
    private RelativeLayout baffleLay;
    /**
     * Request code for the permission settings screen. 1 << 10 is 1024, which keeps it apart from
     * codes 5 and 101, also handled in onActivityResult.
     */
    private final int FORRESULT_PERMISSION = 1 << 10;
    private TextView gobackText;
    private ImageView gobackImg;
    private EditText edt_telePhone;
    private ImageView adrBookImg;
    /**
     * Gender code being edited. setVisible sets 0 when the contact's gender is 0 and 1 otherwise,
     * and a reply from AllTypeActivity replaces it with the returned "valure".
     */
    private int sex = 0;
    /**
     * Set by the date dialog's negative button and read in onDateSet. showDate clears it before
     * opening each dialog.
     */
    private boolean cancel = false;
    /**
     * Kept in a field so that onDateSet can dismiss the dialog it belongs to.
     */
    private DatePickerDialog dateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_customer_alter);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        Intent intent = getIntent();
        // Order matters here: alterType and contact must be read before setVisible uses them, and
        // initView must bind the views before setVisible and initEvent touch them.
        alterType = intent.getIntExtra("alter", 0);
        contact = (CustomerContact) intent.getSerializableExtra("contact");
        // Local contact store for the current tenant. AlterTask writes the saved contact through
        // it.
        dbHelper = app.getCusContactDbHelper(app.getTenant());
        initView();
        setVisible();
        initEvent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the click handlers for back, the choice row, save and the address-book icon. It relies
     * on initView having already bound these views.
     */
    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard of the field that is shown, then closes with the right-slide
                // animation. The back key takes the same path in onKeyDown.
                hideSoftKeyboard();
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        choiceAlterLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                intent.setClass(AlterContactActivity.this, AllTypeActivity.class);
                // Only gender (14) and birthday (19) show this row. Gender opens AllTypeActivity
                // with "valure" 5 under request code 5, and onActivityResult stores the reply in
                // sex and tv_choice. Birthday opens the date picker instead.
                switch (alterType) {
                    case 14:
                        intent.putExtra("valure", 5);
                        startActivityForResult(intent, 5);
                        break;
                    case 19:
                        showDate();
                        break;
                }
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        alterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // A new task is built on each press, with no handler and no request map passed on
                // to BaseAsyncTask.
                AlterTask alterTask = new AlterTask(AlterContactActivity.this,
                        null, null);
                // setJson returns null only after it has already shown a toast for the failed
                // check. The handler then stops without showing the overlay or sending anything.
                JSONObject json = setJson();
                if (json != null) {
                    baffleLay.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
                try {
                    // The body is the JSON text, encoded as UTF-8, sent in a POST to the
                    // ModifyContact path. AlterTask runs the request and gets the reply as a
                    // JSONObject in onPostExecute.
                    String url = res.req(RequestURL.Path.ModifyContact);
                    HttpPost request = new HttpPost(url);
                    StringEntity stringEntity = new StringEntity(json.toString(), "utf-8");
                    request.setEntity(stringEntity);
                    alterTask.execute(new HttpJson(request));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adrBookImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing true means a denial offers a dialog that leads to the permission
                // settings.
                getPermission(true);
            }
        });
    }

    /**
     * Asks for READ_CONTACTS through Helper. When granted, it opens the system picker on phone
     * numbers under request code 101, which onActivityResult handles. When denied, isShowDialog
     * chooses between a dialog that opens the permission settings under FORRESULT_PERMISSION and a
     * short toast. After returning from settings, onActivityResult calls this again with false, so
     * a second denial ends in the toast instead of another dialog.
     */
    private void getPermission(final boolean isShowDialog) {
        Helper.getPermission(this,
                new String[]{Manifest.permission.READ_CONTACTS},
                new PermissionManager.PermissionsListener() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        // Picking from Phone.CONTENT_URI returns a URI for one phone data row, and
                        // onActivityResult reads that row's id from the URI path.
                        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }

                    @Override
                    public void onPermissionDenied(
                            @NonNull List<PermissionManager.NoPermission> permissions) {
                        super.onPermissionDenied(permissions);
                        if (isShowDialog) {
                            final CustomDialog mDialog = new CustomDialog(
                                    AlterContactActivity.this);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setTitle("提示");
                            mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
                            mDialog.setCancelable(false);
                            mDialog.setPositiveButton(R.string.dialog_yes,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Started for a result so that the return from
                                            // settings comes back through onActivityResult under
                                            // FORRESULT_PERMISSION.
                                            MobileSettingUtil.gotoPermissionSettings(AlterContactActivity.this, FORRESULT_PERMISSION);
                                            mDialog.dismiss();
                                        }
                                    });
                            mDialog.setNegativeButton(R.string.dialog_no,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                        }
                                    });
                            mDialog.showDialog();
                        } else {
                            T.showShort(AlterContactActivity.this,
                                    "无通讯录权限");
                        }
                    }
                });
    }

    /**
     * Binds every view used by the other methods and sizes them from the LayoutProportion values
     * held by CAMApp.
     */
    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.customer_alter_top);
        gobacklay = (RelativeLayout) findViewById(R.id.customer_alter_goback);
        alterBtn = (RelativeLayout) findViewById(R.id.alter_lay);
        gobackImg = (ImageView) findViewById(R.id.customer_alter_goback_icon);
        title = (TextView) findViewById(R.id.customer_alter_title);
        gobackText = (TextView) findViewById(R.id.customer_alter_goback_text);
        gobackText.setText("联系人");
        genaralAlterLay = (RelativeLayout) findViewById(R.id.genaral_alter_lay);
        faxAlterLay = (RelativeLayout) findViewById(R.id.fax_alter_lay);
        choiceAlterLay = (RelativeLayout) findViewById(R.id.choice_alter_lay);
        baffleLay = (RelativeLayout) findViewById(R.id.alter_baffle_layer);
        // The progress bar is used only here and is handed to Helper.setProgressFor6.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.alter_baffle_progress);
        Helper.setProgressFor6(progressBar);
        edt_genaral = (EditText) findViewById(R.id.edt_alter_genaral);
        edt_telePhone = (EditText) findViewById(R.id.edt_alter_telephone);
        edt_phone = (EditText) findViewById(R.id.edt_alter_phone);
        edt_remark = (EditText) findViewById(R.id.edt_alter_remark);
        edt_acode = (EditText) findViewById(R.id.edt_alter_acode);
        edt_number = (EditText) findViewById(R.id.edt_alter_number);
        edt_extension = (EditText) findViewById(R.id.edt_alter_extension);
        tv_choice = (TextView) findViewById(R.id.choice_text);
        choicearrow = (ImageView) findViewById(R.id.img_choicearrow);
        adrBookImg = (ImageView) findViewById(R.id.addressbook_img);
        // Area code and extension share one width, and every phone input shares the
        // office_phone_centerH height.
        edt_acode.getLayoutParams().width = proportion.office_phone_acodeW;
        edt_extension.getLayoutParams().width = proportion.office_phone_acodeW;
        edt_acode.getLayoutParams().height = proportion.office_phone_centerH;
        edt_extension.getLayoutParams().height = proportion.office_phone_centerH;
        edt_number.getLayoutParams().height = proportion.office_phone_centerH;
        // The general field gets a minimum height rather than a fixed one, so it can grow taller
        // than that value.
        edt_genaral.setMinimumHeight(proportion.office_phone_centerH);
        edt_telePhone.getLayoutParams().height = proportion.office_phone_centerH;
        edt_phone.getLayoutParams().height = proportion.office_phone_centerH;
        choiceAlterLay.getLayoutParams().height = proportion.tableRowH;
        choicearrow.getLayoutParams().height = proportion.item_enter;
        choicearrow.getLayoutParams().width = proportion.item_enter;
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
    }

    /**
     * Hides the keyboard from the edit text that setVisible shows for alterType. Gender (14) and
     * birthday (19) have no text field, so they match no case.
     */
    public void hideSoftKeyboard() {
        switch (alterType) {
            case 13:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
            case 15:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_phone);
                break;
            case 16:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_telePhone);
                break;
            case 17:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
            case 18:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
            case 20:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
            case 21:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
            case 22:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_remark);
                break;
            case 23:
                CustomerToolKit.hideSoftKeyboard(AlterContactActivity.this, edt_genaral);
                break;
        }
    }

    /**
     * Opens a date picker that starts on today's date. A confirmed pick is formatted as
     * year-month-day, with month and day padded to two digits, and sent as message text to
     * dateHandler, which sets birthday.
     */
    public void showDate() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The negative button sets cancel; where this listener still runs afterwards, the
                // flag makes sure a cancelled pick does not change the date. It is cleared here and
                // each time the picker opens, so the next pick works.
                if (!cancel) {
                    String alterBirthday = "";
                    alterBirthday += year + "-";
                    // DatePicker months start at zero, so index 2 becomes 3 and is padded to "03".
                    // A day of 7 becomes "07", while 12 stays "12".
                    int alterMonth = monthOfYear + 1;
                    if (alterMonth <= 9) {
                        alterBirthday += "0" + alterMonth + "-";
                    } else {
                        alterBirthday += alterMonth + "-";
                    }
                    if (dayOfMonth <= 9) {
                        alterBirthday += "0" + dayOfMonth;
                    } else {
                        alterBirthday += dayOfMonth;
                    }
                    Message message = new Message();
                    message.obj = alterBirthday;
                    dateHandler.sendMessage(message);
                } else {
                    cancel = false;
                }
                dateDialog.dismiss();
            }
        };
        // Cleared before the dialog opens, so a cancel left over from an earlier dialog cannot
        // block this pick.
        cancel = false;
        Calendar calendar = Calendar.getInstance();
        dateDialog = new DatePickerDialog(AlterContactActivity.this,
                listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The button only sets the flag; the dialog's own button handling closes it.
        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel = true;
                    }
                });
        dateDialog.show();
    }

    /**
     * Shows the picked text in tv_choice and converts it with ApplyUtil.getLongDate into birthday.
     * setJson later compares birthday with the contact's stored value.
     */
    Handler dateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            tv_choice.setText(info);
            birthday = ApplyUtil.getLongDate(info);
            super.handleMessage(msg);
        }

    };

    /**
     * Builds the ModifyContact body. It begins with id, customerid and name from the stored
     * contact, then the switch on alterType adds or overwrites the one edited key. On a failed
     * check it shows a toast and returns null. Any exception thrown inside is printed, and the
     * object built so far is returned.
     */
    public JSONObject setJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", contact.getId());
            json.put("customerid", contact.getCustomerid());
            json.put("name", contact.getName());
            String info;
            switch (alterType) {
                case 13:
                    // Name: the trimmed input must be non-empty and differ from the stored name.
                    // The untrimmed text is what gets sent, replacing the "name" put above.
                    info = edt_genaral.getText().toString();
                    if (info == null) {
                        Toast.makeText(AlterContactActivity.this, IMPORT_NAME,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info.trim().equals("")) {
                        Toast.makeText(AlterContactActivity.this, IMPORT_NAME,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info.trim().equals(contact.getName())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("name", info);
                    }
                    break;
                case 14:
                    // sex changes only through AllTypeActivity's reply, so without a new pick it
                    // still equals the stored gender and the save is refused.
                    if (sex == contact.getGender()) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("gender", sex);
                    }
                    break;
                case 15:
                    // Phone checks run in order: non-empty, different from the stored number, then
                    // VerifyPhoneNumUtil.isMobileNO. An unchanged number therefore reports
                    // NOT_ALTER before any format check runs.
                    info = edt_phone.getText().toString().trim();
                    if (info == null) {
                        Toast.makeText(AlterContactActivity.this, IMPORT_PHONE,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info.equals("")) {
                        Toast.makeText(AlterContactActivity.this, IMPORT_PHONE,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info.equals(contact.getPhone())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (!(VerifyPhoneNumUtil.isMobileNO(info))) {
                        Toast.makeText(AlterContactActivity.this, ERROR_PHONE,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("phone", info);
                    }
                    break;
                case 16:
                    // Equality with the stored telephone is checked first. Clearing is allowed,
                    // since an empty value is sent as is, while non-empty input needs at least 8
                    // characters: "1234567" is refused and "12345678" passes.
                    info = edt_telePhone.getText().toString();
                    if (info.equals(contact.getTelephone())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info != null && !info.equals("")) {
                        if (info.length() < 8) {
                            Toast.makeText(AlterContactActivity.this,
                                    ERROR_TELEPHONE, Toast.LENGTH_LONG)
                                    .show();
                            return null;
                        } else {
                            json.put("telephone", info);
                        }
                    } else {
                        json.put("telephone", info);
                    }
                    break;
                case 17:
                    // QQ, like duty, hobby, remark and dept below, only has to differ from the
                    // stored value. Any text, empty included, is sent.
                    info = edt_genaral.getText().toString();
                    if (info.equals(contact.getQQ())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("qq", info);
                    }
                    break;
                case 18:
                    // Email can be cleared like the telephone. Input that is not blank after
                    // trimming must pass CustomerToolKit.isEmail, and all-space input counts as
                    // blank and is sent untrimmed.
                    info = edt_genaral.getText().toString();
                    if (info.equals(contact.getEmail())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else if (info != null && !info.trim().equals("")) {
                        if (!CustomerToolKit.isEmail(info)) {
                            Toast.makeText(AlterContactActivity.this,
                                    ERROR_EMAIL, Toast.LENGTH_LONG).show();
                            return null;
                        } else {
                            json.put("email", info);
                        }
                    } else {
                        json.put("email", info);
                    }
                    break;
                case 19:
                    // 0 is treated as no date picked. Because setVisible seeds birthday from the
                    // contact, an untouched picker usually reaches the equality branch instead.
                    if (birthday == 0) {
                        Toast.makeText(AlterContactActivity.this,
                                IMPORT_BIRTHRDAY, Toast.LENGTH_LONG).show();
                        return null;
                    } else if (birthday == contact.getBirthday()) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        // Sent as the long value that ApplyUtil.getLongDate produced, or the
                        // stored one if no new date was picked.
                        json.put("birthday", birthday);
                    }
                    break;
                case 20:
                    info = edt_genaral.getText().toString();
                    if (info.equals(contact.getDuty())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("duty", info);
                    }
                    break;
                case 21:
                    info = edt_genaral.getText().toString();
                    if (info.equals(contact.getHobby())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("hobby", info);
                    }
                    break;
                case 22:
                    info = edt_remark.getText().toString();
                    if (info.equals(contact.getRemark())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("remark", info);
                    }
                    break;
                case 23:
                    info = edt_genaral.getText().toString();
                    if (info.equals(contact.getDept())) {
                        Toast.makeText(AlterContactActivity.this, NOT_ALTER,
                                Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        json.put("dept", info);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sets up the screen for alterType. It sets the title, shows the needed widgets, pre-fills
     * them from the contact and limits length with an InputFilter: 20 for name, 15 for QQ, 30 for
     * email and remark, and 50 for duty, hobby and dept.
     */
    public void setVisible() {
        switch (alterType) {
            case 13:
                title.setText("修改姓名");
                edt_genaral.setHint("姓名");
                edt_genaral.setText(contact.getName());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            case 14:
                title.setText("修改性别");
                choiceAlterLay.setVisibility(View.VISIBLE);
                genaralAlterLay.setVisibility(View.GONE);
                // Gender 0 shows one label with sex 0. Any other stored value shows the other
                // label with sex 1, so every non-zero gender is edited as 1.
                if (contact.getGender() == 0) {
                    tv_choice.setText("女");
                    sex = 0;
                } else {
                    tv_choice.setText("男");
                    sex = 1;
                }
                break;
            case 15:
                title.setText("修改手机");
                edt_genaral.setVisibility(View.GONE);
                edt_phone.setVisibility(View.VISIBLE);
                edt_phone.setHint("手机");
                edt_phone.setText(contact.getPhone());
                // Phone and telephone both show the address-book icon. onActivityResult writes the
                // picked number into whichever of the two fields belongs to alterType.
                adrBookImg.setVisibility(View.VISIBLE);
                break;
            case 16:
                title.setText("修改电话");
                edt_genaral.setVisibility(View.GONE);
                edt_telePhone.setVisibility(View.VISIBLE);
                edt_telePhone.setHint("电话");
                edt_telePhone.setText(contact.getTelephone());
                adrBookImg.setVisibility(View.VISIBLE);
                break;
            case 17:
                title.setText("修改qq");
                edt_genaral.setHint("qq");
                edt_genaral.setText(contact.getQQ());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                break;
            case 18:
                title.setText("修改邮箱");
                edt_genaral.setHint("邮箱");
                edt_genaral.setText(contact.getEmail());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case 19:
                title.setText("修改生日");
                choiceAlterLay.setVisibility(View.VISIBLE);
                genaralAlterLay.setVisibility(View.GONE);
                // The stored birthday is passed to new Date, which reads it as milliseconds since
                // the epoch. Seeding birthday with it means an unchanged save reports NOT_ALTER,
                // and the arrow is hidden for this type.
                CharSequence charTime = DateFormatUtil.LEAVE_DATE_FORMATE
                        .format(new Date(contact.getBirthday()));
                tv_choice.setText(charTime);
                choicearrow.setVisibility(View.GONE);
                birthday = contact.getBirthday();
                break;
            case 20:
                title.setText("修改职务");
                edt_genaral.setHint("职务");
                edt_genaral.setText(contact.getDuty());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case 21:
                title.setText("修改爱好");
                edt_genaral.setHint("爱好");
                edt_genaral.setText(contact.getHobby());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case 22:
                title.setText("修改备注");
                edt_genaral.setVisibility(View.GONE);
                edt_remark.setVisibility(View.VISIBLE);
                edt_remark.setHint("备注");
                edt_remark.setText(contact.getRemark());
                edt_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                break;
            case 23:
                title.setText("修改部门");
                edt_genaral.setHint("部门");
                edt_genaral.setText(contact.getDept());
                edt_genaral.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when resultCode is RESULT_OK. The "title" and "valure" extras are read for
        // every request but used only by the gender reply (code 5). FORRESULT_PERMISSION asks
        // again without the dialog, and 101 loads the picked phone number.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String info = data.getStringExtra("title");
            int valure = data.getIntExtra("valure", 0);
            switch (requestCode) {
                case 5: // sex
                    // The returned "valure" becomes the gender code that setJson compares with the
                    // stored one, and "title" becomes the label shown.
                    sex = valure;
                    tv_choice.setText(info);
                    break;
                case FORRESULT_PERMISSION:
                    getPermission(false);
                    break;
                case 101:
                    if(resultCode != RESULT_OK){
                        return;
                    }
                    ContentResolver reContentResolverol = getContentResolver();
                    // 获取联系人信息
                    Uri uri = data.getData();
                    String uriStr = uri.getEncodedPath().toString();
                    // Parses the row id from the picked URI's encoded path by dropping its first
                    // six characters. For a path such as /data/42 that leaves 42, which the query
                    // then matches against Phone._ID.
                    long contactId = Long.parseLong(uriStr.substring(6));
                    Cursor cursor = reContentResolverol.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            // 查询的字段
                            CustomerContant.PHONES_PROJECTION,
                            ContactsContract.CommonDataKinds.Phone._ID
                                    + "=" + contactId, null, null);
                    if (cursor != null) {
                        // Every returned row overwrites the field, so the last row's number is the
                        // one kept. Column 0 is the first entry of
                        // CustomerContant.PHONES_PROJECTION.
                        while (cursor.moveToNext()) {
                            String contactNumber = cursor.getString(0)
                                    .toString();
                            // Removes the country prefix, so "+861234" becomes "1234", before
                            // CustomerToolKit.replaceBlank processes the number.
                            if (contactNumber.startsWith("+86")) {
                                contactNumber = contactNumber.substring(3);
                            }
                            contactNumber = CustomerToolKit.replaceBlank(contactNumber);
                            if (alterType == 15) {
                                edt_phone.setText(contactNumber);
                            } else if (alterType == 16) {
                                edt_telePhone.setText(contactNumber);
                            }
                        }
                        cursor.close();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first down event of the back key: it hides the keyboard and finishes
        // with the right-slide animation. The event is still passed on to the superclass
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            hideSoftKeyboard();
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the modify request through BaseAsyncTask and applies the reply to the contact and the
     * screen.
     */
    class AlterTask extends BaseAsyncTask {

        public AlterTask(Context context, Handler handler,
                         HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> requests) {
            super(context, handler, requests);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A cancelled task only removes the overlay; nothing is saved and the activity stays
            // open.
            if (this.isCancelled()) {
                baffleLay.setVisibility(View.GONE);
                return;
            }
            // Helper.check decides whether the reply is a success. The edited value is then read
            // again from the same widget or field that setJson checked and copied into contact.
            if (Helper.check(result)) {
                String info;
                switch (alterType) {
                    case 13:
                        info = edt_genaral.getText().toString();
                        contact.setName(info);
                        break;
                    case 14:
                        contact.setGender(sex);
                        break;
                    case 15:
                        info = edt_phone.getText().toString();
                        contact.setPhone(info);
                        break;
                    case 16:
                        info = edt_telePhone.getText().toString();
                        contact.setTelephone(info);
                        break;
                    case 17:
                        info = edt_genaral.getText().toString();
                        contact.setQQ(info);
                        break;
                    case 18:
                        info = edt_genaral.getText().toString();
                        contact.setEmail(info);
                        break;
                    case 19:
                        contact.setBirthday(birthday);
                        break;
                    case 20:
                        info = edt_genaral.getText().toString();
                        contact.setDuty(info);
                        break;
                    case 21:
                        info = edt_genaral.getText().toString();
                        contact.setHobby(info);
                        break;
                    case 22:
                        info = edt_remark.getText().toString();
                        contact.setRemark(info);
                        break;
                    case 23:
                        info = edt_genaral.getText().toString();
                        contact.setDept(info);
                        break;
                }
                // Updates the local store first, then returns the changed contact to the caller
                // under "contact" with RESULT_OK before finishing.
                dbHelper.replaceContact(contact);
                Intent resultData = new Intent();
                resultData.putExtra("contact", contact);
                Toast.makeText(AlterContactActivity.this,
                        "修改成功",
                        Toast.LENGTH_LONG).show();
                AlterContactActivity.this.setResult(RESULT_OK, resultData);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            } else {
                // Error text comes from "explanation", falling back to "message". If both are
                // missing, the toast shows an empty string.
                String erro = result.optString("explanation", "");
                if (erro.equals("")) {
                    erro = result.optString("message", "");
                }
                Toast.makeText(AlterContactActivity.this, erro,
                        Toast.LENGTH_LONG).show();
            }
            // Reached after both success and failure, so the overlay is removed in either case.
            baffleLay.setVisibility(View.GONE);
        }
    }
}
