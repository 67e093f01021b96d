/*
 * Pages a list of FileBean entries in a ViewPager, one zoomable PhotoView page per entry, inflated
 * in instantiateItem and removed in destroyItem. Entries with mediaType 0 are shown as images, and
 * a tap posts message 100 to the host Handler. Entries with mediaType 1 show their thumbnail under
 * a play icon, which opens VideoPlayerActivity. The pager reports the visible page through
 * setPrimaryItem, which getPrimaryItem then exposes. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page.
 */
package com.cyvonia.cam.android.customform.view.photoview.instance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvonia.cam.android.customform.plugin.camera.util.CustfImageLoader;
import com.cyvonia.cam.android.customform.plugin.camera.video.player.instance.VideoPlayerActivity;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoView;
import com.cyvonia.cam.android.phone.uploadphoto.photoview.PhotoViewAttacher;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;

/**
 * 
 * 简介 ：图片查看适配器
 */
public class ImageScaleAdapter extends PagerAdapter {

	/**
	 * Backing list, read directly by position; a null list makes getCount return zero pages.
	 */
	private ArrayList<FileBean> mPicData;
	private Context mContext;
	private Handler handler;

	private CustfImageLoader mCustfImageLoader;
	
	/**
	 * Page view last marked primary by the pager; null until the pager first calls setPrimaryItem.
	 */
	private View mCurrentView;

	public ImageScaleAdapter(Context mContext, ArrayList<FileBean> mPicData,
			CustfImageLoader mCustfImageLoader, Handler handler) {
		this.mPicData = mPicData;
		this.mContext = mContext;
		this.mCustfImageLoader = mCustfImageLoader;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		if (mPicData != null) {
			return mPicData.size();
		}
		return 0;
	}

	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    super.setPrimaryItem(container, position, object);
	    // The object passed in is the view returned by instantiateItem, so the cast always holds
	    // for this adapter.
	    mCurrentView=(View)object;
	}
	
	public View getPrimaryItem(){
		return mCurrentView;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pageritem_photoview, container, false);
		PhotoView pv = (PhotoView) view.findViewById(R.id.pv);
		ImageView imgPlay = (ImageView) view.findViewById(R.id.img_play);
		
		// Final so the click listeners below can capture it; a null entry leaves the inflated page
		// without content or listeners.
		final FileBean picBean = mPicData.get(position);
		if (picBean != null) {
			if (picBean.mediaType == 0) {
				imgPlay.setVisibility(View.GONE);
				// The whole bean goes to the loader, unlike the video branch, which passes only
				// the thumbnail path.
				mCustfImageLoader.loadImage(picBean, pv);
				pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						// 通知宿主图片被点击
						if (handler != null) {
							// Sends only the what code 100, with no payload; the host decides how
							// to react to a tap.
							handler.sendEmptyMessage(100);
						}
					}
				});
			} else if (picBean.mediaType == 1) {
				imgPlay.setVisibility(View.VISIBLE);
				mCustfImageLoader.loadImage(picBean.thumbPath, pv);

				// Taps on a video thumbnail do nothing; only the play icon starts playback.
				pv.setOnPhotoTapListener(null);
				imgPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Playback needs at least one of url, id or path; otherwise a toast is
						// shown instead of starting the player.
						if (picBean != null
								&& (!TextUtils.isEmpty(picBean.getUrl())
										|| !TextUtils.isEmpty(picBean.getId()) || !TextUtils
											.isEmpty(picBean.getPath()))) {
							Intent mIntent = new Intent();
							mIntent.setClass(mContext, VideoPlayerActivity.class);
							mIntent.putExtra("file", picBean);
							mContext.startActivity(mIntent);
						} else {
							T.showShort(mContext, "视频文件损坏，请重启软件刷新后重试");
						}
					}
				});
			}
		}
		// The page must be attached to the container before it is returned, because destroyItem
		// later removes the same view.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every existing page is treated as gone on notifyDataSetChanged, so pages are recreated
		// from the current list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself serves as the key object, so identity comparison is enough.
		return view == object;
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}

	}
}
