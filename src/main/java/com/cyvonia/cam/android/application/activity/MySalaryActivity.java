/*
 * Shows the user's salary records once a password is accepted, fetching them a page at a time
 * through QuerySalaryTask. onCreate builds the views, shows the loading overlay and sends the
 * first query with year 0 and an empty password. Every reply comes back to the handler, whose what
 * code switches the screen between the list, the no-data view and the password form.
 * Pull-to-refresh and load-more set the refresh or loadmore flag before querying, and the handler
 * reads that flag to replace or extend salaryList and then clears it.
 */
package com.cyvonia.cam.android.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.adapter.SalaryAdapter;
import com.cyvonia.cam.android.application.bean.SalaryBean;
import com.cyvonia.cam.android.application.task.QuerySalaryTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 我的工资界面
 */
public class MySalaryActivity extends Activity {
	private CAMApp app;
	private XListView listView;
	private LinearLayout noDataLayout;
	private RelativeLayout baffleLayout;
	private RelativeLayout verificationLayout;//密码验证界面
	private EditText edtPassWord;
	
	private String backStr;
	private SalaryAdapter adapter;
	
	/**
	 * Sent with every query: 0 on the first query and after each refresh, and after any reply with
	 * code 0 it holds arg1 minus one, so a reply with arg1 5 makes the next load-more ask for 4.
	 */
	private int year = 0;
	/**
	 * Starts empty, so the first query goes out without a password; only the verify button sets
	 * it, after trimming.
	 */
	private String password = "";
	private boolean refresh = true;
	private boolean loadmore = false;
	private ArrayList<SalaryBean> salaryList = new ArrayList<SalaryBean>();
	
	/**
	 * Stays false until the first 1001 reply, so the form raised by the opening passwordless query
	 * appears without a toast and later rejections show their message.
	 */
	private boolean showToast = false;//是否显示一次toast

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Whatever the code, each reply hides the overlay and ends both pull animations, so
			// neither stays stuck after an error.
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			
			String strMsg;
			switch (message.what) {
			case 0:
				//显示列表，隐藏密码验证界面
				verificationLayout.setVisibility(View.GONE);
				
				ArrayList<SalaryBean> salaryListTemp = (ArrayList<SalaryBean>) message.obj;
				year = message.arg1 - 1;
				
				// An empty page turns off load-more, since there is nothing further to fetch.
				if(salaryListTemp == null || salaryListTemp.size() == 0){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				
				// A refresh replaces the whole list with the new page rather than appending.
				if(refresh){
					salaryList.clear();
					refresh = false;
					salaryList = salaryListTemp;
				}
				
				// A load-more appends the new page to the rows already shown.
				if(loadmore){
					if(salaryListTemp != null && salaryListTemp.size()>0){
						for(int i=0; i<salaryListTemp.size();i++){
							salaryList.add(salaryListTemp.get(i));
						}
					}
					loadmore = false;
				}
				
				if(salaryList == null || salaryList.size() == 0){
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}else{
					// The adapter is created on the first non-empty result and only updated
					// afterwards.
					if(adapter == null){
						adapter = new SalaryAdapter(MySalaryActivity.this, salaryListTemp);
						listView.setAdapter(adapter);
					}else{
						adapter.updateList(salaryList);
					}
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				}
				break;
			case 1001:
				//隐藏列表，显示密码验证界面
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				verificationLayout.setVisibility(View.VISIBLE);
				
				if(showToast){
					strMsg = (String) message.obj;
					if (!TextUtils.isEmpty(strMsg)) {
						T.showShort(MySalaryActivity.this, strMsg);
					}
				}else{
					showToast = true;
				}
				
				break;
			// Any other code carries an optional message and leaves the current views as they are.
			default:
				strMsg = (String) message.obj;
				if (!TextUtils.isEmpty(strMsg)) {
					T.showShort(MySalaryActivity.this, strMsg);
				}
				break;
			}
			
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		app = (CAMApp) getApplication();
		setContentView(R.layout.activity_mysalary);

		Intent it = getIntent();
		backStr = it.getStringExtra("back");
		initUI();
		// The overlay covers the screen until the handler receives the first reply.
		baffleLayout.setVisibility(View.VISIBLE);
		querySalary();
	}

	private void querySalary() {
		// The task posts its result to this activity's handler, which drives all further view
		// changes.
		QuerySalaryTask querySalaryTask = new QuerySalaryTask(this, handler, null);
		querySalaryTask.query(year, password);
	}

	private void initUI() {
		LayoutProportion proportion = app.getProportion();
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.list_goback);
		noDataLayout = (LinearLayout) findViewById(R.id.apply_list_none_layout);
		verificationLayout = (RelativeLayout) findViewById(R.id.verificationLayout);
		edtPassWord = (EditText) findViewById(R.id.edt_password);
		Button verifyBtn = (Button) findViewById(R.id.btn_verify);
		// The password form takes 91% of the screen width, e.g. 1000 px gives 910 after the int
		// cast.
		verificationLayout.getLayoutParams().width = (int)(proportion.screenW*0.91);
		ImageView img_back = (ImageView) findViewById(R.id.list_goback_icon);
		ImageView load_logo =(ImageView) findViewById(R.id.load_logo);
		
		listView = (XListView) findViewById(R.id.xListView);
		if (!TextUtils.isEmpty(backStr)) {
			TextView tv_back = (TextView) findViewById(R.id.list_goback_text);
			tv_back.setText(backStr);
		}

		ProgressBar baffleProgress = (ProgressBar) findViewById(R.id.mangerlist_baffle_progress);
		Helper.setProgressFor6(baffleProgress);

		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts again from year 0 and clears loadmore so the handler replaces the
				// list.
				year = 0;
				refresh = true;
				loadmore = false;
				querySalary();
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps the year set by the last reply, so it fetches the next older
				// page.
				loadmore = true;
				refresh = false;
				refresh = false;
				querySalary();
			}
		});
		
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edtPassWord.getText().toString().trim();
				// A blank entry only shows a toast and sends no query.
				if (TextUtils.isEmpty(pwd)) {
					T.showShort(MySalaryActivity.this, "请输入密码");
				}else{
					password = pwd;
					baffleLayout.setVisibility(View.VISIBLE);
					Helper.hideInputMethod(MySalaryActivity.this, edtPassWord);
					querySalary();
				}
			}
		});

		topLayout.getLayoutParams().height = proportion.titleH;
		Helper.setHeightAndWidth(img_back, proportion.title_backH, proportion.title_backW);
		// The logo is a square 2.5 title heights wide, e.g. titleH 41 gives 41*5/2 = 102 in
		// integer math.
		Helper.setHeightAndWidth(load_logo, proportion.titleH*5/2, proportion.titleH*5/2);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
