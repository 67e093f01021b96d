/*
 * Draws a staff avatar with a yellow drop shadow. setData inflates an off-screen
 * CircleTextImageView from view_face and fills it through setFaceImg. It then snapshots that view
 * into a bitmap, builds the shadow paint and switches to a software layer before asking for a
 * redraw. Nothing is drawn until setData has run.
 */
package com.cyvonia.cam.android.attendrank.view.shadow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvonia.cam.android.attendrank.util.AttendRankUtil;
import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

/** 自定义阴影View */
public class CustomShadowView extends View {

	/** 自定义画笔 */
	private Paint mPaint;
	/**
	 * Shared avatar worker taken from CAMApp, or ImageWorker.getInstance when that is null; it is
	 * reconfigured on every setData call.
	 */
	private ImageWorker mImageWorker4Face;
	Bitmap bitmap;

	@TargetApi(11)
	public CustomShadowView(Context context) {
		super(context);
	}

	public CustomShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both fields stay null until setData runs, so the view stays blank before then.
		if (bitmap != null && mPaint != null) {
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}
	}

	@TargetApi(11)
	public void setData(final Staff staff) {
		mImageWorker4Face = CAMApp.getInstance().getAvatarImageWorkerObj();
		if (mImageWorker4Face == null) {
			mImageWorker4Face = ImageWorker.getInstance(getContext());
		}
		// The worker is reset before thumbnail mode, no fade-in and the face18 placeholder are
		// applied.
		mImageWorker4Face.restore();
		mImageWorker4Face.setIsThumb(true);
		mImageWorker4Face.setImageFadeIn(false);
		mImageWorker4Face.setLoadingImage(R.drawable.face18);
		CircleTextImageView flagImg = (CircleTextImageView) LayoutInflater
				.from(getContext()).inflate(R.layout.view_face, null)
				.findViewById(R.id.face);
		setFaceImg(staff, flagImg);
		// The bitmap is captured after setFaceImg fills in text and colour; an avatar that
		// loads later is not reflected.
		bitmap = AttendRankUtil.convertViewToBitmap(flagImg);
		// 设置画笔的颜色和阴影
		CAMLog.e("blacklog", "fbitmap=" + (bitmap == null ? "null" : "not null"));
		mPaint = new Paint();
		// Blur radius 5, offset 8 px right and 7 px down.
		mPaint.setShadowLayer(5.0f, 8.0f, 7.0f, Color.YELLOW); // 影子的颜色为黄色
		// Shadow layers on bitmap drawing render only in a software layer, so without this the
		// shadow may not appear under hardware acceleration.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		postInvalidate();
	}

	/** 设置头像 */
	private void setFaceImg(Staff mStaff, CircleTextImageView faceImg) {
		if (mStaff == null || faceImg == null) {
			return;
		} else {
			faceImg.setTextColor(Color.WHITE);
			if (mStaff != null) {
				AvatarImage faceObject = null;
				String staffName = null;
				// Only the last two characters of a name are shown, so a four-character name
				// "ABCD" becomes "CD"; shorter names stay whole.
				if (mStaff.getName().length() > 2) {
					staffName = mStaff.getName().substring(
							mStaff.getName().length() - 2);
				} else {
					staffName = mStaff.getName();
				}
				faceObject = mStaff.getIconCustom();

				if (faceObject != null) {
					// Type 1 names a 1-based index into CAMApp.osFaceImg, so name "3" picks
					// osFaceImg[2]. Types other than 1 and 2 leave the view with only its white
					// text colour set.
					if (faceObject.getType() == 1) {
						faceImg.setFillColorResource(CAMApp.osFaceImg[Integer
								.parseInt(faceObject.getName()) - 1]);
						faceImg.setImageDrawable(null);
						faceImg.setText(staffName);
					} else if (faceObject.getType() == 2) {
						String standDingAvatar = faceObject.getName();
						if (!StringUtil.isEmpty(standDingAvatar)) {
							int pos = standDingAvatar.indexOf(".");
							PicInfo picInfo = new PicInfo();
							picInfo.setPicName(standDingAvatar);

							String fileId = faceObject.getFileId();
							if (!StringUtil.isEmpty(fileId)) {
								picInfo.setFileId(fileId);
							}
							try {
								// The upload time is the text after the first "_", up to the first
								// "." or the end, so "x_1234.jpg" and "x_1234" both give 1234. A
								// parse failure is swallowed.
								if (pos == -1) {
									String tempTime = standDingAvatar
											.substring(standDingAvatar
													.indexOf("_") + 1,
													standDingAvatar.length());
									picInfo.setUploadTime(Long.valueOf(tempTime));
								} else {
									String tempTime = standDingAvatar
											.substring(
													standDingAvatar
															.indexOf("_") + 1,
													pos);
									picInfo.setUploadTime(Long.valueOf(tempTime));
								}
							} catch (Exception e) {

							}
							// A zero upload time falls back to fill colour 17 with the name text,
							// the same as an empty name or a missing icon.
							if (picInfo.getUploadTime() == 0) {
								faceImg.setImageDrawable(null);
								faceImg.setFillColorResource(CAMApp.osFaceImg[17]);
								faceImg.setText(staffName);
							} else {
								picInfo.setStaffID(CAMApp.getInstance()
										.getSelfId());
								// The text is cleared so the initials do not overlay the image
								// loaded into faceImg at "small" size.
								faceImg.setTag(0);
								faceImg.setText("");
								mImageWorker4Face.loadImage(0, picInfo,
										faceImg, null, "small", null, 5);
							}
						} else {
							faceImg.setImageDrawable(null);
							faceImg.setFillColorResource(CAMApp.osFaceImg[17]);
							faceImg.setText(staffName);
						}
					}
				} else {
					faceImg.setImageDrawable(null);
					faceImg.setFillColorResource(CAMApp.osFaceImg[17]);
					faceImg.setText(staffName);
				}
			}
		}

	}
}
