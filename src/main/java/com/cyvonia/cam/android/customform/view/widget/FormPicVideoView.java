/*
 * Shows one custom-form field as a grid of photo and video thumbnails, lets the user add media and
 * uploads each new file. Adding starts when the grid adapter sends message 10086 to viewHandler,
 * which opens either the gallery or a source dialog; the dialog answers through
 * selInputMediaHandler, album picks come back through compressHandler, and camera results come in
 * through the public take/select methods. Each of these paths ends in addToGridMediaList, which
 * keeps custfData.fileBeans and custfData.gridDataList in step, refreshes the adapter and starts
 * an upload whose result arrives on an UploadHandler. getSubmitJSONArray later reads the uploaded
 * entries back out of the adapter.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.customform.activity.CustomFormDetailActivity;
import com.cyvonia.cam.android.customform.adapter.GeneralGridAdapter;
import com.cyvonia.cam.android.customform.bean.BottomOptionBean;
import com.cyvonia.cam.android.customform.bean.CustfFormRowData;
import com.cyvonia.cam.android.customform.bean.CustfPluginItem;
import com.cyvonia.cam.android.customform.bean.GeneralGridItem;
import com.cyvonia.cam.android.customform.plugin.camera.mediapicker.util.IndieCompressor;
import com.cyvonia.cam.android.customform.plugin.camera.pic.PhotoHunterActivity;
import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.plugin.camera.video.maker2.instance.VideoMaker2Activity;
import com.cyvonia.cam.android.customform.util.CustomformUploadFileUtils;
import com.cyvonia.cam.android.customform.view.MediaInputSelDialog;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.customform.view.photoview.instance.MediaGalleryActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.ysbing.ypermission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class FormPicVideoView extends RelativeLayout{

	private RelativeLayout body;
	private RelativeLayout item;
	private TextView tv_title;
	
	private Context mContext;
	private CAMApp app;
	public CustfImageLoader imageLoader;
	private LayoutProportion lp;
	private CustfPluginItem param;
	private NoScrollGrid gv_media;
	private GeneralGridAdapter gridAdapter;
	
	/**
	 * Row state shared by every path: fileBeans holds the files and gridDataList the grid entries
	 * built from them. It stays null until setData runs or the first media is added.
	 */
	private CustfFormRowData custfData;
	private IndieCompressor indieCompressor;// 图片压缩管理器

	public ArrayList<FileBean> getFiles() {
		return custfData.fileBeans;
	}
	
	/**
	 * The context must be a CustomFormDetailActivity, or the cast throws. Field initializers such
	 * as availableFileMap and compressHandler run before this body, so the compressor receives
	 * non-null objects even though they are declared further down.
	 */
	public FormPicVideoView(Context mContext,CAMApp app, CustfPluginItem param) {
		super(mContext);
		this.mContext = mContext;
		this.mActivity = (CustomFormDetailActivity) mContext;
		this.app = app;
		this.param = param;
		this.imageLoader = app.getImageLoader();
		this.lp = app.getProportion();
		indieCompressor=new IndieCompressor(mContext, compressHandler, availableFileMap);
		initView();
		initEvent();
	}

	/**
	 * Builds a grid with no files, so it holds only the add tile when param.state is not 1, and
	 * nothing otherwise.
	 */
	private void initView() {
		body = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_picvideo, this);
		item = (RelativeLayout) body.findViewById(R.id.rl_bg);
		tv_title = (TextView) body.findViewById(R.id.tv_title);
		tv_title.setText(param.name);
		gv_media=(NoScrollGrid)body.findViewById(R.id.gv_media);
		item.setMinimumHeight(lp.tableRowH_Reason);
		ArrayList<GeneralGridItem> gridDataList=formatGridData(null,param.state!=1,param.itemId);
		gridAdapter=new GeneralGridAdapter(mContext, gridDataList, viewHandler, app.getImageLoader(), 1);
		// 回调，不同入口实现不同的重传方法
		gridAdapter.setCallBack(new GeneralGridAdapter.CallBack() {
			@Override
			public void reUpload(GeneralGridItem gridItem) {
				upload(gridItem);
			}
		});
		gridAdapter.setSmallMode(true);
		gridAdapter.setItemId(param.itemId);
		gv_media.setAdapter(gridAdapter);
	}
	
	/**
	 * Replaces the adapter with one built from the row's files. Editing is allowed only for state
	 * 0, and state 2 hides the whole view.
	 */
	public void setData(CustfFormRowData rowData) {
    	this.custfData=rowData;
    	ArrayList<GeneralGridItem> gridDataList=formatGridData(custfData.fileBeans,custfData.state==0,param.itemId);
    	custfData.gridDataList=gridDataList;
    	gridAdapter=new GeneralGridAdapter(mContext, gridDataList, viewHandler, app.getImageLoader(),1);
		// 回调，不同入口实现不同的重传方法
		gridAdapter.setCallBack(new GeneralGridAdapter.CallBack() {
			@Override
			public void reUpload(GeneralGridItem gridItem) {
				upload(gridItem);
			}
		});
		gridAdapter.setSmallMode(true);
    	gridAdapter.setItemId(param.itemId);
    	gv_media.setAdapter(gridAdapter);
    	if (rowData.state == 2) {
    		this.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Returns null for a row whose state is above 0, so nothing is submitted. If the field is
	 * required and has no entries, it writes an error message naming the field into the activity's
	 * hasError, but only when no earlier field has set one, so the first error is kept.
	 */
	public JSONArray getSubmitJSONArray(){
		JSONArray result=null;
		if(custfData!=null&&custfData.state>0){
			// 根据状态判断数据的提交，
			return result;
		}
		result=gridAdapter.getPicJsonArray();
		if (param.notNull&&result.length()<=0) {
			if (mContext instanceof CustomFormDetailActivity) {
				if(StringUtil.isEmpty(((CustomFormDetailActivity)mContext).hasError)){
					((CustomFormDetailActivity)mContext).hasError = "\u8bf7\u6dfb\u52a0"+param.name;
				}
			}
		}
		return result;
	}
	
	/**
	 * custfData must already be set through setData or an earlier add, because its state and lists
	 * are read here; a null list clears the grid down to the add tile.
	 */
	public void editGridView(ArrayList<FileBean> list){
		
		if(list==null){
			list=new ArrayList<FileBean>();
		}
		
		ArrayList<GeneralGridItem> gridDataList=formatGridData(list,custfData.state==0,param.itemId);
		custfData.gridDataList=gridDataList;
		custfData.fileBeans=list;
		if(gridAdapter==null){
			gridAdapter=new GeneralGridAdapter(mContext, gridDataList, viewHandler, imageLoader,1);
			gridAdapter.setCallBack(new GeneralGridAdapter.CallBack() {
				@Override
				public void reUpload(GeneralGridItem gridItem) {
					upload(gridItem);
				}
			});
			gridAdapter.setSmallMode(true);
	    	gridAdapter.setItemId(param.itemId);
			gv_media.setAdapter(gridAdapter);
		}else{
			gridAdapter.updateList(gridDataList);
		}
	}
	
	/**
	 * One handler per upload, bound to the grid item it updates, so concurrent uploads each mark
	 * their own tile.
	 */
	public class UploadHandler extends Handler {

		GeneralGridItem uploadFile;

		public UploadHandler(GeneralGridItem uploadFile) {
			this.uploadFile = uploadFile;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means success and carries the stored id, giving status 2; message 101
			// means failure and carries an error text, giving status 3 so the adapter can offer a
			// retry through reUpload.
			switch (msg.what) {
			case 0:
				uploadFile.isUploading=false;
				uploadFile.getBean().setOssid((String)msg.obj);
				uploadFile.status=2;
				gridAdapter.notifyDataSetChanged();
				break;
			case 101:
				uploadFile.isUploading=false;
				uploadFile.status=3;
				gridAdapter.notifyDataSetChanged();
				String errorMsg = (String) msg.obj;
				T.show(mContext, errorMsg);
				break;
			default:
				break;
			}
			// The activity's blocking overlay is hidden after every message, including unknown
			// codes.
			if (mContext instanceof CustomFormDetailActivity) {
				((CustomFormDetailActivity) mContext).baffleLay
						.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The upload runs on the shared thread pool; the item is flagged as uploading and the grid is
	 * redrawn at once so the tile shows progress before any result arrives.
	 */
	private void upload(GeneralGridItem gridItem){
		gridItem.isUploading=true;
		CustomformUploadFileUtils uploadFileUtils=new CustomformUploadFileUtils(CAMApp.getInstance(),new UploadHandler(gridItem));
		uploadFileUtils.fileToUpload=gridItem.getBean();
		uploadFileUtils.itemid=param.itemId;
		uploadFileUtils.id=mActivity.id;
		uploadFileUtils.typeid=param.id;
		uploadFileUtils.length=0L;
		// Grid type 2 marks a video and is sent as upload type 2; every other type is sent as 1.
		if(gridItem.getType()==2){
			uploadFileUtils.type=2;
		}else{
			uploadFileUtils.type=1;
		}
		uploadFileUtils.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), new String[0]);
		gridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Turns files into grid items and appends an add tile of type 101 when editing is allowed and
	 * there is room. For example, with maxCount 3, two files give [f1, f2, add] and three files
	 * give [f1, f2, f3]. A non-empty list also rebuilds availableFileMap, keyed by file path.
	 */
	public ArrayList<GeneralGridItem> formatGridData(ArrayList<FileBean> serverdata,boolean canEdit,String span){
    	ArrayList<GeneralGridItem> result=new ArrayList<GeneralGridItem>();
    	if (serverdata != null && serverdata.size() > 0) {
    		availableFileMap.clear();
    		for(FileBean mediaBean:serverdata){
    			GeneralGridItem item=new GeneralGridItem();
    			item.setType(mediaBean.getType());
    			item.setBean(mediaBean);
    			result.add(item);
    			availableFileMap.put(mediaBean.getPath(), mediaBean);
    		}
    		if(serverdata.size()<param.maxCount&&canEdit){
    			GeneralGridItem item=new GeneralGridItem();
    			item.setType(101);
    			result.add(item);
    		}
    	}else if(canEdit){
    		GeneralGridItem item=new GeneralGridItem();
			item.setType(101);
			result.add(item);
    	}
    	return result;
	}
	
	/**
	 * Path-to-file map of media already in the field; it is handed to the compressor, which shares
	 * this instance.
	 */
	private HashMap<String, FileBean> availableFileMap = new HashMap<String, FileBean>();// 压缩文件集合
	
	private CustomFormDetailActivity mActivity;
	
	/**
	 * Receives taps from the grid adapter. A photo or video tile opens the gallery with request
	 * 103, and deleting there is allowed only while the row or field state is 0. Any other tile,
	 * meaning the add tile, opens the source dialog with the field's video and album switches.
	 * Messages other than 10086 are shown as a short toast when they carry text.
	 */
	public Handler viewHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==10086){
				GeneralGridItem gridItem=(GeneralGridItem) msg.obj;
				if(gridItem==null){
					return false;
				}
				Bundle targetData=msg.getData();
				int offsetid=targetData.getInt("offset");
				String itemid=targetData.getString("itemid");
				
				if(gridItem.getType()==1||gridItem.getType()==2){
					Intent intent=new Intent();
					intent.setClass(mContext, MediaGalleryActivity.class);
					if(custfData!=null){
						intent.putExtra("needdelete", custfData.state==0);
					}else{
						intent.putExtra("needdelete", param.state==0);
					}
					intent.putExtra("list",custfData.fileBeans);
					intent.putExtra("offset",offsetid);
					intent.putExtra("itemid",custfData.itemId);
					mActivity.startActivityForResult(intent, 103);
				}else{
					selInputMediaDlg = new MediaInputSelDialog(mContext,
							selInputMediaHandler, true, param.videoEnable, param.albumEnable);
					selInputMediaDlg.setItemId(itemid);
					selInputMediaDlg.setMaxCount(param.maxCount);
					selInputMediaDlg.showDialog();
				}
			}else{
				if(msg.obj!=null){
					T.showShort(mContext, (String)msg.obj);
				}
			}
			return false;
		}
	});
	
	private MediaInputSelDialog selInputMediaDlg;// 获得多媒体的选择对话框

	/**
	 * Handles the choice made in the dialog, after first hiding the dialog. Option ids 0, 1 and 2
	 * open the photo camera (request 104), the video recorder (request 105) or the album; the item
	 * id is passed along so the result can find this field.
	 */
	private Handler selInputMediaHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (selInputMediaDlg != null) {
				selInputMediaDlg.hide();
			}
			Bundle data=msg.getData();
			String itemId=data.getString("itemid");
			BottomOptionBean bottombean=(BottomOptionBean) msg.obj;
			if(bottombean!=null){
				int bottomId=Integer.parseInt(bottombean.getId());
				Intent intent=new Intent();
				switch (bottomId) {
				case 0:// 拍照
					intent.setClass(mContext, PhotoHunterActivity.class);
					intent.putExtra("itemid", itemId);
					mActivity.startActivityForResult(intent, 104);
					break;
				case 1:// 录像
					intent.setClass(mContext, VideoMaker2Activity.class);
					intent.putExtra("itemid", itemId);
					mActivity.startActivityForResult(intent, 105);
					break;
				case 2:// 相册
					String[] permission= {"android.permission.READ_EXTERNAL_STORAGE"};
					Helper.getPermission(mContext, permission, new PermissionManager.PermissionsListener() {
						                                                
						@Override
						public void onPermissionGranted() {
							// The album may only fill the remaining slots: with maxCount 9 and 4
							// files, compressSize is 5. The mode is 3 when video is enabled and 1
							// otherwise.
							int compressSize = param.maxCount;
							ArrayList<FileBean> availableFileList=null;
							if(custfData!=null){
								availableFileList = custfData.fileBeans;
							}else{
								availableFileList = new ArrayList<FileBean>();
							}
							if(availableFileList!=null){
								compressSize=compressSize-availableFileList.size();
							}
							indieCompressor.selectMediaFromAlbum(param.videoEnable?3:1, compressSize,itemId);
						}
						
						@Override
						public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> noPermissions) {
							super.onPermissionDenied(noPermissions);
							T.show(mContext, "\u65e0\u8bfb\u53d6\u5185\u5b58\u5361\u6743\u9650");
						}
					});
					break;
				default:
					break;
				}
			}
			return false;
		}
	});
	
	/**
	 * 图片压缩Handler
	 */
	private Handler compressHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					FileBean bean;
					switch (msg.what) {
					// Album results: each picked file is first added to the grid, which starts its
					// upload, and then handed to the compressor. Media type 1 becomes grid type 2
					// and is queued with addToCompressList; every other file is compressed as a
					// photo.
					case 20480:
						ArrayList<FileBean> compressedFileList=(ArrayList<FileBean>) msg.obj;
						if(compressedFileList!=null){
							FileBean mediaBean=null;
				    		for(Iterator<FileBean> iterator=compressedFileList.iterator();iterator.hasNext();){
				    			mediaBean=iterator.next();
				    			String itemId=mediaBean.customFormItemId;
				    			ArrayList<GeneralGridItem> gridDataList=null;
				    			ArrayList<FileBean> oldFileBeans=null;
				    			if(custfData!=null){
				    				gridDataList=custfData.gridDataList;
				    				oldFileBeans=custfData.fileBeans;
				    			}
				    			addToGridMediaList(mediaBean, mediaBean.mediaType==1?2:1, itemId, oldFileBeans, gridDataList, gv_media);
				    			if(!TextUtils.isEmpty(mediaBean.getPath())){
				    				if(mediaBean.mediaType==1){
				    					indieCompressor.addToCompressList(mediaBean);
				    				}else{
				    					indieCompressor.compressPhoto(mediaBean, itemId);
				    				}
				    			}
				    		}
				    	}
						break;
					case 10241:
						bean = (FileBean) msg.obj;
						if (bean != null) {
							if (!TextUtils.isEmpty(bean.originalPath)) {
								String filePath = bean.originalPath;
							} else if (!TextUtils.isEmpty(bean.getPath())) {
								String filePath = bean.getPath();
							}
						}
						break;
					case 10242:
						bean = (FileBean) msg.obj;
						if (bean != null) {
							if (!TextUtils.isEmpty(bean.originalPath)) {
								String filePath = bean.originalPath;
							} else if (!TextUtils.isEmpty(bean.getPath())) {
								String filePath = bean.getPath();
							}
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
	
	/**
	 * Inserts the new tile before the last grid entry, which the grid treats as the add tile. With
	 * maxCount 3, [A, add] becomes [A, new, add]; once the list is full, [A, B, add] becomes [A,
	 * B, new], because the add tile is overwritten. An empty or missing grid is rebuilt from
	 * scratch with the new tile in front.
	 */
	private void addToGridMediaList(FileBean mediaBean,int type,String itemId,ArrayList<FileBean> oldFileBeans,ArrayList<GeneralGridItem> gridDataList,NoScrollGrid gridView){
		if(mediaBean!=null){
			GeneralGridItem item=new GeneralGridItem();
			item.setType(type);
			item.setBean(mediaBean);
			ArrayList<FileBean> newFileBeans=oldFileBeans;
			if(newFileBeans==null){
				newFileBeans=new ArrayList<FileBean>();
			}
			// The new file is recorded in the shared path map before the grid changes.
			availableFileMap.put(mediaBean.getPath(), mediaBean);
			if(gridDataList!=null&&gridDataList.size()>0){
	    		if(gridDataList.size()<param.maxCount){
					newFileBeans.add(mediaBean);
					gridDataList.add(gridDataList.size()-1,item);
	    		}else{
					newFileBeans.add(mediaBean);
					gridDataList.set(param.maxCount-1,item);
	    		}
			}else{
				newFileBeans.add(mediaBean);
				gridDataList=formatGridData(null,param.state!=1,itemId);
				gridDataList.add(0, item);
			}
			// Without earlier row data a new row of itemType 7 is created here, so later adds and
			// submits have state to work from.
			if(custfData!=null){
				custfData.fileBeans=newFileBeans;
				custfData.gridDataList=gridDataList;
			}else{
				CustfFormRowData rowData=new CustfFormRowData();
				rowData.itemId=itemId;
				rowData.itemType = 7;
				rowData.fileBeans=newFileBeans;
				rowData.gridDataList=gridDataList;
				custfData=rowData;
			}
			
			// The adapter is looked up on the grid view itself rather than taken from the
			// gridAdapter field, and is created with a retry callback when the view has none.
			GeneralGridAdapter currentAdapter=(GeneralGridAdapter) gridView.getAdapter();
			if(currentAdapter==null){
				GeneralGridAdapter targetAdapter=new GeneralGridAdapter(mContext, gridDataList, viewHandler, imageLoader,1);
				// 回调，不同入口实现不同的重传方法
				targetAdapter.setCallBack(new GeneralGridAdapter.CallBack() {
					@Override
					public void reUpload(GeneralGridItem gridItem) {
						upload(gridItem);
					}
				});
				targetAdapter.setSmallMode(true);
				targetAdapter.setItemId(itemId);
				gridView.setAdapter(targetAdapter);
			}else{
				currentAdapter.updateList(gridDataList);
			}
			// Every added file is uploaded right away, so an upload can be running while its
			// compression is still in progress.
			upload(item);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		indieCompressor.unregisterUploadReceiver();
	}

	/**
	 * Adds a camera photo as grid type 1.
	 */
	public void takePhotoBack(FileBean bean){
		ArrayList<GeneralGridItem> gridDataList=null;
		ArrayList<FileBean> oldFileBeans=null;
		if(custfData!=null){
			gridDataList=custfData.gridDataList;
			oldFileBeans=custfData.fileBeans;
		}
		addToGridMediaList(bean, 1, param.itemId, oldFileBeans, gridDataList, gv_media);
	}
	
	/**
	 * Adds a recorded video as grid type 2, so it is uploaded as a video.
	 */
	public void takeVideoBack(FileBean bean){
		ArrayList<GeneralGridItem> gridDataList=null;
		ArrayList<FileBean> oldFileBeans=null;
		if(custfData!=null){
			gridDataList=custfData.gridDataList;
			oldFileBeans=custfData.fileBeans;
		}
		addToGridMediaList(bean, 2, param.itemId, oldFileBeans, gridDataList, gv_media);
	}
	
	/**
	 * Adds an album file as grid type 1, whatever its media type.
	 */
	public void selectAlbumBack(FileBean bean){
		ArrayList<GeneralGridItem> gridDataList=null;
		ArrayList<FileBean> oldFileBeans=null;
		if(custfData!=null){
			gridDataList=custfData.gridDataList;
			oldFileBeans=custfData.fileBeans;
		}
		addToGridMediaList(bean, 1, param.itemId, oldFileBeans, gridDataList, gv_media);
	}
	
	private void initEvent() {
		
	}
}
