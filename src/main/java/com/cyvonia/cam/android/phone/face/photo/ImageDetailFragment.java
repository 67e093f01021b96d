/*
 * Shows one image full screen with pinch zoom, in a fragment whose host activity closes when the
 * photo is tapped. A factory puts either a plain file path or a PicInfo with a function code into
 * the arguments. onCreate reads them back, and onActivityCreated decodes the bitmap. For a
 * PicInfo, the function code picks the folders and file-name form through getRootPath,
 * getNotSucPath and getPicname, and local copies are tried in turn before a download starts.
 * Download progress returns through CallBack as handler messages, and onDestroy recycles the
 * displayed bitmap.
 */
package com.cyvonia.cam.android.phone.face.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.listener.LoadLocalBitmap;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;

public class ImageDetailFragment extends Fragment {
	private static final String IS_SELF_CAN_DEL = "is_self_can_del";
	private static final String FUNCTION = "function";
	/**
	 * File path read only when onCreate takes the String branch; it stays null otherwise.
	 */
	private String mImageUrl;
	private ImageView mImageView;
	/**
	 * Picture descriptor read only in the PicInfo branch. The lookups in onActivityCreated and the
	 * download handler dereference it.
	 */
	private PicInfo picInfo;
	/**
	 * Function code that picks the folder and file-name form in the static helpers; it is 0
	 * (CHECK_SHOW) when the arguments lack it.
	 */
	private int function;
	private LoadLocalBitmap loadListener;
	private ProgressBar progressBar;
	/**
	 * Used only to pick the argument branch: set together with function 0, it makes "url" be read
	 * as a String path.
	 */
	private boolean isSelfCanDel;
	public static final int CHECK_SHOW = 0;
	public static final int LOG_SHOW = 1;
	private PhotoViewAttacher mAttacher;
	private static final String IS_AUDIT_LAYOUT_VISIBLE = "is_audit_layout_visible";
	/**
	 * Decides whether the bottom layout is shown and sized in onCreateView.
	 */
	private boolean isAuditLayoutVisible;

	/**
	 * Stores the path under "url" without a FUNCTION key, so onCreate reads it as a String and
	 * onActivityCreated decodes it directly.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, boolean isSelfCanDel) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putBoolean(IS_SELF_CAN_DEL, isSelfCanDel);
        f.setArguments(args);

        return f;
    }
	
	/**
	 * newInstance
	 * @param imageUrl
	 * @param isSelfCanDel
	 * @param function 0:考勤拍照,显示本地拍照  1:日志常用图片(考勤下载大图)  2:日志显示大图 3:考勤,签到拍照保存,请假，出差图片 4:聊天图片
	 * 				   8:申请 9 : 外勤拜访
	 * @return
	 */
	public static ImageDetailFragment newInstance(PicInfo imageUrl, boolean isSelfCanDel,int function, boolean isAuditLayoutVisible) {
        // Stores the PicInfo under the same "url" key that the String factory uses; the FUNCTION
        // key it adds is what routes onCreate to the PicInfo branch.
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable("url", imageUrl);
        args.putBoolean(IS_SELF_CAN_DEL, isSelfCanDel);
        args.putInt(FUNCTION, function);
        args.putBoolean(IS_AUDIT_LAYOUT_VISIBLE, isAuditLayoutVisible);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With null arguments, every flag falls back to false and function falls back to
		// CHECK_SHOW.
		isSelfCanDel=getArguments()!=null?getArguments().getBoolean(IS_SELF_CAN_DEL,false):false;
		function=getArguments()!=null?getArguments().getInt(FUNCTION,CHECK_SHOW):CHECK_SHOW;
		isAuditLayoutVisible=getArguments()!=null?getArguments().getBoolean(IS_AUDIT_LAYOUT_VISIBLE,false):false;
        // Function 0 with the delete flag set, or arguments from the two-argument newInstance
        // (no FUNCTION key), read "url" as a String path. Every other combination reads it as a
        // serialized PicInfo. This test must match the one in onActivityCreated, or picInfo
        // stays null and the picInfo.getPicName() call there throws.
        if((isSelfCanDel&&function==0)||(getArguments()!=null&&!getArguments().containsKey(FUNCTION))){
        	mImageUrl=getArguments()!=null?getArguments().getString("url"):null;
        }else{
        	picInfo=getArguments()!=null?(PicInfo)getArguments().getSerializable("url"):null;
        	// Arguments that reach here hold FUNCTION, so this re-read gives the value read above.
        	function=getArguments()!=null?getArguments().getInt(FUNCTION):CHECK_SHOW;
        }
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		final View v = inflater.inflate(R.layout.image_detail_fragment_face_audit,
                container, false);
		mImageView = (ImageView) v.findViewById(R.id.image_detail_image);
		RelativeLayout llBottom = (RelativeLayout) v
				.findViewById(R.id.image_detail_bottom_layout);
		if (isAuditLayoutVisible) {
			llBottom.setVisibility(View.VISIBLE);
			android.view.ViewGroup.LayoutParams lp = llBottom.getLayoutParams();
			// The height is 85% of the app's tableRowH_Reason, truncated to int; for example, 100
			// gives 85.
			lp.height = (int) (CAMApp.getInstance().getProportion().tableRowH_Reason*0.85);
		} else {
			llBottom.setVisibility(View.GONE);
		}
        // The attacher wraps the image view to give it zoom; any tap on the photo finishes the
        // host activity.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
        progressBar=(ProgressBar) v.findViewById(R.id.image_detail_loading);
        Helper.setProgressFor6(progressBar);
        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if((isSelfCanDel&&function==0)||(getArguments()!=null&&!getArguments().containsKey(FUNCTION))){
        	DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
			// Decodes the path with the screen's pixel width and height passed to tryGetBigBitmap.
			Bitmap bitmap=ImageUtils.tryGetBigBitmap(mImageUrl,dm.widthPixels,dm.heightPixels);
			mImageView.setImageBitmap(bitmap);
        }else{
        	// First lookup: the "original_" copy in the function's root folder. For example,
        	// function 4 builds getChatImagePathDir() + separator + "original_" + the suffixed
        	// name from getCamSuffixPicName.
        	Bitmap bitmap=ImageUtils.tryGetBitmap(getRootPath(function)+File.separator+"original_"+getPicname(function,picInfo.getPicName()), -1, 1000000);
			if(bitmap==null){
				bitmap=ImageUtils.tryGetBitmap(getRootPath(function)+File.separator+getPicname(function,picInfo.getPicName()), -1, 1000000);
				if(bitmap==null){
					// Third lookup, in the upload-pending folder. For function 1 or 2 on API 30
					// and above, both folders are Tools.getFileRoot(null), so this reads the same
					// file as the second lookup.
					bitmap=ImageUtils.tryGetBitmap(getNotSucPath(function)+File.separator+getPicname(function,picInfo.getPicName()), -1, 1000000);
					if(bitmap==null){
						bitmap=ImageUtils.tryGetBitmap(getRootPath(function)+File.separator+"small_"+getPicname(function,picInfo.getPicName()), -1, 1000000);
		        		// The download starts whenever the three full-size lookups fail, even if a
		        		// "small_" copy was found. That copy is shown until the handler swaps in
		        		// the downloaded original.
		        		requestAsyncTaskDownloadImg(picInfo,"original",function);
		        		if(bitmap==null){
			        		// Placeholder used when no local copy exists, so the view is never
			        		// given a null bitmap here.
			        		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
		        		}
					}
				}
			}
			mImageView.setImageBitmap(bitmap);
        }
	}

	@Override
	public void onDestroy() {
		// The drawable is detached before its bitmap is recycled, so the view is never left
		// drawing a recycled bitmap.
		if (mImageView != null
				&& mImageView.getDrawable() != null
				&& mImageView.getDrawable() instanceof BitmapDrawable) {
			final BitmapDrawable d = (BitmapDrawable) mImageView.getDrawable();
			final Bitmap b = d.getBitmap();
			mImageView.setImageDrawable(null);
			if (b != null) {
				b.recycle();
			}
		}
		System.gc();
		super.onDestroy();
	}
	public void recycleBitmap() {
	}

	/**
	 * 相机拍摄的全部文件夹
	 * @return
	 */
	public static String getRootPath(int function){
		// Function 0 and any code without a case, such as 20, both map to the full image download
		// folder.
		String path="";
		switch(function){
		case 0:  //考勤拍照,显示本地拍照
			path=FileUtils.getFullImageDownPathDir();
			break;
		case 1: //日志常用图片(考勤下载大图)
			// On API 30 and above, the folder comes from Tools.getFileRoot(null) instead of the
			// fixed FileTools path.
			if (Build.VERSION.SDK_INT >= 30) {
                path = Tools.getFileRoot(null);
            } else {
                path = FileTools.IMAGE_PATH;
            }
			break;
		case 2: //日志显示大图
			if (Build.VERSION.SDK_INT >= 30) {
                path = Tools.getFileRoot(null);
            } else {
                path = FileTools.IMAGE_PATH;
            }
			break;
		case 3: //考勤,签到拍照保存,请假，出差图片
			path=FileUtils.getLeaveProveImagePathDir();
			break;
		case 4:  //聊天l图片
			path=FileUtils.getChatImagePathDir();
			break;
		case 8: //申请
			path = FileUtils.getApplyFilePathDir();
			break;
		case 9 :
			path = FileUtils.getVisitImagePathDir();
			break;
		case 14 :
			path = FileUtils.getFaceCollFilePathDir();
			break;
		case 31 :
			path = FileUtils.getRuleChangePathDir();
			break;
		default:
			path = FileUtils.getFullImageDownPathDir();
			break;
		}
		return path;
	}
	/**
	 * 相机拍摄上传失败的文件夹
	 * @return
	 */
	public static String getNotSucPath(int function){
		// Holds cases 20, 22, 24 and 27, which getRootPath lacks. Codes without a case fall back
		// to the full image download folder, the same default that getRootPath uses.
		String path="";
		switch(function){
		case 0:  //考勤拍照,显示本地拍照
			path=FileUtils.getWaitUpImagePathDir(FileUtils.waitCheckImageDir);
			break;
		case 1: //日志常用图片(考勤下载大图)
			if (Build.VERSION.SDK_INT >= 30) {
                path = Tools.getFileRoot(null);
            } else {
                path = FileTools.WAIT_IMAGE_PATH;
            }
			break;
		case 2: //日志显示大图
			if (Build.VERSION.SDK_INT >= 30) {
                path = Tools.getFileRoot(null);
            } else {
                path = FileTools.WAIT_IMAGE_PATH;
            }
			break;
		case 3: //考勤,签到拍照保存,请假，出差图片
			path=FileUtils.getWaitUpImagePathDir(FileUtils.waitLeaveImageDir);
			break;
		case 4:  //聊天l图片
			path=FileUtils.getWaitUpImagePathDir(FileUtils.waitChatImageDir);
			break;
		case 8: //申请
			path=FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir);
			break;
		case 9 :
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitVisitImageDir);
			break;
		case 14 :
			path = FileUtils.getWaitUpImagePathDir(FileUtils.faceCollFilePathDir);
			break;
		case 20: //会议室 
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
			break;
		case 22: //GH工作日志
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitGHWorklogPicPathDir);
			break;
		case 24: //药店巡检
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitPatcheckPicPathDir);
			break;
		case 27: //OCR识别
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir);
			break;
		case 31 :
			path = FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
			break;
		default:
			path = FileUtils.getFullImageDownPathDir();
			break;
		}
		return path;
	}
	/**
	 * 获得图片名称
	 * @param picName
	 * @param function
	 * @return
	 */
	public static String getPicname(int function,String picName){
		// Only functions 4, 9 and 14 rewrite the name through PhotoTransfer.getCamSuffixPicName;
		// every other code returns picName unchanged.
		String str="";
		switch(function){
		case 0:  //考勤拍照,显示本地拍照
			str=picName;
			break;
		case 1: //日志常用图片(考勤下载大图)
			str=picName;
			break;
		case 2: //日志显示大图 下载大图
			str=picName;
			break;
		case 3: //考勤,签到拍照保存,请假，出差图片
			str=picName;
			break;
		case 4:  //聊天l图片//下载大图
			str=PhotoTransfer.getCamSuffixPicName(picName);
			break;
		case 9 :  //外勤下载大图
			str = PhotoTransfer.getCamSuffixPicName(picName);
			break;
		case 14: //人脸采集 下载大图
			str = PhotoTransfer.getCamSuffixPicName(picName);
			break;
		default:
			str=picName;
			break;
		}
		return str;
	}
	//功能为下载图片时使用
	private void requestAsyncTaskDownloadImg(PicInfo picInfo,String originalImgDir,int function){
		// The callback is set before downloadPhoto, so the start and finish events reach the
		// handler.
		PhotoTransfer photoTransfer=new PhotoTransfer(getActivity(),(CAMApp)getActivity().getApplication());
		photoTransfer.setDownloadPicCallBack(new CallBack());
		photoTransfer.downloadPhoto(mImageView, picInfo, originalImgDir, null,function);
	}

	public void setLoadBitmapListener(LoadLocalBitmap loadBitmapListener) {
		this.loadListener=loadBitmapListener;
	}
	
	public ImageView getImageView() {
		return mImageView;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * the view updates below run on that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 comes from onPreExecute; any other value is treated as completion.
			if(msg.what==1){
				progressBar.setVisibility(View.VISIBLE);
			}else{
				progressBar.setVisibility(View.GONE);
				// arg1 carries the tag from onPostExecute, and 0 counts as success. The handler
				// then reloads the same "original_" path that the first lookup in
				// onActivityCreated tried.
				if(msg.arg1==0){
					Bitmap bitmap=ImageUtils.tryGetBitmap(getRootPath(function)+File.separator+"original_"+getPicname(function,picInfo.getPicName()), -1, 1000000);
					if(bitmap!=null){
						mImageView.setImageBitmap(bitmap);
						// Refreshes the zoom attacher after the displayed bitmap changes.
						mAttacher.update();
					}
				}else{
					Toast.makeText(CAMApp.getInstance(),"图片下载失败",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	private class CallBack implements PhotoTransfer.DownloadPicCallBack{

		@Override
		public void onPreExecute() {
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);
		}

		@Override
		public void onPostExecute(  int tag) {
			Message msg=new Message();
			// Any value other than 1 works here; 2 just marks the finish event.
			msg.what=2;
			msg.arg1=tag;
			handler.sendMessage(msg);
			
		}
		
	}
}
