/*
 * Fills a grid of photo thumbnails for one row of an outer list; each cell is a square image with
 * an overlay and a text showing upload progress. getView builds each thumbnail path from the visit
 * image directory plus the picture name with a "small_" prefix. It loads the file through
 * ImageLoader when it exists on disk, and otherwise hands the PicInfo to the shared ImageWorker
 * with the outer row position and function code. Cell width comes from the column count, 4 or 3
 * inside CustomerVisitActivity, unless setListItemGridWidth fixed it.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.activity.CustomerVisitActivity;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ListItemGridAdapter extends BaseAdapter {
	
    private Context mContext;
    private ImageWorker mImageWorker;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    /**
     * Used only to compute the cell width while listItemWidth is still -1.
     */
    private int listItemGridColumns = 4; //每行显示的item数，默认是4
    /**
     * Position of the outer list row this grid belongs to, passed on to ImageWorker; it is not the
     * same as getView's position parameter.
     */
    private int position;
    /**
     * -1 means no fixed width has been set.
     */
    private int listItemWidth = -1;
    private int funciton;

    public ListItemGridAdapter(int position, ArrayList<PicInfo> picInfoList,
    		Context context, ImageWorker imageWorker,int function) {
        this.picInfoList = picInfoList;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);;
        this.mImageWorker = imageWorker;
        this.position = position;
        this.funciton = function;
        //在客户拜访界面中每行显示3个
        if(mContext instanceof CustomerVisitActivity){
        	listItemGridColumns = 3; 
        }

    }

    public int getCount() {
        return picInfoList == null ?  0: picInfoList.size();
    }

    public PicInfo getItem(int position) {
        return this.picInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private static class MyGridViewHolder {
        public ImageView imageView;
        public ImageView baffleView; // 挡风板
        public TextView progressView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final MyGridViewHolder myGridViewHolder;
        if (convertView == null) {
            myGridViewHolder = new MyGridViewHolder();
            convertView = this.mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
            myGridViewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            myGridViewHolder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
            myGridViewHolder.progressView = (TextView) convertView.findViewById(R.id.progress_text);
            // The width is worked out only when a cell is first inflated, so a
            // setListItemGridWidth call after cells exist leaves recycled cells at their old size.
            int width = this.listItemWidth == -1 ? PicInfo
                    .getPhotoItemWitdh(this.mContext, this.listItemGridColumns)
                    : this.listItemWidth;
            // One params object is shared by the image and the overlay, so both are the same
            // width-by-width square, centred in the cell.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            myGridViewHolder.imageView.setLayoutParams(params);
            myGridViewHolder.baffleView.setLayoutParams(params);
            convertView.setTag(myGridViewHolder);
        } else {
            myGridViewHolder = (MyGridViewHolder) convertView.getTag();
        }
        
        final PicInfo picInfo = getItem(position);
        // For example, picture name "a.jpg" gives the path of "small_a.jpg" inside the visit image
        // directory.
        String imgPath = FileUtils.getVisitImagePathDir() + File.separator + "small_"
                + picInfo.getPicName();

        if (!StringUtil.isEmpty(imgPath)) {
            if (imgPath.indexOf("/") == -1) {// 可能为图片资源ID
                try {//使用try防止返回的图片id不正确导致程序崩溃
                    int id = Integer.parseInt(imgPath);
                    myGridViewHolder.imageView.setImageDrawable(mContext.getResources()
                            .getDrawable(id));
                } catch (Exception e) {
                    myGridViewHolder.imageView.setImageResource(R.drawable.empty_photo);
                }

            } else {
                // The placeholder is set first, so a recycled cell shows the empty-photo drawable
                // instead of its previous picture until a load replaces it.
                myGridViewHolder.imageView.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.empty_photo));
                // Progress below 100 shows the overlay with either a fixed waiting label at 0 or
                // the percentage, so 45 shows "45%". Exactly 100 hides both overlay and text, and
                // any value above 100 shows the overlay with another fixed label.
                if (picInfo.getUpload_progress() < 100) {
                    myGridViewHolder.baffleView.setVisibility(View.VISIBLE);
                    myGridViewHolder.progressView.setVisibility(View.VISIBLE);
                    if (picInfo.getUpload_progress() == 0) {
                        myGridViewHolder.progressView.setText("\u5f85\u4e0a\u4f20");
                    } else {
                        myGridViewHolder.progressView.setText(picInfo.getUpload_progress() + "%");
                    }
                } else if (picInfo.getUpload_progress() == 100) {
                    myGridViewHolder.progressView.setVisibility(View.GONE);
                    myGridViewHolder.baffleView.setVisibility(View.GONE);
                } else {
                    myGridViewHolder.baffleView.setVisibility(View.VISIBLE);
                    myGridViewHolder.progressView.setVisibility(View.VISIBLE);
                    myGridViewHolder.progressView.setText("\u4e0a\u4f20\u5931\u8d25");
                }
                // A thumbnail already on disk is loaded directly; without one, ImageWorker gets a
                // "small" request along with the outer row position and function code.
                if (new File(imgPath).exists()) {
                    ImageLoader.getInstance().loadImage(imgPath, myGridViewHolder.imageView);
                } else {
                    this.mImageWorker.loadImage(this.position, picInfo,
                            myGridViewHolder.imageView, null, "small", null, funciton);
                }

            }

        }
        return convertView;
    }

    /**
     * Takes effect only for cells inflated after the call, as getView reads it only then.
     */
    public void setListItemGridWidth(int listItemGridWidth) {
        this.listItemWidth = listItemGridWidth;
    }

}
