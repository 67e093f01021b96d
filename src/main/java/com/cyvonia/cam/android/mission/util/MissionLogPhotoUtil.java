/*
 * Keeps the photo grid of a mission log: a list of PicInfo entries shown by LogItemGridAdapter in
 * a NoScrollGrid, with a trailing add tile while fewer than maxPhotoNum photos exist. Tapping the
 * add tile starts gallery or camera capture through MissionSendLogActivity, using this class's
 * request codes. The activity hands results to the notifyChangePhoto handler, which runs
 * CompressTask; its reply reaches compressFinishHandler, which inserts the photo where the add
 * tile was. camIndex (the add tile's position) and isMax (grid full, no tile) are state shared by
 * these paths, and each path that rebuilds or edits picList adjusts them. The constructor prepares
 * directories and the grid; setPic then loads a log's existing photos merged with its pending
 * uploads.
 */
package com.cyvonia.cam.android.mission.util;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView.OnItemClickListener;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.mission.activity.MissionSendLogActivity;
import com.cyvonia.cam.android.mission.bean.Missionlog;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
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
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.NewPhotoUitl;
import com.ysbing.ypermission.PermissionManager.NoPermission;
import com.ysbing.ypermission.PermissionManager.PermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class MissionLogPhotoUtil {
    private Context mContext;
    private CAMApp app;
    private NoScrollGrid photoGridView;
    private LogItemGridAdapter picAdapter;
    private LayoutProportion proportion;
    /**
     * Read only by getPhotoItemWitdh, where it divides the usable width into equal cells.
     */
    private static final int photoGridColumns = 4;
    /**
     * These three codes serve both as activity request codes and as the what values that
     * notifyChangePhoto switches on.
     */
    public static final int CAMERA_WITH_DATA = 3023; // 相机拍照
    public static final int SHOW_BIG_PHOTO = 3024; // 显示超大照片
    public static final int PHOTO_PICKED_WITH_DATA = 3025; // 相册选取图片
    public static final int REPEAL_LEAVE_BILL = 3026; // 撤销请假
    /**
     * Passed unchanged as a type code to the adapter, CompressTask, the photo viewer and the
     * in-app capture screen.
     */
    public static final int function = 15;
    // 拍照文件名称
    private String mFileName;
    // 当前拍照文件
    private File mCurrentPhotoFile;
    // 索引
    private int camIndex = 0;
    /**
     * Grid capacity; all the full-grid checks and camIndex clamping in this class read it.
     */
    public static int maxPhotoNum = 4; // 每条最多四张照片
    /**
     * While true the list holds no add tile, so no grid position can open the capture dialog.
     */
    private boolean isMax = false; // 是否超过最大可选择图片（maxPhotoNum）
    /**
     * Folder for new camera files; it stays null if neither mkdir nor setPhoto could resolve a
     * path.
     */
    private File PHOTO_DIR = null;
    /**
     * A new dialog is built on each tap of the add tile.
     */
    private PhotoDialog chooseAvatar = null;
    // 照片实体类
    private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    // 打开已经存在的照片列表
    private ArrayList<HashMap<String, Object>> oldPhotoList = new ArrayList<HashMap<String, Object>>();

    /**
     * Returns the live list, including the add tile when present.
     */
    public ArrayList<PicInfo> getPicList() {
        return picList;
    }

    /**
     * Each map holds "uploadtime" and "url" for one loaded photo, in picList order, filled by
     * setPic.
     */
    public ArrayList<HashMap<String, Object>> getOldPhotoList() {
        return oldPhotoList;
    }

    public void setOldPhotoList(
        ArrayList<HashMap<String, Object>> oldPhotoList) {
        this.oldPhotoList = oldPhotoList;
    }

    /**
     * mkdir runs first so the folders exist before setPhoto resolves PHOTO_DIR and binds a grid
     * that shows only the add tile.
     */
    public MissionLogPhotoUtil(Context context, NoScrollGrid photoGridView,
        CAMApp app) {
        this.mContext = context;
        this.photoGridView = photoGridView;
        this.app = app;
        proportion = app.getProportion();
        mkdir();
        setPhoto();
    }

    /**
     * Replaces the grid contents with the log's photos. When the log's own picture list is
     * non-empty, the merge appends pending uploads into that same list object.
     */
    public void setPic(Missionlog missionlog) {
        picList.clear();
        picList.addAll(getAllPicInfos(missionlog.getPics(),
            getWaitUploadPicInfos(missionlog.getLogid()), missionlog));

        oldPhotoList.clear();

        // size is taken before the add tile is appended, so it counts real photos only.
        int size = picList == null ? 0 : picList.size();
        if (picList != null && size > 0) {
            for (int i = 0; i < picList.size(); i++) {
                PicInfo picInfo = picList.get(i);
                picInfo.setLog_id(missionlog.getLogid());
                String oldPicName = picInfo.getPicName();

                picInfo.setAddImg(false);
                // Names are normalized through FileUtils.getPicName, and the directory and url
                // below are built from FileTools.IMAGE_PATH.
                picInfo.setPicName(FileUtils.getPicName(oldPicName));
                picInfo
                    .setImgeDirectory(FileTools.getImgDirectory(FileTools.IMAGE_PATH
                        + File.separator));

                String imgUrl = FileTools.IMAGE_PATH + File.separator
                    + picInfo.getPicName();

                HashMap<String, Object> oldPhotoMap = new HashMap<String, Object>();
                oldPhotoMap.put("uploadtime", picInfo.getUploadTime());
                oldPhotoMap.put("url", imgUrl);
                oldPhotoList.add(oldPhotoMap);
            }

            // Example with maxPhotoNum 4: four photos give isMax true and camIndex 4, a position
            // no item has; two photos get the tile at index 2 and camIndex 2.
            if (size >= maxPhotoNum) {
                isMax = true;
                camIndex = picList.size();
            } else {
                picList.add(getAddImg());
                camIndex = picList.size() - 1;
            }
        } else {
            // No photos: the grid holds only the add tile at index 0.
            picList.add(getAddImg());
            camIndex = 0;
        }
        photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A new adapter is bound because picList's contents were replaced wholesale.
        picAdapter = new LogItemGridAdapter(0, picList, mContext,
            app.getImageWorkerObj(), function);
        photoGridView.setAdapter(picAdapter);

    }

    /**
     * Receives CompressTask results: what 0 carries the compressed file path in obj, what 1
     * reports a failed write.
     */
    @SuppressLint("HandlerLeak")
    private Handler compressFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PicInfo picInfo = new PicInfo();
                    picInfo.setIsAdd(2);
                    picInfo.setImgeDirectory(FileTools.getImgDirectory((String) msg.obj));
                    picInfo.setUpload_progress(100);
                    picInfo.setPicName(FileUtils.getPicName((String) msg.obj));
                    picInfo.setStaffID(app.getSelfId());
                    picInfo.setAddImg(false);
                    // Inserts at the add tile's position, pushing the tile one place right;
                    // negative indexes clamp to 0.
                    picAdapter.addItem(camIndex < 1 ? 0 : camIndex, picInfo);
                    camIndex++;

                    // Example: with three photos and the tile at index 3, the new photo goes to 3,
                    // camIndex becomes 4 which exceeds 3, so isMax is set, camIndex falls back to
                    // 3 and the tile now at index 4 is removed.
                    if (camIndex > maxPhotoNum - 1) {
                        isMax = true;
                        camIndex = maxPhotoNum - 1;
                        picAdapter.removeItem(maxPhotoNum);
                    }
                    break;
                case 1:
                    T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called once from the constructor; installs the click handling used for both add tile and
     * photos.
     */
    private void setPhoto() {
        String waitUpImgPathDir = FileUtils
            .getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
        if (!StringUtil.isEmpty(waitUpImgPathDir)) {
            PHOTO_DIR = new File(waitUpImgPathDir);
        } else {
            T.showShort(mContext, "存储卡不存在");
        }

        // picList is still empty at construction, so this tile sits at index 0, matching camIndex
        // 0.
        picList.add(getAddImg());
        picAdapter = new LogItemGridAdapter(0, picList, mContext,
            app.getImageWorkerObj(), function);

        photoGridView.setAdapter(picAdapter);
        photoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
                // A tap counts as the add tile only when it hits camIndex, camIndex is within
                // capacity and the grid is not full; any other tap opens the viewer.
                if (position == camIndex && camIndex <= maxPhotoNum - 1
                    && !isMax) {
                    showAvatarDialog();
                } else {

                    v.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.grid_item_alpha_anim));

                    // The viewer gets the adapter's list and position; its result comes back under
                    // SHOW_BIG_PHOTO. Nothing is launched unless the context is
                    // MissionSendLogActivity.
                    Intent pictrueIntent = new Intent(mContext,
                        LogPhotoFilterActivity.class);
                    pictrueIntent.putExtra("image_index", position);
                    pictrueIntent.putExtra("image_max", isMax);
                    pictrueIntent.putExtra("is_self_can_del", true);
                    pictrueIntent.putExtra("image_max_num", 4);
                    pictrueIntent.putExtra("function",
                        function);
                    pictrueIntent.putExtra("image_urls",
                        picAdapter.getPicInfo());

                    if (mContext instanceof MissionSendLogActivity) {
                        ((MissionSendLogActivity) mContext).startActivityForResult(pictrueIntent,
                            SHOW_BIG_PHOTO);
                    }
                }
            }
        });
    }

    /**
     * The tile is marked by the drawable resource id stored as its name; getPicInfos finds the
     * tile by comparing against that same string.
     */
    public PicInfo getAddImg() {
        PicInfo image = new PicInfo();
        image.setPicName("" + R.drawable.sticker_add_photo);
        image.setUpload_progress(100);
        image.setAddImg(true);
        return image;
    }

    /**
     * 创建图片的文件夹
     */
    public void mkdir() {
        // 将图片创建到SD中手机卡中
        String waitUpImagePathDir = FileUtils
            .getWaitUpImagePathDir(FileUtils.waitMissionImageDir);
        // Both folders are created only when external storage is mounted; the result of mkdirs is
        // not checked.
        String IMAGE_PATH = FileTools.WAIT_IMAGE_PATH;
        if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR = new File(waitUpImagePathDir);
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }

            File imagePathDir = new File(IMAGE_PATH);
            if (!imagePathDir.exists()) {
                imagePathDir.mkdirs();
            }
        }
    }

    /**
     * Returns a new list without the trailing add tile: [a, b, tile] gives [a, b], while a full
     * grid with no tile is copied whole. Only the last entry is tested.
     */
    public ArrayList<PicInfo> getPicInfos() {
        ArrayList<PicInfo> PicInfos = new ArrayList<PicInfo>();
        if (picList.size() == 0) {
            return PicInfos;
        }
        String imgname = picList.get(picList.size() - 1).getPicName();
        if (imgname.equals("" + R.drawable.sticker_add_photo)) {
            PicInfos.addAll(picList);
            PicInfos.remove(picList.size() - 1);
        } else {
            PicInfos.addAll(picList);
        }
        return PicInfos;
    }

    /**
     * Example on a screen where 1dp is 3px and bodyLayout_W is 1080: (1080 - 30*2 - 15*3) / 4 =
     * 975 / 4 = 243 px by integer division.
     */
    public int getPhotoItemWitdh() {
        int itemSpace = DensityUtil.dip2px(mContext, 5); // item之间的距离
        int bodyPaddingLR = DensityUtil.dip2px(mContext, 10);
        int photoItemWidth = (proportion.bodyLayout_W - bodyPaddingLR * 2 - itemSpace
            * (photoGridColumns - 1))
            / photoGridColumns;
        return photoItemWidth;
    }

    /**
     * 选择图片
     */
    private Handler actionHandler = new Handler() {
        // what 0 opens the gallery and what 1 starts camera capture; the dialog is given this
        // handler, and showAvatarDialog also sends 1 directly.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    doPickPhoto();
                    break;
                case 1:
                    doPickPhotoAction();
                    break;
            }
        }
    };

    private void showAvatarDialog() {
        chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
        Window win2 = chooseAvatar.getWindow();
        win2.setGravity(Gravity.BOTTOM);
        // 添加动画
        win2.setWindowAnimations(R.style.selectdatestyle);
        // When the app is set to camera only, the dialog is built but never shown and capture
        // starts at once.
        if (CAMApp.isMissionlogPicOnlyTakePhoto) {
            actionHandler.sendEmptyMessage(1);
        } else {
            chooseAvatar.show();
            // 设置window背景
            Display d = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Window attributes are set after show so the dialog sits at the bottom with the full
            // display width.
            android.view.WindowManager.LayoutParams p = chooseAvatar.getWindow()
                .getAttributes();
            p.gravity = Gravity.BOTTOM;
            p.width = d.getWidth();
            win2.setAttributes(p);
        }
    }

    // 打开相册
    private void doPickPhoto() {
        try {
            // The result returns under PHOTO_PICKED_WITH_DATA, and that branch of
            // notifyChangePhoto expects a file path string in obj, which getPath can derive from
            // the returned Uri.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            if (mContext instanceof MissionSendLogActivity) {
                ((MissionSendLogActivity) mContext).startActivityForResult(intent,
                    PHOTO_PICKED_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }

    private void doPickPhotoAction() {
        // Capture needs mounted storage, then a camera permission check. A denial opens a settings
        // prompt when the context is an Activity; otherwise a toast is shown on the application
        // context.
        if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            NewPhotoUitl.cameraIsCanUse(mContext, new PermissionsListener() {

                @Override
                public void onPermissionGranted() {
                    doTakePhoto();
                }

                @Override
                public void onPermissionDenied(
                    @NonNull List<NoPermission> deniedPermissions) {
                    super.onPermissionDenied(deniedPermissions);
                    if (mContext instanceof Activity) {
                        Helper.showGoSettingDlg((Activity)mContext, deniedPermissions);
                    } else {
                        T.show(CAMApp.getInstance(), Helper
                            .getNoPermissionString(deniedPermissions));
                    }
                }
            });
        } else {
            T.showShort(mContext, "没有可用的存储卡");
        }
    }

    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        // The file name is a millisecond timestamp with ".cam". mCurrentPhotoFile is kept so the
        // later CAMERA_WITH_DATA message knows which file to compress.
        try {
            // 保存图片命名为以时间命名的
            mFileName = String.valueOf(System.currentTimeMillis()) + ".cam";
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
            String model = "";
            try {
                // If reading the model fails, it stays empty and the system camera route below is
                // used.
                model = Build.MODEL;
            } catch (Throwable th) {
            }
            if (StringUtil.isEmpty(model)) {
                Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
                //7.0开始使用FileProvider
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri imageUri = FileProvider.getUriForFile(mContext,
                        "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mCurrentPhotoFile));
                }
                startActivity4Apply(intent, mContext);
            } else {
                if (Helper.isNeedSysCamera()) {
                    Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE, null);
                    //7.0开始使用FileProvider
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri imageUri = FileProvider.getUriForFile(mContext,
                            "com.cyvonia.cam.android.phone.fileprovider", mCurrentPhotoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mCurrentPhotoFile));
                    }
                    startActivity4Apply(intent, mContext);
                } else {
                    // In-app capture gets the chosen file name and type code; every route returns
                    // under CAMERA_WITH_DATA.
                    Intent intent = new Intent();
                    intent.putExtra("picname", mFileName);
                    intent.putExtra("type", function);
                    intent.setClass(mContext, CaptureInspectionActivity.class);
                    startActivity4Apply(intent, mContext);
                }
            }
        } catch (Exception e) {
            // Any exception on these routes, including a FileProvider failure, ends in the same
            // camera-not-found toast.
            T.showShort(mContext, "未找到系统相机程序");
        }
    }

    /**
     * Launches only when the context is MissionSendLogActivity; for any other context the intent
     * is dropped.
     */
    private void startActivity4Apply(Intent startIntent, Context context) {
        // 以拍照的请求码启动
        if (context instanceof MissionSendLogActivity) {
            ((MissionSendLogActivity) context).startActivityForResult(startIntent, CAMERA_WITH_DATA);
        }
    }

    private Handler notifyChangePhoto = new Handler() {
        // Fed by the activity with its results; the two capture branches differ only in the
        // boolean passed to CompressTask.
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case CAMERA_WITH_DATA:

                    if (mCurrentPhotoFile != null) {
                        String filePath = mCurrentPhotoFile.getPath();
                        new CompressTask(compressFinishHandler, true,
                            function).execute(filePath);
                    }
                    break;
                case SHOW_BIG_PHOTO:
                    // Adopts the list returned by the viewer. Example: three photos with isMax
                    // true get one add tile and isMax false; three photos with isMax false get
                    // their tile from the size check below; four photos get no tile and keep
                    // camIndex 4.
                    picList = ((ArrayList<PicInfo>) msg.obj);
                    CAMLog.e("miphoto", "picList="
                        + (picList == null ? "" : ""
                            + picList.size()));

                    if (picList != null) {
                        camIndex = picList.size();
                        if (camIndex == maxPhotoNum - 1 && camIndex >= 0) {
                            if (isMax) {
                                isMax = false;
                                picList.add(getAddImg());
                            }
                        } else if (camIndex < 0) {
                            camIndex = 0;
                        }

                        if (picList.size() < maxPhotoNum) {
                            picList.add(getAddImg());
                            isMax = false;
                        }

                        // A new adapter is bound because picList now refers to a different list
                        // object.
                        picAdapter = new LogItemGridAdapter(0, picList,
                            mContext, app.getImageWorkerObj(),
                            function);
                        photoGridView.setAdapter(picAdapter);
                        picAdapter.notifyDataSetChanged();
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    String filePath = (String) msg.obj;
                    new CompressTask(compressFinishHandler, false,
                        function).execute(filePath);
            }
        }
    };

    /**
     * The activity must post its results to the handler returned here.
     */
    public Handler getNotifyChangePhoto() {
        return notifyChangePhoto;
    }

    /**
     * Replacing the handler redirects all later results away from the built-in handling.
     */
    public void setNotifyChangePhoto(Handler changePhoto) {
        this.notifyChangePhoto = changePhoto;
    }

    // 根据所选图片Uri获取相关路径
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        // Returns null when the Uri has no authority, the context is not MissionSendLogActivity,
        // the query yields no cursor, or no row is found.
        String path = null;
        if (TextUtils.isEmpty(uri.getAuthority())) {
            return path;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        if (mContext instanceof MissionSendLogActivity) {
            cursor = ((MissionSendLogActivity) mContext).getContentResolver().query(uri,
                projection, null, null, null);
        }
        if (cursor == null) {
            return path;
        }
        int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The cursor is closed after the first row is read.
        if (cursor.moveToFirst()) {
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /**
     * 获取已选择图片的路径 返回类型为 路径 字符串集合
     */
    public ArrayList<String> getImagePathList() {

        // Works only after an adapter is bound, which the constructor always does.
        return picAdapter.getPhotoPaths();
    }

    /**
     * 将列表中的字符串地址转成PicInfo类 中
     */
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> pathList) {

        // Returns null, not an empty list, for null or empty input. Example: path "abc" gives file
        // id "abc" and name "abc.cam".
        if (pathList == null || pathList.size() <= 0) {
            return null;
        }
        ArrayList<PicInfo> picList = new ArrayList<PicInfo>();

        for (int i = 0; i < pathList.size(); i++) {
            PicInfo person = new PicInfo();
            person.setPicName(pathList.get(i) + ".cam");
            person.setFileId(pathList.get(i));
            person.setUpload_progress(100);
            picList.add(person);
        }
        return picList;
    }

    /**
     * 合并上传完的和没有上传完的照片
     */
    public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> pics,
        ArrayList<PicInfo> waitUploadPicInfos) {

        // Pending entries are appended after uploaded ones, so when names collide the uploaded
        // entry is kept. A null or empty input is replaced by a new list.
        if (pics == null || pics.size() == 0) {
            pics = new ArrayList<PicInfo>();
        }
        pics.addAll(waitUploadPicInfos);
        removeDuplicateWithOrder(pics);
        return pics;
    }

    /**
     * 去掉List里的重复对象
     */
    private void removeDuplicateWithOrder(List<PicInfo> list) {
        // Keeps the first entry for each name and preserves order, editing the list in place: [a,
        // b, a] becomes [a, b].
        Set<String> set = new HashSet<String>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (PicInfo cd : list) {
            if (set.add(cd.getPicName())) {
                newList.add(cd);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * 从上传进度的map获取等待上传和上传失败的
     */
    public ArrayList<PicInfo> getWaitUploadPicInfos(String logId) {
        // Each entry of the app's per-log progress map becomes a PicInfo with that name and
        // progress. Order follows HashMap iteration, not insertion; a null log id or missing map
        // gives an empty list.
        ArrayList<PicInfo> waitUploadPicInfos = new ArrayList<PicInfo>();
        if (logId == null) {
            return waitUploadPicInfos;
        }

        HashMap<String, Integer> toUploadPhotosMap = (HashMap<String, Integer>) app
            .getLogUploadProgressMap().get(logId);
        if (toUploadPhotosMap != null) {
            Set<Entry<String, Integer>> entrySet = toUploadPhotosMap.entrySet();
            Iterator<Entry<String, Integer>> it = entrySet.iterator();
            while (it.hasNext()) {
                Entry<String, Integer> entry = it.next();
                String key = entry.getKey();
                int value = entry.getValue();
                PicInfo info = new PicInfo();
                info.setPicName(key);
                info.setUpload_progress(value);
                waitUploadPicInfos.add(info);
            }
            return waitUploadPicInfos;
        } else {
            return waitUploadPicInfos;
        }
    }

    /**
     * 删除图片 传删除图片的位置
     */
    public void deleteImg(int position) {
        // Example: a full grid [a, b, c, d] losing index 1 becomes [a, c, d], gets the add tile,
        // clears isMax and sets camIndex 3.
        if (picList == null || picList.size() <= 0) {
            return;
        }
        // position must be within the current picList; a full grid gets its add tile back once it
        // drops below maxPhotoNum, and camIndex is moved to the tile's position.
        picList.remove(position);
        if (isMax && picList.size() < maxPhotoNum) {
            isMax = false;
            picList.add(getAddImg());
        }
        camIndex = isMax ? picList.size() : picList.size() - 1;
        // The bound adapter is only notified, not rebuilt, so it must still hold this same
        // picList.
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 合并上传完的和没有上传完的照片
     */
    private ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> pics,
        ArrayList<PicInfo> waitUploadPicInfo, Missionlog missionlog) {

        // Same merge as the public version, but every entry also receives the log's sender id.
        if (pics == null || pics.size() == 0) {
            pics = new ArrayList<PicInfo>();
        }
        pics.addAll(waitUploadPicInfo);
        removeDuplicateWithOrder(pics, missionlog);
        return pics;
    }

    /**
     * 去掉List里的重复对象，并设置发送人ID
     */
    private void removeDuplicateWithOrder(List<PicInfo> list, Missionlog missionlog) {

        // The sender id is set before the duplicate check, so entries that are dropped are stamped
        // as well.
        Set<String> set = new HashSet<String>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (PicInfo cd : list) {
            cd.setStaffID(missionlog.getSenderId());
            if (set.add(cd.getPicName())) {
                newList.add(cd);
            }
        }
        list.clear();
        list.addAll(newList);
    }
}
