/*
 * Manages the photo attachment grid on the apply screens. The constructor builds a
 * LogItemGridAdapter list that ends in an add-image placeholder. Tapping the placeholder opens a
 * chooser dialog that starts the gallery picker or the camera. The host activity passes results
 * back through the handler from getNotifyChangePhoto; those results are compressed and placed into
 * the grid before the placeholder. camIndex and isMax record where the placeholder sits and
 * whether the photo cap has been reached. The remaining public methods build read-only grids from
 * uploaded pictures and turn the app's upload progress map into PicInfo lists.
 */
package com.cyvonia.cam.android.application.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.cyvonia.cam.android.application.activity.BuyApplyActivity;
import com.cyvonia.cam.android.application.activity.GeneralApplyActivity;
import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.application.activity.SalesApplyActivity;
import com.cyvonia.cam.android.application.adapter.ApplyItemGridAdapter;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.utils.FileTools;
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
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoUtil {
    public static final String INTENT_FILTER_BACK2LEAVEBILL="intent_filter_apply";
    public final static int CAMERA_WITH_DATA = 3023;
    public final static int SHOW_BIG_PHOTO = 3024;
    public final static int PHOTO_PICKED_WITH_DATA = 3025;
    public final static int REPEAL_LEAVE_BILL = 3026;
    public final static int APPROVER_REQUESTCODE = 3027;
    public final static int CCS_REQUESTCODE = 3028;


    /**
     * Grid index of the add-image placeholder, which equals the number of photos while below the
     * cap. Once the cap is reached it is clamped to maxPhotoNum - 1.
     */
    private int camIndex = 0;
    /**
     * Static and mutable, so any change applies to every instance and to all the cap checks in
     * both handlers.
     */
    public static int maxPhotoNum = 4;
    /**
     * True once the photo count reached maxPhotoNum and the placeholder was removed from the
     * adapter.
     */
    private boolean isMax = false;
    private static final int photoGridColumns = 4;

    /**
     * Stays null when no storage directory is found; new File(null, name) then resolves the
     * capture file name by itself.
     */
    private File PHOTO_DIR = null;
    /**
     * Set only in doTakePhoto and read when a 1024 message arrives, so a capture must be started
     * on this same instance before its result is handled.
     */
    private File mCurrentPhotoFile;
    private String mFileName;
    private LogItemGridAdapter picAdapter;
    private CAMApp app;
    private LayoutProportion proportion;
    private Context mContext;
    private NoScrollGrid photoGridView;
    private Dialog chooseAvatar = null;
    /**
     * Backing list first given to the adapter; it is replaced by a fresh list when a 1025 message
     * arrives.
     */
    private ArrayList<PicInfo> mPhotoList = new ArrayList<PicInfo>();
	private int function = 8;
    /**
     * Receives compression results: what 0 carries one output path, 1 reports a storage failure,
     * 10 carries a list of output paths.
     */
    private Handler compressFinishHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PicInfo info = new PicInfo();
                    info.setIsAdd(2);
                    info.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
                    info.setUpload_progress(100);
                    info.setPicName(FileUtils.getPicName((String) msg.obj));
                    info.setPath((String) msg.obj);
                    info.setStaffID(app.getSelfId());
                    info.setAddImg(false);
                    // Inserts the photo just before the placeholder. Example: two photos with the
                    // placeholder at index 2; the new item goes to index 2, the placeholder moves
                    // to 3, and camIndex becomes 3.
                    picAdapter.addItem(camIndex >= 1 ? camIndex : 0, info);//加一个
                    camIndex++;
                    // With maxPhotoNum 4, the fourth photo makes camIndex 4. It is clamped to 3,
                    // and the item at index 4, the placeholder, is removed, leaving four photos
                    // and no add button.
                    if (camIndex > maxPhotoNum - 1) {
                        isMax = true;
                        camIndex = maxPhotoNum - 1;
                        picAdapter.removeItem(maxPhotoNum);//除去加号
                    }
                    break;
                case 1:
                    T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
                    break;
                case 10:
                    try {
                        // The cast is unchecked; any exception inside this block ends it silently
                        // and keeps the items already inserted.
                        ArrayList<String> photoPaths = (ArrayList<String>) msg.obj;
                        if (photoPaths != null && photoPaths.size() > 0) {
                            for (int i = 0; i < photoPaths.size(); i++) {
                                PicInfo newInfo = new PicInfo();
                                newInfo.setIsAdd(2);
                                newInfo.setImgeDirectory(FileTools.getImgDirectory(photoPaths.get(i)));
                                newInfo.setUpload_progress(100);
                                newInfo.setPicName(FileUtils.getPicName(photoPaths.get(i)));
                                newInfo.setPath(photoPaths.get(i));
                                newInfo.setStaffID(app.getSelfId());
                                newInfo.setAddImg(false);
                                picAdapter.addItem(camIndex >= 1 ? camIndex : 0, newInfo);//加一个
                                camIndex++;
                                if (camIndex > maxPhotoNum - 1) {
                                    isMax = true;
                                    camIndex = maxPhotoNum - 1;
                                    picAdapter.removeItem(maxPhotoNum);//除去加号
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message, including the failure and unknown codes, and hides the
            // host's blocking layer for the four apply activity types. Any other context is left
            // unchanged.
            if(mContext instanceof PayApplyActivity){
                ((PayApplyActivity)mContext).baffleLay.setVisibility(View.GONE);
            } else if(mContext instanceof BuyApplyActivity){
                ((BuyApplyActivity)mContext).baffleLayer.setVisibility(View.GONE);
            } else if(mContext instanceof SalesApplyActivity){
                ((SalesApplyActivity)mContext).baffleLay.setVisibility(View.GONE);
            } else if(mContext instanceof GeneralApplyActivity){
                ((GeneralApplyActivity)mContext).baffleLay.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the grid at once, so app must already provide its proportion and image worker, and
     * photoGridView must be attached.
     */
    public PhotoUtil(Context mContext, NoScrollGrid photoGridView, CAMApp app) {
        this.mContext = mContext;
        this.photoGridView = photoGridView;
        this.app = app;
        proportion = app.getProportion();
        setPhoto();
    }

    /**
     * Resolves the capture directory, seeds the list with only the placeholder, and installs the
     * adapter and tap handling.
     */
    private void setPhoto() {
        String dir = FileUtils.getWaitUpImagePathDir(FileUtils.waitApplyImageDir);
        if (StringUtil.isEmpty(dir)) {
            T.showShort(mContext,"存储卡不存在");
        } else {
            PHOTO_DIR = new File(dir);
        }
        mPhotoList.add(getAddImg());
        picAdapter = new LogItemGridAdapter(0,
                mPhotoList, mContext, app.getImageWorkerObj(),function);
        photoGridView.setAdapter(picAdapter);
        photoGridView.setSelector(new ColorDrawable(0));
        photoGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // A tap opens the chooser only when it is on the placeholder slot and the
                        // grid is not full. Any other tap opens the preview screen on that
                        // position.
                        if (arg2 == camIndex
                                && camIndex <= maxPhotoNum - 1 && !isMax) {
                            showAvatarDialog();
                        } else {
                            Intent photo = new Intent(mContext,
                                    PhotoFilterActivity.class);
                            photo.putExtra("image_index", arg2);
                            String[] paths;
                            if (isMax) {
                                paths = new String[picAdapter.getPhotoPaths().size()];
                            } else {
                                // When the array is one longer than the list, toArray sets the
                                // slot after the last element to null, so the extra trailing entry
                                // is null.
                                paths = new String[picAdapter.getPhotoPaths().size() + 1];
                            }
                            picAdapter.getPhotoPaths().toArray(paths);
                            photo.putExtra("image_urls", paths);
                            photo.putExtra("image_max", isMax);
                            photo.putExtra("image_max_num", maxPhotoNum);
                            photo.putExtra("is_self_can_del", true);
                            photo.putExtra("function", 8);
                            // Started with request code 1025; only the four apply activity types
                            // start it, so a tap in any other context does nothing.
                            if(mContext instanceof PayApplyActivity){
                                ((PayApplyActivity)mContext).startActivityForResult(photo,1025);
                            } else if(mContext instanceof BuyApplyActivity){
                                ((BuyApplyActivity)mContext).startActivityForResult(photo,1025);
                            } else if(mContext instanceof SalesApplyActivity){
                                ((SalesApplyActivity)mContext).startActivityForResult(photo,1025);
                            } else if(mContext instanceof GeneralApplyActivity){
                                ((GeneralApplyActivity)mContext).startActivityForResult(photo,1025);
                            }
                        }
                    }
                });
    }

    /**
     * Placeholder item whose pic name is the drawable resource id as text; getImagePathList
     * compares against that same text to detect it.
     */
    public PicInfo getAddImg() {
        PicInfo add = new PicInfo();
		add.setPicName(R.drawable.list_pic_quesheng + "");
        add.setUpload_progress(100);
        add.setAddImg(true);
        return add;
    }

    /**
     * Example: bodyLayout_W 1080 at density 3 gives spacing 15 and padding 30, so the width is
     * (1080 - 60 - 45) / 4 = 243 px after integer division.
     */
    public int getPhotoItemWitdh() {
        int spacingValue = DensityUtil.dip2px(mContext, 5);//设置间隔值为5dp
        int padding = DensityUtil.dip2px(mContext, 10);//设置最外层间距为10dp
        //(屏幕宽度-（左右边距间距）-（控件间距*（数量-1）)/数量
        return (proportion.bodyLayout_W - padding * 2
                - spacingValue * (photoGridColumns - 1)) / (photoGridColumns);
    }

    /**
     * Shows the chooser at the bottom of the screen. The window width is set to the full display
     * width after show(), using the current window attributes.
     */
    private void showAvatarDialog() {
        chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
        Window window = chooseAvatar.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        chooseAvatar.show();
        Display d = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = chooseAvatar.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = (int) d.getWidth(); // 宽度设置为屏幕
        window.setAttributes(p);
    }

    /**
     * Receives the chooser's choice: what 0 opens the in-app gallery picker and 1 starts the
     * camera flow.
     */
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    doPickPhoto();
                    break;
                case 1:
                    doPickPhotoAction();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the current item count and the cap so the picker can limit the selection. The cast
     * requires mContext to be an Activity, and only ActivityNotFoundException is caught here.
     */
    private void doPickPhoto() {
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, PhotoActivity.class);
            intent.putExtra(PhotoActivity.PIC_NUM, picAdapter.getPicInfo().size());
            intent.putExtra(PhotoActivity.MAX_NUM, maxPhotoNum);
            ((Activity) mContext).startActivityForResult(intent, 1027);
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }

    /**
     * Requires mounted external storage, then asks for camera permission. A grant leads to
     * doTakePhoto; a denial shows a settings dialog for an Activity, or a toast otherwise.
     */
    private void doPickPhotoAction() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            NewPhotoUitl.cameraIsCanUse(mContext, new PermissionManager.PermissionsListener() {
                @Override
                public void onPermissionGranted() {
                    doTakePhoto();
                }

                @Override
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> permissions) {
                    super.onPermissionDenied(permissions);
                    if (mContext instanceof Activity) {
                        Helper.showGoSettingDlg((Activity) mContext, permissions);
                    } else {
                        T.show(CAMApp.getInstance(), Helper.getNoPermissionString(permissions));
                    }
                }
            });

        } else {
            T.showShort(mContext, "没有可用的存储卡");
        }
    }

    /**
     * Names the capture by the current millisecond time plus ".cam" (for example 12345.cam). It
     * uses the system camera when the device model is empty or Helper.isNeedSysCamera() is true,
     * and CaptureInspectionActivity otherwise. Every branch starts its activity with request code
     * 1024.
     */
    protected void doTakePhoto() {
        try {
            mFileName = String.valueOf(System.currentTimeMillis())
                    + ".cam";
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
            String m="";
            // If reading the model throws, m stays empty and the system camera branch is taken.
            try{
                m= android.os.Build.MODEL;
            } catch (Throwable e) {
            }

            if (StringUtil.isEmpty(m)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri imageUri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);//通过FileProvider创建一个content类型的Uri
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                }
                startActivity4Apply(intent,mContext);
            } else {
                if (Helper.isNeedSysCamera()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri imageUri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);//通过FileProvider创建一个content类型的Uri
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                    }
                    startActivity4Apply(intent,mContext);
                } else {
                    // The in-app capture screen gets only the file name and type 5, not a URI, for
                    // the output.
                    Intent intent = new Intent();
                    intent.putExtra("picname", mFileName);
                    intent.putExtra("type", 5);
                    intent.setClass(mContext, CaptureInspectionActivity.class);
                    startActivity4Apply(intent,mContext);
                }
            }
        } catch (Exception e) {
            // Any exception while building or launching the capture intent ends with this toast,
            // and no request is started.
            T.showShort(mContext,"未找到系统相机程序");
        }
    }

    /**
     * Only the four apply activity types can start the request; for any other context the intent
     * is dropped without notice.
     */
    private void startActivity4Apply(Intent intent,Context ctx) {
        if(ctx instanceof PayApplyActivity){
            ((PayApplyActivity)ctx).startActivityForResult(intent, 1024);
        } else if (ctx instanceof BuyApplyActivity) {
            ((BuyApplyActivity)ctx).startActivityForResult(intent,1024);
        }else if (ctx instanceof SalesApplyActivity) {
            ((SalesApplyActivity)ctx).startActivityForResult(intent,1024);
        }else if (ctx instanceof GeneralApplyActivity){
            ((GeneralApplyActivity)ctx).startActivityForResult(intent,1024);
        }
    }


    /**
     * The host activity forwards its activity results through this handler as messages with what
     * 1024, 1025 or 1028.
     */
    public Handler getNotifyChangePhoto() {
        return notifyChangePhoto;
    }


    public void setNotifyChangePhoto(Handler notifyChangePhoto) {
        this.notifyChangePhoto = notifyChangePhoto;
    }


    /**
     * 1024 compresses the camera capture, 1025 rebuilds the grid from the preview's kept URLs, and
     * 1028 compresses a list of picked paths; each result lands in compressFinishHandler.
     */
    private Handler notifyChangePhoto = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1024:
                    // 拍照返回
                    String path = mCurrentPhotoFile.getPath();
                    // Compression runs as an AsyncTask, and compressFinishHandler inserts the
                    // output once it is done.
                    new CompressTask(compressFinishHandler, true,function).execute(path);
                    break;
                case 1025:
                    String[] urls = (String[]) msg.obj;
                    // Keeps only existing PicInfo objects whose path equals a returned URL, in URL
                    // order. Empty URLs and URLs with no match are dropped, and the old
                    // placeholder is not carried over.
                    mPhotoList = new ArrayList<PicInfo>();
                    for (int i = 0; i < urls.length; i++) {
                        String url = urls[i];
                        if (!TextUtils.isEmpty(url)) {
                            ArrayList<PicInfo> tempPicInfo = picAdapter.getPicInfo();
                            for(int listIndex = 0;listIndex<tempPicInfo.size();listIndex++){
                                PicInfo temp=tempPicInfo.get(listIndex);
                                if(url.equals(temp.getPath())){
                                    mPhotoList.add(tempPicInfo.get(listIndex));
                                    break;
                                }
                            }
                        }
                    }
                    if (mPhotoList != null) {
                        // The count of kept photos becomes the placeholder slot.
                        camIndex = mPhotoList.size();
                        // Example with maxPhotoNum 4: a full grid with one photo deleted keeps 3,
                        // so the placeholder is restored here and the next check adds nothing.
                        // With two deleted, 2 are kept and the next check adds the placeholder.
                        // With none deleted, 4 are kept and isMax stays true.
                        if (camIndex == maxPhotoNum - 1 && camIndex >= 0
                                && isMax) {
                            isMax = false;
                            mPhotoList.add(getAddImg());
                        } else if (camIndex < 0) {
                            camIndex = 0;
                        }
                        if (mPhotoList.size() < maxPhotoNum) {
                            mPhotoList.add(getAddImg());
                            isMax = false;
                        }
                        // A new adapter replaces the old one, so references to the previous
                        // adapter no longer reflect the grid.
                        picAdapter = new LogItemGridAdapter(0,
                                mPhotoList, mContext, app.getImageWorkerObj(),function);
                        photoGridView.setAdapter(picAdapter);
                        picAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1028:
                    ArrayList<String> photoStrs = (ArrayList<String>) msg.obj;
                    // The paths go in through the constructor; the "" argument to execute carries
                    // no data.
                    new NewCompressTask(compressFinishHandler,false,function,photoStrs).execute("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns null for a URI without an authority. Otherwise it queries the DATA column through
     * the host's content resolver and reads the first row, so mContext must be one of the four
     * apply types and the query must return a row.
     */
    public String getPath(Uri uri) {
        if(TextUtils.isEmpty(uri.getAuthority())){
            return null;
        }
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor=null;
        if(mContext instanceof PayApplyActivity){
            cursor = ((PayApplyActivity)mContext).getContentResolver().query(uri, projection, null, null, null);
        } else if(mContext instanceof BuyApplyActivity){
            cursor = ((BuyApplyActivity)mContext).getContentResolver().query(uri, projection, null, null, null);
        } else if(mContext instanceof SalesApplyActivity){
            cursor = ((SalesApplyActivity)mContext).getContentResolver().query(uri, projection, null, null, null);
        } else if(mContext instanceof GeneralApplyActivity){
            cursor = ((GeneralApplyActivity)mContext).getContentResolver().query(uri, projection, null, null, null);
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Removes the trailing placeholder from the adapter's paths. Example: [a, b, placeholder]
     * gives a new list [a, b]; [placeholder] alone or an empty list gives null. A list with no
     * placeholder is returned as the adapter's own list.
     */
    public ArrayList<String> getImagePathList() {
        ArrayList<String> photoPaths = picAdapter.getPhotoPaths();
        if (photoPaths.size() > 1) {
            if (photoPaths.get(photoPaths.size() - 1).equals(
                    R.drawable.list_pic_quesheng + ""))
                return new ArrayList<String>(
                        Arrays.asList(Arrays.copyOf(
                                photoPaths.toArray(new String[0]),
                                photoPaths.size() - 1)));
            else
                return photoPaths;
        } else if (photoPaths.size() > 0) {
            if (photoPaths.get(0).equals(
                    R.drawable.list_pic_quesheng + ""))
                return null;
            else
                return photoPaths;
        } else {
            return null;
        }
    }

    /**
     * Registers each photo under inuniquecode with progress 0, keyed by the part after the last
     * slash: "/x/y/123.cam" becomes "123.cam".
     */
    public void cacheWaitTransPhotoMap(ArrayList<String> photos, String inuniquecode) {
        for (int i = 0; i < photos.size(); i++) {
            String photoName = photos.get(i);
            photoName = photoName.substring(photoName.lastIndexOf("/") + 1);
            app.updateUploadApplyProgressMap(inuniquecode, photoName, 0);
        }
    }

    /**
     * Shows already attached pictures read-only with its own adapter, and hides the grid when the
     * list is null or empty. Items whose progress is 101 ignore taps.
     */
    public void setGridView(final ArrayList<PicInfo> picInfos) {
        if (picInfos != null && picInfos.size() != 0) {
            ApplyItemGridAdapter picAdapter = new ApplyItemGridAdapter(0,
                    picInfos, mContext, app.getImageWorkerObj(),8);
            this.photoGridView.setAdapter(picAdapter);
            this.photoGridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            if (picInfos.get(position).getUpload_progress() != 101) {
                                view.startAnimation(AnimationUtils.loadAnimation(mContext,
                                        R.anim.grid_item_alpha_anim));
                                imageBrower(position, picInfos);
                            }
                        }
                    });
        } else {
            this.photoGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the preview over the whole PicInfo list with deletion off; it uses startActivity, so
     * no result returns to notifyChangePhoto.
     */
    private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
        Intent photo = new Intent(mContext,
                PhotoFilterActivity.class);
        photo.putExtra("image_urls", picInfos);
        photo.putExtra("image_index", position);
        photo.putExtra("is_self_can_del", false);
        photo.putExtra("function", 8);
        mContext.startActivity(photo);
    }

    /**
     * Each string becomes the file id, and with ".cam" appended, the pic name: "abc" gives name
     * "abc.cam" and id "abc". A null or empty input returns null rather than an empty list.
     */
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> mUploadedPictures) {

        if (mUploadedPictures != null && mUploadedPictures.size() > 0) {
            ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
            for (int i = 0; i < mUploadedPictures.size(); i++) {
                PicInfo picInfo = new PicInfo();
                picInfo.setPicName(mUploadedPictures.get(i) + ".cam");
                picInfo.setFileId(mUploadedPictures.get(i));
                picInfo.setUpload_progress(100);
                picInfos.add(picInfo);
            }
            return picInfos;
        } else {
            return null;
        }
    }

    /**
     * Appends newList to oldList in place when oldList is non-empty, so the caller's list changes,
     * then drops repeated pic names. Example: old [a.cam, b.cam] and new [b.cam, c.cam] give
     * [a.cam, b.cam, c.cam], keeping the old b.cam object.
     */
    public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> oldList,
                                             ArrayList<PicInfo> newList) {
        if (oldList == null || oldList.size() == 0) {
            oldList = new ArrayList<PicInfo>();
        }
        oldList.addAll(newList);
        removeDuplicateWithOrder(oldList);
        return oldList;
    }

    /**
     * The first item with each pic name wins and order is kept; a HashSet accepts one null, so at
     * most one item with a null name stays.
     */
    private void removeDuplicateWithOrder(ArrayList<PicInfo> list) {
        Set<Object> set = new HashSet<Object>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (int i = 0; i < list.size(); i++) {
            PicInfo picinfo = list.get(i);
            if (set.add(picinfo.getPicName())) {
                newList.add(picinfo);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * Returns an empty list for a null or unknown code. Otherwise there is one item per stored
     * picture name with its progress, in HashMap iteration order rather than insertion order.
     */
    public ArrayList<PicInfo> getWaitUploadPicInfos(String inuniquecode) {
        if (inuniquecode == null) {
            return new ArrayList<PicInfo>();
        }
        HashMap<String, HashMap<String, Integer>> uploadApplyProgressMap = app.getUploadApplyProgressMap();
        HashMap<String, Integer> inUniqueMap = uploadApplyProgressMap.get(inuniquecode);
        ArrayList<PicInfo> listItems = new ArrayList<PicInfo>();
        if (inUniqueMap != null) {
            for (Map.Entry<String, Integer> entry : inUniqueMap.entrySet()) {
                String picname = entry.getKey();
                int uploadProgress = entry.getValue();
                CAMLog.v("respone", "listadapter picname"
                        + picname + " val" + uploadProgress);
                PicInfo item = new PicInfo();
                item.setPicName(picname);
                item.setUpload_progress(uploadProgress);
                listItems.add(item);
            }
        } else {
            return listItems;
        }
        return listItems;
    }

}
