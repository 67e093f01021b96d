package com.cyvonia.cam.android.customform.plugin.camera.video.maker2;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：在 SurfaceView 上显示相机画面，界面尺寸变化或换相机（refreshCamera）时重新开始预览。
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	/** 换用另一台相机（或重新打开后的相机）并重新开始预览。 */
	public void refreshCamera(Camera camera) {
		this.camera = camera;
		startPreview(getHolder());
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception ignored) {
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception ignored) {
			}
		}
	}
}
