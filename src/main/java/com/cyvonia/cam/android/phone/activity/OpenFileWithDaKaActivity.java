/*
 * Shows a local file, given by path in the launching intent, with actions to send it to a
 * colleague through chat, save it to the cloud, or toggle its sharing. initFileBean turns the path
 * into mFileBean, and setView then picks which buttons show and which listeners they get, based on
 * the open services and the file's status. Uploads run elsewhere and report back as
 * FILE_PROGRESS_INTENT_FILTER broadcasts, which GetFileProReceiver turns into progress-bar and
 * button updates. The receiver is registered in onResume and unregistered in onPause. The
 * broadcasts, the Handler subclasses and the listeners all read and replace the shared mFileBean.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.cyvonia.cam.android.communication.activity.ChatActivity;
import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.bean.ChatMsgBase;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.RequestChat;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.MD5;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.choosemember.activity.SelectStaffActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenFileWithDaKaActivity extends OpenFileWithDaKaBaseActivity {

	/**
	 * Intent extra keys carried by the progress broadcasts; this activity both sends them from
	 * TransmitHandler and reads them in GetFileProReceiver.
	 */
	public static final String EXTRA_MSG_ID = "extra_msg_id";
	public static final String EXTRA_SAVECLOUD = "extra_savecloud";
	public static final String EXTRA_FILE_BEAN = "extra_file_bean";
	public static final String EXTRA_MSG = "extra_msg";
	public static final String EXTRA_ERROR_MSG = "extra_error_msg";
	public static final String EXTRA_SHARE_ORNOT = "extra_share_ornot";
	public static final String EXTRA_FILE_ID = "extra_file_id";
	public static final String NOTIFY_MSG_CLOUDSHARE_INTENT_FILTER = "notify_msg_cloudshare_intent_filter";

	/**
	 * When true, the next status-1 progress broadcast hides the action buttons and sets the bar
	 * maximum to 100 before setting progress; ReUploadListener resets it to true on every click.
	 */
	private boolean isFirstInUpPro = true;
	/**
	 * Guards the same one-time bar setup for status-12 progress broadcasts.
	 */
	private boolean isFirstInDownPro = true;
	/**
	 * Created lazily by getFileProReceiver and kept across pause and resume, so one receiver
	 * instance is registered and unregistered.
	 */
	private GetFileProReceiver mFileProReceiver;
	public static final String FILE_PROGRESS_INTENT_FILTER = "file_progress_intent_filter";
	private final static int REQUEST_CODE_MATES = 1;
	private final static int REQUEST_CODE_CHAT = 2;
	/**
	 * Private and assigned only here, so the upload-URL requests always take the branch that
	 * passes request code 6 rather than 10.
	 */
	private int receiveType = 1;

	/**
	 * One intent is reused by every TransmitHandler broadcast, so extras put on it by an earlier
	 * send stay on it for later sends.
	 */
	private Intent fileProIntent = new Intent(FILE_PROGRESS_INTENT_FILTER);
	/**
	 * Stays empty unless initFileBean reads the "path" extra; onActivityResult forwards it to
	 * ChatActivity.
	 */
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back label follows the first open service, checking cloud before chat; whenback uses
		// the same cloud check to pick its destination.
		if (CAMApp.isCloudOpen) {
			setBackStr("最近文件");
		} else if (CAMApp.isChatOpen) {
			setBackStr("沟通");
		} else {
			setBackStr("返回");
		}
		setlistener(new BackListener());
		initFileBean();
		// initFileBean leaves mFileBean null when the file is missing or lies inside the app's
		// data directory, so the activity closes at once.
		if (mFileBean == null) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Registered here and unregistered in onPause, so progress broadcasts are only handled
		// while the activity is in the foreground.
		registerFileProReceiver();
		// setView runs before the size checks so that, for a file outside the size limits, the
		// checks below hide every action button last, overriding anything setView left visible.
		setView();
		// The message says the file is empty, so an empty file gets no actions.
		if (FileUtil.isSmaller(mFileBean.getSize())) {
			updBtn.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			shareBtnOhter.setVisibility(View.GONE);
			serText.setVisibility(View.VISIBLE);
			serText.setText("该文件为空，无法处理");
		}
		// The message text gives a 50 MB limit, so larger files get no actions either.
		if (FileUtil.isBigger(mFileBean.getSize())) {
			updBtn.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			shareBtnOhter.setVisibility(View.GONE);
			serText.setVisibility(View.VISIBLE);
			serText.setText("该文件大小超过" + 50 + "M，无法处理");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		unRegisterFileProReceiver();
		super.onPause();
	}

	/**
	 * Listens for progress and result broadcasts for any file and applies only those about the
	 * file shown here, replacing mFileBean with the broadcast bean.
	 */
	private class GetFileProReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			FileBean fileBean = (FileBean) intent
					.getSerializableExtra(EXTRA_FILE_BEAN);
			String msgId = intent.getStringExtra(EXTRA_MSG_ID);
			String fileid = intent.getStringExtra(EXTRA_FILE_ID);
			String fileBeanId = intent.getStringExtra("fileid");
			// A broadcast is skipped unless its bean id, or the separate "fileid" extra, equals
			// the current bean id; the second match still works after the server assigns a new id.
			if (fileBean == null
					|| (!mFileBean.getId().equals(fileBean.getId()) && !mFileBean
							.getId().equals(fileBeanId))) {
				return;
			}
			// With a new message id, the bean's chat-message JSON is rebuilt with the same receive
			// type and user but the new id, so later lookups by getMsgFromFileBean find the right
			// record.
			if (!StringUtil.isEmpty(msgId)) {
				if (!StringUtil.isEmpty(fileBean.getChatMessage())) {
					ChatMsgBase chatBase = JSONParseHelper
							.getChatMsgBase(fileBean.getChatMessage());
					if (chatBase != null) {
						String chatMsg = JSONParseHelper.buildChatMsgBaseInfo(
								chatBase.receiveType, chatBase.userId, msgId);
						fileBean.setChatMessage(chatMsg);
					}
				}

			}
			// A server-assigned id replaces the local one, so later broadcasts carrying that id
			// still pass the match above.
			if (!StringUtil.isEmpty(fileid)) {
				fileBean.setId(fileid);
			}
			mFileBean = fileBean;
			switch (mFileBean.getStatus()) {
			// Status 1 is upload progress; only the first such broadcast after a click swaps the
			// buttons for the progress layout.
			case 1:
				if (isFirstInUpPro) {
					hideButton();
					detailProgressBar.setMax(100);
					isFirstInUpPro = false;
				}
				detailProgressBar.setProgress(mFileBean.getProgress());
				break;
			case 3:
				// Falls back to the default upload-failed text when the broadcast has no error
				// text.
				String errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
				T.showShort(CAMApp.getInstance(),
						StringUtil.isEmpty(errorMsg) ? "文件上传失败" : errorMsg);
				showButton();
				setView();
				break;
			case 7:
				T.showShort(CAMApp.getInstance(), "取消上传");
				showButton();
				setView();
				break;
			// Status 12 is a second progress state handled like status 1.
			case 12:
				if (isFirstInDownPro) {
					hideButton();
					detailProgressBar.setMax(100);
					isFirstInUpPro = false;
				}
				detailProgressBar.setProgress(mFileBean.getProgress());
				break;
			// Any other status, such as 2 sent by TransmitHandler after a successful send,
			// restores the buttons and reapplies setView.
			default:
				showButton();
				setView();
				break;
			}
		}
	}

	private void initFileBean() {
		// Only builds a bean when the base activity has not already supplied one.
		if (mFileBean == null) {
			filePath = intent.getStringExtra("path");
			File file = new File(filePath);
			// Files inside the app's own data directory are refused, as are paths that do not
			// exist.
			if (file.exists() && !isInAppDataDir(file)) {
				CAMApp.getInstance().setFilePath(filePath);
				mFileBean = new FileBean();
				// The id is the MD5 of a random UUID and doubles as the runnable id that
				// CancelProListener uses to find running transfers for this file.
				mFileBean.setId(MD5.encode(UUID.randomUUID().toString()));
				mFileBean.setDate(CAMApp.getServerTimeLong());
				mFileBean.setRunnableId(mFileBean.getId());
				mFileBean.setName(file.getName());
				mFileBean.setOriName(file.getName());
				mFileBean.setSize(file.length());
				mFileBean.setRecent(true);
				mFileBean.setStatus(0);
				mFileBean.setDirectory(file.isDirectory());
				// Type 2 sends ReUploadListener straight to startUploadToYun; status 0 marks a
				// file not yet uploaded.
				mFileBean.setType(2);
				mFileBean.setPath(filePath);
				setViewFileDetail();
			} else {
				T.showLong(this, "读取文件失败");
			}
		}
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved before checking.
	 * The separator suffix stops a sibling such as "/data/app.x2" from matching "/data/app.x",
	 * while "/data/app.x/f" matches.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved the file is treated as inside the data directory,
			// so initFileBean refuses it.
			return true;
		}
	}

	/**
	 * Used while a transfer runs: the four action buttons give way to the progress bar and cancel
	 * layout; showButton reverses it.
	 */
	private void hideButton() {
		updBtn.setVisibility(View.GONE);
		saveBtn.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		shareBtnOhter.setVisibility(View.GONE);
		proAndCancelLayout.setVisibility(View.VISIBLE);
	}

	private void showButton() {
		updBtn.setVisibility(View.VISIBLE);
		saveBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtnOhter.setVisibility(View.VISIBLE);
		proAndCancelLayout.setVisibility(View.GONE);
	}

	private void setView() {
		// Counts the disabled services; when both chat and cloud are off (count 2), an explanatory
		// text replaces the buttons.
		int noshow = 0;

		if (!CAMApp.isChatOpen) {
			updBtn.setVisibility(View.GONE);
			noshow++;
		}

		if (!CAMApp.isCloudOpen) {
			saveBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			shareBtnOhter.setVisibility(View.GONE);
			noshow++;
		}
		if (noshow == 2) {
			serText.setVisibility(View.VISIBLE);
			serText.setText("沟通、云盘服务未开启，无法处理该文件");
		}

		setBtnText(updBtn, "发给同事");
		setBtnText(shareBtn, "共享");

		// A file not yet on the server gets upload actions; a file already there gets a
		// share/unshare toggle instead, and the save button is hidden.
		if (FileUtil.isNotOnALiServer(mFileBean.getStatus())) {
			updBtn.setOnClickListener(new SendFileListener());

			// Both upload listeners pass isUploadToYun true, so each goes through
			// FileUploadService; the first flag only decides between the "save to cloud" and "save
			// to share" description.
			saveBtn.setOnClickListener(new ReUploadListener(false, true));

			shareBtn.setOnClickListener(new ReUploadListener(true, true));

		} else {
			saveBtn.setVisibility(View.GONE);
			// The button label comes from the recent-files database, while the click below
			// branches on the bean's own shared flag.
			if (lateDbHelper.getSharedByRecid(mFileBean.getId())) {
				setBtnText(shareBtn, "取消共享");
			} else {
				setBtnText(shareBtn, "共享");
			}
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<FileBean> filesList = new ArrayList<FileBean>();
					// The list holds the same mFileBean instance, so the handlers' setShared call
					// updates the bean this screen shows.
					filesList.add(mFileBean);

					JSONArray jsonArray = new JSONArray();
					jsonArray.put(mFileBean.getId());

					// Operation 4 unshares and 3 shares; the matching handler updates the
					// databases and the button label when the reply arrives.
					if (mFileBean.isShared() == true) {
						DocumentHttp.post(OpenFileWithDaKaActivity.this,
								new unshareHander(filesList), jsonArray, 4);
					} else {
						DocumentHttp.post(OpenFileWithDaKaActivity.this,
								new shareHander(filesList), jsonArray, 3);
					}
					// The overlay stays visible until the share or unshare handler hides it,
					// whatever the result.
					bafflePlater.setVisibility(View.VISIBLE);

				}
			});
		}
		cancelLayout.setOnClickListener(new CancelProListener());

	}

	private class CancelProListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without a runnable id there is no transfer to look up, so the click does nothing.
			if (mFileBean == null
					|| StringUtil.isEmpty(mFileBean.getRunnableId())) {
				return;
			}
			// The runnable id is checked in the simple-upload, download and multi-part upload
			// controllers; whichever holds a transfer for it is cancelled or stopped.
			FileUpload fileUpload = CAMApp.getInstance()
					.getSimpleFileRunnableControlInst()
					.getFileUpload(mFileBean.getRunnableId());
			DownFile downFileThread = CAMApp.getInstance()
					.getDownFileRunnableControlInst()
					.getDownFile(mFileBean.getRunnableId());
			UploadFile uploadFileThread = CAMApp.getInstance()
					.getMultiFileUpControlInst()
					.getUploadFile(mFileBean.getRunnableId());
			if (fileUpload != null) {
				fileUpload.setCancel();
			}
			if (downFileThread != null) {
				downFileThread.stop();
			}
			if (uploadFileThread != null) {
				uploadFileThread.stop();
			}
			// Status 8 is set locally after cancelling.
			mFileBean.setStatus(8);
			hideButton();
			setView();
		}
	}

	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			whenback();
		}
	}

	/**
	 * Used by both the title-bar back button and the hardware back key; RecentDocActivity is
	 * started only when the cloud service is open, and this activity always finishes.
	 */
	private void whenback() {
		Intent intent = new Intent();
		if (CAMApp.isCloudOpen) {
			intent.setClass(this, RecentDocActivity.class);
			intent.putExtra("isFromOpenFile", true);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class SendFileListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The staff picker is opened without the current user; its choice returns in
			// onActivityResult under REQUEST_CODE_MATES.
			if (CAMApp.isChatOpen == true) {
				Intent intent4 = new Intent(OpenFileWithDaKaActivity.this,
						SelectStaffActivity.class);
				intent4.putExtra("hasSelf", false);
				intent4.putExtra("type", 1);
				intent4.putExtra("selectGroupWay", 1);
				startActivityForResult(intent4, REQUEST_CODE_MATES);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				T.showLong(OpenFileWithDaKaActivity.this, "沟通服务未开启");
			}
		}
	}

	/**
	 * Starts an upload of the shown file: the first flag picks the stored description and share
	 * flag, the second chooses between the upload service and the chat-file path by bean type.
	 */
	private class ReUploadListener implements View.OnClickListener {
		public boolean isAddToMyShare;// true存到共享,false存到云盘
		public boolean isUploadToYun = false;// true上传到云盘，false上传MD5

		public ReUploadListener(boolean isAddToMyShare, boolean isUploadToYun) {
			this.isUploadToYun = isUploadToYun;
			this.isAddToMyShare = isAddToMyShare;
		}

		@Override
		public void onClick(View v) {
			isFirstInUpPro = true;
			ChatMessage chatMessage;
			if (isAddToMyShare) {
				mFileBean.setAddToMyShare(true);
				mFileBean.setDescription("存到共享");
			} else {
				mFileBean.setAddToMyShare(false);
				mFileBean.setDescription("存到云盘");
			}

			// The bean is written to the recent-files database before the upload starts, so the
			// chosen description is stored with it.
			if (lateDbHelper != null) {
				lateDbHelper.replaceFile(mFileBean);
			}

			if (mFileBean != null) {
				if (isUploadToYun == true) {
					startUploadToYun();
				} else {
					// Type 1 is a chat file. With a known MD5 an upload URL is requested; with a
					// server ossid not starting with "TEMP_" the file is forwarded by id;
					// otherwise the MD5 is computed first and GetMD5Handler continues.
					switch (mFileBean.getType()) {
					case 1:
						chatMessage = getMsgFromFileBean(mFileBean);
						if (!StringUtil.isEmpty(mFileBean.getFileMD5())) {
							if (chatMessage != null) {
								if (receiveType == 1) {
									RequestGetUploadUrl.post(
											OpenFileWithDaKaActivity.this,
											mFileBean.getFileMD5(), mFileBean,
											chatMessage, 6);
								} else {
									RequestGetUploadUrl.post(
											OpenFileWithDaKaActivity.this,
											mFileBean.getFileMD5(), mFileBean,
											chatMessage, 10);
								}

							} else {
								T.showShort(CAMApp.getInstance(),
										"chatmessage为空");
							}
						} else {
							String oss_id = mFileBean.getOssid();
							if (!StringUtil.isEmpty(oss_id)
									&& !oss_id.startsWith("TEMP_")) {
								// Forwarding sends only the ossid, name and size, so the file is
								// not uploaded again; TransmitHandler handles the reply.
								JSONObject paramJsonObject = new JSONObject();
								try {
									paramJsonObject.put("ossid", oss_id);
									paramJsonObject.put("filename",
											mFileBean.getName());
									paramJsonObject.put("size",
											mFileBean.getSize());
									RequestChat.post(OpenFileWithDaKaActivity.this,
											null, chatMessage.getReceiveType(),
											5,
											chatMessage.getUserId(), paramJsonObject,
											chatMessage, new TransmitHandler(
													chatMessage.getMsgId(),
													mFileBean));
								} catch (JSONException e) {
									e.printStackTrace();
									T.showShort(CAMApp.getInstance(),
											"文件信息有误，请重新选择文件发送");
									// If building the request JSON fails, the message is marked
									// failed and the recent-files status is written back, so
									// neither record stays in a sending state.
									CAMApp.getInstance()
											.getMsgRecordDbHelper(
													CAMApp.getInstance()
															.getTenant())
											.updateFileMsgSendFail(
													chatMessage.getUserId(),
													chatMessage.getMsgId(),
													chatMessage
															.getReceiveType(),
													mFileBean.toString());
									CAMApp.getInstance()
											.getLatelyFileDbHelper(
													CAMApp.getInstance()
															.getTenant())
											.updateFileStatus(mFileBean.getId(),
													mFileBean.getStatus());
									break;
								}
							} else {
								new GetFileMD5Task(
										mFileBean,
										new GetMD5Handler(mFileBean,
												chatMessage)).execute(0);
							}
						}
						break;
					case 2:
						startUploadToYun();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Hands a one-element bean list to FileUploadService with an empty target folder id; progress
	 * then comes back as FILE_PROGRESS_INTENT_FILTER broadcasts.
	 */
	private void startUploadToYun() {
		Intent intentTOUPSvc = new Intent(OpenFileWithDaKaActivity.this,
				FileUploadService.class);
		ArrayList<FileBean> beanList = new ArrayList<FileBean>();
		beanList.add(mFileBean);
		intentTOUPSvc.putExtra("tarFolderId", "");// 文件要移动到的目标文件夹id
		intentTOUPSvc.putExtra(EXTRA_FILE_BEAN, beanList);
		startService(intentTOUPSvc);
	}

	/**
	 * Handles the unshare reply: Helper.check decides success. On success the file is removed from
	 * the share database and each recent bean in the list is marked unshared; on failure the
	 * server's "explanation" text is shown when present.
	 */
	private class unshareHander extends Handler {
		private ArrayList<FileBean> list = null;

		public unshareHander(ArrayList<FileBean> list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			bafflePlater.setVisibility(View.GONE);
			if (msg != null && msg.obj != null && msg.obj instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					boolean check = Helper.check(jsonObject);
					if (check) {
						T.showShort(OpenFileWithDaKaActivity.this,
								"取消共享成功");
						if (shareDbHelper != null) {
							shareDbHelper.deleteFile(mFileBean.getId(),
									CAMApp.getInstance().getSelfId(), 4);
						}
						// 更新数据库
						if (lateDbHelper != null) {
							for (int i = 0; i < list.size(); i++) {
								final FileBean tempFileBean = list.get(i);
								// Only recent beans with an id are updated, since the recent-files
								// table is keyed by that id.
								if (tempFileBean != null
										&& !StringUtil.isEmpty(tempFileBean
												.getId())
										&& tempFileBean.isRecent()) {
									lateDbHelper.updateFileIsShare(
											tempFileBean.getId(), false,
											"取消共享");
									tempFileBean.setShared(false);
									setBtnText(shareBtn, "共享");
								}
							}
						}
					} else {
						String explanation = jsonObject.optString("explanation");
						if (!StringUtil.isEmpty(explanation)) {
							T.showShort(
									OpenFileWithDaKaActivity.this, explanation);
						}
					}
				}
			}
		}
	}

	/**
	 * Mirror of unshareHander for sharing: on success the list is stored in the share database,
	 * the recent entries are flagged as shared, and the button switches to its unshare label.
	 */
	private class shareHander extends Handler {
		private ArrayList<FileBean> list = null;

		public shareHander(ArrayList<FileBean> list) {
			this.list = list;
		}

		@Override
		public void handleMessage(Message msg) {
			bafflePlater.setVisibility(View.GONE);
			if (msg != null && msg.obj != null && msg.obj instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					boolean check = Helper.check(jsonObject);
					if (check) {
						T.showShort(OpenFileWithDaKaActivity.this,
								"已存到我的共享");
						if (shareDbHelper != null) {
							shareDbHelper.replaceFile(list, CAMApp
									.getInstance().getSelfId(), 4);
						}
						// 更新数据库
						if (lateDbHelper != null) {
							for (int i = 0; i < list.size(); i++) {
								final FileBean tempFileBean = list.get(i);
								if (tempFileBean != null
										&& !StringUtil.isEmpty(tempFileBean
												.getId())
										&& tempFileBean.isRecent()) {
									lateDbHelper.updateFileIsShare(
											tempFileBean.getId(), true, "存到共享");
									tempFileBean.setShared(true);
									setBtnText(shareBtn, "取消共享");
								}
							}
						}
					} else {
						String explanation = jsonObject.optString("explanation");
						if (!StringUtil.isEmpty(explanation)) {
							T.showShort(
									OpenFileWithDaKaActivity.this, explanation);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads user, receive_type (default 1) and msgid from the bean's chat-message JSON and loads
	 * the matching stored message; returns null when the bean has no such JSON or it does not
	 * parse.
	 */
	private ChatMessage getMsgFromFileBean(FileBean filebean) {
		ChatMessage chatMessage = null;
		try {
			if (filebean != null
					&& !StringUtil.isEmpty(filebean.getChatMessage())) {
				JSONObject jsonObject = new JSONObject(
						filebean.getChatMessage());
				chatMessage = CAMApp
						.getInstance()
						.getMsgRecordDbHelper(
								CAMApp.getInstance().getTenant())
						.getChatMessage(jsonObject.optString("user", ""),
								jsonObject.optInt("receive_type", 1),
								jsonObject.optString("msgid", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.v("respone filedetail", e.toString());
		}
		return chatMessage;
	}

	/**
	 * Handles the reply to a forwarded chat file: arg1 100 means success, 101 failure. Either way
	 * the updated bean is broadcast on fileProIntent, which this activity's own receiver also
	 * picks up.
	 */
	private class TransmitHandler extends Handler {
		private String msgId;
		private FileBean fileBean;

		public TransmitHandler(String msgId, FileBean fileBean) {
			this.msgId = msgId;
			this.fileBean = fileBean;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 100:
				if (!StringUtil.isEmpty(msgId) && fileBean != null) {
					if ((msg.obj != null) && (msg.obj instanceof Bundle)) {
						// The reply may carry a server message id and file id; both are applied to
						// the bean and added to the broadcast so the receiver can match and
						// rebuild the bean.
						String msgidstring = ((Bundle) msg.obj).getString(
								"msgid");
						String fileid = ((Bundle) msg.obj).getString("fileid");
						if (!StringUtil.isEmpty(msgidstring)) {
							if (!StringUtil.isEmpty(fileBean.getChatMessage())) {
								ChatMsgBase chatBase = JSONParseHelper
										.getChatMsgBase(fileBean
												.getChatMessage());
								if (chatBase != null) {
									String chatMsg = JSONParseHelper
											.buildChatMsgBaseInfo(
													chatBase.receiveType,
													chatBase.userId, msgidstring);
									fileBean.setChatMessage(chatMsg);
								}
							}
							fileProIntent.putExtra(EXTRA_MSG_ID, msgidstring);
						}
						if (!StringUtil.isEmpty(fileid)) {
							fileBean.setId(fileid);
							fileProIntent.putExtra(EXTRA_FILE_ID, fileid);
						}
					}
					// Status 2 marks the file as sent; the receiver treats it in its default
					// branch and restores the buttons.
					fileBean.setStatus(2);
					showButton();
					setView();
					fileProIntent.putExtra(EXTRA_MSG,
							msgId);
					fileProIntent
							.putExtra(EXTRA_FILE_BEAN,
									fileBean);
					CAMApp.getInstance().sendBroadcast(fileProIntent);
				}
				break;
			case 101:
				if (!StringUtil.isEmpty(msgId) && fileBean != null) {
					// Status 3 is the failure status that GetFileProReceiver reports with the
					// error text added below.
					fileBean.setStatus(3);
					showButton();
					setView();
					fileProIntent
							.putExtra(EXTRA_FILE_BEAN,
									fileBean);
					fileProIntent.putExtra(EXTRA_MSG,
							msgId);
				}
				if ((msg.obj != null) && (msg.obj instanceof Bundle)) {
					String errorMsg = ((Bundle) msg.obj).getString(
							EXTRA_ERROR_MSG);
					if (!StringUtil.isEmpty(errorMsg)) {
						T.showShort(CAMApp.getInstance(), errorMsg);
						fileProIntent.putExtra(EXTRA_ERROR_MSG, errorMsg);
					}
				}
				// Sent even when msgId or the bean is missing, in which case the intent carries
				// only extras left from earlier sends.
				CAMApp.getInstance().sendBroadcast(fileProIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the GetFileMD5Task result: what 0 carries the MD5 string in obj, and 1 and 2 are
	 * failures.
	 */
	private class GetMD5Handler extends Handler {
		private FileBean fileBean;
		private ChatMessage mMessage;

		public GetMD5Handler(FileBean fileBean, ChatMessage message) {
			this.fileBean = fileBean;
			this.mMessage = message;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String fileName = "";
			if (fileBean != null && fileBean.getName() != null) {
				fileName = fileBean.getName();
			}
			switch (msg.what) {
			case 0:
				if (!StringUtil.isEmpty((String) msg.obj) && fileBean != null) {
					// The MD5 is stored on the bean and the bean's text form is written into the
					// stored message content before the upload URL is requested, so the record
					// matches the bean being uploaded.
					fileBean.setFileMD5((String) msg.obj);
					mMessage.setContent(fileBean.toString());
					CAMApp.getInstance()
							.getMsgRecordDbHelper(
									CAMApp.getInstance().getTenant())
							.updateMsgContent(mMessage.getUserId(),
									mMessage.getMsgId(),
									mMessage.getReceiveType(),
									fileBean.toString());
					if (receiveType == 1) {
						RequestGetUploadUrl.post(OpenFileWithDaKaActivity.this,
								(String) msg.obj, fileBean, mMessage, 6);
					} else {
						RequestGetUploadUrl.post(OpenFileWithDaKaActivity.this,
								(String) msg.obj, fileBean, mMessage, 10);
					}
				}
				break;
			case 1:
				if (fileBean != null) {
					// Status 10 marks a failed MD5; both the message record and the recent-files
					// entry are updated so neither stays pending.
					fileBean.setStatus(10);
				}
				CAMApp.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.updateFileMsgSendFail(mMessage.getUserId(),
								mMessage.getMsgId(), mMessage.getReceiveType(),
								fileBean.toString());
				CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
						.updateFileStatus(fileBean.getId(),
								fileBean.getStatus());
				T.showShort(CAMApp.getInstance(), fileName
						+ "MD5生成失败0-2");
				break;
			// Same handling as case 1; only the suffix of the message text differs, telling the
			// two failure codes apart.
			case 2:
				if (fileBean != null) {
					fileBean.setStatus(10);
				}
				CAMApp.getInstance()
						.getMsgRecordDbHelper(CAMApp.getInstance().getTenant())
						.updateFileMsgSendFail(mMessage.getUserId(),
								mMessage.getMsgId(), mMessage.getReceiveType(),
								fileBean.toString());
				CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
						.updateFileStatus(fileBean.getId(),
								fileBean.getStatus());
				T.showShort(CAMApp.getInstance(), fileName
						+ "MD5生成失败0-1");
				break;
			default:
				break;
			}
		}
	}

	private void registerFileProReceiver() {
		IntentFilter filter = new IntentFilter(FILE_PROGRESS_INTENT_FILTER);
		// The lazy getter returns the existing instance, so re-registering after a pause reuses
		// one receiver.
		mFileProReceiver = getFileProReceiver();
		registerReceiver(mFileProReceiver, filter);
	}

	private GetFileProReceiver getFileProReceiver() {
		if (mFileProReceiver == null) {
			mFileProReceiver = new GetFileProReceiver();
		}
		return mFileProReceiver;
	}

	/**
	 * Unregister receiver.
	 */
	private void unRegisterFileProReceiver() {
		// Errors are ignored here, for example when the receiver was never registered because
		// onResume did not run.
		try {
			if (mFileProReceiver != null) {
				unregisterReceiver(mFileProReceiver);
			}
		} catch (Throwable throwable) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A chosen staff member opens a one-to-one chat (receive_type 1); otherwise a group id
			// opens a group chat (receive_type 2). The file path goes with both, and back_type 14
			// is passed to ChatActivity.
			case REQUEST_CODE_MATES:
				Staff staff = (Staff) data.getSerializableExtra("staff");
				if (staff != null) {
					Intent intent3 = new Intent(this, ChatActivity.class);
					intent3.putExtra("back_type", 14);
					intent3.putExtra("user", staff.getId());
					intent3.putExtra("receive_type", 1);
					intent3.putExtra("user_name", staff.getName());
					intent3.putExtra("path", filePath);
					// The chat is started with the same request code, so its OK result comes back
					// into this case.
					startActivityForResult(intent3, requestCode);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					String group = data.getStringExtra("group");
					String group_name = data.getStringExtra("group_name");
					if (!StringUtil.isEmpty(group)) {
						Intent intent3 = new Intent(this, ChatActivity.class);
						intent3.putExtra("back_type", 14);
						intent3.putExtra("user", group);
						intent3.putExtra("receive_type", 2);
						intent3.putExtra("user_name", group_name);
						intent3.putExtra("path", filePath);
						startActivityForResult(intent3, requestCode);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same route as the title-bar back button before the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenback();
		}
		return super.onKeyDown(keyCode, event);
	}

}
