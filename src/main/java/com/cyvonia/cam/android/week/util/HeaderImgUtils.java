/*
 * Fills an ImageView with a staff member's avatar when the AsyncTask finishes. No work is done in
 * the background. onPostExecute looks up the staff id in the tenant staff map, taken at
 * construction, and setHeadImage chooses what to show from the avatar's type. The choices are a
 * text circle from the name's last two characters, or a picture loaded through the ImageWorker set
 * up in the constructor. Unknown staff or a null avatar get the default chat head drawable.
 */
package com.cyvonia.cam.android.week.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.HashMap;

public class HeaderImgUtils extends AsyncTask<String, Integer, String>{

	private CAMApp app = CAMApp.getInstance();
	/**
	 * Staff lookup table for the tenant current at construction time, keyed by the staff id that
	 * onPostExecute passes in.
	 */
	private HashMap<String, Staff> map = app.getStaffMap(app.getTenant(), false);
	
	public HeaderImgUtils(String staffid, ImageView imageview){
		this.staffid = staffid;
		imageView = imageview;
		
		// Uses the app's avatar worker if it exists, otherwise the ImageWorker singleton. It is
		// then restored and set to thumbnails, no fade-in and a placeholder before any load.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		if(mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(CAMApp.getInstance());			
		}
		mImageWorker.restore();
		
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		// Nothing runs in the background; onPostExecute runs on the UI thread, so it may touch the
		// ImageView.
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Staff staff = map.get(staffid);
		if (staff != null) {
			setHeadImage(staff,imageView);
		} else {
			imageView.setImageResource(R.drawable.chat_default_head);
		}
	}
	
	private void setHeadImage(Staff staff,ImageView imageView) {
		AvatarImage avatarimg = staff.getIconCustom();
		String name = "";
		// The label is the last two characters of the name, so "Alexander" gives "er"; names of
		// two or fewer characters are used whole.
		if(staff.getName().length() > 2){
			name = staff.getName().substring(staff.getName().length()-2);
		}else{
			name = staff.getName();
		}
		if (avatarimg != null) {
			switch (avatarimg.getType()) {
			case 0:
				View viewImg = LayoutInflater.from(app).inflate(
						R.layout.header_img, null);
				// Type 0 draws the text circle with the first osFaceImg entry as its fill.
				int color1 = CAMApp.osFaceImg[0];
				Bitmap bitmap = getViewBitmap(viewImg, name, color1);
				imageView.setImageBitmap(bitmap);
				break;
			case 1:
				viewImg = LayoutInflater.from(app).inflate(R.layout.header_img,
						null);
				// Type 1 keeps a 1-based index in the avatar name, so name "3" selects
				// osFaceImg[2]; a name that is not a number throws here.
				Integer type = Integer.valueOf(avatarimg.getName());
				int color = CAMApp.osFaceImg[type - 1];
				bitmap = getViewBitmap(viewImg, name, color);
				imageView.setImageBitmap(bitmap);
				break;
			case 2:
				setface(avatarimg,imageView);
				break;
			// Other types leave the ImageView as it was.
			default:
				break;
			}
		} else {
			imageView.setImageResource(R.drawable.chat_default_head);
		}
	}
	
	private Bitmap getViewBitmap(View viewImg, String name, int color) {
		viewImg.setDrawingCacheEnabled(true);
		// The inflated view is not attached, so it must be measured with UNSPECIFIED and laid out
		// at its natural size before the drawing cache has any content.
		viewImg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		viewImg.layout(0, 0, viewImg.getMeasuredWidth(),
				viewImg.getMeasuredHeight());
		CircleTextImageView textImg = (CircleTextImageView) viewImg
				.findViewById(R.id.circleImg);
		textImg.setText(name);
		textImg.setTextColor(Color.WHITE);
		textImg.setFillColorResource(color);
		textImg.setImageDrawable(null);
		viewImg.buildDrawingCache();
		Bitmap bitmap = viewImg.getDrawingCache();
		// The returned bitmap is built from the drawing cache with createBitmap rather than
		// returning the cache object itself.
		Bitmap newbitmap = Bitmap.createBitmap(bitmap);
		return newbitmap;
	}
	
	private void setface(AvatarImage avatarimg,ImageView imageView) {
		String fileName = avatarimg.getName();
		if (!StringUtil.isEmpty(fileName)) {
			int index = fileName.indexOf(".");
			PicInfo picinfo = new PicInfo();
			picinfo.setPicName(fileName);
			if (!StringUtil.isEmpty(avatarimg.getFileId())) {
				picinfo.setFileId(avatarimg.getFileId());
				// the upload time is the part of the file name after "_" and before the extension
				try {
					// Without a dot, the parse runs to the end: "face_1700" gives 1700. With no
					// "_", indexOf gives -1, so parsing starts at index 0.
					if (index == -1) {
						Long postFix = Long.valueOf(fileName.substring(
								fileName.indexOf("_") + 1, fileName.length()));
						picinfo.setUploadTime(postFix);
					} else {
						Long postFix = Long.valueOf(fileName.substring(
								fileName.indexOf("_") + 1, index));
						picinfo.setUploadTime(postFix);
					}
				} catch (Exception e) {
				}
				// A zero upload time draws a text circle that shows the whole file name instead of
				// starting a download.
				if (picinfo.getUploadTime() == 0) {
					View viewImg = LayoutInflater.from(app).inflate(
							R.layout.header_img, null);
					int color = CAMApp.osFaceImg[0];
					Bitmap bitmap = getViewBitmap(viewImg, fileName, color);
					imageView.setImageBitmap(bitmap);
				} else {
					// The picture is loaded into imageView by the worker only when there is a file
					// id and a nonzero upload time.
					picinfo.setStaffID(staffid);
					mImageWorker.loadImage(0,
							picinfo, imageView, null, "small",
							new PhotoTransfer.DownloadPicCallBack() {

								@Override
								public void onPostExecute(int downloadResult) {

								}

								@Override
								public void onPreExecute() {

								}
							}, 5);

				}
			} else {
				// With no file id, the same text-circle fallback is used, again showing the file
				// name.
				View viewImg = LayoutInflater.from(app).inflate(
						R.layout.header_img, null);
				int color = CAMApp.osFaceImg[0];
				Bitmap bitmap = getViewBitmap(viewImg, fileName, color);
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// An empty file name also gets the text circle, drawn with that empty name.
			View viewImg = LayoutInflater.from(app).inflate(
					R.layout.header_img, null);
			int color = CAMApp.osFaceImg[0];
			Bitmap bitmap = getViewBitmap(viewImg, fileName, color);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	private ImageView imageView;
	private String staffid;
	private ImageWorker mImageWorker;
}
