package com.cyvonia.cam.android.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.adapter.MeetFileAdapter;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewMeetingDetailActivity extends BaseWatcherActivity {
	public RelativeLayout baffleLayout;
	private MRBookBean meetingBean;
	private InstantAutoComplete edt_theme, edt_loc;
	private TextView startTimeTv;
	private Staff hostStaff;
	private ArrayList<Staff> ccsChoiced, attdsChoiced;
	private ArrayList<FileBean> fileList;
	private ArrayList<PicInfo> delPicList;
	private ArrayList<FileBean> delFileList;
	private LocationClient mLocClient;
	private boolean hasModifyFinish;
	private MeetFileAdapter adapter;
	private RelativeLayout checkClearLay;
	
	private MeetingCheck meetCheck;
	private TextView checkTv;
	private boolean click_able;
	private MeetPhotoUtil photoUtil;
	private int remindType;
	public int remindspaceMinute;
	public long remindspaceTime;
	private ArrayList<Integer> remindtime;
	/**
	 * Receiver for picture updates
	 */
	private class UpdataPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			CAMLog.v("respone", "\u63a5\u6536\u5230\u5e7f\u64ad");
			if(photoUtil != null && meetingBean != null){
				CAMLog.v("respone", "\u63a5\u6536\u5230\u5e7f\u64ad1");
				String recordid = intent.getStringExtra("recordid");
				// Only broadcasts whose recordid equals this meeting's book id are applied, so
				// updates for other records are ignored.
				if (!TextUtils.isEmpty(recordid)
						&& recordid.equals(meetingBean.getBookid())) {
					photoUtil.updatePic(intent);			
				}
			}
		}
	}
	
	/**
	 * Receiver for picture deletion
	 */
	private class DelPicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PicInfo pic = (PicInfo) intent.getSerializableExtra("picinfo");
			if(pic != null){
				// The deleted picture is kept in delPicList and the picture index drops by one to
				// stay in step with the shown pictures.
				delPicList.add(pic);
				photoUtil.subtractIndex();
			}			
		}
	}
	
	/**
	 * Receiver for file updates
	 */
	private class UpdataFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			String oldFileId = intent
					.getStringExtra("fileid");
			// Without an old id, match the file by its current id
			if (TextUtils.isEmpty(oldFileId)) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fb = fileList.get(i);
					if (fileBean.getId().equals(fb.getId())) {
						fb.setProgress(fileBean.getProgress());
						fb.setStatus(fileBean.getStatus());
						adapter.notifyDataSetChanged();
						break;
					}
				}
				return;
			}
			for (int i = 0; i < fileList.size(); i++) {
				FileBean fb = fileList.get(i);
				if (oldFileId.equals(fb.getId())) {
					// The entry found by the old id takes the id carried in the bean, so later
					// updates must match on the new id.
					fb.setId(fileBean.getId());
					fb.setProgress(fileBean.getProgress());
					fb.setStatus(fileBean.getStatus());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * Receiver for download status updates
	 */
	private class DownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			if (fileBean != null) {
				for (int i = 0; i < fileList.size(); i++) {
					FileBean fb = fileList.get(i);
					if (fb.getId().equals(fileBean.getId())) {
						fb.setStatus(fileBean.getStatus());
						fb.setProgress(fileBean.getProgress());
						break;
					}
				}
				// The adapter is refreshed even when no entry matched.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Receiver for file deletion
	 */
	private class DelFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileId = intent
					.getStringExtra("fileid");
			CAMLog.v("respone", "\u6267\u884c");
			if (TextUtils.isEmpty(fileId)) {
				return;
			}
			for (int i = 0; i < fileList.size(); i++) {
				FileBean fb = fileList.get(i);
				// The loop stops right after removing, because the list changed under the index.
				if (fb.getId().equals(fileId)) {
					fileList.remove(fb);
					// The removed file is kept in delFileList so the deletion can be carried
					// through later.
					delFileList.add(fb);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs automaticDownLoad in the background
	 *
	 */
	class AutomaticTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... arg0) {
			automaticDownLoad();
			return null;
		}
	}

	private class HostListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this,SelectStaffActivity.class);
			sintent.putExtra("type", 1);
			sintent.putExtra("hasSelf", true);
			// The request codes 1002 to 1006 tell each picker's result apart when it comes back.
			startActivityForResult(sintent, 1004);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		
	}
	
	private class MemberHostOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Nothing opens when no host has been chosen.
			if(hostStaff != null){
				ArrayList<Staff> members = new ArrayList<Staff>();
				members.add(hostStaff);
				Intent intent = new Intent(NewMeetingDetailActivity.this,MeetMemberActivity.class);
				intent.putExtra("members", members);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}		
		}	
	}
	
	private class CCsListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this,SelectStaffActivity.class);
			// The current optional participants are preselected. The participants are passed as
			// disabled, so one person cannot be in both lists.
			if(ccsChoiced != null && ccsChoiced.size() > 0){
				sintent.putExtra("newList", ccsChoiced);
			}
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				sintent.putExtra("disable_click_list", attdsChoiced);
			}
			sintent.putExtra("message", "\u5df2\u88ab\u8bbe\u7f6e\u4e3a\u53c2\u4e0e\u4eba\uff0c\u662f\u5426\u5c06\u5176\u79fb\u52a8\u5230\u53ef\u9009\u53c2\u4e0e\u4eba");
			startActivityForResult(sintent, 1003);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	private class MemberCCOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// With no optional participants, a short notice is shown instead of the list.
			if(ccsChoiced != null && ccsChoiced.size() > 0){
				Intent intent = new Intent(NewMeetingDetailActivity.this,MeetMemberActivity.class);
				intent.putExtra("members", ccsChoiced);
				intent.putExtra("type", 4);
				intent.putExtra("intent_title", "\u53ef\u9009\u53c2\u4e0e\u4eba");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				T.showShort(CAMApp.getInstance(), "\u6ca1\u6709\u53ef\u9009\u53c2\u4e0e\u4eba");
			}
		}			
	}
	
	private class AttdsListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this,SelectStaffActivity.class);
			// Mirror of the optional-participant picker. The other list is disabled, and the user
			// cannot remove themselves.
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				sintent.putExtra("newList", attdsChoiced);
			}
			if(ccsChoiced != null && ccsChoiced.size() > 0){
				sintent.putExtra("disable_click_list", ccsChoiced);
			}
			sintent.putExtra("hasSelf", false);
			sintent.putExtra("message", "\u5df2\u88ab\u8bbe\u7f6e\u4e3a\u53ef\u9009\u53c2\u4e0e\u4eba\uff0c\u662f\u5426\u5c06\u5176\u79fb\u52a8\u5230\u53c2\u4e0e\u4eba");
			sintent.putExtra("can_del_self",false);
			startActivityForResult(sintent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}	
	}
	
	private class MemberAttdOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if(attdsChoiced != null && attdsChoiced.size() > 0){
				Intent intent = new Intent(NewMeetingDetailActivity.this,MeetMemberActivity.class);
				intent.putExtra("members", attdsChoiced);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}	
	}
	
	private SimpleDateFormat format;
	private ArrayAdapter<String> themeAdapter;
	private ArrayAdapter<String> placeAdapter;
	
	private class TimeChooseListener implements View.OnClickListener {
		private boolean isStart;
		
		public TimeChooseListener(boolean isStart) {
			this.isStart = isStart;
		}
		
		@Override
		public void onClick(View v) {
			// click_able blocks repeat taps until the picker resets it, so only one time dialog
			// opens at a time.
			if(click_able){
				Helper.hideInputMethod(NewMeetingDetailActivity.this, edt_theme);
				click_able = false;				
				if (isStart) {
					showTime(0);
				} else {
					// Choosing the end time marks it as set by the user.
					hasModifyFinish = true;
					showTime(1);
				}
			}			
		}
	}
	
	private class SaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			submit();
		}
	}
	
	private class ShowHistoryThemeListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ArrayList<String> themeList = CAMApp
					.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryTheme();
			// With an empty field, the top three history themes are offered. Otherwise the
			// existing suggestions are filtered by the typed text.
			if(TextUtils.isEmpty(edt_theme.getText().toString())){
				themeAdapter = new ArrayAdapter<String>(NewMeetingDetailActivity.this,
						R.layout.edit_history_item, themeList);
				edt_theme.setAdapter(themeAdapter);
				themeAdapter.notifyDataSetChanged();
				edt_theme.showDropDown();
			}else{
				edt_theme.actionFilter();
			}
			// Returning false lets the field handle the touch as usual, for focus and cursor.
			return false;
		}
	}
	
	private class ShowHistoryPlaceListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ArrayList<String> placeList = CAMApp
					.getInstance()
					.getMeetingDbHelper(CAMApp.getInstance().getTenant()).getTop3HistoryPlace();
			// Same as the theme field, using the top three history places.
			if(TextUtils.isEmpty(edt_loc.getText().toString())){
				placeAdapter = new ArrayAdapter<String>(NewMeetingDetailActivity.this,
						R.layout.edit_history_item, placeList);
				edt_loc.setAdapter(placeAdapter);
				placeAdapter.notifyDataSetChanged();
				edt_loc.showDropDown();
			}else{
				edt_loc.actionFilter();
			}
			// Returning false keeps the normal touch handling of the field.
			return false;
		}
	}
	
	private class RemindListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent sintent = new Intent(NewMeetingDetailActivity.this, MeetRemindActivity.class);			
			sintent.putExtra("back_text", "\u4f1a\u8bae\u8be6\u60c5");
			sintent.putExtra("extra_remind_advance_value", remindspaceMinute);
			sintent.putExtra("alarmtime", remindspaceTime);
			sintent.putExtra("method", remindtime);
			// remindType 0 maps to 9700 and 1 maps to 9800. Any other value falls back to 9700
			// with an advance of -1 and an empty method list, replacing the extras set above.
			if(remindType == 0){
				sintent.putExtra("type", 9700);
			}else if(remindType == 1){
				sintent.putExtra("type", 9800);	
			}else{
				sintent.putExtra("type", 9700);	
				sintent.putExtra("extra_remind_advance_value", -1);
				sintent.putExtra("method", new ArrayList<Integer>());
			}
			// If the shown start time does not parse, 0 is sent as the start time.
			long startTime = 0;
			try {
				startTime = format.parse(startTimeTv.getText().toString()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();			
			}
			sintent.putExtra("starttime", startTime);
			startActivityForResult(sintent,1005);
		}
	
	}
	
	private class CheckOnClickListener implements View.OnClickListener {
		private boolean isShowSave;
		
		public CheckOnClickListener(boolean isShowSave) {
			this.isShowSave = isShowSave;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(NewMeetingDetailActivity.this,
					MeetSearchLocActivity.class);
			// The current check location, possibly null, goes to the search screen. isShowSave
			// decides whether that screen shows a save button.
			intent.putExtra("extra_check_loc", meetCheck);
			intent.putExtra("extra_show_savebtn", isShowSave);
			startActivityForResult(intent,
					1006);
		}
	}
	
	private class ClearCheckOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clearing the check location also hides the clear button.
			meetCheck = null;
			checkTv.setText("");
			checkClearLay.setVisibility(View.GONE);
		}	
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			
			NewMeetingDetailActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					// The waiting overlay is cleared before the null check, so a null fix still
					// releases the screen.
					Helper.waitingOff(baffleLayout);
					if (location == null)
						return;
					if(mLocClient != null){
						mLocClient.stop();
					}
					location.getAddrStr();
					// The first fix stops the client, so each request sends one reply.
					double lon = location.getLatitude();
					double lat = location.getLongitude();
					
					// The overlay goes back on while the reply task with type 4 runs for this
					// meeting's book id.
					Helper.waitingOn(baffleLayout);
					new MeetReplyTask(NewMeetingDetailActivity.this, new AddReplyHandler(
							4), null).exe(meetingBean.getBookid(),
							4, null, null, lon, lat, null);
				}});		
		}	
	}	
}
