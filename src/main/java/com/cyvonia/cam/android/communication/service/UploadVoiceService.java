/*
 * Uploads chat voice recordings to cloud storage and then sends each one as a chat message.
 * onStartCommand pairs each VoiceBody with its ChatMessage by list index, queues the pairs and
 * broadcasts a running status. It then hands every pair to uploadVoiceCloud, where a chain of
 * handlers takes it through an MD5 task, an upload-URL request, the file upload (skipped when the
 * reply holds only an ossid), a server notification, a local rename, a database update and the
 * chat post. pendingVoiceCloud counts items in flight, and finishVoiceCloud clears the tenant slot
 * and broadcasts success when it reaches zero. uploadVoice is a separate multipart path that
 * uploads queue entries one after another.
 */
package com.cyvonia.cam.android.communication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatVoiceUpQueueBean;
import com.cyvonia.cam.android.communication.bean.VoiceBody;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.queue.ChatVoiceUpQueue;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.exception.ConfigException;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.uploadphoto.task.RenameTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.HttpMultipartPost;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传语音：先计算文件md5，再获取上传地址及ossid，上传完成后通知服务器
 */
public class UploadVoiceService extends Service {
	private static final String TAG = "respone chat_voiceservice";
	/**
	 * Action of the per-message progress broadcast; one Intent object is reused for every send, so
	 * each putExtra overwrites the previous value.
	 */
	public static final String UPDATE_CHATVOICE_PROGRESS_INTENT_FILTER = "update_chat_progress_intent_filter";
	/**
	 * Action of the run-state broadcast, whose extras are RUN_STATUS (one of the STATUS_
	 * constants) and TENANT.
	 */
	public static final String UPLOAD_CHATVOICE_STARTEND_INTENT_FILTER = "upload_chat_startend_intent_filter";
	
	public static final String RUN_STATUS = "run_status";
	public static final String TENANT = "tenant";
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_RUNNING = 2;
	/**
	 * Intent extra key for the ArrayList of VoiceBody; it is read by index alongside the
	 * extra_chatmsg list, so that list needs at least as many entries.
	 */
	public static final String FILES = "files";
	private CAMApp camApp = null;
	private HashMap<String, String> map = new HashMap<String, String>();
	// url地址
	private RequestURL urlObj = null;

	// 聊天语音上传
	private ChatVoiceUpQueue upTranseferQueue = new ChatVoiceUpQueue();
	/**
	 * Single-thread executor, so from API 11 on the MD5 tasks and server notifications run one at
	 * a time in submission order.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();
	private Intent updateProgressIntent;
	private Intent uploadStartEndIntent;
	private int sdkVersion;
	/**
	 * Number of uploadVoiceCloud items not yet finished; it changes only while holding this
	 * service's monitor.
	 */
	private int pendingVoiceCloud = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Both lists come from the intent and line up by index, so message i belongs to file i. All
	 * pairs are queued first and the running status is broadcast before any upload starts.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		camApp = (CAMApp) this.getApplication();
		ArrayList<VoiceBody> fileList = (ArrayList<VoiceBody>) intent
				.getSerializableExtra(FILES);
		final String tenantId = intent.getStringExtra("tenantid");
		@SuppressWarnings("unused")
		String getStaffId = intent.getStringExtra("staffid");

		final ArrayList<ChatMessage> recordIdList = (ArrayList<ChatMessage>) intent
				.getSerializableExtra("extra_chatmsg");
		// Marks this tenant as having an upload running under type 6; the slot is cleared to an
		// empty tenant once every queued upload has ended.
		camApp.setUploadServiceTenant(tenantId, 6);
		// Uses the URLs cached in the app and falls back to reading them from config when none are
		// cached.
		urlObj = camApp.getRequestUrl();
		if (urlObj == null) {
			try {
				urlObj = camApp.getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}

		updateProgressIntent = new Intent(
				UPDATE_CHATVOICE_PROGRESS_INTENT_FILTER);
		uploadStartEndIntent = new Intent(
				UPLOAD_CHATVOICE_STARTEND_INTENT_FILTER);
		// 追加语音加入队列
		if (upTranseferQueue == null) {
			upTranseferQueue = new ChatVoiceUpQueue();
		}
		for (int i = 0; i < fileList.size(); i++) {
			CAMLog.v(TAG, fileList.get(i).getVoice());
			upTranseferQueue.offer(new ChatVoiceUpQueueBean(fileList.get(i),
					recordIdList.get(i)));
		}
		sendUploadStartEndBroad(tenantId, STATUS_RUNNING);
		// Polls back as many entries as were just added and starts each one; the MD5 stage then
		// runs them in turn on es.
		for (int i = 0; i < fileList.size(); i++) {
			// 取出队列头数据并上传
			ChatVoiceUpQueueBean upQueue = upTranseferQueue.poll();
			// The record id passed on is the message's msgId, and the path is rebuilt under the
			// voice directory with the AMR suffix.
			uploadVoiceCloud(getVoiceFilePath(upQueue.getVoiceBody().getVoice()), upQueue.getChatMessage().getMsgId(),
					tenantId, upQueue.getVoiceBody().getLength(), upQueue.getChatMessage());
		}
		// START_REDELIVER_INTENT makes Android restart the service with this same intent if the
		// process is killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Each server response marks the message sent (through updatePicInfo) or failed, then polls
	 * the next queue entry and uploads it with the same tenant and selfid, so files go one at a
	 * time. When the queue is empty, both branches clear the tenant slot and broadcast success.
	 */
	public void uploadVoice(final String tempfiles, final String recordid,
			final int length, final String tenant, final String selfid,
			int startId, final ChatMessage message) {

		// 0发送语音
		HttpMultipartPost post = new HttpMultipartPost(camApp,
				urlObj.reqUploadPic(tenant, selfid, recordid, "6"), tempfiles);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer i) {
				CAMLog.v(TAG, "voicename:" + getVoiceName(tempfiles)
						+ " progress:" + i);
			}

		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(JSONObject datas) {
				camApp.getAsyncTaskMap().remove(
						RequestURL.Path.PictureUpload.name() + "_chatvoice_" + recordid
								+ "_" + getVoiceName(tempfiles));
				CAMLog.v(TAG, datas.toString());
				// Helper.check decides success from the JSON reply; the failure branch reads the
				// error code and reason but only marks the message failed.
				if (Helper.check(datas)) {
					// 0上传成功
					updatePicInfo(tenant, message, length, datas);
					/**
					 * 上传成功之后，再取一个队列。
					 */
					ChatVoiceUpQueueBean upData = upTranseferQueue.poll();
					if (upData != null) {
						Handler handle = new Handler();
						uploadVoice(getVoiceFilePath(upData.getVoiceBody().getVoice()), upData.getVoiceBody()
								.getRecordId(), upData.getVoiceBody()
								.getLength(), tenant, selfid, startId, 
								upData.getChatMessage());
						CAMLog.v(TAG, upData.getVoiceBody().getVoice());
					} else {
						CAMLog.v(TAG, "upload chat voice stoped");
						camApp.setUploadServiceTenant("", 6);
						sendUploadStartEndBroad(tenant, STATUS_SUCCESS);
					}
				} else {
					int err = Helper.getErrCode(datas);
					@SuppressWarnings("unused")
					String errInfo = Helper.getErrReason(datas);
					updateMsgFail(tenant, message);
					ChatVoiceUpQueueBean upData = upTranseferQueue.poll();
					if (upData != null) {
						Handler handle = new Handler();
						uploadVoice(getVoiceFilePath(upData.getVoiceBody().getVoice()), upData.getVoiceBody()
								.getRecordId(), upData.getVoiceBody()
								.getLength(), tenant, selfid, startId, 
								upData.getChatMessage());
						CAMLog.v(TAG, upData.getVoiceBody().getVoice());
					} else {
						CAMLog.v(TAG, "upload chat pic stoped");
						camApp.setUploadServiceTenant("", 4);
						sendUploadStartEndBroad(tenant, STATUS_SUCCESS);
					}
				}
			}

		});
		post.execute();
		// Registered after execute so the response callback can remove it. For example, recordid
		// r1 and path /v/a.amr give the key PictureUpload_chatvoice_r1_a.amr.
		camApp.getAsyncTaskMap().put(
				RequestURL.Path.PictureUpload.name() + "_chatvoice_" + recordid + "_"
						+ getVoiceName(tempfiles), post);
	}

	// 广播上传运行状态
	private void sendUploadStartEndBroad(String tenant, int status) {
		// Both extras are overwritten on the shared intent, so each broadcast carries only the
		// latest status and tenant.
		uploadStartEndIntent.putExtra(RUN_STATUS, status);
		uploadStartEndIntent.putExtra(TENANT, tenant);
		sendBroadcast(uploadStartEndIntent);
	}

	// 一个云端上传结束，全部结束后清除运行状态
	private synchronized void finishVoiceCloud(String tenant) {
		// The greater-than-zero guard keeps the counter from going negative, and only the call
		// that takes it from 1 to 0 clears the slot. For example, with two items pending, the
		// first finish leaves 1 and sends nothing; the second sends STATUS_SUCCESS.
		if (pendingVoiceCloud > 0 && --pendingVoiceCloud == 0) {
			camApp.setUploadServiceTenant("", 6);
			sendUploadStartEndBroad(tenant, STATUS_SUCCESS);
		}
	}

	@SuppressWarnings("deprecation")
	private void uploadVoiceCloud(String curVoice, String recordid,
			String tenant, int len, ChatMessage message) {

		// Counted before the task starts, so the finishVoiceCloud call that ends this item has a
		// matching increment.
		synchronized (this) {
			pendingVoiceCloud++;
		}
		// 1. 计算文件md5
		GetFileMD5Task md5Task = new GetFileMD5Task(curVoice,
				new GetMD5Handler(curVoice, recordid, tenant, len, message));
		// From API 11 (HONEYCOMB) the task runs on es, and on earlier versions through
		// AsyncTask.execute. The result reaches GetMD5Handler with the MD5 in msg.obj.
		if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			md5Task.executeOnExecutor(es, 0);
		} else {
			md5Task.execute(0);
		}

	}

	/**
	 * Parses the notification reply string into the new voice array and renames the local file
	 * from the name in the message content to the server's name. RenameFinishHandler then saves
	 * and posts the message. Nothing happens when parseVoiceBodyArray returns null.
	 */
	private void updateVoiceInfo(String tenant, ChatMessage message,
			int length, String data) {
		JSONArray voiceInfos = JSONParseHelper.parseVoiceBodyArray(data, length);
		if (voiceInfos != null) {
			VoiceBody voiceInfo = JSONParseHelper.parseVoiceBody(voiceInfos);
			String voice = JSONParseHelper.parseVoiceBodyFromArrayString(
					message.getContent()).getVoice();
			// 重命名本地文件后更新数据库
			String newName = PhotoTransfer.getAmrSuffixPicName(voiceInfo
					.getVoice());
			ArrayList<HashMap<String, String>> nameMapList = getNameMapList(
					voice, newName);
			new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(
					tenant, message, voiceInfos),
					6)
					.execute(new ArrayList[] { nameMapList });
		}
	}

	/**
	 * Returns the text after the last '/'; /a/b/c.amr gives c.amr. With no slash, lastIndexOf is
	 * -1, so the whole string comes back.
	 */
	private String getVoiceName(String name) {
		return name.substring(name.lastIndexOf("/") + 1);
	}

	private String getVoiceFilePath(String name) {
		return FileUtils.getVoicePathDir() + File.separator
				+ PhotoTransfer.getAmrSuffixPicName(name);
	}

	/**
	 * Does the same as updateVoiceInfo but takes the JSONObject reply of the multipart path in
	 * uploadVoice.
	 */
	private void updatePicInfo(String tenant, ChatMessage message, int length,
			JSONObject datas) {
		JSONArray voiceInfos = JSONParseHelper.parseVoiceBodyArray(datas,
				length);
		if (voiceInfos != null) {
			VoiceBody voiceInfo = JSONParseHelper.parseVoiceBody(voiceInfos);
			String voice = JSONParseHelper.parseVoiceBodyFromArrayString(
					message.getContent()).getVoice();
			// 重命名本地文件后更新数据库
			String newName = PhotoTransfer.getAmrSuffixPicName(voiceInfo
					.getVoice());
			ArrayList<HashMap<String, String>> nameMapList = getNameMapList(
					voice, newName);
			new RenameTask(CAMApp.getInstance(), new RenameFinishHandler(
					tenant, message, voiceInfos),
					6)
					.execute(new ArrayList[] { nameMapList });
		}
	}

	/**
	 * First removes the queued FileUpload whose thread id is recordId plus the file name, the key
	 * set in GetUrlHandler, then marks the message failed.
	 */
	private void updateMsgFail(String tenant, ChatMessage message,
			String recordId, String picName) {
		CAMApp.getInstance().getSingleEsRunnableControlInst()
				.removeTask(recordId + getVoiceName(picName));
		updateMsgFail(tenant, message);
	}

	private void updateMsgFail(String tenant, ChatMessage message) {
		// For a null message every step is skipped, including finishVoiceCloud, so the pending
		// count is not lowered.
		if (message != null) {
			CAMApp.getInstance().getMsgRecordDbHelper(tenant)
					.updateMsgSendFail(message.getUserId(), message.getMsgId(),
							message.getReceiveType());
			CAMApp.getInstance().getMsgRecentDbHelper(tenant)
					.updateRecentFailSend(message.getUserId());
			// Progress 101 is broadcast against the failed message's msgId.
			updateProgressIntent.putExtra("pic_progress", 101);
			updateProgressIntent.putExtra("pic_msg_id",
					message.getMsgId());
			camApp.sendBroadcast(updateProgressIntent);
			finishVoiceCloud(tenant);
		}
	}

	// 重命名完成
	private class RenameFinishHandler extends Handler {
		/**
		 * Holds the message and the server's voice info until RenameTask reports back; both fields
		 * are nulled after use, so each handler serves one result.
		 */
		private String tenant;
		private ChatMessage message;
		private JSONArray newPicsInfo;
		private long submitTime = 0;

		public RenameFinishHandler(String tenant, ChatMessage message,
				JSONArray newPicsInfo) {
			this.tenant = tenant;
			this.message = message;
			this.newPicsInfo = newPicsInfo;
		}

		public void handleMessage(Message msg) {

			// what 0 means the rename succeeded and 1 that it failed; other codes are ignored.
			switch (msg.what) {
			case 0:

				// 0更新数据库内content字段---完成
				CAMApp.getInstance().getMsgRecordDbHelper(tenant)
						.updateMsgPicInfo(message, newPicsInfo.toString());

				// 0 发送语音
				JSONObject data = new JSONObject();
				try {

					// The chat payload is {"voice": array}, and the same array text replaces the
					// message content, so the stored record and the sent message match.
					data.put("voice", newPicsInfo);

					message.setContent(newPicsInfo.toString());
					newPicsInfo = null;
					// chat voice
					RequestChat.post(UploadVoiceService.this, null,
							message.getReceiveType(), 3,
							message.getUserId(), data, message,
							handleProHandler);
					message = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when building the JSON threw, so the item is still counted as
				// finished.
				finishVoiceCloud(tenant);
				break;
			case 1:
				CAMLog.v(TAG, "rename failed");
				// 更新发送失败状态
				updateMsgFail(tenant, message);
				message = null;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Copies msg.arg1 as progress and the fields of the Bundle in msg.obj onto the shared progress
	 * intent, then broadcasts it; msg.obj must be a Bundle.
	 */
	private Handler handleProHandler = new Handler() {
		// 回复成功
		@Override
		public void handleMessage(Message msg) {
			updateProgressIntent.putExtra("pic_progress", msg.arg1);
			Bundle bundle = (Bundle) msg.obj;
			updateProgressIntent.putExtra("pic_msg_id",
					bundle.getString("pic_msg_id"));
			updateProgressIntent.putExtra("msgid",
					bundle.getString("msgid"));
			updateProgressIntent.putExtra("pic_msg_info",
					bundle.getString("pic_msg_info"));
			updateProgressIntent.putExtra("createtime",
					bundle.getLong("createtime"));
			if (bundle.containsKey("pic_is_fail_resend")) {
				updateProgressIntent.putExtra(
						"pic_is_fail_resend", true);
			}
			camApp.sendBroadcast(updateProgressIntent);
			super.handleMessage(msg);
		}

	};

	/**
	 * Builds one oldname/newname pair of full voice paths, or returns an empty list when either
	 * name is empty, which leaves RenameTask nothing to rename.
	 */
	private ArrayList<HashMap<String, String>> getNameMapList(String oldName,
			String newName) {
		ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		if (!StringUtil.isEmpty(oldName) && !StringUtil.isEmpty(newName)) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("oldname", getVoiceFilePath(oldName));
			map.put("newname", getVoiceFilePath(newName));
			mapList.add(map);
		}
		return mapList;
	}

	private class GetMD5Handler extends Handler {
		/**
		 * Per-item state carried from uploadVoiceCloud through to the upload-URL request.
		 */
		private String curPic, recordId;
		private String tenant;
		private ChatMessage message;
		private int length;

		public GetMD5Handler(String curPic, String recordId, String tenant,
				int length, ChatMessage message) {
			this.curPic = curPic;
			this.recordId = recordId;
			this.tenant = tenant;
			this.message = message;
			this.length = length;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the MD5 in msg.obj; what 1 and 2 both mark the message failed.
			switch (msg.what) {
			case 0:
				long fileSize = FileUtil.getFileSizes(curPic);
				// getFileSizes returns -1 when the size can't be read; the user then sees a toast
				// and the message is failed.
				if (fileSize != -1) {
					// Requests an upload URL with the MD5, the size and function code 5; a new
					// GetUrlHandler receives the answer.
					RequestGetUploadUrl.post(UploadVoiceService.this,
							(String) msg.obj, fileSize,
							5,
							new GetUrlHandler(curPic, recordId, tenant, length, message));
				} else {
					// 文件大小获取失败
					T.showShort(CAMApp.getInstance(), "聊天语音文件大小获取失败");
					// 修改消息为失败状态
					updateMsgFail(tenant, message);
				}
				break;
			case 1:
				updateMsgFail(tenant, message);
				break;
			case 2:
				updateMsgFail(tenant, message);
				break;
			default:
				break;
			}
		}
	}

	private class GetUrlHandler extends Handler {
		/**
		 * ossid is set from the URL reply and read later by handler once the upload ends.
		 */
		private String path, recordid, ossid;
		private String tenant;
		private ChatMessage message;
		private int length;
		/**
		 * On what 0 with a String reply, the voice info is updated; any other what fails the
		 * message and removes its upload task. A what 0 without a String does nothing.
		 */
		private Handler notifyServerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					if (msg.obj != null && msg.obj instanceof String) {
						// 更新数据库
						updateVoiceInfo(tenant, message, length, (String) msg.obj);
					}
				} else {
					// 更新消息为失败状态
					updateMsgFail(tenant, message, recordid, path);
				}
			}

		};

		public GetUrlHandler(String path, String recordid, String tenant,
				int length, ChatMessage message) {
			this.path = path;
			this.recordid = recordid;
			this.tenant = tenant;
			this.message = message;
			this.length = length;
		}

		/**
		 * Set in onProgress, at most once every 500 ms.
		 */
		private long lastNotifyTime = 0l;
		/**
		 * Runs once the file is in storage: posts ossid, recordid, file name and function 5 as
		 * UTF-8 JSON to the NotifyFileUpload URL through FileUpNotifyServerTask. Nothing is sent
		 * when ossid is empty.
		 */
		private Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (!StringUtil.isEmpty(ossid)) {
					// 通知服务器
					try {
						FileUpNotifyServerTask notifyTask = new FileUpNotifyServerTask(
								CAMApp.getInstance(), notifyServerHandler, null,
								5);
						HttpPost postUrl = new HttpPost(urlObj
								.req(RequestURL.Path.NotifyFileUpload));
						JSONObject data = new JSONObject();
						data.put("ossid", ossid);
						data.put("recordid", recordid);
						data.put("picname", getVoiceName(path));
						data.put("function", 5);
						CAMLog.v(TAG, "聊天语音上传成功通知服务器" + data.toString());

						StringEntity stringentity = new StringEntity(
								data.toString(), "utf-8");
						postUrl.setEntity(stringentity);
						if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							notifyTask.executeOnExecutor(es, new HttpJson(
									postUrl));
						} else {
							notifyTask.execute(new HttpJson(postUrl));
						}
					} catch (Exception e) {
						// Any exception while building or starting the request shows a toast and
						// fails the message.
						T.showShort(CAMApp.getInstance(), "聊天语音上传成功通知服务器出错");
						// 更新消息为失败状态
						updateMsgFail(tenant, message, recordid, path);
					}

				}

			}
		};

		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means an upload is needed, with URL, headers and ossid in the Bundle. what 1
			// carries only an ossid, so the upload is skipped and the server is told at once. 9702
			// fails the message and stops the service; 101 fails it and shows the server's error
			// text or a default.
			switch (msg.what) {
			case 0:
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					ossid = bundle.getString("extra_ossid");
					// 上传文件
					String url = bundle.getString("extra_url");
					ArrayList heads = (ArrayList) bundle
							.getSerializable("extra_heads");

					FileUpload fileUpload = new FileUpload(url, new File(path),
							heads, new FileListener() {
								@Override
								public void onSuccess(String url, byte[] result) {
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onProgress(long progress, long max) {
									/** 上传进度，界面不显示，隐藏之 **/
									long progressVal = (long) (progress * 100 / max);
									if (System.currentTimeMillis()
											- lastNotifyTime > 500l) {
										lastNotifyTime = System
												.currentTimeMillis();
									}
								}

								@Override
								public void onFailure(Exception error,
										String msg) {
									// 上传失败
									updateMsgFail(tenant, message, recordid,
											path);
								}

							});
					// This thread id, recordid plus file name, is also the key updateMsgFail uses
					// to remove the task, so the two must stay in step.
					String threadId = recordid + getVoiceName(path);
					fileUpload.setThreadId(threadId);
					// The task is added first and then started by the same thread id.
					CAMApp.getInstance().getSingleEsRunnableControlInst()
							.addTask(fileUpload);
					CAMApp.getInstance().getSingleEsRunnableControlInst()
							.start(threadId);

				} else {
					updateMsgFail(tenant, message);
				}
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof Bundle) {
					Bundle bundle = (Bundle) msg.obj;
					ossid = bundle.getString("extra_ossid");
					handler.sendEmptyMessage(0);
				} else {
					updateMsgFail(tenant, message);
				}

				break;
			case 9702:
				updateMsgFail(tenant, message);
				// Only the current message is marked failed before the whole service is stopped.
				UploadVoiceService.this.stopSelf();
				break;
			case 101:
				updateMsgFail(tenant, message);
				if (msg.obj != null && msg.obj instanceof Bundle) {
					String errInfo = ((Bundle) msg.obj)
							.getString("extra_err_info");
					T.showShort(CAMApp.getInstance(),
							StringUtil.isEmpty(errInfo) ? "聊天语音请求上传链接失败"
									: errInfo);
				}
				break;
			default:
				break;
			}
		}

	}

}
