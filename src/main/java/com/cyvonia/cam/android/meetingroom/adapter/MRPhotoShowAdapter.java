/*
 * Supplies grid cells for a list of PicInfo entries, each cell being a LinearLayout around a
 * RelativeLayout that centres one ImageView of a fixed pixel size. Entries flagged as add items
 * show a drawable whose resource id is parsed from the picture name. Other entries show a
 * placeholder, then pass the ImageView to the ImageWorker taken from the application object, which
 * loads either a local file from the meeting-room wait-upload directory or a remote "small" image.
 * decodeBitmapFromPath chains convertDipToPixels and calculateInSampleSize to decode a file at
 * reduced size near a 960 by 640 dip target.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoShowAdapter;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class MRPhotoShowAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, which is kept and not copied, so later
     * changes to that list are what getCount and getView read.
     */
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private Context mContext;
    /**
     * Pixel size given to each cell's ImageView through its RelativeLayout params.
     */
    private int mWidth, mHeight;
    private ImageWorker mImageWorker;

    public MRPhotoShowAdapter(Context context, ArrayList<PicInfo> list, int imageWidth, int imageHeight) {
    	mContext = context;
    	picInfoList = list;
        mWidth = imageWidth;
        mHeight = imageHeight;
        mImageWorker = ((CAMApp) context.getApplicationContext()).getImageWorkerObj();
        // Thumbnail mode is switched on for the worker once, at construction, before any cell is
        // bound.
        mImageWorker.setIsThumb(true);
    }


    @Override
    public int getCount() {
        return picInfoList.size();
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


        View gridView;
        PhotoShowAdapter.ViewHolder viewHolder;
        // A new cell is built only when there is no recycled view; its holder is
        // PhotoShowAdapter's ViewHolder, and it is stored as the cell's tag so a recycled cell can
        // return it.
        if (convertView == null) {
        	viewHolder=new PhotoShowAdapter.ViewHolder();
        	gridView=new LinearLayout(mContext);
        	RelativeLayout rl=new RelativeLayout(mContext);
        	ImageView img=new ImageView(mContext);
        	img.setScaleType(ScaleType.FIT_CENTER);
        	viewHolder.mImageView1=img;
        	LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        	ll.gravity=Gravity.CENTER;
        	RelativeLayout.LayoutParams rll=new RelativeLayout.LayoutParams(mWidth, mHeight);
        	rll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        	rll.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        	rl.addView(img, rll);
        	((LinearLayout)gridView).addView(rl, ll);
        	gridView.setTag(viewHolder);
        } else {
        	gridView=convertView;
            viewHolder = (PhotoShowAdapter.ViewHolder) convertView.getTag();
        }
        
        // Tags the image view with the index it now shows, since a recycled cell may still carry
        // an earlier one.
        viewHolder.mImageView1.setTag(position);
        
        // Clears the bitmap left by a recycled cell so the old picture is not shown while the new
        // one loads.
        viewHolder.mImageView1.setImageBitmap(null);
        // Overrides the FIT_CENTER set when the cell was created, so every bound cell crops to
        // fill its fixed size.
        viewHolder.mImageView1.setScaleType(ScaleType.CENTER_CROP);
        PicInfo picInfo = getItem(position);
       	if (picInfo.isAddImg()) {
	   		try {
		   		// For add items the picture name holds a numeric drawable id; a name such as "abc"
		   		// throws NumberFormatException and the cell falls back to empty_photo.
		   		int resId = Integer.parseInt(picInfo.getPicName());
		   		viewHolder.mImageView1.setImageDrawable(mContext.getResources().getDrawable(resId)); 
	   		} catch (Exception e) {
   				viewHolder.mImageView1.setImageResource(com.cyvonia.cam.android.phone.R.drawable.empty_photo);
   			}

       	} else {
			viewHolder.mImageView1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
           	String imgPath = FileUtils.getWaitUpImagePathDir(FileUtils.meetingroomPicPathDir) + File.separator
						+ picInfo.getPicName();
           	// A file already in the wait-upload directory is loaded from disk; otherwise the
           	// worker fetches the remote small image for this position.
           	if (new File(imgPath).exists()) {
				   mImageWorker.loadImage(imgPath, viewHolder.mImageView1);
		   	} else {
			   	mImageWorker.loadImage(position, picInfo, viewHolder.mImageView1, null, "small",null,23);
		   	}
        }

        return gridView;
    }
    
    
    /**
     * Builds a fresh cell for every item by calling getView with no recycled view, and measures it
     * with zero specs, which means unspecified in both dimensions; the cells are discarded, but
     * each bind of a non-add item still starts an image load.
     */
    public void requestMeasure(NoScrollGrid container) {
        for (int index = 0; index < getCount(); index++) {
            View viewItem = getView(index, null, container);
            viewItem.measure(0, 0);
        }
    }
    
    /** 
     * 根据传入的参数，计算合适的sampleSize值 
     *  
     * @param reqWidth 
     *            指定的宽 
     * @param reqHeight 
     *            指定的高 
     */  
    public int calculateInSampleSize(BitmapFactory.Options options,  
            int reqWidth, int reqHeight) {  
        // Worked example: a 4000 by 3000 image with a 1440 by 960 target gives ratios
        // round(2.78)=3 and round(3.13)=3, so 3; then 12,000,000/9 is about 1.33 million, under
        // the limit of 2,764,800, so 3 is returned.
        final int width = options.outWidth;  
        final int height = options.outHeight;  
        int inSampleSize = 1;  
  
        if (width > reqWidth || height > reqHeight) {  
            int widthRadio = Math.round(width * 1.0f / reqWidth);  
            int heightRadio = Math.round(height * 1.0f / reqHeight);  

            // 取较小的比例
            inSampleSize = Math.min(widthRadio, heightRadio);  
        }  
        
        // The loop raises the sample size until the decoded pixel count is at most twice the
        // requested area, which also applies when the image is already smaller than the target in
        // both dimensions.
        float mult = width * height;
        float limit = reqWidth * reqHeight * 2;
        while (mult/(inSampleSize*inSampleSize) > limit)  {
        	inSampleSize ++;
        }
          
        return inSampleSize;  
    }   
    
  /**
     * dip 转换为像素
     * @param dipValue
     * @return
     */
    public int convertDipToPixels(float dipValue) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Converts using the screen density and truncates to int; at density 2.0, 960 dip becomes
		// 1920 pixels.
		int pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
		return pixelValue;
    }

	public Bitmap decodeBitmapFromPath(String path) {
          Options newOpts = new Options();
          // First pass reads only the image bounds into outWidth and outHeight without allocating
          // pixels, so the sample size can be chosen before the real decode.
          newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
          
        int ratio = calculateInSampleSize(newOpts, convertDipToPixels(960.0F),
        		convertDipToPixels(640.0F));
		
        newOpts.inSampleSize = ratio;  
        newOpts.inDither = false;
        newOpts.inPurgeable =true; 
        newOpts.inInputShareable =true;
        // Bounds-only mode must be turned off again, or the second decode would also return no
        // bitmap.
        newOpts.inJustDecodeBounds = false;  
        // Returns null when the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts); 
	    
	    
	    return bitmap;
		
	}

    public static class ViewHolder {
        public ImageView mImageView1;
    }
}
