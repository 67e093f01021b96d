/*
 * Re-encodes a list of image files on a background thread and reports the new file paths to a
 * Handler. For each input path, compressImage decodes the image and rotates it by its EXIF
 * orientation. It then writes the image as an 80-quality JPEG into the OCR waiting directory under
 * a random name, and returns that name's path or null. onPostExecute sends COMPRESS_SUC with the
 * path list, or COMPRESS_FAIL when no paths were given. When isNeedDelete is set, it also deletes
 * the originals on a separate thread.
 */
package com.cyvonia.cam.android.expensemanage.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class OCRPicCompressTask extends AsyncTask<Object, Void, ArrayList<String>> {
    private Handler handler;
    private boolean isNeedDelete;
    private String cameraPath;
    /**
     * Message what codes sent to the handler: COMPRESS_SUC carries the path list in obj, and
     * COMPRESS_FAIL carries nothing.
     */
    public static final int COMPRESS_SUC = 10;
    public static final int COMPRESS_FAIL = 1;
    public static final String TAG = "respone CompressTask";
    /**
     * Only ever null here, so getCompFileName generates a fresh name for each image.
     */
    private String newName = null;//新建文件名称
    private ArrayList<String> paths;
    private int function;

    /**
     * isNeedDelete decides whether the source files in paths are deleted after a successful run.
     */
    public OCRPicCompressTask(Handler handler, boolean isNeedDelete,int function,ArrayList<String> paths) {
        this.handler = handler;
        this.isNeedDelete = isNeedDelete;
        this.function = function;
        this.paths = paths;
    }

    /**
     * 开线程压缩图片
     */
    @Override
    protected ArrayList<String> doInBackground(Object... params) {
        // Failed images return null and are skipped, so the list can be shorter than paths and its
        // indexes may not match; e.g. with 3 inputs and the second failing, the list has 2
        // entries.
        ArrayList<String> responeList = new ArrayList<>();
        if (paths != null && paths.size() > 0) {
            for (int i = 0; i < paths.size(); i++) {
                String bigCamPath = compressImage(paths.get(i));
                if (bigCamPath != null && !bigCamPath.equals("")) {
                    responeList.add(bigCamPath);
                }
            }
        } else {
            // A null result is returned only for null or empty input. If every image fails, the
            // result is an empty list, which still counts as success.
            return null;
        }
        return responeList;
    }

    @Override
    protected void onPostExecute(final ArrayList<String> result) {
        super.onPostExecute(result);
        Message msg = new Message();
        if (result != null) {
            // The original images in paths are removed on a separate thread.
            if (isNeedDelete) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every original path is deleted, including those whose compression
                        // failed.
                        for (String path : paths) {
                            deleteCamera(path);
                        }
                    }
                }).start();
            }
            msg.what = COMPRESS_SUC;
            msg.obj = result;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(COMPRESS_FAIL);
        }
    }


    /**
     * 图片压缩
     */
    public String compressImage(String cam_path) {
        long start = System.currentTimeMillis();
        Bitmap large = null, big = null;
        Matrix m = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the image bounds. No inSampleSize is set, so the second
        // decode is full resolution.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cam_path, opts);
        opts.inJustDecodeBounds = false;  //  这个标志缩小后返回的是真实值
        opts.inDither = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, e.g. a 4000x3000 photo takes about 24 MB
        // instead of 48 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16 * 1024];

        try {
            // An out-of-memory error is caught and turned into null, so one oversized image does
            // not stop the rest of the loop.
            large = BitmapFactory.decodeFile(cam_path, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CAMLog.v(TAG, "out of memory0");
            return null;
        }
        try {
            m = new Matrix();
            ExifInterface exif = new ExifInterface(cam_path);
            // These are the standard EXIF orientation values 6, 3 and 8, for rotations of 90, 180
            // and 270 degrees. Any other value, including undefined, leaves the identity matrix,
            // so the image is not rotated.
            int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            CAMLog.d("EXIF", "Exif: " + orien);
            if (orien == 6) {
                m.postRotate(90);
                CAMLog.d("EXIF", "Exif: " + orien);
            } else if (orien == 3) {
                m.postRotate(180);
                CAMLog.d("EXIF", "Exif: " + orien);
            } else if (orien == 8) {
                m.postRotate(270);
                CAMLog.d("EXIF", "Exif: " + orien);
            }
            // Filtering is enabled so that rotated pixels are smoothed; the new bitmap is held
            // alongside large until both are recycled.
            big = Bitmap.createBitmap(large, 0, 0, large.getWidth(),
                    large.getHeight(), m, true);
        } catch (IOException e) {
            e.printStackTrace();
            CAMLog.v(TAG, "IO exception");
            return null;
        } catch (OutOfMemoryError e) {
            CAMLog.v(TAG, "out of memory2");
            return null;
        } catch (Exception e) {
            CAMLog.e(TAG, e.toString());
            return null;
        }
        CAMLog.v("respone compresstime", "质量压缩存储前" + (System.currentTimeMillis() - start));
        // The output name ends in ".cam" even though the content written below is JPEG data.
        String bigPath = FileUtils.getWaitUpImagePathDir(FileUtils.waitOcrPicPathDir)
                + File.separator + getCompFileName(newName) + ".cam";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bigPath);
            // JPEG at quality 80 is the only size reduction applied, since the pixel dimensions
            // stay unchanged.
            big.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e1) {
            CAMLog.v(TAG, "FileNotFoundException");
            e1.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both success and failure; a close error is only logged and
            // does not change the return value.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                CAMLog.v(TAG, "IO exception2");
                e.printStackTrace();
            }
        }
        CAMLog.v("respone compresstime", "finish" + (System.currentTimeMillis() - start));
        // Both bitmaps are freed before the next image is decoded, which keeps peak memory to
        // roughly one image at a time.
        recycleBitmap(large);
        recycleBitmap(big);
        return bigPath;
    }

    /**
     * 回收Bitmap
     */
    private void recycleBitmap(Bitmap b) {
        // The isRecycled check makes a second call on an already freed bitmap do nothing.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        // A garbage collection is requested on every call, so twice per image.
        System.gc();
    }

    /**
     * 删除原始图片
     */
    private void deleteCamera(String cam_path) {
        if (FileUtils.removeCamImage(cam_path)) {
            CAMLog.v(TAG, "删除原始图片成功");
        } else {
            CAMLog.v(TAG, "删除原始图片失败");
        }
    }

    /**
     * 图片名称
     */
    private String getCompFileName(String oldName) {
        // A non-empty name is reused as given; otherwise the MD5 of a random UUID gives a new name
        // on each call.
        if (!StringUtil.isEmpty(oldName)) {
            return oldName;
        } else {
            String name = UUID.randomUUID().toString();
            String newName = MD5.encode(name);
            return newName;
        }
    }

}
