package com.cyvonia.cam.android.meeting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.util.GetAttdsCCsUtil;
import com.cyvonia.cam.android.meeting.util.MeetCheckUtil;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.bean.RepeatBean;
import com.cyvonia.cam.android.meetingroom.task.BookAddOrModifyTask;
import com.cyvonia.cam.android.meetingroom.task.CalculateFeesTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.datepicker.CustomDatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NewMeetingDetailActivity extends BaseWatcherActivity
{
//	 接收下载进度的消息
	private DownReceiver downRec;
//	接收删除文件的广播
	private DelFileReceiver delReceiver;
	private RepeatBean repeatBean;
	private boolean click_able;// 用于防抖，保证在0.5s之内不重复打开时间选择器
	private int timespace;//间隔时间
	private int remindType;
	private String roomId;
	private MRBookBean meetingBean;
	private String mrlocation;
	private long startTime;
	private long endTime;// 结束时间，毫秒值
	private boolean hasModifyFinish;// 会议编辑界面，用户是否修改过结束时间。
	public long remindspaceTime;//会议前提醒时间
	public int remindspaceMinute;//会议前提醒分钟
	private boolean serviceprice;
	private boolean servicecount;
//	会议室是否收费
	private boolean fees;

	private SimpleDateFormat format;
	private boolean isRepeatMeet;// 是否重复会议

	/**加载框*/
	public RelativeLayout baffleLayout;

	private class DownReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			FileBean fb = (FileBean)intent.getSerializableExtra("extra_file_bean");
			if (fb != null)
			{
				for (int i = 0; i < fileList.size(); i++)
				{
					FileBean item = fileList.get(i);
					// Only the first file with a matching id is updated. The list is refreshed
					// even when no id matches.
					if (item.getId().equals(fb.getId()))
					{
						item.setStatus(fb.getStatus());
						item.setProgress(fb.getProgress());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class DelFileReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String fileid = intent.getStringExtra("fileid");
			CAMLog.v("respone", "执行");
			// A null or empty file id is ignored before the list is touched.
			if(fileid==null||fileid.equals(""))
			{
				return;
			}
			for (int i = 0; i < fileList.size(); i++)
			{
				FileBean item = fileList.get(i);
				if (item.getId().equals(fileid))
				{
					// A deleted file moves to delFileList, so the save can tell the server to
					// remove it. Only the first match is moved.
					fileList.remove(item);
					delFileList.add(item);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}


//	监听删除图片的广播
	private DelPicReceiver delPicReceiver;

	private class DelPicReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			PicInfo picInfo = (PicInfo)intent.getSerializableExtra("picinfo");
			if (picInfo != null)
			{
				// A deleted picture is recorded for the server, and photoUtil's index is reduced
				// by one to keep its count in step.
				delPicList.add(picInfo);
				photoUtil.subtractIndex();
			}
		}
	};

	private class UpdataPicReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			CAMLog.v("respone", "接收到广播");
			if (photoUtil == null || meetingBean == null)
			{
				return;
			}
			CAMLog.v("respone", "接收到广播1");
			String meetingID = intent.getStringExtra("recordid");
			// Picture updates for other meetings are ignored. The broadcast must carry this
			// meeting's bookid.
			if (TextUtils.isEmpty(meetingID) || !meetingID.equals(meetingBean.getBookid()))
			{
				return;
			}
			photoUtil.updatePic(intent);
		}
	}

	private UpdataPicReceiver picReceiver;
	private UpdataFileReceiver fileReceiver;
	private Handler saveHandler;

	private void removeSum(MRBookBean book)
	{
		// When the last paid service is the "服务设施合计" summary row, it is removed. This keeps the
		// total from being sent as a real service. A null or empty list is left unchanged.
		if ((book.paidservices != null) && (book.paidservices.size() > 0)
				&& (book.paidservices.get(book.paidservices.size() - 1).name).equals("服务设施合计"))
		{
			book.paidservices.remove(book.paidservices.size() - 1);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// Android 13 and later require an explicit export flag for runtime receivers. These
		// receivers only take the app's own broadcasts, so they are registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Each receiver is created and registered only while its field is null, so repeated resumes
	 * never register it twice. The fields are never cleared here, so registration happens once per
	 * activity instance.
	 */
	@Override
	protected void onResume()
	{
		// 注册广播(接收图片列表的广播)
		if (picReceiver == null)
		{
			IntentFilter picFilter = new IntentFilter(
					"pic_update_meeting_progress_filter");
			picReceiver = new UpdataPicReceiver();
			registerAppReceiver(picReceiver, picFilter);
		}
		if (fileReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"file_update_meeting_progress_filter");
			fileReceiver = new UpdataFileReceiver();
			registerAppReceiver(fileReceiver, filter);
		}

		if(downRec==null)
		{
			IntentFilter filter = new IntentFilter("file_progress_intent_filter");
			downRec = new DownReceiver();
			registerAppReceiver(downRec, filter);
		}

		if(delReceiver == null)
		{
			IntentFilter filter = new IntentFilter("file_del_intent_filter");
			delReceiver = new DelFileReceiver();
			registerAppReceiver(delReceiver, filter);
		}


		if (delPicReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.cyvonia.action.broadcast");
			delPicReceiver = new DelPicReceiver();
			registerAppReceiver(delPicReceiver, filter);
		}
		// The superclass onResume runs only after all receivers are in place.
		super.onResume();
	}

	private RelativeLayout repeatendLay,bottomBtnLay,costLay;//costLay费用View,
	private TextView repeatendTv,submitTv;
	private TextView tv_repeat;
	private InstantAutoComplete edt_loc, edt_theme;
	private RelativeLayout meetRoomrLay;//会议室View,
	/**底部弹出框父布局*/
	private RelativeLayout bottomReplayParentLay;
	/**费用*/
	private Handler calFeesHandler;
	private TextView startTimeTv,finishTimeTv;
	private MeetingCheck meetCheck;//签到签退

	private void setRepeatText()
	{
		if (repeatBean != null)
		{
			switch (repeatBean.mode)
			{
				case 0://不重复
					tv_repeat.setText("不重复");
					repeatendLay.setVisibility(View.GONE);
					// When there is no repeat, the end type, count and date are reset, so an old
					// end rule is not saved with a one-off meeting.
					repeatBean.endType = -1;
					repeatBean.count = 0;
					repeatBean.date = 0;
					break;
				case 1://每天重复
				{
					String item = "";
					if (repeatBean.space == 1)
					{
						item = "每天重复";
					}
					else
					{
						// A space other than 1 shows the interval, so a space of 3 gives "每3天重复".
						item = "每" + repeatBean.space + "天重复";
					}
					tv_repeat.setText(item);
					repeatendLay.setVisibility(View.VISIBLE);
				}
					break;
				case 2://每周重复
					// Weekly and monthly modes with no selected days leave the text and the end
					// row as they were.
					if (repeatBean.everyWeek != null && repeatBean.everyWeek.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("每" + repeatBean.space + "周");
						sb.append(" " + MRUtil.getWeexText(repeatBean.everyWeek));
						tv_repeat.setText(sb.toString());
						repeatendLay.setVisibility(View.VISIBLE);
					}
					break;
				case 3://每月重复
					if (repeatBean.everyMonth != null && repeatBean.everyMonth.size() > 0)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("每" + repeatBean.space + "个月");
						for (int i = 0; i < repeatBean.everyMonth.size(); i++)
						{
							int day = repeatBean.everyMonth.get(i);
							// Days are joined with "、", and only the last one gets the suffix. For
							// example, a space of 2 with days [1, 15] gives "每2个月1、15号重复".
							if (i == repeatBean.everyMonth.size() - 1)
							{
								sb.append(day + "号重复");
							}
							else
							{
								sb.append(day + "、");
							}

						}
						tv_repeat.setText(sb.toString());
						repeatendLay.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}
		else
		{
			tv_repeat.setText("不重复");
			repeatendLay.setVisibility(View.GONE);
		}
	}

	private void setRepeatfinshText()
	{
		String text = "";
		// Any endType other than 0, 1 or 2 leaves the end text empty.
		switch (repeatBean.endType)
		{
			case 0:
			{
				text = "永不结束";
			}
				break;
			case 1:
			{
				text = "执行" + repeatBean.count + "次后结束重复";
			}
				break;
			case 2:
			{
				text = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(repeatBean.date)) + "后结束重复";
			}
				break;
		}
		repeatendTv.setText(text);
	}

	private boolean needListenBack;

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// While needListenBack is set, Back first closes an open bottom sheet and brings back the
		// buttons. Otherwise it calls goback and then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && needListenBack)
		{
			if (bottomReplayParentLay != null && bottomReplayParentLay.getVisibility() == View.VISIBLE)
			{
				bottomReplayParentLay.setVisibility(View.GONE);
				bottomBtnLay.setVisibility(View.VISIBLE);
				return true;
			}
			else
			{
				goback();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * type是否开始时间
	 */
	private void showTime(final int type)
	{
		// 会议开始时间范围年份显示2000-2099年
		Calendar calstart = Calendar.getInstance();
		Calendar calend = Calendar.getInstance();
		// The picker only offers dates from 2000-01-01 00:00 to 2099-12-31 23:59.
		calstart.set(2000, 0, 1, 0, 0, 0);
		calstart.set(Calendar.MILLISECOND, 0);
		calend.set(2099, 11, 31, 23, 59, 0);
		calend.set(Calendar.MILLISECOND, 0);
		CustomDatePicker timePick = new CustomDatePicker(NewMeetingDetailActivity.this, new CustomDatePicker.ResultHandler()
		{
			@Override
			public void handle(String choosed)
			{
				try
				{
					Date date = format.parse(choosed);
					Calendar cal = Calendar.getInstance();
					if (type == 0)
					{
						startTime = date.getTime();
						cal.setTimeInMillis(startTime);
						// Seconds and milliseconds are cut off, so stored times are whole minutes
						// and match the minute-level text the validation parses back.
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						startTime = cal.getTimeInMillis();
						String startTimeStr = format.format(new Date(startTime));
						startTimeTv.setTextColor(Color.parseColor("#333333"));
						startTimeTv.setText(startTimeStr);
						if (!hasModifyFinish)
						{
							// Until the user has edited the end time, it follows the start time at
							// one hour later. For example, a start of 10:00 gives an end of 11:00.
							endTime = startTime + DateUtils.HOUR_IN_MILLIS;
							String endTimeStr = format.format(new Date(endTime));
							finishTimeTv.setTextColor(Color.parseColor("#333333"));
							finishTimeTv.setText(endTimeStr);
						}
						calMRFees(false);
					}
					else
					{
						endTime = date.getTime();
						cal.setTimeInMillis(endTime);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						endTime = cal.getTimeInMillis();
						String endTimeStr = format.format(new Date(endTime));
						finishTimeTv.setTextColor(Color.parseColor("#333333"));
						finishTimeTv.setText(endTimeStr);
						calMRFees(false);
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}, format.format(new Date(calstart.getTimeInMillis())), format.format(new Date(calend.getTimeInMillis())));
		timePick.setTimespace(timespace);
		if (type == 0)
		{
			timePick.show(format.format(startTime));
		}
		else
		{
			timePick.show(format.format(endTime));
		}
		// click_able is set back to true 500 ms after the picker opens, so a quick second tap
		// cannot open a second picker.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				click_able = true;
			}
		}, 500);
	}

	/**
	 * 根据用户选择的 结束时间和开始时间以及会议室计算费用
	 */
	private void calMRFees(boolean isompare)
	{
		if (fees)
		{
			long startTime = 0;
			long finishTime = 0;
			try
			{
				startTime = format.parse(startTimeTv.getText().toString()).getTime();
				finishTime = format.parse(finishTimeTv.getText().toString()).getTime();
			}
			catch (ParseException e)
			{
				submitTv.setClickable(true);
				e.printStackTrace();
			}
			// If parsing fails, the value stays 0, and this counts as "no time chosen". The toast
			// is shown only when isompare is true. Silent calls from the picker just skip the fee
			// request.
			if (startTime == 0||finishTime==0)
			{
				if(isompare)
				{
					T.showShort(this, "请选择会议起止时间");
				}
				return;
			}
			if (finishTime <= startTime)
			{
				if(isompare)
				{
					T.showShort(this, "会议结束时间需晚于开始时间");
				}
				return;
			}
			if (StringUtil.isEmpty(roomId))
			{
				if(isompare)
				{
					T.showShort(this, "请选择会议室");
				}
				return;
			}
			// The loading layer stays up until calFeesHandler gets a result from the task.
			baffleLayout.setVisibility(View.VISIBLE);
			new CalculateFeesTask(this, calFeesHandler, null).calFees(roomId,
					startTime, finishTime);
		}
	}

	/**
	 * 提交：校验主题、地点、起止时间、提醒时间和主持人后保存会议
	 */
	private void submit()
	{
		// 检验会议主题 、 开始时间 、结束时间
		submitTv.setClickable(false);
		long startTime = 0;
		long finishTime = 0;
		try
		{
			startTime = format.parse(startTimeTv.getText().toString()).getTime();
			finishTime = format.parse(finishTimeTv.getText().toString()).getTime();
		}
		catch (ParseException e)
		{
			submitTv.setClickable(true);
			e.printStackTrace();
		}
		mrlocation = edt_loc.getText().toString();
		if (meetCheck != null)
		{
			meetCheck.setStartCheckTime(MeetCheckUtil.getStartCheckTime(startTime, meetCheck.getAdvance()));
			CAMLog.e("meeting", "startchecktime=" + meetCheck.getCheckTime());
		}
		// This uses the field startTime, set by the picker, not the local value parsed from the
		// text view. The two match only while the picker is the only thing that writes the start
		// label.
		long newRemindTime = GetAttdsCCsUtil.getNewRemindTime(remindType, remindspaceMinute, remindspaceTime,
				NewMeetingDetailActivity.this.startTime);
		long startTimeStamp = 0;
		try
		{
			startTimeStamp = format.parse(startTimeTv.getText().toString()).getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Only states 0 and 1 go through full validation and a save of the booking. Any other
		// state uploads just pictures and files, and skips every check below.
		if (meetingBean.getState() == 1 || meetingBean.getState() == 0)
		{
			if (StringUtil.isEmpty(edt_theme.getText().toString()))
			{
				T.showShort(NewMeetingDetailActivity.this, "主题不能为空");
				submitTv.setClickable(true);
			}

			else if (StringUtil.isEmpty(mrlocation))
			{//判断地点
				T.showShort(NewMeetingDetailActivity.this, "地点不能为空");
				submitTv.setClickable(true);
			}
			else if (startTime <= System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议开始时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (finishTime <= System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议结束时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (finishTime <= startTime)
			{
				T.showShort(NewMeetingDetailActivity.this, "会议结束时间不能早于开始时间");
				submitTv.setClickable(true);
			}
			else if (newRemindTime != 0 && newRemindTime < System.currentTimeMillis())
			{
				T.showShort(NewMeetingDetailActivity.this, "会议提醒时间不能早于当前时间");
				submitTv.setClickable(true);
			}
			else if (newRemindTime != 0 && newRemindTime > startTimeStamp)
			{
				T.showShort(NewMeetingDetailActivity.this, "会议提醒时间不能晚于开始时间");
				submitTv.setClickable(true);
			}
			else if (meetingBean.presenter == null)
			{
				T.showShort(NewMeetingDetailActivity.this, "请选择主持人");
				submitTv.setClickable(true);
			}
			else
			{
				buildMeetingBean();
				//如果是重复会议则弹出弹窗，选择是否作用到相关会议
				if(isRepeatMeet&&meetingBean.getState()!=1)
				{
					showRepeatDialog(false);
				}
				else
				{
					Helper.waitingOn(baffleLayout);
					new BookAddOrModifyTask(this, saveHandler, null).exe(meetingBean, true, servicecount, serviceprice);
				}
			}
		}
		else
		{//其他状态只提交图片文件，不提交预约信息
			buildPicFileBean();
			Helper.waitingOn(baffleLayout);
			new BookAddOrModifyTask(this, saveHandler, null).exeOnlyPicFile(meetingBean, false);
		}
	}

	/**
	 * 合并本地和已上传至服务器的图片
	 * <p>			1.筛选重复文件
	 * <p>			2.筛选重复图片名称
	 *
	 * @param meetingID  会议ID
	 * @param sucPicList 已经上传成功的图片
	 * @return 合并后的图片列表
	 */
	private ArrayList<PicInfo> mergeLocalAndSucPic(ArrayList<PicInfo> sucPicList, String meetingID)
	{
		// Local pictures are the records stored for this meeting id in the tenant's picture
		// database.
		ArrayList<PicInfo> tempList = CAMApp.getInstance().getPictuerDbHelper(CAMApp.getInstance().getTenant())
				.getFileByRecordId(meetingID);
		//		合并
		if (sucPicList == null)
		{
			sucPicList = new ArrayList<PicInfo>();
		}
		HashMap<String, String> tempMap = new HashMap<>();
		HashMap<String, String> tempPicNameMap = new HashMap<>();
		for (int i = 0; i < sucPicList.size(); i++)
		{
			PicInfo info = sucPicList.get(i);
			if (info == null || StringUtil.isEmpty(info.getFileId()))
			{
				continue;
			}
			tempMap.put(info.getFileId(), info.getFileId());
		}
		for (int j = 0; j < tempList.size(); j++)
		{
			PicInfo pic = tempList.get(j);
			if (pic == null)
			{
				continue;
			}
			// A local picture is skipped when its fileId is already among the uploaded ones. Names
			// are compared only among local pictures added here, so a local copy with the same
			// name as an uploaded picture is still kept.
			if (tempMap.containsKey(pic.getFileId()))
			{//忽略存在fileId的图片
				continue;
			}
			if (tempPicNameMap.containsKey(pic.getPicName()))
			{//忽略名称重复的图片
				continue;
			}
			sucPicList.add(pic);
			tempPicNameMap.put(pic.getPicName(), pic.getPicName());
		}
		return sucPicList;
	}

	/**
	 * 合并本地和已上传至服务器的文件
	 *
	 * @param sucFileList 已经上传成功的文件
	 * @param meetingID 会议ID
	 * @return 合并后的文件列表
	 */
	private ArrayList<FileBean> mergeLocalAndSucFile(ArrayList<FileBean> sucFileList, String meetingID)
	{
		ArrayList<FileBean> mFileList = CAMApp.getInstance().getMeetFileDbHelper(CAMApp.getInstance().getTenant())
				.getFileByRecordId(meetingID);
		if (sucFileList == null)
		{
			sucFileList = new ArrayList<FileBean>();
		}
//		合并已上传的本地文件
		HashMap<String, String> tempMap = new HashMap<>();
		for (int i = 0; i < sucFileList.size(); i++)
		{
			FileBean file = sucFileList.get(i);
			// Uploaded files without an ossid take part in no matching. A local file is dropped
			// only when its ossid matches an uploaded one.
			if (file == null || StringUtil.isEmpty(file.getOssid()))
			{
				continue;
			}
			tempMap.put(file.getOssid(), file.getOssid());
		}
		for (int j = 0; j < mFileList.size(); j++)
		{
			FileBean mFile = mFileList.get(j);
			if (mFile == null)
			{
				continue;
			}
			if (tempMap.containsKey(mFile.getOssid()))
			{//忽略已存在ossid的文件
				continue;
			}
			sucFileList.add(mFile);
		}
		return sucFileList;
	}


	/**
	 * 获取本地未上传的图片列表
	 *
	 * @param sucPicList 图片列表
	 * @return 没有fileId的图片
	 */
	private ArrayList<PicInfo> getNoUploadPics(ArrayList<PicInfo> sucPicList)
	{
		ArrayList<PicInfo> noUploadList = new ArrayList<PicInfo>();
		for (int i = 0; i < sucPicList.size(); i++)
		{
			PicInfo pic = sucPicList.get(i);
			if (pic == null)
			{
				continue;
			}
			// Pictures with no fileId are the ones that still need uploading. Null entries are
			// skipped.
			if (TextUtils.isEmpty(pic.getFileId()))
			{//过滤未上传成功的图片
				noUploadList.add(pic);
			}
		}
		return noUploadList;
	}

	private class RoomlistHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0)
			{
				ArrayList<?> meetingRoomList = (ArrayList<?>) msg.obj;
				// An empty room list hides both the room row and the fee row. Only result code 0
				// is handled, but the loading layer is closed for every message.
				if (meetingRoomList.size() <= 0)
				{
					meetRoomrLay.setVisibility(View.GONE);
					costLay.setVisibility(View.GONE);
				}
			}
		}
	}

}
