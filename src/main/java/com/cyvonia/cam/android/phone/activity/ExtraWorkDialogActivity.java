/*
 * Shows an overtime submission dialog built from an ExtraWorkInfoBean passed in the intent, where
 * the user confirms or edits the hours and a reason. The reason is either typed or picked from a
 * list panel, depending on an app-wide flag. Submit validates the input, builds a JSON body and
 * posts it through Task. On success an image dialog appears, and mThread finishes the activity
 * with RESULT_OK about 3.1 s later. A server retcode of 368 sends the user to pick next auditors;
 * the pick returns through onActivityResult with the same code and the form is resubmitted with
 * them.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.SelectExtraworkTypeAdapter;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.audit.SelectAuditorActivity;
import com.cyvonia.cam.android.phone.bean.ExtraWorkInfoBean;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.ImageDialog;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExtraWorkDialogActivity extends BaseWatcherActivity {
	/**
	 * Intent key for the Serializable ExtraWorkInfoBean; onCreate reads it and initView
	 * dereferences it, so a missing extra ends in a NullPointerException.
	 */
	public static final String EXTRA_DATA="extra_data";
	private RelativeLayout baffleLayout;
	private RelativeLayout bodyLay;
	private RelativeLayout bgLay;
	private TextView timeTv;
	private EditText timeEdt;
	private TextView reasonTv;
	private EditText reasonEdt;
	private Button noBtn,submitBtn;
	private ExtraWorkInfoBean bean;
	/**
	 * Inclusive bounds the hours TextWatcher clamps typed values to; -1 in either one turns the
	 * clamping off.
	 */
	private float max=99.9f;
	private float min=0.0f;
	private CAMApp app;
	private ImageView arrowImg;
	private RelativeLayout reasonLay;
	private RelativeLayout typeLay;
	private ListView listView;
	private LayoutProportion proportion;
	/**
	 * Started from Task after a successful submit; sleeps 3100 ms so the success image stays
	 * visible, then posts an empty message to handler, which sets RESULT_OK and finishes. A Thread
	 * can be started only once, so this may run at most once per activity.
	 */
	private Thread mThread = new Thread() {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(3100);
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Seeded from bean.hours; submitOvertime rereads it from timeEdt only when the bean allows
	 * editing.
	 */
	private double hours;
	/**
	 * Reason sent to the server: preset to the first reasonlist entry, replaced by a list pick
	 * through adapterHandler, or read from reasonEdt at submit in free-text mode.
	 */
	private String reasonStr;
	/**
	 * Auditors picked after a retcode 368 reply; once non-empty, submitOvertime sends their ids as
	 * "nextauditors".
	 */
	private ArrayList<Staff> subNextauditors;
	/**
	 * True while the reason list panel replaces the form; onKeyDown and the title back button use
	 * it to restore bodyLay.
	 */
	private boolean isInType = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extraworkdialog);
		bean=(ExtraWorkInfoBean) getIntent().getSerializableExtra(EXTRA_DATA);
		app=(CAMApp) getApplication();
		proportion=app.getProportion();
		initView();
	}

	private void initView() {
		DisplayMetrics dm=getResources().getDisplayMetrics();
		bodyLay=(RelativeLayout) findViewById(R.id.bodyLay);
		bgLay=(RelativeLayout) findViewById(R.id.bgLay);
		// Dialog body is 12/13 of the screen width in integer pixels, e.g. 1080 * 12 / 13 = 996.
		bodyLay.getLayoutParams().width=dm.widthPixels*12/13;
		timeTv=(TextView) findViewById(R.id.timeTv);
		timeEdt = (EditText) findViewById(R.id.timeEdt);
		reasonTv=(TextView) findViewById(R.id.reasonTv);
		reasonEdt =(EditText) findViewById(R.id.reasonEdt);
		noBtn = (Button) findViewById(R.id.noBtn);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		arrowImg=(ImageView) findViewById(R.id.arrowImg);
		reasonLay=(RelativeLayout) findViewById(R.id.reasonLay);
		typeLay = (RelativeLayout) findViewById(R.id.typeLay);
		listView=(ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		
		RelativeLayout extratop=(RelativeLayout)findViewById(R.id.overtime_top);
		extratop.getLayoutParams().height=proportion.titleH;
		ImageView BackImg=(ImageView)findViewById(R.id.overtime_goback_icon);
		Helper.setHeightAndWidth(BackImg, proportion.title_backH, proportion.title_backW);
		RelativeLayout layBack=(RelativeLayout)findViewById(R.id.overtime_goback);
		layBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typeLay.setVisibility(View.GONE);
				bodyLay.setVisibility(View.VISIBLE);
				isInType = false;
			}
		});
		// The adapter gets adapterHandler; a tapped entry arrives there as msg.obj.
		listView.setAdapter(new SelectExtraworkTypeAdapter(this, bean.reasonlist,adapterHandler));
		LayoutInflater inflater = LayoutInflater.from(this);  
		// Overlay with a progress bar that covers the form while a submit request is running.
		View baffleView = inflater.inflate(R.layout.baffle_plate,null);
		ProgressBar progress=(ProgressBar) baffleView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progress);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(baffleView);

		hours = bean.hours;
		if(bean.houreditenable){//可修改时长
			timeEdt.setText(String.valueOf(bean.hours));
			timeTv.setVisibility(View.GONE);
			
		}else{//不能修改时长
			timeTv.setText(String.valueOf(bean.hours));
			timeEdt.setVisibility(View.GONE);
		}
		// With an empty or null reasonlist the reason starts empty, so in pick-only mode submit
		// refuses until an entry is chosen.
		reasonStr = "";
		if(bean.reasonlist!=null&&bean.reasonlist.size()>0){
			reasonStr = bean.reasonlist.get(0);
		}
		if(CAMApp.isOvertimeNonsupportWriteReason){//事由不可填写，提示手动钩选
			reasonTv.setText(reasonStr);
			reasonEdt.setVisibility(View.GONE);
			// Tapping the reason row swaps the form for the type list panel.
			reasonLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					typeLay.setVisibility(View.VISIBLE);
					bodyLay.setVisibility(View.GONE);
					isInType = true;
				}
			});
		}else{
			reasonEdt.setText(reasonStr);
			reasonTv.setVisibility(View.GONE);
			arrowImg.setVisibility(View.GONE);
		}

		timeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 if(start>=0){
		            	if(min==-1||max==-1){
	            			return;
	            		}
	            		try{
	            			// Clamps while typing: "120" is replaced with "99.9" and "-5" with
	            			// "0.0". The setText call re-enters this watcher with an in-range
	            			// value, so it stops there. Text that does not parse, such as "" or
	            			// ".", is only logged and left as it is.
	            			float edtNum=Float.parseFloat(s.toString());
	            			if(edtNum>max){
	            				String text=String.valueOf(max);
	                    		timeEdt.setText(text);
	                    	}else if(edtNum<min){
	                    		String text=String.valueOf(min);
	                    		timeEdt .setText(text);
	                    	}
	            		}catch (NumberFormatException e){
	            			CAMLog.e("ontextchanged", "=="+e.toString());
	            		}
	            		return ;
		            }
			}

			@Override
			public void afterTextChanged(Editable s) {
			   // Keeps at most one digit after the point: for "2.75" the index is 1 and 4-1-1=2 >
			   // 1, so the char at index 3 is deleted, giving "2.7". Each delete re-runs the
			   // watcher, so a longer tail is trimmed one char at a time. A leading "." (index 0)
			   // is not trimmed.
			   String deletastr =s.toString();
			   int index = deletastr.indexOf(".");
			   if(index<=0){
				   return;
			   }
			   if((deletastr.length()-index-1)>1){
				   s.delete(index+2, index+3);
			   }
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes without setting a result.
				bodyLay.setVisibility(View.GONE);
				bgLay.setVisibility(View.GONE);
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitOvertime();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 368 is both the request code for auditor selection and the server retcode that triggers
		// it. When "newList" is absent or empty, the single "staff" extra is used instead. The
		// form is then resubmitted at once with the chosen auditors.
		if(requestCode == 368 && resultCode == RESULT_OK){
			subNextauditors = (ArrayList<Staff>)data.getSerializableExtra("newList");
			if(subNextauditors == null || subNextauditors.size() == 0){
				subNextauditors = new ArrayList<Staff>();
				Staff staff = (Staff)data.getSerializableExtra("staff");
				subNextauditors.add(staff);
			}
			submitOvertime();
		}
	}
	
	/**
	 * Validates hours and reason and shows a toast and returns on the first failure. Otherwise it
	 * shows the baffle and posts the JSON body through a new Task.
	 */
	private void submitOvertime(){
		if(bean.houreditenable){
			try{
				// Unparseable text becomes 0, which the hours check below then rejects.
				hours = Double.valueOf(timeEdt.getText().toString());
			}catch(NumberFormatException e){
				hours = 0;
			}
		}
		
		// For non-editable beans the preset bean.hours is used, so a zero or negative preset also
		// blocks submission.
		if(hours<=0){
			T.showShort(ExtraWorkDialogActivity.this, "时长不能为0");
			return;
		}
		
		if(CAMApp.isOvertimeNonsupportWriteReason){
			if(StringUtil.isEmpty(reasonStr)){
				T.showShort(ExtraWorkDialogActivity.this, "请选择事由");
				return;
			}
		}else{
			reasonStr = reasonEdt.getText().toString();
			if(StringUtil.isEmpty(reasonStr)){
				T.showShort(ExtraWorkDialogActivity.this, "请填写事由");
				return;
			}
		}
		
		// Each branch of Task.onPostExecute hides this overlay again.
		baffleLayout.setVisibility(View.VISIBLE);
        Task task = new Task(this,null,null);
        JSONObject jsonObject = new JSONObject();
        try {
        	String url = CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.overTimeAdd);
			HttpPost request =  new HttpPost(url);
			// "type" is left out when type choosing is disabled app-wide; nightdutys and vacations
			// are sent only when they are non-negative.
			if(!CAMApp.isOvertimeNonsupportChooseType)
				jsonObject.put("type", bean.type);
			jsonObject.put("reason", reasonStr);
			jsonObject.put("starttime", bean.starttime);
			jsonObject.put("finishtime", bean.finishtime);
			jsonObject.put("fromcheck", true);
			if (hours !=0) {
				jsonObject.put("hours", hours);
            }
			if(bean.nightdutys >= 0)
				jsonObject.put("nightdutys", bean.nightdutys);
			if(bean.vacations >= 0)
				jsonObject.put("vacations", bean.vacations);

			// Filled only on a resubmit after auditor selection; the first request carries no
			// "nextauditors".
			JSONArray jsonArray = new JSONArray();
			if(subNextauditors != null && subNextauditors.size() > 0){
				for(int i = 0; i < subNextauditors.size(); i++){
					jsonArray.put(subNextauditors.get(i).getId());
				}
				jsonObject.put("nextauditors", jsonArray);
			}
			
			CAMLog.d("overTimeAdd", jsonObject.toString());
        	 request.setEntity(new StringEntity(jsonObject.toString(),"utf-8"));

        	 task.execute(new HttpJson(request));

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Handles the submit reply in one of four ways: cancelled, success per Helper.check, retcode
	 * 368 (choose next auditors), or any other failure, which is shown as a toast.
	 */
	private class Task extends BaseAsyncTask {
	        public Task(Context context,Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap) {
	            super(context,handler,taskMap);
	        }
	
	        @Override
	        protected void onPostExecute(final JSONObject result) {
	            super.onPostExecute(result);
	            if (isCancelled()) {
	            	baffleLayout.setVisibility(View.GONE);
	                return;
	            } else if(Helper.check(result)){
	            	baffleLayout.setVisibility(View.GONE);
	            	bodyLay.setVisibility(View.GONE);
	            	bgLay.setVisibility(View.GONE);
	            	
					ImageDialog dialog = new ImageDialog(ExtraWorkDialogActivity.this);
					dialog.setCanceledOnTouchOutside(true);
					dialog.showDialog();

					// Starts the delayed finish and records a non-empty reason in the tenant's
					// history store.
					mThread.start();
					if(!(StringUtil.isEmpty(reasonStr))){
						app.getHistoryDbHelper(app.getTenant()).replace(reasonStr, 1, 1);
					}
				}
	            else if(result.optInt("retcode") == 368){
	            	baffleLayout.setVisibility(View.GONE);
	            	final CustomDialog mDialog = new CustomDialog(ExtraWorkDialogActivity.this);
					mDialog.setCanceledOnTouchOutside(true);//手动设置点击外围可关闭
					mDialog.setTitle("提示");
					mDialog.setMessage("\n去选择下一审批人员\n");
					mDialog.setCancelable(false);//不可取消关闭
					mDialog.setPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For stafftype TYPE_ALL the staff picker opens with "type" 1 for
							// single select or 0 for multi-select. Otherwise the auditor picker
							// opens, limited to the ids in "auditors", and gets the radio flag
							// directly.
							int stafftype = result.optInt("stafftype");
							boolean issingleselect = result.optBoolean("issingleselect");
							Intent intent = new Intent();
							if(stafftype == NodeBean.TYPE_ALL){
								intent.setClass(ExtraWorkDialogActivity.this,SelectStaffActivity.class);
								if(issingleselect){
									intent.putExtra("type", 1);
								}else{
									intent.putExtra("type", 0);
								}
							}else{
				            	ArrayList<String> auditorList = GetAttdsCCsUtil.getCCList(result.optJSONArray("auditors"));
				            	intent.setClass(ExtraWorkDialogActivity.this, SelectAuditorActivity.class);
				            	intent.putExtra("extra_ids", auditorList);
				            	intent.putExtra("extra_isradio", issingleselect);
							}
			            	startActivityForResult(intent, 368);
			            	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				        	mDialog.dismiss();
						}
					});
					mDialog.setNegativeButton(R.string.dialog_negative, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					mDialog.showDialog();
	            }
	            else{
	            	baffleLayout.setVisibility(View.GONE);
	                // Prefers "explanation" and falls back to "message"; if both are missing the
	                // toast is empty.
	                String str = result.optString("explanation","");
	                if(str.equals(""))
	                	str = result.optString("message","");
	                Toast.makeText(ExtraWorkDialogActivity.this, str, Toast.LENGTH_LONG).show();
	            }
	
	        }
	
	    }

	/**
	 * Receives a reason picked in the list adapter, shows it and returns from the list panel to
	 * the form.
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			reasonStr = msg.obj.toString();
			reasonTv.setText(reasonStr);
			typeLay.setVisibility(View.GONE);
			bodyLay.setVisibility(View.VISIBLE);
			isInType = false;
			return true;
		}
	});
	/**
	 * Receives mThread's delayed message and closes the dialog as successful.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
	});
	
	/**
	 * The back key is always consumed: it only closes the reason panel when it is open and never
	 * closes the activity. Leaving is through cancel or a successful submit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isInType){
				typeLay.setVisibility(View.GONE);
				bodyLay.setVisibility(View.VISIBLE);
				isInType = false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
