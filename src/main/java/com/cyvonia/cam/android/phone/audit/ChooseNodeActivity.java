/*
 * Lets the user pick the next audit node and returns it to the caller. onCreate reads the id and
 * type extras, builds the UI, shows the loading baffle and starts NextAuditNodeTask, which reports
 * to handler. A message with what 0 carries the node list for NodeAdapter; any other what carries
 * an error text. NodeAdapter posts the chosen NodeBean to adapterHandler, which returns it under
 * EXTRA_DATA with RESULT_OK and closes the screen. Leaving through the back button or the back key
 * sets no result.
 */
package com.cyvonia.cam.android.phone.audit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.audit.adapter.NodeAdapter;
import com.cyvonia.cam.android.phone.bean.NodeBean;
import com.cyvonia.cam.android.phone.task.NextAuditNodeTask;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

/**
 * 选择节点
 */
public class ChooseNodeActivity extends BaseWatcherActivity{
	/**
	 * Key under which the chosen NodeBean is returned to the caller.
	 */
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TYPE = "extra_type";
	
	private CAMApp app;
	private LayoutProportion lp;
	
	private String id;
	private int type;
	
	/**标题栏**/
	private RelativeLayout titeLayout;
	private TextView tv_back;
	private ImageView img_back;
	
	
	private ListView listView;
	
	private ArrayList<NodeBean> dataList;
	
	/**菊花和没有数据**/
	private RelativeLayout baffleLayout;
	private RelativeLayout noDataLayout;
	private String backText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckHitUtil.initSystemBar(this);
		setContentView(R.layout.activity_list);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		
		backText = getIntent().getStringExtra("back");
		id = getIntent().getStringExtra(EXTRA_ID);
		// type falls back to 0 when the caller sets no EXTRA_TYPE.
		type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		
		// initUI must run before waitingOn, because baffleLayout is only assigned there.
		initUI();
		Helper.waitingOn(baffleLayout);
		new NextAuditNodeTask(this, handler, null).exe(id,type);
	}
	
	private void initUI() {
		/**菊花和没有数据**/
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		// The spinner comes from a separately inflated baffle_plate view that is added into
		// baffleLayout.
		View dialogView = inflaterDl.inflate(R.layout.baffle_plate, null);
		
		ProgressBar progressBar1 = (ProgressBar) dialogView.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar1);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(dialogView); 
		
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout leftLay = (RelativeLayout) findViewById(R.id.back_lay);
		leftLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		img_back = (ImageView) findViewById(R.id.back_list_img);
		tv_back = (TextView) findViewById(R.id.tv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择节点");
		
		// The back label keeps its layout default unless the caller passed a non-empty "back"
		// extra.
		if(!TextUtils.isEmpty(backText)){
			tv_back.setText(backText);
		}

		titeLayout.getLayoutParams().height = lp.titleH;
		img_back.getLayoutParams().height = lp.title_backH;
		img_back.getLayoutParams().width = lp.title_backW;
		
		/**初始化listView**/
		listView = (ListView) findViewById(R.id.listview); 
		listView.setDividerHeight(0);
		// The shared activity_list layout has a bottom bar that this screen hides.
		View lowBar = findViewById(R.id.group_bottom_lay);
		lowBar.setVisibility(View.GONE);
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The loading baffle is turned off for every message, whatever the outcome.
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {
				// For what 0, obj is cast to the node list; a null or empty list shows the no-data
				// layout instead of the list.
				dataList = (ArrayList<NodeBean>) msg.obj;
				
				if(dataList !=null&& dataList.size()>0){
					//有值
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					
					//初始化Adapter
					NodeAdapter adapter = new NodeAdapter(ChooseNodeActivity.this, adapterHandler, dataList);
					listView.setAdapter(adapter);
				}else{
					//没有数据
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			} else {
				//出错
				String msgStr = (String) msg.obj;
				T.showShort(ChooseNodeActivity.this,msgStr);
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});
	
	
	/**
	 * 内部消息处理
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			NodeBean data = (NodeBean) msg.obj;
			Intent intent = new Intent();
			// The node is passed as an intent extra, so NodeBean must be Parcelable or
			// Serializable.
			intent.putExtra(EXTRA_DATA, data);
			setResult(Activity.RESULT_OK, intent);
			// setResult comes before goback so the result is set before the activity finishes.
			goback();
			return true;
		}
	});

	private void goback() {
		finish();
		// Called right after finish so the closing uses the slide-right animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so leaving uses the same animation as the title back button;
		// all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
