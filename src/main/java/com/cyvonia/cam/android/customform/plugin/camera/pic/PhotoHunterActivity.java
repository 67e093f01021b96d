package com.cyvonia.cam.android.customform.plugin.camera.pic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cyvonia.cam.android.customform.util.CustfFileUtils;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;

/**
 * 表单拍照：用系统相机拍一张照片存到表单缓存目录，结果以 "filebean"（本应用拍摄的图片）和 "itemid" 交回。
 */
public class PhotoHunterActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;
	private String itemId;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemId = getIntent().getStringExtra("itemid");
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("path");
			photoFile = path == null ? null : new File(path);
			return;
		}
		File dir = new File(CustfFileUtils.getCacheRootPathDir());
		dir.mkdirs();
		photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Uri uri = FileProvider.getUriForFile(this, "com.cyvonia.cam.android.phone.fileprovider", photoFile);
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(capture, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			T.show(this, "无法打开相机");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("path", photoFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && photoFile != null && photoFile.isFile() && photoFile.length() > 0) {
			FileBean bean = new FileBean();
			bean.setPath(photoFile.getPath());
			bean.setName(photoFile.getName());
			bean.setSize(photoFile.length());
			bean.mediaType = FileBean.MEDIA_TYPE_PHOTO;
			bean.isMadeByCam = true;
			bean.customFormItemId = itemId;
			Intent result = new Intent();
			result.putExtra("filebean", bean);
			result.putExtra("itemid", itemId);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
