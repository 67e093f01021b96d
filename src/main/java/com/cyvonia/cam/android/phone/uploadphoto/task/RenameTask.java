/*
 * Moves picture files on a background thread, then reports the result to a Handler on the main
 * thread. Each input map holds an old path and a new path. doInBackground moves each file through
 * reName and collects the new names of the successes in newNameList and the maps of the failures
 * in its returned list. For most function codes it also writes a square "small_" thumbnail through
 * saveThumb. onPostExecute then sends one message: RENAME_SUC with the new names if nothing
 * failed, otherwise RENAME_FAIL with the failed maps.
 */
package com.cyvonia.cam.android.phone.uploadphoto.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.newlog.utils.FileTools;
import com.cyvonia.cam.android.newlog.utils.Tools;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileCopyUtil;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.util.fileupload.FileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RenameTask extends AsyncTask<ArrayList<HashMap<String, String>>,  Void,  ArrayList<HashMap<String, String>>>
{

    public static final int RENAME_SUC = 0;
    public static final int RENAME_FAIL = 1;
    static public final String OLD_NAME = "oldname";
    static public final String NEW_NAME = "newname";
    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    private ArrayList<String> newNameList = new ArrayList<String>();
    private Handler handler;
    /**
     * Caller-chosen code: 4, 6, 18 and 26 skip thumbnails, and other values choose the thumbnail
     * folder in saveThumb.
     */
    private int function;
    private Context context;
    
    public RenameTask(Context context, Handler handler, int function)
    {
        this.handler = handler;
        this.context = context;
        this.function = function;
        
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(ArrayList<HashMap<String, String>>... params)
    {
        // Failed entries are added as the same map objects the caller passed in, so the caller can
        // read both paths back by key.
        ArrayList<HashMap<String, String>> faile = new ArrayList<HashMap<String, String>>();
        // With a null list nothing is moved, and the empty result is reported as RENAME_SUC with
        // an empty name list.
        if(params[ 0] != null){
            for(int i = 0; i < params[0].size(); i++){
                if(!reName(params[0].get(i).get(OLD_NAME), params[0].get(i).get(NEW_NAME))){
                    faile.add(params[0].get(i));
                }else{
                    
                    newNameList.add(params[0].get(i).get(NEW_NAME));
                    // Thumbnails are made only for files that were moved successfully.
                    if(function != 4 && function != 6 && function != 18 && function != 26){
                        saveThumb(params[0].get(i).get(NEW_NAME));
                    }
                }
            }
        }
        return faile;
    }
    
    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> result)
    {
        super.onPostExecute(result);
        Message msg = new Message();
        // doInBackground never returns null, so one message is sent for each completed task.
        if(result != null){
            if(result.size() == 0){
                msg.what = RENAME_SUC;
                msg.obj = newNameList;
            }else{
                msg.what = RENAME_FAIL;
                msg.obj = result;
            }
            handler.sendMessage(msg);
        }
       
    }
    
    /**
     * Success means the copy succeeded and newName exists afterwards.
     */
    private boolean reName(String oldName, String newName){
        // From Android 11 the waiting and the sent pictures share one folder: a name that stays
        // is no move (copying it onto itself would delete it).
        if (oldName != null && oldName.equals(newName)) {
            return new File(newName).exists();
        }
        // If the copy fails, the source is left in place and no deletion is scheduled.
        if (!FileCopyUtil.copyFile(oldName, newName, true)) {
            return false;
        }
        
        // The source is deleted on a separate Timer thread five seconds after this method returns,
        // once the copy has succeeded. Callers still holding oldName have at most that long to use
        // it.
        Timer timer = new Timer();//设置移动：复制后延时删除原文件
        timer.schedule(new TimerTask() {
            public void run() {
                FileCopyUtil.DelFile(oldName);
            }
        }, 5* 1000);
        // The result rests on the target existing right after the copy, not on the later deletion
        // of the source, which is not checked.
        File newFile = new File(newName);
        return newFile.exists();
    }
    
    @SuppressLint("NewApi")
    private void saveThumb(String file){
        if(context != null){
            // Thumbnail edge length, used for both width and height below.
            int size = PicInfo.getPhotoItemWitdh(context, 4);
            // Decodes the picture with its size bounded by ImageCache.PIX_IMG_MAX (1,000,000).
            Bitmap bm = ImageUtils.tryGetBitmap(file, -1, ImageCache.PIX_IMG_MAX);
            
            // Crops to a centred square of size by size; OPTIONS_RECYCLE_INPUT lets the platform
            // recycle bm, so bm must not be used afterwards.
            Bitmap newBm = ThumbnailUtils.extractThumbnail(bm, size, size,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            String folder = null;
            switch (function){
                case 0:
                    folder = FileUtils.getFullImageDownPathDir();
                    break;
                case 1:
                    // From Android 11 (API 30), case 1 writes to the root returned by
                    // Tools.getFileRoot instead of the fixed image path.
                    folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R 
                            ? Tools.getFileRoot(null) 
                            : FileTools.IMAGE_PATH;
                    break;
                case 3:
                    folder = FileUtils.getLeaveProveImagePathDir();
                    break;
                case 5:
                    folder = FileUtils.getAvatarImagePathDir();
                    break;
                case 9:
                    folder = FileUtils.getVisitImagePathDir();
                    break;
                case 8:
                    folder = FileUtils.getApplyFilePathDir();
                    break;
                case 14:
                    folder = FileUtils.getFaceCollFilePathDir();
                    break;
                case 15:
                    folder = FileUtils.getMissionFilePathDir();
                    break;
                case 17:
                    folder = FileUtils.getMissionFilePathDir();
                    // falls through to the log voice folder
                case 18:
                    // doInBackground skips saveThumb for function 18, so this label is reached
                    // only by falling through from 17.
                    folder = FileUtils.getLogVoicePathDir();
                    break;
                case 28:
                    folder = FileUtils.getCustomerifoPicPathDir();
                    break;
                case 20:
                    folder = FileUtils.getMeetPicPathDir();
                    break;
                case 23:
                    folder = FileUtils.getMeetingRoomPicPathDir();
                    break;
                case 27:
                    folder = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir);
                    break;
                case 22:
                    folder = FileUtils.getGHWorklogPicPathDir();
                    break;
                case 31:
                    folder = FileUtils.getWaitUpImagePathDir(FileUtils.waitRuleChangePathDir);
                    break;
                case 24:
                    folder = FileUtils.getPatcheckPicPathDir();
                    break;
                // Codes without a case, such as 2 or 7, use the full-image download folder, as
                // case 0 does.
                default:
                    folder = FileUtils.getFullImageDownPathDir();
                    break;
            }
            String fileName = FileUtils.getPicName(file);
            // For example, if getPicName returns "a.jpg", the thumbnail is saved as "small_a.jpg".
            fileName = "small_" + fileName;
            // The separator is appended so that saveBitmap receives a folder path ending in one.
            folder += File.separator;
            FileUtil.saveBitmap(context, folder, fileName, newBm);
        }
    }

}
