package com.cyvonia.cam.android.communication.activity;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.GetFileIdByFileIdTask;
import com.cyvonia.cam.android.communication.task.GetOssidByFileIdTask;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements
		View.OnTouchListener, View.OnClickListener, CommNotifyReceiver.EventHandler,
		HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener {
	private String mFromUser;// 发送方userid
	private InputMethodManager imm;
	private EditText msgEt;// 输入消息框

	private TextView notReadTv;

	private boolean isFaceShow;//表情是否显示
	private boolean isChatToolShow;//工具栏是否显示
	private LinearLayout faceLinearLayout;//表情布局
	private LinearLayout chatToolLinearLayout;//工具布局
	private ImageButton faceBtn;
	private int recordLoc;// 记录位置
	private String fromClass;// 返回时要跳回的页面类名

	private boolean isOnTheBottom;

	private int msgOffset;
	private static int MsgPagerNum;

	private PickPhotoReceiver pickPhotoReceiver;
	private int receiveType;

	private MsgListView mMsgListView;

	private boolean isFromPush;
	private String mFromUserName;

	private MessageAdapter adapter;

	private int noReadCount;

	private Handler GetOssIdHandler;

	private Handler GetFileIdByFileIdHandler;
	private Handler GetFileIdByFileIdRichTextHandler;

	private Handler adapterHandler;

	private void getNewOssidIdByFileId(String aUdrlStr) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aUdrlStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.GetOssid));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetOssidByFileIdTask(ChatActivity.this, GetOssIdHandler).execute(httpJson);
	}

	private void getFileIdByFileId(String aFileId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aFileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.COPYFILE));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetFileIdByFileIdTask(ChatActivity.this, GetFileIdByFileIdHandler).execute(httpJson);
	}

	private void getFileIdByFileIdRichText(String aFileId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileid", aFileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entry = null;
		try {
			entry = new StringEntity(jsonObject.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 HttpPost aPostMethod = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.COPYFILE));
		aPostMethod.setEntity(entry);
		HttpJson httpJson = new HttpJson(aPostMethod);
		new GetFileIdByFileIdTask(ChatActivity.this, GetFileIdByFileIdRichTextHandler).execute(httpJson);
	}

	private ChatMessage showSelfFileTypeMsg(FileBean aFileBean) {
		ChatMessage msg = new ChatMessage();
		// The message id is an MD5 of a random UUID. The same id goes into the file bean's base
		// info, so the stored file can be matched back to this message.
		String id = MD5.encode(UUID.randomUUID().toString());
		msg.setMsgId(id);
		msg.setSendTime(CAMApp.getServerTime().getTime());
		msg.setUserId(mFromUser);
		// Receive type 1 is a person and anything else takes the group name; only type 2 also
		// records the chat id as the group id.
		if (receiveType == 1) {
			msg.setUserName(GetUserUtil.getStaffName(CAMApp.getInstance()
					.getTenant(), mFromUser));
		} else {
			msg.setUserName(GetUserUtil.getGroupName(CAMApp.getInstance()
					.getTenant(), mFromUser));
		}
		if (receiveType == 2) {
			msg.setGroupId(mFromUser);
		}
		msg.setMsgType(6);
		msg.setIsCome(0);
		msg.setReceiveType(receiveType);
		// The file bean and the message both use type 6 for a file message.
		aFileBean.setStatus(6);
		aFileBean.setDate(CAMApp.getServerTime().getTime());
		aFileBean.setChatMessage(JSONParseHelper.buildChatMsgBaseInfo(
				receiveType, mFromUser, id));
		String fileDesc = com.cyvonia.cam.android.communication.util.GetUserUtil
				.getFileDesc(receiveType, mFromUser);
		aFileBean.setDescription(StringUtil.isEmpty(fileDesc) ? ""
				: ("发给" + fileDesc));
		msg.setContent(aFileBean.toString());
		msg.setSelfSend(true);
		adapter.upDateMsg(msg);

		moveToLast();

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		// A failed save tells the user the message data was cleared and resets the record helper.
		// The message is still shown and written to the recent and file tables.
		try {
			CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(mFromUser, msg);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}
		CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).replaceFileByMsg(msg);
		// Counts locally added messages, so the paging offset stays correct after sending.
		msgOffset++;
		return msg;
	}

	/**
	 * Builds and stores an interaction message (type 8) from an HTML body. Unlike the file path,
	 * it is saved under aUserId, while the group id still comes from the current chat.
	 */
	public ChatMessage showSelfInteractionTypeMsg(String aUserId,
												  String aTitle, String aSummary, String aContent, String aUrl) {
		ChatMessage msg = new ChatMessage();
		String id = MD5.encode(UUID.randomUUID().toString());
		msg.setMsgId(id);
		msg.setSendTime(CAMApp.getServerTime().getTime());
		msg.setUserId(aUserId);
		if (receiveType == 1) {
			msg.setUserName(com.cyvonia.cam.android.communication.util.GetUserUtil
					.getStaffName(CAMApp.getInstance().getTenant(), aUserId));
		} else {
			msg.setUserName(com.cyvonia.cam.android.communication.util.GetUserUtil
					.getGroupName(CAMApp.getInstance().getTenant(), aUserId));
		}
		if (receiveType == 2) {
			msg.setGroupId(mFromUser);
		}
		msg.setMsgType(8);
		msg.setIsCome(0);
		msg.setReceiveType(receiveType);
		msg.setSelfSend(true);
		msg.setContent(buildHtmlBody(aTitle, aSummary, aContent, aUrl)
				.toString());
		adapter.upDateMsg(msg);

		moveToLast();

		sendRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		try {
			CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).saveMsg(aUserId, msg);
		} catch (MsgRecordException e) {
			e.printStackTrace();
			T.showShort(this, "消息数据被清除, 请重新发送");
			CAMApp.getInstance().resetMsgRecordDbHelper();
		}
		CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
				.saveRecent(CloneChatMessage.cloneChatMessage4Recent(CAMApp.getInstance().getTenant(), msg));
		CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant()).replaceFileByMsg(msg);
		msgOffset++;
		return msg;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the list hides the keyboard; touching the input shows it. Both close the face
		// and tool panels. Returning false lets the views still handle the touch.
		switch (v.getId()) {
		case R.id.msg_listView:
			resetFaceBtn();
			imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
			showChatToolLayout(false);
			showFaceLayout(false);
			break;
		case R.id.msg_et:
			resetFaceBtn();
			imm.showSoftInput(msgEt, 0);
			showChatToolLayout(false);
			showFaceLayout(false);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		MsgPagerNum++;

		List<ChatMessage> listMsg = initMsgData();
		if (listMsg.size() > 0) {
			listMsg.get(0).setTimeVisible(true);
			if (adapter.getMessageList() != null
					&& adapter.getMessageList().size() > 0) {
				long last = lastVisibleTime(listMsg);
				long first = adapter.getMessageList().get(0).getSendTime();
				// The paged-in list is always prepended, so its first message shows its time. If
				// the old head is less than 120000 ms (2 minutes) after the last visible time in
				// the new page, its own time label is hidden to avoid two labels close together.
				if (first - last < 120000) {
					adapter.getMessageList().get(0).setTimeVisible(false);
				}
				listMsg.addAll(adapter.getMessageList());
			}
			int oldcount = adapter.getCount();
			boolean isMultiSelect = adapter.isMultiSelect;
			HashMap<String, ChatMessage> selectMap = adapter.selectMap;
			// The adapter is rebuilt over the merged list, so multi-select state, the selection
			// map, the owner id, the handler and the receive type are carried over by hand.
			// Anything else set on the old adapter is lost here.
			adapter = new MessageAdapter(this, listMsg, mMsgListView);
			adapter.mFromUser = mFromUser;
			adapter.adapterHandler = adapterHandler;
			adapter.setReceiveType(receiveType);
			adapter.isMultiSelect = isMultiSelect;
			adapter.selectMap = selectMap;
			if (isMultiSelect) {
				adapter.notifyDataSetChanged();
			}
			mMsgListView.setAdapter(adapter);
			mMsgListView.stopRefresh();
			// Keeps the view on the message that was on top before the load: with 20 old rows and
			// 35 after the merge, selection goes to row 14, the last of the 15 new rows.
			mMsgListView.setSelection(adapter.getCount() - oldcount - 1);
			// The counter is bumped once before the load and again here, so a successful page
			// advances it by two and an empty page by one.
			MsgPagerNum++;

		} else {
			mMsgListView.stopRefresh();
		}
	}

	@Override
	public void updateBottom(boolean isBottom) {
		this.isOnTheBottom = isBottom;
		// Reaching the bottom clears the unread counter and hides its badge; leaving the bottom
		// changes neither.
		if (isBottom) {
			noReadCount = 0;
			notReadTv.setVisibility(View.GONE);
		}
	}

	private long lastVisibleTime(List<ChatMessage> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isTimeVisible()) {
				return list.get(i).getSendTime();
			}
		}
		// Returns 0 when no message in the list shows its time; in onRefresh that makes the gap
		// the full send time, so the old head keeps its label.
		return 0;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press is handled; repeats and up events fall through
		// to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Back leaves multi-select first, then closes an open face or tool panel, and only
			// leaves the screen when neither panel is showing.
			if(adapter.isMultiSelect){
				exitMulti();
				return true;
			}
			if (!isFaceShow && !isChatToolShow) {
				backAction();
				return true;
			} else {
				if (isFaceShow) {
					resetFaceBtn();
					showFaceLayout(false);
				}
				if (isChatToolShow) {
					showChatToolLayout(false);
				}
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	private void backAction() {
		// Receivers are unregistered and the current chat user id is cleared before leaving,
		// whether this screen finishes or brings the caller forward.
		unRegisterPickPhotoReceiver();
		unRegisterUpdateProReceiver();
		if (isFromPush) {
			// 通知移除该联系人的消息已读角标
			Intent intent = new Intent("remove_read_dot_filter");
			intent.putExtra("user", mFromUser);
			sendBroadcast(intent);
		}
		CAMApp.getInstance().userId = null;
		unregisterMsgReceiver();
		unRegisterFileProReceiver();
		unRegisterFile2YunShareReceiver();
		unRegisterInteraction2YunShareReceiver();
		Intent aData = new Intent();
		aData.putExtra("type", 3);
		setResult(Activity.RESULT_OK, aData);
		// When a caller class name was given, that screen is brought to the front with the chat's
		// identity and list position instead of just finishing. If the class can't be loaded, the
		// screen finishes as on a plain back.
		if (!TextUtils.isEmpty(fromClass)) {

			Class clazz = null;
			try {
				clazz = Class.forName(fromClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (clazz == null) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

				return;
			}
			Intent intent = new Intent(this, clazz);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ChatMessage cMessage = new ChatMessage();
			cMessage.setReceiveType(receiveType);
			cMessage.setUserName(mFromUserName);
			cMessage.setUserId(mFromUser);
			intent.putExtra("extra_recordloc", recordLoc);
			intent.putExtra("extra_data", cMessage);
			intent.putExtra("extra_backintent", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			// Cleared so a later back press finishes normally instead of jumping to the caller
			// again.
			fromClass = null;
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	private void showFaceLayout(boolean show) {
		if (faceLinearLayout != null) {
			if (show) {

				faceLinearLayout
						.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				faceLinearLayout
						.setVisibility(View.GONE);
				isFaceShow = false;

			}
		}
	}

	private void showChatToolLayout(boolean show) {
		if (chatToolLinearLayout != null) {
			if (show) {
				chatToolLinearLayout
						.setVisibility(View.VISIBLE);
				isChatToolShow = true;
			} else {
				chatToolLinearLayout
						.setVisibility(View.GONE);
				isChatToolShow = false;
			}
		}

	}

	private void resetFaceBtn() {
		if (faceBtn != null) {
			faceBtn.setBackgroundResource(R.drawable.pop_btn_face_selector);
		}
	}

	// 群组不在本地群组列表中时视为不存在，人员消息总是存在
	private boolean isGroupNotExist(int receiveType, String userId) {
		// Only receive type 1 skips the check. For other types the lookup uses mFromUser, not the
		// userId argument.
		if (receiveType == 1) {
			return false;
		} else {
			return !CAMApp.getInstance()
					.getGroupMap(CAMApp.getInstance().getTenant(), false).containsKey(mFromUser);
		}
	}

	private File PHOTO_DIR;
	private static final int IMAGE_PHOTO = 1;
	private File mCurrentPhotoFile;
	private String mFileName;

	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// Photos are only offered with mounted external storage. The permission request starts
		// only after the user agrees in the explaining dialog.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			final CustomDialog mDialog= new CustomDialog(ChatActivity.this);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setTitle("提示");
			mDialog.setMessage("\n沟通时发送拍照的图片需要获取拍照权限和文件存储权限，是否允许申请拍照权限和文件存储权限？\n");
			mDialog.setCancelable(false);
			mDialog.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();

					NewPhotoUitl.cameraIsCanUse(ChatActivity.this, new PermissionManager.PermissionsListener() {
						@Override
						public void onPermissionGranted() {
							doTakePhoto();
						}

						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
							super.onPermissionDenied(deniedPermissions);
							Helper.showGoSettingDlg(ChatActivity.this, deniedPermissions);

						}
					});

				}

			});
			mDialog.setNegativeButton(R.string.dialog_no, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}

			});
			mDialog.showDialog();
		} else {
			T.showShort(ChatActivity.this, "没有可用的存储卡");
		}
	}

	protected void doTakePhoto() {
		try {
			// The file name comes from the current time in milliseconds, so two shots in the same
			// millisecond would share a file.
			mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			String phoneModel = "";
			try {
				phoneModel = Build.MODEL;
			} catch (Throwable e) {
			}
			// An empty device model and devices that need the system camera both use the system
			// capture intent. All others use the in-app capture screen, which gets the file name
			// and type 4.
			if (StringUtil.isEmpty(phoneModel)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile));
				} else {    //否则使用Uri.fromFile(file)方法获取Uri
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				startActivityForResult(intent, IMAGE_PHOTO);
			} else if (Helper.isNeedSysCamera()) {// 增加系统相机处理

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
						null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ChatActivity.this,
							"com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile));
				} else {    //否则使用Uri.fromFile(file)方法获取Uri
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
				}
				startActivityForResult(intent, IMAGE_PHOTO);
			} else {
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
				intent.putExtra("type", 4);
				intent.setClass(this, CaptureInspectionActivity.class);
				startActivityForResult(intent, IMAGE_PHOTO);
			}

		} catch (Exception e) {

			T.showShort(this, "未找到系统相机程序");
		}
	}

	private void unRegisterPickPhotoReceiver() {
		if (pickPhotoReceiver != null) {
			try {
				// Errors are swallowed so that unregistering a receiver that isn't registered does
				// no harm on back.
				unregisterReceiver(pickPhotoReceiver);
			} catch (Throwable e) {
			}
		}
	}

	private void registerPickPhotoSuc() {
		IntentFilter intentFilter = new IntentFilter(
				"pickphoto_finish_intent_filter");
		// Reuses one receiver instance so the same object is later passed to unregister.
		pickPhotoReceiver = getPickPhotoReceiverInstance();
		registerReceiver(pickPhotoReceiver, intentFilter);
	}

	private PickPhotoReceiver getPickPhotoReceiverInstance() {
		if (pickPhotoReceiver == null) {
			pickPhotoReceiver = new PickPhotoReceiver();
		}
		return pickPhotoReceiver;
	}
}
