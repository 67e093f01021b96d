/*
 * Shows the current tenant's recent files and lets the user select several of them for batch
 * download, saving to the cloud, sharing or removal from the list. The list is read from the
 * recent-file database by a background task, and the result comes back on dbSelectHandler.
 * RecentDocAdapter2 reports selection changes through a callback that sets seleFiles, and the four
 * bottom buttons read that map. Each batch action leaves edit mode, sorts the selected beans by
 * status and type, and passes them to download or upload services or to DocumentHttp requests. The
 * Handler subclasses receive the replies, update the databases, show toasts and reload the list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.ChatMessage;
import com.cyvonia.cam.android.communication.http.RequestGetUploadUrl;
import com.cyvonia.cam.android.communication.service.DownloadChatFileService;
import com.cyvonia.cam.android.communication.task.GetFileMD5Task;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.RecentDocAdapter2;
import com.cyvonia.cam.android.phone.asynctask.DocumentHttp;
import com.cyvonia.cam.android.phone.asynctask.RecentSelectAllFilesAsyncTask;
import com.cyvonia.cam.android.phone.bean.ArrayListBean;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.FileDownloadService;
import com.cyvonia.cam.android.phone.service.FileUploadService;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.db.ShareDocDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近文件
 */
public class RecentDocActivity extends BaseWatcherActivity {
	
	/**
	 * Log tag that getMsgFromFileBean passes to CAMLog when the stored chat-message JSON cannot be
	 * parsed.
	 */
	public static final String TAG = "respone RecentDocActivity";
	
	/** 导航栏 **/
	private RelativeLayout layout = null;
	/**
	 * Navigation bar views, bound in initNavigationBar; the root layout field above is also the
	 * parent that initBody adds the full-screen progress overlay to.
	 */
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private RelativeLayout rightLayout = null;
	private TextView right = null;
	
	/**
	 * Texts put on the back label and the title by initNavigationBar.
	 */
	private final String BACK = "云盘";
	private final String TITLE = "最近文件";
	
	/** 正体 **/
	private RelativeLayout bodyView = null;
	
	/** 正体-列表 **/
	private RelativeLayout bodyLayout = null;
	/**
	 * List of recent files; initBody gives it its adapter and turns off the fading edge and cache
	 * colour hint.
	 */
	private ListView mListView = null;
	
	/** 正体-下方四个button **/
	private LinearLayout bottomLayout = null;
	/**
	 * Containers of the four batch buttons; textColorCliclable and textColorUncliclable switch
	 * their clickability together with the label colours.
	 */
	private RelativeLayout downloadLayout = null;
	private RelativeLayout saveLayout = null;
	private RelativeLayout shareLayout = null;
	private RelativeLayout deleLayout = null;
	
	/** 正体-下方四个button-text **/
	private TextView download = null;
	private TextView save = null;
	private TextView share = null;
	private TextView delete = null;
	
	/** 正体-进度条 **/
	private View progressbar = null;
	/**
	 * Parts of the progress overlay. It is shown while the database load or a cloud request is
	 * running, and the handlers hide it again.
	 */
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	
	/** 屏幕高宽等适配 **/
	private LayoutProportion lp = null;
	
	/** adapter **/
	private RecentDocAdapter2 adapter = null;
	/**
	 * Files from the last database load; dbSelectHandler replaces it, and ShareHander passes it
	 * whole to shareHelper.
	 */
	private ArrayList<FileBean> list = null;
	
	/** 数据库 及获取数据等操作 **/
	private LatelyFileDbHelper dbHelper = null;
	/**
	 * Share-document store for the tenant; written only after a batch share succeeds.
	 */
	private ShareDocDbHelper shareHelper = null;
	
	/** 导航栏-右边 编辑、取消 **/
	private final int EDIT = 0;
	/**
	 * status is EDIT while browsing and CANCEL while selection mode is on, when the right button
	 * reads 取消 (cancel); each change is pushed to the adapter with setStatus.
	 */
	private final int CANCEL = 1;
	private int status = EDIT;
	
	/** 选中、下载中、上传中的文件 **/
	private HashMap<String, FileBean> seleFiles = null;
	/**
	 * Per-file progress state keyed by file id, filled from UploadFileFinish broadcasts and handed
	 * to the adapter whole. This activity only ever puts entries into these maps.
	 */
	private HashMap<String, FileBean> downloadingFiles = null;
	private HashMap<String, FileBean> uploadingFiles = null;
	
	/** 批量操作 **/
	private final int BATCH_SHARE = 7;
	/**
	 * Codes passed to adapter.batchOpe once a batch action has been sent; the second argument of
	 * that call is false everywhere except delete.
	 */
	private final int BATCH_DELETE = 8;
	private final int BATCH_DOWNLOAD = 9;
	private final int BATCH_UPLOAD = 10;
	
	/** 接收上传完成的BroadCast **/
	private UploadFileFinish uploadFileFinish = null;
	
	/** 上传进度广播 **/
	private Intent uploadProgressIntent = new Intent("file_progress_intent_filter");
	
	/** empty **/
	private View empPage = null;
	/**
	 * Container for the empty-list page; dbSelectHandler and the delete button toggle it.
	 */
	private RelativeLayout emptyPageLayout = null;
	
	/** 是否是从打开文件进来的  true:是 **/
	private boolean isFromOpenFile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// System bar setup runs before super.onCreate and before the content view is set.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_bar);

		// True when another screen opened this one while a file was being opened; whenBack uses it
		// to choose where to go.
		isFromOpenFile = getIntent().getBooleanExtra("isFromOpenFile", false);
		
		// Both helpers are scoped to the current tenant, so the list shows only that tenant's
		// files.
		dbHelper = CAMApp.getInstance().getLatelyFileDbHelper(
				CAMApp.getInstance().getTenant());
		
		shareHelper = CAMApp.getInstance().getShareDocDbHelper(CAMApp.getInstance().getTenant());
				
		// seleFiles is not created here: it stays null until the adapter's first selection
		// callback, which is why the button handlers check it for null.
		uploadingFiles = new HashMap<String, FileBean>();
		downloadingFiles = new HashMap<String, FileBean>();
		
		// Order matters: initNavigationBar sets lp, body and layout, which initBody uses, and
		// listener needs the adapter and bottom buttons that initBody creates.
		initNavigationBar();
		initBody();
		listener();
	}
	
	@Override
	protected void onResume() {
		// The receiver is registered on every resume, and the list is reloaded so that changes
		// made on other screens show up.
		registerUploadFileFinish();
		
		refreshList();
		
		super.onResume();
	}
	
	private void refreshList() {

		// The query runs off the main thread with argument 0; its result is posted to
		// dbSelectHandler, which hides the overlay shown on the next line.
		new RecentSelectAllFilesAsyncTask(dbSelectHandler).execute(0);
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the main thread. A null list in the result becomes an empty one, so the empty page
	 * appears and the adapter is never given null. A null message or result object changes nothing
	 * except hiding the progress overlay.
	 */
	private Handler dbSelectHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			progressbar.setVisibility(View.GONE);

			if (msg != null) {

				ArrayListBean dbList = (ArrayListBean) msg.obj;
				if (dbList != null) {

					list = dbList.getList();
					
					if (list == null) {
						list = new ArrayList<FileBean>();
					}
									
					if (list.size() == 0) {
						emptyPageLayout.setVisibility(View.VISIBLE);
					} else {
						emptyPageLayout.setVisibility(View.GONE);
					}
					
					// FileUtil.refreshFileStatus is applied to the loaded beans before the adapter
					// sees them, so the rows show the statuses it returns.
					adapter.setList(FileUtil.refreshFileStatus(list));
				}
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onResume is released only here.
		unRegisterUploadFileFinish();
		super.onDestroy();
	}
	
	/**
	 * Goes back from this screen. When it was opened while a file was being opened,
	 * DocumentActivity is started again with the same flag. In every case this activity finishes
	 * and slides out to the right.
	 */
	private void whenBack() {
		
		if(isFromOpenFile) {
			Intent intent = new Intent();
			intent.setClass(this, DocumentActivity.class);
			intent.putExtra("isFromOpenFile", true);
			startActivity(intent);
		}
		
		finish();
		// A transition override must follow finish to apply to this exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void listener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				whenBack();
			}

		});

		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The right button switches between modes: EDIT shows the bottom bar and goes to
				// CANCEL, and CANCEL clears the adapter's selection and goes back to EDIT.
				switch (status) {
				case EDIT:
					right.setText("取消");
					status = CANCEL;
					bottomLayout.setVisibility(View.VISIBLE);
					// Entering selection mode with nothing selected greys the buttons out and
					// makes them unclickable until the adapter reports a selection.
					if (seleFiles == null || seleFiles.size() == 0) {
						textColorUncliclable();
					} 
					break;
				case CANCEL:
					if(adapter != null) {
						adapter.clearMap();
					}
									
					right.setText("编辑");
					status = EDIT;
					bottomLayout.setVisibility(View.GONE);
					break;
				}
				
				// Runs after both branches, so the adapter always learns the new mode.
				adapter.setStatus(status);
			}

		});

		// The adapter calls back here for selection changes, per-row download or upload requests
		// and changes in list size.
		adapter.setRecentCallBack(new RecentDocAdapter2.RecentCallBack() {

			@Override
			public void onListenSeleFiles(HashMap<String, FileBean> map) {

				if (map != null) {
					// seleFiles now refers to the adapter's own map object, so every batch action
					// reads whatever that map holds at click time. An empty map disables the
					// buttons.
					seleFiles = null;
					seleFiles = map;

					if (map.size() == 0) {
						textColorUncliclable();
					} else {
						textColorCliclable();
					}
				}
			}

			@Override
			public void onListenDownloadingFile(FileBean file) {

				// A row download needs a non-empty id. Type 1 goes to DownloadChatFileService
				// under extra_file_bean, types 2 and 3 go to FileDownloadService under
				// waitDownloadFile, and other types are ignored.
				if (file != null && !StringUtil.isEmpty(file.getId())) {

					switch (file.getType()) {
					case 1:

						ArrayList<FileBean> chatFileList = new ArrayList<FileBean>();
						chatFileList.add(file);
						Intent intent = new Intent(RecentDocActivity.this,
								DownloadChatFileService.class);
						intent.putExtra("extra_file_bean", chatFileList);
						startService(intent);
						break;

					case 2:

					    intent = new Intent(RecentDocActivity.this, FileDownloadService.class);
					    ArrayList<FileBean> downloadingList = new ArrayList<FileBean>();
					    downloadingList.add(file);
					    intent.putExtra("waitDownloadFile", downloadingList);
					    startService(intent);
					    break;

					case 3:

						intent = new Intent(RecentDocActivity.this, FileDownloadService.class);
						downloadingList = new ArrayList<FileBean>();
						downloadingList.add(file);
						intent.putExtra("waitDownloadFile", downloadingList);
						startService(intent);
						break;

					}
				}
			}

			@Override
			public void onListenUploadingFile(FileBean file) {

				// A row upload. Type 1 follows the chat-file MD5 path below, and type 2 goes to
				// FileUploadService with an empty target folder id. Other types are ignored.
				if (file != null) {

					switch (file.getType()) {
					case 1:

						// May be null when the bean has no stored chat-message JSON or no record
						// matches it.
						ChatMessage chatMsg = getMsgFromFileBean(file);
						// A chat file with an MD5 asks for an upload URL straight away. Without
						// one, the MD5 is computed first and GetMD5Handler continues the upload. A
						// null chat message gets only a toast, here or in GetMD5Handler once the
						// MD5 is computed.
						if(!StringUtil.isEmpty(file.getFileMD5())) {
							if (chatMsg != null) {
								RequestGetUploadUrl.post(RecentDocActivity.this,
										file.getFileMD5(),
										file, chatMsg, 6);
							} else {
								T.showShort(CAMApp.getInstance(), "chatmessage为空");
							}
						} else {
							new GetFileMD5Task(file, new GetMD5Handler(file,chatMsg)).execute(0);
						}
						
						break;

					case 2:

						// A one-element list, because the service takes a list under
						// extra_file_bean.
						ArrayList<FileBean> waitUploadFile = new ArrayList<FileBean>();
						waitUploadFile.add(file);
						Intent intent = new Intent(RecentDocActivity.this,
								FileUploadService.class);
						intent.putExtra("tarFolderId", "");
						intent.putExtra("extra_file_bean", waitUploadFile);
						startService(intent);
						break;

					}
				}
			}

			@Override
            public void onListenFileSize(int size) {
			    // When the adapter reports an empty list, the bottom bar is hidden and its buttons
			    // are disabled, while status keeps its current mode.
			    if (size == 0) {
			        textColorUncliclable();
			        bottomLayout.setVisibility(View.GONE);
			    }
            }

		});

		// download
		downloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode first. resetStatus does not clear seleFiles, so the
				// selection is still there for the loop below.
				resetStatus();

				if (seleFiles != null) {
					ArrayList<FileBean> downloadFileList = new ArrayList<FileBean>();
					ArrayList<FileBean> downloadChatFileList = new ArrayList<FileBean>();
					ArrayList<FileBean> downloadOnlyFileList = new ArrayList<FileBean>();
					ArrayList<FileBean> needNotDownloadList = new ArrayList<FileBean>();

					// Each bean is fetched again by key, which gives the same value as the entry.
					// Null keys and null beans are skipped.
					Iterator entries1 = seleFiles.entrySet().iterator();
					while (entries1.hasNext()) {
						Map.Entry<String, FileBean> entry = (Map.Entry) entries1
								.next();
						String key = (String) entry.getKey();
						if (key != null) {
							FileBean file = seleFiles.get(key);
							if (file != null) {
								// Status 4 or 2 goes to the view-without-download tip, status 3,
								// 7, 1, 0, 10 or 6 goes to the not-yet-uploaded tip, and any other
								// status is downloaded. For example, a status 4 file and a type 2
								// file with status 5 give one toast naming the first, and a
								// FileDownloadService request for the second.
								if(file.getStatus() == 4 || file.getStatus() == 2) {
									// 可直接查看，不下载
									downloadOnlyFileList.add(file);
								}else if(file.getStatus() == 3 ||
										file.getStatus() == 7 ||
										file.getStatus() == 1 ||
										file.getStatus() == 0 ||
										file.getStatus() == 10 ||
										file.getStatus() == 6) {
									// 尚未上传成功，不下载
									needNotDownloadList.add(file);
								} else {
									// The status is set before queuing, so the beans carry 13 in
									// the service intents. A bean whose type is not 1, 2 or 3
									// still gets 13 but is not queued.
									file.setStatus(13);
	
									switch (file.getType()) {
									case 1:
										downloadChatFileList.add(file);
										break;
									case 2:
										downloadFileList.add(file);
										break;
									case 3:
										downloadFileList.add(file);
										break;
									}
								}
							}
						}
					}
					
					// Both tip sections can appear in one toast, each followed by one file name
					// per line.
					StringBuffer sb = new StringBuffer();
					
					if(downloadOnlyFileList.size() > 0) {
						sb.append("如下文件可直接查看，无需下载：\n");
						for(int i = 0; i < downloadOnlyFileList.size(); i ++) {
							sb.append(downloadOnlyFileList.get(i).getName() + "\n");
						}
					}
					
					if(needNotDownloadList.size() > 0) {
						sb.append("如下文件尚未上传成功，无需下载：\n");
						for(int i = 0; i < needNotDownloadList.size(); i ++) {
							sb.append(needNotDownloadList.get(i).getName() + "\n");
						}
					}
					
					String notDownloadTip = sb.toString();
					if (!StringUtil.isEmpty(notDownloadTip)) {
						T.showShort(CAMApp.getInstance(), notDownloadTip);
					}

					// Cloud files (types 2 and 3) and chat files (type 1) go to different
					// services, each started once with its whole list.
					if (downloadFileList.size() > 0) {
						Intent intent = new Intent(RecentDocActivity.this,
								FileDownloadService.class);
						intent.putExtra("waitDownloadFile",
								downloadFileList);
						startService(intent);
					}

					if (downloadChatFileList.size() > 0) {
						Intent intent = new Intent(RecentDocActivity.this,
								DownloadChatFileService.class);
						intent.putExtra("extra_file_bean", downloadChatFileList);
						startService(intent);
					}

					// Tells the adapter a batch download was sent.
					adapter.batchOpe(BATCH_DOWNLOAD,false);
				}
			}

		});

		// share
		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Sharing first asks for access settings; the actual share starts in
				// onActivityResult when the settings screen returns with this request code.
				Intent intent = new Intent(RecentDocActivity.this, ShareDocSettingActivity.class);
				startActivityForResult(intent, CODE_SHARE_SETTING);

			}

		});

		// delete
		deleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetStatus();
				
				// When every row is selected, the bar is hidden and the empty page shown before
				// the records are updated.
				if(seleFiles.size() == adapter.getList().size()) {
					bottomLayout.setVisibility(View.GONE);
					emptyPageLayout.setVisibility(View.VISIBLE);
				}

				if (seleFiles != null) {
					boolean updateFavFlag = false;
					Iterator entries1 = seleFiles.entrySet().iterator();
					while (entries1.hasNext()) {
						Map.Entry<String, FileBean> entry = (Map.Entry) entries1
								.next();
						// 删除改变字段
						String key = (String) entry.getKey();
						if (!StringUtil.isEmpty(key)) {
							FileBean file = seleFiles.get(key);
							if (file != null
									&& dbHelper != null) {

								// The file is marked not recent in the database rather than
								// deleted. updateFavFlag becomes true when at least one bean was
								// updated, and the adapter receives it.
								dbHelper.setRecFile(file.getId(), false);
								updateFavFlag = true;
							}
						}
					}
					adapter.batchOpe(BATCH_DELETE,updateFavFlag);
					
				}
			}

		});

		// save
		saveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetStatus();

				// Returns with no selection, after resetStatus has already left selection mode.
				if (seleFiles == null || seleFiles.size() == 0) {
					return;
				}

				ArrayList<FileBean> uploadFileList = new ArrayList<FileBean>();
				ArrayList<FileBean> uploadLocalFileList = new ArrayList<FileBean>();
				ArrayList<FileBean> uploadNetFileList = new ArrayList<FileBean>();

				Iterator entries1 = seleFiles.entrySet().iterator();
				while (entries1.hasNext()) {
					Map.Entry<String, FileBean> entry = (Map.Entry) entries1
							.next();
					String key = (String) entry.getKey();
					if (!StringUtil.isEmpty(key)) {
						FileBean file = seleFiles.get(key);
						if (file != null) {

							// Beans already in the cloud are skipped and named in a tip toast
							// instead.
							if (file.isYun()) {
								uploadFileList.add(file);
								continue;
							}

							int status = file.getStatus();
							switch (file.getType()) {
							case 1:
								// Type 1 with status 7, 0, 3, 10 or 1 uploads the local file if it
								// has a path; otherwise it needs an ossid that does not start with
								// TEMP_ to be copied on the server. Type 2 always uploads locally,
								// and type 3 only ever takes the server-copy path.
								if (status == 7 || status == 0 || status == 3 || status == 10 || status == 1) {
									if (!StringUtil.isEmpty(file.getPath())) {
										uploadLocalFileList.add(file);
									}
								} else {
									if (!StringUtil.isEmpty(file.getOssid()) && !file.getOssid().startsWith("TEMP_")) {
										uploadNetFileList.add(file);
									}
								}
								break;
							case 2:
								uploadLocalFileList.add(file);
								break;
							case 3:
								if (!StringUtil.isEmpty(file.getOssid()) && !file.getOssid().startsWith("TEMP_")) {
									uploadNetFileList.add(file);
								}
								break;
							}

						}
					}
				}
				
				StringBuffer sb = new StringBuffer();
				
				if(uploadFileList.size() > 0) {
					sb.append("如下文件已经上传到云盘：\n");
					for(int i = 0; i < uploadFileList.size(); i ++) {
						sb.append(uploadFileList.get(i).getName() + "\n");
					}
				}
				
				String uploadedFileTip = sb.toString();
				if (!StringUtil.isEmpty(uploadedFileTip)) {
					T.showLong(CAMApp.getInstance(), uploadedFileTip);
				}

				// All local uploads go to FileUploadService in one intent, with an empty target
				// folder id.
				if (uploadLocalFileList.size() > 0) {
					Intent intent = new Intent(RecentDocActivity.this,
							FileUploadService.class);
					intent.putExtra("tarFolderId", "");
					intent.putExtra("extra_file_bean", uploadLocalFileList);
					startService(intent);
				}

				if (uploadNetFileList.size() > 0) {
					// Each server copy is a separate DocumentHttp request with its own YunHandler,
					// which holds that bean for the reply.
					for(int i = 0; i < uploadNetFileList.size(); i++) {
						FileBean fileBean = uploadNetFileList.get(i);
						if(StringUtil.isEmpty(fileBean.getOssid())) {
							T.showLong(CAMApp.getInstance(), "文件“"+fileBean.getName()+"”存到云盘失败");
						} else {
							DocumentHttp.post(RecentDocActivity.this,
									new YunHandler(fileBean),
									fileBean.getOssid(),
									fileBean.getName(),
									fileBean.getTarFolderId());
							progressbar.setVisibility(View.VISIBLE);
						}
					}
				}

				// Tells the adapter a batch save was sent.
				adapter.batchOpe(BATCH_UPLOAD,false);
			}

		});

	}
	
	/**
	 * Request code for ShareDocSettingActivity, matched in onActivityResult.
	 */
	private final int CODE_SHARE_SETTING = 2016;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled or failed settings screen starts no share.
	    if (resultCode != RESULT_OK) {
	        return;
	    }
	    switch (requestCode) {
        case CODE_SHARE_SETTING:
            if(data != null) {
                progressbar.setVisibility(View.VISIBLE);
                // acltype defaults to -1 when missing; the groups string is read only when aclType
                // is 1 or 2, otherwise null is passed.
                int aclType = data.getIntExtra("acltype", -1);
                whenShareFiles(aclType, aclType == 1||aclType == 2 ? data.getStringExtra("groups") : null);
            }
        default:
            break;
        }
    }
	
	/**
	 * Shares the selected files with the given access type and groups. Each bean gets these values
	 * and the description 存到共享 in memory, and the description is also written to the database.
	 * Beans with status 7, 0, 3, 10, 1 or 6 are uploaded first with addToMyShare set. Type 2 ids
	 * are shared in one batch request, and types 1 and 3 are copied to the cloud one at a time.
	 */
	private void whenShareFiles(int aclType, String groups) {
		resetStatus();

		if (seleFiles != null) {
			HashMap<String, FileBean> shareChatFileList = new HashMap<String, FileBean>();
			HashMap<String, FileBean> shareFileList = new HashMap<String, FileBean>();
			Iterator entries1 = seleFiles.entrySet().iterator();
			ArrayList<FileBean> myShareYunFileList = new ArrayList<FileBean>();
			ArrayList<FileBean> sharePushChatList = new ArrayList<FileBean>();
			ArrayList<String> sharePushChatIdList = new ArrayList<String>();
			ArrayList<FileBean> sharePushChatBeanList = new ArrayList<FileBean>();
			ArrayList<String> sharePushFileIdList = new ArrayList<String>();
			JSONArray json = new JSONArray();

			while (entries1.hasNext()) {
				// 分享改变字段
				Map.Entry<String, FileBean> entry = (Map.Entry) entries1
						.next();
				String key = entry.getKey();
				if (!StringUtil.isEmpty(key)) {
					FileBean file = seleFiles.get(key);
					if (file != null) {
						file.setAclType(aclType);
						file.setGroupsStr(groups);
						file.setDescription("存到共享");
						int status = file.getStatus();
						dbHelper.updateFileDescription(file.getId(), "存到共享");
						switch(status) {
						case 7:
						case 0:
						case 3:
						case 10:
						case 1:
						case 6:
							file.setAddToMyShare(true);
							myShareYunFileList.add(file);
							break;
						default:
							switch(file.getType()) {
							case 1:
								shareChatFileList.put(key, file);
								sharePushChatList.add(file);
								sharePushChatIdList.add(key);
								sharePushChatBeanList.add(file);
								break;
							case 2:
								shareFileList.put(key, file);
								json.put(key);
								sharePushFileIdList.add(key);
								break;
							case 3:
								shareChatFileList.put(key, file);
								sharePushChatList.add(file);
								sharePushChatIdList.add(key);
								sharePushChatBeanList.add(file);
								break;
							}
							break;
						}
					}
				}
			}
			
			// 先上传，再共享
			if (myShareYunFileList.size() > 0) {

				Intent intent = new Intent(RecentDocActivity.this,
						FileUploadService.class);
				intent.putExtra("tarFolderId", "");
				intent.putExtra("extra_file_bean", myShareYunFileList);
				startService(intent);
			}
			
			// addToMyShare makes YunHandler send a share request for the new cloud id once the
			// copy succeeds. A bean with no ossid gets only a failure toast.
			if (sharePushChatIdList.size() > 0) {
				for(int i = 0; i < sharePushChatBeanList.size(); i ++) {
					FileBean fileBean = sharePushChatBeanList.get(i);
					fileBean.setAddToMyShare(true);
					if(StringUtil.isEmpty(fileBean.getOssid())) {
						T.showLong(CAMApp.getInstance(), "文件“"+fileBean.getName()+"”共享失败");
					} else {
						DocumentHttp.post(RecentDocActivity.this,
								new YunHandler(fileBean),
								fileBean.getOssid(),
								fileBean.getName(),
								fileBean.getTarFolderId());
						progressbar.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// One request covers all type 2 ids. If the groups string fails to parse, jsonGroups
			// stays null and the request is still sent.
			if(json.length() > 0) {
				JSONArray jsonGroups = null;
				if(!StringUtil.isEmpty(groups)) {
					try {
						jsonGroups = new JSONArray(groups);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				DocumentHttp.post(
						RecentDocActivity.this,
						new ShareHander(sharePushFileIdList,
								shareFileList), json,
						3,
						aclType, jsonGroups);
			}
			
			// Tells the adapter a batch share was sent.
			adapter.batchOpe(BATCH_SHARE, false);

		}
	}
	
	/**
	 * Rebuilds the ChatMessage for a chat file. The bean's stored JSON gives user, receive_type (1
	 * when missing) and msgid, which are used to look the message up in the tenant's
	 * message-record database. Returns null when there is no JSON or it fails to parse.
	 */
	private ChatMessage getMsgFromFileBean(FileBean file) {

		try {
			if (file != null && !StringUtil.isEmpty(file.getChatMessage())) {

				JSONObject param = new JSONObject(
						file.getChatMessage());

				return CAMApp
						.getInstance()
						.getMsgRecordDbHelper(
								CAMApp.getInstance().getTenant())
						.getChatMessage(
								param.optString("user", ""),
								param.optInt(
										"receive_type",
										1),
								param.optString("msgid",
										""));

			}
		} catch (JSONException e) {
			e.printStackTrace();
			CAMLog.v(TAG, e.toString());
		}

		return null;
	}
	
	/**
	 * Reuses the single uploadProgressIntent, so each call overwrites its extras. Direction 0 with
	 * no fileid extra means this activity's own UploadFileFinish puts the bean into
	 * uploadingFiles.
	 */
	private void sendFileUploadProgressBroad(FileBean file) {

		uploadProgressIntent
				.putExtra("extra_file_bean", file);
		uploadProgressIntent.putExtra("broadcast_direction",
				0);
		sendBroadcast(uploadProgressIntent);
	}
	
	/**
	 * Leaves selection mode without clearing the adapter's map or seleFiles.
	 */
	private void resetStatus() {
		right.setText("编辑");
		status = EDIT;
		bottomLayout.setVisibility(View.GONE);
		adapter.setStatus(status);
	}
	
	/**
	 * Inflates the list body, the empty page and the progress overlay, and sizes them from lp, so
	 * initNavigationBar must have run first.
	 */
	private void initBody() {

		LayoutInflater inflater = LayoutInflater.from(this);

		bodyView = (RelativeLayout) inflater.inflate(R.layout.body_recentdoc,
				null);

		emptyPageLayout = (RelativeLayout) bodyView.findViewById(R.id.recent_empty_layout);
		mListView = (ListView) bodyView.findViewById(R.id.recent_file_list);
		// A cache colour hint of 0 stops the list from painting a solid colour behind rows while
		// scrolling.
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		bottomLayout = (LinearLayout) bodyView
				.findViewById(R.id.recent_bottom_layout);
		downloadLayout = (RelativeLayout) bodyView
				.findViewById(R.id.recent_download_layout);
		download = (TextView) bodyView.findViewById(R.id.recent_download);
		
		save = (TextView) bodyView.findViewById(R.id.recent_savetocloud);
		share = (TextView) bodyView.findViewById(R.id.recent_share);
		delete = (TextView) bodyView.findViewById(R.id.recent_delete);
		saveLayout = (RelativeLayout) bodyView
				.findViewById(R.id.recent_savetocloud_layout);
		shareLayout = (RelativeLayout) bodyView
				.findViewById(R.id.recent_share_layout);
		deleLayout = (RelativeLayout) bodyView
				.findViewById(R.id.recent_delete_layout);

		body.addView(bodyView);

		// 空页面
		empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
		LinearLayout empHeight = (LinearLayout) empPage
				.findViewById(R.id.body_no_data_height);
		ImageView empIcon = (ImageView) empPage.findViewById(R.id.body_no_data_icon);
		TextView empText = (TextView) empPage.findViewById(R.id.body_no_data_text);
		// Empty page sizes. With layoutH 1000, itemH 100 and face 50, the spacer is 500 - 200 / 2
		// = 400 high and 100 wide, and the icon is 115 high and (int)(115 * 39 / 29) = 154 wide.
		empHeight.getLayoutParams().height = lp.layoutH / 2
				- (lp.itemH + lp.face * 2) / 2;
		empHeight.getLayoutParams().width = lp.face * 2;
		empIcon.getLayoutParams().height = (int) (lp.face * 2 * 1.15);
		empIcon.getLayoutParams().width = (int) (lp.face * 2 * 1.15 * 39 / 29);

		emptyPageLayout.addView(empPage);

		// 进度条
		progressbar = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.progressbar_file, null);
		Helper.setProgressFor6((ProgressBar)progressbar.findViewById(R.id.progressbar));
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progress_text);
		// The overlay is as tall as the screen and is added to the root layout, so it covers both
		// the navigation bar and the body while shown.
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);

		bottomLayout.getLayoutParams().height = lp.more_item_otherH;

		// adapter
		list = new ArrayList<FileBean>();
		adapter = new RecentDocAdapter2(this, list);
		mListView.setAdapter(adapter);

	}
	
	private void initNavigationBar() {

		// Screen proportions that every size set in this class is based on.
		lp = CAMApp.getInstance().getProportion();

		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		rightLayout = (RelativeLayout) findViewById(R.id.navigation_right_layout);
		right = (TextView) findViewById(R.id.navigation_right_text);

		/** 显示右边的编辑按钮 **/
		rightLayout.setVisibility(View.VISIBLE);

		/** setText **/
		title.setText(TITLE);
		backText.setText(BACK);
		right.setText("编辑");

		/** 做适配 **/
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;

	}
	
	/**
	 * Used when at least one file is selected: colours the labels and makes all four buttons
	 * clickable.
	 */
	private void textColorCliclable() {
		download.setTextColor(0xFF299DFC);
		save.setTextColor(0xFF299DFC);
		share.setTextColor(0xFF299DFC);
		delete.setTextColor(0xFFEF4372);

		downloadLayout.setClickable(true);
		saveLayout.setClickable(true);
		shareLayout.setClickable(true);
		deleLayout.setClickable(true);
	}
	
	/**
	 * Used when nothing is selected: greys the labels and makes all four buttons unclickable.
	 */
	private void textColorUncliclable() {
		download.setTextColor(0xFFBCBCBC);
		save.setTextColor(0xFFBCBCBC);
		share.setTextColor(0xFFBCBCBC);
		delete.setTextColor(0xFFBCBCBC);

		downloadLayout.setClickable(false);
		saveLayout.setClickable(false);
		shareLayout.setClickable(false);
		deleLayout.setClickable(false);
	}


	
	/**
	 * Listens for the same action that sendFileUploadProgressBroad sends on, so this screen also
	 * gets its own MD5 failure broadcasts.
	 */
	private void registerUploadFileFinish() {
		IntentFilter filter = new IntentFilter(
				"file_progress_intent_filter");
		uploadFileFinish = getUploadFileReceiver();
		registerReceiver(uploadFileFinish, filter);
	}

	private void unRegisterUploadFileFinish() {
		if (uploadFileFinish != null) {
			unregisterReceiver(uploadFileFinish);
		}
	}

	/**
	 * Creates the receiver once and reuses it on later resumes.
	 */
	private UploadFileFinish getUploadFileReceiver() {

		if (uploadFileFinish == null) {
			uploadFileFinish = new UploadFileFinish();
		}

		return uploadFileFinish;
	}

	/**
	 * Reply to the batch share of type 2 files. On success the ids are marked shared in the
	 * recent-file database, the adapter gets the shared beans and the whole loaded list is written
	 * to the share store. On failure the server's explanation is shown, and a String reply is
	 * shown as a toast. Every branch hides the progress overlay.
	 */
	private class ShareHander extends Handler {

		private ArrayList<String> seleFiles = null;
		private HashMap<String, FileBean> seleHashMap = null;

		public ShareHander(ArrayList<String> seleFiles, HashMap<String, FileBean> seleHashMap) {
			this.seleFiles = seleFiles;
			this.seleHashMap = seleHashMap;
		}

		public void handleMessage(Message msg) {
			if (msg != null) {

				if (msg.obj != null && msg.obj instanceof JSONObject) {

					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {

						if (Helper.check(json)) {

							if (seleFiles != null && seleFiles.size() > 0) {
								CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
										.updateFileListIsShare(seleFiles, true);

								if (adapter != null && seleHashMap != null) {
									adapter.setSharedFiles(seleHashMap);
								}
							}
							if (progressbar != null) {
								progressbar.setVisibility(View.GONE);
							}
							T.showShort(CAMApp.getInstance(), "共享成功");
							
							if(shareHelper != null) {
								shareHelper.replaceFile(list, CAMApp.getInstance().getSelfId(), 4);
							}
							
						} else {

							if (progressbar != null) {
								progressbar.setVisibility(View.GONE);
							}
							String expStr = json.optString("explanation");
							T.showShort(CAMApp.getInstance(),
									expStr);
						}
					} else {
						if (progressbar != null) {
							progressbar.setVisibility(View.GONE);
						}
					}
				} else if (msg.obj != null && msg.obj instanceof String) {
					T.showShort(CAMApp.getInstance(),
							(String) msg.obj);
					if (progressbar != null) {
						progressbar.setVisibility(View.GONE);
					}
				} else {
					if (progressbar != null) {
						progressbar.setVisibility(View.GONE);
					}
				}
			} else {
				if (progressbar != null) {
					progressbar.setVisibility(View.GONE);
				}
			}

		}
	}
	
	/**
	 * Reply to one copy of a file into the cloud. On success the bean takes the returned fileid,
	 * name and createtime and is marked recent and in the cloud. With addToMyShare set it then
	 * sends a share request for the new id; otherwise it is saved with the description 存到云盘 and
	 * the list reloads.
	 */
	private class YunHandler extends Handler {

		private FileBean aliFile = null;

		public YunHandler(FileBean aliFile) {
			super();
			this.aliFile = aliFile;
		}

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			progressbar.setVisibility(View.GONE);

			if (msg != null && msg.obj != null) {

				// The reply is cast to JSONObject without a type check.
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {

					if (Helper.check(json)) {
						
						String fileId = json.optString("fileid");
						String fileName = json.optString("name");
						long fileDate = json.optLong("createtime");
						
						aliFile.setId(fileId);
						aliFile.setRecent(true);
						aliFile.setYun(true);
						aliFile.setDate(fileDate);
						
						// The name before the server's reply is kept so the toasts name the file
						// as the user saw it.
						String oldName = aliFile.getName();
						aliFile.setName(fileName);

						if(aliFile.isAddToMyShare()) {
							aliFile.setDescription("存到共享");
							
							JSONArray json2 = new JSONArray();
							json2.put(fileId);
							JSONArray jsonGroups = null;
							if(!StringUtil.isEmpty(aliFile.getGroupsStr())) {
								try {
									jsonGroups = new JSONArray(aliFile.getGroupsStr());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							DocumentHttp.post(
									RecentDocActivity.this,
									new AddToMyShareHandler(aliFile, oldName), json2,
									3,aliFile.getAclType(),jsonGroups);
							
							progressbar.setVisibility(View.VISIBLE);
						} else {
							aliFile.setDescription("存到云盘");
							dbHelper.replaceFile(aliFile);
							T.showLong(CAMApp.getInstance(), "文件“"+oldName+"”已存到我的云盘");
							refreshList();
						}
						
						
					} else {
						
						// The failure toast says share or save depending on addToMyShare, followed
						// by the server's explanation.
						if(aliFile.isAddToMyShare()) {
							T.showLong(CAMApp.getInstance(), "文件“"+aliFile.getName()+"”共享失败");
						} else {
							T.showLong(CAMApp.getInstance(), "文件“"+aliFile.getName()+"”存到云盘失败");
						}
						
						String expStr = json.optString("explanation");
						if (expStr != null) {
							T.showShort(CAMApp.getInstance(),
									expStr);
						}
					}

				}

			}

		};

	};
	
	/**
	 * Reply to the share request sent after a cloud copy. On success the bean is marked shared,
	 * saved to the recent-file database and the list reloads. The toasts use the name from before
	 * the copy. Replies that are not JSON only hide the overlay.
	 */
	private class AddToMyShareHandler extends Handler {

		private FileBean aliFile = null;
		private String oldName = null;

		public AddToMyShareHandler(FileBean aliFile, String oldName) {
			super();
			this.aliFile = aliFile;
			this.oldName = oldName;
		}

		public void handleMessage(android.os.Message msg) {

			progressbar.setVisibility(View.GONE);

			if (msg != null && msg.obj != null) {

				if (msg.obj instanceof JSONObject) {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {

						if (Helper.check(json)) {

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							T.showLong(CAMApp.getInstance(), "文件“"+oldName+"”共享成功");
							
							if(dbHelper != null) {
								aliFile.setShared(true);
								dbHelper.replaceFile(aliFile);
								refreshList();
							}
							
						} else {

							if (aliFile != null) {
								T.showLong(CAMApp.getInstance(), "文件“"+oldName+"”共享失败");
							}

							String expStr = json.optString("explanation");
							T.showShort(CAMApp.getInstance(),
									expStr);

						}
					}

				}
			}

		}
	};
	
	/**
	 * Progress broadcasts from the transfer services. Direction 1 records the bean as downloading.
	 * Any other direction with no fileid records it as uploading. With a fileid, the adapter
	 * either adds or updates that file, depending on extra_is_need_add.
	 */
	private class UploadFileFinish extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			FileBean fileBean = (FileBean) intent
					.getSerializableExtra("extra_file_bean");
			// fileid is read as a serializable extra and cast to String.
			String fileId = (String) intent.getSerializableExtra("fileid");
			int broadcastDirection = intent.getIntExtra(
					"broadcast_direction",
					0);
			if (fileBean != null) {
				switch (broadcastDirection) {
				case 0:
					if (StringUtil.isEmpty(fileId)) {
						if (uploadingFiles != null) {
							uploadingFiles.put(fileBean.getId(), fileBean);
							adapter.setUploadFiles(uploadingFiles);
						}
					} else {
						boolean isNeedAdd = intent.getBooleanExtra(
								"extra_is_need_add", false);
						if (adapter != null) {
							if (isNeedAdd) {
								adapter.addUpdateFile(fileId, fileBean);
							} else {
								adapter.updateFile(fileId, fileBean);
							}
						}
					}
					break;
				case 1:
					if (downloadingFiles != null) {
						downloadingFiles.put(fileBean.getId(), fileBean);
						adapter.setDownloadFiles(downloadingFiles);
					}
					break;
				default:
					if (StringUtil.isEmpty(fileId)) {
						if (uploadingFiles != null) {
							uploadingFiles.put(fileBean.getId(), fileBean);
							adapter.setUploadFiles(uploadingFiles);
						}
					} else {
						boolean isNeedAdd = intent.getBooleanExtra(
								"extra_is_need_add", false);
						if (adapter != null) {
							if (isNeedAdd) {
								adapter.addUpdateFile(fileId, fileBean);
							} else {
								adapter.updateFile(fileId, fileBean);
							}
						}
					}
					break;
				}
			}

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs whenBack, and the key event is still passed to super afterwards.
		case KeyEvent.KEYCODE_BACK:
			whenBack();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives the result of GetFileMD5Task for a chat file that had no MD5, together with its
	 * chat message, which may be null.
	 */
	private class GetMD5Handler extends Handler {
        private FileBean fileBean;
        private ChatMessage mMessage;
        
        public GetMD5Handler(FileBean fileBean,ChatMessage mMessage) {
        	this.fileBean = fileBean;
        	this.mMessage = mMessage;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stays empty when there is no bean or name, so the failure toast starts directly with
            // the message text.
            String fileName = "";
            if(fileBean!=null) {
                if(fileBean.getName()!=null){
                    fileName = fileBean.getName();
                }
            }
            // what 0 carries the MD5: it is saved to the file and the chat record, then the upload
            // goes on. 1 and 2 are failures: the file is set to status 10, broadcast, and stored
            // as failed. These branches dereference fileBean even though it is null-checked above;
            // mMessage is checked before use.
            switch (msg.what) {
            case 0:
            	// Runs only for a non-empty MD5 and a bean. The bean's string form becomes the
            	// message content in memory and in the database before the upload URL is requested
            	// with 6.
            	if(!StringUtil.isEmpty((String)msg.obj)&&fileBean!=null) {
            		fileBean.setFileMD5((String)msg.obj);            		
            		if (mMessage != null) {
            			mMessage.setContent(fileBean.toString());
            			CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateMsgContent(
            					mMessage.getUserId(), mMessage.getMsgId(), mMessage.getReceiveType(), fileBean.toString());
            			RequestGetUploadUrl.post(RecentDocActivity.this, (String)msg.obj,
            					fileBean, mMessage, 6);
            		} else {
            			T.showShort(CAMApp.getInstance(), "chatmessage为空");
            		}
            	}
                break;
            case 1:
                if(fileBean!=null) {
                    fileBean.setStatus(10);
                }
                // Marks the upload failed on screen through this activity's own receiver, then
                // records the failure in both databases.
                sendFileUploadProgressBroad(fileBean);
    
                if (mMessage != null) {
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(
                            mMessage.getUserId(), mMessage.getMsgId(), mMessage.getReceiveType(), fileBean.toString());
                }
                CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                        .updateFileStatus(fileBean.getId(), fileBean.getStatus());
                T.showShort(CAMApp.getInstance(), fileName+"MD5生成失败");
                break;
            case 2:
                if(fileBean!=null) {
                    fileBean.setStatus(10);
                }
                sendFileUploadProgressBroad(fileBean);
                if (mMessage != null) {
                    CAMApp.getInstance().getMsgRecordDbHelper(CAMApp.getInstance().getTenant()).updateFileMsgSendFail(
                            mMessage.getUserId(), mMessage.getMsgId(), mMessage.getReceiveType(), fileBean.toString());
                }
                CAMApp.getInstance().getLatelyFileDbHelper(CAMApp.getInstance().getTenant())
                        .updateFileStatus(fileBean.getId(), fileBean.getStatus());
                T.showShort(CAMApp.getInstance(), fileName+"MD5生成失败0-1");
                break;
            default:
                break;
            }
        }
    }
}
