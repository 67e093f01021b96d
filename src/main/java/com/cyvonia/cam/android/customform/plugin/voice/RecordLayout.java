/*
 * A custom-form row that lists voice recordings, lets the user record new ones, uploads each one
 * and returns the uploaded ids when the form is submitted. The constructor picks a mode. When no
 * file list is given, the row is editable: it starts with an empty list and the record button
 * opens RecordActivity once RECORD_AUDIO is granted. When a file list is given, the row shows
 * those files read-only and hides the record button. The recording screen reports back through
 * RecordFinishHandler, which is registered on CAMApp; each new recording is appended and uploaded,
 * and its UploadHandler records the returned ossid. recordList is the same list object each
 * VoiceAdapter holds, so rows deleted in the adapter also leave this list.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.util.CustFormVoiceDownloadUtil;
import com.cyvonia.cam.android.customform.util.CustomformUploadFileUtils;
import com.cyvonia.cam.android.meeting.util.ForScrollListView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordLayout extends RelativeLayout {
	private Context mContext;
	private ForScrollListView voice_list;
	private ArrayList<BillVoice> recordList;
	/** 录音最大允许数量 */
	private int maxCount = 3;
	private VoiceAdapter adapter;
	private RelativeLayout bodyLay;
	private RelativeLayout voice_Layout;
	private ImageView showRecordBtn;
	private TextView titleTv;
	private CustfFormRowData custfData;
	private CustfPluginItem params;
	private LayoutProportion lp;
	/**
	 * Record id passed to every upload. If it is still empty when the first recording arrives,
	 * RecordFinishHandler fills it from the host CustomFormDetailActivity.
	 */
	private String id;
	/**
	 * When true, isPass accepts an empty recording list.
	 */
	private boolean canNull = true;
	private CustFormVoiceDownloadUtil utils;
	public static final String FILE_NAME = "name";
	public static final String FILE_SIZE = "size";
	public static final String FILE_ID = "fieid";
	public static final String VOICE_LENGTH = "voicelength";
	/**
	 * A non-null value at construction switches the row into read-only display of these files.
	 */
	public ArrayList<FileBean> voiceList = null;

	public RecordLayout(Context context, ArrayList<FileBean> voiceList, CustfPluginItem params,boolean nullable) {
		this(context, null, params,voiceList,nullable);
	}
	
	public RecordLayout(Context context, AttributeSet attrs,
			CustfPluginItem params, ArrayList<FileBean> voiceList,boolean nullable) {
		this(context, attrs, params, 0,voiceList,nullable);
	}

	/**
	 * Registered on CAMApp every time recording starts, so the recording screen can post its
	 * results back to this row.
	 */
	private RecordFinishHandler recordHandler = null;
	private CAMApp camApp = null;

	public RecordLayout(Context context, AttributeSet attrs,
			CustfPluginItem params, int defStyle, ArrayList<FileBean> voiceList,boolean nullable) {
		super(context, attrs, defStyle);
		this.canNull = nullable;
		mContext = context;
		this.params = params;
		// params must be non-null; its maxCount replaces the default of 3.
		this.maxCount = params.maxCount;
		this.voiceList = voiceList;
		camApp = CAMApp.getInstance();
		lp = camApp.getProportion();
		recordHandler = new RecordFinishHandler();
		utils =  new CustFormVoiceDownloadUtil();
		View view = inflate(context, R.layout.voice_record_lay, this);

		bodyLay = (RelativeLayout) view.findViewById(R.id.voice_item_lay);
		showRecordBtn = (ImageView) view.findViewById(R.id.record_btn);
		voice_Layout = (RelativeLayout) view.findViewById(R.id.log_voice_lay);
		voice_list = (ForScrollListView) findViewById(R.id.log_voice_list);
		titleTv = (TextView) view.findViewById(R.id.voice_title_tv);
		// Centres the title vertically in a row tableRowH high, taking the line height as 1.4166
		// times the text size. For example, a row of 120 px and text of 40 px give a line of about
		// 56.7 px, so the top padding is (120 - 56.7) / 2, which is 31 px.
		titleTv.setPadding(0, (int) ((lp.tableRowH - titleTv.getTextSize()
				* 1.4166f) / 2f), 0, 0);
		bodyLay.setMinimumHeight(lp.tableRowH);
		if (this.voiceList == null) {
			initVoiceData();
			showRecordBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] permission ={Manifest.permission.RECORD_AUDIO};
					Helper.getPermission(mContext,permission,new PermissionManager.PermissionsListener(){
						@Override
						public void onPermissionGranted() {
							// The handler must be registered before the activity starts, because
							// the results come back through it and not through an activity result.
							camApp.setRecordHanlder(recordHandler);
							Intent intent = new Intent(mContext, RecordActivity.class);
							// 通知录音界面已有几段录音
							intent.putExtra(VoiceConst.EXTRA_VOICE_COUNT,
									recordList.size());
							// The current count and the limit let the recording screen stop the
							// user from going past maxCount.
							intent.putExtra("maxcount", maxCount);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.activity_bottomopen, 0);
						}
						@Override
						public void onPermissionDenied(
								@NonNull List<PermissionManager.NoPermission> deniedList) {
							super.onPermissionDenied(deniedList);
							T.showShort(mContext,"未开启录音权限");
						}
					});
				}
			});
		} else {
			showVoiceDate();
		}
	}

	/**
	 * Rebuilds recordList in place from the row's fileBeans and starts any downloads. The row
	 * state then decides the display: 2 hides the whole row, 0 builds an editable adapter, and 1
	 * builds a read-only adapter and hides the record button. Any other state keeps the existing
	 * adapter. recordList must already exist; both constructor paths create it.
	 */
	public void setData(CustfFormRowData temp) {
		this.custfData = temp;
		recordList.clear();
		if (temp.fileBeans != null && temp.fileBeans.size() > 0) {
			recordList.addAll(setBillVoice(temp.fileBeans));
		}
		download(recordList);
		switch (temp.state) {
		case 2:
			setVisibility(View.GONE);
			break;
			case 0:
				adapter = new VoiceAdapter(mContext,
						recordList, maxCount, true, voiceMaxHandler);
				adapter.setCallBack(new VoiceAdapter.CallBack() {

					@Override
					public void reUpload(BillVoice f) {
						upload(f);
					}
				});
				voice_list.setDividerHeight(0);
				voice_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			break;
		case 1:
			adapter = new VoiceAdapter(mContext, recordList,
					maxCount, false, voiceMaxHandler);
			adapter.setCallBack(new VoiceAdapter.CallBack() {

				@Override
				public void reUpload(BillVoice f) {
					upload(f);
				}
			});
			voice_list.setDividerHeight(0);
			voice_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			hideRecordBtn();
			break;
		default:
			break;
		}
	}
	
	/**
	 * For each entry, builds the local cache path from its MD5 name under the custom-form folder.
	 * The entry goes to the download utility when no file exists at that path and the measured
	 * size is below the entry's expected size.
	 */
	private void download(ArrayList<BillVoice> list){
		for (int i = 0; i < list.size(); i++) {
			BillVoice b = list.get(i);
			String path = FileUtils.getCustomForm()+File.separator+b.getMD5String();
			if(!new File(path).exists() && FileUtil.getFileSizes(path) < b.size){
				utils.loadImage(b);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 获取录音文件信息
	 * 
	 * @return
	 */
	public ArrayList<FileBean> getFileInfos() {
		// Converts the rows back into FileBeans: the ossid comes from fileId, the name is the last
		// path segment, and the size field carries the recording length.
		ArrayList<FileBean> result = new ArrayList<FileBean>();
		for (int i = 0; i < recordList.size(); i++) {
			FileBean bean = new FileBean();
			BillVoice record = recordList.get(i);
			bean.setOssid(record.getFileId());
			bean.setName(getFileName(record.getPath()));
			bean.setSize(record.getLength());
			bean.setPath(record.getPath());
			result.add(bean);
		}
		return result;
	}

	/**
	 * 初始化voiceing_list
	 */
	private void initVoiceData() {
		// Editable mode: the adapter shows delete buttons and a retry icon for failed uploads.
		recordList = new ArrayList<BillVoice>();
		adapter = new VoiceAdapter(mContext, recordList, maxCount,
				true, voiceMaxHandler);
		adapter.setCallBack(new VoiceAdapter.CallBack() {

			@Override
			public void reUpload(BillVoice f) {
				upload(f);
			}
		});
		voice_list.setDividerHeight(0);
		voice_list.setAdapter(adapter);
	}

	/**
	 * 显示历史数据
	 */
	private void showVoiceDate() {
		// Read-only mode: the adapter has inEdit set to false, so no delete buttons are shown, and
		// the record button is hidden below.
		recordList = new ArrayList<BillVoice>();
		recordList = setBillVoice(voiceList);
		adapter = new VoiceAdapter(mContext, recordList, maxCount,
				false, voiceMaxHandler);
		adapter.setCallBack(new VoiceAdapter.CallBack() {

			@Override
			public void reUpload(BillVoice f) {
				upload(f);
			}
		});
		voice_list.setDividerHeight(0);
		voice_list.setAdapter(adapter);
		hideRecordBtn();
	}

	/**
	 * 新建后提交编辑把录音变成BillVoice文件集合
	 * 
	 * @param filelist
	 */
	public ArrayList<BillVoice> setBillVoice(ArrayList<FileBean> filelist) {
		// The display name is first set from the bean and then replaced by the entry's MD5 name
		// plus ".cam". The path is placed under the same custom-form folder that download()
		// checks.
		ArrayList<BillVoice> item = new ArrayList<BillVoice>();
		for (int i = 0; i < filelist.size(); i++) {
			FileBean bean = filelist.get(i);
			BillVoice billVoice = new BillVoice();
			billVoice.setFileId(filelist.get(i).getOssid());
			billVoice.setVoice(bean.getName());
			billVoice.setLength((int) bean.length);
			billVoice.ossid = bean.getOssid();
			billVoice.url = filelist.get(i).getUrl();
			billVoice.size = filelist.get(i).getSize();
			billVoice.setVoice(billVoice.getMD5String()+".cam");
			billVoice.setPath(FileUtils.getCustomForm()+File.separator+bean.getMD5String());
			item.add(billVoice);
		}
		return item;
	}

	/**
	 * Returns the text after the last '/', or an empty string for empty input. For example,
	 * "/a/b/c.amr" gives "c.amr". A string with no slash is returned whole, because lastIndexOf
	 * returns -1 and the substring then starts at 0.
	 */
	private String getFileName(String fileid) {
		String fileName = "";
		if (!StringUtil.isEmpty(fileid)) {
			fileName = fileid.substring(fileid.lastIndexOf("/") + 1,
					fileid.length());
		}
		return fileName;
	}

	/**
	 * 获取提交数据的录音
	 * 
	 * @return
	 */
	public JSONArray getSubmitJSONArray() {
		// Returns null when the row state is above 0 (read-only or hidden), so callers must handle
		// null. Otherwise it collects the ossid of every recording whose upload succeeded. Errors
		// go to the host activity's hasError. The required-field check runs last, so its message
		// overwrites the uploading message when both apply.
		boolean isuploading = false;
		if (custfData != null
				&& custfData.state > 0) {
			return null;
		}
		JSONArray result = new JSONArray();
		for (int i = 0; i < recordList.size(); i++) {
			BillVoice recordItem = recordList.get(i);
			try {
				if(recordItem.isUploading){
					isuploading = true;
				}
				//ossid代表录音上传成功的返回值
				if (!StringUtil.isEmpty(recordItem.ossid)) {
					result.put(recordItem.ossid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isuploading) {
			if (mContext instanceof CustomFormDetailActivity) {
				((CustomFormDetailActivity) mContext).hasError = "正在上传音频文件";
			}
		}
		if (params.notNull && result.length() <= 0) {
			if (mContext instanceof CustomFormDetailActivity) {
				((CustomFormDetailActivity) mContext).hasError = "请添加"
						+ params.name;
			}
		}
		return result;
	}

	/**
	 * File.length() gives 0 for a missing file.
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		return file.length();
	}

	/** 上传 */
	public void upload(BillVoice f) {
		f.isUploading = true;
		FileBean openData = new FileBean();
		openData.setName(getFileName(f.getPath()));
		openData.setPath(f.getPath());
		CustomformUploadFileUtils m = new CustomformUploadFileUtils(
				CAMApp.getInstance(), new UploadHandler(f));
		f.status = 1;// 正在上传
		m.fileToUpload = openData;
		m.itemid = params.itemId;
		m.id = id;
		m.typeid = params.id;
		m.length = f.getLength();
		m.type = 3;
		m.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new String[0]);
		// Refreshes the list so the row's spinner appears right away.
		adapter.notifyDataSetChanged();
	}

	/** 获取记录 */
	public ArrayList<BillVoice> getVoiceList() {
		return recordList;
	}

	/** 录音键显示 */
	public void showRecordBtn() {
		showRecordBtn.setVisibility(View.VISIBLE);
	}

	/** 录音键隐藏 */
	public void hideRecordBtn() {
		showRecordBtn.setVisibility(View.GONE);
	}

	/**
	 * When empty values are not allowed, at least one entry is required, whether or not its upload
	 * has finished.
	 */
	public boolean isPass() {
		if(canNull){
			return true;
		}
		boolean result = true;
		if (recordList == null || recordList.size() == 0) {
			result = false;
		}
		return result;
	}

	/**
	 * what 0 means success, and msg.obj holds the new ossid. what 101 means failure, and msg.obj
	 * holds the text shown to the user. Status 3 makes VoiceAdapter show a retry icon, which leads
	 * back to upload() through the callback.
	 */
	public class UploadHandler extends Handler {
		 BillVoice uploadFile;

		public UploadHandler(
				BillVoice uploadFile) {
			super();
			this.uploadFile = uploadFile;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:// 上传成功
				uploadFile.isUploading = false;
				uploadFile.status = 2;
				uploadFile.ossid = (String)msg.obj;
				adapter.notifyDataSetChanged();
				break;

			case 101:// 上传失败
				uploadFile.isUploading = false;
				uploadFile.status = 3;
				adapter.notifyDataSetChanged();
				T.show(mContext, (String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	}

	private ArrayList<FileInfo> parseVoiceList(String json){
		ArrayList<FileInfo> result = new ArrayList<FileInfo>();
		JSONArray list;
		try {
			list = new JSONArray(json);
			for (int i = 0; i < list.length(); i++) {
				list.getJSONObject(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Driven by VoiceAdapter after a delete: 0 (count below the limit) shows the record button and
	 * 1 hides it.
	 */
	public Handler voiceMaxHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				showRecordBtn();
			}else if(msg.what==1){
				hideRecordBtn();
			}
		}
	};

	/**
	 * what 0 means the recording screen has finished, and the Bundle key "recordlist" holds the
	 * new BillVoice entries.
	 */
	public class RecordFinishHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// id has to be set before the uploads below, because upload() copies it into each
				// uploader.
				if (StringUtil.isEmpty(id)) {
					if (mContext instanceof CustomFormDetailActivity) {
						id = ((CustomFormDetailActivity) mContext).id;
					}
				}
				Bundle b = msg.getData();
				// 如果添加完成的话
				ArrayList<BillVoice> tempRecordList = new ArrayList<BillVoice>();
				tempRecordList = (ArrayList<BillVoice>) b.get("recordlist");
				if(recordList == null&&recordList.size() == 0){
					recordList = tempRecordList;
				}else{
					for (int i = 0; i < tempRecordList.size(); i++) {
						BillVoice tbr = tempRecordList.get(i);
						recordList.add(tbr);
						upload(tbr);
					}
				}
				// For example, with maxCount 3, two existing recordings plus one new one reach 3,
				// so the button is hidden.
				if (recordList.size() >= maxCount) {
					// 如果录音数量达到录音上限，就禁止继续录音
					showRecordBtn.setVisibility(View.GONE);
				}else {
					showRecordBtn.setVisibility(View.VISIBLE);
				}
				// A new editable adapter is built over the updated list, so the upload spinners
				// and delete buttons reflect the new entries.
				adapter = new VoiceAdapter(mContext,
						recordList, maxCount, true, voiceMaxHandler);
				adapter.setCallBack(new VoiceAdapter.CallBack() {

					@Override
					public void reUpload(BillVoice f) {
						upload(f);
					}
				});
				voice_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
