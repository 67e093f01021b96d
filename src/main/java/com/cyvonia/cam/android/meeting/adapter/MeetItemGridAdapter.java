/*
 * Shows a grid of meeting photos, four columns wide by default, each in a square cell with an
 * overlay that reports upload state. An entry flagged as the add tile is drawn from a drawable
 * resource id stored in its picture name. Other entries show a placeholder, then load a local copy
 * from the waiting-upload folder if it exists, or else fetch a small version through the shared
 * ImageWorker. The helper getters return only the real photos and leave out the add tile.
 */
package com.cyvonia.cam.android.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class MeetItemGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	/** 每行的列数目 **/
	private int listItemGridColumns = 4;
	/**
	 * A value of -1 means no width was set, so getView computes one from the screen and the column
	 * count.
	 */
	private int listItemWidth = -1;

	/** 照片列表 **/
	private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();

	private ImageWorker mImageWorker;

	/**
	 * The owning list position, passed on to ImageWorker when a remote image is loaded; it is
	 * unrelated to the cell position in getView.
	 */
	private int position;
	
	private int funciton;

	/**
	 * 设置gridview的适配器为GridViewAdapt
	 * 
	 * @param list
	 *            集合
	 * @param context
	 *            上下文
	 */
	public MeetItemGridAdapter(int position,
			ArrayList<PicInfo> list, Context context,
			ImageWorker mImageWorker,int function) {
		this.picInfoList = list;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mImageWorker = mImageWorker;
		this.position = position;
		funciton=function;
	}

	public int getCount() {
		return picInfoList == null ? 0 : picInfoList.size();
	}

	public PicInfo getItem(int position) {
		// There is no guard here, so a null list or an out-of-range index throws.
		return picInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder gridHolder;
		if (convertView == null) {
			gridHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item,
					parent, false);
			gridHolder.imageView = (ImageView) convertView
					.findViewById(R.id.album_image);
			gridHolder.baffleView = (ImageView) convertView
					.findViewById(R.id.wait_upload_image);
			gridHolder.progressView = (TextView) convertView
					.findViewById(R.id.progress_text);
			// 动态计算适合屏幕的正方型照片的宽度
			int itemWidth = listItemWidth;
			// Cell size is fixed only when a cell is inflated, so a width set later applies only
			// to cells inflated afterwards.
			if (listItemWidth == -1) {
				itemWidth = PicInfo.getPhotoItemWitdh(this.mContext,
						listItemGridColumns);
			}

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					itemWidth, itemWidth);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			gridHolder.imageView.setLayoutParams(param);
			gridHolder.baffleView.setLayoutParams(param);

			convertView.setTag(gridHolder);
		} else {
			gridHolder = (MyGridViewHolder) convertView.getTag();
		}
		PicInfo item = getItem(position);

		// 如果是添加图标
		if (item.isAddImg()) {
			try {
				// The add tile keeps a drawable resource id as its picture name; if it does not
				// parse as an integer or load, the empty photo is shown instead.
				int resID = Integer.parseInt(item.getPicName());
				gridHolder.imageView.setImageDrawable(mContext.getResources()
						.getDrawable(resID));
				gridHolder.baffleView.setVisibility(View.GONE);
				gridHolder.progressView.setVisibility(View.GONE);
			} catch (Exception e) {
				gridHolder.imageView.setImageResource(R.drawable.empty_photo);
				gridHolder.baffleView.setVisibility(View.GONE);
				gridHolder.progressView.setVisibility(View.GONE);
			}

		} else {
			// The placeholder is set first so that a recycled cell does not show the previous
			// photo while the new image loads.
			gridHolder.imageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.empty_photo));
			// An upload time of 0 marks a photo that is not yet uploaded, and its overlay reports
			// progress. For progress 0 it shows the waiting label, for 45 it shows "45%", for
			// exactly 100 it hides the overlay, and above 100 it shows the failure label.
			if (item.getUploadTime() == 0) {
				gridHolder.baffleView.setVisibility(View.VISIBLE);
				gridHolder.progressView.setVisibility(View.VISIBLE);
				if (item.getUpload_progress() < 100) {
					if (item.getUpload_progress() == 0) {
						gridHolder.progressView.setText("待上传");
					} else {
						gridHolder.progressView.setText(item
								.getUpload_progress() + "%");
					}
				} else if (item.getUpload_progress() == 100) {
					gridHolder.progressView.setVisibility(View.GONE);
					gridHolder.baffleView.setVisibility(View.GONE);
				}else{
					gridHolder.progressView.setText("上传失败");
				}
			} else {
				gridHolder.baffleView.setVisibility(View.GONE);
				gridHolder.progressView.setVisibility(View.GONE);
			}
			// Outside function 20 the folder is empty, so the path reduces to the separator
			// followed by the picture name.
			String filePath = getWaitPath(funciton) + File.separator + item.getPicName();
			File file = new File(filePath);
			if (file.exists()) {
				this.mImageWorker.loadImage(filePath,
						gridHolder.imageView);
			} else {
				// Used when no local copy exists; the worker is given the list position, the item,
				// the "small" size and the function.
				this.mImageWorker.loadImage(this.position, item,
						gridHolder.imageView, null, "small", null,funciton);
			}
		}
		return convertView;
	}

	/**
	 * Returns the waiting-upload image folder for meeting photos only when function is 20, and an
	 * empty string otherwise.
	 */
	public String getWaitPath(int function)
	{
		String pathDir="";
		if(function==20)
		{
			pathDir=FileUtils
					.getWaitUpImagePathDir(FileUtils.waitMeetPicPathDir);
		}
		return pathDir;
	}
	public ArrayList<String> getPhotoPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < picInfoList.size(); i++) {
			PicInfo info = picInfoList.get(i);
			if (!info.isAddImg()) {
				// The directory and the name are joined with nothing in between, so the directory
				// must already end with a separator.
				paths.add(info.getImgeDirectory() + info.getPicName());
			}
		}

		return paths;
	}

	public ArrayList<PicInfo> getPicInfo() {
		ArrayList<PicInfo> paths = new ArrayList<PicInfo>();
		for (int i = 0; i < picInfoList.size(); i++) {
			PicInfo info = picInfoList.get(i);
			if (!info.isAddImg()) {
				paths.add(info);
			}
		}

		return paths;

	}

	public void setPicList(ArrayList<PicInfo> picList) {
		// Unlike addItem and removeItem, this does not call notifyDataSetChanged, so the caller
		// must refresh the grid.
		this.picInfoList = picList;
	}

	/**
	 * 设置gridview中每一个item的宽度
	 * 
	 * @param itemWidth
	 *            item的宽度
	 */
	public void setListItemGridWidth(int itemWidth) {
		this.listItemWidth = itemWidth;

	}

	public void addItem(int index, PicInfo path) {
		picInfoList.add(index, path);
		notifyDataSetChanged();

	}

	public void removeItem(int index) {
		picInfoList.remove(index);
		notifyDataSetChanged();
	}

	private static class MyGridViewHolder {
		ImageView imageView;
		ImageView baffleView;
		TextView progressView;
	}
}
