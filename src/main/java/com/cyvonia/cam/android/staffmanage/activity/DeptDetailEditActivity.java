/*
 * Lets a user edit an existing department. It loads the department from the server, shows its
 * code, name, parent department, attendance rule and attendance locations, and posts the edited
 * values back. onCreate finds the department whose id came in the intent among the app's cached
 * department list, builds the views, then starts GetDeptDetailTask. That task fills the fields and
 * the members superDept, deptRule and locations, then posts message 1 to the shared handler, which
 * writes the display text. Picker screens started with request codes 2, 101 and 3 replace the
 * parent, rule and locations, and ModifyDept closes the screen with RESULT_OK once the server
 * returns retcode 0.
 */
package com.cyvonia.cam.android.staffmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.staffmanage.bean.Location;
import com.cyvonia.cam.android.staffmanage.bean.Rule;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptDetailEditActivity extends BaseWatcherActivity {
	private LinearLayout superDeptLayout;
	private TextView supDeptName;
	private TextView kaoqinRule;
	private TextView kaoqinLocation;
	private EditText deptCode;
	private EditText deptName;
	private Button modifyDept;
	/**
	 * Intent extra key that carries the id of the department to edit; onCreate reads it through
	 * getExtras(), so callers must always put at least this extra.
	 */
	public static String EXTRA_GROUP_ID = "extra_group_id";
	String superDeptStr;
	String deptNameStr;
	String deptCodeStr;
	String kaoqinRuleStr;
	/**
	 * locationids and locationNames are kept index-aligned with locations; both the detail task
	 * and the location picker result append to or rebuild all three together.
	 */
	private ArrayList<String> locationids;
	private ArrayList<String> locationNames;
	private ArrayList<Location> locations;
	private LinearLayout kaoqinLocationLayout;
	RelativeLayout back;
	private ImageView delSupName;
	private ImageView delRule;
	private ImageView delLocation;
	private LinearLayout kaoqinRuleLayout;
	private RelativeLayout baffleLayout;
	private RelativeLayout mainBody;
	private RelativeLayout nodataLayout;
	private CAMApp app;
	/**
	 * Set by the detail task when the server returns a non-empty superid, or by the department
	 * picker; modifyDept reads its id only while supDeptName shows text.
	 */
	private Dept superDept;
	private RelativeLayout uploadData;
	private Dept editDept;
	/**
	 * Created empty in onCreate so the detail task can write the id and name into it; a rule
	 * picked from the rule list replaces the whole object.
	 */
	private Rule deptRule;
	/**
	 * The department is resolved from the cached list before the views exist, and getSingleDept
	 * runs after initView because it shows uploadData, which initView creates.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dept_detail_edit);
		app =  ((CAMApp) getApplication());
		Intent intent = getIntent();
		deptRule = new Rule();
	    locationids = new ArrayList<String>();
		locationNames = new ArrayList<String>();
		String groupId = intent.getExtras().getString(EXTRA_GROUP_ID);
		if(!TextUtils.isEmpty(groupId)){
			// Linear search by id over the tenant's department list; the first match becomes
			// editDept.
			ArrayList<Dept> deptlist = new Utils().getDeptList( app.getDeptMap(
					CAMApp.getInstance().getTenant(), false));
			for(int i=0;i<deptlist.size();i++){
				if(groupId.equals(deptlist.get(i).getId())){
					 editDept = deptlist.get(i);
					 break;
				}
			}
		}else{
			T.showLong(this,"无部门数据");
			finish();
		}
		
		initView();
		getSingleDept();
	}
	
	private void initView(){
		deptCode = (EditText)findViewById(R.id.dept_code);
		deptName = (EditText)findViewById(R.id.dept_name);
		supDeptName = (TextView)findViewById(R.id.sup_dept_name);
		superDeptLayout = (LinearLayout)findViewById(R.id.sup_dept_layout);
		
		 // Opens the department list in mode 3 with the edited department attached; the chosen
		 // parent comes back under request code 2.
		 superDeptLayout.setOnClickListener(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						it.putExtra("selDept", editDept);
						it.putExtra("type", 3);
						it.setClass(DeptDetailEditActivity.this, DeptListActivity.class);
						startActivityForResult(it, 2);
					}
				});
		 nodataLayout = (RelativeLayout) findViewById(R.id.nodata_lay);
		 nodataLayout.setVisibility(View.GONE);
		 kaoqinRule = (TextView)findViewById(R.id.kaoqin_rule);
		 kaoqinLocation = (TextView)findViewById(R.id.kaoqin_location);
		 delSupName = (ImageView)findViewById(R.id.delete_btn);
		 delRule = (ImageView)findViewById(R.id.delete_btn1);
		 delLocation = (ImageView)findViewById(R.id.delete_btn2);
		 back = (RelativeLayout)findViewById(R.id.goout_select_lay);
		 ImageView backIcon = (ImageView) findViewById(R.id.goout_select);
			LayoutProportion proportion = CAMApp.getInstance().getProportion();
			Helper.setHeightAndWidth(backIcon, proportion.title_backH, proportion.title_backW);
		 uploadData = (RelativeLayout) findViewById(R.id.upload_data);
		 // Inflates the progress overlay into uploadData, so making uploadData visible or gone is
		 // how loading is shown or hidden over the form.
		 baffleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.baffle_plate, null);
			ProgressBar bar = (ProgressBar) baffleLayout
					.findViewById(R.id.progressBar1);
			Helper.setProgressFor6(bar);
			uploadData.addView(baffleLayout);
		 mainBody = (RelativeLayout) findViewById(R.id.dept_info);
		 mainBody.setVisibility(View.VISIBLE);
		 uploadData.setVisibility(View.GONE);
		 kaoqinRuleLayout = (LinearLayout)findViewById(R.id.kaoqin_rule_layout);
		 kaoqinRuleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeptDetailEditActivity.this, RuleListActivity.class);
				// Hands the current rule to the rule list so it can be shown as preselected; the
				// result returns under request code 101.
				intent.putExtra("preRule", deptRule);
				intent.putExtra("type", 3);
				startActivityForResult(intent, 101);
			}
		});
		 modifyDept = (Button)findViewById(R.id.submit_modify);
		 modifyDept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyDept();
			}
		});
		 kaoqinLocationLayout = (LinearLayout)findViewById(R.id.kaoqin_location_layout);
		 kaoqinLocationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent it = new Intent();
				it.setClass(DeptDetailEditActivity.this, LocationListActivity.class);
				// Passes the currently loaded locations and the department id; locations is null
				// until the detail task or an earlier pick sets it.
				it.putExtra("selectLocations", locations);
				it.putExtra("type", 3);
				it.putExtra("id", editDept.getId());
				startActivityForResult(it, 3);
				
			}
		});
		 back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		 delSupName.setOnClickListener(new  View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// Clearing only blanks the text and hides the icon; superDept keeps its
						// value, but modifyDept checks the text and so leaves superid out of the
						// request.
						supDeptName.setText("");
						v.setVisibility(View.GONE);
						
					}
				});
		 delRule.setOnClickListener(new  View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// Same pattern as the parent: deptRule is kept, yet an empty label makes
					// modifyDept omit ruleid.
					kaoqinRule.setText("");
					v.setVisibility(View.GONE);
				}
			});
		 delLocation.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// With the label empty, modifyDept sends no locationidlist even though
					// locations still holds entries.
					kaoqinLocation.setText("");
					v.setVisibility(View.GONE);
				}
			});
		 // At this point the labels hold only the layout's initial text; the icons are shown again
		 // when the loaded data or a picker result fills them.
		 if(supDeptName.getText().toString() != null && !supDeptName.getText().toString().equals("")){
			 delSupName.setVisibility(View.VISIBLE);
		 }else{
			 delSupName.setVisibility(View.GONE);
		 }
		 if(kaoqinRule.getText().toString() != null && !kaoqinRule.getText().toString().equals("")){
			 delRule.setVisibility(View.VISIBLE);
		 }else{
			 delRule.setVisibility(View.GONE);
		 }
		 if(kaoqinLocation.getText().toString() != null && !kaoqinLocation.getText().toString().equals("")){
			 delLocation.setVisibility(View.VISIBLE);
		 }else{
			 delLocation.setVisibility(View.GONE);
		 }
	}
	
	private void getSingleDept(){
		// Request body is just {"id": <editDept id>}; the reply is handled in
		// GetDeptDetailTask.onPostExecute.
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(RequestURL.Path.GetSingleDept));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", editDept.getId());
			httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
		 // Shows the loading overlay before the task starts; the task hides it again when it
		 // finishes processing the reply.
		 uploadData.setVisibility(View.VISIBLE);
			new GetDeptDetailTask(this, handler, null).execute(new HttpJson[] { new HttpJson(
					httpPost) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a partial update that always holds the id and adds a key only when its field has
	 * text. Example: code "A01", empty name, a rule chosen and two locations give {"id":…,
	 * "code":"A01", "ruleid":…, "locationidlist":[id1, id2]}, with no name or superid.
	 */
	private void modifyDept() {
		HttpPost httpPost = new HttpPost(app.getRequestUrl().req(RequestURL.Path.AddOrModifyDept));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", editDept.getId());
			if (!deptCode.getText().toString().equals("")) {
				jsonObject.put("code", deptCode.getText().toString());
			}

			if (!deptName.getText().toString().equals("")) {
				jsonObject.put("name", deptName.getText().toString());
			}
			if (!this.supDeptName.getText().toString().equals("")) {
				jsonObject.put("superid", this.superDept.getId());
			}
			if (this.deptRule != null && !this.kaoqinRule.getText().toString().equals("")) {
				jsonObject.put("ruleid", this.deptRule.getId());
			}
			// The id array is built from the Location objects in list order, not from locationids.
			if (!this.kaoqinLocation.getText().toString().equals("") &&locations.size() != 0 && locations != null && locations.size() != 0) {
				JSONArray ja = new JSONArray();
				for (int i = 0; i < locations.size(); i++) {
					ja.put(i, locations.get(i).getId());
				}
				jsonObject.put("locationidlist", ja);
			}
			httpPost.setEntity(new StringEntity(jsonObject.toString(), "utf-8"));
			new ModifyDept(this, handler, null).execute(new HttpJson[] { new HttpJson(
					httpPost) });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shared by both tasks: 101 means no network, 103 carries the server's explanation in msg.obj,
	 * and 1 carries the loaded parent, rule and location names in its bundle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 处理网络异常问题
			case 101: {
				Toast.makeText(DeptDetailEditActivity.this,
						"无网络连接，请检查网络设置",
						Toast.LENGTH_LONG).show();

			}
				break;
			// 服务端返回的错误说明
			case 103: {
				Toast.makeText(DeptDetailEditActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}
				break;
			// 部门详情加载完成，刷新显示
			case 1:{
				Bundle bundle = msg.getData();
				ArrayList<String> locationNamesList = (ArrayList<String>)bundle.getSerializable("locationNames");
				 if(locationNamesList != null && locationNamesList.size() != 0){
					 // ArrayList.toString gives "[a, b]"; stripping the brackets leaves "a, b" for
					 // display.
					 kaoqinLocation.setText(locationNamesList.toString().replace("[", "").replace("]", ""));
				 }
				 Rule rule = (Rule)bundle.getSerializable("deptRule");
				 if(rule != null){
						kaoqinRule.setText(rule.getName()); 
					}
				 Dept sup = (Dept)bundle.getSerializable("superDept");
				 if(sup != null){
					 supDeptName.setText(sup.getName());
				 }
			}
			}
		};
	};
	/**
	 * Only RESULT_OK results are applied; a cancelled picker leaves the current selection
	 * untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
		if(requestCode == 101){
			Rule rule = (Rule)data.getSerializableExtra("select_rule");
			if(rule != null){
				deptRule = rule;
				kaoqinRule.setText(deptRule.getName());
				delRule.setVisibility(View.VISIBLE);
			}
		}else if(requestCode == 2){
			Dept dept = (Dept)data.getSerializableExtra("dept_select");
			if(dept  != null){
					superDept = dept;
					supDeptName.setText(superDept.getName());
					delSupName.setVisibility(View.VISIBLE);
			}
		}else if(requestCode == 3){
			ArrayList<Location> picked = (ArrayList<Location>)data.getSerializableExtra("locations");
			// An empty or missing pick is ignored, so the earlier locations stay selected.
			if(picked != null && picked.size() != 0){
				// Replaces the list and rebuilds both parallel lists from it, so ids and names
				// stay aligned with locations by index.
				locations = picked;
				locationids.clear();
				locationNames.clear();
				for(int i=0;i<locations.size();i++){
					locationids.add(locations.get(i).getId());
					locationNames.add(locations.get(i).getName());
				}
				// Same bracket-stripping as the handler, turning the names list into a
				// comma-separated label.
				kaoqinLocation.setText(locationNames.toString().replace("[", "").replace("]", ""));
				delLocation.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	}
	
	
	
	/**
	 * Parses the single-department reply on the UI thread, writes the activity's fields directly
	 * and sends message 1 so the handler sets the parent, rule and location labels.
	 */
	class GetDeptDetailTask extends BaseAsyncTask {
		private Handler handler;
		public GetDeptDetailTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
			this.handler = handler;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				
				// When Helper.check accepts the reply, the "dept" object is read; "name" and
				// "code" are required, because getString throws JSONException when a key is
				// absent.
				if (Helper.check(result)) {
					 JSONObject object = result.getJSONObject("dept");
						deptNameStr = object.getString("name");
						deptCodeStr = object.getString("code");
						if(object.has("superid")){
							  // A superid that is present but empty is treated the same as no
							  // parent: the label is blanked and superDept is not set.
							  if(object.getString("superid") != null && !object.getString("superid").equals("")){
								superDept = new Dept();
								superDeptStr = object.getString("supername");
								superDept.setId(object.getString("superid"));
								superDept.setName(superDeptStr);
								supDeptName.setText(superDeptStr);
								delSupName.setVisibility(View.VISIBLE);
						}else{
							supDeptName.setText("");
						}
						}else{
							supDeptName.setText("");
						}
						// When ruleid is present, rulename must be present too; otherwise the
						// JSONException ends processing in the catch below.
						if(object.has("ruleid")){
							kaoqinRuleStr = object.getString("rulename");
					        deptRule.setId(object.getString("ruleid"));
					        deptRule.setName(object.getString("rulename"));
							delRule.setVisibility(View.VISIBLE);
						}
					  
						deptCode.setText(deptCodeStr);
						deptName.setText(deptNameStr);
					
						// Marks the rule as checked; the same object is later handed to the rule
						// list as preRule.
						deptRule.setChecked(true);
						if(object.has("locationlist")){
							JSONArray locationList = object.getJSONArray("locationlist");
							 if(locations == null){
								 locations = new ArrayList<Location>();
							 }
							// Each entry needs id, name, lat, lng and accuracy, with the last
							// three read as doubles; entries are appended to locations and to both
							// parallel lists.
							for(int i=0;i<locationList.length();i++){
								JSONObject location = locationList.getJSONObject(i);
								Location bean = new Location();
								bean.setChecked(true);
								bean.setAccuracy(location.getDouble("accuracy"));
								bean.setId(location.getString("id"));
								bean.setLat(location.getDouble("lat"));
								bean.setLng(location.getDouble("lng"));
								bean.setName(location.getString("name"));
								locationids.add(location.getString("id"));
								locationNames.add(location.getString("name"));
								locations.add(bean);
							}
								delLocation.setVisibility(View.VISIBLE);
						}
							uploadData.setVisibility(View.VISIBLE);
							Message message = Message.obtain();
							message.what= 1;
							Bundle bundle = new Bundle();
							if(locations != null && locations.size() != 0){
								bundle.putSerializable("locationNames", locationNames);
							}
							// deptRule is created in onCreate and only replaced by a non-null
							// pick, so the bundle always carries a rule here.
							if(deptRule != null){
								bundle.putSerializable("deptRule", deptRule);
							}
							if(superDept != null){
							  bundle.putSerializable("superDept", superDept);
							}
							message.setData(bundle);
							handler.sendMessage(message);
					}
				else  {
					// retcode 1004 is reported as a network failure (message 101); any other
					// failure passes the server's "explanation" text on as message 103.
					if(result.optInt("retcode")==1004){
						handler.sendEmptyMessage(101);
					}else{
						Message msg = Message.obtain(); 
						msg.obj = result.getString("explanation");
						msg.what = 103;
						handler.sendMessage(msg);
					}
				}
				// Hides the loading overlay after both the success branch and the failure branch.
				uploadData.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles the reply to the add-or-modify request sent by modifyDept; it reuses the shared
	 * handler through the base task.
	 */
	class ModifyDept extends BaseAsyncTask {
		
		public ModifyDept(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);

		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
					// optInt returns 0 when retcode is absent, so such a reply counts as success.
					// A non-zero code shows the explanation and keeps the form open for another
					// try.
					if (result.optInt("retcode") != 0)
							Toast.makeText(DeptDetailEditActivity.this,
									result.getString("explanation"),
									Toast.LENGTH_LONG).show();
						else {
							// RESULT_OK lets the calling screen know the department changed; the
							// slide animation is applied right after finish.
							DeptDetailEditActivity.this.setResult(RESULT_OK);
							DeptDetailEditActivity.this.finish();
							DeptDetailEditActivity.this.overridePendingTransition(
									R.anim.push_right_in, R.anim.push_right_out);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}


	
}
