/*
 * Lets the user pick one attendance result type from a list loaded for either one attendance id or
 * a list of ids, and hands the picked value back to the calling screen. onCreate builds the
 * navigation bar, then the body, then the listeners; this order matters because initBody uses lp
 * and body from initNavigationBar, and listener() uses the adapter that initBody creates. It then
 * starts an AttendResultTypeTask, whose JSON reply reaches ListHandler, which fills the adapter
 * and switches the empty page. A tap on a type (through the adapter callback), the back row or the
 * back key all end in whenback.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.adapter.AttendResultAdapter;
import com.cyvonia.cam.android.patchcheck.task.AttendResultTypeTask;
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
 * 选择考勤结果
 */
public class AttendResultActivity extends BaseWatcherActivity {
	
	/** navigation_bar */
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
	/** 空页面 */
	private RelativeLayout emptyPageLayout = null;
	
	private AttendResultAdapter adapter = null;
	
	private View empPage = null;
	
	private final String BACK_STR = "返回";
	private final String TITLE_STR = "考勤类型";
	
	private boolean isEmptyPageViewVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		initBody();
		listener();
		
		Intent intent = getIntent();
		if (intent != null) {
			String id = intent.getStringExtra("attendId");
			// The "list" extra is read even when "attendId" is present, but it is used only when
			// the id is empty.
			ArrayList<String> list = (ArrayList<String>) intent.getStringArrayListExtra("list");
			// A non-empty single id wins over the list; with neither, no request is made, the list
			// stays empty and the progress bar is never shown.
			if(!StringUtil.isEmpty(id)){
				post(id);
			}else if(list != null && list.size() > 0){
				post(list);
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

	// 控件监听
	private void listener(){
		// The do-nothing listener makes the overlay clickable, so it swallows taps meant for the
		// views under it while loading.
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
		
		adapter.setCallBack(new AttendResultAdapter.CallBack() {
			@Override
			public void onListenType(String resultId) {
				whenback(resultId);
			}
		});
	}
	
	/**
	 * 获取考勤类型列表
	 */
	private void post(String attendId) {
		AttendResultTypeTask task = new AttendResultTypeTask(this,
				new ListHandler(), null);
		// When the id is empty no task runs, yet the progress bar below is still shown.
		if (!StringUtil.isEmpty(attendId)) {
			task.exe(attendId);
		}
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * 获取考勤类型列表
	 */
	private void post(ArrayList<String> attendIds) {
		AttendResultTypeTask task = new AttendResultTypeTask(this,
				new ListHandler(), null);
		task.exe(attendIds);
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}
	
	/** 获取列表 */
	private class ListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden before any check, so even an empty or null reply clears it.
			progressbar.setVisibility(View.GONE);

			if (msg == null || msg.obj == null) {
				return;
			}

			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				return;
			}

			// When Helper.check rejects the reply, the adapter keeps its old contents and only the
			// "explanation" toast appears.
			boolean isCheck = Helper.check(json);
			if (isCheck) {
				JSONArray array = json.optJSONArray("resultlist");
				if (array != null) {
					ArrayList<String> list = new ArrayList<String>();
					// Blank entries are dropped, e.g. ["A","","B"] gives a two-item list A, B.
					for (int i = 0; i < array.length(); i++) {
						String type = array.optString(i);
						if (!StringUtil.isEmpty(type)) {
							list.add(type);
						}
					}
					adapter.setList(list);
					
					// The isEmptyPageViewVisible flag means the empty page is shown or hidden only
					// when its state really changes.
					if (list.size() == 0) {
						if (!isEmptyPageViewVisible) {
							showEmptyBody();
						}
					} else {
						if (isEmptyPageViewVisible) {
							hideEmptyBody();
						}
					}
					
					
				}
			} else {
				String tips = json.optString("explanation");
				T.showShort(AttendResultActivity.this, tips);
			}

		}

	}
	
	
	/**
	 * Only a non-empty name sets RESULT_OK with the "result" extra; otherwise no result is set, so
	 * the caller gets the Activity default of RESULT_CANCELED.
	 */
	private void whenback(String name){
		Intent intent = new Intent();
		if(!StringUtil.isEmpty(name)){
			intent.putExtra("result", name);
			setResult(Activity.RESULT_OK,intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 如果为空，显示空页面
	 */
	private void showEmptyBody() {
		emptyPageLayout.setVisibility(View.VISIBLE);
		isEmptyPageViewVisible = true;
	}

	/**
	 * 隐藏空页面
	 */
	private void hideEmptyBody() {
		mListView.setVisibility(View.VISIBLE);
		emptyPageLayout.setVisibility(View.GONE);
		isEmptyPageViewVisible = false;
	}
	
	/** 初始化body */
	private void initBody() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		bodyView = (RelativeLayout)inflater.inflate(R.layout.body_attend_type, null);
		
		mListView = (ListView)bodyView.findViewById(R.id.attend_type_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		
		emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.attend_type_empty);
		
		body.addView(bodyView);
		
		// The adapter starts empty and is filled later by ListHandler.
		adapter = new AttendResultAdapter(this, new ArrayList<String>());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
		});
		
		empPage = (RelativeLayout) inflater.inflate(
				R.layout.body_no_data, null);
		LinearLayout heightLayout = (LinearLayout) empPage
				.findViewById(R.id.body_no_data_height);
		ImageView emptyIcon = (ImageView) empPage
				.findViewById(R.id.body_no_data_icon);
		// Top spacer for the no-data icon: half the layout height minus half of (itemH plus icon
		// size), e.g. layoutH 1000, itemH 100, face 50 gives 500 - 200/2 = 400.
		heightLayout.getLayoutParams().height = lp.layoutH / 2
				- (lp.itemH + lp.face * 2) / 2;
		heightLayout.getLayoutParams().width = lp.face * 2;
		emptyIcon.getLayoutParams().height = lp.face * 2;
		emptyIcon.getLayoutParams().width = lp.face * 2;
		emptyPageLayout.addView(empPage);
		
	}
	
	/** 初始化导航条 */
	private void initNavigationBar() {
		
		// lp holds the app-wide size proportions; it must be set here before initBody reads it.
		lp = CAMApp.getInstance().getProportion();
		
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);

		backText.setText(BACK_STR);
		title.setText(TITLE_STR);

		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		LayoutInflater inflater = LayoutInflater.from(this);
		progressbar = (RelativeLayout) inflater.inflate(
				R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		// Stretches the loading overlay to the full screen height.
		pbLayout.getLayoutParams().height = lp.screenH;
		body.addView(progressbar);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back with null sets no result, then the key is still passed on to super.
			whenback(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
