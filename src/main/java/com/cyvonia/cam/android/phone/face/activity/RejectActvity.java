/*
 * Screen for entering a rejection reason for the face IDs passed in the "faceId" extra, sending it
 * to the server and reporting the outcome. onCreate loads the tenant's history database and the
 * IDs, builds the navigation bar, then the body, then wires the listeners. Submitting turns the
 * IDs into a JSON array of {"faceid": id} objects and posts it through FaceHttp with an
 * AuditHandler. The handler hides the progress overlay; on success it broadcasts
 * "upload_todo_list_filter" and closes with RESULT_OK. The reason field offers earlier reasons
 * from the history database as a dropdown.
 */
package com.cyvonia.cam.android.phone.face.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.db.EditHistoryDB;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.face.http.FaceHttp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectActvity extends BaseWatcherActivity {
	private EditHistoryDB dbHelper;//历史数据库
	/*headpart*/
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private ImageView rightIcon = null;
	
	/**
	 * Fixed texts for the navigation bar title and back button.
	 */
	private final String TITLE = "驳回";
	private final String BACK = "返回";
	private LayoutProportion lp = null;
	
	/*doing part*/
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View bodyView = null;
	private InstantAutoComplete reject = null;
	private Button sure = null;
	private ArrayList<String> ids = null;
	private final String AUDIT_SUCCESS = "审批成功";
	private final String AUDIT_FAIL = "审批失败";	
	private ArrayAdapter<String> reasonAdapter;//提示列表的adapter	
	private ArrayList<String> historyList;//历史数据list
	private InputMethodManager imm = null;
	/**
	 * The call order matters: initBody reads lp and adds views into body and layout, which
	 * initNavigationBar sets up. imm is assigned in initBody, so showSoftInput must come after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		
		CAMApp app=(CAMApp)getApplication();
		dbHelper = app.getHistoryDbHelper(app.getTenant());
		// May be null if the extra is absent; the submit handler then only hides the keyboard and
		// posts nothing.
		ids = (ArrayList<String>)getIntent().getSerializableExtra("faceId");
		setContentView(R.layout.navigation_bar);
		
		initNavigationBar();
		
		initBody();
		
		listener();
		
		imm.showSoftInput(reject,InputMethodManager.SHOW_FORCED);
	}
	
	private void listener()
	{
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Helper.hideInputMethod(RejectActvity.this, reject);
				finish();
			}
		});
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryReason();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String keyRejectReason = reject.getText().toString();
				// A blank reason stops here with a toast, before any request is made.
				if(StringUtil.isEmpty(keyRejectReason)){
					T.showShort(RejectActvity.this, "请填写驳回原因！");
					return;
				}
				
				//隐藏键盘
				imm.hideSoftInputFromWindow(reject.getWindowToken(), 0);
				if(ids!=null&&ids.size()>0)
				{
					JSONArray array = new JSONArray();
					for (int i=0;i<ids.size();i++) {
						// Blank IDs are skipped, e.g. ["a","","b"] gives
						// [{"faceid":"a"},{"faceid":"b"}]. If every ID is blank, an empty array is
						// still posted.
						if(!StringUtil.isEmpty(ids.get(i))){
							JSONObject object = new JSONObject();
							try {
								object.put("faceid", ids.get(i));
								array.put(object);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					// The overlay is shown once the request has started. AuditHandler hides it
					// again whatever the result.
					FaceHttp.post(RejectActvity.this, new AuditHandler(), array, 1,keyRejectReason);
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Returns RESULT_OK with an empty intent so the calling screen knows the rejection went
	 * through.
	 */
	private void whenBack(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	private void initBody() {
		imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);


		//得到inflater对象
		bodyView = (RelativeLayout)LayoutInflater.from(
				this).inflate(R.layout.body_reject_activity, null);
		RelativeLayout rejectBody = (RelativeLayout)bodyView.findViewById(R.id.reject_body);
		reject = (InstantAutoComplete)bodyView.findViewById(R.id.reject);
		initAdater();
		sure = (Button)bodyView.findViewById(R.id.reject_sure);
		body.addView(bodyView);
		
		// Keeps the input area at least two title-bar heights tall.
		rejectBody.setMinimumHeight(lp.titleH * 2);
		
		// Sizes the button to 88% of the item height and 88% of the layout width.
		sure.getLayoutParams().height = (int) (lp.more_item_otherH * 0.88);
		sure.getLayoutParams().width = (int) (lp.layoutW * 0.88);

		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
		ProgressBar pb = (ProgressBar)progressbar.findViewById(R.id.progressbar);
		Helper.setProgressFor6(pb);
		pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView)progressbar.findViewById(R.id.progress_text);
		// Makes the overlay as tall as the screen so it covers the whole view while a request
		// runs.
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
		// After 500 ms, focuses the reason field and opens the history dropdown. Any Throwable
		// thrown here is caught and ignored.
		delayShowHistoryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if(RejectActvity.this != null)
					{
						reject.requestFocus();
						showHistoryReason();
					}
				} catch (Throwable throwable) {
				}
			}
		}, 500);
		
	}

	
	//初始化顶栏
	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		//transparent layout
		layout= (RelativeLayout) findViewById(R.id.layout);
		//title layout initial and proportion
		titleLayout= (RelativeLayout) findViewById(R.id.navigation_title_layout);
		//title initial and string
		title= (TextView) findViewById(R.id.navigation_title);
		
		//initial the body of bar
		body= (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView)findViewById(R.id.navigation_back_icon);
		backText = (TextView)findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView)findViewById(R.id.navigation_right_create);
		
		//右侧按钮不显示
		rightLayout.setVisibility(View.GONE);
		//title 和 ，backtext设置
		title.setText(TITLE);
		backText.setText(BACK);
		
		//设置titlelayout高度
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
	}
	
	 /**
	  * Created in the click listener on the UI thread, so results are handled on that thread. A
	  * null message or payload only hides the overlay. Helper.check decides success. Success
	  * broadcasts the IDs with function 6 and closes the screen. Failure shows the server's
	  * "explanation" text if present, otherwise the generic failure text.
	  */
	 private class AuditHandler extends Handler{
			@Override
			public void handleMessage(Message msg){
				progressbar.setVisibility(View.GONE);
				if(msg != null && msg.obj != null)
				{
					JSONObject json = (JSONObject)msg.obj;
					if(json != null)
					{
						if (Helper.check(json)) {
							T.showLong(RejectActvity.this, AUDIT_SUCCESS);
							Intent intent=new Intent("upload_todo_list_filter");
							intent.putExtra("ids", ids);
							intent.putExtra("function",6);
							sendBroadcast(intent);
							whenBack();
						}else {
							String explanation = json.optString("explanation");
							if (!StringUtil.isEmpty(explanation)) {
								T.showLong(RejectActvity.this, explanation);
							}else {
								T.showLong(RejectActvity.this, AUDIT_FAIL);
							}
						}
					}
				}
			}
		}
	 /**
	  * Starts with an empty list, so the dropdown shows nothing until showHistoryReason installs
	  * the history.
	  */
	 private void  initAdater(){
		 reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item,new ArrayList<String>());
		 reject.setAdapter(reasonAdapter);
	 }
	 /**
	  * Created when the field is initialised, so it posts to the thread that builds the activity.
	  */
	 private Handler delayShowHistoryHandler=new Handler();

	 /**
	  * Reloads history on every call. If the field already has text, actionFilter filters the
	  * current adapter. If it is empty, the adapter is replaced with the full history list and the
	  * dropdown is opened.
	  */
	 private void showHistoryReason(){
		 historyList = dbHelper.getHistroryRecode(15, 1);

		 String oldRecord = reject.getText().toString();
		 if(oldRecord!=null&&!oldRecord.equals("")){
			 reject.actionFilter();
		 }else{
			 reasonAdapter = new ArrayAdapter<String>(this, R.layout.edit_history_item,historyList);
			 reject.setAdapter(reasonAdapter);
			 reasonAdapter.notifyDataSetChanged();
			 reject.showDropDown();
		 }
	 }
}
