/*
 * Binds a list of PicInfo records to square grid cells and hands each picture to the shared
 * ImageWorker to load its small version. Each cell shows a placeholder image, an upload overlay
 * and a progress label. The outer position and function code given to the constructor go unchanged
 * to every loadImage call, so one adapter serves one outer item. Cell size comes from a
 * four-column calculation unless setListItemGridWidth supplied a fixed width before the cells were
 * inflated.
 */
package com.cyvonia.cam.android.application.adapter;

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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class ApplyItemGridAdapter extends BaseAdapter {
	
	private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageWorker mImageWorker;
	private int listItemGridColumns = 4;	//设置宫格显示数为4
	/**
	 * -1 means no fixed width, so getView derives the width from listItemGridColumns.
	 */
	private int listItemWidth = -1;
	/**
	 * Position of the owning item, not of a grid cell; it is forwarded to ImageWorker.loadImage
	 * for every picture.
	 */
	private int position;
	private int funciton;
	
	public ApplyItemGridAdapter(int position,ArrayList<PicInfo> picInfoList,Context context, ImageWorker imageWorker,int function){
		this.picInfoList = picInfoList;
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mImageWorker = imageWorker;
		this.position = position;
		this.funciton = function;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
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
		MyGridViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			viewHolder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
			viewHolder.progressView = (TextView) convertView.findViewById(R.id.progress_text);
			int itemWidth;
			// Width is set only when a cell is first inflated, so a width given after that does
			// not resize recycled cells.
			if (listItemWidth == -1) {
				itemWidth = PicInfo.getPhotoItemWitdh(mContext,listItemGridColumns);
			} else {
				itemWidth = listItemWidth;
			}
			
			// The picture and the overlay get the same square params, so the overlay covers the
			// picture exactly.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth,itemWidth);
			
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			
			viewHolder.imageView.setLayoutParams(layoutParams);
			viewHolder.baffleView.setLayoutParams(layoutParams);
			
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		
		PicInfo picInfo = getItem(position);
		String picName = picInfo.getPicName();
		
		// Cells are filled only when StringUtil.isEmpty reports the composed small_ file path as
		// non-empty; otherwise the view is returned as inflated or recycled.
		if(!StringUtil.isEmpty(FileUtils.getApplyFilePathDir()+File.separator+"small_"+picName)){
			// The placeholder is set first so a recycled cell does not show the previous picture
			// while the new one loads.
			viewHolder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
			// Progress 100 hides the overlay. 0 shows the pending-upload label, 1 to 99 a
			// percentage (42 shows "42%"), and anything above 100 the upload-failed label.
			if(picInfo.getUpload_progress() != 100){
				viewHolder.baffleView.setVisibility(View.VISIBLE);
				viewHolder.progressView.setVisibility(View.VISIBLE);
				if(picInfo.getUpload_progress() < 100){
					if(picInfo.getUpload_progress() == 0){
						viewHolder.progressView.setText("待上传");
					}else{
						viewHolder.progressView.setText(picInfo.getUpload_progress()+"%");
					}
					
				}else{
					viewHolder.progressView.setText("上传失败");
				}
			}else{
				viewHolder.baffleView.setVisibility(View.GONE);
				viewHolder.progressView.setVisibility(View.GONE);
			}
			// Uses the adapter's own position and function code rather than this cell's position.
			mImageWorker.loadImage(this.position,picInfo, viewHolder.imageView,null, "small", null, funciton);
		}
		
		
		return convertView;
	}
	
	public void setListItemGridWidth(int listItemWidth){
		this.listItemWidth = listItemWidth;
	}
	
	private static class MyGridViewHolder{
		ImageView imageView;
		ImageView baffleView;
		TextView progressView;
	}

}
