/*
 * Stand-in for the BGA QR code scanner (cn.bingoogolapple.qrcode), which is not served here.
 * A small working replacement on the platform camera and zxing core: the scanning view. startCamera opens the back camera
 * (android.hardware.Camera) and shows its preview; after startSpot each preview frame is
 * decoded until one holds a code, which goes to the delegate on the main thread.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

@SuppressWarnings("deprecation")
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError(Exception e);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView preview;
    private final View scanRect;
    protected Delegate mDelegate;
    private Camera camera;
    private boolean spotting;
    private volatile boolean decoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanRect = new View(context);
        scanRect.setBackgroundColor(Color.argb(48, 255, 255, 255));
        scanRect.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(0, 0);
        lp.addRule(CENTER_IN_PARENT);
        addView(scanRect, lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h) * 2 / 3;
        LayoutParams lp = (LayoutParams) scanRect.getLayoutParams();
        lp.width = side;
        lp.height = side;
        scanRect.setLayoutParams(lp);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Decodes one preview frame (NV21); the text found, or null. */
    protected abstract String processData(byte[] data, int width, int height);

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(preview.getHolder());
            } else {
                camera.setPreviewTexture(new SurfaceTexture(0));
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError(e);
            }
        }
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    public void hiddenScanRect() {
        scanRect.setVisibility(GONE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || decoding || data == null || cam == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        final int w = size.width;
        final int h = size.height;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = processData(data, w, h);
                decoding = false;
                if (text == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spotting && mDelegate != null) {
                            spotting = false;
                            mDelegate.onScanQRCodeSuccess(text);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
