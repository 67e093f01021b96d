/*
 * Shows one cloud file's details and drives what can be done with it: download, open the local
 * copy, share or unshare, change who can see it, delete, and cancel a running transfer. setView
 * rebuilds the buttons from mFileBean's status and share flag. It runs again after every server
 * reply, share-setting result, cancel and progress broadcast. Server calls go through DocumentHttp
 * and GetFileAclTask, with Handler subclasses that update mFileBean and the two local database
 * helpers. The progress receiver is registered in onResume and removed in onPause, so progress
 * reaches the screen only while it is in front.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.GetFileAclTask;
import com.cyvonia.cam.android.phone.bean.AclGroup;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.bean.fileAcl;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.transfer.utils.FileUpload;
import com.cyvonia.cam.android.phone.transfer.utils.UploadFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云文件详情 页
 * 
 */
public class YunFileDetailActivity extends FileDetailBaseActivity {

	/**
	 * Stays true until the first broadcast with status 12 arrives. That broadcast switches the
	 * screen into progress mode and resets the bar to 0 of 100; later broadcasts only move the
	 * bar.
	 */
	private boolean isFirstInDownPro = true;
	/**
	 * Read from the "isFromMyShareFile" extra. When true, the delete button is never shown or
	 * hidden here, and a successful unshare closes the screen.
	 */
	private boolean isFromMyShareActivity;
	/**
	 * Request code for ShareDocSettingActivity, used by both the share and the visibility buttons;
	 * any OK result with it is taken to mean the file is now shared.
	 */
	private final int CODE_SHARE_SETTING = 2016;
	/**
	 * Read from the "unshareable" extra, default true; it only has an effect when
	 * isFromMyShareActivity is set.
	 */
	private boolean unshareEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromMyShareActivity = intent.getBooleanExtra("isFromMyShareFile",
				false);
		unshareEnable = intent.getBooleanExtra("unshareable", true);
		// Without a file bean, no listeners are attached except back, and the buttons stay as laid
		// out.
		if (mFileBean != null) {
			setView();
		}
		setlistener(new BackListener());

	}

	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so the single cached receiver is never left
		// registered in the background.
		registerFileProReceiver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unRegisterFileProReceiver();
		super.onPause();
	}

	/**
	 * Listeners are replaced on every call. The visibility button is hidden or left as is, and
	 * only becomes visible once GetAclHander gets an answer for a shared file. The delete button
	 * is offered only outside the my-share list.
	 */
	private void setView() {
		setDownBtn();
		saveBtn.setVisibility(View.GONE);
		if (isFromMyShareActivity) {
			if (unshareEnable) {
				setBtnText(shareBtn, "取消共享");
				queryAcl();
			} else {
				shareBtn.setVisibility(View.GONE);
				shareBtnOhter.setVisibility(View.GONE);
				aclBtn.setVisibility(View.GONE);
			}
		} else {
			if (mFileBean.isShared()) {
				setBtnText(shareBtn, "取消共享");
				queryAcl();
			} else {
				setBtnText(shareBtn, "共享");
				aclBtn.setVisibility(View.GONE);
			}
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new DeleCloudOnClickListener());
		}

		aclBtn.setOnClickListener(new AclOnClickListener());
		shareBtn.setOnClickListener(new ShareOnClickListener());
	}

	/**
	 * Status 0 means no local copy, so only downloading is offered. Any other status is mapped by
	 * FileUtil.getFileOpeType to an action type handled by the switch below.
	 */
	private void setDownBtn() {
		if (mFileBean.getStatus() == 0) {
			setBtnText(updBtn, "下载原文件");
		} else {
			int status = FileUtil.getFileOpeType(mFileBean.getStatus());
			// A type 11 file whose local copy is gone is treated as type 14. Status 5 is stored
			// and the original name and path are cleared in both the bean and the database. So a
			// deleted copy turns "查看" back into "下载原文件".
			if (status == 11) {
				if (!OpenFileUtil.isExist(mFileBean)) {
					status = 14;
					mFileBean.setStatus(5);
					lateDbHelper.updateFileStatus(mFileBean.getId(), 5);
					mFileBean.setOriName("");
					mFileBean.setPath("");
					lateDbHelper.updateFileOriName(mFileBean.getId());
					lateDbHelper.updateFilePath(mFileBean.getId());
				}
			}

			// Types with no case keep the button text and listener left from the previous call.
			switch (status) {
			case 11:
				setBtnText(updBtn, "查看");
				updBtn.setOnClickListener(new OpenWithOtherApp());
				break;
			case 12:
				setBtnText(updBtn, "恢复下载");
				updBtn.setOnClickListener(new DownloadFileListener());
				break;
			case 13:
				updBtn.setVisibility(View.GONE);
				// Type 13 is a running transfer: the progress row with its cancel area replaces
				// the action buttons.
				cancelLayout.setOnClickListener(new CancelProListener());
				hideButton();
				break;
			case 14:
				setBtnText(updBtn, "下载原文件");
				updBtn.setOnClickListener(new DownloadFileListener());
				break;

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. An OK result from the share setting marks the file shared
		// and redraws, which also queries its visibility. It then records the share in the
		// my-share table under the own id with type 4, and in the recent table.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CODE_SHARE_SETTING:
			bafflePlater.setVisibility(View.VISIBLE);
			setBtnText(shareBtn, "取消共享");
			mFileBean.setShared(true);
			setView();
			bafflePlater.setVisibility(View.GONE);

			if (shareDbHelper != null
					&& !StringUtil.isEmpty(mFileBean.getId())) {
				shareDbHelper.updateMyShare(mFileBean.getId(), true, CAMApp
						.getInstance().getSelfId(), 4);
			}

			if (lateDbHelper != null
					&& !StringUtil.isEmpty(mFileBean.getId())) {
				lateDbHelper.updateFileIsShare(mFileBean.getId(), true, "存到共享");
			}
			break;
		}
	}

	/**
	 * Hands a one-element list to FileDownloadService and switches to the progress row at once;
	 * bar updates come from GetFileProReceiver.
	 */
	private class DownloadFileListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// download file
			Intent intent = new Intent(YunFileDetailActivity.this,
					FileDownloadService.class);
			ArrayList<FileBean> waitDownloadFile = new ArrayList<FileBean>();
			waitDownloadFile.add(mFileBean);
			intent.putExtra("waitDownloadFile",
					waitDownloadFile);
			startService(intent);
			hideButton();
		}

	}

	private class AclOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mFileBean != null
					&& !StringUtil.isEmpty(mFileBean.getId())) {
				Intent settingIntent = new Intent(YunFileDetailActivity.this,
						ShareDocSettingActivity.class);
				settingIntent.putExtra("fileid", mFileBean.getId());
				// "ishare" true opens the setting screen to edit an existing share, while
				// ShareOnClickListener passes false to create one.
				settingIntent.putExtra("ishare", true);
				startActivityForResult(settingIntent, CODE_SHARE_SETTING);

			}
		}

	}

	private class ShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mFileBean != null
					&& !StringUtil.isEmpty(mFileBean.getId())) {
				JSONArray array = new JSONArray();
				array.put(mFileBean.getId());
				// Unsharing is a direct server call with action code 4. Sharing first goes through
				// the setting screen and finishes in onActivityResult.
				if (mFileBean.isShared()) {
					DocumentHttp.post(YunFileDetailActivity.this,
							new UnshareHander(), array, 4);
				} else {
					Intent settingIntent = new Intent(
							YunFileDetailActivity.this,
							ShareDocSettingActivity.class);
					settingIntent.putExtra("fileid", mFileBean.getId());
					settingIntent.putExtra("ishare", false);
					startActivityForResult(settingIntent, CODE_SHARE_SETTING);
				}
			}
		}

	}

	private class DeleCloudOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mFileBean != null) {
				if (!StringUtil.isEmpty(mFileBean.getId())) {
					JSONArray array = new JSONArray();
					array.put(mFileBean.getId());
					// Action code 2 deletes on the server; the overlay stays until deleHandler
					// hides it.
					DocumentHttp.post(YunFileDetailActivity.this,
							new deleHandler(), array, 2);
					bafflePlater.setVisibility(View.VISIBLE);
				} else {
					T.showShort(YunFileDetailActivity.this, "删除文件失败");
				}
			}
		}

	}

	private class OpenWithOtherApp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mFileBean != null) {
				if (!StringUtil.isEmpty(mFileBean.getPath())) {
					// First tries the stored path as is. If that fails, the path is split at the
					// first occurrence of the original name (or the plain name when there is none)
					// and opened again as directory plus name. Example: "/a/b/report.pdf" with
					// "report.pdf" gives index 5 and directory "/a/b".
					if (!OpenFileUtil.openFile(YunFileDetailActivity.this,
							mFileBean.getPath())) {
						if (!StringUtil.isEmpty(mFileBean.getOriName())) {
							int index = mFileBean.getPath().indexOf(
									mFileBean.getOriName());
							if (index != -1) {
								OpenFileUtil.openFile(YunFileDetailActivity.this,
										mFileBean.getPath().substring(0, index - 1),
										mFileBean.getOriName());
							} else {
								T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
							}
						} else {
							int index = mFileBean.getPath().indexOf(
									mFileBean.getName());
							if (index != -1) {
								OpenFileUtil.openFile(YunFileDetailActivity.this,
										mFileBean.getPath().substring(0,index - 1),
										mFileBean.getName());
							} else {
								T.showShort(CAMApp.getInstance(), "文件可能被重命名、移动或删除");
							}
						}
					}
				} else {
					// 从缓存文件夹中寻找并打开
					String oriName = mFileBean.getOriName();
					// With no stored path, the cache folders are searched by type. Type 2 tries
					// the cloud folder without a message, then the chat folder. Type 1 uses the
					// chat folder, type 3 the cloud folder, and any other type does nothing.
					if (mFileBean.getType() == 2 ) {
						if (!OpenFileUtil
								.openFileNoTip(YunFileDetailActivity.this,
										FileUtils.getCloudPathDir(),
										StringUtil.isEmpty(oriName) ? mFileBean.getName()
												: mFileBean.getOriName()))
							OpenFileUtil.openFile(YunFileDetailActivity.this,
									FileUtils.getChatFilePathDir(),
									StringUtil.isEmpty(oriName) ? mFileBean.getName()
											: mFileBean.getOriName());
					} else if (mFileBean.getType() == 1) {
						OpenFileUtil.openFile(YunFileDetailActivity.this,
								FileUtils.getChatFilePathDir(),
								StringUtil.isEmpty(oriName) ? mFileBean.getName()
										: mFileBean.getOriName());
					} else if (mFileBean.getType() == 3) {

						OpenFileUtil.openFile(YunFileDetailActivity.this,
								FileUtils.getCloudPathDir(),
								StringUtil.isEmpty(oriName) ? mFileBean.getName()
										: mFileBean.getOriName());
					}
				}
			}
		}

	}

	private class deleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Hidden before the reply is checked, so the overlay clears on both success and
			// failure.
			bafflePlater.setVisibility(View.GONE);
			if (msg != null && msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				if (Helper.check(obj)) {
					T.showShort(YunFileDetailActivity.this, "删除成功");
					if (mFileBean != null) {
						if (lateDbHelper != null) {
							// 若是最近访问的文件，则不能删除
							if (mFileBean.isRecent()) {
								lateDbHelper.updateIsYun(mFileBean.getId(),
										false);
							} else {
								lateDbHelper.deleFile(mFileBean.getId());
							}
						}
						if (shareDbHelper != null) {
							shareDbHelper.deleteFile(mFileBean.getId(), CAMApp
									.getInstance().getSelfId(), 4);
						}
						finish();
					}
				} else {
					String explanation = obj.optString("explanation");
					if (!StringUtil.isEmpty(explanation)) {
						T.showShort(YunFileDetailActivity.this,
								explanation);
					}
				}
			}
		}

	}

	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class UnshareHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Also redraws after a failed reply, from the unchanged bean, so the buttons come back
			// as they were.
			bafflePlater.setVisibility(View.GONE);
			if (msg != null && msg.obj != null) {
				JSONObject data = (JSONObject) msg.obj;
				if (Helper.check(data)) {

					setBtnText(shareBtn, "共享");
					mFileBean.setShared(false);
					if (shareDbHelper != null) {
						shareDbHelper.deleteFile(mFileBean.getId(), CAMApp
								.getInstance().getSelfId(), 4);
					}

					if (lateDbHelper != null) {
						lateDbHelper.updateFileIsShare(mFileBean.getId(),
								false, "取消共享");
					}
					if (isFromMyShareActivity) {
						finish();
					}
				} else {
					String explanation = data.optString("explanation");
					if (!StringUtil.isEmpty(explanation)) {
						T.showShort(YunFileDetailActivity.this,
								explanation);
					}
				}
				setView();
			}
		}
	}

	private class CancelProListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mFileBean != null) {
				CAMLog.i("yundetail", "--cancel successful--");
				// The runnable id is looked up in the simple upload, download and multi-file
				// upload controllers, and every one found is stopped. Status 8 is set only on the
				// bean here, not in the database. Nothing happens when the id is empty.
				if (!StringUtil.isEmpty(mFileBean.getRunnableId())) {
					FileUpload runnable = CAMApp.getInstance()
							.getSimpleFileRunnableControlInst()
							.getFileUpload(mFileBean.getRunnableId());
					DownFile downFile = CAMApp.getInstance()
							.getDownFileRunnableControlInst()
							.getDownFile(mFileBean.getRunnableId());
					UploadFile upFile = CAMApp.getInstance()
							.getMultiFileUpControlInst()
							.getUploadFile(mFileBean.getRunnableId());
					if (runnable != null) {
						runnable.setCancel();
					}
					if (downFile != null) {
						downFile.stop();
					}
					if (upFile != null) {
						upFile.stop();
					}
					mFileBean.setStatus(8);
					showButton();
					setView();
				}
			}
		}

	}

	private class GetAclHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 carries the visibility setting. Type 0 shows "公开", type 1 shows "部分可见",
			// and type 2 shows "部分不可见" when its first group has type 0. Other cases keep the old
			// text.
			if (msg.what == 0) {
				fileAcl acl = (fileAcl) msg.obj;
				if (acl != null) {

					switch (acl.getType()) {
					case 0:
						aclBtn.setText("公开");
						break;
					case 1:
						aclBtn.setText("部分可见");
						break;
					case 2:
						AclGroup group = (AclGroup) acl.getGroups().get(0);
						if (group.getType() == 0) {
							aclBtn.setText("部分不可见");
						}
						break;
					}

					// Repeats setView's rule so a late reply cannot show the button where sharing
					// controls are hidden.
					if (isFromMyShareActivity) {
						if (unshareEnable) {
							aclBtn.setVisibility(View.VISIBLE);
						}
					} else if (mFileBean.isShared()) {
						aclBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private class GetFileProReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			FileBean bean = (FileBean) arg1
					.getSerializableExtra("extra_file_bean");
			// Broadcasts for other files are ignored, and a matching one replaces mFileBean with
			// the broadcast copy.
			if (bean != null && mFileBean != null && bean.getId() != null
					&& bean.getId().equals(mFileBean.getId())) {
				mFileBean = bean;
				if (mFileBean.getStatus() == 12) {

					if (isFirstInDownPro) {
						cancelLayout.setOnClickListener(new CancelProListener());
						hideButton();
						isFirstInDownPro = false;
						detailProgressBar.setMax(100);
						detailProgressBar.setProgress(0);
					}

					detailProgressBar.setProgress(mFileBean.getProgress());
				} else {
					// 非下载中状态：下载完成时记下云盘目录中的路径，本地文件不存在时清空本地路径，并刷新界面
					if (mFileBean.getStatus() == 4) {
						// On status 4 the path is set to the cloud folder plus the file name
						// before the existence check below.
						mFileBean.setPath(FileUtils.getCloudPathDir() + File.separator + mFileBean.getName());
					}
					if (!OpenFileUtil.isExist(mFileBean)) {
						mFileBean.setOriName("");
						mFileBean.setPath("");
						lateDbHelper.updateFileOriName(mFileBean.getId());
						lateDbHelper.updateFilePath(mFileBean.getId());
					}
					showButton();

					setView();
				}
			}

		}

	}

	private void hideButton() {
		updBtn.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		shareBtnOhter.setVisibility(View.GONE);
		// In the my-share list setView never shows the delete button, so hideButton and showButton
		// leave it alone.
		if (!isFromMyShareActivity) {
			delBtn.setVisibility(View.GONE);
		}
		proAndCancelLayout.setVisibility(View.VISIBLE);
	}

	private void showButton() {
		updBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtnOhter.setVisibility(View.VISIBLE);
		if (!isFromMyShareActivity) {
			delBtn.setVisibility(View.VISIBLE);
		}
		proAndCancelLayout.setVisibility(View.GONE);
	}

	private void queryAcl() {
		new GetFileAclTask(this, new GetAclHander(), null)
				.exe(mFileBean.getId());
	}

	private void registerFileProReceiver() {
		IntentFilter filter = new IntentFilter(
				"file_progress_intent_filter");
		mFileProReceiver = getFileProReceiver();
		// From API 33 registerReceiver needs an export flag. RECEIVER_NOT_EXPORTED limits delivery
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mFileProReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mFileProReceiver, filter);
		}
	}

	private void unRegisterFileProReceiver() {
		// Errors are swallowed so that a receiver that is not registered cannot crash onPause.
		try {
			if (mFileProReceiver != null)
				unregisterReceiver(mFileProReceiver);
		} catch (Throwable ef) {
		}
	}

	private GetFileProReceiver mFileProReceiver;

	/**
	 * Creates the receiver once, so that registering and unregistering always use the same
	 * instance.
	 */
	private GetFileProReceiver getFileProReceiver() {
		if (mFileProReceiver == null) {
			mFileProReceiver = new GetFileProReceiver();
		}
		return mFileProReceiver;
	}
}
