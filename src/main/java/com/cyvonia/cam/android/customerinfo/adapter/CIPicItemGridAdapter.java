/*
 * Feeds a photo grid for customer pictures. An entry flagged isAddImg shows a drawable whose
 * resource id is stored as its picture name. Every other entry shows an upload-status overlay and
 * an image loaded from the wait-upload directory, or fetched through the supplied ImageWorker when
 * the file isn't there. Helper methods return the real photos (add entries skipped) as paths or
 * PicInfo objects and edit the list in place.
 */
package com.cyvonia.cam.android.customerinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 客户图片适配器
 */
public class CIPicItemGridAdapter extends BaseAdapter {

	private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
	private Context mContext;// 上下文对象
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Column count used to work out the cell width while listItemWidth is still -1.
	 */
	private int listItemGridColumns = 4;
	/**
	 * The value -1 means no width has been set, so getView computes one from the screen and the
	 * column count.
	 */
	private int listItemWidth = -1;
	private ImageWorker mImageWorker;
	/**
	 * The adapter-level position passed to ImageWorker.loadImage; it is separate from getView's
	 * row position.
	 */
	private int position;
	/**
	 * Flag passed as the last argument of ImageWorker.loadImage.
	 */
	private int funciton;
	
	private static class MyGridViewHolder {
		ImageView imageView;
		ImageView baffleView;
		TextView progressView;
		RelativeLayout itemLayout;
	}

	public CIPicItemGridAdapter(int position, ArrayList<PicInfo> picInfoList,
			Context context, ImageWorker Worker, int flag) {
		this.picInfoList = picInfoList;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mImageWorker = Worker;
		this.position = position;
		this.funciton = flag;
	}

	@Override
	public int getCount() {
		return picInfoList == null ? 0 : picInfoList.size();
	}

	@Override
	public PicInfo getItem(int position) {
		return picInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder holder;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent,
					false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			holder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
			holder.progressView = (TextView) convertView.findViewById(R.id.progress_text);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
			// The width is fixed when a view is first inflated, so setListItemGridWidth only
			// affects views created afterwards.
			int width = 0;
			if (listItemWidth == -1) {
				width = PicInfo.getPhotoItemWitdh(mContext, listItemGridColumns);
			} else {
				width = listItemWidth;
			}
			// One params object sizes both the image and the overlay as the same centred square.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.imageView.setLayoutParams(params);
			holder.baffleView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}

		PicInfo picInfo = getItem(position);
		if (picInfo.isAddImg()) {
			try {
				// For the add entry, the picture name is parsed as a drawable resource id; any
				// failure falls back to empty_photo.
				int res = Integer.parseInt(picInfo.getPicName());
				holder.imageView.setImageDrawable(mContext.getResources().getDrawable(res));
				holder.baffleView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
			} catch (Exception e) {
				holder.imageView.setImageResource(R.drawable.empty_photo);
				holder.baffleView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
			}
			// Cancel the padding and background, display the default add button
			holder.itemLayout.setPadding(0, 0, 0, 0);
			holder.itemLayout.setBackgroundResource(0);
		} else {
			// empty_photo is shown first, so a recycled cell doesn't show the previous picture
			// while loading.
			holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
			// An upload time of 0 marks a picture not yet uploaded. Progress 0 shows 待上传, 1 to 99
			// shows a percentage such as 45%, exactly 100 hides the overlay, and anything above
			// 100 shows 上传失败.
			if (picInfo.getUploadTime() == 0) {
				holder.baffleView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.VISIBLE);
				if (picInfo.getUpload_progress() < 100) {
					if (picInfo.getUpload_progress() == 0) {
						holder.progressView.setText("待上传");
					} else {
						holder.progressView.setText(picInfo.getUpload_progress() + "%");
					}
				} else if (picInfo.getUpload_progress() == 100) {
					holder.progressView.setVisibility(View.GONE);
					holder.baffleView.setVisibility(View.GONE);
				} else {
					holder.progressView.setText("上传失败");
				}
			} else {
				holder.baffleView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);
			}
			final String imagePath = getWaitPath() + File.separator
					+ picInfo.getPicName();
			CAMLog.d("MyDebug", "imagePath:" + imagePath);
			File imageFile = new File(imagePath);
			// A local file in the wait-upload directory is loaded by path; otherwise the worker
			// fetches the small version using this.position and funciton.
			if (imageFile.exists()) {
				mImageWorker.loadImage(imagePath, holder.imageView);
			} else {
				mImageWorker
						.loadImage(this.position, picInfo, holder.imageView, null, "small", null, funciton);
			}
			// show redSquare
			if (picInfo.showRedSquare) {
				// A red border is drawn as 1dp of padding over the red_square_bg background;
				// otherwise padding and background are cleared so recycled cells lose the border.
				int padding = DensityUtil.dip2px(mContext, 1.0f);
				holder.itemLayout.setPadding(padding, padding, padding, padding);
				holder.itemLayout.setBackgroundResource(R.drawable.red_square_bg);
			}else {
				holder.itemLayout.setPadding(0, 0, 0, 0);
				holder.itemLayout.setBackgroundResource(0);
			}
		}
		return convertView;
	}
	
	public String getWaitPath() {
		return FileUtils.getWaitUpImagePathDir(FileUtils.customerinfoPicPathDir);
	}

	/**
	 * The directory and name are joined with no separator, so getImgeDirectory must end with one.
	 */
	public ArrayList<String> getPhotoPaths() {
		ArrayList<String> photoPaths = new ArrayList<String>();
		for (int i = 0; i < picInfoList.size(); i++) {
			PicInfo picinfo = picInfoList.get(i);
			if (!picinfo.isAddImg()) {
				photoPaths.add(picinfo.getImgeDirectory() + picinfo.getPicName());
			}
		}
		return photoPaths;
	}
	
	/**
	 * Returns the same PicInfo objects, not copies, after stamping each with the current user's
	 * id.
	 */
	public ArrayList<PicInfo> getPicInfo(){
		ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
		for (int i = 0; i < picInfoList.size(); i++) {
			PicInfo picinfo = picInfoList.get(i);
			if (!picinfo.isAddImg()) {
				//设置StaffID
				picinfo.setStaffID(CAMApp.getInstance().getSelfId());
				infos.add(picinfo);
			}
		}
		return infos;
	}
	
	/**
	 * This does not call notifyDataSetChanged, so the caller must refresh the grid.
	 */
	public void setPicList(ArrayList<PicInfo> picInfoList) {
		this.picInfoList = picInfoList;
	}

	public void setListItemGridWidth(int listItemWidth) {
		this.listItemWidth = listItemWidth;
	}

	/**
	 * The position must be between 0 and the list size; otherwise ArrayList.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addItem(int position, PicInfo data) {
		picInfoList.add(position, data);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		picInfoList.remove(position);
		notifyDataSetChanged();
	}

}
