/*
 * Shows a mission's pictures as square grid cells. Each cell loads the small_ thumbnail from the
 * mission file folder when it is on disk; otherwise it asks the ImageWorker it was given to fetch
 * it, and it lays an upload-state overlay over pictures not fully uploaded. The row position and
 * function code passed to the constructor go unchanged to ImageWorker.loadImage. Cell size comes
 * from PicInfo for four columns unless setListItemGridWidth has set a width.
 */
package com.cyvonia.cam.android.mission.adapter;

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
import com.cyvonia.cam.android.photo.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片列表Adapter
 */
public class MissionListGridAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument as given, which may be null; getCount treats null as
     * empty.
     */
    private ArrayList<PicInfo> picInfoList = new ArrayList<PicInfo>();
    private Context mContext;
    private int listItemGridColumns = 4;
    private LayoutInflater mLayoutInflater;
    /**
     * -1 means no width has been set, so cells size themselves for listItemGridColumns columns.
     */
    private int listItemWidth = -1;
    private ImageWorker mImageWorker;
    /**
     * Index of the owning mission row, not of a picture. getView's parameter of the same name
     * hides it, so getView reads it as this.position.
     */
    private int position;
    private int funciton;

    public MissionListGridAdapter(int position, ArrayList<PicInfo> picInfoList, Context context, ImageWorker mImageWorker,int funciton) {
        this.picInfoList = picInfoList;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mImageWorker = mImageWorker;
        this.position = position;
        this.funciton = funciton;
    }

    @Override
    public int getCount() {
        return null == picInfoList ? 0 : picInfoList.size();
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
            convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            holder.baffleView = (ImageView) convertView.findViewById(R.id.wait_upload_image);
            holder.progressView = (TextView) convertView.findViewById(R.id.progress_text);
            int size;
            // Computed only when a cell is inflated, so a width set later applies to new cells
            // only.
            if (listItemWidth == -1) {
                size = PicInfo.getPhotoItemWitdh(mContext, listItemGridColumns);
            } else {
                size = listItemWidth;
            }
            // One LayoutParams object is shared by the image and the overlay, so both are the same
            // square centred in the cell.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.imageView.setLayoutParams(layoutParams);
            holder.baffleView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (MyGridViewHolder) convertView.getTag();
        }
        PicInfo picInfo = getItem(position);
        // Points at the small_ copy of the picture inside the mission file folder.
        String path = FileUtils.getMissionFilePathDir() + File.separator + "small_" + picInfo.getPicName();
        if (!StringUtil.isEmpty(path)) {
            if (path.indexOf("/") == -1) {
                try {
                    int resId = Integer.parseInt(path);
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(resId));
                } catch (Exception ex) {
                    holder.imageView.setImageResource(R.drawable.empty_photo);
                }
            } else {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_photo));
                // Progress under 100 shows the overlay: 0 reads as waiting to upload, and other
                // values show as a percent, for example 37 shows "37%". Exactly 100 hides the
                // overlay, and anything above 100 shows the upload-failed text.
                if (picInfo.getUpload_progress() < 100) {
                    holder.baffleView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    if (picInfo.getUpload_progress() == 0) {
                        holder.progressView.setText("待上传");
                    } else {
                        holder.progressView.setText(picInfo.getUpload_progress() + "%");
                    }
                } else if (picInfo.getUpload_progress() == 100) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.baffleView.setVisibility(View.GONE);
                } else {
                    holder.baffleView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("上传失败");
                }
                // A thumbnail already on disk is loaded by ImageLoader from the path; otherwise
                // ImageWorker loads the picture from its PicInfo at the "small" size.
                File file = new File(path);
                if (file.exists()) {
                    ImageLoader.getInstance().loadImage(path, holder.imageView);
                } else {
                    mImageWorker.loadImage(this.position, picInfo, holder.imageView, null, "small", null, funciton);
                }
            }
        }
        return convertView;
    }

    /**
     * Takes effect only for cells inflated after the call.
     */
    public void setListItemGridWidth(int width) {
        listItemWidth = width;
    }

    private static class MyGridViewHolder {

        ImageView imageView;
        ImageView baffleView;
        TextView progressView;
    }
}
