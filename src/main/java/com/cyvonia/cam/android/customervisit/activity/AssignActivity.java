/*
 * Lets the user pick one responsible staff member (the director) and any number of other staff for
 * a customer, then hands the choice back to the caller. It starts from a serialized "allocations"
 * list in the launching intent, resolves each id through the app's staff map, and shows the
 * non-director staff in a list. Both picks go through SelectStaffActivity under request codes 3027
 * and 3028, and onActivityResult updates director, directorList and staffList. The list adapter,
 * the returned result and the server request all read those fields. In add mode the save button
 * returns the allocations directly; in edit mode the alter button first posts them to the server
 * and returns them only after a successful response.
 */
package com.cyvonia.cam.android.customervisit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.customerinfo.adapter.AssignStaffAdapter;
import com.cyvonia.cam.android.customerinfo.bean.StaffBaseInfo;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AssignActivity extends BaseWatcherActivity{

	private ListView staffListview;
	private RelativeLayout addcontactLayout,titleLayout,gobackLayout,responsiblepersonLayout,baffleLay,submit,alter;
	private AssignStaffAdapter adapter;
	private TextView tv_director;
	private ArrayList<Staff> staffList;
	private ArrayList<Staff> directorList;
	/**
	 * The current director, null until one comes from the incoming allocations or from a pick;
	 * directorList holds the same staff so it can be passed to the picker as a list.
	 */
	private Staff director;
	
	private HashMap<String,Staff> staffHashMap;
	private LayoutProportion proportion;
	private RequestURL res;
	private CAMApp app;
	
	private ArrayList<StaffBaseInfo> allocations;
	
	/**
	 * True when creating; false means an existing customer is being edited, and changes are sent
	 * to the server.
	 */
	private boolean isAdd = true;
	
	private String customerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign);
		app = (CAMApp)getApplication();
		proportion = app.getProportion();
		res = app.getRequestUrl();
		staffHashMap = app.getStaffMap(CAMApp.getInstance().getTenant(), false);
		staffList = new ArrayList<Staff>();
		directorList = new ArrayList<Staff>();
		// A missing "add" extra means add mode; only edit mode reads the customer "id", which the
		// modify request sends.
		isAdd = getIntent().getBooleanExtra("add", true);
		if(!isAdd){
			customerId = getIntent().getStringExtra("id");
		}
		allocations = (ArrayList<StaffBaseInfo>)getIntent().getSerializableExtra("allocations");
		// initUI must run first, because initList writes to tv_director and staffListview, which
		// initUI looks up.
		initUI();
		initList();
	}
	
	/**
	 * Splits the incoming allocations into the director and the other staff. Ids missing from the
	 * staff map are skipped, and for the fixed demo account name the director label shows that
	 * name instead. If several entries are marked director, each is added to directorList and the
	 * last one becomes director.
	 */
	private void initList(){
		if(allocations!=null&&allocations.size()>0){
			CAMLog.v("respone", "allocations.size()="+allocations.size());
			for(int i=0;i<allocations.size();i++){
				StaffBaseInfo staffBaseInfo = allocations.get(i);
				Staff staff = staffHashMap.get(staffBaseInfo.getId());
				if(staff!=null){
					if(staffBaseInfo.isDirector()){
						director = staff;
						directorList.add(staff);
						tv_director.setText(staff.getName());
						CAMLog.v("respone", "staffName="+staff.getName());
					}else{
						staffList.add(staff);
					}
				}else{
					if(CAMApp.uname.equals("体验用户")){
						tv_director.setText("体验用户");
					}
				}
			}
		}
		// staffList is handed to the adapter and later changed in place rather than replaced, with
		// notifyDataSetChanged called after each change.
		adapter = new AssignStaffAdapter(this, app,staffList);
		staffListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void initUI(){
		titleLayout = (RelativeLayout)findViewById(R.id.assign_title_lay);
		gobackLayout = (RelativeLayout)findViewById(R.id.back_layout);
		ImageView img_back = (ImageView)findViewById(R.id.img_back);
		responsiblepersonLayout = (RelativeLayout)findViewById(R.id.responsible_person_lay);
		baffleLay = (RelativeLayout)findViewById(R.id.assign_baffle_layer);
		ProgressBar progress = (ProgressBar) findViewById(R.id.assign_baffle_progress);
		Helper.setProgressFor6(progress);
		submit = (RelativeLayout)findViewById(R.id.save_lay);
		alter = (RelativeLayout)findViewById(R.id.assign_alter_lay);
		tv_director = (TextView)findViewById(R.id.tv_responsibleperson);
		addcontactLayout = (RelativeLayout)findViewById(R.id.addcontact_layout);
		staffListview = (ListView)findViewById(R.id.assign_list);
		titleLayout.getLayoutParams().height = proportion.titleH;
		responsiblepersonLayout.getLayoutParams().height = proportion.tableRowH;
		addcontactLayout.getLayoutParams().height = proportion.tableRowH;
		Helper.setHeightAndWidth(img_back, proportion.title_backH, proportion.title_backW);
		Drawable largeDiv = getResources().getDrawable(R.drawable.shepi_divider);
		staffListview.setDivider(largeDiv);
		// Exactly one of save (add mode) and alter (edit mode) is shown; the fixed demo account
		// name hides both, so that account has no way to return or send changes.
		if(isAdd){
			submit.setVisibility(View.VISIBLE);
			alter.setVisibility(View.GONE);
		}else{
			submit.setVisibility(View.GONE);
			alter.setVisibility(View.VISIBLE);
		}
		if(CAMApp.uname.equals("体验用户")){
			submit.setVisibility(View.GONE);
			alter.setVisibility(View.GONE);
		}
		// Listeners are attached only after all the views above have been looked up.
		initEvent();
	}
	
	private void initEvent(){
		responsiblepersonLayout.setOnClickListener(new ResponsiblepersonListener());
		addcontactLayout.setOnClickListener(new AddcontactListener());
		submit.setOnClickListener(new CompleteListener());
		alter.setOnClickListener(new AlterListener());
		gobackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	private class ResponsiblepersonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The current director goes to the picker as "newList"; the reply under request code
			// 3027 carries one Staff under "staff".
			intent.putExtra("hasSelf", true);
			intent.putExtra("type", 1);
			intent.putExtra("newList", directorList);
			intent.setClass(AssignActivity.this,
					SelectStaffActivity.class);
			startActivityForResult(intent,
					3027);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		
	}
	
	private class AddcontactListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The current other staff go as "newList" and the director as "oldList"; the reply
			// under 3028 carries the whole new selection under "newList".
			intent.putExtra("type", 0);
			intent.putExtra("newList", staffList);
			intent.putExtra("oldList", directorList);
			intent.setClass(AssignActivity.this,
					SelectStaffActivity.class);
			startActivityForResult(intent,
					3028);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled picks leave the current choices untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3028:
				ArrayList<Staff> newList = new ArrayList<Staff>();
				// staffList is cleared and refilled in place, so a null or empty reply leaves no
				// other staff selected.
				staffList.clear();
				ArrayList<Staff> selectAll= (ArrayList<Staff>)data.getSerializableExtra("newList");
				if(selectAll!=null&&selectAll.size()>0){
					staffList.clear();
					int size=selectAll.size();
					for (int i = 0; i < selectAll.size(); i++) {
						Staff staff = selectAll.get(i);
						staffList.add(staff);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 3027:
				// The old director is removed by reference before the new one is added; with no
				// previous director, remove(null) finds nothing to remove.
				directorList.remove(director);
				director = (Staff) data.getSerializableExtra("staff");
				directorList.add(director);
				tv_director.setText(director.getName());
				// A person chosen as director is dropped from the other-staff list by id so they
				// are not listed twice; only the first match is removed.
				if (staffList.size() > 0) {
					for (int i = 0; i < staffList.size(); i++) {
						Staff isdele = staffList.get(i);
						String id = isdele.getId();
						if (id.equals(director.getId())) {
							staffList.remove(isdele);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class CompleteListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Builds the returned list with the director first, then each other staff member
			// marked as non-director, and returns it to the caller with RESULT_OK.
			allocations = new ArrayList<StaffBaseInfo>();
			// The director entry is only added once a director has been chosen, since director is
			// null until one is set.
			if(director!=null){
				StaffBaseInfo directorInfo = new StaffBaseInfo();
				directorInfo.setId(director.getId());
				directorInfo.setDirector(true);
				directorInfo.setName(director.getName());
				allocations.add(directorInfo);
			}
			for(int i=0;i<staffList.size();i++){
				Staff staff = staffList.get(i);
				StaffBaseInfo baseInfo = new StaffBaseInfo();
				baseInfo.setId(staff.getId());
				baseInfo.setDirector(false);
				baseInfo.setName(staff.getName());
				allocations.add(baseInfo);
			}
			Intent intent = new Intent();
			intent.putExtra("allocations", allocations);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Acts only on the first down event of a Back press: it closes the screen with the
		// right-slide animation and still passes the event to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class AlterListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The baffle layer with its progress bar is shown while the request runs and is hidden
			// again in AlterTask.onPostExecute.
			baffleLay.setVisibility(View.VISIBLE);
			AlterTask task = new AlterTask(AssignActivity.this, null, null);
			JSONObject json = new JSONObject();
			// Posts to the ModifyCustomer path with a UTF-8 body of the form {"id", "allocations":
			// [{"staffid", "director"}, ...], "action": 1}, director entry first.
			HttpPost request = new HttpPost(res.req(RequestURL.Path.ModifyCustomer));
			try {
				json.put("id", customerId);
				// This local array shadows the allocations field, which stays unchanged until the
				// response succeeds.
				JSONArray allocations = new JSONArray();
				JSONObject directorObject = new JSONObject();
				if(director!=null){
					directorObject.put("staffid", director.getId());
					directorObject.put("director", true);
					allocations.put(directorObject);
				}
				for(int i=0;i<staffList.size();i++){
					Staff staff = staffList.get(i);
					JSONObject staffobject = new JSONObject();
					staffobject.put("staffid", staff.getId());
					staffobject.put("director", false);
					allocations.put(staffobject);
				}
				json.put("allocations", allocations);
				json.put("action", 1);
				StringEntity entity = new StringEntity(json.toString(), "utf-8");
				request.setEntity(entity);
				task.execute(new HttpJson(request));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class AlterTask extends BaseAsyncTask{

		/**
		 * Created here with no handler and no task map, as AlterListener does.
		 */
		public AlterTask(Context context,
				Handler mHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> ayscTaskMap) {
			super(context, mHandler, ayscTaskMap);
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			super.onPostExecute(response);
			if (isCancelled()) {
				baffleLay.setVisibility(View.GONE);
				return;
			}
			// On success the allocations field is rebuilt from the current director and staff, in
			// the same order as the save button uses, returned with RESULT_OK, and the screen
			// finishes.
			if (Helper.check(response)) {
				allocations = new ArrayList<StaffBaseInfo>();
				if(director!=null){
					StaffBaseInfo directorInfo = new StaffBaseInfo();
					directorInfo.setDirector(true);
					directorInfo.setId(director.getId());
					directorInfo.setName(director.getName());
					allocations.add(directorInfo);
				}
				for(int j=0;j<staffList.size();j++){
					Staff staff = staffList.get(j);
					StaffBaseInfo staffInfo = new StaffBaseInfo();
					staffInfo.setId(staff.getId());
					staffInfo.setDirector(false);
					staffInfo.setName(staff.getName());
					allocations.add(staffInfo);
				}
				Intent intent = new Intent();
				intent.putExtra("allocations", allocations);
				setResult(RESULT_OK,intent);
				finish();
			} else {
				// On failure the toast shows the response's "explanation", or its "message" when
				// that is missing or empty, and the screen stays open.
				String errorInfo = response.optString("explanation", "");
				if (errorInfo.equals("")) {
					errorInfo = response.optString("message", "");
				}
				Toast.makeText(AssignActivity.this, errorInfo, Toast.LENGTH_LONG).show();
			}
			baffleLay.setVisibility(View.GONE);
		}
		
	}
	
}
