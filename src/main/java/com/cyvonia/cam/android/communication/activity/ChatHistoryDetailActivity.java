/*
 * Loads one chat history, identified by the intent's "id" extra, and lists its messages. onCreate
 * shows a waiting overlay and runs GetChatHistoryTask, which reports back through handler. A what
 * of 0 carries the message list; any other value carries an error text, which is shown as a short
 * toast before the empty view appears. A date label from the first and last messages' send times
 * is passed to the adapter.
 */
package com.cyvonia.cam.android.communication.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.adapter.ChatHistoryAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.task.GetChatHistoryTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.schedule.utils.ScheduleUtils;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.Date;

public class ChatHistoryDetailActivity extends BaseWatcherActivity {
	private RelativeLayout baffleLayout;
	private CAMApp app;
	private ListView listview;
	private RelativeLayout nodataLay;
	private String backText;
	private String id;
	private String titleStr;
	private LayoutProportion lp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathistorydetail);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		backText = getIntent().getStringExtra("back");
		id = getIntent().getStringExtra("id");
		titleStr = getIntent().getStringExtra("title");
		// initView assigns baffleLayout, so it has to come before waitingOn.
		initView();
		Helper.waitingOn(baffleLayout);
		GetChatHistoryTask task = new GetChatHistoryTask(this, handler, null);
		task.exe(id);
	}
	
	private void initView(){
		RelativeLayout title = (RelativeLayout) findViewById(R.id.titleLayout);
		title.getLayoutParams().height = lp.titleH;
		ImageView backImage = (ImageView) findViewById(R.id.back_list_img);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(titleStr);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		View baffleView = LayoutInflater.from(this).inflate(
				R.layout.baffle_plate, null);
		ProgressBar pb = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(pb);
		baffleLayout.addView(baffleView);
		backImage.getLayoutParams().height = lp.title_backH;
		backImage.getLayoutParams().width = lp.title_backW;
		if (!TextUtils.isEmpty(backText)) {
			tv_back.setText(backText);
		}
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		nodataLay=(RelativeLayout) findViewById(R.id.nodataLay);
		
		ImageView img=(ImageView)findViewById(R.id.checklist_none_img);
		Helper.setHeightAndWidth(img, lp.titleH * 5 / 2,
				lp.titleH * 5 / 2);
	}
	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Overlay is hidden for both success and error before the result is examined.
			Helper.waitingOff(baffleLayout);
			ArrayList<ChatMessage> dataList=null;
			if(msg.what==0){
				dataList = (ArrayList<ChatMessage>) msg.obj;
			}else{
				// On error dataList stays null, so the code below falls through to the no-data
				// layout.
				T.showShort(ChatHistoryDetailActivity.this,msg.obj.toString());
			}
			if (dataList!=null&&dataList.size() > 0) {
				listview.setVisibility(View.VISIBLE);
				nodataLay.setVisibility(View.GONE);
				String date1 = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(dataList.get(0).getSendTime()));
				// Uses a single date when there is one message or when isTody reports the first
				// and last send times as the same day. Otherwise it is "first~last", with both
				// formatted by LEAVE_DATE_FORMATE.
				String date2 = dataList.size()>1 && !ScheduleUtils.isTody(dataList.get(0).getSendTime(), dataList.get(dataList.size()-1).getSendTime()) ?
								DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(dataList.get(0).getSendTime()))
								 +"~"+DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(dataList.get(dataList.size()-1).getSendTime()))
								: date1;
				// A new adapter is built from the list, the ListView and the date label each time
				// a result arrives.
				ChatHistoryAdapter adapter = new ChatHistoryAdapter(ChatHistoryDetailActivity.this,
						dataList,listview,date2);
				listview.setAdapter(adapter);
			}else{
				listview.setVisibility(View.GONE);
				nodataLay.setVisibility(View.VISIBLE);
			}
			return true;
		}
	});
}
