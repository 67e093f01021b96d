/*
 * Lets the user pick carbon-copy recipients for a Business and send them. Tapping the cc row opens
 * SeleStaffActivity with REQUEST_CODE_CC, and the returned staff ids are stored on the Business.
 * The confirm button posts the business id and those ids as a JSON array through BusinessHttp.post
 * and shows the progress overlay. agreeHandler then closes the screen with RESULT_OK on success,
 * or shows the server's explanation as a toast on failure.
 */
package com.cyvonia.cam.android.business.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.business.selestaff.SeleStaffActivity;
import com.cyvonia.cam.android.business.util.BusinessUtil;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 抄送
 */
public class CcActvity extends Activity {
	// 标题栏
	private RelativeLayout layout = null;	 // 标题栏
	private RelativeLayout titleLayout = null; // 标题面板
	private TextView title = null; // 标题名称
	private RelativeLayout body = null; // 主题部分
	private RelativeLayout backLayout = null; // 返回部分
	private ImageView backIcon = null; // 返回箭头
	private TextView backText = null; // 返回
	/**
	 * Right-hand action area; initNavigationBar hides it, so it does not show on this screen.
	 */
	private RelativeLayout rightLayout = null; // 保存
	private ImageView rightIcon = null; // 保存图标
	
	private View progressbar = null; // 进度条
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	
	private final String TITLE = "抄送";
	private final String BACK = "审批";
	
	// 参数
	private LayoutProportion lp = null;
	
	// 正文界面
	private View bodyView = null;
	private RelativeLayout ccLayout;
	private TextView cc;
	private ImageView ccEnter;
	private Button sure;
	
	/**
	 * The Business being edited. Each staff pick overwrites its cc list, and the confirm button
	 * reads it.
	 */
	private Business business = null;
	
	
	
	/**
	 * Expects the Business to cc as the "object" extra. It may be null, and the confirm button
	 * then sends nothing.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		business = (Business)intent.getSerializableExtra("object");
		
		setContentView(R.layout.navigation_bar);
		initNavigationBar();
		
		initBody();
		
		listener();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case REQUEST_CODE_CC: {
					// 抄送
					ArrayList<Staff> clist = (ArrayList<Staff>)data.getSerializableExtra("back");
					if (clist != null) {
						ArrayList<String> ccs = new ArrayList<String>();
						for (int i = 0; i < clist.size(); i++) {
							ccs.add(clist.get(i).getId());
						}
						
						if (business != null) {
							business.setCc(ccs);
						}
					}
					
					break;
				}
			}
		}
	}



	// 监听器
	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ccLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", 3);
				intent.setClass(CcActvity.this, SeleStaffActivity.class);
				// The pick comes back to onActivityResult under REQUEST_CODE_CC.
				startActivityForResult(intent, REQUEST_CODE_CC);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// 确定
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (business == null) {
					return;
				}
				// Sends the business id, 0 and null along with the cc ids. If no pick was made,
				// the ids are the ones that arrived with the Business.
				BusinessHttp.post(CcActvity.this, new agreeHandler(), business.getId(), 0, null, BusinessUtil.toJSONArray(business.getCc()));
				progressbar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initBody() {
		bodyView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.body_ccactivity, null);
		ccLayout = (RelativeLayout)bodyView.findViewById(R.id.cc_layout);
		cc = (TextView)bodyView.findViewById(R.id.cc);
		ccEnter = (ImageView)bodyView.findViewById(R.id.cc_enter);
		
		sure = (Button)bodyView.findViewById(R.id.cc_sure);
		
		body.addView(bodyView);

		// Row and button sizes come from lp, so initNavigationBar must run before initBody. The
		// button is 88% of the row height and 88% of the layout width.
		ccLayout.getLayoutParams().height = lp.more_item_otherH;
		ccEnter.getLayoutParams().height = lp.item_enter;
		ccEnter.getLayoutParams().width = lp.item_enter;
		sure.getLayoutParams().height = (int)(lp.more_item_otherH * 0.88);
		sure.getLayoutParams().width = (int)(lp.layoutW * 0.88);
	}

	// 初始化标题栏
	private void initNavigationBar() {
		lp = CAMApp.getInstance().getProportion();

		layout = (RelativeLayout)findViewById(R.id.layout);
		
		titleLayout=(RelativeLayout)findViewById(R.id.navigation_title_layout); // 标题面板
		title = (TextView)findViewById(R.id.navigation_title); // 标题名称
		body = (RelativeLayout)findViewById(R.id.navigation_body); // 内容部分
		backLayout = (RelativeLayout)findViewById(R.id.navigation_back_layout); // 返回面板
		backIcon = (ImageView)findViewById(R.id.navigation_back_icon); // 返回按钮
		backText = (TextView)findViewById(R.id.navigation_back_text);
		
		rightLayout = (RelativeLayout)findViewById(R.id.navigation_right_layout);
		rightIcon = (ImageView)findViewById(R.id.navigation_right_create);
		rightLayout.setVisibility(View.GONE);
		
		title.setText(TITLE);
		backText.setText(BACK);
		
		titleLayout.getLayoutParams().height=lp.titleH;
		backIcon.getLayoutParams().height=lp.titleH*7/11;
		backIcon.getLayoutParams().width=lp.titleH*15/44;
		
		// The overlay is built here at full screen height, so it exists before the confirm button
		// can show it.
		progressbar = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout)progressbar.findViewById(R.id.progressbar_layout);
		pbText = (TextView)progressbar.findViewById(R.id.progress_text);
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
	}

	/**
	 * 内部类
	 */
	private class agreeHandler extends Handler {
		public void handleMessage(Message msg) {
			// The overlay is hidden before the reply is checked. A null message or result leaves
			// the screen open with no message.
			progressbar.setVisibility(View.GONE);
			if (msg != null) {
				JSONObject result = (JSONObject)msg.obj;
				if (result != null) {
					if (Helper.check(result)) {
						// 发出
						whenBack();
					} else {
						String explanation = result.optString("explanation");
						T.showShort(CcActvity.this, explanation);
					}
				}
			}
		}
	}
	
	private void whenBack() {
		Intent intent = new Intent();
		// RESULT_OK tells the caller the cc was sent; the intent carries no extras.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Request code for the staff picker, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_CC = 41;
}
