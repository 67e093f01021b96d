/*
 * Offers a bottom menu of media sources (take a photo, shoot a video, pick from the album) by
 * building a list of options and handing it to a BottomSelectDialog. The three flags chosen in the
 * constructor decide which options appear, and the other calls pass straight through to that
 * dialog.
 */
package com.cyvonia.cam.android.customform.view;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.cam.android.customform.bean.BottomOptionBean;

import java.util.ArrayList;

public class MediaInputSelDialog {
	public static final int TYPE_TAKE_PHOTO = 0;
	public static final int TYPE_TAKE_VIDEO = 1;
	public static final int TYPE_SEL_FROM_ALBUM = 2;

	private boolean needPhoto = true;
	private boolean needVideo = true;
	private boolean needSelAlbum = true;

	private int usage;

	private BottomSelectDialog bottomSelDlg;
	private ArrayList<BottomOptionBean> dataList;

	public MediaInputSelDialog(Context context, Handler handler,
			boolean needPhoto, boolean needVideo, boolean needSelAlbum) {
		super();
		this.needPhoto = needPhoto;
		this.needVideo = needVideo;
		this.needSelAlbum = needSelAlbum;
		// initData has to run before the dialog is built, because the dialog takes dataList, which
		// stays null until initData fills it.
		initData();
		bottomSelDlg = new BottomSelectDialog(context, handler, dataList);
	}

	/**
	 * Each option's id is its type constant as text, so ids stay stable even when options are left
	 * out; with needPhoto false, the video option comes first in the list but keeps the id "1".
	 */
	private void initData() {
		dataList = new ArrayList<BottomOptionBean>();
		if (needPhoto) {
			dataList.add(new BottomOptionBean(Integer.toString(TYPE_TAKE_PHOTO),
					"拍照"));
		}
		if (needVideo) {
			dataList.add(new BottomOptionBean(Integer.toString(TYPE_TAKE_VIDEO),
					"拍摄视频"));
		}
		if (needSelAlbum) {
			dataList.add(new BottomOptionBean(Integer.toString(TYPE_SEL_FROM_ALBUM),
					"从手机相册选择"));
		}
	}
	
	public void setItemId(String itemId) {
		bottomSelDlg.setItemId(itemId);
	}
	
	public void setMaxCount(int maxCount) {
		bottomSelDlg.setMaxCount(maxCount);
	}

	public void showDialog() {
		bottomSelDlg.showDialog();
	}

	public void hide() {
		bottomSelDlg.hide();
	}

	/**
	 * usage is only stored and returned; no code in this class reads it.
	 */
	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
}
