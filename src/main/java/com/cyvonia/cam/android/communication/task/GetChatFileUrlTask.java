/*
 * Handles the server's reply to a request for a chat file upload address, uploads the file, then
 * posts the file message to the chat. onPostExecute reads ossid, url and heads from the reply.
 * Files larger than 512000 bytes go to an UploadFile on the multi-file upload controller; smaller
 * ones go to a FileUpload, with the returned headers, on the simple controller. A successful
 * upload stores the ossid and wakes doChatHandler, which posts the message; the outcome of that
 * post arrives at handleProHandler. Every state change is broadcast through the one shared
 * fileProIntent and written to the message-record and recent-file databases, which read message,
 * so setChatMessage has to run before the reply is handled.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取聊天发送文件的URL
 * 
 */
public class GetChatFileUrlTask extends BaseAsyncTask {

	public static final String TAG = "respone getchatfileupurl task";

	public static final String EXTRA_ERROR_MSG = "extra_error_msg";

	public static final String EXTRA_MSG_ID = "extra_msg_id";

	/**
	 * Put in front of the ossid that is saved while an upload is still running; the bare ossid
	 * replaces it once the upload succeeds.
	 */
	public static final String TEMP_PREFIX = "TEMP_";

	public static final String EXTRA_MSG = "extra_msg";

	public static final String EXTRA_FILE_ID = "extra_file_id";

	public static final String EXTRA_FILE_BEAN = "extra_file_bean";

	/**
	 * Action of the broadcast that carries every progress, failure and success update for this
	 * file.
	 */
	public static final String FILE_PROGRESS_INTENT_FILTER = "file_progress_intent_filter";

	/** 最近一次通知时间 */
	private long lastNotifyTime = 0;

	private FileBean fileBean;
	private String ossid;
	private ChatMessage message;
	private int fileFunctionType;

	/**
	 * One intent is reused for all broadcasts, so an extra stays on it once put, for example an
	 * error message set on an earlier failure.
	 */
	private Intent fileProIntent;

	public GetChatFileUrlTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap,
			FileBean fileBean, int fileFunctionType) {
		super(mContext, mHandler, taskMap);
		this.fileBean = fileBean;
		this.fileFunctionType = fileFunctionType;
		fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
		fileProIntent.putExtra("broadcast_direction", 0);
	}

	public void setChatMessage(ChatMessage msg) {
		this.message = msg;
		// The message id travels with every later broadcast so receivers can tell which chat
		// message the update belongs to.
		fileProIntent.putExtra(EXTRA_MSG, message.getMsgId());
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task still records the file message as failed, so it is not left showing as
		// sending.
		if (this.isCancelled()) {
			updateFileMsgSendFail(null);
			return;
		}
		if (Helper.check(result)) {
			ossid = result.optString("ossid", "");
			final String url = result.optString("url", "");
			JSONArray headsArray = result.optJSONArray("heads");
			// An empty url with any ossid means nothing needs uploading and the message is posted
			// at once; a url without an ossid is a failure.
			if (StringUtil.isEmpty(ossid) || StringUtil.isEmpty(url)) {
				if (StringUtil.isEmpty(url)) {
					// 没有必要上传，直接发
					updateFileMsgOssid(ossid);
					doChatHandler.sendEmptyMessage(0);
					return;
				}
				String errorMsg = "ossid为空";
				updateFileMsgSendFail(errorMsg);
				CAMApp.getInstance().getSimpleFileRunnableControlInst()
						.removeTask(fileBean.getId());
				return;
			}
			if (null == fileProIntent) {
				fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
			}
			// The TEMP_ prefix marks the stored ossid as not yet usable until onSuccess writes the
			// plain value.
			updateFileMsgOssid(TEMP_PREFIX + ossid);
			final String threadId = fileBean.getId();
			// 512000 bytes is the split: a 600000-byte file takes this UploadFile path, and a
			// 400000-byte file takes the FileUpload path with headers.
			if (fileBean.getSize() > 512000) {
				UploadFile uploadFile = new UploadFile(CAMApp.getInstance(),
						url, new File(fileBean.getPath()), fileFunctionType,
						new FileListener() {

							@Override
							public void onSuccess(String key, byte[] response) {
								updateFileMsgOssid(ossid);
								CAMApp.getInstance()
										.getMultiFileUpControlInst()
										.removeTask(threadId);
								doChatHandler.sendEmptyMessage(0);
							}

							@Override
							public void onProgress(long current, long count) {
								long currentTime = System.currentTimeMillis();
								// Progress broadcasts are limited to one per second here; the log
								// line below still runs on every callback.
								if (currentTime - lastNotifyTime >= 1000) {
									lastNotifyTime = currentTime;
									fileBean.setRunnableId(threadId);
									fileBean.setStatus(1);
									// The percentage is computed in double, for example 256000 of
									// 512000 gives 0.5 * 100, cast to 50.
									fileBean.setProgress((int) (current * 1.0
											/ count * 1.0 * 100));
									fileProIntent.putExtra(EXTRA_FILE_BEAN,
											fileBean);
									CAMApp.getInstance().sendBroadcast(
											fileProIntent);
								}
								CAMLog.v(TAG, current + " " + count);
							}

							@Override
							public void onFailure(Exception e, String reason) {
								CAMApp.getInstance()
										.getSimpleFileRunnableControlInst()
										.removeTask(threadId);
								fileBean.setRunnableId("");
								// Status 3 marks a failed send; an InterruptedIOException changes
								// it to 7 instead.
								fileBean.setStatus(3);
								if (null != e) {
									if (e instanceof InterruptedIOException) {
										fileBean.setStatus(7);
									}
									CAMLog.e(TAG, e.toString());
								}
								if (null != reason) {
									CAMLog.e(TAG, "fail reason" + reason);
									fileProIntent.putExtra(EXTRA_ERROR_MSG,
											reason);
								}
								fileProIntent.putExtra(EXTRA_FILE_BEAN,
										fileBean);
								CAMApp.getInstance().sendBroadcast(
										fileProIntent);
								// The failure is persisted both on the chat message record and on
								// the recent-file entry, using the status chosen above.
								CAMApp
										.getInstance()
										.getMsgRecordDbHelper(
												CAMApp.getInstance()
														.getTenant())
										.updateFileMsgSendFail(
												message.getUserId(),
												message.getMsgId(),
												message.getReceiveType(),
												fileBean.toString());
								CAMApp
										.getInstance()
										.getLatelyFileDbHelper(
												CAMApp.getInstance()
														.getTenant())
										.updateFileStatus(fileBean.getId(),
												fileBean.getStatus());
							}
						});
				uploadFile.setThreadID(threadId);
				// Registers the upload under the message id in chatUpLoadMap; with no message set,
				// nothing is registered.
				if (null != message) {
					CAMApp.getInstance().chatUpLoadMap.put(message.getMsgId(),
							uploadFile);
				}
				// The task is added under threadId before start is called with that same id.
				CAMApp.getInstance().getMultiFileUpControlInst()
						.addTask(uploadFile);
				CAMApp.getInstance().getMultiFileUpControlInst().start(threadId);
			} else {
				// Only this smaller-file path uses the headers from the reply's heads array.
				ArrayList<Heads> heads = JSONParseHelper.getHeads(headsArray);
				FileUpload fileUpload = new FileUpload(url, new File(fileBean
						.getPath()), heads, new FileListener() {

					@Override
					public void onProgress(long current, long count) {
						long currentTime = System.currentTimeMillis();
						// This path throttles broadcasts to every 500 ms rather than every second.
						if (currentTime - lastNotifyTime >= 500) {
							lastNotifyTime = currentTime;
							fileBean.setRunnableId(threadId);
							fileBean.setStatus(1);
							// Integer arithmetic on long values, for example 300 of 400 gives
							// 30000 / 400 = 75.
							fileBean.setProgress((int) (current * 100 / count));
							fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
							CAMApp.getInstance()
									.sendBroadcast(fileProIntent);
						}
						CAMLog.v(TAG, current + " " + count);
					}

					@Override
					public void onFailure(Exception e, String reason) {
						CAMApp.getInstance()
								.getSimpleFileRunnableControlInst()
								.removeTask(threadId);
						fileBean.setRunnableId("");
						fileBean.setStatus(3);
						if (null != e) {
							if (e instanceof InterruptedIOException) {
								fileBean.setStatus(7);
							}
							CAMLog.e(TAG, e.toString());
						}
						if (null != reason) {
							CAMLog.e(TAG, "fail reason" + reason);
							fileProIntent.putExtra(EXTRA_ERROR_MSG, reason);
						}
						fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
						CAMApp.getInstance().sendBroadcast(fileProIntent);
						CAMApp
								.getInstance()
								.getMsgRecordDbHelper(
										CAMApp.getInstance().getTenant())
								.updateFileMsgSendFail(message.getUserId(),
										message.getMsgId(),
										message.getReceiveType(),
										fileBean.toString());
						CAMApp
								.getInstance()
								.getLatelyFileDbHelper(
										CAMApp.getInstance().getTenant())
								.updateFileStatus(fileBean.getId(),
										fileBean.getStatus());
					}

					@Override
					public void onSuccess(String url, byte[] response) {
						updateFileMsgOssid(ossid);
						CAMApp.getInstance()
								.getSimpleFileRunnableControlInst()
								.removeTask(threadId);
						doChatHandler.sendEmptyMessage(0);
					}
				});
				fileUpload.setThreadId(threadId);
				CAMApp.getInstance().getSimpleFileRunnableControlInst()
						.addTask(fileUpload);
				CAMApp.getInstance().getSimpleFileRunnableControlInst()
						.start(threadId);
			}
		} else {
			// The error text comes from explanation, or from message when explanation is empty. It
			// is shown as a toast and recorded as the failure reason.
			String errorMsg = result.optString("explanation", "");
			if (errorMsg.equals("")) {
				errorMsg = result.optString("message", "");
			}
			T.showShort(CAMApp.getInstance(), errorMsg);
			updateFileMsgSendFail(errorMsg);
		}
	}

	/**
	 * Built with the thread that creates the task, so upload callbacks that call sendEmptyMessage
	 * hand the chat post to that thread's looper.
	 */
	private Handler doChatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject submit = new JSONObject();
			try {
				// An empty ossid only shows a toast; no failure is recorded and nothing is
				// broadcast.
				if (StringUtil.isEmpty(ossid)) {
					T.showShort(CAMApp.getInstance(), "ossid为空");
				} else {
					submit.put("ossid", ossid);
					submit.put("filename", fileBean.getName());
					submit.put("size", fileBean.getSize());
					// The message content is refreshed with the file bean, which now holds the
					// final ossid, before the post.
					message.setContent(fileBean.toString());
					RequestChat.post(mContext, null, message.getReceiveType(),
							5, message.getUserId(),
							submit, message, handleProHandler);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				String errorMsg = "文件信息有误，请重新选择文件发送";
				updateFileMsgSendFail(errorMsg);
			}
		}
	};

	/**
	 * Receives the outcome of RequestChat.post. arg1 100 means success and sets status 2,
	 * attaching any msgid and fileid from the Bundle. Any other value sets status 3 and passes on
	 * the Bundle's error text. Both cases end in one broadcast.
	 */
	private Handler handleProHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CAMApp.getInstance().getSimpleFileRunnableControlInst()
					.removeTask(fileBean.getId());
			if (msg.arg1 == 100) {
				fileBean.setStatus(2);
				if (null != msg.obj && msg.obj instanceof Bundle) {
					String msgId = ((Bundle) msg.obj).getString("msgid");
					String fileId = ((Bundle) msg.obj).getString("fileid");
					if (!StringUtil.isEmpty(msgId)) {
						fileProIntent.putExtra(EXTRA_MSG_ID, msgId);
					}
					if (!StringUtil.isEmpty(fileId)) {
						fileProIntent.putExtra(EXTRA_FILE_ID, fileId);
					}
				}
				fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
			} else {
				fileBean.setStatus(3);
				if (null != msg.obj && msg.obj instanceof Bundle) {
					String errorMsg = ((Bundle) msg.obj)
							.getString(EXTRA_ERROR_MSG);
					if (!StringUtil.isEmpty(errorMsg)) {
						fileProIntent.putExtra(EXTRA_ERROR_MSG, errorMsg);
					}
				}
				fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
			}
			CAMApp.getInstance().sendBroadcast(fileProIntent);
			super.handleMessage(msg);
		}

	};

	/**
	 * 更新ossid状态
	 */
	private void updateFileMsgOssid(String fileOssid) {
		// Saves the ossid in the file bean, writes the serialized bean as the message content, and
		// updates the ossid of the recent-file entry.
		fileBean.setOssid(fileOssid);
		CAMApp
				.getInstance()
				.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.updateMsgContent(message.getUserId(), message.getMsgId(),
						message.getReceiveType(), fileBean.toString());
		CAMApp
				.getInstance()
				.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
				.updateFileOssId(fileBean.getId(), fileBean.getOssid());
	}

	/**
	 * 更新发送失败的状态
	 */
	private void updateFileMsgSendFail(String errorMsg) {
		// The broadcast runs only when both the bean and the intent exist. The database writes
		// below run every time.
		if (null != fileBean && null != fileProIntent) {
			fileBean.setRunnableId("");
			fileBean.setStatus(3);
			fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
			if (!StringUtil.isEmpty(errorMsg)) {
				fileProIntent.putExtra(EXTRA_ERROR_MSG, errorMsg);
			}
			CAMApp.getInstance().sendBroadcast(fileProIntent);
		}
		CAMApp
				.getInstance()
				.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
				.updateFileMsgSendFail(message.getUserId(),
						message.getMsgId(), message.getReceiveType(),
						fileBean.toString());
		CAMApp
				.getInstance()
				.getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
				.updateFileStatus(fileBean.getId(), fileBean.getStatus());
	}
}
