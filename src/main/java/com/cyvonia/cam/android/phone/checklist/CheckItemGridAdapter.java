/*
 * Adapter for a grid of check-in photos, one cell per PicInfo. Cells are square, sized from an
 * explicit width or from the column count. Each cell carries a baffle overlay and a progress label
 * that show the upload state. A cell's thumbnail path is the download directory plus "small_" and
 * the picture name. If that file exists locally it is loaded through ImageLoader; otherwise
 * ImageWorker fetches it, receiving the adapter's own position and function code.
 */
package com.cyvonia.cam.android.phone.checklist;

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
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 打卡图片网格的adapter
 *
 */

public class CheckItemGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    /**
     * Four columns by default. The constructor drops this to three in one case, and the value
     * feeds the cell width computation.
     */
    private int listItemGridColumns=4;
    /**
     * -1 means the width is derived from listItemGridColumns; setListItemGridWidth replaces it
     * with a fixed width.
     */
    private int listItemWidth=-1; //列表生成缩略图规格
    private ImageWorker mImageWorker;
    /**
     * Position supplied by the constructor, passed to ImageWorker.loadImage. It is separate from
     * the per-cell position parameter of getView.
     */
    private int position;
    private int funciton;


    public CheckItemGridAdapter(int position, ArrayList<PicInfo> picInfoList, Context context,
                                ImageWorker mImageWorker, int function) {

        this.picInfoList = picInfoList;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mImageWorker = mImageWorker;
        this.position = position;
        this.funciton = function;
        // With function 1 and a photo limit of 9, the grid uses three columns, so nine photos fill
        // three full rows of three.
        if(funciton == 1 && CAMApp.getInstance().getLogPicLimt() == 9){
            listItemGridColumns=3;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid rather than throwing.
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

        MyGridViewHolder holder = null;
        View view = null;
        // Sizes and the holder are set up only when a cell is first inflated. Recycled cells keep
        // their earlier size, so setListItemGridWidth affects only cells inflated after the call.
        if (convertView == null) {
            holder = new MyGridViewHolder();
            view = mLayoutInflater.inflate(R.layout.gridview_item, parent,
                    false);
            holder.imageView = (ImageView) view.findViewById(R.id.album_image);
            holder.baffleView = (ImageView) view.findViewById(R.id.wait_upload_image);
            holder.progressView  = (TextView) view.findViewById(R.id.progress_text);
            // An explicit width wins; otherwise PicInfo computes the width from the context and
            // the column count.
            int width = listItemWidth!=-1 ? listItemWidth :  PicInfo.getPhotoItemWitdh(mContext,listItemGridColumns);
            // The same square, centred layout params go on both the thumbnail and the baffle, so
            // the overlay covers the image exactly.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.imageView.setLayoutParams(param);
            holder.baffleView.setLayoutParams(param);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MyGridViewHolder) view.getTag();
        }
        PicInfo photoItem = getItem(position);
        // For a picture named a.jpg, the path is the download directory followed by /small_a.jpg.
        String imagePath = FileUtils.getFullImageDownPathDir()+ File.separator +"small_"+photoItem.getPicName();
        if (!StringUtil.isEmpty(imagePath)) {
            if (imagePath.indexOf("/") == -1) {
                int id = 0;
                try {
                    id = Integer.parseInt(imagePath);
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(id));
                } catch (Exception ex) {
                    holder.imageView.setImageResource(R.drawable.empty_photo);
                }
            } else {
                // A placeholder is set first so a recycled cell never briefly shows another item's
                // picture while the real thumbnail loads.
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
                // An upload time of 0 means the photo is not uploaded yet. Progress 0 shows the
                // waiting-to-upload label, 1 to 99 shows a percentage (45 shows 45%), exactly 100
                // hides the overlay and label, and anything above 100 shows the upload-failed
                // label.
                if(photoItem.getUploadTime() == 0){
                    holder.baffleView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    if(photoItem.getUpload_progress() < 100){
                        if(photoItem.getUpload_progress() == 0){
                            holder.progressView.setText("待上传");
                        }else{
                            holder.progressView.setText(photoItem.getUpload_progress() + "%");
                        }
                    }else if(photoItem.getUpload_progress() == 100){
                        holder.progressView.setVisibility(View.GONE);
                        holder.baffleView.setVisibility(View.GONE);
                    }else{
                        holder.progressView.setText("上传失败");
                    }
                } else {
                    // Visibility is set in every branch because recycled cells may still carry the
                    // overlay state of the item they showed before.
                    holder.baffleView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                }
                File file = new File(imagePath);
                // A small thumbnail already on disk loads directly; otherwise ImageWorker fetches
                // the "small" variant.
                if(file.exists()){
                    ImageLoader.getInstance().loadImage(imagePath, holder.imageView);
                }else{
                    mImageWorker.loadImage(this.position, photoItem, holder.imageView, null,"small",null,funciton);
                }

            }
        }
        return view;
    }

    /**
     * Must be called before the grid inflates its cells to take effect, because sizes are fixed at
     * inflation.
     */
    public void setListItemGridWidth(int listItemWidth){
        this.listItemWidth = listItemWidth;
    }

    /**
     * Caches the thumbnail, overlay and progress label of a cell so recycled views skip
     * findViewById.
     */
    private static class MyGridViewHolder {
        public ImageView imageView;
        public ImageView baffleView;
        public TextView progressView;
    }
}
