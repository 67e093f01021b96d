/*
 * Lets a registering owner build a list of staff, each a name and a mobile number, from the device
 * contacts picker or from a manual entry screen, and submit it to the server. Entries collect in
 * contactsList, which the ContactsAdapter displays. Both entry paths return through
 * onActivityResult, which checks each entry against the list and the owner's bound phone before
 * appending it. Submitting drops the owner's own number, posts the list as JSON through
 * AddstaffTask and waits for subimitHandler to report success or failure. Success moves on to
 * EnterOrRegisterActivity; going back returns to SettingTimeActivity.
 */
package com.cyvonia.cam.android.register.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.register.adapter.ContactsAdapter;
import com.cyvonia.cam.android.register.bean.Contacts;
import com.cyvonia.cam.android.register.bean.RegisterModel;
import com.cyvonia.cam.android.register.task.AddstaffTask;
import com.cyvonia.cam.android.register.utils.RegisterUtils;
import com.cyvonia.cam.android.register.view.ListViewCompat;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddStaffActivity extends BaseActivity {

    /**
     * Owner's bound phone from RegisterUtils; an entry with this number counts as a duplicate and
     * is removed before submit.
     */
    private String phone;
    private String tenant;
    private ListViewCompat listView;
    private RequestURL res;
    private RelativeLayout goback;
    private TextView gobackText;

    private ImageView gobackIcon;
    private ImageView icon0;
    private ImageView icon1;
    private ImageView enter0;
    private ImageView enter1;
    private CAMApp app;
    private RelativeLayout addressBookLay;
    private RelativeLayout titleLay;
    private RelativeLayout submit;
    private RelativeLayout baffleLayout;
    private RelativeLayout addStaffItemLay;
    private RelativeLayout addstaffBody;
    /**
     * Columns read from each picked phone row; their order must match PHONES_NUMBER_INDEX (0) and
     * PHONES_NAME_INDEX (1).
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            "data1", "display_name" };
    /**
     * Request codes for startActivityForResult: ABRESSBOOK for the contacts picker, WRITER for the
     * manual entry screen; onActivityResult switches on them.
     */
    private static final int ABRESSBOOK = 0;
    private static final int WRITER = 1;
    private static final int PHONES_NUMBER_INDEX = 0;
    
    private static final int PHONES_NAME_INDEX = 1;

    /**
     * Staff entries in display and submit order; each ContactsAdapter built in this class works
     * over this same list.
     */
    private ArrayList<Contacts> contactsList;
    /**
     * Filled only on successful submit and passed on as the "contacts" extra.
     */
    private ArrayList<RegisterModel> rmList;
    private ContactsAdapter adapter;
    private LayoutProportion proportion;
    
    private TextView countText;
    
    /**
     * Set while reading the picked row's cursor and checked after the cursor is closed.
     */
    private String userName;
    private String userNumber;
    private int noticeType = 0;
    
    /**
     * Request code for the system permission settings screen; on return the contacts permission is
     * requested again.
     */
    private final int FORRESULT_PERMISSION=1024;
    
    private static final String STAFF_COUNT = "至少添加一个员工";
    private static final String REPEAT = "员工电话号码有重复";
    private static final String LIMIT = "不能添加更多员工";
    
    private static final String NOTADD = "不能添加更多";
    
    /**
     * Cap for manual entries; picker entries are checked against CAMApp.staffMaxCount instead.
     */
    private static final int limit = 50;
    
    private int currnetView = 0;
    /**
     * Used to rebuild the adapter shortly after a manual entry returns.
     */
    private Handler delayResetHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_register_addstaff);
        super.onCreate(savedInstanceState);
        app = (CAMApp) getApplication();
        tenant = app.getTenant();
        res = app.getRequestUrl();
        proportion = app.getProportion();
        contactsList = new ArrayList<Contacts>();
        rmList = new ArrayList<RegisterModel>();
        phone = RegisterUtils.getBindPhone(this);
        initView();
        adapter = new ContactsAdapter(this, app, contactsList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        RelativeLayout listLay =(RelativeLayout)findViewById(R.id.choose_lay);
        addStaffItemLay = (RelativeLayout) findViewById(R.id.addstaff_by_hand);
        addressBookLay = (RelativeLayout) findViewById(R.id.addstaff_by_addressbook);
        addstaffBody = (RelativeLayout) findViewById(R.id.addstff_lay);
        titleLay = (RelativeLayout) findViewById(R.id.addstaff_top);
        submit = (RelativeLayout) findViewById(R.id.addstaff_submit);
        baffleLayout = (RelativeLayout) findViewById(R.id.addstaff_baffle_layer);
        ProgressBar pBar = (ProgressBar)findViewById(R.id.addstaff_baffle_progress);
        Helper.setProgressFor6(pBar);
        goback = (RelativeLayout) findViewById(R.id.addstaff_goback);
        gobackIcon = (ImageView) findViewById(R.id.addstaff_goback_icon);
        listView = (ListViewCompat) findViewById(R.id.staff_list);
        RelativeLayout listHeadLay =(RelativeLayout) findViewById(R.id.staff_list_lay);
        // List header and choice list both take 91% of screen width, e.g. a 1080 px screen gives
        // (int)982.8 = 982 px.
        int staffLayW = (int)(proportion.screenW*0.91);
        ViewGroup.LayoutParams linearLat = listHeadLay.getLayoutParams();
        linearLat.width = staffLayW;
        icon0 = (ImageView) findViewById(R.id.by_hand_icon);
        icon1 = (ImageView) findViewById(R.id.by_addressbook_icon);
        enter0 = (ImageView) findViewById(R.id.by_hand_enter);
        enter1 = (ImageView) findViewById(R.id.by_addressbook_enter);
        gobackText =(TextView)findViewById(R.id.addstaff_goback_text);
        // Row icons are half the row height, e.g. a more_item_otherH of 120 gives 60 px square
        // icons.
        icon0.getLayoutParams().height = (int) ((proportion.more_item_otherH)*0.5);
        icon0.getLayoutParams().width = (int) ((proportion.more_item_otherH)*0.5);
        icon1.getLayoutParams().height = (int) ((proportion.more_item_otherH)*0.5);
        icon1.getLayoutParams().width = (int) ((proportion.more_item_otherH)*0.5);
        enter0.getLayoutParams().height = proportion.item_enter;
        enter0.getLayoutParams().width = proportion.item_enter;
        enter1.getLayoutParams().height = proportion.item_enter;
        enter1.getLayoutParams().width = proportion.item_enter;
        int listLayW =(int)(proportion.screenW*0.91);
        ViewGroup.LayoutParams para2 = listLay.getLayoutParams();
        para2.width = listLayW;
        addStaffItemLay.getLayoutParams().height = proportion.more_item_otherH;
        addressBookLay.getLayoutParams().height = proportion.more_item_otherH;
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackIcon,
                proportion.title_backH,
                proportion.title_backW);
        // Listeners are wired only after every view field above is looked up, since they use those
        // fields.
        initEvent();

    }

    /**
     * Builds a fresh adapter over the same contactsList instead of only notifying the old one,
     * then invalidates the body so the list is redrawn.
     */
    public void resetAdapter() {
        adapter = new ContactsAdapter(this, app, contactsList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addstaffBody.invalidate();
    }
    
    private void initEvent() {

        addressBookLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true means a denial shows the dialog that offers the settings screen.
                getPermission(true);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list, or one whose only entry is the owner's own number, counts as
                // nothing to submit.
                if (judgeSize(contactsList)) {
                    Toast.makeText(AddStaffActivity.this, STAFF_COUNT ,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Owner's number is dropped before the request is built, so it is not sent as
                // staff.
                removefirst(contactsList);
                // Overlay covers the screen while the request runs; both handler outcomes hide it
                // again.
                baffleLayout.setVisibility(View.VISIBLE);
                AddstaffTask task = new AddstaffTask(
                        AddStaffActivity.this,
                        subimitHandler);
                HttpPost addstaffReq = new HttpPost(CAMApp.getInstance().getRequestUrl()
                        .reqByHomeUrl(RequestURL.Path.Addstaff));
                // Body shape: {"staffinfolist":[{"name":...,"cellphone":...}, ...]}, encoded as
                // UTF-8.
                JSONObject ownerobj = new JSONObject();
                try {
                    JSONArray staffList = new JSONArray();
                    for(int i=0;i<contactsList.size();i++){
                        JSONObject staffObj = new JSONObject();
                        Contacts contacts = contactsList.get(i);
                        staffObj.put("name", contacts.getName());
                        staffObj.put("cellphone", contacts.getNumber());
                        staffList.put(staffObj);
                    }
                    ownerobj.put("staffinfolist", staffList);
                    StringEntity reqEntity = new StringEntity(
                            ownerobj.toString(),
                            "utf-8");
                    addstaffReq.setEntity(reqEntity);
                    // The result comes back later through subimitHandler; an exception while
                    // building the body is only printed and no request is sent.
                    task.execute(new HttpJson(addstaffReq));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gobackLaststep();
            }
        });

        addStaffItemLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddStaffActivity.this, AddByWriteActivity.class);
                // Manual entry screen returns "name" and "phone" extras, handled under WRITER.
                startActivityForResult(intent, WRITER);
                AddStaffActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * AddstaffTask reports here: what 0 carries a HashMap holding the "sms" value on success, what
     * 1 carries an error message string.
     */
    private Handler subimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Finishes the activity the application object holds, if any, and clears that
                    // reference.
                    if(app.getStActivity()!=null){
                        app.getStActivity().finish();
                        app.setStActivity(null);
                    }
                    HashMap<String, String> returnMap = (HashMap<String, String>)msg.obj;
                    String sms = returnMap.get("sms");

                    // Each submitted entry becomes a RegisterModel in rmList for the next screen.
                    ArrayList<String> s = new ArrayList<String>();
                    for (int i = 0; i < contactsList.size(); i++) {
                        s.add(contactsList.get(i).getNumber());
                        RegisterModel rm = new RegisterModel();
                        rm.setName(contactsList.get(i).getName());
                        rm.setPhone(contactsList.get(i).getNumber());
                        rmList.add(rm);
                    }

                    baffleLayout.setVisibility(View.GONE);
                    // Clears the protocol URL kept on the application object, which
                    // AgreementActivity loads into its WebView.
                    app.setUserprotocolurl("");
                    Intent intent = new Intent();
                    intent.setClass(AddStaffActivity.this,
                            EnterOrRegisterActivity.class);
                    intent.putExtra("sms", sms);
                    intent.putExtra("contacts", rmList);
                    // EnterOrRegisterActivity receives state 1 together with the sms value and the
                    // contact list.
                    intent.putExtra("state",1);
                    startActivity(intent);
                    AddStaffActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    AddStaffActivity.this.finish();
                    break;
                // Failure shows the message and keeps the list, so the user can submit again.
                case 1:
                    baffleLayout.setVisibility(View.GONE);
                    String errMsg = (String)msg.obj;
                    Toast.makeText(AddStaffActivity.this, errMsg, Toast.LENGTH_LONG).show();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Used by both the back view and the hardware back key; it starts SettingTimeActivity
     * explicitly and finishes this one.
     */
    public void gobackLaststep() {
        Intent intent = new Intent();
        intent.setClass(AddStaffActivity.this, SettingTimeActivity.class);
        startActivity(intent);
        AddStaffActivity.this.finish();
    }
    
    /**
     * True when num is the owner's number or equals any listed entry's number; the owner check
     * comes first, so it still matches after removefirst has run.
     */
    public boolean repeat(String num) {
        int size = contactsList.size();
        if (num.equals(phone)) {
            return true;
        } else {
            for (int i = 0; i < size; i++) {
                if (contactsList.get(i).getNumber().equals(num)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Removes only the first entry whose number equals the owner's phone, then stops, e.g. [owner,
     * A, B] becomes [A, B].
     */
    public void removefirst(ArrayList<Contacts> CLList) {
        for (int i = 0; i < CLList.size(); i++) {
            Contacts con = CLList.get(i);
            if (con.getNumber().equals(phone)) {
                CLList.remove(con);
                break;
            }
        }
    }
    /**
     * Returns true when there is nothing to submit: [] and [owner] give true, [A] and [owner, A]
     * give false.
     */
    public boolean judgeSize(ArrayList<Contacts> CLList){
        int size = CLList.size();
        if(size <= 0){
            return true;
        }else if(size == 1 && CLList.get(0).getNumber().equals(phone)){
            return true;
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the settings screen asks again with false, so a second denial shows only
        // a short toast instead of the dialog.
        if (requestCode == FORRESULT_PERMISSION) {
            getPermission(false);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case ABRESSBOOK:
                if (resultCode != RESULT_OK)
                    return;
                ContentResolver reContentResolverol = getContentResolver();
                // Takes the picked URI's encoded path from character 6 on as the row id, e.g.
                // "/data/42" gives 42; a non-numeric remainder makes parseLong throw
                // NumberFormatException.
                String id = data.getData().getEncodedPath().toString().substring(6);
                long longId = Long.parseLong(id);
                // Queries phone rows by _id; each returned row overwrites userNumber and userName,
                // so the last row wins.
                Cursor phoneCursor = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        PHONES_PROJECTION, "_id="
                        + longId, null, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        // 得到手机号码
                        userNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                        // 得到联系人名称
                        userName = phoneCursor.getString(PHONES_NAME_INDEX);
                        userName = replaceBlank(userName);
                        // A leading +86 is cut off before whitespace removal, so spaces after the
                        // prefix are removed as well.
                        if(userNumber.startsWith("+86")) {
                            userNumber = userNumber.substring(3);
                        }
                        userNumber = replaceBlank(userNumber);

                    }
                    phoneCursor.close();
                }
                // Room is checked against CAMApp.staffMaxCount; a blank name, a blank number or a
                // duplicate is dropped without a message, while an invalid number gets a toast.
                if (CAMApp.staffMaxCount - contactsList.size() > 0) {
                    if (userName != null && !userName.equals("")
                            && userNumber != null && !userNumber.equals("")
                            && !repeat(userNumber)) {
                        if (VerifyPhoneNumUtil.isMobileNO(userNumber)) {
                            Contacts contacts = new Contacts();
                            contacts.setName(userName);
                            contacts.setNumber(userNumber);
                            contactsList.add(contacts);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(AddStaffActivity.this, "手机号码格式不正确",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }else {
                    Toast.makeText(AddStaffActivity.this, NOTADD,Toast.LENGTH_LONG).show();
                }
                // The adapter is rebuilt right away on every picker return, whether or not an
                // entry was added.
                resetAdapter();
                break;
            case WRITER:
                if (resultCode != RESULT_OK)
                    return;
                String name = data.getStringExtra("name");
                String number = data.getStringExtra("phone");
                // Manual entries get a duplicate toast and are not checked with VerifyPhoneNumUtil
                // here.
                if (repeat(number)) {
                    Toast.makeText(AddStaffActivity.this, REPEAT,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (contactsList.size() < limit) {
                        Contacts contacts2 = new Contacts();
                        contacts2.setName(name);
                        contacts2.setNumber(number);
                        contactsList.add(contacts2);
                        adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(AddStaffActivity.this, LIMIT,
                                Toast.LENGTH_LONG).show();
                    }
                }
                if(delayResetHandler == null) {
                    delayResetHandler = new Handler();
                }
                // The adapter rebuild runs 400 ms after a manual entry returns; the handler is
                // created again if the field is null.
                delayResetHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        resetAdapter(); 
                    }
                }, 400);
                
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes all whitespace, e.g. "A B" gives "AB"; null gives an empty string, so callers can
     * compare against "" without a null check.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                gobackLaststep();
                break;
            default:
                break;
        }
        // The back key leaves through gobackLaststep; false is returned for every key code.
        return false;
    }

    /**
     * This parameter hides the int field of the same name and only chooses how a denial is
     * reported.
     */
    private void getPermission(final boolean noticeType) {
        Helper.getPermission(this, new String[]{"android.permission.READ_CONTACTS"}, new PermissionManager.PermissionsListener(){
            @Override
            public void onPermissionGranted() {
                // The picker lists phone rows; its result arrives under ABRESSBOOK.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, ABRESSBOOK);
                AddStaffActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                super.onPermissionDenied(permissions);
                if(noticeType) {
                    final CustomDialog mDialog = new CustomDialog(AddStaffActivity.this);
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setTitle("提示");
                    mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
                    mDialog.setCancelable(false);
                    mDialog.setPositiveButton(R.string.dialog_yes,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The settings screen is opened for result with
                                    // FORRESULT_PERMISSION so onActivityResult can ask again.
                                    MobileSettingUtil.gotoPermissionSettings(AddStaffActivity.this, FORRESULT_PERMISSION);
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
                    T.showShort(AddStaffActivity.this, "无通讯录权限");
                }
            }
        });
    }
}
