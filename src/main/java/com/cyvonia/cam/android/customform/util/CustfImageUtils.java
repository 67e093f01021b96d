/*
 * Decodes local and downloaded images into Android bitmaps sized for a 640x960 box, scales and
 * center-crops bitmaps, reads and applies EXIF orientation, and copies image files. The file
 * decoders first run a bounds-only pass with inJustDecodeBounds, derive an inSampleSize from those
 * dimensions, then decode again with pixels. scaleImg(Bitmap, float), both Bitmap cutImg overloads
 * and rotateBitmapByDegree recycle the bitmap passed in whenever they return a different one, so
 * callers must drop their reference to it. convertDipToPixels reads a static Context that only the
 * constructor sets, so an instance must be created before it is called.
 */
package com.cyvonia.cam.android.customform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.util.CAMLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every method is static; the only state an instance touches is the shared static context field.
 */
public class CustfImageUtils {

    private static final String Tag = "ImageUtils";

    public static final String IMAGE_SUFFIX = ".cam";

    /**
     * Written by each constructor call, with the latest call replacing the earlier value, and read
     * only by convertDipToPixels; it stays null until the first instance is created.
     */
    private static Context context;

    public CustfImageUtils(Context context) {
        CustfImageUtils.context = context;
    }

    /**
     * Returns null for a null or empty path, a missing file, any exception, or an OutOfMemoryError
     * during the pixel decode.
     */
    public static Bitmap tryGetBitmap(String imgPath, int longPhotoMaxSize,
            int shortPhotoMaxSize) {
        if (imgPath != null && imgPath.length() != 0) {
            try {
                // The stream is opened before the bounds pass, but that pass reads by path, so the
                // stream is still at its start for the final decodeStream.
                FileInputStream is = new FileInputStream(imgPath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, opts);

                int outWidth = opts.outWidth;
                int outHeight = opts.outHeight;
                // The size arguments are not used; the target box is fixed at 640x960.
                float longSideMax = 960.0F;
                float shortSideMax = 640.0F;
                // Portrait and landscape take the same formulas; a box is only computed when the
                // image exceeds 960 in height or 640 in width, otherwise the original size is the
                // target.
                if (opts.outHeight > opts.outWidth) {
                    float radio = (float) opts.outWidth / (float) opts.outHeight;
                    if (opts.outHeight > longSideMax
                            || opts.outWidth > shortSideMax) {
                        // For 1500x3000, radio is 0.5, so the width becomes 960/3000*1500 = 480
                        // and the height 960; for 1200x1500, radio is 0.8, so the height becomes
                        // 640/1200*1500 = 800 and the width 640.
                        if (radio < 2.0F / 3.0F) {
                            outWidth = (int) (longSideMax
                                    / opts.outHeight * opts.outWidth);
                            outHeight = (int) longSideMax;
                        } else if (radio > 2.0F / 3.0F) {
                            outHeight = (int) (shortSideMax
                                    / opts.outWidth * opts.outHeight);
                            outWidth = (int) shortSideMax;
                        } else {
                            outWidth = (int) shortSideMax;
                            outHeight = (int) longSideMax;
                        }
                    }
                } else {
                    // In this branch radio is at least 1, so it always takes the second case:
                    // 4000x3000 gives a width of 640 and a height of 640/4000*3000 = 480.
                    float radio = (float) opts.outWidth / (float) opts.outHeight;
                    if (opts.outHeight > longSideMax
                            || opts.outWidth > shortSideMax) {
                        if (radio < 2.0F / 3.0F) {
                            outWidth = (int) (longSideMax
                                    / opts.outHeight * opts.outWidth);
                            outHeight = (int) longSideMax;
                        } else if (radio > 2.0F / 3.0F) {
                            outHeight = (int) (shortSideMax
                                    / opts.outWidth * opts.outHeight);
                            outWidth = (int) shortSideMax;
                        } else {
                            outWidth = (int) shortSideMax;
                            outHeight = (int) longSideMax;
                        }
                    }
                }
                // The target dimensions computed above feed the sample-size helper from the upload
                // package rather than this class's own calculateInSampleSize.
                opts.inSampleSize = ImageUtils.calculateInSampleSize(opts,
                        outWidth, outHeight);
                try {
                    opts.inJustDecodeBounds = false;
                    opts.inDither = false;
                    // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving
                    // memory at the cost of alpha and colour depth.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inTempStorage = new byte[16384];
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
                    if (bitmap == null) {
                        bitmap = null;
                    }
                    return bitmap;
                } catch (OutOfMemoryError e) {
                    CAMLog.v("respone imageutils read local image",
                            "out of memory" + opts.inSampleSize);
                    return null;
                } finally {
                    // Runs on success and on OutOfMemoryError; if close throws, that exception
                    // replaces the return value and the outer catch turns it into null.
                    is.close();
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads bounds through the stream's file descriptor, then decodes the pixels by path with this
     * class's calculateInSampleSize against 640x960; the stream serves only the bounds pass.
     */
    public static Bitmap tryGetBigBitmap(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        try {
            FileInputStream stream = new FileInputStream(imgPath);
            FileDescriptor fdc = stream.getFD();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fdc, null, opts);

            // For a 3000x4000 photo this gives 4, so the decoded bitmap is about 750x1000.
            opts.inSampleSize = calculateInSampleSize(opts, 640, 960);
            try {
                opts.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
                if (bitmap == null) {
                    bitmap = null;
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                CAMLog.v("respone read loacl image", "out of memory");
                return null;
            } finally {
                // Closes the stream on success and on OutOfMemoryError; any exception, including
                // one from close, is logged and yields null.
                stream.close();
            }
        } catch (Exception e) {
            CAMLog.v("respone read loacl image", "exception");
            return null;
        }
    }

    /**
     * Throws NullPointerException if no instance has been constructed yet, because context is
     * null; the result is truncated, so 10 dip at density 1.5 gives 15 and 1.3 dip gives 1.
     */
    public static int convertDipToPixels(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Starts from the rounded ratio of actual to requested size on the less reduced axis, then
     * raises the factor until the subsampled pixel count is no more than twice the requested area.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int finalPixs = Math.round((float) height / (float) reqHeight);
            int finalPixs2 = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio keeps the more constrained side at or above the request;
            // for 3000x4000 against 640x960 the ratios round to 5 and 4, so 4 is chosen.
            inSampleSize = finalPixs < finalPixs2 ? finalPixs : finalPixs2;
        }
        float totalPixels = (float) (width * height);
        float totalReqPixelsCap = (float) (reqWidth * reqHeight * 2);

        // Continuing that example: 12,000,000 / 16 = 750,000, which is under the 1,228,800 cap, so
        // the loop does not run and 4 is returned.
        for (float sampledPixels = totalPixels
                / (float) (inSampleSize * inSampleSize); sampledPixels > totalReqPixelsCap; sampledPixels = totalPixels
                / (float) (inSampleSize * inSampleSize)) {
            ++inSampleSize;
        }

        return inSampleSize;
    }

    /**
     * Rounds the initial estimate up to a power of two while it is at most 8, and up to the next
     * multiple of 8 beyond that: 3 becomes 4, 5 becomes 8, 11 becomes 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            for (roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1)
                ;
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 for either limit means no limit; lowerBound is the smallest factor that brings
     * the pixel count under maxNumOfPixels, and upperBound the largest that keeps both sides at
     * least minSideLength.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / (double) maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int) Math.min(
                Math.floor(w / (double) minSideLength),
                Math.floor(h / (double) minSideLength));
        // For 4000x3000 with maxNumOfPixels 1,000,000 and minSideLength -1, lowerBound is
        // ceil(sqrt(12)) = 4 and upperBound 128, so 4 is returned; when upperBound falls below
        // lowerBound, the pixel limit wins.
        return upperBound < lowerBound ? lowerBound : (maxNumOfPixels == -1
                && minSideLength == -1 ? 1
                        : (minSideLength == -1 ? lowerBound : upperBound));
    }

    /**
     * Decodes at full resolution with no options; exceptions such as a null file give null, while
     * an OutOfMemoryError is an Error and propagates to the caller.
     */
    public static Bitmap originalImg(File imgFile) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the larger of the two scale factors, so the result covers the requested box on both
     * axes: 2000x1000 to 500x500 gives rw 0.25 and rh 0.5, so ratio 0.5 and a 1000x500 bitmap.
     */
    public static Bitmap scaleImg(File imgFile, int dwidth, int dheight) {
        if (dwidth > 0 && dheight > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getPath(), opt);
            int swidth = opt.outWidth;
            int sheight = opt.outHeight;
            float rw = (float) dwidth / (float) swidth;
            float rh = (float) dheight / (float) sheight;
            float ratio = rw > rh ? rw : rh;
            if (ratio != 0.0F) {
                swidth = (int) ((float) swidth / ratio);
                sheight = (int) ((float) sheight / ratio);
            }

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // The full image is decoded without subsampling, whether enlarging or shrinking, and
            // then scaled by ratio.
            if (ratio > 1.0F) {
                opt.inSampleSize = 1;
            } else {
                opt.inSampleSize = 1;
            }

            opt.outHeight = sheight;
            opt.outWidth = swidth;
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            Log.d("ImageUtils", "将缩放图片:" + imgFile.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opt);
            // At exactly 1 the decoded bitmap is returned as is; otherwise scaleImg(Bitmap, float)
            // produces the scaled copy and recycles the full-size decode.
            if (bitmap != null && ratio != 1.0F) {
                bitmap = scaleImg(bitmap, ratio);
            }

            Log.d("ImageUtils", "缩放图片结果:" + bitmap);
            return bitmap;
        } else {
            throw new IllegalArgumentException("缩放图片的宽高设置不能小于0");
        }
    }

    /**
     * Uses the same covering ratio as the file overload, but returns null, without recycling the
     * source, when the ratio is exactly 1 or the source has a zero dimension.
     */
    public static Bitmap scaleImg(Bitmap srcMap, int dwidth, int dheight) {
        if (srcMap == null) {
            return null;
        } else if (dwidth > 0 && dheight > 0) {
            int swidth = srcMap.getWidth();
            int sheight = srcMap.getHeight();
            if (swidth > 0 && sheight > 0) {
                float rw = (float) dwidth / (float) swidth;
                float rh = (float) dheight / (float) sheight;
                float ratio = rw > rh ? rw : rh;
                return srcMap != null && ratio != 1.0F
                        ? scaleImg(srcMap, ratio) : null;
            } else {
                return null;
            }
        } else {
            throw new IllegalArgumentException("缩放图片的宽高设置不能小于0");
        }
    }

    /**
     * Scales both axes by ratio with bilinear filtering; on an Exception the source is recycled
     * and null returned, while an Error such as OutOfMemoryError recycles the source and is
     * rethrown.
     */
    public static Bitmap scaleImg(Bitmap srcMap, float ratio) {
        Bitmap destMap;

        try {
            int swidth = srcMap.getWidth();
            int sheight = srcMap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            destMap = Bitmap.createBitmap(srcMap, 0, 0, swidth, sheight, matrix,
                    true);
            // Bitmap.createBitmap can hand back the source itself when no transform is needed, so
            // recycling it here would destroy the returned bitmap.
            if (destMap == srcMap) {
                return destMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (srcMap != null) {
                srcMap.recycle();
            }
            return null;
        } catch (Error e) {
            if (srcMap != null) {
                srcMap.recycle();
            }
            throw e;
        }
        srcMap.recycle();
        return destMap;
    }

    /**
     * Only when the image is at least twice the target on both axes does it subsample by the
     * integer quotient of the width (or height) over the doubled target, then center-crops to the
     * target size.
     */
    public static Bitmap cutImg(File imgFile, int dwidth, int dheight) {
        if (dwidth > 0 && dheight > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getPath(), opt);
            int swidth = opt.outWidth;
            int sheight = opt.outHeight;
            double ratio = 0.0D;
            int doubleWidth = dwidth * 2;
            int doubleHeight = dheight * 2;
            if (swidth >= doubleWidth && sheight >= doubleHeight) {
                if (swidth > doubleWidth) {
                    // For a 2500x2000 image and a 500x400 target, 2500 / 1000 is 2 in integer
                    // division, so ratio is 2.0 and the decode uses inSampleSize 2.
                    ratio = (double) (swidth / doubleWidth);
                    swidth = doubleWidth;
                    sheight = (int) ((double) sheight / ratio);
                } else if (sheight > doubleHeight) {
                    ratio = (double) (sheight / doubleHeight);
                    sheight = doubleHeight;
                    swidth = (int) ((double) swidth / ratio);
                } else {
                    swidth = 0;
                    sheight = 0;
                }
            }

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // Android's decoder rounds a non-power-of-two inSampleSize down to the nearest power
            // of two, so a ratio of 3 decodes at half size.
            if (ratio > 1.0D) {
                opt.inSampleSize = (int) ratio;
            } else {
                opt.inSampleSize = 1;
            }

            opt.outHeight = sheight;
            opt.outWidth = swidth;
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opt);
            return bitmap != null ? cutImg(bitmap, dwidth, dheight) : null;
        } else {
            throw new IllegalArgumentException("裁剪图片的宽高设置不能小于0");
        }
    }

    /**
     * Center-crops to dwidth by dheight; an axis already no larger than the target is kept whole
     * from offset 0.
     */
    public static Bitmap cutImg(Bitmap srcMap, int dwidth, int dheight) {
        if (srcMap == null) {
            return null;
        } else if (dwidth > 0 && dheight > 0) {
            Bitmap destMap;

            try {
                int swidth = srcMap.getWidth();
                int sheight = srcMap.getHeight();
                if (swidth <= 0 || sheight <= 0) {
                    srcMap.recycle();
                    return null;
                }

                // swidth and sheight are reused as the crop's x and y offsets: a 1250x1000 source
                // cropped to 500x400 starts at (375, 300).
                if (swidth > dwidth) {
                    swidth = (swidth - dwidth) / 2;
                } else {
                    dwidth = swidth;
                    swidth = 0;
                }

                if (sheight > dheight) {
                    sheight = (sheight - dheight) / 2;
                } else {
                    dheight = sheight;
                    sheight = 0;
                }

                destMap = Bitmap.createBitmap(srcMap, swidth, sheight, dwidth,
                        dheight);
            } catch (Exception e) {
                e.printStackTrace();
                srcMap.recycle();
                return null;
            } catch (Error e) {
                srcMap.recycle();
                throw e;
            }

            // A crop covering the whole source can return the source itself, so it is recycled
            // only when a new bitmap was created.
            if (destMap != srcMap) {
                srcMap.recycle();
            }
            return destMap;
        } else {
            throw new IllegalArgumentException("裁剪图片的宽高设置不能小于0");
        }
    }

    /**
     * direction 0 shrinks both axes by ratio, 1 only the width and 2 only the height; ratio must
     * lie in (0, 1] and other directions throw.
     */
    public static Bitmap cutImg(Bitmap srcMap, double ratio, int direction) {
        if (srcMap == null) {
            return null;
        } else if (ratio > 0.0D && ratio <= 1.0D) {
            if (direction != 0 && direction != 1 && direction != 2) {
                throw new IllegalArgumentException("不支持的裁切类型");
            } else {
                Bitmap destMap;

                try {
                    int swidth = srcMap.getWidth();
                    int sheight = srcMap.getHeight();
                    if (swidth <= 0 || sheight <= 0) {
                        srcMap.recycle();
                        return null;
                    }

                    int dwidth = swidth;
                    int dheight = sheight;
                    if (direction == 0 || direction == 1) {
                        // For 1000x800 with ratio 0.5 and direction 1 this gives a 500x800 crop
                        // starting at x = 250, y = 0.
                        dwidth = (int) ((double) swidth * ratio);
                    }

                    if (direction == 0 || direction == 2) {
                        dheight = (int) ((double) sheight * ratio);
                    }

                    int x;
                    int y = 0;
                    if (swidth > dwidth) {
                        x = (swidth - dwidth) / 2;
                    } else {
                        dwidth = swidth;
                        x = 0;
                    }

                    if (sheight > dheight) {
                        y = (sheight - dheight) / 2;
                    } else {
                        dheight = sheight;
                    }

                    destMap = Bitmap.createBitmap(srcMap, x, y, dwidth,
                            dheight);
                } catch (Exception e) {
                    e.printStackTrace();
                    srcMap.recycle();
                    return null;
                } catch (Error e) {
                    srcMap.recycle();
                    throw e;
                }

                if (destMap != srcMap) {
                    srcMap.recycle();
                }
                return destMap;
            }
        } else {
            throw new IllegalArgumentException("裁剪图片的比例必须在(0,1]区间内");
        }
    }

    /**
     * Decodes the downloaded image at full resolution, then type 0 center-crops and type 1 scales
     * to cover dwidth by dheight; any other type, a failed decode or an exception gives null.
     */
    public static Bitmap getBitmapFormURL(String imgPath, int type, int dwidth,
            int dheight) {
        InputStream is = null;
        Bitmap destMap = null;

        try {
            URL url = new URL(imgPath);
            URLConnection urlconn = url.openConnection();
            urlconn.setDoInput(true);
            urlconn.connect();
            is = urlconn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
            if (type == 0) {
                destMap = cutImg(bitmap, dwidth, dheight);
            }

            // A covering ratio of exactly 1 makes scaleImg return null here, so an image already
            // at the requested size comes back as null.
            if (type == 1) {
                destMap = scaleImg(bitmap, dwidth, dheight);
            }

            return destMap;
        } catch (Exception e) {
            Log.d("ImageUtils", e.getMessage());
        } finally {
            // Closes the network stream on every path, including the early return and exceptions.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return destMap;
    }

    /**
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees; any other value, a missing tag
     * (default 1) or an IOException gives 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Rotates clockwise by degree around the origin with filtering; a value from getBitmapDegree
     * turns a camera image upright.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);

        Bitmap returnBm = null;

        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // fall back to the unrotated bitmap
        }

        // On OutOfMemoryError the original bitmap is returned unrotated and stays valid.
        if (returnBm == null) {
            returnBm = bitmap;
        }

        // The source is recycled only when a separate rotated bitmap was created.
        if (bitmap != returnBm) {
            bitmap.recycle();
        }

        return returnBm;
    }

    /**
     * Copies the bytes in 1444-byte chunks only if oldPath exists; a missing source skips the copy
     * silently, and returns true when copyExif is false.
     */
    public static boolean copyFile(String oldPath, String newPath,
            boolean copyExif) {
        CAMLog.v("copyfile",
                "oldPath=\"" + oldPath + "\"   newPath=\"" + newPath + "\"");
        try {
            int read = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);

                byte[] buffer;
                for (buffer = new byte[1444]; (read = inStream.read(buffer)) != -1; fs
                        .write(buffer, 0, read)) {
                    ;
                }

                inStream.close();
                fs.close();
            }

            // Carries over only the Orientation tag; any exception in copying or in the EXIF step
            // makes the method return false.
            if (copyExif) {
                ExifInterface oldExif = new ExifInterface(oldPath);
                ExifInterface newExif = new ExifInterface(newPath);
                newExif.setAttribute("Orientation",
                        oldExif.getAttribute("Orientation"));
                newExif.saveAttributes();
            }

            return true;
        } catch (Exception e) {
            CAMLog.v("copyfile", "复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the given value as the Orientation tag in place; failures are printed and ignored, so
     * callers get no signal that the write did not happen.
     */
    public static void saveImageExif(String path, int orientation) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute("Orientation", String.valueOf(orientation));
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
