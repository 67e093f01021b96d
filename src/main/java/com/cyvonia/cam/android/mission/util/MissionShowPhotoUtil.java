/*
 * Runs the picture grid for a mission: it shows a mission's pictures, opens a camera-or-gallery
 * chooser from one grid position, and opens a full-size preview for every other position. Capture,
 * gallery and preview screens are started for a result only when the context is a
 * MissionDetailActivity. Their results are expected as messages on the handler from
 * getNotifyChangePhoto, keyed by the same codes. That handler hands file paths to CompressTask,
 * and compressFinishHandler inserts each compressed picture into the adapter. The click listener,
 * setPic, both result handlers and deleteImg all read and update camIndex and isMax, and must keep
 * the two in step. The object must be built on a thread with a Looper, because its three handlers
 * use Handler's no-argument constructor.
 */
package com.cyvonia.cam.android.mission.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.mission.activity.MissionDetailActivity;
import com.cyvonia.cam.android.mission.adapter.MissionPicGridAdapter;
import com.cyvonia.cam.android.mission.bean.Mission;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.view.LogPhotoFilterActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一次性加载 并显示 图片
 * @ClassName: MissionShowPhotoUtil
 */
public class MissionShowPhotoUtil {
    
    private Context mContext;
    private NoScrollGrid photoGridView;
    private CAMApp app;
    
    private static final int photoGridColumns = 4;// 照片的列数
    /**
     * Static and mutable, so it is shared by every instance; the click test, setPic, getPicInfos,
     * deleteImg and the compress handler read it, but the preview intent passes a literal 4.
     */
    public static int maxPhotoNum = 4;// 最多支持的照相数
    private LayoutProportion proportion; // 分辨率适配的工具类
    /**
     * Grid position that opens the chooser; it equals the picture count until the grid fills, then
     * the compress handler pins it at maxPhotoNum - 1 while setPic leaves it at the size.
     */
    private int camIndex = 0;
    /**
     * Set once the grid holds maxPhotoNum pictures; while it is set, every tap opens the preview
     * instead of the chooser.
     */
    private boolean isMax = false;
    /**
     * Output file given to the camera; the CAMERA_WITH_DATA message compresses this path, so it
     * must still name the last capture when that message arrives.
     */
    private File mCurrentPhotoFile; // 照相机照相后图片路径
    /**
     * These three values serve both as startActivityForResult request codes and as the message
     * what values that notifyChangePhoto switches on.
     */
    public static final int CAMERA_WITH_DATA = 3023; // 表示拍照选择，
    public static final int SHOW_BIG_PHOTO = 3024; // 大图预览上传的图片
    public static final int PHOTO_PICKED_WITH_DATA = 3025; // 表示相册选择
    /**
     * Camera output folder: mkdir sets it to the mission folder when storage is mounted, then
     * setPhoto replaces it with the wait-upload folder when that path is non-empty.
     */
    private File PHOTO_DIR = null;
    private Dialog chooseAvatar = null;
    private MissionPicGridAdapter picAdapter;
    /**
     * Passed unchanged to every adapter, to CompressTask and to the preview and capture intents.
     */
    private final int function = 17;
    /**
     * Starts empty so the constructor's adapter has a list; setPic and the SHOW_BIG_PHOTO message
     * replace it.
     */
    private ArrayList<PicInfo> picList=new ArrayList<PicInfo>();
    private String mFileName;//从相册或者相机获得的图片文件名
    /**
     * Both call sites check for null, so no callback is required.
     */
    private MiPhotoCallback callback = null;

    /**
     * @Title: setMiPhotoCallback
     * @param callback
     * @return void
     */
    public void setMiPhotoCallback(MiPhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * app must be non-null: its proportion is read here, and its image worker goes to every
     * adapter built.
     */
    public MissionShowPhotoUtil(Context context, NoScrollGrid photoGridView,
            CAMApp app) {
        mContext = context;
        this.photoGridView = photoGridView;
        this.app = app;
        this.proportion = app.getProportion();
        // Order matters: mkdir sets PHOTO_DIR first, and setPhoto may then override it and
        // installs the adapter and the click listener.
        mkdir();// 创建出文件夹
       
        setPhoto();
        
    }
    
    /**
     * 获取屏幕里平均个数的照片的宽
     * @Title: getPhotoItemWitdh
     * @return
     * @return int
     */
    public int getPhotoItemWitdh(){
        
        // Cell width is the body width minus 10dp padding on each side and 5dp between each of the
        // four columns, split four ways with integer division; e.g. if dip2px gives 15 and 30 px
        // on a 1080 px body, (1080 - 60 - 45) / 4 = 243.
        int pw=DensityUtil.dip2px(mContext, 5f);
        int gw=DensityUtil.dip2px(mContext, 10f);
        int w=(proportion.bodyLayout_W-gw*2-pw*(photoGridColumns-1))/photoGridColumns;
        return w;
    }
    
    /**
     * Shows a mission's pictures in a freshly built adapter and recomputes camIndex and isMax from
     * the list size; e.g. 2 pictures give camIndex 2, so a tap on the third cell opens the
     * chooser.
     */
    public void setPic(Mission mission){
        // picList becomes the mission's list itself, so later edits change the mission's data; the
        // list it held before is left as it was.
        picList = mission.getPic();
        isMax = false;
        if (picList != null && picList.size() > 0) {
            ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
            int size = picList.size();
            CAMLog.e("missiontag", "photoutil setPic size="+size);

            for (int i = 0; i < size; i++) {
                PicInfo picInfo = picList.get(i);
                // This changes the mission's own PicInfo objects, because picList is the mission's
                // list.
                picInfo.setAddImg(false);
                if (picInfo.getUpload_progress() == 0) {
                    picInfos.add(picInfo);
                }
            }

            // camIndex always becomes the list size; only isMax differs. isMax was reset to
            // false above, so a shorter list after a full one clears it.
            if (size >= maxPhotoNum) {
                isMax = true;
                camIndex = size;
            } else {
                camIndex = size;
            }
        } else {
            // A null or empty list ends here, so position 0 opens the chooser; the adapter below
            // is then built on that null or empty list.
            camIndex = 0;
        }
        photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        picAdapter = new MissionPicGridAdapter(0,picList,  mContext,app.getImageWorkerObj(),function);
        photoGridView.setAdapter(picAdapter);
        picAdapter.notifyDataSetChanged();
    }
    
    /**
     * 获取拍照和选择照片的内容
     * 
     * @Title: setPhoto
     * @Description: 设置picList
     * @return void
     */
    private void setPhoto() {
        
        // When the wait-upload path is empty, a toast reports that no storage card is present and
        // PHOTO_DIR keeps the value mkdir gave it.
        String imgPath = FileUtils.getWaitUpImagePathDir(
                FileUtils.waitMissionImageDir);
        if (StringUtil.isEmpty(imgPath)) {
            T.showShort(mContext, "存储卡不存在");
        } else {
            PHOTO_DIR = new File(imgPath);
        }
        picAdapter = new MissionPicGridAdapter(0,picList,  mContext,app.getImageWorkerObj(),function);
        photoGridView.setAdapter(picAdapter);
        photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Each tap first notifies the callback, then opens the chooser only for the tap at
        // camIndex while the grid is not full, and otherwise previews the tapped position; e.g.
        // with 2 pictures, taps at 0 or 1 preview and a tap at 2 opens the chooser.
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    final int position, long id) {
                if (callback!=null) {
                    callback.onListenClick();
                }
                if (position == camIndex
                        && camIndex <= (maxPhotoNum-1)
                        && !isMax) { // 开相机

                    showAvatarDialog();
                } else { // 大图预览
                    view.startAnimation(AnimationUtils.loadAnimation(
                            mContext , R.anim.grid_item_alpha_anim));
                    // The preview gets the adapter's list and the tapped index; the SHOW_BIG_PHOTO
                    // case of notifyChangePhoto expects the resulting list as msg.obj.
                    Intent intent = new Intent(mContext, LogPhotoFilterActivity.class );
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_max", isMax);
                    intent.putExtra("is_self_can_del", false);
                    intent.putExtra("image_max_num", 4);
                    intent.putExtra("function", function);
                    intent.putExtra("image_urls", picAdapter.getPicInfo());
                    // For any other context no preview is started.
                    if (mContext instanceof MissionDetailActivity) {
                        ((MissionDetailActivity) mContext).startActivityForResult(intent, SHOW_BIG_PHOTO);
                    }
                    
                }
            }
        });
    }
    /**
     * 创建出文件夹
     * @Title: mkdir
     * @return void
     */
    public void mkdir() {
        // Both folders are created only when external storage is mounted; mkdirs also creates any
        // missing parent folders.
        String filePathDir = FileUtils.getMissionFilePathDir();
        String waitUpPathDir = FileUtils.getWaitUpImagePathDir(
                FileUtils.waitMissionImageDir);
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR = new File(filePathDir);
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            File waitUpImageDir = new File(waitUpPathDir);
            if (!waitUpImageDir.exists()) {
                waitUpImageDir.mkdirs();
            }
        }
    }
    /**
     * @Title: getPicInfos
     * @Description: 所有图片（网络或本地）的路径
     * @return
     * @return ArrayList<PicInfo>
     */
    public ArrayList<PicInfo> getPicInfos() {
        // Copies picList without its last entry: at full size that entry is dropped only if its
        // name matches the literal marker, and with 2 to maxPhotoNum - 1 entries it is always
        // dropped, e.g. 3 entries return the first 2. Sizes 0, 1 or above maxPhotoNum return an
        // empty list.
        ArrayList<PicInfo> currentPics = new ArrayList<PicInfo>();
        // 最后一张是添加图片
        int size = picList.size();
        if (size == maxPhotoNum) {
            PicInfo addImg = picList.get(maxPhotoNum -1);
            if (addImg.getPicName().equals("2130838384")) {
                currentPics.addAll(picList);
                currentPics.remove(maxPhotoNum -1);
            }else {
                currentPics.addAll(picList);
            }
        }else if(size > 1 && size < maxPhotoNum){// 非正常情况过
                currentPics.addAll(picList);
                currentPics.remove(size-1);
        }
        
        return currentPics;
    }
    

    private void showAvatarDialog() {
        // A new dialog is built on each call; it reports the user's choice to actionHandler.
        chooseAvatar = new PhotoDialog(mContext, R.style.Dialog,
                actionHandler);

        Window window = chooseAvatar.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        chooseAvatar.show();
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        // The width is set after show(), to the display width in pixels, so the dialog spans the
        // screen along the bottom edge.
        android.view.WindowManager.LayoutParams p = chooseAvatar.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
        window.setAttributes(p);
    }
    /**
     * 处理相册或拍照的选择
     */
    private Handler actionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 0 opens the gallery and 1 goes to the camera-permission path; any other value
            // is ignored.
            switch (msg.what) {
                case 0:// 相册
                    doPickPhoto();
                    break;
                case 1:

                    doPickPhotoAction();
                    break;
            }
        }
    };
    
    /**
     * 选择照相的处理
     *
     * @Title: doPickPhotoAction
     * @return void
     */
    private void doPickPhotoAction() {
        // The camera needs mounted storage for its output file; only then is camera permission
        // checked, and doTakePhoto runs from the granted callback.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            NewPhotoUitl.cameraIsCanUse(mContext, new
                    PermissionManager.PermissionsListener() {
                        @Override
                        public void onPermissionGranted() {
                            doTakePhoto();
                        }

                        @Override
                        public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedPermissions) {
                            super.onPermissionDenied(deniedPermissions);
                            // On denial, an Activity context gets a dialog leading to settings;
                            // any other context gets a toast through the application instance.
                            if (mContext instanceof Activity) {
                                Helper.showGoSettingDlg((Activity) mContext, deniedPermissions);
                            } else {
                                T.show(CAMApp.getInstance(), Helper.getNoPermissionString(deniedPermissions));
                            }
                        }
            });

        } else {
            T.showShort(mContext, "没有可用的存储卡");
        }

    }

    /**
     * 
     * 调用相机
     *
     * @Title: doTakePhoto
     * @return void
     */
    protected void doTakePhoto() {
        try {
            // A millisecond timestamp keeps capture names apart; the same name is used for
            // mCurrentPhotoFile and for the picname extra.
            mFileName = System.currentTimeMillis() + ".cam";
            mCurrentPhotoFile = new File(PHOTO_DIR,
                    mFileName);
			String model = "";
			// Reading Build.MODEL is guarded; an empty or unreadable model falls back to the
			// system camera.
			try {
				model = android.os.Build.MODEL;
			} catch (Throwable t) {
				// android.os.Build.MODEL抛异常后续处理
			}
			if(StringUtil.isEmpty(model)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 判断安卓的版本是否为7.0或以上
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
				}
				startActivity4Apply(intent, mContext);
			} else {
				// When a model name is present, Helper.isNeedSysCamera chooses between the system
				// camera and the in-app CaptureInspectionActivity, which gets the file name and
				// function instead of an output URI.
				if(Helper.isNeedSysCamera()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE, null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 判断安卓的版本是否为7.0或以上
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mCurrentPhotoFile));
					}
					startActivity4Apply(intent, mContext);
				} else {
					Intent intent = new Intent();
					intent.putExtra("picname", mFileName);
					intent.putExtra("type", function);
					intent.setClass(mContext, CaptureInspectionActivity.class);
					startActivity4Apply(intent, mContext);
				}
			}
        } catch (Exception e) {

            // Any exception from building or starting the intent ends here, including the
            // IllegalArgumentException that FileProvider throws for a file outside its configured
            // paths.
            T.showShort(mContext, "未找到系统相机程序");
        }

    }
    
    /**
     * @Title: startActivity4Apply
     * @param intent
     * @param mContext
     * @return void
     */
    private void startActivity4Apply(Intent intent, Context mContext) {
        // Every capture route uses CAMERA_WITH_DATA; for a context that is not a
        // MissionDetailActivity, nothing is started.
        if (mContext instanceof MissionDetailActivity) {
            ((MissionDetailActivity)mContext).startActivityForResult(intent,
                    CAMERA_WITH_DATA);
        } 
    }

    /**
     * 图片压缩完成后加入列表
     */
    private Handler compressFinishHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // msg.obj holds the compressed file path; the new entry is inserted at camIndex, and
            // camIndex then advances.
            case 0:
                PicInfo photoInfo = new PicInfo();
                photoInfo.setIsAdd(2);
                photoInfo.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
                photoInfo.setUpload_progress(100);
                photoInfo.setPicName(FileUtils.getPicName((String) msg.obj));
                photoInfo.setStaffID(app.getSelfId());
                photoInfo.setAddImg(false);
                // A camIndex below 1 inserts at the head of the list.
                picAdapter.addItem(camIndex >= 1 ? camIndex : 0,
                        photoInfo);
                camIndex++;
                // E.g. with 3 pictures and camIndex 3: the insert goes to index 3, camIndex
                // becomes 4 and exceeds 3, so isMax is set, camIndex is pinned back to 3 and the
                // adapter item at index 4 is removed.
                if (camIndex > maxPhotoNum - 1)
                {
                    isMax = true;
                    camIndex = maxPhotoNum -1;
                    picAdapter.removeItem(maxPhotoNum);
                }
                // The callback hears onListenScroll after each picture is added.
                if (callback!=null) {
                    callback.onListenScroll();
                }
                break;
            case 1: // 图片存储失败
        		T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 从相册选择照片
     * @Title: doPickPhoto
     * @return void
     */
    private void doPickPhoto(){
    	try {
    		// Any app that returns image content can answer; if none exists,
    		// ActivityNotFoundException shows a toast, and a context that is not a
    		// MissionDetailActivity starts nothing.
    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
    		intent.setType("image/*");
            if (mContext instanceof MissionDetailActivity) {
                ((MissionDetailActivity)mContext).startActivityForResult(intent,
                        PHOTO_PICKED_WITH_DATA);
            } 
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }
    /**
     * 照相回来的数据
     */
    private Handler notifyChangePhoto = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
               
                case CAMERA_WITH_DATA:
                    // The capture path comes from mCurrentPhotoFile, not from the message, so the
                    // message is ignored when no capture was started in this instance.
                    if (mCurrentPhotoFile ==null) {
                        return;
                    }
                    final String originImgpath  = mCurrentPhotoFile.getPath();
                  
                    // CompressTask gets true here and false for gallery picks; either way its
                    // result arrives at compressFinishHandler.
                    new CompressTask(compressFinishHandler, true,function).execute(originImgpath );
                    
                   

                    break;
                case SHOW_BIG_PHOTO: {// 看大图预览，一般为删除提示图片
                    // msg.obj must be the edited ArrayList of PicInfo; it becomes picList and a
                    // new adapter is built on it, while a null obj leaves the grid as it was.
                    picList = (ArrayList<PicInfo>) msg.obj;
                    if (picList != null) {
                        camIndex = picList.size();
                        // A deletion from a full list (size below maxPhotoNum) clears isMax so the add
                        // tile can be used again.
                        if (camIndex <=maxPhotoNum-1 && camIndex >= 0 && isMax) {
                            isMax = false;
                        }else if (camIndex < 0){
                            camIndex= 0;
                        }
                        picAdapter = new MissionPicGridAdapter(0,picList,  mContext,app.getImageWorkerObj(),function);
                        photoGridView.setAdapter(picAdapter);
                        picAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case PHOTO_PICKED_WITH_DATA:// 相册
                    // msg.obj here is a file path string, such as getPath returns.
                    String nfilename = (String) msg.obj;
                    new CompressTask(compressFinishHandler, false,function).execute(nfilename);
                    break;
                default:
                    break;
            }

        }
    };
    
    /**
     * Capture, preview and gallery results are delivered through this handler.
     */
    public Handler getNotifyChangePhoto() {
        return notifyChangePhoto;
    }

    /**
     * After a replacement, later callers of getNotifyChangePhoto get the new handler instead of
     * the handling defined above.
     */
    public void setNotifyChangePhoto(Handler notifyChangePhoto) {
        this.notifyChangePhoto = notifyChangePhoto;
    }
    /**
     * 用户选择相机或相册后获取path
     * @param uri
     * @return
     */
    public String getPath(Uri uri) {
    	 // A URI with no authority returns null at once; the DATA column is queried only through a
    	 // MissionDetailActivity, so for any other context the cursor stays null and null is
    	 // returned.
    	 if (TextUtils.isEmpty(uri.getAuthority())) return null;
    	        //查询选择图片
    	        Cursor cursor = null;
    	        String[] projection = {MediaStore.Images.Media.DATA};
    	        if (mContext instanceof MissionDetailActivity) {
    	            cursor = ((MissionDetailActivity)mContext).getContentResolver().query(uri,projection,
    	                null,null,null);
    	        }
    	        //返回 没找到选择图片
    	        if (null == cursor){
    	            return null;
    	        }
    	        //光标移动至开头 获取图片路径
    	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	        // Only the first row is read.
    	        cursor.moveToFirst();
    	        String imgPath = cursor.getString(column_index);
    	        return imgPath;
    }
    
    /**
     * 获取所有图片路径
     */
    public ArrayList<String> getImagePathList() {
        return picAdapter.getPhotoPaths();
    }
    /**
     * 图片预览
     * @Title: imageBrower
     * @param position
     * @param urls void
     */
    private void imageBrower(int position, ArrayList<PicInfo> urls) {
        // Unlike the grid's preview, this uses startActivity, so no result comes back and the grid
        // is not refreshed.
        Intent intent = new Intent( mContext, PhotoFilterActivity.class );
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("is_self_can_del", false);
        intent.putExtra("function", function);
        mContext.startActivity(intent);
    }
    
    /**
     * onListenClick fires at the start of every grid tap; onListenScroll fires after each
     * compressed picture is inserted.
     */
    public interface MiPhotoCallback {
        public void onListenScroll();
        
        public void onListenClick();
    }

    /**
     * 由已上传的图片id生成picInfo
     * @param hasUpSucessImgId
     * @return
     */
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> hasUpSucessImgId){
        // Each id becomes the fileId, and with .cam appended the picName, at progress 100; e.g. id
        // abc gives abc.cam. Null or empty input returns null rather than an empty list.
        if (hasUpSucessImgId != null && hasUpSucessImgId.size() >0) {
            ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
            for (int i = 0; i < hasUpSucessImgId.size(); i++) {
                PicInfo picInfo = new PicInfo();
                picInfo.setPicName(hasUpSucessImgId.get(i) + ".cam");
                picInfo.setFileId(hasUpSucessImgId.get(i));
                picInfo.setUpload_progress(100);
                picInfos.add(picInfo);
            }
            return  picInfos;
        }else {
            return null;
        }
    }
    /**
     * 获取所有已上传成功的照片和未上传的照片
     * @param sucessImgInfo 上传成功的picInfo
     * @param hasNotSucessImgInfo 未上传的图片信息
     * @return
     */
    public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> sucessImgInfo, ArrayList<PicInfo> hasNotSucessImgInfo){
        // A non-empty sucessImgInfo is changed in place and returned; otherwise a new list is
        // used. For a duplicate picName the first copy wins, so a, b plus b, c gives a, b, c, with
        // b taken from the uploaded list.
        if (sucessImgInfo == null || sucessImgInfo.size() ==0) {
            sucessImgInfo = new ArrayList<>();
        }
        sucessImgInfo.addAll(hasNotSucessImgInfo);
        removeDuplicateWithOrder(sucessImgInfo);
        return sucessImgInfo;
    }
    
    // 去除重复并保持顺序
    private void removeDuplicateWithOrder(List<PicInfo> list) {
        // HashSet.add returns false for a name already seen, so later entries with that name are
        // dropped, and several null names shrink to the first one.
        Set<String> set = new HashSet<>();
        List<PicInfo> newList = new ArrayList<>();
        for (PicInfo picInfo : list) {
            if (set.add(picInfo.getPicName())) {
                newList.add(picInfo);
            }
        }
        // Clearing and refilling the same list lets the caller's reference see the result.
        list.clear();
        list.addAll(newList);
    }
    
    /**
     * 获取待上传的picInfo
     * @param dataId
     */
    public ArrayList<PicInfo> getWaitUploadPicInfos(String dataId) {
        ArrayList<PicInfo> picInfos = new ArrayList<>();
        // A null dataId returns an empty list.
        if (dataId ==null) {
            return picInfos;
        }
        // The app-wide progress map for dataId yields one entry per picture name with its progress
        // value.
        HashMap<String,   Integer> progress = (HashMap<String, Integer>) app.getLogUploadProgressMap().get(dataId);
        if (progress!=null) {
            // The order follows the HashMap's iteration, not the order in which pictures were
            // added.
            Set<Map.Entry<String, Integer>> entrySet = progress.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                final String picName = entry.getKey();
                final int value = entry.getValue();
                PicInfo picInfo = new PicInfo();
                picInfo.setPicName(picName);// 未上传完的fileID
                picInfo.setUpload_progress(value);
                picInfos.add(picInfo);
            }
        }
        return picInfos;
    }

    public void deleteImg(int index) {
        if (picList != null && picList.size() > 0) {
            // Deleting from a full grid puts the chooser position back at maxPhotoNum - 1;
            // otherwise it steps back by one, never below 0. E.g. with 3 pictures and camIndex 3,
            // camIndex becomes 2; index must be within picList.
            camIndex = isMax ? maxPhotoNum - 1 : Math.max(camIndex - 1, 0);
            isMax = false;
            picList.remove(index);
            picAdapter.notifyDataSetChanged();
        }

    }
    
    
}
