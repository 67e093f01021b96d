/*
 * Turns a server reply that holds an upload URL and ossid into a file upload for an announcement
 * attachment, and then confirms that upload with the server. onPostExecute reads ossid, url and
 * heads. Files over 500 KB go through UploadFile on the multi-file controller, and smaller ones go
 * through FileUpload with headers on the simple runnable controller. An upload success reaches
 * doHandler, which posts NotifyFileUpload through FileUpNotifyServerTask. That task's result
 * reaches notifyServerHandler, which broadcasts success. Progress and failure reuse one shared
 * fileProIntent that carries fileBean and announce, and ossid, fileBean and lastNotifyTime are
 * shared across these callbacks.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.asynctask.BaseAsyncTask;
import com.cyvonia.cam.android.phone.asynctask.FileUpNotifyServerTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAnnexFileUrlTask extends BaseAsyncTask {

	/**
	 * 文件上传进度发送意图过滤图
	 */
	public static final String FILE_PROGRESS_INTENT_FILTER = "annex_progress_intent_filter";
	/**
	 * 文件上传的进度附加的对象
	 */
	public static final String EXTRA_FILE_BEAN = "extra_file_bean";
	/**
	 * Carries the file id that the notify step returns; it is only put on a success broadcast.
	 */
	public static final String EXTRA_FILE_ID = "extra_file_id";
	/**
	 * 文件上传的广播中是否上传成功
	 */
	public static final String UPLOAD_SUCCESS = "upload_success";
	/**
	 * 用户文件上传失败的错误提示
	 */
	public static final String EXTRA_ERROR_MSG = "extra_error_msg";

	/**
	 * Carries the ossid from the upload-URL reply on a success broadcast.
	 */
	public static final String EXTRA_FILE_OSSID = "extra_file_OSSID";

	public static final String TAG = "respone getchatfileupurl task";

	/**
	 * The file being uploaded, changed in place by the progress, success and failure paths;
	 * getFileBean can replace it.
	 */
	private FileBean fileBean;
	/**
	 * One Intent is reused for every broadcast, so extras build up and an earlier EXTRA_ERROR_MSG
	 * stays on later broadcasts.
	 */
	private Intent fileProIntent;

	/**
	 * Passed only to UploadFile on the large-file path.
	 */
	private int fileFunctionType;

	private Announcement announce;

	public static final String TEMP_PREFIX = "TEMP_";

	/**
	 * One timestamp shared by both progress throttles, set after each broadcast.
	 */
	private long lastNotifyTime = 0;

	private AttachmentFileDbHelper dbHelper;

	/**
	 * Scales reported progress, for example 0.5 with half the bytes sent gives 25.
	 */
	private double rate;
	/**
	 * Set in onPostExecute and read later by doHandler and notifyServerHandler.
	 */
	private String ossid;
	private ChatMessage message;

	/**
	 * Single-thread executor, so on API 11+ notify tasks run one at a time.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();

	/**
	 * Upload listeners send an empty message here, so the notify request is built on this
	 * handler's looper thread; the message content is ignored.
	 */
	private Handler doHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject object = new JSONObject();
			try {
				// 人脸打卡上传成功后给服务器发送结束处理
				if (!StringUtil.isEmpty(ossid)) {
					CAMLog.v("respone", "人脸打卡上传成功后给服务器发送结束处理");
					// The 13 here matches the "function" value put in the request body.
					FileUpNotifyServerTask mFileUpNotifyServerTask = new FileUpNotifyServerTask(CAMApp.getInstance(), notifyServerHandler, null, 13);
					HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl().req(RequestURL.Path.NotifyFileUpload));
					object.put("ossid", ossid);
					object.put("picname", fileBean.getName());
					object.put("function", 13);
					StringEntity se = new StringEntity(object.toString(), "utf-8");
					post.setEntity(se);
					// executeOnExecutor exists from API 11, and older devices fall back to
					// execute.
					if (sdkVersion >= 11) {
						mFileUpNotifyServerTask.executeOnExecutor(es, new HttpJson(post));
					} else {
						mFileUpNotifyServerTask.execute(new HttpJson(post));
					}
				} else {
					T.showShort(CAMApp.getInstance(), "ossid为空");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while building the request, such as a JSON put or entity encoding,
				// marks the send as failed.
				updateFileMsgSendFail("文件信息有误，请重新选择文件发送");
			}
		};
	};
	/**
	 * Receives the FileUpNotifyServerTask result; only what == 0 with a non-empty String obj
	 * counts as success, and that string becomes the file id.
	 */
	private Handler notifyServerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null && msg.obj instanceof String && !StringUtil.isEmpty((String) msg.obj)) {
					fileBean.setId((String) msg.obj);
					fileBean.setOssid(ossid);
					// With rate 0.8 the final progress is 80.
					fileBean.setProgress((int) (100 * rate));
					fileProIntent.putExtra(EXTRA_FILE_ID, (String) msg.obj);
					// Success is marked with 2; failure broadcasts never set this extra.
					fileProIntent.putExtra(UPLOAD_SUCCESS, 2);
					fileProIntent.putExtra(EXTRA_FILE_OSSID, ossid);
					fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
					fileProIntent.putExtra("announce", announce);
					CAMApp.getInstance().sendBroadcast(fileProIntent);
				} else {
					updateFileMsgSendFail("上传失败");
				}
			} else {
				updateFileMsgSendFail("上传失败");
			}
		};
	};

	private int sdkVersion;

	/**
	 * The db helper is bound to the tenant current at construction, and the intent starts with
	 * broadcast_direction 0.
	 */
	public GetAnnexFileUrlTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTaskMap, FileBean fileBean, int filetype, double rate, Announcement announce) {
		super(context, handler, runningTaskMap);
		this.sdkVersion = Build.VERSION.SDK_INT;
		this.fileBean = fileBean;
		this.fileFunctionType = filetype;
		this.announce = announce;
		dbHelper = CAMApp.getInstance().getAttachmentDbHelper(CAMApp.getInstance().getTenant());

		this.rate = rate;

		fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
		fileProIntent.putExtra("broadcast_direction", 0);

	}

	/**
	 * Looks up the list stored in the app file map under the announcement's creation time and
	 * assigns each element to fileBean until the ids match; with no match fileBean ends as the
	 * last element, and with an empty list it is unchanged.
	 */
	public void getFileBean(FileBean fb) {
		@SuppressWarnings("unchecked")
		ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) CAMApp.getInstance().getFilemap().get(announce.getCreateTime() + "");

		for (int i = 0; i < fileBeans.size(); i++) {
			fileBean = fileBeans.get(i);

			if (fileBean.getId().equals(fb.getId())) {
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		// A cancelled request only shows a toast and starts no upload.
		if (isCancelled()) {
			T.showShort(CAMApp.getInstance(), "取消获取文件上传链接");
			return;
		}

		if (Helper.check(result)) {
			// Missing keys default to "", which the emptiness checks below treat as absent.
			ossid = result.optString("ossid", "");
			String msurl = result.optString("url", "");
			JSONArray heads = result.optJSONArray("heads");
			if (!StringUtil.isEmpty(ossid) && !StringUtil.isEmpty(msurl)) {
				if (fileProIntent == null) {
					// Rebuilt without the broadcast_direction extra that the constructor sets.
					fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
				}
				// The file id is the task key used to add, start and remove work on the
				// controllers.
				final String threadId = fileBean.getId();
				// 如果文件超过500k使用新的上传方法
				if (fileBean.getSize() > 500 * 1024) {
					UploadFile upload = new UploadFile(CAMApp.getInstance(), msurl, new File(fileBean.getPath()), fileFunctionType, new FileListener() {
						@Override
						public void onSuccess(String resultDesc, byte[] result) {
							CAMApp.getInstance().getMultiFileUpControlInst().removeTask(threadId);
							doHandler.sendEmptyMessage(0);
						}

						@Override
						public void onProgress(long process, long count) {
							// 每秒最多更新一次
							if (System.currentTimeMillis() - lastNotifyTime >= 1000) {
								fileBean.setRunnableId(threadId);
								fileBean.setStatus(1);
								// For example, process 300, count 1000 and rate 0.5 give 15.
								fileBean.setProgress((int) (process * 1.0 / count * 1.0 * rate * 100));
								fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
								fileProIntent.putExtra("announce", announce);
								CAMApp.getInstance().sendBroadcast(fileProIntent);
								lastNotifyTime = System.currentTimeMillis();
							}
							CAMLog.v(TAG, process + " " + count);
						}

						@Override
						public void onFailure(Exception t, String reason) {
							CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(threadId);
							fileBean.setRunnableId("");
							fileBean.setStatus(3);
							if (t != null) {
								if (t instanceof InterruptedIOException) {
									// Status 7 separates an interrupted transfer from the general
									// failure status 3.
									fileBean.setStatus(7);
								}

								CAMLog.e(TAG, t.toString());
							}

							if (reason != null) {
								CAMLog.e(TAG, "fail reason" + reason);
								fileProIntent.putExtra(EXTRA_ERROR_MSG, reason);
							}

							fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
							announce.setState(3);
							fileProIntent.putExtra("announce", announce);
							CAMApp.getInstance().sendBroadcast(fileProIntent);

						}
					});
					upload.setThreadID(threadId);
					CAMApp.getInstance().getMultiFileUpControlInst().addTask(upload);
					CAMApp.getInstance().getMultiFileUpControlInst().start(threadId);
				} else {
					// Header entries from the reply are used only on this small-file path.
					ArrayList<Heads> heads_list = JSONParseHelper.getHeads(heads);
					FileUpload upload = new FileUpload(msurl, new File(fileBean.getPath()), heads_list, new FileListener() {

						@Override
						public void onSuccess(String resultDesc, byte[] result) {
							CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(threadId);
							doHandler.sendEmptyMessage(0);
						}

						@Override
						public void onProgress(long process, long count) {
							// 每500ms最多更新一次
							if (System.currentTimeMillis() - lastNotifyTime >= 500) {
								fileBean.setRunnableId(threadId);
								fileBean.setStatus(1);
								// 100 * process / count is long division done first, so process
								// 333, count 1000 and rate 0.5 give 33 * 0.5 = 16.5, stored as 16.
								fileBean.setProgress((int) ((100 * process / count) * rate));
								fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
								fileProIntent.putExtra("announce", announce);
								CAMApp.getInstance().sendBroadcast(fileProIntent);
								lastNotifyTime = System.currentTimeMillis();
							}
							CAMLog.v(TAG, process + " " + count);
						}

						@Override
						public void onFailure(Exception t, String reason) {
							CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(threadId);
							fileBean.setRunnableId("");
							fileBean.setStatus(3);
							if (t != null) {
								if (t instanceof InterruptedIOException) {
									fileBean.setStatus(7);
								}

								CAMLog.e(TAG, t.toString());
							}

							if (reason != null) {
								CAMLog.e(TAG, "fail reason" + reason);
								fileProIntent.putExtra(EXTRA_ERROR_MSG, reason);
							}

							fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
							announce.setState(3);
							fileProIntent.putExtra("announce", announce);
							CAMApp.getInstance().sendBroadcast(fileProIntent);

						}
					});
					upload.setThreadId(threadId);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().addTask(upload);
					CAMApp.getInstance().getSimpleFileRunnableControlInst().start(threadId);

				}
			} else {
				if (StringUtil.isEmpty(msurl)) {
					// With no URL the upload is skipped and the notify step runs directly, and
					// doHandler then toasts if ossid is also empty.
					doHandler.sendEmptyMessage(0);
				} else {
					// URL present but ossid empty.
					updateFileMsgSendFail("ossid为空");
					CAMApp.getInstance().getSimpleFileRunnableControlInst().removeTask(fileBean.getId());
				}
			}
		} else {
			// The error text comes from "explanation", falling back to "message".
			String error = result.optString("explanation", "");
			if (error.equals("")) {
				error = result.optString("message", "");
			}
			T.showShort(CAMApp.getInstance(), error);
			updateFileMsgSendFail(error);
		}
	}

	/**
	 * Marks the file failed (status 3, runnable id cleared) and the announcement state 3, saves
	 * the file through replaceFile before broadcasting, and does nothing if fileBean or the intent
	 * is null.
	 */
	private void updateFileMsgSendFail(String error) {
		if (fileBean != null && fileProIntent != null) {
			fileBean.setRunnableId("");
			fileBean.setStatus(3);
			fileProIntent.putExtra(EXTRA_FILE_BEAN, fileBean);
			announce.setState(3);
			fileProIntent.putExtra("announce", announce);
			if (!StringUtil.isEmpty(error)) {
				fileProIntent.putExtra(EXTRA_ERROR_MSG, error);
			}
			dbHelper.replaceFile(fileBean);
			CAMApp.getInstance().sendBroadcast(fileProIntent);
		}
	}
}
