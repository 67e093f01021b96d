/*
 * Screen for joining an audio/video meeting by typing a meeting number, with a list of invited
 * staff below the field. onCreate builds and trims the layout, loads the department map, asks for
 * the meeting's maximum capacity in the background, seeds the invite list from the launching
 * intent and registers a broadcast receiver that onDestroy unregisters. The capacity field is
 * filled by a handler callback and later passed to the staff picker, whose result replaces the
 * invite list and refreshes the adapter. Tapping the start area checks that a number was entered,
 * hides the keyboard and hands off to joinMeet.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Group;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.InviteAdapter;
import com.cyvonia.cam.android.videomeeting.bean.InviteBean;
import com.cyvonia.cam.android.videomeeting.task.GetMaxCapacityTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The back key and the back area both leave through goback, so the keyboard is hidden and the same
 * slide-out animation plays either way.
 */
public class VideoMeetingJoinActivity extends BaseWatcherActivity{
	private LayoutProportion lp;
	private RelativeLayout titeLayout, baffleLayout;
	private LinearLayout startLayout;
	private EditText topicEt;

	private SlipButton videoBtn, audioBtn, recordBtn;
	private ListView listView;
	public static final String INTENT_EXTRA_INVITES_USER = "intent_extra_invites_user";
	public static final String INTENT_EXTRA_INVITES_USERNAME = "intent_extra_invites_username";
	public static final String INTENT_EXTRA_INVITES_TYPE = "intent_extra_invites_type";
	/**
	 * Defaults to 100 until the capacity task answers; it is used as the picker's upper limit on
	 * how many staff may be chosen.
	 */
	private int capacity = 100;
	private String backText;
	private HashMap<String, Dept> deptHashMap;// 所有的部门的hashmap
	private InviteAdapter adapter;
	/*******************选择人员返回标记******************/
	public static final int ACTIVITY_FOR_RESULT_ATTDS = 1;// 选择的列表
	/**
	 * Holds the staff currently shown in the invite list; onActivityResult swaps in a whole new
	 * list rather than editing this one.
	 */
	private ArrayList<Staff> attdsChoiced = new ArrayList<Staff>();//可用选择人员
	private MeetingSucReceiver meetingSucReceiver;
	
	private ArrayList<InviteBean> inviteBeans;
	@Override
	protected void onCreate(Bundle bundle) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(bundle);
		setContentView(R.layout.activity_startvideomeet);
		lp = CAMApp.getInstance().getProportion();
		// initView must run before initData, because initData writes into topicEt, and deptHashMap
		// must be loaded before updateInviteList builds the adapter that takes it.
		initView();
		deptHashMap = CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false);
		getMaxCapacity();
		initData();
		updateInviteList();
		registerMeetingSucRec();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears meeting nicknames on whatever list is held at destroy time, which may be the one
		// returned by the picker.
		VideoMeetUtil.clearMeetNickName(attdsChoiced);
		unregisterMeetingSucRec();
	}

	
	private long meetStartTime;
	private void initData() {
		// A missing type extra defaults to 1, meaning inviteId names one staff member; any other
		// value treats inviteId as a group id and adds that group's members.
		int inviteType = getIntent().getIntExtra(INTENT_EXTRA_INVITES_TYPE, 1);
		String inviteId = getIntent().getStringExtra(INTENT_EXTRA_INVITES_USER);
		String inviteName = getIntent().getStringExtra(INTENT_EXTRA_INVITES_USERNAME);
		// Every id, single or from a group, is looked up here; ids with no entry in this map are
		// skipped without notice.
		HashMap<String,Staff> staffs = CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), true);
		
		if(attdsChoiced == null){
		    attdsChoiced = new ArrayList<Staff>();
		}
		if(inviteType != 1){
			Group group = (Group) CAMApp.getInstance().getGroupMap(CAMApp.getInstance().getTenant(), false).get(inviteId);
			if(group!=null){
				// The group's member ids come back as a raw list, so each entry is cast to String
				// before the staff lookup.
				ArrayList inviteIds = CAMApp.getInstance().getStaffidList(
						CAMApp.getInstance().getTenant(),group.getId());
				for (int i = 0; i < inviteIds.size(); i++) {
					Staff staff = staffs.get((String) inviteIds.get(i));
					if(staff != null){
						attdsChoiced.add(staff);
					}
				}
			}
		}else{
			Staff staff = staffs.get(inviteId);
			if(staff != null){
				attdsChoiced.add(staff);
			}
		}
		 // The passed name is put into the number field with the cursor at its end; for a name of
		 // length 4 the selection is set to 4.
		 if(!StringUtil.isEmpty(inviteName)){
			 topicEt.setText(inviteName);
			 topicEt.setSelection(inviteName.length());
		 }
	}
	
	/**
	 * The first call creates the adapter bound to listView; later calls only pass it the current
	 * list.
	 */
	private void updateInviteList(){
		if(adapter == null){
			adapter = new InviteAdapter(this, attdsChoiced, deptHashMap, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(attdsChoiced);
		}
		// The click listener is attached only once the list is non-empty, but it reads
		// attdsChoiced at click time, so after a replacement it opens profiles from the new list.
		if (attdsChoiced.size() > 0) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					goProfile(attdsChoiced.get(position).getId());
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and leave the current invite list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case ACTIVITY_FOR_RESULT_ATTDS:// 返回已选的会议人员select_staff
				// Reads back the same "newList" key that chooseInviter sends, so the picker
				// returns the full edited selection.
				attdsChoiced = (ArrayList<Staff>) data
						.getSerializableExtra("newList");
				updateInviteList();
				break;
			}
		}
	}

	private void initView() {
		// The progress overlay is inflated into baffleLayout and switched off at once, so it stays
		// hidden until something turns it on.
		View baffleView = LayoutInflater.from(this).inflate(R.layout.baffle_plate, null);
		ProgressBar progressbar = (ProgressBar) baffleView
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressbar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		baffleLayout.addView(baffleView);
		Helper.waitingOff(baffleLayout);
		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_lay);

		startLayout = (LinearLayout) findViewById(R.id.startLayout);
		//选择参会人
		RelativeLayout inviteLayout = (RelativeLayout) findViewById(R.id.inviteLay);
		ImageView backListImg = (ImageView) findViewById(R.id.back_list_img); 
		TextView backTv = (TextView) findViewById(R.id.tv_back);
		TextView creatorTv = (TextView) findViewById(R.id.creator_tv);
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		listView = (ListView)findViewById(R.id.invite_list);

		creatorTv.setText("加入");
		titleTv.setText("加入音视频会议");
		final ImageView topic_del = (ImageView)findViewById(R.id.topic_delete);

		if (!TextUtils.isEmpty(backText)) {
			backTv.setText(backText);
		}

		topicEt = (EditText) findViewById(R.id.start_video_topic_edit);
		topicEt.setHint("请输入会议号");
		// Restricts the on-screen keyboard to digits because the field takes a meeting number.
		topicEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		//会议开关设置
		//视频开关
		RelativeLayout videoSwitchLayout = (RelativeLayout)findViewById(R.id.video_switch_lay);
		//声音开关
		RelativeLayout voiceSwitchLayout = (RelativeLayout)findViewById(R.id.voice_switch_lay);
		//录制开关
		RelativeLayout recordSwitchLayout = (RelativeLayout)findViewById(R.id.record_switch_lay);
		//开关分割线
		View videoSwitchLin = (View)findViewById(R.id.video_switch_line);
		View voiceSwitchLin = (View)findViewById(R.id.voice_switch_line);
		View recordSwitchLin = (View)findViewById(R.id.record_switch_line);
		//参会人区域顶部
		View inviteStaffTopLin = (View)findViewById(R.id.invite_staff_top_line);
		//参会人区域底部
		View inviteStaffBotLin = (View)findViewById(R.id.invite_staff_bottom_line);
		// The video, voice and record switches, the invite picker row and all their separator
		// lines are hidden, leaving only the number field, the list and the join action on this
		// screen.
		videoSwitchLayout.setVisibility(View.GONE);
		voiceSwitchLayout.setVisibility(View.GONE);
		recordSwitchLayout.setVisibility(View.GONE);
		inviteLayout.setVisibility(View.GONE);
		//  区域上方分割线
		View videoTopLin = (View) findViewById(R.id.video_top_line);
		videoTopLin.setVisibility(View.GONE);
		videoSwitchLin.setVisibility(View.GONE);
		voiceSwitchLin.setVisibility(View.GONE);
		recordSwitchLin.setVisibility(View.GONE);
		inviteStaffTopLin.setVisibility(View.GONE);
		inviteStaffBotLin.setVisibility(View.GONE);

		listView.setDivider(this.getResources().getDrawable(R.drawable.divider_bg));
		listView.setDividerHeight(1);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		// Title bar height and back icon size come from the app-wide layout proportions fetched in
		// onCreate.
		titeLayout.getLayoutParams().height = lp.titleH;
		Helper.setHeightAndWidth(backListImg, lp.title_backH, lp.title_backW);

		startLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				joinVideoMeet();
			}
		});


		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});


		topicEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The clear icon is shown only while the field holds text.
				if(StringUtil.isEmpty(editable.toString())){
					topic_del.setVisibility(View.GONE);
				} else {
					topic_del.setVisibility(View.VISIBLE);
				}
				
				
			}
		});
		
		topic_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clearing the text fires afterTextChanged, which then hides this icon.
				topicEt.setText("");
			}
		});
	}

	private void getMaxCapacity() {
		// The task answers through maxCapacityHandler rather than a return value, so capacity may
		// still be 100 when the user first acts.
		GetMaxCapacityTask maxTask = new GetMaxCapacityTask(this, maxCapacityHandler, null);
		//获取会议最大容量
		maxTask.getMaxCapacity();
	}

	/**
	 * Message code 0 carries the capacity in arg1, code 2 resets it to 100, and any other code
	 * leaves the current value.
	 */
	private Handler maxCapacityHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				capacity = msg.arg1;
				break;
			case 2:
				capacity = 100;
				break;
			}
		}
	};

	private Handler showbafflehandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the current selection only when it is non-empty, excludes the user, turns on same-name
	 * checking and caps the choice at capacity; the result arrives in onActivityResult under
	 * ACTIVITY_FOR_RESULT_ATTDS.
	 */
	private void chooseInviter() {

		//通信录选人
		Intent it = new Intent(this, SelectStaffActivity.class);
		if (attdsChoiced != null && attdsChoiced.size() > 0) {
			it.putExtra("newList", attdsChoiced);
		}
		it.putExtra("hasSelf", false);
		it.putExtra("is_judge_same_name", true);
		it.putExtra("enbale_choose_maxcapacity", capacity);
		startActivityForResult(it, ACTIVITY_FOR_RESULT_ATTDS);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * An empty number shows a short toast and stops here, so joinMeet is reached only with some
	 * text entered.
	 */
	private void joinVideoMeet(){
		if(StringUtil.isEmpty(topicEt.getText().toString())){
			T.showShort(this, "请输入会议号");
			return;
		}
		Helper.hideInputMethod(this, topicEt);
		joinMeet();
	}
	
	private void joinMeet(){
		
	}

	private void goback() {
		Helper.hideInputMethod(this, topicEt);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Creates the receiver once and reuses it, so register and unregister act on the same
	 * instance.
	 */
	private MeetingSucReceiver getMeetingSucInstance() {
		if (meetingSucReceiver == null) {
			meetingSucReceiver = new MeetingSucReceiver();
		}
		return meetingSucReceiver;
	}

	private void registerMeetingSucRec() {
		// The receiver listens only for the "intent_filter_meetingsuc" action.
		IntentFilter filter = new IntentFilter("intent_filter_meetingsuc");

		registerReceiver(getMeetingSucInstance(), filter);
	}

	private void unregisterMeetingSucRec() {
		// unregisterReceiver throws if the receiver was never registered, so the call is guarded
		// and the error is only logged.
		try {
			unregisterReceiver(getMeetingSucInstance());
		} catch (Throwable e) {
			CAMLog.e("respone VideoMeetingStartActivity", e.toString());
		}

	}

	private class MeetingSucReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * 查看参会人资料
	 * @param staffId
	 */
	private void goProfile(String staffId) {
		// Opens the profile screen only for a non-empty id that differs from the fixed id compared
		// below; otherwise the tap does nothing.
		if (!StringUtil.isEmpty(staffId)) {
			if (!"00000000000000000000000000000000".equals(staffId)) {
				Intent intent = new Intent(this,ProfileEditingActivity.class);
				intent.putExtra("back_type", 0);
				intent.putExtra("extra_staff_id",staffId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
