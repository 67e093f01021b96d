/*
 * Screen for adding one staff member: it collects code, name and phone (name and phone can be
 * filled from a picked contact), plus a department, an attendance rule and attendance locations
 * chosen in other activities. Each picker is started with startActivityForResult under its own
 * request code, and onActivityResult stores the returned selection in fields and shows it in the
 * matching text view. saveStaff reads those fields into a JSON POST, shows a progress overlay and
 * runs AddStaffTask. The task's reply either finishes the screen with RESULT_OK or sends the
 * server's explanation through handler as a toast.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Dept;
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
import com.cyvonia.cam.android.staffmanage.utils.FilterUtil;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 添加员工
 */
public class AddStaffActivity extends BaseWatcherActivity {
	
	 RelativeLayout back;
	LinearLayout deptLayout;
	LinearLayout kaoqinLocation;
	private LinearLayout kaoqinRuleLayout;//考勤规则
	private EditText staffCode;
	private EditText staffName;
	private EditText staffPhone;
	private TextView staffDept;
	private TextView ED_kaoqinRule;
	private TextView ED_kaoqinLocation;
	private Button saveBtn;
	private ImageView selContact;
	private ImageView delDept;
	private ImageView delKaoqinRule; 
	private ImageView delKaoqianLocation;
	private RelativeLayout uploadData;
	private RelativeLayout baffleLayout;
	
	String locationResult;
	CAMApp app;
	public static String SELECT_DEPT = "select_dept";
	/**
	 * Department picked in DeptListActivity; null means no deptid is sent.
	 */
	private Dept selectDept;
	/**
	 * Locations returned by LocationListActivity; stays null until the first location result and
	 * is passed back to that activity so it can show the current choice.
	 */
	ArrayList<Location> locations;
	/**
	 * Ids of the chosen locations, rebuilt from locations on each result and sent as
	 * locationidlist.
	 */
	private ArrayList<String> locationIds;
	private ArrayList<String> locationNames;
	/**
	 * Rule picked in RuleListActivity; it is set together with the ED_kaoqinRule text and cleared
	 * together with it.
	 */
	private Rule staffRule;
	
	/**
	 * Request code for returning from the system permission settings screen; it differs from every
	 * other request code used here (1, 2, 101 and 0X101).
	 */
	private final int FORRESULT_PERMISSION = 1024;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_staff);
		this.app = (CAMApp) this.getApplication();
		// Created before initView because the click handlers and onActivityResult clear and fill
		// these lists without null checks.
		locationIds = new ArrayList<String>();
		locationNames = new ArrayList<String>();
		initView();
	}

	/**
	 * Finds the views, attaches a progress overlay and wires one click listener per picker, clear
	 * button, back and save.
	 */
	private void initView() {
		back = (RelativeLayout) findViewById(R.id.add_staff_title);
		ImageView goout = (ImageView) this.findViewById(R.id.goout_select);
		LayoutProportion proportion = CAMApp.getInstance().getProportion();
		Helper.setHeightAndWidth(goout, proportion.title_backH,
				proportion.title_backW);
		kaoqinLocation = (LinearLayout) this.findViewById(R.id.kaoqin_location_layout);
		deptLayout = (LinearLayout) this.findViewById(R.id.belong_dept_layout);
		kaoqinRuleLayout = (LinearLayout) this.findViewById(R.id.kaoqin_rule_layout);
		staffCode = (EditText) this.findViewById(R.id.staff_code);
		staffName = (EditText) this.findViewById(R.id.staff_name);
		staffPhone = (EditText) this.findViewById(R.id.phone_editing);
		staffDept = (TextView) this.findViewById(R.id.belong_dept);
		ED_kaoqinLocation = (TextView) this.findViewById(R.id.kaoqin_location);
		ED_kaoqinRule =(TextView)this.findViewById(R.id.kaoqin_rule);
		saveBtn = (Button) this.findViewById(R.id.submit_modify);
		selContact = (ImageView)this.findViewById(R.id.readContacts);
		delDept = (ImageView)this.findViewById(R.id.delete_btn1);
		delKaoqinRule = (ImageView)this.findViewById(R.id.delete_btn3);
		delKaoqianLocation = (ImageView)this.findViewById(R.id.delete_btn4);
		uploadData = (RelativeLayout) this.findViewById(R.id.upload_data);
		// The overlay with its progress bar is placed inside uploadData, so showing or hiding
		// uploadData shows or hides the busy state during a save.
		baffleLayout=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar=(ProgressBar)baffleLayout.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		uploadData.addView(baffleLayout);
		// Stays hidden until saveStaff sends a request.
		uploadData.setVisibility(View.GONE);
		FilterUtil.setFilters(staffCode); //设置员工编号过滤器
		// Each clear button empties its text view, drops the stored selection and hides itself;
		// the matching onActivityResult case shows it again.
		delDept.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				staffDept.setText("");
				selectDept = null;
				v.setVisibility(View.GONE);
			}
			
		});
		// All three location collections are cleared so that a later save sends no locationidlist
		// and the picker opens with nothing preselected.
		delKaoqianLocation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ED_kaoqinLocation.setText("");
				locationIds.clear();
				locationNames.clear();
				locations.clear();
				v.setVisibility(View.GONE);
			}
			
		});
		delKaoqinRule.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ED_kaoqinRule.setText("");
				staffRule = null;
				v.setVisibility(View.GONE);
			}
			
		});
		// Request code 2 routes the returned dept_select extra to the department case of
		// onActivityResult.
		deptLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AddStaffActivity.this, DeptListActivity.class);
				i.putExtra("type", 2);
				startActivityForResult(i,2);
			}
		});
		
		selContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// true means a denial shows the dialog that offers the settings screen.
				getPermission(true);
			}
		});
		
		kaoqinLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddStaffActivity.this, LocationListActivity.class);
				// Null before any location result.
				intent.putExtra("selectLocations", locations);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 1);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStaff();
			}
		});
		
		kaoqinRuleLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddStaffActivity.this, RuleListActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 101);
			}
			
		});
	 	// With the attendance switch off, the rule and location rows are hidden, so no ruleid or
	 	// locationidlist can be chosen.
	 	if (!CAMApp.isAttendMainSwitchOpen) {
	 		kaoqinRuleLayout.setVisibility(View.GONE);
	 		kaoqinLocation.setVisibility(View.GONE);
	 	}
	}
	
	/**
	 * 申请通讯录权限
	 */
	private void getPermission(final boolean isShowDialog) {
		// Asks for READ_CONTACTS through Helper; the picker is opened only from the granted
		// callback.
		Helper.getPermission(AddStaffActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				// Picks from phone rows, so the returned URI points at a single phone entry;
				// request code 0X101 is handled in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK); 
				intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI); 
				AddStaffActivity.this.startActivityForResult(intent, 0X101); 
				AddStaffActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
				super.onPermissionDenied(deniedList);
				// The dialog is shown only on the first attempt; after returning from settings the
				// request repeats with false, so a second denial only shows a short toast.
				if (isShowDialog) {
					final CustomDialog mDialog = new CustomDialog(AddStaffActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The return from settings comes back with FORRESULT_PERMISSION, which
							// re-runs the permission request.
							MobileSettingUtil.gotoPermissionSettings(AddStaffActivity.this, FORRESULT_PERMISSION);
							mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
				}else{
					T.showShort(AddStaffActivity.this, "无通讯录权限");
				}
			}
		});
	}

	/**
	 * 保存员工
	 */
	private void saveStaff() {
		// Builds the request body from the form state and the stored selections, posts it to the
		// AddOrModifyStaff path and hands the reply to AddStaffTask; code, name and cellphone are
		// always sent, even as empty strings.
		HttpPost post = null;
		post = new HttpPost(app.getRequestUrl().req(
				RequestURL.Path.AddOrModifyStaff));

		try {
			JSONObject object = new JSONObject();
			object.put("code", staffCode.getText().toString());
			object.put("name", staffName.getText().toString());
			object.put("cellphone", staffPhone.getText().toString());
			if (selectDept != null) {
				object.put("deptid", selectDept.getId());
			}
			// The rule text is filled only when staffRule was set, so a non-empty text means a
			// rule is present.
			if (!ED_kaoqinRule.getText().toString().equals("")) {
				object.put("ruleid", staffRule.getId());
			}
			JSONArray locationids = new JSONArray();
			// Copies the ids in order; the array is built even when empty but is added below only
			// if there is at least one id.
			for (int i = 0;i<locationIds.size();i++) {
				locationids.put(i,locationIds.get(i));
			}
			if (locationIds != null && locationIds.size() != 0) {
				object.put("locationidlist", locationids);
			}
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			post.setEntity(entity);
			// The overlay is shown just before the task starts, and AddStaffTask hides it when the
			// reply arrives.
			uploadData.setVisibility(View.VISIBLE);
			// A null task map is passed, so the task is not registered in any shared map.
			new AddStaffTask(AddStaffActivity.this, handler, null)
					.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case below runs only when the result is RESULT_OK, including the return from the
		// settings screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Case 1 is the location picker; the returned list replaces the previous
				// selection.
				locations = (ArrayList<Location>) data
						.getSerializableExtra("locations");
				// A null or empty result leaves the previous ids, names and text as they were.
				if (locations != null && locations.size() != 0) {
					locationIds.clear();
					locationNames.clear();
					for (int i = 0;i<locations.size();i++) {
						locationIds.add(locations.get(i).getId());
						locationNames.add(locations.get(i).getName());
					}
					// Strips the brackets of the list's string form, so names A and B appear as
					// "A, B".
					ED_kaoqinLocation.setText(locationNames.toString().replace(
							"[", "").replace("]", ""));
					if (!ED_kaoqinLocation.getText().toString().equals("")) {
						delKaoqianLocation.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				selectDept = (Dept) data
						.getSerializableExtra("dept_select");
				if (selectDept != null) {
					staffDept.setText(selectDept.getName());
					delDept.setVisibility(View.VISIBLE);
				}
				break;
			case 0X101://返回的结果
				ContentResolver reContentResolverol = getContentResolver();
				// 读取通讯录的姓名
				Uri contactData = data.getData();

				// Drops the first six characters of the encoded path and parses the rest as the
				// row id; for a path /data/42 this gives 42.
				long contactId = Long.parseLong(contactData.getEncodedPath()
						.toString().substring(6));
				// Queries the phone table for that one row using the shared contact projection.
				Cursor cursor = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						CustomerContant.PHONES_PROJECTION,
						"_id="
								+ contactId, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Column 0 is read as the number and column 1 as the name, so this order
						// must match PHONES_PROJECTION.
						String phoneNumber = cursor
								.getString(0);
						String name = cursor
								.getString(1);
						// remove the whitespace in phoneNumber
						phoneNumber = CustomerToolKit
								.replaceBlank(phoneNumber);
						// Each row overwrites both fields, so if several rows match, the last one
						// is shown.
						staffName.setText(name);
						staffPhone.setText(phoneNumber);
					}
					cursor.close();
				}
				break;
			case FORRESULT_PERMISSION:
				//没通讯录权限 再次申请
				getPermission(false);
				break;
			// Request code 101 is decimal and is distinct from 0X101, which is 257.
			case 101: //添加考勤规则
				staffRule = (Rule) data
				.getSerializableExtra("select_rule");
				if (staffRule != null) {
					ED_kaoqinRule.setText(staffRule.getName());
					delKaoqinRule.setVisibility(View.VISIBLE);
				}
			}
			}
		
	}
	

	/**
	 * Message 1 carries the server's explanation text and is shown as a long toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AddStaffActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Runs the HTTP request through BaseAsyncTask and turns the JSON reply into either a finish or
	 * an error toast.
	 */
	class AddStaffTask extends BaseAsyncTask {
		private Handler handler = null;

		public AddStaffTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
			this.handler = handler;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task leaves the screen untouched.
			if (isCancelled()) {
				return;
			}
			try {
				// A non-zero retcode counts as failure, and its explanation is routed through the
				// handler instead of closing the screen.
				if (result.optInt("retcode") != 0) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result.getString("explanation");
					handler.sendMessage(msg);
				} else {
					// RESULT_OK tells the caller a staff member was added before this screen
					// closes.
					AddStaffActivity.this.setResult(RESULT_OK);
					AddStaffActivity.this.finish();
					AddStaffActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				// Hides the overlay after both success and failure so the form can be used again.
				uploadData.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
