/*
 * Screen for approving one or more attendance correction requests. onCreate reads the requests
 * from the intent and collects their ids. It asks AttendResultTypeTask for the result types that
 * can be chosen and shows them in the list. Tapping a type stores it in attendResult. The agree
 * button then sends PatcheckAuditTask with the ids, that type and the copied recipients. On
 * success the screen broadcasts a to-do list update, lowers the app's pending-approval count and
 * returns ids, state, result and ccs to the caller before it finishes.
 */
package com.cyvonia.cam.android.patchcheck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.adapter.AttendResultAdapter;
import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.task.AttendResultTypeTask;
import com.cyvonia.cam.android.patchcheck.task.PatcheckAuditTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * attendResult holds the type the user picked and stays null until a pick is made. ids holds the
 * request ids, which are sent for audit and returned. ccs holds the copied recipients taken from
 * the intent.
 */
public class AgreeAttendResultActivity extends BaseWatcherActivity {
	
	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private LayoutProportion lp = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View bodyView = null;
	private ListView mListView = null;
	private RelativeLayout emptyPageLayout = null;
	private AttendResultAdapter adapter = null;
	private View empPage = null;
	private final String BACK_STR = "返回";
	private final String TITLE_STR = "考勤类型";
	private boolean isEmptyPageViewVisible = false;
	private RelativeLayout bottomLayout;
	private Button agreeButton;
	private String attendResult;
	private int function;
	private ArrayList<String> ccs;
	private ArrayList<String> ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		// The order matters. initNavigationBar sets lp and body, which initBody needs. initBody
		// creates progressbar, adapter and agreeButton, which listener() attaches to.
		initNavigationBar();
		initBody();
		listener();
		Intent intent = getIntent();
		// -1 means no function was supplied. In that case a successful audit skips the broadcast
		// and the count update.
		function = intent.getIntExtra("function", -1);
		ccs = (ArrayList<String>)intent.getSerializableExtra("ccs");
		if(intent != null){
			ArrayList<Patcheck> list = (ArrayList<Patcheck>) intent.getSerializableExtra("list");
			if(list != null && list.size() > 0){
				ArrayList<String> attendIds = new ArrayList<String>();
				ids = new ArrayList<String>();
				for(int i = 0; i<list.size(); i++){
					attendIds.add(list.get(i).getAttendId());
					ids.add(list.get(i).getId());
				}
				// The fetch runs only when at least one request was passed in. With none, the list
				// stays empty and no progress overlay is shown.
				post(attendIds);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void listener(){
		// The empty click handler makes the overlay take taps, so nothing under it reacts while a
		// request is running.
		progressbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whenback(null);
			}
		});
		// A pick only records the chosen code and highlights it. The audit is sent by the agree
		// button.
		adapter.setCallBack(new AttendResultAdapter.CallBack() {
			
			@Override
			public void onListenType(String surecode) {
				attendResult = surecode;
				adapter.chooseItem(surecode);
			}
		});
		agreeButton.setOnClickListener(new AgreeListener());
	}
	
	private void post(ArrayList<String> list) {
		AttendResultTypeTask task = new AttendResultTypeTask(this, new ListHandler(),null);
		task.exe(list);
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
		// The agree bar stays hidden until the type list answers, so no audit can be sent before
		// any type is shown.
		bottomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * @param result 返回结果
	 * @Description 返回事件
	 */
	private void whenback(String result) {
		Intent it = new Intent();
		// With a null or empty result, no result is set and the caller receives the default
		// cancelled result.
		if(!StringUtil.isEmpty(result)){
			it.putExtra("result", result);
			setResult(Activity.RESULT_OK, it);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// These run before any checks, so the overlay clears and the agree bar returns even
			// for a null or failed response.
			progressbar.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			if (null != msg && null != msg.obj) {
				JSONObject obj = (JSONObject) msg.obj;
				if (null != obj) {
					if (Helper.check(obj)) {
						JSONArray list = obj.optJSONArray("resultlist");
						if (null != list) {
							ArrayList<String> data = new ArrayList<String>();
							for (int i = 0; i < list.length(); i ++) {
								String resultTxt = list.optString(i);
								// Empty entries are dropped, so a list of only blanks leads to the
								// empty page.
								if(!StringUtil.isEmpty(resultTxt)){
									data.add(resultTxt);
								}
							}
							adapter.setList(data);
							if(data.size() == 0){				// 隐藏/显示 空列表
								// The flag avoids repeated visibility changes when the page is
								// already in the wanted state.
								if(!isEmptyPageViewVisible){
									showEmptyBody();
								}
							}else{
								if(isEmptyPageViewVisible){
									hideEmptyBody();
								}
							}
						}
					} else {
						// On failure the list is left as it was and only the server's explanation
						// is shown.
						String txt = obj.optString("explanation");
						T.showShort(AgreeAttendResultActivity.this, txt);
					}
				}
			}
		}
	}
	
	private void showEmptyBody() {
		emptyPageLayout.setVisibility(View.VISIBLE);
		isEmptyPageViewVisible = true;
	}
	
	private void hideEmptyBody() {
		mListView.setVisibility(View.VISIBLE);
		emptyPageLayout.setVisibility(View.GONE);
		isEmptyPageViewVisible = false;
	}
	
	/**
	 * @Description 读取布局
	 */
	private void initBody() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		bodyView = (RelativeLayout) mInflater.inflate(R.layout.body_attend_type_4_agree, null);
		mListView = (ListView) bodyView.findViewById(R.id.attend_type_list);
		mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
		emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.attend_type_empty);
		body.addView(bodyView);
		bottomLayout = (RelativeLayout) bodyView.findViewById(R.id.attend_type_list_bottom);
		agreeButton = (Button) bodyView.findViewById(R.id.agree_button);
		// The button gets 0.88 of the item height and of the layout width.
		Helper.setHeightAndWidth(agreeButton, (int)(0.88*lp.more_item_otherH), (int)(0.88*lp.layoutW));
		adapter = new AttendResultAdapter(this,new ArrayList<String>());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		empPage = (RelativeLayout) mInflater.inflate(R.layout.body_no_data, null);
		LinearLayout content = (LinearLayout) empPage.findViewById(R.id.body_no_data_height);
		ImageView img = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
		// This centres the no-data icon vertically. With layoutH 1000, itemH 100 and face 50, the
		// top spacer gets 500 - (100+100)/2 = 400.
		int height = lp.layoutH /2;
		int sub = (lp.itemH + lp.face * 2)/2;
		content.getLayoutParams().height = height - sub;
		content.getLayoutParams().width = lp.face * 2;
		img.getLayoutParams().height = lp.face * 2;
		img.getLayoutParams().width = lp.face * 2;
		emptyPageLayout.addView(empPage);
		// The overlay is added after the content, so it draws on top. It is sized to the full
		// screen height so it covers everything.
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		body.addView(progressbar);
	}
	
	/**
	 * @Description 读取导航栏
	 */
	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();
		this.layout = (RelativeLayout) findViewById(R.id.layout);
		this.titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		this.title = (TextView) findViewById(R.id.navigation_title);
		this.body = (RelativeLayout) findViewById(R.id.navigation_body);
		this.backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		this.backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		this.backText = (TextView) findViewById(R.id.navigation_back_text);
		this.backText.setText(BACK_STR);
		this.title.setText(TITLE_STR);
		
		this.titleLayout.getLayoutParams().height = lp.titleH;
		this.backIcon.getLayoutParams().height = lp.title_backH;
		this.backIcon.getLayoutParams().width = lp.title_backW;
	}
	
	/**
	 * @Description 当按下了系统返回键的时候重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the title back button and finishes without setting a result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			whenback(null);
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	/**
	 * @Description 显示toast 语句
	 * @param info 显示内容
	 */
	private void showToast(String info){
		// Empty text is ignored. The application context is used, so the toast does not depend on
		// this activity.
		if(!StringUtil.isEmpty(info)){
			T.showShort(CAMApp.getInstance(), info);
		}
	}
	
	private class AgreeListener implements View.OnClickListener{

		public AgreeListener() {
		}

		@Override
		public void onClick(View v) {
			// An audit is sent only after a type has been picked.
			if(StringUtil.isEmpty(attendResult)){
				showToast("请选择考勤结果");
			}else{
				// 0 = agree
				PatcheckAuditTask task = new PatcheckAuditTask(AgreeAttendResultActivity.this,new AuditHandler(0),null);
				// An empty recipient list is sent as null rather than as an empty list.
				task.exe(ids, 0, attendResult, null, ccs!=null && ccs.size()>0 ? ccs : null);
				if (progressbar != null) {
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private class AuditHandler extends Handler{
		
		private int action;
		public AuditHandler(int action){
			this.action = action;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (progressbar != null) {
				progressbar.setVisibility(View.GONE);
			}
			if (null != msg && null != msg.obj) {
				JSONObject obj = (JSONObject) msg.obj;
				if (null != obj) {
					if (Helper.check(obj)) {
						// action: 0 = agree, 1 = reject
						if(action == 0){
							showToast("已同意");
						}else if(action == 1){
							showToast("已驳回");
						}
						// Other screens are told which ids were handled. The approval count drops
						// by one for each id.
						if(function != -1 && ids != null){
							Intent action = new Intent("upload_todo_list_filter");
							action.putExtra("ids", ids);
							action.putExtra("function", function);
							sendBroadcast(action);
							CAMApp.getInstance().minusPatchcheckApproval(ids.size());
						}
						Intent it = new Intent();
						if(ids != null){
							it.putExtra("ids", ids);
						}
						// state: 1 = agreed, 2 = rejected
						it.putExtra("state", action == 0 ? 1 : 2);
						it.putExtra("result", attendResult);
						it.putExtra("ccs", ccs);
						setResult(Activity.RESULT_OK, it);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else {
						// When the server gives no explanation, a generic failure message is shown
						// instead. The screen stays open so the user can retry.
						String err = obj.optString("explanation");
						if(!StringUtil.isEmpty(err)){
							showToast(err);
						}else{
							showToast("审批失败，请稍候再试");
						}
					}
				}
			}
		}
	}
	
}
