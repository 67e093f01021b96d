/*
 * Shows one announcement in an inflated scroll layout, turns links in its body into tappable
 * spans, and lists its attachments read from the attachment database by the announcement's create
 * time. The constructor binds the views, then setDetailText fills them. setDetailText calls
 * refreshAttachment to load fileList and then initListMap to copy it into the seleFiles id map.
 * After storage permission is granted, a background task walks seleFiles and hands qualifying
 * files to NewFileDownloadService with download type 13. Tapping a downloadable file in the
 * adapter sends that single file the same way.
 */
package com.cyvonia.cam.android.communication.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.bean.Announcement;
import com.cyvonia.cam.android.communication.util.LinkMovementClickMethod;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.AttachmentAdapter;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.service.NewFileDownloadService;
import com.cyvonia.cam.android.phone.transfer.db.AttachmentFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.WebViewActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.phone.util.DatePeriodUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.view.BodyBase;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnounceDetailView extends BodyBase {
	private TextView notifyTitleTextView,divideTextView,createTimeTextView,contentTextView,senderTimeTextView,senderTextView,senderReadCount_tv;
	private Context mContext;
	/**
	 * Attachments for this announcement, replaced on every refreshAttachment; the adapter shows
	 * the same FileBean objects.
	 */
	private ArrayList<FileBean> fileList;
	private Announcement entity;
	private LayoutProportion proportion;
	private ScrollView body = null;
	private ForScrollListView attList;
	private AttachmentAdapter adapter = null;
	private View bottomLine;
	private final int BATCH_DOWNLOAD = 9;
	/**
	 * Id-to-file map built by initListMap from fileList and read by automaticDownLoad on a
	 * background thread; a later entry with a duplicate id overwrites an earlier one.
	 */
	private HashMap<String, FileBean> seleFiles = null;
	private AttachmentFileDbHelper dbHelper;

	@Override
	public void doAsyncTask() {
	}

	/**
	 * Order matters: body must be inflated before initView looks up views, and dbHelper must be
	 * set before setDetailText, because refreshAttachment queries it.
	 */
	public AnnounceDetailView(Context context,int type, Announcement entity, CAMApp app) {
		super(context);
		this.mContext = context;
		this.entity = entity;
		this.proportion = app.getProportion();
		body = (ScrollView) LayoutInflater.from(context).inflate(
				R.layout.activity_msg_notify_detail, null);
		dbHelper = app.getAttachmentDbHelper(app.getTenant());
		seleFiles= new HashMap<String, FileBean>();

		addView(body, Helper.fillparent);
		initView(type);

		setDetailText(type, entity);
	}

	private void initView(int type) {
		notifyTitleTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_title);
		divideTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_divide);
		createTimeTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_createtime);
		contentTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_content);
		senderTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_sender);
		senderTimeTextView = (TextView) body.findViewById(R.id.msg_notify_detail_body_sendertime);
		senderReadCount_tv = (TextView) body.findViewById(R.id.msg_notify_detail_body_readcount);
		
		bottomLine = body.findViewById(R.id.bottom_line);
		attList = (ForScrollListView) body.findViewById(R.id.attachment_list);
		attList.setDividerHeight(0);
		// Type 1 hides the title, divider and create time, type 2 shows them, and any other value
		// keeps the layout's own visibility.
		if(type==1){
			notifyTitleTextView.setVisibility(View.GONE);
			divideTextView.setVisibility(View.GONE);
			createTimeTextView.setVisibility(View.GONE);
		}else if(type==2){
			notifyTitleTextView.setVisibility(View.VISIBLE);
			divideTextView.setVisibility(View.VISIBLE);
			createTimeTextView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns true only when there is an active network and its type is Wi-Fi; with no active
	 * network the result is false.
	 */
	private boolean isWifi(Context mContext) 
    { 
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
        android.net.NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        if (activeNetInfo != null 
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) 
        { 
            return true; 
        } 
        return false; 
    }
	private void setDetailText(int type, Announcement entity) {
		if(type==2){
			if(!StringUtil.isEmpty(entity.getTitle())){
				notifyTitleTextView.setText(entity.getTitle());
			}
			// A create time of 0 or 1 leaves the create-time view as laid out.
			if(entity.getCreateTime()!=0&&entity.getCreateTime()!=1){
				createTimeTextView.setText(DatePeriodUtil.getFriendlyDate(entity.getCreateTime(), true));
			}
		}
		// isEmpty trims first, so whitespace-only text is skipped and the content view keeps its
		// layout text.
		if (!isEmpty(entity.getText())) {
			// Without this movement method the spans set below would draw but not receive taps.
			contentTextView.setMovementMethod(new LinkMovementClickMethod());
			String messageText = entity.getText();
			SpannableString spannableString = SpannableString.valueOf(messageText);

			String regex = "(?:(?:https?|ftp|file)://|www\\.|ftp\\.)(?:\\([-A-Za-z0-9+&@#/%=~_|$?!:,.]*\\)|[-A-Za-z0-9+&@#/%=~_|$?!:,.])*(?:\\([-A-Za-z0-9+&@#/%=~_|$?!:,.]*\\)|[A-Za-z0-9+&@#/%=~_|$])|(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
			Pattern urlPattern = Pattern.compile(regex);
			Matcher matcher = urlPattern.matcher(spannableString);
			while (matcher.find()) {
				String url = matcher.group(0);
				if (!StringUtil.isEmpty(url)) {
					int start = matcher.start();
					int end = matcher.end();
					// Exclusive on both ends, so text added at either edge does not join the link.
					spannableString.setSpan(new CustomUrlSpan(mContext, url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} }

			contentTextView.setText(spannableString); }
		
		
		
		if(!StringUtil.isEmpty(entity.getSignature())){
			senderTextView.setText(entity.getSignature());
		}
		// A date of 0 or -1 leaves the sender time unset.
		if(entity.getDate()!=0&&entity.getDate()!=-1){
			senderTimeTextView.setText(DateFormatUtil.SHORT_DATE_WITH_YEAR.format(entity.getDate()));
		}
		senderReadCount_tv.setText("阅读人数："+entity.getReadCount());
		// refreshAttachment must run first, because initListMap reads the fileList it loads.
		refreshAttachment();
		initListMap();
		//添加读写权限判断
		final String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
		// Automatic download starts only once storage permission is granted; on denial a settings
		// dialog is shown only if the context is an Activity that is not finishing.
		Helper.getPermission(mContext, permissions, new PermissionManager.PermissionsListener() {
			@Override
			public void onPermissionGranted() {
				// Runs automaticDownLoad off the UI thread; the empty-string argument is not read.
				AutomaticTask task = new AutomaticTask();
				task.execute("");
			}
			@Override
			public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
				super.onPermissionDenied(noPermissions);
				if (mContext instanceof Activity && !((Activity)mContext).isFinishing()){
					Helper.showGoSettingDlg((Activity) mContext, noPermissions);
				}
			}
		});
	}
	
	/**
	 * 初始化文件集合
	 * */
	private void initListMap(){
		seleFiles.clear();
		seleFiles= new HashMap<String, FileBean>();
		// A null or empty list hides the bottom line; a non-empty one leaves its visibility as
		// laid out.
		if (fileList != null && fileList.size()>0){
			for(int j=0;j< fileList.size();j++){
				seleFiles.put(fileList.get(j).getId(), fileList.get(j));
			}
		}else {
			bottomLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Background wrapper whose only job is calling automaticDownLoad; it returns no result.
	 */
	class AutomaticTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			automaticDownLoad(); //批量下载（下载类型 13）
			return null;
		}
	}
	
	/**
	 * 自动下载附件：
	 * wifi下下载所有未在下载中的文件，非wifi下只下载10M以下的文件
	 */
	public void automaticDownLoad() {
		ArrayList<FileBean> waitDownloadFiles_skip = new ArrayList<FileBean>();
		ArrayList<FileBean> waitDownloadFiles_wait = new ArrayList<FileBean>();
		ArrayList<FileBean> waitDownloadFiles_attachment = new ArrayList<FileBean>();//附件
		// Each file goes into one of three groups by status: 4 or 2 go to the skip list; 3, 7, 1,
		// 0, 10 or 6 go to the wait list with runnableId set; any other status is queued only if
		// no download runnable is already registered for its id. Only the third list is handed to
		// the service.
		if(seleFiles.size()>0){
			Iterator<Map.Entry<String, FileBean>> iter = seleFiles.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, FileBean> entry = iter.next();
				String key = entry.getKey();
				if (null != key) {
					// Looks the value up again by key, which gives the same bean as the entry;
					// null values are passed over.
					FileBean file =  seleFiles.get(key);
					if(file!=null){
						if(file.getStatus() == 4 || file.getStatus() == 2){
							waitDownloadFiles_skip.add(file);
						}else if(file.getStatus() == 3 || file.getStatus() == 7
								||file.getStatus() == 1||file.getStatus() == 0
								||file.getStatus() == 10|| file.getStatus() == 6){
							file.setRunnableId(file.getId());
							waitDownloadFiles_wait.add(file);
						}else{
							if (CAMApp.getInstance().getDownFileRunnableControlInst().getDownFile(file.getId()) == null) {
								file.setRunnableId(file.getId());
								if(isWifi(mContext)){ //wifi不限制，全都存入队列
									// Setting status 13 changes the shared FileBean, so the
									// adapter's list sees the new status too.
									file.setStatus(13);
									waitDownloadFiles_attachment.add(file);
								}else{//非wifi  根据单个文件的大小决定下载否
									// The limit is 10*1024*1024 = 10,485,760 bytes: a file of
									// exactly that size is queued off Wi-Fi, one byte more is not.
									if(file.getSize() <= 10*1024*1024){ //  10M以下下载
										file.setStatus(13);
										waitDownloadFiles_attachment.add(file);
									}
								}
							}
						}
					}
				}
			}

			/*启动下载服务*/
			if(waitDownloadFiles_attachment.size()>0){
				CAMLog.v("respone", "files="+waitDownloadFiles_attachment.toString());
				// The whole qualifying list goes in one service start, with the same downType as
				// the single-file path below.
				Intent service = new Intent(mContext, NewFileDownloadService.class);
				service.putExtra("waitDownloadFile", waitDownloadFiles_attachment);
				service.putExtra("downType", 13);
				mContext.startService(service);
			}
		}
	}
	//更新附件状态
	public void refreshAttachment(){
		fileList = null;
		// Attachments are keyed by the announcement's create time; because fileList is replaced,
		// seleFiles matches it only after initListMap runs again.
		fileList = dbHelper.getFileByCreate(entity.getCreateTime());
		adapter = new AttachmentAdapter(mContext,fileList);
		attList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Of the four callbacks, only the downloading-file one does anything.
		adapter.setRecentCallBack(new AttachmentAdapter.RecentCallBack() {

			@Override
			public void onListenUploadingFile(FileBean uploadingFile) {

			}

			@Override
			public void onListenSeleFiles(HashMap<String, FileBean> seleFiles) {

			}

			@Override
			public void onListenDownloadingFile(final FileBean downloadingFile) {
				if(downloadingFile!=null&&!StringUtil.isEmpty(downloadingFile.getId())){
					// Only type 4 files start a download; other types are ignored.
					if(downloadingFile.getType()==4){  //文件的下载
						//添加读写权限判断
						final String[] permissions = {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE
						};
						Helper.getPermission(mContext, permissions, new PermissionManager.PermissionsListener() {
							@Override
							public void onPermissionGranted() {
								// One-file list sent with downType 13; unlike automaticDownLoad
								// there is no Wi-Fi or size check here.
								Intent service = new Intent(mContext, NewFileDownloadService.class);
								ArrayList<FileBean> localDown=new ArrayList<FileBean>();
								localDown.add(downloadingFile);
								service.putExtra("waitDownloadFile", localDown);
								service.putExtra("downType", 13);
								mContext.startService(service);
							}

							@Override
							public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
								super.onPermissionDenied(noPermissions);
								if (mContext instanceof Activity && !((Activity) mContext).isFinishing()){
									Helper.showGoSettingDlg((Activity) mContext, noPermissions);
								}
							}
						});
					}
				}
			}

			@Override
			public void onListenFileSize(int size) {

			}
		});
	}

	/**
	 * Maps full-width characters to half-width: the ideographic space 12288 becomes 32, and 65281
	 * to 65374 shift down by 65248 to 33 to 126, e.g. '！' 65281 becomes '!' 33.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	/**
	 * Inverse of ToDBC: a space becomes U+3000 and characters 33 to 126 ('\177' is 127) shift up
	 * by 65248, e.g. 'A' 65 becomes 65313 'Ａ'.
	 */
	public String ToSBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] < '\177' && c[i] > ' ') {
				c[i] = (char) (c[i] + 65248);

			}
		}
		return new String(c);
	}

	public AttachmentAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(AttachmentAdapter adapter) {
		this.adapter = adapter;
	}

	public ArrayList<FileBean> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<FileBean> fileList) {
		this.fileList = fileList;
	}

	// 特殊字符过滤
	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]");
		str = str.replaceAll("！", "! ");// 中文感叹号换成英文，后面加空格
		str = str.replaceAll("：", ": ");
		str = str.replaceAll("；", "; ");
		str = str.replaceAll("（", "(");
		str = str.replaceAll("）", ")");
		str = str.replaceAll("？", "? ");
		str = str.replaceAll("，", ", ");
		str = str.replaceAll("。", "。 ");
		Pattern p = Pattern
				.compile("[『』]");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * True for null or for a string that is blank after trimming.
	 */
	public static boolean isEmpty(String s) {
		return s == null ? true : s.trim().length() == 0;
	}
	
	public Announcement getEntity() {
		return entity;
	}

	/**
	 * Link span that draws in a fixed blue with an underline and opens WebViewActivity rather than
	 * the default URL handling.
	 */
	private class CustomUrlSpan extends URLSpan {
		private Context context;

		private String url;

		public CustomUrlSpan(Context context, String url) { super(url);
		this.context = context; this.url = url; }

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#0079FF"));
			ds.setUnderlineText(true); }

		@Override
		public void onClick(View widget) {
			Intent i = new Intent(context, WebViewActivity.class);
			i.putExtra("webData", url); context.startActivity(i); } }

	/**
	 * 更新阅读人数
	 * */
	public void resetReadCount(int len){
		senderReadCount_tv.setText("阅读人数："+len);
	}

}
