/*
 * Backs a grid of picture thumbnails for one flow-center row. getView inflates or reuses a cell
 * and sizes both the picture and its overlay to one square side, then setView fills the cell. For
 * entries with functiontype 0, setView maps functionid through getFunction and builds a "small_"
 * path with getPicPath. It then either shows a drawable resource or hands loading to the
 * ImageWorker, with the upload progress drawn over the picture. Other entries are decoded from a
 * cached ".cam" file, and FlowCenterPicDownloadUtil fetches them when decoding gives nothing or
 * throws.
 */
package com.cyvonia.cam.android.flowcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.flowcenter.bean.FileInfo;
import com.cyvonia.cam.android.flowcenter.task.FlowCenterPicDownloadUtil;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.ImageDetailFragment;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 流程中心中查看图片GridAdapter
 * 
 */
public class FlowCenterListPicGridAdapter extends BaseAdapter {
	/** 图片信息list */
	private ArrayList<FileInfo> picInfoList = new ArrayList<FileInfo>();
	/** 上下文*/
	private Context mContext;
	/** LayoutInflater*/
	private LayoutInflater mLayoutInflater;
	/** ImageWorker*/
	private ImageWorker mImageWorker;
	/** 列数*/
	private int listItemGridColumns = 3;
	/** 项目宽*/
	private int listItemWidth = -1;
	/** 流程中心图片下载*/
	private FlowCenterPicDownloadUtil util;
	/** position*/
	private int position;
	/**
	 * Function code written by setView just before getPicPath and loadImage use it; it is shared
	 * by all cells and only meaningful within one setView call.
	 */
	private int funciton;

	/**
	 * position names the owning row and is passed unchanged as the first argument of every
	 * ImageWorker.loadImage call; picInfoList is kept by reference.
	 */
	public FlowCenterListPicGridAdapter(int position,
			ArrayList<FileInfo> picInfoList, Context context,
			ImageWorker imageWorker) {
		this.picInfoList = picInfoList;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mImageWorker = imageWorker;
		this.position = position;
		util = new FlowCenterPicDownloadUtil();
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the grid stays empty; getItem has no such guard.
		return picInfoList == null ? 0 : picInfoList.size();
	}

	@Override
	public FileInfo getItem(int position) {
		return picInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		MyGridViewHolder holder;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			view = mLayoutInflater.inflate(R.layout.gridview_item, parent,
					false);
			holder.imageView = (ImageView) view.findViewById(R.id.album_image);
			holder.baffleView = (ImageView) view.findViewById(R.id.wait_upload_image);
			holder.progressView = (TextView) view.findViewById(R.id.progress_text);
			// 图片宽高取列宽，未指定时按列数计算
			int width;
			// -1 means setListItemGridWidth was never called, so the side is derived from the
			// column count, which is 3 here.
			if (listItemWidth == -1) {
				width = PicInfo.getPhotoItemWitdh(mContext,
						listItemGridColumns);
			} else {
				width = listItemWidth;
			}
			// One params object is shared by the picture and the overlay, so the overlay covers
			// the square thumbnail exactly, centered both ways.
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, width);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.imageView.setLayoutParams(params);
			
			holder.baffleView.setLayoutParams(params);
			// Sizing runs only for newly inflated cells, so a recycled cell keeps the width it was
			// created with.
			view.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
			view = convertView;
		}
		setView(holder, position);
		return view;
	}

	/**
	 * Views of one grid cell: the thumbnail, the overlay above it and the progress label.
	 */
	private static class MyGridViewHolder {
		public ImageView imageView;
		public ImageView baffleView;
		public TextView progressView;
	}
	
	/**
	 * 设置ImageView中显示的图片
	 * @param holder
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	private void setView(MyGridViewHolder holder,
			int position) {
		FileInfo info = getItem(position);
		PicInfo picInfo = info.getPicInfo();
		// Both overlay views are hidden first because a recycled cell may still show them from its
		// previous item.
		holder.baffleView.setVisibility(View.GONE);
		holder.progressView.setVisibility(View.GONE);
		if(info.functiontype==0){
			// A functionid that is not a number throws NumberFormatException out of getView. 15
			// maps to 11 and anything else maps to -1.
			funciton=getFunction(Integer.parseInt(info.functionid));
			String smallPath = getPicPath(
					funciton, picInfo);
			if (!StringUtil.isEmpty(smallPath)) {
				// A path with no '/' is read as a decimal drawable resource id; a parse failure or
				// a missing resource falls back to the empty photo.
				if (smallPath.indexOf("/") == -1) {
					try {
						Drawable d = mContext.getResources().getDrawable(
								Integer.parseInt(smallPath));
						holder.imageView.setImageDrawable(d);
					} catch (Exception e) {
						holder.imageView.setImageResource(R.drawable.empty_photo);
					}
		
				} else {
					holder.imageView.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.empty_photo));
					if(picInfo == null){
						return;
					}
					// Progress 1 to 99 shows the overlay with a percentage, for example 42 gives
					// "42%". 0 shows "待上传", exactly 100 hides the overlay, and anything above 100
					// shows "上传失败".
					if(picInfo.getUpload_progress()<100){
						holder.baffleView.setVisibility(View.VISIBLE);
						holder.progressView.setVisibility(View.VISIBLE);
						if(picInfo.getUpload_progress() == 0){
							holder.progressView.setText("待上传");
						}else{
							holder.progressView.setText(picInfo.getUpload_progress()+"%");
						}
					}else if(picInfo.getUpload_progress() == 100){
						holder.progressView.setVisibility(View.GONE);
						holder.baffleView.setVisibility(View.GONE);
					}else{
						holder.baffleView.setVisibility(View.VISIBLE);
						holder.progressView.setVisibility(View.VISIBLE);
						holder.progressView.setText("上传失败");
					}
					// Loads the "small" variant using the mapped function code; the empty photo
					// set above stays until the worker replaces it.
					mImageWorker
					.loadImage(this.position, picInfo, holder.imageView, null, "small",null,funciton);
				}
			} else {
				holder.imageView.setImageResource(R.drawable.empty_photo);
			}
		}else{
			// The cache file is the custom form directory plus the entry's MD5 string and ".cam".
			String path = FileUtils.getCustomForm()+File.separator+info.getMD5String()+".cam";
			try {
				
				// decodeFile returns null for a missing or undecodable file; both null and any
				// exception fall through to the download util.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if(bitmap!=null){
					holder.imageView.setImageBitmap(bitmap);
				}else{
					util.loadImage(info, holder.imageView);
				}
				
			} catch (Exception e) {
				util.loadImage(info, holder.imageView);
			}
		}
	}
	/**
	 * 获取图片路径
	 * @param functionid
	 * @param picInfo
	 * @return
	 */
	private String getPicPath(int functionid, PicInfo picInfo) {
		
		// An empty root path for the function or a missing picture info gives null, which setView
		// shows as the empty photo.
		String rootPath = ImageDetailFragment.getRootPath(functionid);
		// With rootPath "R" and picName "a.jpg" the result is "R" + separator + "small_a.jpg"; an
		// empty root or a null picInfo gives null.
		if (!StringUtil.isEmpty(rootPath) && picInfo != null) {
			String path = rootPath + File.separator
					+ "small_" + picInfo.getPicName();
			return path;

		}
		return null;
	}

	/**
	 * 设置项目宽
	 * @param listItemWidth
	 */
	public void setListItemGridWidth(int listItemWidth){
		// Read only when a cell is inflated, so it must be set before the grid first lays out to
		// affect every cell.
		this.listItemWidth = listItemWidth;
	}
	/**
	 * Only functionid 15 has a mapping (to 11); every other value gives -1, which still goes to
	 * getRootPath.
	 */
	private int getFunction(int type) {
		int funciton;
		switch (type) {
		case 15:
			funciton = 11;
			break;
		default:
			funciton = -1;
			break;
		}
		return funciton;
	}

}
