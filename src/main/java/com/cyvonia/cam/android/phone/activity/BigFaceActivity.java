/*
 * Shows one staff avatar full screen with pinch zoom from a PhotoViewAttacher, and closes on a tap
 * or the back key. Type 1 avatars are built-in drawables picked by number. Type 2 avatars are
 * files looked up in the avatar directory in the order original_, plain, then small_. When neither
 * the original nor the plain file loads, the code reads the upload time from the file name, may
 * start a download of the original, and shows what it has meanwhile. Download progress returns
 * through a callback that posts messages to a Handler; the Handler toggles the progress bar and,
 * on success, reloads the original file into the view.
 */
package com.cyvonia.cam.android.phone.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.io.File;

public class BigFaceActivity extends BaseWatcherActivity {

    private LayoutProportion lp = null;

    public final static String EXTRA_FACE_IMAGE = "extra_face_image";
    public final static String EXTRA_STAFF_ID = "extra_staff_id";
    private AvatarImage avatarImage;
    private String userid;
    private ProgressBar progressBar;

    private PhotoViewAttacher mAttacher;
    private ImageView face = null;
    /**
     * Built-in avatars indexed from a 1-based name: a type 1 name "1" maps to index 0 (face1) and
     * "19" to index 18.
     */
    private int[] osFaceImg = {R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
           R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9, R.drawable.face10,
            R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14, R.drawable.face15,
           R.drawable.face16, R.drawable.face17, R.drawable.face18, R.drawable.face19};
    private int osFacePos;
    private PicInfo picInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_face);
        initView();
    }

    private void initView() {
        lp = CAMApp.getInstance().getProportion();
        face = (ImageView) findViewById(R.id.big_face_img);
        progressBar = (ProgressBar) findViewById(R.id.big_face_detail_loading);
        Helper.setProgressFor6(progressBar);
        // 获取携带的图片信息
        Bundle extra = getIntent().getExtras();
        // Both extras come from the launching intent; getExtras is dereferenced directly, so the
        // intent must carry extras.
        avatarImage = (AvatarImage) extra.getSerializable(EXTRA_FACE_IMAGE);
        userid = extra.getString(EXTRA_STAFF_ID);
        // The attacher adds zoom and pan to face, and its tap listener turns any tap on the photo
        // into finish.
        mAttacher = new PhotoViewAttacher(face);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        if (avatarImage != null) {
            if (avatarImage.getType() == 1) {
                // The avatar name must be a number from 1 to 19; for example "3" selects
                // osFaceImg[2].
                face.setImageResource(osFaceImg[Integer.parseInt(avatarImage.getName()) - 1]);
            } else if (avatarImage.getType() == 2) {
                String fileName = avatarImage.getName();
                if (!StringUtil.isEmpty(fileName)) {
                    String originalImagePath = FileUtils.getAvatarImagePathDir() + File.separator
                            + "original_"
                            + PhotoTransfer.getCamSuffixPicName(fileName);

                    // A null bitmap sends the lookup on to the next file name in the chain:
                    // original_, then the plain name, then small_.
                    Bitmap bitmap = ImageUtils.tryGetBitmap(originalImagePath, -1, 1000000);
                    // 没有原图时 尝试缩略图
                    if (bitmap == null) {
                        String smallImgPath = FileUtils.getAvatarImagePathDir() + File.separator
                                + PhotoTransfer.getCamSuffixPicName(fileName);
                        bitmap = ImageUtils.tryGetBitmap(smallImgPath, -1, 1000000);
                        // 没有缩略图时 去获取一次小图
                        if (bitmap == null) {
                            smallImgPath = FileUtils.getAvatarImagePathDir() + File.separator
                                    + "small_"
                                    + PhotoTransfer.getCamSuffixPicName(fileName);
                            // Even when this small_ file loads, a download of the original may
                            // still start below; the small image only fills the view meanwhile.
                            bitmap = ImageUtils.tryGetBitmap(smallImgPath, -1, 1000000);
                            // The upload time is the text between the first "_" and the first "."
                            // in the name. For example, in "a_1500.jpg" indexOf("_") is 1 and
                            // positionEx is 6, so substring(2,6) gives "1500". Without a dot,
                            // everything after "_" is used.
                            int positionEx = fileName.indexOf(".");
                            PicInfo info = new PicInfo();
                            info.setPicName(fileName);
                            if (!StringUtil.isEmpty(avatarImage.getFileId())) {
                                info.setFileId(avatarImage.getFileId());
                            }
                            try {
                                if (positionEx == -1) {
                                    info.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1,
                                            fileName.length())));
                                } else {
                                    info.setUploadTime(Long.valueOf(fileName.substring(fileName.indexOf("_") + 1,
                                            positionEx)));
                                }
                            } catch (Exception e) {

                            }
                            // 时间戳为0时 是默认头像
                            if (info.getUploadTime() == 0) {
                                face.setImageResource(osFaceImg[17]);
                            } else {
                                if (!StringUtil.isEmpty(userid)) {
                                    info.setStaffID(userid);
                                    // picInfo must be stored before the download starts, because
                                    // the Handler later reads its picture name to locate the
                                    // downloaded file.
                                    picInfo = info;
                                    requestAsyncTaskDownloadImg(info, "original", 5);
                                } else {
                                    T.showShort(this, "获取高清头像员工信息失败");
                                }
                            }
                            // Last fallback: decode the app-wide avatar resource at index 17, so
                            // the view is not left without an image when no file loaded.
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(getResources(), CAMApp.osFaceImg[17]);
                            }
                        }
                    }
                    face.setImageBitmap(bitmap);
                } else {
                    // An empty file name skips the file lookup and uses the app-wide avatar
                    // resource at index 17.
                    face.setImageResource(CAMApp.osFaceImg[17]);
                }
            }
        } else {
            T.showShort(this, "获取高清头像信息失败");
        }
    }

    /**
     * Hands the target view, the PicInfo, the name prefix and the avatar type to PhotoTransfer;
     * start and finish reports come back through CallBack.
     */
    private void requestAsyncTaskDownloadImg(PicInfo info, String aprefix, int customavatartype) {
        PhotoTransfer photoTransfer = new PhotoTransfer(this, CAMApp.getInstance());
        photoTransfer.setDownloadPicCallBack(new CallBack());
        photoTransfer.downloadPhoto(face, info, aprefix, null, customavatartype);
    }

    private class CallBack implements PhotoTransfer.DownloadPicCallBack {

        @Override
        public void onPreExecute() {
            // The callback forwards its work as messages instead of touching views: what 1 marks
            // the start, and what 2 carries the result code in arg1.
            Message msgPreExecute = new Message();
            msgPreExecute.what = 1;
            handler.sendMessage(msgPreExecute);

        }

        @Override
        public void onPostExecute(int result) {
            Message msgPostExecute = new Message();
            msgPostExecute.what = 2;
            msgPostExecute.arg1 = result;
            handler.sendMessage(msgPostExecute);

        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's looper, where the views may be updated.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                // A result of 0 counts as success, and the file is read again from the same
                // original_ path the first lookup tried; any other result shows a failure toast.
                if (msg.arg1 == 0) {
                    String originalImagePath = FileUtils.getAvatarImagePathDir() + File.separator
                            + "original_"
                            + PhotoTransfer.getCamSuffixPicName(picInfo.getPicName());

                    Bitmap mBitmap = ImageUtils.tryGetBitmap(originalImagePath, -1, 1000000);
                    if (mBitmap != null) {
                        face.setImageBitmap(mBitmap);
                        // Tells the attacher the image changed, so zoom and pan work on the new
                        // bitmap.
                        mAttacher.update();
                    }
                } else {
                    Toast.makeText(BigFaceActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event closes the screen; repeat events from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        } else {
            // 调用系统默认动作
            return super.onKeyDown(keyCode, event);
        }
    }

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * These constants represent the different transform modes. A transform may be in none effect, a single-finger drag
     * to move the image or a two-finger pinch or stretch for changing the scale.
     */
    static final int // current transform mode.
    NONE = 0, DRAG = 1, ZOOM = 2;
    int mode = NONE;

    /**
     * The constants track the positions of the framing point for visual purposes.
     */
    // These three PointF objects trace the position of the
    // pinch or stretch.
    PointF start = new PointF();
    PointF mid = new PointF();
    // float oldDist trace the distance beetween two finger.
    float oldDist = 1f;

    /**
     * Returns the distance between two fingers.
     * 
     * @param event
     *            the pinch or stretch actions of two finger.
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1: points (0,0) and (3,4) give sqrt(9+16)
        // = 5. The event must hold at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * This function computes the middle point of two fingers on the screen.
     * 
     * @param point
     *            receives the middle point of the two fingers.
     * @param event
     *            the pinch or stretch actions of two finger.
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two pointer positions into the given point: (0,0) and (4,6) give (2,3). The
        // caller's PointF is filled in place rather than a new one being returned.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
