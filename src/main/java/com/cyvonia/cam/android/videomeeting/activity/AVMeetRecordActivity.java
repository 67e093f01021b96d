/*
 * Shows the records of one meeting in one of two modes, chosen by the "type" intent extra: 0 lists
 * voice records for playback and 1 lists text records that can be edited. onCreate reads the
 * meeting extras, builds the popup menu and the views, then queryList starts
 * GetVideoMeetRecordTask, whose result arrives on listHandler. listHandler fills the adapter for
 * the current mode, or hands a fresh list to it on later loads. In text mode the popup toggles
 * editing, saves changed records through SaveRecordsTask (answered on saveHandler), and copies,
 * shares, sends to chat or stores to the cloud the text built by getWholeWordRecords. A shared
 * MediaPlayer and a per-file AudioTrack map are created lazily and torn down by stopVoicePlay, and
 * a broadcast receiver forwards download progress to the voice adapter.
 */
package com.cyvonia.cam.android.videomeeting.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.index.PinYin;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.UploadFileDbReplaceAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.cyvonia.cam.android.videomeeting.adapter.AVMeetRecordAdapter;
import com.cyvonia.cam.android.videomeeting.adapter.AVMeetTextRecordAdapter;
import com.cyvonia.cam.android.videomeeting.bean.AVMeetRecord;
import com.cyvonia.cam.android.videomeeting.task.GetVideoMeetRecordTask;
import com.cyvonia.cam.android.videomeeting.task.SaveRecordsTask;
import com.cyvonia.cam.android.videomeeting.util.VideoMeetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVMeetRecordActivity extends BaseWatcherActivity {
	/**
	 * Holds the list last delivered to listHandler; each load replaces it rather than appending,
	 * and a header item may be inserted at index 0.
	 */
	private ArrayList<AVMeetRecord> videolist = new ArrayList<AVMeetRecord>();
	private LayoutProportion lp;
	private AVMeetRecordAdapter adapter;
	private XListView listView;
	private RelativeLayout titeLayout, baffleLayout, noDataLayout,tipLayout,editlayout,savelayout,copylayout;
	private MediaPlayer mediaPlayer;
	private LinearLayout convertLayout;
	private AVMeetTextRecordAdapter avMeetTextRecordAdapter;
	/**
	 * One AudioTrack per file path; stopVoicePlay sets the map to null, and getAudioTrack
	 * recreates it when needed.
	 */
	private HashMap<String, AudioTrack> audioTrackMap = new HashMap<String, AudioTrack>();
	/**
	 * When true, the next queryList shows the loading overlay and resets this flag, so
	 * pull-to-refresh reloads without the overlay; tapping the no-data view sets it again.
	 */
	private boolean isShowBaffle = true;
	private String meetid, backText, topic,duration;
	private long actualStart, endtime;
	/**
	 * 0 is the voice list and 1 the text list; read once in onCreate, it picks the adapter, the
	 * title controls and what convertLayout does.
	 */
	private int type = 0;
	private ClipboardManager clipboard;
	private PopupWindow popupWindow;
	private static final int REQUEST_CODE_MATES = 1;
	private String filePath,duration4Save;
	private ProReceiver proReceiver;
	/**
	 * Set true when editing starts or a save fails, false after a successful save; showPop reads
	 * it to show either the save or the edit item.
	 */
	private boolean isSaveVisible;//存储是否可见
	/**
	 * Receives GetVideoMeetRecordTask results: what 0 carries the record list in obj, what 2 an
	 * error text; every message first hides the overlay and ends the list's refresh state.
	 */
	private Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baffleLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case 0:
				ArrayList<AVMeetRecord> list = (ArrayList<AVMeetRecord>) msg.obj;
				videolist = list;
				// A null or empty result shows the no-data view and hides both the list and the
				// convert button.
				if (videolist == null || videolist.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					convertLayout.setVisibility(View.GONE);
				} else {
					//merge to list
					if(!StringUtil.isEmpty(topic) || !StringUtil.isEmpty(duration)){
						AVMeetRecord item = new AVMeetRecord();
						item.name = topic;
						item.content = duration;
						videolist.add(0, item);
					}
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					convertLayout.setVisibility(View.VISIBLE);
				}
				
				// The first delivery creates and attaches the adapter for this mode; later loads
				// only call setList, so the adapter and its edit flag survive a refresh.
				switch(type){
				case 0:
					if (adapter == null) {
						adapter = new AVMeetRecordAdapter(
								AVMeetRecordActivity.this, videolist, meetid,
								listView);
						adapter.recordType = type;
						listView.setAdapter(adapter);
					} else {
						adapter.setList(videolist);
					}
					break;
				case 1:
					if(avMeetTextRecordAdapter == null){
						avMeetTextRecordAdapter = new AVMeetTextRecordAdapter(
								AVMeetRecordActivity.this, videolist,meetid,listView);
						listView.setAdapter(avMeetTextRecordAdapter);
					}else{
						avMeetTextRecordAdapter.setList(videolist);
					}
					break;
				}
				
				
				break;

			// A failure shows its text if any, and the no-data view appears only if nothing was
			// loaded before, so a failed refresh keeps the old list on screen.
			case 2:
				String result = (String) msg.obj;
				if (!StringUtil.isEmpty(result)) {
					T.showShort(AVMeetRecordActivity.this, result);
				}
				if (videolist == null || videolist.size() <= 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the SaveRecordsTask result: what 0 leaves edit mode, what 2 keeps editing on so the
	 * user can retry, and shows the error text from obj.
	 */
	private Handler saveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(baffleLayout != null){
				baffleLayout.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 0:
				isSaveVisible = false;
				enableAdapterEditable(false);
				T.showShort(CAMApp.getInstance(), "保存成功");
				break;
			case 2:
				isSaveVisible = true;
				enableAdapterEditable(true);
				T.showLong(CAMApp.getInstance(), (String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avmeet_recordlist);
		
		type = getIntent().getIntExtra("type",0);
		meetid = getIntent().getStringExtra("id");
		topic = getIntent().getStringExtra("topic");
		actualStart = getIntent().getLongExtra("actualstarttime", 0);
		endtime = getIntent().getLongExtra("endtime", 0);
		// Both duration strings come from the same two timestamps, which default to 0 when the
		// extras are missing; duration is shown in the list header, duration4Save goes into
		// exported text.
		duration = VideoMeetUtil.buildDurationStr(actualStart, endtime);
		duration4Save = VideoMeetUtil.buildDurationStr4Save(actualStart, endtime);
		lp = CAMApp.getInstance().getProportion();
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The popup and its items must exist before any click can reach showPop or PopItemOnClick.
		initPopWindow();
		
		initView();
		// Must follow initView, because listHandler writes to the views it looks up.
		queryList(meetid,type);
		registerProRec();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases playback objects and the progress receiver when the screen goes away.
		stopVoicePlay();
		unregisterProRec();
	}
	
	private void initView() {
		// Inflates the loading overlay into baffleLayout, then wires the title, list, convert
		// button and the no-data retry.
		View promptViewBaffle = LayoutInflater.from(AVMeetRecordActivity.this)
				.inflate(R.layout.baffle_plate, null);
		ProgressBar progressBar = (ProgressBar) promptViewBaffle
				.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(progressBar);
		baffleLayout = (RelativeLayout) findViewById(R.id.baffleLayout);
		noDataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		baffleLayout.addView(promptViewBaffle);
		Helper.waitingOff(baffleLayout);

		titeLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
		convertLayout = (LinearLayout) findViewById(R.id.convertLayout);
		TextView convertTV = (TextView) findViewById(R.id.convert_tv);
		ImageView moreIV = (ImageView)findViewById(R.id.more_iv);
		// In text mode the convert label is replaced by the more icon and convertLayout stays
		// hidden until listHandler shows it after records load; a click then opens the popup.
		if(type == 1){
			convertTV.setVisibility(View.GONE);
			moreIV.setVisibility(View.VISIBLE);
			convertLayout.setVisibility(View.GONE);
		}else{
			convertTV.setVisibility(View.VISIBLE);
			moreIV.setVisibility(View.GONE);
		}
		
		ImageView backIV = (ImageView) findViewById(R.id.back_list_img);
		TextView backTV = (TextView) findViewById(R.id.tv_back);
		
		tipLayout = (RelativeLayout)findViewById(R.id.tip_lay);
		ImageView noneIV = (ImageView)findViewById(R.id.list_none_img);
		// The no-data image is a square 2.5 title heights wide, e.g. titleH 96 gives 240 by 240
		// (integer arithmetic).
		Helper.setHeightAndWidth(noneIV, lp.titleH*5/2, lp.titleH*5/2);
		
		if (!TextUtils.isEmpty(backText)) {
			backTV.setText(backText);
		}
		
		listView = (XListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		// Only pull-to-refresh is used; onRefresh reloads the whole list for the same meeting and
		// mode, and onLoadMore does nothing since paging is off.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						queryList(meetid,type);
					}

					@Override
					public void onLoadMore() {
					}
		});

		titeLayout.getLayoutParams().height = lp.titleH;
		Helper.setHeightAndWidth(backIV, lp.title_backH, lp.title_backW);

		backLay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						goback();
					}
		});

		convertLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				convertMeetRecord(v);
			}
		});

		noDataLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShowBaffle = true;
				queryList(meetid,type);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the member picker opened by the send item: a chosen staff opens a one-to-one
		// chat (receive_type 1), otherwise a non-empty group id opens a group chat (receive_type
		// 2); both pass filePath, the text file written just before the picker opened.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MATES) {
			Staff Staffs = (Staff) data.getSerializableExtra("staff");
			if (Staffs != null) {
				Intent chat = new Intent(this, ChatActivity.class);
				chat.putExtra("user", Staffs.getId());
				chat.putExtra("receive_type", 1);
				chat.putExtra("user_name", Staffs.getName());
				chat.putExtra("path", filePath);
				startActivityForResult(chat, requestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				String group = data.getStringExtra("group");
				String groupName = data.getStringExtra("group_name");
				if (!StringUtil.isEmpty(group)) {
					Intent intent = new Intent(
							this,
							ChatActivity.class);
					intent.putExtra("user", group);
					intent.putExtra("receive_type", 2);
					intent.putExtra("user_name", groupName);
					intent.putExtra("path", filePath);
					startActivityForResult(intent, requestCode);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	}

	private void queryList(String meetId, int type) {
		// The overlay is shown at most once per set of isShowBaffle; listHandler hides it when the
		// task answers.
		if (isShowBaffle) {
			baffleLayout.setVisibility(View.VISIBLE);
			isShowBaffle = false;
		}
		new GetVideoMeetRecordTask(AVMeetRecordActivity.this, listHandler, null)
				.getAVMeetRecord(meetId, type);
	}

	/**
	 * Returns the cached track for a path, or creates a streaming track for 16 kHz mono 16-bit PCM
	 * with the smallest buffer the platform allows and caches it; the map is rebuilt if
	 * stopVoicePlay nulled it.
	 */
	public AudioTrack getAudioTrack(String filepath) {
		if (audioTrackMap == null) {
			audioTrackMap = new HashMap<String, AudioTrack>();
		}
		if (audioTrackMap.get(filepath) == null) {
			int sampleRate = 16000;
			int channel = AudioFormat.CHANNEL_OUT_MONO;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channel,
					audioFormat);
			AudioTrack audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC, sampleRate, channel, audioFormat,
					minBufferSize, AudioTrack.MODE_STREAM);
			audioTrackMap.put(filepath, audioTrack);
			return audioTrack;
		} else {
			return audioTrackMap.get(filepath);
		}
	}

	/**
	 * Replaces the cached track for that path.
	 */
	public void setAudioTrack(String file,AudioTrack atrack) {
		audioTrackMap.put(file, atrack);
	}
	
	/**
	 * Lazily creates the shared player; stopVoicePlay releases it and sets it to null, so the next
	 * call makes a new one.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	private void convertMeetRecord(View v) {
		// Playback is stopped before switching views or opening the menu.
		stopVoicePlay();
		switch(type){
		// Voice mode opens a new instance of this same activity in text mode, passing the same
		// meeting id, topic and times.
		case 0://语音转文字
			Intent intent = new Intent(AVMeetRecordActivity.this,
					AVMeetRecordActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("id", meetid);
			intent.putExtra("topic", topic);
			intent.putExtra("actualstarttime", actualStart);
			intent.putExtra("endtime",endtime);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1://编辑文字记录
			// Text mode opens the more popup anchored at the clicked view.
			morePopOnClick(v);
			break;
		}
	}

	private void goback() {
		// Used by both the back button and the back key so both get the slide-right animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void stopVoicePlay(){
		// Every step sits in one try that swallows any Throwable, so a failure in one step skips
		// the steps after it.
		try{
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(audioTrackMap != null && audioTrackMap.size() > 0){
			for(Map.Entry<String,AudioTrack> entry : audioTrackMap.entrySet()){  
				// Null entries and null tracks are skipped; each other track is stopped and
				// released before the map is cleared.
				if(entry == null || entry.getValue() == null)continue; 
				AudioTrack at = entry.getValue();
				at.stop();
				at.release();
			}  
			audioTrackMap.clear();
			audioTrackMap = null;
		}
		// Voice item animations are stopped along with the audio.
		if(adapter != null){
			adapter.stopAllAnim();
		}
		
		}catch(Throwable t){
			
		}
	}
	
	private void morePopOnClick(View v) {
		// The popup is placed at the anchor's screen x, and y moves down by half the gap between
		// title and back icon heights, e.g. titleH 96 and title_backH 48 give 24 dip converted to
		// pixels.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1] + DensityUtil.dip2px(this, (lp.titleH-lp.title_backH)/2);
		showPop(v, x - DensityUtil.dip2px(this, 0), y);
	}
	
	private void showPop(View parent, int x, int y) {
		// 显示窗口
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		
		if(isSaveVisible){
			savelayout.setVisibility(View.VISIBLE);
			editlayout.setVisibility(View.GONE);
		}else{
			savelayout.setVisibility(View.GONE);
			editlayout.setVisibility(View.VISIBLE);
		}
		
		// The copy item is shown only from API 11, the level the ClipData call in PopItemOnClick
		// requires.
		if (Build.VERSION.SDK_INT >= 11) {
			copylayout.setVisibility(View.VISIBLE);
		}else{
			copylayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inflates the menu and looks up its items; cloud and send are shown and clickable only when
	 * the matching CAMApp flags are on, while share is always clickable.
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_avmeet_text_record_more, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		editlayout = (RelativeLayout)view.findViewById(R.id.editLayout);
		savelayout = (RelativeLayout)view.findViewById(R.id.saveLayout);
		copylayout = (RelativeLayout)view.findViewById(R.id.copyLayout);
		
		editlayout.setOnClickListener(new PopItemOnClick());
		savelayout.setOnClickListener(new PopItemOnClick());
		copylayout.setOnClickListener(new PopItemOnClick());
		
		RelativeLayout cloudLay = (RelativeLayout) view
				.findViewById(R.id.cloudLayout);
		RelativeLayout sendLay = (RelativeLayout) view
				.findViewById(R.id.sendLayout);
		if (!CAMApp.isCloudOpen) {
			cloudLay.setVisibility(View.GONE);
		} else {
			cloudLay.setVisibility(View.VISIBLE);
			cloudLay.setOnClickListener(new PopItemOnClick());
		}
		view.findViewById(R.id.shareLayout).setOnClickListener(
				new PopItemOnClick());
		if (!CAMApp.isChatOpen) {
			sendLay.setVisibility(View.GONE);
		} else {
			sendLay.setVisibility(View.VISIBLE);
			sendLay.setOnClickListener(new PopItemOnClick());
		}
	}
	
	/**
	 * One listener for all menu items, dispatching on view id; the popup is dismissed after any
	 * item.
	 */
	private class PopItemOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.saveLayout:
				// Editing is turned off before saving; saveHandler turns it back on after a
				// failure, and saveWordRecords does so on its early returns.
				enableAdapterEditable(false);
				saveWordRecords();
				break;
			case R.id.editLayout:
				isSaveVisible = true;
				enableAdapterEditable(true);
				break;
			case R.id.copyLayout:
				// Copies the full text as a plain clip labelled "videomeetrecord"; the toast
				// appears only if the clipboard then reports a clip.
				if (Build.VERSION.SDK_INT >= 11) {
					String originStr = getWholeWordRecords();
					ClipData cData = ClipData.newPlainText("videomeetrecord",
							originStr);
					clipboard.setPrimaryClip(cData);
					if (clipboard.hasPrimaryClip()) {
						T.showShort(CAMApp.getInstance(), "复制成功");
					}
				}
				break;
			case R.id.cloudLayout:
				save2Cloud();
				break;

			case R.id.shareLayout:
				try{
					// Writes the text to a file with saveTxtDoc and offers it through ACTION_SEND
					// as a file Uri; no matching app gives one toast, any other error a generic
					// toast.
					filePath = VideoMeetUtil.saveTxtDoc(topic,duration4Save,getWholeWordRecords());
					File picFile = new File(filePath);
			        Intent intent = new Intent(Intent.ACTION_SEND);
			        intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(picFile));
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        intent.setType(VideoMeetUtil.getMimeType(filePath));
			        startActivity(intent);
				}catch(ActivityNotFoundException e){
					T.showShort(CAMApp.getInstance(), "无可供分享的程序");
				}catch(Throwable t){
					T.showShort(CAMApp.getInstance(), "分享异常");
				}
				break;

			case R.id.sendLayout:// 发送到聊天
				// The file path goes into filePath, read by onActivityResult, and into the
				// app-wide holder before the member picker opens with REQUEST_CODE_MATES.
				filePath = VideoMeetUtil.saveTxtDoc(topic,duration4Save,getWholeWordRecords());
				CAMApp.getInstance().setFilePath(filePath);
				Intent intent = new Intent(AVMeetRecordActivity.this,
						SelectStaffActivity.class);
				intent.putExtra("hasSelf", false);
				intent.putExtra("type", 1);
				intent.putExtra("selectGroupWay", 1);
				startActivityForResult(intent, REQUEST_CODE_MATES);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				break;
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	}

	private void saveWordRecords(){
		// An empty meeting id stops here and re-enables editing so the changes are not lost.
		if(StringUtil.isEmpty(meetid)){
			T.showShort(CAMApp.getInstance(),"会议id为空");
			enableAdapterEditable(true);
			return;
		}
		// If the text adapter or its records are null nothing is sent and editing stays off.
		if(avMeetTextRecordAdapter != null && avMeetTextRecordAdapter.getRecords() != null){
			ArrayList<AVMeetRecord> mlist = avMeetTextRecordAdapter.getRecords();
			ArrayList<AVMeetRecord> alist = new ArrayList<AVMeetRecord>();
			int count = mlist.size();
			for(int i = 0;i < count;i++){
				AVMeetRecord record = mlist.get(i);
				// Only records with a non-empty modifyconent, i.e. edited ones, are sent.
				if(record != null && !StringUtil.isEmpty(record.modifyconent)){
					alist.add(record);
				}
			}
			if(alist.size() == 0){
				T.showShort(CAMApp.getInstance(),"未做任何修改，无需保存");
				enableAdapterEditable(true);
				return;
			}
			// The overlay stays up until saveHandler hides it.
			baffleLayout.setVisibility(View.VISIBLE);
			new SaveRecordsTask(AVMeetRecordActivity.this, saveHandler,null).saveRecords(meetid,alist);
		}
	}
	
	/**
	 * 获得完整的文字记录包括文件名（topic）+时长+完整文字内容
	 * @return
	 */
	private String getWholeWordRecords(){
		StringBuilder sb = new StringBuilder();
		if(!StringUtil.isEmpty(topic)){
			sb.append(topic);
			sb.append("\n");
		}
		if(!StringUtil.isEmpty(duration4Save)){
			sb.append(duration4Save);
			sb.append("\n");
		}
		
		if(avMeetTextRecordAdapter != null && avMeetTextRecordAdapter.getRecords() != null){
			ArrayList<AVMeetRecord> list = avMeetTextRecordAdapter.getRecords();
			int count = list.size();
			for(int i = 0;i< count;i++){
				AVMeetRecord record = list.get(i);
				// Records with an empty staffid are left out of the text.
				if(record == null || StringUtil.isEmpty(record.staffid)){
					continue;
				}
				AVMeetRecord tmpRecord = record;
				if(StringUtil.isEmpty(tmpRecord.modifyconent)){
					sb.append(tmpRecord.content);
				}else{
					sb.append(tmpRecord.modifyconent);
				}
				sb.append("\n");
				sb.append(tmpRecord.name);
				sb.append("　");
				sb.append(DateFormatUtil.LEAVE_FULL_FORMATE_WITH_SPACE.format(new Date(tmpRecord.showtime)));
				sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 保存到云盘
	 */
	private void save2Cloud(){
		baffleLayout.setVisibility(View.VISIBLE);
		// Writes the text file; an empty path means the write failed, and a path whose file is
		// missing is reported separately.
		String saveFilePath = VideoMeetUtil.saveTxtDoc(topic,duration4Save,getWholeWordRecords());
		baffleLayout.setVisibility(View.GONE);
		if(!StringUtil.isEmpty(saveFilePath)){
			File fi = new File(saveFilePath);
			if(fi.exists()){
				ArrayList<FileBean> mmLatelyFileBeans = new ArrayList<FileBean>();

				// The same id, an MD5 of a random UUID, serves as file id and runnable id.
				String id = MD5.encode(UUID.randomUUID().toString());
				FileBean mLatelyFileBean = new FileBean();

				mLatelyFileBean.setDate(CAMApp.getServerTimeLong());
				mLatelyFileBean.setId(id);
				mLatelyFileBean.setParent("00000000000000000000000000000000");
				mLatelyFileBean.setRunnableId(id);
				String name = fi.getName();
				mLatelyFileBean.setName(name);
				mLatelyFileBean.setOriName(name);
				mLatelyFileBean.setTarFolderId(null);
				mLatelyFileBean.setPath(saveFilePath);
				mLatelyFileBean.setPhonetic(PinYin.transform(fi.getName()));
				mLatelyFileBean.setSize(fi.length());
				mLatelyFileBean.setRecent(true);
				mLatelyFileBean.setStatus(6);
				mLatelyFileBean.setDirectory(fi.isDirectory());
				mLatelyFileBean.setDescription("存到云盘");
				mLatelyFileBean.setType(2);
				mmLatelyFileBeans.add(mLatelyFileBean);

				// The single FileBean is written through the current tenant's recent-file database
				// by UploadFileDbReplaceAsyncTask on the thread pool, off the UI thread.
				LatelyFileDbHelper ldbOpenHelper = CAMApp.getInstance()
						.getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
				new UploadFileDbReplaceAsyncTask(mmLatelyFileBeans,
						this, ldbOpenHelper,null)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, 0);
			} else {
				T.showShort(CAMApp.getInstance(), "文件不存在");
			}
		}else{
			T.showShort(CAMApp.getInstance(), "存储文件失败");
		}
	}
	
	// 开启 or 禁止编辑
	private void enableAdapterEditable(boolean isEnable) {
		// Only the text adapter has an edit flag; in voice mode it is null and this does nothing,
		// and the redraw applies the flag to the visible rows.
		if (avMeetTextRecordAdapter != null) {
			avMeetTextRecordAdapter.isEditable = isEnable;
			avMeetTextRecordAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onHomePressed() {
		// Pressing or long-pressing home stops playback without finishing the screen.
		super.onHomePressed();
		stopVoicePlay();
	}

	@Override
	public void onHomeLongPressed() {
		super.onHomeLongPressed();
		stopVoicePlay();
	}
	
	private ProReceiver getProRecInstance(){
		// Lazily creates one receiver so register and unregister act on the same instance.
		if(proReceiver == null){
			proReceiver = new ProReceiver();
		}
		return proReceiver;
	}

	private void registerProRec(){
		proReceiver = getProRecInstance();
		// Listens for the "download_progress_filter_action" broadcast.
		registerReceiver(proReceiver, new IntentFilter("download_progress_filter_action"));
	}

	private void unregisterProRec(){
		if(proReceiver != null){
			try{
				// Errors from unregistering, such as a receiver that was never registered, are
				// ignored.
				unregisterReceiver(proReceiver);
			}catch(Throwable t){}
		}
	}

	private class ProReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress defaults to -1 when absent; it is forwarded only when an id is present and
			// the voice adapter exists, so text mode ignores these broadcasts.
			String id = intent.getStringExtra("fid");
			int progress = intent.getIntExtra("progress",-1);
			if(!StringUtil.isEmpty(id) && adapter != null){
				adapter.updateProgress(id, progress);
			}
		}
	}
}
