/*
 * Lets a user edit one staff record: it loads the record by id from the server, fills the form,
 * lets the user pick a department, rule, locations and a contact's name and number through other
 * screens, and posts the edited record back. Both network calls run as BaseAsyncTask subclasses.
 * Each one's onPostExecute parses the JSON reply and reaches the UI through staffHandler message
 * codes. The uploadData overlay is shown before each request and hidden by the task once the reply
 * is parsed. Picked values live in shared fields (staffDept, staffRule, locations and the two
 * string lists) that the load task, the picker results and the delete icons write and modifyStaff
 * reads. initView must run before getStaff, because the request and its reply touch views that
 * initView looks up.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.commom.CustomerContant;
import com.cyvonia.cam.android.customerinfo.util.CustomerToolKit;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.staffmanage.bean.Rule;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailEditActivity extends BaseWatcherActivity {
    /**
     * Intent extra key for the staff id. onCreate reads it through getExtras(), so the starting
     * intent must carry extras.
     */
    public static String EXTRA_STAFF_ID = "extra_staff_id";
    /**
     * Staff built by GetStaffTask from the server reply and handed to staffHandler inside the
     * bundle.
     */
    private Staff editStaff;
    private String staffId;
    private EditText staffCode;
    private EditText staffName;
    private TextView staffBelongDept;
    private EditText staffCellphone;
    private TextView kaoqinRule;
    private TextView kaoqinLocation;
    private Button modify;
    private ScrollView staffInfo;
    private LinearLayout kaoqinRuleLayout;
    private LinearLayout kaoqinLocationlayout;
    /**
     * Request codes for the picker screens. onActivityResult routes each returned result by these
     * values, together with FORRESULT_PERMISSION.
     */
    private static final int REQ_SELECT_RULE = 101;
    private static final int REQ_SELECT_LOCATION = 4;
    private static final int REQ_SELECT_DEPT = 2;
    private static final int REQ_READ_CONTACTS = 257;
    /**
     * Names of the chosen locations, kept in the same order as locations and locationids. The
     * three lists are cleared and refilled together.
     */
    private ArrayList<String> locationStrs;
    private CAMApp app;
    private ImageView delDept;
    private ImageView delRule;
    private ImageView delLocation;
    private ImageView selContact;
    /**
     * Department sent as deptid. It is created empty in onCreate, filled in place by GetStaffTask,
     * replaced by a picked department and set to null by its delete icon.
     */
    private Dept staffDept;
    /**
     * Set only by GetStaffTask, to the same object as staffDept, and returned to the caller by
     * ModifyStaffTask. Picking a department replaces staffDept but leaves this field on the loaded
     * one.
     */
    private Dept staffCurrDept;
    /**
     * Null means no rule, and modifyStaff then leaves ruleid out of the request.
     */
    private Rule staffRule;
    private RelativeLayout nodataLay;
    private RelativeLayout uploadData;
    /**
     * Overlay with a progress bar, placed inside uploadData so that showing or hiding uploadData
     * shows or hides the loading state.
     */
    private RelativeLayout baffleLayout;
    ArrayList<String> locationids;
    ArrayList<Location> locations;
    private LinearLayout belongDept;
    RelativeLayout back;
    /**
     * Request code for the system permission settings screen. A RESULT_OK return from it runs
     * getPermission again without the dialog.
     */
    private final int FORRESULT_PERMISSION = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_detail_edit);
        app = (CAMApp) getApplication();
        staffDept = new Dept();
        locationids = new ArrayList<String>();
        locations = new ArrayList<Location>();
        // Throws if the intent has no extras. A missing key leaves staffId null, and
        // JSONObject.put with a null value then adds no id to the requests.
        staffId = getIntent().getExtras().getString(StaffDetailEditActivity.EXTRA_STAFF_ID);
        locationStrs = new ArrayList<String>();
        // initView must come first, because getStaff shows uploadData and the reply fills views
        // that initView looks up.
        initView();
        getStaff();
    }
    
    /**
     * Replaces all filters on the field with one that accepts an insertion only if every character
     * in it is a letter, a digit or an underscore. Returning an empty string drops the whole
     * insertion, and null keeps it as typed. For example, pasting ab_1 is kept, but pasting ab-1
     * inserts nothing rather than ab1.
     */
    public static void setFilters(EditText et){
        InputFilter filter = new InputFilter(){

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
                for (int i = start; i < end; i++) {  
                    // isLetterOrDigit is Unicode-aware, so letters from any script pass, including
                    // CJK characters.
                    if (!Character.isLetterOrDigit(source.charAt(i))&&!Character.toString(source.charAt(i)).equals("_")) {  
                      return "";  
                     } 
                }
                return null;
            }
            
        };
        et.setFilters(new InputFilter[] { filter });
    }

    /**
     * Looks up the form views, wires each picker row to its screen and each delete icon to
     * clearing its value, and adds the loading overlay. Every picker gets type 4 as an extra, and
     * the picked values come back through onActivityResult.
     */
    private void initView() {
        staffCode = (EditText) findViewById(R.id.staff_code);
        staffName = (EditText) findViewById(R.id.staff_name);
        staffBelongDept = (TextView) findViewById(R.id.belong_dept);
        staffCellphone = (EditText) findViewById(R.id.staff_cellphone);
        kaoqinRule = (TextView) findViewById(R.id.kaoqin_rule);
        modify = (Button) findViewById(R.id.submit_modify);
        staffInfo = (ScrollView) findViewById(R.id.staff_info);
        kaoqinRuleLayout = (LinearLayout) findViewById(R.id.kaoqin_rule_layout);
        kaoqinRuleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StaffDetailEditActivity.this, RuleListActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, StaffDetailEditActivity.REQ_SELECT_RULE);
            }
        });
        selContact = (ImageView) findViewById(R.id.readContacts);
        selContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing true makes a denial show the dialog that offers the settings screen, not
                // just a short toast.
                getPermission(true);
            }
        });
        nodataLay = (RelativeLayout) findViewById(R.id.nodata_lay);
        uploadData = (RelativeLayout) findViewById(R.id.upload_data);
        baffleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
        ProgressBar mProgress = (ProgressBar) baffleLayout.findViewById(R.id.progressBar1);
        Helper.setProgressFor6(mProgress);
        // uploadData starts hidden. getStaff and modifyStaff show it, and the tasks hide it after
        // handling a reply.
        uploadData.addView(baffleLayout);
        uploadData.setVisibility(View.GONE);
        kaoqinLocation = (TextView) findViewById(R.id.kaoqin_location);
        delDept = (ImageView) findViewById(R.id.delete_btn1);
        delRule = (ImageView) findViewById(R.id.delete_btn3);
        kaoqinLocationlayout = (LinearLayout) findViewById(R.id.kaoqin_location_layout);
        kaoqinLocationlayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StaffDetailEditActivity.this, LocationListActivity.class);
                // The list sent here is replaced, not merged, by the picker's non-empty result in
                // onActivityResult.
                intent.putExtra("selectLocations", locations);
                intent.putExtra("type", 4);
                intent.putExtra("id", staffId);
                startActivityForResult(intent, StaffDetailEditActivity.REQ_SELECT_LOCATION);
            }
        });
        belongDept = (LinearLayout) findViewById(R.id.belong_dept_layout);
        delLocation = (ImageView) findViewById(R.id.delete_btn4);
        back = (RelativeLayout) findViewById(R.id.goout_select_lay);
        ImageView backImg = (ImageView) findViewById(R.id.goout_select);
        LayoutProportion pro = CAMApp.getInstance().getProportion();
        Helper.setHeightAndWidth(backImg, pro.title_backH, pro.title_backW);
        belongDept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StaffDetailEditActivity.this, DeptListActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, StaffDetailEditActivity.REQ_SELECT_DEPT);
            }
        });
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StaffDetailEditActivity.this.finish();
            }
        });
        // Clearing the label is what blocks a save, because modifyStaff checks the label text, not
        // staffDept, before reading the department id.
        delDept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                staffBelongDept.setText("");
                v.setVisibility(View.GONE);
                staffDept = null;
            }
        });
        // With staffRule null, the next save sends no ruleid.
        delRule.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                kaoqinRule.setText("");
                v.setVisibility(View.GONE);
                staffRule = null;
            }
        });
        // Clears all three location lists together. With locations empty, modifyStaff sends no
        // locationidlist key.
        delLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                kaoqinLocation.setText("");
                v.setVisibility(View.GONE);
                locations.clear();
                locationids.clear();
                locationStrs.clear();
            }
        });
        // Sets each delete icon's visibility from its label's text at setup time. The handler and
        // onActivityResult show the icons again when values arrive.
        if (staffBelongDept.getText().toString() != null && !staffBelongDept.getText().toString().equals("")) {
            delDept.setVisibility(View.VISIBLE);
        } else {
            delDept.setVisibility(View.GONE);
        }
        modify.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                modifyStaff();
            }
        });
        if (kaoqinRule.getText().toString() != null && !kaoqinRule.getText().toString().equals("")) {
            delRule.setVisibility(View.VISIBLE);
        } else {
            delRule.setVisibility(View.GONE);
        }
        if (kaoqinLocation.getText() != null && !kaoqinLocation.getText().toString().equals("")) {
            delLocation.setVisibility(View.VISIBLE);
        } else {
            delLocation.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requests READ_CONTACTS through Helper.getPermission. When granted, it opens the system
     * phone-number picker, whose reply comes back under REQ_READ_CONTACTS.
     */
    private void getPermission(final boolean isShowDialog) {
		Helper.getPermission(this, new String[] { Manifest.permission.READ_CONTACTS },
				new PermissionsListener() {

					@Override
					public void onPermissionGranted() {
						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent,
								StaffDetailEditActivity.REQ_READ_CONTACTS);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

					@Override
					public void onPermissionDenied(
							@NonNull List<NoPermission> deniedPermissionList) {
						super.onPermissionDenied(deniedPermissionList);
						// isShowDialog is false after a return from the settings screen, so a
						// denial then shows a toast rather than the dialog again.
						if (isShowDialog) {
							final CustomDialog mDialog = new CustomDialog(
									StaffDetailEditActivity.this);
							mDialog.setCanceledOnTouchOutside(true);
							mDialog.setTitle("提示");
							mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
							mDialog.setCancelable(false);
							mDialog.setPositiveButton(R.string.dialog_yes,
									new OnClickListener() {

										@Override
										public void onClick(View view) {
											// Opens the app's permission settings with
											// FORRESULT_PERMISSION, so returning from there
											// reaches the matching case in onActivityResult.
											MobileSettingUtil
													.gotoPermissionSettings(
															StaffDetailEditActivity.this,
															FORRESULT_PERMISSION);
											mDialog.dismiss();
										}
									});
							mDialog.setNegativeButton(R.string.dialog_no,
									new OnClickListener() {

										@Override
										public void onClick(View view) {
											mDialog.dismiss();
										}
									});
							mDialog.showDialog();
						} else {
							T.showShort(
									StaffDetailEditActivity.this, "无通讯录权限");
						}
					}
				});
	}

    /**
     * Needs a focused view, because the result of getCurrentFocus() is used without a null check.
     * It runs each time a picker returns RESULT_OK.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The request is not sent when the name, cellphone or department is empty; a toast reports
     * the first of them. An empty staff code is only reported and left out.
     */
    private void modifyStaff() {
        // The body is built from the form labels and the shared fields. The overlay is shown only
        // after every required value has passed its check.
        HttpPost post = new HttpPost(app.getRequestUrl().req(RequestURL.Path.AddOrModifyStaff));
        try {
            JSONObject requestJson = new JSONObject();
            // If staffId is null, JSONObject.put leaves the id key out instead of writing a null.
            requestJson.put("id", staffId);
            if (!staffCode.getText().toString().equals("")) {
                requestJson.put("code", staffCode.getText().toString());
            }else {
                Toast.makeText(StaffDetailEditActivity.this, "请输入员工编号", Toast.LENGTH_LONG).show();
            }
            if (!staffName.getText().toString().equals("")) {
                requestJson.put("name", staffName.getText().toString());
            }else {
                Toast.makeText(StaffDetailEditActivity.this, "请输入员工姓名", Toast.LENGTH_LONG).show();
                return;
            }
            if (!staffCellphone.getText().toString().equals("")) {
                requestJson.put("cellphone", staffCellphone.getText().toString());
            }else {
                Toast.makeText(StaffDetailEditActivity.this, "请输入员工手机号", Toast.LENGTH_LONG).show();
                return;
            }
            // The label decides whether a department is present, and staffDept.getId() is then
            // read directly.
            if (!staffBelongDept.getText().toString().equals("")) {
                requestJson.put("deptid", staffDept.getId());
            }else {
                Toast.makeText(StaffDetailEditActivity.this, "请选择员工部门", Toast.LENGTH_LONG).show();
                return;
            }

            if (staffRule != null) {
                requestJson.put("ruleid", staffRule.getId());
            }

            // Ids come from the Location objects, not from locationids, though both lists are kept
            // in the same order. The key is added only when locations is non-empty and the label
            // shows text. For two locations with ids a and b, it holds ["a","b"].
            JSONArray locationidlist = new JSONArray();
            if (locations != null && locations.size() != 0) {
                for (int i = 0; i < locations.size(); i++) {
                    locationidlist.put(i, locations.get(i).getId());
                }
                if (!kaoqinLocation.getText().toString().equals("")) {
                    requestJson.put("locationidlist", locationidlist);
                }
            }
            // The body is encoded as UTF-8, so non-ASCII names and codes are sent unchanged.
            post.setEntity(new StringEntity(requestJson.toString(), "utf-8"));
            uploadData.setVisibility(View.VISIBLE);
            // The map argument is null, and the reply is handled in ModifyStaffTask.onPostExecute.
            new ModifyStaffTask(StaffDetailEditActivity.this, staffHandler, null)
                    .execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"id": staffId} to GetSingleStaff. GetStaffTask parses the reply into the shared
     * fields and sends code 1 to staffHandler to fill the form.
     */
    private void getStaff() {
        HttpPost post = new HttpPost(app.getRequestUrl().req(RequestURL.Path.GetSingleStaff));
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("id", staffId);
            post.setEntity(new StringEntity(requestJson.toString(), "utf-8"));
            uploadData.setVisibility(View.VISIBLE);
            new GetStaffTask(this, staffHandler, null).execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker, or a settings screen that returns
     * another code, changes nothing. The keyboard is hidden before any case runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            hideInputMethod();
            switch (requestCode) {
                case REQ_SELECT_DEPT:
                    // The field takes the extra even when it is null. Only the label update is
                    // skipped then, and the same holds for the rule below.
                    staffDept = (Dept) data.getSerializableExtra("dept_select");
                    if (staffDept != null) {
                        staffBelongDept.setText(staffDept.getName());
                    }
                    break;
                case REQ_SELECT_RULE:
                    staffRule = (Rule) data.getSerializableExtra("select_rule");
                    if (staffRule != null) {
                        kaoqinRule.setText(staffRule.getName());
                    }
                    break;
                case REQ_SELECT_LOCATION:
                    // This replaces the list passed to the picker. If the picker returns null or
                    // an empty list, the label, ID lists and locations are all left unchanged.
                    ArrayList<Location> picked = (ArrayList<Location>) data.getSerializableExtra("locations");
                    if (picked != null && picked.size() != 0) {
                        locations = picked;
                        locationids.clear();
                        locationStrs.clear();
                        for (int i = 0; i < locations.size(); i++) {
                            locationids.add(locations.get(i).getId());
                            locationStrs.add(locations.get(i).getName());
                        }
                        // List.toString joins the names with a comma and a space inside brackets,
                        // and the brackets are then stripped. Names A and B become "A, B".
                        kaoqinLocation.setText(locationStrs.toString().replace("[", "").replace("]", ""));
                        delLocation.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQ_READ_CONTACTS:
                    ContentResolver cr = getContentResolver();
                    // Takes the picked row's id by dropping the first six characters of the URI
                    // path. For example, a path of /data/42 gives 42. A remainder that is not a
                    // number throws NumberFormatException.
                    String contactString = data.getData().getEncodedPath().toString();
                    Long conId = Long.parseLong(contactString.substring(6));
                    // Queries the phone table by that _id with the shared projection. The loop
                    // reads column 0 as the number and column 1 as the name, and if several rows
                    // match, the last one fills the fields.
                    Cursor cur = cr.query(Phone.CONTENT_URI,
                            CustomerContant.PHONES_PROJECTION, "_id" + "=" + conId, null, null);
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            String phoneValue = cur.getString(0);
                            String nameValue = cur.getString(1);
                            String phone = CustomerToolKit.replaceBlank(phoneValue);
                            staffName.setText(nameValue);
                            staffCellphone.setText(phone);
                        }
                        cur.close();
                    }
                    break;
                case FORRESULT_PERMISSION:
                    // After the settings screen, the permission is checked again with isShowDialog
                    // false.
                    getPermission(false);
                    break;
            }
        }
        // Called for every result, whether a case above handled it or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Code 1 fills the form from a bundle built by GetStaffTask. Code 101 shows the no-network
     * toast. Codes 4 and 102 show msg.obj as a toast.
     */
    Handler staffHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates the activity, so
        // these cases run on that thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    // GetStaffTask puts a new Staff under editStaff before sending code 1, so
                    // staff is not null for its messages.
                    Staff staff = (Staff) bundle.getSerializable("editStaff");

                    staffCode.setText(staff.getCode());
                    staffName.setText(staff.getName());

                    Dept dept = (Dept) bundle.getSerializable("staffDept");
                    if (dept != null) {
                        staffBelongDept.setText(dept.getName());
                        delDept.setVisibility(View.VISIBLE);
                    }

                    if (staff.getDefaultMobile() != null && !staff.getDefaultMobile().equals("")) {
                        staffCellphone.setText(staff.getDefaultMobile());
                    }

                    Rule rule = (Rule) bundle.getSerializable("rule");
                    if (rule != null && rule.getId() != null) {
                        kaoqinRule.setText(rule.getName());
                        delRule.setVisibility(View.VISIBLE);
                    }

                    // This local list shadows the field of the same name. The names are joined
                    // with a bare comma, so A and B show as "A,B", unlike the "A, B" form used
                    // after picking.
                    ArrayList<Location> locations = (ArrayList<Location>) bundle
                            .getSerializable("locations");
                    if (locations != null && locations.size() > 0) {
                        String locationString = "";
                        for (int i = 0; i < locations.size(); i++) {
                            if (i != locations.size() - 1) {
                                locationString = locationString + locations.get(i).getName() + ",";
                            } else {
                                locationString = locationString + locations.get(i).getName();
                            }
                        }
                        kaoqinLocation.setText(locationString);
                        delLocation.setVisibility(View.VISIBLE);
                    }

                    break;
                case 101:
                    Toast.makeText(StaffDetailEditActivity.this, "无网络连接，请检查网络设置", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                case 4:
                    // msg.obj must be set for these codes. Both tasks put the server's explanation
                    // string there.
                    Toast.makeText(StaffDetailEditActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };

    /**
     * Parses the GetSingleStaff reply into the shared fields and hands them to staffHandler as one
     * code-1 message. Its bundle holds editStaff, rule, staffDept and locations.
     */
    class GetStaffTask extends BaseAsyncTask {
        private Handler handler;

        public GetStaffTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
            this.handler = handler;
        }

        protected void onPostExecute(JSONObject jsonObj) {
            super.onPostExecute(jsonObj);
            try {
                // Helper.check decides success. On failure, retcode 1004 becomes code 101, and any
                // other retcode becomes code 102 with the explanation text.
                if (Helper.check(jsonObj)) {
                    JSONObject staffObj = jsonObj.getJSONObject("staff");
                    editStaff = new Staff();
                    editStaff.setId(staffObj.getString("id"));
                    if (staffObj.has("cellphone")) {
                        editStaff.setDefaultMobile(staffObj.getString("cellphone"));
                    }
                    // code is read only when name is present. getString throws if code is then
                    // missing, which ends parsing with no message sent.
                    if (staffObj.has("name")) {
                        editStaff.setName(staffObj.getString("name"));
                        editStaff.setCode(staffObj.getString("code"));
                    }
                    // An empty ruleid leaves staffRule unchanged, which is null on the first load,
                    // so the form shows no rule and a save sends no ruleid.
                    if (staffObj.has("ruleid")) {
                        String ruleId = staffObj.optString("ruleid");

                        if (ruleId != null && !ruleId.equals("")) {
                            staffRule = new Rule();
                            staffRule.setId(staffObj.optString("ruleid"));
                            staffRule.setName(staffObj.optString("rulename"));
                        }

                    }
                    // The department is written into the existing staffDept object, and
                    // staffCurrDept is pointed at it. parentname must come with parentid, or
                    // getString throws.
                    if (staffObj.has("parentid")) {
                        staffDept.setId(staffObj.getString("parentid"));
                        staffDept.setName(staffObj.getString("parentname"));
                        staffCurrDept = staffDept;
                    }

                    if (staffObj.has("locationlist")
                            && staffObj.getJSONArray("locationlist") != null
                            && staffObj.getJSONArray("locationlist").length() != 0) {
                        JSONArray locationlist = staffObj.getJSONArray("locationlist");
                        // Entries are appended to locations, locationids and locationStrs, which
                        // start empty from onCreate. Each entry needs id, name, accuracy, lat and
                        // lng, or the whole parse stops at the first missing key.
                        for (int i = 0; i < locationlist.length(); i++) {
                            JSONObject locationObj = locationlist.getJSONObject(i);
                            Location location = new Location();
                            location.setId(locationObj.getString("id"));
                            location.setName(locationObj.getString("name"));
                            location.setAccuracy(locationObj.getDouble("accuracy"));
                            location.setLat(locationObj.getDouble("lat"));
                            location.setLng(locationObj.getDouble("lng"));
                            locationids.add(locationObj.getString("id"));
                            locationStrs.add(locationObj.getString("name"));
                            locations.add(location);
                        }
                    }
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("editStaff", editStaff);
                    bundle.putSerializable("rule", staffRule);
                    bundle.putSerializable("staffDept", staffDept);
                    bundle.putSerializable("locations", locations);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    if (jsonObj.getInt("retcode") == 1004) {
                        handler.sendEmptyMessage(101);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = jsonObj.getString("explanation");
                        handler.sendMessage(msg);
                    }
                }
                // Hides the overlay after either branch. A JSONException thrown above skips this
                // line.
                uploadData.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the AddOrModifyStaff reply. Any non-zero retcode is shown as a toast through handler
     * code 4, and zero closes the screen with RESULT_OK.
     */
    class ModifyStaffTask extends BaseAsyncTask {
        private Handler handler;

        public ModifyStaffTask(Context context, Handler handler,
                HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
            super(context, handler, map);
            this.handler = handler;
        }

        protected void onPostExecute(JSONObject jsonObj) {
            super.onPostExecute(jsonObj);
            try {
                if (jsonObj.getInt("retcode") != 0) {
                    Message msg = Message.obtain();
                    msg.obj = jsonObj.getString("explanation");
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else {
                    Intent intent = new Intent();
                    // The staffDept extra carries the department from the load, and only if that
                    // reply had parentid. Otherwise the result has no data.
                    if (staffCurrDept != null) {
                        intent.putExtra("staffDept", staffCurrDept);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                    // Called right after finish, so this slide animation replaces the default exit
                    // transition.
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                // Runs on both branches, including after finish. A reply without retcode throws
                // JSONException and skips it.
                uploadData.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
