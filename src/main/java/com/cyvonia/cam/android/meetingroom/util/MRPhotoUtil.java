/*
 * Runs a grid of up to four pictures for an edit screen, keeping a list of PicInfo entries in a
 * LogItemGridAdapter with a trailing add placeholder while room remains. Tapping the placeholder
 * opens a bottom dialog whose choice starts either an album picker or a camera (the system one or
 * the in-app capture screen), each launched for a result through the host Activity. The handler
 * from getNotifyChangePhoto accepts messages using those request codes: 1024 compresses the camera
 * file, 1028 compresses picked paths and 1025 replaces the list. Compression results reach
 * compressFinishHandler, which inserts pictures before the placeholder and updates camIndex and
 * isMax, the two fields every tap decision reads.
 */
package com.cyvonia.cam.android.meetingroom.util;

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

import com.cyvonia.cam.android.application.activity.PayApplyActivity;
import com.cyvonia.cam.android.meeting.activity.MeetPhotoFilterActivity;
import com.cyvonia.cam.android.meetingroom.activity.MREditDetailActivity;
import com.cyvonia.cam.android.newlog.adapter.LogItemGridAdapter;
import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CaptureInspectionActivity;
import com.cyvonia.cam.android.phone.leave.PhotoDialog;
import com.cyvonia.cam.android.phone.uploadphoto.task.CompressTask;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.activity.PhotoActivity;
import com.cyvonia.cam.android.photo.util.NewCompressTask;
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

public class MRPhotoUtil {

    public static final String FILE_TYPE = ".cam" ;

    private static final int photoGridColumns = 4;



    public static final int CAMERA_WITH_DATA = 3023;

    public static final int SHOW_BIG_PHOTO = 3024;

    public static final int PHOTO_PICKED_WITH_DATA = 3025;

    public static final int REPEAL_LEAVE_BILL = 3026;


    private Context mContext;
    private CAMApp app;
    private NoScrollGrid photoGridView;



    private String mFileName;
    /**
     * Grid position of the add placeholder, equal to the count of real pictures while below the
     * limit; once full it is clamped to maxPhotoNum - 1.
     */
    private int camIndex = 0;
    /**
     * True once the grid holds maxPhotoNum real pictures and no placeholder; taps then always open
     * the filter screen instead of the chooser.
     */
    private boolean isMax = false;
    private int maxPhotoNum = 4;

    private Dialog chooseAvatar;
    /**
     * Set by doTakePhoto before a camera launch and read by message 1024, so a 1024 message must
     * follow a doTakePhoto on this same instance.
     */
    private File mCurrentPhotoFile;
    private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
    private LogItemGridAdapter picAdapter;

    /**
     * mkdir points this at FileTools.IMAGE_PATH when storage is mounted, and setPhoto replaces it
     * with the feature directory when that is non-empty; camera files are created inside it.
     */
    private File PHOTO_DIR = null;

    /**
     * Feature code handed to the adapter, the compress tasks and the filter screen; only 23 yields
     * a directory in getWaitPath.
     */
    private int function ;

    public MRPhotoUtil(Context context, NoScrollGrid photoGridView,
                       CAMApp app, int function) {
        this.mContext = context;
        this.photoGridView = photoGridView;
        this.app = app;
        this.function = function;
        // mkdir must run first so setPhoto can override PHOTO_DIR; setPhoto then installs the
        // adapter and click listener, so the grid is live when construction ends.
        mkdir();
        setPhoto();
    }

    /**
     * Rebuilds the grid from the given pictures: with 2 pictures a placeholder is appended at
     * index 2 and camIndex becomes 2; with 4, no placeholder is added, isMax becomes true and
     * camIndex is 4.
     */
    public void setPic(ArrayList<PicInfo> pic) {
        picList.clear();
        picList.addAll(pic);
        int size = picList.size();
        if (picList != null && size > 0) {
            if (size >= maxPhotoNum) {
                isMax = true;
                camIndex = size;
            } else {
                picList.add(getAddImg());
                camIndex = size;
            }
        } else {
            picList.add(getAddImg());
            camIndex = 0;
        }
        // A ColorDrawable of colour 0 is fully transparent, so the default press highlight is
        // hidden.
        photoGridView.setSelector(new ColorDrawable(0));
        // The adapter is built over picList itself, so later edits to picList show after
        // notifyDataSetChanged.
        picAdapter = new LogItemGridAdapter(0, picList, mContext,
                app.getImageWorkerObj(), function);
        photoGridView.setAdapter(picAdapter);
    }


    /**
     * Removes the last entry, which is the placeholder when one is present; the list must be
     * non-empty, as size - 1 is otherwise -1.
     */
    public void delAdd() {
        int size = picList.size();
        if (picList != null) {
            picList.remove(size - 1);
            picAdapter.notifyDataSetChanged();
        }
    }

    private void setPhoto() {
        String photoDir = getWaitPath(function);
        // getWaitPath returns an empty string for any function but 23, which lands here and leaves
        // PHOTO_DIR as set by mkdir.
        if (StringUtil.isEmpty(photoDir)) {
            T.showShort(mContext, "存储卡不存在");
        } else {
            PHOTO_DIR = new File(photoDir);
        }

        // The grid starts with only the placeholder, matching camIndex 0.
        picList.add(getAddImg());
        picAdapter = new LogItemGridAdapter(0, picList, mContext,
                app.getImageWorkerObj(), function);
        photoGridView.setAdapter(picAdapter);
        photoGridView.setSelector(new ColorDrawable(0));
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a tap on the placeholder while room remains opens the chooser; any other
                // tap, and every tap once full, opens the filter screen at that position.
                if (position == camIndex
                        && camIndex <= maxPhotoNum - 1 && !isMax) {
                    showAvatarDialog();
                } else {
                    gotoFilter(view,position);
                }
            }
        });

    }

    /**
     * mContext must be an Activity, since the launch casts it; the screen is started with request
     * code 1025, the same code the handler's list-replacement case uses.
     */
    public void gotoFilter(View view, int position) {

        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.grid_item_alpha_anim));
        Intent intent = new Intent(mContext, MeetPhotoFilterActivity.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_max", isMax);
        intent.putExtra("is_self_can_del", true);
        intent.putExtra("extra_can_del_all", true);
        intent.putExtra("image_max_num", 4);
        intent.putExtra("function",function);
        // The list sent is the adapter's getPicInfo result, and image_max_num is a literal 4
        // matching the default maxPhotoNum.
        intent.putExtra("image_urls", picAdapter.getPicInfo());
        ((Activity) mContext).startActivityForResult(intent, 1025);
    }

    /**
     * Returns whichever handler is current; after setNotifyChangePhoto replaces it, the cases
     * below no longer run for messages sent to the new one.
     */
    public Handler getNotifyChangePhoto() {
        return notifyChangePhoto;
    }

    private Handler notifyChangePhoto = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1024:
                    // 图片进行压缩
                    String path = mCurrentPhotoFile.getPath();
                    CompressTask compressTask = new CompressTask(compressFinishHandler,
                            true,function);
                    compressTask.execute(path);
                    break;
                case 1028:
                    // msg.obj must be an ArrayList of paths; NewCompressTask receives them in its
                    // constructor, so the execute argument carries no path.
                    ArrayList<String> picPaths = (ArrayList<String>) msg.obj;
                    NewCompressTask photoCompressTask = new NewCompressTask(compressFinishHandler, false, function, picPaths);
                    photoCompressTask.execute("");
                    break;
                case 1025:
                    // Replaces picList with the list in msg.obj, so later edits by this class act
                    // on that list.
                    picList = (ArrayList<PicInfo>) msg.obj;
                    if (picList != null) {
                        camIndex = picList.size();
                        // Traced: 3 pictures returned while isMax is true gives camIndex 3, this
                        // branch appends the placeholder and clears isMax, and the size check
                        // below then sees 4 and adds nothing; 3 returned while isMax is false
                        // skips here and the check below appends it.
                        if (camIndex == maxPhotoNum - 1 && camIndex >= 0
                                && isMax) {
                            isMax = false;
                            picList.add(getAddImg());
                        } else if (camIndex < 0) {
                            camIndex = 0;
                        }
                        // With 2 pictures returned, size 2 is below 4, so a placeholder goes at
                        // index 2 and camIndex stays 2; with 4 returned no placeholder is added.
                        if (picList.size() < maxPhotoNum) {
                            isMax = false;
                            picList.add(getAddImg());
                        }
                        picAdapter = new LogItemGridAdapter(0, picList,
                                mContext, app.getImageWorkerObj(), function);
                        photoGridView.setAdapter(picAdapter);
                        picAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void setNotifyChangePhoto(Handler notifyChangePhoto) {
        this.notifyChangePhoto = notifyChangePhoto;
    }

    /**
     * Only function 23 maps to the meeting-room waiting-upload directory; every other value
     * returns an empty string.
     */
    public String getWaitPath(int function) {
        String photoDir = "";
        if (function == 23) {
            photoDir = FileUtils
                    .getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir);
        }
        return photoDir;
    }

    private Handler compressFinishHandler = new Handler() {

        // Message codes: 0 carries one compressed path, 10 a list of paths, and 1 reports a
        // storage failure; the overlay is hidden after every code.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            PicInfo info;
            switch (msg.what) {
                case 0:
                    info = new PicInfo();
                    info.setIsAdd(2);
                    info.setImgeDirectory(FileTools
                            .getImgDirectory((String) msg.obj));
                    info.setUpload_progress(100);
                    info.setPicName(FileUtils
                            .getPicName((String) msg.obj));
                    info.setPath((String) msg.obj);
                    info.setStaffID(app.getSelfId());
                    info.setAddImg(false);
                    // Inserting at camIndex pushes the placeholder one slot right; a camIndex of 0
                    // or below inserts at the front.
                    picAdapter.addItem((camIndex >= 1) ? camIndex : 0, info);
                    camIndex++;
                    // Traced with 3 pictures: insert at 3, placeholder moves to 4, camIndex
                    // becomes 4 > 3, so isMax is set, camIndex is clamped to 3 and item 4, the
                    // placeholder, is removed.
                    if (camIndex > maxPhotoNum - 1) {
                        isMax = true;
                        camIndex = maxPhotoNum - 1;
                        picAdapter.removeItem(maxPhotoNum);
                    }
                    break;
                case 10:
                    try {
                        // Each path is added as in case 0; any exception ends the loop without a
                        // message, and the overlay is still hidden below.
                        ArrayList<String> paths = (ArrayList<String>) msg.obj;
                        if (paths != null && paths.size() > 0) {
                            for (int i = 0; i < paths.size(); i++) {
                                info = new PicInfo();
                                info.setIsAdd(2);
                                info.setImgeDirectory(FileTools.getImgDirectory(paths.get(i)));
                                info.setUpload_progress(100);
                                info.setPicName(FileUtils.getPicName(paths.get(i)));
                                info.setStaffID(app.getSelfId());
                                info.setAddImg(false);
                                picAdapter.addItem((camIndex >= 1) ? camIndex : 0, info);
                                camIndex++;
                                if (camIndex > maxPhotoNum - 1) {
                                    isMax = true;
                                    camIndex = maxPhotoNum - 1;
                                    picAdapter.removeItem(maxPhotoNum);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    T.showShort(mContext, "图片存储失败，请检查存储空间是否正常");
                default:
                    break;
            }
            // Runs for every message code, so the blocking overlay on the edit screen is hidden
            // after both success and failure.
            if (mContext instanceof MREditDetailActivity) {
                MREditDetailActivity mrMeetingEditActivity = (MREditDetailActivity) mContext;
                mrMeetingEditActivity.baffleLayout.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The placeholder is marked by setAddImg(true); its name is a fixed numeric string rather than
     * a file name, and progress is 100.
     */
    public PicInfo getAddImg() {
        PicInfo info = new PicInfo();
        info.setPicName("2130838384");
        info.setUpload_progress(100);
        info.setAddImg(true);
        return info;
    }

    /**
     * Both directories are created only when external storage is mounted; otherwise PHOTO_DIR
     * stays null.
     */
    public void mkdir() {
        String photoDir = FileTools.IMAGE_PATH;

        String path = FileTools.WAIT_IMAGE_PATH;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR = new File(photoDir);
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * PhotoDialog reports the user's choice to actionHandler; after show(), the window attributes
     * are set so the dialog sits at the bottom at full display width.
     */
    private void showAvatarDialog() {
        chooseAvatar = new PhotoDialog(mContext, R.style.Dialog, actionHandler);
        Window window = chooseAvatar.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        chooseAvatar.show();

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = chooseAvatar.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        window.setAttributes(p);
    }

    /**
     * Code 0 opens the album picker and 1 the camera; other codes are ignored.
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
            }
        }
    };

    /**
     * Passes the current picture count and the limit so the picker can cap the selection; the
     * result comes back under request code 1027.
     */
    private void doPickPhoto() {
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, PhotoActivity.class);
            intent.putExtra(PhotoActivity.PIC_NUM,picAdapter.getPicInfo().size());
            intent.putExtra(PhotoActivity.MAX_NUM,maxPhotoNum);
            ((Activity)mContext).startActivityForResult(intent, 1027);
        } catch (ActivityNotFoundException e) {
            T.showShort(mContext, "没有找到相册程序");
        }
    }

    /**
     * Needs mounted storage, then a camera permission check; on grant doTakePhoto runs, and on
     * denial an Activity gets a go-to-settings dialog while any other context gets a toast on the
     * application context.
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
                public void onPermissionDenied(@NonNull List<PermissionManager.NoPermission> deniedList) {
                    super.onPermissionDenied(deniedList);
                    if (mContext instanceof Activity) {
                        Helper.showGoSettingDlg((Activity) mContext, deniedList);
                    } else {
                        T.show(CAMApp.getInstance(), Helper.getNoPermissionString(deniedList));
                    }
                }
            });
        } else {
            T.showShort(mContext, "没有可用的存储卡");
        }
    }

    protected void doTakePhoto() {
        try {
            // File name is the current time in milliseconds plus the ".cam" suffix, created under
            // PHOTO_DIR.
            mFileName = System.currentTimeMillis() + FILE_TYPE;
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
            String model = "";
            // Any failure reading the model leaves it empty, which selects the system-camera
            // branch below.
            try {
                model = android.os.Build.MODEL;
            } catch (Throwable e1) {

            }
            if (StringUtil.isEmpty(model)) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE, null); // 系统url
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //兼容7.0以上
                    Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider",  mCurrentPhotoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mCurrentPhotoFile));
                }
                ((Activity) mContext).startActivityForResult(intent, 1024); // 启动系统相机
            } else if (Helper.isNeedSysCamera()) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE, null); // 系统url
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //兼容7.0以上
                    Uri uri = FileProvider.getUriForFile(mContext, "com.cyvonia.cam.android.phone.fileprovider",  mCurrentPhotoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mCurrentPhotoFile));
                }
                ((Activity) mContext).startActivityForResult(intent, 1024); // 启动系统相机
            } else {
				// The in-app capture screen receives only the file name and function; case 1024
				// later compresses mCurrentPhotoFile's path, and all three branches use request
				// code 1024.
				Intent intent = new Intent();
				intent.putExtra("picname", mFileName);
                intent.putExtra("type", function);
				intent.setClass(mContext,
						CaptureInspectionActivity.class);
				((Activity) mContext).startActivityForResult(intent, 1024);
            }
        } catch (Exception e) {
            // Any exception, such as ActivityNotFoundException when no camera app exists, shows
            // this toast.
            T.showShort(mContext, "未找到系统相机程序");
        }
    }

    public String getPath(Uri uri) {
        String imgPath = "";
        if (TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        if (mContext instanceof PayApplyActivity)
            cursor = ((PayApplyActivity) mContext).getContentResolver().query(
                    uri, projection, null, null, null);
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        imgPath = cursor.getString(columnIndex);

        return imgPath;
    }

    public ArrayList<String> getImagePathList() {
        return picAdapter.getPhotoPaths();
    }

    public ArrayList<PicInfo> getPicList() {
        return picAdapter.getPicInfo();
    }

    /**
     * Each id becomes a PicInfo whose fileId is the id and whose name is the id plus ".cam", so
     * "abc" gives "abc.cam"; a null or empty input returns null, not an empty list.
     */
    public ArrayList<PicInfo> createPicInfo(ArrayList<String> resultPaths) {
        if (resultPaths != null && resultPaths.size() > 0) {
            ArrayList<PicInfo> list = new ArrayList<PicInfo>();
            for (int i = 0; i < resultPaths.size(); i++) {
                PicInfo picInfo = new PicInfo();
                picInfo.setPicName(resultPaths.get(i) + FILE_TYPE);
                picInfo.setFileId(resultPaths.get(i));
                picInfo.setUpload_progress(100);
                list.add(picInfo);
            }
            return list;
        }
        return null;
    }


    /**
     * New items come first, then originals, and duplicate names keep their first occurrence: new
     * [a, b] with original [b, c] gives [a, b, c]; a non-empty newPaths is changed in place and
     * returned.
     */
    public ArrayList<PicInfo> getAllPicInfos(ArrayList<PicInfo> newPaths, ArrayList<PicInfo> originPaths) {
        if (newPaths == null || newPaths.size() == 0) {
            newPaths = new ArrayList<PicInfo>();
        }
        newPaths.addAll(originPaths);
        removeDuplicateWithOrder(newPaths);
        return newPaths;
    }

    /**
     * HashSet.add returns false for a name already seen, so only first occurrences survive, in
     * their original order, and all entries with a null name count as one.
     */
    private void removeDuplicateWithOrder(List<PicInfo> list) {
        Set<String> set = new HashSet<String>();
        List<PicInfo> newList = new ArrayList<PicInfo>();
        for (Iterator<PicInfo> iter = list.iterator(); iter.hasNext(); ) {
            PicInfo element = iter.next();
            if (set.add(element.getPicName())) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * Builds one PicInfo per name and progress entry in the app's progress map for logId; a null
     * logId or an absent entry yields an empty list, and order follows HashMap iteration, which is
     * unspecified.
     */
    public ArrayList<PicInfo> getWaitUploadPicInfos(String logId) {
        ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
        if (logId == null) {
            return picInfos;
        }
        HashMap<String, Integer> pics = (HashMap<String, Integer>) app
                .getLogUploadProgressMap().get(logId);
        if (pics != null) {
            Iterator iterator = pics.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator
                        .next();
                String key = entry.getKey();
                int value = entry.getValue();
                PicInfo picInfo = new PicInfo();
                picInfo.setPicName(key);
                picInfo.setUpload_progress(value);
                picInfos.add(picInfo);
            }
        }
        return picInfos;
    }

    /**
     * Clears isMax and removes the entry, but leaves camIndex and the placeholder alone;
     * subtractIndex adjusts camIndex separately.
     */
    public void deleteImg(int index) {
        if (picList != null && picList.size() > 0) {
            isMax = false;
            picList.remove(index);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates only the first entry whose name equals the "oldname" extra, which must be present; a
     * non-empty "newname" renames it and resets its file id, and progress defaults to 0.
     */
    public void updatePic(Intent data) {
        int progress = data.getIntExtra("progress", 0);
        String oldName = data.getStringExtra("oldname");
        String newName = data.getStringExtra("newname");
        for (int i = 0; i < picList.size(); i++) {
            PicInfo info = picList.get(i);
            if (!oldName.equals(info.getPicName()))
                continue;
            if (!StringUtil.isEmpty(newName)) {
                info.setPicName(newName);
                info.setFileid(getFileId(newName));
            }
            info.setUpload_progress(progress);
            picAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Keeps the text before the first dot: "abc.cam" gives "abc", "a.b.cam" gives "a", and a name
     * with no dot is returned whole.
     */
    private String getFileId(String fileName) {
        int index = fileName.indexOf(".");
        if (index == -1) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    /**
     * Moves the placeholder position back one and clears isMax, matching one removed picture; it
     * does not touch the list.
     */
    public void subtractIndex() {
        camIndex--;
        isMax = false;
    }
}
