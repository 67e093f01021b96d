package com.cyvonia.cam.android.meeting.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.meeting.bean.MeetingCheck;
import com.cyvonia.cam.android.meeting.service.MeetFileDownloadService;
import com.cyvonia.cam.android.meeting.task.MeetReplyTask;
import com.cyvonia.cam.android.meeting.util.MeetPhotoUtil;
import com.cyvonia.cam.android.meeting.view.RepeatDialog;
import com.cyvonia.cam.android.meetingroom.bean.MRBookBean;
import com.cyvonia.cam.android.meetingroom.task.MRBookTask;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.InstantAutoComplete;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.phone.view.SlipButton;
import com.ysbing.ypermission.MobileSettingUtil;
import com.ysbing.ypermission.PermissionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewMeetingDetailActivity extends BaseWatcherActivity {
	public RelativeLayout baffleLayout;
	private MRBookBean meetingBean;// 会议详情bean
	private RepeatDialog subRepeatDialog;// 底部菜单
	private ArrayList<Integer> remindtime;// 选择提醒框选择的时间
	private String mrlocation;// 会议事由
	private String roomId;

	private RepeatDialog cancelRepeatDialog;
	private ArrayList<Staff> externalList;// 外部参与人
	private String msgParentId;
	private SimpleDateFormat format;
	private CAMApp app;

	private int remindType;
	public long remindspaceTime;
	public int remindspaceMinute;

	private UpdataPicReceiver picReceiver;
	private UpdataFileReceiver fileReceiver;
	private DownReceiver downRec;
	private DelFileReceiver delReceiver;
	private DelPicReceiver delPicReceiver;
	private ArrayList<FileBean> fileList;
	private ArrayList<Staff> attdsChoiced;// 选择的与会人员
	private ArrayList<Staff> ccsChoiced;// 选择的抄送人列表
	private ArrayList<FileBean> delFileList;// 删除的文件列表
	private MeetPhotoUtil photoUtil;
	private ArrayList<PicInfo> delPicList;
	private HashMap<String, FileBean> seleFiles;

	private EditText edt_content;
	private InstantAutoComplete edt_memcount;
	private InstantAutoComplete edt_theme;
	private TextView startTimeTv;
	private TextView finishTimeTv;
	private MeetingCheck meetCheck;
	private SlipButton priorityBtn;
	private SlipButton sbtn_avMeet;
	private SlipButton sbtn_public;
	private Handler repeatHandler;
	private Handler dialogCancelHandler;
	private Handler cancelHandler;

	private LocationClient mLocClient;

	private MyLocationListenner mLocListener;

	private void getPermission(boolean isShowDialog) {
		Helper.getPermission(this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(intent, 1013);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(NewMeetingDetailActivity.this, "未找到通讯录");
				}
			}

			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
				super.onPermissionDenied(deniedPermissions);
				// With isShowDialog true, a denial offers a jump to the permission settings.
				// Otherwise only a short message is shown.
				if (isShowDialog) {
					final CustomDialog mDialog = new CustomDialog(NewMeetingDetailActivity.this);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setTitle("提示");
					mDialog.setMessage("已禁用了通讯录权限，是否进行设置？");
					mDialog.setCancelable(false);
					mDialog.setPositiveButton(R.string.dialog_yes,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobileSettingUtil.gotoPermissionSettings(NewMeetingDetailActivity.this, 9797);
									mDialog.dismiss();
								}
							});
					mDialog.setNegativeButton(R.string.dialog_no,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.showDialog();
				} else {
					T.showShort(NewMeetingDetailActivity.this, "无通讯录权限");
				}
			}
		});
	}

	/***
	 * 注册定位监听
	 */
	public class MyLocationListenner implements
			BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// The location callback may arrive off the main thread; the overlay and the task are
			// handled on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The waiting overlay is always cleared first, so a null fix still leaves the
					// screen usable. It is turned on again only when a reply is actually sent.
					Helper.waitingOff(baffleLayout);
					if (location == null) {
						return;
					}

					// Stopping the client after the first fix keeps later fixes from sending the
					// same type 4 reply more than once.
					if (mLocClient != null) {
						mLocClient.stop();
					}

					// The address string is read but not kept; only latitude and longitude are
					// sent with the reply.
					location.getAddrStr();
					double lat = location.getLatitude();
					double lng = location.getLongitude();

					Helper.waitingOn(baffleLayout);
					new MeetReplyTask(
							NewMeetingDetailActivity.this,
							new AddReplyHandler(4),
							null).exe(meetingBean.getBookid(),
							4, null, null,
							lat, lng, null);
				}
			});
		}

	}

	private void showRepeatDialog(boolean isPublic) {
		// The dialog is built and sized only once; isPublic is applied only on that first build,
		// so later calls reuse whatever hide4ThisBtn state was set then.
		if (subRepeatDialog == null) {
			subRepeatDialog = new RepeatDialog(this, R.style.Dialog, repeatHandler,
					false);

			Window dialogWindow = subRepeatDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.selectdatestyle);

			subRepeatDialog.hide4ThisBtn(isPublic);
			// show() comes before the width change, and the width is then set to the full display
			// width so the dialog spans the bottom edge.
			subRepeatDialog.show();

			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = subRepeatDialog.getWindow()
					.getAttributes();// 获取对话框当前的参数值
			p.gravity = Gravity.BOTTOM;
			p.width = d.getWidth();// 宽度设置为屏幕的
			dialogWindow.setAttributes(p);
		} else {
			subRepeatDialog.show();
		}
	}

	private void showCancelRepeatDialog() {
		if (cancelRepeatDialog == null) {
			cancelRepeatDialog = new RepeatDialog(this, R.style.Dialog,
					dialogCancelHandler, true);

			Window dialogWindow = cancelRepeatDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.selectdatestyle);

			cancelRepeatDialog.show();

			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = cancelRepeatDialog
					.getWindow().getAttributes();// 获取对话框当前的参数值
			p.gravity = Gravity.BOTTOM;
			p.width = d.getWidth();// 宽度设置为屏幕的
			dialogWindow.setAttributes(p);
		} else {
			cancelRepeatDialog.show();
		}
	}

	/**
	 * Fills the bean's add and delete lists for pictures and documents, and removes deleted
	 * entries from the local tenant databases as a side effect.
	 */
	private void buildPicFileBean() {
		ArrayList<PicInfo> addPicList = new ArrayList<PicInfo>();
		// addpictures is assigned only when the photo list has entries, so an empty list leaves
		// the bean's current value in place. The file, deleted-picture and deleted-file lists
		// below follow the same rule.
		if (photoUtil.getPicList() != null
				&& photoUtil.getPicList().size() > 0) {
			ArrayList<PicInfo> allPicList = getNoUploadPics(photoUtil
					.getPicList());
			for (int i = 0; i < allPicList.size(); i++) {
				// Only pictures without a file id are treated as newly added; pictures that
				// already have an id are left out of addpictures.
				if (TextUtils.isEmpty(allPicList.get(i).getFileId())) {
					addPicList.add(allPicList.get(i));
				}
			}
			meetingBean.addpictures = addPicList;
		}

		ArrayList<FileBean> addFileList = new ArrayList<FileBean>();
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).isAdd()) {
					addFileList.add(fileList.get(i));
				}
			}
			meetingBean.adddocuments = addFileList;
		}
		if (delPicList.size() > 0) {
			ArrayList<String> picIds = new ArrayList<String>();
			for (int i = 0; i < delPicList.size(); i++) {
				// A deleted picture with a file id is sent to the server and removed from the
				// local picture table by id. One with only a name is removed locally by name and
				// is not reported in deletepictures.
				if (!TextUtils.isEmpty(delPicList.get(i).getFileId())) {
					picIds.add(delPicList.get(i).getFileId());
					app.getPictuerDbHelper(app.getTenant()).deleFile(
							delPicList.get(i).getFileId());
				} else {
					if (!TextUtils.isEmpty(delPicList.get(i).getPicName())) {

						app.getPictuerDbHelper(app.getTenant())
								.deleFileByName(
										delPicList.get(i).getPicName());
					}
				}
			}
			meetingBean.deletepictures = picIds;
		}
		if (delFileList.size() > 0) {
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < delFileList.size(); i++) {
				// Deleted files without an id are skipped entirely; only ids are sent and removed
				// from the local meeting-file table.
				if (!TextUtils.isEmpty(delFileList.get(i).getId())) {
					ids.add(delFileList.get(i).getId());
					app.getMeetFileDbHelper(app.getTenant()).deleFile(
							delFileList.get(i).getId());
				}
			}
			meetingBean.deletedocuments = ids;
		}
	}

	/***
	 * 编辑会议详情bean
	 */
	private void buildMeetingBean() {
		meetingBean.setTopic(edt_theme.getText().toString());// 编辑主题
		meetingBean.setLocation(mrlocation);// 编辑事由
		// If either time fails to parse, a message is shown and the method carries on, so the bean
		// keeps whatever times it held before.
		try {
			meetingBean.setStartTime(format.parse(
					startTimeTv.getText().toString()).getTime());
			meetingBean.setEndTime(format.parse(
					finishTimeTv.getText().toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			T.showShort(this, "解析时间出错");
		}
		// An empty room id is stored as null, not as an empty string.
		if (!StringUtil.isEmpty(roomId)) {
			meetingBean.setRoomid(roomId);
		} else {
			meetingBean.setRoomid(null);
		}
		meetingBean.videomeeting = sbtn_avMeet.getStatus();// 是否开启视讯会议
		meetingBean.externallist = externalList;// 外部参与人
		meetingBean.publicmeeting = sbtn_public.getStatus();// 是否公开会议
		if (!StringUtil.isEmpty(edt_content.getText().toString())) {
			meetingBean.content = edt_content.getText().toString();// 会议内容
		} else {
			meetingBean.content = "";
		}
		meetingBean.check = meetCheck;// 签到签退
		meetingBean.attdsChoiced = attdsChoiced;
		meetingBean.ccsChoiced = ccsChoiced;

		// The expected member count falls back to 0 when it is empty or not a valid integer, e.g.
		// "12a" gives 0.
		if (!StringUtil.isEmpty(edt_memcount.getText().toString())) {// 预计参会人数
			try {
				meetingBean.membersCount = Integer.parseInt(edt_memcount
						.getText().toString());
			} catch (NumberFormatException e) {
				meetingBean.membersCount = 0;
			}
		} else {
			meetingBean.membersCount = 0;
		}
		buildPicFileBean();

		meetingBean.remindtype = remindType;
		meetingBean.remindspaceTime = remindspaceTime;
		meetingBean.remindspaceMinute = remindspaceMinute;
		meetingBean.remindtime = remindtime;
		//去掉最后一项合计的数据
		if(meetingBean.paidservices != null && meetingBean.paidservices.size() > 0){
			if(meetingBean.paidservices.get(meetingBean.paidservices.size()-1).name.equals("服务设施合计")){
				meetingBean.paidservices.remove(meetingBean.paidservices.size()-1);
			}
			meetingBean.paidservices = MRUtil.getShowCosts(meetingBean.paidservices);
		}
	}

	/**
	 * 取消会议
	 * 
	 * @param sendmsg
	 *            是否发送消息通知
	 */
	private void cancel(boolean isCan, boolean sendmsg) {

		baffleLayout.setVisibility(View.VISIBLE);
		// isCan chooses the bookCancel overload that carries the sendmsg flag; otherwise sendmsg
		// is ignored.
		if (isCan) {
			new MRBookTask(this, cancelHandler, null).bookCancel(meetingBean
					.getBookid(), sendmsg);
		} else {
			new MRBookTask(this, cancelHandler, null).bookCancel(meetingBean
					.getBookid());
		}
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The switches are made non-clickable, so they only display their state on this screen.
	 */
	private void setSlipBtnSize() {
		priorityBtn.setClickable(false);
		sbtn_avMeet.setClickable(false);
		sbtn_public.setClickable(false);
		// Switch sizes are chosen by exact density bucket. Any density not listed keeps the
		// layout's size, and 640 uses the same size as 480.
		switch (Helper.getScreenDensityInInt(this)) {
			case 120:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 26),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 45));
				break;
			case 160:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 28),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 50));
				break;
			case 240:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 30),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 55));
				break;
			case 320:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 31),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 59));
				break;
			case 480:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				break;

			case 640:
				Helper.setHeightAndWidth(priorityBtn,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_avMeet,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				Helper.setHeightAndWidth(sbtn_public,
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 37),
						DensityUtil.dip2px(NewMeetingDetailActivity.this, 63));
				break;
		}
	}

	private void sendReplyToMeet(String content, int replyType, String data) {
		// Reply type 2 may be sent with empty content; every other type needs text. Nothing is
		// sent when the meeting has no book id.
		if (StringUtil.isEmpty(content)
				&& replyType != 2) {
			T.showShort(this, "请输入有效回复内容");
			return;
		}
		if (!StringUtil.isEmpty(meetingBean.getBookid())) {
			Helper.waitingOn(baffleLayout);
			new MeetReplyTask(this, new AddReplyHandler(replyType), null).exe(
					meetingBean.getBookid(), replyType, content, msgParentId,
					0.0, 0.0, data);
		}
	}

	/**
	 * Walks the selected files and starts MeetFileDownloadService once, with every file that may
	 * be downloaded automatically on the current network.
	 */
	public void automaticDownLoad() {

		ArrayList<FileBean> downLoadFile = new ArrayList<FileBean>();
		ArrayList<FileBean> otherStatus = new ArrayList<FileBean>();
		ArrayList<FileBean> needGoOn = new ArrayList<FileBean>();
		if (seleFiles.size() > 0) {
			Iterator<Map.Entry<String, FileBean>> it = seleFiles.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, FileBean> entry = it.next();
				String key = entry.getKey();
				if (key != null) {
					FileBean temp = seleFiles.get(key);
					if (temp != null) {
						// Statuses 4 and 2 go to otherStatus and the listed statuses go to
						// needGoOn; neither list is sent anywhere in this method. Only files with
						// any other status can reach downLoadFile.
						if (temp.getStatus() == 4 || temp.getStatus() == 2) {
							otherStatus.add(temp);
						} else if (temp.getStatus() == 3
								|| temp.getStatus() == 7
								|| temp.getStatus() == 1
								|| temp.getStatus() == 0
								|| temp.getStatus() == 10
								|| temp.getStatus() == 6) {
							temp.setRunnableId(temp.getId());
							needGoOn.add(temp);
						} else {
							// A file is queued only when the download runnable control returns
							// nothing for its id, so a file it already tracks is not handed to the
							// service a second time.
							if (CAMApp.getInstance()
									.getDownFileRunnableControlInst()
									.getDownFile(temp.getId()) == null) {
								// Both the status and the runnable id are set before the file goes
								// into the list, so the service receives them already marked.
								temp.setStatus(13);
								temp.setRunnableId(temp.getId());
								if (isWifi(this)) {
									downLoadFile.add(temp);
								} else {
									// 非 wifi 下只自动下载不超过 10M 的文件
									if (temp.getSize() <= 10 * 1024 * 1024) {
										downLoadFile.add(temp);
									}
								}
							}
						}
					}
				}
			}
		}
		// The service is started only when at least one file qualified, so an empty selection or
		// an all-skipped pass starts nothing.
		if (downLoadFile.size() > 0) {
			Intent in = new Intent(this, MeetFileDownloadService.class);
			in.putExtra("waitDownloadFile", downLoadFile);
			in.putExtra("downType", 19);
			startService(in);
		}
	}

	/**
	 * Removes from members each staff whose id matches an entry in staffs. The inner loop stops at
	 * the first match, so only one copy of a duplicated id is removed per staff.
	 */
	private void changeMembers(ArrayList<Staff> staffs,
			ArrayList<Staff> members) {
		if (staffs == null || staffs.size() <= 0) {
			return;
		}
		if (members == null || members.size() <= 0) {
			return;
		}
		for (int i = 0; i < staffs.size(); i++) {
			Staff staff_temp = staffs.get(i);
			if (staff_temp != null) {
				for (int j = 0; j < members.size(); j++) {
					Staff member = members.get(j);
					// Only the member is null-checked; the comparison calls getId() on the member,
					// so a member id must be present.
					if (member != null
							&& member.getId().equals(staff_temp.getId())) {
						members.remove(j);
						break;
					}
				}
			}
		}
	}

	private void startLoc() {
		if (mLocClient == null) {
			try {
				//隐私合规
				LocationClient.setAgreePrivacy(true);
				mLocClient = new LocationClient(CAMApp.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Reusing one listener across calls keeps a single listener instance instead of making a
		// new one on every start.
		if (mLocListener == null) {
			mLocListener = new MyLocationListenner();
		}
		mLocClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();

		// GPS is enabled, and "bd09ll" asks the client for coordinates in that system; the reply
		// task receives them unchanged.
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered only if it was created, since unregistering one that was
		// never registered throws.
		if (picReceiver != null) {
			unregisterReceiver(picReceiver);
		}
		if (fileReceiver != null) {
			unregisterReceiver(fileReceiver);
		}
		if (downRec != null) {
			unregisterReceiver(downRec);
		}
		if (delReceiver != null) {
			unregisterReceiver(delReceiver);
		}
		if (delPicReceiver != null) {
			unregisterReceiver(delPicReceiver);
		}
		super.onDestroy();
	}

}
