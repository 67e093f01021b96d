package com.cyvonia.cam.android.communication.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyvonia.cam.android.communication.adapter.MessageAdapter;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.CompTaskQueueBean;
import com.cyvonia.cam.android.communication.bean.RichTextImage;
import com.cyvonia.cam.android.communication.exception.MsgRecordException;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.queue.CompTaskQueue;
import com.cyvonia.cam.android.communication.receiver.CommNotifyReceiver;
import com.cyvonia.cam.android.communication.task.ChatReadTask;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.BitmapSerialUtil;
import com.cyvonia.cam.android.communication.util.CloneChatMessage;
import com.cyvonia.cam.android.communication.util.GetUserUtil;
import com.cyvonia.cam.android.communication.util.HomeWatcher;
import com.cyvonia.cam.android.communication.util.VoiceRecorder;
import com.cyvonia.cam.android.communication.view.JazzyViewPager;
import com.cyvonia.cam.android.communication.view.MsgListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.CustomDialog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseWatcherActivity implements
		View.OnTouchListener, View.OnClickListener,
		CommNotifyReceiver.EventHandler, HomeWatcher.OnHomePressedListener,
		MsgListView.IXListViewListener {
	// 当前接收对象的id
	private String mFromUser;
	private CAMApp mApplication;
	private RelativeLayout mTitleLeftLayout;
	private TextView backTextView;
	private ImageView gobackImage;
	private Button transmitBtn;
	private LinearLayout inputBar;

	private MsgListView mMsgListView;
	private boolean isFaceShow = false, isChatToolShow = false,
			isFromShare = false, isFromPush = false, isCome = false;
	private EditText msgEt;

	private MessageAdapter adapter;

	private int backType = 0, saveBackType4Search = 0, receiveType = 1,
			chatToolCurrentPage = 0, msgOffset = 0, newMsgUserSize = 0;

	private CompTaskQueue compTaskQueue = new CompTaskQueue(); // 压缩图片任务队列

	private JazzyViewPager.TransitionEffect[] mEffects = {
			JazzyViewPager.TransitionEffect.Standard,
			JazzyViewPager.TransitionEffect.Tablet,
			JazzyViewPager.TransitionEffect.CubeIn,
			JazzyViewPager.TransitionEffect.CubeOut,
			JazzyViewPager.TransitionEffect.FlipVertical,
			JazzyViewPager.TransitionEffect.FlipHorizontal,
			JazzyViewPager.TransitionEffect.Stack,
			JazzyViewPager.TransitionEffect.ZoomIn,
			JazzyViewPager.TransitionEffect.ZoomOut,
			JazzyViewPager.TransitionEffect.RotateUp,
			JazzyViewPager.TransitionEffect.RotateDown,
			JazzyViewPager.TransitionEffect.Accordion, };

	// 消息录音事件声明
	private ImageView micVolumeImage;
	private TextView recordingHint;
	private Button pressSpeakBtn;
	private View recordingContainer;
	private Drawable[] micImages;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	private int voiceBtnStatus = 0;
	private boolean isOnTheBottom = true;
	private String fromClass = null;

	// 拍照
	private File PHOTO_DIR = null;
	private Intent updateGroupListIntent = new Intent(
			"intent_filter_update_group_list");

	private int currentPage = 0;
	private ArrayList<String> pathList = new ArrayList<String>(),
			voicePathList = new ArrayList<String>();
	private ArrayList<ChatMessage> chatMsgList = new ArrayList<ChatMessage>(),
			voiceChatMsgList = new ArrayList<ChatMessage>();

	// 是否在前台运行
	private boolean isRunForeground = true;

	private final int FORRESULT_PERMISSION = 1024;

	// 转发
	private ChatMessage tramitMessage;
	private String tramitGroupId = null, tramitGroupName = null,
			tramitStaffId = null, tramitSendId = null;

	private ArrayList<String> fileIds = new ArrayList<String>();
	private int filedIdCount = 0, pagerLimit = 20, recordLoc = 0,
			noReadCount = 0;
	private RelativeLayout baffleLayout;

	/**
	 * 新消息存库后的界面处理
	 */
	private Handler saveMsg2DbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.arg1 == 4 && msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					showOtherMsg(bundle.getString("other_user_msg"),
							bundle.getString("user"),
							bundle.getString("user_name"),
							bundle.getInt("receive_type"), "");
				}
				// Every outcome of a per-user save lowers newMsgUserSize by one, so the count
				// returns to zero once each user's save has reported back, whether or not it
				// succeeded.
				newMsgUserSize = newMsgUserSize - 1;
				break;
			case 1:
				newMsgUserSize = newMsgUserSize - 1;
				T.showShort(ChatActivity.this, "\u7528\u6237ID\u4e3a\u7a7a");
				break;
			case 2:
				newMsgUserSize = newMsgUserSize - 1;
				T.showShort(ChatActivity.this,
						"\u6d88\u606f\u6570\u636e\u88ab\u6e05\u9664, \u8bf7\u91cd\u65b0\u53d1\u9001");
				break;
			case 5:
				if (msg.arg1 == 3 && msg.obj != null) {
					// The adapter may not exist yet when the first batch arrives; it is built here
					// with the same mFromUser, handler and receive type that later code expects.
					if (adapter == null) {
						if (mMsgListView == null) {
							mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
						}
						adapter = new MessageAdapter(ChatActivity.this,
								initMsgData(), mMsgListView);
						adapter.mFromUser = mFromUser;
						adapter.adapterHandler = adapterHandler;
						adapter.setReceiveType(receiveType);
					}
					ArrayList msgList = (ArrayList) msg.obj;
					for (int i = 0; i < msgList.size(); i++) {
						adapter.upDateMsg((ChatMessage) msgList.get(i));
						moveToLast();
						// msgOffset counts messages added on screen since loading, so each
						// appended message moves the paging offset on by one.
						msgOffset++;
					}
				}
				break;
			case 6:
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					ChatMessage chatMessage = (ChatMessage) bundle
							.getSerializable("chat_message");
					String senderId = bundle.getString("sender_id");
					CAMLog.v("respone chat start download voice",
							chatMessage.getContent() + senderId);
					// Both values are read from the bundle before this check, so a message missing
					// either one is dropped without starting a download.
					if (chatMessage != null && senderId != null) {
						startVoiceDownLoad(chatMessage, senderId);
					}
				}
				newMsgUserSize = newMsgUserSize - 1;
				break;
			default:
				newMsgUserSize = newMsgUserSize - 1;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 录音时实时更新的UI
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 1 and 2 are countdown and stop events; any other arg1 is treated as a volume
			// level carried in what.
			if (msg.arg1 == 1 || msg.arg1 == 2) {
				if (msg.arg1 == 1) {
					if (recordingHint != null && voiceRecorder != null
							&& !voiceRecorder.isPrepareStop()) {
						// The countdown is not shown once the recorder is preparing to stop, so
						// the stop text is not overwritten.
						recordingHint.setText("还可以说" + String.valueOf(msg.arg2)
								+ "秒");
					}
				} else if (msg.arg1 == 2) {
					if (recordingHint != null) {
						recordingHint.setText("停止录音");
					}
					pressSpeakBtn.setText("按住 说话");
					pressSpeakBtn.setPressed(false);
					recordingContainer.setVisibility(View.INVISIBLE);
					// The wake lock is released only while held, because releasing a lock that is
					// not held throws.
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					try {
						int length = voiceRecorder.stopRecoding();
						// A length of zero or less means the recording was too short and nothing
						// is sent or saved.
						if (length > 0) {
							// The duration sent and stored is always 60, whatever length the
							// recorder returned.
							int picDuration = 60;
							ChatMessage chatMessage = new ChatMessage();
							chatMessage.setMsgId(MD5.encode(UUID.randomUUID()
									.toString()));
							chatMessage.setSendTime(CAMApp
									.getServerTime().getTime());
							chatMessage.setUserId(mFromUser);
							if (receiveType == 1) {
								chatMessage.setUserName(GetUserUtil.getStaffName(
										CAMApp.getInstance().getTenant(), mFromUser));

							} else {
								chatMessage.setUserName(GetUserUtil.getGroupName(
										CAMApp.getInstance().getTenant(), mFromUser));
							}

							// Only group chats carry a group id; in a one-to-one chat mFromUser is
							// the staff id and is stored as the user id.
							if (receiveType == 2)
								chatMessage.setGroupId(mFromUser);
							chatMessage.setReceiveType(receiveType);
							chatMessage.setMsgType(3);
							chatMessage.setIsCome(0);
							chatMessage.setSelfSend(true);
							// The message is shown and added to the recent list before it is
							// saved, so it appears even if the database save fails below.
							adapter.upDateMsg(chatMessage);
							sendRecent(CloneChatMessage
									.cloneChatMessage4Recent(CAMApp
											.getInstance().getTenant(), chatMessage));
							mMsgListView.setSelection(adapter.getCount() - 1);
							msgOffset++;
							// 存储数据库
							JSONObject object = new JSONObject();
							try {
								object.put("picname",
										FileUtils.getPicName(voiceRecorder
												.getVoiceFileName()));
								object.put("length", picDuration);
								JSONArray array = new JSONArray();
								array.put(object);
								chatMessage.setContent(array.toString());
								try {
									CAMApp.getInstance()
											.getMsgRecordDbHelper(
													CAMApp.getInstance().getTenant())
											.saveMsg(mFromUser, chatMessage);
								} catch (MsgRecordException e) {
									e.printStackTrace();
									T.showShort(ChatActivity.this,
											"\u6d88\u606f\u6570\u636e\u88ab\u6e05\u9664, \u8bf7\u91cd\u65b0\u53d1\u9001");

									// A failed save resets the record helper, so the next save
									// opens a new one instead of reusing the broken one.
									CAMApp.getInstance()
											.resetMsgRecordDbHelper();
								}
								CAMApp.getInstance()
										.getMsgRecentDbHelper(
												CAMApp.getInstance()
														.getTenant())
										.saveRecent(
												CloneChatMessage
														.cloneChatMessage4Recent(
																CAMApp.getInstance()
																		.getTenant(),
																chatMessage));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The path and message lists are passed to the upload and then
							// cleared, so each upload carries exactly one voice file.
							voicePathList.add(voiceRecorder.getVoiceFilePath());
							voiceChatMsgList.add(chatMessage);
							new PhotoTransfer(ChatActivity.this,
									CAMApp.getInstance()).uploadVoiceList(
									voicePathList, chatMessage.getMsgId(),
									picDuration, CAMApp.getServerTime()
											.getTime(), voiceChatMsgList);
							voicePathList.clear();
							voiceChatMsgList.clear();
						} else {
							T.showShort(CAMApp.getInstance(),
									"录音时间太短");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (micVolumeImage != null && msg.what >= 0
					&& msg.what <= 7) {
				micVolumeImage.setImageDrawable(micImages[msg.what]);
			}
		};
	};

	/**
	 * 转发完成后打开目标会话
	 */
	private Handler transmitHandler4His = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The waiting cover is removed first so it goes away on failure as well as on success.
			Helper.waitingOff(baffleLayout);
			if (msg.what == 0) {

				Intent intent = new Intent(ChatActivity.this,
						ChatActivity.class);
				intent.putExtra("back_type", 1);

				intent.putExtra("user", tramitSendId);

				intent.putExtra("receive_type", receiveType);
				if (receiveType == 1) {
					intent.putExtra(
							"user_name",
							"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
									: GetUserUtil.getStaffName(CAMApp.getInstance().getTenant(),
											tramitSendId));
				} else {
					intent.putExtra("user_name", GetUserUtil.getGroupName(
							CAMApp.getInstance().getTenant(), tramitSendId));
				}

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// On failure obj is expected to hold the error text to show.
				T.showShort(ChatActivity.this, msg.obj.toString());
			}

			return false;
		}
	});

	/**
	 * 转发 图片
	 */
	private Handler GetFileIdByFileIdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String ossid = msg.getData().getString("fileid");
				// Only a picture forward (type 2) in status 1 is sent; any other state ignores the
				// returned file id.
				if (adapter.getTransmitType() == 2 && adapter.getStatusTransmit() == 1) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMsgId(MD5.encode(UUID.randomUUID()
							.toString()));
					chatMessage.setBitmap(adapter.getBitmapTransmit());
					chatMessage.setSendTime(CAMApp.getServerTime()
							.getTime());
					chatMessage.setUserId(tramitSendId);
					if (receiveType == 1) {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					} else {
						chatMessage.setUserName(GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					// The group id comes from mFromUser while the user id is tramitSendId, so in a
					// group forward the group id is that of the current chat.
					if (receiveType == 2)
						chatMessage.setGroupId(mFromUser);
					chatMessage.setReceiveType(receiveType);
					chatMessage.setMsgType(2);
					chatMessage.setIsCome(0);
					chatMessage.setSelfSend(true);
					adapter.upDateMsg(chatMessage);
					moveToLast();
					sendRecent(CloneChatMessage
							.cloneChatMessage4Recent(CAMApp.getInstance()
									.getTenant(), chatMessage));

					// 存储数据库
					try {
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.saveMsg(tramitSendId, chatMessage);
					} catch (MsgRecordException e) {
						e.printStackTrace();

					}
					CAMApp.getInstance()
							.getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(CloneChatMessage
									.cloneChatMessage4Recent(
											CAMApp.getInstance().getTenant(),
											chatMessage));
					JSONArray jsonA;

					try {
						jsonA = new JSONArray(
								adapter.getContentTransmint());
						// The file id goes into the first entry only, so the stored content is
						// expected to describe a single picture.
						jsonA.getJSONObject(0).put("fileid", ossid);

						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.updateMsgPicInfo(chatMessage,
										jsonA.toString());
						JSONObject json = new JSONObject();
						try {
							json.put("path", jsonA);
							chatMessage.setContent(json.toString());
							RequestChat.post(ChatActivity.this, null,
									chatMessage.getReceiveType(),
									2, tramitSendId,
									json, chatMessage, TransmitProHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The forward state is cleared before opening the target chat, so a later
					// reply cannot send the same picture again.
					adapter.setPicTransmint(null);
					adapter.setContentTransmint(null);

					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}

			} else {
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		}

	};

	/**
	 * 转发 文件
	 */
	private Handler GetOssIdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String ossid = msg.getData().getString("ossid");
				if (adapter.getFileTransmit() != null) {
					// An empty id or one starting with "TEMP_" is not a usable server id, so the
					// file is hashed and sent by the MD5 path instead of by ossid.
					if (!StringUtil.isEmpty(ossid) && !ossid.startsWith("TEMP_")) {
						JSONObject json = new JSONObject();
						try {
							json.put("ossid", ossid);
							json.put("filename", adapter.getFileTransmit()
									.getName());
							json.put("size", adapter.getFileTransmit()
									.getSize());
							RequestChat
									.post(ChatActivity.this,
											null,
											tramitMessage.getReceiveType(),
											5,
											tramitSendId,
											json,
											tramitMessage,
											new TransmitHandler(tramitMessage
													.getMsgId(), adapter
													.getFileTransmit()));
						} catch (JSONException e) {
							e.printStackTrace();
							// If the JSON cannot be built, the message and the recent-file entry
							// are both marked failed so the file can be chosen and sent again.
							T.showShort(CAMApp.getInstance(),
									"文件信息有误，请重新选择文件发送");
							CAMApp.getInstance()
									.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
									.updateFileMsgSendFail(
											tramitSendId,
											tramitMessage.getMsgId(),
											tramitMessage.getReceiveType(),
											adapter.getFileTransmit()
													.toString());
							CAMApp.getInstance()
									.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
									.updateFileStatus(
											adapter.getFileTransmit().getId(),
											adapter.getFileTransmit()
													.getStatus());
						}
					} else {
						GetFileMD5Task task = new GetFileMD5Task(adapter
								.getFileTransmit(), new GetMD5Handler(adapter
								.getFileTransmit(), tramitMessage));
						task.execute(0);
					}
					// The file is cleared here whichever branch ran; both branches take the file
					// they need before this line.
					adapter.setFileTransmit(null);
					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}
			} else {
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		}
	};

	/**
	 * 转发 多文本
	 */
	private Handler GetFileIdByFileIdRichTextHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				String fileids = msg.getData().getString("fileid");
				fileIds.add(fileids);
				// The forward is only built once every requested image has reported back, so
				// fileIds must have been emptied and filedIdCount set to the number of images
				// before the first request is sent; a count of 3 waits for the third reply.
				if (fileIds.size() == filedIdCount) {
					ArrayList<RichTextImage> requser = adapter
							.getImagesTransmit();
					// Assumes replies arrive in the same order as the images, since fileIds[i] is
					// paired with image i by position.
					for (int i = 0; i < fileIds.size(); i++) {
						requser.get(i).fileid = fileIds.get(i);
					}
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setMsgId(MD5.encode(UUID.randomUUID().toString()));
					chatMessage.setSendTime(CAMApp.getServerTime().getTime());
					chatMessage.setUserId(tramitSendId);
					String text =adapter.getTextTransmit();
					chatMessage.setText(text);
					chatMessage.setTextImages(requser);
					if (receiveType == 1) {
						chatMessage.setUserName(GetUserUtil.getStaffName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					} else {
						chatMessage.setUserName(GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					if (receiveType == 2)
						chatMessage.setGroupId(mFromUser);
					chatMessage.setReceiveType(receiveType);
					// 1997 is the message type used for text with images, matching type 1 in the
					// request below.
					chatMessage.setMsgType(1997);
					chatMessage.setIsCome(0);
					chatMessage.setContent(adapter.getTextTransmit());
					chatMessage.setSelfSend(true);
					adapter.upDateMsg(chatMessage);
					moveToLast();
					sendRecent(CloneChatMessage
							.cloneChatMessage4Recent(CAMApp.getInstance()
									.getTenant(), chatMessage));
					// 存储数据库
					try {
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.saveMsg(tramitSendId, chatMessage);
					} catch (MsgRecordException e) {
						e.printStackTrace();

					}
					// Unlike the picture forward, the message itself is saved as recent here
					// rather than a recent copy.
					CAMApp.getInstance().getMsgRecentDbHelper(CAMApp.getInstance().getTenant())
							.saveRecent(chatMessage);

					JSONObject vjson;
					try {
						vjson = new JSONObject(
								adapter.getContentTransmint());
						JSONArray image = vjson.getJSONArray("images");
						// Image i in the stored content takes fileIds[i], which relies on the
						// content listing its images in the same order as getImagesTransmit().
						for (int i = 0; i < image.length(); i++) {
							JSONObject jsonObject = image.getJSONObject(i);
							jsonObject.put("fileid", fileIds.get(i));
						}
						vjson.put("images", image);
						CAMApp.getInstance()
								.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
								.updateMsgPicInfo(chatMessage,
										vjson.toString());
						chatMessage.setContent(vjson.toString());
						RequestChat.post(ChatActivity.this, null,
								chatMessage.getReceiveType(), 1,
								tramitSendId, vjson, chatMessage, TransmitProHandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.setTextTransmit(null);
					adapter.setPicTransmint(null);
					adapter.setContentTransmint(null);

					Intent intent = new Intent(ChatActivity.this,
							ChatActivity.class);
					intent.putExtra("back_type", 1);

					intent.putExtra("user", tramitSendId);

					intent.putExtra("receive_type", receiveType);
					if (receiveType == 1) {
						intent.putExtra(
								"user_name",
								"00000000000000000000000000000000".equals(tramitSendId) ? "\u7cfb\u7edf\u7ba1\u7406\u5458"
										: GetUserUtil.getStaffName(CAMApp.getInstance()
												.getTenant(), tramitSendId));
					} else {
						intent.putExtra("user_name", GetUserUtil.getGroupName(
								CAMApp.getInstance().getTenant(), tramitSendId));
					}

					startActivity(intent);
				}
			} else {
				Toast.makeText(ChatActivity.this, "获取Ossid失败", 0).show();
			}
		};
	};

	// 压缩图片完成后显示
	private Handler compressFinishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = (Bundle) msg.obj;

				Bitmap compBmp = BitmapSerialUtil.deSerialBitmap(bundle
						.getByteArray("extra_bitmap"));
				String originPath = bundle.getString("extra_path");
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setMsgId(MD5.encode(UUID.randomUUID().toString()));
				chatMessage.setSendTime(CAMApp.getServerTime().getTime());
				chatMessage.setBitmap(BitmapSerialUtil.serialBitmap(compBmp));
				chatMessage.setUserId(mFromUser);
				if (receiveType == 1) {
					chatMessage.setUserName(GetUserUtil.getStaffName(CAMApp
							.getInstance().getTenant(), mFromUser));
				} else {
					chatMessage.setUserName(GetUserUtil.getGroupName(CAMApp
							.getInstance().getTenant(), mFromUser));
				}

				if (receiveType == 2)
					chatMessage.setGroupId(mFromUser);
				chatMessage.setReceiveType(receiveType);
				chatMessage.setMsgType(2);
				chatMessage.setIsCome(0);
				chatMessage.setSelfSend(true);
				adapter.upDateMsg(chatMessage);

				/* 调用发送消息接口发送消息 */
				sendRecent(CloneChatMessage
						.cloneChatMessage4Recent(CAMApp.getInstance()
								.getTenant(), chatMessage));
				moveToLast();
				msgOffset++;
				String newFileName = bundle.getString("extra_file_name");
				if (!StringUtil.isEmpty(newFileName)) {
					JSONObject object = new JSONObject();
					try {
						object.put("picname",
								FileUtils.getPicName(newFileName));
						chatMessage.setContent(object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 队列判空
				if (compTaskQueue == null) {
					compTaskQueue = new CompTaskQueue();
				}

				// The task is queued and taken straight back off, so each compressed image starts
				// its own task at once instead of waiting its turn.
				compTaskQueue.offer(new CompTaskQueueBean(originPath,
						newFileName, chatMessage));

				CompTaskQueueBean bean = compTaskQueue.poll();
				// The handler is given the chat message so the compress result can be tied back to
				// the message already on screen.
				CompressTask comptask = new CompressTask(new CompressHandler(
						bean.getChatMessage()), false, 4);

				comptask.execute(bean.getOriginPath(), bean.getNewName());
				break;
			case 1:
				if (ChatActivity.this != null) {
					T.showShort(ChatActivity.this,
							"\u56fe\u7247\u5b58\u50a8\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u662f\u5426\u6b63\u5e38");
				}

				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 发送成功后更新消息ID和发送时间
	 */
	private Handler hideSendProHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String fileMsgId = bundle.getString("pic_msg_id");

				String msgId = bundle.getString("msgid");

				long createTime = bundle.getLong("createtime", 0);
				// The server id replaces the local id only when both are present, so later replies
				// and read receipts match the message by its server id.
				if (!TextUtils.isEmpty(fileMsgId) && !TextUtils.isEmpty(msgId)
						&& adapter != null && adapter.getMessageList() != null) {

					for (int i = 0; i < adapter.getMessageList().size(); i++) {
						if (fileMsgId.equals(adapter.getMessageList().get(i)
								.getMsgId())) {
							adapter.getMessageList().get(i).setMsgId(msgId);
							// A create time of 0 means none was sent, and the local send time is
							// kept.
							if (createTime > 0) {
								adapter.getMessageList().get(i)
										.setSendTime(createTime);
							}

							// Local ids are random and unique, so the search stops at the first
							// match.
							break;
						}
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			moveToLast();
			return true;
		}

	});

	private boolean isReqRecordPermission = false;

	/**
	 * 分享或发送失败提示
	 */
	private Handler InteractionShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 101 is a send failure; the toast wording depends on whether the chat was opened
			// for sharing.
			if (msg.arg1 == 101 && isFromShare) {
				Toast.makeText(ChatActivity.this,
						"\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 0).show();
			} else if (msg.arg1 == 101 && !isFromShare) {
				Toast.makeText(ChatActivity.this,
						"\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", 0).show();
			}
			moveToLast();
			super.handleMessage(msg);
		}
	};

	/**
	 * 更新转发上传进度
	 */
	private Handler TransmitProHandler = new Handler() {
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			int progress = msg.arg1;
			String fileMsgId = bundle.getString("pic_msg_id");

			String msgId = bundle.getString("msgid");

			String serverMsgInfo = bundle.getString("pic_msg_info");
			boolean failReSend = bundle.getBoolean("pic_is_fail_resend", false);
			long createTime = bundle.getLong("createtime", 0);
			// Progress can arrive after the adapter is gone, so it is dropped then.
			if (adapter != null) {
				adapter.updateMsgPicPro(msgId, fileMsgId, progress,
						serverMsgInfo, failReSend, createTime);
			}

			super.handleMessage(msg);

		};
	};

	/**
	 * 文本转发和语音转发进度条
	 */
	private Handler hideTransmitProHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.obj != null && msg.obj instanceof Bundle) {
				Bundle bundle = (Bundle) msg.obj;
				// A missing server id is passed on as an empty string; only the local id is
				// required.
				String msgId = bundle.getString("msgid", "");
				String fileMsgId = bundle.getString("pic_msg_id");
				if (!StringUtil.isEmpty(fileMsgId) && adapter != null) {
					adapter.updateTransmitTextPro(msgId, fileMsgId, msg.arg1);
				}
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 选择转发方式后打开转发对象选择界面
	 */
	private Handler transmitTypeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent(ChatActivity.this,
					TransmitChooseActivity.class);
			intent.putExtra("transmit_data", adapter.selectMap);
			boolean hasUnsendable = false;
			switch (msg.what) {
			case 0:
				intent.putExtra("transmit_type", 0);
				for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
						.entrySet()) {
					// For a type 0 forward, voice messages and own messages not sent yet cannot be
					// forwarded; a received message (isCome not 0) always can.
					if (entry.getValue().getMsgType() == 3
							|| entry.getValue().getIsCome() == 0
							&& entry.getValue().getIsSend() != 1) {
						hasUnsendable = true;
						break;
					}
				}
				if (hasUnsendable) {
					final CustomDialog customDialog = new CustomDialog(
							ChatActivity.this);
					customDialog.setMessage("\u4f60\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u8bed\u97f3\u4ee5\u53ca\u672a\u6210\u529f\u53d1\u9001\u7684\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u7ed9\u670b\u53cb\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
					customDialog.setPositiveButton("\u7ee7\u7eed",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The map holds only the messages that can be forwarded, keyed
									// by message id, and an empty result leaves multi-select
									// instead of opening the chooser.
									HashMap<String, ChatMessage> map = new HashMap<String, ChatMessage>();
									for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
											.entrySet()) {
										if (entry.getValue().getMsgType() != 3
												&& (entry.getValue().getIsCome() != 0 || entry
														.getValue().getIsSend() == 1)) {
											map.put(entry.getValue().getMsgId(),
													entry.getValue());
										}
									}
									if (map.size() > 0) {
										Intent transmitIntent = new Intent(
												ChatActivity.this,
												TransmitChooseActivity.class);
										transmitIntent.putExtra("transmit_data", map);
										transmitIntent.putExtra("transmit_type", 0);
										startActivityForResult(transmitIntent, 11);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									} else {
										exitMulti();
									}
									customDialog.dismiss();
								}
							});
					customDialog.setNegativeButton("\u53d6\u6d88",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
					customDialog.showDialog();
					// Returning here stops the chooser opening with the full selection; the dialog
					// opens it with the filtered set.
					return true;
				}
				break;
			case 1:
				intent.putExtra("transmit_type", 1);
				for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
						.entrySet()) {
					// A type 1 forward allows voice, so only own messages not yet sent are held
					// back.
					if (entry.getValue().getIsCome() == 0
							&& entry.getValue().getIsSend() != 1) {
						hasUnsendable = true;
						break;
					}
				}
				if (hasUnsendable) {
					final CustomDialog customDialog = new CustomDialog(
							ChatActivity.this);
					customDialog.setMessage("\u4f60\u9009\u62e9\u7684\u6d88\u606f\u4e2d\uff0c\u672a\u6210\u529f\u53d1\u9001\u7684\u6d88\u606f\u4e0d\u80fd\u8f6c\u53d1\u7ed9\u670b\u53cb\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
					customDialog.setPositiveButton("\u7ee7\u7eed",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HashMap<String, ChatMessage> map = new HashMap<String, ChatMessage>();
									for (Map.Entry<String, ChatMessage> entry : adapter.selectMap
											.entrySet()) {
										if (entry.getValue().getIsCome() == 0
												&& entry.getValue().getIsSend() != 1) {
											continue;
										}
										map.put(entry.getValue().getMsgId(),
												entry.getValue());
									}
									if (map.size() > 0) {
										Intent transmitIntent = new Intent(
												ChatActivity.this,
												TransmitChooseActivity.class);
										transmitIntent.putExtra("transmit_data", map);
										transmitIntent.putExtra("transmit_type", 1);
										startActivityForResult(transmitIntent, 11);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									} else {
										exitMulti();
									}
									customDialog.dismiss();
								}
							});
					customDialog.setNegativeButton("\u53d6\u6d88",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									customDialog.dismiss();
								}
							});
					customDialog.showDialog();
					return true;
				}
				break;
			default:
				break;
			}
			startActivityForResult(intent, 11);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			return true;
		}
	});

	/**
	 * 撤回消息结果
	 */
	private Handler recallTaskHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The cover is hidden before the result is read, so it goes away on both success and
			// failure.
			baffleLayout.setVisibility(View.GONE);
			if (msg.what == 0) {
				// On success obj holds the id of the recalled message.
				String msgId = (String) msg.obj;
				setReCall(msgId);
			} else {
				T.showShort(ChatActivity.this, msg.obj.toString());
			}
			return true;
		}
	});

	/**
	 * 消息列表操作回调
	 */
	private Handler adapterHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				ChatMessage selectMsg = (ChatMessage) msg.obj;
				if (selectMsg != null) {
					showRecallDialog(selectMsg);
				}
				break;
			case 102:
				ChatMessage setMsg = (ChatMessage) msg.obj;
				if (setMsg != null) {
					// An empty content clears the input box instead of leaving old text in it.
					if (TextUtils.isEmpty(setMsg.getContent())) {
						msgEt.setText("");
					} else {
						msgEt.setText(setMsg.getContent());
						msgEt.setSelection(setMsg.getContent().length());
						msgEt.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(msgEt, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				break;
			case 103:
				Helper.hideInputMethod(ChatActivity.this, msgEt);
				// Entering multi-select swaps the input bar for the forward button, and the
				// title's left side becomes a cancel that leaves the mode.
				transmitBtn.setVisibility(View.VISIBLE);
				inputBar.setVisibility(View.GONE);
				gobackImage.setVisibility(View.GONE);
				backTextView.setText("\u53d6\u6d88");
				mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitMulti();
					}
				});
				break;
			case 104:
				// The forward button is clickable only while at least one message is chosen.
				if (adapter.selectMap.size() > 0) {
					transmitBtn.setTextColor(Color.parseColor("#333333"));
					transmitBtn.setClickable(true);
				} else {
					transmitBtn.setTextColor(Color.parseColor("#efefef"));
					transmitBtn.setClickable(false);
				}
				break;
			case 105:
				ChatMessage readMsg = (ChatMessage) msg.obj;
				List<ChatMessage> reqs = new ArrayList<ChatMessage>();
				reqs.add(readMsg);
				// Type 1 marks this as a click-triggered read receipt, matching TYPE_CLICK.
				readReq(reqs, 1);
				break;
			case 106:
				final ChatMessage checkMsg = (ChatMessage) msg.obj;
				JSONObject placeHolder = new JSONObject();
				StringEntity params;
				try {
					placeHolder.put("content", "消息举报:"
							+ checkMsg.getContent());
					params = new StringEntity(placeHolder.toString(), "utf-8");
				} catch (JSONException e) {
					e.printStackTrace();
					// If the body cannot be built the post is sent with no body.
					params = null;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					params = null;
				}
				HttpPost post = new HttpPost(mApplication.getRequestUrl()
						.reqFeedback(mApplication.getISMI(),
								mApplication.getVersionCode()));
				post.setEntity(params);
				HttpJson json = new HttpJson(post);
				// The cover blocks input while the report is sent; reportHandler hides it again.
				baffleLayout.setVisibility(View.VISIBLE);
				ChatReadTask task = new ChatReadTask(ChatActivity.this,
						reportHandler, null);
				task.execute(json);
				break;
			default:
				break;
			}
			return true;
		}
	});

	private final int TYPE_MSG = 0;
	public final int TYPE_CLICK = 1;

	/**
	 * 已读回执结果
	 */
	private Handler readHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ArrayList<String> idlist = (ArrayList<String>) msg.obj;
			int status;
			// A receipt from a message (TYPE_MSG) sets state 2; any other source sets state 1.
			if (msg.what == TYPE_MSG) {
				status = 2;
			} else {
				status = 1;
			}
			if (adapter != null && adapter.getMessageList() != null) {
				for (int i = 0; i < idlist.size(); i++) {
					String msgId = idlist.get(i);
					// Every entry with a matching id is updated; there is no early exit.
					for (int j = 0; j < adapter.getMessageList().size(); j++) {
						if (msgId.equals(adapter.getMessageList().get(j)
								.getMsgId())) {

							adapter.getMessageList().get(j).readReqState = status;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			// The state is written to the database even when no adapter exists, so it survives the
			// screen being rebuilt.
			CAMApp.getInstance()
					.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
					.updateMsgReadReq(mFromUser, receiveType, idlist, status);
			return true;
		}
	});

	private Handler reportHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
				// The same notice is shown whatever the result of the report request.
				T.showLong(ChatActivity.this, "已提交举报内容");
				baffleLayout.setVisibility(View.GONE);
				return true;
		}
	});
}
