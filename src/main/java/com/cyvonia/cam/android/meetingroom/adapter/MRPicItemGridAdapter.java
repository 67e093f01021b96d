/*
 * Binds PicInfo entries to square grid cells inflated from gridview_item, each holding an image,
 * an overlay image and a progress label. Add entries show a resource drawable and hide the overlay
 * and label. Other entries show a placeholder and an upload-state overlay when they have no upload
 * time, then load either from the local wait-upload file or through the supplied ImageWorker.
 * addItem and removeItem edit the held list and refresh the grid, while getPhotoPaths and
 * getPicInfo return only the non-add entries.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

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
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class MRPicItemGridAdapter extends BaseAdapter {
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
	private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ImageWorker mImageWorker;
    /**
     * Column count used to derive the cell width when no explicit width has been set.
     */
    private int listItemGridColumns = 4;
    /**
     * A value of -1 means no explicit width, so the width is computed from the context and the
     * column count.
     */
    private int listItemWidth = -1;
    /**
     * The position given to the constructor, not a cell index; it is passed to every remote image
     * load from this adapter.
     */
    private int position;
    private int funciton;
    
    public MRPicItemGridAdapter(int position, ArrayList<PicInfo> list, Context context,
    		ImageWorker imageWorker, int funciton) {
    	picInfoList=list;
    	mContext = context;
    	mLayoutInflater = LayoutInflater.from(context);
    	mImageWorker = imageWorker;
    	this.position = position;
    	this.funciton = funciton;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here.
        int count = picInfoList == null ? 0 : picInfoList.size();
        return count;
    }

    @Override
    public PicInfo getItem(int index) {
        return picInfoList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View originalView, ViewGroup viewGroup) {
        View gridItemView = null;
        MyGridViewHolder viewHolder;

        if (null == originalView) {
            viewHolder = new MyGridViewHolder();
            gridItemView = mLayoutInflater.inflate(R.layout.gridview_item,
                    viewGroup, false);

            ImageView imageView = (ImageView) gridItemView.findViewById(R.id.album_image);
            viewHolder.imageView = imageView;
            viewHolder.baffleView = (ImageView)gridItemView.findViewById(R.id.wait_upload_image);
            viewHolder.progressView  = (TextView)gridItemView.findViewById(R.id.progress_text);
            // Size is fixed only when a cell is created, so a width set later through
            // setListItemGridWidth affects only cells inflated after that call.
            int imageWidth = listItemWidth;
            if (listItemWidth == -1) {
            	imageWidth  = PicInfo.getPhotoItemWitdh(mContext, listItemGridColumns);
            }
            // The same square, centred params are given to both the image and the overlay, so the
            // overlay exactly covers the image.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewHolder.imageView.setLayoutParams(layoutParams);
            viewHolder.baffleView.setLayoutParams(layoutParams);
            gridItemView.setTag(viewHolder);
        } else {
            gridItemView = originalView;
            viewHolder = (MyGridViewHolder) gridItemView.getTag();
        }

        PicInfo picInfo = getItem(index);
        
   		// Every branch hides the overlay and the label, because a recycled cell may still show
   		// them from an earlier item.
   		if (picInfo.isAddImg()) {
   			try {
	   			int resId = Integer.parseInt(picInfo.getPicName());
	   			viewHolder.imageView.setImageDrawable(mContext.getResources().getDrawable(resId)); 
	   			viewHolder.baffleView.setVisibility(View.GONE);
	   			viewHolder.progressView.setVisibility(View.GONE);
   			} catch (Exception e) {
   				viewHolder.imageView.setImageResource(com.cyvonia.cam.android.phone.R.drawable.empty_photo);
   				viewHolder.baffleView.setVisibility(View.GONE);
   	   			viewHolder.progressView.setVisibility(View.GONE);
   			}
       	} else {
       		viewHolder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
       		
       		// Entries with no upload time show the overlay by progress: 0 shows the pending text,
       		// 42 shows "42%", 100 hides both views, and any value above 100 shows the failure
       		// text; a negative value is below 100 and is shown as a percentage.
       		if (picInfo.getUploadTime() == 0) {
       			viewHolder.baffleView.setVisibility(View.VISIBLE);
       			viewHolder.progressView.setVisibility(View.VISIBLE);
	       		if(picInfo.getUpload_progress() < 100){
	   	   			if(picInfo.getUpload_progress() == 0){
	   	   				viewHolder.progressView.setText("待上传");
	   	   		    }else{
	   	   		    	viewHolder.progressView.setText(picInfo.getUpload_progress()+"%");
	   	   		    }
	   	   		}else if(picInfo.getUpload_progress() == 100){
	   	   			viewHolder.progressView.setVisibility(View.GONE);
	   	   			viewHolder.baffleView.setVisibility(View.GONE);
	   	   		}else{
	   	   			viewHolder.progressView.setText("上传失败");
	   	   		}
       		} else{
       			viewHolder.baffleView.setVisibility(View.GONE);
       			viewHolder.progressView.setVisibility(View.GONE);
       		}
       		
       		
       		String imgPath = getWaitPath() + File.separator
					+ picInfo.getPicName();
       		// Logs the full path on every bind.
       		CAMLog.d("MyDebug", "imagePath:" + imgPath);
			// A file already in the wait-upload directory is loaded from disk; otherwise the
			// worker fetches a remote small image using the adapter's position and function
			// values.
			if (new File(imgPath).exists()) {
				mImageWorker.loadImage(imgPath, viewHolder.imageView);
			} else {
				mImageWorker.loadImage(position, picInfo, viewHolder.imageView,
						null, "small", null, funciton);
			}
       	}
       	
        return gridItemView;
    }
    
    public String getWaitPath() {
		return FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir);
    }
    
    public ArrayList<String> getPhotoPaths () {
    	ArrayList<String > list = new ArrayList<String>();
    	for (int i = 0; i < picInfoList.size(); i++) {
    		PicInfo pic = picInfoList.get(i);
    		if (!pic.isAddImg()) {
    			// The directory and the name are joined directly, with no separator added between
    			// them.
    			list.add(pic.getImgeDirectory() + pic.getPicName());
    		}
    	}
    	
    	return list;
    }
    
    public ArrayList<PicInfo> getPicInfo () {
    	ArrayList<PicInfo > list = new ArrayList<PicInfo>();
    	for (int i = 0; i < picInfoList.size(); i++) {
    		PicInfo pic = picInfoList.get(i);
    		if (!pic.isAddImg()) {
    			// Stamps the current user's id on the entries themselves, which are the same
    			// objects held by this adapter, before returning them.
    			pic.setStaffID(CAMApp.getInstance().getSelfId());
    			list.add(pic);
    		}
    	}
    	return list;
    }
    	
    public void setPicList(ArrayList<PicInfo>  picInfoList) {
    	// Replaces the list without calling notifyDataSetChanged, so the grid refreshes only when
    	// the caller triggers it.
    	this.picInfoList = picInfoList;
    }

    public void setListItemGridWidth(int listItemWidth) {
    	this.listItemWidth = listItemWidth;
    }
    
    public void addItem (int index, PicInfo item) {
    	 // The index must lie between 0 and the list size, or ArrayList throws
    	 // IndexOutOfBoundsException; notifyDataSetChanged then rebinds the grid.
    	 picInfoList.add(index, item);
    	 notifyDataSetChanged();
    }
    
    public void removeItem (int index) {
   	 picInfoList.remove(index);
   	 notifyDataSetChanged();
    }
    
    private static class MyGridViewHolder {
        ImageView imageView;
        ImageView baffleView;
        TextView  progressView;
    }

}
